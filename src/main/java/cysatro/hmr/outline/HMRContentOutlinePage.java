/*
 * Shows an outline tree of the edited document and moves the editor to the text of the node a user
 * picks. createControl wires the tree viewer to a content provider that parses the document and to
 * a label provider that shows each node's toString text, then registers this page for its own
 * selection changes. setEditorInput does nothing until createControl has made the viewer.
 */
package cysatro.hmr.outline;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class HMRContentOutlinePage extends ContentOutlinePage implements
		ISelectionListener {

	private TreeViewer viewer;
	private IDocumentProvider documentProvider;
	private TextEditor editor;
	
	public HMRContentOutlinePage(IDocumentProvider documentProvider, TextEditor editor) { 	
		this.documentProvider = documentProvider;
		this.editor = editor;	
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);		
		viewer = getTreeViewer();
		if (viewer != null) {
			viewer.setContentProvider(new HMROutlineTreeContentProvider(
					documentProvider, editor.getEditorInput()));
			viewer.setLabelProvider(new LabelProvider());
			viewer.addSelectionChangedListener(this);

			if (editor != null)
				viewer.setInput(editor.getEditorInput());
		}
	}
	
	public void setEditorInput(IEditorInput editorInput) {
		if (viewer != null) {
			viewer.setInput(editorInput);
			// Expands every level so each node of the new input is visible.
			viewer.expandAll();
		}
	}
	

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		
		ISelection selection = event.getSelection();
		// An empty selection clears the editor's highlight range instead of moving it.
		if (selection.isEmpty())
			editor.resetHighlightRange();
			
		else {
			HMRTreeElement treeNode = (HMRTreeElement)((IStructuredSelection)selection).getFirstElement();
			// A node with no region keeps its tree selection but leaves the editor where it is.
			if (treeNode.getPosition() != null) {
				int start = treeNode.getPosition().getOffset();
				int length = treeNode.getPosition().getLength();
				try {
					editor.selectAndReveal(start, length);
				} catch (IllegalArgumentException x) {
					editor.resetHighlightRange();
				}
				
			}
		}
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
	}

}
