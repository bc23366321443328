/*
 * A menu action that formats the text of the editor most recently passed to setActiveEditor; run
 * needs that call first, and the editor must be an ARDTextEditor for the cast to work.
 */
package cysatro.ard.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ARDEditorFormatActionDelegate extends ActionDelegate implements IEditorActionDelegate {

	ARDTextEditor editor;
	
	public ARDEditorFormatActionDelegate() {
	}

	public void run(IAction action) {
		editor.formatText();
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = (ARDTextEditor)targetEditor;
	}
}
