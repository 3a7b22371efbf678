// Stand-in for the maker's desktop service interface MLCSHelpViewer: the context-help viewer that
// MLHelpServices hands its context-help requests to.
package com.mathworks.mlservices;

public interface MLCSHelpViewer {
    void displayTopic(String mapFile, String topic);

    void displayTopic(Object component, String mapFile, String topic);
}
