/*
 * Drives the ARD text editor through its StyledText as a user would, then reads back problem
 * markers, completion proposals, the Outline tree, style colours or the resulting text. open
 * creates model.ard in project "ard" and sets the file, editor and text fields, so every test
 * calls it before the helpers type, menu or problemMessages. close runs after each test: it drops
 * unsaved edits and restores the spaces-per-tab preference that the Format test changes. The Split
 * wizard test queues its UI script with asyncExec before the menu action opens the dialog, so the
 * script runs while that action is still waiting on the dialog.
 */
package cysatro.tests;

import static cysatro.tests.Workbench.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.After;
import org.junit.Test;

import cysatro.Activator;
import cysatro.ard.editor.ARDCompletionProcessor;
import cysatro.ard.editor.ARDTextEditor;
import cysatro.ui.preferences.ARDSyntaxPreferencePage;

/**
 * The ARD editor that plugin.xml registers for *.ard, used as a user does: typing, content assist,
 * the Outline view, the Cysatro menu's Format and Split wizard, the problem markers and colours.
 */
public class ARDEditorTest {

	/**
	 * Declares two attributes, time and temp, and nothing else. Tests append predicates after it,
	 * so ATTS.length() is the offset where the declarations end.
	 */
	private static final String ATTS = "ard_att_add(time).\nard_att_add(temp).\n";

	/**
	 * Set by open for the current test; the helpers below depend on all three.
	 */
	private IFile file;
	private ARDTextEditor editor;
	private StyledText text;

	@After
	public void close() {
		// false means no save prompt and no save, so text typed in a test never reaches model.ard
		// on disk.
		page().closeAllEditors(false);
		// formatLaysOutPredicatesWithTheSpacesPerTab sets this key to 2; resetting it here keeps
		// later Format runs on the default.
		Activator.getDefault().getPreferenceStore().setToDefault("ardSpacesPertTab");
	}

	private void open(String content) throws Exception {
		file = file(project("ard"), "model.ard", content);
		editor = (ARDTextEditor) Workbench.open(file);
		// Fails if *.ard opened in any editor other than the one registered under this id.
		assertEquals("cysatro.editors.ARDEditor", editor.getSite().getId());
		// The widget comes from the source viewer that the editor returns as its
		// ITextOperationTarget adapter; typing and colour checks work on this widget.
		text = ((ISourceViewer) editor.getAdapter(ITextOperationTarget.class)).getTextWidget();
	}

	/** Types at the offset (at the end when -1), replacing length characters. */
	private void type(int offset, int length, String s) {
		// With offset -1 both ends become getCharCount(), an empty selection at the end, so insert
		// appends. For example, type(10, 3, "x") selects 10..13 and replaces those 3 characters
		// with x.
		text.setSelection(offset < 0 ? text.getCharCount() : offset, (offset < 0 ? text.getCharCount() : offset) + length);
		text.insert(s);
		// Moves the caret to selection start plus the inserted length, just after the new text, as
		// typing leaves it.
		text.setCaretOffset(text.getSelection().x + s.length());
		// Lets queued UI work run before the caller checks markers or the outline.
		dispatch();
	}

	/**
	 * Returns the messages of the file's problem markers in the order problems gives them, and
	 * checks each marker's stored line against its start offset.
	 */
	private List<String> problemMessages() throws Exception {
		List<String> result = new ArrayList<String>();
		for (IMarker m : problems(file)) {
			result.add(m.getAttribute(IMarker.MESSAGE, ""));
			// The Problems view's line is 1-based.
			assertEquals(text.getLineAtOffset(m.getAttribute(IMarker.CHAR_START, 0)) + 1, m.getAttribute(IMarker.LINE_NUMBER, 0));
		}
		return result;
	}

	/** Runs the action of the editor's Cysatro menu, as a click on it does. */
	private void menu(String id) {
		// The item is looked up by path under the Cysatro menu of the editor's own action bars,
		// e.g. "cysatro.ard.menu/cysatro.ard.format".
		IContributionItem item = editor.getEditorSite().getActionBars().getMenuManager()
				.findUsingPath("cysatro.ard.menu/" + id);
		// An item found wrapped in a SubContributionItem holds the ActionContributionItem inside
		// it; the cast below needs the unwrapped one.
		if (item instanceof SubContributionItem)
			item = ((SubContributionItem) item).getInnerItem();
		((ActionContributionItem) item).getAction().run();
		dispatch();
	}

