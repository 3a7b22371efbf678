/*
 * Two radio buttons share one group and are stacked in a one-column grid under a titled border.
 * Their starting state comes from HelpPopup.isShowingHelpBrowser, and the caller reads the choice
 * back through usingHelpBrowser; nothing here writes the choice.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * The help preferences' choice of where help on a selection shows: in a pop-up window or in the help browser.
 */
final class HelpOnSelectionPanel {
    private final MJPanel fPanel = new MJPanel(new GridLayout(0, 1));
    /**
     * Only the browser button is kept, because the group makes the pop-up choice its exact
     * opposite.
     */
    private final MJRadioButton fUseBrowser;

    HelpOnSelectionPanel() {
        MJRadioButton usePopup = new MJRadioButton(HelpUtils.getLocalizedString("prefs.help_on_selection.option1"));
        usePopup.setName("HelpOnSelectionUsePopupRadioButton");
        fUseBrowser = new MJRadioButton(HelpUtils.getLocalizedString("prefs.help_on_selection.option2"));
        fUseBrowser.setName("HelpOnSelectionUseBrowserRadioButton");
        ButtonGroup group = new ButtonGroup();
        group.add(usePopup);
        group.add(fUseBrowser);
        // Both buttons are set from the same flag, so exactly one starts selected.
        usePopup.setSelected(!HelpPopup.isShowingHelpBrowser());
        fUseBrowser.setSelected(HelpPopup.isShowingHelpBrowser());
        fPanel.add(usePopup);
        fPanel.add(fUseBrowser);
        fPanel.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.help_on_selection.title")));
    }

    JComponent getComponent() {
        return fPanel;
    }

    boolean usingHelpBrowser() {
        return fUseBrowser.isSelected();
    }
}
