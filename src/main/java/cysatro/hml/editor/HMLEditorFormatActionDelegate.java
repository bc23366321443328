/*
 * Runs the structured text viewer's format-document operation on the editor last passed to
 * setActiveEditor. That call must come before run, and it casts the target, so only HMLTextEditor
 * instances are accepted.
 */
package cysatro.hml.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

public class HMLEditorFormatActionDelegate extends ActionDelegate implements IEditorActionDelegate{

		HMLTextEditor editor;
		
		public void run(IAction action) {
			editor.getTextViewer().doOperation(StructuredTextViewer.FORMAT_DOCUMENT);
		}
		
		public void setActiveEditor(IAction action, IEditorPart targetEditor) {
			editor = (HMLTextEditor) targetEditor;
		}
	}
