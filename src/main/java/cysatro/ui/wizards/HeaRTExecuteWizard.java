/*
 * Runs a model on HeaRT through three pages in order: table selection, start state, and the result
 * page that performs the inference when it is shown. The model is parsed once in the constructor,
 * and its schema, state and attribute definitions feed the first two pages.
 */
package cysatro.ui.wizards;

import JHeroic.JHModel;

import cysatro.hmr.outline.HMRTreeElement;
import cysatro.hmr.parser.HMRCodeParser;
import cysatro.tools.HMRUtils;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class HeaRTExecuteWizard extends Wizard{

	private HeaRTExecuteWizardPageTables pageTable;
	private HeaRTExecuteWizardPageStates pageStates;
	private HeaRTExecuteResultWizardPage pageResult;
	private JHModel model;
	private HMRCodeParser parser;
	
	/**
	 * Create wizard.
	 */
	public HeaRTExecuteWizard(JHModel model) {
		this.model = model;
		parser = HMRUtils.parseModel(model);
	}
	
	@Override
	public void addPages() {
		ArrayList<HMRTreeElement> listTab = (ArrayList<HMRTreeElement>) parser.getOutlineMap().get("__hrm_t_schema_definition");
		// Table names are the keys of the schema definition map, and all of them start as
		// included.
		pageTable = new HeaRTExecuteWizardPageTables(parser.getMap("__hrm_t_schema_definition").keySet());
		
		addPage(pageTable);
		
		pageStates = new HeaRTExecuteWizardPageStates(parser.getMap("__hrm_state_definition"),parser.getMap("__hrm_attribute_definition"));
		addPage(pageStates);
		
		pageResult = new HeaRTExecuteResultWizardPage(model,pageTable,pageStates);
		addPage(pageResult);
	}

	/**
	 * Sets the window title and enables the progress monitor.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Model Execute Wizard");
		setNeedsProgressMonitor(true);
	}
	

	@Override
	public boolean performFinish() {
		// Finish does no further work, since the inference already ran when the result page was
		// shown.
		return true;
	}
}
