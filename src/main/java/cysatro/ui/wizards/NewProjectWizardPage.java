package cysatro.ui.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the name and the description of a new Cysatro project. The page is complete only when
 * the name is a valid project name that no project in the workspace has yet.
 */
public class NewProjectWizardPage extends WizardPage {
	private Text nameText;
	private Text descText;

	public NewProjectWizardPage(ISelection selection) {
		super("newProjectPage");
		setTitle("Cysatro project");
		setDescription("Creates a new Cysatro project.");
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NULL).setText("Project &name:");
		nameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(container, SWT.NULL).setText("&Description:");
		descText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		descText.setLayoutData(new GridData(GridData.FILL_BOTH));
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		setControl(container);
	}

	/**
	 * Shows why the name cannot be used, or clears the message when it can.
	 */
	private void dialogChanged() {
		String name = getProjectName();
		IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
		String message = null;
		if (!status.isOK())
			message = status.getMessage();
		else if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists())
			message = "A project with this name already exists";
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getProjectName() {
		return nameText.getText().trim();
	}

	public String getProjectDesc() {
		return descText.getText();
	}
}
