/*
 * Draws the attribute names as two columns of blocks and lets the user link a left block to a
 * right block with arrowed connections kept in connectionsList. Each time the page is shown, the
 * attributes are the previous page's resultList plus baseTab with duplicates removed, each drawn
 * once at x=10 and once at x=300. Clicking a left block marks it as the source (clicking it again
 * unmarks it); clicking a right block while a source is marked connects the two and clears the
 * mark. Pressing on a connection deletes it. panel is created in createControl, which must run
 * before setVisible uses it.
 */
package cysatro.ui.wizards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public class SplitWizardPage2 extends WizardPage {

	private MouseListener blockMouseListener;
	private MouseListener transformationConnectionMouseListener;
	private Figure panel;
	private ARDAttribBlock source;
	
	private String[] baseTab;
	
	private List<PolylineConnection> connectionsList = new ArrayList<PolylineConnection>();

	private List<String> attributes;
	public List<String> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<String> attributes) {
		this.attributes = attributes;
	}

	public List<PolylineConnection> getConnectionsList(){
		return connectionsList;
	}
	
	/**
	 * Create the wizard.
	 */
	protected SplitWizardPage2(String pageName, String[] baseTab) {
		super(pageName);
		this.baseTab=baseTab;
		createMouseListeners();
	}
	
	private void createMouseListeners(){
		transformationConnectionMouseListener = new MouseListener(){

			@Override
			public void mouseReleased(MouseEvent event) {
			
				
			}

			@Override
			public void mousePressed(MouseEvent event) {
				if(event.getSource() instanceof PolylineConnection){
					PolylineConnection polyLine = (PolylineConnection)event.getSource();
					panel.remove(polyLine);
					connectionsList.remove(polyLine);
				}
			}

			@Override
			public void mouseDoubleClicked(MouseEvent event) {
					
			}
		};
	
		blockMouseListener = new MouseListener(){

			@Override
			public void mouseReleased(MouseEvent event) {
				
			}

			@Override
			public void mousePressed(MouseEvent event) {
				if(event.getSource() instanceof ARDAttribBlock){
					ARDAttribBlock block = (ARDAttribBlock) event.getSource();
					// left column selects the source block
					if(block.getLocation().x<100){
						if(source==block){
							source.setMarked(false);
							source=null;
						} else{						
							source=block;
							source.setMarked(true);
						}
					// Connection
					} else {
						// A right-column click with no source marked is ignored.
						if(source!=null){
							connectBlocks(source, block);
							source.setMarked(false);
							source=null;
						}
					}
				}
			}

			@Override
			public void mouseDoubleClicked(MouseEvent event) {
				
			}
			
		};
	}
	
	@Override
	public void setVisible(boolean visible){
	     super.setVisible(visible);
		 if(visible){
			 // Blocks and connections of an earlier visit are dropped before the blocks are drawn
			 // anew.
			 panel.removeAll();
			 connectionsList.clear();
			 source = null;
			 // Assumes the previous page is a SplitWizardPage1; any other page throws
			 // ClassCastException.
			 SplitWizardPage1 p = (SplitWizardPage1)getPreviousPage();
			 // Shares the list object returned by the previous page, so the addAll and clear below
			 // also change that page's resultList.
			 setAttributes(p.getResultList());
			 attributes.addAll(Arrays.asList(baseTab));
			 // Removes duplicates but yields hash order, so block order need not follow group or
			 // baseTab order.
			 HashSet h = new HashSet(attributes);
			 attributes.clear();
			 attributes.addAll(h);
			 for(int i =0;i<attributes.size();i++){
				 ARDAttribBlock block = new ARDAttribBlock();
				 block.setAttribName(attributes.get(i));
				 // Rows are 40 pixels apart; the fourth attribute (i=3) sits at y=120.
				 block.setLocation(10, 40*i);
				 block.addMouseListener(blockMouseListener);
				 panel.add(block);
			 }
			 for(int i =0;i<attributes.size();i++){
				 ARDAttribBlock block = new ARDAttribBlock();
				 block.setAttribName(attributes.get(i));
				 block.setLocation(300, 40*i);
				 block.addMouseListener(blockMouseListener);
				 panel.add(block);
			 } 
		 }
	}
	
	/**
	 * Anchors the line at the source block's out anchor and the target block's in anchor and
	 * records it in connectionsList, which callers read as the result.
	 */
	public void connectBlocks(ARDAttribBlock sourceBlock, ARDAttribBlock targetBlock){
		PolylineConnection path = new PolylineConnection();
		path.addMouseListener(transformationConnectionMouseListener);
		PolygonDecoration targetDecoration = new PolygonDecoration();
		PolygonDecoration sourceDecoration = new PolygonDecoration();
		PointList list = new PointList();
		// These three points form an arrowhead whose tip is at the origin, drawn at the target
		// end.
		list.addPoint(-2, -2);
		list.addPoint(0,0);
		list.addPoint(-2, 2);
		targetDecoration.setTemplate(list);
		path.setSourceAnchor(sourceBlock.getOutAnchor());
		path.setTargetAnchor(targetBlock.getInAnchor());
		path.setTargetDecoration(targetDecoration);
		
		connectionsList.add(path);
		panel.add(path);
	}
	
	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		final ScrolledComposite composite = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		composite.setExpandHorizontal(true);
		composite.setExpandVertical(true);
		// Keeps a 1000-pixel minimum height so long attribute lists can be scrolled to.
		composite.setMinHeight(1000);
				panel = new Figure();
			panel.setLayoutManager(new XYLayout());
			setControl(composite);
		FigureCanvas fcanvas = new FigureCanvas(composite);
			panel.setMinimumSize(new Dimension(1000,1000));
		fcanvas.setContents(panel);
		panel.setBounds(new Rectangle(0,0,100,100));
		composite.setContent(fcanvas);
		// The page counts as complete at once, even with no connections drawn.
		setPageComplete(true);

	}

}
