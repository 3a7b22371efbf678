// Stand-in for the maker's help library: the texts of the help browser (the RES_HelpBrowser bundle of the
// help library), its images, and whether an address is a web address.
package com.mathworks.help.helpui;

import java.net.URL;
import java.util.ResourceBundle;

public class HelpBrowserUtils {
    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.help.helpui.resources.RES_HelpBrowser");

    public static String getString(String key) {
        return RES.getString(key);
    }

    /** The image in the folder of the class path, or null when there is none. */
    public static URL getImageURL(String folder, String image) {
        return HelpBrowserUtils.class.getResource("/" + folder + "/" + image);
    }

    public static boolean isWebAddress(String address) {
        return address.startsWith("http:") || address.startsWith("https:");
    }
}
