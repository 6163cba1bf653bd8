package com.cydavik.serialconsole.sx.ui;

/**
 * The container that an RSCApplication runs in
 */
public interface AbstractSerialConsole {

    /**
     * @return the property for creating the connection, or null when it is absent
     */
    String getConnectionProperty(String propertyName);

    /**
     * Shut down the console, also closes the connection if it is open
     */
    void exit();

    /**
     * Sizes the console to the preferred size of its contents
     */
    void pack();
}
