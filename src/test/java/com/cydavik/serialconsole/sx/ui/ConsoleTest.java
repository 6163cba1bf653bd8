/*
 * Drives RSCFrame and RSCInternalFrame against one device started for the class, which AppletTest
 * also uses. Helpers build connection properties, poll for asynchronous results and find the
 * terminal text area inside a frame.
 */
package com.cydavik.serialconsole.sx.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.cydavik.serialconsole.sx.util.Util;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SerialConsoleDevice;

class ConsoleTest {

    static SerialConsoleDevice device;

    @BeforeAll
    static void startDevice() throws Exception {
        device = new SerialConsoleDevice(0, 3, List.of("s1:k1"), "");
    }

    /**
     * Host and port are set first, so a pair such as "SXport=" overrides the port with an empty
     * value; splitting at the first '=' keeps values that contain '='.
     */
    static Properties properties(String... nameValues) {
        Properties properties = new Properties();
        properties.setProperty("SXhost", "127.0.0.1");
        properties.setProperty("SXport", Integer.toString(device.getPort()));
        for (String nameValue : nameValues) {
            String[] pair = nameValue.split("=", 2);
            properties.setProperty(pair[0], pair[1]);
        }
        return properties;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 50 ms apart, about 5 seconds; the final assert reports a condition that
        // never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static JTextArea terminal(Container container) {
        for (Component component : container.getComponents()) {
            // Depth-first over the component tree; the first text area found wins, and null means
            // there is none.
            JTextArea found = component instanceof JTextArea ? (JTextArea) component
                    : component instanceof Container ? terminal((Container) component) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void typedTextComesBackFromTheTarget() throws Exception {
        // The constructor connects here, so connection errors surface from it, as the next test
        // relies on.
        RSCFrame frame = new RSCFrame(properties("SXtarget=1", "SXsessionID=s1", "SXsessionKey=k1"),
                true, WindowConstants.DISPOSE_ON_CLOSE);
        assertEquals("Serial Console - 127.0.0.1 - Port 1", frame.getTitle());
        JTextArea terminal = terminal(frame.getRootPane());
        for (char c : "hi\n".toCharArray()) {
            // Typed keys go to the port, with '\n' sent as "\r"; the reader strips '\r' from what
            // comes back, so the terminal shows "hi\n".
            terminal.dispatchEvent(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
        waitFor(() -> terminal.getText().equals("hi\n"));
        frame.exit();
    }

    @Test
    void refusedOrMissingSettingsAndBusyTargetsThrow() throws Exception {
        // User s1 with a wrong password is refused with the device's authentication code, which
        // RSCApplication turns into AuthenticationException.
        assertThrows(AuthenticationException.class, () -> new RSCFrame(
                properties("SXtarget=2", "SXusername=s1", "SXpassword=wrong"), true,
                WindowConstants.DISPOSE_ON_CLOSE));
        // An empty SXport fails Integer.parseInt, which connect reports as ProfileException before
        // opening a socket.
        assertThrows(ProfileException.class, () -> new RSCFrame(
                properties("SXtarget=2", "SXport=", "SXsessionID=s1", "SXsessionKey=k1"), true,
                WindowConstants.DISPOSE_ON_CLOSE));

        RSCFrame first = new RSCFrame(properties("SXtarget=2", "SXusername=s1", "SXpassword=k1"), true,
                WindowConstants.DISPOSE_ON_CLOSE);
        // While the first frame holds target 2, a second connection is answered with error code 2.
        ProtocolException busy = assertThrows(ProtocolException.class, () -> new RSCFrame(
                properties("SXtarget=2", "SXsessionID=s1", "SXsessionKey=k1"), true,
                WindowConstants.DISPOSE_ON_CLOSE));
        assertEquals(2, busy.getProtocolErrorCode());
        // The message for code 2 is formatted with the host as its argument.
        assertTrue(Util.getNotificationMessage(2, "127.0.0.1").contains("127.0.0.1"));
        first.exit();
    }

    @Test
    void internalFrameTellsItsObserversOfPack() {
        RSCInternalFrame frame = new RSCInternalFrame(properties(), null, null,
                new ObservableContainer("test"));
        List<Object> told = new ArrayList<>();
        frame.addObserver((observable, object) -> told.add(object));
        // Sizing the frame tells the observers "pack" exactly once.
        frame.syncScreeSize();
        assertEquals(List.of("pack"), told);
    }
}
