/*
 * Finish first asks the template page for the text and keeps it in a field, then creates the file,
 * whose initial contents the file page reads from that field. So the template must be set before
 * createNewFile runs. If generating it throws, no file is made and the wizard stays open.
 */
package cysatro.ui.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Creates a new .hml file (first page) holding the HML template of the Java method chosen on
 * HMLTemplatePage (second page).
 */
public class HMLTemplateWizard extends Wizard implements INewWizard {
	private IStructuredSelection selection;
	private WizardNewFileCreationPage filePage;
	private HMLTemplatePage templatePage;
	private String template;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	@Override
	public void addPages() {
		filePage = new WizardNewFileCreationPage("newHMLFile", selection) {
			@Override
			protected InputStream getInitialContents() {
				// The template is null until performFinish stores it, so this works only through
				// the createNewFile call made after that.
				return new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8));
			}
		};
		filePage.setTitle("HML template");
		filePage.setFileExtension("hml");
		addPage(filePage);
		addPage(templatePage = new HMLTemplatePage());
	}

	@Override
	public boolean performFinish() {
		try {
			template = templatePage.generateTemplate();
		} catch (Exception e) {
			// The exception's message shows on the template page, and returning false keeps the
			// dialog open for another try.
			templatePage.setErrorMessage(e.getMessage());
			return false;
		}
		return filePage.createNewFile() != null;
	}
}
