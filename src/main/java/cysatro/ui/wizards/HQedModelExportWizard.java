/*
 * An export wizard with a single page. init builds the page from the workbench selection, addPages
 * registers it, and performFinish asks it to send the chosen models. Any exception from the export
 * is reported in an error dialog.
 */
package cysatro.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class HQedModelExportWizard extends Wizard implements IExportWizard {
	
	HQedModelExportWizardPage mainPage;
	
	@Override
    public boolean performFinish() {
		try{
			mainPage.exportModel();
		}
		catch(Exception e){
			int style = SWT.NONE;
			style |= SWT.ICON_ERROR;
			style |= SWT.OK;
			IWorkbench workbench = PlatformUI.getWorkbench();
			MessageBox mb = new MessageBox(workbench.getActiveWorkbenchWindow().getShell(), style);
			mb.setText("ERROR");
			// An exception without a message shows its class name instead.
			mb.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
			mb.open();
			e.printStackTrace();
		}
		// The result is true even after an error, so the wizard closes once the message box is
		// dismissed.
		return true;
    }

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
		setWindowTitle("Model Export To HQed Wizard");
		setNeedsProgressMonitor(true);
        // The page is built in init, which runs before addPages, so mainPage is set by the time it
        // is added.
        mainPage = new HQedModelExportWizardPage("Hekate Model Export", selection);
        
	}
	
	@Override
    public void addPages() {
        super.addPages();
        addPage(mainPage);
    }

}
