package cysatro.hmr.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action validating code which calls methods in editor
 * 
 */
public class HMREditorValidateActionDelegate extends ActionDelegate implements IEditorActionDelegate {

	HMRTextEditor editor;

	/**
	 * Delegates validation to the editor
	 */
	public void run(IAction action) {
		editor.validateAndMarkErrors();
	}

	/**
	 * Set active editor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Assumes this action is contributed only to HMRTextEditor; any other editor type fails
		// the cast.
		editor = (HMRTextEditor) targetEditor;
	}

}
