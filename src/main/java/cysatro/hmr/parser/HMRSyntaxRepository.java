/*
 * Holds the syntax tables that an Eclipse text editor uses for the HMR language: partition type
 * names, predicate keywords, field type codes, and a description of each predicate's fields or
 * pattern. A single instance is created lazily, and its private constructor fills the static
 * predicateDomain map. That map stays null until getRepositoryObject has run once, unless
 * setPredicateDomain is called first. getPartitionScannerRules splits a document into one
 * partition per definition, starting at its keyword. getTagScannerRules reads predicateDomain to
 * colour predicate keywords and field names.
 */
package cysatro.hmr.parser;

import cysatro.ui.preferences.HMRSyntaxPreferencePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

public class HMRSyntaxRepository {
	
	
	/**
	 * Created on the first getRepositoryObject call; creating it also fills the static
	 * predicateDomain.
	 */
	private static HMRSyntaxRepository repositoryObject;
	
	
	/**
	 * Returns the same instance on every call after the first, so the constructor and its table
	 * build run once through this path.
	 */
	public static  HMRSyntaxRepository getRepositoryObject(){
		if(repositoryObject == null){
			repositoryObject = new HMRSyntaxRepository();
		}
		return repositoryObject;
	}
	
	//Partitions definitions
	public static final String HRM_COMMENT = "__hrm_comment";
	
	/**
	 * These strings serve two purposes: they are the data of the partition tokens in
	 * getPartitionScannerRules, and they are the legal content types listed in PartitionerHelper.
	 */
	public static final String HRM_TYPE_DEFINITION = "__hrm_type_definition";
	public static final String HRM_ATTRIBUTE_DEFINITION = "__hrm_attribute_definition";
	public static final String HRM_XTPGR_DEFINITION = "__hrm_xtpgr_definition";	
	public static final String HRM_STATE_DEFINITION = "__hrm_state_definition";
	public static final String HRM_T_SCHEMA_DEFINITION = "__hrm_t_schema_definition";
	public static final String HRM_RULE_DEFINITION = "__hrm_rule_definition";
	public static final String HRM_CALL_DEFINITION = "__hrm_call_definition";
	public static final String HRM_XATRG_DEFINITION = "__hrm_xatrg_definition"; 
	public static final String HRM_XACTN_DEFINITION = "__hrm_xactn_definition";
	public static final String HRM_XHALV_DEFINITION = "__hrm_xhalv_definition";
	public static final String HRM_XTRAJ_DEFINITION = "__hrm_xtraj_definition";
	
	
	public static final String[] HMR_DEFINITION_TITLES = {
		"Type definitions",
		"Attriburte definitions",
		"State definitions",
		"Schema definitions",
		"Rule definitions",
		"Call definitions"
	};
	
	/**
	 * Codes stored in PredicateField.fieldType; fieldTypeToFieldDesc turns each one into its
	 * placeholder text.
	 */
	public static final int HMR_FIELD_STRING = 1;
	public static final int HMR_FIELD_NUMBER =  2;
	public static final int HMR_FIELD_LIST = 3;
	public static final int HMR_FIELD_CLAUSE = 4;
	public static final int HMR_FIELD_CONST = 5;
	public static final int HMR_FIELD_XTYPE = 6;
	
	
	//predicate constants
	public static final String HMR_XTYPE_PREDICATE       = "xtype";
	public static final String HMR_XATTR_PREDICATE       = "xattr";
	public static final String HMR_XTPGR_PREDICATE       = "xtpgr";
	public static final String HMR_XSCHM_PREDICATE       = "xschm";
	public static final String HMR_XRULE_PREDICATE       = "xrule";
	public static final String HMR_XSTAT_PREDICATE       = "xstat";
	public static final String HMR_XCALL_PREDICATE       = "xcall";
	/**
	 * The keyword text is xatgr. The partition rule, the predicate table and predicateToDefinition
	 * all go through this constant, so its value, not its name, is what gets matched.
	 */
	public static final String HMR_XATRG_PREDICATE       = "xatgr";
	public static final String HMR_XACTN_PREDICATE       = "xactn";
	public static final String HMR_XHALV_PREDICATE       = "xhalv";
	public static final String HMR_XTRAJ_PREDICATE       = "xtraj";
	
