/*
 * Formats a predicate by removing all of its whitespace and placing it on a new line after one
 * indentation step. The step is built once, in the constructor, from the integer preference
 * "ardSpacesPertTab". For example, with a step of 2, " a (b, c)\n" becomes "\n  a(b,c)".
 */
package cysatro.ard.formatter;

import cysatro.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Strategia formatowania 
 * Domyslnie dzialajaca strategia formatowania
 * - usuwa biale znaki i poprzedza kod nowa linia z wcieciem
 *  
 */
public class ARDDefaultPredicateFormattingStrategy implements IFormattingStrategy {

	private String spacesPerStep;
	
	public ARDDefaultPredicateFormattingStrategy() {
		spacesPerStep = "     ";
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// IPreferenceStore.getInt returns 0 for a missing key, and a value of 0 or less leaves the
		// step empty.
		int sps = store.getInt("ardSpacesPertTab");
		spacesPerStep = "";
		for(int i=0; i < sps; i++) {
			spacesPerStep += " ";
		}
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.formatter.IFormattingStrategy#formatterStarts(java.lang.String)
	 */
	public void formatterStarts(String initialIndentation) {
	}

	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		content = content.trim();
		content = content.replaceAll("\n", "");
		// The \s class also matches any remaining tabs and line breaks, so the result holds no
		// whitespace at all.
		content = content.replaceAll("\\s+", "");
		content = "\n" + spacesPerStep + content;
		return content;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.formatter.IFormattingStrategy#formatterStops()
	 */
	public void formatterStops() {
	}

}
