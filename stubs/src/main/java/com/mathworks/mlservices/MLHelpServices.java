// Stand-in for the maker's desktop service registry MLHelpServices: it hands each call on to the registered implementation, or to the engine stand-in.
package com.mathworks.mlservices;

public class MLHelpServices {
    /** The help map file of a product, under the engine's root. */
    public static String getMapfileName(String product, String mapName) {
        return com.mathworks.jmi.Matlab.matlabRoot() + "/help/" + product + "/" + mapName + ".map";
    }

    // The help browser belongs to the engine's session here: each request is an engine command.
    public static void invoke() {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("helpbrowser", new Object[0]);
    }

    public static void displayTopic(String mapFile, String topic) {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("helpview", new Object[] {mapFile, topic});
    }

    public static void showDemos() {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("demo", new Object[0]);
    }

    public static void showProductPage(String product) {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("doc", new Object[] {product});
    }

    /** The folder of the documentation, under the engine's root. */
    public static String getDocRoot() {
        return com.mathworks.jmi.Matlab.matlabRoot() + "/help";
    }

    /** Context help: the topic of a help map file, shown for the given component. */
    public static void cshDisplayTopic(Object component, String mapFile, String topic) {
        displayTopic(mapFile, topic);
    }

    public static void cshDisplayTopic(String mapFile, String topic) {
        displayTopic(mapFile, topic);
    }
}
