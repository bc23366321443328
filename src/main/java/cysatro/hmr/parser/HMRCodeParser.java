/*
 * Checks the semantics of an HMR rule document that has been split into typed partitions, and
 * collects errors and outline entries. parse resets the error and outline lists and then
 * dispatches each partition by type. Bracketed attribute lists (xtype, xattr) go to
 * parseMapPredicate, pattern predicates go to parsePatternPredicate, and state lines go to
 * parseXStatPredicate. Definitions are recorded in predicateDefs, keyed by kind and then by name.
 * Pattern arguments are queued during the pass and validated only after every partition has been
 * read, so checks against attribute and type names can see definitions from the whole range. parse
 * must run before getErrors, getOutlineContent or getOutlineMap, because it creates the lists
 * those methods read.
 */
package cysatro.hmr.parser;

import cysatro.common.parser.CodeError;
import cysatro.hmr.outline.HMRTreeElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;

public class HMRCodeParser {

	/**
	 * Outer key is a definition kind such as "__hrm_type_definition", middle key is a defined
	 * name, and the inner map holds that definition's attribute:value pairs. Pattern predicates
	 * store a null inner map. parse never clears this map, so definitions persist across parse
	 * calls.
	 */
	private Map<String, Map<String, Map<String, String>>> predicateDefs;
	/**
	 * Maps a partition type to its outline elements in document order. parse rebuilds it on each
	 * call.
	 */
	private HashMap<String, List> outlineElements;
	private IDocument document;
	private List errorList;
	/**
	 * Pattern arguments captured during the partition pass. The loop at the end of parse checks
	 * them.
	 */
	private List<FieldToCheck> fieldsToCheck;

	/**
	 * One captured pattern argument: its placeholder token (for example "%LIST%"), its text, and
	 * the document region that is used for error markers.
	 */
	private class FieldToCheck {

		private String type;
		private String value;
		private ITypedRegion region;

		public FieldToCheck(String type, String value, ITypedRegion region) {
			this.type = type;
			this.value = value;
			this.region = region;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public ITypedRegion getRegion() {
			return region;
		}

		public void setRegion(ITypedRegion region) {
			this.region = region;
		}
	}

	/**
	 * Only predicateDefs is created here. errorList, outlineElements and fieldsToCheck stay null
	 * until parse runs.
	 */
	public HMRCodeParser(IDocument document) {
		this.document = document;
		predicateDefs = new HashMap<String, Map<String, Map<String, String>>>();
	}

	/**
	 * Returns the names defined for a kind, or null if that kind has never been created. Because
	 * getMap creates empty kinds, this gives an empty array rather than null once getMap has been
	 * called for the kind.
	 */
	public String[] getDefs(String type) {
		Map<String,Map<String,String>> predicateMap = predicateDefs.get(type);
		if (predicateMap != null) {
			return predicateMap.keySet().toArray(new String[predicateMap.keySet().size()]);
		}
		return null;
	}

	/**
	 * Creates the kind on first use, so it never returns null and callers can chain get or put
	 * straight onto the result.
	 */
	public Map<String, Map<String, String>> getMap(String type) {
		Map map = predicateDefs.get(type);
		if (map == null) {
			predicateDefs.put(type, new HashMap<String, Map<String, String>>());
		}
		return predicateDefs.get(type);
	}

	/**
	 * The region end is exclusive. The error's line is 1-based, as markers take it. Line and
	 * column become -1 (the error's line 0) when the offset is outside the document.
	 */
	private void handleError(ITypedRegion r, String s) {
		int line;
		int column;
		int startChar = r.getOffset();
		int endChar = r.getOffset() + r.getLength();
		try {
			line = document.getLineOfOffset(r.getOffset());
		} catch (BadLocationException e) {
			line = -1;
		}
		try {
			column = r.getOffset() - document.getLineOffset(line);
		} catch (BadLocationException e) {
			column = -1;
		}
		errorList.add(new CodeError(startChar, endChar, line + 1, column, s));
	}

