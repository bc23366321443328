package cysatro.hml.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

public class HMLEditorValidateActionDelegate extends ActionDelegate implements IEditorActionDelegate{

		HMLTextEditor editor;
		
		public void run(IAction action) {
		
			
		}
		public void setActiveEditor(IAction action, IEditorPart targetEditor) {
			// The cast is unchecked, so targeting any other editor type throws ClassCastException.
			editor = (HMLTextEditor) targetEditor;
		}
	}
