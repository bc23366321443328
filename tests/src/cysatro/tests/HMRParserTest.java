package cysatro.tests;

import static org.junit.Assert.*;

import org.eclipse.jface.text.Document;
import org.junit.Test;

import cysatro.common.parser.CodeError;
import cysatro.hmr.parser.HMRCodeParser;
import cysatro.hmr.parser.HMRSyntaxRepository;

/**
 * The HMR parser's rules behind the editor's markers: field types, constants, domains and the
 * pattern predicates.
 */
public class HMRParserTest {

	static final String TYPES = "xtype [name: colour, base: symbolic, domain: [red, green, blue]].\n"
			+ "xtype [name: size, base: numeric, domain: [1 to 10]].\n"
			+ "xattr [name: c, class: simple, type: colour, comm: in].\n"
			+ "xattr [name: s, class: general, type: size, comm: (out)].\n";

	private static String errors(String text) {
		HMRCodeParser parser = new HMRCodeParser(new Document(text));
		parser.parse(0, 0);
		StringBuilder sb = new StringBuilder();
		for (CodeError e : parser.getErrors())
			sb.append(e.getMessage()).append(';');
		return sb.toString();
	}

	@Test
	public void fieldTypesConstantsAndMandatoryFields() {
		assertEquals("", errors(TYPES));
		assertEquals("value integeris not valid attribute value;value abcis not valid number;colour is invalid predicate"
				+ " attribute;value 5is not valid list;5 is not vnalid list; desc: is invalid predicate"
				+ " attribute (has no value);Field domain is mandatory.;",
				errors("xtype [name: t, base: integer, length: abc, colour: x, domain: 5, desc:].\nxtype [name: u, base: numeric].\n"));
		// An xattr read before any xtype is defined.
		assertEquals("value colouris not valid xtype name;value bothis not valid attribute value;",
				errors("xattr [name: c, class: simple, type: colour, comm: both].\n"));
		// A CONST field's placeholder is closed, and an xcall with an arrow clause matches its
		// pattern once the placeholders become groups, as the parser makes them.
		assertEquals("%CONST%", HMRSyntaxRepository.fieldTypeToFieldDesc(HMRSyntaxRepository.HMR_FIELD_CONST));
		assertTrue("xcall c: [a] >>> go.".matches(HMRSyntaxRepository.getPredicateDomain().get("xcall").getPattern()
				.replaceAll("(%.*?)(.+?)(%)", "(.*?)")));
	}

	@Test
	public void ruleConditionsMustLieInTheAttributesDomains() {
		assertEquals("", errors(TYPES + "xschm tab: [c] ==> [s].\nxrule tab/1: [c eq green] ==> [s set 3].\n"
				+ "xrule tab/2: [c in [green, blue]] ==> [s set (s+1)].\nxrule tab/3: [c eq any] ==> [s in [2 to 5]] : t.\n"
				+ "xstat s1: [c, blue].\n"));
		assertEquals("purple, is not valid value from domain;11, is not valid value from domain;"
				+ "Argument x is not valid Attribute name;x Not valid attribute;",
				errors(TYPES + "xrule tab/1: [c eq purple] ==> [s set 11].\nxrule tab/2: [x eq red] ==> [s set 1].\n"));
		assertEquals("Not valid value from domain;not recognized partition;Not valid arg;",
				errors(TYPES + "xschm tab: [c, x] ==> [s].\nxstat s2: [s, 12].\nfoo.\n"));
		// An attribute of an unknown type: its rules and states are marked too.
		assertEquals("value hueis not valid xtype name;Not valid type;Not valid type;",
				errors(TYPES.replace("colour, comm", "hue, comm") + "xrule t/1: [c eq red] ==> [s set 1].\nxstat s1: [c, red].\n"));
		// Decimal range bounds, symbolic names holding "to" and an xstat that does not match its
		// pattern are checked without ending the parse, so the later error still shows.
		String kinds = "xtype [name: t, base: numeric, domain: [0.5 to 9.5]].\nxtype [name: m, base: symbolic, domain: [auto, stop]].\n"
				+ "xattr [name: a, class: simple, type: t, comm: in].\nxattr [name: b, class: simple, type: m, comm: in].\n";
		assertEquals("Not valid value from domain;not recognized partition;", errors(kinds + "xstat s1: [a, 10].\nfoo.\n"));
		assertEquals("not recognized partition;12, is not valid value from domain;",
				errors(kinds + "xrule r/1: [a in [2 to 5]] ==> [a set 12].\nfoo.\n"));
		assertEquals("not recognized partition;", errors(kinds + "xrule r/1: [b in [auto, stop]] ==> [b set stop].\nfoo.\n"));
		assertEquals("Invalid;not recognized partition;", errors(TYPES + "xstat[c, red].\nfoo.\n"));
	}
}
