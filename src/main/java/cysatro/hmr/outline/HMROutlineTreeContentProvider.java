package cysatro.hmr.outline;

import cysatro.hmr.parser.HMRCodeParser;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioningListener;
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
	
	public HMROutlineTreeContentProvider(
			IDocumentProvider documentProvider,
			IEditorInput documentInput) {
		this.documentProvider = documentProvider;	
		
	}

	@Override
	public void dispose() {
		
	}

	/**
	 * Parses the whole document once for each new input. A null input keeps the previous roots.
	 */
	public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
		if (newInput == null )
			return;
		
		if (documentProvider != null) {
			IDocument document = documentProvider.getDocument(newInput);
			
			if (document != null) {
				// A listener is added on every input change. refresh re-reads rootElements, which
				// is rebuilt only here.
				document.addDocumentPartitioningListener(
						new IDocumentPartitioningListener() {
							public void documentPartitioningChanged(
									IDocument document) {
								viewer.refresh();
							}
						});
				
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
		return treeElement.getChildrens();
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
		if(treeElement.getChildrens()!=null)
			return true;
		return false;
	}

}
