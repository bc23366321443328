/*
 * Draw2d figure that draws an attribute name in a rounded box, filled light gray when marked and
 * outlined otherwise. The box size is recomputed from the text on every paint, and the figure
 * carries one anchor for incoming connections and one for outgoing ones.
 */
package cysatro.ui.wizards;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class ARDAttribBlock extends Figure {

	private String attribName = new String(); //complex attribute name in schema
	private String attrToPrint;
	private boolean marked;
	Rectangle		r	= new Rectangle();
	
	FixedAnchor		inAnchor;									// inAnchor
	FixedAnchor		outAnchor;									// and outAnchor

	public ARDAttribBlock() {
		ToolbarLayout layout = new ToolbarLayout();

		this.setLayoutManager(layout);

		// The two anchors differ only in their place value, out (2,1) and in (0,1). How place
		// turns into a point is decided by FixedAnchor.
		outAnchor = new FixedAnchor(this);
		outAnchor.place = new Point(2, 1);

		inAnchor = new FixedAnchor(this);
		inAnchor.place = new Point(0, 1);
		
		this.setBounds(new Rectangle(0, 0, 80, 80));
	}
	public boolean isMarked() {
		repaint();
		return marked;
	}
	public void setMarked(boolean marked) {
		this.marked = marked;
		repaint();
	}
	
	public String getAttribName() {
		return attribName;
	}
	/**
	 * attribName must not be null. Names under 30 characters are drawn whole; a 45-character name
	 * draws only its first 30.
	 */
	public void setAttribName(String attribName) {
		this.attribName = attribName;
		
		// only the first 30 characters are drawn
		if(attribName.length()<30){
			attrToPrint=attribName;
		}else{
			attrToPrint=attribName.substring(0,30);
		}
		
	}
	public void paintFigure(Graphics g) {
	
		// The width is estimated from the average character width. At 7 pixels per character, 10
		// characters give 70 + 20 = 90 wide, and a font height of 15 gives 21 high.
		int textWidth = g.getFontMetrics().getAverageCharWidth() * attrToPrint.length();
		
		setSize(textWidth + 20, g.getFontMetrics().getHeight() + 6);
		Rectangle r = new Rectangle(getBounds());
		// The drawn box is 2 pixels smaller than the bounds in each direction, so the 90×21 figure
		// draws an 88×19 box.
		r.width -= 2;
		r.height -= 2;
		if (marked) {
			g.setBackgroundColor(ColorConstants.lightGray);
			g.fillRoundRectangle(r, 20, 20);	
		}else{
			g.drawRoundRectangle(r, 20, 20);
		}
		
		g.drawText(attrToPrint , r.x + 6, r.y + 2);
		
	}

	public void setLocation(int x, int y) {
		this.getBounds().setLocation(x, y);
	}

	public FixedAnchor getInAnchor() {
		return inAnchor;
	}
	public FixedAnchor getOutAnchor() {
		return outAnchor;
	}
}
