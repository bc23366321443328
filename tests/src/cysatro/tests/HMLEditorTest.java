/*
 * Tests the HML editor, a multi-page HMLEditor whose nested HMLTextEditor holds a WST structured
 * XML document, on model.hml next to the bundle's hml.dtd. open stores the file and document in
 * fields; validate and the tests edit that document directly and read the resulting problem
 * markers. Menu actions are reached the way a user reaches them: the nested editor's context menu
 * for Format and Validate, and the workbench main menu for the HQed commands. Each validator rule
 * is checked by applying a String.replace to MODEL and comparing "line: message" lists.
 */
package cysatro.tests;

import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredPartitioning;
import org.junit.After;
import org.junit.Test;

import cysatro.editors.HMLEditor;
import cysatro.hml.editor.HMLTextEditor;

/**
 * The HML editor on a model beside the bundle's hml.dtd: XML document and content assist, Format
 * and Validate from its context menu, the HQed commands; then HMLValidator's rules.
 */
@SuppressWarnings("restriction")
public class HMLEditorTest {

	static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE hml SYSTEM \"hml.dtd\">\n"
			+ "<hml version=\"2.0\">\n"
			+ "<types>\n"
			+ "<type id=\"tpe_level\" base=\"symbolic\"><domain><value is=\"low\"/><value is=\"high\"/></domain></type>\n"
			+ "<type id=\"tpe_int\" base=\"numeric\"><domain><value from=\"0\" to=\"10\"/></domain></type>\n"
			+ "</types>\n"
			+ "<attributes>\n"
			+ "<attr id=\"attr_level\" type=\"tpe_level\" name=\"level\"/>\n"
			+ "<attr id=\"attr_temp\" type=\"tpe_int\" name=\"temp\"/>\n"
			+ "</attributes>\n"
			+ "<xtt>\n"
			+ "<table id=\"tab_1\">\n"
			+ "<rule id=\"rul_1\">\n"
			+ "<condition>\n<relation>\n<attref ref=\"attr_temp\"/>\n<set><value is=\"5\"/></set>\n</relation>\n</condition>\n"
			+ "<decision>\n<assign>\n<attref ref=\"attr_level\"/>\n<set><value is=\"high\"/></set>\n</assign>\n</decision>\n"
			+ "<link><tabref ref=\"tab_1\"/><rulref ref=\"rul_1\"/></link>\n"
			+ "</rule>\n</table>\n</xtt>\n</hml>\n";

	/** A project holding the bundle's hml.dtd, as the Cysatro project wizard makes it. */
	static IProject projectWithDtd(String name) throws Exception {
		// The DTD is copied from cfg/hml.dtd in the cysatro bundle only when the project lacks it;
		// IFile.create would fail on an existing file, so later tests reuse the same copy.
		IProject project = project(name);
		if (!project.getFile("hml.dtd").exists())
			project.getFile("hml.dtd").create(FileLocator.openStream(Platform.getBundle("cysatro"), new Path("cfg/hml.dtd"), false), true, null);
		return project;
	}

	private IFile file;
	private IDocument doc;

	private HMLTextEditor open(String text) throws Exception {
		file = file(projectWithDtd("hml"), "model.hml", text);
		// getEditor returns the nested text editor page of the multi-page HMLEditor.
		HMLTextEditor textEditor = (HMLTextEditor) ((HMLEditor) Workbench.open(file)).getEditor();
		// The document the provider holds for the input; tests change this, not the file, so edits
		// stay unsaved.
		doc = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		return textEditor;
	}

	@After
	public void close() {
		// Closes without saving; the model stays as open wrote it.
		page().closeAllEditors(false);
	}

