package com.mathworks.mde.examples;

import com.mathworks.jmi.Matlab;

import java.net.URL;
import java.util.ResourceBundle;

//
// Defines the utilities class for the example gallery components.
//
public class ExampleGalleryUtils {
    /**
     * Loaded once when the class initializes; a missing bundle fails that initialization.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.examples.resources.RES_ExampleGallery");

    /**
     * Do not publicly instantiate this class.
     */
    private ExampleGalleryUtils() {}

    /**
     * Returns the String in the resource bundle associated with the provided key.
     *
     * @param key the key of the String to retrieve
     * @return the retrieved String
     */
    public static String getString(String key) {
        // A missing key throws MissingResourceException instead of returning null.
        return BUNDLE.getString(key);
    }

    /**
     * Returns a URL for the image resource.
     *
     * @param name Name, relative to this class, of resource to retrieve
     */
    public static URL getImageURL(String name) {
        // Names resolve relative to this class's package; null if not found.
        return ExampleGalleryUtils.class.getResource(name);
    }

    /**
     * Evaluates a MATLAB command with console output
     */
    synchronized public static void doMatlabEval(String command) {
        // Synchronized on the class, so evaluations from here are issued one at a time.
        new Matlab().evalConsoleOutput(command);
    }
}
