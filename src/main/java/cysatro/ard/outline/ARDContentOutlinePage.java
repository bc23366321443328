/*
 * Shows the parsed ARD elements of the editor's document in a tree and moves the editor to the
 * element the user picks. The viewer exists only after createControl, which attaches the content
 * provider and label provider and feeds the viewer the editor's input. A viewer selection selects
 * and reveals that element's offset and length in the editor, and an empty selection resets the
 * editor's highlight range. setEditorInput feeds the viewer a new input and expands it, but it
 * does nothing before createControl has run.
 */
package cysatro.ard.outline;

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

/**
 * Klasa kontrolki
 * Realizuje nawigacje po pliku 
 * 
 */
public class ARDContentOutlinePage extends ContentOutlinePage implements
		ISelectionListener {

	private TreeViewer viewer;
	private TextEditor editor;
	private IDocumentProvider documentProvider;

	/**
	 * constructor
	 * @param documentProvider
	 * @param editor
	 */
	public ARDContentOutlinePage(IDocumentProvider documentProvider, TextEditor editor) {
		this.documentProvider = documentProvider;
		this.editor = editor;
	}

	/* 
	 * @see org.eclipse.ui.part.IPage#createControl(org.eclipse.swt.widgets.Composite)
	 * 
	 */
	public void createControl(Composite parent) {
		// The superclass creates the tree viewer, so this call must come before getTreeViewer.
		super.createControl(parent);
		viewer = getTreeViewer();
		if (viewer != null) {
			// The provider receives the editor's input at this point and casts it to
			// IFileEditorInput.
			viewer.setContentProvider(new ARDTreeContentProvider(documentProvider,
					editor.getEditorInput()));
			// A plain LabelProvider labels each element with its toString text.
			viewer.setLabelProvider(new LabelProvider());
			// The page listens to its own viewer, which routes clicks to
			// selectionChanged(SelectionChangedEvent).
			viewer.addSelectionChangedListener(this);

			if (editor != null) {
				viewer.setInput(editor.getEditorInput());
			}
		}
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	
	}

	/**
	 * @param editorInput
	 */
	public void setEditorInput(IEditorInput editorInput) {
		if (viewer != null) {
			viewer.setInput(editorInput);
			viewer.expandAll();
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();

		if (selection.isEmpty())
			editor.resetHighlightRange();
		else {
			// wyznaczenie pozycji w pliku oraz dlugosci wynikow 
			ARDTreeElement treeNode = (ARDTreeElement) ((IStructuredSelection) selection)
					.getFirstElement();
			// Only the first selected element is used, and it must be an ARDTreeElement that has a
			// position.
			int start = treeNode.getPosition().getOffset();
			int length = treeNode.getPosition().getLength();

			try {
				// ustawienie zaznaczenia/wyroznienia w edytorze
				editor.selectAndReveal(start, length);
			} catch (IllegalArgumentException x) {
				// If selectAndReveal rejects the range, the highlight is reset and the exception
				// does not reach the viewer.
				editor.resetHighlightRange();
			}
		}
	}
}
