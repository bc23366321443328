/*
 * Shows a workbench view listing the models that the CysatroJHeroic singleton reports for the
 * JHEROIC_HQED server type. The view lets the user refresh that list, remove the selected models,
 * or open export and import wizards. The field modelListContent holds the last fetched list and is
 * what the content provider actually reads. That is why the refresh and remove handlers assign it,
 * call setInput and then refresh in that order. createPartControl builds the list and a button
 * column, then creates the actions before contributing them to the view's action bars.
 */
package cysatro.ui.views;

import JHeroic.JHModel;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;
import cysatro.ui.wizards.HQedModelExportWizard;
import cysatro.ui.wizards.HQedModelImportWizard;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View listing the models stored on the HQed server, with buttons to refresh the list, export, import and
 * remove models.
 */

public class HQedView extends ViewPart {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "cysatro.views.HQedView"; //$NON-NLS-1$
	
	/**
	 * Last list fetched from the server. It stays null until the first successful refresh or
	 * remove, and the content provider reads it directly instead of its input argument.
	 */
	private ArrayList<JHModel> modelListContent;

	/**
	 * Viewer over modelListContent. Its selection drives the import wizard and the remove handler,
	 * and its control receives focus and parents info dialogs.
	 */
	private ListViewer modelList;
	private Action action1;
	private Action action2;
	private Action doubleClickAction;
	private Button btnImportModel;
	private Button btnRemove;
	private Button btnRefresh;
	private Button btnExportModel;

	public HQedView() {
		Activator.getDefault().getPreferenceStore();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		
		// Two columns: the list on the left grabs all spare space, and the button column on the
		// right keeps its natural size.
		parent.setLayout(new GridLayout(2, false));
		this.modelList = new ListViewer(parent);
		
		org.eclipse.swt.widgets.List list = this.modelList.getList();
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		
		this.modelList.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The viewer's input is ignored here; elements always come from the field, so
				// assigning the field before setInput/refresh is what changes what is shown.
				if (modelListContent != null) {
					return modelListContent.toArray(new JHModel[modelListContent.size()]);
				} else {
					return null;
				}
			}
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		modelList.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return null;
			}
			public String getText(Object element) {
				JHModel el = (JHModel) element;
				// Each row shows both names, e.g. a model with user "u1" and name "m1" reads
				// "user: u1 model name: m1".
				return "user: " + el.getUserName() + " model name: " + el.getModelName();
			}
		});
		
		// The button column is anchored top-left and does not stretch, so the buttons stay at the
		// top when the view is tall.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1));
		
		// A vertical FillLayout gives every button the same height and width, stacked in creation
		// order with 2 pixels between them.
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		fillLayout.spacing = 2;
		composite.setLayout(fillLayout);
		
		this.btnRefresh = new Button(composite, SWT.PUSH);
		this.btnRefresh.setText("Refresh List");
		this.btnRefresh.addSelectionListener(new SelectionListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					// Fetches the current list from the server, then setInput and refresh make the
					// viewer re-query getElements. If the fetch throws, the exception is dropped
					// and the field and list keep their previous contents.
					modelListContent = CysatroJHeroic.getInstance().getModelList(EJHeroicServerType.JHEROIC_HQED);
					modelList.setInput(modelListContent);
					modelList.refresh();
				}
				catch(Exception ex){
					
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		this.btnExportModel = new Button(composite, SWT.NONE);
		this.btnExportModel.setText("Export Model");
		this.btnExportModel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					IWorkbench workbench = PlatformUI.getWorkbench();
					HQedModelExportWizard modelExportWizard = new HQedModelExportWizard();
					// The export wizard is initialised with a null selection, so it does not
					// depend on what is selected in the list.
					modelExportWizard.init(workbench, null);
					
					WizardDialog dialog = 
							new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(),modelExportWizard);
						// create builds the dialog's shell and pages before open shows it; the
						// dialog is parented to the active workbench window's shell.
						dialog.create();
						dialog.open();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		this.btnImportModel = new Button(composite, SWT.PUSH);
		this.btnImportModel.setText("Import Model");
		this.btnImportModel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					IWorkbench workbench = PlatformUI.getWorkbench();
					HQedModelImportWizard modelImportWizard = new HQedModelImportWizard();
					// Unlike export, the import wizard receives the list's current selection; the
					// cast holds because a ListViewer reports an IStructuredSelection.
					modelImportWizard.init(workbench, (IStructuredSelection)modelList.getSelection());
					
					WizardDialog dialog = 
							new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), modelImportWizard);
					dialog.create();
					dialog.open();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		this.btnRemove = new Button(composite, SWT.PUSH);
		this.btnRemove.setText("Remove");
		this.btnRemove.addSelectionListener(new SelectionListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					// Issues one server removal per selected model, keyed by user and model name,
					// then reloads the list so the view mirrors the server. If a removal throws,
					// later selected models are not removed and the list is not reloaded.
					IStructuredSelection structSelection = (IStructuredSelection)modelList.getSelection();
					Iterator iter = structSelection.iterator();
					JHModel el;
					while (iter.hasNext()){
						el = (JHModel)iter.next();
						CysatroJHeroic.getInstance().removeUserModel(EJHeroicServerType.JHEROIC_HQED, el.getUserName(), el.getModelName());
					}
					modelListContent = CysatroJHeroic.getInstance().getModelList(EJHeroicServerType.JHEROIC_HQED);
					modelList.setInput(modelListContent);
					modelList.refresh();
				}
				catch(Exception ex){
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Create the help context id for the viewer's control
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this.modelList.getControl(),
				"cysatro.viewer");
		// makeActions must run first because contributeToActionBars adds the action1 and action2
		// fields to the menus.
		makeActions();
		contributeToActionBars();

	}

	private void contributeToActionBars() {
		// The view's pull-down menu receives action1, a separator and action2; the toolbar
		// receives both actions without a separator.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(action1);
		manager.add(new Separator());
		manager.add(action2);
	}

	/**
	 * The named "additions" separator marks the group where further menu contributions can be
	 * inserted after the two local actions.
	 */
	private void fillContextMenu(IMenuManager manager) {
		manager.add(action1);
		manager.add(action2);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(action1);
		manager.add(action2);
	}

	private void makeActions() {
		// Both actions only open an information dialog with fixed text through showMessage.
		action1 = new Action() {
			public void run() {
				showMessage("Action 1 executed");
			}
		};
		action1.setText("Action 1");
		action1.setToolTipText("Action 1 tooltip");
		action1.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
				ISharedImages.IMG_OBJS_INFO_TSK));

		action2 = new Action() {
			public void run() {
				showMessage("Action 2 executed");
			}
		};
		action2.setText("Action 2");
		action2.setToolTipText("Action 2 tooltip");
		action2.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
			ISharedImages.IMG_OBJS_INFO_TSK));
	}
	private void showMessage(String message) {
		// The dialog is parented to the shell holding the list control, with the title "Heart
		// View".
		MessageDialog.openInformation(
				modelList.getControl().getShell(),
				"Heart View",
				message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Focus goes to the list control, so keyboard navigation of the models works as soon as
		// the view is activated.
		modelList.getControl().setFocus();
	}
}
