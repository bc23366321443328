package cysatro.ard.outline;

import org.eclipse.jface.text.ITypedRegion;

/**
 * An outline node of the ARD editor: a predicate's text as its label and its partition as its place
 * in the document.
 */
public class ARDTreeElement {
	private String name;
	private ITypedRegion position;

	public ARDTreeElement(String name, ITypedRegion position) {
		this.name = name;
		this.position = position;
	}

	public ITypedRegion getPosition() {
		return position;
	}

	@Override
	public String toString() {
		// LabelProvider shows this as the node label.
		return name;
	}
}
