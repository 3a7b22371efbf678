// Stand-in for the maker's HTML widgets: HTMLUtils, the strings shared by the HTML windows.
package com.mathworks.mlwidgets.html;

import java.util.ResourceBundle;

public class HTMLUtils {
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.html.resources.RES_HTML");
}
