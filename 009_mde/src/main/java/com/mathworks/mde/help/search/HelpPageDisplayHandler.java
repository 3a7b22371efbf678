package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.DemoInfoItem;

/**
 * Shows what the search results panel opens: a help topic, a demo, or a page with the search
 * keywords highlighted.
 */
public interface HelpPageDisplayHandler {
    void displayTopic(String mapFile, String topicID);

    void displayDemo(DemoInfoItem demoItem, String[] keywords);

    void setCurrentLocationAndHighlightKeywords(String currentLocation, String charset, String[] keywords);
}
