/*
 * Configures the shared syntax-colouring page for HMR, listing only COMMENT and HMR_PREDICATE
 * under the HMR_PREF_ prefix.
 */
package cysatro.ui.preferences;

import java.util.Vector;

import org.eclipse.jface.text.TextAttribute;

public class HMRSyntaxPreferencePage extends BaseSyntaxPreferencePage {

	public final static String PREFIX = "HMR_PREF_";

	public final static String COMMENT = "Comment";
	public final static String PRED_ATTRIBUTE = "Predicate Attribute";
	public final static String PROLOG_PREDICATE = "Prolog predicate";
	public final static String HMR_PREDICATE = "AMR predicate";
	public final static String VARDA_PREDICATE = "Varda predicate";
	
	

	/**
	 * Keys come from constant values, so HMR_PREDICATE is saved as "HMR_PREF_AMR predicateColor"
	 * and "HMR_PREF_AMR predicateStyle"; getTextAttribute callers must pass these names.
	 */
	public final static String TEXT_KEYS[]= {
		COMMENT,HMR_PREDICATE
	};
	public HMRSyntaxPreferencePage() {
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
