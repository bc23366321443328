package cysatro.hmr.formatter;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Formats the text between definitions: the blanks around it go, every other character stays.
 * For example "\n\n . \n" becomes ".".
 */
public class HMRDeflaultFormattingStrategy implements IFormattingStrategy {

	public void formatterStarts(String initialIndentation) {
	}

	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		return content.trim();
	}

	public void formatterStops() {
	}

}
