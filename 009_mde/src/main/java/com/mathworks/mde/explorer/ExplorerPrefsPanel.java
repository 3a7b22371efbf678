/*
 * Builds the Current Directory preferences page as a Swing panel with three titled sections for
 * history, auto refresh and the filter field, stacked above a filler. cancelChanges copies the
 * stored ExplorerPrefs values into the widgets, and the constructor calls it last so the page
 * opens showing them. commitChanges writes the four widget values back without validation. While
 * the page is built, the clear button's enabled state is bound to the CWD history preference
 * through a ChangeListener. The refresh interval spinner is enabled only while the auto refresh
 * box is checked.
 */
package com.mathworks.mde.explorer;

import com.jidesoft.swing.MultilineLabel;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.cwd.CwdComponentSet;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MATLAB Preferences panel for the Explorer.
 * 
 */
public class ExplorerPrefsPanel implements PrefsEditorPanelV1 {
    /**
     * Instance variables
     */
    private final MJPanel fComponent;
    /**
     * Both spinners use SpinnerNumberModel built from int arguments, so getValue returns Integer,
     * which commitChanges relies on when it casts.
     */
    private final MJSpinner fHistorySizeField;
    private final MJCheckBox fAutoRefreshCheck;
    private final MJSpinner fRefreshIntervalField;
    private final MJCheckBox fSearchCheck;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    /**
     * Constructor.
     */
    public ExplorerPrefsPanel(Dimension size) {
        fComponent = new MJPanel(new GridBagLayout());
        fComponent.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.PrefPanel"));
        fComponent.setName("CurrentDirectoryPrefsPanel");

        MJPanel historyPanel = new MJPanel(new GridBagLayout());
        historyPanel.setName("HistoryPanel");
        historyPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.HistoryPanel"));
        MJPanel refreshPanel = new MJPanel(new GridBagLayout());
        refreshPanel.setName("RefreshPanel");
        refreshPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.RefreshPanel"));
        MJPanel filterPanel = new MJPanel(new GridBagLayout());
        filterPanel.setName("FilterPanel");
        filterPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.SearchPanel"));
        // Range 1 to 100, step 1; the initial 10 is replaced by the stored HISTORY_SIZE when
        // cancelChanges runs at the end of the constructor.
        fHistorySizeField = new MJSpinner(new SpinnerNumberModel(10, 1, 100, 1));
        fHistorySizeField.setName("HistorySizeField");
        fHistorySizeField.setDefaultEditorAccessibleName(sRes.getString("prefs.history.label"));
        fSearchCheck = new MJCheckBox(ExplorerResources.getString("prefs.filter.check"));
        fSearchCheck.setName("FilterCheck");
        fSearchCheck.getAccessibleContext().setAccessibleName(sRes.getString("prefs.filter.check"));
        final MJButton historyClearButton = new MJButton(sRes.getString("prefs.history.clear"));
        historyClearButton.setName("HistoryClearButton");
        historyClearButton.getAccessibleContext().setAccessibleName(sRes.getString("prefs.history.clear"));

        fAutoRefreshCheck = new MJCheckBox(sRes.getString("prefs.autorefresh.check"));
        fAutoRefreshCheck.setName("AutoRefreshCheck");
        fAutoRefreshCheck.getAccessibleContext().setAccessibleName(sRes.getString("prefs.autorefresh.check"));
        // Range 3 to 120, step 1; the initial 3 matches the AUTO_REFRESH_INTERVAL default.
        fRefreshIntervalField = new MJSpinner(new SpinnerNumberModel(3, 3, 120, 1));
        fRefreshIntervalField.setName("AutoRefreshIntervalField");
        fRefreshIntervalField.setDefaultEditorAccessibleName(sRes.getString("prefs.autorefresh.label"));

        // The box is still unchecked here, so the spinner starts disabled. Once cancelChanges
        // checks the box, the item listener added here enables the spinner.
        dependOnCheckBox(fAutoRefreshCheck, fRefreshIntervalField);

        historyClearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each history preference is overwritten with an empty list, which setStringList
                // stores as "".
                ExplorerPrefs.CWD_HISTORY_ELEMENTS.setStringList(new String[0]);
                ExplorerPrefs.PROJECT_HISTORY_ELEMENTS.setStringList(new String[0]);
                CwdComponentSet.clearHistory();
            }
        });

        // The listener is registered on both history preferences, but the button's state depends
        // only on whether the CWD list has any items.
        final ChangeListener historyListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                historyClearButton.setEnabled(ExplorerPrefs.CWD_HISTORY_ELEMENTS.getStringList().length > 0);
            }
        };

        ExplorerPrefs.CWD_HISTORY_ELEMENTS.addChangeListener(historyListener);
        ExplorerPrefs.PROJECT_HISTORY_ELEMENTS.addChangeListener(historyListener);
        // Called once directly, with a null event the listener never reads, so the button matches
        // the stored history before any change arrives.
        historyListener.stateChanged(null);

        // 
        // history panel layout
        //
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every section. Settings a later section does not
        // reset carry over, such as the WEST anchor and the 3-pixel insets.
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        historyPanel.add(new MJLabel(sRes.getString("prefs.history.label")), c);
        c.gridx++;
        historyPanel.add(fHistorySizeField, c);
        c.gridx++;
        // The spacer takes all extra width because of weightx 1, which pushes the clear button to
        // the right edge. weightx and fill are reset right after so the button keeps its natural
        // size.
        MJPanel spacer = new MJPanel();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        historyPanel.add(spacer, c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        historyPanel.add(historyClearButton, c);
        historyPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("prefs.history.title")));

        // 
        // refresh panel layout
        //
        c.gridx = 0;
        c.gridy = 0;
        // The checkbox spans three columns of row 0, above the label and spinner in row 1.
        c.gridwidth = 3;
        refreshPanel.add(fAutoRefreshCheck, c);

        c.gridy++;
        c.gridwidth = 1;
        // The 25-pixel left inset indents the interval label under the checkbox. The insets are
        // reset to 3 before the spinner is added.
        c.insets = new Insets(3, 25, 3, 3);
        refreshPanel.add(new MJLabel(sRes.getString("prefs.autorefresh.label")), c);
        c.insets = new Insets(3, 3, 3, 3);
        c.gridx++;
        refreshPanel.add(fRefreshIntervalField, c);
        c.gridx = 3;
        c.gridy = 0;
        // A filler in column 3 spans both rows and takes the extra width, so the refresh controls
        // stay at the left.
        c.gridheight = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        refreshPanel.add(new MJPanel(), c);

        refreshPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("prefs.autorefresh.title")));

        //
        // Add Filter Panel layout
        //
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // fill HORIZONTAL and weightx 1 are still set from the refresh filler, so the filter
        // checkbox and description stretch across the section's width.
        filterPanel.add(fSearchCheck, c);
        
        c.gridy++;
        filterPanel.add(new MultilineLabel(ExplorerResources.getString("prefs.filter.desc")), c);

        filterPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("prefs.filter.title")));

        // 
        // final lay out of all panels
        //
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.gridheight = 1;
        // The three sections stack in rows 0 to 2 and stretch horizontally, while weighty 0 keeps
        // each at its preferred height.
        c.fill = GridBagConstraints.HORIZONTAL;
        fComponent.add(historyPanel, c);
        c.gridy++;
        fComponent.add(refreshPanel, c);
        c.gridy++;
        fComponent.add(filterPanel, c);
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        // The final filler takes all remaining vertical space through weighty 1, which keeps the
        // sections packed at the top.
        fComponent.add(new MJPanel(), c);

        // The PrefsNode argument is unused, so null is passed to load the stored values into the
        // widgets.
        cancelChanges(null);
    }

    /**
     * Commit changes in all enclosed panels. Perform no validation.
     */
    public void commitChanges(PrefsNode prefsNode) {
        // Writes each widget value straight to its preference, and the Integer casts depend on the
        // spinner models.
        ExplorerPrefs.AUTO_REFRESH.setBoolean(fAutoRefreshCheck.isSelected());
        ExplorerPrefs.AUTO_REFRESH_INTERVAL.setInt(((Integer) fRefreshIntervalField.getValue()).intValue());
        ExplorerPrefs.HISTORY_SIZE.setInt(((Integer) fHistorySizeField.getValue()).intValue());
        ExplorerPrefs.SHOW_FILTER_FIELD.setBoolean(fSearchCheck.isSelected());
    }

    /**
     * Validate changes on all enclosed panels.
     * @return true if changes were not found to be invalid
     */
    public boolean validateChanges(PrefsNode prefsNode) {
        return true;
    }

    /**
     * Cancel all changes on enclosed panels.
     */
    public void cancelChanges(PrefsNode prefsNode) {
        // setSelected fires the dependOnCheckBox item listener when the state changes, so the
        // interval spinner's enabled state follows the stored AUTO_REFRESH value.
        fAutoRefreshCheck.setSelected(ExplorerPrefs.AUTO_REFRESH.getBoolean());
        fRefreshIntervalField.setValue(ExplorerPrefs.AUTO_REFRESH_INTERVAL.getInt());
        fHistorySizeField.setValue(ExplorerPrefs.HISTORY_SIZE.getInt());
        fSearchCheck.setSelected(ExplorerPrefs.SHOW_FILTER_FIELD.getBoolean());
    }
    
    /**
     * Check for pending changes. Not supported in this client.
     * @return false
     */
    public boolean canDetectPendingEdits(PrefsNode prefsNode) {
        return false;
    }

    /**
     * Detect pending changes. In this client, always return true.
     */
    public boolean hasPendingEdits(PrefsNode prefsNode) {
        return true;
    }

    /**
     * Return the GUI component for this panel.
     */
    public JComponent getComponent( PrefsNode node) {
        return fComponent;
    }

    /**
     * Returns the help map file path and topic for this panel.
     */
    public PrefsHelp getHelp() {
        // The help map comes from the "matlab_env" map of the "matlab" product, and the topic key
        // is fixed.
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_env");
        String keyword = "matlab_env_currentdirectory_prefs";
        return new PrefsHelp(mapFile, keyword);
    }

    /**
     * Shows the help page associated with this panel.
     */
    public void doHelp() {
        final PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    /**
     * Applies the checkbox state to each dependent right away, then again on every item event, so
     * the dependents always match the box from the moment this is called.
     */
    private static void dependOnCheckBox(final MJCheckBox argCheck, final Component... argDependents) {
        for (Component component : argDependents) {
            component.setEnabled(argCheck.isSelected());
        }
        argCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                for (Component component : argDependents) {
                    component.setEnabled(argCheck.isSelected());
                }
            }
        });
    }
}
