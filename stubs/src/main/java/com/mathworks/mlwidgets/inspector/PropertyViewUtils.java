// Stand-in for the maker's property inspector: the inspector's strings.
package com.mathworks.mlwidgets.inspector;

import java.util.ResourceBundle;

public class PropertyViewUtils {
    public static String getResource(String key) {
        return ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_Inspector").getString(key);
    }
}
