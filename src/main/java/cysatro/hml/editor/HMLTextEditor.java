package cysatro.hml.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

@SuppressWarnings("restriction")
public class HMLTextEditor extends StructuredTextEditor {
	 /** Text Editor ID */
    public static final String EDITOR_ID = "cysatro.editors.HMLEditor";
    
    /** The editor context menu ID */
    public static final String EDITOR_CONTEXT = EDITOR_ID + ".context";
    
    /** The ruler context menu ID */
    public static final String RULER_CONTEXT = EDITOR_CONTEXT + ".ruler";
	
	
	/**
     * HMLTextEditor constructor
     */
    public HMLTextEditor() {
        super();
    }
    
   
    /**
     * Method declared on AbstractTextEditor
     */
    protected void initializeEditor() {
        super.initializeEditor();	
    }
    
    
    
   
    /**
     * Method declared on AbstractTextEditor
     */
    public void dispose() {
        super.dispose();
    }
    
 
    protected void doSetInput(IEditorInput editorInput) throws CoreException{
        	
        super.doSetInput(editorInput);	
        // Runs after super.doSetInput. The instanceof check keeps an existing HMLConfiguration, so
        // a new input does not replace it with a fresh instance.
        if (!(getSourceViewerConfiguration() instanceof HMLConfiguration))	
        	setSourceViewerConfiguration(new HMLConfiguration());
    }
    
    
	public IDocument getInputDocument() {
		
		return getDocumentProvider().getDocument( getEditorInput());
	}
	
	
	/**
	 * Get the IFile which corresponds to the currently active editor.
	 * 
	 * @return IFile which corresponds to the currently active editor
	 */
	protected IFile getFileEditorInput() {
		
		// Narrow to an IFileEditorInput
		IFileEditorInput ife = ((IFileEditorInput) getEditorInput());

		// An IFile is an IResource
		IFile file = ife.getFile();

		// The cast above throws ClassCastException for any input that is not an IFileEditorInput.
		return file;
	}
}
