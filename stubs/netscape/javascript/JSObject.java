// Stand-in for the browser plug-in's netscape.javascript.JSObject, gone from Java 17: the page's
// window, which prints each call that it receives as the page's script would get it.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;
import java.util.stream.Collectors;

public class JSObject {

    /**
     * @return the window of the page that holds the applet
     */
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Calls a function of the page's script, here printing the call.
     */
    public Object call(String methodName, Object[] args) {
        String list = args == null ? ""
                : Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
        System.out.println("window." + methodName + "(" + list + ")");
        return null;
    }
}
