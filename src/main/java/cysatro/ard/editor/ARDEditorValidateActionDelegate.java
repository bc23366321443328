package cysatro.ard.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * This Action is a proxy in menu for Validate funcionality in  ARD Editor
 */
public class ARDEditorValidateActionDelegate extends ActionDelegate implements IEditorActionDelegate{

	ARDTextEditor editor;
	
	public ARDEditorValidateActionDelegate() {
	
	} 
	
	/**
	 * This method runs the validate functionality of the active editor.
	 */
	public void run(IAction action) {
		editor.validateAndMarkErrors();
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// run uses the editor set here, so this must be called first. The cast assumes the target
		// is an ARDTextEditor.
		editor = (ARDTextEditor)targetEditor;
		
	}

}
