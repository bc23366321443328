/*
 * Supplies the syntax-highlighting data for ARD sources: predicate keyword lists, partition type
 * names, a map of argument templates per predicate, and two rule arrays for Eclipse rule-based
 * scanners. The single instance is created lazily by getRepositoryObject, and its constructor
 * fills the static predicateDomain map, so getPredicateDomain returns null until that first call.
 * getTagScannerRules builds colouring rules from the preference page's text attributes each time
 * it is called. getPartitionScannerRules builds rules whose tokens carry partition type strings,
 * so the document is split into comment, predicate, split and varda regions.
 */
package cysatro.ard.parser;

import cysatro.Activator;
import cysatro.ui.preferences.ARDSyntaxPreferencePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

public class ARDSyntaxRepository {

	/**
	 * Preference store of the plug-in, fetched when the instance is constructed.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	private static ARDSyntaxRepository repositoryObject = null;

	/**
	 * The first call constructs the instance, which also fills predicateDomain; later calls return
	 * that same object.
	 */
	public static ARDSyntaxRepository getRepositoryObject() {
		if (repositoryObject == null)
			repositoryObject = new ARDSyntaxRepository();
		return repositoryObject;
	}

	public static final char[] TERMCHARS = { '\n', ' ', '.', ';', ',', '(', ')', '[',
			']' };
	
	public static final char[] PAIRS = { '{', '}', '[',
		']' };	

	/**
	 * Prolog predicates are coloured with the "Prolog predicate" text attribute in
	 * getTagScannerRules.
	 */
	public static final String PROLOG_PREDICATES[] = { "write" };
	
	public static final String VARDA_PREDICATES[] = { "varda_model_desc", "varda_model", "varda_model" };

	
	
	/**
	 * Each ARD predicate is added as a keyword coloured with the "ARD predicate" attribute, and
	 * each also has its own partition rule below.
	 */
	public static final String ARD_PREDICATES[] = { "ard_att_add", "ard_att_del", "ard_property_add", "ard_property_del",
	           "ard_finalize", "ard_split", "ard_depend_add", "ard_depend_del" };
	

	public static final String ARD_XATRG_PREDICATE = "xatgr";

	/**
	 * Predicate domains
	 */
	private static Map<String, String> predicateDomain = null;

	/**
	 * Maps a predicate name to its call template, e.g. "ard_depend_add" to
	 * "ard_depend_add(%Independent%,%Dependent%)"; null before getRepositoryObject has run once.
	 */
	public static Map<String, String> getPredicateDomain() {
		return predicateDomain;
	}

	public static final String ARD_ATT_ADD_PREDICATE = "ard_att_add";

	public static final String ARD_ATT_DEL_PREDICATE = "ard_att_del";

	public static final String ARD_PROP_ADD_PREDICATE = "ard_property_add";

	public static final String ARD_PROP_DEL_PREDICATE = "ard_property_del";

	public static final String ARD_DEP_ADD_PREDICATE = "ard_depend_add";

	public static final String ARD_DEP_DEL_PREDICATE = "ard_depend_del";
	
	public static final String ARD_TR_FIN_PREDICATE = "ard_finalize";
	
	public static final String ARD_SPLIT_PREDICATE = "ard_split";
	
	/**
	 * Partition type names used as token data in getPartitionScannerRules.
	 */
	public static final String ARD_COMMENT_PARTITION = "__ard_comment";

	public static final String ARD_DEFAULT_PARTITION = "__ard_default_prediacte";

	public static final String ARD_SPLIT_PARTITION = "__ard_split_predicate";

	public static final String ARD_VARDA_PARTITION = "__ard_varda_predicate";


	/**
	 * Replaces the static map with a new one, so every predicate constant below gets exactly one
	 * template.
	 */
	private ARDSyntaxRepository() {
		predicateDomain = new HashMap<String, String>();
		predicateDomain.put(ARDSyntaxRepository.ARD_ATT_ADD_PREDICATE,
				ARDSyntaxRepository.ARD_ATT_ADD_PREDICATE + "(%Attribute%)");
		predicateDomain.put(ARDSyntaxRepository.ARD_ATT_DEL_PREDICATE,
				ARDSyntaxRepository.ARD_ATT_DEL_PREDICATE + "(%Attribute%)");
		predicateDomain.put(ARDSyntaxRepository.ARD_PROP_ADD_PREDICATE,
				ARDSyntaxRepository.ARD_PROP_ADD_PREDICATE
						+ "(%Property%)");
		predicateDomain.put(ARDSyntaxRepository.ARD_PROP_DEL_PREDICATE,
				ARDSyntaxRepository.ARD_PROP_DEL_PREDICATE
						+ "(%Property%)");
		predicateDomain.put(ARDSyntaxRepository.ARD_DEP_ADD_PREDICATE,
				ARDSyntaxRepository.ARD_DEP_ADD_PREDICATE
						+ "(%Independent%,%Dependent%)");
		predicateDomain.put(ARDSyntaxRepository.ARD_DEP_DEL_PREDICATE,
				ARDSyntaxRepository.ARD_DEP_DEL_PREDICATE
						+ "(%Independent%,%Dependent%)");
		predicateDomain.put(ARDSyntaxRepository.ARD_TR_FIN_PREDICATE,
				ARDSyntaxRepository.ARD_TR_FIN_PREDICATE
						+ "(%Property%,%ListOfNewAttributes%)");
		predicateDomain.put(ARDSyntaxRepository.ARD_SPLIT_PREDICATE,
				ARDSyntaxRepository.ARD_SPLIT_PREDICATE
				+ "(%Property%,%PropertyList%,%DependList%)");
	}

