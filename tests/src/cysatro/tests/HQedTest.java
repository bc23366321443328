/*
 * Drives the HQed pop-up actions, the HQed view and the HQed export and import wizards through the
 * HeartTest and Workbench helpers, under the same per-run user that HeartTest puts in the
 * preference store. Each test makes its own project holding a minimal HML file, sends, generates
 * or exports it, then checks the view's list or the files written into the project.
 */
package cysatro.tests;

import static cysatro.tests.HeartTest.*;
import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HQed jobs against the stand-in server: Send to HQed and Generate HMR on *.hml files, the
 * HQed view (Refresh, Remove, Import) and the HQed export wizard.
 */
public class HQedTest {

	static final String HML = "<?xml version=\"1.0\"?>\n<hml version=\"2.0\"><types/></hml>\n";

	@BeforeClass
	public static void user() {
		// Reuses HeartTest's user setup, so the view lists these models under the label
		// HeartTest.label builds.
		HeartTest.user();
	}

	@AfterClass
	public static void restore() {
		HeartTest.restore();
	}

	@Test
	public void sendToHqedListsTheModelUnderTheUserAndRemoveDropsIt() throws Exception {
		IProject p = project("hqedSend");
		popup("cysatro.actions.SendHMLFileToHQedAction", file(p, "s.hml", HML));
		org.eclipse.swt.widgets.List list = view("cysatro.views.HQedView");
		select(list, "s.hml");
		click(button(list.getParent(), "Remove"));
		assertFalse(Arrays.asList(list.getItems()).contains(label("s.hml")));
	}

	@Test
	public void generateHmrWritesTheModelBesideTheProjectRoot() throws Exception {
		IProject p = project("hqedGenerate");
		IFile hml = file(p, "g.hml", HML);
		popup("cysatro.actions.GenerateHMRFromHMLFileAction", hml);
		// Generate HMR saves the result beside the HML file in the project root as g.hml.plh,
		// holding the same text.
		assertEquals(HML, new String(p.getFile("g.hml.plh").getContents().readAllBytes()));
	}

	@Test
	public void exportAndImportRoundTripThroughHqed() throws Exception {
		IProject p = project("hqedRoundTrip");
		IFile f = file(p, "rt.hml", HML);
		fileWizard(true, "cysatro.wizards.HQedModelExportWizard", f, HeartTest::finish);
		org.eclipse.swt.widgets.List list = view("cysatro.views.HQedView");
		select(list, "rt.hml");
		modal(() -> click(button(list.getParent(), "Import Model")), s -> {
			// The model selected in the view is preselected, named for the HML format.
			assertEquals("rt.hml.hml", filePage(s).getFileName());
			// The model the view preselects is cleared here so that finishWithoutModel meets a
			// wizard with no model chosen.
			select(s, "rt.hml").deselectAll();
			finishWithoutModel(s, p);
			newFile(s, p, "rt.hml");
			finish(s);
		});
		assertEquals(HML, new String(p.getFile("rt.hml.hml").getContents().readAllBytes()));
	}
}