	/**
	 * A LIST predicate carries a fieldsMap and a null pattern. A PATTERN predicate carries a
	 * pattern and a null fieldsMap.
	 */
	public static final int HMR_PREDICATE_TYPE_LIST = 1; 
	public static final int HMR_PREDICATE_TYPE_PATTERN = 2;

	
	public IPredicateRule[] getPartitionScannerRules(){
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		// The scanner tries rules in list order at each position, and the first match wins. A
		// comment runs from % to the end of the line.
		rules.add(new EndOfLineRule("%", new Token(HRM_COMMENT)));
		// Each keyword is matched wherever it occurs in the text, not only at the start of a line.
		// The partition runs to the first "]." after the keyword, so a plain dot inside a
		// bracketed field list does not close it. With no closing sequence before the end of the
		// document, this rule does not match.
		rules.add(new MultiLineRule(HMR_XTYPE_PREDICATE, "].", new Token(HRM_TYPE_DEFINITION)));
		rules.add(new MultiLineRule(HMR_XATTR_PREDICATE, "].", new Token(HRM_ATTRIBUTE_DEFINITION)));
		rules.add(new MultiLineRule(HMR_XTPGR_PREDICATE, "].", new Token(HRM_XTPGR_DEFINITION)));
		rules.add(new MultiLineRule(HMR_XATRG_PREDICATE, "].", new Token(HRM_XATRG_DEFINITION)));
		// Pattern-style definitions end at the first "." after the keyword. The literal text here
		// is the same as the matching predicate constant.
		rules.add(new MultiLineRule("xschm", ".", new Token(HRM_T_SCHEMA_DEFINITION)));
		// This rule is built from a separate rule class and takes its end marker as a char rather
		// than a string.
		rules.add(new HMRMultiLineRule("xrule", '.', new Token(HRM_RULE_DEFINITION)));
		rules.add(new MultiLineRule("xcall", ".", new Token(HRM_CALL_DEFINITION)));
		rules.add(new MultiLineRule("xstat", ".", new Token(HRM_STATE_DEFINITION)));
		rules.add(new MultiLineRule(HMR_XACTN_PREDICATE, ".", new Token(HRM_XACTN_DEFINITION)));
		rules.add(new MultiLineRule(HMR_XHALV_PREDICATE, ".", new Token(HRM_XHALV_DEFINITION)));
		rules.add(new MultiLineRule(HMR_XTRAJ_PREDICATE, ".", new Token(HRM_XTRAJ_DEFINITION)));
		
		return rules.toArray(new IPredicateRule[rules.size()]);
	}
	
	
	/**
	 * Describes one field of a LIST predicate: its type code, whether it is mandatory, and its
	 * allowed words. It is an inner class, so each instance needs an enclosing repository; that is
	 * why all instances are built inside the constructor.
	 */
	public class PredicateField{
		private int  fieldType;
		private boolean isMandatory;
		/**
		 * In the table, only HMR_FIELD_CONST fields get an array of allowed words; all other
		 * fields get null.
		 */
		private String[] fieldValues;
		
		public PredicateField(int fieldType, boolean isMandatory, String[] fieldValues){
			this.fieldType = fieldType;
			this.isMandatory = isMandatory;
			this.fieldValues = fieldValues;
		}
		
		public int getFieldType() { return fieldType; }
		public String[] getFieldValues() { return fieldValues; }
		public boolean isMandatory() { return isMandatory; }
	}
	
	/**
	 * Compares the keyword against each predicate constant with equals. For example, "xatgr"
	 * yields HRM_XATRG_DEFINITION. A null argument throws NullPointerException.
	 */
	public static String predicateToDefinition(String predicate){
		if(predicate.equals(HMR_XTYPE_PREDICATE)){
			return  HRM_TYPE_DEFINITION;
		}
		if(predicate.equals(HMR_XATTR_PREDICATE)){
			return HRM_ATTRIBUTE_DEFINITION;
		}
		if(predicate.equals(HMR_XTPGR_PREDICATE)){
			return HRM_XTPGR_DEFINITION;
		}
		if(predicate.equals(HMR_XSCHM_PREDICATE)){
			return HRM_T_SCHEMA_DEFINITION;
		}
		if(predicate.equals(HMR_XRULE_PREDICATE)){
			return HRM_RULE_DEFINITION;
		}
		if(predicate.equals(HMR_XSTAT_PREDICATE)){
			return HRM_STATE_DEFINITION;
		}
		if(predicate.equals(HMR_XCALL_PREDICATE)){
			return HRM_CALL_DEFINITION;
		}
		if(predicate.equals(HMR_XATRG_PREDICATE)){
			return HRM_XATRG_DEFINITION;
		}
		if(predicate.equals(HMR_XACTN_PREDICATE)){
			return  HRM_XACTN_DEFINITION;
		}
		if(predicate.equals(HMR_XHALV_PREDICATE)){
			return HRM_XHALV_DEFINITION;
		}
		
		if(predicate.equals(HMR_XTRAJ_PREDICATE)){
			return HRM_XTRAJ_DEFINITION;
		}
		

		// Any text that is not one of the eleven keywords lands here, so callers must handle null.
		return null;
	}
	
	
	
