/*
 * Builds the delimiter and header-lines step of a data import wizard. A row of separator radio
 * buttons, a one-character "other" field and a header-line spinner sit above a split preview that
 * shows raw text beside one tab per variable. Any change to those controls calls requestUpdate,
 * which sends the chosen delimiter and header count to the ImportProxy. Each variable tab gets its
 * contents through getVariablePreviewData, and fRequestorHashtable routes the answer back to it by
 * variable name. The nested DataPreviewPanel creates several of this panel's fields, so it must be
 * built before anything touches the preview widgets, and cleanup leaves the panel unusable.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

/**
 * Implements IVariableContentsOwner so each VariableContentsViewer tab can obtain its preview
 * through this panel, and acts as the ActionListener for every radio button.
 */
class DataInterpretationPanel extends MJPanel implements ActionListener, IVariableContentsOwner {

    private static final String RADIO_COMMA = "COMMA";
    private static final String RADIO_SPACE = "SPACE";
    private static final String RADIO_SEMI = "SEMI";
    private static final String RADIO_TAB = "TAB";
    private static final String RADIO_OTHER = "OTHER";

    private static final Object NULL = new Object();
    
    private MJRadioButton fCommaButton, fSpaceButton, fSemiButton, fTabButton, fOtherButton;
    private MJFormattedTextField fOtherTextField;
    private MJSpinner fTextHeaderLinesSpinner;
    private MJTextArea fFilePreviewText;
    private MJTabbedPane fFilePreviewTabbedPane;

    private DataPreviewPanel fPreviewPanel;

    private File fFileToImport;

    private ImportProxy fImportProxy;
    private ImportWizardContents fImportWizardContents;

    /**
     * Maps a variable name to the VariableContentsViewer that last asked for its preview; a second
     * request for the same name replaces the earlier viewer.
     */
    private Hashtable fRequestorHashtable;

    /**
     * Placeholder spreadsheet shown in the single tab used when there are no variables; the same
     * instance is re-added each time the tab list empties.
     */
    private SpreadsheetScrollPane fDummySSP;

    /**
     * True only while the tab list holds at least one variable; published through the
     * NAVIGATION_CHANGED client property.
     */
    private boolean fNextAvailable;

    /**
     * Two instances of the same listener class: fChangeListener is registered on the spinner and
     * fHeaderControlListener on the other field's document, and cleanup detaches each from its own
     * source.
     */
    private HeaderControlListener fChangeListener;
    private HeaderControlListener fHeaderControlListener;

    DataInterpretationPanel(ImportWizardContents iwc, ImportProxy proxy, File file, String delimiter, int headerLines, String previewText, String[] previewTabs) {
        fImportProxy = proxy;
        fImportWizardContents = iwc;

        setLayout(new BorderLayout());

        fRequestorHashtable = new Hashtable();

        // The control panel sets its initial delimiter and header count before attaching its
        // listeners, so building it sends no request to the proxy.
        MJPanel columnSelectionPanel = createColumnSepSelectionPanel(delimiter, headerLines);

        // DataPreviewPanel assigns fFilePreviewText, fDummySSP and fFilePreviewTabbedPane, so it
        // must exist before setPreviewTextContents, setPreviewTabList and resetColors below, which
        // dereference those fields.
        fPreviewPanel = new DataPreviewPanel(this);
        refreshPreviewBorder();
        
        columnSelectionPanel.setOpaque(true);
        fPreviewPanel.setOpaque(true);
        
        add(columnSelectionPanel, BorderLayout.NORTH);
        add(fPreviewPanel, BorderLayout.CENTER);
        
        // Re-titles the border set just above, replacing the clipboard title when a file is given.
        setFileToImport(file);
        setPreviewTextContents(previewText);
        setPreviewTabList(previewTabs);
        resetColors();
    }

