package cysatro.hmr.formatter;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Puts a comment on a line of its own, without the blanks around it. For example "  % a\n"
 * becomes "\n% a".
 */
public class HMRCommentFormattingStrategy implements IFormattingStrategy {

	@Override
	public void formatterStarts(String initialIndentation) {
	}

	@Override
	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		return "\n" + content.trim();
	}

	@Override
	public void formatterStops() {
	}

}
