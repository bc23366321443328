/*
 * Exercises the HeaRT side of the plugin from the workbench's UI thread: pop-up actions send
 * models, views list and act on them, wizards run, verify, import and generate tests, and client
 * failures surface as message boxes. A per-run user name is set in the plugin's preference store
 * before the class and reset after it, and list items are matched by the label that name yields.
 * Dialogs are driven through modal, which polls the display from a timer while the blocking open
 * call runs, so a step can click through a wizard while any message box is answered OK.
 */
package cysatro.tests;

import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cysatro.Activator;
import cysatro.common.CysatroJHeroic;
import cysatro.common.EJHeroicServerType;
import cysatro.ui.wizards.HeaRTExecuteWizardPageTables;

/**
 * The HeaRT jobs against the stand-in server: Send to HeaRT, the two HeaRT views (Refresh, Run,
 * Veryfication, Remove, Import, Generate Tests), the HeaRT export wizard and the client's error
 * paths. The helpers drive views, pop-up actions, wizards and message boxes as a user does.
 */
public class HeartTest {

	/**
	 * The time suffix gives each run its own user, so models sent by earlier runs, listed under
	 * older names, never match label.
	 */
	static final String USER = "u" + System.currentTimeMillis();
	/**
	 * A small model with one state (dark) and one table (switch) whose rule sets power from on to
	 * off; the Run and Veryfication tests check the server's answers against it.
	 */
	static final String HMR = "xtype [name: onoff, base: symbolic, domain: [on, off]].\n"
			+ "xattr [name: power, class: simple, type: onoff, comm: inter].\n"
			+ "xattr [name: light, class: simple, type: onoff, comm: out].\n"
			+ "xstat dark: [light, off].\nxschm switch: [power] ==> [power].\nxrule switch/1: [power eq on] ==> [power set off].\n";
	static final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	/**
	 * One action taken inside a dialog, given the dialog's shell; modal runs it at most once per
	 * call.
	 */
	interface Step {
		void run(Shell dialog) throws Exception;
	}

	@BeforeClass
	public static void user() {
		store.setValue("heUser", USER);
	}

	@AfterClass
	public static void restore() {
		store.setToDefault("heUser");
	}

	/**
	 * The exact text the views list a model under, "user: " plus USER plus " model name: " plus
	 * the model, e.g. for a_plh.
	 */
	static String label(String model) {
		return "user: " + USER + " model name: " + model;
	}

