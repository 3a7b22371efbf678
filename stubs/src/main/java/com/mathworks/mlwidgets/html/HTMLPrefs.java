// Stand-in for the maker's desktop widget library HTMLPrefs: the web proxy preferences of the desktop's
// browsers, kept in Prefs; setProxySettings hands them to Java's networking (the http.proxy* properties).
package com.mathworks.mlwidgets.html;

import com.mathworks.services.Prefs;

public class HTMLPrefs {
    public static boolean getUseProxy() {
        return Prefs.getBooleanPref("HTMLUseProxy", false);
    }

    public static void setUseProxy(boolean useProxy) {
        Prefs.setBooleanPref("HTMLUseProxy", useProxy);
    }

    public static String getProxyHost() {
        return Prefs.getStringPref("HTMLProxyHost", "");
    }

    public static void setProxyHost(String host) {
        Prefs.setStringPref("HTMLProxyHost", host);
    }

    public static String getProxyPort() {
        return Prefs.getStringPref("HTMLProxyPort", "");
    }

    public static void setProxyPort(String port) {
        Prefs.setStringPref("HTMLProxyPort", port);
    }

    public static void setProxySettings() {
        if (getUseProxy()) {
            System.setProperty("http.proxyHost", getProxyHost());
            System.setProperty("http.proxyPort", getProxyPort());
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** How many help browser tabs may be open at once. */
    public static int getBrowserTabMaximum() {
        return com.mathworks.services.Prefs.getIntegerPref("HTMLBrowserTabMaximum", 10);
    }
}