	/**
	 * Linear search using equals on the array elements, so every element must be non-null. A null
	 * s gives false.
	 */
	private boolean arrayContains(String[] array, String s) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Validates one attribute value by its declared field type. STRING accepts anything. NUMBER
	 * must parse as a double. LIST must match the bracket regex, which needs at least two
	 * characters inside: "[1,2]" and "[ab]" match, "[a]" does not. CONST must be one of the
	 * field's listed values. XTYPE must name a type that is already defined, so a type defined
	 * later in the document is not found here. The only caller ignores the result; the reported
	 * errors are what count.
	 */
	private boolean checkMapPredicateValue(ITypedRegion arg, HMRSyntaxRepository.PredicateField field, String value) {
		if (field.getFieldType() == HMRSyntaxRepository.HMR_FIELD_STRING) {
			return true;
		} else if (field.getFieldType() == HMRSyntaxRepository.HMR_FIELD_NUMBER) {
			try {
				Double.parseDouble(value);
				return true;
			} catch (NumberFormatException nfe) {
				handleError(arg, "value " + value + "is not valid number");
			}
			return false;
		} else if (field.getFieldType() == HMRSyntaxRepository.HMR_FIELD_LIST) {
			Pattern p = Pattern.compile("\\[(.+),?(.+)\\]");
			Matcher m = p.matcher(value);
			boolean toReturn = m.matches();
			if (!toReturn) {
				handleError(arg, "value " + value + "is not valid list");
			}
			return toReturn;
		} else if (field.getFieldType() == HMRSyntaxRepository.HMR_FIELD_CONST) {
			if (!arrayContains(field.getFieldValues(), value)) {
				handleError(arg, "value " + value + "is not valid attribute value");
			}
		} else if (field.getFieldType() == HMRSyntaxRepository.HMR_FIELD_XTYPE) {
			boolean toReturn = getMap("__hrm_type_definition").containsKey(value);
			if (!toReturn) {
				handleError(arg, "value " + value + "is not valid xtype name");
			}
			return toReturn;
		}
		return false;
	}
	
