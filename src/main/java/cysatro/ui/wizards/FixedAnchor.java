package cysatro.ui.wizards;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * An anchor at a fixed place on its owner's bounds. The place is counted in halves of the bounds:
 * (0,1) is the middle of the left side, (2,1) the middle of the right side.
 */
public class FixedAnchor extends AbstractConnectionAnchor {

	public Point place;

	public FixedAnchor(IFigure owner) {
		super(owner);
	}

	public Point getLocation(Point reference) {
		Rectangle r = getOwner().getBounds();
		Point p = new Point(r.x + r.width * place.x / 2, r.y + r.height * place.y / 2);
		getOwner().translateToAbsolute(p);
		return p;
	}
}
