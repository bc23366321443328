/*
 * Opens the Cysatro new-project and HML template wizards from the workbench's new-wizard registry,
 * fills their pages by finding controls in tree order, and calls performFinish directly.
 * cysatroProject makes a project through the first wizard and is reused by the template test. The
 * template test builds a Java project holding Heater.java, has the wizard write heater.hml from
 * one method, then opens that file in the HML editor and runs Validate with
 * HMLEditorTest.contextMenu.
 */
package cysatro.tests;

import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.Test;

import cysatro.editors.HMLEditor;
import cysatro.hml.editor.HMLTextEditor;

/**
 * File > New > Cysatro: the project wizard, and the HML template wizard over a Java method; the
 * file it writes opens in the HML editor and validates against the project's hml.dtd.
 */
public class HMLWizardsTest {

	/**
	 * The types are declared on the class with HmlTypes, and level's return value is mapped with
	 * HmlReturnAttribute. stop and setup carry no annotations; the wizard's method list is
	 * expected to show stop but not setup.
	 */
	static final String CLASS = "package p;\n"
			+ "import cysatro.hml.template.annotation.*;\n"
			+ "@HmlTypes(types = { @HmlType(id = \"tpe_level\", name = \"level\", base = \"symbolic\",\n"
			+ "		values = { @HmlTypeValue(is = \"low\"), @HmlTypeValue(is = \"high\") }) })\n"
			+ "public class Heater {\n"
			+ "	@HmlReturnAttribute(hml_type = \"tpe_level\", hml_name = \"heat\")\n"
			+ "	public String level(int temp) { return temp < 5 ? \"low\" : \"high\"; }\n"
			+ "	public void stop() { }\n"
			+ "	public void setup() { }\n"
			+ "}\n";

