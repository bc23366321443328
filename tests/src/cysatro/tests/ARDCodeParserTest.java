/*
 * Each test parses a text through parse, which keeps the parser in a field so that the assertions
 * after it can read the attributes, dependences and lists to split that the parse collected.
 * Errors are compared as one list string, in the order the parser reports them.
 */
package cysatro.tests;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.Test;

import cysatro.ard.editor.ARDDocumentProvider;
import cysatro.ard.parser.ARDCodeParser;
import cysatro.common.Pair;
import cysatro.common.parser.CodeError;

/**
 * The rules behind the ARD editor's markers and proposals: what ARDCodeParser records for each
 * predicate, in document order, and the errors it reports.
 */
public class ARDCodeParserTest {

	private ARDCodeParser parser;

	/** Parses the text as the editor does and returns its error messages. */
	private String parse(String text) {
		IDocument document = new Document(text);
		ARDDocumentProvider.attachPartitioner(document);
		parser = new ARDCodeParser(document);
		parser.parse(0, 0);
		List<String> messages = new ArrayList<String>();
		for (CodeError e : parser.getErrors())
			messages.add(e.getMessage());
		return messages.toString();
	}

	/**
	 * Sorting, in place, makes the check independent of the order the parser returns attributes
	 * in.
	 */
	private static String sorted(String[] a) {
		Arrays.sort(a);
		return Arrays.toString(a);
	}

	@Test
	public void attributesAreAddedOnceAndDeletedWhenDeclared() {
		// Adding a twice, with or without blanks in the brackets, gives one duplicate error.
		// Deleting c, never added, gives the other error. Only a stays, since b is added and then
		// deleted.
		assertEquals("[a Attribute already exists, c Attribute dont exists]",
				parse("ard_att_add(a).ard_att_add(b).ard_att_add( a ).ard_att_del(b).ard_att_del(c)."));
		assertEquals("[a]", sorted(parser.getAttributes()));
		assertEquals("[Attribute xdoes no exist]", parse("ard_att_add(a).ard_property_add([a,x])."));
	}

	@Test
	public void dependenciesJoinDeclaredAttributesAndAreDeletedOnce() {
		// The second ([a],[b]) is a duplicate. ([a],[x]) reports the unknown x but is still kept.
		// ([a],[b]) is deleted, and ([b],[a]) was never added. That leaves only ([a],[x]).
		assertEquals("[[a],[b] Property already exists, Attribute xdoes no exist, [b],[a] Dependency dont exists]",
				parse("ard_att_add(a).ard_att_add(b).ard_depend_add([a],[b]).ard_depend_add([a], [b]).\n"
						+ "ard_depend_add([a],[x]).ard_depend_del([a],[b]).ard_depend_del([b],[a])."));
		Pair[] left = parser.getDependences();
		assertEquals(1, left.length);
		assertEquals("[a]", left[0].getA());
		assertEquals("[x]", left[0].getB());
		// one argument, as while typing, is an error and the predicates after it are still parsed
		assertEquals("[Wrong number of attributes, Wrong number of attributes]",
				parse("ard_att_add(a).ard_depend_add([a]).ard_depend_del([a]).ard_att_add(b)."));
		assertEquals("[a, b]", sorted(parser.getAttributes()));
	}

	@Test
	public void finalizeMakesAListSplittableAndSplitHandsOnItsGroups() {
		String atts = "ard_att_add('T').ard_att_add(a).ard_att_add(b).ard_att_add(c).";
		// Finalizing makes [a,b,c] a list to split. Splitting it into [a,b] and [c] leaves only
		// [a,b] to split.
		assertEquals("[]", parse(atts + "ard_finalize(['T'],[a,b,c])."));
		assertEquals("[[a,b,c]]", sorted(parser.getAttributesToSplit()));
		assertEquals("[]", parse(atts + "ard_finalize(['T'],[a,b,c]).ard_split([a,b,c],[[a,b],[c]],[[[a,b],[c]]])."));
		assertEquals("[[a,b]]", sorted(parser.getAttributesToSplit()));
		assertEquals("[Attribute ddoes no exist]", parse(atts + "ard_finalize(['T'],[d])."));
		// Splitting a list that was never finalized is an invalid argument, and the unknown x is
		// reported too.
		assertEquals("[Not valid argument, Attribute xdoes no exist]", parse(atts + "ard_split([a,b],[[a],[x]],[])."));
	}

	@Test
	public void onlySeparatorsGoBetweenPredicatesAndTheLastEndsWithADot() {
		// A comma also separates predicates, and a trailing % comment needs no dot.
		assertEquals("[]", parse("ard_att_add(a),\nard_att_add(b).\n% end\n"));
		assertEquals("[unrecognized partition, Last predicate must be ended by '.']", parse("ard_att_add(a) foo"));
		assertEquals("[Last predicate must be ended by '.']", parse("ard_att_add(a).\nard_att_add(b)"));
	}
}
