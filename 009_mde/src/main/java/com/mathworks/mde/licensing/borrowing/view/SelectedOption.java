package com.mathworks.mde.licensing.borrowing.view;

import java.util.ResourceBundle;

/**
 * The option chosen in the main view, with the title and opening line of its error dialog.
 */
public enum SelectedOption {
    AUTO_BORROW("autoborrow"),
    BY_PRODUCT("borrow"),
    RETURN_PRODUCT("return");

    private final String fKey;

    SelectedOption(String key) {
        fKey = key;
    }

    private static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.mathworks.mde.licensing.borrowing.resources.RES_Borrow");
    }

    public String getTitle() {
        return getBundle().getString(fKey + ".error.title");
    }

    public String getMessage() {
        return getBundle().getString(fKey + ".error.msg");
    }
}
