/*
 * Shows the models held on the HeaRT server in a list and offers one button each to refresh,
 * verify, remove and export models and to generate tests from them. The list is fed from the
 * modelListContent field, which the refresh and remove handlers refill by fetching the whole list
 * again and handing it to the viewer as input. The verification, export and test buttons read the
 * viewer's current selection and open a wizard dialog on the active workbench window's shell.
 * createPartControl builds everything and must run before setFocus or showMessage, which both use
 * the viewer's control.
 */
package cysatro.ui.views;

import JHeroic.JHModel;

import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;
import cysatro.hmr.parser.HMRCodeParser;
import cysatro.tools.HMRUtils;
import cysatro.ui.wizards.GeneratedTestFileWizard;
import cysatro.ui.wizards.HeaRTModelExportWizard;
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
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View listing the models stored on the HeaRT server, with buttons to
 * refresh the list, verify, remove and export models and generate tests.
 */

public class HeartViewForRBTest extends ViewPart {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "cysatro.views.HeartViewForRBTest";
	public static final String CONSOLE_ID = "cysatro.views.HeartConsole";

	/**
	 * Last model list fetched from the server. It is null until the first successful fetch, and
	 * the content provider reads it directly, ignoring the input object it is given.
	 */
	private ArrayList<JHModel> modelListContent;
	private ListViewer modelList;
	private Action action1;
	private Action action2;
	private Action doubleClickAction;
	private Button btnRemove;
	private Button btnVerification;
	private Button btnRefresh;
	private Button btnExportModel;
	private Button btnGenerateTests;
	private HMRCodeParser parser;

	/**
	 * The constructor.
	 */
	public HeartViewForRBTest() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(Composite parent) {

		// Two columns of unequal width: the list fills the left cell and grabs the extra space,
		// and the button column sits in the right cell at its preferred size.
		parent.setLayout(new GridLayout(2, false));

		modelList = new ListViewer(parent);
		List list = modelList.getList();
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		modelList.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {
				// Copies the list into a fresh array on each call. Before any fetch this returns
				// null rather than an empty array.
				if (modelListContent != null) {
					JHModel[] tab = new JHModel[modelListContent.size()];
					tab = modelListContent.toArray(tab);
					return tab;
				} else
					return null;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

		});

