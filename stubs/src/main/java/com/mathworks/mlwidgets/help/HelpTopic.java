// Stand-in for the maker's help widgets: a topic the doc command asks for, in a documentation
// configuration; its reference pages are looked up as a function's or as a class member's.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;

public class HelpTopic {
    private final DocConfig<?> fDocConfig;
    private final String fTopic;

    public HelpTopic(DocConfig<?> docConfig, String topic) {
        fDocConfig = docConfig;
        fTopic = topic;
    }

    /** The topic's reference pages; a method or property is named as class.member. */
    public RefTopic methodOrProperty(boolean methodOrProperty) {
        return new RefTopic(fDocConfig, fTopic, methodOrProperty);
    }
}
