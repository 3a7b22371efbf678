// Stand-in for the maker's context-help registry: it keeps which topic map gives the help topics of a
// component and of the components in it.
package com.mathworks.ide.help;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

public class CSHelpTopicMapRegistry {
    private static final Map<Component, String> MAPS = new WeakHashMap<Component, String>();

    public static void registerTopicMap(Component component, String topicMap) {
        MAPS.put(component, topicMap);
    }
}