	/** The wizard that File > New lists under Cysatro with that id, opened on the selection. */
	private static WizardDialog open(String id, Object selection) throws Exception {
		// Looks the wizard up by id and checks that it sits in the Cysatro category of File > New.
		// It is initialised with the selection (or an empty one), and the dialog is opened without
		// blocking so the test can drive its pages.
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
		assertEquals("Cysatro", descriptor.getCategory().getLabel());
		IWorkbenchWizard wizard = descriptor.createWizard();
		wizard.init(PlatformUI.getWorkbench(), selection == null ? StructuredSelection.EMPTY : new StructuredSelection(selection));
		WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Walks the control tree depth-first, parent before children, and returns the index-th control
	 * of the type, counting from 0; returns null when there are fewer.
	 */
	private static <T extends Control> T find(Control c, Class<T> type, int index) {
		return all(c).filter(type::isInstance).map(type::cast).skip(index).findFirst().orElse(null);
	}

	private static Stream<Control> all(Control c) {
		// Each control comes first, then the subtrees of its children in order, so text field 0 is
		// the first one laid out on the page.
		return Stream.concat(Stream.of(c), c instanceof Composite
				? Arrays.stream(((Composite) c).getChildren()).flatMap(HMLWizardsTest::all) : Stream.empty());
	}

	private static void select(Combo combo, String item) {
		// Selects the item by its label, then fires Selection as a user pick does, so the page's
		// listeners react.
		combo.select(Arrays.asList(combo.getItems()).indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** Makes a Cysatro project through its wizard. */
	static IProject cysatroProject(String name, String comment) throws Exception {
		WizardDialog dialog = open("cysatro.wizards.NewProjectWizard", null);
		IWizard wizard = dialog.getCurrentPage().getWizard();
		Control page = dialog.getCurrentPage().getControl();
		// The first two text fields on the page take the project name and then the comment.
		find(page, Text.class, 0).setText(name);
		find(page, Text.class, 1).setText(comment);
		assertTrue(wizard.canFinish());
		// performFinish is called directly instead of pressing Finish; the dialog is closed here
		// because nothing else closes it.
		assertTrue(wizard.performFinish());
		dialog.close();
		// A handle to the workspace project with that name; the tests then check it is open.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	@Test
	public void projectWizardMakesTheProjectWithHmlDtd() throws Exception {
		IProject project = cysatroProject("cysatro1", "rules for a heater");
		assertTrue(project.isOpen());
		assertEquals("rules for a heater", project.getDescription().getComment());
		assertTrue(new String(project.getFile("hml.dtd").getContents().readAllBytes()).contains("<!ELEMENT hml "));
		// a file on disk where the project would go: creation fails, the wizard stays open and says why
		File stray = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("cysatroStray").toFile();
		assertTrue(stray.createNewFile());
		WizardDialog dialog = open("cysatro.wizards.NewProjectWizard", null);
		find(dialog.getCurrentPage().getControl(), Text.class, 0).setText("cysatroStray");
		// performFinish returns false and the page shows an error message instead of the dialog
		// closing.
		assertFalse(dialog.getCurrentPage().getWizard().performFinish());
		assertNotNull(dialog.getCurrentPage().getErrorMessage());
		dialog.close();
		// Removed so it doesn't remain in the workspace location after the test.
		stray.delete();
	}

	@Test
	public void templateWizardWritesTheHmlOfAMethod() throws Exception {
		IProject project = cysatroProject("cysatro2", "");
		IProject java = project("heater");
		IProjectDescription description = java.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		java.setDescription(description, null);
		IJavaProject javaProject = JavaCore.create(java);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(java.getFullPath().append("src")) },
				java.getFullPath().append("bin"), null);
		java.getFolder("src").create(true, true, null);
		java.getFolder("src/p").create(true, true, null);
		file(java, "src/p/Heater.java", CLASS);

		// Opened with the Cysatro project selected, so the file page's container is that project.
		WizardDialog dialog = open("cysatro.wizards.HMLTemplateWizard", project);
		WizardNewFileCreationPage filePage = (WizardNewFileCreationPage) dialog.getCurrentPage();
		assertEquals(project.getFullPath(), filePage.getContainerFullPath());
		// The name is given without an extension; the file expected below is heater.hml.
		filePage.setFileName("heater");
		dialog.showPage(filePage.getNextPage());
		Control page = dialog.getCurrentPage().getControl();
		// a project or the workspace root is no file to read
		for (String path : new String[] { "/heater", "/" }) {
			find(page, Text.class, 0).setText(path);
			assertEquals("File does not exist", dialog.getCurrentPage().getErrorMessage());
		}
		find(page, Text.class, 0).setText("/heater/src/p/Heater.java");
		select(find(page, Combo.class, 0), "Heater");
		// The second combo lists the methods of the chosen class with their signatures: level and
		// stop, but not setup.
		assertArrayEquals(new String[] { "String level(int temp)", "void stop()" }, find(page, Combo.class, 1).getItems());
		select(find(page, Combo.class, 1), "String level(int temp)");
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		dialog.close();

		IFile hml = project.getFile("heater.hml");
		String text = new String(hml.getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<!DOCTYPE hml SYSTEM \"hml.dtd\">"));
		// The return attribute takes its name from hml_name and its type from the annotation's
		// hml_type; the parameter temp gets an id built from the method and parameter names.
		assertTrue(text, text.contains("<attr abbrev=\"leve1\" class=\"simple\" comm=\"out\" id=\"attr_return_level\" name=\"heat\" type=\"tpe_level\"/>"));
		assertTrue(text, text.contains("id=\"attr_param_level_temp\""));
		assertTrue(text, text.contains("<value is=\"high\"/>"));

		HMLEditor editor = (HMLEditor) Workbench.open(hml);
		// Validate on the generated file gives no problem markers, so it matches the project's
		// hml.dtd.
		HMLEditorTest.contextMenu((HMLTextEditor) editor.getEditor(), "Validate");
		assertEquals(Arrays.asList(), Arrays.asList(problems(hml)));
		page().closeAllEditors(false);
	}
}
