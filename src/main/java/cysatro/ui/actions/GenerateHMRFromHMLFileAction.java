/*
 * Round-trips each selected HML file through the HQed server to obtain HMR text and saves it in
 * the project. For every file from filenames, set by selectionChanged, run uploads the file as an
 * "hml" model under the heUser preference, fetches the same model back as "hmr", and writes the
 * result to a new .plh file. Failures are handled per file: any exception ends that file's work
 * and shows an error dialog, and the loop moves on to the next file.
 */
package cysatro.ui.actions;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class GenerateHMRFromHMLFileAction implements IObjectActionDelegate {

	private ArrayList filenames;

	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	public void run(IAction action) {
		Iterator it = filenames.iterator();
		while (it.hasNext()) {
			IFile file = (IFile) it.next();

			try {

				IDocumentProvider provider = new TextFileDocumentProvider();
				// Connecting the provider loads the file's text document before the upload.
				provider.connect(file);
				IDocument document = provider.getDocument(file);
			
				document.get();
				
				String hmrContent = null;
				try {
					// The model is keyed by user and file name, so the getUserModel call on the
					// next line reads back the model just stored.
					CysatroJHeroic.getInstance().addUserModel(EJHeroicServerType.JHEROIC_HQED,  store.getString("heUser"), file.getName(),file,"hml");
					hmrContent = CysatroJHeroic.getInstance().getUserModel(EJHeroicServerType.JHEROIC_HQED,  store.getString("heUser"),file.getName(), "hmr","[[all]]");
					
				} catch (Exception e) {
					// Any failure of the upload or download is replaced by this fixed message,
					// which is what the error dialog later shows.
					throw new Exception("Can't conneect to Hqed/HeaRT");
				}

				IProject project = file.getProject();
				// The name keeps the original extension, e.g. rules.hml becomes rules.hml.plh,
				// placed at the project root rather than beside the source.
				IFile hmrFile = project.getFile(file.getName()+".plh");

				// An existing .plh file is left untouched and the fetched text is dropped; new
				// content is encoded with the platform default charset.
				if (!hmrFile.exists()) {
					hmrFile.create(new ByteArrayInputStream(hmrContent.getBytes()), IResource.NONE, null);
				}

			} catch (Exception e) {
				int style = 0;
				style |= SWT.ICON_ERROR;
				style |= SWT.OK;
								
				IWorkbench workbench = PlatformUI.getWorkbench();
				// The dialog is modal on the active window's shell and shows the exception's
				// message with an error icon and an OK button.
				MessageBox mb = new MessageBox(workbench.getActiveWorkbenchWindow().getShell(), style);
				mb.setText("ERROR");
				mb.setMessage(e.getMessage());
				mb.open();
				e.printStackTrace();
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		filenames = new ArrayList();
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
