/*
 * Wizard page that extends the workspace new-file page with a list of HeaRT server models.
 * Selecting a model sets the file name to the model name plus "Test.java". When the file is
 * created, getInitialContents parses the selected model, collects its schema definition names into
 * a bracketed list and asks the server to generate JUnit test source, which becomes the file's
 * content. On failure it throws IllegalStateException, which the wizard shows as the page's error
 * message.
 */
package cysatro.ui.wizards;

import JHeroic.JHModel;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;
import cysatro.hmr.parser.HMRCodeParser;
import cysatro.tools.HMRUtils;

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

public class GeneratedTestFileWizardPage extends WizardNewFileCreationPage
{
	private Label modelListLabel;
	/**
	 * Null until the first successful fetch. The content provider reads it directly and returns
	 * null while it is unset.
	 */
	private ArrayList<JHModel> modelListContent;
	private ListViewer modelList;
	private Button btnRefresh;

	protected FileFieldEditor editor;
	
	public GeneratedTestFileWizardPage(String pageName,	IStructuredSelection selection) 
	{
		super(pageName, selection);
		setTitle(pageName);
	    setDescription("Generate JUnit tests for Model and save them into the workspace");	
	    Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Any exception from the fetch is swallowed, leaving the list as it was.
	 */
	protected void refreshModelList() {

		try {
			modelListContent = CysatroJHeroic.getInstance().getModelList(
					EJHeroicServerType.JHEROIC_HEART);
			modelList.setInput(modelListContent);
			modelList.refresh();
		} catch (Exception e) {
		}
	}

	private void updateFileName()
	{
		
		JHModel selectedModel=(JHModel)((IStructuredSelection)modelList.getSelection()).getFirstElement();
		if (selectedModel == null)
		{
			return;
		}
		// For a model named "Lights" the file name becomes "LightsTest.java". With nothing
		// selected, the name is left as it is.
		setFileName(selectedModel.getModelName()+"Test.java");
	}
	@Override
	protected void createAdvancedControls(Composite parent) 
	{
		
		Composite controlsArea=new Composite(parent, SWT.NONE);
		GridData moveButtonsColumnData=new GridData(GridData.FILL_HORIZONTAL);
		GridLayout controlsAreaLayout=new GridLayout();
		controlsAreaLayout.numColumns=1;
		controlsAreaLayout.makeColumnsEqualWidth = false;
		controlsAreaLayout.marginWidth = 0;
		controlsAreaLayout.marginHeight = 0;
		controlsArea.setLayout(controlsAreaLayout);
		modelListLabel=new Label(controlsArea, SWT.NONE);
		modelListLabel.setText("Select model:");
		modelList=new ListViewer(controlsArea);
		modelList.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			
			public void selectionChanged(SelectionChangedEvent event) {
				updateFileName();
				
			}
		});
		modelList.getControl().setSize(100, 100);
		modelList.setContentProvider(new IStructuredContentProvider() 
		{
			
			public Object[] getElements(Object inputElement) 
			{
				if (modelListContent != null) {
					JHModel[] tab = new JHModel[modelListContent.size()];
					return modelListContent.toArray(tab);
				} else
					return null;
			}
			
			public void dispose() {
			}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
		});
		modelList.setLabelProvider(new LabelProvider() 
		{
			
			public Image getImage(Object element) {
				return null;
			}
			public String getText(Object element) {
				JHModel el = (JHModel) element;
				return "user: " + el.getUserName() + " model name: " + el.getModelName();
			}
			
		});
		
		// Runs only after the viewer and its providers are set up, because refreshModelList calls
		// setInput on modelList.
		refreshModelList();	
		btnRefresh= new Button(controlsArea, SWT.PUSH);
		btnRefresh.setText("Refresh List");
		btnRefresh.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				refreshModelList();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Moving the area above null puts it first among its siblings, so the model list comes
		// before the page's other advanced controls.
		controlsArea.moveAbove(null);
	}
	/**
	 * Left empty and paired with an always-OK validateLinkedResource, so the page never creates a
	 * linked resource.
	 */
	@Override
	protected void createLinkTarget() 
	{
	}
	@Override
	protected InputStream getInitialContents() 
	{
		// Only the first selected model is used. With no selection, model is null.
		IStructuredSelection selection =(IStructuredSelection) modelList.getSelection();
		JHModel model=(JHModel)selection.getFirstElement();
		String content="";
		try {
			HMRCodeParser parser=HMRUtils.parseModel(model);
			String[] tab=parser.getDefs("__hrm_t_schema_definition");
			content = CysatroJHeroic.getInstance().generateTestsForModel(
			        EJHeroicServerType.JHEROIC_HEART, model.getUserName(), model.getModelName(),
			        prepareSchemasList(tab));
		} catch (Exception e) {
			// With no model or an unreadable one parser is null. Thrown on, so no file is created and
			// the wizard shows the message; a server error has been shown already.
			throw new IllegalStateException(model == null ? "Select a model" : "The tests could not be generated", e);
		}
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(content.getBytes());	
	}
	/**
	 * Joins the names with commas inside brackets: {"a","b","c"} gives "[a,b,c]" and an empty
	 * array gives "[]". A null array throws, which getInitialContents turns into its
	 * IllegalStateException.
	 */
	private String prepareSchemasList(String[] schemas) 
	{
		String result="[";
		
		if (schemas.length>0)
		{
			result+=  schemas[0];
		}
		for (int i = 1; i < schemas.length; i++) 
		{
			result+=","+schemas[i];
		}
		
		result+="]";
		return result;
	}
	@Override
	protected String getNewFileLabel() 
	{
		return "Test File Name:";
	}

	@Override
	protected IStatus validateLinkedResource() 
	{
		// The OK status keeps linked-resource validation from ever blocking the page.
		return new Status(IStatus.OK, "cysatro", IStatus.OK, "", null);
	}

}
