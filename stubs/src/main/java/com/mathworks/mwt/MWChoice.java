// Stand-in for the maker's older toolkit choice: the AWT choice, whose selection made from code tells no
// item listener.
package com.mathworks.mwt;

import java.awt.Choice;

public class MWChoice extends Choice {
    private String fHelpTopicKey;

    /** The context-help topic of the choice. */
    public void setHelpTopicKey(String key) {
        fHelpTopicKey = key;
    }
}
