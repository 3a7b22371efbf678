/*
 * Builds the import wizard step where the user picks a column separator (comma, space, semicolon,
 * tab or one custom character) and a header line count, then previews the result as raw text
 * beside one tab per variable. Any change to those controls goes through requestUpdate, which
 * reads every control and asks the ImportProxy for a new variable list. The answer comes back
 * through setPreviewTabList, which always rebuilds the tabs on the event dispatch thread. Each
 * tab's viewer asks for its data through getVariablePreviewData, and the data is either served
 * from the cache or fetched and later delivered through an addVariablePreviewData overload.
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
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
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
import javax.swing.JSplitPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

/**
 * Acts as the action listener for all five separator buttons, and as the owner that each
 * VariableContentsViewer tab is built with.
 */
class DataInterpretationPanel extends MJPanel implements ActionListener, IVariableContentsOwner{

    //Selected File and Sheets
    private File fFileToImport = null;
    private ImportProxy fImportProxy = null;
    private ImportWizardContents fImportWizardContents = null;

    //Preview Contents
    private Hashtable fVarPreviewReal = null;
    /**
     * Holds imaginary parts keyed by variable name; a variable with no imaginary part maps to the
     * NULL sentinel rather than being absent.
     */
    private Hashtable fVarPreviewImag = null;
    /**
     * Holds viewers waiting for data, keyed by variable name. Entries stay after the data arrives
     * and are dropped only when the tab list is rebuilt.
     */
    private Hashtable fRequestorHashtable = null;
    /**
     * Set to true only when the last tab list held at least one name.
     */
    private boolean fNextAvailable = false;

    //Import type and Delimiter controls
    private MJRadioButton fCommaButton;
    private MJRadioButton fSpaceButton;
    private MJRadioButton fSemiButton;
    private MJRadioButton fTabButton;
    private MJRadioButton fOtherButton;

    /**
     * Action commands for the separator buttons; actionPerformed reads the button states directly
     * and never inspects these.
     */
    private final static String RADIO_COMMA = "COMMA";
    private final static String RADIO_SPACE = "SPACE";
    private final static String RADIO_SEMI = "SEMI";
    private final static String RADIO_TAB = "TAB";
    private final static String RADIO_OTHER = "OTHER";
    
    /**
     * Stands in for a missing imaginary part, because a Hashtable throws NullPointerException on a
     * null value; getVariablePreviewData turns it back into null.
     */
    private static final Object NULL = new Object();

    private MJFormattedTextField fOtherTextField;

    private MJSpinner fTextHeaderLinesSpinner;

    //Preview Host
    private MJTextArea fFilePreviewText;
    private MJTabbedPane fFilePreviewTabbedPane;
    private MJPanel fPreviewPanel;
    /**
     * Placeholder 16x16 spreadsheet shown in a single "no data" tab whenever the tab list is
     * empty; the same instance is reused on every rebuild.
     */
    private SpreadsheetScrollPane fDummySSP;

    /**
     * The proxy is assigned before any control is built, because the spinner can fire
     * requestUpdate during construction. The preview panel must exist before setFileToImport runs,
     * since that call retitles fPreviewPanel's border.
     */
    DataInterpretationPanel(ImportWizardContents contentHandler, ImportProxy parentProxy,
                            File fileToImport, String delim, int headerLines,
                            String previewText, String[] previewTabList) {

        fImportProxy = parentProxy;
        fImportWizardContents = contentHandler;
        setLayout(new BorderLayout());

        // Create Hashtables for holding the variable data to show in preview tabs 
        fVarPreviewReal = new Hashtable();
        fVarPreviewImag = new Hashtable();
        fRequestorHashtable = new Hashtable();

        // Create the Import Type and Delimiter Control Panel.
        MJPanel columnSepSelectionPanel = createColumnSepSelectionPanel(delim, headerLines);

        // Create the Data Preview Panel.        
        MJPanel previewPanel = createDataPreviewPanel();

        // Makes both panels opaque so each paints its own background.
        columnSepSelectionPanel.setOpaque(true);
        previewPanel.setOpaque(true);

        add(columnSepSelectionPanel, BorderLayout.NORTH);
        add(previewPanel, BorderLayout.CENTER);

        setFileToImport(fileToImport);
        setPreviewTextContents(previewText);
        setPreviewTabList(previewTabList);

    }

