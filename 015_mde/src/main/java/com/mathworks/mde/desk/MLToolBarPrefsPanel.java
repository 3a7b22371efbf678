/*
 * Adapts the toolbar customization panel to the preferences editor: commit, cancel and
 * pending-edit checks map onto the panel's apply, discard and modification calls, and validation
 * always passes. Which toolbar is shown is set statically through setToolBar.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.desk.DTToolBarCustomizationPanel;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Preference panel for configuring Desktop toolbars.
 *
 */
public class MLToolBarPrefsPanel extends DTToolBarCustomizationPanel implements PrefsEditorPanelV1 {
    /**
     * Shared by all instances: the value from the latest setToolBar call decides which toolbar
     * getComponent selects.
     */
    private static String sToolBarKey;

    public MLToolBarPrefsPanel(Dimension dim) {
        super(MLDesktop.getInstance().getToolBarRegistry());
    }

    public void commitChanges(PrefsNode node) {
        applyModifications();
    }

    public boolean validateChanges(PrefsNode node) {
        return true;
    }

    public void cancelChanges(PrefsNode node) {
        discardModifications();
    }

    public boolean canDetectPendingEdits(PrefsNode node) {
        return true;
    }

    public boolean hasPendingEdits(PrefsNode node) {
        return hasModifications();
    }

    public JComponent getComponent(PrefsNode node) {
        // Selects the toolbar each time the editor asks for the component, so a key set after
        // construction still takes effect.
        selectToolBar(sToolBarKey);
        return this;
    }

    public PrefsHelp getHelp() {
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "desktop_toolbar_prefs");
    }

    public void doHelp() {
        PrefsHelp prefsHelp = getHelp();
        MLHelpServices.displayTopic(prefsHelp.getHelpMapPath(), prefsHelp.getHelpTopicKey());
    }

    public void dispose() {}

    public static void setToolBar(String dtToolBarKey) {
        MLToolBarPrefsPanel.sToolBarKey = dtToolBarKey;
    }
}
