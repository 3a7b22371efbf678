package com.mathworks.ide.prefs;

import java.awt.Component;

/**
 * One registered preference panel: its area in the tree ("Parent.Child"), the class that makes it
 * and, once shown, the panel itself.
 */
class PanelRegistrant {

    private final String fPrefsArea;
    private final String fRegistrant;
    private Component fThePanel;

    PanelRegistrant(String prefsArea, String registrant) {
        fPrefsArea = prefsArea;
        fRegistrant = registrant;
    }

    String getPrefsArea() {
        return fPrefsArea;
    }

    String getRegistrant() {
        return fRegistrant;
    }

    Component getThePanel() {
        return fThePanel;
    }

    void setThePanel(Component panel) {
        fThePanel = panel;
    }
}
