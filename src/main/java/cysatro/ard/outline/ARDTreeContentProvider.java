package cysatro.ard.outline;

import cysatro.ard.parser.ARDCodeParser;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioningListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Dostawca zawartosci zakladki
 * 
 *
 */
public class ARDTreeContentProvider implements ITreeContentProvider {

	private ARDTreeElement[] rootElements;
	private IDocumentProvider documentProvider;
	private IFileEditorInput documentInput;

	/**
	 * @param documentProvider
	 * @param documentInput
	 */
	public ARDTreeContentProvider(IDocumentProvider documentProvider, IEditorInput documentInput){
		this.documentProvider = documentProvider;
		// The cast requires file-based input. Any other editor input fails with
		// ClassCastException.
		this.documentInput = (IFileEditorInput)documentInput;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is refreshed whenever the document partitioning changes. The tree elements
		// themselves are rebuilt only when the input changes.
		if (newInput != null && documentProvider != null) {
			// dokument reprezentowany jako stan wejscia
			IDocument document = documentProvider.getDocument(newInput);
			if (document != null) {
				document.addDocumentPartitioningListener(new IDocumentPartitioningListener() {
					public void documentPartitioningChanged(IDocument document) {
						viewer.refresh();
					}
				});

				// parsowanie dokumentu i wypelnianie drzewa
				ARDCodeParser parser = new ARDCodeParser(document);
				parser.parse(0,0);
				rootElements = parser.getOutlineContent();
			}
		}
	}

	/**
	 * Returns the elements parsed at the last input change. The result is null before any input
	 * has been set.
	 */
	public Object[] getElements(Object inputElement) {
		return rootElements;
	}

	/**
	 * The outline is flat. No element has children or a parent.
	 */
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}
}