	/**
	 * Markers change on each edit, with no save. Appending a dependency on the undeclared pressure
	 * gives one problem, and naming temp clears it. Deleting the closing '.' gives the
	 * missing-period problem, and typing it back clears that too.
	 */
	@Test
	public void markersFollowEveryEdit() throws Exception {
		open(ATTS);
		assertEquals("[]", problemMessages().toString());
		type(-1, 0, "ard_depend_add([time],[pressure]).");
		assertEquals("[Attribute pressuredoes no exist]", problemMessages().toString());
		// indexOf finds "pressure" and length 8 covers exactly that word, so it becomes temp.
		type(text.getText().indexOf("pressure"), 8, "temp");
		assertEquals("[]", problemMessages().toString());
		// getCharCount() - 1 with length 1 removes the last character, the '.' that ends the
		// appended predicate.
		type(text.getCharCount() - 1, 1, "");
		assertEquals("[Last predicate must be ended by '.']", problemMessages().toString());
		type(-1, 0, ".");
		assertEquals("[]", problemMessages().toString());
	}

	@Test
	public void typingAnOpeningBracketProposesTheDeclaredAttributes() throws Exception {
		open(ATTS);
		type(-1, 0, "ard_depend_add");
		// A KeyDown carrying '(' as both character and key code, sent straight to the widget's
		// listeners as a key press would be.
		Event e = new Event();
		e.character = '(';
		e.keyCode = '(';
		text.notifyListeners(SWT.KeyDown, e);
		final List<String> proposals = new ArrayList<String>();
		// Polls for up to 5000 ms. Each poll empties the list and refills it from the Table rows
		// that are direct children of a visible shell, which is where the proposal popup keeps its
		// rows.
		assertTrue(waitFor(() -> {
			proposals.clear();
			for (Shell s : Display.getCurrent().getShells())
				if (s.isVisible())
					for (Control c : s.getChildren())
						if (c instanceof Table)
							for (TableItem i : ((Table) c).getItems())
								proposals.add(i.getText());
			return !proposals.isEmpty();
		}, 5000));
		assertTrue(text.getText().endsWith("ard_depend_add("));
		// A null comparator sorts by natural order, so the check does not depend on the order the
		// popup shows them in.
		proposals.sort(null);
		assertEquals("[[temp], [time]]", proposals.toString());
	}

	@Test
	public void splitProposalsFollowItsFirstArgument() throws Exception {
		open(ATTS);
		ISourceViewer viewer = (ISourceViewer) editor.getAdapter(ITextOperationTarget.class);
		// right after a complete first argument, its attributes are offered as one group each
		type(-1, 0, "ard_split([time,temp]");
		// Asks a new processor directly, at the end of the text, instead of opening the popup.
		// With "ard_split([time,temp]" typed, the first proposal lists each attribute as its own
		// group.
		ICompletionProposal[] proposals = new ARDCompletionProcessor().computeCompletionProposals(viewer, text.getCharCount());
		assertNotNull(proposals);
		assertEquals("[[time],[temp]]", proposals[0].getDisplayString());
		// an empty first argument is no list to split: no proposals
		type(ATTS.length(), text.getCharCount() - ATTS.length(), "ard_split(,");
		assertNull(new ARDCompletionProcessor().computeCompletionProposals(viewer, text.getCharCount()));
	}

	@Test
	public void formatLaysOutPredicatesWithTheSpacesPerTab() throws Exception {
		// Set before open. close resets it afterwards.
		Activator.getDefault().getPreferenceStore().setValue("ardSpacesPertTab", 2);
		open("ard_att_add( time ) .ard_att_add(temp).\n\nard_depend_add( [time],\n [temp]).\n");
		menu("cysatro.ard.format");
		// Expected after Format: the blank line, the spaces inside the parentheses and the break
		// inside the arguments are gone; each predicate is on its own line indented by two spaces;
		// the text starts with a newline and has no final one.
		assertEquals("\n  ard_att_add(time).\n  ard_att_add(temp).\n  ard_depend_add([time],[temp]).", text.getText());
	}

