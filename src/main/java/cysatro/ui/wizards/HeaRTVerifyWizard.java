/*
 * Two-page verification wizard for one model. The first page chooses verification types and the
 * schemas passed in. The second page runs the verification with those choices each time it is
 * shown.
 */
package cysatro.ui.wizards;

import JHeroic.JHModel;

import cysatro.Activator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class HeaRTVerifyWizard extends Wizard {

	private JHModel model;
	private HeaRTWizardPageVerify pageVerify;
	private HeaRTWizardPageVerifiacationResults pageResult;
	private String[] schemas;
	
	public HeaRTVerifyWizard(String []schemas, JHModel model) {
		super();
		this.model = model;
		this.schemas = schemas;
		Activator.getDefault().getPreferenceStore();

	}
	
	@Override
	public void addPages() {		
		
		pageVerify = new HeaRTWizardPageVerify(schemas);
		addPage(pageVerify);
		
		// The results page reads its choices from pageVerify, so pageVerify must be created first.
		pageResult = new HeaRTWizardPageVerifiacationResults(this.model, pageVerify);
		addPage(pageResult);
	}

	/**
	 * This class implements no workbench wizard interface, so init runs only if a caller invokes
	 * it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.setWindowTitle("Model Execute Wizard");
	    this.setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {
		// The results are shown on the last page, so Finish only closes the wizard.
		return true;
	}
}