	/**
	 * Returns ARD rules for rule based scanner
	 */
	public IRule[] getTagScannerRules() {
		
		// Tokens take their text attributes from preference keys at call time, so colour changes
		// only show once the rules are rebuilt.
		IToken ARD_TOKEN_COLOR_ATTRIBUTE_CONCEPTUAL = null;
		IToken ARD_TOKEN_COLOR_ATTRIBUTE_PHYSICAL = null;
		IToken ARD_TOKEN_COLOR_PREDICATE = null;
		IToken PROLOG_TOKEN_COLOR_PREDICATE = null;

		ARD_TOKEN_COLOR_PREDICATE = new Token(
				ARDSyntaxPreferencePage.getTextAttribute("ARD predicate"));
		
		ARD_TOKEN_COLOR_ATTRIBUTE_CONCEPTUAL = new Token(
				ARDSyntaxPreferencePage.getTextAttribute("Conceptual attribute"));
		ARD_TOKEN_COLOR_ATTRIBUTE_PHYSICAL = new Token(
				ARDSyntaxPreferencePage.getTextAttribute("Physical attribute"));
		ARD_TOKEN_COLOR_PREDICATE = new Token(ARDSyntaxPreferencePage
				.getTextAttribute("ARD predicate"));
		PROLOG_TOKEN_COLOR_PREDICATE = new Token(ARDSyntaxPreferencePage
				.getTextAttribute("Prolog predicate"));
		
		String[] keys = null;
		
		if (keys == null) {
			// ARD names first, then Prolog names: 8 + 1 = 9 entries.
			keys = new String[ARD_PREDICATES.length
					+ PROLOG_PREDICATES.length];
			System.arraycopy(ARD_PREDICATES, 0, keys, 0, ARD_PREDICATES.length);
			System.arraycopy(PROLOG_PREDICATES, 0, keys, ARD_PREDICATES.length,
					PROLOG_PREDICATES.length);
		}

		IToken commentToken = new Token(ARDSyntaxPreferencePage
				.getTextAttribute("Comment"));

		// With an undefined default, WordRule unreads a word that is not a keyword, so plain
		// identifiers get the scanner's default token.
		IToken defaultToken = Token.UNDEFINED;
		defaultToken.isUndefined();

		IRule[] rules = new IRule[4];

		// Rules are tried in array order and the first token that is not undefined wins. As in
		// Prolog, a '%' comment ends at the end of its line.
		rules[0] = new EndOfLineRule("%", commentToken);
		rules[1] = new EndOfLineRule("%", commentToken);
		// Receives separate tokens for conceptual and physical attributes.
		rules[2] = new ARDAttributeRule(ARD_TOKEN_COLOR_ATTRIBUTE_CONCEPTUAL,
				ARD_TOKEN_COLOR_ATTRIBUTE_PHYSICAL);

		// Words may start with any identifier-part character, digits included; the whole word is
		// matched, so "ard_att_added" is not taken for the keyword "ard_att_add".
		rules[3] = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {

				return Character.isJavaIdentifierPart(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}

		}, defaultToken);

		
		// addWord maps each exact keyword to its colour token.
		for (int i = 0; i < ARD_PREDICATES.length; i++)
			((WordRule) rules[3]).addWord(ARD_PREDICATES[i],
					ARD_TOKEN_COLOR_PREDICATE);

		for (int i = 0; i < PROLOG_PREDICATES.length; i++)
			((WordRule) rules[3]).addWord(PROLOG_PREDICATES[i],
					PROLOG_TOKEN_COLOR_PREDICATE);

		return rules;
	}

	/**
	 *  Returns rules for partition scanner
	 */
	public IPredicateRule[] getPartitionScannerRules() {
		// The data of each token is the partition type name the partitioner assigns to the matched
		// region.
		IToken commentToken = new Token(ARD_COMMENT_PARTITION);
		IToken predToken = new Token(ARD_DEFAULT_PARTITION);
		IToken splitPredToken = new Token(ARD_SPLIT_PARTITION);
		IToken vardaPredToken = new Token(ARD_VARDA_PARTITION);
		IToken defaultToken = new Token(new TextAttribute(null));
		
		// Rules are tried in order, so comments come first and a predicate name inside a "%"
		// comment stays part of the comment.
		List rules = new ArrayList();

		rules.add(new EndOfLineRule("%", commentToken));
		// Starts at "varda_model", which also covers "varda_model_desc", and ends at the first '-'
		// or '.' read after it.
		rules.add(new MultiEndLineRule("varda_model", new char[] { '-', '.' }, vardaPredToken));		
		rules.add(new MultiLineRule("write", ")", vardaPredToken));
		// Each predicate region runs from its name to the first ")" even across lines, e.g.
		// "ard_depend_add(a,b)" in "ard_depend_add(a,b)." without the final dot.
		rules.add(new MultiLineRule(ARD_ATT_ADD_PREDICATE, ")", predToken));
		rules.add(new MultiLineRule(ARD_ATT_DEL_PREDICATE, ")", predToken));
		rules.add(new MultiLineRule(ARD_PROP_ADD_PREDICATE, ")", predToken));
		rules.add(new MultiLineRule(ARD_PROP_DEL_PREDICATE, ")", predToken));
		rules.add(new MultiLineRule(ARD_DEP_ADD_PREDICATE, ")", predToken));
		rules.add(new MultiLineRule(ARD_DEP_DEL_PREDICATE, ")", predToken));
		rules.add(new MultiLineRule(ARD_TR_FIN_PREDICATE, ")", predToken));
		// Split calls get their own partition type, separate from the other ARD predicates.
		rules.add(new MultiLineRule(ARD_SPLIT_PREDICATE, ")", splitPredToken));

		// Copies the raw list into a typed array sized to the nine rules.
		return (IPredicateRule[]) rules.toArray(new IPredicateRule[rules.size()]);
	}

}
