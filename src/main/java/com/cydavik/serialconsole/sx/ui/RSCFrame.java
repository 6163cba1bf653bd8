package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.Util;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Container for RSC Application
 */
public class RSCFrame extends JFrame implements AbstractSerialConsole {

    /**
     * The RSC Application
     */
    private RSCApplication rsc;

    /**
     * The properties for creating the connection
     */
    private Properties properties;

    /**
     * Set when exit is called
     */
    private boolean exited;

    /**
     * Excute to implement the normal closing action
     */
    private CCExitListener exitListener;

    /**
     * Close operation requested by the caller, applied when the frame exits
     */
    private int closeOperation;




    /**
     * Holds one of the Status constants below; it is 0 only until the constructor sets
     * StatusConnecting. Any int is accepted.
     */
    private int status = 0;
    final static int StatusConnected = 1;
    final static int StatusConnecting = 2;
    final static int StatusSwitching = 3;
    final static int StatusClosing = 4;




    /**
     * Construct without starting the connection,
     * <code>connect()</code> or
     * <code>setVisible(true)</code> must be called or the RSC window well never
     * be displayed.
     *
     * @param properties the properties for creating the connection
     */
    RSCFrame(Properties properties, int closeOperation) {
        super();

        // Set before the RSCApplication is built, so the status already reads connecting while
        // that constructor runs with this frame.
        setStatus(StatusConnecting);

        this.properties = properties;

        rsc = new RSCApplication(this);

        setRootPane(rsc.getApplicationRoot());
        
        setSize(rsc.getSize());
        // pack() resizes the frame to its preferred size, so sz reflects the packed size, not
        // rsc.getSize().
        pack();
        final Dimension sz = getSize();

        int h = getToolkit().getScreenSize().height;

        // Centered only when the frame fits the screen height. For example, h=768 and height 700
        // gives 34, so it is centered. Integer division also lets a frame one pixel too tall pass.
        if ((h - sz.height) / 2 >= 0) {
            setLocationRelativeTo(null);
        }

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // The default close operation is DO_NOTHING_ON_CLOSE, so closing the window only
                // takes effect through processExit.
                rsc.processExit();
            }

            public void windowOpened(WindowEvent evt) {
                // Focus the terminal shortly after the window has opened
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(50);
                        } catch(InterruptedException e) {
                        }
                        rsc.focusTerminal();
                    }
                }.start();
            }
        });

        rsc.setExitOnDisconnect(false);
        rsc.focusTerminal();

        this.closeOperation = closeOperation;
        // The caller's closeOperation is only stored; exit() applies EXIT_ON_CLOSE itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Set the window icon
        setIconImage(Util.getImageIcon("company_header.gif", this).getImage());
    }

    /**
     * Connect and make the window visible immediately
     *
     * @param properties the properties for creating the connection
     * @throws ProfileException                  something went wrong accessing
     *                                          or parsing the profile
     * @throws AuthenticationException          invalid credentials
     * @throws java.io.IOException              the connection could not be
     *                                          established
     */
    public RSCFrame(Properties properties, boolean connect, int closeOperation)
            throws ProfileException,
            AuthenticationException,
            IOException {
        this(properties, closeOperation);

        // When connect() throws, the frame is never shown and the exception leaves this
        // constructor.
        if(connect) {
            connect();
            setVisible(true);
        }
    }

    /**
     * Shut down the frame, also closes the connection if it is open
     */
    public synchronized void exit() {
        // Runs on every call, before the once-only check.
        rsc.stopLogging();

        if(exited) return;

        exited = true;
        // dispose and cleanup are scheduled only when rsc is not waiting; exited is set either
        // way.
        if(!rsc.isWaiting()) {
            // Invoke exit in the AWT event thread
            SwingUtilities.invokeLater(
                new Thread("RSC Frame Exit Thread") {
                    public void run() {
                        dispose();
                        // Ensure RSC is cleaned up properly
                        rsc.exit();

                        // Exit if the default close operation was exit on close
                        if(closeOperation == EXIT_ON_CLOSE) System.exit(0);
                        // Notify parent of exit
                        if(exitListener != null) {
                            exitListener.RSCExited();
                        }
                    }
                }
            );
        }
    }

    public String getConnectionProperty(String propertyName) {
        // Returns null when the property is absent.
        return properties.getProperty(propertyName);
    }

    void connect() throws ProfileException,
            AuthenticationException,
            IOException {
        rsc.connect();
        // The title is set only after a successful connect.
        setTitle(rsc.getTitle());
    }

    void disconnect() {
        rsc.disconnect();
    }

    void setExitListener(CCExitListener listener) {
        exitListener = listener;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // The banner is processed on every show, including repeated calls.
            rsc.processBanner();
        }

    }

    public RSCApplication getRSCApplication() {
        return rsc;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
