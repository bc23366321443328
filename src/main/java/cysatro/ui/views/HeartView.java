/*
 * Shows a workbench view listing the models reported by the CysatroJHeroic singleton for the
 * JHEROIC_HEART server type. Its buttons refresh the list, run or verify the first selected model,
 * remove the selected models, and open export and import wizards. The field modelListContent holds
 * the last fetched list; the content provider reads only that field, so handlers assign it before
 * calling setInput and refresh. Verification first parses the selected model through HMRUtils and
 * continues only when parsing and the schema lookup both return non-null. Buttons appear in the
 * column in the order they are created, whatever the order their listeners are attached.
 */
package cysatro.ui.views;

import JHeroic.JHModel;

import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;
import cysatro.hmr.parser.HMRCodeParser;
import cysatro.tools.HMRUtils;
import cysatro.ui.wizards.HeaRTExecuteWizard;
import cysatro.ui.wizards.HeaRTModelExportWizard;
import cysatro.ui.wizards.HeaRTModelImportWizard;
import cysatro.ui.wizards.HeaRTVerifyWizard;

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
 * View listing the models stored on the HeaRT server, with buttons to refresh the list, run, verify,
 * remove, export and import models.
 */

public class HeartView extends ViewPart {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "cysatro.views.HeartView"; //$NON-NLS-1$
	public static final String CONSOLE_ID = "cysatro.views.HeartConsole"; //$NON-NLS-1$
	
	/**
	 * Last list fetched from the server. It stays null until the first successful refresh or
	 * remove, and getElements reads it instead of the viewer input.
	 */
	private ArrayList<JHModel> modelListContent;

	private ListViewer modelList;
	private Action action1;
	private Action action2;
	private Action doubleClickAction;
	private Button btnRun;
	private Button btnRemove;
	private Button btnVerification;
	private Button btnRefresh;
	
	private Button btnExportModel;
	private Button btnImportModel;
	
	private HMRCodeParser parser;

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		
		// Two columns: the list on the left takes all spare space, and the button column on the
		// right keeps its natural size.
		parent.setLayout(new GridLayout(2, false));
		this.modelList = new ListViewer(parent);
		
