package cysatro.hmr.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action for formatting code which delegates to the editor
 * 
 */
public class HMREditorFormatActionDelegate extends ActionDelegate implements IEditorActionDelegate {

	HMRTextEditor editor;

	/**
	 * Delegates formatting to the editor
	 */
	public void run(IAction action) {
		editor.formatText();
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
