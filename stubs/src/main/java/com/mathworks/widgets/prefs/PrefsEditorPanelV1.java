// Stand-in for the maker's preference framework: a panel that edits the preferences of a node of a
// preference dialog, told when its edits are committed, checked or cancelled.
package com.mathworks.widgets.prefs;

import javax.swing.JComponent;

public interface PrefsEditorPanelV1 {
    void commitChanges(PrefsNode node);

    boolean validateChanges(PrefsNode node);

    void cancelChanges(PrefsNode node);

    boolean canDetectPendingEdits(PrefsNode node);

    boolean hasPendingEdits(PrefsNode node);

    JComponent getComponent(PrefsNode node);

    PrefsHelp getHelp();

    void doHelp();

    /** Lets go of what the panel holds; nothing, unless a panel says otherwise. */
    default void dispose() {
    }
}
