/*
 * Uploads each selected file to the HeaRT server as an "hmr" model. selectionChanged records the
 * structured selection, and run later connects a text document provider to each file, derives a
 * model name from the file name and calls addUserModel with the heUser preference. Each file is
 * handled inside its own try block, so a failing file is skipped silently and the loop continues.
 */
package cysatro.ui.actions;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class SendHMRModelToHeaRTAction implements IObjectActionDelegate {

	private ArrayList filenames;
	
	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	public SendHMRModelToHeaRTAction() {
		super();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		Iterator it = filenames.iterator();
		while (it.hasNext()) {
			IFile file = (IFile) it.next();
			String message = "";

			try {

				IDocumentProvider provider = new TextFileDocumentProvider();
				// Connecting loads the file's document through the text file buffers before the
				// upload.
				provider.connect(file);
				IDocument document = provider.getDocument(file);
			
				document.get();
				
				// The name comes from the workspace file name, not its full path.
				String modelName = file.getName();
				
				//Dots into underscore
				modelName = modelName.replace('.', '_');
				
				// With dots replaced, rules.hmr is registered as rules_hmr; the file itself is
				// passed, and any exception here is ignored.
				CysatroJHeroic.getInstance().addUserModel(EJHeroicServerType.JHEROIC_HEART,  store.getString("heUser"),modelName,file,"hmr");

			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		filenames = new ArrayList();
		// A null or non-structured selection gives an empty list, so run uploads nothing.
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			IStructuredSelection strd = (IStructuredSelection) selection;
			Iterator it = strd.iterator();
			while (it.hasNext()) {
				filenames.add(it.next());
			}
		}
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