	@Test
	public void outlineListsThePredicatesAndSelectsTheirText() throws Exception {
		open(ATTS);
		// showView returns the Outline view; its current page belongs to the active ARD editor,
		// and that page's control is a Tree.
		ContentOutline outline = (ContentOutline) page().showView(IPageLayout.ID_OUTLINE);
		dispatch();
		Tree tree = (Tree) outline.getCurrentPage().getControl();
		// One item for each of the two declarations in ATTS.
		assertEquals(2, tree.getItemCount());
		// The prepended comment line adds no item, while the two-line dependency adds a third. Its
		// label has no line break and no final '.', but the text it selects keeps the break.
		type(0, 0, "% time\n");
		type(-1, 0, "ard_depend_add([time],\n[temp]).");
		assertEquals(3, tree.getItemCount());
		TreeItem item = tree.getItem(2);
		assertEquals("ard_depend_add([time],[temp])", item.getText());
		tree.setSelection(item);
		tree.notifyListeners(SWT.Selection, new Event());
		ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
		assertEquals("ard_depend_add([time],\n[temp])", selection.getText());
	}

	@Test
	public void commentColouringEndsWithItsLine() throws Exception {
		// A split predicate with a comment line before it and between each of its arguments.
		open("% split\nard_split([time,temp],\n% parts\n[[time],[temp]],\n% deps\n[]).\n");
		// A condition that never holds makes waitFor use its whole 300 ms, giving the colouring
		// time to apply; the result is ignored.
		waitFor(() -> false, 300);
		Color comment = ARDSyntaxPreferencePage.getTextAttribute("Comment").getForeground();
		String t = text.getText();
		// Colouring covers the whole comment line, including "deps" inside "% deps". The code on
		// the following lines, "ard_split" and "[[time]", keeps another colour, so the comment
		// colour ends with its line.
		assertEquals(comment, text.getStyleRangeAtOffset(t.indexOf("% parts")).foreground);
		assertEquals(comment, text.getStyleRangeAtOffset(t.indexOf("deps")).foreground);
		assertNotEquals(comment, text.getStyleRangeAtOffset(t.indexOf("ard_split")).foreground);
		assertNotEquals(comment, text.getStyleRangeAtOffset(t.indexOf("[[time]")).foreground);
	}

	private static void click(Control c) {
		// A bare Selection event, which is what a button press sends to its listeners.
		c.notifyListeners(SWT.Selection, new Event());
		dispatch();
	}

	/** Presses the Split wizard's canvas at the point, as a left click does. */
	private static void press(Control canvas, org.eclipse.draw2d.geometry.Point p) {
		// MouseDown then MouseUp at the same point with button 1, a left click with no drag.
		Event e = new Event();
		e.x = p.x;
		e.y = p.y;
		e.button = 1;
		canvas.notifyListeners(SWT.MouseDown, e);
		canvas.notifyListeners(SWT.MouseUp, e);
	}

	/** Connects the from block of the Split wizard's left column to the to block of its right one. */
	private static void connect(org.eclipse.draw2d.FigureCanvas canvas, String from, String to) {
		// Two passes over the canvas figures. Pass 0 presses the block named from with x < 100
		// (left column); pass 1 presses the block named to with x >= 100 (right column). For
		// example, connect(canvas, "time", "temp") clicks the left time block, then the right temp
		// block. The list is copied so that figures a press adds or removes don't change the list
		// being walked.
		for (int i = 0; i < 2; i++)
			for (Object o : new ArrayList<Object>(canvas.getContents().getChildren())) {
				if (!(o instanceof cysatro.ui.wizards.ARDAttribBlock))
					continue;
				cysatro.ui.wizards.ARDAttribBlock b = (cysatro.ui.wizards.ARDAttribBlock) o;
				if (b.getAttribName().equals(i == 0 ? from : to) && (b.getLocation().x < 100) == (i == 0))
					press(canvas, b.getLocation().getTranslated(5, 5));
			}
	}

	/** How many blocks of the attribute the left column of the Split wizard's canvas holds. */
	private static long lefts(org.eclipse.draw2d.FigureCanvas canvas, String att) {
		// Counts ARDAttribBlock figures named att with x < 100, the same left-column test connect
		// uses.
		return new ArrayList<Object>(canvas.getContents().getChildren()).stream().filter(o -> o instanceof cysatro.ui.wizards.ARDAttribBlock
				&& ((cysatro.ui.wizards.ARDAttribBlock) o).getAttribName().equals(att) && ((cysatro.ui.wizards.ARDAttribBlock) o).getLocation().x < 100).count();
	}

