package cysatro.ard.outline;

import cysatro.ard.parser.ARDCodeParser;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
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

	private IDocumentProvider documentProvider;
	private IFileEditorInput documentInput;
	private IDocument document;
	private IDocumentListener listener;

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
		// The viewer is refreshed after every change of the input's document, and stops listening
		// to the document of an earlier input (the viewer's disposal sets a null input).
		if (document != null)
			document.removeDocumentListener(listener);
		document = null;
		if (newInput != null && documentProvider != null) {
			// dokument reprezentowany jako stan wejscia
			document = documentProvider.getDocument(newInput);
			if (document != null) {
				listener = new IDocumentListener() {
					public void documentAboutToBeChanged(DocumentEvent event) {
					}
					public void documentChanged(DocumentEvent event) {
						viewer.refresh();
					}
				};
				document.addDocumentListener(listener);
			}
		}
	}

	/**
	 * Parses the input's document, so each refresh shows its current predicates.
	 */
	public Object[] getElements(Object inputElement) {
		// parsowanie dokumentu i wypelnianie drzewa
		ARDCodeParser parser = new ARDCodeParser(documentProvider.getDocument(inputElement));
		parser.parse(0,0);
		return parser.getOutlineContent();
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
