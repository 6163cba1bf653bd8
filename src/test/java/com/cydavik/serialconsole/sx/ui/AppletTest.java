/*
 * Runs the applets through Browser.start with name=value parameters against the device that
 * ConsoleTest starts, and checks the consoles they open by counting frames.
 */
package com.cydavik.serialconsole.sx.ui;

import static com.cydavik.serialconsole.sx.ui.ConsoleTest.properties;
import static com.cydavik.serialconsole.sx.ui.ConsoleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.WindowConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Browser;

class AppletTest {

    static String port;

    @BeforeAll
    static void startDevice() throws Exception {
        ConsoleTest.startDevice();
        // Kept as a ready parameter string, since the port is read from the device at run time.
        port = "port=" + ConsoleTest.device.getPort();
    }

    static long connectedFrames(String title) {
        // Only displayable frames count, so a frame that was exited or disposed no longer matches.
        return Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof RSCFrame && f.isDisplayable() && title.equals(f.getTitle())).count();
    }

    @Test
    void serialConsoleAppletOpensAConnectedFrameAndDestroyCloses() throws Exception {
        AbstractSApplet applet = (AbstractSApplet) Browser.start(SerialConsoleApplet.class.getName(),
                "host=127.0.0.1", port, "target=1", "SessionID=s1", "sessionkey=k1");
        assertEquals(1, connectedFrames("Serial Console - 127.0.0.1 - Port 1"));

        applet.destroy();
        // the target is free again once the device has seen the connection close
        waitFor(() -> {
            try {
                // Connecting succeeds only once the device lets target 1 be taken again; any
                // exception means not yet, and exit closes the probe at once.
                new RSCFrame(properties("SXtarget=1", "SXsessionID=s1", "SXsessionKey=k1"), true,
                        WindowConstants.DISPOSE_ON_CLOSE).exit();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    void ksxAppletConnectsListsAndDisconnectsTargets() throws Exception {
        SerialConsoleKSXApplet applet = (SerialConsoleKSXApplet) Browser.start(
                SerialConsoleKSXApplet.class.getName());
        applet.connect("127.0.0.1", ConsoleTest.device.getPort(), 2, "s1", "k1");
        // Polled, because the applet's thread opens the console after connect returns.
        waitFor(() -> applet.getUsedSerialPorts().equals("2_1 "));
        applet.disconnect(2);
        // No polling here: the list is empty as soon as disconnect returns.
        assertEquals("", applet.getUsedSerialPorts());
        applet.destroy();
    }

    @Test
    void ksxAppletWithDirectPortAccessOpensOneConnectedFrame() throws Exception {
        // With DirectPortAccess the start parameters alone open the console, without a connect
        // call.
        Browser.start(SerialConsoleKSXApplet.class.getName(), "DirectPortAccess=true",
                "host=127.0.0.1", port, "target=3", "SXsessionID=s1", "SXsessionKey=k1");
        assertEquals(1, connectedFrames("Serial Console - 127.0.0.1 - Port 3"));
    }
}
