/*
 * Search entry row made of an editable combo box that holds query history, a Go button, and a link
 * to search-tips help below them. A search starts from the button or from committing an edit in
 * the combo. Both paths go through doSearch, which moves the text to the top of the history and
 * passes it to the single registered listener as the action command. The Go button follows the
 * text, enabled only when it is non-blank. The panel starts uninitialized, and both triggers are
 * ignored until setInitialized(true) enables the combo.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

class SearchInputPanel extends MJPanel {
    private MJComboBox fCombo;
    private DefaultComboBoxModel fComboModel;
    /**
     * Kept so addItem can detach it while updating the model.
     */
    private SearchInputPanel.ComboActionListener fComboListener;
    /**
     * Single listener; addActionListener replaces it rather than adding another.
     */
    private ActionListener fListener;
    private MJButton fButton;
    public static void main(String[] argv) {
        HelpUtils.placeComponentInFrame(new SearchInputPanel());
    }

    SearchInputPanel() {
        // Three columns (label, growing combo, button) separated by 4-dialog-unit gaps; the second
        // row holds the help link spanning all five columns.
        this.setLayout(new FormLayout("pref 4dlu pref:grow 4dlu pref", "pref 4dlu pref"));
        this.setName("Help Search Input Panel");
        this.setBorder(new EmptyBorder(3, 10, 3, 10));
        MJLabel searchForLabel = new MJLabel(HelpUtils.getLocalizedString("search.search_for"));
        searchForLabel.setBorder(new EmptyBorder(0, 3, 0, 3));
        this.fComboModel = new DefaultComboBoxModel();
        this.fCombo = new MJComboBox();
        this.fCombo.setEditable(true);
        this.fCombo.setName("Search for ComboBox");
        // Gives the editor component the same accessible name as the combo itself.
        Component ebc = this.fCombo.getEditor().getEditorComponent();
        if (ebc instanceof Accessible) {
            AccessibleContext ac = ((Accessible) ebc).getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(HelpUtils.getLocalizedString("search.acc.search_for"));
            }
        }

        this.fCombo.setModel(this.fComboModel);
        this.fCombo.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("search.acc.search_for"));
        this.fButton = new MJButton(HelpUtils.getLocalizedString("search.go"));
        this.fButton.setMargin(new Insets(0, 2, 0, 2));
        this.fButton.setDefaultCapable(false);
        this.fButton.setName("Search Go Button");
        String advancedSearchText = HelpUtils.getLocalizedString("search.advanced_search_help_link");
        HyperlinkLabel advancedSearchHelp = new HyperlinkLabel(advancedSearchText, 1, new SearchInputPanel.HelpLinkActionListener(), advancedSearchText, "advancedSearchHelp", true);
        CellConstraints cc = new CellConstraints();
        this.add(searchForLabel, cc.xy(1, 1));
        this.add(this.fCombo, cc.xy(3, 1));
        this.add(this.fButton, cc.xy(5, 1));
        this.add(advancedSearchHelp, cc.xyw(1, 3, 5));
        this.fComboListener = new SearchInputPanel.ComboActionListener();
        this.fCombo.addActionListener(this.fComboListener);
        this.fButton.addActionListener(new SearchInputPanel.ButtonActionListener());
        // Re-checks the Go button on every insert, removal or attribute change, so clearing the
        // text disables it.
        Component edc = this.fCombo.getEditor().getEditorComponent();
        if (edc instanceof JTextComponent) {
            ((JTextComponent) edc).getDocument().addDocumentListener(new DocumentListener() {
                @Override
				public void insertUpdate(DocumentEvent e) {
                    SearchInputPanel.this.setButtonEnabledStatus();
                }

                @Override
				public void removeUpdate(DocumentEvent e) {
                    SearchInputPanel.this.setButtonEnabledStatus();
                }

                @Override
				public void changedUpdate(DocumentEvent e) {
                    SearchInputPanel.this.setButtonEnabledStatus();
                }
            });
        }

        // Starts uninitialized: the combo is disabled and both search triggers are ignored until
        // setInitialized(true).
        this.setInitialized(false);
    }

    private class HelpLinkActionListener implements ActionListener {
        private HelpLinkActionListener() {
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env_csh"), "matlab_env_helpsearch_tips",
                    false);
        }
    }

    /**
     * Replaces any earlier listener; only the latest one is notified.
     */
    void addActionListener(ActionListener actionListener) {
        this.fListener = actionListener;
    }

    private void setButtonEnabledStatus() {
        String searchText = this.getText();
        // Null or whitespace-only text disables Go.
        this.fButton.setEnabled(searchText != null && searchText.trim().length() > 0);
    }

    private class ButtonActionListener implements ActionListener {
        private ButtonActionListener() {
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            // The button is ignored while the combo is disabled, even if the button itself is
            // enabled.
            if (SearchInputPanel.this.isInitialized()) {
                SearchInputPanel.this.doSearch();
            }

        }
    }

    private class ComboActionListener implements ActionListener {
        private ComboActionListener() {
        }

        @Override
		public void actionPerformed(ActionEvent ae) {
            // Reacts only to "comboBoxEdited", which the combo fires when an edit in the editor is
            // committed; selection changes send other commands and are ignored.
            if (ae.getActionCommand().equals("comboBoxEdited")) {
                if (SearchInputPanel.this.isInitialized()) {
                    // Deferred so the checks in ComboboxActionPerformedThread see the popup and
                    // focus state after this event has been handled.
                    SwingUtilities.invokeLater(new SearchInputPanel.ComboboxActionPerformedThread());
                }

            }
        }
    }

    private class ComboboxActionPerformedThread implements Runnable {
        private ComboboxActionPerformedThread() {
        }

        @Override
		public void run() {
            // Searches only if the panel is still initialized, the popup is closed, and the editor
            // has focus. A commit made while the popup is open or after focus has left the editor
            // does not search.
            if (SearchInputPanel.this.isInitialized() && !SearchInputPanel.this.fCombo.isPopupVisible()
                    && SearchInputPanel.this.fCombo.getEditor().getEditorComponent().hasFocus()) {
                SearchInputPanel.this.doSearch();
            }

        }
    }

    /**
     * Moves the text to the top of the history without duplicates: removeElement drops an equal
     * entry first, so history [b, a] plus "a" becomes [a, b]. The combo listener is detached so
     * the action events from these updates never reach it.
     */
    void addItem(String itemText) {
        if (this.fComboListener != null) {
            this.fCombo.removeActionListener(this.fComboListener);
        }

        this.fComboModel.removeElement(itemText);
        this.fComboModel.insertElementAt(itemText, 0);
        this.fCombo.getEditor().setItem(itemText);
        this.fCombo.setSelectedItem(itemText);
        if (this.fComboListener != null) {
            this.fCombo.addActionListener(this.fComboListener);
        }

    }

    /**
     * Null or blank text does nothing. Otherwise the listener gets an event with id 0 and the text
     * as its action command.
     */
    private void doSearch() {
        String text = this.getText();
        if (text != null && text.trim().length() > 0) {
            this.addItem(text);
            if (this.fListener != null) {
                this.fListener.actionPerformed(new ActionEvent(this, 0, text));
            }
        }

    }

    /**
     * The editor's item must be a String, or the cast throws.
     */
    String getText() {
        Object item = this.fCombo.getEditor().getItem();
        return (String) item;
    }

    /**
     * Null is treated as empty; empty text is shown in the editor but not added to the history.
     */
    void setText(String newText) {
        if (newText == null) {
            newText = "";
        }

        this.fCombo.getEditor().setItem(newText);
        if (!newText.equals("")) {
            this.addItem(newText);
        }

    }

    public boolean requestFocusInWindow() {
        return this.fCombo != null ? this.fCombo.requestFocusInWindow() : super.requestFocusInWindow();
    }

    /**
     * Enables or disables the combo, which is the state isInitialized reads. The Go button's
     * enabled state still depends only on the text.
     */
    void setInitialized(boolean initialize) {
        if (this.fCombo != null) {
            this.fCombo.setEnabled(initialize);
        }

        this.setButtonEnabledStatus();
    }

    /**
     * No separate flag exists; the combo's enabled state is the initialization state.
     */
    boolean isInitialized() {
        return this.fCombo.isEnabled();
    }
}
