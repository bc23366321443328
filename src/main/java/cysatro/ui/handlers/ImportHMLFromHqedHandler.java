/*
 * Replaces the text of the active HML editor with the "hml" model stored on the HQed server.
 * execute finds the active editor, and only for an HMLEditor it fetches the model named by the
 * editor title for the heUser preference and sets it as the editor content.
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

public class ImportHMLFromHqedHandler extends AbstractHandler {

	private JHeroicInterface HQedGate;
	
	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	public ImportHMLFromHqedHandler() {
		
        // Built with the address and port stored at construction time; execute goes through
        // CysatroJHeroic instead.
        HQedGate = new JHeroic_2(0, store.getString("hqedAddr"), store.getInt("hqedPort"));

	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IEditorPart part = PlatformUI.getWorkbench().
		    getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		
		// Other editor types are left alone and the command returns null.
		if (part instanceof HMLEditor) {

			HMLEditor editor = (HMLEditor)part;

			String message = "";
			try {
				
				// setEditorContent runs only after the fetch succeeds, so a failed fetch leaves
				// the editor text unchanged.
				editor.setEditorContent(CysatroJHeroic.getInstance().getUserModel(
						EJHeroicServerType.JHEROIC_HQED,
						store.getString("heUser"), 
						editor.getTitle(),
						"hml", 
						"[[all]]"
				));

			} catch (Exception e) {

			}
		}
		
		return null;
		
	}
}
