package cysatro.hmr.editor;

import cysatro.common.parser.CodeErrorHandler;
import cysatro.hmr.outline.HMRContentOutlinePage;
import cysatro.hmr.parser.HMRCodeParser;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Textual editor for HMR code
 * 
 */
public class HMRTextEditor extends TextEditor {
	private HMRContentOutlinePage outlinePage;

	public static final String EDITOR_ID = "cysatro.editors.HMREditor";
	/**
	 * The derived IDs are "cysatro.editors.HMREditor.context" and
	 * "cysatro.editors.HMREditor.context.ruler". Menu contributions must use these exact
	 * strings.
	 */
	public static final String EDITOR_CONTEXT = EDITOR_ID + ".context";
	public static final String RULER_CONTEXT = EDITOR_CONTEXT + ".ruler";

	/**
	 * Registers the editor and ruler context menu IDs
	 * 
	 */
	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		// Set after super.initializeEditor so these IDs replace the defaults it assigns.
		this.setEditorContextMenuId(EDITOR_CONTEXT);
		this.setRulerContextMenuId(RULER_CONTEXT);
	}

	/**
	 * Constructor, sets source viewer configuration for this specific editor
	 * and layout code type
	 */
	public HMRTextEditor() {
		super();
		setSourceViewerConfiguration(new HMRSourceViewerConfig());
		// The provider receives this editor so its change listener can call validateAndMarkErrors.
		setDocumentProvider(new HMRDocumentProvider(this));
	}

	/** Perform the code layout */
	public void formatText() {
		((HMRDocumentProvider) this.getDocumentProvider()).remValidateListener();
		((TextViewer) getSourceViewer()).doOperation(ISourceViewer.FORMAT);
		((HMRDocumentProvider) this.getDocumentProvider()).addValidateListener();
	}

	/** Validate code */
	public void validateAndMarkErrors() {
		CodeErrorHandler errorHandler = new CodeErrorHandler(getFileEditorInput(), "Testowy");
		// Old markers are removed before the new errors are reported, so fixed errors do not
		// linger.
		errorHandler.cleanErrors();
		HMRCodeParser parser = new HMRCodeParser(getInputDocument());
		parser.parse(0, 0);
		errorHandler.handleErrors(parser.getErrors());

	}

	/**
	 * Get input document
	 * 
	 * @return IDocument input document
	 */
	public IDocument getInputDocument() {
		IDocumentProvider dp = this.getDocumentProvider();
		return dp.getDocument(this.getEditorInput());
	}

	/**
	 * Get input as IFile
	 * 
	 * @return IFile code file
	 */
	protected IFile getFileEditorInput() {
		// Assumes a workspace file input; any other editor input fails the cast.
		IFileEditorInput ife = (IFileEditorInput) this.getEditorInput();
		return ife.getFile();
	}

	/**
	 * Returns the editor outline
	 * 
	 * @see AbstractTextEditor#getAdapter(Class)
	 */
	@Override
	public Object getAdapter(Class required) {
		if (IContentOutlinePage.class.equals(required)) {
			// The page is created once and the same instance is returned on later requests.
			if (outlinePage == null) {
				outlinePage = new HMRContentOutlinePage(getDocumentProvider(), this);
				// The input may still be null if the outline is requested before the editor is
				// initialised.
				if (getEditorInput() != null)
					outlinePage.setEditorInput(getEditorInput());
			}
			return outlinePage;
		}
		return super.getAdapter(required);
	}
}
