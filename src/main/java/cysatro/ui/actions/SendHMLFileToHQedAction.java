/*
 * Uploads every selected file to the HQed server as an "hml" model. selectionChanged stores the
 * structured selection in filenames, and run later sends each entry with the heUser preference as
 * owner and the file name as model name. Each file is tried on its own, so one failure does not
 * stop the rest.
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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SendHMLFileToHQedAction implements IObjectActionDelegate {

	private ArrayList filenames;
	
	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	public SendHMLFileToHQedAction() {
		super();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		Iterator it = filenames.iterator();
		while (it.hasNext()) {
			IFile file = null;
			try {
				// The cast sits inside the try, so a non-IFile element is skipped like any other
				// failure.
				file = (IFile) it.next();
				
				// Exceptions are swallowed without a message, so the user gets no sign of a failed
				// upload.
				CysatroJHeroic.getInstance().addUserModel(EJHeroicServerType.JHEROIC_HQED,  store.getString("heUser"), file.getName(),file,"hml");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		filenames = new ArrayList();
		// Without a structured selection the list stays empty and run sends nothing.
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
