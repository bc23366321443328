/*
 * Tests the HMR editor on model.plh in project "hmr". It covers problem markers from the context
 * menu's Validate and from edits, content-assist popups, Format from the Cysatro main menu, and
 * the Outline tree. openModel sets the editor and document fields that edit, messages,
 * runContextMenu and select use. close runs after each test: it closes editors without saving and
 * deletes the project's problem markers.
 */
package cysatro.tests;

import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.After;
import org.junit.Test;

import cysatro.Activator;

/**
 * The HMR editor on a *.plh file: markers on edit and from Validate, content assist, Format from
 * the Cysatro menu and the Outline view.
 */
public class HMREditorTest {

	/**
	 * A valid model: a symbolic type with three colours, a numeric type from 1 to 10, attributes c
	 * and s using them, the schema tab from c to s, and rule tab/1.
	 */
	static final String MODEL = "xtype [name: colour, base: symbolic, domain: [red, green, blue]].\n"
			+ "xtype [name: size, base: numeric, domain: [1 to 10]].\n"
			+ "xattr [name: c, class: simple, type: colour, comm: in].\n"
			+ "xattr [name: s, class: simple, type: size, comm: out].\n"
			+ "xschm tab: [c] ==> [s].\n"
			+ "xrule tab/1: [c eq red] ==> [s set 3].\n";

	private ITextEditor editor;
	private IDocument doc;

	private IFile openModel(String text) throws Exception {
		IFile file = file(project("hmr"), "model.plh", text);
		editor = (ITextEditor) open(file);
		// Fails unless *.plh opened in the editor registered under this id.
		assertEquals("cysatro.editors.HMREditor", editor.getSite().getId());
		// Tests edit this document directly; it is never saved.
		doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		return file;
	}

	@After
	public void close() throws Exception {
		page().closeAllEditors(false);
		// Markers of unsaved edits outlive the editor; the next test starts from the file alone.
		project("hmr").deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
	}

	/** Replaces the first occurrence of what with by, as a user types it. */
	private void edit(String what, String by) throws Exception {
		// Replaces only the first occurrence; if what is absent, indexOf gives -1 and the document
		// rejects the replace with an exception.
		doc.replace(doc.get().indexOf(what), what.length(), by);
		dispatch();
	}

