/*
 * Supplies content assist for the editor. computeCompletionProposals finds the partition at the
 * cursor; in the default partition it offers every predicate, and otherwise it reparses the
 * document into the parser field and maps the partition to a predicate name. Pattern predicates go
 * through nextWordFromPattern and then getNextWordByAttrType, which may call getAttributeDomain;
 * other predicates are completed from the field named before the cursor. The helpers read the
 * parser field, which only a completion request sets.
 */
package cysatro.hmr.editor;

import cysatro.hmr.parser.HMRCodeParser;
import cysatro.hmr.parser.HMRSyntaxRepository;
import cysatro.hmr.parser.PartitionerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * 
 * 
 *
 *	Class for implementing content assist  in editor
 */

@SuppressWarnings("rawtypes")
public class HMRCompletionProcessor implements IContentAssistProcessor {
	/**
	 * Parser for this processor
	 */
	HMRCodeParser parser;
	/**
	 * Reads the field name preceding the offset, back to the last ',' or '['.
	 */
	private String readLastField(ITextViewer viewer, int offset) throws BadLocationException {
		// i counts the characters read, delimiter included. For "[ab: x" with offset 6 the loop
		// stops at index 0 with i = 6, so get(1, 5) gives "ab: x", which is cut to "ab". With no
		// ',' or '[' before the offset, getChar throws BadLocationException.
		int i = 0;
		char c;
		do {
			c = viewer.getDocument().getChar(offset - i - 1);
			++i;
		} while (c != ',' && c != '[');
		String field = viewer.getDocument().get(offset - i + 1, i - 1).trim();
		if (field.indexOf(':') > 0)
			field = field.substring(0, field.indexOf(':'));
		return field;
	}
	
	private char lastNonWhiteChar(ITextViewer viewer, int offset) throws BadLocationException {
		int i = 0;
		char c;
		do {
			c = viewer.getDocument().getChar(offset - i);
			++i;
		} while (!Character.isWhitespace(c));
		return c;
	}
	
