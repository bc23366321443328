package cysatro.ui.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard with a single page; downloading the model and creating the file both happen in the
 * page's createNewFile.
 */
public class HeaRTModelImportWizard extends Wizard implements IImportWizard {

	HeaRTModelImportWizardPage mainPage;
	
	@Override
	public boolean performFinish() {
		
		// A null file means the file was not created, so the wizard stays open; so does a model the
		// page could not get, with the page's message.
		IFile file;
		try {
			file = mainPage.createNewFile();
		} catch (IllegalStateException e) {
			mainPage.setErrorMessage(e.getMessage());
			return false;
		}
	    
	    if (file == null)
	        return false;
	    
	    return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.setWindowTitle("Model Import from HeaRT Wizard");
	    this.setNeedsProgressMonitor(true);
	    mainPage = new HeaRTModelImportWizardPage("Hekate Model Import", selection);
	}

	@Override
	public void addPages() {
		super.addPages();
		addPage(mainPage);
	}
}