	/** Picks the item of the nested editor's context menu, as a right click and a choice do. */
	static void contextMenu(HMLTextEditor textEditor, String label) {
		// Sending Show runs the menu's show listeners, as a right click does, so its items exist
		// before they are searched. Hide afterwards matches the menu closing. The label must match
		// the item text exactly.
		Menu menu = textEditor.getTextViewer().getTextWidget().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(label)).findFirst().orElse(null);
		assertNotNull(label + " in the context menu", item);
		item.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		dispatch();
	}

	/** Sets the text, runs Validate, returns "line: message" for each problem (0-based lines). */
	private List<String> validate(HMLTextEditor textEditor, String text) throws Exception {
		// Replaces the whole unsaved text; Validate then checks this text, not the file on disk.
		doc.set(text);
		contextMenu(textEditor, "Validate");
		List<String> found = new ArrayList<String>();
		// In the order the validator made them.
		IMarker[] markers = problems(file);
		// Marker ids are compared as longs to fix the order of the list returned.
		Arrays.sort(markers, Comparator.comparingLong(IMarker::getId));
		for (IMarker m : markers) {
			int start = m.getAttribute(IMarker.CHAR_START, -1);
			// Markers with no CHAR_START (-1) skip the line check and are reported with "-"
			// instead of a line.
			assertTrue("1-based line", start < 0 || m.getAttribute(IMarker.LINE_NUMBER, 0) == doc.getLineOfOffset(start) + 1);
			found.add((start < 0 ? "-" : String.valueOf(doc.getLineOfOffset(start))) + ": " + m.getAttribute(IMarker.MESSAGE, ""));
		}
		return found;
	}

	@Test
	public void opensAsXmlAndCompletesTheModelsIds() throws Exception {
		HMLTextEditor textEditor = open(MODEL);
		// The nested editor must hold a WST structured document, which is what the XML
		// partitioning below relies on.
		assertTrue("WST's XML document", doc instanceof IStructuredDocument);
		StyledText text = textEditor.getTextViewer().getTextWidget();
		// Polls for up to 3000 ms until the first character of the tag name in <types> has a
		// foreground colour.
		assertTrue("a tag name is coloured", waitFor(() -> text.getStyleRangeAtOffset(MODEL.indexOf("<types>") + 1) != null
				&& text.getStyleRangeAtOffset(MODEL.indexOf("<types>") + 1).foreground != null, 3000));
		String before = "<attref ref=\"attr_temp\"/>";
		// Empties the ref value of the condition's attref, leaving the cursor position inside ""
		// to complete.
		doc.replace(MODEL.indexOf(before), before.length(), "<attref ref=\"\"/>");
		// What Ctrl+Space shows there: the proposals of the editor's own content assistant.
		Method configuration = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
		configuration.setAccessible(true);
		IContentAssistant assistant = ((SourceViewerConfiguration) configuration.invoke(textEditor)).getContentAssistant(textEditor.getTextViewer());
		// The offset just inside the empty quotes of ref="".
		int offset = MODEL.indexOf(before) + "<attref ref=\"".length();
		// The structured partition at that offset picks which processor of the assistant answers.
		String partition = TextUtilities.getContentType(doc, IStructuredPartitioning.DEFAULT_STRUCTURED_PARTITIONING, offset, true);
		List<String> proposals = new ArrayList<String>();
		for (ICompletionProposal p : assistant.getContentAssistProcessor(partition).computeCompletionProposals(textEditor.getTextViewer(), offset))
			proposals.add(p.getDisplayString());
		// Exactly the two attribute ids, in this order; type, table and rule ids are not offered
		// for an attref.
		assertEquals(Arrays.asList("attr_level", "attr_temp"), proposals);
	}

	@Test
	public void formatAndValidateFromTheContextMenu() throws Exception {
		HMLTextEditor textEditor = open(MODEL);
		assertEquals(new ArrayList<String>(), validate(textEditor, MODEL));
		String missing = MODEL.replace("ref=\"attr_level\"", "ref=\"attr_none\"");
		assertEquals(Arrays.asList("22: Wrong reference:attr_none"), validate(textEditor, missing));
		// Save As leaves the HML editor on model.hml, so Validate finds no editor for the copy
		// and reads the copy itself.
		HeartTest.modal(textEditor::doSaveAs, s -> {
			find(s, Text.class, t -> t.getText().equals("model.hml")).setText("copy.hml");
			HeartTest.click(HeartTest.button(s, IDialogConstants.OK_LABEL));
		});
		// After Save As, the markers and the document to check are those of copy.hml.
		file = file.getProject().getFile("copy.hml");
		doc = textEditor.getInputDocument();
		assertEquals(Arrays.asList("22: Wrong reference:attr_none"), validate(textEditor, missing));

		// Removing every newline puts the whole model on one line. Format must break it up again,
		// putting each type element on its own line indented by two tabs.
		doc.set(MODEL.replace("\n", ""));
		contextMenu(textEditor, "Format");
		assertTrue(doc.get(), doc.get().contains("\n\t\t<type id=\"tpe_level\""));
	}

	@Test
	public void exportToHqedAndImportBringTheTextBack() throws Exception {
		open(MODEL);
		// Export sends the current text to HQed; Import must bring back exactly that text,
		// replacing "<hml/>".
		mainMenu("Cysatro", "Export to HQed");
		doc.set("<hml/>");
		mainMenu("Cysatro", "Import from HQed");
		assertEquals(MODEL, doc.get());
		page().closeAllEditors(false);
		// Once no HML editor is open, the Cysatro menu leaves the menu bar within 2000 ms.
		assertTrue("no Cysatro menu without an HML editor", waitFor(() -> !menuItem(menuBar(), "Cysatro").isPresent(), 2000));
	}

	private static Menu menuBar() {
		// The menu bar of the shell of the window holding the test page.
		return page().getWorkbenchWindow().getShell().getMenuBar();
	}

	private static Optional<MenuItem> menuItem(Menu menu, String label) {
		// Show lets the menu fill its items before the search. Labels have their '&' mnemonics
		// removed and match by prefix, so "Cysatro" also finds a longer label that starts with it.
		menu.notifyListeners(SWT.Show, new Event());
		dispatch();
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").startsWith(label)).findFirst();
	}

	/** Picks the item of the workbench's main menu, as a user does. */
	private static void mainMenu(String menu, String label) {
		// get() fails at once if the Cysatro menu is missing; a missing item fails the assertion
		// with its label.
		MenuItem item = menuItem(menuItem(menuBar(), menu).get().getMenu(), label).orElse(null);
		assertNotNull(label, item);
		assertTrue(label, item.isEnabled());
		item.notifyListeners(SWT.Selection, new Event());
		dispatch();
	}

	@Test
	public void validatorRules() throws Exception {
		HMLTextEditor textEditor = open(MODEL);
		assertEquals(Arrays.asList("16: Wrong reference:nothing", "26: Wrong reference:tab_9", "26: Wrong reference:rul_9"),
				validate(textEditor, MODEL.replace("ref=\"attr_temp\"", "ref=\"nothing\"")
						.replace("ref=\"tab_1\"", "ref=\"tab_9\"").replace("ref=\"rul_1\"", "ref=\"rul_9\"")));
		assertEquals(Arrays.asList("9: Wrong reference:tpe_none"), validate(textEditor, MODEL.replace("type=\"tpe_int\"", "type=\"tpe_none\"")));
		// With its domain removed, the symbolic type no longer limits values, so "high" passes and
		// no problem is reported.
		assertEquals(new ArrayList<String>(), validate(textEditor, MODEL.replace("<domain><value is=\"low\"/><value is=\"high\"/></domain>", "")));
		assertEquals(Arrays.asList("23: Value not in domain ff"), validate(textEditor, MODEL.replace("is=\"high\"/></set>", "is=\"medium\"/></set>")));
		assertEquals(Arrays.asList("17: Value not in domain ff"), validate(textEditor, MODEL.replace("is=\"5\"", "is=\"11\"")));
		// The upper bound 9223372036854775807 is Long.MAX_VALUE; 20 then falls inside the range
		// and the model is valid.
		assertEquals(new ArrayList<String>(), validate(textEditor, MODEL.replace("to=\"10\"", "to=\"9223372036854775807\"").replace("is=\"5\"", "is=\"20\"")));
		List<String> noDoctype = validate(textEditor, MODEL.replace("<!DOCTYPE hml SYSTEM \"hml.dtd\">\n", ""));
		// Without the DOCTYPE line, at least one message quotes the DOCTYPE line the file should
		// have.
		assertTrue(noDoctype.toString(), noDoctype.stream().anyMatch(p -> p.contains("<!DOCTYPE hml SYSTEM \"hml.dtd\">")));
	}
}
