package com.cydavik.serialconsole.sx.util;

import com.cydavik.serialconsole.sx.ui.ApplicationSettings;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;

import java.applet.Applet;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.ImageIcon;

/**
 * Helper functions of the serial console
 */
public class Util {

    /**
     * @return the image of that name in the ui resources
     */
    public static ImageIcon getImageIcon(String name, Component component) {
        return new ImageIcon(SCResourceBundle.class.getResource(name));
    }

    /**
     * @return the exception's message, or its class name where it has none
     */
    public static String parseException(Exception e) {
        return isEmptyString(e.getMessage()) ? e.getClass().getName() : e.getMessage();
    }

    /**
     * @return the message for the protocol error code, formatted with the arguments
     */
    public static String getNotificationMessage(int code, Object... args) {
        String pattern = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage())
                .getString("protocol_error_" + code);
        return MessageFormat.format(pattern, args);
    }

    /**
     * @return the string, or "" for null
     */
    public static String getNotNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * @return true for null or a blank string
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.isBlank();
    }

    public static String getAppletHelpRoot(Applet applet) {
        return applet.getCodeBase() + "help/";
    }

    public static String getAppletHelpRoot(String host) {
        return "http://" + host + "/help/";
    }
}