	/**
	 * Describes one keyword as either a set of named fields or a single pattern string, depending
	 * on predicateType.
	 */
	public class Predicate{
		private int predicateType;
		private Map<String, PredicateField> fieldsMap;
		private String pattern;
		
		public Predicate(int predicateType, Map<String, PredicateField> listFields,  String pattern){
			this.predicateType = predicateType;
			this.fieldsMap = listFields;
			this.pattern = pattern;
		}
		
		public int getPredicateType(){ return predicateType; }
		public String getPattern(){ return pattern; }
		public Map<String, PredicateField> getFieldsMap(){ return fieldsMap; }
		/**
		 * Keys come out in HashMap iteration order, not in the order they were declared. For
		 * PATTERN predicates fieldsMap is null, so this call throws NullPointerException.
		 */
		public String[] getPredicateFieldsArray(){
			return  fieldsMap.keySet().toArray(new String[]{});
		}
	}
	
	
	private  HMRSyntaxRepository(){
		// Assigns the static field, so each construction replaces the table that every caller
		// sees.
		predicateDomain = new HashMap<String, Predicate>();
		
		//xtype predicate definition
		//starts---------------------------------------------------------
		Map<String, PredicateField> xtypeListFields = new HashMap<String, PredicateField>();
		// Each field map is a HashMap, so the declaration order of fields is not kept.
		xtypeListFields.put("length", new PredicateField(HMR_FIELD_NUMBER, false, null));
		xtypeListFields.put("name", new PredicateField(HMR_FIELD_STRING, true, null));
		// A CONST field lists its only accepted words, here numeric and symbolic.
		xtypeListFields.put("base", new PredicateField(HMR_FIELD_CONST, true, new String[]{"numeric", "symbolic"}));
		xtypeListFields.put("domain", new PredicateField(HMR_FIELD_LIST, true, null));
		xtypeListFields.put("scale", new PredicateField(HMR_FIELD_NUMBER, false, null));
		xtypeListFields.put("ordered", new PredicateField(HMR_FIELD_CONST, false, new String[]{"yes", "no"}));
		xtypeListFields.put("desc", new PredicateField(HMR_FIELD_STRING, false, null));
		Predicate xtypePredicate = new Predicate(HMR_PREDICATE_TYPE_LIST, xtypeListFields, null);
		predicateDomain.put(HMR_XTYPE_PREDICATE, xtypePredicate);
		//ends-----------------------------------------------------------
		
		
		//xattr predicate definition
		//starts---------------------------------------------------------
		Map<String, PredicateField> xattrListFields = new HashMap<String, PredicateField>();
		xattrListFields.put("name", new PredicateField(HMR_FIELD_STRING, true, null));
		xattrListFields.put("class", new PredicateField(HMR_FIELD_CONST, true, new String[]{"simple", "general"}));
		xattrListFields.put("type", new PredicateField(HMR_FIELD_XTYPE, true, null));
		// Accepts eight words, each direction both bare and wrapped in parentheses.
		xattrListFields.put("comm", new PredicateField(HMR_FIELD_CONST, true, new String[]{"in", "out", "inter", "comm","(in)", "(out)", "(inter)", "(comm)"}));
		xattrListFields.put("callback", new PredicateField(HMR_FIELD_LIST, false, null));
		xattrListFields.put("abbrev", new PredicateField(HMR_FIELD_STRING, false, null));
		xattrListFields.put("desc", new PredicateField(HMR_FIELD_STRING, false, null));
		Predicate xattrPredicate = new Predicate(HMR_PREDICATE_TYPE_LIST, xattrListFields, null);
		predicateDomain.put(HMR_XATTR_PREDICATE, xattrPredicate);
		//ends-----------------------------------------------------------
		
		
		//xtpgr predicate definition
		//starts---------------------------------------------------------
		Map<String, PredicateField> xtpgrListFields = new HashMap<String, PredicateField>();
		xtpgrListFields.put("name", new PredicateField(HMR_FIELD_STRING, true, null));
		xtpgrListFields.put("abbrev", new PredicateField(HMR_FIELD_STRING, false, null));
		xtpgrListFields.put("types", new PredicateField(HMR_FIELD_LIST, true, null));
		Predicate xtpgrPredicate = new Predicate(HMR_PREDICATE_TYPE_LIST, xtpgrListFields, null);
		predicateDomain.put(HMR_XTPGR_PREDICATE, xtpgrPredicate);
		//ends-----------------------------------------------------------
		
		//xatgr predicate definition
		//starts---------------------------------------------------------
		Map<String, PredicateField> xatgrListFields = new HashMap<String, PredicateField>();
		xatgrListFields.put("name", new PredicateField(HMR_FIELD_STRING, true, null));
		xatgrListFields.put("abbrev", new PredicateField(HMR_FIELD_STRING, false, null));
		xatgrListFields.put("types", new PredicateField(HMR_FIELD_LIST, true, null));
		Predicate xatgrPredicate = new Predicate(HMR_PREDICATE_TYPE_LIST, xatgrListFields, null);
		predicateDomain.put(HMR_XATRG_PREDICATE, xatgrPredicate);
		//ends-----------------------------------------------------------
		
		
		//xschm predicate definition
		//starts---------------------------------------------------------
		Predicate xschmPredicate = new Predicate(HMR_PREDICATE_TYPE_PATTERN, null, "xschm%SPACE%%STRING%(?:/%STRING@%)?(?:\\:%LIST%)?(?:==>%SPACE%%LIST%)?\\.$");
		// The %...% tokens in these patterns include the placeholders that fieldTypeToFieldDesc
		// returns. The rest is Java regex syntax: (?:...)? marks an optional part, \\: a literal
		// colon, \\. a literal dot and $ the end.
		predicateDomain.put(HMR_XSCHM_PREDICATE, xschmPredicate);
		//ends-----------------------------------------------------------
		
		//xrule predicate definition
		//starts---------------------------------------------------------
		Predicate xrulePredicate = new Predicate(HMR_PREDICATE_TYPE_PATTERN, null, 
				"xrule%SPACE%%STRING%(?:/%NUMBER%)?(?:\\:%BREAK8%%LIST_CONDITION%)?(?:%BREAK8%==>%BREAK8%%SPACE%%LIST_CONDITION%)?(?:%BREAK8%\\:%STRING@%)?\\.$");
		// The xrule pattern above has the name, an optional /number, an optional condition list
		// after ':' and another after '==>', and an optional trailing ':' part, joined by %BREAK8%
		// tokens.
		predicateDomain.put(HMR_XRULE_PREDICATE, xrulePredicate);
		//ends-----------------------------------------------------------
		
		//xstat predicate definition
		//starts---------------------------------------------------------
		Predicate xstatPredicate = new Predicate(HMR_PREDICATE_TYPE_PATTERN, null, "xstat %STRING%(?:\\:%LIST_PAIR%)?\\.$");
		// Unlike the xschm and xrule patterns, this one uses a literal space after the keyword
		// rather than %SPACE%.
		predicateDomain.put(HMR_XSTAT_PREDICATE, xstatPredicate);
		//ends-----------------------------------------------------------
		
		//xcall predicate definition
		//starts---------------------------------------------------------
		Predicate xcallPredicate = new Predicate(HMR_PREDICATE_TYPE_PATTERN, null, "xcall %STRING%(?:\\:%LIST%)? (?:>>> %CLAUSE%)?\\.$");
		// The space before the optional >>> group sits outside that group, so as written it is
		// required even when the group is absent.
		predicateDomain.put(HMR_XCALL_PREDICATE, xcallPredicate);
		//ends-----------------------------------------------------------
		
		//xactn predicate definition
		//starts---------------------------------------------------------
		Predicate xactnPredicate = new Predicate(HMR_PREDICATE_TYPE_PATTERN, null, "xactn %STRING%(?:\\:%LIST%)? (?:>>> %CLAUSE%)?\\.$");
		// Same shape as the xcall pattern: a name, an optional ':' list, then an optional >>>
		// clause.
		predicateDomain.put(HMR_XACTN_PREDICATE, xactnPredicate);
		//ends-----------------------------------------------------------
		
		//xhalv predicate definition
		//starts---------------------------------------------------------
		Predicate xhalvPredicate = new Predicate(HMR_PREDICATE_TYPE_PATTERN, null, "xhalv %STRING%(?:\\:%LIST%)?\\.$");
		// Just a name, optionally followed by ':' and a list; xtraj below has the same shape.
		predicateDomain.put(HMR_XHALV_PREDICATE, xhalvPredicate);
		//ends-----------------------------------------------------------
		
		//xtraj predicate definition
		//starts---------------------------------------------------------
		Predicate xtrajPredicate = new Predicate(HMR_PREDICATE_TYPE_PATTERN, null, "xtraj %STRING%(?:\\:%LIST%)?\\.$");
		predicateDomain.put(HMR_XTRAJ_PREDICATE, xtrajPredicate);
		//ends-----------------------------------------------------------
	}
	
	
	/**
	 * Any code outside 1 to 6 falls back to "%STRING%". For example, 6 gives "%XTYPE%" and 7 gives
	 * "%STRING%".
	 */
	public static String fieldTypeToFieldDesc(int fieldType) { 
		switch(fieldType){
			case HMRSyntaxRepository.HMR_FIELD_STRING: 
				return "%STRING%"; 
			case HMRSyntaxRepository.HMR_FIELD_NUMBER: 
					return "%NUMBER%";
			case HMRSyntaxRepository.HMR_FIELD_LIST: 
					return "%LIST%";
			case HMRSyntaxRepository.HMR_FIELD_CLAUSE: 
					return "%CLAUSE%";
			case HMRSyntaxRepository.HMR_FIELD_CONST: 
					return "%CONST%";
			case HMRSyntaxRepository.HMR_FIELD_XTYPE: 
					return "%XTYPE%";
			}
		return "%STRING%"; 
	}
	
	
	/**
	 * Keyed by keyword text. getTagScannerRules iterates over it, so it must be non-null before
	 * that call.
	 */
	private static Map<String, Predicate> predicateDomain;