	/**
	 * Joins each problem message followed by ';' ("" when there are none), checking each marker's
	 * 1-based line against its start offset.
	 */
	private String messages(IFile file) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (IMarker m : problems(file)) {
			sb.append(m.getAttribute(IMarker.MESSAGE, "")).append(';');
			assertEquals(doc.getLineOfOffset(m.getAttribute(IMarker.CHAR_START, 0)) + 1, m.getAttribute(IMarker.LINE_NUMBER, 0));
		}
		return sb.toString();
	}

	/** Runs the editor's context menu item with that contribution id. */
	private void runContextMenu(String id) {
		// The context menu is found on the StyledText that the editor returns as its Control
		// adapter; Show fills it before its items are read.
		Menu menu = ((StyledText) editor.getAdapter(Control.class)).getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (item.getData() instanceof IContributionItem && id.equals(((IContributionItem) item.getData()).getId())) {
				item.notifyListeners(SWT.Selection, new Event());
				menu.notifyListeners(SWT.Hide, new Event());
				return;
			}
		fail("no context menu item " + id);
	}

	@Test
	public void validateMarksErrorsAndEditsMarkAndClearThem() throws Exception {
		// The first attribute names the undefined type hue. Opening alone adds no markers;
		// Validate then reports hue and flags the rule that reads c.
		IFile file = openModel(MODEL.replace("type: colour", "type: hue"));
		assertEquals("", messages(file));
		runContextMenu("cysatro.hmr.context.validate");
		assertTrue(messages(file), messages(file).contains("hue"));
		assertTrue("the rule reading c", messages(file).contains("Not valid type"));
		// Restoring the type clears every marker without another Validate, so edits also
		// revalidate.
		edit("type: hue", "type: colour");
		assertEquals("", messages(file));
		// Dropping the size type's domain gives the mandatory-field message; putting it back
		// clears it.
		edit(", domain: [1 to 10]", "");
		assertTrue(messages(file), messages(file).contains("Field domain is mandatory.;"));
		edit("numeric]", "numeric, domain: [1 to 10]]");
		assertEquals("", messages(file));
	}

	@Test
	public void contentAssistInsideXtypeOffersItsFieldsAndValues() throws Exception {
		openModel(MODEL);
		ISourceViewer viewer = (ISourceViewer) editor.getAdapter(ITextOperationTarget.class);
		// Inside an xtype the field names are offered, and at a base value the two base kinds.
		assertEquals("[base:, desc:, domain:, length:, name:, ordered:, scale:]", proposals(viewer, doc.get().indexOf("name")));
		assertEquals("[numeric, symbolic]", proposals(viewer, doc.get().indexOf("symbolic")));
		// At the end of the text the predicate templates are offered, among them "xrule .".
		assertTrue(proposals(viewer, doc.getLength()).contains("xrule ."));
		// After a field name that ends the list its values; in an empty condition list the attributes;
		// after a condition's attribute, in a rule with no number, the operators.
		edit("base: symbolic, domain: [red, green, blue]", "base");
		// With the list reduced to "[name: colour, base]", offset +4 is just after "base", where
		// the base values are offered.
		assertEquals("[numeric, symbolic]", proposals(viewer, doc.get().indexOf("base]") + 4));
		edit("[c eq red]", "[]");
		// Offset +1 is between the brackets of the emptied condition list, where attributes c and
		// s are offered.
		assertEquals("[c, s]", proposals(viewer, doc.get().indexOf("[]") + 1));
		edit("tab/1: []", "tab: [c eq red]");
		// The rule now has no number; +3 is the start of "eq", just after the condition's
		// attribute.
		assertEquals("[eq, gt, in, lt, set]", proposals(viewer, doc.get().indexOf("[c eq") + 3));
	}

	/** The proposals that Ctrl+Space shows at the offset, sorted. */
	private static String proposals(ISourceViewer viewer, int offset) {
		viewer.setSelectedRange(offset, 0);
		// Runs the same operation as Ctrl+Space at the chosen offset.
		viewer.getTextOperationTarget().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
		dispatch();
		List<String> shown = new ArrayList<>();
		// The popup is found as a visible child shell of the editor's shell whose first child is a
		// Table. Each one is closed after its rows are read, so the next call sees only its own
		// popup.
		for (Shell shell : viewer.getTextWidget().getShell().getShells())
			if (shell.isVisible() && shell.getChildren().length > 0 && shell.getChildren()[0] instanceof Table) {
				Table table = (Table) shell.getChildren()[0];
				for (int i = 0; i < table.getItemCount(); i++)
					shown.add(table.getItem(i).getText());
				shell.close();
			}
		dispatch();
		shown.sort(null);
		return shown.toString();
	}

	@Test
	public void formatFromTheCysatroMenuUsesTheHmrIndent() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Reset in the finally right after opening. Format below still indents by four spaces.
		store.setValue("hmrSpacesPertTab", 4);
		try {
			openModel("xtype [name: size, base: numeric,\n  domain: [1 to 10]].\n% a comment\n"
					+ "xschm  tab:\n   [c]   ==> [s].\nxrule tab/1: [c eq red] ==> [s set 3].\n");
		} finally {
			store.setToDefault("hmrSpacesPertTab");
		}
		// The Cysatro menu comes from the workbench window's menu bar. The menu and its format
		// item come wrapped in SubContributionItems, and the action inside is run directly.
		IMenuManager menu = (IMenuManager) ((SubContributionItem) ((WorkbenchWindow) editor.getSite()
				.getWorkbenchWindow()).getMenuBarManager().find("cysatro.hmr.menu")).getInnerItem();
		IContributionItem format = ((SubContributionItem) menu.find("cysatro.hmr.format")).getInnerItem();
		((ActionContributionItem) format).getAction().run();
		// Expected after Format: the spaces after colons go, the xtype and the rule are broken
		// over lines indented by four spaces, the schema is joined onto one line, and the comment
		// line stays.
		assertEquals("\nxtype [name:size,\n    base:numeric,\n    domain:[1 to 10]\n  ].\n% a comment\n"
				+ "xschm tab: [c] ==> [s].\nxrule tab/1:\n    [c eq red]\n    ==>\n    [s set 3].\n", doc.get());
		// Format on a selection that holds part of a rule leaves that text as it is.
		String formatted = doc.get();
		editor.selectAndReveal(formatted.indexOf("xrule"), "xrule tab/1:".length());
		((ActionContributionItem) format).getAction().run();
		// The selection covers only "xrule tab/1:", and the document is unchanged.
		assertEquals(formatted, doc.get());
	}

	@Test
	public void outlineGroupsDefinitionsAndSelectsTheirText() throws Exception {
		openModel(MODEL);
		// Shows the Outline so the editor's outline page builds its tree.
		page().showView("org.eclipse.ui.views.ContentOutline");
		dispatch();
		Tree tree = (Tree) ((ContentOutlinePage) editor.getAdapter(IContentOutlinePage.class)).getControl();
		List<String> groups = new ArrayList<>();
		TreeItem size = null;
		for (TreeItem group : tree.getItems()) {
			// An Expand event for each group, as a click on its arrow sends, before its children
			// are read.
			Event e = new Event();
			e.item = group;
			tree.notifyListeners(SWT.Expand, e);
			List<String> names = new ArrayList<>();
			for (TreeItem item : group.getItems()) {
				names.add(item.getText());
				if (item.getText().equals("size"))
					size = item;
			}
			names.sort(null);
			groups.add(group.getText() + names);
		}
		groups.sort(null);
		// Groups sorted by label with their sorted children. The rule and the schema both appear
		// as " tab", with a leading space.
		assertEquals("[__hrm_attribute_definition[c, s], __hrm_rule_definition[ tab], "
				+ "__hrm_t_schema_definition[ tab], __hrm_type_definition[colour, size]]", groups.toString());
		tree.setSelection(size);
		Event e = new Event();
		e.item = size;
		// Selecting the size node selects the whole xtype for size, from "xtype [name: size" to
		// the closing "].".
		tree.notifyListeners(SWT.Selection, e);
		dispatch();
		String selected = ((ITextSelection) editor.getSelectionProvider().getSelection()).getText();
		assertTrue(selected, selected.startsWith("xtype [name: size") && selected.endsWith("]."));
		// An edit shows in the outline, whose nodes then select the text where it now stands.
		edit("xtype [name: size", "xtype [name: mass, base: numeric, domain: [1 to 5]].\nxtype [name: size");
		assertTrue(select(tree, "mass").startsWith("xtype [name: mass"));
		edit("name: mass", "name: weight");
		assertTrue(select(tree, "weight").startsWith("xtype [name: weight"));
		// After the insert and the rename, size's node still selects size's full text at its new
		// place.
		selected = select(tree, "size");
		assertTrue(selected, selected.startsWith("xtype [name: size") && selected.endsWith("]."));
	}

	/** Selects the outline node with that label, as a click does; returns the text it selects. */
	private String select(Tree tree, String label) {
		// Expands each group and clicks the first child with that exact label; the returned
		// selection text is what the editor selected.
		for (TreeItem group : tree.getItems()) {
			Event e = new Event();
			e.item = group;
			tree.notifyListeners(SWT.Expand, e);
			for (TreeItem item : group.getItems())
				if (item.getText().equals(label)) {
					tree.setSelection(item);
					e.item = item;
					tree.notifyListeners(SWT.Selection, e);
					dispatch();
					return ((ITextSelection) editor.getSelectionProvider().getSelection()).getText();
				}
		}
		// A missing node returns this text instead of failing, so the caller's assertion shows
		// which label was missing.
		return "no node " + label;
	}
}
