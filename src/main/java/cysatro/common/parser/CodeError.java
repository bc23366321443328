package cysatro.common.parser;

/**
 * One problem found in a document: its character range, its line and column, and its message.
 */
public class CodeError {
	private int startChar;
	private int endChar;
	private int line;
	private int column;
	private String message;

	public CodeError(int startChar, int endChar, int line, int column, String message) {
		this.startChar = startChar;
		this.endChar = endChar;
		this.line = line;
		this.column = column;
		this.message = message;
	}

	public int getStartChar() {
		return startChar;
	}

	public int getEndChar() {
		return endChar;
	}

	public int getLine() {
		return line;
	}

	public String getMessage() {
		return message;
	}
}
