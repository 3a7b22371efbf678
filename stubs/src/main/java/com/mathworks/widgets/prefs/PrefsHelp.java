// Stand-in for the maker's preference framework: where a preference panel's help is (help map, topic).
package com.mathworks.widgets.prefs;

public class PrefsHelp {
    private final String fMapPath;
    private final String fTopicKey;

    public PrefsHelp(String mapPath, String topicKey) {
        fMapPath = mapPath;
        fTopicKey = topicKey;
    }

    public String getHelpMapPath() {
        return fMapPath;
    }

    public String getHelpTopicKey() {
        return fTopicKey;
    }
}
