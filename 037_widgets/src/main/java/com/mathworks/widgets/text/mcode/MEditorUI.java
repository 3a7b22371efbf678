package com.mathworks.widgets.text.mcode;

import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.text.MWEditorUI;

/**
 * The editor UI of M code: it keeps the code analyzer configuration that its pane is checked with, and
 * whether the messages of embedded code are shown. The code analyzer is the engine's.
 */
public class MEditorUI extends MWEditorUI {
    private final boolean fFollowMLintPrefs;
    private boolean fShowEmlMessages;
    private MLintConfiguration fMLintConfiguration;

    /** followMLintPrefs: whether the configuration follows the active one of the preferences. */
    public MEditorUI(boolean followMLintPrefs) {
        fFollowMLintPrefs = followMLintPrefs;
    }

    public void setShowEmlMessages(boolean show) {
        fShowEmlMessages = show;
    }

    /** Whether the code analyzer is there: it is while the engine is. */
    protected boolean isMLintInstalled() {
        return Matlab.isMatlabAvailable();
    }

    public void setMLintConfiguration(MLintConfiguration configuration) {
        fMLintConfiguration = configuration;
    }

    /** Lets go of what the UI holds when its pane goes. */
    public void cleanup() {
        fMLintConfiguration = null;
    }
}