    /**
     * Builds the separator radio buttons and the Other field on the west side and the header-lines
     * spinner on the east side, then applies the initial delimiter and count.
     */
    private MJPanel createColumnSepSelectionPanel(String initDelim, int initHeaderLines) {
        MJPanel mainPanel = new MJPanel();

        fCommaButton = new MJRadioButton(ImportUtils.getResource("dip.comma"));
        fCommaButton.setMnemonic('C');
        fCommaButton.setActionCommand(RADIO_COMMA);
        fCommaButton.addActionListener(this);
        fCommaButton.setName("Comma");

        fSpaceButton = new MJRadioButton(ImportUtils.getResource("dip.space"));
        fSpaceButton.setMnemonic('S');
        fSpaceButton.setActionCommand(RADIO_SPACE);
        fSpaceButton.addActionListener(this);
        fSpaceButton.setName("Space");

        fSemiButton = new MJRadioButton(ImportUtils.getResource("dip.semicolon"));
        fSemiButton.setMnemonic('M');
        fSemiButton.setActionCommand(RADIO_SEMI);
        fSemiButton.addActionListener(this);
        fSemiButton.setName("Semicolon");

        fTabButton = new MJRadioButton(ImportUtils.getResource("dip.tab"));
        fTabButton.setMnemonic('T');
        fTabButton.setActionCommand(RADIO_TAB);
        fTabButton.addActionListener(this);
        fTabButton.setName("Tab");

        fOtherButton = new MJRadioButton(ImportUtils.getResource("dip.other"));
        fOtherButton.setMnemonic('O');
        fOtherButton.setActionCommand(RADIO_OTHER);
        fOtherButton.addActionListener(this);
        fOtherButton.setName("Other");

        ButtonGroup bg = new ButtonGroup();
        bg.add(fCommaButton);
        bg.add(fSpaceButton);
        bg.add(fSemiButton);
        bg.add(fTabButton);
        bg.add(fOtherButton);

        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter("*");
            fOtherTextField = new MJFormattedTextField(new MaskFormatter("*"));
        } catch (ParseException e) {
            System.out.println(e);
        }
        // With the "*" mask the field holds exactly one character of any kind. If the mask could
        // not be built, a plain field seeded with one space is used instead.
        if (formatter != null) {
            fOtherTextField = new MJFormattedTextField(formatter);
        } else {
            fOtherTextField = new MJFormattedTextField();
            fOtherTextField.setText(" ");
        }
        fOtherTextField.setName("OtherText");
        // Fixes the preferred width at 38 pixels and keeps the preferred height; the spinner below
        // gets the same treatment.
        Dimension d = fOtherTextField.getPreferredSize();
        d.setSize(38, d.getHeight());
        fOtherTextField.setPreferredSize(d);

        //Set Radio Button Selection.
        setDelimiterControls(initDelim);
        // The Other field starts enabled only when Other is the initial selection.
        setOtherControlsEnabled(fOtherButton.isSelected());

        //Add document listener for updating preview when Other Delim changes
        fOtherTextField.getDocument().addDocumentListener(new HeaderControlListener());

        MJPanel otherPanel = new MJPanel();
        otherPanel.setLayout(new BorderLayout());
        otherPanel.add(fOtherButton, BorderLayout.WEST);
        otherPanel.add(fOtherTextField, BorderLayout.CENTER);

        MJPanel importButtonsPanel = new MJPanel();
        MJPanel headerLinesPanel = new MJPanel();
        importButtonsPanel.setLayout(new FlowLayout());
        importButtonsPanel.add(fCommaButton);
        importButtonsPanel.add(fSpaceButton);
        importButtonsPanel.add(fSemiButton);
        importButtonsPanel.add(fTabButton);
        importButtonsPanel.add(otherPanel);

        Border b = BorderFactory.createTitledBorder(ImportUtils.getResource("dip.selectColumnSeparators"));
        importButtonsPanel.setBorder(b);

        headerLinesPanel.setLayout(new FlowLayout());
        MJLabel headerLinesLabel = new MJLabel(ImportUtils.getResource("dip.headerLines"));
        headerLinesLabel.setName("HeaderLinesLabel");
        headerLinesPanel.add(headerLinesLabel);

