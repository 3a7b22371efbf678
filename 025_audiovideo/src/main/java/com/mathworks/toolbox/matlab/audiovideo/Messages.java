package com.mathworks.toolbox.matlab.audiovideo;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the audio objects, from the bundle beside this class.
 */
public class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.audiovideo.messages");

    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
