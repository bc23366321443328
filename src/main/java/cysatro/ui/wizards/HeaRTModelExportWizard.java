package cysatro.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Export wizard that exports a model to HeaRT using a single page.
 */

public class HeaRTModelExportWizard extends Wizard implements IExportWizard {

	HeaRTModelExportWizardPage mainPage;
	/**
	 * Creates the export wizard.
	 */
	public HeaRTModelExportWizard() {
		super();
	}
	
	/**
	 * Called when the 'Finish' button is pressed. Exports the model
	 * and shows an error message box if the export fails.
	 */
	public boolean performFinish() {
		try {
			mainPage.exportModel();			
		}
		catch (Exception e) {
			// An error icon with a single OK button.
			int style = SWT.ICON_ERROR;
			style |= SWT.OK;
			IWorkbench workbench = PlatformUI.getWorkbench();
			MessageBox mb = new MessageBox(workbench.getActiveWorkbenchWindow().getShell(), style);
			mb.setText("ERROR");
			// An exception without a message shows its class name instead.
			mb.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
			
			mb.open();
			e.printStackTrace();
		}
		// Returns true even after a failure, so the wizard closes once the error box is dismissed.
		return true;
	}
	
	/**
	 * Sets the window title and creates the main page for the given selection.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.setWindowTitle("Model Export To HeaRT Wizard");
		this.setNeedsProgressMonitor(true);
		// The page is created here, so init must run before addPages, or a null page is added.
		this.mainPage = new HeaRTModelExportWizardPage("Hekate Model Export", selection);
	}
	
	/**
	 * Adds the pages to the wizard.
	 */
	@Override
	public void addPages() {
		super.addPages();
	    addPage(mainPage);
	}

}