        // Starts at 0 with a minimum of 0 and a step of 1, so the arrows cannot go below zero.
        SpinnerModel hLinesModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
        fTextHeaderLinesSpinner = new MJSpinner(hLinesModel);
        fTextHeaderLinesSpinner.setName("HeaderLinesSpinner");
        // The listener is attached before setHeaderLinesControls, so a nonzero initial count fires
        // stateChanged and with it a proxy request during construction.
        fTextHeaderLinesSpinner.addChangeListener(new HeaderControlListener());
        Dimension s = fTextHeaderLinesSpinner.getPreferredSize();
        s.setSize(38, s.getHeight());
        fTextHeaderLinesSpinner.setPreferredSize(s);
        setHeaderLinesControls(initHeaderLines);
        headerLinesPanel.add(fTextHeaderLinesSpinner);

        // Gives the header-lines panel empty padding with the same insets as the titled border, so
        // both halves sit at matching offsets.
        Insets insets = b.getBorderInsets(importButtonsPanel);
        Border invisBorder = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
        headerLinesPanel.setBorder(invisBorder);

        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(importButtonsPanel, BorderLayout.WEST);
        mainPanel.add(headerLinesPanel, BorderLayout.EAST);

        return mainPanel;
    }

    /**
     * Maps a one-character delimiter to an index from 0 to 3, and anything else to 4 (Other). For
     * example, ";" gives 2 and selects Semicolon, while "|" gives 4, selects Other and puts "|" in
     * the field. A null or longer string, such as the two-character "\\t", selects Other and
     * leaves the field's text unchanged. Calling setSelected does not fire action events, so this
     * method alone sends no proxy request.
     */
    private void setDelimiterControls(String initDelim) {
        int delimType = 4;
        if ((initDelim != null) && initDelim.length() == 1) {
            char delimChar = initDelim.charAt(0);
            switch (delimChar) {
            case ',':
                delimType = 0;
                break;
            case ' ':
                delimType = 1;
                break;
            case ';':
                delimType = 2;
                break;
            case '\t':
                delimType = 3;
                break;
            }
            // Only a single unrecognised character is copied into the Other field.
            if (delimType == 4) {
                fOtherTextField.setText(initDelim);
            }
        }
        fCommaButton.setSelected((delimType == 0) ? true : false);
        fSpaceButton.setSelected((delimType == 1) ? true : false);
        fSemiButton.setSelected((delimType == 2) ? true : false);
        fTabButton.setSelected((delimType == 3) ? true : false);
        fOtherButton.setSelected((delimType == 4) ? true : false);
    }

    /**
     * A count of -1 is shown as 0, which is the spinner's minimum.
     */
    private void setHeaderLinesControls(int initHeaderLines) {
        if (initHeaderLines == -1) {
            initHeaderLines = 0;
        }
        fTextHeaderLinesSpinner.setValue(new Integer(initHeaderLines));
    }

    /**
     * Reuses the existing widgets for a new source by repeating the constructor's setup steps in
     * the same order. A changed header count makes the spinner fire a proxy request.
     */
    void reinitialize(File fileToImport, String delim, int headerLines,
            String previewText, String[] previewTabList) {

        setFileToImport(fileToImport);
        setDelimiterControls(delim);
        setHeaderLinesControls(headerLines);
        setPreviewTextContents(previewText);
        setPreviewTabList(previewTabList);
    }

    /**
     * Uses the file's absolute path in the title when a file is set, and the clipboard title
     * otherwise.
     */
    private void refreshPreviewBorder() {
        String title = ImportUtils.getResource("dip.previewClipboard");
        if (fFileToImport != null) {
            title = ImportUtils.getResource("dip.previewArg", fFileToImport.getAbsolutePath());
        }
        fPreviewPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(), title));
    }

    /**
     * Needs fPreviewPanel to exist, because the border is refreshed immediately.
     */
    public void setFileToImport(File fileToImport) {
        fFileToImport = fileToImport;
        refreshPreviewBorder();
    }

    public File getFileToImport() {
        return fFileToImport;
    }

    public void actionPerformed(ActionEvent ae) {
        requestUpdate();
    }

    /**
     * Also keeps the Other field's enabled state in step with the Other button. The delimiter
     * defaults to a comma, and the checks run in order so the selected button decides.
     */
    private void requestUpdate() {
        fOtherTextField.setEnabled(fOtherButton.isSelected());
        String delim = ",";
        if (fCommaButton.isSelected()) {
            delim = ",";
        }
        if (fSpaceButton.isSelected()) {
            delim = " ";            
        }
        if (fSemiButton.isSelected()) {
            delim = ";";
        }
        if (fTabButton.isSelected()) {
            // Tab is sent as the two-character escape backslash-t, not as a tab character.
            delim = "\\t";
        }
        if (fOtherButton.isSelected()) {
            // Other sends whatever text the field holds, unchecked.
            delim = fOtherTextField.getText();
        }
        
        // The cast holds because the spinner's number model stores Integer values.
        fImportProxy.requestVariableListDelimiter(delim, (Integer)fTextHeaderLinesSpinner.getValue());
    }

    private void setOtherControlsEnabled(boolean enabled) {
        fOtherTextField.setEnabled(enabled);
    }

    /**
     * Places the read-only raw text on the left and the variable tabs on the right of a horizontal
     * split. A resize weight of 0.5 shares any extra width equally between the two sides.
     */
    private MJPanel createDataPreviewPanel() {
        
        fPreviewPanel = new MJPanel();

        fPreviewPanel.setLayout(new BorderLayout());

        // Text Preview Panel
        fFilePreviewText = new MJTextArea();
        fFilePreviewText.setName("FilePreviewText");
        fFilePreviewText.setEditable(false);
        // Placeholder text; the constructor replaces it right away with the supplied preview text.
        fFilePreviewText.setText(ImportUtils.getResource("dip.selectSourceType"));

        SpreadsheetTable dummySST = new SpreadsheetTable(16, 16);
        dummySST.setName("InterpSpreadsheetTable");
        Font ssFont = new Font("Dialog", Font.PLAIN, 13);

        dummySST.setScheme(0);
        dummySST.setEditable(false);

        fDummySSP = new SpreadsheetScrollPane(dummySST);
        fDummySSP.setFont(ssFont);
        fDummySSP.setName("InterpSpreadsheetScrollPane");
        dummySST.setFont(ssFont);

        MJScrollPane textPreviewSP = new MJScrollPane(fFilePreviewText);
        textPreviewSP.setName("FilePreviewScrollPane");

        // Tabbed Preview Panel.
        fFilePreviewTabbedPane = new MJTabbedPane();
        fFilePreviewTabbedPane.setName("FilePreviewTabbedPane");
        fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);
        // During construction fFileToImport is still null here, so the clipboard title is shown
        // until setFileToImport runs.
        refreshPreviewBorder();

        MJSplitPane previewSplit = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                textPreviewSP, fFilePreviewTabbedPane);
        previewSplit.setName("FilePreviewSplitPane");
        fPreviewPanel.add(previewSplit, BorderLayout.CENTER);

        previewSplit.setDividerLocation(0.5);
        previewSplit.setResizeWeight(0.5);

        return fPreviewPanel;
    }

    void setPreviewTextContents(String previewText) {
        fFilePreviewText.setText(previewText);
    }

    /**
     * When called off the event dispatch thread, the method reposts itself through invokeLater
     * with the same array, so the rebuild only ever runs on that thread. All three caches are
     * cleared because their data belongs to the previous list. Each name gets its own viewer,
     * created with this panel as its owner.
     */
    void setPreviewTabList(String[] tabList) {
        if (SwingUtilities.isEventDispatchThread()) {
            fFilePreviewTabbedPane.removeAll();
            fVarPreviewReal.clear();
            fVarPreviewImag.clear();
            fRequestorHashtable.clear();
            if ((tabList != null) && (tabList.length != 0)) {
                for (int i = 0; i < tabList.length; i++) {
                    VariableContentsViewer vcv = new VariableContentsViewer(this,
                            tabList[i]);
                    vcv.setName("VariableContentsViewer");
                    fFilePreviewTabbedPane.addTab(tabList[i], vcv);
                }
                fNextAvailable = true;
            } else {
                fFilePreviewTabbedPane.addTab(ImportUtils.getResource
                        ("all.noDataTabHeader"),
                        fDummySSP);
                fNextAvailable = false;
            }
            // putClientProperty fires a property change only when the value differs from the
            // stored one, so listeners on this key learn when the Next state flips.
            putClientProperty("NAVIGATION_CHANGED",
                    fNextAvailable ? Boolean.TRUE : Boolean.FALSE);
        } else {
            SwingUtilities.invokeLater(new PreviewTabListUpdater(tabList));
        }
    }

    boolean isNextAvailable() {
        return fNextAvailable;
    }

    /**
     * Carries the tab list to the event dispatch thread for setPreviewTabList.
     */
    class PreviewTabListUpdater implements Runnable {
        private String[] fTabs = null;
        PreviewTabListUpdater(String[] tabs) {
            fTabs = tabs;
        }
        public void run() {
            setPreviewTabList(fTabs);
        }
    }

    /**
     * One instance listens to the Other field's document and another to the spinner. Only
     * insertions and spinner changes send a request; removals and attribute changes are ignored.
     */
    class HeaderControlListener implements DocumentListener, ChangeListener {
        /**
         * Implementation of DocumentListener, ChangeListener
         */
        public void changedUpdate(DocumentEvent ev) {
        }

        public void insertUpdate(DocumentEvent ev) {
            requestUpdate();
        }

        public void removeUpdate(DocumentEvent ev) {
        }

        public void stateChanged(ChangeEvent e) {
            requestUpdate();
        }
    }

    /**
     * A cached variable is shown at once, with the viewer overload chosen by the runtime type of
     * the real part: String, then double[][], and anything else is cast to int[][]. An uncached
     * variable shows placeholder text, registers the viewer and asks the proxy. A second request
     * for the same name before the data arrives replaces the waiting viewer and asks the proxy
     * again.
     */
    public void getVariablePreviewData(VariableContentsViewer contentsViewer, String variableName) {
        if (fVarPreviewReal.containsKey(variableName)) {
            Object prevData = fVarPreviewReal.get(variableName);
            Object imagData = null;
            imagData = fVarPreviewImag.get(variableName);
            if (imagData == NULL) {
                imagData = null; // No imaginary part was supplied
            }
            
            if (prevData instanceof String) {
                contentsViewer.setContents((String)prevData);
            } else if (prevData instanceof double[][]) {
                contentsViewer.setContents(
                    (double[][])prevData, 
                    (double[][]) imagData);
            } else {
                contentsViewer.setContents(
                    (int[][])prevData, 
                    (int[][])imagData);                
            }
        } else {
            contentsViewer.setContents("Generating preview...");
            fRequestorHashtable.put(variableName, contentsViewer);
            fImportProxy.requestVariablePreviewData(this, variableName);
        }
    }

    /**
     * Caches text data with no imaginary entry, so a later lookup gets null from fVarPreviewImag
     * and passes it straight through. A waiting viewer is updated at once.
     */
    public void addVariablePreviewData(String varKey, String real) {
        fVarPreviewReal.put(varKey, real);
        if (fRequestorHashtable.containsKey(varKey)) {
            VariableContentsViewer requestingVCV = (VariableContentsViewer) fRequestorHashtable.get(varKey);
            requestingVCV.setContents(real);
        }
    }

    /**
     * The real part must not be null, because the Hashtable rejects null values; a null imaginary
     * part is stored as the NULL sentinel.
     */
    public void addVariablePreviewData(String varKey, double[][] real,
            double[][] imag) {
        fVarPreviewReal.put(varKey, real);
        fVarPreviewImag.put(varKey,
            imag == null ? NULL : imag);
        if (fRequestorHashtable.containsKey(varKey)) {
            VariableContentsViewer requestingVCV = (VariableContentsViewer) fRequestorHashtable.get(varKey);
            requestingVCV.setContents(real, imag);
        }
    }     

    /**
     * Works the same as the double overload, but for integer data.
     */
    public void addVariablePreviewData(String varKey, int[][] real, int[][] imag) {
        fVarPreviewReal.put(varKey, real);
        fVarPreviewImag.put(varKey, imag == null ? NULL : imag);        
        if (fRequestorHashtable.containsKey(varKey)) {
            VariableContentsViewer requestingVCV = (VariableContentsViewer) fRequestorHashtable.get(varKey);
            requestingVCV.setContents(real, imag);
        }        
    }
}
