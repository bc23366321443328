/*
 * Holds one outline node: its label, the document region it covers and its links to parent and
 * children, which the outline's content provider reads to build the tree.
 */
package cysatro.hmr.outline;

import org.eclipse.jface.text.IRegion;

public class HMRTreeElement {
	private String name;
	private IRegion position;
	private HMRTreeElement parent;
	/**
	 * Null for a leaf; the content provider reports children whenever this is non-null, so an
	 * empty array still counts as having children.
	 */
	private HMRTreeElement[] children;
	/**
	 * @return the parent
	 */
	public HMRTreeElement getParent() {
		return parent;
	}


	/**
	 * @param parent the parent to set
	 */
	public void setParent(HMRTreeElement parent) {
		this.parent = parent;
	}


	/**
	 * @return the children
	 */
	public HMRTreeElement[] getChildren() {
		return children;
	}


	/**
	 * @param children the children to set
	 */
	public void setChildren(HMRTreeElement[] children) {
		this.children = children;
	}


	
	

	public HMRTreeElement(String name,IRegion position){
		this.name=name;
		this.position=position;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public void setPosition(IRegion position){
		this.position = position;
	}

	public IRegion getPosition(){
		return this.position;
	}
	
	
	@Override
	public String toString(){
		return name;
	}
}
