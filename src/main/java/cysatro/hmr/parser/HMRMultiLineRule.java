package cysatro.hmr.parser;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

public class HMRMultiLineRule extends MultiLineRule {

	private int endChar;

	public HMRMultiLineRule(String startSequence, int endChar, IToken token) {
		// The " " end sequence is never used, because evaluate looks only for endChar.
		super(startSequence, " ", token);
		this.endChar=endChar;
	}
	@Override
		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			int deep = 0;
			if (c ==  fStartSequence[0]){
				StringBuilder builder = new StringBuilder();
				if (sequenceDetected(scanner, fStartSequence, false)) {
					int count = fStartSequence.length;
					// The character right after the start sequence is skipped: it neither closes
					// the rule nor changes depth. count starts with it and the start sequence's
					// characters after the first, so that they are unread too.
					c=scanner.read();
					do {
						c = scanner.read();
						builder.append( (char) c) ;
						count++;
						if(c == '[')
							deep++;
						else if(c == ']'){
							deep--;
						}
						// the end character only closes the rule outside of nested brackets
						if(c == endChar && deep == 0){
							return fToken;
						}					

					} while (c != ICharacterScanner.EOF);				
					// On EOF, every character read after the start sequence is pushed back.
					while (count-- > 0)
						scanner.unread();
				}
			}				

			// Pushes back the first character read.
			scanner.unread();
			return Token.UNDEFINED;
		}
	}
