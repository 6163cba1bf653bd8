package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.util.Utils;
import com.cydavik.protocol.util.spi.PacketXmlInputStream;
import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.cydavik.serialconsole.sx.util.Util;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The serial console: a terminal onto one serial port (the target) of a serial-console device.
 * <p>
 * Each XML message to and from the device is one packet: a big-endian int (the text's length
 * + 5), the text in ISO-8859-1 and one 0 byte. The console sends <code>connect</code> with the
 * target and the session id and key, or the user name and password; the device answers
 * <code>connected</code> with an optional banner, or <code>error</code> with a code. After
 * <code>connected</code> the socket carries the serial port's bytes both ways.
 */
public class RSCApplication {

    /**
     * The device's error code for refused credentials
     */
    private static final int ERROR_AUTHENTICATION = 1;

    /**
     * The container this application runs in
     */
    private AbstractSerialConsole console;

    /**
     * Told "connected" and "disconnected", when set
     */
    private ObservableContainer observableContainer;

    private JRootPane root = new JRootPane();

    private JTextArea terminal = new JTextArea(24, 80);

    private Socket socket;

    private String host;

    private String target;

    private String encoding;

    /**
     * The banner the device sent, until it is shown
     */
    private String banner;

    /**
     * Copies the serial port's output to the terminal
     */
    private Thread reader;

    /**
     * The session log, while logging
     */
    private Writer log;

    private volatile boolean waiting;

    private boolean exitOnDisconnect;

    private boolean suppressConfirmation;

    public RSCApplication(AbstractSerialConsole console) {
        this(console, null);
    }

