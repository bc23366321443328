/*
 * Provides the editor for ARD code by installing the ARD source viewer configuration and document
 * provider when constructed and setting its editor and ruler context menu ids. It creates an
 * outline page on the first outline adapter request and keeps it on the current input when the
 * input changes. On request it parses the whole input document and reports the parser's errors for
 * the edited file, and it runs the source viewer's format operation.
 */
package cysatro.ard.editor;

import cysatro.ard.outline.ARDContentOutlinePage;
import cysatro.ard.parser.ARDCodeParser;
import cysatro.common.parser.CodeErrorHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Klasa edytora plikow z kodem ARD.
 */
public class ARDTextEditor extends TextEditor {
    public final static String EDITOR_MATCHING_BRACKETS = "matchingBrackets"; //$NON-NLS-1$
    public final static String EDITOR_MATCHING_BRACKETS_COLOR = "matchingBracketsColor"; //$NON-NLS-1$

    private ARDContentOutlinePage outlinePage;
    
    public final static String EDITOR_ID = "cysatro.editors.ARDEditor"; //$NON-NLS-1$
	/**
	 * The ids build on each other, giving "cysatro.editors.ARDEditor.context" for the editor menu
	 * and that plus ".ruler" for the ruler menu.
	 */
	public final static String EDITOR_CONTEXT = EDITOR_ID + ".context"; //$NON-NLS-1$
	public final static String RULER_CONTEXT = EDITOR_CONTEXT + ".ruler"; //$NON-NLS-1$

	
	public ARDTextEditor() {
		super();
		setSourceViewerConfiguration(new ARDSourceViewerConfig());
		setDocumentProvider(new ARDDocumentProvider(this));
	}
	
	protected void initializeEditor() {
		super.initializeEditor(); 
		setEditorContextMenuId(EDITOR_CONTEXT);
		setRulerContextMenuId(RULER_CONTEXT);
	}	

	/**
	 * The source viewer is cast to TextViewer and runs whatever formatter its viewer configuration
	 * supplies.
	 */
	public void formatText() {
		((TextViewer)getSourceViewer()).doOperation(ISourceViewer.FORMAT);
	}
	
	protected void doSetInput(IEditorInput editorInput) throws CoreException {
		super.doSetInput(editorInput);
		// The outline page exists only after getAdapter has built it; before that there is nothing
		// to update.
		if(outlinePage != null) {
			outlinePage.setEditorInput(editorInput);
		}
	}

	public void validateAndMarkErrors() {
		CodeErrorHandler errorHandler = new CodeErrorHandler(getFileEditorInput(), "Testowy");
		// Old errors are cleared first, so handleErrors receives only this parse's list.
		errorHandler.cleanErrors();
		ARDCodeParser parser = new ARDCodeParser(getInputDocument());
		parser.parse(0, 0);
		errorHandler.handleErrors(parser.getErrors());
	}
	
	public IDocument getInputDocument() {
		return getDocumentProvider().getDocument(getEditorInput());
	}
	
    protected IFile getFileEditorInput() {
		// The input must be an IFileEditorInput; any other input makes this cast throw
		// ClassCastException.
		IFileEditorInput ife = (IFileEditorInput)getEditorInput();
		return ife.getFile();
	}
    
    public Object getAdapter(Class required) {
    	if (IContentOutlinePage.class.equals(required)) {
    		// The page is built once and reused on every later request.
    		if(outlinePage == null) {
    			outlinePage = new ARDContentOutlinePage(getDocumentProvider(), this);
    			// With no input yet, the page's createControl sets the viewer input itself.
    			if(getEditorInput() != null)
    				outlinePage.setEditorInput(getEditorInput());
    		}
    		return outlinePage;
    	}
    	// All other adapter types are left to TextEditor.
    	return super.getAdapter(required);
    }

}
