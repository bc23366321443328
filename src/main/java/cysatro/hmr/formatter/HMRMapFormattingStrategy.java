package cysatro.hmr.formatter;

import cysatro.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Formats a bracketed list so that each top-level element sits on its own indented line. For
 * example "[a, b]" becomes "\n [a,\n" + indent + "b\n" + the indent less two spaces + "]".
 */
public class HMRMapFormattingStrategy implements IFormattingStrategy{

	private String spacesPerStep="       ";
	/**
	 * The closing bracket's indent: two spaces less than the indent step read in the constructor.
	 */
	private String lastStep;
	public HMRMapFormattingStrategy(){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// IPreferenceStore.getInt returns 0 for an unset key, which leaves the indent empty.
		int sps = store.getInt("hmrSpacesPertTab");
		spacesPerStep="";
		for(int i=0;i<sps;i++){
			spacesPerStep+=" ";
		}
		lastStep = spacesPerStep.substring(0, spacesPerStep.length()-2);
	}
	public void formatterStarts(String initialIndentation) {

		}
	@Override
	public String format(String content, boolean isLineStart,
			String indentation, int[] positions) {
		content= content.trim();
		content=content.replace("\n", "");
		// Removes the whitespace around brackets, commas, colons and the period, and shortens any
		// other run to one space, so values such as "1 to 10" keep theirs.
		content = content.replaceAll("\\s*([\\[\\],:.])\\s*", "$1").replaceAll("\\s+", " ");
		content="\n" +content;				
		StringBuffer sb = new StringBuffer(content);
		int deep = 0;
		for (int i = 0; i < sb.length(); i++) {
			switch (sb.charAt(i)) {
			case '[':
				// Only the first '[' gets a leading space.
				if (sb.indexOf("[") == i) {
					sb.insert(i, ' ');
					i++;
				}
				deep++;
				break;
			case ',':
				if (deep == 1) {
					// Only commas at the top level break the line, so nested lists stay on one
					// line.
					sb.insert(i + 1,"\n"+spacesPerStep);
					// Skips the inserted newline. The indent spaces that follow are scanned
					// without effect.
					i++;

				}
				break;
			case ']':
				deep--;
				if (sb.lastIndexOf("]") == i) {
					sb.insert(i,"\n"+lastStep);
					// Jumps over the inserted newline and indent so that the loop's i++ moves past
					// the ']'.
					i=i+lastStep.length()+1;
				}

				break;

			}

		}
		return sb.toString();
	}

	@Override
	public void formatterStops() {

	}

}
