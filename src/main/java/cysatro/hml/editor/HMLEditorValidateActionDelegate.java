/*
 * Validates the file behind the active HML text editor on demand. run builds a workbench
 * validation context holding only that file's full workspace path and passes it to HMLValidator
 * with a null reporter. Any ValidationException is dropped. setActiveEditor must have supplied an
 * HMLTextEditor before run is called.
 */
package cysatro.hml.editor;

import java.util.Collections;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.WorkbenchContext;

public class HMLEditorValidateActionDelegate extends ActionDelegate implements IEditorActionDelegate{

		HMLTextEditor editor;
		
		public void run(IAction action) {
			WorkbenchContext context = new WorkbenchContext();
			context.setValidationFileURIs(Collections.singletonList(editor.getFileEditorInput().getFullPath().toString()));
			try {
				new HMLValidator().validate(context, null);
			} catch (ValidationException e) {
			}
		}
		public void setActiveEditor(IAction action, IEditorPart targetEditor) {
			editor = (HMLTextEditor) targetEditor;
		}
	}