	/**
	 * True only when the trimmed text starts with '[' and ends with ']'. For example, "[a]" gives
	 * true, while "", "[" and "a]" give false.
	 */
	private boolean basicListTest(String list){
		list=list.trim();
		if(list.equals(""))
			return false;
		
		if(list.charAt(0)!='['||list.charAt((list.length()-1))!=']'){
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts anything Double.parseDouble accepts, which includes surrounding whitespace,
	 * exponents such as "1e3", and "NaN".
	 */
	private boolean isNumber(String s){
		try{
		Double.parseDouble(s);
		return true;
		}
		catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Decides whether a condition value fits a type's raw domain text, such as "[1 to 10]" or "[a,
	 * b/c]". "any" always fits, and a null domain never does. A decimal condition is first
	 * normalised so it can be compared as text or parsed as an int: "3.0" becomes "3" and "2.50"
	 * becomes "2.5". The check needs the '.' after the first character, so ".5" is left as it is.
	 */
	private boolean checkConditionInDomain(String domain,String condition){
		condition=condition.trim();
		if(condition.equals("any"))
			return true;
		if(domain==null)
			return false;
		if(condition.indexOf('.')>0){
			try{
				Double d = Double.parseDouble(condition);
				
				if(d==(int)d.doubleValue()){
					condition=Integer.toString(d.intValue());
				}
				else{
					condition=d.toString();
				}
			}
			catch(Exception e){}
			}
		
		
		// The surrounding brackets are stripped. For example, "[1 to 10]" becomes "1 to 10", which
		// is split on " to " (so a name such as "auto" makes no range), and "[a, b/c]" becomes
		// entries split on ',' or '/', without the blanks around them.
		if(domain.length()>1){
		domain =domain.substring(1,(domain.length()-1)).trim().replaceAll("\\s*([,/])\\s*", "$1");
		}
		// A condition that is an attribute name, or that contains parentheses, is treated as an
		// arithmetic expression. For example, "(temp+2)" splits on ( ) + - into "", "temp", "2",
		// and that passes when temp is a defined attribute. Because '*' and '/' are not
		// separators, "x*2" stays one operand.
		if(getMap("__hrm_attribute_definition").containsKey(condition)||condition.indexOf('(')>=0||condition.indexOf(')')>=0){

			// arithmetic expression: every operand must be an attribute name or a number
			String [] con=condition.split("[()+-]");
			for(int i=0;i<con.length;i++){
				if(con[i].equals(""))
					continue;
				if(getMap("__hrm_attribute_definition").containsKey(con[i]))
					continue;
				if(isNumber(con[i]))
					continue;
				return false;
			}
			return true;
		}
		else if(basicListTest(condition)&&condition.indexOf(" to ")>=0){
			condition =condition.substring(1, condition.length()-1);
			if(domain.indexOf(" to ")>=0){
				
				String []codeTab=condition.split(" to ");
				String []domainTab=domain.split(" to ");
				if(Integer.parseInt(codeTab[0].trim())>=Double.parseDouble(domainTab[0].trim())&&Integer.parseInt(codeTab[1].trim())<=Double.parseDouble(domainTab[1].trim()))
					return true;
				else
					return false;
			}
			else{
				
				String []codeTab=condition.split(" to ");
				String []domainTab=domain.split("[,/]");
				if(arrayContains(domainTab,codeTab[0].trim())&&codeTab.length>1&&arrayContains(domainTab,codeTab[1].trim()))
					return true;
				else
					return false;
			}
		}
		else if(basicListTest(condition)){
			condition=condition.substring(1,condition.length()-1);
			String []conditionTab=condition.split(",");
			if(domain.indexOf(" to ")>=0){
				for(String con:conditionTab){
				String []domainTab=domain.split(" to ");
				if((Integer.parseInt(con.trim())<Double.parseDouble(domainTab[0].trim())||Integer.parseInt(con.trim())>Double.parseDouble(domainTab[1].trim())))
					return false;
				}
				return true;
			}
			else{

				String []domainTab=domain.split("[,/]");
				for(String con:conditionTab){
					if(con.equals("any"))
						continue;
					if(arrayContains(domainTab,con.trim()))
						continue;
					return false;
				}
				return true;
			}
			
		}
		else{
			if(domain.indexOf(" to ")>=0){
				String []domainTab=domain.split(" to ");
				if(condition.equals("any"))
					return true;
				try{
					Integer.parseInt(condition);
				}
				catch(Exception e){
					return false;
				}
				if((Integer.parseInt(condition)>=Double.parseDouble(domainTab[0].trim())&&Integer.parseInt(condition)<=Double.parseDouble(domainTab[1].trim())))
					return true;
				return false;
			}
			else{
				String []domainTab=domain.split("[,/]");
				if(arrayContains(domainTab,condition.trim()))
					return  true;
				else
					return false;
			}
			
		}
		
	}
	
	/**
	 * Replaces oldDelimiter only at bracket depth zero. For example, "a,[b,c],d" with ',' to '%'
	 * becomes "a%[b,c]%d". A stray ']' makes the depth negative, which stops replacement until the
	 * brackets balance again.
	 */
	private String changeNonNestedDelimiter(String code,char oldDelimiter,char newDelimiter){
		int level=0;
		StringBuilder builderString=new StringBuilder(code);
		for(int i=0;i<builderString.length();i++){
			char c=builderString.charAt(i);
			if(c=='['){
				level++;
			}
			else if(c==']'){
				level--;
			}
			else if(c==oldDelimiter){
				if(level==0){
					builderString.setCharAt(i, newDelimiter);
				}
			}
			
		}
		return builderString.toString();
	}

	/**
	 * Checks a list argument in one of three forms chosen by its token: %LIST_PAIR, such as
	 * "[temp, 5]"; %LIST_CONDITION, such as "[temp eq 5, mode in [a,b]]"; or a plain %LIST of
	 * attribute names. The order of the tests matters, because every token contains "%LIST". An
	 * unbracketed %LIST_PAIR value matches none of the branches and returns false without an
	 * error.
	 */
	private boolean checkListValue(ITypedRegion arg, String listType, String code) {
		boolean toReturn = false;
		
		/*for each val:pattern, the same type of value*/
		String tCode=code.trim();
		if (tCode.length()>1 && listType.indexOf("%LIST_PAIR") >= 0 && tCode.charAt(0) == '[' && tCode.charAt(tCode.length() - 1) == ']') {
			if (code.indexOf(',') < 0) {
				handleError(arg, "Not ,");
				return false;
			}
			String regex = "(?:(.*?))?(,)(?:(.*?))?" + "\\.";
			Pattern pattern = Pattern.compile(regex);
			
			// Strips the outer brackets and appends '.' as the terminator the regex expects. For
			// example, "[temp, 5]" becomes "temp, 5.", so group 1 is "temp" and group 3 is " 5".
			code=code.substring(code.indexOf('[')+1, code.length()-1);
			
			code=code+".";
			
			Matcher m = pattern.matcher(code);
			m.find();
			if (m.start(3) < 0) {
				handleError(arg, "Not ,");
				return false;
			}
			
			String type=null;
			try {
				// If the attribute is unknown, the first get returns null and the chained get
				// throws. That exception is caught here and reported as an invalid type.
				type = getMap("__hrm_attribute_definition").get(m.group(1).trim()).get("type");
			} catch (Exception e0) {
				handleError(arg, "Not valid type");
				return false;
			}
			if (type == null || getMap("__hrm_type_definition") == null
					|| !getMap("__hrm_type_definition").containsKey(type)) {
				toReturn = false;
				handleError(arg, "Not valid type");
				return true;
			}
			String domain = getMap("__hrm_type_definition").get(type).get("domain");
			if (domain == null) {
				toReturn = false;
				handleError(arg, "Not valid domain");
			}
			if (!checkConditionInDomain(domain, m.group(3).trim())) {
				toReturn = false;
				handleError(arg, "Not valid value from domain");
			}
			return true;
		}
		else if(listType.indexOf("%LIST_CONDITION")>=0){
			code=code.trim();
			if(!(code.charAt(0)=='['&&code.charAt(code.length() - 1) == ']')){
				handleError(arg,"Not valid list");
				return false;
			}
			if(code.replace(" ", "").equals("[]")){
				handleError(arg, "Not valid arg");
				return false;
			}
			code=code.substring(1, code.length()-1);
			// Commas are padded with spaces, and a trailing comma is added so the last condition
			// is terminated like the others. Only top-level commas then become '%', so nested
			// lists survive the split. For example, "temp eq 5,mode in [a,b]" splits into "temp eq
			// 5 " and " mode in [a , b]   ".
			code=code.replaceAll(",", " , ");
			if(code.equals(""))
			code+=("  ");
			code=code+"   ,";
			code=changeNonNestedDelimiter(code, ',', '%');
			
			String [] conditions=code.split("%");
			
			
			// Group 2 is the attribute, group 3 is the operator, and group 4 is the value. The
			// operator needs a space on each side, and an appended '%' ends the value. For
			// example, "temp eq 5%" gives "temp", "eq", "5". A condition with no recognised
			// operator produces no match and therefore no error.
			String regex =
					"("+"(?:(.*?))? (set|eq|in|lt|gt) (?:(.*?))?"+")"+"%";
			
			
			for(int cond=0;cond<conditions.length;cond++){
				Pattern pattern = Pattern.compile(regex);
				Matcher m = pattern.matcher(conditions[cond].trim()+"%");
				while (m.find()) {
					
				
				
				Set<String> set =getMap("__hrm_attribute_definition").keySet();

					if (!set.contains(m.group(2).trim())) {
						handleError(arg, "Argument " + m.group(2)+ " is not valid Attribute name");
						toReturn = false;
					}
					if (m.start(3) < 0) {
						handleError(arg, "Not valid operator");
						toReturn = false;
					}
					if (m.start(4) < 0) {
						handleError(arg, "Not valid value");
						toReturn = false;
						continue;
					}
				if (!getMap("__hrm_attribute_definition").containsKey(m.group(2).trim())) {
					toReturn = false;
					handleError(arg, m.group(2).trim() + " Not valid attribute");
					return false;
				}
				if (!getMap("__hrm_attribute_definition").get(m.group(2).trim()).containsKey("type")) {
					toReturn = false;
					handleError(arg, "Not valid type");
					return false;
				}
				
				String type = getMap("__hrm_attribute_definition").get(m.group(2).trim()).get("type");
				if (type == null || getMap("__hrm_type_definition") == null
						|| !getMap("__hrm_type_definition").containsKey(type)) {
					toReturn = false;
					handleError(arg, "Not valid type");
					continue;
				}
				String domain = getMap("__hrm_type_definition").get(type).get("domain");
				if (domain == null) {
					toReturn = false;
					handleError(arg, "Not valid domain");
				}
				if (!checkConditionInDomain(domain, m.group(4).trim())) {
					toReturn = false;
					handleError(arg, m.group(4) + ", is not valid value from domain");
				}
				
			}
			}
				return toReturn;
			
		} 
		else if (tCode.length()>2&&listType.indexOf("%LIST") >= 0&& tCode.charAt(0) == '[' && tCode.charAt(tCode.length() - 1) == ']') {
			Set<String> set = getMap("__hrm_attribute_definition").keySet();
		code=code.substring(code.indexOf('[')+1, code.indexOf(']'));
		code=code.trim();
			String [] elementList=code.split(",");
			for (String element:elementList) {
				
				if (!set.contains(element.trim())) {
					handleError(arg, "Not valid arg");
					return false;
				}
			}
			return true;

		}
		return toReturn;
	}

	/**
	 * Dispatches on the placeholder token. %STRING only rejects values containing a space, and
	 * does so silently. %CLAUSE always passes. %NUMBER and %XTYPE_NAME are checked with all spaces
	 * removed, so "1 000" is read as "1000". An unknown token gives false.
	 */
	private boolean checkPatternPredicateValue(ITypedRegion arg,String type,String value){
		
		String rValue=value.replace(" ", "");
		
	
		
		if(type.indexOf("%STRING")>=0){
			if(value.indexOf(' ')<0)
			return  true;
			else
			return false;
		}
		else if(type.indexOf("%LIST")>=0){
			return checkListValue(arg, type, value);
		}
		else if(type.indexOf("%CLAUSE")>=0){
			return true;
		}
		else if(type.indexOf("%NUMBER")>=0){
			try{
			Float.parseFloat(rValue);
			return true;
			}
			catch(Exception e){
				handleError(arg, "value " + rValue + "is not valid number");
				return false;
			}
		}
		else if(type.indexOf("%XTYPE_NAME")>=0){
				boolean toReturn = getMap("__hrm_type_definition").containsKey(rValue);
				if (!toReturn) {
					handleError(arg, "value " + rValue + "is not valid xtype name");
				}
				return toReturn;
			}
		return false;
	}

	/**
	 * Turns a predicate pattern into a regex and captures each placeholder's argument. Take the
	 * pattern "xschm%SPACE%%STRING%:%LIST%%SPACE%==>%SPACE%%LIST%.": %SPACE% becomes ".*?", and
	 * every %NAME% becomes a lazy group "(.*?)". Splitting the pattern on whitespace and
	 * punctuation yields the placeholder list %STRING%, %LIST%, %LIST% in order, and patternIndex
	 * pairs that list with the captured groups.
	 */
	private void parsePatternPredicate(ITypedRegion arg, String sPattern) throws BadLocationException {

		sPattern = sPattern.replaceAll("%BREAK(.*?)%", "");
		sPattern = sPattern.replace("%SPACE%", ".*?");

		String[] patTab = sPattern.split("[\\s+.:/()\\*\\?]");
		List<String> patList = new ArrayList<String>();

		for (String str : patTab) {
			if (str.equals(""))
				continue;
			if (str.charAt(0) == '%')
				patList.add(str);
		}

		patList.removeAll(Arrays.asList(new String[] { "" /** empty **/
		}));
		
		String code=document.get(arg.getOffset(), arg.getLength());
		// Line breaks are removed so a predicate written over several lines can still match the
		// single-line regex.
		code=code.replaceAll("\n", "");

		String repPattern = "(?i)" + "(%.*?)(.+?)" + "(%)";
		String replacement = "(.*?)";
		String readyPattern = sPattern.replaceAll(repPattern, replacement);
		Pattern pattern = Pattern.compile(readyPattern);
		Matcher m = pattern.matcher(code);
		// The find result is not checked. If nothing matches, m.start throws
		// IllegalStateException, and every call in parse catches Exception.
		m.find();
		int patternIndex = 0;
		for (int i = 1; i <= m.groupCount(); i++) {
			// start is -1 when a group did not take part in the match. An unmatched placeholder
			// whose next-to-last character is '@' is optional; any other unmatched placeholder is
			// reported as missing. Captured text beginning with ':' is skipped.
			if (m.start(i) > 0) {
				String s = m.group(i).trim();
				if(s.equals(""))
					continue;
				
				if(s.charAt(0)==':'){
					continue;
				}
				fieldsToCheck.add(new FieldToCheck(patList.get(patternIndex), s, new TypedRegion(
						arg.getOffset() + m.start(i), s.length(), "")));
				patternIndex++;
			} else {
				String attrType = patList.get(patternIndex);
				if (attrType.charAt(attrType.length() - 2) != '@') {
					handleError(arg, "Argument " + i + " missing.");
				}
				patternIndex++;
			}
		}
		
		String predName=null;
		// The first captured group is used as the predicate's name. It is recorded under the
		// partition type with a null definition map and added to that type's outline.
		predName = m.group(1);
		Map<String, String> map =getMap(arg.getType()).get(predName);
		
		if(map==null){
				getMap(arg.getType()).put(predName,null);
		}
		else{
			handleError(arg, "state:"+predName+"already exist");
		}
		List<HMRTreeElement> list = outlineElements.get(arg.getType());
		if (list == null) {
			list = new ArrayList<HMRTreeElement>();
			outlineElements.put(arg.getType(), list);
		}
		list.add(new HMRTreeElement(predName, arg));
		
		
	}
	
	
	/**
	 * Unlike getMap, this does not create the kind when it is missing; it simply answers false.
	 */
	private boolean isPredicateMapContainingKey(String mapName,String key){
		Map<String,Map<String,String>> map= predicateDefs.get(mapName);
		if(map==null){
			return false;
		}
		return predicateDefs.get(mapName).containsKey(key);
	}

	/**
	 * Parses text shaped like "xattr [name: temp, type: tt, range: [1,2]]". The name is the text
	 * before the first '['. The body runs up to the last ']' and has a comma appended so the final
	 * attribute is terminated. The body is split on commas at bracket depth zero, so "[1,2]" stays
	 * whole. Each "key: value" is checked against the predicate's field map.
	 */
	private void parseMapPredicate(ITypedRegion arg,Map<String,HMRSyntaxRepository.PredicateField> map) throws BadLocationException
	{
		
		String s=document.get(arg.getOffset(), arg.getLength());
		
		String predicateName=null;
		predicateName=s.substring(0,s.indexOf('[')).trim();
		int firstN=s.indexOf('[');
		s = s.substring(firstN + 1, s.lastIndexOf(']')) + ",";
		int in = 0;
		int lastB = -1;
		
		
		Map<String,String> predicateMap=new HashMap<String,String>();
		
		for (int i = 0; i < s.length(); i++) {
			switch (s.charAt(i)) {
			case '[':
				in++;
				break;
			case ']':
				in--;
				break;
			case ',': {
				if (in == 0) {
					int realOffset = arg.getOffset() + firstN + lastB;
					String attr = s.substring(lastB + 1, i);
					lastB = i;
					int CPos = attr.indexOf(':');
					if (CPos < 0) {
						CPos = attr.length();
						handleError(new TypedRegion(realOffset + 1, attr.length(), ""), attr
								+ " is invalid predicate attribute (has no value)");
						continue;
					}
						
						String attrName = attr.substring(0, CPos).trim();
						String attrVal=attr.substring(CPos + 1, attr.length()).trim();
						TypedRegion attrRegion= new TypedRegion(realOffset, attr.length(), "");
						
						if(attrVal.equals("")){
							CPos = attr.length();
							handleError(attrRegion, attr
									+ " is invalid predicate attribute (has no value)");
							continue;
						}
						if(!map.containsKey(attrName)){
							handleError(attrRegion, attrName
									+ " is invalid predicate attribute");
							continue;
						}
					
						checkMapPredicateValue(attrRegion, map.get(attrName), attrVal);
						
						
					

					predicateMap.put(attrName, attrVal);
					
					if(attrName.equals("domain")&&!basicListTest(attrVal)){
						handleError(attrRegion, attrVal + " is not vnalid list");
					}
				}
				break;
			}
			}
		}
		// Because a comma was appended, lastB ends at the final index whenever the body's brackets
		// balance. Leftover text therefore appears only when the depth is non-zero at the end.
		if(lastB<s.length()-1){
			String attr =s.substring(lastB, s.length());
			handleError(new TypedRegion(arg.getOffset()+firstN+lastB,attr.length(),""), "Unrecognized attribute");
		}
		
		
		/*check if mandatory*/
		Iterator<Map.Entry<String,HMRSyntaxRepository.PredicateField>> i = map.entrySet().iterator();
		
		while(i.hasNext()){
			Map.Entry<String,HMRSyntaxRepository.PredicateField> entry=i.next();
			String key=entry.getKey();
			HMRSyntaxRepository.PredicateField value=entry.getValue();
			// Any mandatory field that is missing from the parsed attributes is reported against
			// the whole predicate region.
			if(value.isMandatory()&&!predicateMap.containsKey(key)){
				handleError(arg, "Field "+key+" is mandatory.");
			}
		}

		// The definition is stored under the kind mapped from the predicate name and keyed by its
		// "name" attribute. That key is null when the attribute is absent. A later definition with
		// the same name replaces the earlier one without an error.
		getMap(HMRSyntaxRepository.predicateToDefinition(predicateName)).put(predicateMap.get("name"), predicateMap);
		List<HMRTreeElement> list = outlineElements.get(arg.getType());
		if (list == null) {
			list = new ArrayList<HMRTreeElement>();
			outlineElements.put(arg.getType(), list);
		}
		list.add(new HMRTreeElement(predicateMap.get("name"), arg));
	}
	
	
	/**
	 * Parses a state line with the repository's xstat pattern. Group 1 is the state name, and
	 * group 2 must be a valid "[attr, value]" pair. The pair is split at its first comma: "[temp,
	 * 5]" gives attrib "temp" and value " 5", with the leading space kept. Pairs for the same
	 * state name accumulate in one map. Nothing is stored or outlined when the pair check fails.
	 */
	public void parseXStatPredicate(ITypedRegion arg) throws BadLocationException {
		
		String sPattern =
				HMRSyntaxRepository.getPredicateDomain().get("xstat").getPattern();
		String code = document.get(arg.getOffset(), arg.getLength());
		String repPattern = "(?i)" + "(%.*?)(.+?)" + "(%)";
		String replacement = "(.*?)";
		String readyPattern = sPattern.replaceAll(repPattern, replacement);
		
		Pattern pattern = Pattern.compile(readyPattern);
		Matcher m = pattern.matcher(code);

		if (!m.find()) {
			handleError(arg, "Invalid");
			return;
		}
		
		if(m.groupCount()<2){
			handleError(arg, "Invalid");
			return;
		}
		String name=null;
		name=m.group(1);
		name=name.trim();
		isPredicateMapContainingKey("__hrm_state_definition", name);
		String s=m.group(2);
		if(s!=null)
		s=s.trim();
		if(s!=null&&checkPatternPredicateValue(new TypedRegion(arg.getOffset()+m.start(1),	s.length(), ""), "%LIST_PAIR%",
		s)){
			
		String attrib = null;
		String value=null;
		try{
		attrib = s.substring(1,s.indexOf(','));
		value = s.substring(s.indexOf(',')+1,s.length()-1);
		}
		catch(Exception e){
			handleError(arg,  "value:"+s+"is not valid xstate arugment");
			return;
		}
		
		Map<String,String> map =getMap("__hrm_state_definition").get(name);
		if(map==null){
			map=new HashMap<String,String>();
			map.put(attrib, value);
			getMap("__hrm_state_definition").put(name, map);
		}
		else{
			map.put(attrib, value);
		}
		
		List<HMRTreeElement> list = outlineElements.get(arg.getType());
		if (list == null) {
			list = new ArrayList<HMRTreeElement>();
			outlineElements.put(arg.getType(), list);
		}
		list.add(new HMRTreeElement(name, arg));
		}
	}

	/**
	 * Returns the errors collected by the most recent parse.
	 */
	public CodeError[] getErrors() {
		return (CodeError[]) errorList.toArray(new CodeError[errorList.size()]);
	}

	/**
	 * Builds one root per partition type, with that type's elements as children and their parent
	 * links set. Roots follow HashMap iteration order, not document order.
	 */
	public HMRTreeElement[] getOutlineContent() {
		HMRTreeElement[] outline = new HMRTreeElement[outlineElements.size()];
		int i = 0;
		for (Map.Entry<String, List> entry : outlineElements.entrySet()) {
			outline[i] = new HMRTreeElement(entry.getKey(), null);

			HMRTreeElement[] elements = (HMRTreeElement[]) entry.getValue().toArray(
					new HMRTreeElement[entry.getValue().size()]);
			outline[i].setChildren(elements);
			for (int j = 0; j < elements.length; j++) {
				elements[j].setParent(outline[i]);
			}
			i++;
		}
		return outline;
	}

	/**
	 * Returns the live map itself, so changes made by the caller affect this parser's outline
	 * state.
	 */
	public HashMap<String, List> getOutlineMap() {
		return outlineElements;
	}

	// This method takes document partitions and perform
	// semantic analysis for indicated file's part
	public void parse(int offset, int length) {
		ITypedRegion[] partitions;
		// Starts fresh lists for this pass. predicateDefs is kept, so definitions from earlier
		// passes still satisfy name checks.
		errorList = new ArrayList();
		outlineElements = new HashMap<String, List>();
		fieldsToCheck = new ArrayList<FieldToCheck>();

		IDocumentPartitioner partitioner = PartitionerHelper.getPartitioner(document.get());
		// A length of zero means partitioning from offset with the document's full length as the
		// span.
		if (length == 0) {
			partitions = partitioner.computePartitioning(offset, document.getLength());
		} else {
			partitions = partitioner.computePartitioning(offset, length);
		}

		for (int i = 0; i < partitions.length; i++) {

			try {
				// The text is not used. A bad range is only printed, and the partition is still
				// dispatched below.
				document.get(partitions[i].getOffset(), partitions[i].getLength());
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
			try {
				if (partitions[i].getType().equals("__hrm_type_definition")) {
					parseMapPredicate(partitions[i],HMRSyntaxRepository.getPredicateDomain().get("xtype").getFieldsMap());
				} else if (partitions[i].getType().equals("__hrm_attribute_definition")) {
					parseMapPredicate(partitions[i],HMRSyntaxRepository.getPredicateDomain().get("xattr").getFieldsMap());
				} else if (partitions[i].getType().equals("__hrm_xhalv_definition")) {
					// Failures while parsing a pattern predicate are swallowed here and leave no
					// error marker.
					try {
						parsePatternPredicate(partitions[i],HMRSyntaxRepository.getPredicateDomain().get("xhalv").getPattern());
					} catch (Exception e) {
						
					}
				} else if (partitions[i].getType().equals("__hrm_xtraj_definition")) {
					try {
						parsePatternPredicate(partitions[i],HMRSyntaxRepository.getPredicateDomain().get("xtraj").getPattern());
					} catch (Exception e) {
						
					}
				} else if (partitions[i].getType().equals("__hrm_xactn_definition")) {
					try {
						parsePatternPredicate(partitions[i],HMRSyntaxRepository.getPredicateDomain().get("xactn").getPattern());
					} catch (Exception e) {
					
					}
				} 
				else if (partitions[i].getType().equals("__hrm_state_definition")) {
					parseXStatPredicate(partitions[i]);
				} 
				else if (partitions[i].getType().equals("__hrm_t_schema_definition")) {
					try{
					// If the repository's xschm pattern throws, a built-in pattern is tried next.
					// Only when that also throws is "bad arguments" reported.
					parsePatternPredicate(partitions[i],HMRSyntaxRepository.getPredicateDomain().get("xschm").getPattern());
					}
					catch(Exception e){
						try{
						parsePatternPredicate(partitions[i],"xschm%SPACE%%STRING%:%LIST%%SPACE%==>%SPACE%%LIST%.");
						}
						catch(Exception ex){
							handleError(partitions[i], "bad arguments");
						}
					
					}
				}
				else if (partitions[i].getType().equals("__hrm_rule_definition")) {
					try{
					document.get(partitions[i].getOffset(), partitions[i].getLength());
					parsePatternPredicate(partitions[i],HMRSyntaxRepository.getPredicateDomain().get("xrule").getPattern());
					}
					catch(Exception e){
					}
				} 
				else if (partitions[i].getType().equals("__hrm_call_definition")) {
				} 
				else if (partitions[i].getType().equals("__dftl_partition_content_type")) {
					// Content outside any predicate is accepted only when it is blank or contains
					// "ensure_loaded".
					String content = document.get(partitions[i].getOffset(), partitions[i].getLength()).trim();
					if (content.indexOf("ensure_loaded") < 0 && !content.equals("")) {
						handleError(partitions[i], "not recognized partition");
					}
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		// Deferred checks run once all partitions in the range are parsed, so attribute and type
		// names defined later in the text are known. Their return values are ignored, and only the
		// errors they report take effect.
		for (FieldToCheck field : fieldsToCheck) {
			checkPatternPredicateValue(field.getRegion(), field.getType(), field.getValue());
		}
	}

}
