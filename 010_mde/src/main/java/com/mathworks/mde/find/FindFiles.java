package com.mathworks.mde.find;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Open the Find Files dialog that searches a directory and its subdirectories
 * for files containing specific text.
 */
public class FindFiles extends MJFrame implements FileListener {
    //Resource strings
    static ResourceBundle sRes;

    //Class Constants and Statics
    public static final int FIND_ACTION = 1;
    public static final int REPLACE_ACTION = 2;
    public static final int REPLACE_ALL_ACTION = 3;
    public static final int STOP_ACTION = 4;
    public static final int CLOSE_ACTION = 5;
    public static final int FIND_BACK_ACTION = 6;

    /**
     * Bit flags, so options combine with "|": MATCH_CASE | WHOLE_WORD is 0x05.
     */
    public static final int MATCH_CASE = 0x01;
    public static final int WRAP_AROUND = 0x02;
    public static final int WHOLE_WORD = 0x04;
    public static final int REVERSE = 0x08;

    protected static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    protected static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    protected static final String PREF_SUBDIRS = "ReplaceSubdirs";

    static FindFiles sFindFiles;
    // one instance of the window

    private static String sTITLE; //title of window
    private static MyCheckbox sPathnamesCheckbox;
    //checkbox for show full pathnames
    private static String fCurrentEditorFile = null;
    private static MJComboBox sLookinCombo; //shared by all the searchpanels.

    //The colors of fonts and text for the searchPanel JTables
    private static Color sBackgroundColor = Color.white;
    private static Color sForegroundColor = Color.black;

    private static Font sTextFont;

    //Instance specific data
    private MJComboBox fFilesNamedCombo; //name entry field
    private MJComboBox fFilesContainingCombo; //find entry field
    private MJCheckBox fSubDirCheckbox; //include subdirs checkbox.
    private MJCheckBox fCaseCheckbox;
    private MJComboBox fFileTypeCombo; //list of file types
    private MJComboBox fSearchTypeCombo; //list search types
    private MJLabel fFileTypeLabel;
    private MJTabbedPane fTabbedPane; //tabbed pane for results panels
    private Matlab fMatlab;
    FindResultsPanel fResultsPanel; //contains list of results found
    private MJPanel fRightPanel; //the right side panel of the split pane
    private FindResultsPanel fEmptyPanel; // empty panel placeholder;
    private MJPanel fOptionsPanel; //one of two children of fLeftPanel
    private MJPanel fLeftPanel;
    private MJButton fXButton;
    private MJButton fFindButton;
    private MJButton fCloseButton;
    private MJButton fHelpButton;
    private MJButton fRestoreButton;
    private MJButton fSearchOptionsLabel;
    private StopAction fStopFindAction;
    private FindAction fStartFindAction;
    private static RemoveTabAction sRemoveTabAction;

    /**
     * Matching lines, or found files in file-name-only mode, summed over the whole search. doFind
     * resets it to 0.
     */
    private int fNumHits; //number of find results
    private FindInFilesThread fFindThread;
    private volatile boolean fThreadInProgress = false;
    private volatile boolean fInterruptFind = false;
    private String fFindString; //current find string
    private String fNameString; //current file name string
    private String fCurrentMatlabDir; //current matlab directory
    private String fSeparator = File.separator; //directory delimiter
    private boolean fFindFileNameOnly = false; //true if search string is empty
    private boolean fBrowsing = false;
    private Vector fDirListSearched; //list directories searched
    /**
     * Constructs an instance of the find files user interface.
     */
    public FindFiles() {
        super();
        //Servers
        if (sFindFiles == null) {
            fMatlab = new Matlab();
            sFindFiles = this;
        }

        //resources
        sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");
        sTITLE = sRes.getString("title.FindFiles");
        setTitle(sTITLE);
        setName("FindFilesFrame");

        getAccessibleContext().setAccessibleName(sRes.getString("title.FindFiles"));

        //right panel components of splitpane
        fRightPanel = new MJPanel(new BorderLayout());
        fRightPanel.setName("RightSidePanel");

        //left panel components of splitpane
        fLeftPanel = new MJPanel(new BorderLayout());
        fLeftPanel.setName("LeftSidePanel");

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fLeftPanel, fRightPanel);
        splitPane.setAlignmentY(Component.TOP_ALIGNMENT);
        splitPane.setName("Splitpane");

