package cysatro.hmr.outline;

import cysatro.hmr.parser.HMRCodeParser;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Supplies outline nodes parsed from the editor's document.
 */
public class HMROutlineTreeContentProvider implements ITreeContentProvider {

	private IDocumentProvider documentProvider;
	private HMRTreeElement[] rootElements;
	private IDocument document;
	private IDocumentListener listener;
	
	public HMROutlineTreeContentProvider(
			IDocumentProvider documentProvider,
			IEditorInput documentInput) {
		this.documentProvider = documentProvider;	
		
	}

	@Override
	public void dispose() {
		
	}

	/**
	 * Parses the whole document for each new input and after each change of it. Stops listening to
	 * the document of an earlier input; a null input, which the viewer's disposal sets, keeps the
	 * previous roots.
	 */
	public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
		if (document != null)
			document.removeDocumentListener(listener);
		document = null;
		if (newInput == null )
			return;
		
		if (documentProvider != null) {
			document = documentProvider.getDocument(newInput);
			
			if (document != null) {
				// The roots are rebuilt before each refresh, so the nodes and their regions follow
				// every edit.
				listener = new IDocumentListener() {
					public void documentAboutToBeChanged(DocumentEvent event) {
					}
					public void documentChanged(DocumentEvent event) {
						HMRCodeParser documentParser = new HMRCodeParser(event.getDocument());
						documentParser.parse(0, 0);
						rootElements = documentParser.getOutlineContent();
						viewer.refresh();
					}
				};
				document.addDocumentListener(listener);
				
				//load data
				HMRCodeParser documentParser = new HMRCodeParser(document);
				documentParser.parse(0, 0);
				rootElements = documentParser.getOutlineContent();

			}
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Null until an input with a document has been parsed.
		return rootElements;
	}

	@Override
	public Object[] getChildren(Object parentElement) {		
		HMRTreeElement treeElement = (HMRTreeElement)parentElement;
		return treeElement.getChildren();
	}

	@Override
	public Object getParent(Object element) {
		HMRTreeElement treeElement = (HMRTreeElement)element;
		return treeElement.getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		HMRTreeElement treeElement = (HMRTreeElement)element;
		// A non-null array counts as having children even when it is empty.
		if(treeElement.getChildren()!=null)
			return true;
		return false;
	}

}
