package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The search results panel's own actions, showing or hiding the result previews. Each works on
 * the display that the panel shows when it runs, and is offered only where that display has it.
 */
public enum SearchPanelAction {
    SHOW_PREVIEWS("search.show_previews"),
    HIDE_PREVIEWS("search.hide_previews");

    private static SearchResultsPanel sResultsPanel;

    private final ExtendedAction fAction;

    SearchPanelAction(String labelKey) {
        fAction = new MJAbstractAction(HelpUtils.getLocalizedString(labelKey)) {
            public void actionPerformed(ActionEvent e) {
                Action action = getRealAction();
                if (action != null) {
                    action.actionPerformed(e);
                }
            }
        };
    }

    static void setResultsPanel(SearchResultsPanel resultsPanel) {
        sResultsPanel = resultsPanel;
    }

    /** These actions have no key binding of their own. */
    String getKeybindingId() {
        return null;
    }

    ExtendedAction getAction() {
        return fAction;
    }

    boolean isSupported() {
        return getRealAction() != null;
    }

    private Action getRealAction() {
        SearchResultsDisplay display = sResultsPanel == null ? null : sResultsPanel.getResultsDisplay();
        if (display == null) {
            return null;
        }
        SearchPanelActionFactory factory = display.getActionFactory();
        return this == SHOW_PREVIEWS ? factory.getShowPreviewsAction() : factory.getHidePreviewsAction();
    }
}
