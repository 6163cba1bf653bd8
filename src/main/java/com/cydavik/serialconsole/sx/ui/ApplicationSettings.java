package com.cydavik.serialconsole.sx.ui;

import java.util.Locale;

/**
 * Settings of the serial console application
 */
public class ApplicationSettings {

    /**
     * @return the language of the default locale
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
