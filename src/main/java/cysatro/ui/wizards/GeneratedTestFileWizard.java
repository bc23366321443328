package cysatro.ui.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class GeneratedTestFileWizard extends Wizard implements IImportWizard
{
	GeneratedTestFileWizardPage mainPage;
	
	@Override
	public boolean performFinish() 
	{
		// Returning false keeps the wizard open when the file was not created, or with the page's
		// message when the tests could not be generated.
		IFile file;
		try {
			file=mainPage.createNewFile();
		} catch (IllegalStateException e) {
			mainPage.setErrorMessage(e.getMessage());
			return false;
		}
		if (file == null) 
		{
			return false;
		}
		
		return true;
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		setWindowTitle("Generate JUnit Tests For Model Wizard");
	    setNeedsProgressMonitor(true);
	    // The page is built here, so init must be called before the dialog calls addPages.
	    mainPage=new GeneratedTestFileWizardPage("Generate JUnit Tests For Model", selection);
	}
	
	@Override
	public void addPages() 
	{
	    super.addPages();
	    addPage(mainPage);
	}
	 
}
