// Stand-in for the HTML renderer's debug log (the renderer's own classes are absent). Both
// switches are off unless the system properties ice.debug.ex and ice.debug.trace are true; the
// messages go to standard error.
package ice.debug;

public class Debug {
    public static boolean ex = Boolean.getBoolean("ice.debug.ex");
    public static boolean trace = Boolean.getBoolean("ice.debug.trace");

    public static void ex(Throwable t) {
        t.printStackTrace();
    }

    public static void trace(String message) {
        System.err.println(message);
    }
}
