// Stand-in for the installer utilities' HtmlUtility: escapes text for HTML.
package com.mathworks.instutil;

public final class HtmlUtility {
    private HtmlUtility() {
    }

    public static String htmlize(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
