// Stand-in for the maker's platform query class: answers from the running JVM.
package com.mathworks.util;

public class PlatformInfo {
    private static final String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return OS.startsWith("mac");
    }

    public static boolean isUnix() {
        return !isWindows() && !isMacintosh();
    }
    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    /** True where windows are drawn by an X server: every Unix but the Macintosh. */
    public static boolean isXWindows() {
        return isUnix();
    }

    /** True on a Java 2 (1.2 or later) platform, which every JVM that runs this build is. */
    public static boolean isVersion2() {
        return true;
    }
    /** The platform number: 1 for Windows, 2 for the Macintosh, 3 for the other Unix systems. */
    public static int getPlatform() {
        return isWindows() ? 1 : isMacintosh() ? 2 : 3;
    }
    /** The look of the platform: 1 for Windows, 2 for the Macintosh, 3 for the other Unix systems. */
    public static int getAppearance() {
        return getPlatform();
    }

    /** The number of a Unix vendor whose systems need special care; 0 for this JVM's, which is none of them. */
    public static int getVendor() {
        return 0;
    }

    private static boolean is64() {
        return System.getProperty("os.arch").contains("64");
    }
    public static boolean is64Bit() {
        return is64();
    }
    public static boolean isWindows64() {
        return isWindows() && is64();
    }
    public static boolean isLinux64() {
        return isLinux() && is64();
    }
    /** Mac OS X 10.5 or later. */
    public static boolean isMacOSLeopardOrLater() {
        if (!isMacintosh()) {
            return false;
        }
        String[] v = System.getProperty("os.version", "0.0").split("\\.");
        int major = Integer.parseInt(v[0].replaceAll("\\D", "0"));
        int minor = v.length > 1 ? Integer.parseInt(v[1].replaceAll("\\D", "0")) : 0;
        return major > 10 || major == 10 && minor >= 5;
    }

    public static boolean isIntelMac() {
        return isMacintosh() && System.getProperty("os.arch").matches("x86.*|amd64|i.86");
    }
    public static boolean isIntelMac64() {
        return isIntelMac() && is64();
    }
    public static boolean isSolaris() {
        return OS.startsWith("sunos") || OS.startsWith("solaris");
    }
    public static boolean isSolaris64() {
        return isSolaris() && is64();
    }

    /** The version of the platform's Java runtime that the code once told apart: 0, unknown, here. */
    public static int getVersion() {
        return 0;
    }

    public static boolean isVersion13() {
        return false;
    }

    public static boolean isWindowsXP() {
        return "Windows XP".equals(System.getProperty("os.name"));
    }

    public static boolean isWindowsVista() {
        return "Windows Vista".equals(System.getProperty("os.name"));
    }

    public static boolean isWindows2000() {
        return "Windows 2000".equals(System.getProperty("os.name"));
    }

    public static boolean isWindows95() {
        return "Windows 95".equals(System.getProperty("os.name"));
    }

    public static boolean isMacOSXTiger() {
        return isMacintosh() && System.getProperty("os.version", "").startsWith("10.4");
    }

    public static boolean isMacOSXLeopard() {
        return isMacintosh() && System.getProperty("os.version", "").startsWith("10.5");
    }

    public static boolean isPowerPCMac() {
        return isMacintosh() && System.getProperty("os.arch", "").startsWith("ppc");
    }

    /** Whether Windows draws with its Vista look: never here (the plain Swing look is used). */
    public static boolean isWindowsVistaAppearance() {
        return false;
    }

    /** Whether Windows draws with its classic look: never here (the plain Swing look is used). */
    public static boolean isWindowsClassicAppearance() {
        return false;
    }

    /** Whether Windows draws with its XP look: never here (the plain Swing look is used). */
    public static boolean useWindowsXPAppearance() {
        return false;
    }

    /** True on the Java runtime of HP-UX, whose uicontrols need a repaint after they change. */
    public static boolean isHpVM() {
        return System.getProperty("java.vendor", "").startsWith("Hewlett-Packard");
    }
}