	public static Map<String, Predicate> getPredicateDomain() {
		return predicateDomain;
	}

	/**
	 * Replaces the table for every caller. The change only reaches highlighting once
	 * getTagScannerRules is called again.
	 */
	public static void setPredicateDomain(Map<String, Predicate> predicateDomain) {
		HMRSyntaxRepository.predicateDomain = predicateDomain;
	}
	
	
	
	public IRule[] getTagScannerRules(){
		
		// Colours are read from the preference page each time this method runs, so changed
		// settings show only in rules built afterwards.
		IToken HMR_TOKEN_COLOR_PREDICATE = new Token(HMRSyntaxPreferencePage.getTextAttribute("AMR predicate"));
		IToken HMR_TOKEN_COLOR_PREDICATEATTRIBUTE = new Token(HMRSyntaxPreferencePage.getTextAttribute("Predicate Attribute"));
		IToken HMR_TOKEN_COMMENT                  = new Token(HMRSyntaxPreferencePage.getTextAttribute("Comment"));
		// Words that are not in the word list still match, but they get this token with a null
		// foreground.
		IToken defaultToken =  new Token(new TextAttribute(null));
		
		// The comment rule comes first. A % line is therefore consumed whole, and keywords after
		// the % are not coloured as keywords.
		IRule[] rules = new IRule[2];
		rules[0]      = new EndOfLineRule("%",HMR_TOKEN_COMMENT);
		rules[1]      = new  WordRule(new IWordDetector() {
				@Override
				public boolean isWordStart(char c) {
					// Words may start with a digit, because start and part use the same test. A
					// word is a maximal run of such characters, so "xtype_old" is read as one
					// unknown word and gets defaultToken.
					return Character.isJavaIdentifierPart(c);
				}

				@Override
				public boolean isWordPart(char c) {
					return Character.isJavaIdentifierPart(c);
				}
			}, defaultToken);
			
			
			
			
		// Highlight predicate names and their field names
			
		for(Map.Entry<String, Predicate> e : predicateDomain.entrySet()){
			((WordRule)rules[1]).addWord(e.getKey(), HMR_TOKEN_COLOR_PREDICATE);
			// PATTERN predicates have no field map; only their keyword is coloured.
			Map<String, PredicateField> fieldMap = e.getValue().getFieldsMap();
			
			if(fieldMap == null) continue;
			
			// Field names shared between predicates, such as name, are added once per predicate;
			// later adds of the same name carry the same token.
			for(Map.Entry<String, PredicateField> field : fieldMap.entrySet()){
				((WordRule)rules[1]).addWord(field.getKey(), HMR_TOKEN_COLOR_PREDICATEATTRIBUTE);
			}
		}

			
		
		return rules;
	}



}
