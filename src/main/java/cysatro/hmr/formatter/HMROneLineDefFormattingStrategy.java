package cysatro.hmr.formatter;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Collapses a definition onto one line that starts with a newline.
 */
public class HMROneLineDefFormattingStrategy implements IFormattingStrategy {

	@Override
	public void formatterStarts(String initialIndentation) {

	}

	@Override
	public String format(String content, boolean isLineStart,
			String indentation, int[] positions) {
		
		content=content.trim();
		content=content.replace("\n", " ");
		// Shortens runs of spaces to one. For example "a\n  b" becomes "a   b" on the line above and
		// then "a b" here.
		content=content.replaceAll(" +", " ");
		content="\n"+content;
		return content;
	}

	@Override
	public void formatterStops() {
	

	}

}
