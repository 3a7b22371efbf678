// Stand-in for the HTML renderer's settings helper (the renderer's own classes are absent): reads
// its settings from the JVM's system properties.
package ice.util;

public class Defs {

    public static String sysProperty(String name) {
        return System.getProperty(name);
    }

    public static boolean sysPropertyBoolean(String name) {
        return sysPropertyBoolean(name, false);
    }

    public static boolean sysPropertyBoolean(String name, boolean defaultValue) {
        String value = sysProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public static int sysPropertyInt(String name, int defaultValue) {
        String value = sysProperty(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
