// Stand-in for the maker's file-browser library: its texts (the RES_Explorer bundle).
package com.mathworks.mlwidgets.explorer.model;

public class ExplorerResources {
    public static String getString(String key) {
        return com.mathworks.mlwidgets.explorer.ExplorerResources.getString(key);
    }
}
