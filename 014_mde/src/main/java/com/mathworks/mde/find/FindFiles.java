/*
 * Shows a Swing frame that searches files by name and by contents across the MATLAB current
 * folder, the MATLAB path, open editor documents, project folders or user-chosen folders, and
 * lists the hits in one tab per search. The static invoke methods create or reuse the frame held
 * in sFindFiles and do their work on the event thread. FindAction saves the options and calls
 * doFind(), which snapshots the inputs and starts a FindInFilesThread, either directly or from
 * CwdCallback once MATLAB reports its current folder. The worker turns the lookin choice into
 * folders or files, walks them with findInFiles, filters names through shouldGrepFile,
 * isFileNameAMatch and isAnOkExt, reads contents through Grep, and adds rows to the current
 * FindResultsPanel. The worker and the event thread share fInterruptFind, fThreadInProgress,
 * fNumHits and fResultsPanel, and the worker posts its label, button and tab changes with
 * invokeLater.
 */
package com.mathworks.mde.find;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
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
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;
import javax.swing.text.MaskFormatter;

//
// Class:       FindFiles
//
// Description: Methods and variables related to the Multi-File Find UI, including
//                the code for finding the files.
//
// Dependency:  Depends on FindResultsPanel
//
//

public class FindFiles extends MJFrame implements FileListener
{

    /**
     * All labels, messages and lookin entry texts come from this bundle, so the static lookin
     * labels below are resolved once, when the class loads, in the current locale.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");

    //Variables to be used for checking the state of the frame
    public static final int FIND_ACTION         = 1;
    public static final int REPLACE_ACTION      = 2;
    public static final int REPLACE_ALL_ACTION  = 3;
    public static final int STOP_ACTION         = 4;
    public static final int CLOSE_ACTION        = 5;
    public static final int FIND_BACK_ACTION    = 6;

    //Variables for setting match case state
    public static final int MATCH_CASE      = 1;
    /**
     * Together with MATCH_CASE these flags are distinct powers of two, so they can be OR'ed into
     * one int and tested bit by bit; for example MATCH_CASE | WHOLE_WORD gives 5.
     */
    public static final int WRAP_AROUND     = 2;
    public static final int WHOLE_WORD      = 4;
    public static final int REVERSE         = 8;

    // Entries in lookin combo.
    public static String CURRENT_DIRECTORY = sRes.getString("filter.CurrentDirectory");
    public static String EDITOR_CURRENT_FILE = sRes.getString("filter.EditorCurrentFile");
    public static String EDITOR_ALL_OPEN_FILES = sRes.getString("filter.EditorAllOpenFiles");
    public static String MATLAB_PATH = sRes.getString("filter.EntireMATLABPath");
    public static String PROJECT = sRes.getString("filter.CurrentProject");
    /**
     * Label of the lookin entry that opens a folder chooser instead of naming a place to search;
     * lookinEvent and FileNameKeyListener compare the selection against this text.
     */
    private static String BROWSE = sRes.getString("filter.Browse");

    // Prefs
    protected static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    protected static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    protected static final String PREF_SUBDIRS = "ReplaceSubdirs";
    private static final String MAX_TABS = "MaxTabs";
    private static final String FIND_PREFS = "FindFiles";



    //
    // Pointer to "this", to be able to allow only one instance of this class
    //

    static FindFiles sFindFiles;

    private static String      sTITLE;
    private static MyCheckbox  sPathnamesCheckbox;
    private static String      fCurrentEditorFile;
    /**
     * Static so the static invoke and adjust methods can reach it. Its entries are the fixed
     * sources added in the constructor, an optional project entry, the Browse entry and the
     * remembered user folders, and FindInFilesThread.run maps the selected text to the folders or
     * files to search.
     */
    private static MJComboBox  sLookinCombo;

    /**
     * Kept static so result panels can read them through getBackgroundColor and getTextColor;
     * setBackgroundColor and setTextColor refresh them when the color preferences change.
     */
    private static Color sBackgroundColor = Color.white;
    private static Color sForegroundColor = Color.black;
    private static Font sTextFont;

    //
    // find/replace all
    //

    private MJComboBox  fFilesNamedCombo;
    private MJComboBox  fFilesContainingCombo;

    private MJCheckBox  fSubDirCheckbox;
    private MJCheckBox  fCaseCheckbox;
    private MJComboBox  fFileTypeCombo;
    private MJComboBox  fSearchTypeCombo;
    private MJLabel     fFileTypeLabel;
    private MJTabbedPane fTabbedPane;
    private Matlab      fMatlab;

    /**
     * Panel of the most recent search. The worker adds rows to it, and the label, color and focus
     * code act on it rather than on whichever tab is selected.
     */
    private FindResultsPanel fResultsPanel;
    private MJPanel fRightPanel;
    //Empty results panel that will take the place of the
    //results panel upon initialization and whenever the last tab is closed
    private FindResultsPanel fEmptyPanel;
    private MJPanel fOptionsPanel;
    private MJPanel fLeftPanel;

    private MJButton fXButton;
    private MJButton fFindButton;
    private MJButton fCloseButton;
    private MJButton fCloseAllButton;
    private MJButton fHelpButton;
    private MJButton fClearTextButton;
    /**
     * The Find button swaps between these two actions: FindAction installs the stop action while a
     * search runs, and StopAction, abortFind and SetFindButtonAction put the start action back.
     * FileNameKeyListener compares the button's action with fStartFindAction to tell whether a
     * search is running.
     */
    private StopAction fStopFindAction;
    private FindAction fStartFindAction;

    private MJCheckBox fExcludeExtCheck;
    private MJButton fEditExtButton;

    private MJCheckBox fFileSizeCheck;
    private MJFormattedTextField fFileSizeLimitField;
    private MJLabel    fFileSizeLimitLabel;

    /**
     * Static so getRemoveTabAction can hand the close-tab action to other classes in the package.
     */
    private static RemoveTabAction sRemoveTabAction;

    /**
     * Matched lines, or matched files in a name-only search, for the current search; doFind()
     * resets it and the final results message reports it.
     */
    private int fNumHits;
    /**
     * Read from the FindFilesMaxTabs preference with a default of 10; addNewSearchPanel drops the
     * oldest tab once this many exist.
     */
    private int fMaxTabs;  // total number of visible tabs to use


    //
    // find in files variables
    //
    private FindInFilesThread fFindThread;

    /**
     * Set at the start of FindInFilesThread.run and cleared at its end or by abortFind; doFind()
     * and CwdCallback do not start a second worker while it is true.
     */
    private boolean fThreadInProgress = false;
    /**
     * Cancel flag polled by the worker's loops. stopSearch and a filter with two wildcards set it,
     * and FindAction clears it before each search.
     */
    private boolean fInterruptFind = false;

    /**
     * Holds the Find what text when doFind() starts; FindInFilesThread.doFind rewrites it in place
     * into an escaped, optionally word-bounded regular expression.
     */
    private String fFindString;
    /**
     * Source of the tab title; it starts as the Find what text and falls back to the name filter
     * when that is empty.
     */
    private String fTabString;
    /**
     * Files named filter for the search: lowercased when Match case is off, and replaced by the
     * file type text when no name is given and the type is not all files.
     */
    private String fNameString;
    /**
     * Set by CwdCallback from MATLAB's reply; used for the current directory entry and for an
     * untitled editor file.
     */
    private String fCurrentMatlabDir;
    private String fSeparator = File.separator;

    /**
     * Index of the last accepted lookin entry; lookinEvent and LookinFocusAdapter put it back when
     * the box is left empty.
     */
    private int fLookinCurrentItem;  // for checking vetoed state
    /**
     * Index of the last accepted file type entry, used the same way when the file type box is
     * emptied.
     */
    private int fTypeCurrentItem;

    /**
     * True when Find what is empty: files are then matched on their names only and listed with
     * empty line columns.
     */
    private boolean fFindFileNameOnly = false;

    /**
     * Every directory visited and every single file searched; handed to the results panel spinner
     * when the search ends.
     */
    private Vector fDirListSearched;
    /**
     * Exclusions dialog, created on first use by EditExclusionsAction and hidden again by
     * closeWindow.
     */
    private FileExtensionFilter fExtFilter;
    /**
     * Excluded extensions read from the preference string split on ';'; isAnOkExt compares them
     * with the extension taken from a file name's first dot.
     */
    private ArrayList fCurrentExclusions;

    /**
     * Created on the first search and reused; each search compiles its new pattern into it.
     */
    private Grep fGrep = null;

    // Variables for the popup menu to appear in the tabbed pane when right clicking.
    private MJPopupMenu fPopupMenu;
    /**
     * Shared by the Close All button and the tab popup menu, so both close every result tab.
     */
    private CloseTabsAction fCloseTabsAction;

    /**
     * Test mode: the constructor adds the directory and path entries even without MATLAB, and the
     * folder chooser is not opened for Browse.
     */
    private static boolean fTesting = false;

    //
    // Constructor
    //
    public FindFiles()
    {
        super();

        // Only the first instance registers itself as sFindFiles and gets a Matlab handle; a later
        // instance keeps fMatlab null, and the static methods keep acting on the first frame.
        if (sFindFiles == null) {
            fMatlab = new Matlab();
            sFindFiles = this;
        }

        sTITLE = sRes.getString("title.FindFiles");
        setTitle(sTITLE);
        setName("FindFilesFrame");
        getAccessibleContext().setAccessibleName(sRes.getString("title.FindFiles"));

        //------------------------------------------------------------------------------

        fRightPanel = new MJPanel( new BorderLayout() );
        fRightPanel.setName("RightSidePanel");
        fLeftPanel = new MJPanel( new BorderLayout() );
        fLeftPanel.setName("LeftSidePanel");

        MJSplitPane fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                 fLeftPanel,
                                                 fRightPanel);
        fSplitPane.setName("Splitpane");

        MJLabel fileNamedLabel = new MJLabel( sRes.getString("label.FindFileNamed"));
        MJLabel findWhatLabel = new MJLabel( sRes.getString("label.Findwhat"));
        MJLabel lookinLabel = new MJLabel( sRes.getString("label.Lookin"));

