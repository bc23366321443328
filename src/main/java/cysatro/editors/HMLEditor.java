/*
 * Wraps an HMLTextEditor as the only page of a multi-page editor part that accepts file inputs
 * alone. createPages builds that page and names the part after the nested editor's title plus "
 * [HML]". Saving, save-as and marker navigation are passed straight to the nested editor. The part
 * registers itself as a workspace resource listener when constructed and unregisters in dispose.
 * setEditorContent and getEditorContent read and replace the nested editor's document through its
 * IDocument adapter, so they need createPages to have run first.
 */
package cysatro.editors;

import cysatro.hml.editor.HMLTextEditor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

@SuppressWarnings("restriction")
public class HMLEditor extends MultiPageEditorPart implements IResourceChangeListener{
	  Composite composite;
	  /** The text editor used in page 0. */
	  private StructuredTextEditor editor;
	  
	  public StructuredTextEditor getEditor(){
		  return editor;
	  }
	  public HMLEditor() {
	    super();
	    ResourcesPlugin.getWorkspace().addResourceChangeListener(this);

	  }
	  
	  
	  protected IEditorSite createSite(IEditorPart page) {
	    IEditorSite site = null;
	    // Only the nested text editor gets the site with the custom id; any other page falls back
	    // to the default site.
	    if (page == editor) {
	      site = new MultiPageEditorSite(this, page) {
	        /** Returns the id of the editor for context menu contributions. */
	        public String getId() {
	          return "hml-content";
	        }
	      };
	    } else {
	      site = super.createSite(page);
	    }
	    return site;
	  }

	
	  /**
	   * Creates page 0 of the multi-page editor,
	   * which contains a text editor.
	   */
	  private void createEditorPage() {
	    try {
	      editor = new HMLTextEditor();
	      // addPage returns the new page's index, which is then used to label that tab with the
	      // nested editor's title.
	      int index = addPage(editor, getEditorInput());
	      setPageText(index, editor.getTitle());
	      setPartName(editor.getTitle()+ " [HML]");
	    } catch (PartInitException e) {
	    	e.printStackTrace();
	    }
	  }
	  
	  
	  @Override
	public void dispose() {
		// Unregistering here matches the registration in the constructor; without it the workspace
		// would keep calling a closed part.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	    super.dispose();
	}
	/* (non-Javadoc)
	   * Method declared on IEditorPart.
	   */
	  public void doSave(IProgressMonitor monitor) {
	    editor.doSave(monitor);
	    
	  }

	  /**
	   * Saves the nested editor's document as another file.
	   */
	  public void doSaveAs() {
	    editor.doSaveAs();
	  }

	  /**
	   * Activates page 0 and moves the nested editor to the given marker.
	   */
	  public void gotoMarker(IMarker marker) {
	    setActivePage(0);
	    IDE.gotoMarker(editor, marker);
	  }
	  
	  /**
	   * Checks that the input is an instance of <code>IFileEditorInput</code>.
	   */
	  public void init(IEditorSite site, IEditorInput editorInput)
	    throws PartInitException {
	    // The nested editor gets this same input and its getFileEditorInput casts it to
	    // IFileEditorInput, so other input types are rejected before the part is initialised.
	    if (!(editorInput instanceof IFileEditorInput))
	      throw new PartInitException("Invalid Input: Must be IFileEditorInput");
	    super.init(site, editorInput);
	  }
	  
	  /* (non-Javadoc)
	   * Method declared on IEditorPart
	   */
	  public boolean isSaveAsAllowed() {
	    return true;
	  }
	protected void createPages() {
		createEditorPage(); 
		    
	}
	
	public void resourceChanged(final IResourceChangeEvent event){
		getEditorInput();
		event.getType();
	}
	private IDocument getDocument() {
		// The adapter lookup can yield null when the nested editor offers no document; callers
		// treat that as no content.
		Object adapter = editor.getAdapter(IDocument.class);

		if (adapter == null) {
			return null;
		}
		return (IDocument) adapter;
	}
	/**
	 * Replaces the whole document text; when no document is available nothing changes.
	 */
	public void setEditorContent(String text) {  
		IDocument doc = getDocument();
		if (doc != null) {
			doc.set(text);
		}
	}


	/**
	 * Returns the full document text, or throws a plain Exception when no document can be
	 * obtained.
	 */
	public String getEditorContent() throws Exception {  
		IDocument doc = getDocument();
		if (doc != null) {
			return doc.get();
		} else {
			throw new Exception();
		}

	}
}
