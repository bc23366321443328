/*
 * Creates a workspace file whose contents are a model fetched from the HeaRT server.
 * createAdvancedControls builds a list of the server's models, loaded into modelListContent, which
 * the content provider reads. Choosing a model sets the file name, and the Refresh button loads
 * the list again. When the base page creates the file it calls getInitialContents, which fetches
 * the selected model and throws IllegalStateException when no model is selected or the fetch
 * fails; the import wizard shows that message and stays open. Linked resources are turned off by
 * an empty createLinkTarget and a validation that always returns OK.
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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class HeaRTModelImportWizardPage extends WizardNewFileCreationPage {

    private Label modelListLabel;
    /**
     * Last list received from the server. The content provider reads this field rather than the
     * viewer input, so a failed refresh keeps the previous list.
     */
    private ArrayList<JHModel> modelListContent;
    private ListViewer modelList;
    private Button btnRefresh;
    
    protected FileFieldEditor editor;
	
	/**
	 * Constructor.
	 * @param pageName
	 * @param selection
	 */
	public HeaRTModelImportWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);

		this.setTitle(pageName);
		this.setDescription("Import a model from the HeaRT into the workspace");
		Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Reloads the model list from the HeaRT server.
	 * Errors are ignored.
	 */
	protected void refreshModelList() {
		// Runs from createAdvancedControls once the viewer exists, and from the Refresh button.
		// Any exception leaves the list and the viewer as they were.
		try {
			modelListContent = CysatroJHeroic.getInstance().getModelList(EJHeroicServerType.JHEROIC_HEART);
			// The field has to be set before the viewer is refreshed, because the content provider
			// reads the field.
			modelList.setInput(modelListContent);
			modelList.refresh();
		} catch (Exception e) {
		}
	}
	
	private void updateFileName() {
		IStructuredSelection selection = (IStructuredSelection)modelList.getSelection();
		JHModel selectedModel = (JHModel)selection.getFirstElement();
		// Nothing is selected, for example after a refresh clears the selection; the file name is
		// left as it is.
		if (selectedModel == null)
			return;
		
		// For example, model "door" gives "door.plh", the extension the export page uploads.
		this.setFileName(selectedModel.getModelName()+".plh");
	}
	
	
	/**
	 * Creates the model selection controls.
	 */
	@Override
	protected void createAdvancedControls(Composite parent) {
        Composite controlsArea = new Composite(parent, SWT.NONE);
         
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        
        GridLayout controlsAreaLayout = new GridLayout();
        controlsAreaLayout.numColumns = 1;
        controlsAreaLayout.makeColumnsEqualWidth = false;
        controlsAreaLayout.marginWidth = 0;
        controlsAreaLayout.marginHeight = 0;
        controlsArea.setLayout(controlsAreaLayout);

        // model list
        modelListLabel = new Label(controlsArea, SWT.NONE);
        modelListLabel.setText("Select model:");
        
        modelList = new ListViewer(controlsArea);
        modelList.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateFileName();
			}
        });
        modelList.getControl().setSize(100, 100);
        
        modelList.setContentProvider(new IStructuredContentProvider(){

			@Override
			public Object[] getElements(Object inputElement) {
				// Returns a new array of the current list, so the viewer never holds the list
				// itself.
				if (modelListContent != null) {
					return modelListContent.toArray(new JHModel[modelListContent.size()]);
				}
				return null;
			}

			@Override
			public void dispose() {
				
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
        	
        });
        modelList.setLabelProvider(new LabelProvider() {

			@Override
			public Image getImage(Object element) {
				return null;
			}

			@Override
			public String getText(Object element) {
				JHModel el = (JHModel)element;
				// For example, user "u1" and model "door" show as "user: u1 model name: door".
				return "user: " + el.getUserName() + " model name: " + el.getModelName();
			}
        });
        // The server is contacted while the page is being built. A failure leaves the list empty
        // until Refresh succeeds.
        refreshModelList();
        
        btnRefresh = new Button(controlsArea, SWT.PUSH);
        btnRefresh.setText("Refresh List");
        btnRefresh.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshModelList();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
        	
        });
        
        // Puts the model area first among the parent's children, so it appears above the standard
        // file controls.
        controlsArea.moveAbove(null);
	}
	
	@Override
	protected void createLinkTarget() {
	}
	
	@Override
	protected InputStream getInitialContents() {
		
		// Runs when the file is created; with no selection, model is null and the call inside the try
		// throws.
		IStructuredSelection selection = (IStructuredSelection)modelList.getSelection();
		JHModel model = (JHModel)selection.getFirstElement();
		// Always overwritten by the server result, unless the call throws.
		String content="";
		try {
			content = CysatroJHeroic.getInstance().getUserModel(EJHeroicServerType.JHEROIC_HEART, model.getUserName(), model.getModelName(), "hmr", "[[all]]"); 
		} catch (Exception e) {
			// Thrown on, so no file is created and the wizard shows the message; a server error has
			// been shown already.
			throw new IllegalStateException(model == null ? "Select a model" : "The model could not be imported", e);
		}
		
		// Encoded with the platform default charset.
		return new ByteArrayInputStream(content.getBytes());
	}
	
	@Override
	protected String getNewFileLabel() {
	    return "Model File Name:";
	}
	
	@Override
	protected IStatus validateLinkedResource() {
		// Always OK, so no linked resource setting can block the page.
		return new Status(IStatus.OK, "cysatro", IStatus.OK, "", null);
	}

}
