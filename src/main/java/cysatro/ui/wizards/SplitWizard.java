/*
 * Builds an ard_split(...) call and inserts it into an editor document at the cursor. The
 * constructor parses the document from the start up to the cursor, so both pages are offered the
 * attributes known before the insertion point. The first page gives the first two arguments, and
 * the second page's connections between attribute blocks become the third. performFinish formats
 * the text and inserts it without replacing anything.
 */
package cysatro.ui.wizards;

import cysatro.ard.formatter.ARDSplitPredicateFormattingStrategy;
import cysatro.ard.parser.ARDCodeParser;

import java.util.List;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard for predicate ard_split.
 * It allows user to choose attributes and generate their order.
 * 
 */
public class SplitWizard extends Wizard {
	
	private String []attributes;
	private IDocument doc;
	private int cursorPos;
	private SplitWizardPage1 page1;
	private SplitWizardPage2 page2;
	private ARDCodeParser parser;
	
	public SplitWizard(IDocument doc, int cursorPos) {
		this.doc = doc;
		this.cursorPos = cursorPos;
		
		// Must run before addPages, which reads the attribute lists from the parser.
		parser = new ARDCodeParser(doc);
		parser.parse(0, cursorPos);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		this.setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		
		page1 = new SplitWizardPage1("Split1", parser.getAttributesToSplit());
		addPage(page1);
		
		page2 = new SplitWizardPage2("Split2", parser.getAttributes());
		addPage(page2);
		
		super.addPages();
	}

	/**
	 * For connections A→B and A→C this gives "[[[A],[B]],\n[[A],[C]]]"; with no connections it
	 * gives "[]".
	 */
	private String generateArg3() {
		List<PolylineConnection> list = page2.getConnectionsList();
		String argProposal = "[";
		
		for (PolylineConnection conn: list) {
			
			// Assumes both anchors belong to ARDAttribBlock figures.
			ARDAttribBlock source = (ARDAttribBlock)conn.getSourceAnchor().getOwner();
			ARDAttribBlock target = (ARDAttribBlock)conn.getTargetAnchor().getOwner();
		
			argProposal += "[[" + source.getAttribName() + "],[" + target.getAttribName() + "]],\n";
		}
		
		// strip the trailing ",\n" of the last entry
		if (!list.isEmpty())
			argProposal = argProposal.substring(0, argProposal.length()-2);
		argProposal += "]";
		
		return argProposal;
	}
	
	@Override
	public boolean performFinish() {
		// For example, arg1 "t" and arg2 "a,b" give "ard_split(t,[a,b],<arg3>),", with a trailing
		// comma.
		String splitResult = "ard_split(" + page1.getResArg1() + ",[" + page1.getResArg2() + "]," + generateArg3() + "),";
		ARDSplitPredicateFormattingStrategy formatter = new ARDSplitPredicateFormattingStrategy();
		
		splitResult = formatter.format(splitResult, true, null, null);
		
		StringBuilder builder = new StringBuilder(doc.get());
		builder.insert(cursorPos, splitResult);
		
		try {
			// A zero-length replace inserts at the cursor. A bad location is printed and the
			// wizard still closes.
			doc.replace(cursorPos, 0, splitResult);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
