package com.cydavik.serialconsole.sx.ui.resources;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives the serial console's messages, from SCResources.properties beside this class.
 */
public class SCResourceBundle {

    public static ResourceBundle getResourceBundle(String language) {
        return ResourceBundle.getBundle(SCResourceBundle.class.getPackageName() + ".SCResources",
                new Locale(language));
    }
}
