/*
 * Runs model verification and shows the results as a tree: one node for each checked schema, one
 * child for each checked mode, and error items below a mode. setVisible starts verify each time
 * the page is shown. verify reads the choices from the verify page, calls verifyModel for each
 * schema and mode, and parseResult turns each reply into tree items. A failure is printed and ends
 * that schema's modes; the next schema still runs.
 */
package cysatro.ui.wizards;

import JHeroic.JHModel;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class HeaRTWizardPageVerifiacationResults extends WizardPage {

	private IPreferenceStore store;
	private HeaRTWizardPageVerify verifyParam; 
	private JHModel model;
	private Tree tree;
	
	public static final String CONSOLE_ID = "cysatro.views.HeartConsole";
	
	/**
	 * Constructor.
	 * 
	 * @param model
	 * @param verifyParamPage
	 */
	public HeaRTWizardPageVerifiacationResults(JHModel model, HeaRTWizardPageVerify verifyParamPage) {
		super("wizardPage");
		this.model = model;
		verifyParam = verifyParamPage;
		setTitle("Wizard Page title");
		setDescription("Wizard Page description");
		store = Activator.getDefault().getPreferenceStore();
	}

	private void parseResult(TreeItem item, String res) {
	
		if (res.indexOf("uncover") > 0)
			res=res;
		
		// Keeps the text after the first '[' at or after index 3, up to but not including the
		// character just before the last ']'.
		res = res.substring(res.indexOf('[', 3)+1, res.lastIndexOf(']', res.length()-1)-1);
		// Blank text marks the mode ":OK"; anything else marks it ":ERRORS" and adds one child per
		// error found.
		if (!res.trim().equals("")) {
			
			item.setText(item.getText() + ":ERRORS");
			
			int lastStart = 0;
			for (int i = 0; i < res.length(); i++) {
				
				// start of the error
				if ((res.charAt(i) == ',' || res.charAt(i) == '[') && res.charAt(i+1) == '\'') {
					// lastStart points at the delimiter itself, hence the +1 below.
					lastStart = i;
				}
				
				// end of the error
				if (res.charAt(i) == '\'' && res.charAt(i+1) == ']') {
					// error detected
					TreeItem modeResItem = new TreeItem(item, SWT.NONE);
					// The child text runs from the opening quote up to, but not including, the
					// closing quote.
					modeResItem.setText(res.substring(lastStart+1, i));
				}
			}
		}
		else {
			item.setText(item.getText() + ":OK");
		}	
	}
	
	private void verify() {
		
		// Schemas come from a HashMap, so their order may differ from the order of the check
		// boxes.
		for (String schema: verifyParam.getVerificationSchemas()) {
			
			try {
				TreeItem schemaItem = new TreeItem(tree, SWT.NONE); 
				// Schema name followed by the number of checked modes; for example, "s1" with
				// three modes shows as "s13".
				schemaItem.setText(schema + verifyParam.getVerificationTypeString().size());
				schemaItem.setExpanded(true);
				
				for (String mode: verifyParam.getVerificationTypeString()) {
					
					TreeItem modeItem = new TreeItem(schemaItem, SWT.NONE);
					// Quotes are stripped from the schema before it is sent; for example, "'a b'"
					// becomes "a b". There is one server call per schema and mode pair.
					String res = CysatroJHeroic.getInstance().verifyModel(EJHeroicServerType.JHEROIC_HEART, model.getUserName(),model.getModelName(),mode, schema.replace("'",""));
					// Set after the call, so a failed call leaves an empty item in the tree.
					modeItem.setText(mode);
					parseResult(modeItem,res);	
					modeItem.setExpanded(true);
				}
				schemaItem.setExpanded(true);
				
			}
			catch (Exception e){
				// Ends this schema's remaining modes; the loop goes on with the next schema.
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void createControl(Composite parent) {
		
		// No layout is set; the label and the tree are placed with fixed bounds.
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		
		Label lblVeryficationResults = new Label(container, SWT.NONE);
		lblVeryficationResults.setBounds(10, 10, 127, 15);
		lblVeryficationResults.setText("Veryfication results:");
		
		tree = new Tree(container, SWT.BORDER);
		tree.setBounds(20, 33, 554, 246);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {
			// Runs every time the page is shown; the tree is cleared first, so each visit shows one
			// set of results.
			tree.removeAll();
			verify();
		}
	}
}
