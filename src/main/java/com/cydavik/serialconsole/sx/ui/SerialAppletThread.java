package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.Util;

import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * Opens the serial consoles that the page asks SerialConsoleKSXApplet to connect, one RSCFrame
 * a target. It waits on the applet's monitor until connect() wakes it or doDestroy() ends it.
 */
public class SerialAppletThread extends Thread {

    private SerialConsoleKSXApplet applet;

    /**
     * Set by doDestroy(): the thread ends
     */
    private boolean terminate = false;

    /**
     * Set by connect(): the applet holds new connection parameters
     */
    private boolean validAwake = false;

    public SerialAppletThread(SerialConsoleKSXApplet applet) {
        super("Serial Applet Thread");
        this.applet = applet;
    }

    public void setTerminate(boolean terminate) {
        this.terminate = terminate;
    }

    public void setValidAwake(boolean validAwake) {
        this.validAwake = validAwake;
    }

    public void run() {
        while (true) {
            Properties parameters;
            int port;
            synchronized (applet) {
                while (!terminate && !validAwake) {
                    try {
                        applet.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (terminate) {
                    return;
                }
                validAwake = false;
                parameters = applet.getConnectionParameters();
                port = applet.getCurrentPort();
            }
            openConsole(parameters, port);
        }
    }

    private void openConsole(Properties parameters, int port) {
        RSCFrame frame = new RSCFrame(parameters, WindowConstants.DISPOSE_ON_CLOSE);
        synchronized (applet) {
            applet.getOpenSerialPortsMap().put(port, frame);
        }
        applet.setRscFrame(frame);
        frame.setExitListener(() -> applet.rscDisconnected(port));
        try {
            frame.connect();
            frame.setVisible(true);
            applet.rscConnected(port);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(applet, "Error starting RSC:\n" + Util.parseException(e),
                    "Error", JOptionPane.ERROR_MESSAGE);
            frame.exit();
        }
    }
}