	@Test
	public void splitWizardFinishInsertsThePredicateBuiltOnItsPages() throws Exception {
		// Adds a third attribute, Sensor, and a finalize of Sensor into time and temp. This gives
		// the split wizard a list to choose in its combo.
		open(ATTS + "ard_att_add('Sensor').\nard_finalize(['Sensor'],[time,temp]).\n");
		// The caret goes to the end, where Finish inserts the predicate; the final check reads the
		// text from this offset.
		int caret = text.getCharCount();
		text.setCaretOffset(caret);
		// The queued script can't throw into the test method, so it stores any failure here. The
		// test rethrows it once the menu action returns.
		final Throwable[] failure = new Throwable[1];
		// The script is queued now and runs inside the wizard dialog's event loop, opened by menu
		// below. It ends the dialog either with Finish or, on failure, by closing the shell, and
		// either way the menu action returns.
		Display.getCurrent().asyncExec(() -> {
			Shell shell = null;
			// The wizard's shell is the one whose data is a WizardDialog.
			for (Shell s : Display.getCurrent().getShells())
				if (s.getData() instanceof WizardDialog)
					shell = s;
			try {
				// Only one Combo is expected on page 1; picking item 0 and firing Selection
				// chooses the list to split.
				Combo combo = find(shell, Combo.class, x -> true);
				combo.select(0);
				combo.notifyListeners(SWT.Selection, new Event());
				// page 2 shows before any group is made
				click(find(shell, Button.class, b -> b.getText().equals("&Next >")));
				org.eclipse.draw2d.FigureCanvas canvas = find(shell, org.eclipse.draw2d.FigureCanvas.class, x -> true);
				// Before any group is made, page 2 still draws time, once, in the left column.
				assertEquals(1, lefts(canvas, "time"));
				click(find(shell, Button.class, b -> b.getText().equals("< &Back")));
				org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class, x -> true);
				Tree groups = find(shell, Tree.class, x -> true);
				// Each pass adds a group, selects it as tree item i, selects the list's first
				// entry and moves it in with ">>>". The final text shows the two groups as [time]
				// and [temp].
				for (int i = 0; i < 2; i++) {
					click(find(shell, Button.class, b -> b.getText().equals("Add group")));
					groups.setSelection(groups.getItem(i));
					list.setSelection(0);
					list.notifyListeners(SWT.Selection, new Event());
					click(find(shell, Button.class, b -> b.getText().equals(">>>")));
				}
				// canvas is the FigureCanvas found on the first visit to page 2; the test keeps
				// using that same object after Back and Next.
				click(find(shell, Button.class, b -> b.getText().equals("&Next >")));
				// on page 2, time in the left column, then temp in the right column
				connect(canvas, "time", "temp");
				click(find(shell, Button.class, b -> b.getText().equals("< &Back")));
				click(find(shell, Button.class, b -> b.getText().equals("&Next >")));
				// back on page 2, each attribute is drawn once a column and the old connection is gone
				assertEquals(1, lefts(canvas, "time"));
				assertFalse(canvas.getContents().getChildren().stream().anyMatch(o -> o instanceof org.eclipse.draw2d.PolylineConnection));
				// time -> time, removed by a click on it
				connect(canvas, "time", "time");
				// Validating the layout first gives each connection its real points, so the press
				// below hits the line's midpoint.
				canvas.getLightweightSystem().getUpdateManager().performValidation();
				// Presses the middle of each connection drawn so far; at this point that is only
				// time -> time, and the press removes it.
				for (Object o : new ArrayList<Object>(canvas.getContents().getChildren()))
					if (o instanceof org.eclipse.draw2d.PolylineConnection)
						press(canvas, ((org.eclipse.draw2d.PolylineConnection) o).getPoints().getMidpoint());
				connect(canvas, "time", "temp");
				click(find(shell, Button.class, b -> b.getText().equals("&Finish")));
			} catch (Throwable t) {
				failure[0] = t;
				// Closing the shell ends the dialog, so the menu action returns and the stored
				// failure is thrown.
				shell.close();
			}
		});
		menu("cysatro.ard.split");
		// Wrapped in an AssertionError so the failure inside the dialog fails this test.
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		// page 1 split [time,temp] into [time] and [temp]; page 2 drew time -> temp
		assertEquals("\n     ard_split(\n          [time, temp],\n          [\n               [time], [temp]\n"
				+ "          ],\n          [\n               [[time], [temp]]\n          ]\n     ), ",
				text.getText().substring(caret));
	}
}
