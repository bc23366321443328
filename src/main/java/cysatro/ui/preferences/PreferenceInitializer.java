/*
 * Registers the plug-in's default preference values, which the preference store returns for any
 * key the user has not set. The Eclipse runtime calls initializeDefaultPreferences on this
 * AbstractPreferenceInitializer subclass. It fills one store with server connection settings,
 * per-editor tab widths, font styles, colours and boolean flags.
 */
package cysatro.ui.preferences;

import cysatro.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// setDefault only writes the default layer of the store returned by the activator
		// singleton, so values the user has already saved still take precedence over everything
		// below.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("booleanPreference", true); //$NON-NLS-1$
		store.setDefault("choicePreference", "choice2"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("stringPreference", //$NON-NLS-1$
				"Default value"); //$NON-NLS-1$
		store.setDefault("vardaPath", //$NON-NLS-1$
				"Default value"); //$NON-NLS-1$
		
		// Host and port defaults are stored as strings, not ints, so readers must fetch them with
		// getString and parse the port themselves.
		store.setDefault("hqedAddr", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("hqedPort", "8082"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("heartAddr", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("heartPort", "8090"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The default user is read from the JVM's user.name system property at the moment this
		// initializer runs, so it follows the account running the workbench.
		store.setDefault("heUser", System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Tab width defaults are ints: 5 for the first two keys and 7 for the third.
		store.setDefault("ardSpacesPertTab", 5); //$NON-NLS-1$
		store.setDefault("hmlSpacesPertTab", 5); //$NON-NLS-1$
		store.setDefault("hmrSpacesPertTab", 7); //$NON-NLS-1$
		
		// Style keys hold an SWT font-style bit flag stored as an int, here SWT.BOLD.
		store.setDefault("ARD_PREF_Prolog predicateStyle", SWT.BOLD); //$NON-NLS-1$
		store.setDefault("ARD_PREF_ARD predicateStyle", SWT.BOLD); //$NON-NLS-1$
		
		
		store.setDefault("ARD_PREF_Prolog predicateStyle", SWT.BOLD); //$NON-NLS-1$
		store.setDefault("ARD_PREF_Varda predicateStyle", SWT.BOLD); //$NON-NLS-1$
		
		// PreferenceConverter stores each RGB as a comma-separated "r,g,b" string, so these keys
		// must be read back with PreferenceConverter.getColor rather than as plain strings.
		PreferenceConverter.setDefault(store, "ARD_PREF_Conceptual attributeColor", new RGB(255, 165, 0)); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "ARD_PREF_Physical attributeColor", new RGB(30, 144, 255)); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "ARD_PREF_CommentColor", new RGB(63, 127, 95)); //$NON-NLS-1$
		
		// These boolean flags default to true, so the features they guard start enabled until the
		// user turns them off.
		store.setDefault("ARD_PREF_shi", true); //$NON-NLS-1$
		store.setDefault("ARD_PREF_sha", true); //$NON-NLS-1$
		
		store.setDefault("ARD_PREF_sxt", true); //$NON-NLS-1$
		
		store.setDefault("ARD_PREF_sar", true); //$NON-NLS-1$
		
		PreferenceConverter.setDefault(store, "HMR_PREF_CommentColor", new RGB(63, 127, 95)); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "HMR_PREF_Predicate AttributeColor", new RGB(0, 0, 255)); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "HMR_PREF_StringColor", new RGB(0, 128, 0)); //$NON-NLS-1$
		store.setDefault("HMR_PREF_AMR predicateStyle", SWT.BOLD); //$NON-NLS-1$
	}

}