        fFilesNamedCombo = new MJComboBox();
        fFilesNamedCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener());
        fFilesNamedCombo.addItemListener(new MyItemChangedListener());

        fFilesNamedCombo.setEditable(true);
        fFilesNamedCombo.setName("FindFilesNamedCombo");

        Component filesFindText = fFilesNamedCombo.getEditor().getEditorComponent();
        if (filesFindText instanceof Accessible) {
            AccessibleContext ac = ((Accessible)filesFindText).getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(sRes.getString("acc.FindFileNamed"));
            }
        }

        //---------------- find combo
        fFilesContainingCombo = new MJComboBox();

        FileNameKeyListener fFileNameKeyListener = new FileNameKeyListener();
        fFilesContainingCombo.getEditor().getEditorComponent().addKeyListener(fFileNameKeyListener );
        fFilesContainingCombo.setEditable(true);
        fFilesContainingCombo.addItemListener(new MyContainsItemChangedListener());
        fFilesContainingCombo.setName("FindFilesContainingCombo");
        fFilesNamedCombo.setName("FindFilesNamedCombo");

        Component findText = fFilesContainingCombo.getEditor().getEditorComponent();
        if (findText instanceof Accessible) {
            AccessibleContext ac = ((Accessible)findText).getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(sRes.getString("acc.Findwhat"));
            }
        }

        //-------------------- lookin label and text field
        sLookinCombo = new MJComboBox();
        // i is the next free slot, so each insert appends and the entries keep the order of the
        // calls below.
        int i = 0;

        // With editor documents open both editor entries are offered, and the directory and path
        // entries only when MATLAB is available; test mode skips this branch, so the directory and
        // path entries are added even without MATLAB.
        if ((MLEditorServices.builtinGetNumOpenDocuments() > 0) && (!fTesting)) {
            // The order of these inserts should not be changed.
            if (Matlab.isMatlabAvailable()) {
                sLookinCombo.insertItemAt(CURRENT_DIRECTORY, i++);
            }
            sLookinCombo.insertItemAt(EDITOR_CURRENT_FILE, i++);
            sLookinCombo.insertItemAt(EDITOR_ALL_OPEN_FILES, i++);
            if (Matlab.isMatlabAvailable()) {
                sLookinCombo.insertItemAt(MATLAB_PATH, i++);
            }         
        }
        else {
            if (Matlab.isMatlabAvailable() || fTesting) {
                sLookinCombo.insertItemAt(CURRENT_DIRECTORY, i++);
                sLookinCombo.insertItemAt(MATLAB_PATH, i++);
            }
        }

        // The project entry is offered only when projects are enabled in the preferences and one
        // is open; adjustProjectLookin keeps it current later.
        if (Prefs.getBooleanPref("ProjectEnabled", false)) {
            if (ProjectController.getCurrentProject() != null) {
                sLookinCombo.insertItemAt(PROJECT, i++);
            }
        }

        // Browse always follows the built-in entries; remembered user folders are appended after
        // it.
        sLookinCombo.insertItemAt(BROWSE, i++);

        String items = FindFilesPrefs.getUserLookins();

        String recentItems = "";

        if (items != null) {
            String[] itemsArray = StringUtils.stringToArray(items, "\t");
            int len = itemsArray.length;

            // Throw away old values
            int startAtIndex = 0;
            // Only the last eight remembered folders are kept; for example 11 stored entries give
            // startAtIndex 3, so entries 3 to 10 are shown.
            if (len > 8) {
                startAtIndex = len - 8;
            }

            for (int j=startAtIndex; j<len; j++) {
                sLookinCombo.insertItemAt((String)itemsArray[j], i++);
                recentItems = recentItems.concat((String)itemsArray[j] + "\t");
            }
        }

        // Rewrites the preference with just the kept entries, each followed by a tab, so the
        // stored list is trimmed to eight on every start; an absent preference becomes an empty
        // string.
        FindFilesPrefs.setUserLookins(recentItems);

        // Item listener only on Macintosh
        if (PlatformInfo.isMacintosh()) {
            // On Macintosh a selection change runs lookinEvent directly; elsewhere keyboard use of
            // Browse is handled by the Enter check in FileNameKeyListener.
            sLookinCombo.addItemListener(new LookinListener());
        }

        // Mouse listener on all platforms
        sLookinCombo.addMouseListener(new LookinListener());

        LookinFocusAdapter fLookinFocusAdapter = new LookinFocusAdapter();
        sLookinCombo.getEditor().getEditorComponent().addFocusListener(fLookinFocusAdapter);

        // When the drop-down list closes, whether by a pick or by cancel, lookinEvent runs, so
        // choosing Browse opens the folder chooser.
        PopupMenuListener fPopupMenuListener = new PopupMenuListener() {

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
            public void popupMenuCanceled(PopupMenuEvent e) {}
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                lookinEvent();
            }
        };

        sLookinCombo.addPopupMenuListener(fPopupMenuListener);
        
        sLookinCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener());
        sLookinCombo.setEditable(true);
        sLookinCombo.setName("LookinCombo");

        Component combo = sLookinCombo.getEditor().getEditorComponent();
        if (combo instanceof Accessible) {
            AccessibleContext ac = ((Accessible)combo).getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(sRes.getString("acc.Lookin"));
            }
        }

        sLookinCombo.setLightWeightPopupEnabled(true);
        // Starts on the first entry, which is the current directory whenever MATLAB is available
        // or test mode is on.
        sLookinCombo.setSelectedIndex(0);

        //--------------------- subdir checkbox
        fSubDirCheckbox = new MJCheckBox( sRes.getString("option.Subdirectories") );
        fSubDirCheckbox.setName("ShowSubdirsCheckbox");
        fSubDirCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Subdirectories"));
        fSubDirCheckbox.setSelected(FindFilesPrefs.isSearchSubdirs());

        //Checkbox for show full paths to the results table
        sPathnamesCheckbox = new MyCheckbox(sRes.getString("option.ShowFullPathnames"));
        sPathnamesCheckbox.addActionListener(new ShowPathnamesListener());
        sPathnamesCheckbox.setName("ShowFullPathNamesCheckbox");
        sPathnamesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.ShowFullPathnames"));
        sPathnamesCheckbox.setSelected(FindFilesPrefs.isShowFullPath());

        fStopFindAction = new StopAction();
        fStartFindAction = new FindAction();

        //---------------------- find button
        fFindButton = new MJButton(fStartFindAction);
        fFindButton.setName("FindButton");
        fFindButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Find"));
        // Disabled until some search text is entered; enableDisableFindClear turns it on.
        fFindButton.setEnabled(false);

        //enable disable check box for search by size
        fFileSizeCheck = new MJCheckBox(sRes.getString("check.fileSize"));
        // Stays disabled until Find what has text, since a name-only search never reads file
        // contents; enableDisableFindClear manages it afterwards.
        fFileSizeCheck.setEnabled(false);
        fFileSizeCheck.setName("fileSizeCheckbox");
        fFileSizeCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.fileSize"));
        fFileSizeLimitLabel = new MJLabel("MB");

        // File size mask that only takes digits
        try {
            // Five digit places, so the limit in megabytes ranges up to 99999.
            MaskFormatter formatter = new MaskFormatter("#####");
            formatter.setValidCharacters("0123456789");
            fFileSizeLimitField = new MJFormattedTextField(formatter);

        } catch (ParseException e) {
            // Without the mask the field accepts any text, and saveOptions later parses it as an
            // integer.
            fFileSizeLimitField = new MJFormattedTextField();
        }

        // COMMIT keeps whatever was typed when focus leaves, so saveOptions reads the typed limit.
        fFileSizeLimitField.setFocusLostBehavior(JFormattedTextField.COMMIT);

        fFileSizeLimitField.setColumns(5);
        fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
        fFileSizeLimitField.setName("FileSizeField");
        fFileSizeLimitField.getAccessibleContext().setAccessibleName( sRes.getString("acc.FileSizeLimitField"));
        fFileSizeLimitLabel.setBorder(BorderFactory.createEmptyBorder(0,4,0,4));

        FileSizeCheckboxList fFileSizeCheckboxList = new FileSizeCheckboxList();
        fFileSizeCheck.addActionListener(fFileSizeCheckboxList);

        // The checkbox and the text field start in the saved state; FileSizeCheckboxList keeps the
        // field's enabled state tied to the checkbox afterwards.
        boolean fileSizeState = FindFilesPrefs.isFileSizeState();

        fFileSizeCheck.setSelected(fileSizeState);
        fFileSizeLimitField.setEnabled(fileSizeState);

        MJPanel fFileSizePanel = new MJPanel(new BorderLayout());
        fFileSizePanel.add(fFileSizeCheck, BorderLayout.WEST);
        fFileSizePanel.add(fFileSizeLimitField, BorderLayout.CENTER);
        fFileSizePanel.add(fFileSizeLimitLabel, BorderLayout.EAST);

        //---------------------- filter combo
        fFileTypeLabel = new MJLabel( sRes.getString("label.FileTypeLabel"));
        fFileTypeLabel.setName("FileTypeLabel");
        MJLabel fSearchTypeLabel = new MJLabel( sRes.getString("label.SearchTypeLabel"));

        String prefString = FindFilesPrefs.getFilters();
        String [] filters = StringUtils.stringToArray(prefString, "\t");

        // Display the all-files entry as text instead of "*"
        if (filters[0].equals("*")) {
            // The all-files filter is stored as "*" but shown under its localized label;
            // isFileTypeAll accepts the label, "*.*" and "*".
            filters[0] = sRes.getString("filter.AllFiles");
        }
        fFileTypeCombo = new MJComboBox(filters);

        // Writes the list back at once, so from now on the stored first filter is the localized
        // label rather than "*".
        prefString = comboItemsToPrefString(fFileTypeCombo, "\t");

        FindFilesPrefs.setFilters(prefString);

        // Restores the last chosen type, and fTypeCurrentItem remembers its index so an emptied
        // entry can be undone.
        fFileTypeCombo.setSelectedItem(FindFilesPrefs.getFilterType());
        fTypeCurrentItem = fFileTypeCombo.getSelectedIndex();

        // Check for detecting when enabling states change

        Document textBox = ((JTextField)fFilesContainingCombo.getEditor().getEditorComponent()).getDocument();

         DocumentListener findListener = new DocumentListener() {

             public void insertUpdate(DocumentEvent e) {enableDisableFindClear();}
             public void removeUpdate(DocumentEvent e) {enableDisableFindClear();}
             public void changedUpdate(DocumentEvent e) {enableDisableFindClear();}
         };

        // Every keystroke in Find what refreshes the Find, Clear and file size controls.
        textBox.addDocumentListener(findListener);

        fFileTypeCombo.addItemListener(
            new ItemListener() {
                public void itemStateChanged(ItemEvent e) {

                    // set exclusion enable state
                    enableDisableExclusions();

                    // An empty file type entry is not accepted: the combo returns to the last
                    // valid index. Otherwise a real list index is remembered; -1 means typed text
                    // that is not in the list.
                    if (fFileTypeCombo.getSelectedItem().toString().length() == 0) {
                        fFileTypeCombo.setSelectedIndex(fTypeCurrentItem);
                    }
                    else {
                        if (fFileTypeCombo.getSelectedIndex() != -1) {
                            fTypeCurrentItem = fFileTypeCombo.getSelectedIndex();
                        }
                    }
                    enableDisableFindClear();
                }
            }
        );

        fFileTypeCombo.getEditor().getEditorComponent().addKeyListener(fFileNameKeyListener );
        fFileTypeCombo.setName("FileTypeCombo");

        Component component = fFileTypeCombo.getEditor().getEditorComponent();
        if (component instanceof Accessible) {
            AccessibleContext ac = ((Accessible)component).getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(sRes.getString("label.FileTypeLabel"));
            }
        }

        // Editable so users can type their own filter such as *.txt; updateComboboxes adds new
        // ones to the list when a search starts.
        fFileTypeCombo.setEditable(true);

        //---------------------- exclude extensions checkbox
        fExcludeExtCheck = new MJCheckBox(sRes.getString("check.excludeExt"));
        fExcludeExtCheck.setSelected(FindFilesPrefs.isExclusionState());
        fExcludeExtCheck.setToolTipText(sRes.getString("check.excludeExtTooltip"));
        fExcludeExtCheck.setName("FileExclusionCheckbox");
        fExcludeExtCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.excludeExtTooltip"));

        fEditExtButton = new MJButton(new EditExclusionsAction());
        fEditExtButton.setName("FileExclusionEditButton");
        fEditExtButton.setToolTipText(null);
        fEditExtButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.editExclusions"));

        ExclusionCheckboxList fEditExclusionsAction = new ExclusionCheckboxList();
        fExcludeExtCheck.addActionListener(fEditExclusionsAction);
        // Sets the initial state of the exclusion controls from the name and type filters loaded
        // above.
        enableDisableExclusions();

        // Clear button
        fClearTextButton = new MJButton(new ClearAction());
        fClearTextButton.setName("ClearButton");
        fClearTextButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Clear"));
        fClearTextButton.setEnabled(false);

        //---------------------- layout all this stuff
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        MJPanel fNamePanel = new MJPanel(gridBagLayout);

        fNamePanel.setBorder(BorderFactory.createEmptyBorder(5,5,2,5));

        // Left form grid: rows 0 to 3 hold the name and contents fields, 4 and 5 the file type, 6
        // and 7 the lookin box, 8 the subfolder checkbox and 9 the buttons. The rows are added out
        // of order, but gridy fixes their positions.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2,2,2,2);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(fileNamedLabel, gridBagConstraints);
        fNamePanel.add(fileNamedLabel);

        gridBagConstraints.gridy = 1;
        gridBagLayout.setConstraints(fFilesNamedCombo, gridBagConstraints);
        fNamePanel.add(fFilesNamedCombo);

        gridBagConstraints.gridy = 2;
        gridBagLayout.setConstraints(findWhatLabel, gridBagConstraints);
        fNamePanel.add(findWhatLabel);

        gridBagConstraints.gridy = 3;
        gridBagLayout.setConstraints(fFilesContainingCombo, gridBagConstraints);
        fNamePanel.add(fFilesContainingCombo);

        gridBagConstraints.gridy = 6;
        gridBagLayout.setConstraints(lookinLabel, gridBagConstraints);
        fNamePanel.add(lookinLabel);

        gridBagConstraints.gridy = 7;
        gridBagLayout.setConstraints(sLookinCombo, gridBagConstraints);
        fNamePanel.add(sLookinCombo);

        gridBagConstraints.gridy = 8;
        // The left inset of 10 indents the subfolder checkbox under the lookin box.
        gridBagConstraints.insets = new Insets(0,10,2,2);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0.0;
        gridBagLayout.setConstraints(fSubDirCheckbox, gridBagConstraints);
        fNamePanel.add(fSubDirCheckbox);

        gridBagConstraints.insets = new Insets(2,2,0,2);
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(fFileTypeLabel, gridBagConstraints);
        fNamePanel.add(fFileTypeLabel);

        gridBagConstraints.gridy = 5;
        gridBagLayout.setConstraints(fFileTypeCombo, gridBagConstraints);
        fNamePanel.add(fFileTypeCombo);

        gridBagConstraints.insets = new Insets(2,2,2,2);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.NONE;

        gridBagConstraints.gridy = 9;
        // Non-zero weights let the button row absorb extra space, which keeps the fields above
        // packed at the top.
        gridBagConstraints.weightx = 2;
        gridBagConstraints.weighty = 2;

        GridBagLayout buttonLayout = new GridBagLayout();
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        MJPanel fButtonPanel = new MJPanel(buttonLayout);

        // Create panel for Find and Clear buttons
        buttonConstraints.gridx = 0;
        buttonConstraints.insets = new Insets(2,2,2,2);
        buttonConstraints.gridy = 0;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonLayout.setConstraints(fFindButton, buttonConstraints);
        fButtonPanel.add(fFindButton);

        buttonConstraints.gridx = 1;
        buttonLayout.setConstraints(fClearTextButton, buttonConstraints);
        fButtonPanel.add(fClearTextButton);

        gridBagLayout.setConstraints(fButtonPanel, gridBagConstraints);
        fNamePanel.add(fButtonPanel);

        fLeftPanel.add(fNamePanel,BorderLayout.NORTH);

        //------ Create Advanced panel
        MJPanel fAdvancedPanel = new MJPanel(gridBagLayout);
        fSearchTypeCombo = new MJComboBox(new String[] {
            sRes.getString("searchType.ContainsWord"),
            sRes.getString("searchType.MatchWholeWord")
        });

        fSearchTypeCombo.setName("SearchTypeCombo");
        // Index 0 is contains-word and index 1 is match-whole-word; the search compares the
        // selected text with the whole-word label to decide.
        fSearchTypeCombo.setSelectedIndex(FindFilesPrefs.getSearchType());
        fSearchTypeCombo.getAccessibleContext().setAccessibleName(sRes.getString("label.SearchTypeLabel"));
        fCaseCheckbox = new MJCheckBox( sRes.getString("option.Matchcase") );
        fCaseCheckbox.setName("MatchCaseCheckbox");
        fCaseCheckbox.setSelected(FindFilesPrefs.isMatchCase());

        fCaseCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Matchcase"));

        // The earlier rows span two columns; row 5 drops to one column each so the exclusion
        // checkbox and its Edit button sit side by side.
        gridBagConstraints.gridwidth = 2;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy =0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        // Put the file size limit on the Find Files dialog
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridy = 1;
        gridBagLayout.setConstraints(fFileSizePanel, gridBagConstraints);
        fAdvancedPanel.add(fFileSizePanel);

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2,5,2,5);
        gridBagConstraints.gridy = 2;
        gridBagLayout.setConstraints(fSearchTypeLabel, gridBagConstraints);
        fAdvancedPanel.add(fSearchTypeLabel);

        gridBagConstraints.gridy = 3;
        gridBagLayout.setConstraints(fSearchTypeCombo, gridBagConstraints);
        fAdvancedPanel.add(fSearchTypeCombo);

        gridBagConstraints.insets = new Insets(2,0,2,5);
        gridBagConstraints.gridy = 4;
        gridBagLayout.setConstraints(fCaseCheckbox, gridBagConstraints);
        fAdvancedPanel.add(fCaseCheckbox);

        fAdvancedPanel.setName("AdvancedPanel");

        // exclude extensions options
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagLayout.setConstraints(fExcludeExtCheck, gridBagConstraints);
        fAdvancedPanel.add(fExcludeExtCheck);

        // exclude extensions edit
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridx = 1;
        gridBagLayout.setConstraints(fEditExtButton, gridBagConstraints);

        fAdvancedPanel.add(fEditExtButton);

        MJPanel fEmbeddedPanel = new MJPanel(new BorderLayout());
        MJPanel fEtchedPanel = new MJPanel( new BorderLayout());
        fEtchedPanel.setName("EtchedPanel");

        Border etch = BorderFactory.createTitledBorder(null, sRes.getString("title.panelTitle"), TitledBorder.LEFT, TitledBorder.TOP);

        // Apply the border
        fEtchedPanel.setBorder(etch);
        fEtchedPanel.add(fAdvancedPanel, BorderLayout.CENTER);

        // This is to ensure the horizontal space between the border and the panel itself
        fOptionsPanel = new MJPanel(new BorderLayout());
        fOptionsPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        fOptionsPanel.add(fEtchedPanel, BorderLayout.CENTER);

        fOptionsPanel.setName("OptionsPanel");
        fEmbeddedPanel.add(fOptionsPanel);
        fLeftPanel.add(fEmbeddedPanel,BorderLayout.SOUTH);
        fLeftPanel.repaint();

        // One listener serves both color preferences and tells them apart by key in prefChanged.
        FindColorListener fColorListener = new FindColorListener();
        ColorPrefs.addColorListener("ColorsText", fColorListener);
        ColorPrefs.addColorListener("ColorsBackground", fColorListener);

        gridBagLayout = new GridBagLayout();
        gridBagConstraints = new GridBagConstraints();
        MJPanel fResultsNavigatorPanel = new MJPanel(gridBagLayout);

        // Close Results Tab buttons
        sRemoveTabAction = new RemoveTabAction();
        fXButton = new MJButton(sRemoveTabAction);
        fXButton.setDefaultCapable(false);

        if (PlatformInfo.isWindows()) {
            fXButton.setPreferredSize(new Dimension(12, 12));
        }

        fXButton.setEnabled(false);
        fXButton.setName("xButton");
        fXButton.getAccessibleContext().setAccessibleName(sRes.getString("button.ClosePanel"));
        fXButton.setFlyOverAppearance(true);

        gridBagConstraints.weightx = 2;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        fResultsNavigatorPanel.add(fXButton,gridBagConstraints);

        fTabbedPane = new MJTabbedPane( JTabbedPane.BOTTOM);
        fTabbedPane.setName("TabbedPane");
        fTabbedPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsTabbedPane"));
        fTabbedPane.addTabListener(new MouseTabListener());

        // Placeholder shown until the first search; addNewSearchPanel replaces it with the tabbed
        // pane.
        fEmptyPanel = new FindResultsPanel(false);
        fEmptyPanel.setName("EmptyResultsPanel");
        fEmptyPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.Empty"));
        fRightPanel.add(fResultsNavigatorPanel, BorderLayout.NORTH);

        fEmptyPanel.setPreferredSize(new Dimension(400, 100)); // Put new results panel big enough
        fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);

        // Add in path/close/help stuff under right panel here.
        MJPanel fSouthPanel = new MJPanel(new BorderLayout());
        MJPanel fButtonPanel2 = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

        fSouthPanel.add(sPathnamesCheckbox, BorderLayout.WEST);
        fCloseButton = new MJButton(new CloseAction());
        fCloseButton.setName("CloseButton");

        fCloseTabsAction = new CloseTabsAction();
        fCloseAllButton = new MJButton(fCloseTabsAction);
        fCloseAllButton.getAccessibleContext().setAccessibleName(sRes.getString("button.CloseResults"));
        fCloseAllButton.setName("CloseTabsButton");

        fCloseAllButton.setEnabled(false);
        fCloseButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        fButtonPanel2.add(fCloseAllButton);
        fButtonPanel2.add(fCloseButton);

        fHelpButton = new MJButton(new HelpAction());
        fHelpButton.setName("HelpButton");
        fHelpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));

        fButtonPanel2.add(fHelpButton);
        fSouthPanel.setBorder(BorderFactory.createEtchedBorder());
        fSouthPanel.add(fButtonPanel2, BorderLayout.EAST);
        fRightPanel.add(fSouthPanel, BorderLayout.SOUTH);

        Container contentPane = getContentPane();
        contentPane.add(fSplitPane);

        sTextFont = FontPrefs.getTextFont();

        setTextColor();
        setBackgroundColor();

        //
        // Close action associated with main window (not on/via help button)
        //
        addWindowListener( new WindowCloseListener() );
        FontPrefs.addTextFontListener(new MyFontListener());
        fMaxTabs = Prefs.getIntegerPref("FindFilesMaxTabs", 10);

        createPopupMenu();

        // The policy lists the fields in on-screen order; populateTraversalItems must run before
        // the policy is installed, since the list starts empty.
        MyFocusTraversalPolicy fPolicy = new MyFocusTraversalPolicy();
        fPolicy.populateTraversalItems();
        setFocusTraversalPolicy(fPolicy);

    }

    /**
     * Exclusions apply only when no explicit extension is requested. A name filter like *.m, or a
     * file type like *.m, disables the checkbox and its Edit button, while *.* and the all-files
     * type keep them. When enabled, the Edit button follows the checkbox.
     */
    private void enableDisableExclusions() {

            String tmpFilesNamedString = fFilesNamedCombo.getEditor().getItem().toString();

            boolean disableEdit = tmpFilesNamedString.indexOf("*.") != -1 && !tmpFilesNamedString.equals("*.*");

            if (!disableEdit) {
                tmpFilesNamedString = fFileTypeCombo.getEditor().getItem().toString();
                disableEdit = (tmpFilesNamedString.indexOf("*.") != -1) && (!isFileTypeAll());
            }

            if (!disableEdit) {
                fExcludeExtCheck.setEnabled(true);
                fEditExtButton.setEnabled(fExcludeExtCheck.isSelected());
            }
            else {
                fExcludeExtCheck.setEnabled(false);
                fEditExtButton.setEnabled(false);
            }
    }

    //
    // Public method to display dialog; allow instantiation of dialog if it doesn't yet exist
    //
    public static void invoke()
    {
        invoke(null, null);
    }


    //
    // Public method to display dialog, allowing instantiation of dialog if it doesn't yet exist,
    // and setting values for the dialog based on those specified
    //
    public static void invoke(final String fileNamed,
                              final String containingText,
                              final String comboItem)
    {
        // Off the event thread the whole call is re-posted with invokeLater, so everything below
        // runs on the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            boolean firstTime = sFindFiles == null;

            if (sFindFiles == null) {
                new FindFiles();  // Instantiate with default values
            }

            // An already visible frame only takes the new values and comes to the front, with no
            // listener registration or repositioning.
            if (sFindFiles.isVisible()) {
                setComboboxValues(fileNamed, containingText);

                if (comboItem != null) {
                    sLookinCombo.setSelectedItem(comboItem);
                }

                sFindFiles.toFront();
            }
            else {
                // Registers for editor open and close events so the editor lookin entries follow
                // the open documents; closeWindow removes the listener again.
                MLEditorServices.builtinAddFileListener(sFindFiles, null);
                adjustEditorLookins();
                setComboboxValues(fileNamed, containingText);

                if (firstTime) {
                    // saveOptions stores the location with new Rectangle(x, y), which fills width
                    // and height, so width and height are read back here as x and y.
                    Point loc = new Point(FindFilesPrefs.getWindowLoc().width, FindFilesPrefs.getWindowLoc().height);
                    // pack gives a default size; a saved size then overrides it before the
                    // position is clamped to the screen.
                    sFindFiles.pack();

                    if (FindFilesPrefs.getWindowSize() != null){
                        sFindFiles.setSize(new Dimension(FindFilesPrefs.getWindowSize().width, 
                            FindFilesPrefs.getWindowSize().height));}

                    Point locEdit = MJUtilities.ensureOnScreen(loc, sFindFiles.getSize(), 10); // 10 pixels of overhang
                    sFindFiles.setLocation(locEdit);
                }

                if (containingText != null) {   // if nothing passed use what's typed in
                    sFindFiles.fFilesContainingCombo.getEditor().selectAll(); // Make selected
                }

                // Adds or removes the project entry, since a project may have been opened or
                // closed while the frame was hidden.
                adjustProjectLookin();

                sFindFiles.enableDisableFindClear();
                sFindFiles.fFilesNamedCombo.requestFocus();

                // Applied after adjustEditorLookins and adjustProjectLookin, so an editor or
                // project entry requested by the caller already exists in the list.
                if (comboItem != null) {
                    sLookinCombo.setSelectedItem(comboItem);
                }
                sFindFiles.setVisible(true); // Make sure we're made visible.
            }
        }
        else {
            Runnable myRunnable = new Runnable() {
                public void run() {
                    invoke(fileNamed, containingText, comboItem);
                }
            };

            SwingUtilities.invokeLater(myRunnable);
        }
    }

    //
    // Displays the dialog, allowing instantiation of dialog if it doesn't yet exist,
    // and setting values for the dialog based on those specified
    //
    private static void invoke(final String fileNamed, final String containingText)
    {
        invoke(fileNamed, containingText, null);
    }

    //
    // Public method for displaying a dialog with lookin combo box selection specified
    //
    public static void invokeWithLookinSelection(final String comboItem)
    {
        invoke(null, null, comboItem);
    }

    //
    // Public method to display dialog, allowing instantiation of dialog if it doesn't yet exist,
    // and setting values for the dialog based on those specified
    //
    public static void invoke(final String containingText)
    {
        invoke(null, containingText);
    }

    //
    // Private method to set the combobox values to those specified
    //
    private static void setComboboxValues(final String fileNamed,
                                          final String containingText)
    {
        // With both values null the fields keep their current text, which is how the no-argument
        // invoke leaves typed input alone.
        if (fileNamed != null || containingText != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                if (fileNamed != null) {
                    sFindFiles.fFilesNamedCombo.setSelectedItem(fileNamed);
                }

                // Only the first line of multi-line text is used; see formatSearchString.
                if (containingText != null) {
                    //Need to split string here.
                    sFindFiles.fFilesContainingCombo.setSelectedItem(formatSearchString(containingText));
                }
            }
            else {
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        setComboboxValues(fileNamed, containingText);
                    }
                };

                SwingUtilities.invokeLater(myRunnable);
            }
        }
    }

    // Only take the first line, since we select all in the textbox this is ok
    private static String formatSearchString (String strSearch)
    {
        // Keeps the text before the first line break; for example "foo\nbar" becomes "foo".
        if (strSearch != null) {
             strSearch = new StringTokenizer(strSearch, "\n\r").nextToken();
        }
        return strSearch;
    }

    //
    // My own table model so nothing is editable
    //
    class CustomModel extends DefaultTableModel {

        public CustomModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        /**
         * Reports the class of the value in row 0, so the model needs at least one row when a
         * table asks for a column class.
         */
        public Class getColumnClass(int column) {
            return ((Vector) dataVector.elementAt(0)).elementAt( column).getClass();
        }

        public boolean isCellEditable(int row, int column) {
            // Make the results not editable
            return false;
        }
    }

    /**
     * Runs one search off the event thread. fSearchStr keeps the text as typed, while fFindString
     * becomes a regular expression during doFind, so the final message shows the user's own text.
     */
    class FindInFilesThread extends Thread
    {
         private String fSearchStr;

         FindInFilesThread(String aSearchStr)
         {
            fSearchStr = aSearchStr;
         }

         public void run()
         {
            // Set at the start of run, so a doFind() call in the gap before this line can still
            // start another worker.
            fThreadInProgress = true;
            Object [] directories;
            String selection;

            selection = (String)sLookinCombo.getSelectedItem();

            // Each built-in label maps to its own source; any other text is treated as a user path
            // list.
            if (selection.equals(CURRENT_DIRECTORY)) {
                directories = new Object[1];
                directories[0] = fCurrentMatlabDir;
            }
            else if (selection.equals(MATLAB_PATH)) {
                directories = MatlabPath.getPath();
            }
            else if (selection.equals(EDITOR_ALL_OPEN_FILES)) {
                directories = MLEditorServices.builtinGetOpenDocumentNames();
            }
            else if (selection.equals(EDITOR_CURRENT_FILE)) {
                directories = new Object[1];

                // If no editor file name has been recorded yet, the first open document stands in
                // for the current file.
                if (fCurrentEditorFile == null) {
                    // in case it was null before a file opened
                    fCurrentEditorFile = MLEditorServices.builtinGetOpenDocumentNames()[0];
                }

                File tempFile = new File(fCurrentEditorFile);
                // The whole folder that holds the current editor file is searched, not just the
                // file; an untitled file has no parent folder.
                directories[0] = tempFile.getParent();

                // Without MATLAB there is no current folder to fall back on, so the search stops
                // with an error.
                if (directories[0] == null) {
                    // This means we are standalone and this is untitled
                    if (!Matlab.isMatlabAvailable()) {
                        alertUser(sRes.getString("error.CannotSearchUntitledStandalone"));
                        abortFind();
                        return;
                    } else {
                        directories[0] = fCurrentMatlabDir;
                    }
                }
            }
            else if (selection.equals(PROJECT)) {
                // Every folder of the current project is searched, with absolute paths as the
                // directory list.
                final File [] projectFiles = ProjectController.getCurrentProject().getFiles().getAllFolders();
                final String [] dirs = new String [projectFiles.length];

                for (int i = 0; i < projectFiles.length; i++) {
                    dirs[i] = projectFiles[i].getAbsolutePath();
                }

                directories = dirs;
            }
            else {
                // Make sure the entry is remembered in the lookin combo
                addItemToLookInComboOnEventThread(selection, false);

                // The text may list several places separated by ';'; for example "/data/a;
                // /data/b" yields two trimmed entries, and each must exist or the search stops
                // with an error.
                StringTokenizer tokenizer = new StringTokenizer(selection, ";");

                if (tokenizer.countTokens() > 0) {
                    int i=0;

                    directories = new Object[tokenizer.countTokens()];

                    while (tokenizer.hasMoreElements()) {
                        directories[i] = tokenizer.nextToken().trim();
                        File directory = new File((String)directories[i]);

                        if (!directory.exists()) {
                            Object[] args = new Object[1];
                            args[0] = (String)directories[i];
                            String tmpStr = sRes.getString("error.DoesNotExist");
                            String msg = MessageFormat.format(tmpStr, args);
                            alertUser(msg);
                            abortFind();
                            return;
                        }
                        i++;
                    }
                }
                else {
                    // Reached only when the text holds no token, that is when it is empty or only
                    // semicolons.
                    File f = new File(selection);

                    if (!f.exists()) {
                        Object[] args = new Object[1];
                        args[0] = (String)selection;
                        String tmpStr = sRes.getString("error.DoesNotExist");
                        String msg = MessageFormat.format(tmpStr, args);
                        alertUser(msg);
                        abortFind();
                        return;
                    }
                    directories = new Object [1];
                    directories[0] = (Object)selection;
                }
            }

            // If the chosen source produced no array, the user is told and the search ends.
            if (directories == null) {
            // Put up error message about what to search
                alertUser(sRes.getString("error.NothingToSearch"));
                abortFind();
                return;
            }

            // The panel is created here on the worker, and its tab is added through invokeLater;
            // doFind starts adding rows without waiting for that posted call.
            fResultsPanel = new FindResultsPanel(true); // Make it go

            if (SwingUtilities.isEventDispatchThread()) {
                addNewSearchPanel(fResultsPanel);
            }
            else {
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        addNewSearchPanel(fResultsPanel);
                    }
                };
                SwingUtilities.invokeLater(myRunnable);
            }

            // Runs the whole walk on this thread; after it returns the cursor and button are
            // restored even when the search was stopped.
            doFind(directories);

            sFindFiles.setCursor(Cursor.getDefaultCursor());

            if (SwingUtilities.isEventDispatchThread()) {
                fFindButton.setAction(fStartFindAction);
            }
            else {
                // Passes the current cancel flag, so a stopped search shows the cancelled message
                // once the button is restored.
                SwingUtilities.invokeLater(new SetFindButtonAction(fStartFindAction, fInterruptFind));
            }

            // Cleared last, so CwdCallback and doFind() can start the next worker.
            fThreadInProgress = false;
        }

        private void doFind(Object [] directories) {
            int resultCount = 0;

            // The searched list is reused across searches and emptied here before this search
            // fills it.
            if (fDirListSearched == null) {
                fDirListSearched = new Vector();
            }
            else {
                fDirListSearched.removeAllElements();
            }

            // Decided once per search from the Find what box.
            fFindFileNameOnly = isFileNameSearchOnly();

            // Whole word is chosen by comparing the displayed text with the whole-word label, so
            // the combo must keep that label as an item.
            boolean isWholeWordSearch = ((String)fSearchTypeCombo.getSelectedItem()).equals(sRes.getString("searchType.MatchWholeWord"));
            String [] row = new String [4]; //name, path, ln, text

            // Escape regular expression characters
            fFindString = fixFindString(fFindString);
            if (fGrep == null) {
                fGrep = new Grep();
            }

            // The \b anchors make the pattern match only at word boundaries; for example foo
            // becomes \bfoo\b and no longer matches food.
            if (isWholeWordSearch) {
                fFindString = "\\b" + fFindString + "\\b";
            }
            // The second argument is the inverse of the Match case box, passed to Grep with the
            // compiled pattern.
            fGrep.compile(fFindString,!fCaseCheckbox.isSelected());

            // The loop also stops as soon as fInterruptFind is set by Stop or by a bad name
            // filter.
            for (int i = 0; i < directories.length && !fInterruptFind; i++) {
                String currentDir = (String)directories[i];
                File aDir = new File(currentDir);

                // Directories go to findInFiles, which returns the number of matching files found
                // below them.
                if (aDir.isDirectory()) {
                    resultCount += sFindFiles.findInFiles(currentDir,
                                     fFindString,
                                     fCaseCheckbox.isSelected(),
                                     isWholeWordSearch,
                                     fSubDirCheckbox.isSelected(),
                                     0);
                }
                else {
                    // A non-directory entry, such as an open editor document, is searched as a
                    // single file and still appears in the searched list.
                    fDirListSearched.addElement(directories[i]);

                    // Set either by grep or by a file name match
                    int count = 0;

                    if (fFindFileNameOnly) {
                        String name = aDir.getName();
                        String pathName = aDir.getAbsolutePath();

                        // A listed file counts as a name match when its name matches the
                        // fNameString filter. fNameString is lowercased when Match case is off.
                        if (shouldGrepFile(fCaseCheckbox.isSelected() ? name : name.toLowerCase(), fNameString)) {
                            row[0] = name;
                            row[1] = pathName;
                            row[2] = "";
                            row[3] = "";

                            fResultsPanel.addResult(row, false);

                            fNumHits++;
                            count++;
                        }
                    }
                    else {
                        // grepFile returns the number of matching lines in this one file.
                        count = grepFile(currentDir);
                    }
                    // fix name
                    directories[i] = aDir.getName();

                    // resultCount counts files with at least one hit, not lines; fNumHits carries
                    // the line total.
                    if (count > 0) {
                        resultCount++;
                    }

                    if (fInterruptFind) {
                        return;
                    }
                }
                
                if (fInterruptFind) {
                    return;
                }
            }

            // A stopped search leaves its partial rows but gets no summary message.
            if (fInterruptFind) {  // New search comes in    
                return;
            }

            // update the results message
            String matchCase = "";
            String wholeWord = "";
            String includingSubdirs = "";
            String msg;

            if (fCaseCheckbox.isSelected()) {
                matchCase = sRes.getString("option.Matchcase") + " ";
            }

            if (isWholeWordSearch) {
                wholeWord = sRes.getString("option.Wholeword") + " ";
            }

            if (fSubDirCheckbox.isSelected()) {
                includingSubdirs = sRes.getString("label.IncludingSubdirectories") + " ";
            }

            // With no matching file a single row carrying the no-results text is added, so the
            // table is never left empty.
            if (resultCount == 0) {
                // print this in the table panel
                String strNoResults = sRes.getString("msg.NoResults");
                row[0] = strNoResults;
                row[1] = strNoResults;
                row[2] = "";
                row[3] = "";
                fResultsPanel.addResult(row, false);
            }

            // The message includes the name filter only when one was given; for example 12 hits in
            // 3 files fill the three placeholders of the shorter message.
            if (fNameString == null || fNameString.length() == 0) {
                Object[] args = {Integer.toString(fNumHits),
                                   fSearchStr,
                                   Integer.toString(resultCount)};
                String tmpStr = sRes.getString("msg.XmatchesofYinZfiles");
                msg = MessageFormat.format(tmpStr, args);
                msg += " " + includingSubdirs + matchCase + wholeWord;  // Add in case and subdirs info
            }
            else {
                Object[] args = {Integer.toString(fNumHits),
                                   fSearchStr,
                                   fNameString,
                                   Integer.toString(resultCount)};
                String tmpStr = sRes.getString("msg.XmatchesofYAndVinZfiles");
                msg = MessageFormat.format(tmpStr, args);
                msg += " " + includingSubdirs + matchCase + wholeWord;
            }

            // Override string for name only
            if (fFindFileNameOnly) {
                // Name-only searches report only the number of files and the name filter.
                String tmpStr = sRes.getString("msg.FoundXFilesNamed");
                Object[] args = {Integer.toString(fNumHits), fNameString};
                msg = MessageFormat.format(tmpStr, args);
                msg += " " + includingSubdirs + matchCase + wholeWord;
            }

            // Shows the summary and hands the searched list to the panel's spinner.
            if (fDirListSearched != null) {
                setResultsLabel(msg, fDirListSearched);
            }
        }
    }

    private boolean isFileNameSearchOnly()
    {
        // An empty Find what means a search on file names only.
        String contains = fFilesContainingCombo.getEditor().getItem().toString();

        // Contains blank means you are file name search only

        if (contains == null || contains.length()==0) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Escapes regular expression metacharacters so the text is matched literally. The backslash
     * goes first, since escaping it later would double the backslashes added for the other
     * characters; for example a.b(c) becomes a\.b\(c\).
     */
    private static String fixFindString(String in)
    {
        in = StringUtils.replaceAllStrings(in, "\\", "\\\\");
        in = StringUtils.replaceAllStrings(in, ".", "\\.");
        in = StringUtils.replaceAllStrings(in, "?", "\\?");
        in = StringUtils.replaceAllStrings(in, "^", "\\^");
        in = StringUtils.replaceAllStrings(in, "$", "\\$");
        in = StringUtils.replaceAllStrings(in, "+", "\\+");
        in = StringUtils.replaceAllStrings(in, "*", "\\*");
        in = StringUtils.replaceAllStrings(in, "(", "\\(");
        in = StringUtils.replaceAllStrings(in, ")", "\\)");
        in = StringUtils.replaceAllStrings(in, "|", "\\|");
        in = StringUtils.replaceAllStrings(in, "[", "\\[");
        in = StringUtils.replaceAllStrings(in, "]", "\\]");
        in = StringUtils.replaceAllStrings(in, "{", "\\{");
        in = StringUtils.replaceAllStrings(in, "}", "\\}");

        return in;
    }

    private int findInFiles(String currentDir,
                             String aSearchStr,
                             boolean matchCase,
                             boolean isWholwordSearch,
                             boolean doRecurse,
                             int count)
    {
        // count is an accumulator: each call receives the running total and returns it plus the
        // files matched in this directory and below, so the top-level call yields the file count
        // for the whole tree. A path that is not a directory returns 0.
        Object [] args = {currentDir};
        String tmpStr = sRes.getString("msg.SearchingString");
        String msg = MessageFormat.format(tmpStr, args);
        setSearchLabel(msg);
        fDirListSearched.addElement(currentDir);
        File f = new File(currentDir);

        if (f.exists() && f.isDirectory()) {
            String arr[];
            QSortAlgorithm qsort = new QSortAlgorithm();
            // list() can return null, for example for an unreadable folder; such a folder is
            // recorded as searched but adds nothing.
            arr = f.list();

            if (arr != null) {
                if (PlatformInfo.getPlatform() != 0) {
                    qsort.sort(arr);  // Sort on OSs that don't automatically sort for you
                }
                for (int i = 0; i < arr.length && !fInterruptFind; i++) {
                    String fileName = arr[i];
                    File ftmp = new File(currentDir, arr[i]); // Use original for file ops
                    fileName =  StringUtils.xlate(fileName); // Use XL8'ed for display
                    String fileNameFullPath = ftmp.getAbsolutePath();

                    // Subdirectories are walked depth first before anything else is checked, and a
                    // directory itself is never matched or read.
                    if (doRecurse && (ftmp.isDirectory())) {
                        count = findInFiles(fileNameFullPath,
                                             aSearchStr,
                                             matchCase,
                                             isWholwordSearch,
                                             doRecurse,
                                             count);
                    }

                    // Reads the Files named box itself rather than fNameString, so when only a
                    // file type is given the filter is empty and shouldGrepFile falls back to the
                    // extension rules.
                    String filter = (String)fFilesNamedCombo.getSelectedItem();

                    if (!ftmp.isDirectory()) {
                        String tmp = fileName;
                        String tmpFilter = filter;

                        // Without Match case both the name and the filter are lowercased; for
                        // example Foo.M then matches foo.m.
                        if (!matchCase) {
                            if (tmpFilter != null) {
                                tmpFilter = tmpFilter.toLowerCase();
                            }
                            tmp = tmp.toLowerCase();
                        }

                        if (shouldGrepFile(tmp, tmpFilter)) {
                            // In a name-only search a matching file within the size limit becomes
                            // a result row; otherwise its contents are read, and count grows by
                            // one per file with at least one hit.
                            if (fFindFileNameOnly && fileSizeOK(ftmp)) {
                                String [] row = new String [4]; //name, path, ln, text

                                row[0] = tmp;
                                row[1] = ftmp.getPath();
                                row[2] = "";
                                row[3] = "";

                                fResultsPanel.addResult(row, false);
                                fNumHits++;
                                count++;
                            }
                            else {
                                if (grepFile(fileNameFullPath) > 0) {
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
            return count;
        }
        else {
            return 0;
        }
    }

    /**
     * Determines if the file size is less then the limit set by the user.
     * Note that the limit is stored in megabytes.
     * @param f file to be checked
     * @return true if we are not doing max file checking,
     * true if we are doing the check and the file size < limit
     */
    private boolean fileSizeOK(File f)
    {
        // The limit is in megabytes and the file must be strictly smaller; for example 500 gives
        // 500 * 1024 * 1024 = 524288000 bytes. The 1024L makes the product long, so the five-digit
        // maximum cannot overflow int.
        return (!this.fFileSizeCheck.isSelected() || (this.fFileSizeCheck.isSelected() &&  (f.length() < (FindFilesPrefs.getMaxFileSize() * 1024L * 1024)) ) );
    }

    private boolean shouldGrepFile(String checkString, String filter)
    {
        // With a filter the name is matched against its pattern. Without one, the extension from
        // the first dot decides, so data.tar.gz is judged by .tar.gz through isAnOkExt.
        boolean isFileNameAMatch = false;

        if (filter != null && filter.length() > 0) {
            isFileNameAMatch = isFileNameAMatch(checkString, filter);
        }
        else {
            int dotIndex = checkString.indexOf(".");
            String ext = "";

            if (dotIndex > -1) {
                ext = checkString.substring(dotIndex, checkString.length());
            }
            isFileNameAMatch = isAnOkExt(ext);
        }
        return isFileNameAMatch;
    }

    private boolean isFileNameAMatch(String checkString, String filter)
    {
        // Returns true when the name fits a filter with at most one '*'; a filter with two stars
        // shows an error, sets fInterruptFind and returns false.
        boolean grepFile = false;
        String onlyFileName = checkString;
        String ext = "";

        // take out extension
        if (checkString.indexOf(".") != -1) {
            // The extension starts at the first dot, so a.b.m splits into a and .b.m.
            onlyFileName = checkString.substring(0,checkString.indexOf("."));
            ext = checkString.substring(checkString.indexOf("."), checkString.length());
        }
        
        int star1Index = filter.indexOf("*");
        int star2Index;

        if (filter.length() >= star1Index + 1) {
            star2Index = filter.indexOf("*", star1Index + 1);
        }
        else {
            star2Index = -1;
        }
        
        // These indexes choose one of the branches below; each branch handles one filter shape.
        int starDotIndex = filter.indexOf("*.");
        int dotIndex = filter.indexOf(".");

        // If it ends with ".*" and filter contains only one "*", ext = "*"
        if (filter.endsWith(".*") && (star2Index == -1)) {
            // We don't need to check ext any more here because it's "*"
            // which is pointless to check.
            starDotIndex = -1;
            dotIndex = -1;
            star1Index = -1;
            // For example foo.* becomes filter foo with extension "*", so the later no-wildcard
            // branch compares the base name and leaves the extension to isAnOkExt("*").
            filter = filter.substring(0, filter.indexOf(".*"));
            ext = "*";
        }
        
        // more than one wildcard is not supported
        if (star1Index != -1 && star2Index != -1) {
            // Two stars, as in a*b*, show an error and set fInterruptFind, which ends the
            // directory loops; the current file counts as no match.
            Object[] args = new Object[0];
            MJOptionPane.showConfirmDialog(
                this,
                MessageFormat.format(sRes.getString("error.MultiWildcards"), args),
                sRes.getString("title.FindFiles"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE);
            fInterruptFind = true;
        }
        else if (starDotIndex == 0 && starDotIndex != -1 && star2Index == -1) {
            // For *.m the filter without its star must end the full name, so test.m matches and
            // test.mat doesn't; the file type and exclusion rules are not consulted on this path.
            String matchString = filter.substring(1, filter.length());
            grepFile = checkString.endsWith(matchString);
        }
        else if (filter.startsWith("*")) {
            // For *test the base name or the full name must end with test, as in mytest.m, and the
            // extension must then pass isAnOkExt.
            String matchString = filter.substring(star1Index + 1, filter.length());

            if (onlyFileName.endsWith(matchString) || checkString.endsWith(matchString)) {
                grepFile = true;
            }
            if (grepFile) {
                grepFile = isAnOkExt(ext);
            }
        }
        else if (filter.endsWith("*") || ((star1Index != -1) && (star1Index < dotIndex))) {
            // For ab* or ab*.m the text before the star must start the name, and the text after it
            // must end the full name; for ab*.m the name abc.m passes once .m passes isAnOkExt.
            String matchString = filter.substring(0, star1Index);
            
            if (onlyFileName.startsWith(matchString) ) {
                grepFile = true;
            }
            
            if ((star1Index > dotIndex) && checkString.startsWith(matchString) ) {
                grepFile = true;
            }

            if (grepFile && isAnOkExt(ext)) {
                grepFile = checkString.endsWith(filter.substring(star1Index + 1, filter.length()));
            }
            else {
                grepFile = false;
            }
        }
        else if ( (star1Index == -1) && (dotIndex == -1)) { //no wildcard or dot
            // For foo, with no star and no dot, the base name must equal it exactly and the
            // extension must pass isAnOkExt.
            if (onlyFileName.equals(filter) && 
                isAnOkExt(ext)) { //no extension
                grepFile = true;
            }
        } 
        else if ( (star1Index == -1) && (dotIndex != -1)) { //no * but contains a dot
            // For foo.m, with a dot but no star, only an exact full-name match counts.
            if (checkString.equals(filter)) {
                grepFile = true;
            }
        }
        return grepFile;
    }

    // Determines if a given extension is allowed as defined by the Files of Types: and All Files settings.
    private boolean isAnOkExt(String ext)
    {
        // With the file type box disabled, which happens when the name has a dot, and exclusions
        // unchecked, any extension is allowed. Otherwise an excluded extension is refused before
        // the type filter is checked.
        if (!fFileTypeCombo.isEnabled() && !fExcludeExtCheck.isSelected()) {
            return true;  // if okToGrep is not enabled then we can grep everything
        }
        else {
            if (fExcludeExtCheck.isEnabled() && fExcludeExtCheck.isSelected() &&
                fCurrentExclusions != null && fCurrentExclusions.contains(ext)) {
                return false;
            }
        }

        // The all-files label and "*.*" both act as "*", which accepts every extension.
        String filters = (String)fFileTypeCombo.getSelectedItem();

        if (isFileTypeAll()) {
            filters = "*";
        }

        String allFiles = "*";

        // A single filter: match it directly
        if (filters.indexOf(",") == -1) {
            // A single filter like *.m drops its first character, giving .m, which must equal the
            // file's extension exactly.
            String match = filters.substring(1, filters.length());

            if (filters.equals(allFiles)) {
                return true;
            }
            else {
                return ext.equals(match);
            }
        }

        // Compound filter: collect the extensions and check them
        StringTokenizer tokenizer = new StringTokenizer(filters, ",; ");

        String token;

        ArrayList fFilters = new ArrayList();

        // Reached only when the filter holds a comma; for example "*.m, *.fig" splits on commas,
        // semicolons and spaces into *.m and *.fig, and dropping each first character leaves .m
        // and .fig.
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken().trim();

            // Drop the leading "*"
            token = token.substring(1, token.length());

            fFilters.add(token);
        }

        return (fFilters.contains(ext));
    }

    private void setResultsLabel(final String labelText, final Vector searchedDirs)
    {
        // Sets the final message as text and tooltip, fills the spinner with the searched list,
        // shows the folder panel and stops the panel's update thread; off the event thread the
        // call is re-posted.
        if (SwingUtilities.isEventDispatchThread()) {
            fResultsPanel.getResultsLabel().setText(labelText);
            fResultsPanel.getResultsLabel().setToolTipText(labelText);
            fResultsPanel.setSpinnerList(searchedDirs);
            fResultsPanel.getDirPanel().setVisible(true);
            fResultsPanel.interruptUpdateThread();
        }
        else {
            Runnable myRunnable = new Runnable() {
                public void run() {
                    setResultsLabel(labelText, searchedDirs);
                }
            };

            SwingUtilities.invokeLater(myRunnable);
        }
    }

    private void setSearchLabel(String labelText)
    {
        // The search panel may be gone by the time results come in asynchronously

        if (fResultsPanel != null && fResultsPanel.getResultsLabel() != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                fResultsPanel.getResultsLabel().setText(labelText);
            } else {
                // SetResultsMsg looks up fResultsPanel when it runs, so a message posted late
                // lands on whichever panel is current by then.
                Runnable myRunnable = new SetResultsMsg(labelText);
                SwingUtilities.invokeLater(myRunnable);
            }
        }
    }

    /**
     * Posted by setSearchLabel from the worker so progress text is set on the event thread.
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

    private void addNewSearchPanel(FindResultsPanel newSearchPanel)
    {
        // fEmptyPanel is non-null while the placeholder shows. The first search swaps it for the
        // tabbed pane and enables the close buttons, and removeCurrentTab reverses this when the
        // last tab closes.
        if (fEmptyPanel != null) {
            fRightPanel.remove(fEmptyPanel);
            fEmptyPanel = null;
            fRightPanel.add(fTabbedPane);
            fXButton.setEnabled(true);
            fXButton.setDefaultCapable(false);
            fCloseAllButton.setEnabled(true);
        }
        String formattedFindString = null;
        // A name-only search has no Find what text, so the tab takes the name filter instead.
        if (fTabString == null || fTabString.length()==0) {
            fTabString = fNameString;
        }
            
        formattedFindString = formatTabString(fTabString);

        newSearchPanel.setName("ResultsPanel:" + formattedFindString.trim());
        newSearchPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsPanel") + " " + fTabString);
        
        // With the default limit of 10, an 11th search first drops the oldest tab at index 0.
        if (fTabbedPane.getComponentCount() >= fMaxTabs) {
            fTabbedPane.remove(0);
        }       
              
        fTabbedPane.add(formattedFindString, newSearchPanel);

        // Remove the border around the tabbed pane
        fTabbedPane.setBorder(BorderFactory.createEmptyBorder());
        // The new tab was appended last, so selecting the last index shows it.
        fTabbedPane.setSelectedIndex(fTabbedPane.getTabCount() - 1); // Make this one active
        // Row height follows the current text font; MyFontListener updates open tabs when the font
        // changes.
        newSearchPanel.setTableRowHeight(sTextFont);
    }

    /**
     * Restores the Find button on the event thread. fAborted is fixed when the task is created, so
     * it reflects the cancel flag at the moment the worker finished.
     */
    private class SetFindButtonAction implements Runnable {
        FindAction fAction;
        private boolean fAborted;

        public SetFindButtonAction(FindAction findAction, boolean aborted) {
            fAction = findAction;
            fAborted = aborted;
        }

        public void run() {
            fFindButton.setAction(fAction);
            if (null != fResultsPanel) {
                fResultsPanel.interruptUpdateThread();
            }
            if (fAborted) {
                setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
            }
        }
    }

    static MyCheckbox getPathnamesCheckbox()
    {
        return sPathnamesCheckbox;
    }

    static boolean isShowingFullPathnames()
    {
        return getPathnamesCheckbox().isSelected();
    }

    private void showFullPathnames(boolean isShowing)
    {
        // Every tab holds a FindResultsPanel, so each one switches its path column.
        for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
            FindResultsPanel fResultsPanel =(FindResultsPanel)fTabbedPane.getComponent(i);
            fResultsPanel.showFullPathnames(isShowing);
        }
    }

    private int grepFile(String fileFullPath)
    {
        // Returns the number of matched lines in the file; a file over the size limit returns 0
        // and is not read.
        int count = 0;
        File f = new File(fileFullPath);

        if (!fileSizeOK(f)) {
            return 0;
        }
        String fileName = f.getName();

        // A null list means no result for this file; otherwise each entry is a line number and
        // line text, added as one row with the file name and path.
        ArrayList list = fGrep.grepFile(f);
        
        if (list != null) {
            int sz = list.size();
            String [] row = new String [4]; //name, path, ln, text
            row[0] = fileName;
            row[1] = fileFullPath;
            
            // Matched lines are cut to 200 characters
            for (int i=0; i < sz; i++) {                
                String [] s = (String [])list.get(i);
                row[2] = s[0];
                // Line text longer than 200 characters is cut to its first 200.
                row[3] = (s[1].length() > 200)? s[1].substring(0,200): s[1]  ;
                fResultsPanel.addResult(row, false);
            }            
            // Both the global hit count and this file's count grow by the number of matched lines.
            fNumHits += sz;
            count += sz;
        }
        return count;
    }

    // Pops up an error dialog.
    private void alertUser(String alert)
    {
        // Shown as a modal error dialog with a single default button, parented on this frame.
        MJOptionPane.showConfirmDialog(
            this,
            alert,
            sRes.getString("title.FindFiles"),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE);
    }

    private void stopSearch()
    {
        // Sets the flag the walk loops poll and asks Grep to stop reading the current file.
        fInterruptFind = true;
        if (fGrep != null) {
            fGrep.setStop(true);
        }
    }

    private void abortFind()
    {
        // Ends a search that failed before or during setup: cursor back, worker marked done, Find
        // action restored with the cancelled message, and the panel's update thread stopped.
        sFindFiles.setCursor(Cursor.getDefaultCursor());
        fThreadInProgress = false;

        if (SwingUtilities.isEventDispatchThread()) {
            fFindButton.setAction(fStartFindAction);
            setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
        }
        else {
            SwingUtilities.invokeLater(new SetFindButtonAction(fStartFindAction, true));
        }

        if (fResultsPanel != null) {
            fResultsPanel.interruptUpdateThread();
        }
    }

    private boolean isFileTypeAll()
    {
        // Accepts the localized all-files label, "*.*" and "*" as meaning every file type.
        return (fFileTypeCombo.getEditor().getItem().toString().equals(sRes.getString("filter.AllFiles")) ||
                fFileTypeCombo.getEditor().getItem().toString().equals("*.*") ||
                fFileTypeCombo.getEditor().getItem().toString().equals("*"));
    }

    private void doFind()
    {
        // Snapshots the form into fields before the worker starts, so edits made during the search
        // don't change it.
        fNumHits = 0;

        fNameString = fFilesNamedCombo.getEditor().getItem().toString();
        fFindString = fFilesContainingCombo.getEditor().getItem().toString();
        fTabString  = fFindString;

        // Exclusions are read again from the preferences on each search, so changes made in the
        // exclusions dialog apply to the next one.
        fCurrentExclusions = prefStringToArrayList(FindFilesPrefs.getExclusionSelections(), ";");

        // make name string case insensitive
        if (fNameString != null && !fCaseCheckbox.isSelected()) {
            fNameString = fNameString.toLowerCase();
        }

        // With no file name given, use the file type filter as the name
        if ((fNameString == null || fNameString.length() == 0) && !sFindFiles.isFileTypeAll()) {
            // With no name given and a specific type such as *.m, the type text becomes the name
            // filter used for the tab title and message.
            fNameString = fFileTypeCombo.getEditor().getItem().toString();
        }

        // Moves the entered texts to the top of their history lists before searching.
        updateComboboxes();

        String selection = (String)sLookinCombo.getSelectedItem();

        // If the editor lost all its documents, the stale editor entries are removed and the user
        // is told.
        if ((selection.equals(EDITOR_ALL_OPEN_FILES) || selection.equals(EDITOR_CURRENT_FILE)) &&
            MLEditorServices.builtinGetOpenDocumentNames().length == 0) {
            alertUser(sRes.getString("error.NoOpenEditorFiles"));
            adjustEditorLookins();
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            return;
        }

        // The current folder comes from MATLAB asynchronously: eval("cd") replies to CwdCallback,
        // which starts the worker. The editor-file case asks too, since an untitled file needs
        // that folder.
        if (sLookinCombo.getSelectedItem().equals(CURRENT_DIRECTORY)) {
            fMatlab.eval("cd", new CwdCallback());
        }
        else if (sLookinCombo.getSelectedItem().equals(EDITOR_CURRENT_FILE) && Matlab.isMatlabAvailable()) {
            // Exception because maybe untitled
            fMatlab.eval("cd", new CwdCallback());
        }
        else {
            // If we're still busy, don't spawn another thread
            if (fThreadInProgress) {
                return;
            }
            fFindThread = new FindInFilesThread(fFindString);
            fFindThread.start();
        }
    }

    class CwdCallback implements CompletionObserver
    {
        int fReplyType;
        public CwdCallback()
        {
        }

        public void completed(int replyType, Object aCwd)
        {
            String cwd = (String)aCwd;
            // The reply is trimmed before use as a path, since it may carry surrounding
            // whitespace.
            fCurrentMatlabDir = cwd.trim();

            // The worker starts only if the search wasn't cancelled and no other worker is
            // running.
            if (!fInterruptFind && !fThreadInProgress) {
                fFindThread = new FindInFilesThread(fFindString);
                fFindThread.start();
            }
        }
    }

    private String formatTabString(String stringToAdd)
    {
        // Tab titles come out 13 characters long: abcdefghijklmnop becomes abcdefghij... (10
        // characters plus three dots), and a short title such as abc is padded with spaces until
        // it is longer than 12.
        final int SIZE_OF_TAB_TITLE = 12;

        String formattedString = stringToAdd;

        if (stringToAdd.length() > SIZE_OF_TAB_TITLE) {
            formattedString = stringToAdd.substring(0, SIZE_OF_TAB_TITLE - 2) + "...";
        }

        if (stringToAdd.length() <= SIZE_OF_TAB_TITLE) {
            while (formattedString.length() <= SIZE_OF_TAB_TITLE) {
                formattedString += " ";
            }
        }
        return formattedString;
    }

    class CloseAction extends AbstractAction
    {
        public CloseAction()
        {
            super(sRes.getString("button.Close"));
        }

        public void actionPerformed(ActionEvent e)
        {
            closeWindow();
        }
    }

    private void closeWindow()
    {
        
        // A running search is stopped before the frame hides, so the worker leaves its loops.
        if (fFindThread != null && fThreadInProgress) {
            stopSearch();
        }
        if (fExtFilter != null && fExtFilter.isShowing()) {
            fExtFilter.hide();
        }

        // Options, including window location and size, are saved before the frame hides; then the
        // tabs and texts are cleared for the next opening.
        saveOptions();
        setVisible(false);

        removeAllTabs();
        clearText();

        // Pairs with builtinAddFileListener in invoke, so a hidden frame gets no editor events.
        MLEditorServices.builtinRemoveFileListener(sFindFiles, null);
    }

    class CloseTabsAction extends AbstractAction
    {
        public CloseTabsAction()
        {
            super(sRes.getString("button.CloseResults"));
        }

        public void actionPerformed(ActionEvent e)
        {
            removeAllTabs();
        }
    }

    private void createPopupMenu() {
        // The tab popup offers closing the selected tab or all tabs.
        fPopupMenu = new MJPopupMenu();
        fPopupMenu.add( new CloseCurrentTabAction());
        fPopupMenu.add (fCloseTabsAction);
    }

    class CloseCurrentTabAction extends MJAbstractAction  {
        public CloseCurrentTabAction() {
            super(sRes.getString("popup.ClosePanel"));
        }

        public void actionPerformed(ActionEvent e) {
            removeCurrentTab();
        }
    }

    class HelpAction extends AbstractAction
    {
        public HelpAction()
        {
            super(sRes.getString("button.Help"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Opens the findfiles topic from the matlab_env help map.
            MLHelpServices.displayTopic(
                MLHelpServices.getMapfileName("matlab", "matlab_env"),
                "findfiles");
        }
    }

    private void saveOptions()
    {

        // Writes every option to FindFilesPrefs; FindAction calls this before each search, so the
        // file size limit that fileSizeOK reads is the one just typed.
        FindFilesPrefs.setMatchCase(fCaseCheckbox.isSelected());
        FindFilesPrefs.setSearchType(fSearchTypeCombo.getSelectedIndex());
        FindFilesPrefs.setSearchSubdirs(fSubDirCheckbox.isSelected());
        
        // An empty limit field leaves the stored limit unchanged; FindAction fills the field from
        // the preference first.
        if (fFileSizeLimitField.getText().trim().length() > 0){
            FindFilesPrefs.setMaxFileSize(Integer.parseInt(fFileSizeLimitField.getText().trim()));
        }
        
        FindFilesPrefs.setFileSizeState(fFileSizeCheck.isSelected());
        FindFilesPrefs.setShowFullPath(sPathnamesCheckbox.isSelected());
        FindFilesPrefs.setExclusionState(fExcludeExtCheck.isSelected());
        String prefString = comboItemsToPrefString(fFileTypeCombo, "\t");

        FindFilesPrefs.setFilters(prefString);
        FindFilesPrefs.setFilterType((String)fFileTypeCombo.getSelectedItem());
        // The location is stored with the Rectangle(width, height) constructor, and invoke reads x
        // back from width and y from height.
        FindFilesPrefs.setWindowLoc(new Rectangle(sFindFiles.getLocation().x, sFindFiles.getLocation().y));
        FindFilesPrefs.setWindowSize(new Rectangle(sFindFiles.getSize().width, sFindFiles.getSize().height));
    }

     private void clearText()
    {
        // Clearing through setSelectedItem also fires the item listeners that refresh the button
        // states.
        fFilesContainingCombo.setSelectedItem("");
        fFilesNamedCombo.setSelectedItem("");
    }

    // Note: This button gets disabled when the number of tabs is zero
    class RemoveTabAction extends MJAbstractAction
    {
        public RemoveTabAction()
        {
            // Loads the close-box icon from the mwswing resources through the class of sFindFiles,
            // so the frame must exist before this action is built.
            setButtonOnlyIcon(new ImageIcon(sFindFiles.getClass().getResource("/com/mathworks/mwswing/resources/closebox.gif")));
            setTip(sRes.getString("button.ClosePanel"));
        }

        public void actionPerformed(ActionEvent e)
        {
            removeCurrentTab();
        }
    }

    private void removeCurrentTab()
    {
        // Removes the selected tab; when none remain, a fresh empty placeholder replaces the
        // tabbed pane and the close buttons are disabled until the next search.
        if (fTabbedPane.getTabCount() > 0) {
            int tabIndex = fTabbedPane.getSelectedIndex();

            fTabbedPane.remove(tabIndex);

            if (fTabbedPane.getTabCount() == 0) { // You just removed the last tab
                fRightPanel.remove(fTabbedPane);
                fEmptyPanel = new FindResultsPanel(false);
                fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);
                fXButton.setEnabled(false);
                fCloseAllButton.setEnabled(false);
            }
        }
    }

    private void removeAllTabs ()
    {
        // Runs once per tab, each time removing the selected tab, so every tab goes and the last
        // removal restores the placeholder.
        for (int i = fTabbedPane.getTabCount() - 1; i >=0; i--) {
            removeCurrentTab();
        }
    }

    public static void restoreDefaults()
    {
        // Needs an existing frame in sFindFiles; off the event thread the call is re-posted.
        if (SwingUtilities.isEventDispatchThread()) {

            sFindFiles.clearText();
            sFindFiles.fSearchTypeCombo.setSelectedIndex(0);
            sFindFiles.fFileTypeCombo.setSelectedIndex(0);
            sFindFiles.fCaseCheckbox.setSelected(false);

            if (sPathnamesCheckbox.isSelected()) {
                sPathnamesCheckbox.setSelected(false);
                sFindFiles.showFullPathnames(false);
            }

            sLookinCombo.setSelectedIndex(0);
            sFindFiles.fSubDirCheckbox.setSelected(false);
            sFindFiles.fFileSizeCheck.setSelected(true);
            sFindFiles.fFileSizeLimitField.setEnabled(true);
            sFindFiles.fFileSizeLimitField.setText("500");

            sFindFiles.fExcludeExtCheck.setEnabled(true);
            sFindFiles.fExcludeExtCheck.setSelected(true);
            sFindFiles.fEditExtButton.setEnabled(true);
            // This second setText leaves the field holding FindFilesPrefs.sMaxFileSizeDefault.
            sFindFiles.fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.sMaxFileSizeDefault));
        }
        else {
            Runnable myRunnable = new Runnable() {
                    public void run() {
                    restoreDefaults();
                }
            };
            SwingUtilities.invokeLater(myRunnable);
        }
    }

    private void updateComboboxes()
    {
        // The entered texts move to the top of their history lists; empty texts are not recorded.
        String containing = fFilesContainingCombo.getEditor().getItem().toString();

        if (containing != null && containing.length() > 0) {
            setComboboxText(containing, fFilesContainingCombo);
        }

        String named = fFilesNamedCombo.getEditor().getItem().toString();

        if (named != null && named.length() > 0) {
            setComboboxText(named, fFilesNamedCombo);
        }

        String type = fFileTypeCombo.getEditor().getItem().toString();
        int index = getComboIndex(type, fFileTypeCombo);

        // A new file type is appended to the list. Once the combo holds more than 12 items, the
        // item right after the default filters goes first; for example with 5 defaults the item at
        // index 5, the oldest custom filter, is removed.
        if (index == -1) {  // If not there stick it in by the most edited
            if (fFileTypeCombo.getItemCount() > 12) { // 12 allowed filters
                int numberOfDefaultFilters = StringUtils.stringToArray(FindFilesPrefs.getDefaultFileFilters(), "\t").length;
                Object lastItem = fFileTypeCombo.getItemAt(numberOfDefaultFilters);
                fFileTypeCombo.removeItem(lastItem);
            }
            fFileTypeCombo.addItem(type);
            fFileTypeCombo.setSelectedItem(type);
        }
    }

    private void setComboboxText(String text, MJComboBox combo)
    {
        // Either way the text ends up first and selected; an existing copy is removed first, so
        // the history holds no duplicate.
        int index = getComboIndex(text, combo);

        if (index != -1) {
            combo.removeItemAt(index); // Remove it now that it's been refreshed.
            combo.insertItemAt(text, 0); // Put at top of list and select
            combo.setSelectedIndex(0);
        }
        else {
            combo.insertItemAt(text, 0); // Put at top of list and select
            combo.setSelectedIndex(0);
        }
    }

    private static int getComboIndex(String text, MJComboBox combo)
    {
        int index = -1;
        int k;
        int len = combo.getItemCount();
        String s = null;

        // A linear scan that returns the index of the last equal item, or -1 when the text is
        // absent; every item is cast to String.
        for (k = 0; k < len; k++) {
            s = (String)combo.getItemAt(k);

            if (s.equals(text)) {
                index = k;
            }
        }
        return index;
    }


    static RemoveTabAction getRemoveTabAction()
    {
        return sRemoveTabAction;
    }

    //Need to track the current editor filename
    public static void setEditorFilename(String filename)
    {
        // Stored statically for the editor current file lookin entry; FindInFilesThread.run falls
        // back to the first open document while it is null.
        fCurrentEditorFile = filename;
    }


    public void fileChanged(FileEvent e)
    {
    }

    public void fileClosed(FileEvent e)
    {
        // Closing or opening an editor document may add or remove the editor lookin entries.
        adjustEditorLookins();
    }

    public void fileDeleted(FileEvent e)
    {
    }

    public void fileOpened(FileEvent e)
    {
        adjustEditorLookins();
    }

    public void fileRenamed(FileEvent e)
    {
    }

    public void fileSaved(FileEvent e)
    {
    }

    private class MyContainsItemChangedListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            enableDisableFindClear();
        }
    }

    private class MyItemChangedListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // A change of the Files named box can switch the file type box on or off and change
            // the Find button state.
            checkFileTypeComboEnabledState();
            enableDisableFindClear();
        }
    }

    private void checkFileTypeComboEnabledState()
    {
        // A name with a dot, such as foo.m, already fixes the extension, so the file type box is
        // disabled; a name without one, such as foo*, enables it again.
        String s = fFilesNamedCombo.getEditor().getItem().toString();

        // Only disable file type if files named has an extension
        if (s != null && s.indexOf(".") != -1) {
            if (fFileTypeCombo != null) {
                fFileTypeCombo.setEnabled(false);
                fFileTypeLabel.setEnabled(false);
            }
        }
        else {
            if (fFileTypeCombo != null) {
                fFileTypeCombo.setEnabled(true);
                fFileTypeLabel.setEnabled(true);
            }
        }
        enableDisableExclusions();
    }

    static private void adjustProjectLookin()
    {
        // The project entry is kept only while a project is open, and only when projects are
        // enabled; off the event thread the call is re-posted.
        if (Prefs.getBooleanPref("ProjectEnabled", false)) {
            int projectIndex = getComboIndex(PROJECT, sLookinCombo);

            if (SwingUtilities.isEventDispatchThread()) {
                if (ProjectController.getCurrentProject() != null) {  // There is a project
                    if (projectIndex == -1) {
                        int browseIndex = getComboIndex(BROWSE,sLookinCombo);
                        // The entry goes right before Browse, matching the order built in the
                        // constructor.
                        sLookinCombo.insertItemAt(PROJECT, browseIndex);
                    }
                }
                else {
                    if (projectIndex != -1) {  // Project removed in desktop
                        sLookinCombo.removeItemAt(projectIndex);
                    }
                }
            }
            else {
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        adjustProjectLookin();
                    }
                };
                SwingUtilities.invokeLater(myRunnable);
            }
        }
    }

    static private void adjustEditorLookins()
    {
        if (SwingUtilities.isEventDispatchThread()) {
            // Adds the two editor entries when documents are open and they are missing, and
            // removes both when no document remains; off the event thread the call is re-posted.
            int editorIndex = getComboIndex(EDITOR_CURRENT_FILE, sLookinCombo);

            if (MLEditorServices.builtinGetNumOpenDocuments() > 0 && editorIndex == -1) {
                // Positions 1 and 2 put the editor entries right after the current directory entry
                // at index 0.
                sLookinCombo.insertItemAt(EDITOR_CURRENT_FILE, 1);
                sLookinCombo.insertItemAt(EDITOR_ALL_OPEN_FILES, 2);
            }
            else if (MLEditorServices.builtinGetNumOpenDocuments() == 0 && editorIndex > -1) {
                sLookinCombo.removeItemAt(editorIndex);

                editorIndex = getComboIndex(EDITOR_ALL_OPEN_FILES, sLookinCombo);

                if (editorIndex > -1) {
                    sLookinCombo.removeItemAt(editorIndex);
                }
            }
        } else {
            Runnable myRunnable = new Runnable() {
                public void run() {
                    adjustEditorLookins();
                }
            };
            SwingUtilities.invokeLater(myRunnable);
        }
    }

    private void addItemToLookInComboOnEventThread(final String iLabel, final boolean iSelect)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            // A new place is appended to the list and to the remembered-folders preference, so it
            // survives a restart; an existing entry is only selected when iSelect is true.
            if (getComboIndex(iLabel,sLookinCombo) == -1) {
                sLookinCombo.addItem(iLabel);
                FindFilesPrefs.setUserLookins(FindFilesPrefs.getUserLookins().concat("\t" + iLabel));
            }
            
            if (iSelect) {
                sLookinCombo.setSelectedIndex(getComboIndex(iLabel,sLookinCombo));
            }
        }
        else {
            Runnable myRunnable = new Runnable() {
                public void run() {
                    addItemToLookInComboOnEventThread(iLabel, iSelect);
                }
            };
            SwingUtilities.invokeLater(myRunnable);
        }
    }


    private class FileNameKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent evt)
        {
            // Shared by the text boxes; Enter either opens the folder chooser for Browse or starts
            // a search.
            String s = (String)sLookinCombo.getSelectedItem();

            // Macintosh is handled by the item listener instead
            if (!PlatformInfo.isMacintosh()  &&  
                KeyEvent.VK_ENTER == evt.getKeyCode() && 
                s.equals(BROWSE) && 
                !fTesting) {
                // The selection moves back to index 0 so Browse itself is never searched; the
                // chooser's listener adds and selects the picked folder.
                sLookinCombo.setSelectedIndex(0);
                MJFolderChooser.browseForFolder(sFindFiles,
                                              sRes.getString("msg.ChooseFolder"),
                                              new FolderChooserListener() );
            }
            else {
                // Enter starts a search only when Find is enabled and no search is running, that
                // is while the button still carries fStartFindAction.
                if (KeyEvent.VK_ENTER == evt.getKeyCode() &&
                    fFindButton.isEnabled() && 
                    (fFindButton.getAction() == fStartFindAction)) {
                    fStartFindAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "the event"));
                }
            }
        }

        public void keyReleased(KeyEvent evt)
        {
            // After each key the file type, exclusion, Find, Clear and file size states are
            // recomputed from the current texts.
            checkFileTypeComboEnabledState();
            enableDisableExclusions();
            enableDisableFindClear();
        }
    }

    private void enableDisableFindClear()
    {
        // Find is enabled when a name, a contents text, or a specific file type is entered; the
        // all-files type alone is not enough.
        boolean textPresent = ((JTextField)fFilesNamedCombo.getEditor().getEditorComponent()).getText().length() != 0 ||
                              ((JTextField)fFilesContainingCombo.getEditor().getEditorComponent()).getText().length() != 0 ||
                              (!isFileTypeAll() &&
                               (((JTextField)fFileTypeCombo.getEditor().getEditorComponent()).getText().length() != 0));

        fFindButton.setEnabled(textPresent);

        // Clear only empties the name and contents boxes, so it depends on those two alone.
        boolean shouldEnableClear = ((JTextField)fFilesNamedCombo.getEditor().getEditorComponent()).getText().length() != 0 ||
                          ((JTextField)fFilesContainingCombo.getEditor().getEditorComponent()).getText().length() != 0;

        fClearTextButton.setEnabled(shouldEnableClear);

        boolean isNameOnly = isFileNameSearchOnly();

        // A name-only search never reads contents, so the file size limit controls are disabled
        // for it.
        if (isNameOnly) {
            fFileSizeCheck.setEnabled(false);
            fFileSizeLimitLabel.setEnabled(false);
            fFileSizeLimitField.setEnabled(false);
        }
        else {
            fFileSizeCheck.setEnabled(true);
            fFileSizeLimitLabel.setEnabled(true);
            fFileSizeLimitField.setEnabled(true);
        }
    }

    private class WindowCloseListener extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            closeWindow();
        }
    }

    private class LookinListener extends MouseAdapter implements ItemListener
    {
        /**
         * Mouse release also runs lookinEvent, so clicking Browse opens the chooser.
         */
        public void mouseReleased(MouseEvent e)
        {
            lookinEvent();
        }

        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                lookinEvent();
            }
        }
    }

    private void lookinEvent()
    {
        // Browse opens the folder chooser, an empty text reverts to the last accepted entry, and
        // any other real entry becomes the new last accepted index.
        String selObj = (String)sLookinCombo.getSelectedItem();

        if (selObj.equals(BROWSE) && !fTesting) {
            // The selection moves back to index 0 before the chooser opens, so Browse itself is
            // never left selected.
            sLookinCombo.setSelectedIndex(0);
            MJFolderChooser.browseForFolder(sFindFiles,
                                              sRes.getString("msg.ChooseFolder"),
                                              new FolderChooserListener() );
        }
        else if (selObj.length()==0) {
            sLookinCombo.setSelectedIndex(fLookinCurrentItem);
        }
        else {
            if (sLookinCombo.getSelectedIndex() != -1) {
                fLookinCurrentItem = sLookinCombo.getSelectedIndex();
            }
        }
    }

    private class LookinFocusAdapter extends FocusAdapter
    {
        public void focusLost(FocusEvent evt)
        {
            // An emptied editor gets the text of the last accepted entry back.
            if (((String)sLookinCombo.getEditor().getItem()).length()==0) { // restore the last item instead of an empty string
                sLookinCombo.getEditor().setItem(sLookinCombo.getItemAt(fLookinCurrentItem));
            }
        }
    }

    private class FolderChooserListener implements ActionListener
    {
        public FolderChooserListener()
        {
        }

        public void actionPerformed(ActionEvent evt)
        {
            // The chooser passes the chosen folder path as the action command; it is remembered
            // and selected.
            String selectedDirectory = evt.getActionCommand();
            addItemToLookInComboOnEventThread(selectedDirectory, true);
        }
    }

    class ShowPathnamesListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            showFullPathnames(sPathnamesCheckbox.isSelected());
        }
    }

    class StopAction extends AbstractAction
    {
        public StopAction()
        {
            super(sRes.getString("button.StopFind"));
        }

         public void actionPerformed(ActionEvent e)
         {
            // Restores the cursor, cancels the worker and puts the Find action back on the button
            // right away; the worker then finishes in the background.
            sFindFiles.setCursor(Cursor.getDefaultCursor());

            stopSearch();
            fFindButton.setAction(fStartFindAction);
         }
    }

    class ClearAction extends AbstractAction
    {
        public ClearAction()
        {
            super(sRes.getString("button.Clear"));
        }

        public void actionPerformed(ActionEvent e)
        {
            clearText();
            enableDisableFindClear();
        }
    }

    class FindAction extends AbstractAction
    {
        public FindAction()
        {
            super(sRes.getString("button.Find"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // An empty limit field is refilled from the stored limit so saveOptions and the size
            // check have a value to work with.
            if ((fFileSizeLimitField.getText() == null) || (fFileSizeLimitField.getText().trim().equals(""))){
                fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
            }

            // Options are saved before the search so fileSizeOK reads the limit just typed from
            // the preferences.
            saveOptions();
            sFindFiles.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fFindButton.setAction(fStopFindAction);
            // The cancel flag is cleared before doFind(), since CwdCallback and the walk loops
            // check it.
            fInterruptFind = false;
            doFind();
        }
    }

    private class ExclusionCheckboxList implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The Edit button is usable only while exclusions are switched on.
            fEditExtButton.setEnabled(fExcludeExtCheck.isSelected());
        }
    }

    private class FileSizeCheckboxList implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The limit field is editable only while the size check is on.
            fFileSizeLimitField.setEnabled(fFileSizeCheck.isSelected());
        }
    }

    class MyCheckbox extends MJCheckBox
    {
        public MyCheckbox(String s1)
        {
            super(s1);
        }

        /**
         * Overridden as public so code outside the button class can fire a state change on this
         * checkbox.
         */
        public void fireStateChanged()
        {
            super.fireStateChanged();
        }
    }
    
    private class FindColorListener implements PrefListener
    {
        public void prefChanged(PrefEvent event)
        {
            // Only text and background color changes reach this listener, and each refreshes its
            // own color in every panel.
            if (event.getPrefKey().equals("ColorsText")) {
                setTextColor();
            }
            else if (event.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }
    }

    private void setBackgroundColor()
    {
        // The new color goes to the last results panel, the placeholder and every tab.
        sBackgroundColor = ColorPrefs.getBackgroundColor();

        if (fResultsPanel != null) {
            fResultsPanel.setBackgroundColor(sBackgroundColor);
        }

        if (fEmptyPanel != null) {
            fEmptyPanel.setBackgroundColor(sBackgroundColor);
        }

        int count = fTabbedPane.getComponentCount();

        for (int i = 0; i < count; i++) {
            FindResultsPanel aPanel = (FindResultsPanel)(fTabbedPane.getComponentAt(i));
            aPanel.setBackgroundColor(sBackgroundColor);
        }
    }

    private void setTableFont(Font aFont)
    {
        // Each tab recomputes its row height from the new font.
        int count = fTabbedPane.getComponentCount();

        for (int i = 0; i < count; i++) {
            FindResultsPanel aPanel = (FindResultsPanel)(fTabbedPane.getComponentAt(i));
            aPanel.setTableRowHeight(aFont);
        }
    }

    static Color getBackgroundColor()
    {
        return sBackgroundColor;
    }

    static Color getTextColor()
    {
        return sForegroundColor;
    }

    private void setTextColor()
    {
        sForegroundColor = ColorPrefs.getTextColor();

        int count = fTabbedPane.getComponentCount();

        for (int i = 0; i < count; i++) {
            FindResultsPanel aPanel = (FindResultsPanel)(fTabbedPane.getComponentAt(i));
            aPanel.setForegroundColor(sForegroundColor);
        }
    }

    static Font getTextFont()
    {
        return sTextFont;
    }

    private class MyFontListener implements FontListener
    {
        public void fontChanged(Font aFont)
        {
            // Stored first so tabs created later by addNewSearchPanel use the new font too.
            sTextFont = aFont;
            setTableFont(aFont);
        }
    }

    // Dialog & Button for exclude extensions
    private class EditExclusionsAction extends MJAbstractAction {
        public EditExclusionsAction() {
            super(sRes.getString("button.editExclusions"));
        }

        public void actionPerformed(ActionEvent e) {
            // The dialog is built once and reused, so its state persists between openings until
            // the frame is closed.
            if (fExtFilter == null) {
                fExtFilter = new FileExtensionFilter(sFindFiles);
            }
            fExtFilter.show();
        }
    }

    private ArrayList prefStringToArrayList(String prefString, String tokenStr) {
        // Empty tokens are skipped, so for example "a;b;;c" yields a, b and c.
        StringTokenizer tokenizer = new StringTokenizer(prefString, tokenStr);
        ArrayList arrList = new ArrayList();

        while (tokenizer.hasMoreTokens()) {
            arrList.add(tokenizer.nextToken());
        }

        return arrList;
    }


    private String comboItemsToPrefString(MJComboBox comboBox, String delimiter) {
        // Each item is followed by the delimiter, trailing one included; for example items *.m and
        // *.fig with a tab give "*.m\t*.fig\t".
        String prefs = "";

        for (int i=0;i<comboBox.getItemCount();i++){           
            prefs = prefs.concat(comboBox.getItemAt(i) + delimiter);
        }

        return prefs;
    }

    private class MouseTabListener extends MouseAdapter implements MouseMotionListener
    {
        public void mouseMoved(MouseEvent evt)
        {
        }

        public void mouseDragged(MouseEvent evt)
        {
        }

        /**
         * The popup trigger is checked on both press and release, since platforms differ on which
         * event carries it.
         */
        public void mousePressed(MouseEvent evt)
        {
            showPopup( evt );
        }

        public void mouseReleased(MouseEvent evt)
        {
            if(evt.isPopupTrigger()) {
                showPopup( evt );
            }
        }

        void showPopup( MouseEvent evt)
        {
            if (evt.isPopupTrigger()) {
              Object obj = evt.getSource();
                if (obj instanceof Component)  {
                    Component c = (Component)obj;
                    fPopupMenu.show( c, evt.getX(), evt.getY() );
                }
            }
        }
    }

    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
        private ArrayList iTraversalItems;

        public MyFocusTraversalPolicy() {
            // Holds the focus order; fFilesNamedCombo appears both first and last so moving
            // forward from the last entry wraps around.
            iTraversalItems = new ArrayList(19);
        }

        private void populateTraversalItems() {
            iTraversalItems.add(0,fFilesNamedCombo);
            iTraversalItems.add(1,fFilesContainingCombo);
            iTraversalItems.add(2,fFileTypeCombo);
            iTraversalItems.add(3,sLookinCombo);
            iTraversalItems.add(4,fSubDirCheckbox);
            iTraversalItems.add(5,fFindButton);
            iTraversalItems.add(6,fClearTextButton);
            iTraversalItems.add(7,fFileSizeCheck);
            iTraversalItems.add(8,fFileSizeLimitField);
            iTraversalItems.add(9,fSearchTypeCombo);
            iTraversalItems.add(10,fCaseCheckbox);
            iTraversalItems.add(11,fExcludeExtCheck);
            iTraversalItems.add(12,fEditExtButton);
            iTraversalItems.add(13,fTabbedPane);
            iTraversalItems.add(14,sPathnamesCheckbox);
            iTraversalItems.add(15,fCloseAllButton);
            iTraversalItems.add(16,fCloseButton);
            iTraversalItems.add(17,fHelpButton);
            iTraversalItems.add(18,fXButton);
            // The repeated first field at the end makes the field after fXButton wrap to
            // fFilesNamedCombo.
            iTraversalItems.add(19,fFilesNamedCombo);
       }

        /**
         * Finds the component, then steps forward past entries that are hidden or disabled;
         * returns null when the component is not in the list.
         */
        private Component findNextElement(Component theComponent) {
            Component nextComp;
            boolean havePassedComponent;
            Component myReturn;

            havePassedComponent = false;
            ListIterator li = iTraversalItems.listIterator();

            while (li.hasNext()) {
                nextComp = (Component) li.next();

                if (nextComp.equals(theComponent)) {
                    while (havePassedComponent == false) {
                        nextComp = (Component) li.next();

                        if (nextComp.isShowing() && nextComp.isEnabled()) {
                            havePassedComponent = true;
                            myReturn = nextComp;
                            return myReturn;
                        }
                    }
                }
            }
        return null;
        }

        private Component findPreviousElement(Component theComponent) {
            Component previousComp;
            boolean havePassedComponent;
            Component myReturn;

            havePassedComponent = false;
            // Walks backward from the end, so the repeated fFilesNamedCombo is found at its last
            // position and moving back from it reaches fXButton.
            ListIterator li = iTraversalItems.listIterator(iTraversalItems.size());

            while (li.hasPrevious()) {
                previousComp = (Component) li.previous();
                if (previousComp.equals(theComponent)) {
                    while (havePassedComponent == false) {
                        previousComp = (Component) li.previous();
                        if (previousComp.isShowing() && previousComp.isEnabled()) {
                            havePassedComponent = true;
                            myReturn = previousComp;
                            return myReturn;
                        }
                    }
                }
            }
        return null;
        }

        public Component getComponentAfter(Container aContainer, Component theComponent){
            Container myParent;
            myParent = theComponent.getParent();

            // Inside the results area focus goes from the tab strip to the table when it has rows,
            // then to the spinner, then to the full path checkbox; these steps use the latest
            // search panel.
            if (theComponent.equals(fTabbedPane)) {
                if (fResultsPanel.getTable().getRowCount()>0) {
                    return fResultsPanel.getTable();
                }
                else {
                    return sPathnamesCheckbox;
                }
            }

            else if (theComponent instanceof JTable) {
                return fResultsPanel.getSpinner();
            }
            else if (theComponent instanceof JSpinner) {
                return sPathnamesCheckbox;
            }

            else if (myParent instanceof MJComboBox) {
                ((MJComboBox) myParent).hidePopup();
                // A combo's editor field has the combo as parent, so the popup is closed and the
                // step is taken from the combo's place in the list.
                return findNextElement(myParent);
            }
            else {
                return findNextElement(theComponent);
            }
        }

        public Component getComponentBefore(Container aContainer, Component theComponent) {

            Container myParent;
            myParent = theComponent.getParent();

            if (theComponent instanceof JTable) {
                return fTabbedPane;
            }
            else if (theComponent instanceof JSpinner) {
                return fResultsPanel.getTable();
            }

            else if (theComponent.equals(sPathnamesCheckbox) && null != fResultsPanel) {
                // Moving back from the full path checkbox enters the results area once a search
                // panel exists.
                return fTabbedPane;
            }

            else if (myParent instanceof MJComboBox) {
                ((MJComboBox) myParent).hidePopup();
                return findPreviousElement(myParent);
            }
            else {
                return findPreviousElement(theComponent);
            }
        }

        public Component getDefaultComponent(Container aContainer) {
            return fFilesNamedCombo;
        }

        public Component getLastComponent(Container aContainer) {
            return fXButton;
        }

        public Component getFirstComponent(Container aContainer) {
            return fFilesNamedCombo;
        }
    }

    private void initializeForTestingFilenames(String matchString)
    {
        // Prepares the state for a name-only match without running a search: a new searched list,
        // name-only mode, a fixed name filter and a fresh results tab.
        fDirListSearched = new Vector();
        fFilesNamedCombo.setSelectedItem(matchString);
        fFindFileNameOnly = true;
        fNameString = "foo";
        fResultsPanel = new FindResultsPanel(true); // Make it go
        addNewSearchPanel(fResultsPanel);
    }

    private static void setTestingFlag(boolean testing)
    {
        // Test mode, as described for fTesting.
        fTesting = testing;
    }

    private static void cleanUpTesting()
    {
        // Clears the shared instance so the next invoke builds a new frame.
        sFindFiles = null;
    }
}
