/*
 * Page where the user picks the verification modes (four check boxes, all checked at first) and
 * the schemas to verify (one checked box for each name given to the constructor). The results page
 * reads these choices through getVerificationSchemas and getVerificationTypeString. Both read the
 * widgets, so they work only after createControl has run.
 */
package cysatro.ui.wizards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page for model verification. 
 * 
 */

public class HeaRTWizardPageVerify extends WizardPage {

	private String []schemas;
	/**
	 * Keyed by schema text. With duplicate names the map keeps only the last box, though every box
	 * is shown.
	 */
	private Map<String, Button> buttonMap = new HashMap<String, Button>();
	private Button btnCompleteness;
	private Button btnContradiction;
	private Button btnSubsumtion;
	private Button btnReduce;
	
	/**
	 * Constructor.
	 * 
	 * @param schemas
	 */
	public HeaRTWizardPageVerify(String []schemas) {
		super("wizardPage");
		this.schemas = schemas;
		setTitle("Wizard Page title");
		setDescription("Wizard Page description");
	}

	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(1, false));
		
		Composite containerUp = new Composite(container, SWT.NONE);
		Composite containerDown = new Composite(container, SWT.NONE);
		// Four columns: the label and three empty labels fill the first row, so the four mode
		// boxes share the second row.
		containerUp.setLayout(new GridLayout(4, false));
		
		Label lblVeryficationTypes = new Label(containerUp, SWT.NONE);
		lblVeryficationTypes.setText("Veryfication types:");
		new Label(containerUp, SWT.NONE);
		new Label(containerUp, SWT.NONE);
		new Label(containerUp, SWT.NONE);
		
		btnCompleteness = new Button(containerUp, SWT.CHECK);
		btnCompleteness.setSelection(true);
		btnCompleteness.setText("Completeness");
		
		btnContradiction = new Button(containerUp, SWT.CHECK);
		btnContradiction.setSelection(true);
		btnContradiction.setText("Contradiction");
		
		btnSubsumtion = new Button(containerUp, SWT.CHECK);
		btnSubsumtion.setSelection(true);
		btnSubsumtion.setText("Subsumtion");
		
		btnReduce = new Button(containerUp, SWT.CHECK);
		btnReduce.setSelection(true);
		btnReduce.setText("Reduce");
		// Stacks the schemas label and one box per schema vertically.
		containerDown.setLayout(new FillLayout(SWT.VERTICAL));

		
		Label lblModelSchemas = new Label(containerDown, SWT.NONE);
		lblModelSchemas.setText("Model schemas:");
		
		// Each box starts checked, so by default every schema is verified.
		for (String schema: schemas) {
			Button chButton = new Button(containerDown, SWT.CHECK);
			chButton.setText(schema);
			chButton.setSelection(true);	
			buttonMap.put(schema, chButton);
		}
		
	}
		
	/**
	 * Returns the schemas selected for verification.
	 * @return
	 */
	public List<String> getVerificationSchemas() {
		
		List<String> toReturn = new ArrayList<String>();
		
		// HashMap iteration order, not display order.
		for (Map.Entry<String, Button> entry : buttonMap.entrySet()) {
			
			if (entry.getValue().getSelection())
				toReturn.add(entry.getKey());
		}
		
		return toReturn;
	}
	
	/**
	 * Returns modes (types) used for verification. Only those selected
	 * by a user.
	 * 
	 * @return
	 */
	public List<String> getVerificationTypeString() {
		
		// The order is always comp, contr, subs, redu, whatever order the boxes were clicked in.
		// For example, only Contradiction and Reduce give ["contr", "redu"]. With nothing checked
		// the list is empty and no mode items appear.
		List<String> toReturn = new ArrayList<String>();
		
		if (btnCompleteness.getSelection())
			toReturn.add("comp");
		if (btnContradiction.getSelection())
			toReturn.add("contr");
		if (btnSubsumtion.getSelection())
			toReturn.add("subs");
		if (btnReduce.getSelection())
			toReturn.add("redu");
		
		return toReturn;
	}
}
