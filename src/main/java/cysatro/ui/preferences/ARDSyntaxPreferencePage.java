/*
 * Configures the shared syntax-colouring page for ARD elements. It hands the element names below
 * and the ARD_PREF_ prefix to BaseSyntaxPreferencePage, which saves each element under keys such
 * as ARD_PREF_CommentColor and ARD_PREF_CommentStyle.
 */
package cysatro.ui.preferences;

import java.util.Vector;

import org.eclipse.jface.text.TextAttribute;

public class ARDSyntaxPreferencePage extends BaseSyntaxPreferencePage {

	public final static String PREFIX = "ARD_PREF_";

	public final static String COMMENT = "Comment";
	public final static String ATTRIBUTE = "Attribute";
	public final static String ATTRIBUTE_CONCEPTUAL = "Conceptual attribute";
	public final static String ATTRIBUTE_PHYSICAL = "Physical attribute";
	public final static String PROLOG_PREDICATE = "Prolog predicate";
	public final static String ARD_PREDICATE = "ARD predicate";
	public final static String VARDA_PREDICATE = "Varda predicate";
	
	

	/**
	 * Only the names listed here, in this order, appear on the page and get colour and style
	 * entries; getTextAttribute callers must pass one of them.
	 */
	public final static String TEXT_KEYS[]= {
		COMMENT,ATTRIBUTE, ATTRIBUTE_CONCEPTUAL,ATTRIBUTE_PHYSICAL,ARD_PREDICATE
		
	};
	public ARDSyntaxPreferencePage() {
		super();
		Vector<String> keyVector=new Vector<String>();
		for (String key: TEXT_KEYS) keyVector.add(key);
		
		setElements(keyVector);
		setPrefPrefix(PREFIX);
		
	}

	public static TextAttribute getTextAttribute(String key) {
		return getTextAttribute(PREFIX, key);
	}
	
}
