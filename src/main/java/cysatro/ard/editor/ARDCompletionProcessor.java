/*
 * Builds content-assist proposals for the ARD editor. It copies the viewer's text into a new
 * document with the ARD partitioner attached, then reads the predicate text from the start of the
 * caret's partition up to the caret. The predicate name, which is the first token before a
 * parenthesis, picks where proposals come from: names found by ARDCodeParser in text before the
 * partition, the fixed predicate list, or templates built from the first ard_split argument.
 * Candidates that start with the word typed before the caret replace that word, and otherwise all
 * candidates are inserted at the caret. If a branch yields nothing, the next word of the
 * predicate's pattern is offered instead.
 */
package cysatro.ard.editor;

import cysatro.ard.parser.ARDCodeParser;
import cysatro.ard.parser.ARDSyntaxRepository;
import cysatro.common.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class ARDCompletionProcessor implements IContentAssistProcessor {

	
	/**
	 * Removes all whitespace, then splits on both parentheses. For example, "ard_split( [a,b] , x"
	 * gives "ard_split" and "[a,b],x", so the name is element 0 and the argument text is element 1
	 * when no further parenthesis follows. Empty content gives an empty array.
	 */
	public static String[] tokenizePartition(String content) throws BadLocationException {
		content = content.trim();
		content = content.replaceAll("\n","");
		content = content.replaceAll("\\s+","");
		StringTokenizer st = new StringTokenizer(content,"()");
		return tokenizerToArray(st);
	}
	public static String[] tokenizerToArray(StringTokenizer st){
		// countTokens counts only the tokens still unread, so the array fits exactly even if the
		// tokenizer has been partly consumed.
		String[] result = new String[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens()){
			result[i++] = st.nextToken();
		}
		return result;
	}
	
	/**
	 * argumentNo is the number of commas seen outside square brackets, which is the zero-based
	 * index of the argument being typed; level is the bracket depth at the end of the text.
	 */
	private class PredicatePosition {
		private int argumentNo;
		private int level;
		
		public PredicatePosition(int argumentNo, int level) {
			super();
			this.argumentNo = argumentNo;
			this.level = level;
		}
		public int getArgumentNo() {
			return argumentNo;
		}
		public void setArgumentNo(int argumentNo) {
			this.argumentNo = argumentNo;
		}
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		
	}
	
	/**
	 * The position parameter is not read; the whole content is scanned. For example,
	 * "ard_split([a,b],[c" has one comma at depth 0 and ends at depth 1, giving argumentNo 1 and
	 * level 1.
	 */
	public PredicatePosition getPositionInPredicate(String content, int position) {
		content = content.trim();
		content = content.replace("\n","");
		content = content.replaceAll("\\s+","");
		StringBuffer sb = new StringBuffer(content);
		int part = 0;
		int level = 0;
		for(int i=0;i<sb.length();i++){
			switch (sb.charAt(i)) {
			// Commas inside brackets separate list items, not predicate arguments, so they are not
			// counted.
			case ',': {if(level==0)part++;}break;
			case '[': level++;break;
			case ']': level--;break;
			}
		}
		return new PredicatePosition(part,level);
	}
	
	/**
	 * Splits at commas that lie outside brackets. "[a,b],x" gives ["[a,b]", "x"], "[a,b]," gives
	 * ["[a,b]"], and an unclosed "[a,b" gives an empty list.
	 */
	public List<String> getPredicateArguments(String content) {
		content = content.trim();
		content = content.replace("\n","");
		content = content.replaceAll("\\s+","");
		StringBuffer sb = new StringBuffer(content);
		int part = 0;
		int level = 0;
		int lastArgS = 0;
		List<String> toReturn = new ArrayList<String>();
		for(int i=0;i<sb.length();i++){
			switch (sb.charAt(i)) {
			case ',': {if(level==0){
							part++;
							toReturn.add(content.substring(lastArgS,i));
							lastArgS = i+1;
							}
						}break;
			case '[': level++;break;
			case ']': level--;break;
			}
		}
		// The text after the last comma counts as an argument only when the brackets are balanced
		// and that text is not empty, so an unfinished list is left out.
		if(level==0&&lastArgS<content.length()){
			toReturn.add(content.substring(lastArgS));
		}
		return toReturn;
	}
	
	
	/**
	 * A pattern field starting with '%' is a placeholder and matches any code word.
	 */
	private static boolean isPatternFieldEqual(String patternField, String codeField) {
		if(patternField.startsWith("%") || patternField.equals(codeField))
			return true;
		else 
			return false;
	}
	
	/**
	 * Splits both the pattern and the code before the offset on whitespace, '+', parentheses,
	 * commas and '/', drops empty pieces, and walks the two lists together while the fields match.
	 * With pattern fields [p, %A, %B] and code fields [p, x], the walk stops at index 2 and
	 * returns "%B".
	 */
	private static String nextWordFromPattern(String pattern, String code, int offset){
		String[] patTab = pattern.split("[\\s+(),/]");
		List<String> patList = new ArrayList<String>(Arrays.asList(patTab));
		patList.removeAll(Arrays.asList(""));
		
		String codePart = code.substring(0,offset);
		String[] codeTab = codePart.split("[\\s+(),/]");
		List<String> codeList = new ArrayList<String>(Arrays.asList(codeTab));
		codeList.removeAll(Arrays.asList(""));
		
		int index = -1;
		do{
			index++;
			// The walk also stops when either list runs out, so the index can be at most the size
			// of the shorter list.
			if(index>=codeList.size() || index>=patList.size())break;
			
			String codeField = codeList.get(index); 
			String patternField = patList.get(index);
			
			if(!isPatternFieldEqual(patternField, codeField))break;
			
		}while(true);
		
		// If the code has at least as many matching fields as the pattern, the last pattern field
		// is returned again.
		if(index<patList.size())
			return patList.get(index);
		else
			return patList.get(patList.size()-1);
	}
	
	/**
	 * Walks back from the character before the offset until it reaches a space, '[', '(', ',' or
	 * newline, and returns the text after it. For "ard_split([ab" with the caret at the end, this
	 * is "ab". Index 0 is never tested, so with no delimiter the text from 0 is returned. A bad
	 * offset gives "".
	 */
	private String readLastToken(IDocument doc, int offset){
		try{
			for(int i=offset-1;i>0;i--){
				char c = doc.getChar(i);
				if(c == ' ' || c == '[' || c == '(' || c == ',' || c == '\n')
					return doc.get(i+1,offset-i-1);
			}
			return doc.get(0,offset);
		}catch(BadLocationException ex){
			return "";
		}
	}
	
	/**
	 * indexOf(prefix)==0 is a starts-with test. An empty prefix matches every element, so with
	 * nothing typed all candidates come back and each replaces zero characters.
	 */
	private String[] getOnlyMatching(String[] tab, String prefix){
		List<String> result = new ArrayList<String>();
		for(String s:tab){
			if(s.indexOf(prefix)==0){
				result.add(s);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		try {
			ITypedRegion partition = null;
			// The work is done on a copy, so inserting text below never changes the user's
			// document. A new Document has no partitioner, so one is attached here.
			IDocument docCopy = new Document(viewer.getDocument().get());
			ARDDocumentProvider.attachPartitioner(docCopy);
			
			// The last token is read before the copy is changed. The later insertion happens at
			// the caret, so the text before the offset stays the same.
			String lastToken = readLastToken(docCopy, offset).trim();
			
			partition = docCopy.getPartition(offset);
			
			// In the default partition or the generic predicate partition, " ), " is inserted
			// right after the caret and the partition is looked up again on that closed text.
			// Offsets before the caret stay valid.
			if(partition.getType().equals(IDocument.DEFAULT_CONTENT_TYPE) || partition.getType().equals("__ard_default_prediacte"))
			{
				String pr = docCopy.get(0, offset);
				String po = docCopy.get(offset, docCopy.getLength()-offset);
				docCopy.set(pr+" ), "+po);
				partition = docCopy.getPartition(offset);

			}
			
			ARDCodeParser parser = new ARDCodeParser(docCopy);
			// The parser is given the range from 0 to the start of the current partition, so the
			// names it returns come from the text before the predicate being edited.
			parser.parse(0,partition.getOffset());
			
			String[] proposal = null;
			
			// This is the text from the start of the partition up to the caret, which holds the
			// predicate name, the parenthesis and the arguments typed so far.
			String content = docCopy.get(partition.getOffset(), offset-partition.getOffset());
			String[] parts = tokenizePartition(content);
			String predicate = "";
			// Empty content leaves the predicate as "", which falls through to the predicate-name
			// branch.
			if(parts.length > 0){
				predicate = parts[0];
			}
			List<String> args = null;
			// args stays null when nothing follows the opening parenthesis, and the ard_split
			// branch checks for this.
			if(parts.length > 1){
				args = getPredicateArguments(parts[1]);
			}
			
			
			// This branch adds nothing, so the result stays empty and the pattern fallback at the
			// end is used.
			if(predicate.equals("ard_att_add")){
				// no list proposals; the pattern-based proposal below is used
			}
			else if(predicate.equals("ard_property_add")){
				proposal = parser.getAttributes();
				for(int i=0;i<proposal.length;i++){
					// Each attribute is wrapped in square brackets, so "x" becomes "[x]".
					proposal[i] = "["+proposal[i]+"]";
				}
				String[] filtered = getOnlyMatching(proposal,lastToken);
				if(filtered.length>0){
					for(String p:filtered)
						result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
					
				}
				else{
					for(String p:proposal)
						result.add(new CompletionProposal(p,offset,0,p.length()));
				}
			}
			else if(predicate.equals("ard_property_del")){
				proposal = parser.getProperties();
				String[] filtered = getOnlyMatching(proposal,lastToken);
				if(filtered.length>0){
					for(String p:filtered)
						result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
				}
				else{
					for(String p:proposal)
						result.add(new CompletionProposal(p,offset,0,p.length()));
				}
			}
			else if(predicate.equals("ard_depend_add")){
				proposal = parser.getAttributes();
				for(int i=0;i<proposal.length;i++){
					proposal[i] = "["+proposal[i]+"]";
				}
				String[] filtered = getOnlyMatching(proposal,lastToken);
				if(filtered.length>0){
					for(String p:filtered)
						result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
					
				}
				else{
					for(String p:proposal)
						result.add(new CompletionProposal(p,offset,0,p.length()));
				}
			}
			else if(predicate.equals("ard_depend_del")){
				Pair[] pairs = parser.getDependences();
				proposal = new String[pairs.length];
				for(int i=0;i<pairs.length;i++){
					// Each dependency pair is offered as the text "A,B".
					proposal[i] = pairs[i].getA()+","+pairs[i].getB();
				}
				String[] filtered = getOnlyMatching(proposal,lastToken);
				if(filtered.length>0){
					for(String p:filtered)
						result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
				}
				else{
					for(String p:proposal)
						result.add(new CompletionProposal(p,offset,0,p.length()));
				}
			}
			else if(predicate.equals("ard_finalize")){
				// Outside any bracket, only attributes whose first letter is upper case are
				// offered, in brackets. Inside a bracket, all attributes are offered without
				// brackets.
				PredicatePosition pos = getPositionInPredicate(content,content.length());
				
				if(pos.level<=0){
					proposal = parser.getAttributes();
					List<String> pfList = new ArrayList<String>();
					for(int i=0;i<proposal.length;i++){
						if(Character.isUpperCase(ARDCodeParser.getFirstLetter(proposal[i]))){
							pfList.add("["+proposal[i]+"]");
						}
					}
					proposal = pfList.toArray(new String[pfList.size()]);
				}
				else{
					proposal = parser.getAttributes();
				}
				String[] filtered = getOnlyMatching(proposal,lastToken);
				if(filtered.length>0){
					for(String p:filtered)
						result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
					
				}
				else{
					for(String p:proposal)
						result.add(new CompletionProposal(p,offset,0,p.length()));
				}
			}
			else if(predicate.equals("ard_split")){
				// Until a first argument is complete, the proposals are the attributes that can be
				// split.
				if(args == null || args.size()<=0){
					proposal = parser.getAttributesToSplit();
					String[] filtered = getOnlyMatching(proposal,lastToken);
					if(filtered.length>0){
						for(String p:filtered)
							result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
						
					}
					else{
						for(String p:proposal)
							result.add(new CompletionProposal(p,offset,0,p.length()));
					}
				}
				else{
					String firstArg = args.get(0);
					PredicatePosition pos = getPositionInPredicate(content,content.length());
					// With two arguments and the caret one bracket deep, a fixed pair template is
					// offered.
					if(args.size()==2 && pos.level==1){
						String p = "[[%ATTRIBUTE_NAME%],[%ATTRIBUTE_NAME%]]";
						result.add(new CompletionProposal(p,offset,0,p.length()));
					}
					else if(pos.level>0){
						proposal = parser.getAttributes();
						String[] filtered = getOnlyMatching(proposal,lastToken);
						if(filtered.length>0){
							for(String p:filtered)
								result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
						}
						else{
							for(String p:proposal)
								result.add(new CompletionProposal(p,offset,0,p.length()));
						}
					}
					else if(firstArg.startsWith("[") && firstArg.endsWith("]")){
						firstArg = firstArg.substring(1,firstArg.length()-1);
						String[] firstArgTab = firstArg.split(",");
						if(args.size()==1){
							String argProposal = "[";
							for(int i=0;i<firstArgTab.length;i++){
								argProposal += "["+firstArgTab[i]+"],"; 
							}
							// Removes the trailing comma left by the loop.
							argProposal = argProposal.substring(0,argProposal.length()-1);
							argProposal = argProposal+"]";
							proposal = new String[1];
							proposal[0] = argProposal;
							result.add(new CompletionProposal(argProposal,offset,0,argProposal.length()));
						}
						else if(args.size()==2){
							String argProposal = "[";
							for(int i=0;i<firstArgTab.length;i++){
								argProposal += "[["+firstArgTab[i]+"],[%ATTRIBUTE_NAME%]],\n"; 
							}
							// Removes the trailing ",\n" left by the loop.
							argProposal = argProposal.substring(0,argProposal.length()-2);
							argProposal = argProposal+"]";
							proposal = new String[1];
							proposal[0] = argProposal;
							result.add(new CompletionProposal(argProposal,offset,0,argProposal.length()));
						}
					}
					else{
						// Returns null instead of an array, which also skips the pattern fallback.
						return null;
					}
				}

			}
			else{
				// This covers any other predicate name, including the empty one: the caret is
				// taken to be on the name itself, so known predicate names are offered.
				proposal = ARDSyntaxRepository.ARD_PREDICATES;
				proposal = getOnlyMatching(proposal,lastToken);
				if(proposal.length>0){
					for(String p:proposal)
						result.add(new CompletionProposal(p,offset-lastToken.length(),lastToken.length(),p.length()));
				}
				else{
					proposal = ARDSyntaxRepository.ARD_PREDICATES;
					for(String p:proposal)
						result.add(new CompletionProposal(p,offset,0,p.length()));
				}
			}
			// The pattern for the predicate is looked up and its next unmatched word is proposed.
			// The partition text of the copy is used, and the caret offset is made relative to the
			// partition start.
			if(result.size()==0){
				proposal = new String[1];
				String p = ARDSyntaxRepository.getPredicateDomain().get(predicate);
				p = nextWordFromPattern(p, docCopy.get(partition.getOffset(), partition.getLength()), offset-partition.getOffset());
				result.add(new CompletionProposal(p,offset,0,p.length()));
				
			}
		} catch (BadLocationException e) {
			// Any bad location while reading the copy cancels the whole request.
			return null;
		}
		return result.toArray(new CompletionProposal[result.size()]);
	}

	/**
	 * Context information, its validator and error messages are not provided.
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		// Typing '(' opens the proposal list automatically.
		return new char[]{'('};
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

}
