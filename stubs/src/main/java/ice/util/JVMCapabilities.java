// Stand-in for the HTML renderer's JVM probe (the renderer's own classes are absent): the major
// and minor numbers of the running Java version, "1.1" giving 1 and 1, "17.0.2" giving 17 and 0.
package ice.util;

public class JVMCapabilities {

    public static int getMajorVersion() {
        return versionPart(0);
    }

    public static int getMinorVersion() {
        return versionPart(1);
    }

    private static int versionPart(int index) {
        String[] parts = System.getProperty("java.version").split("[._-]");
        try {
            return parts.length > index ? Integer.parseInt(parts[index]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
