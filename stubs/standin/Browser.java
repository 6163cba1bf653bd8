// Stand-in for a web browser with the Java plug-in: runs one applet in a window, with the page's
// parameters, and makes the page script's calls typed on standard input.
// Start: Browser APPLET_CLASS [NAME=VALUE ...]; then one call a line: METHOD [ARG ...]
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class Browser implements AppletStub {

    /**
     * The page's applet parameters, by lower-case name
     */
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * Runs the applet in a window: init(), then start().
     *
     * @param parameters the page's parameters as NAME=VALUE; names are case-insensitive
     */
    public static Applet start(String appletClass, String... parameters) throws Exception {
        Browser browser = new Browser();
        for (String parameter : parameters) {
            int eq = parameter.indexOf('=');
            browser.parameters.put(parameter.substring(0, eq).toLowerCase(), parameter.substring(eq + 1));
        }
        Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
        applet.setStub(browser);

        JFrame window = new JFrame("Browser - " + appletClass);
        window.add(applet);
        window.setSize(400, 200);
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close(applet);
            }
        });
        applet.init();
        applet.start();
        window.setVisible(true);
        return applet;
    }

    /**
     * Leaves the page: stop(), destroy(), and the program ends.
     */
    private static void close(Applet applet) {
        applet.stop();
        applet.destroy();
        System.exit(0);
    }

    /**
     * Makes the page script's call on the applet: a public method's name and its arguments,
     * int or String by the method's parameter types. Prints what it returns.
     */
    private static void call(Applet applet, String[] words) throws Exception {
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method method : applet.getClass().getMethods()) {
            if (method.getName().equals(words[0]) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(args[i]) : args[i];
                }
                Object result = method.invoke(applet, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("\"" + result + "\"");
                }
                return;
            }
        }
        System.out.println("no method " + words[0] + " with " + args.length + " arguments");
    }

    public static void main(String[] args) throws Exception {
        Applet applet = start(args[0], Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                try {
                    call(applet, line.trim().split("\\s+"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        close(applet);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new File("").getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getParameter(String name) {
        return parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
