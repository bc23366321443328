package cysatro.ui.preferences;

import cysatro.Activator;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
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

public class CysatroPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {
	/**
	 * Kept as a field so propertyChange can tell its events from those of the other editors.
	 */
	private DirectoryFieldEditor vardaField;

	public CysatroPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		
	}

	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	@Override
	public void createFieldEditors() {
		vardaField= new DirectoryFieldEditor("vardaPath", 
				"Varda &Directory:", 
				getFieldEditorParent());		
	
		addField(vardaField);
		
		addField(new StringFieldEditor("heartAddr", 
				"HeaRT &Address:",getFieldEditorParent()));
		
		addField(new IntegerFieldEditor("heartPort", 
				"HeaRT &Port:",getFieldEditorParent()));
		
		addField(new StringFieldEditor("hqedAddr", 
				"HQed &Address:",getFieldEditorParent()));
		
		addField(new IntegerFieldEditor("hqedPort", 
				"HQed &Port:",getFieldEditorParent()));
		
		addField(new StringFieldEditor("heUser", 
				"Cysatro &User:",getFieldEditorParent()));
				
		
		
	}

	@Override
	public void init(IWorkbench workbench) {
	}


	@Override
	public void propertyChange(PropertyChangeEvent event) { 
		// Value changes of the Varda field are handled here. Other events, such as a port field
		// turning invalid, go to the page, which tracks the field editors' validity.
		if (event.getSource().equals(vardaField)
				&& event.getProperty().equals(FieldEditor.VALUE)) {
			String newValue = (String)event.getNewValue();
			// The chosen directory must contain an entry named "varda", e.g. /opt/v with
			// /opt/v/varda. exists() accepts either a file or a directory.
			if (new File(newValue +"/varda").exists()) {
				// Valid only when every field editor is, e.g. not while a port is not a number.
				checkState();
				setErrorMessage(null);
				// Stores all field values at once, without waiting for OK, once they are all valid.
				if (isValid())
					super.performApply(); 
				super.propertyChange(event); 
			} else {
				// An invalid page disables the OK and Apply buttons until a valid directory is
				// chosen.
				setValid(false);
				setErrorMessage("Wrong Varda Directory");
			}
		} else {
			super.propertyChange(event);
		}
	}



}
