/*
 * Loads the UIMessages resource bundle once, when the class initializes, and returns that same
 * bundle to every caller.
 */
package cysatro.ui.internal;

import java.util.ResourceBundle;

public class UIMessages {

    private static final String RESOURCE_BUNDLE = "cysatro.ui.internal.UIMessages";

    private static ResourceBundle rb =
            ResourceBundle.getBundle(RESOURCE_BUNDLE);

    public  static ResourceBundle getResourceBundle() {
        return rb;
    }

}
