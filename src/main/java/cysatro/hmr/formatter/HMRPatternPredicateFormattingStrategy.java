package cysatro.hmr.formatter;

import cysatro.Activator;
import cysatro.hmr.parser.HMRSyntaxRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Breaks a predicate onto lines at the %BREAK% points of its syntax pattern.
 */
public class HMRPatternPredicateFormattingStrategy implements
		IFormattingStrategy {

	private String spacesPerStep="       ";
	public HMRPatternPredicateFormattingStrategy(){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// An unset key gives 0, which means no indent.
		int sps = store.getInt("hmrSpacesPertTab");
		spacesPerStep="";
		for(int i=0;i<sps;i++){
			spacesPerStep+=" ";
		}
	}
	
	public void formatterStarts(String initialIndentation) {

	}
	/**
	 * Replaces oldDelimiter only at the given bracket depth. newDelimiter must hold no brackets,
	 * because its characters are scanned next and would change the depth.
	 */
	private String changeDelimiterOnConstDepth(String code, char oldDelimiter, String newDelimiter, int depth) {
		int deep=0;
		StringBuilder builderString = new StringBuilder(code);
		char ch;
		for(int i=0; i <builderString.length();i++){				
			ch=builderString.charAt(i);
			if(ch=='['){
				deep++;
			}else if(ch==']'){
				deep--;
			}else if (ch==oldDelimiter){
				if(deep==depth){
					builderString.deleteCharAt(i);
					builderString.insert(i, newDelimiter);
				}
				
			}
				
		}
		return builderString.toString();	
	}
	
	private String formatPatternPredicate (String code, String sPattern){
	/*
	 * tworzenie:
	 * 1. zmiana wszelkich SPACE na .*?
	 * 2. tablicy pozostalych wysstapien [.:/()*?]
	 * 3. liste # trzeba wywalic
	 * 4. podmiana na wyrazenie regularne
	 * 5. matcher start end ($1,..)
	 */
		sPattern=sPattern.replace("%SPACE%", ".*?");
		code=code.replaceAll("\\s+", " ");
		String[] patTab = sPattern.split("[\\s+.:/()\\*\\?]");
		List<String> patList = new ArrayList<String>();
		for(String str: patTab){			
			if(!str.equals("") && str.charAt(0)=='#')
				patList.add(str);			
		}		
		// Each %BREAK...% becomes an empty capture group, and its end marks where a line break
		// goes.
		sPattern=sPattern.replaceAll("%BREAK(.*?)%", "()");		
		patList.removeAll(Arrays.asList(""));			
		code=code.replaceAll("\n", "");				
		String repPattern = "(?i)"+ "(%.*?)"+"(.+?)"+"(%)";
		String replacement = ".*?";
		// Every remaining %...% placeholder matches any text, lazily.
		String readyPattern = sPattern.replaceAll(repPattern, replacement);
		Pattern pattern = Pattern.compile(readyPattern);
		Matcher matcher = pattern.matcher(code);		
		// The groups are read from the match found in the code. Code with no match, such as part of a
		// rule in a formatted selection, is left as it is.
		if(!matcher.find())
			return null;
		String repString ="\n"+spacesPerStep;
		StringBuffer builder = new StringBuffer(code);
		int offset = 0;
		for(int i=1;i<=matcher.groupCount();i++){
			// A break in an optional part that is absent from the code has no place.
			if(matcher.end(i)<0)
				continue;
			builder.insert(matcher.end(i)+offset, repString);
			// Each insertion shifts later positions. With an indent of 4, each one adds 5.
			offset+=repString.length();
		}
		// The blanks around each break go, so a broken line starts at the indent.
		String result = builder.toString().replaceAll(" *("+repString+") *", "$1");
		// Top-level commas get a break and a double indent. Like the other definitions, the
		// predicate starts on a new line.
		result ="\n"+changeDelimiterOnConstDepth(result, ',', ","+repString+spacesPerStep, 1)+"\n";
		return result;
		
	}
	
	@Override
	public String format(String content, boolean isLineStart,
			String indentation, int[] positions) {
		// The first predicate name found in the content wins, in key-set iteration order.
		Set<String> set = HMRSyntaxRepository.getPredicateDomain().keySet();
		for(String pred : set){
			if(content.indexOf(pred)>=0){
				return formatPatternPredicate(content, HMRSyntaxRepository.getPredicateDomain().get(pred).getPattern());				
			}
		}
		// Null is returned when no known predicate occurs in the content.
		return null;
	}

	@Override
	public void formatterStops() {
		

	}

}