    /**
     * Reset Preview Pane to adopt new colors from preferences
     */
    void resetColors() {
        // Colors are read from preferences on each call, so calling this again after a preference
        // change restyles the text area, the other field, the spinner and each preview tab.
        final Color textColor = ColorPrefs.getTextColor();
        final Color backgroundColor = ColorPrefs.getBackgroundColor();

        fFilePreviewText.setForeground(textColor);
        fFilePreviewText.setBackground(backgroundColor);

        fOtherTextField.setForeground(textColor);
        fOtherTextField.setBackground(backgroundColor);

        // The cast holds because the spinner is built on a SpinnerNumberModel, for which JSpinner
        // installs a NumberEditor; its inner text field is the part that shows the colors.
        final JSpinner.NumberEditor spinnerField = (JSpinner.NumberEditor) fTextHeaderLinesSpinner.getEditor();
        final JFormattedTextField f = spinnerField.getTextField();
        f.setForeground(textColor);
        f.setBackground(backgroundColor);

        // Variable tabs recolor themselves; any other tab, such as the placeholder spreadsheet,
        // just gets the plain foreground and background.
        for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); i++) {
            final Component thisOne = fFilePreviewTabbedPane.getComponentAt(i);
            if (thisOne instanceof VariableContentsViewer) {
                ((VariableContentsViewer) thisOne).resetColors();
            } else {
                thisOne.setForeground(textColor);
                thisOne.setBackground(backgroundColor);
            }
        }
    }

    /**
     * Creates the five radio buttons, the other field and the header spinner, gives them their
     * initial values from delimiter and headerLines before attaching listeners, and returns a
     * panel with the separators on the west and the spinner on the east.
     */
    private MJPanel createColumnSepSelectionPanel(String delimiter, int headerLines) {
        MJPanel borderLayoutPanel = new MJPanel();

        MJRadioButton mjb;
        mjb = new MJRadioButton(ImportUtils.getResource("dip.comma"));
        mjb.setMnemonic('C');
        mjb.setActionCommand(RADIO_COMMA);
        mjb.addActionListener(this);
        mjb.setName("Comma");
        fCommaButton = mjb;

        mjb = new MJRadioButton(ImportUtils.getResource("dip.space"));
        mjb.setMnemonic('S');
        mjb.setActionCommand(RADIO_SPACE);
        mjb.addActionListener(this);
        mjb.setName("Space");
        fSpaceButton = mjb;

        mjb = new MJRadioButton(ImportUtils.getResource("dip.semicolon"));
        mjb.setMnemonic('M');
        mjb.setActionCommand(RADIO_SEMI);
        mjb.addActionListener(this);
        mjb.setName("Semicolon");
        fSemiButton = mjb;

        mjb = new MJRadioButton(ImportUtils.getResource("dip.tab"));
        mjb.setMnemonic('T');
        mjb.setActionCommand(RADIO_TAB);
        mjb.addActionListener(this);
        mjb.setName("Tab");
        fTabButton = mjb;

        mjb = new MJRadioButton(ImportUtils.getResource("dip.other"));

        mjb.setMnemonic('O');
        mjb.setActionCommand(RADIO_OTHER);
        mjb.addActionListener(this);
        mjb.setName("Other");
        fOtherButton = mjb;

        // Grouping makes the buttons mutually exclusive; setDelimiterControls then selects exactly
        // one of them.
        ButtonGroup bg = new ButtonGroup();

        bg.add(fCommaButton);
        bg.add(fSpaceButton);
        bg.add(fSemiButton);
        bg.add(fTabButton);
        bg.add(fOtherButton);

        // the 'other' text field accepts a single character
        MaskFormatter mf = null;
        // The mask "*" admits exactly one character of any kind. If the formatter cannot be built,
        // the field falls back to an unmasked field preset to a single space.
        try {
            mf = new MaskFormatter("*");
            fOtherTextField = new MJFormattedTextField(new MaskFormatter("*"));
        } catch (ParseException e) {
            System.out.println(e);
        }
        if (mf != null) {
            fOtherTextField = new MJFormattedTextField(mf);
        } else {
            fOtherTextField = new MJFormattedTextField();
            fOtherTextField.setText(" ");
        }
        fOtherTextField.setName("OtherText");
        Dimension d = fOtherTextField.getPreferredSize();

        // Keep the height and use a fixed width.
        d.setSize(38D, d.getHeight());

        // set the actual preferred size of the other text field
        fOtherTextField.setPreferredSize(d);

        // Runs before the document listener is attached, so placing the initial delimiter in the
        // other field does not trigger requestUpdate.
        setDelimiterControls(delimiter);

        // The other field is editable only while Other is selected; requestUpdate repeats this on
        // every button press.
        setOtherControlsEnabled(fOtherButton.isSelected());

        fHeaderControlListener = new HeaderControlListener();
        fOtherTextField.getDocument().addDocumentListener(fHeaderControlListener);

        // add the 'other' radio button and its text field to a new panel
        MJPanel outerGrid = new MJPanel();
        outerGrid.setLayout(new BorderLayout());
        outerGrid.add(fOtherButton, BorderLayout.WEST);
        outerGrid.add(fOtherTextField, BorderLayout.CENTER);

        MJPanel radioButtonGridPane = new MJPanel();
        MJPanel spinnerPanel = new MJPanel();

        radioButtonGridPane.setLayout(new FlowLayout());
        radioButtonGridPane.add(fCommaButton);
        radioButtonGridPane.add(fSpaceButton);
        radioButtonGridPane.add(fSemiButton);
        radioButtonGridPane.add(fTabButton);
        radioButtonGridPane.add(outerGrid);

        Border radioButtonGridPaneBorder = BorderFactory.createTitledBorder(ImportUtils
            .getResource("dip.selectColumnSeparators"));
        radioButtonGridPane.setBorder(radioButtonGridPaneBorder);

        spinnerPanel.setLayout(new FlowLayout());

        MJLabel headerLinesLabel = new MJLabel(ImportUtils.getResource("dip.headerLines"));
        headerLinesLabel.setName("HeaderLinesLabel");
        spinnerPanel.add(headerLinesLabel);

        // Header lines start at 0 and step by 1 up to Integer.MAX_VALUE; the spinner will not go
        // below zero.
        SpinnerNumberModel snm = new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(Integer.MAX_VALUE),
            new Integer(1));

        fTextHeaderLinesSpinner = new MJSpinner(snm);
        fTextHeaderLinesSpinner.setName("HeaderLinesSpinner");

        // add accessible name to the spinner's text field
        JSpinner.NumberEditor numberEditor = (JSpinner.NumberEditor) fTextHeaderLinesSpinner.getEditor();
        numberEditor.getTextField().getAccessibleContext().setAccessibleName(
            ImportUtils.getResource("dip.headerLines"));

        // resize spinner to a fixed width
        Dimension d1 = fTextHeaderLinesSpinner.getPreferredSize();
        d1.setSize(38D, d1.getHeight());
        fTextHeaderLinesSpinner.setPreferredSize(d1);
        // Like the delimiter, the initial count is set before the change listener below is added,
        // so it sends no request.
        setHeaderLinesControls(headerLines);

        fChangeListener = new HeaderControlListener();
        fTextHeaderLinesSpinner.addChangeListener(fChangeListener);

        spinnerPanel.add(fTextHeaderLinesSpinner);

        borderLayoutPanel.setLayout(new BorderLayout());

        // adjust bottom border of headerlines panel to line up with bottom of
        // radio button panel
        Insets i = radioButtonGridPaneBorder.getBorderInsets(radioButtonGridPane);
        spinnerPanel.setBorder(BorderFactory.createEmptyBorder(i.top, i.left, i.bottom, i.right));

        borderLayoutPanel.add(radioButtonGridPane, BorderLayout.WEST);
        borderLayoutPanel.add(spinnerPanel, BorderLayout.EAST);
        return borderLayoutPanel;
    }

    /**
     * Maps a one-character delimiter to a button index: comma 0, space 1, semicolon 2, tab
     * character 3, anything else 4 (Other). For example ";" gives 2 and selects only the semicolon
     * button, while "|" gives 4, selects Other and puts "|" into the other field. A null or
     * multi-character delimiter also selects Other but leaves the field's text unchanged.
     */
    private void setDelimiterControls(String delimiter) {
        int i = 4;

        if (delimiter != null && delimiter.length() == 1) {
            switch (delimiter.charAt(0)) {
                case ',':
                    i = 0;
                    break;
                case ' ':
                    i = 1;
                    break;
                case ';':
                    i = 2;
                    break;
                case '\t':
                    i = 3;
                    break;
            }
            if (i == 4) {
                fOtherTextField.setText(delimiter);
            }
        }

        fCommaButton.setSelected(i == 0);
        fSpaceButton.setSelected(i == 1);
        fSemiButton.setSelected(i == 2);
        fTabButton.setSelected(i == 3);
        fOtherButton.setSelected(i == 4);
    }

    /**
     * -1 becomes 0 so the value fits the spinner's minimum.
     */
    private void setHeaderLinesControls(int headerLines) {
        if (headerLines == -1) {
            headerLines = 0;
        }
        fTextHeaderLinesSpinner.setValue(new Integer(headerLines));
    }

    /**
     * Repeats the constructor's setup for new input. The other field's enabled state is refreshed
     * by hand because setSelected fires no action event. Listeners are attached at this point, so
     * changing the other field's text or the spinner's value here can send requests to the proxy.
     */
    void reinitialize(File file, String delimiter, int headerLines, String previewText, String[] previewTabs) {
        setFileToImport(file);
        setDelimiterControls(delimiter);
        setOtherControlsEnabled(fOtherButton.isSelected());
        setHeaderLinesControls(headerLines);
        setPreviewTextContents(previewText);
        setPreviewTabList(previewTabs);
    }

    /**
     * Titles the preview with the file's absolute path, or with the clipboard text when no file is
     * set.
     */
    private void refreshPreviewBorder() {
        String string = ImportUtils.getResource("dip.previewClipboard");

        if (fFileToImport != null) {
            string = ImportUtils.getResource("dip.previewArg", fFileToImport.getAbsolutePath());
        }

        Border b = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), string);
        fPreviewPanel.setBorder(b);
    }

    public void setFileToImport(File file) {
        fFileToImport = file;
        refreshPreviewBorder();
    }

    public File getFileToImport() {
        return fFileToImport;
    }

    /**
     * Every radio button shares this handler; the action command is not examined because
     * requestUpdate reads the selection directly.
     */
    public void actionPerformed(ActionEvent ae) {
        requestUpdate();
    }

    /**
     * Reads the current selection and header count and sends both to the proxy in a single
     * request.
     */
    private void requestUpdate() {
        fOtherTextField.setEnabled(fOtherButton.isSelected());

        // Comma is the fallback if no button is selected; the checks run in order, so the last
        // selected button would win, though the group allows only one.
        String delimiter = ",";

        if (fCommaButton.isSelected()) {
            delimiter = ",";
        }
        if (fSpaceButton.isSelected()) {
            delimiter = " ";
        }
        if (fSemiButton.isSelected()) {
            delimiter = ";";
        }
        if (fTabButton.isSelected()) {
            // Tab is sent as the two-character text of a backslash followed by t, not as a tab
            // character.
            delimiter = "\\t";
        }
        if (fOtherButton.isSelected()) {
            // Whatever the one-character field holds is sent, including the single-space preset.
            delimiter = fOtherTextField.getText();
        }

        // The spinner value is an Integer because its model was built from Integers.
        fImportProxy.requestVariableListDelimiter(delimiter, ((Integer) fTextHeaderLinesSpinner.getValue()).intValue());
    }

    private void setOtherControlsEnabled(boolean isEnabled) {
        fOtherTextField.setEnabled(isEnabled);
    }

    /**
     * Places the raw-text area and the variable tabs side by side in a split pane; its constructor
     * assigns the owner's preview fields directly.
     */
    static class DataPreviewPanel extends MJPanel {
        private SpreadsheetTable lSpreadsheetTable;
        private MJScrollPane lPreviewScrollPane;
        private final DataInterpretationPanel owner;

        /**
         * Releases the spreadsheet and detaches the text area from its scroll pane; afterwards
         * both fields are null, so a second call would throw.
         */
        void cleanup() {
            lSpreadsheetTable.cleanup();
            lSpreadsheetTable = null;

            lPreviewScrollPane.setViewportView(null);
            lPreviewScrollPane = null;

            removeAll();
        }

        DataPreviewPanel(DataInterpretationPanel owner) {
            this.owner = owner;
            
            setLayout(new BorderLayout());

            owner.fFilePreviewText = new MJTextArea();
            owner.fFilePreviewText.setName("FilePreviewText");
            owner.fFilePreviewText.setEditable(false);
            owner.fFilePreviewText.setText(ImportUtils.getResource("dip.selectSourceType"));

            lSpreadsheetTable = new SpreadsheetTable(16, 16);
            lSpreadsheetTable.setName("InterpSpreadsheetTable");
            Font font = new Font("Dialog", Font.PLAIN, 13);
            lSpreadsheetTable.setScheme(0);
            lSpreadsheetTable.setEditable(false);

            owner.fDummySSP = new SpreadsheetScrollPane(lSpreadsheetTable);
            owner.fDummySSP.setFont(font);
            owner.fDummySSP.setName("InterpSpreadsheetScrollPane");

            lSpreadsheetTable.setFont(font);

            lPreviewScrollPane = new MJScrollPane(owner.fFilePreviewText);
            lPreviewScrollPane.setName("FilePreviewScrollPane");

            // Starts with the placeholder tab, so the pane shows something before the first
            // setPreviewTabList call.
            owner.fFilePreviewTabbedPane = new MJTabbedPane();
            owner.fFilePreviewTabbedPane.setName("FilePreviewTabbedPane");
            owner.fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), owner.fDummySSP);

            MJSplitPane splitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, lPreviewScrollPane, owner.fFilePreviewTabbedPane);
            splitPane.setName("FilePreviewSplitPane");

            add(splitPane, BorderLayout.CENTER);

            // A divider at 0.5 and a resize weight of 0.5 start both sides equal and split any
            // later resizing evenly.
            splitPane.setDividerLocation(0.5);
            splitPane.setResizeWeight(0.5);
        }
    }

    void setPreviewTextContents(String text) {
        fFilePreviewText.setText(text);
    }

    /**
     * Replaces all preview tabs with one viewer per variable name, or with the placeholder when
     * tabs is null or empty. When called off the event dispatch thread, it reposts itself through
     * PreviewTabListUpdater, so the Swing components are changed only on that thread.
     */
    void setPreviewTabList(String[] tabs) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new PreviewTabListUpdater(tabs));
        } else {
            fFilePreviewTabbedPane.removeAll();

            if (tabs == null || tabs.length == 0) {

                fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);

                fNextAvailable = false;
            } else {
                for (int i = 0; i < tabs.length; i++) {
                    // Each viewer receives this panel as its IVariableContentsOwner.
                    VariableContentsViewer vcv = new VariableContentsViewer(this, tabs[i]);
                    vcv.setName("VariableContentsViewer");
                    fFilePreviewTabbedPane.addTab(tabs[i], vcv);
                }

                fNextAvailable = true;
            }

            // putClientProperty notifies property listeners only when the new Boolean differs from
            // the stored one, so listeners hear only when next-step availability flips.
            putClientProperty("NAVIGATION_CHANGED", fNextAvailable ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    boolean isNextAvailable() {
        return fNextAvailable;
    }

    /**
     * Carries the tab list to the event dispatch thread, where setPreviewTabList takes its
     * updating branch.
     */
    class PreviewTabListUpdater implements Runnable {
        private String[] fTabs;

        PreviewTabListUpdater(String[] tabs) {
            fTabs = tabs;
        }

        public void run() {
            setPreviewTabList(fTabs);
        }
    }

    /**
     * Serves both the other field's document and the spinner, turning their notices into requests
     * to the proxy.
     */
    class HeaderControlListener implements DocumentListener, ChangeListener {
        public void changedUpdate(DocumentEvent documentEvent) {
        }

        /**
         * Only insertions send a request; removals and attribute changes return without action.
         */
        public void insertUpdate(DocumentEvent documentEvent) {
            requestUpdate();
        }

        public void removeUpdate(DocumentEvent documentEvent) {
        }

        public void stateChanged(ChangeEvent changeEvent) {
            requestUpdate();
        }
    }

    /**
     * Shows a placeholder in the viewer, records the viewer under varName, then asks the proxy for
     * the data; the overloads below find the viewer again by that name.
     */
    public void getVariablePreviewData(VariableContentsViewer vcv, String varName) {
        vcv.setContents("Generating preview...");
        fRequestorHashtable.put(varName, vcv);
        fImportProxy.requestVariablePreviewData(this, varName);
    }

    /**
     * Text result for a variable; names with no recorded viewer are ignored.
     */
    public void addVariablePreviewData(String varName, String data) {
        if (fRequestorHashtable.containsKey(varName)) {
            ((VariableContentsViewer) fRequestorHashtable.get(varName)).setContents(data);
        }
    }

    /**
     * Numeric result as real and imaginary matrices, passed to the viewer recorded for varName;
     * unknown names are ignored.
     */
    public void addVariablePreviewData(String varName, double[][] real, double[][] imaginary) {
        if (fRequestorHashtable.containsKey(varName)) {
            ((VariableContentsViewer) fRequestorHashtable.get(varName)).setContents(real, imaginary);
        }
    }

    /**
     * Integer form of the overload above, with the same lookup by name.
     */
    public void addVariablePreviewData(String varName, int[][] real, int[][] imaginary) {
        if (fRequestorHashtable.containsKey(varName)) {
            ((VariableContentsViewer) fRequestorHashtable.get(varName)).setContents(real, imaginary);
        }
    }

    /**
     * Cleanup references to prevent memory leaks.
     * <p/>
     * Note: This DataInterpretationPanel object and all its children components cannot
     * be reused after being cleaned up.
     */
    public void cleanup() {
        // Listeners are removed before the fields are nulled, because the fields are the only
        // route to their sources.
        fOtherTextField.getDocument().removeDocumentListener(fHeaderControlListener);
        fHeaderControlListener = null;
        fOtherTextField = null;

        if (fDummySSP != null) {
            fDummySSP.cleanup();
            fDummySSP = null;
        }

        fTextHeaderLinesSpinner.removeChangeListener(fChangeListener);
        fChangeListener = null;

        // Each variable viewer is cleaned up before the tabs are removed, since removeAll drops
        // the pane's references to them.
        for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); i++) {
            Component thisOne = fFilePreviewTabbedPane.getComponentAt(i);
            if (thisOne instanceof VariableContentsViewer) {
                ((VariableContentsViewer) thisOne).cleanup();
            }
        }
        fFilePreviewTabbedPane.removeAll();
        fFilePreviewTabbedPane = null;
        removeAll();
        Object obj = null;
        fImportWizardContents = null;
        // Afterwards fOtherTextField, fFilePreviewTabbedPane and fPreviewPanel are null, so
        // resetColors or reinitialize would throw a NullPointerException.
        fPreviewPanel.cleanup();
        fPreviewPanel = null;
        fRequestorHashtable = null;
    }
}
