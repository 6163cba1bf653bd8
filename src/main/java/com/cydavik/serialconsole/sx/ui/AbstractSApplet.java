package com.cydavik.serialconsole.sx.ui;

import java.util.Properties;

import javax.swing.JApplet;

/**
 * Base class of the serial console applets
 */
public abstract class AbstractSApplet extends JApplet {

    /**
     * The connection properties that setParameters() takes from the applet parameters
     */
    protected Properties appletParameters = new Properties();

    public void init() {
        setParameters();
        doInit();
    }

    public void destroy() {
        doDestroy();
    }

    protected abstract void setParameters();

    protected abstract void doInit();

    protected abstract void doDestroy();
}