	/**
	 * Runs the pop-up action plugin.xml registers under that id on files its name filter takes;
	 * it must show no error.
	 */
	static void popup(String id, IFile... files) throws Exception {
		// Walks every popupMenus contribution to find the action element with this id, so the
		// delegate class is created the way the menu would create it.
		for (IConfigurationElement c : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			for (IConfigurationElement a : c.getChildren("action"))
				if (id.equals(a.getAttribute("id"))) {
					for (IFile f : files)
						assertTrue(f.getName(), f.getName().endsWith(c.getAttribute("nameFilter").substring(1)));
					IObjectActionDelegate action = (IObjectActionDelegate) a.createExecutableExtension("class");
					action.selectionChanged(null, new StructuredSelection(files));
					// The delegate runs with no action or part; modal returns a message box's text
					// only if one appeared, so null means the action reported nothing.
					assertNull(id, modal(() -> action.run(null), null));
					return;
				}
		fail("no pop-up action " + id);
	}

	static Button button(Control root, String text) {
		// Only visible buttons count, so a control with the same label in a hidden view or page is
		// skipped.
		Button b = find(root, Button.class, x -> x.isVisible() && x.getText().equals(text));
		assertNotNull(text, b);
		return b;
	}

	static void click(Button b) {
		// notifyListeners fires the listeners but does not change the widget's state, so a radio
		// or check box is first set selected, as a real click would leave it.
		if ((b.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
			b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** The view, shown, and its model list (beside its buttons). */
	static org.eclipse.swt.widgets.List view(String id) throws Exception {
		// All three views carry a Refresh List button; the others are hidden so the visible one
		// found under the workbench shell belongs to the view being shown.
		for (String other : new String[] { "cysatro.views.HQedView", "cysatro.views.HeartView", "cysatro.views.HeartViewForRBTest" })
			if (!other.equals(id) && page().findViewReference(other) != null)
				page().hideView(page().findViewReference(other));
		page().showView(id);
		dispatch();
		Button refresh = button(page().getWorkbenchWindow().getShell(), "Refresh List");
		click(refresh);
		// The list is looked up under the button's grandparent, after the click has refreshed its
		// items.
		return find(refresh.getParent().getParent(), org.eclipse.swt.widgets.List.class, l -> true);
	}

	/** The first list under the root that shows the model, with the model selected. */
	static org.eclipse.swt.widgets.List select(Control root, String model) {
		org.eclipse.swt.widgets.List l = find(root, org.eclipse.swt.widgets.List.class,
				x -> Arrays.asList(x.getItems()).contains(label(model)));
		assertNotNull(model, l);
		// setSelection sends no event, so Selection is fired by hand for the view or wizard to see
		// the choice.
		l.setSelection(Arrays.asList(l.getItems()).indexOf(label(model)));
		l.notifyListeners(SWT.Selection, new Event());
		return l;
	}

	/**
	 * Does what opens a modal dialog and, inside it, runs the step on the first dialog window;
	 * message boxes shown meanwhile are answered OK. Returns the last message box's text.
	 */
	static String modal(Runnable open, Step step) throws Exception {
		Display d = Display.getCurrent();
		List<Shell> before = Arrays.asList(d.getShells());
		// Shared with the timer callback: slot 0 holds the last message box text, slot 1 any
		// throwable raised there, slot 2 the first new dialog shell.
		Object[] out = new Object[3]; // message, failure, window seen
		Runnable poll = new Runnable() {
			public void run() {
				// Rescheduled first, so polling goes on every 50 ms until cancelled, even if this
				// pass returns early or throws.
				d.timerExec(50, this);
				try {
					// SWT on GTK keeps the dialog it is blocked in under this display key; a
					// MessageBox there is answered by emitting the GTK response signal with SWT.OK
					// on its native handle, reached through reflection, which ends the box's own
					// blocking open.
					Object box = d.getData("org.eclipse.swt.internal.gtk.getModalDialog");
					if (box instanceof MessageBox) {
						out[0] = ((MessageBox) box).getMessage();
						Field h = MessageBox.class.getDeclaredField("handle");
						h.setAccessible(true);
						MessageBox.class.getClassLoader().loadClass("org.eclipse.swt.internal.gtk.OS")
								.getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class)
								.invoke(null, h.getLong(box), "response\0".getBytes(), (long) SWT.OK);
						return;
					}
					for (Shell s : d.getShells())
						if (out[2] == null && !before.contains(s) && s.isVisible() && s.getData() instanceof Window) {
							out[2] = s;
							try {
								if (step != null)
									step.run(s);
							} finally {
								// Closing the dialog, even after a failed step, lets the blocking
								// open call return so the test does not hang.
								if (!s.isDisposed())
									s.close();
							}
						}
				} catch (Throwable t) {
					// A throwable cannot escape a timer callback into the test, so it is kept and
					// rethrown once open returns.
					out[1] = t;
				}
			}
		};
		d.timerExec(50, poll);
		try {
			open.run();
		} finally {
			// A negative delay cancels the pending poll, so it does not fire during later tests.
			d.timerExec(-1, poll);
		}
		if (out[1] instanceof Exception)
			throw (Exception) out[1];
		if (out[1] != null)
			throw (Error) out[1];
		// Without a step no dialog is required; with one, the step must have run.
		assertTrue("a dialog opened", step == null || out[2] != null);
		return (String) out[0];
	}

	static void next(Shell s) {
		click(button(s, IDialogConstants.NEXT_LABEL));
	}

	static void finish(Shell s) {
		click(button(s, IDialogConstants.FINISH_LABEL));
		assertTrue("Finish closes the wizard", s.isDisposed());
	}

	/** The new-file page the wizard in the shell shows. */
	static WizardNewFileCreationPage filePage(Shell s) {
		// Valid only for shells that modal picked, whose data is the JFace Window, here a
		// WizardDialog showing a new-file page.
		return (WizardNewFileCreationPage) ((WizardDialog) s.getData()).getCurrentPage();
	}

	/** The new-file page of the wizard in the shell, set to the project and the model. */
	static void newFile(Shell s, IProject p, String model) {
		filePage(s).setContainerFullPath(p.getFullPath());
		select(s, model);
	}

	/** Finish with a file name but no model: the wizard stays open, says why and creates no file. */
	static void finishWithoutModel(Shell s, IProject p) {
		// Container and file name are filled in so that the missing model is the only thing that
		// can stop Finish.
		filePage(s).setContainerFullPath(p.getFullPath());
		filePage(s).setFileName("none");
		click(button(s, IDialogConstants.FINISH_LABEL));
		assertFalse("the wizard stays open", s.isDisposed());
		assertEquals("Select a model", filePage(s).getErrorMessage());
		assertFalse(p.getFile("none").exists());
	}

	/** Opens the wizard plugin.xml registers under File > Import or Export on the selection. */
	static void fileWizard(boolean export, String id, Object selection, Step step) throws Exception {
		IWorkbenchWizard w = (export ? PlatformUI.getWorkbench().getExportWizardRegistry()
				: PlatformUI.getWorkbench().getImportWizardRegistry()).findWizard(id).createWizard();
		w.init(PlatformUI.getWorkbench(), new StructuredSelection(selection));
		// WizardDialog.open blocks until the dialog closes, so it is passed as the open action and
		// the step runs from modal's poll.
		modal(new WizardDialog(page().getWorkbenchWindow().getShell(), w)::open, step);
	}

	/** Two sent models, a_plh and b_plh, of a new project. */
	static IProject sent(String project) throws Exception {
		IProject p = project(project);
		// Both files go in one selection; the views list them with the dot made an underscore, as
		// a_plh and b_plh.
		popup("cysatro.actions.SendHMRModelToHeaRTAction", file(p, "a.plh", HMR), file(p, "b.plh", HMR));
		return p;
	}

	@Test
	public void sendToHeartListsBothModelsAndRemoveDropsOne() throws Exception {
		sent("heartSend");
		org.eclipse.swt.widgets.List list = view("cysatro.views.HeartView");
		assertTrue(Arrays.asList(list.getItems()).containsAll(Arrays.asList(label("a_plh"), label("b_plh"))));
		select(list, "b_plh");
		// Remove acts on the selection made just before, and only b_plh may disappear.
		click(button(list.getParent(), "Remove"));
		assertFalse(Arrays.asList(list.getItems()).contains(label("b_plh")));
		assertTrue(Arrays.asList(list.getItems()).contains(label("a_plh")));
	}

	@Test
	public void runShowsTheTablesAndTheTypedState() throws Exception {
		sent("heartRun");
		org.eclipse.swt.widgets.List list = view("cysatro.views.HeartView");
		select(list, "a_plh");
		modal(() -> click(button(list.getParent(), "Run")), s -> {
			// The first page lists the model's tables; the switch table appears with a leading
			// space.
			assertNotNull(find(s, org.eclipse.swt.widgets.List.class, l -> l.indexOf(" switch") >= 0));
			// Add with nothing selected adds no table.
			click(button(s, "<< Add"));
			assertEquals(1, ((HeaRTExecuteWizardPageTables) ((WizardDialog) s.getData()).getCurrentPage()).getTablesList().size());
			next(s);
			// The defined-state panel shows first, its radio selected, and stays shown on relayout.
			s.layout(true, true);
			find(s, Combo.class, Combo::isVisible).setText("[[power,off]]");
			next(s);
			String result = find(s, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).getText();
			assertTrue(result, result.contains("Updated value of atribute 'power' to 'off'"));
			// A state the model defines: its name is sent.
			click(button(s, IDialogConstants.BACK_LABEL));
			Combo states = find(s, Combo.class, c -> true);
			states.select(states.indexOf("dark"));
			states.notifyListeners(SWT.Selection, new Event());
			next(s);
			result = find(s, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).getText();
			assertTrue(result, result.contains("Updated value of atribute 'light' to 'off'"));
			// A new state: the value typed for power shows, and only typed values are sent.
			click(button(s, IDialogConstants.BACK_LABEL));
			button(s, "Use defined state").setSelection(false);
			click(button(s, "Define new state"));
			s.layout(true, true);
			Table table = find(s, Table.class, t -> t.isVisible() && t.getItemCount() == 2);
			TableItem power = Arrays.stream(table.getItems()).filter(i -> i.getText().equals("power")).findFirst().get();
			assertEquals("", power.getText(1));
			// With nothing typed, the empty state runs.
			next(s);
			result = find(s, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).getText();
			assertTrue(result, result.contains("New model state"));
			click(button(s, IDialogConstants.BACK_LABEL));
			((ViewerColumn) table.getColumn(1).getData("org.eclipse.jface.columnViewer")).getViewer().editElement("power", 1);
			Text value = find(table, Text.class, t -> true);
			value.setText("on");
			value.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals("on", power.getText(1));
			next(s);
			result = find(s, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).getText();
			assertTrue(result, result.contains("Updated value of atribute 'power' to 'on'") && !result.contains("light"));
			finish(s);
		});
	}

	@Test
	public void veryficationReportsEachModeOnceAndFinishes() throws Exception {
		sent("heartVerify");
		org.eclipse.swt.widgets.List list = view("cysatro.views.HeartView");
		select(list, "a_plh");
		modal(() -> click(button(list.getParent(), "Veryfication")), s -> {
			next(s);
			Tree tree = find(s, Tree.class, t -> true);
			// Going Back and Next again must not add a second result root or repeat a mode: each
			// pass expects one root with exactly the four modes.
			for (int visit = 0; visit < 2; visit++) {
				assertEquals(1, tree.getItemCount());
				List<String> modes = Arrays.asList("comp:OK", "contr:OK", "subs:OK", "redu:OK");
				for (TreeItem i : tree.getItem(0).getItems())
					assertTrue(i.getText(), modes.contains(i.getText()));
				assertEquals(4, tree.getItem(0).getItemCount());
				click(button(s, IDialogConstants.BACK_LABEL));
				next(s);
			}
			finish(s);
		});
		// A model with no comma in its text is parsed whole.
		popup("cysatro.actions.SendHMRModelToHeaRTAction", file(project("heartVerify"), "c.plh", "xschm s: [a] ==> [b].\n"));
		org.eclipse.swt.widgets.List again = view("cysatro.views.HeartView");
		select(again, "c_plh");
		modal(() -> click(button(again.getParent(), "Veryfication")), s -> {
			next(s);
			assertEquals(1, find(s, Tree.class, t -> true).getItemCount());
			finish(s);
		});
	}

	@Test
	public void exportAndImportRoundTripThroughHeart() throws Exception {
		IProject p = project("heartRoundTrip");
		IFile f = file(p, "rt.plh", HMR);
		fileWizard(true, "cysatro.wizards.HeaRTModelExportWizard", f, HeartTest::finish);
		org.eclipse.swt.widgets.List list = view("cysatro.views.HeartView");
		modal(() -> click(button(list.getParent(), "Import model")), s -> {
			finishWithoutModel(s, p);
			newFile(s, p, "rt.plh");
			finish(s);
		});
		assertEquals(HMR, new String(p.getFile("rt.plh.plh").getContents().readAllBytes()));
	}

	@Test
	public void generateTestsWritesTheModelsTestClass() throws Exception {
		IProject p = sent("heartTests");
		org.eclipse.swt.widgets.List list = view("cysatro.views.HeartViewForRBTest");
		modal(() -> click(button(list.getParent(), "Generate Tests")), s -> {
			finishWithoutModel(s, p);
			newFile(s, p, "a_plh");
			finish(s);
		});
		String java = new String(p.getFile("a_plhTest.java").getContents().readAllBytes());
		assertTrue(java, java.contains("public class a_plhTest"));
	}

	@Test
	public void refreshShowsCannotConnectWhenHeartIsDown() throws Exception {
		sent("heartDown");
		org.eclipse.swt.widgets.List list = view("cysatro.views.HeartView");
		String[] shown = list.getItems();
		int dead;
		// Port 0 picks a free port; the socket closes at the end of the block, leaving a port
		// nothing listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		Field instance = CysatroJHeroic.class.getDeclaredField("instance");
		instance.setAccessible(true);
		store.setValue("heartPort", dead);
		// The cached client is cleared after the port change so the refresh does not reuse the one
		// made for the earlier port; it is cleared again at the end for the tests that follow.
		instance.set(null, null);
		try {
			assertEquals("Cannot connect to HeaRT", modal(() -> click(button(list.getParent(), "Refresh List")), null));
			// A failed refresh leaves the list's items as they were.
			assertArrayEquals(shown, list.getItems());
		} finally {
			store.setToDefault("heartPort");
			instance.set(null, null);
		}
	}

	@Test
	public void serverErrorIsShownAndThrown() throws Exception {
		Exception[] thrown = new Exception[1];
		String shown = modal(() -> {
			try {
				// Model none was never sent, so the server answers with an error; the client must
				// both show it in a message box and throw it with the same message.
				CysatroJHeroic.getInstance().getUserModel(EJHeroicServerType.JHEROIC_HEART, USER, "none", "hmr", "[[all]]");
			} catch (Exception e) {
				thrown[0] = e;
			}
		}, null);
		assertNotNull(thrown[0]);
		assertEquals(thrown[0].getMessage(), shown);
		assertTrue(shown, shown.contains("none"));
	}
}