	private static boolean isPatternFieldEqual(String type, String value) {
		value = value.replace(" ", "");
		if (type.endsWith(value))
			return true;
		if(value.startsWith("[") && !type.equals("%LIST%"))
			return false;
		if (type.equals("%STRING%"))
			return true;
		if (type.equals("%LIST%")) {
			Pattern p = Pattern.compile("\\[(.+),?(.+)\\]");
			Matcher m = p.matcher(value);
			boolean toReturn = m.matches();
			if (!toReturn) {

				return false;
			}
			return toReturn;
		}
		if (type.equals("(%CLAUSE%)"))
			return true;
		if (type.equals("%NUMBER%")) {
			try {
				Float.parseFloat(value);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		if (type.equals("%XTYPE_NAME%"))
			return true;
		return false;
	}

	public static int countOccurrences(String haystack, char needle) {
		int count = 0;
		for (int i = 0; i < haystack.length(); i++)
			if (haystack.charAt(i) == needle)
				count++;
		return count;
	}
	
	/**
	 * Resolves an attribute's values through two parser maps, from attribute to type and from type
	 * to domain string; it returns null when the attribute, its type or the domain is missing.
	 */
	private String[] getAttributeDomain(String attributeName){
		if(!parser.getMap("__hrm_attribute_definition").containsKey(attributeName))
			return null;
		String type = parser.getMap("__hrm_attribute_definition").get(attributeName).get("type");
		if (type != null && parser.getMap("__hrm_type_definition").containsKey(type)) {
			String domain = parser.getMap("__hrm_type_definition").get(type).get("domain");
			if (domain == null)
				return null;
			// Splits on '[', ',', ' ', '/' and ']'. String.split drops only trailing empties, so
			// "[a, b]" yields "", "a", "", "b".
			return domain.split("[\\[, / \\]]");
		}
		return null;
	}
	
	/**
	 * Chooses proposals for one placeholder from the text matched for it and the cursor position
	 * inside that text; by default the placeholder itself is the only proposal.
	 */
	private String[] getNextWordByAttrType(String attrType, String code, int offset){
		// Blank text becomes "[]" so that the charAt checks below have characters to read.
		if(code.trim().equals(""))
			code="[]";
		code.substring(0, offset);
		String key[] = {"set", "eq", "in", "lt", "gt"};
		
		String toReturn[] = new String[1];
				toReturn[0] = attrType;
				String tCode = code.trim();
				if(attrType.equals("%LIST%") && tCode.charAt(0)=='[' && tCode.charAt(tCode.length()-1)==']')
					return parser.getMap("__hrm_attribute_definition").keySet().toArray(new String[parser.getMap("__hrm_attribute_definition").keySet().size()]);
				if (attrType.equals("%LIST_PAIR%") && tCode.charAt(0) == '['
						&& tCode.charAt(tCode.length() - 1) == ']') {
					if (code.indexOf(',') < 0) {
						return parser.getMap("__hrm_attribute_definition").keySet()
								.toArray(new String[parser.getMap("__hrm_attribute_definition").keySet().size()]);
					} else {
						String regex = "(?:(.*?))? (,) (?:(.*?))?";
						Pattern pattern = Pattern.compile(regex);
						// The offset is made relative to the text after '[', plus two for each
						// earlier comma, to match the spaces padded around every comma. For
						// "[a,b]" at offset 4 this gives 3 and then 5 in "a , b"; the comma group
						// starts at 2, so a's domain is offered, while a cursor before the comma
						// gets attribute names.
						offset -= (code.indexOf('[') + 1);
						offset += (countOccurrences(code.substring(0, offset), ',') * 2);
						code = code.substring(code.indexOf('[')+1, code.length()-1).replaceAll(",", " , ");
						Matcher m = pattern.matcher(code);
						m.find();
						if (m.start(3) >= 0 && offset >= m.start(2)){
							String []domain = getAttributeDomain(m.group(1));
							if(domain!=null)
								return domain;
							else
								return toReturn;
						}
						else {
							return parser.getMap("__hrm_attribute_definition").keySet()
									.toArray(new String[parser.getMap("__hrm_attribute_definition").keySet().size()]);
						}
					}
				}
				if (attrType.equals("%LIST_CONDITION%")&& tCode.charAt(0) == '['
				&& tCode.charAt(tCode.length() - 1) == ']'){
					// A negative relative offset means the cursor comes before the list, so an
					// empty bracket pair is offered.
					offset = offset - code.indexOf('[') -1;
					code = code.trim();
					if(offset<0){
						toReturn[0] = "[  ]";
						return toReturn;
					}
					offset += (countOccurrences(code.substring(0, offset), ',') * 2);
					code = code.substring(1,code.length()-1).replaceAll(",", " , ");
					// The padding makes every condition, the last one included, end in " ," as the
					// regex requires.
					if(code.equals(""))
						code = "  ";
					code+="   ,";
					// Each match is one condition: group 2 is the attribute, group 3 an optional
					// operator keyword, and group 4 the value.
					String regex = "((?:\\s*)?(?:(.*?))? (?:(set|eq|in|lt|gt))? (?:(.*?))? ,)";
						Pattern pattern = Pattern.compile(regex);
						Matcher m = pattern.matcher(code);
						while(m.find()){
							if(offset> m.end(1))
								continue;
						// last is the highest non-empty group that ends before the cursor. For "[a
						// eq 1]" with the cursor after "1", the value group takes in the padded
						// spaces and ends past the cursor, so last is 3.
						int last = 1;
						
							for(int i = 2; i<=m.groupCount(); ++i){
			                    if(m.start(i)>=0 && !m.group(i).equals("")){
			                    	if(m.end(i)<offset)
			                    		last = i;
			                    }
							}
							
							// A last of 1 offers attribute names, 2 offers operator keywords, and
							// 3 offers the attribute's domain or the placeholder; at 4 nothing is
							// returned, and the loop moves on to the next condition.
							if(last==1){
								return parser.getMap("__hrm_attribute_definition").keySet()
										.toArray(new String[parser.getMap("__hrm_attribute_definition").keySet().size()]);
							}else if (last == 2)
								return key;
							else if (last ==3)
							{
								String []domain = getAttributeDomain(m.group(2));
								if(domain!=null)
									return domain;
								else
									return toReturn;
							}
						}
						return toReturn;
				}
				return toReturn;
	
	}
	
	/**
	 * Turns a pattern with %NAME% placeholders into a regex, matches it against the partition
	 * text, and finds which placeholder group the offset falls in or follows.
	 */
	private String[] nextWordFromPattern(String predName, String sPattern, String code, int offset)
			throws BadLocationException {
		sPattern = sPattern.replace("%SPACE%", ".*?");
		sPattern = sPattern.replaceAll("%BREAK(.*?)%", "");
		// Splits at "?:", whitespace, '+', parentheses, '?' and '\', and around ':', '/' and '.',
		// so those marks become tokens of their own.
		String patTab[] = sPattern.split("(\\?\\:)|[\\s+() \\? \\\\]|((?<=[:/\\.])|(?=[:/\\.]))");
		List<String> patList = new ArrayList<>();
		List<String> keyWordList = new ArrayList<>();
		for (int i = 0; i < patTab.length; ++i) {
			String str = patTab[i];
			if (str.equals(""))
				continue;
			if (str.charAt(0) == '%') {
				patList.add(str);
				// For each placeholder, the first literal token after it is stored as the keyword
				// expected once that field is complete.
				for (int j = i; j < patTab.length; ++j) {
					String strK = patTab[j].trim();
					if (strK.equals(""))
						continue;
					if (strK.charAt(0) == '%')
						continue;
					else {
						keyWordList.add(strK);
						break;
					}
				}
			}
		}
		patList.removeAll(Arrays.asList(new String[]{ "" }));
		// Newlines become spaces because '.' in the built regex does not match line terminators.
		code = code.replaceAll("\n", " ");
		String repPattern = "(?i)(%.*?)(.+?)(%)";
		String replacement = "(.*?)";
		// Each %NAME% placeholder becomes a lazy capture group (.*?).
		String readyPattern = sPattern.replaceAll(repPattern, replacement);
		Pattern pattern = Pattern.compile(readyPattern);
		Matcher m = pattern.matcher(code);
		// Without a match, the start calls below throw IllegalStateException, which the caller
		// turns into no proposals.
		m.find();
		int lastMatched = 1;
		// lastMatched becomes the last group that starts after position 0, and the loop stops at
		// the first group starting past the offset.
		for (int i = 1; i <= m.groupCount(); i++) {
			if (m.start(i) > 0) {
				if (m.start(i) > offset) {
					break;
				}
				lastMatched = i;
				continue;
			}
		}
		// If that group's text, with trailing whitespace collapsed to one space, ends before the
		// offset, the keyword after it is offered; groups are 1-based and the lists 0-based.
		if(m.start(lastMatched)+m.group(lastMatched).replaceAll("\\s+$", " ").length() < offset){
			lastMatched--;
			if (lastMatched < keyWordList.size()) {
				String toReturn[] = new String[1];
				toReturn[0] = keyWordList.get(lastMatched);
				return toReturn;
			}
			else
				return null;
			
		}
		lastMatched--;
		if (lastMatched < patList.size()) {
			String fieldType = patList.get(lastMatched);
			String fieldCode = null;
			int posInField;
			// With the cursor inside the field, its type, its text and the position within it are
			// passed on, or empty text at 0 when the group starts at 0 or did not match.
			if (m.start(lastMatched+1) > 0) {
				fieldCode =  m.group(lastMatched+1);
				posInField = offset - m.start(lastMatched+1);
			} else {
				fieldCode = "";
				posInField = 0;
			}
			return getNextWordByAttrType(fieldType, fieldCode, posInField);
		}

		return null;
	}
	
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		ICompletionProposal[] result = null;
		try {
			ITypedRegion partition = null;
			String[] proposal = new String[1];
			partition = PartitionerHelper.getPartition(offset, viewer.getDocument().get());
			if (partition.getType() == "__dftl_partition_content_type") {
				// In the default partition every predicate is offered as a template, with
				// list-type ones ending in "[ ]." and the rest in " .".
				proposal = new String[HMRSyntaxRepository.getPredicateDomain().size()];
				int i = 0;
				for (Map.Entry<String, HMRSyntaxRepository.Predicate> entry : HMRSyntaxRepository.getPredicateDomain().entrySet()) {
					if (entry.getValue().getPredicateType() == HMRSyntaxRepository.HMR_PREDICATE_TYPE_LIST)
						proposal[i++] = entry.getKey() + "[ ].";
					else
						proposal[i++] = entry.getKey() + " .";
				}
			} else {
				// The document is reparsed on every request so that the helpers' definition maps
				// match the current text.
				parser = new HMRCodeParser(viewer.getDocument());
				parser.parse(0, viewer.getDocument().getLength());
				String lastField = null;
				try {
					// lastField stays null when no ',' or '[' comes before the cursor.
					lastField = readLastField(viewer, offset);
				} catch (BadLocationException e) {
				}
				String predicateName = null;
				// Maps the partition type to its predicate name; any other type leaves
				// predicateName null.
				if (partition.getType().equals("__hrm_type_definition"))
					predicateName = "xtype";
				else if (partition.getType().equals("__hrm_attribute_definition"))
					predicateName = "xattr";
				else if (partition.getType().equals("__hrm_xtpgr_definition"))
					predicateName = "xtpgr";
				else if (partition.getType().equals("__hrm_xatrg_definition"))
					predicateName = "xatgr";
				else if (partition.getType().equals("__hrm_call_definition"))
					predicateName = "xcall";
				else if (partition.getType().equals("__hrm_state_definition"))
					predicateName = "xstat";
				else if (partition.getType().equals("__hrm_t_schema_definition"))
					predicateName = "xschm";
				else if (partition.getType().equals("__hrm_rule_definition"))
					predicateName = "xrule";
				else if (partition.getType().equals("__hrm_xactn_definition"))
					predicateName = "xactn";
				else if (partition.getType().equals("__hrm_xhalv_definition"))
					predicateName = "xhalv";
				else if (partition.getType().equals("__hrm_xtraj_definition"))
					predicateName = "xtraj";
				HMRSyntaxRepository.Predicate predicate = HMRSyntaxRepository.getPredicateDomain().get(predicateName);
				HMRSyntaxRepository.PredicateField predicateField = null;
				if (predicate.getFieldsMap() != null) {
					predicateField = predicate.getFieldsMap().get(lastField);
				}
				if (predicate.getPredicateType() == HMRSyntaxRepository.HMR_PREDICATE_TYPE_PATTERN) {
					String code = viewer.getDocument().get(partition.getOffset(), partition.getLength());
					try {
						// Pattern predicates are completed from the whole partition text, with the
						// offset made relative to its start; any exception yields no proposals.
						proposal = nextWordFromPattern(predicateName, predicate.getPattern(), code,
								offset - partition.getOffset());
					} catch (Exception e) {
						proposal = new String[0];
						e.printStackTrace();
					}
				}

				else if (predicateField != null && predicateField.getFieldType() == HMRSyntaxRepository.HMR_FIELD_CONST) {
					// Constant fields offer their fixed values, and HMR_FIELD_XTYPE fields offer
					// the names defined in the parser map that predicateToDefinition gives for
					// this predicate.
					proposal = predicateField.getFieldValues();
				} else if (predicateField != null && predicateField.getFieldType() == HMRSyntaxRepository.HMR_FIELD_XTYPE) {
					proposal = parser.getMap(HMRSyntaxRepository.predicateToDefinition(predicateName)).keySet()
							.toArray(new String[parser
									.getMap(HMRSyntaxRepository.predicateToDefinition(predicateName)).keySet().size()]);
				} else if (predicateField == null) {
					// Without a known field name, the predicate's field names are offered, each
					// with ':' appended in place in the same array.
					proposal = HMRSyntaxRepository.getPredicateDomain().get(predicateName).getPredicateFieldsArray();
					int pr = 0;
					for (String p : proposal) {
						proposal[pr++] = p + ":";
					}
				} else {
					proposal[0] = HMRSyntaxRepository.fieldTypeToFieldDesc(predicateField.getFieldType());
				}

			}

			// A null from the helpers becomes an empty array so that the loop below has a length.
			if (proposal == null) {
				proposal = new String[0];
			}
			result = new ICompletionProposal[proposal.length];
			for (int i = 0; i < proposal.length; i++) {
				// Each proposal is inserted at the offset, replacing nothing, and the cursor is
				// placed after the inserted text.
				result[i] = new CompletionProposal(proposal[i], offset, 0, proposal[i].length());
			}
			return result;
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		return result;
	}



	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '(' };
	}
	

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

}
