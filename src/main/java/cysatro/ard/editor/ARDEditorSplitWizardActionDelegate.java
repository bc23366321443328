package cysatro.ard.editor;

import cysatro.ui.wizards.SplitWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * This Action is a proxy in menu for the Split wizard in ARD Editor
 */
public class ARDEditorSplitWizardActionDelegate extends ActionDelegate implements IEditorActionDelegate {

	ARDTextEditor editor;

	/**
	 * Opens SplitWizard on the editor's document at the caret; Finish inserts the ard_split
	 * predicate there.
	 */
	public void run(IAction action) {
		int offset = ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset();
		new WizardDialog(editor.getSite().getShell(), new SplitWizard(editor.getInputDocument(), offset)).open();
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = (ARDTextEditor)targetEditor;
	}
}
