/*
 * A new-file wizard page that lists models from the HQed server and creates a workspace file
 * holding the chosen one. The list shows modelListContent, which refreshModelList fills from
 * CysatroJHeroic. Choosing a model or a radio button resets the file name from the model name and
 * format. When the base page creates the file, getInitialContents downloads the selected model in
 * the chosen format as the file's contents. It throws IllegalStateException if no model is
 * selected or the download fails.
 */
package cysatro.ui.wizards;

import JHeroic.JHModel;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class HQedModelImportWizardPage extends WizardNewFileCreationPage {
	
	/**
	 * This is the workbench selection the wizard was opened with. It is used once, to preselect a
	 * matching model.
	 */
	private IStructuredSelection viewSelection;
	
	private Label modelListLabel;
	/**
	 * This list is shared with the content provider, which returns it whatever the viewer input
	 * is. Replacing it and then refreshing changes what the list shows.
	 */
	private ArrayList<JHModel> modelListContent;
	private ListViewer modelList;
	private Button btnRefresh;
	
	private Label modelTypeLabel;
	private Button HMLRadioButton;
	private Button HMRRadioButton;
	
	protected FileFieldEditor editor;
	
	public HQedModelImportWizardPage(String pageName,
			IStructuredSelection selection) {
		super(pageName,selection);
		setTitle(pageName);
		setDescription("Import a model from the HQed into the workspace");
		this.viewSelection=selection;
		Activator.getDefault().getPreferenceStore();
	}
	
	/**
	 * If fetching the list throws, the field and the viewer input keep their previous values, so
	 * the list is unchanged.
	 */
	protected void refreshModelList() {
		
		try{
			
			modelListContent = CysatroJHeroic.getInstance().getModelList(EJHeroicServerType.JHEROIC_HQED);
			
			modelList.setInput(modelListContent);
			modelList.refresh();
		
		}
		catch(Exception e){
			
		}
		
	}
	
	private void updateFileName(){
		
		IStructuredSelection selection = (IStructuredSelection)modelList.getSelection();
		
		JHModel selectedModel = (JHModel) selection.getFirstElement();

		if (selectedModel == null)
			return;

		String ext;
		
		// The list's selection listener can fire before the radio buttons exist. While
		// HMLRadioButton is still null, the extension falls back to .plh.
		if(HMLRadioButton!=null&&HMLRadioButton.getSelection())
			ext = ".hml";
		else
			ext = ".plh";
		
		// A model named engine, with HML selected, gives the file name engine.hml.
		setFileName(selectedModel.getModelName()+ext);
		
	}
	
	@Override
    protected void createAdvancedControls(Composite parent){
		
		Composite controlsArea = new Composite(parent, SWT.NONE);
		
		GridData dataInput = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout controlsAreaLayout = new GridLayout();
		controlsAreaLayout.numColumns = 1;
		controlsAreaLayout.makeColumnsEqualWidth = false;
		controlsAreaLayout.marginWidth = 0;
		controlsAreaLayout.marginHeight = 0;
		controlsArea.setLayout(controlsAreaLayout);

		modelListLabel = new Label(controlsArea, SWT.NONE);
		modelListLabel.setText("Select model:");
		
		modelList = new ListViewer(controlsArea);
		
		modelList.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				HQedModelImportWizardPage.this.updateFileName();
				
			}
			
		});
		
		modelList.getControl().setSize(100, 100);
		
		modelList.setContentProvider(new IStructuredContentProvider(){

			@Override
			public Object[] getElements(Object inputElement) {
				
				// Before the first successful fetch there is no array to return.
				if (modelListContent != null){
					
					JHModel[] tab = new JHModel[modelListContent.size()];
					
					return modelListContent.toArray(tab);
					
				}else{
					
					return null;
					
				}
				
			}

			@Override
			public void dispose() {}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {}
			
		});
		
		LabelProvider labelProvider = new LabelProvider(){
			@Override
		    public Image getImage(Object element) {
				return null;
			}

			@Override
			public String getText(Object element) {
				
		    	JHModel el = (JHModel) element;
		    	
		    	// Each entry reads "user: <user name> model name: <model name>".
		    	return "user: "+el.getUserName()+" model name: "+el.getModelName();
			}			
			
		};
		
		modelList.setLabelProvider(labelProvider);
		
		// The first fetch has to run before the preselection below, which reads modelListContent.
		refreshModelList();
		
		// preselect the model that was selected in the calling view
		JHModel selected = null;
		Object parentElement = viewSelection.getFirstElement();
		
		// Models are matched on both model name and user name, not on object identity. If several
		// match, the last one wins.
		if (modelListContent != null && parentElement instanceof JHModel){
			JHModel parentSelected = (JHModel) parentElement;
			for (JHModel model : modelListContent){
				if (model.getModelName().equals(parentSelected.getModelName())&&
						model.getUserName().equals(parentSelected.getUserName()))
					selected = model;
			}
		}
		
		// Setting the selection fires the selection listener. At this point the radio buttons do
		// not exist yet.
		if (selected!=null)
			modelList.setSelection(new StructuredSelection(selected));
		
		btnRefresh = new Button(controlsArea, SWT.PUSH);
		btnRefresh.setText("Refresh List");
		btnRefresh.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				HQedModelImportWizardPage.this.refreshModelList();
				
			}
			
		});
		
		modelTypeLabel = new Label(controlsArea, SWT.NONE);
		modelTypeLabel.setText("Select model type:");
		
		HMLRadioButton = new Button(controlsArea, SWT.RADIO);
		HMLRadioButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				HQedModelImportWizardPage.this.updateFileName();	
				
			}

		});
		
		HMLRadioButton.setText("HML");
		// HML is selected from the start, so a new file defaults to .hml.
		HMLRadioButton.setSelection(true);
		
		HMRRadioButton = new Button(controlsArea, SWT.RADIO);
		HMRRadioButton.addSelectionListener(new SelectionAdapter(){
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				HQedModelImportWizardPage.this.updateFileName();	
				
			}
			
		});
		
		HMRRadioButton.setText("HMR");
		// The preselection above ran before the radio buttons existed.
		updateFileName();
		
		// This puts the area first among the parent's children, so it appears before the base
		// page's own controls.
		controlsArea.moveAbove(null);
		
	}
	
	/**
	 * No linked-resource target is set up, so the new file is created as a plain file.
	 */
	@Override
	protected void createLinkTarget() {}
	
	@Override
	protected InputStream getInitialContents(){
		
		String format;
		
		// The format passed to the server follows the radio buttons: hml for HML, otherwise hmr.
		if (HMLRadioButton.getSelection())
			format = "hml";
		else
			format = "hmr";
				
		IStructuredSelection selection = (IStructuredSelection)modelList.getSelection();
		
		// With no model selected, model is null and the call inside the try throws.
		JHModel model = (JHModel) selection.getFirstElement();
		
		String content="";
		
		try {
			// The selected model's user and model names and the chosen format go to the server,
			// and the model text comes back.
			content = CysatroJHeroic.getInstance().getUserModel(EJHeroicServerType.JHEROIC_HQED, model.getUserName(), model.getModelName(), format, "[[all]]");
			
		} catch (Exception e) {
			// Thrown on, so no file is created and the wizard shows the message; a server error has
			// been shown already.
			throw new IllegalStateException(model == null ? "Select a model" : "The model could not be imported", e);
		}
		
		// The text is encoded with the platform default charset.
		return new ByteArrayInputStream(content.getBytes());  
		   
	}
		
	@Override
	protected String getNewFileLabel(){
		// This text labels the base page's file-name field.
		return "Model File Name:";
	}
	
	@Override
	protected IStatus validateLinkedResource() {
	    // Every linked resource is reported as valid, so this check never blocks the page.
	    return new Status(IStatus.OK,"cysatro",IStatus.OK, "", null);
	}

}
