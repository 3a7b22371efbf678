// Stand-in for the maker's desktop service registry MLHelpServices: it hands each call on to the registered
// implementation (the help browser, context-help viewer and example gallery, found by their registrar class
// names). It keeps whether the help navigator is shown.
package com.mathworks.mlservices;

public class MLHelpServices {
    private static <T> T registrar(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            return null;
        }
    }

    private static MLHelpBrowser getHelpBrowser() {
        MLHelpRegistrar registrar = registrar("com.mathworks.mde.help.HelpBrowserRegistrar", MLHelpRegistrar.class);
        return registrar == null ? null : registrar.getHelpBrowser();
    }

    private static MLCSHelpViewer getCSHelpViewer() {
        MLCSHelpRegistrar registrar = registrar("com.mathworks.mde.help.CSHelpViewerRegistrar", MLCSHelpRegistrar.class);
        return registrar == null ? null : registrar.getCSHelpViewer();
    }

    /** The help map file of a product, under the engine's root. */
    public static String getMapfileName(String product, String mapName) {
        return com.mathworks.jmi.Matlab.matlabRoot() + "/help/" + product + "/" + mapName + ".map";
    }

    public static void invoke() {
        MLHelpBrowser browser = getHelpBrowser();
        if (browser != null) {
            browser.invoke();
        }
    }

    public static void displayTopic(String mapFile, String topic) {
        MLHelpBrowser browser = getHelpBrowser();
        if (browser != null) {
            browser.displayTopic(mapFile, topic);
        }
    }

    public static void showDemos() {
        MLHelpBrowser browser = getHelpBrowser();
        if (browser != null) {
            browser.showDemos();
        }
    }

    public static void showProductPage(String product) {
        MLHelpBrowser browser = getHelpBrowser();
        if (browser != null) {
            browser.showProductPage(product);
        }
    }

    public static void setCurrentLocation(String url) {
        MLHelpBrowser browser = getHelpBrowser();
        if (browser != null) {
            browser.setCurrentLocation(url);
        }
    }

    /** Shows the reference page of a function; whether it has one. */
    public static boolean showReferencePage(String name, boolean detailedReference) {
        MLHelpBrowser browser = getHelpBrowser();
        return browser != null && browser.showReferencePage(name, detailedReference);
    }

    public static String getCurrentLocation() {
        MLHelpBrowser browser = getHelpBrowser();
        return browser == null ? null : browser.getCurrentLocation();
    }

    public static void docSearch(String text) {
        MLHelpBrowser browser = getHelpBrowser();
        if (browser != null) {
            browser.docSearch(text);
        }
    }

    public static void showExampleGallery() {
        MLExampleGalleryRegistrar registrar = registrar("com.mathworks.mde.examples.ExampleGalleryRegistrar", MLExampleGalleryRegistrar.class);
        if (registrar != null) {
            registrar.getExampleGallery().openExampleGallery();
        }
    }

    private static volatile boolean sNavigatorShowing = true;
    private static final java.util.List<java.awt.event.ActionListener> sNavigatorListeners =
        new java.util.concurrent.CopyOnWriteArrayList<java.awt.event.ActionListener>();

    /** Whether the help browser shows its navigator (contents, search, demos) beside the page. */
    public static boolean isNavigatorShowing() {
        return sNavigatorShowing;
    }

    public static void showNavigator() {
        setNavigatorShowing(true);
    }

    public static void hideNavigator() {
        setNavigatorShowing(false);
    }

    public static void toggleNavigator() {
        setNavigatorShowing(!sNavigatorShowing);
    }

    private static void setNavigatorShowing(boolean showing) {
        if (sNavigatorShowing != showing) {
            sNavigatorShowing = showing;
            for (java.awt.event.ActionListener listener : sNavigatorListeners) {
                listener.actionPerformed(new java.awt.event.ActionEvent(MLHelpServices.class, 0, showing ? "show" : "hide"));
            }
        }
    }

    /** Told each time the navigator is shown or hidden. */
    public static void addNavigatorListener(java.awt.event.ActionListener listener) {
        sNavigatorListeners.add(listener);
    }

    /** The folder of the documentation, under the engine's root. */
    public static String getDocRoot() {
        return com.mathworks.jmi.Matlab.matlabRoot() + "/help";
    }

    /** Context help: the topic of a help map file, shown for the given component. */
    public static void cshDisplayTopic(Object component, String mapFile, String topic) {
        MLCSHelpViewer viewer = getCSHelpViewer();
        if (viewer != null) {
            viewer.displayTopic(component, mapFile, topic);
        } else {
            displayTopic(mapFile, topic);
        }
    }

    public static void cshDisplayTopic(String mapFile, String topic) {
        MLCSHelpViewer viewer = getCSHelpViewer();
        if (viewer != null) {
            viewer.displayTopic(mapFile, topic);
        } else {
            displayTopic(mapFile, topic);
        }
    }
}
