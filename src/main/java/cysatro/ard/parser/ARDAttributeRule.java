package cysatro.ard.parser;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Regula interpretujaca tekst.
 * Ta konkretna regula leksykalnie interpretuje 
 * argumentu predykatu w pierwszej czesci
 *  
 */
public class ARDAttributeRule implements IRule {

	/**
	 * Token dla nazwy zaczynajacej sie wielka litera
	 */
	IToken conceptualToken;
	/**
	 * Token dla pozostalych nazw
	 */
	IToken physicalToken;

	/**
	 * A name must be preceded by one of BEGINCHARS. It ends at one of TERMCHARS.
	 */
	public final static char[] BEGINCHARS = { '\'', ',', '(', '[' };
	public final static char[] TERMCHARS = { '\'', ',', ')', ']' };

	public ARDAttributeRule(IToken conceptualPredicateToken,
			IToken physicalPredicateToken) {
		this.conceptualToken = conceptualPredicateToken;
		this.physicalToken = physicalPredicateToken;
	}

	/**
	 * Sprawdza, czy znak jest w tablicy znakow
	 */
	private boolean isInSet(char[] set, int c) {
		for (int i = 0; i < set.length; i++) {
			if (c == set[i])
				return true;
		}
		return false;
	}

	/*
	 * Evaluates next item in the document to do syntax highlighting
	 */
	public IToken evaluate(ICharacterScanner scanner) {

		IToken retVal = Token.UNDEFINED;

		// first character has to be a letter
		int c = scanner.read();
		// After a letter, two unreads step back to the character before it, which is then checked
		// as the context.
		if (Character.isLetter(c)) {
			// now need to start checking surrounding characters
			// to make sure we're inside a predicate
			scanner.unread();
			scanner.unread();
			c = scanner.read();

			if (isInSet(BEGINCHARS, c)) {
				// Re-reads the first letter. Its case picks the token: "Temp" gives
				// conceptualToken, "temp" gives physicalToken.
				c = scanner.read();

				// now have a valid filter
				// based on first letter determine the token to return
				if (Character.isUpperCase(c)) {
					retVal = conceptualToken;
				} else {
					retVal = physicalToken;
				}
				// Consumes characters up to a terminator or EOF. The final unread leaves the
				// terminator for the next rule.
				do {
					c = scanner.read();
				} while (c != ICharacterScanner.EOF && !isInSet(TERMCHARS, c));
				scanner.unread();
				return retVal;

			} else
				scanner.read();
		}
		// On every non-matching path the scanner ends where it started, so other rules can try the
		// same text.
		scanner.unread();

		return retVal;
	}

}
