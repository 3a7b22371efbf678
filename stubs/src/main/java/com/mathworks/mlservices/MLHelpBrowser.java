// Stand-in for the maker's desktop service interface MLHelpBrowser: the help browser that MLHelpServices
// hands its requests to (the desktop registers it through an MLHelpRegistrar).
package com.mathworks.mlservices;

public interface MLHelpBrowser {
    void invoke();

    void setCurrentLocation(String url);

    String getCurrentLocation();

    boolean showProductPage(String product);

    boolean showReferencePage(String name, boolean detailedReference);

    void docSearch(String text);

    void showDemos();

    void displayTopic(String mapFile, String topic);
}
