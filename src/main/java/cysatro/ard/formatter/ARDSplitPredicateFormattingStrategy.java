package cysatro.ard.formatter;

import cysatro.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Splits a predicate into lines by section. part counts top-level commas (A, B, C) and level
 * counts square-bracket depth.
 */
public class ARDSplitPredicateFormattingStrategy implements IFormattingStrategy {

	private String spacesPerStep;

	/**
	 * constructor
	 */
	public ARDSplitPredicateFormattingStrategy() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		int sps = store.getInt("ardSpacesPertTab");
		spacesPerStep = "";
		for (int i = 0; i < sps; i++) {
			spacesPerStep += " ";
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.formatter.IFormattingStrategy#formatterStarts(java.lang.String)
	 */
	public void formatterStarts(String initialIndentation) {
	}

	/**
	 * --- POCZATEK predykatu ---- zapisuj az do sekcji C zapisuj ile jest
	 * otwartych nawiasow kwadratowych kazdy przecinek w tej sekcji: nowa linia
	 * kazdy nawias otwarcia: nowa linia kazdy nawias zamkniecia: nowa linia
	 * gdy nawias zamkniecia i jest to ostatni w niessekcji to tez przed nim
	 * nowa linia --- POCZATEK sekcji C --- kazda ',' to nowa linia i linia z
	 * domyslnym wciecieji kolejne ',' - standardowy przecinek kolejne '(' - nowa
	 * linia oraz dwa wciecia do przodu a za nim zamknoecie nawiasu w nowej
	 * linii. --- KONIEC sekcjiC --- --- POCZATEK sekjcji D --- kazdy nawias
	 * otwarcia - nowa linia, oraz dwa poziomy wciecia jak napotkasz '][' tzn,
	 * ][ (X tzn po dwoch nawiasach zamykajacych '(': - nowa linia, dwa standrdoe
	 * wciecia, w nowej linii nawias otwarcia, kontynuuj jak poprzednio --- KONIEC
	 * sekcji D --- KONIEC predykatu.
	 *  
	 */
	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		content = content.trim();
		content = content.replace("\n", "");
		content = content.replaceAll("\\s+", "");
		content = "\n" + spacesPerStep + content;

		// Text is inserted after position i, so the loop walks over the inserted newlines and
		// spaces next. None of them match a case.
		StringBuffer sb = new StringBuffer(content);
		int part = 0; // A=0,B=1,C=2
		int level = 0; // poziom nawiasow kwadratowych w sekcji C
		for (int i = 0; i < sb.length(); i++) {

			switch (sb.charAt(i)) {

			case ',':
				// The first two commas outside brackets close sections A and B. Each starts a new
				// line indented by two steps.
				if ((part == 0 || part == 1) && level == 0) {
					part++;
					// dwa standardowe wciecia w nowej linii
					sb.insert(i + 1, "\n" + spacesPerStep + spacesPerStep);
					break;
				}
				// Inside section C at bracket depth 1, each comma breaks the line with three
				// steps.
				if (part == 2 & level == 1) {
					// za przecinkiem nowa linia i trzy standardowe wciecia
					sb.insert(i + 1, "\n" + spacesPerStep + spacesPerStep + spacesPerStep );
					break;
				}
				// Every other comma is only followed by a space.
				sb.insert(i + 1, " ");
				break;

			// From section B onward, an opening bracket that reaches depth 1 is followed by a new
			// line with three steps.
			case '[':
				level++;
				if (part > 0 )
					if (level==1) {
					sb.insert(i+1, "\n" + spacesPerStep + spacesPerStep + spacesPerStep );
				}
				break;

			case ']':
				level--;

				// The leading newline keeps i at 1 or more, so charAt(i - 1) stays in range.
				// Inserting at i moves the bracket to i + 1, and i++ keeps the index on it.
				if (part == 1)
					if (sb.charAt(i -1) == ']') {
						// w sekcji B
						sb.insert(i, "\n" + spacesPerStep+ spacesPerStep);
						i++;
						level++;
					}

				if (part == 2 && sb.charAt(i-1) == ']' && sb.charAt(i-2) == ']') {
					// w sekcji C
					sb.insert(i, "\n" + spacesPerStep+ spacesPerStep);
					i++;
					level++;
				}

				// A ']' directly followed by ')' in section C puts the ')' on its own line with
				// one step. The length check stops the read at the end of the text.
				if (part == 2 )
					if (i + 1 < sb.length() && sb.charAt(i+1)== ')') {
					sb.insert(i+1,"\n" + spacesPerStep);
				}

				break;

			// Every '(' is followed by a new line with two steps.
			case '(':
				sb.insert(i + 1, "\n" + spacesPerStep + spacesPerStep);
				break;
			}

		}

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.formatter.IFormattingStrategy#formatterStops()
	 */
	public void formatterStops() {
	}
}
