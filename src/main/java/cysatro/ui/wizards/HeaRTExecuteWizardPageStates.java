package cysatro.ui.wizards;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class HeaRTExecuteWizardPageStates extends WizardPage {
	
	private static final String[] columnTitles = {"Attribute", "Value"};
	private Map <String, Map<String, String>> statesMap;
	/**
	 * Holds attribute name to value for the new-state table. Cell edits write here, and
	 * getStateString reads from here.
	 */
	private Map attribMap;
	private Composite defStatePanel,newStatePanel;
	/**
	 * Layout of the panels' composite: it shows only its topControl, which the radio buttons set.
	 */
	private StackLayout stackLayout;
	private Table defTable,newTable;
	private Button btnDefRadio, btnNewRadio;
	private Combo combo;
	/**
	 * Alow to edit new states before execution
	 *
	 */
	private class StateEditingSupport extends
			EditingSupport {
		/**
		 * TableViewer to edit
		 */
		private final TableViewer viewer;
		
		/**
		 * @param viewer
		 */
		public StateEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		/**
		 * Get's cell editor for state
		 * 
		 * @param element
		 * @return
		 */
		@Override
		protected CellEditor getCellEditor(Object element) {
			return new TextCellEditor(viewer.getTable());
		}

		/**
		 * Can edit every cell in state table
		 * 
		 * @param element
		 * @retun true
		 */
		@Override
		protected boolean canEdit(Object element) {			
			return true;
		}

		/**
		 * gets value of given attribute from attribMap  
		 * 
		 * @param element
		 * @return
		 */
		@Override
		protected Object getValue(Object element) {
			// The element is an attribute name, because the table input is the array of attribMap
			// keys.
			return attribMap.get(element);
		}

		/**
		 * Set new value and refresh
		 * 
		 * @param element
		 * @param value
		 */
		@Override
		protected void setValue(Object element, Object value) {
			// Refresh so the edited row shows the new value.
			attribMap.put(element, value);
			viewer.refresh();
		}
	}
	
	/**
	 * Create the wizard.
	 */
	public HeaRTExecuteWizardPageStates(Map<String, Map<String, String>> map, Map attributeMap) {
		super("wizardPage");
		setTitle("Wizard Page title");
		setDescription("Wizard Page description");
		// statesMap is a shallow copy, so the inner state maps are shared. attribMap takes only the
		// attribute names, each with an empty value until one is typed. A null argument throws here.
		statesMap = new HashMap<String, Map<String,String>>(map);
		attribMap = new HashMap<String, String>();
		for (Object name : attributeMap.keySet())
			attribMap.put(name, "");
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new GridLayout(2, false));
		
		btnDefRadio = new Button(container, SWT.RADIO);
		btnDefRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = defStatePanel;
				defStatePanel.getParent().layout();
			}
		});
		btnDefRadio.setText("Use defined state");
		
		btnNewRadio = new Button(container, SWT.RADIO);
		btnNewRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = newStatePanel;
				newStatePanel.getParent().layout();
			}
		});
		btnNewRadio.setText("Define new state");
		
		Composite composite = new Composite(container, SWT.NONE);
		// Both panels are children of this composite. The radio buttons switch between them by
		// setting the stack's top control.
		composite.setLayout(stackLayout = new StackLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// These two empty labels fill the cells of the next grid row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		defStatePanel = new Composite(composite, SWT.NONE);
		defStatePanel.setLayout(new GridLayout(2, false));
		
		Label lblState = new Label(defStatePanel, SWT.NONE);
		lblState.setText("State:");
		
		combo = new Combo(defStatePanel, SWT.NONE);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Set <String> s = statesMap.keySet();
		// The combo lists state names in the map's iteration order.
		combo.setItems(statesMap.keySet().toArray(new String [s.size()]));
		
		Label lblStatePreview = new Label(defStatePanel, SWT.NONE);
		lblStatePreview.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblStatePreview.setText("State preview:");
		
		final TableViewer defStateViewer = new TableViewer(defStatePanel, SWT.BORDER | SWT.FULL_SELECTION);
		defTable = defStateViewer.getTable();
		defTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		defTable.setLinesVisible(true);
		defTable.setHeaderVisible(true);
		
		newStatePanel = new Composite(composite, SWT.NONE);
		newStatePanel.setVisible(false);
		newStatePanel.setLayout(new GridLayout(1, false));
		
		final TableViewer newStateViewer = new TableViewer(newStatePanel, SWT.SINGLE | SWT.FULL_SELECTION);
		newTable = newStateViewer.getTable();
		newTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		newTable.setLinesVisible(true);
		newTable.setHeaderVisible(true);
		setNewStateTable(newStateViewer);
			
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The preview is rebuilt on every selection. The text must be a key of statesMap.
				setStatePreview(defStateViewer, combo.getText());
			}
		});
		
		stackLayout.topControl = defStatePanel;
		btnDefRadio.setSelection(true);
		
	}
	
	/**
	 * Creates columns by model. Used in setStatePreview and setNewStateTable
	 * 
	 * @param stateViewer table for columns creation
	 * @param title text on the column
	 * @param colNumber which column in Viewer (columns are counted from zero)
	 * @return created column
	 */
	private TableViewerColumn createTableViewerColumn(TableViewer stateViewer, String title, int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(stateViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(true);
		column.setMoveable(true);
		column.setWidth(100);
		return viewerColumn;
	}
	
	/**
	 * set table preview for given state name
	 * 
	 * @param stateViewer Viewer from defStatePanel to be set
	 * @param stateName state to be set
	 */
	private void setStatePreview (TableViewer stateViewer, String stateName){
		// Old columns are disposed first, so repeated selections do not pile up columns.
		clearTableViewer(stateViewer);
		
		// The inner state map must be a HashMap, or this cast throws.
		final HashMap <String,String> state = (HashMap <String,String>)statesMap.get(stateName);
		Set <String> s = state.keySet();
		String [] attributes = state.keySet().toArray(new String[s.size()]);
		
		//first column
		TableViewerColumn col = createTableViewerColumn(stateViewer,columnTitles[0], 0);			
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (String) element;
			}
		});
		
		//second column
		col = createTableViewerColumn(stateViewer,columnTitles[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return state.get(element);
			}
		});
		
		// The input is the attribute names. The label providers look up each value in the state.
		stateViewer.setInput(attributes);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		stateViewer.getControl().setLayoutData(gridData);
	}
	
	/**
	 * Clear viewer, delete all columns
	 */
	private void clearTableViewer(TableViewer tableViewer) {
		final TableColumn[] columns = tableViewer.getTable().getColumns();
		for (final TableColumn column : columns) {
			column.dispose();
		}
		// ArrayContentProvider lets the String[] inputs below be used directly.
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setInput(null);
		tableViewer.refresh();
	}
	
	/**
	 * Set table for new states 
	 * @param newStateViewer Viewer from newStatePanel to be set
	 */
	private void setNewStateTable(TableViewer newStateViewer){
		clearTableViewer(newStateViewer);
		
		Set <String> s = attribMap.keySet();
		String [] attributes = (String[]) attribMap.keySet().toArray(new String[s.size()]);
		
		//first column
		TableViewerColumn col = createTableViewerColumn(newStateViewer,columnTitles[0], 0);			
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (String) element;
			}
		});
		
		//second column
		col = createTableViewerColumn(newStateViewer,columnTitles[1], 1);
		col.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(final ViewerCell cell) {
				cell.setText((String) attribMap.get(cell.getElement()));
			}
		});		
		// Edits in the value column go to attribMap through StateEditingSupport.
		col.setEditingSupport(new StateEditingSupport(newStateViewer));
		newStateViewer.setInput(attributes);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		newStateViewer.getControl().setLayoutData(gridData);
	}
	
	/**
	 * Return string formatted state
	 * 
	 * @return String like [[at1,1],[at2,1]] 
	 */
	public String getStateString() {
		// A defined state is returned as its name only, not as a bracketed list. When neither
		// radio is selected, the attribute-map branch runs.
		if(btnDefRadio.getSelection()) { //is user selected premaded state
			return combo.getText();
		}
		else {
			Set<String> set = attribMap.keySet();
			String[] attributes = (String[]) attribMap.keySet().toArray(new String[set.size()]);
			String s = "";
			for (int i = 0; i < attributes.length; i++) {
				if (!"".equals(attribMap.get(attributes[i]))) { //prevent from empty lines 
					s+="[" +attributes[i]+","+ attribMap.get(attributes[i])+ "],";
				}
			}
			// Strips the trailing comma. For example, {a=1, b=""} gives "[[a,1]]", and with nothing
			// typed the state is "[]".
			s = "[" +s.substring(0, Math.max(0, s.length()-1))+ "]";
			return s;
		}
	}
	
}
