package com.mathworks.mde.help;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;

/**
 * Panel holding the help search input: a label, an editable combo box
 * for the search text, and a Go button that starts the search.
 */
class SearchInputPanel extends MJPanel {
    /**
     * Editable so the user can type a new query as well as pick an earlier one from the history.
     */
    private CustomComboBox fCombo;
    private DefaultComboBoxModel fComboModel;

    private SearchActionListener fActionListener;
    private ActionListener fListener;

    public static void main(String args[]) {
        // for testing
        HelpUtils.placeComponentInFrame(new SearchInputPanel());
    }

    /**
     * This creates a panel with a JLabel, a JComboBox, and a JButton.
     */
    SearchInputPanel() {
        // 3-pixel gaps between the label, the combo and the button.
        this.setLayout(new BorderLayout(3,3));
        this.setName("Help Search Input Panel");
    
        // "Search for" label with 3 pixels of padding on each side.
        final MJLabel label = new MJLabel(HelpUtils.sRes.getString("search.search_for"));
        label.setBorder(new EmptyBorder(0, 3, 0, 3));
    
        // Set up the JComboBox combo.
        fComboModel = new DefaultComboBoxModel();
        fCombo = new CustomComboBox(this);
        fCombo.setEditable(true);
        fCombo.setName("Search for ComboBox");
        // The editor field gets the same accessible name as the combo, so it has a name of its own
        // when it holds focus.
        Component edcomp = fCombo.getEditor().getEditorComponent();
        if (edcomp instanceof Accessible) {
            AccessibleContext acc = ((Accessible)edcomp).getAccessibleContext();
            if (acc != null) {
                acc.setAccessibleName(HelpUtils.sRes.getString("search.acc.search_for"));
            }
        }
        fCombo.setModel(fComboModel);
        fCombo.getAccessibleContext().setAccessibleName(HelpUtils.sRes.getString("search.acc.search_for"));
    
        // Set up the JButton button.
        final MJButton button = new MJButton(HelpUtils.sRes.getString("search.go"));
        button.setMargin(new Insets(0, 2, 0, 2));
        // Never becomes the root pane's default button; Enter is handled through the combo's
        // action listener instead.
        button.setDefaultCapable(false);
        button.setName("Search Go Button");
    
        // Place the 3 components.
        this.add(label, BorderLayout.WEST);
        this.add(fCombo, BorderLayout.CENTER); // to grow properly, combo should be in center
        this.add(button, BorderLayout.EAST);

        // Set the listeners on the combo and the button.
        // The listeners just trigger the search.
        fActionListener = new SearchActionListener();
        // Both sources only schedule a search, so each event leads to at most one doSearch call
        // per run.
        fCombo.addActionListener(fActionListener);
        button.addActionListener(fActionListener);
    }
    
    /**
     * This adds a listener.
     */
    void addActionListener(ActionListener l) {
        // Holds a single listener: each call replaces the previous one, and only the last one is
        // notified.
        fListener = l;
    }

    /**
     * Listener shared by the combo and the Go button.
     */
    private class SearchActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Defer the search so the combo box finishes handling the current event first.
            SwingUtilities.invokeLater(new ComboboxActionPerformedThread());
        }
    }
    
    /**
     * Runs the search unless the combo's popup is open.
     */
    private class ComboboxActionPerformedThread implements Runnable {
        public void run() {
            // Only search when the popup is not visible.
            if (!fCombo.isPopupVisible())
                doSearch();
        }
    }
    
    /**
     * Combo box that ignores content change notifications from its model.
     */
    private static class CustomComboBox extends MJComboBox {
        private final SearchInputPanel owner;

        private CustomComboBox(SearchInputPanel owner) {
            super();
            this.owner = owner;
        }

        // Ignore model content changes.
        public void contentsChanged(ListDataEvent e) { }
    }
    
    /**
     * This adds an item to the combo list.
     */
    void addItem(String t) {
        // setSelectedItem fires an action event; detaching the listener first keeps addItem from
        // scheduling a second search.
        if (fActionListener != null)
            fCombo.removeActionListener(fActionListener);
        // Moves an existing entry to the top rather than adding a copy, e.g. [b, a] plus "a" gives
        // [a, b].
        fComboModel.removeElement(t); // don't duplicate entries--put newest at top
        fComboModel.insertElementAt(t, 0); // adds first item
        fCombo.getEditor().setItem(t); // search editfield has current search string in it
        fCombo.setSelectedItem(t); // select the new item
        if (fActionListener != null)
            fCombo.addActionListener(fActionListener);
    }

    /**
     * This does a search.
     * Get text from combo and stick it in the combo items list
     * if it's not empty.
     * Also, signal action so the doc search gets done.
     */
    private void doSearch() {
        String text = (String)fCombo.getEditor().getItem();
        if (!text.equals(""))
            addItem(text);
        
        // Notified even for empty text; the action command carries the text exactly as typed.
        if (fListener != null)
            fListener.actionPerformed(new ActionEvent(this, 0, text));
    }

    /**
     * This gets the text.
     */
    String getText() {
        return (String)fCombo.getEditor().getItem();
    }

    /**
     * This sets the text.
     * If not empty, make a new item in the combo list.
     */
    void setText(String text) {
        // text must not be null, or the equals call below throws.
        fCombo.getEditor().setItem(text);
        if (!text.equals(""))
            addItem(text);
    }
}
