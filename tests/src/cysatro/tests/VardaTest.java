/*
 * The tests drive the plug-in's actions and view as a user would, all in project "varda" with the
 * same ARD model. Actions are found through the extension registry by their label. Output files
 * and dialogs are polled with waitFor, which keeps the UI queue running meanwhile. Preference
 * changes go to the shared store and are reset in finally blocks, so later tests see the defaults.
 */
package cysatro.tests;

import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

import cysatro.Activator;
import cysatro.ui.preferences.ARDPreferencePage;

/**
 * The Varda jobs on an ARD model: the pop-up actions Generate HML and Generate ARDML on *.ard
 * files, and the ARD diagrams view of the active ARD editor.
 */
public class VardaTest {

	/**
	 * Three attributes and two dependencies; the ARDML test expects exactly two dep elements from
	 * this text.
	 */
	private static final String ARD = "ard_att_add(temperature).\nard_att_add(season).\nard_att_add(month).\n"
			+ "ard_depend_add(month,season).\nard_depend_add(season,temperature).\n";

	/**
	 * This is the plug-in's own store, so values set here reach the actions and the view under
	 * test.
	 */
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	/** The action that plugin.xml registers with that label on *.ard files, run on the file. */
	private static void runPopup(String label, IFile file) throws Exception {
		// Only contributions whose nameFilter is exactly "*.ard" are searched. The first action
		// with the label is run, and the test fails if none matches.
		for (IConfigurationElement c : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			if ("*.ard".equals(c.getAttribute("nameFilter")))
				for (IConfigurationElement a : c.getChildren("action"))
					if (label.equals(a.getAttribute("label"))) {
						IObjectActionDelegate action = (IObjectActionDelegate) a.createExecutableExtension("class");
						// The action gets the file as its selection before it runs, with no action
						// proxy.
						action.selectionChanged(null, new StructuredSelection(file));
						action.run(null);
						return;
					}
		fail("no pop-up action " + label + " on *.ard");
	}

	/** Runs the action and returns the text of the file it writes once written whole. */
	private static String generate(String label, IFile ard, String name, String end) throws Exception {
		// The old output is deleted first, so a file left by an earlier test cannot satisfy the
		// wait.
		ard.getProject().getFile(name).getLocation().toFile().delete();
		runPopup(label, ard);
		File out = ard.getProject().getFile(name).getLocation().toFile();
		// The file counts as whole once its trimmed text ends with the closing tag. A read that
		// throws while the file is still being written counts as not yet.
		assertTrue(name, waitFor(() -> {
			try {
				return out.exists() && new String(Files.readAllBytes(out.toPath())).trim().endsWith(end);
			} catch (Exception e) {
				return false;
			}
		}, 15000));
		// The file was checked on disk, and the refresh lets the workspace see it, which the later
		// exists checks rely on.
		ard.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		return new String(Files.readAllBytes(out.toPath()));
	}

	@Test
	public void generateHmlWritesTheAttributesBesideTheModel() throws Exception {
		IProject p = project("varda");
		String hml = generate("Generate HML", file(p, "model.ard", ARD), "model.hml", "</hml>");
		for (String a : new String[] { "temperature", "season", "month" })
			assertTrue(a, hml.contains("name=\"" + a + "\""));
		assertTrue(p.getFile("model.hml").exists());
		assertEquals("cysatro.editors.HMLEditor", IDE.getDefaultEditor(p.getFile("model.hml")).getId());
	}

	@Test
	public void generateArdmlWritesAttributesAndDependencies() throws Exception {
		IProject p = project("varda");
		String ardml = generate("Generate ARDML", file(p, "model.ard", ARD), "model.ardml", "</ardml>");
		for (String a : new String[] { "temperature", "season", "month" })
			assertTrue(a, ardml.contains("name=\"" + a + "\""));
		// Two "<dep " occurrences split the text into 3 pieces, so 3 - 1 = 2.
		assertEquals(2, ardml.split("<dep ").length - 1);
		assertTrue(p.getFile("model.ardml").exists());
	}

	@Test
	public void wrongVardaDirectoryWarnsAndWritesNothing() throws Exception {
		IFile ard = file(project("varda"), "wrong.ard", ARD);
		// The temporary directory is empty, so it holds no Varda.
		store.setValue("vardaPath", Files.createTempDirectory("novarda").toString());
		Display display = Display.getCurrent();
		String[] warned = new String[1];
		boolean[] stop = new boolean[1];
		// The timer looks for the warning shell every 100 ms and closes it so the dialog does not
		// block the test. It reschedules itself until the warning is found or stop is set.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s.getText().equals("Wrong VARDA directory")) {
						warned[0] = s.getText();
						s.close();
					}
				if (warned[0] == null && !stop[0])
					display.timerExec(100, this);
			}
		});
		try {
			runPopup("Generate HML", ard);
			assertTrue("a warning on the wrong Varda directory", waitFor(() -> warned[0] != null, 10000));
			assertFalse(new File(ard.getLocation().removeFileExtension().toString() + ".hml").exists());
		} finally {
			// Setting stop ends the timer chain even when no warning ever appeared.
			stop[0] = true;
			store.setToDefault("vardaPath");
		}
	}

	/** The diagram groups in the shell and whether each got its image. */
	private static void groups(Control c, List<String> shown, List<Boolean> drawn) {
		// A group is matched by its text against the third column of the views table, and the
		// first column is recorded. The image is read from the group's first child, taken as a
		// Label.
		if (c instanceof Group)
			for (String[] v : ARDPreferencePage.views)
				if (v[2].equals(((Group) c).getText())) {
					shown.add(v[0]);
					drawn.add(((Label) ((Group) c).getChildren()[0]).getImage() != null);
				}
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				groups(child, shown, drawn);
	}

	private static List<String> drawnDiagrams(IViewPart view) {
		List<String> shown = new ArrayList<String>();
		List<Boolean> drawn = new ArrayList<Boolean>();
		// Both lists are rebuilt on every poll. With no groups at all the condition holds at once,
		// because an empty list contains no false.
		waitFor(() -> {
			shown.clear();
			drawn.clear();
			groups(view.getSite().getShell(), shown, drawn);
			return !drawn.contains(false);
		}, 15000);
		assertFalse("every shown diagram gets its image", drawn.contains(false));
		return shown;
	}

	@Test
	public void viewDrawsTheEnabledDiagramsOfTheActiveArdEditor() throws Exception {
		open(file(project("varda"), "model.ard", ARD));
		// Turning off shi and sha leaves sar and sxt drawn.
		store.setValue("ARD_PREF_shi", false);
		store.setValue("ARD_PREF_sha", false);
		try {
			IViewPart view = page().showView("cysatro.views.ARDView");
			assertEquals(List.of("sar", "sxt"), drawnDiagrams(view));
			store.setValue("ARD_PREF_sha", true);
			store.setValue("ARD_PREF_sxt", false);
			// The Refresh action makes the view reread the preferences, which now show sha and
			// hide sxt.
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
				if (item instanceof ActionContributionItem && "Refresh".equals(((ActionContributionItem) item).getAction().getText()))
					((ActionContributionItem) item).getAction().run();
			assertEquals(List.of("sar", "sha"), drawnDiagrams(view));
			page().hideView(view);
		} finally {
			store.setToDefault("ARD_PREF_shi");
			store.setToDefault("ARD_PREF_sha");
			store.setToDefault("ARD_PREF_sxt");
			// Editors are closed without saving.
			page().closeAllEditors(false);
		}
	}
}
