package cysatro.ui.preferences;

import cysatro.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, 
 * we can use the field support built into JFace 
 * that allows us to create a page that is small 
 * and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class ARDPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
		

	/**
	 * ARDSyntaxPreferencePage uses the same prefix, so the key suffixes of both pages must stay
	 * distinct.
	 */
	public final static String PREFIX = "ARD_PREF_";
	
	/**
	 * Each row holds a preference key suffix, a short name and a checkbox label. The row index is
	 * the n taken by isViewEnabled.
	 */
	public final static String[][] views = { {"sar","ARD","ARD diagram"},
		{"shi","TPH","ARD history (TPH)"},{"sha","TPH/ARD","TPH and ARD combined "},
		 {"sxt","XTT","XTT diagram"}
		};
	
	public ARDPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(
			"A demonstration of a preference page implementation");
	}
	
	/**
	 * Sets the default values of the preferences.
	 */
	protected void performDefaults() {
		super.performDefaults();
		IPreferenceStore store=Activator.getDefault().getPreferenceStore(); 
		store.setDefault("ardSpacesPertTab",5);
	}

	public void init(IWorkbench workbench) {
	}

	
	protected void createFieldEditors() {
		// There is one checkbox per row, stored under PREFIX plus the row key, e.g.
		// "ARD_PREF_sar".
		for (int i=0; i<views.length; i++) 	
			 addField(new BooleanFieldEditor(PREFIX+views[i][0], views[i][2],
				getFieldEditorParent()));
		
		// This key must match the one given a default in performDefaults.
		addField(new IntegerFieldEditor("ardSpacesPertTab", "Spaces per Tab (Formatting):",
				getFieldEditorParent()));
		
		
	}

	/**
	 * n must lie in 0..views.length-1, otherwise the array access throws. An unset key reads as
	 * false.
	 */
	public static boolean isViewEnabled(int n) {
		IPreferenceStore store=Activator.getDefault().getPreferenceStore();
		return store.getBoolean(PREFIX+views[n][0]);

	}
	/**
	 * The result lies between 0 and views.length, here 0 to 4.
	 */
	public static int countEnabledViews() {
		IPreferenceStore store=Activator.getDefault().getPreferenceStore();
		int counter=0;
		for (int i=0; i<views.length; i++)
			if (store.getBoolean(PREFIX+views[i][0]))  counter++;
		return counter;
		
		
	}


	
}