		modelList.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return null;
			}

			// Each element is assumed to be a JHModel, so a model of user "u1" named "m1" shows as
			// "user: u1 model name: m1".
			public String getText(Object element) {
				JHModel el = (JHModel) element;
				return "user: " + el.getUserName() + " model name: "
						+ el.getModelName();
			}

		});

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		// A vertical FillLayout stacks the buttons in creation order (Refresh, Verification,
		// Remove, Export model, Generate Tests), each with the same size.
		composite.setLayout(new FillLayout(SWT.VERTICAL));

		btnRefresh = new Button(composite, SWT.PUSH);
		btnRefresh.setText("Refresh List");
		btnRefresh.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					// Any exception from the fetch is swallowed, so the list keeps its previous
					// content and no message appears.
					modelListContent = CysatroJHeroic.getInstance()
							.getModelList(EJHeroicServerType.JHEROIC_HEART);
					modelList.setInput(modelListContent);
					modelList.refresh();
				} catch (Exception e1) {
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		btnVerification = new Button(composite, SWT.PUSH);
		btnVerification.setText("Veryfication");
		btnVerification.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selection = (IStructuredSelection) modelList
							.getSelection();
					// Only the first selected model is verified, even when several are selected.
					JHModel model = (JHModel) selection.getFirstElement();
					IWorkbench workbench = PlatformUI.getWorkbench();
					String[] modeTab = { "comp", "contr", "subs", "redu" };
					String[] fullNameModeTab = { "Completeness",
							"Contradiction", "Subsumtion", "Reduce" };
					HMRCodeParser parser = HMRUtils.parseModel(model);
					// A model that cannot be parsed, or one with no schema definitions, ends the
					// handler with no dialog and no message.
					if (parser == null) {
						return;
					}
					String[] tab = parser
							.getDefs("__hrm_t_schema_definition");
					if (tab == null) {
						return;
					}
					// The wizard gets the schema definition names read from the parsed model
					// together with the model itself.
					HeaRTVerifyWizard wizard = new HeaRTVerifyWizard(tab, model);
					
					WizardDialog dialog = new WizardDialog(workbench
							.getActiveWorkbenchWindow().getShell(), wizard);
					dialog.create();
					dialog.open();
				} catch (Exception e1) {
					// Any exception in the steps above, including one from opening the wizard, is
					// reported as a parse error.
					MessageDialog
							.openWarning(PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
									"Parse Error",
									"Can't parse received model");
					e1.printStackTrace();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		btnRemove = new Button(composite, SWT.PUSH);
		btnRemove.setText("Remove");

		btnExportModel = new Button(composite, SWT.NONE);
		btnExportModel.setText("Export model");
		btnExportModel.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					IWorkbench workbench = PlatformUI.getWorkbench();
					HeaRTModelExportWizard wizard = new HeaRTModelExportWizard();
					// The export wizard receives the whole selection, which may be empty or hold
					// several models.
					wizard
							.init(workbench,
									(IStructuredSelection) modelList
											.getSelection());
					WizardDialog dialog = new WizardDialog(workbench
							.getActiveWorkbenchWindow().getShell(), wizard);
					dialog.create();
					dialog.open();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		btnRemove.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {

					IStructuredSelection selection = (IStructuredSelection) modelList
							.getSelection();

					// Removes every selected model by its user and model name. If one removal
					// throws, the rest are skipped and the list is not refetched.
					for (Iterator iterator = selection.iterator(); iterator
							.hasNext();) {
						JHModel element = (JHModel) iterator.next();
						CysatroJHeroic.getInstance().removeUserModel(
								EJHeroicServerType.JHEROIC_HEART,
								element.getUserName(), element.getModelName());
					}

					// The list is refetched from the server rather than edited locally, so it also
					// picks up changes made elsewhere.
					modelListContent = CysatroJHeroic.getInstance()
							.getModelList(EJHeroicServerType.JHEROIC_HEART);
					modelList.setInput(modelListContent);
					modelList.refresh();
				} catch (Exception e1) {

				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		btnGenerateTests = new Button(composite, SWT.PUSH);
		btnGenerateTests.setText("Generate Tests");
		btnGenerateTests.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					IWorkbench workbench = PlatformUI.getWorkbench();
					GeneratedTestFileWizard wizard = new GeneratedTestFileWizard();
					
					// The selection is passed to the wizard, which hands it to its page. An
					// exception here also shows the parse-error warning.
					wizard
							.init(workbench,
									(IStructuredSelection) modelList
											.getSelection());
					WizardDialog dialog = new WizardDialog(workbench
							.getActiveWorkbenchWindow().getShell(), wizard);
					dialog.create();
					dialog.open();
				} catch (Exception e1) {
					MessageDialog
							.openWarning(PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
									"Parse Error",
									"Can't parse received model");
					e1.printStackTrace();
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		

		// Create the help context id for the viewer's control
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(modelList.getControl(), "cysatro.viewer");
		// makeActions must run first, because the pull-down menu and toolbar add the action1 and
		// action2 fields, which are null until then.
		makeActions();
		contributeToActionBars();
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * The pull-down menu puts a separator between the two actions, while the toolbar adds them
	 * side by side.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(action1);
		manager.add(new Separator());
		manager.add(action2);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(action1);
		manager.add(action2);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(action1);
		manager.add(action2);
	}

	/**
	 * Both actions use the shared info-task icon and only show a message naming themselves.
	 */
	private void makeActions() {
		action1 = new Action() {
			public void run() {
				showMessage("Action 1 executed");
			}
		};
		action1.setText("Action 1");
		action1.setToolTipText("Action 1 tooltip");
		action1.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

		action2 = new Action() {
			public void run() {
				showMessage("Action 2 executed");
			}
		};
		action2.setText("Action 2");
		action2.setToolTipText("Action 2 tooltip");
		action2.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
	}

	/**
	 * The dialog is parented to the list's shell, so it needs createPartControl to have run.
	 */
	private void showMessage(String message) {
		MessageDialog.openInformation(modelList.getControl().getShell(),
				"Heart View", message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Requires createPartControl to have run, or modelList is still null.
		modelList.getControl().setFocus();
	}
}
