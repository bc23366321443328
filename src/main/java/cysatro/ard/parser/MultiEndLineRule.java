package cysatro.ard.parser;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule that matches a start sequence and ends at any character of a given set.
 */
public class MultiEndLineRule extends MultiLineRule {
	
	/**
	 * Characters that end the match. The region returned includes the end character that was
	 * found.
	 */
	private char [] endSet;
	
	private boolean isInSet(char [] set, int c){
		for (int i = 0; i < set.length; i++) {
			if (c ==set[i]){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Ctor
	 */
	public MultiEndLineRule(String startSequence, char [] endArray, IToken token) {
		/// end sequence is not empty string
		// we add one character check to it.
		super(startSequence, " ", token);
		endSet = endArray;
		
	}
	
	/**
	 * Runs the detection; reads past the start sequence until an end character is found.
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		
		int c = scanner.read();
		if (c == fStartSequence[0]) {
			StringBuilder builder = new StringBuilder();
			if (sequenceDetected(scanner, fStartSequence, false)) {
				// This character, right after the start sequence, is consumed without being
				// checked against endSet. An end character in that position therefore does not end
				// the match.
				c = scanner.read();
				// Counts every read made after the first start character: the rest of the start
				// sequence, the skipped character and all reads up to and including EOF, so that
				// all of them can be unread.
				int r = fStartSequence.length;
				do {
					c = scanner.read();
					builder.append((char)c);
					r++;	
					if (isInSet(endSet, c)) {
						return fToken;
					}
					
				}
				while (c != ICharacterScanner.EOF);
				while (r-- > 0)
					scanner.unread();
			}
				   
		}

		scanner.unread();
		return Token.UNDEFINED;
	}
	
}