    public RSCApplication(AbstractSerialConsole console, ObservableContainer observableContainer) {
        this.console = console;
        this.observableContainer = observableContainer;

        terminal.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // Typed keys go to the serial port; only what the port sends is shown
        terminal.setEditable(false);
        terminal.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (c != KeyEvent.CHAR_UNDEFINED) {
                    send(c == '\n' ? "\r" : String.valueOf(c));
                }
            }
        });
        root.getContentPane().add(new JScrollPane(terminal));
        root.setJMenuBar(createMenuBar());
    }

    private JMenuBar createMenuBar() {
        JMenu session = new JMenu("Session");
        JMenuItem startLogging = new JMenuItem("Start Logging...");
        startLogging.addActionListener(e -> startLogging());
        session.add(startLogging);
        JMenuItem stopLogging = new JMenuItem("Stop Logging");
        stopLogging.addActionListener(e -> stopLogging());
        session.add(stopLogging);

        JMenu help = new JMenu("Help");
        JMenuItem helpItem = new JMenuItem("Help");
        helpItem.addActionListener(e -> showHelp());
        help.add(helpItem);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(session);
        menuBar.add(help);
        return menuBar;
    }

    public JRootPane getApplicationRoot() {
        return root;
    }

    public Dimension getSize() {
        return root.getPreferredSize();
    }

    public void focusTerminal() {
        terminal.requestFocusInWindow();
    }

    /**
     * Connects to the target that the console's connection properties name.
     *
     * @throws ProfileException        the host is missing, or the port or target is not a number
     * @throws AuthenticationException the device refused the credentials
     * @throws ProtocolException       the device answered with another error code
     * @throws IOException             the connection could not be established
     */
    public void connect() throws ProfileException, AuthenticationException, IOException {
        host = console.getConnectionProperty("SXhost");
        target = console.getConnectionProperty("SXtarget");
        encoding = console.getConnectionProperty("encoding");
        if (Util.isEmptyString(encoding)) {
            encoding = "ISO-8859-1";
        }
        if (Util.isEmptyString(host)) {
            throw new ProfileException("No host given");
        }
        int port;
        try {
            port = Integer.parseInt(console.getConnectionProperty("SXport"));
            Integer.parseInt(target);
        } catch (NumberFormatException e) {
            throw new ProfileException("The port and the target must be numbers");
        }

        String sessionID = console.getConnectionProperty("SXsessionID");
        String request = "<connect target=\"" + target + "\""
                + (sessionID != null
                        ? attribute("sessionid", sessionID)
                                + attribute("sessionkey", console.getConnectionProperty("SXsessionKey"))
                        : attribute("username", console.getConnectionProperty("SXusername"))
                                + attribute("password", console.getConnectionProperty("SXpassword")))
                + "/>";

        socket = new Socket(host, port);
        Element answer;
        waiting = true;
        try {
            byte[] text = request.getBytes("ISO-8859-1");
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(text.length + 5);
            out.write(text);
            out.write(0);
            out.flush();
            answer = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new PacketXmlInputStream(socket.getInputStream())).getDocumentElement();
        } catch (Exception e) {
            socket.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            waiting = false;
        }

        if ("error".equals(answer.getTagName())) {
            socket.close();
            int code = Integer.parseInt(answer.getAttribute("code"));
            if (code == ERROR_AUTHENTICATION) {
                throw new AuthenticationException("The device refused the credentials");
            }
            throw new ProtocolException(code, "The device answered with error " + code);
        }
        banner = answer.getAttribute("banner");

        reader = new Thread(this::readPort, "RSC Reader Thread");
        reader.start();
        if (observableContainer != null) {
            observableContainer.setObject("connected");
        }
    }

    private static String attribute(String name, String value) {
        return " " + name + "=\"" + Util.getNotNull(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace("\"", "&quot;") + "\"";
    }

    /**
     * Copies what the serial port sends to the terminal and to the session log, until the
     * connection ends.
     */
    private void readPort() {
        try {
            Reader in = new InputStreamReader(socket.getInputStream(), encoding);
            char[] buffer = new char[1024];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                show(new String(buffer, 0, count).replace("\r", ""));
            }
        } catch (IOException e) {
            // the connection ended
        }
        show("\n*** The connection is closed ***\n");
        if (observableContainer != null) {
            observableContainer.setObject("disconnected");
        }
        if (exitOnDisconnect) {
            console.exit();
        }
    }

    private void show(String text) {
        SwingUtilities.invokeLater(() -> terminal.append(text));
        synchronized (this) {
            if (log != null) {
                try {
                    log.write(text);
                    log.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends typed text to the serial port.
     */
    private void send(String text) {
        try {
            if (socket != null) {
                socket.getOutputStream().write(text.getBytes(encoding));
            }
        } catch (IOException e) {
            // the connection is closed: the terminal says so
        }
    }

    /**
     * @return true only while connect() waits for the device's answer
     */
    public boolean isWaiting() {
        return waiting;
    }

    public String getTitle() {
        return "Serial Console - " + host + " - Port " + target;
    }

    /**
     * Shows the banner that the device sent, if any, once.
     */
    public void processBanner() {
        if (!Util.isEmptyString(banner)) {
            String text = banner;
            banner = null;
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(root, text, getTitle(),
                    JOptionPane.INFORMATION_MESSAGE));
        }
    }

    /**
     * Asks for confirmation, unless it is suppressed, and exits the console.
     */
    public void processExit() {
        if (suppressConfirmation || JOptionPane.showConfirmDialog(root, "Close the serial console?",
                getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            console.exit();
        }
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects and ends the reader thread.
     */
    public void exit() {
        disconnect();
        if (reader != null) {
            Utils.interruptThread(reader);
        }
    }

    private void startLogging() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(root) == JFileChooser.APPROVE_OPTION) {
            try {
                Writer writer = new OutputStreamWriter(
                        new FileOutputStream(chooser.getSelectedFile(), true), encoding);
                synchronized (this) {
                    stopLogging();
                    log = writer;
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(root, Util.parseException(e), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Closes the session log, if one is open.
     */
    public synchronized void stopLogging() {
        if (log != null) {
            try {
                log.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            log = null;
        }
    }

    private void showHelp() {
        String helpRoot = console.getConnectionProperty("HELP_ROOT");
        try {
            Desktop.getDesktop().browse(new URI(helpRoot));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(root, "The help at " + helpRoot + " can't be opened: "
                    + Util.parseException(e), "Help", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Packs the console to the terminal's size.
     */
    public void syncScreenSize() {
        console.pack();
    }

    public void setExitOnDisconnect(boolean exitOnDisconnect) {
        this.exitOnDisconnect = exitOnDisconnect;
    }

    public void setSuppressConfirmation(boolean suppressConfirmation) {
        this.suppressConfirmation = suppressConfirmation;
    }

    public void setObservableContainer(ObservableContainer observableContainer) {
        this.observableContainer = observableContainer;
    }
}