		org.eclipse.swt.widgets.List list = this.modelList.getList();
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		
		this.modelList.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The viewer input is ignored; the field alone decides what is listed, so it must
				// be assigned before setInput and refresh.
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
				// Each row shows both names, e.g. user "u1" and model "m1" give "user: u1 model
				// name: m1".
				return "user: " + el.getUserName() + " model name: " + el.getModelName();
			}
		});
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1));
		// A vertical FillLayout gives every button equal size with no spacing, stacked in the
		// order they are created below.
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		this.btnRefresh = new Button(composite, SWT.PUSH);
		this.btnRefresh.setText("Refresh List");
		this.btnRefresh.addSelectionListener(new SelectionListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					// Fetches the current list, then setInput and refresh re-query getElements. If
					// the fetch throws, the exception is dropped and the previous list stays
					// visible.
					modelListContent = CysatroJHeroic.getInstance().getModelList(EJHeroicServerType.JHEROIC_HEART);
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
		this.btnRun = new Button(composite, SWT.PUSH);
		this.btnRun.setText("Run");
		this.btnRun.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					IStructuredSelection selection = (IStructuredSelection)modelList.getSelection();
					// With several models selected, only the first is handed to the execute
					// wizard, which also receives the full selection through init.
					JHModel model = (JHModel)selection.getFirstElement();
					IWorkbench workbench = PlatformUI.getWorkbench();
					
					HeaRTExecuteWizard wizard = new HeaRTExecuteWizard(model);
					wizard.init(workbench, (IStructuredSelection)modelList.getSelection());
					WizardDialog dialog = 
							new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
						dialog.create();
						dialog.open();
				}
				catch(Exception ex){
					// Any exception from building or opening the execute wizard is reported to the
					// user as a parse warning and printed to the error stream.
					MessageDialog.openWarning(PlatformUI.getWorkbench().
							getActiveWorkbenchWindow().getShell(),"Parse Error","Can't parse received model");
					ex.printStackTrace();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		this.btnVerification = new Button(composite, SWT.PUSH);
		this.btnVerification.setText("Veryfication");
		this.btnVerification.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					IStructuredSelection selection = (IStructuredSelection)modelList.getSelection();
					// As with Run, only the first selected model is verified.
					JHModel model = (JHModel)selection.getFirstElement();
					IWorkbench workbench = PlatformUI.getWorkbench();
					String[] modeTab = new String[]{"comp", "contr", "subs", "redu"};
					String[] fullNameModeTab = new String[]{"Completeness", "Contradiction", "Subsumtion", "Reduce"};
					// The model is parsed locally through HMRUtils. If parseModel returns null,
					// the handler returns without opening anything or warning the user.
					HMRCodeParser parser = HMRUtils.parseModel(model);
					if (parser == null){
						return;
					}
					// The definitions stored under this key become the input to the verify wizard;
					// a null result again ends the handler silently.
					String[] tab = parser.getDefs("__hrm_t_schema_definition");
					if (tab == null){
						return;
					}
					// The wizard gets the extracted definitions together with the model they came
					// from; no init call is made here, unlike the Run handler.
					HeaRTVerifyWizard wizard = new HeaRTVerifyWizard(tab, model);
					WizardDialog dialog = 
								new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
						dialog.create();
						dialog.open();
				}
				catch(Exception ex){
					MessageDialog.openWarning(PlatformUI.getWorkbench().
							getActiveWorkbenchWindow().getShell(),"Parse Error","Can't parse received model");
					ex.printStackTrace();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// The Remove button is created here so it sits between Verification and Export in the
		// column, but its listener is only attached further down.
		this.btnRemove = new Button(composite, SWT.PUSH);
		this.btnRemove.setText("Remove");
		
		this.btnExportModel = new Button(composite, SWT.NONE);
		this.btnExportModel.setText("Export model");
		this.btnExportModel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					IWorkbench workbench = PlatformUI.getWorkbench();
					HeaRTModelExportWizard modelExportWizard = new HeaRTModelExportWizard();
					// Unlike the HQed view, the export wizard here is initialised with the list's
					// current selection.
					modelExportWizard.init(workbench, (IStructuredSelection)modelList.getSelection());
					
					WizardDialog dialog = 
							new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(),modelExportWizard);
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
		this.btnImportModel = new Button(composite, SWT.NONE);
		this.btnImportModel.setText("Import model");
		this.btnImportModel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					IWorkbench workbench = PlatformUI.getWorkbench();
					HeaRTModelImportWizard modelImportWizard = new HeaRTModelImportWizard();
					// The import wizard also receives the current selection; the cast holds
					// because a ListViewer reports an IStructuredSelection.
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
		
		
		// Issues one removal per selected model, keyed by user and model name, then reloads the
		// list so the view matches the server. An exception stops the loop and skips the reload
		// without any message.
		this.btnRemove.addSelectionListener(new SelectionListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					IStructuredSelection structSelection = (IStructuredSelection)modelList.getSelection();
					Iterator iter = structSelection.iterator();
					JHModel el;
					while (iter.hasNext()){
						el = (JHModel)iter.next();
						CysatroJHeroic.getInstance().removeUserModel(EJHeroicServerType.JHEROIC_HEART, el.getUserName(), el.getModelName());
					}
					modelListContent = CysatroJHeroic.getInstance().getModelList(EJHeroicServerType.JHEROIC_HEART);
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
		// makeActions must run before contributeToActionBars, which adds the action1 and action2
		// fields to the menus.
		makeActions();
		contributeToActionBars();
		
	}

	private void contributeToActionBars() {
		// The pull-down menu receives action1, a separator and action2; the toolbar receives both
		// actions without a separator.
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
	 * The named "additions" separator marks where further menu contributions can be inserted after
	 * the two local actions.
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
		// The dialog is parented to the shell holding the list control, so it stays modal to the
		// window containing this view.
		MessageDialog.openInformation(
				this.modelList.getControl().getShell(),
				"Heart View",
				message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Focus goes to the list control, so keyboard selection of models works as soon as the
		// view is activated.
		this.modelList.getControl().setFocus();
	}
}
