// Stand-in for the maker's file explorer widgets: its texts (the RES_Explorer bundle).
package com.mathworks.mlwidgets.explorer;

import java.util.ResourceBundle;

public class ExplorerResources {
    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.explorer.resources.RES_Explorer");

    public static String getString(String key) {
        return RES.getString(key);
    }
}
