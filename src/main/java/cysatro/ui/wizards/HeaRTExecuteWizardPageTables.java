/*
 * Wizard page where the user chooses which model tables take part in the inference and a
 * verification type. Two list viewers show the included and excluded names held in incVec and
 * exlVec. The Remove and Add buttons move the selected name from one list to the other and refresh
 * both viewers. The result page later reads the included list and the chosen type through the two
 * getters. Those getters need createControl to have run, because the radio buttons only exist
 * after it.
 */
package cysatro.ui.wizards;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class HeaRTExecuteWizardPageTables extends WizardPage {
	/**
	 * These lists are the viewers' data: every name from the constructor's set starts in incVec,
	 * and the buttons move a name by removing it from one list and adding it to the other.
	 */
	private ArrayList <String> incVec, exlVec;
	private Button btnDdi;
	private Button btnGdi;
	private Button btnTdi; 
	/**
	 * Create the wizard.
	 */
	public HeaRTExecuteWizardPageTables(Set<String> set) {
		super("wizardPage");
		setTitle("Wizard Page title");
		setDescription("Wizard Page description");
		
		incVec = new ArrayList<String>();
		exlVec = new ArrayList<String>();
		
		// A null set leaves both lists empty.
		if(set != null ) {
			for(String el: set) {
				incVec.add(el);
			}
		}
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(1, false));
		
		Group tabGroup = new Group(container, SWT.NONE);
		tabGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabGroup.setText("Tables list:");
		// The grid has three equal columns. The labels fill the first row. The two lists then span
		// three rows each on the sides, while the middle column holds a blank label, then Remove,
		// then Add.
		tabGroup.setLayout(new GridLayout(3, true));
		
		Label lblIncludedTables = new Label(tabGroup, SWT.NONE);
		lblIncludedTables.setText("Included tables:");
		
		new Label(tabGroup, SWT.NONE);
		
		Label lblExcludedTables = new Label(tabGroup, SWT.NONE);
		lblExcludedTables.setText("Excluded tables:");
		
		final ListViewer inclistViewer = new ListViewer(tabGroup, SWT.BORDER | SWT.V_SCROLL);
		inclistViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public void dispose() {
			}
			
			// Reads incVec on every call and ignores the input, so after the buttons change the
			// list a refresh() alone updates the view.
			@Override
			public Object[] getElements(Object inputElement) {
				if(incVec != null) {
					return incVec.toArray(new String[incVec.size()]);
				}
				return null;
			}
		});
		inclistViewer.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				return null;
			}
			@Override
			public String getText(Object element) {
				return (String)element;
			}
		});
		inclistViewer.setInput(incVec);
		List includedList = inclistViewer.getList();
		includedList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		
		new Label(tabGroup, SWT.NONE);
		
		final ListViewer exlListViewer = new ListViewer(tabGroup, SWT.BORDER | SWT.V_SCROLL);
		exlListViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				if(exlVec!=null) {
					return exlVec.toArray(new String[exlVec.size()]);
				}
				return null;
			}
		});
		exlListViewer.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				return null;
			}
			@Override
			public String getText(Object element) {
				return (String) element;
			}
		});
		exlListViewer.setInput(exlVec);
		List excludedList = exlListViewer.getList();
		excludedList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		
		Button btnRem = new Button(tabGroup, SWT.NONE);
		btnRem.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnRem.setText("Remove >>");

		Button btnAdd = new Button(tabGroup, SWT.NONE);
		btnAdd.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnAdd.setText("<< Add");
		
		
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)exlListViewer.getSelection();
				// Only the first selected name is moved.
				String table = (String)selection.getFirstElement();
				// With nothing selected, nothing is moved.
				if(table == null)
					return;
				exlVec.remove(table);
				// The name is appended at the end, so it loses its earlier position, and the order
				// getTablesList returns changes with it.
				incVec.add(table);
				inclistViewer.refresh();
				exlListViewer.refresh();
			}
		});
		
		btnRem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)inclistViewer.getSelection();
				String table = (String)selection.getFirstElement();
				if(table == null)
					return;
				// remove(Object) deletes by equality, so the name string taken from the selection
				// is enough to find the entry.
				incVec.remove(table);
				exlVec.add(table);
				inclistViewer.refresh();
				exlListViewer.refresh();
			}
		});

		
		Group vertGroup = new Group(container, SWT.NONE);
		vertGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		vertGroup.setText("Veryfication type:");
		vertGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		btnDdi = new Button(vertGroup, SWT.RADIO);
		// ddi starts selected.
		btnDdi.setSelection(true);
		btnDdi.setText("ddi");
		
		btnGdi = new Button(vertGroup, SWT.RADIO);
		btnGdi.setText("gdi");
		
		btnTdi = new Button(vertGroup, SWT.RADIO);
		btnTdi.setText("tdi");
		
	}
	/**
	 * Returns the page's own list rather than a copy, holding the included names in their current
	 * order.
	 */
	public ArrayList<String> getTablesList (){
		return incVec;
	}
	public String getVerificationTypeString() {
		
		if(btnDdi.getSelection())
			return "ddi";
		else if (btnGdi.getSelection())
			return "gdi";
		else if (btnTdi.getSelection())
			return "tdi";
		// Reached only when none of the three radios is selected; ddi is then used, matching the
		// initial choice.
		return "ddi";
	}
}
