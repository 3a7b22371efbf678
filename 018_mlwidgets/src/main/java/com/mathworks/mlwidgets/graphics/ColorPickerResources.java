/*
 * Loads the colour picker's resource bundle on first request, then returns that same bundle on
 * every later call.
 */
package com.mathworks.mlwidgets.graphics;

import java.util.ResourceBundle;

/**
 * The colour picker's texts.
 */
class ColorPickerResources {

    private static ResourceBundle sBundle;

    /**
     * Synchronized so that concurrent first callers load the bundle only once.
     */
    static synchronized ResourceBundle getBundle() {
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle("com.mathworks.mlwidgets.graphics.resources.RES_ColorPicker");
        }
        return sBundle;
    }
}
