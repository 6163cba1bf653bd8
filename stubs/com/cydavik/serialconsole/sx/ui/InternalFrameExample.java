// The internal-frame example: the shortest program that embeds an RSCInternalFrame in a desktop.
// Start: InternalFrameExample SXhost=... SXport=... SXtarget=... SXsessionID=... SXsessionKey=...
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.ObservableContainer;

import java.util.Properties;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

public class InternalFrameExample {

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        for (String arg : args) {
            properties.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        JDesktopPane desktop = new JDesktopPane();
        RSCInternalFrame frame = new RSCInternalFrame(properties, () -> System.exit(0), desktop,
                new ObservableContainer("example"));
        frame.addObserver((observable, object) -> System.out.println("observer: " + object));
        desktop.add(frame);

        JFrame window = new JFrame("Internal-frame example");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setContentPane(desktop);
        window.setSize(900, 600);
        window.setVisible(true);

        frame.connect();
        frame.setVisible(true);
        frame.syncScreeSize();
        frame.setDefaultFocus();
    }
}
