package com.cydavik.serialconsole.sx.ui;

/**
 * Told when a serial console has exited
 */
public interface CCExitListener {

    void RSCExited();
}
