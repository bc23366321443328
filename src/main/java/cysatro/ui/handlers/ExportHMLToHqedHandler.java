/*
 * Sends the text of the active HML editor to the HQed server as an "hml" model. execute checks
 * that the active editor is an HMLEditor and then calls addUserModel with the heUser preference,
 * the editor title as model name and the editor's current content.
 */
package cysatro.ui.handlers;

import JHeroic.JHeroicInterface;
import JHeroic.JHeroic_2;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;
import cysatro.editors.HMLEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ExportHMLToHqedHandler extends AbstractHandler {

	private JHeroicInterface HQedGate;
	
	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	public ExportHMLToHqedHandler() {
		
        // Address and port are read once, when the handler is built, so later preference changes
        // do not reach this gate.
        HQedGate = new JHeroic_2(0, store.getString("hqedAddr"), store.getInt("hqedPort"));

	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IEditorPart part = PlatformUI.getWorkbench().
		    getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		
		// Any other editor, or none, makes the command do nothing.
		if (part instanceof HMLEditor) {

			HMLEditor editor = (HMLEditor)part;
		
		
			try {

				// Failures are swallowed, so the command gives no feedback when the upload fails.
				CysatroJHeroic.getInstance().addUserModel(
					EJHeroicServerType.JHEROIC_HQED,
					store.getString("heUser"), 
					editor.getTitle(), 
					editor.getEditorContent(),
					"hml");
				
			} catch (Exception e) {
				
			}
		}

		// Handlers return null when they have no result to report.
		return null;
		
	}
}
