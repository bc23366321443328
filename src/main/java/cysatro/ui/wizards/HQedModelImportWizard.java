package cysatro.ui.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard that creates a workspace file from a model fetched from the HQed server.
 */
public class HQedModelImportWizard extends Wizard implements IImportWizard {
	
	HQedModelImportWizardPage mainPage;
	
	@Override
    public boolean performFinish() {
		// createNewFile yields null when the file could not be created. Returning false then keeps
		// the wizard open; so does a model the page could not get, with the page's message.
		IFile file;
		try {
			file = mainPage.createNewFile();
		} catch (IllegalStateException e) {
			mainPage.setErrorMessage(e.getMessage());
			return false;
		}
		if(file==null)
		    return false;
		
		return true;
    }

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
		setWindowTitle("Model Import From HQed Wizard");
		setNeedsProgressMonitor(true);
        mainPage = new HQedModelImportWizardPage("Hekate Model Import", selection);
        
	}
	
	@Override
    public void addPages() {
        super.addPages();
        addPage(mainPage);
    }

}