        //////////////////////////////////////////////////////////////////////
        //       set up constraints for all the layouts on the left panel.
        MJLabel filesNamedLabel = new MJLabel(sRes.getString("label.FindFileNamed"));
        MJLabel findStringLabel = new MJLabel(sRes.getString("label.Findwhat"));
        MJLabel lookinLabel = new MJLabel(sRes.getString("label.Lookin"));
        fSearchOptionsLabel = new MJButton(new AdvancedOptionsAction(this));
        fSearchOptionsLabel.setDefaultCapable(false);
        fSearchOptionsLabel.setName("AdvancedOptionsButton");
        fSearchOptionsLabel.getAccessibleContext().setAccessibleName(sRes.getString("acc.Advanced"));
        fFilesNamedCombo = new MJComboBox();
        fFilesNamedCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener(this));
        fFilesNamedCombo.addItemListener(new MyItemChangedListener());
        fFilesNamedCombo.setEditable(true);
        fFilesNamedCombo.setName("FindFilesNamedCombo");

        Component filesNamedEditorComponent = fFilesNamedCombo.getEditor().getEditorComponent();
        if (filesNamedEditorComponent instanceof Accessible) {
            AccessibleContext context = ((Accessible) filesNamedEditorComponent).getAccessibleContext();
            if (context != null) {
                context.setAccessibleName(sRes.getString("acc.FindFileNamed"));
            }
        }

        fFilesContainingCombo = new MJComboBox();
        fFilesContainingCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener(this));
        fFilesContainingCombo.setEditable(true);
        fFilesContainingCombo.setName("FindFilesContainingCombo");
        fFilesNamedCombo.setName("FindFilesNamedCombo");

        Component filesContainingEditorComponent = fFilesContainingCombo.getEditor().getEditorComponent();
        if (filesContainingEditorComponent instanceof Accessible) {
            AccessibleContext context = ((Accessible) filesContainingEditorComponent).getAccessibleContext();
            if (context != null) {
                context.setAccessibleName(sRes.getString("acc.Findwhat"));
            }
        }

        // Fill the array with the names of the drive roots. This is OS-dependent.
        File[] fileList = File.listRoots();

        sLookinCombo = new MJComboBox();
        int numColors = 0;

        // The editor entries are offered only while documents are open. MATLAB-based entries are
        // offered only when MATLAB is running. numColors is just the next insertion index.
        if (MLEditorServices.builtinGetNumOpenDocuments() > 0) {
            if (Matlab.isMatlabAvailable())
                sLookinCombo.insertItemAt(sRes.getString("filter.CurrentDirectory"), numColors++);
            sLookinCombo.insertItemAt(sRes.getString("filter.EditorCurrentFile"), numColors++);
            sLookinCombo.insertItemAt(sRes.getString("filter.EditorAllOpenFiles"), numColors++);
            if (Matlab.isMatlabAvailable())
                sLookinCombo.insertItemAt(sRes.getString("filter.EntireMATLABPath"), numColors++);
        } else {
            if (Matlab.isMatlabAvailable()) {
                sLookinCombo.insertItemAt(sRes.getString("filter.CurrentDirectory"), numColors++);
                sLookinCombo.insertItemAt(sRes.getString("filter.EntireMATLABPath"), numColors++);
            }
        }

        // Drive roots follow the fixed entries, and "Browse..." is always last.
        for (int i = 0; i < fileList.length; i++)
            sLookinCombo.insertItemAt(fileList[i].getAbsolutePath(), numColors++);

        //This listener listens for "Browse..."
        sLookinCombo.insertItemAt(sRes.getString("filter.Browse"), numColors++);
        sLookinCombo.addItemListener(new LookinListener());
        sLookinCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener(this));
        sLookinCombo.setEditable(true);
        sLookinCombo.setName("LookinCombo");

        Component lookinEditorComponent = sLookinCombo.getEditor().getEditorComponent();
        if (lookinEditorComponent instanceof Accessible) {
            AccessibleContext context = ((Accessible) lookinEditorComponent).getAccessibleContext();
            if (context != null) {
                context.setAccessibleName(sRes.getString("acc.Lookin"));
            }
        }

        sLookinCombo.setLightWeightPopupEnabled(true);
        sLookinCombo.setSelectedIndex(0);

        fSubDirCheckbox = new MJCheckBox(sRes.getString("option.Subdirectories"));
        fSubDirCheckbox.setName("ShowSubdirsCheckbox");
        fSubDirCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Subdirectories"));

        //set up Actions
        fStopFindAction = new StopAction(this);
        fStartFindAction = new FindAction(this);

        fFindButton = new MJButton(fStartFindAction);
        fFindButton.setName("FindButton");
        fFindButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Find"));

        MJButton clearButton = new MJButton(new ClearAction(this));
        clearButton.setName("ClearButton");
        clearButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Clear"));

        Dimension d = clearButton.getPreferredSize();
        // The Find button is 90 wide with Clear's height, so the two buttons match.
        fFindButton.setPreferredSize(new Dimension(90, d.height));

        //propogate out to the label so the opts button and find button line up.
        int width = clearButton.getPreferredSize().width + fFindButton.getPreferredSize().width + 4;
        fSearchOptionsLabel.setPreferredSize(new Dimension(width, fSearchOptionsLabel.getPreferredSize().height));

        ////////////////////////////////////////////////////////////////////

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        MJPanel findPanel = new MJPanel(gridbag);
        findPanel.setMinimumSize(new Dimension(195, 400));
        findPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));

        // Add these components to the findPanel
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.5;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(filesNamedLabel, c);
        findPanel.add(filesNamedLabel);

        c.gridy = 1;
        gridbag.setConstraints(fFilesNamedCombo, c);
        findPanel.add(fFilesNamedCombo);

        c.gridy = 2;
        gridbag.setConstraints(findStringLabel, c);
        findPanel.add(findStringLabel);

        c.gridy = 3;
        gridbag.setConstraints(fFilesContainingCombo, c);
        findPanel.add(fFilesContainingCombo);

        c.gridy = 4;
        gridbag.setConstraints(lookinLabel, c);
        findPanel.add(lookinLabel);

        c.gridy = 5;
        c.insets = new Insets(2, 2, 0, 2);
        gridbag.setConstraints(sLookinCombo, c);
        findPanel.add(sLookinCombo);

        c.gridy = 6;
        c.insets = new Insets(0, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        gridbag.setConstraints(fSubDirCheckbox, c);
        findPanel.add(fSubDirCheckbox);

        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.CENTER;
        c.gridy = 7;
        c.weightx = 2;
        c.weighty = 2;
        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        MJPanel buttonPanel = new MJPanel(gbag);
        gbc.gridx = 0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbag.setConstraints(fFindButton, gbc);
        buttonPanel.add(fFindButton);
        gbc.gridx = 1;
        gbag.setConstraints(clearButton, gbc);
        buttonPanel.add(clearButton);
        gridbag.setConstraints(buttonPanel, c);
        findPanel.add(buttonPanel);

        c.gridy = 8;
        gridbag.setConstraints(fSearchOptionsLabel, c);
        findPanel.add(fSearchOptionsLabel);
        fLeftPanel.add(findPanel, BorderLayout.NORTH);

        //////////////////////////////////////////////////////////////////////
        // The second sub panel of the left side panel(fLeftPanel)
        //

        MJPanel optionsPanel = new MJPanel(gridbag);
        optionsPanel.setPreferredSize(new Dimension(170, 190));
        optionsPanel.setMaximumSize(new Dimension(170, 190));
        optionsPanel.setMinimumSize(new Dimension(170, 190));

        fFileTypeLabel = new MJLabel(sRes.getString("label.FileTypeLabel"));
        MJLabel searchTypeLabel = new MJLabel(sRes.getString("label.SearchTypeLabel"));

        String[] items = new String[] { "*", "*.m", "*.mat", "*.mdl", "*.txt" };
        fFileTypeCombo = new MJComboBox(items);
        fFileTypeCombo.setName("FileTypeCombo");
        Component comboComponent = fFileTypeCombo.getEditor().getEditorComponent();
        if (comboComponent instanceof Accessible) {
            AccessibleContext context = ((Accessible) comboComponent).getAccessibleContext();
            if (context != null) {
                context.setAccessibleName(sRes.getString("label.FileTypeLabel"));
            }
        }
        fFileTypeCombo.setEditable(true);

        String[] itemList = new String[]
            { sRes.getString("searchType.ContainsWord"),
              sRes.getString("searchType.MatchWholeWord") };
        fSearchTypeCombo = new MJComboBox(itemList);
        fSearchTypeCombo.setName("SearchTypeCombo");
        fSearchTypeCombo.getAccessibleContext().setAccessibleName(sRes.getString("label.SearchTypeLabel"));

        fCaseCheckbox = new MJCheckBox(sRes.getString("option.Matchcase"));
        fCaseCheckbox.setName("MatchCaseCheckbox");
        fCaseCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Matchcase"));
        sPathnamesCheckbox = new MyCheckbox(this, sRes.getString("option.ShowFullPathnames"));
        sPathnamesCheckbox.addActionListener(new ShowPathnamesListener());
        sPathnamesCheckbox.setName("ShowFullPathNamesCheckbox");
        sPathnamesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.ShowFullPathnames"));

        // Add these components to the options panel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 1; //spacer
        c.ipady = 1; //spacer
        c.insets = new Insets(0, 2, 2, 2);
        gridbag.setConstraints(fFileTypeLabel, c);
        optionsPanel.add(fFileTypeLabel);
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 1;
        gridbag.setConstraints(fFileTypeCombo, c);
        optionsPanel.add(fFileTypeCombo);
        c.gridy = 2;
        gridbag.setConstraints(searchTypeLabel, c);
        optionsPanel.add(searchTypeLabel);
        c.gridy = 3;
        gridbag.setConstraints(fSearchTypeCombo, c);
        optionsPanel.add(fSearchTypeCombo);
        c.gridy = 4;
        gridbag.setConstraints(fCaseCheckbox, c);
        optionsPanel.add(fCaseCheckbox);
        c.gridy = 5;
        gridbag.setConstraints(sPathnamesCheckbox, c);
        optionsPanel.add(sPathnamesCheckbox);
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        optionsPanel.setName("AdvancedPanel");

        fRestoreButton = new MJButton(new RestoreAction(this));
        fRestoreButton.setName("RestoreButton");
        fRestoreButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Restore"));

        c.gridy = 6;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(fRestoreButton, c);
        optionsPanel.add(fRestoreButton);

        MJPanel etchedPanel = new MJPanel(new BorderLayout());
        etchedPanel.setName("EtchedPanel");
        TitledBorder titlePanel = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("title.panelTitle"), TitledBorder.LEFT, TitledBorder.TOP);

        etchedPanel.setBorder(titlePanel);
        etchedPanel.add(optionsPanel, BorderLayout.CENTER);
        fOptionsPanel = new MJPanel(new BorderLayout());
        fOptionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        fOptionsPanel.add(etchedPanel, BorderLayout.CENTER);
        fOptionsPanel.setName("OptionsPanel");

        FindColorListener colorListener = new FindColorListener();
        ColorPrefs.addColorListener("ColorsText", colorListener);
        ColorPrefs.addColorListener("ColorsBackground", colorListener);

        //////////////////////////////////////////////////////////////////////
        // Constraints for the right-hand half of the window.

        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();

        // Add these components to the rightPanel.
        MJPanel topPanel = new MJPanel(gridbag2);
        sRemoveTabAction = new RemoveTabAction(this);
        fXButton = new MJButton(sRemoveTabAction);
        fXButton.setDefaultCapable(false);
        //override compound's insets to set this smaller.
        if (PlatformInfo.isWindows()) { fXButton.setPreferredSize(new Dimension(12, 12)); }
        fXButton.setEnabled(false);
        fXButton.setName("xButton");
        fXButton.getAccessibleContext().setAccessibleName(sRes.getString("button.ClosePanel"));
        fXButton.setFlyOverAppearance(true);
        fXButton.setNextFocusableComponent(fFilesNamedCombo);
        //put the x into the top panel
        c2.weightx = 2;
        c2.insets = new Insets(4, 4, 4, 4);
        c2.gridx = 0;
        c2.gridy = 0;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.EAST;
        topPanel.add(fXButton, c2);
        fTabbedPane = new MJTabbedPane(JTabbedPane.BOTTOM);
        fTabbedPane.setName("TabbedPane");
        fTabbedPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsTabbedPane"));
        //add empty panel
        fEmptyPanel = new FindResultsPanel(false);
        fEmptyPanel.setName("EmptyResultsPanel");
        fEmptyPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.Empty"));

        fRightPanel.add(topPanel, BorderLayout.NORTH);
        fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);
        fRightPanel.setMinimumSize(new Dimension(200, 150));

        // bottom row with the close and help buttons
        MJPanel bottomPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        fCloseButton = new MJButton(new CloseAction(this));
        fCloseButton.setName("CloseButton");
        fCloseButton.setDefaultCapable(false);
        fCloseButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        bottomPanel.add(fCloseButton);
        fSearchOptionsLabel.setNextFocusableComponent(fCloseButton);
        fHelpButton = new MJButton(new HelpAction(this));
        fHelpButton.setName("HelpButton");
        fHelpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));
        bottomPanel.add(fHelpButton);
        bottomPanel.setBorder(BorderFactory.createEtchedBorder());
        fHelpButton.setNextFocusableComponent(fXButton);
        fRestoreButton.setNextFocusableComponent(fCloseButton);
        fRightPanel.add(bottomPanel, BorderLayout.SOUTH);

        getContentPane().add(splitPane);

        sTextFont = FontPrefs.getTextFont();
        // These walk the tabs of fTabbedPane, so they must run after it is created.
        setTextColor();
        setBackgroundColor();
        addWindowListener(new WindowCloseListener(this));
        FontPrefs.addTextFontListener(new MyFontListener());

    }

    /**
     * Invokes the FindFiles initial user interface.
     */
    public static void invoke() {
        FindFiles.invoke(null, null);
    }

    private static void invoke(String filesToFind, String stringToFind) {

        // Captured before construction, so only a newly created window gets the default location
        // and is packed.
        boolean newFindFiles = (sFindFiles == null) ? true : false;
        if (sFindFiles == null)
            new FindFiles();

        // A visible window only has its fields updated and is raised. A hidden window also
        // registers for editor file events, which closeWindow unregisters.
        if (sFindFiles.isVisible()) {
            setComboboxValues(filesToFind, stringToFind);
            sFindFiles.toFront();
        } else {
            // The editor file listener is registered on every show and removed on every close, so
            // registrations stay paired.
            MLEditorServices.builtinAddFileListener(sFindFiles, null);
            addEditorToLookin();
            setComboboxValues(filesToFind, stringToFind);
            if (newFindFiles == true) {
                sFindFiles.setLocation(300, 300);
                sFindFiles.pack();
            }
            if (stringToFind != null)
                sFindFiles.fFilesContainingCombo.getEditor().selectAll();
            sFindFiles.setVisible(true);
        }
    }

    /**
     * Starts the FindFiles search using a specific string to look for.
     *
     * @param stringToFind text to search for
     */
    public static void invoke(String stringToFind) {
        invoke(null, stringToFind);
    }

    /**
     * Set the text values of the filenames and filecontents comboboxes.
     */
    private static void setComboboxValues(final String filesToFind, final String stringToFind) {
        // With neither value given, the fields keep what the user last typed.
        if(filesToFind == null && stringToFind == null) {
            return;
        }

        // Combo boxes are changed only on the event thread, so a call from another thread re-posts
        // itself there.
        if (SwingUtilities.isEventDispatchThread()) {
            if(filesToFind != null) {
                sFindFiles.fFilesNamedCombo.setSelectedItem(filesToFind);
            }
            if(stringToFind != null) {
                sFindFiles.fFilesContainingCombo.setSelectedItem(formatSearchString(stringToFind));
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setComboboxValues(filesToFind, stringToFind);
                }
            });
        }
    }

    /**
     * Takes the first line of the search string and ignores the rest.
     * If the string is null, then it is just returned.
     */
    private static String formatSearchString(String stringToFind) {
        String firstLine = stringToFind;
        if(stringToFind != null) {
            StringTokenizer stringTokens = 
                    new StringTokenizer(stringToFind, "\n\r");
            // Only the first non-empty line is kept: "foo\nbar" becomes "foo", and a string of
            // only line breaks becomes "".
            firstLine = stringTokens.hasMoreTokens() ? stringTokens.nextToken() : "";
        } 
        return firstLine;
    }

    //////////////////////////////////////////////////////////////////////
    // A subclass of DefaultTableModel added so we can store the data
    // in a vector and override the isCellEditable method so you can't
    // edit any cell in the JTable. It also overrides getColumnClass to
    // return the type of the objects it contains.
    static class CustomModel extends DefaultTableModel {

        private final FindFiles owner;

        public CustomModel(FindFiles owner, Object[][] data, Object[] columnNames) {
            super(data, columnNames);
            this.owner = owner;
        }

        public Class getColumnClass(int col) {
            // The column type is taken from the value in the first row.
            return dataVector.elementAt(0).elementAt(col).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////
    // The FindInFilesThread
    static class FindInFilesThread extends Thread {
        private String fSearchStr;
        final FindFiles owner;

        FindInFilesThread(FindFiles owner, String searchStr) {
            this.owner = owner;
            fSearchStr = searchStr;
            // Clearing the flag here keeps an earlier Stop from cancelling the new search.
            owner.fInterruptFind = false;
        }

        /*
         * This is where the thread gets kicked off.
         */
        public void run() {

            boolean isCurrentDirectory = true;

            // The Look in value is compared against the localized filter names. Any other text is
            // taken as a ";"-separated list of paths.
            String lookin = (String) sLookinCombo.getSelectedItem();

            Object[] dirList = null;

            // Make sure they're looking in a valid dir.
            if (lookin.equals(sRes.getString("filter.CurrentDirectory"))) {
                dirList = new Object[1];
                dirList[0] = owner.fCurrentMatlabDir;
            } else if (lookin.equals(sRes.getString("filter.EntireMATLABPath"))) {
                dirList = MatlabPath.getPath();

            } else if (lookin.equals(sRes.getString("filter.EditorAllOpenFiles"))) {
                dirList = MLEditorServices.builtinGetOpenDocumentNames();

            } else if (lookin.equals(sRes.getString("filter.EditorCurrentFile"))) {
                //   Associate the search directory with the directory of the current file.
                dirList = new Object[1];
                // With no file reported through setEditorFilename, the first open editor document
                // is used.
                if (fCurrentEditorFile == null) {
                    fCurrentEditorFile = MLEditorServices.builtinGetOpenDocumentNames()[0];
                }

                // getParent is null for a name with no directory part, such as an untitled buffer.
                // The search then falls back to the MATLAB current directory, which doFind fetched
                // beforehand.
                dirList[0] = (new File(fCurrentEditorFile)).getParent();
                if (dirList[0] == null) {
                    // an untitled file has no directory; fall back to the MATLAB current directory
                    if (Matlab.isMatlabAvailable()) {
                        dirList[0] = owner.fCurrentMatlabDir;
                    } else {
                        owner.alertUser(sRes.getString("error.CannotSearchUntitledStandalone"));
                        owner.abortFind();
                        return;
                    }
                }

            } else {
                // OK, the value is in the textfield, not the combo, e.g. directories.
                owner.addItemToLookInComboOnEventThread(lookin);
                // "C:\a; C:\b" gives two trimmed paths. The first path that does not exist aborts
                // the whole search before anything is searched.
                StringTokenizer st = new StringTokenizer(lookin, ";");
                // countTokens is 0 when the text is empty or only ";" characters.
                if (st.countTokens() > 0) {
                    dirList = new Object[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreElements()) {
                        dirList[i] = st.nextToken().trim();
                        if (!new File((String) dirList[i]).exists()) {
                            Object[] args = new Object[] { (String) dirList[i] };
                            String mesg = MessageFormat.format(sRes.getString("error.DoesNotExist"), args);
                            owner.alertUser(mesg);
                            owner.abortFind();
                            return;
                        }
                        i++;
                    }
                } else {
                    if (!new File(lookin).exists()) {
                        Object[] args = new Object[] { lookin };
                        String mesg = MessageFormat.format(sRes.getString("error.DoesNotExist"), args);
                        owner.alertUser(mesg);
                        owner.abortFind();
                        return;

                    } else {

                        dirList = new Object[1];
                        dirList[0] = lookin;
                    }
                }
            }

            if (dirList == null) {
                owner.alertUser(sRes.getString("error.NothingToSearch"));
                owner.abortFind();
                return;
            }

            // OK, let's add another search panel to the tabbed pane.
            owner.fResultsPanel = new FindResultsPanel(true);
            if (SwingUtilities.isEventDispatchThread()) {
                owner.addNewSearchPanel(owner.fResultsPanel);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        owner.addNewSearchPanel(owner.fResultsPanel);
                    }
                });
            }

            doFind(dirList, isCurrentDirectory);
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            if (SwingUtilities.isEventDispatchThread()) {
                owner.fFindButton.setAction(owner.fStartFindAction);
            } else {
                // fInterruptFind is captured now, so a search stopped by the user ends with the
                // cancelled message on the results label.
                SwingUtilities.invokeLater(owner.new SetFindButtonAction(owner.fStartFindAction, owner.fInterruptFind));
            }
            owner.fThreadInProgress = false;
            return;
        }

        private void doFind(Object[] dirNames, boolean isCurrentDirectory) {
            boolean wholeWord;
            String currentDirName;
            String dirShortName;
            String dirLongName;
            File findDir;
            int numHits = 0;
            int fileHits = 0;

            //save a pointer to this later.
            if (owner.fDirListSearched == null) {
                owner.fDirListSearched = new Vector();
            } else {
                owner.fDirListSearched.removeAllElements();
            }

            // An empty find string means file-name-only mode: names are matched and no file
            // contents are read.
            if (owner.fFindString == null || owner.fFindString.length() == 0) {
                // we're just looking for files based on the filename in the findfilesnamed field
                owner.fFindFileNameOnly = true;
            } else {
                owner.fFindFileNameOnly = false;
            }

            String type = (String) owner.fSearchTypeCombo.getSelectedItem();
            wholeWord = (type.equals(sRes.getString("searchType.MatchWholeWord")) ? true : false);

            // Stop looping when the user interrupts the search.
            for (int index = 0; index < dirNames.length && !owner.fInterruptFind; index++) {
                currentDirName = (String) dirNames[index];
                findDir = new File(currentDirName);
                if (findDir.isDirectory()) {
                    // Directories go through findInFiles. Any other entry, such as an open editor
                    // document, is treated as a single file.
                    fileHits += sFindFiles.findInFiles(currentDirName, owner.fFindString,
                                                       (index == 0 ? true : false), owner.fCaseCheckbox.isSelected(),
                                                       wholeWord, owner.fSubDirCheckbox.isSelected(), 0);
                } else {
                    owner.fDirListSearched.addElement(dirNames[index]);
                    numHits = 0;
                    if (owner.fFindFileNameOnly) {
                        //actually add to the table of files found.
                        dirLongName = findDir.getName();
                        dirShortName = findDir.getAbsolutePath();

                        // A single file given directly matches when its name fits the typed name,
                        // both lower-cased when Match case is off.
                        if (owner.shouldGrepFile(owner.fCaseCheckbox.isSelected() ? dirLongName : dirLongName.toLowerCase(), owner.fNameString)) {
                            String[] dirString = new String[] { dirLongName, dirShortName, "", "" };
                            owner.fResultsPanel.addResult(dirString, false);
                            owner.fNumHits++;
                            numHits++;
                        }
                    } else {
                        // call grep with the single file
                        numHits = owner.grepFile(currentDirName, owner.fFindString, owner.fCaseCheckbox.isSelected(), wholeWord);
                    }

                    // The array entry is replaced by its short name. fDirListSearched already
                    // holds the full path added above.
                    dirNames[index] = findDir.getName();

                    if (numHits > 0)
                        fileHits++;
                }
                // Returning here skips the summary label. The cancelled message is set when the
                // Find button is restored.
                if (owner.fInterruptFind) {
                    return;
                }
            }

            String matchCaseStr = "";
            String wholeWordStr = "";
            String subDirStr = "";

            if (owner.fCaseCheckbox.isSelected()) {
                matchCaseStr = sRes.getString("option.Matchcase") + " ";
            }
            if (wholeWord) {
                wholeWordStr = sRes.getString("option.Wholeword") + " ";
            }
            if (owner.fSubDirCheckbox.isSelected()) {
                subDirStr = sRes.getString("label.IncludingSubdirectories") + " ";
            }

            // The row count is taken before the placeholder row below is added, so "no results" is
            // never counted as a file.
            int numFiles = owner.fResultsPanel.getTable().getModel().getRowCount();

            // With nothing found, one placeholder row is added so the table is not left empty.
            if (fileHits == 0) {
                //add a dummy file result no results.
                String match = sRes.getString("msg.NoResults");
                String[] dirString = new String[] { match, match, "", "" };
                owner.fResultsPanel.addResult(dirString, false);
            }

            Object[] arg; //set the format string for the results label.
            String formatStr = null;

            
            // fNumHits counts matching lines over the whole search, while fileHits counts matching
            // files.
            if (owner.fNameString == null || owner.fNameString.length() == 0) {
                arg = new Object[] { Integer.toString(owner.fNumHits), fSearchStr, Integer.toString(fileHits) };
                formatStr = MessageFormat.format(sRes.getString("msg.XmatchesofYinZfiles"), arg);
                formatStr = formatStr + " " + subDirStr + matchCaseStr + wholeWordStr;
            } else {
                arg = new Object[] { Integer.toString(owner.fNumHits), fSearchStr, owner.fNameString, Integer.toString(fileHits) };

                formatStr = MessageFormat.format(sRes.getString("msg.XmatchesofYAndVinZfiles"), arg);
                formatStr = formatStr + " " + subDirStr + matchCaseStr + wholeWordStr;
            }

            // In file-name-only mode the line-match message is replaced by the count of rows
            // found.
            if (owner.fFindFileNameOnly) {
                String filesToFind = sRes.getString("msg.FoundXFilesNamed");
                Object[] a = new Object[] { Integer.toString(numFiles), owner.fNameString };
                formatStr = MessageFormat.format(filesToFind, a) + " " + subDirStr + matchCaseStr + wholeWordStr;
            }

            owner.setResultsLabel(formatStr, owner.fDirListSearched);
        }
    }

    /**
     * Parses through a directory, and if the directory contains more
     * directories, then it calls itself to find out whether any of the files
     * in the second directory meet the requirements set up by the user. It can
     * account for wildcards in the filename.
     */
    private int findInFiles(String searchName, String searchText, boolean fileOnly,
                            boolean matchCase, boolean wholeWord,
                            boolean doSubDirs, int hits) {

        // Show which directory is being searched.
        Object[] args = { searchName };

        setSearchLabel(MessageFormat.format(sRes.getString("msg.SearchingString"), args));

        fDirListSearched.addElement(searchName);
        File file = new File(searchName);
        if (!file.exists() || !file.isDirectory()) {
            return 0;
        }

        QSortAlgorithm qsort = new QSortAlgorithm();
        int numHits = hits;
        String[] files = file.list();

        if (files != null) {

            // sort the names except on platform 0
            if (PlatformInfo.getPlatform() != 0) {
                qsort.sort(files);
            }

            // Stop looping when the user pushed the "cancel" button.
            for (int index = 0; index < files.length && !fInterruptFind; index++) {
                File tempFile = new File(searchName, files[index]);
                // The translated name is used for display and for the path handed to grepFile.
                // tempFile is built from the raw name so that isDirectory tests the real entry.
                String fileNameXlated = StringUtils.xlate(files[index]);
                String currentName = searchName + fSeparator + fileNameXlated;
                // Subdirectories are searched before the entry's own name is checked, and the
                // running count is threaded through the recursive call.
                if (doSubDirs) {
                    // recurse and check subdirs if checked.
                    if (tempFile.isDirectory()) {
                        numHits = findInFiles(currentName, searchText, false,
                                              matchCase, wholeWord, doSubDirs,
                                              numHits);
                    }
                }
                // OK. Is this a filename we're really after??
                String fNameString = (String) fFilesNamedCombo.getSelectedItem();

                if (!tempFile.isDirectory()) {
                    if (!fCaseCheckbox.isSelected()) {
                        // compare in lower case
                        if (fNameString != null) {
                            fNameString = fNameString.toLowerCase();
                        }
                    }

                    if (shouldGrepFile(fCaseCheckbox.isSelected() ? fileNameXlated : fileNameXlated.toLowerCase(), fNameString)) {
                        if (fFindFileNameOnly) {
                            String[] dirString = new String[] { fileNameXlated, tempFile.getPath(), "", "" };
                            fResultsPanel.addResult(dirString, false);
                            fNumHits++;
                            numHits++;
                        } else {
                            // A file counts once however many of its lines match. The per-line
                            // hits are added to fNumHits inside grepFile.
                            if (grepFile(currentName, searchText, matchCase, wholeWord) > 0) {
                                numHits++;
                            }
                        }
                    }
                }
            }
        }

        return numHits;

    }

    /**
     * Decides whether a file should be searched, based on the file name
     * pattern or, when there is none, on the selected file type.
     */
    private boolean shouldGrepFile(String fileNameXlated, String fNameString) {
        // we don't want to grep all files.. only certain file types
        //  filenames will be in the format: <name>.<extension>    m
        //  foo.m
        //   *.m
        //   foo*.m
        //   b*r.m
        //   *o*.m
        //   foo*
        //   foo*.e*

        String extension;
        boolean okFile = false;
        int currentOccurrence = 0;

        // no filename specified
        if (fNameString == null || fNameString.length() <= 0) {
            // With no name pattern, the extension starts at the first dot: "a.b.m" yields ".b.m",
            // and a name with no dot yields "".
            int dot = fileNameXlated.indexOf(".");
            extension = "";
            if (dot > -1) {
                extension = fileNameXlated.substring(dot, fileNameXlated.length());
            }
            okFile = isAnOkExt(extension);

            return okFile;
        }

        okFile = isFileNameAMatch(fileNameXlated, fNameString);

        return okFile;
    }

    /**
     * Matches one file name against the typed pattern. At most one "*" is allowed. A
     * pattern with a dot disables the file type combo, so isAnOkExt accepts any extension for such
     * patterns. Examples: "*.m" matches "foo.m"; "foo*.m" matches "foobar.m"; "*jj" matches
     * "abjj.txt"; "foo" matches "foo.anything" that passes the file type filter; "foo.m" needs the
     * exact full name.
     */
    private boolean isFileNameAMatch(String fileNameWithExt, String fNameString) {
        boolean goodFile = false;
        String fileNameOnly = fileNameWithExt;
        String extension = new String("");

        // Both the name and the extension split at the first dot, so "a.b.m" gives the name "a"
        // and the extension ".b.m".
        if (fileNameWithExt.indexOf(".") != -1) {
            fileNameOnly = fileNameWithExt.substring(0, fileNameWithExt.indexOf("."));
            extension = fileNameWithExt.substring(fileNameWithExt.indexOf("."), fileNameWithExt.length());
        }

        // 4 cases 
        //
        // 1. *.m     need to match ending, and /.m/ extension
        // 2. d*d*.m   also matches ddd*.m, should match only dd*.m.
        // 3. *jj       need to match ending, before the extension, and need any extension
        // 4. jj*jj*.dl  - need both to match subsequence,  and need ".dl" extension

        // check for cases

        int firstStar = fNameString.indexOf("*");
        int secondStar = -1;
        // With no star, firstStar + 1 is 0, so this lookup also returns -1 and the single-star
        // branches below are skipped.
        if (fNameString.length() >= firstStar + 1) {
            secondStar = fNameString.indexOf("*", firstStar + 1);
        }
        
        int starDot = fNameString.indexOf("*.");
        int dot = fNameString.indexOf(".");
        
        //a check for foobar.*
        if(fNameString.endsWith(".*") && secondStar == -1) {
            starDot = -1;
            dot = -1;
            firstStar = -1;
            fNameString = fNameString.substring(0, fNameString.indexOf(".*"));
            extension = "*";
        }

        // Setting fInterruptFind stops every search loop, so the dialog appears once and the
        // search ends with no further file checked.
        if(firstStar != -1 && secondStar != -1) {
            //not allowed to have more than one *
            Object[] o = new Object[0];
            MJOptionPane.showConfirmDialog(this, 
                    MessageFormat.format(sRes.getString("error.MultiWildcards"), o),
                    sRes.getString("title.FindFiles"),
                    MJOptionPane.DEFAULT_OPTION,
                    MJOptionPane.ERROR_MESSAGE);
            fInterruptFind = true;
        }
        //First, check for *.m and  *.* and ending  *.foo.m
        else if ((starDot == 0) && (starDot != -1) && (secondStar == -1)) {
            // take off the "*" and search for the rest at the end of the file name
            String shortName = fNameString.substring(1, fNameString.length());

            goodFile = fileNameWithExt.endsWith(shortName);
        }

        // cases 2 and 3
        else if (fNameString.startsWith("*")) {
            // spec is *jj  or *nar.*

            // take off the "*".
            String searchItem = fNameString.substring(firstStar + 1, fNameString.length());
            // need to match in filename
            if (fileNameOnly.endsWith(searchItem) || fileNameWithExt.endsWith(searchItem))
                goodFile = true;

            //check for correct extension
            if (goodFile == true) {
                goodFile = isAnOkExt(extension);
            }
        } else if (fNameString.endsWith("*") || (firstStar != -1 && firstStar < dot)) {
            // order is  *.foo or foo.*  (cases 4 and 5)
            if (fileNameOnly.startsWith(fNameString.substring(0, firstStar)))
                goodFile = true;
            // we are going to also support  *.foo.*
            if (goodFile == true && isAnOkExt(extension)) {
                // check extension
                // take everything after the starpos.
                goodFile = fileNameWithExt.endsWith(fNameString.substring(firstStar + 1, fNameString.length()));
            } else {
                goodFile = false;
            }
        }
        // case 1, 3
        else if (firstStar == -1 && dot == -1) {
            if (fileNameOnly.equals(fNameString)) {
                if (isAnOkExt(extension)) { // match just the filename... anything goes.
                    goodFile = true;
                }
            }
        } else if (firstStar == -1 && dot != -1) {
            if (fileNameWithExt.equals(fNameString)) {
                goodFile = true;
            }
        }

        return goodFile;
    }

    /**
     * Entries in the file type combo are expected in "*.ext" form. The first character is dropped,
     * so "*.m" filters on ".m", and a plain "*" accepts every extension.
     */
    private boolean isAnOkExt(String extension) {

        // if the combo is disabled, every file type is accepted
        if (!fFileTypeCombo.isEnabled())
            return true;

        // check extension
        // does the extension the fFileTypeCombo say we can look at?
        String selectedType = (String) fFileTypeCombo.getSelectedItem();
        if (selectedType == null || selectedType.length() == 0)
            return true;

        // take off the *.
        String filterExt = selectedType.substring(1, selectedType.length());

        if (selectedType.equals("*"))
            return true;
        else
            return extension.equals(filterExt);
    }

    /**
     * Sets the string in the label at the edge of the table.
     */
    private void setResultsLabel(String msg, Vector dirListSearched) {
        if (SwingUtilities.isEventDispatchThread()) {
            fResultsPanel.getResultsLabel().setText(msg);
            fResultsPanel.getResultsLabel().setToolTipText(msg);
        } else {
            SwingUtilities.invokeLater(new SetResultsMsg(msg));
            SwingUtilities.invokeLater(new SetResultsTooltip(msg));
        }
        // These two run on the calling thread. Only the label text and tooltip are posted to the
        // event thread, in that order.
        fResultsPanel.setSpinnerList(dirListSearched);
        fResultsPanel.getDirPanel().setVisible(true);
    }

    /**
     * Sets the string in the label while the search is running.
     */
    private void setSearchLabel(String msg) {
        // Progress messages are dropped until a results panel exists.
        if (fResultsPanel == null || fResultsPanel.getResultsLabel() == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            fResultsPanel.getResultsLabel().setText(msg);
        } else {
            SwingUtilities.invokeLater(new SetResultsMsg(msg));
        }
    }

    /**
     * Adds a search panel to the tabbed pane, replacing the empty panel on
     * the first search.
     */
    final void addNewSearchPanel(FindResultsPanel panel) {
        String nameString = null;

        //its the first find after removing all tabs or first find after find files is opened.
        if (fEmptyPanel != null) {
            fRightPanel.remove(fEmptyPanel);
            fEmptyPanel = null;
            fRightPanel.add(fTabbedPane);
            fXButton.setEnabled(true);
            fXButton.setDefaultCapable(false);
            fHelpButton.setNextFocusableComponent(fXButton);

            if (fOptionsPanel.isShowing()) {
                fSearchOptionsLabel.setNextFocusableComponent(fFileTypeCombo);
            } else {
                fSearchOptionsLabel.setNextFocusableComponent(fTabbedPane);
            }

            fRestoreButton.setNextFocusableComponent(fTabbedPane);
        }

        // make sure the tab will have something in it
        if (fFindString != null && fFindString.length() > 0) {
            nameString = formatTabString(fFindString);
        } else {
            nameString = formatTabString(fNameString);
        }
        panel.setName("ResultsPanel:" + nameString.trim());
        panel.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsPanel") + " " + fFindString);
        fTabbedPane.add(nameString, panel);
        fTabbedPane.setBorder(BorderFactory.createEmptyBorder());
        fTabbedPane.setSelectedIndex(fTabbedPane.getTabCount() - 1);
        panel.setTableRowHeight(sTextFont);
    }

    private class SetFindButtonAction implements Runnable {
        FindAction fAction;

        private boolean fAborted;

        public SetFindButtonAction(FindAction action, boolean abort) {
            fAction = action;
            fAborted = abort;
        }

        public void run() {
            fFindButton.setAction(fAction);
            if (fAborted) {
                setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
            }

        }

    }
    /**
     * Set the tooltip for the results label out on the EDT.
     */
    private class SetResultsTooltip implements Runnable {
        String fLabel;

        public SetResultsTooltip(String label) {
            fLabel = label;
        }

        public void run() {
            fResultsPanel.getResultsLabel().setToolTipText(fLabel);
        }
    }

    /**
     * Sets the results label out on the EDT.
     */
    private class SetResultsMsg implements Runnable {
        String fLabel;

        public SetResultsMsg(String label) {
            fLabel = label;
        }

        public void run() {
            fResultsPanel.getResultsLabel().setText(fLabel);
        }
    }

    /**
     * Static utility method returns the pathname checkbox static
     */
    static MyCheckbox getPathnamesCheckbox() {
        return sPathnamesCheckbox;
    }

    /**
     * Static utility method called by results panels to see if they should show
     * full pathnames in their tables.
     */
    static boolean isShowingFullPathnames() {
        return getPathnamesCheckbox().isSelected();
    }

    private void showFullPathnames(boolean showFullPathnames) {
        for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
            // Every tab is expected to hold a FindResultsPanel.
            FindResultsPanel resultsPanel = (FindResultsPanel) fTabbedPane.getComponent(i);
            resultsPanel.showFullPathnames(showFullPathnames);
        }
    }

    /**
     * Returns the number of lines in a file that contain the search text.
     */
    private int grepFile(String filename, String searchText, boolean matchCase, boolean wholeWord) {
        // open the file and compare each line position by position with the search text.

        int numHits = 0;
        boolean match;
        File file = new File(filename);
        String fileNameXlated = file.getName();
        BufferedReader reader = null;
        String line;
        String stringToFind = searchText;
        int stringToFindLength = stringToFind.length();

        int outNum = 1;
        int pos;
        int currentPos;
        String substring;

        // A file that cannot be opened leaves reader null, so the file simply yields 0 hits with
        // no message.
        try {
            reader = new BufferedReader(new FileReader(filename));
        } catch (FileNotFoundException e) {
        }

        try {
            if (reader != null) {
                line = reader.readLine();

                while (line != null && fInterruptFind == false) {
                    // check each line for occurrence of the string, matching case,
                    // and for whole words only, if we're supposed to.
                    match = false;
                    pos = 0;
                    int lineLen = line.length();
                    // The last start position is where the text still fits: a 10-character line
                    // and a 3-character search text try pos 0 through 7.
                    while (!match && (pos < (lineLen - stringToFindLength + 1))) {
                        // look to see if there is a match.
                        match = line.regionMatches(!matchCase, pos, stringToFind, 0, stringToFindLength);

                        if (match) {
                            if (wholeWord) {
                                // The whole-word test is made on the line as a whole, not at pos.
                                // A failed test keeps scanning from the next position.
                                match = StringUtils.isWholeWord(line, stringToFind);
                            }
                        }
                        // advance...
                        if (!match) {
                            pos++;
                        } else {
                            // Only the displayed copy of the line is cut to 200 characters. The
                            // line number and hit count are unaffected.
                            if (line.length() > 200) {
                                line = line.substring(0, 200);
                            }

                            //add
                            String[] findItem = new String[] { fileNameXlated, filename,
                                                               Integer.toString(outNum), line };

                            fResultsPanel.addResult(findItem, false);
                            fNumHits++;
                            numHits++;
                        }
                    }
                    // Don't hold up if we have a find interruption coming.
                    if (fInterruptFind) {
                        break;
                    }

                    outNum = outNum + 1;
                    line = reader.readLine();
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return numHits;
    }

    /**
     * Activates a message dialog when it is necessary to inform the user of
     * some condition.
     */
    private void alertUser(String message) {
        MJOptionPane.showConfirmDialog(this, message, sRes.getString("title.FindFiles"),
                                       MJOptionPane.DEFAULT_OPTION, MJOptionPane.ERROR_MESSAGE);
    }

    /**
     * Halts an active search.
     */
    private void stopSearch() {
        fInterruptFind = true;
    }

    private void abortFind() {
        sFindFiles.setCursor(Cursor.getDefaultCursor());
        fThreadInProgress = false;
        if (SwingUtilities.isEventDispatchThread()) {
            fFindButton.setAction(fStartFindAction);
            setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
        } else {
            SwingUtilities.invokeLater(new SetFindButtonAction(fStartFindAction, true));
        }
    }

    /**
     * Verifies that there is something to search for and somewhere to search,
     * then starts the search thread, asking MATLAB for its current directory
     * first when needed.
     */

    private void doFind() {

        fNumHits = 0;
        fNameString = fFilesNamedCombo.getEditor().getItem().toString();
        fFindString = fFilesContainingCombo.getEditor().getItem().toString();

        if (fNameString != null) {
            if (!fCaseCheckbox.isSelected()) {
                fNameString = fNameString.toLowerCase();
            }
        }

        // Make sure that something was entered in at least one field.
        if ((fFindString == null || (fFindString.length() == 0)) && (fNameString == null || (fNameString.length() == 0))) {
            // The Find button was already switched to Stop by FindAction, so it is switched back
            // before the alert.
            fFindButton.setAction(fStartFindAction);
            alertUser(sRes.getString("error.NothingToSearch"));
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            return;
        }
        // add items found in the combos into their substructure.

        updateComboboxes();

        String lookin = (String) sLookinCombo.getSelectedItem();
        // Check for consistency here. if you're searching all open files and there are none,
        // exit stage left..
        if ((lookin.equals(sRes.getString("filter.EditorAllOpenFiles")) || lookin.equals(sRes.getString("filter.EditorCurrentFile"))) && MLEditorServices.builtinGetOpenDocumentNames().length == 0) {
            fFindButton.setAction(fStartFindAction);
            alertUser(sRes.getString("error.NoOpenEditorFiles"));
            removeEditorOptions();
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            return;
        }
        // check the current matlab working directory if necessary
        if ((sLookinCombo.getSelectedItem()).equals(sRes.getString("filter.CurrentDirectory"))) {
            fMatlab.eval("cd", new CwdCallback());
            return;
        }

        // if you're looking in the current file and Matlab isn't running, streak through.
        else if ((sLookinCombo.getSelectedItem()).equals(sRes.getString("filter.EditorCurrentFile")) && Matlab
                .isMatlabAvailable()) {
            fMatlab.eval("cd", new CwdCallback());
            return;
        }

        // No need for the same thread in progress...
        if (fThreadInProgress) {
            return;
        }
        fThreadInProgress = true;
        fFindThread = new FindInFilesThread(this, fFindString);
        fFindThread.start();
    }

    class CwdCallback implements CompletionObserver {
        int fReplyType; //what kind of reply -- output, error, completion, etc.

        /**
         * Constructor
         */
        public CwdCallback() {
        }

        /**
         * Is called to observe the completion of a command.
         * 
         * @param replyType type of reply, see MatlabTypes
         * @param result result object to be used by completion function.
         */
        public void completed(int replyType, Object result) {
            // The reply is the printed output of "cd". trim drops the surrounding whitespace
            // before the text is used as a path.
            if (fThreadInProgress) {
                return;
            }
            fThreadInProgress = true;
            String dir = (String) result;
            dir = dir.trim();
            fCurrentMatlabDir = dir;
            fFindThread = new FindInFilesThread(FindFiles.this, fFindString);
            fFindThread.start();
        }
    }

    /**
     * Formats the tabstring so that it's a nice size.
     */
    private String formatTabString(String s) {
        String tabString = s;
        if (s.length() > 12) {
            tabString = s.substring(0, 10) + "...";
        }
        if (s.length() <= 12) {
            while (tabString.length() <= 12) {
                tabString = tabString + " ";
            }
            return tabString;
        }
        return tabString;
    }

    /**
     * Closes the window, stops a running search and saves the options.
     */
    private void closeWindow() {
        // The search is stopped first so the thread ends its loops before the tabs it writes to
        // are removed.
        if (fFindThread != null && fThreadInProgress) {
            stopSearch();
        }

        saveOptions();
        setVisible(false);
        removeAllTabs();
        clearText();
        MLEditorServices.builtinRemoveFileListener(sFindFiles, null);
    }

    /**
     * Save the state of options checkboxes and JComboBoxes
     */
    private void saveOptions() {
        Prefs.setBooleanPref(PREF_MATCH_CASE, fCaseCheckbox.isSelected());
        String searchType = (String) fSearchTypeCombo.getSelectedItem();
        Prefs.setBooleanPref(PREF_WHOLE_WORD,
                             searchType.equals(sRes.getString("searchType.MatchWholeWord")));
        Prefs.setBooleanPref(PREF_SUBDIRS, fSubDirCheckbox.isSelected());
    }

    /**
     * Clears the text areas in the interface dialog box.
     */
    private void clearText() {
        fFilesContainingCombo.setSelectedItem(new String(""));
        fFilesNamedCombo.setSelectedItem(new String(""));
    }

    /**
     * Remove the tab that is associated with the X button.
     */
    private void removeCurrentTab() {
        if (fTabbedPane.getTabCount() > 0) {
            int currentIndex = fTabbedPane.getSelectedIndex();
            fTabbedPane.remove(currentIndex);

            // Removing the last tab puts back an empty placeholder panel, disables the close-tab
            // button and restores the focus order for the no-results layout.
            if (fTabbedPane.getTabCount() == 0) {
                fRightPanel.remove(fTabbedPane);
                fEmptyPanel = new FindResultsPanel(false);
                fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);
                fXButton.setEnabled(false);
                fHelpButton.setNextFocusableComponent(fFilesNamedCombo);

                if (fOptionsPanel.isShowing()) {
                    fSearchOptionsLabel.setNextFocusableComponent(fFileTypeCombo);
                } else {
                    fSearchOptionsLabel.setNextFocusableComponent(fCloseButton);
                }

                fRestoreButton.setNextFocusableComponent(fCloseButton);
            }
        }
    }

    /**
     * Each call removes the currently selected tab, so the loop index only counts how many
     * removals to make.
     */
    private void removeAllTabs() {
        for (int i = fTabbedPane.getTabCount() - 1; i >= 0; i--) {
            removeCurrentTab();
        }
    }

    /**
     * Resets all user interface elements in the dialog box.
     */
    private void restoreDefaults() {
        clearText();
        fSearchTypeCombo.setSelectedIndex(0);
        fFileTypeCombo.setSelectedIndex(0);
        fCaseCheckbox.setSelected(false);
        // The tables are refreshed only when the pathname setting actually changes.
        if (sPathnamesCheckbox.isSelected()) {
            sPathnamesCheckbox.setSelected(false);
            showFullPathnames(false);
        }

        sLookinCombo.setSelectedIndex(0);
        fSubDirCheckbox.setSelected(false);
    }

    /**
     * Tab through the currently visible result panels
     */
    static void tabResults(boolean goingTabForward) {
        int tabCount = sFindFiles.fTabbedPane.getTabCount();
        if (tabCount > 0) {
            int index = sFindFiles.fTabbedPane.getSelectedIndex();
            if (goingTabForward) {
                if (index < tabCount - 1) {
                    sFindFiles.fTabbedPane.setSelectedIndex(index + 1);
                } else {
                    sFindFiles.fCloseButton.requestFocus();
                }
            } else {// going backward
                if (index > 0) {
                    FindFiles.sFindFiles.fTabbedPane.setSelectedIndex(index - 1);
                } else {
                    if (sFindFiles.fOptionsPanel.isShowing()) {
                        sFindFiles.fRestoreButton.requestFocus();
                    } else {
                        sFindFiles.fSearchOptionsLabel.requestFocus();
                    }
                }
            }
        } else { //no tabs
            if (goingTabForward) {
                sFindFiles.fCloseButton.requestFocus();
            } else {//going back
                if (sFindFiles.fOptionsPanel.isShowing()) {
                    sFindFiles.fRestoreButton.requestFocus();
                } else {
                    sFindFiles.fSearchOptionsLabel.requestFocus();

                }
            }
        }
    }

    /**
     * The entered texts move to the top of their lists. A new file type is appended to its list
     * instead.
     */
    private void updateComboboxes() {
        // Move the entered texts to the top of their combo lists.
        String value = fFilesContainingCombo.getEditor().getItem().toString();
        if (value != null && value.length() > 0) {
            setComboboxText(value, fFilesContainingCombo);
        }
        value = fFilesNamedCombo.getEditor().getItem().toString();
        if (value != null && value.length() > 0) {
            setComboboxText(value, fFilesNamedCombo);
        }
        //do the filetype combo too
        String typeValue = fFileTypeCombo.getEditor().getItem().toString();
        if (getComboIndex(typeValue, fFileTypeCombo) == -1) {
            fFileTypeCombo.addItem(typeValue);
        }
    }

    /**
     * Puts the value at the top of the combo box list and selects it,
     * removing an earlier copy of it.
     */
    private void setComboboxText(String value, MJComboBox combo) {
        int index = getComboIndex(value, combo);
        if (index != -1) {
            combo.removeItemAt(index);
            combo.insertItemAt(value, 0);
            combo.setSelectedIndex(0);
        } else {
            combo.insertItemAt(value, 0);
            combo.setSelectedIndex(0);
        }
    }

    /**
     * Returns the index of the item in the combo box, or -1.
     */
    private static int getComboIndex(String item, MJComboBox combo) {
        int returnValue = -1;
        int numElements = combo.getItemCount();
        String currentString = null;
        for (int i = 0; i < numElements; i++) {
            currentString = (String) combo.getItemAt(i);
            if (currentString.equals(item)) {
                returnValue = i;
            }
        }
        return returnValue;
    }

    static RemoveTabAction getRemoveTabAction() {
        return sRemoveTabAction;
    }

    public static void setEditorFilename(String filename) {
        fCurrentEditorFile = filename;
    }

    public void fileChanged(FileEvent e) {
    }

    public void fileClosed(FileEvent e) {
        this.removeEditorOptions();
    }

    public void fileDeleted(FileEvent e) {
    }

    public void fileOpened(FileEvent e) {
        addEditorToLookin();
    }

    public void fileRenamed(FileEvent e) {
    }

    public void fileSaved(FileEvent e) {
    }

    /**
     * Both editor entries are added together at positions 1 and 2, right after the first entry.
     * They are added only if missing and at least one document is open.
     */
    private static void addEditorToLookin() {
        if (SwingUtilities.isEventDispatchThread()) {
            int index = getComboIndex(sRes.getString("filter.EditorCurrentFile"), sLookinCombo);
            if (MLEditorServices.builtinGetNumOpenDocuments() > 0 && index == -1) {
                sLookinCombo.insertItemAt(sRes.getString("filter.EditorCurrentFile"), 1);
                sLookinCombo.insertItemAt(sRes.getString("filter.EditorAllOpenFiles"), 2);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addEditorToLookin();
                }
            });
        }

    }

    /**
     * Add the lookin item to the combobox on the EDT.
     */
    private void addItemToLookInComboOnEventThread(String item) {
        if (SwingUtilities.isEventDispatchThread()) {
            if (getComboIndex(item, sLookinCombo) == -1) {
                sLookinCombo.addItem(item);
            }
        } else {
            SwingUtilities.invokeLater(new SetComboItemInLookin(item));
        }

    }

    /**
     * Class to move setting the combobox value out on the event dispatch thread.
     */
    private class SetComboItemInLookin implements Runnable {
        private String fLookinComboLabel;

        public SetComboItemInLookin(String label) {
            fLookinComboLabel = label;
        }

        public void run() {
            if (getComboIndex(fLookinComboLabel, sLookinCombo) == -1) {
                sLookinCombo.addItem(fLookinComboLabel);
            }
        }

    }

    /**
     * The editor entries are removed only once no document is open. Each is looked up separately
     * because the first removal shifts the indexes.
     */
    private void removeEditorOptions() {

        if (SwingUtilities.isEventDispatchThread()) {
            int index = 0;
            if (MLEditorServices.builtinGetNumOpenDocuments() == 0) {
                //get rid of these options
                index = getComboIndex(sRes.getString("filter.EditorCurrentFile"), sLookinCombo);
                if (index > -1) {
                    sLookinCombo.removeItemAt(index);
                }
                index = getComboIndex(sRes.getString("filter.EditorAllOpenFiles"), sLookinCombo);
                if (index > -1) {
                    sLookinCombo.removeItemAt(index);
                }
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeEditorOptions();
                }
            });
        }
    }

    ///////////////////////////////////////////////////
    // inner classes
    ///////////////////////////////////////////////////

    //////////////////////////////////////////////////
    // inner class to listen for item changes on the Finding file combo box
    private class MyItemChangedListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            checkFileTypeComboEnabledState();
        }
    }

    /**
     * A dot in the name field means it names an extension itself, so the file type filter is
     * disabled.
     */
    private void checkFileTypeComboEnabledState() {
        //if there is a dot in the file items, then disable the combo.
        String stringToSearch = fFilesNamedCombo.getEditor().getItem().toString();
        if (stringToSearch != null && stringToSearch.indexOf(".") != -1) {
            if (fFileTypeCombo != null) {
                fFileTypeCombo.setEnabled(false);
                fFileTypeLabel.setEnabled(false);
            }
        } else if (fFileTypeCombo != null) { //only enable it if it isn't null
            fFileTypeCombo.setEnabled(true);
            fFileTypeLabel.setEnabled(true);
        }
    }

    /////////
    ///
    private static class FileNameKeyListener extends KeyAdapter {

        private final FindFiles owner;

        private FileNameKeyListener(FindFiles owner) {
            this.owner = owner;
        }

        public void keyPressed(KeyEvent e) {
            //handle the enter key for find_action
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Enter in any of the text fields acts like pressing Find.
                owner.fStartFindAction.actionPerformed(new ActionEvent(this, FIND_ACTION, "the event"));
            }
        }

        /**
         * Re-checked on every key release so the file type combo follows the name as it is typed.
         */
        public void keyReleased(KeyEvent e) {
            owner.checkFileTypeComboEnabledState();
        }
    }

    // Closes the window, which also stops a running search.
    private static class WindowCloseListener extends WindowAdapter {
        private final FindFiles owner;

        private WindowCloseListener(FindFiles owner) {
            this.owner = owner;
        }

        public void windowClosing(WindowEvent e) {
            owner.closeWindow();
        }
    }

    private class LookinListener implements ItemListener {
        /**
         * Allow user to browse for directories.
         */
        public void itemStateChanged(ItemEvent e) {
            String item = (String) sLookinCombo.getSelectedItem();
            // "Browse..." is deselected before the chooser opens, so it never stays the Look in
            // value.
            if (e.getStateChange() == ItemEvent.SELECTED && item.equals(sRes.getString("filter.Browse"))) {
                // Bring up the standard directory chooser.
                sLookinCombo.setSelectedIndex(0);
                MJFolderChooser.browseForFolder(sFindFiles, sRes.getString("msg.ChooseFolder"), new FolderChooserListener());
            }
        }
    }

    private class FolderChooserListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            // A chosen folder is added only once. New entries go to the end of the list.
            if (getComboIndex(command, sLookinCombo) == -1) {
                sLookinCombo.addItem(command);
            }
            sLookinCombo.setSelectedIndex(getComboIndex(command, sLookinCombo));
        }
    }

    /**
     * Event listener class for the checkbox that shows full pathnames in the
     * result tables. We need this listener to dispatch the event to the results
     * panels when we use the mnemonic.
     */
    class ShowPathnamesListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            //We need this so that we can handle the mnemonic: when the
            //showfullpathnames checkbox is toggled by its mnemonic,
            //this listener is notified.
            boolean isSelected = FindFiles.sPathnamesCheckbox.isSelected();
            showFullPathnames(isSelected);
        }
    }

    // Event handling listener that listens for user action of the
    // "Close" button. Closes the window.
    static class CloseAction extends AbstractAction {

        private final FindFiles owner;

        public CloseAction(FindFiles owner) {
            super(sRes.getString("button.Close"));
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent evt) {
            owner.closeWindow();
        }
    }

    // Event handling listener that listens for user action of the
    // "Stop" button. All it does is halt the search.
    static class StopAction extends AbstractAction {

        private final FindFiles owner;

        public StopAction(FindFiles owner) {
            super(sRes.getString("button.StopFind"));
            this.owner = owner;
        }

        /**
         * Only the flag is set. The search thread ends at its next check of fInterruptFind.
         */
        public void actionPerformed(ActionEvent evt) {
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            owner.stopSearch();
            owner.fFindButton.setAction(owner.fStartFindAction);
        }
    }

    // Action that shows the help topic.
    static class HelpAction extends AbstractAction {

        private final FindFiles owner;

        public HelpAction(FindFiles owner) {
            super(sRes.getString("button.Help"));
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent evt) {
            String helpFile = MLHelpServices.getMapfileName("matlab", "matlab_env");
            MLHelpServices.displayTopic(helpFile, "findfiles");
        }
    }

    // Action that clears the text fields.
    static class ClearAction extends AbstractAction {

        private final FindFiles owner;

        public ClearAction(FindFiles owner) {
            super(sRes.getString("button.Clear"));
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent evt) {
            owner.clearText();
        }
    }

    // Action that restores the default settings.
    static class RestoreAction extends AbstractAction {

        private final FindFiles owner;

        public RestoreAction(FindFiles owner) {
            super(sRes.getString("button.Restore"));
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent evt) {
            owner.restoreDefaults();
        }
    }

    // Event handling listener that listens for user action of the
    // "find" button. Forwards the Find call into the Find object for processing.
    static class FindAction extends AbstractAction {
        private final FindFiles owner;

        public FindAction(FindFiles owner) {
            super(sRes.getString("button.Find"));
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent evt) {
            // Do Find in all Files here
            sFindFiles.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            owner.fFindButton.setAction(owner.fStopFindAction);
            owner.doFind();
        }
    }

    // Action for removing the selected tab
    static class RemoveTabAction extends MJAbstractAction {
        private final FindFiles owner;

        public RemoveTabAction(FindFiles owner) {
            this.owner = owner;
            setButtonOnlyIcon(new ImageIcon(sFindFiles.getClass().getResource("/com/mathworks/mwswing/resources/closebox.gif")));
            setTip(sRes.getString("button.ClosePanel"));
        }

        public void actionPerformed(ActionEvent evt) {
            owner.removeCurrentTab();
        }
    }

    // Local action for showing open advanced options button
    private static class AdvancedOptionsAction extends MJAbstractAction {
        private final FindFiles owner;

        public AdvancedOptionsAction(FindFiles owner) {
            super(sRes.getString("button.OpenOptions"));
            this.owner = owner;
            super.setTip(sRes.getString("button.OpenOptionsTip"));
        }

        public void actionPerformed(ActionEvent evt) {
            // The button text tells which state the options panel is in, so the text and the panel
            // toggle together.
            if (owner.fSearchOptionsLabel.getText().equals(sRes.getString("button.OpenOptions"))) {
                owner.fLeftPanel.add(owner.fOptionsPanel, BorderLayout.SOUTH);
                owner.fSearchOptionsLabel.setText(sRes.getString("button.CloseOptions"));
                this.setTip(sRes.getString("button.CloseOptionsTip"));
                owner.fLeftPanel.repaint();
                owner.fSearchOptionsLabel.setNextFocusableComponent(owner.fFileTypeCombo);
            } else {
                owner.fLeftPanel.remove(owner.fOptionsPanel);
                owner.fSearchOptionsLabel.setText(sRes.getString("button.OpenOptions"));
                this.setTip(sRes.getString("button.OpenOptionsTip"));
                owner.fLeftPanel.repaint();
                owner.fSearchOptionsLabel.setNextFocusableComponent(owner.fCloseButton);
            }
        }
    }

    // Checkbox that exposes fireStateChanged.
    static class MyCheckbox extends MJCheckBox {
        private final FindFiles owner;

        public MyCheckbox(FindFiles owner, String label) {
            super(label);
            this.owner = owner;
        }

        /**
         * Widens fireStateChanged to public so it can be called from outside the checkbox.
         */
        public void fireStateChanged() {
            super.fireStateChanged();
        }
    }

    private class FindColorListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            if (e.getPrefKey().equals("ColorsText")) {
                setTextColor();
            } else if (e.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }
    }

    /**
     * Sets the background color on the results tables. Also sets the background
     * color of the FindResultsPanel so that the viewport of the scrollpane
     * containing the table will show the background color if there aren't
     * enough rows to fill the extent.
     */
    private void setBackgroundColor() {
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        //update the current results panel

        if (fResultsPanel != null) {
            fResultsPanel.setBackgroundColor(sBackgroundColor);
        }
        if (fEmptyPanel != null) {
            fEmptyPanel.setBackgroundColor(sBackgroundColor);
        }
        // update the currently open tabs
        int current = fTabbedPane.getComponentCount();
        for (int i = 0; i < current; i++) {
            FindResultsPanel panel = (FindResultsPanel) fTabbedPane.getComponentAt(i);
            panel.setBackgroundColor(sBackgroundColor);
        }
    }

    private void setTableFont(Font f) {
        // update the currently open tabs
        int current = fTabbedPane.getComponentCount();
        for (int i = 0; i < current; i++) {
            FindResultsPanel panel = (FindResultsPanel) fTabbedPane.getComponentAt(i);
            panel.setTableRowHeight(f);
        }
    }

    /**
     * Static utility method returns the background color for the results
     * tables.
     */
    static Color getBackgroundColor() {
        return sBackgroundColor;
    }

    /**
     * Static utility method returns the text color for the results
     * tables.
     */
    static Color getTextColor() {
        return sForegroundColor;
    }

    /**
     * Retrieves the text color set in Preferences and sets the foreground
     * color of the results tables.
     */
    private void setTextColor() {
        sForegroundColor = ColorPrefs.getTextColor();
        int current = fTabbedPane.getComponentCount();
        // update the currently open tabs
        for (int i = 0; i < current; i++) {
            FindResultsPanel panel = (FindResultsPanel) fTabbedPane.getComponentAt(i);
            panel.setForegroundColor(sForegroundColor);
        }
    }

    /**
     * Static for accessing currently selected Font by instances of FindFiles.
     */
    static Font getTextFont() {
        return sTextFont;
    }

    private class MyFontListener implements FontListener {
        public void fontChanged(Font newFont) {
            sTextFont = newFont;
            setTableFont(sTextFont);
        }
    }

}
