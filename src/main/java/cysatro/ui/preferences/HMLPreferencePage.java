package cysatro.ui.preferences;

import cysatro.Activator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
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

public class HMLPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
		

	/**
	 * GRID places each label and control in columns. The store is the plug-in's, shared by all
	 * pages that use the same keys.
	 */
	public HMLPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		
	}

	
	@Override
	protected void createFieldEditors() {

		// This page sets no default, so an unset key reads as 0.
		addField(new IntegerFieldEditor("hmlSpacesPertTab", "Spaces per Tab (Formatting):",
				getFieldEditorParent()));

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	
}
