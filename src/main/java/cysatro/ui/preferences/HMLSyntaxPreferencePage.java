/*
 * Configures the shared syntax-colouring page for HML with five elements under the HML_PREF_
 * prefix, giving keys such as HML_PREF_StringColor. TAG is stored under its literal value, as in
 * HML_PREF_TabStyle.
 */
package cysatro.ui.preferences;

import java.util.Vector;

import org.eclipse.jface.text.TextAttribute;

public class HMLSyntaxPreferencePage extends BaseSyntaxPreferencePage {

	public final static String PREFIX = "HML_PREF_";

	public final static String XML_COMMENT = "Comment";
	public final static String PROC_INSTR = "Proc Instruction";
	public final static String STRING = "String";
	public final static String DEFAULT = "Default";
	public final static String TAG = "Tab";

	public final static String TEXT_KEYS[] = { XML_COMMENT, PROC_INSTR, STRING,
			DEFAULT, TAG };

	public HMLSyntaxPreferencePage() {
		super();
		Vector<String> keyVector = new Vector<String>();
		for (String key : TEXT_KEYS)
			keyVector.add(key);

		setElements(keyVector);
		setPrefPrefix(PREFIX);

	}

	/**
	 * Returns the saved colour and style for one of the element names above.
	 */
	public static TextAttribute getTextAttribute(String key) {
		return getTextAttribute(PREFIX, key);
	}

}
