/*
 * Opens each plugin preference page from the workbench preference dialog without blocking, finds
 * fields by the values they show and changes them by firing the events a user would cause.
 * Settings are checked in the plugin's preference store after performOk or after immediate
 * validation, and changed keys are returned to their defaults so later tests see the initial
 * values.
 */
package cysatro.tests;

import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import cysatro.Activator;
import cysatro.ui.preferences.CysatroPreferencePage;

/**
 * The preference pages open from the workbench's preference dialog, show the initializer's
 * defaults and store what is set on them; the perspectives open.
 */
public class PreferencesTest {

	/**
	 * Ids below cysatro.preferences.; each page's class name is expected to end with its id.
	 */
	private static final String[] PAGES = { "CysatroPreferencePage", "ARDPreferencePage",
			"ARDSyntaxPreferencePage", "HMLPreferencePage", "HMLSyntaxPreferencePage", "HMRSyntaxPreferencePage" };

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	private PreferenceDialog open(String page) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "cysatro.preferences." + page, null, null);
		// Not blocking on open lets the test reach the dialog's widgets directly, without modal's
		// polling.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The first text field of the page whose current value is the given one. */
	private static Text findText(Control c, String value) {
		return find(c, Text.class, t -> t.getText().equals(value));
	}

	/**
	 * Types the text into the field and leaves it, as a user does: a field editor takes the value
	 * on key release or when the focus goes.
	 */
	private static void type(Text field, String text) {
		field.setText(text);
		field.notifyListeners(SWT.KeyUp, new Event());
		field.notifyListeners(SWT.FocusOut, new Event());
	}

	@Test
	public void everyPageOpensFromThePreferenceDialog() {
		for (String id : PAGES) {
			PreferenceDialog dialog = open(id);
			// The dialog opens on the page named by the id, so getSelectedPage returns that page.
			IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
			assertNotNull(id, page);
			assertTrue(id, page.getClass().getName().endsWith(id));
			assertNotNull(id, page.getControl());
			dialog.close();
		}
	}

	@Test
	public void pagesShowDefaultsAndStoreWhatIsSet() {
		PreferenceDialog dialog = open("ARDPreferencePage");
		Text spaces = findText(((IPreferencePage) dialog.getSelectedPage()).getControl(), "5");
		assertNotNull("ARD spaces per tab shows the default 5", spaces);
		// setText alone fires no event, yet performOk reads the field, so 3 is stored.
		spaces.setText("3");
		assertTrue(((IPreferencePage) dialog.getSelectedPage()).performOk());
		assertEquals(3, store.getInt("ardSpacesPertTab"));
		// Restore Defaults, pressed again, still shows the default.
		for (int press = 0; press < 2; press++)
			click(findButton(dialog.getShell(), SWT.PUSH, "Restore &Defaults"), false);
		assertEquals("5", spaces.getText());
		assertTrue(((IPreferencePage) dialog.getSelectedPage()).performOk());
		dialog.close();
		assertEquals(5, store.getInt("ardSpacesPertTab"));

		dialog = open("CysatroPreferencePage");
		Text port = findText(((IPreferencePage) dialog.getSelectedPage()).getControl(), "8090");
		assertNotNull("HeaRT port shows the default 8090", port);
		// 80x is typed with events so the field editor's validation runs and marks the page
		// invalid.
		type(port, "80x");
		assertFalse("a port that is not a number", ((IPreferencePage) dialog.getSelectedPage()).isValid());
		type(port, "9999");
		assertTrue(((IPreferencePage) dialog.getSelectedPage()).isValid());
		assertTrue(((IPreferencePage) dialog.getSelectedPage()).performOk());
		dialog.close();
		assertEquals(9999, store.getInt("heartPort"));
		// Reset so the port change does not carry into other tests.
		store.setToDefault("heartPort");

		// A syntax page: Bold on its first element (Comment) is stored, Restore Defaults takes it back.
		for (String page : new String[] { "ARDSyntaxPreferencePage", "HMRSyntaxPreferencePage", "HMLSyntaxPreferencePage" }) {
			dialog = open(page);
			Control control = ((IPreferencePage) dialog.getSelectedPage()).getControl();
			// The first check box with no label is taken as Bold for the first element, Comment.
			Button bold = findButton(control, SWT.CHECK, "");
			assertFalse(page, bold.getSelection());
			click(bold, true);
			assertTrue(((IPreferencePage) dialog.getSelectedPage()).performOk());
			// The key uses the page's first three letters, e.g. ARDSyntaxPreferencePage gives
			// ARD_PREF_CommentStyle.
			String key = page.substring(0, 3) + "_PREF_CommentStyle";
			assertEquals(page, SWT.BOLD, store.getInt(key));
			click(findButton(dialog.getShell(), SWT.PUSH, "Restore &Defaults"), false);
			assertFalse(page, bold.getSelection());
			assertTrue(((IPreferencePage) dialog.getSelectedPage()).performOk());
			assertEquals(page, 0, store.getInt(key));
			dialog.close();
		}
	}

	private static Button findButton(Control c, int style, String text) {
		// Matches any of the given style bits and the exact label, mnemonic ampersand included.
		return find(c, Button.class, b -> (b.getStyle() & style) != 0 && b.getText().equals(text));
	}

	private static void click(Button button, boolean selection) {
		// Sets the state explicitly, unlike HeartTest's click, so a box can be cleared as well as
		// ticked.
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void cysatroPageChecksTheVardaDirectory() throws Exception {
		PreferenceDialog dialog = open("CysatroPreferencePage");
		CysatroPreferencePage page = (CysatroPreferencePage) dialog.getSelectedPage();
		// A new temporary directory holds nothing, so it fails the Varda directory check.
		File empty = Files.createTempDirectory("novarda").toFile();
		Text path = findText(page.getControl(), store.getString("vardaPath"));
		type(path, empty.getPath());
		assertFalse(page.isValid());
		assertEquals("Wrong Varda Directory", page.getErrorMessage());
		// cysatro.root is a system property given to the test run; stubs/varda beneath it passes
		// the check.
		File varda = new File(System.getProperty("cysatro.root"), "stubs/varda");
		type(path, varda.getPath());
		assertTrue(page.isValid());
		// A valid path reaches the store at once, before any performOk.
		assertEquals(varda.getPath(), store.getString("vardaPath"));
		// A valid directory chosen while a port is not a number keeps the page invalid.
		type(findText(page.getControl(), "8090"), "80x");
		type(path, empty.getPath());
		type(path, varda.getPath());
		// Choosing a good directory again must not clear the port field's error, and the invalid
		// port never reaches the store.
		assertFalse(page.isValid());
		assertEquals(8090, store.getInt("heartPort"));
		dialog.close();
	}

	@Test
	public void perspectivesOpen() throws Exception {
		IWorkbench wb = PlatformUI.getWorkbench();
		for (String id : new String[] { "cysatro.perspectives.CysatroPerspective",
				"cysatro.perspectives.RuleBasedTestingPerspective" }) {
			// Each perspective must become the active one once it is shown.
			wb.showPerspective(id, wb.getActiveWorkbenchWindow());
			assertEquals(id, wb.getActiveWorkbenchWindow().getActivePage().getPerspective().getId());
		}
	}
}
