/*
 * Builds and runs the Find Files window: a single frame, kept in a static field, whose left side
 * collects the search criteria and whose right side shows one results tab per search. A click on
 * Find saves the options to preferences, swaps the Find button to its stop action and passes every
 * criterion to FindFilesController.find, together with this frame as its FindFilesView. That
 * view's public methods create a results tab, add rows, set labels, end the search and put the
 * Find action back. Static entry points such as invoke and restoreDefaults re-post themselves to
 * the Swing event thread when called from elsewhere, while doNowOnEDT runs a task there and waits
 * for it. Closing or disposing the window stops the controller, saves the options and removes
 * every tab.
 */
package com.mathworks.mde.find;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

import org.jetbrains.annotations.Nullable;

/**
 * This class creates and lays out all of the graphic objects for the Find Files GUI
 */
public final class FindFilesViewJavaImpl extends MJFrame implements FindFilesView {

    /**
     * Localized strings for every label, tooltip, accessible name and message in the window; the
     * look-in constants below are compared against combo items, so they must equal what is
     * inserted into sLookInComboBox.
     */
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");
    private static final String CURRENT_DIRECTORY = sRes.getString("filter.CurrentDirectory");
    private static final String EDITOR_CURRENT_FILE = sRes.getString("filter.EditorCurrentFile");
    private static final String EDITOR_ALL_OPEN_FILES = sRes.getString("filter.EditorAllOpenFiles");
    private static final String MATLAB_PATH = sRes.getString("filter.EntireMATLABPath");
    private static final String BROWSE = sRes.getString("filter.Browse");
    /**
     * Appended to FIND_PREFS to form the preference key FindFilesMaxTabs that the constructor
     * reads.
     */
    private static final String MAX_TABS = "MaxTabs";
    private static final String FIND_PREFS = "FindFiles";

    /**
     * The shared window instance, set only by the first constructor call and used by the static
     * methods (invoke, restoreDefaults, setMyCursor, the folder chooser) to reach the frame.
     */
    private static FindFilesViewJavaImpl sFindFiles;
    /**
     * Static so that static helpers such as isShowingFullPathnames and
     * addItemToLookInComboOnEventThread can reach them without an instance; each constructor call
     * replaces them.
     */
    private static MyCheckbox sPathNamesCheckbox;
    private static MJComboBox sLookInComboBox;

    /**
     * Current color preferences, refreshed by setTextColor and setBackgroundColor and exposed
     * through the static getters; white and black hold only until the constructor first reads the
     * preferences.
     */
    private static Color sBackgroundColor = Color.white,
                         sForegroundColor = Color.black;

    /**
     * Text font preference, read in the constructor and replaced by the font listener;
     * addNewSearchPanel uses it to size the table rows of each new tab.
     */
    private static Font sTextFont;

    /**
     * When true, the look-in combo is filled as if MATLAB were available with no editor files
     * open, and choosing Browse does not open the folder chooser; set through setTestingFlag.
     */
    private static boolean sTesting = false;

    private MJComboBox fFilesNamedCombo;
    private MJComboBox fFilesContainingCombo;
    private MJCheckBox fSubDirCheckbox;
    private MJCheckBox fCaseCheckbox;
    /**
     * Static so that invoke can give it a model rebuilt from fresh preferences when a hidden
     * window is reopened.
     */
    private static MJComboBox fileTypeComboboxOptions;
    private MJComboBox fSearchTypeCombo;
    private MJLabel fFileTypeLabel;
    private MJTabbedPane fTabbedPane;
    /**
     * Panel of the most recent search; rows, labels and the folder spinner list are written to it.
     */
    private FindResultsPanel fResultsPanel;
    private MJPanel fRightPanel;
    /**
     * Placeholder shown in place of the tabbed pane; it is non-null exactly while no results tab
     * is displayed, which is how addNewSearchPanel knows to swap in the tabbed pane.
     */
    private FindResultsPanel fEmptyPanel;
    private MJButton fXButton;
    private MJButton fFindButton;
    private MJButton fCloseFindFilesButton;
    private MJButton fCloseAllTabsButton;
    private MJButton fHelpButton;
    private MJButton fClearTextButton;
    /**
     * The Find button alternates between these two actions: FindAction installs the stop action
     * when a search starts and SetFindButtonAction restores the start action.
     */
    private StopAction fStopFindAction;
    private FindAction fStartFindAction;
    private MJCheckBox fExcludeExtCheck;
    private MJButton fEditExtButton;
    private MJCheckBox fFileSizeCheck;
    private MJFormattedTextField fFileSizeLimitField;
    private MJLabel fFileSizeLimitLabel;
    private static RemoveTabAction sRemoveTabAction;
    /**
     * Upper bound on open result tabs, read from preferences with a default of 10.
     */
    private int fMaxTabs;
    /**
     * Find-what text and file-name pattern captured by doFind for the next results tab;
     * addNewSearchPanel labels the tab with fTabString, falling back to fNameString when it is
     * empty.
     */
    private String fTabString;
    private String fNameString;
    /**
     * Index of the last non-empty look-in choice, used to restore the combo when its text is
     * cleared.
     */
    private int fLookInCurrentItem;
    /**
     * Index of the last non-empty file type choice, used the same way for the file type combo.
     */
    private int fTypeCurrentItem;

    /**
     * Created on the first click of the edit exclusions button and reused afterwards; closeWindow
     * hides it while it is showing.
     */
    private FileExtensionFilter fExtFilter;

    private MJPopupMenu fPopupMenu;
    private CloseTabsAction fCloseTabsAction;

    /**
     * Editor listener registered by invoke each time a hidden window is shown, and removed by
     * closeWindow.
     */
    private static EditorApplicationListener editorApplicationListener;

    /**
     * Modal error dialog with a single default button, parented to this frame and titled with the
     * window title.
     */
    public void showError(final String message) {
        MJOptionPane.showConfirmDialog(this, // parent
                message, // message
                sRes.getString("title.FindFiles"), // title
                MJOptionPane.DEFAULT_OPTION, // option type
                MJOptionPane.ERROR_MESSAGE); //Message type
    }

    public void beginFind() {
        // Runs synchronously on the event thread, so a caller on another thread continues only
        // after the new panel is in a tab and fResultsPanel points at it; rows added afterwards go
        // to that panel.
        doNowOnEDT(new Runnable() {
            public void run() {
                // Create new results panel and add it to tab
                fResultsPanel = new FindResultsPanel(true);
                addNewSearchPanel(fResultsPanel);
            }
        });
    }

// <editor-fold defaultstate="collapsed" desc="Description of addToResultsTable">
    /**
     * Fills the table in fResultsPanel with search results.
     */
// </editor-fold>
    public void addToResultsTable(final String[] iResultsRowData) {
        // Goes straight to the current panel on the caller's thread without switching to the event
        // thread; beginFind must have run first or fResultsPanel may be null or belong to an
        // earlier search.
        fResultsPanel.addResult(iResultsRowData, false);
    }

    public void setSearchLabel(final String searchLabelText) {
        // Returns without doing anything when no search panel or label exists yet, so label
        // updates before beginFind are dropped.
        if (fResultsPanel == null || fResultsPanel.getResultsLabel() == null) {
            return;
        }
        doNowOnEDT(new Runnable() {
            public void run() {
                // set the search text label
                fResultsPanel.getResultsLabel().setText(searchLabelText);
            }
        });
    }

    public void setResultsLabel(String label, Vector<Object> dirList) {
        // Delegates to setResultsLabelOnEDT, which queues the update rather than waiting for it
        // when called off the event thread.
        setResultsLabelOnEDT(label, dirList);
    }

    public void finishFind() {
        // Runs on the caller's thread and does nothing when no search has created a panel yet.
        if (fResultsPanel != null) {
            fResultsPanel.stopUpdatingResults();
            fResultsPanel.updateResultsTableUi();
        }
    }

    public void setMouseCursorToDefault() {
        setMyCursor(Cursor.getDefaultCursor());
    }

    public void replaceStopButtonWithFindButton() {
        // Waits on the event thread until SetFindButtonAction has put the start action back on the
        // Find button.
        doNowOnEDT(new SetFindButtonAction(fFindButton, fStartFindAction));
    }

    public void addToLookInComboBox(final String label, final boolean select) {
        addItemToLookInComboOnEventThread(label, select);
    }

    public void adjustEditorLookIns(final boolean hasOpenFiles) {
        // On the event thread the two editor entries are inserted at indexes 1 and 2 only when
        // files are open and the entries are missing, and removed only when none are open and they
        // are present, so repeating a call with the same flag changes nothing. For example, a list
        // of current folder, MATLAB path and Browse becomes current folder, editor current file,
        // all open files, MATLAB path, Browse.
        if (SwingUtilities.isEventDispatchThread()) {
            int c = getComboIndex(EDITOR_CURRENT_FILE, sLookInComboBox);
            if (hasOpenFiles && c == -1) {
                sLookInComboBox.insertItemAt(EDITOR_CURRENT_FILE, 1);
                sLookInComboBox.insertItemAt(EDITOR_ALL_OPEN_FILES, 2);
            } else if (!hasOpenFiles && c > -1) {
                sLookInComboBox.removeItemAt(c);
                c = getComboIndex(EDITOR_ALL_OPEN_FILES, sLookInComboBox);
                if (c > -1) {
                    sLookInComboBox.removeItemAt(c);
                }
            }
        } else {
            // Off the event thread the passed flag is not used: the queued call asks the editor
            // again, so it acts on the state at the moment it runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adjustEditorLookIns(editorHasOpenFiles());
                }
            });
        }
    }

    public FindFilesViewJavaImpl() {
        super();
        // Only the first instance becomes the shared window used by the static methods; a later
        // instance still builds its own components but overwrites the static combos and checkbox.
        if (sFindFiles == null) {
            sFindFiles = this;
        }

        setTitle(sRes.getString("title.FindFiles"));
        setName("FindFilesFrame");

        // Set up the Find Files GUI layout
        this.getAccessibleContext().setAccessibleName(sRes.getString("title.FindFiles"));

        fRightPanel = new MJPanel(new BorderLayout());
        fRightPanel.setName("RightSidePanel");
        MJPanel leftPanel = new MJPanel(new BorderLayout());
        leftPanel.setName("LeftSidePanel");
        MJSplitPane splitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, leftPanel, fRightPanel);
        splitPane.setName("Splitpane");

        // Java evaluates the arguments left to right, and that order is needed:
        // createBottomLeftPanel calls enableDisableExclusions, which reads the file-name and
        // file-type combos built by createTopLeftPanel.
        createLeftPanel(leftPanel, createTopLeftPanel(), createBottomLeftPanel());
        // createTopRightPanel builds the tabbed pane and placeholder; createBottomRightPanel
        // places the path-names checkbox made in createTopLeftPanel. The color setters below loop
        // over fTabbedPane, so they must follow its creation.
        createRightPanel(createTopRightPanel(), createBottomRightPanel());

        getContentPane().add(splitPane);

        sTextFont = FontPrefs.getTextFont();
        setTextColor();
        setBackgroundColor();
        addListeners();

        // Reads key FindFilesMaxTabs; 10 when the preference is absent.
        fMaxTabs = Prefs.getIntegerPref(FIND_PREFS + MAX_TABS, 10);

        // Must follow createBottomRightPanel because the popup reuses the fCloseTabsAction created
        // there.
        createPopupMenu();

        // Built last, since populateTraversalItems stores references to components that must
        // already exist.
        MyFocusTraversalPolicy policy = new MyFocusTraversalPolicy();
        policy.populateTraversalItems();
        setFocusTraversalPolicy(policy);

    } // end of constructor

    /**
     * Builds the strip below the results: the path-names checkbox on the left and Close All Tabs,
     * Close and Help on the right; Close All Tabs starts disabled until addNewSearchPanel enables
     * it.
     */
    private MJPanel createBottomRightPanel() {
        //Set up buttons
        fCloseFindFilesButton = new MJButton(new AbstractAction(sRes.getString("button.Close")) {
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        fCloseFindFilesButton.setName("CloseButton");
        fCloseFindFilesButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));

        fCloseTabsAction = new CloseTabsAction(this);

        fCloseAllTabsButton = new MJButton(fCloseTabsAction);
        fCloseAllTabsButton.getAccessibleContext().setAccessibleName(sRes.getString("button.CloseResults"));
        fCloseAllTabsButton.setName("CloseTabsButton");

        fCloseAllTabsButton.setEnabled(false);

        fHelpButton = new MJButton(new AbstractAction(sRes.getString("button.Help")) {
            public void actionPerformed(ActionEvent e) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "findfiles");
            }
        });
        fHelpButton.setName("HelpButton");
        fHelpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));

        // create and set up the bottom JPanel
        MJPanel bottomPanel = new MJPanel(new BorderLayout());

        // create and set up buttonJPanel
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

        bottomPanel.add(sPathNamesCheckbox, BorderLayout.WEST);

        buttonPanel.add(fCloseAllTabsButton);
        buttonPanel.add(fCloseFindFilesButton);
        buttonPanel.add(fHelpButton);
        bottomPanel.setBorder(BorderFactory.createEtchedBorder());
        bottomPanel.add(buttonPanel, BorderLayout.EAST);

        return bottomPanel;
    }

    /**
     * Builds the close-tab button strip and returns the placeholder panel that createRightPanel
     * places in the center; the tabbed pane is created here but added only on the first search.
     */
    private MJPanel createTopRightPanel() {
        // Set up MJPanel containing tabs and 'x' button
        // Set up 'x' button for clearing current results panel
        sRemoveTabAction = new RemoveTabAction(this);
        fXButton = new MJButton(sRemoveTabAction);
        fXButton.setDefaultCapable(false);
        // Use a fixed small size on Windows
        if (PlatformInfo.isWindows()) {
            // 12 by 12 pixels keeps the button small on Windows; other platforms keep the button's
            // own preferred size.
            fXButton.setPreferredSize(new Dimension(12, 12));
        }
        // Disabled while no results tab exists; addNewSearchPanel enables it and removeCurrentTab
        // disables it again.
        fXButton.setEnabled(false);
        fXButton.setName("xButton");
        fXButton.getAccessibleContext().setAccessibleName(sRes.getString("button.ClosePanel"));
        fXButton.setFlyOverAppearance(true);

        //set up the panel for the 'x' button 
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        MJPanel xPanel = new MJPanel(gridbag);

        //add 'x' button
        c.weightx = 2.0;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHEAST;
        xPanel.add(fXButton, c);

        // create tabbed pane JPanel
        createTabbedPane();

        // add default results panel
        fEmptyPanel = new FindResultsPanel(false);
        fEmptyPanel.setName("EmptyResultsPanel");
        fEmptyPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.Empty"));

        //add tab panel and results panel
        fRightPanel.add(xPanel, BorderLayout.NORTH);
        fEmptyPanel.setPreferredSize(new Dimension(400, 100));
        return fEmptyPanel;
    } // end of createTopRightPanel 

    private void createRightPanel(MJPanel topPanel, MJPanel bottomPanel) {
        fRightPanel.add(topPanel, BorderLayout.CENTER);
        fRightPanel.add(bottomPanel, BorderLayout.SOUTH);
    } // end of createRightPanel

    /**
     * Initial state comes from the saved show-full-path preference; each click rewrites the path
     * display in every open tab through showFullPathNames.
     */
    private void createShowFullPathnamesCheckBox() {
        sPathNamesCheckbox = new MyCheckbox(sRes.getString("option.ShowFullPathnames"));
        sPathNamesCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                showFullPathNames(sPathNamesCheckbox.isSelected());
            }
        });
        sPathNamesCheckbox.setName("ShowFullPathNamesCheckbox");
        sPathNamesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.ShowFullPathnames"));
        sPathNamesCheckbox.setSelected(FindFilesPrefs.isShowFullPath());
    }

    /**
     * Lays out the Options area in one GridBag column: the file size row, search type label and
     * combo, match case, then the exclusions checkbox and its edit button side by side in row 5.
     */
    private MJPanel createBottomLeftPanel() {
        // Set up bottom panel JPanel (inside "Options" border display); takes GridBagLayout
        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();

        // Create panel with file size criteria
        MJPanel skipFilesPanel = createSkipFilesOverPanel();

        MJLabel searchType = new MJLabel(sRes.getString("label.SearchTypeLabel"));
        createSearchTypeComboBox();

        createMatchCaseCheckBox();
        createSkipFileTypesCheckBox();
        createEditExtButton();
        // Depends on fFilesNamedCombo and fileTypeComboboxOptions, already built by
        // createTopLeftPanel, and on the exclusion controls created just above.
        enableDisableExclusions();

        //compose bottom panel from left and right panels  
        MJPanel advancedPanel = new MJPanel(gridbag2);
        advancedPanel.setName("AdvancedPanel");

        // add file size criteria
        c2.gridwidth = 2;
        c2.gridx = 0;
        c2.gridy = 0;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.HORIZONTAL;

        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.gridy = 1;
        gridbag2.setConstraints(skipFilesPanel, c2);
        advancedPanel.add(skipFilesPanel);

        //add search type label
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.insets = new Insets(2, 5, 2, 5);
        c2.gridy = 2;
        gridbag2.setConstraints(searchType, c2);
        advancedPanel.add(searchType);

        // add search type combo box
        c2.gridy = 3;
        gridbag2.setConstraints(fSearchTypeCombo, c2);
        advancedPanel.add(fSearchTypeCombo);

        //add match case check box
        c2.insets = new Insets(2, 0, 2, 5);
        c2.gridy = 4;
        gridbag2.setConstraints(fCaseCheckbox, c2);
        advancedPanel.add(fCaseCheckbox);

        //add file type exclusions checkbox
        c2.gridy = 5;
        c2.gridx = 0;
        // Splitting row 5 into two single-width cells puts the edit button beside the checkbox;
        // weightx 1 on the button cell takes the spare width.
        c2.gridwidth = 1;
        c2.fill = GridBagConstraints.NONE;
        gridbag2.setConstraints(fExcludeExtCheck, c2);
        advancedPanel.add(fExcludeExtCheck);
        //add edit exclusions button
        c2.weightx = 1;
        c2.gridy = 5;
        c2.gridx = 1;
        gridbag2.setConstraints(fEditExtButton, c2);
        advancedPanel.add(fEditExtButton);
        return advancedPanel;
    } // end of createBottomLeftPanel

    /**
     * Builds the criteria column from top to bottom: file name, find what, file types, look in,
     * include subfolders, then Find and Clear; creation order matters because the file type
     * builder attaches a listener to the find-what editor.
     */
    private MJPanel createTopLeftPanel() {
        // Set up top panel JPanel with the search fields; takes GridBagLayout 
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // Set up find button
        createFindButton();

        // create and set up the determine file(s) to include label
        MJLabel findIn = new MJLabel(sRes.getString("label.Lookin"));

        // create and set up lookInComboBox
        createLookInComboBox();

        // create and set up "find it named" label and combo checkbox
        MJLabel findFilesNamed = new MJLabel(sRes.getString("label.FindFileNamed"));
        createFindFilesNamedComboBox();

        // key listener shared by the "find what" and "include only file types" combo boxes
        FileNameKeyListener FFNCListener = new FileNameKeyListener(this);

        // create and set up the find what label and combo checkbox
        MJLabel findWhat = new MJLabel(sRes.getString("label.Findwhat"));
        // Must run before createIncludeOnlyFileTypesComboBox, which reads fFilesContainingCombo's
        // editor.
        createFindFilesContainingTextComboBox(FFNCListener);

        //create and set up "include only file types" label and combo box
        fFileTypeLabel = new MJLabel(sRes.getString("label.IncludeOnlyFileTypesLabel"));
        fFileTypeLabel.setName("FileTypeLabel");
        createIncludeOnlyFileTypesComboBox(FFNCListener);

        //create and set up "include subfolders" label and checkbox
        createIncludeSubfoldersCheckBox();

        //create and set up "show file paths" label and checkbox
        createShowFullPathnamesCheckBox();

        //create and set up "clear" button
        createClearTextButton();

        //set up the JPanel intended to contain the rows of controls
        MJPanel topPanel = new MJPanel(gridbag);
        topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));
        c.gridx = 0;
        c.gridy = 0;

        // add file name search
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(findFilesNamed, c);
        topPanel.add(findFilesNamed);
        c.gridy = 1;
        gridbag.setConstraints(fFilesNamedCombo, c);
        topPanel.add(fFilesNamedCombo);

        // add find what search
        c.gridy = 2;
        gridbag.setConstraints(findWhat, c);
        topPanel.add(findWhat);
        c.gridy = 3;
        gridbag.setConstraints(fFilesContainingCombo, c);
        topPanel.add(fFilesContainingCombo);

        // add file types
        c.insets = new Insets(2, 2, 0, 2);
        c.gridy = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(fFileTypeLabel, c);
        topPanel.add(fFileTypeLabel);
        c.gridy = 5;
        gridbag.setConstraints(fileTypeComboboxOptions, c);
        topPanel.add(fileTypeComboboxOptions);

        // add lookin
        c.gridy = 6;
        gridbag.setConstraints(findIn, c);
        topPanel.add(findIn);
        c.gridy = 7;
        gridbag.setConstraints(sLookInComboBox, c);
        topPanel.add(sLookInComboBox);

        //add include subdirs checkbox
        c.insets = new Insets(0, 10, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridy = 8;
        gridbag.setConstraints(fSubDirCheckbox, c);
        topPanel.add(fSubDirCheckbox);

        // add find and clear buttons
        c.insets = new Insets(2, 2, 2, 2); // reset inset to default for buttons
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.gridy = 9;
        // Weights on the last row let the button panel absorb the extra space, keeping the rows
        // above packed at the top.
        c.weightx = 2.0;
        c.weighty = 2.0;

        // Create find/clear button panel, with two buttons (find and clear)
        GridBagLayout buttonGridbag = new GridBagLayout();
        GridBagConstraints b = new GridBagConstraints();
        MJPanel buttonPanel = new MJPanel(buttonGridbag);
        b.gridx = 0;
        b.insets = new Insets(2, 2, 2, 2);
        b.gridy = 0;
        b.anchor = GridBagConstraints.CENTER;
        buttonGridbag.setConstraints(fFindButton, b);
        buttonPanel.add(fFindButton);

        b.gridx = 1;
        buttonGridbag.setConstraints(fClearTextButton, b);
        buttonPanel.add(fClearTextButton);

        gridbag.setConstraints(buttonPanel, c);
        topPanel.add(buttonPanel);

        return topPanel;
    } // end of createTopLeftPanel

    /**
     * Stacks the criteria at the top and the titled Options panel at the bottom of the left side;
     * the empty-border wrapper indents the titled border by 5 pixels on each side.
     */
    private void createLeftPanel(MJPanel leftPanel, MJPanel topLeftPanel, MJPanel bottomLeftPanel) {

        // create MJPanel for BorderLayout containing options
        MJPanel optionsPanel = new MJPanel(new BorderLayout());

        // create MJPanel to hold "Options" title and leftOptionsPanel
        MJPanel titlePanel = new MJPanel(new BorderLayout());  //needed to put border inside of BorderLayout
        titlePanel.setName("EtchedPanel");
        titlePanel.setBorder(BorderFactory.createTitledBorder(null, sRes.getString("title.panelTitle"), TitledBorder.LEFT, TitledBorder.TOP));
        titlePanel.add(bottomLeftPanel, BorderLayout.CENTER);

        MJPanel separatorPanel = new MJPanel(new BorderLayout());
        separatorPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        separatorPanel.add(titlePanel, BorderLayout.CENTER);
        separatorPanel.setName("OptionsPanel");
        optionsPanel.add(separatorPanel);

        // add components to left panel
        leftPanel.add(topLeftPanel, BorderLayout.NORTH);
        leftPanel.add(optionsPanel, BorderLayout.SOUTH);
        leftPanel.repaint();

    } // end of createLeftPanel

    // <editor-fold defaultstate="collapsed" desc="Description of addListeners">
    /**
     * Add listeners for text color, background color, font and window closing
     */
// </editor-fold>
    private void addListeners() {
        // One listener serves both color keys and refreshes only the color whose key changed.
        PrefListener listener = new PrefListener() {
            public void prefChanged(PrefEvent e) {
                if (e.getPrefKey().equals("ColorsText")) {
                    setTextColor();
                } else if (e.getPrefKey().equals("ColorsBackground")) {
                    setBackgroundColor();
                }
            }
        };

        ColorPrefs.addColorListener("ColorsText", listener);
        ColorPrefs.addColorListener("ColorsBackground", listener);

        // A new font replaces the static font used for later tabs and resizes row heights in every
        // open tab.
        FontListener fl =
                new FontListener() {
                    public void fontChanged(Font font) {
                        sTextFont = font;
                        setTableFont(sTextFont);
                    }
                };
        FontPrefs.addTextFontListener(fl);

        // Closing through the title bar runs the same cleanup as the Close button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeWindow();
            }
        });
    } // end of addListeners

    /**
     * The tabbed pane holds one FindResultsPanel per search, with tabs along the bottom; its mouse
     * listener opens the close popup for the selected tab.
     */
    private void createTabbedPane() {
        // create tabbed pane JPanel
        fTabbedPane = new MJTabbedPane(SwingConstants.BOTTOM);
        fTabbedPane.setName("TabbedPane");
        fTabbedPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsTabbedPane"));

        // add popup menu
        fTabbedPane.addMouseListener(new MouseAdapter() {
            // The popup trigger is checked on both press and release because platforms differ on
            // which of the two carries it.
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            // The popup always concerns the selected tab: a click inside that tab's bounds opens
            // it at the click point, any other click opens it at the tab's top-left corner;
            // nothing opens when no tab is selected.
            void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int tabIndex = fTabbedPane.getSelectedIndex();
                    if (tabIndex >= 0) {
                        Rectangle rect = fTabbedPane.getUI().getTabBounds(fTabbedPane, tabIndex);
                        Point p;
                        if (rect.contains(e.getPoint())) {
                            p = e.getPoint();
                        } else {
                            p = new Point((int) rect.getX(), (int) rect.getY());
                        }
                        fPopupMenu.show(fTabbedPane, (int) p.getX(), (int) p.getY());
                    }
                }
            }

            public void mouseMoved(MouseEvent e) {
            }

            public void mouseDragged(MouseEvent e) {
            }
        });
    } // end createTabbedPane

    private void createMatchCaseCheckBox() {
        // set up "Match case" checkbox
        fCaseCheckbox = new MJCheckBox(sRes.getString("option.Matchcase"));
        fCaseCheckbox.setName("MatchCaseCheckbox");
        fCaseCheckbox.setSelected(FindFilesPrefs.isMatchCase());
        fCaseCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Matchcase"));
    } // end of createMatchCaseCheckBox

    /**
     * Item order must match the index that saveOptions stores and the preference restores: 0 is
     * contains word, 1 is match whole word.
     */
    private void createSearchTypeComboBox() {
        // set up "Search type" combo box and label
        String[] fSearchTypeComboTxt = {sRes.getString("searchType.ContainsWord"),
            sRes.getString("searchType.MatchWholeWord"),};
        fSearchTypeCombo = new MJComboBox(fSearchTypeComboTxt);
        fSearchTypeCombo.setName("SearchTypeCombo");
        fSearchTypeCombo.setSelectedIndex(FindFilesPrefs.getSearchType());
        fSearchTypeCombo.getAccessibleContext().setAccessibleName(sRes.getString("label.SearchTypeLabel"));
    } // end createSearchTypeComboBox

    /**
     * Clears both text fields, then re-evaluates the buttons so Find and Clear reflect the empty
     * fields; it starts disabled because both fields start empty.
     */
    private void createClearTextButton() {
        //set up 'clear' button with ActionListener
        fClearTextButton = new MJButton(new AbstractAction(sRes.getString("button.Clear")) {
            public void actionPerformed(ActionEvent e) {
                clearText();
                enableDisableFindClear();
            }
        });
        fClearTextButton.setName("ClearButton");
        fClearTextButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Clear"));

        fClearTextButton.setEnabled(false);
    } // end of createClearTextButton

    /**
     * The filter dialog is built on first click and owned by the shared window sFindFiles rather
     * than by this instance.
     */
    private void createEditExtButton() {
// Set up skip file types 'edit' button; open FileExtensionFilter with button click
        MJAbstractAction editAction = new MJAbstractAction(sRes.getString("button.editExclusions")) {
            public void actionPerformed(ActionEvent e) {
                if (fExtFilter == null) {
                    fExtFilter = new FileExtensionFilter(sFindFiles);
                } // end of if
                fExtFilter.show();
            } // end of actionPerformed
        };
        fEditExtButton = new MJButton(editAction);
        fEditExtButton.setName("FileExclusionEditButton");
        fEditExtButton.setToolTipText(null);
        fEditExtButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.editExclusions"));
    } // end of createEditExtButton

    private void createSkipFileTypesCheckBox() {

        fExcludeExtCheck = new MJCheckBox(sRes.getString("check.excludeExt"));
        // The checkbox state comes from the saved exclusion preference; the listener keeps the
        // edit button enabled only while the box is checked.
        fExcludeExtCheck.setSelected(FindFilesPrefs.isExclusionState());
        fExcludeExtCheck.setToolTipText(sRes.getString("check.excludeExtTooltip"));
        fExcludeExtCheck.setName("FileExclusionCheckbox");
        fExcludeExtCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.excludeExtTooltip"));
        fExcludeExtCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fEditExtButton.setEnabled(fExcludeExtCheck.isSelected());
            } // end of actionPerformed
        });

    } // end of createSkipFileTypesCheckBox

    /**
     * Builds the size-limit row: checkbox, numeric field and MB label; the mask allows at most
     * five characters, and setValidCharacters limits them to the digits 0 through 9.
     */
    private MJPanel createSkipFilesOverPanel() {
        //set up "skip files over" component and map formatted text field
        fFileSizeCheck = new MJCheckBox(sRes.getString("check.fileSize"));
        fFileSizeCheck.setEnabled(false); // initialize to disabled until search text has been entered

        fFileSizeCheck.setName("fileSizeCheckbox");
        fFileSizeCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.fileSize"));
        fFileSizeLimitLabel = new MJLabel("MB");
        try {
            MaskFormatter fileSizeMask = new MaskFormatter("#####");
            fileSizeMask.setValidCharacters("0123456789");
            fFileSizeLimitField = new MJFormattedTextField(fileSizeMask);
        } catch (ParseException e) {
            fFileSizeLimitField = new MJFormattedTextField();
        } // end of try-catch
        // With COMMIT, a valid edit becomes the field's value when focus leaves; invalid text is
        // left as typed.
        fFileSizeLimitField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        fFileSizeLimitField.setColumns(5);
        fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
        fFileSizeLimitField.setName("FileSizeField");
        fFileSizeLimitField.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileSizeLimitField"));
        fFileSizeLimitLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

        fFileSizeCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fFileSizeLimitField.setEnabled(fFileSizeCheck.isSelected());
            } // end of actionPerformed
        });

        // The saved preference decides both the checkbox and the field; the listener above reacts
        // only to later clicks.
        fFileSizeCheck.setSelected(FindFilesPrefs.isFileSizeState());
        fFileSizeLimitField.setEnabled(FindFilesPrefs.isFileSizeState());

        // add components in skipFilesPanel
        MJPanel skipFilesPanel = new MJPanel(new BorderLayout());
        skipFilesPanel.add(fFileSizeCheck, BorderLayout.WEST);
        skipFilesPanel.add(fFileSizeLimitField, BorderLayout.CENTER);
        skipFilesPanel.add(fFileSizeLimitLabel, BorderLayout.EAST);

        return skipFilesPanel;
    } // end of createSkipFilesOverPanel

    /**
     * Splits the saved tab-separated filter list into combo items, replacing a leading bare
     * asterisk with the localized all-files label; saved items *, *.m and *.txt become the
     * all-files label, *.m and *.txt.
     */
    private static String[] getFilterItems() {
        String[] filterItems = (StringUtils.stringToArray(FindFilesPrefs.getFilters(), "\t"));
        if (filterItems[0].equals("*")) {
            filterItems[0] = sRes.getString("filter.AllFiles");
        }
        return filterItems;
    }

    /**
     * Builds the file type combo and also wires the find-what document listener, so each insert or
     * removal in the find-what text re-evaluates the Find, Clear and file-size controls.
     */
    private void createIncludeOnlyFileTypesComboBox(FileNameKeyListener FFNCListener) {
        // set up "include only file types" combo box and label
        String[] filterItems = getFilterItems();
        fileTypeComboboxOptions = new MJComboBox(filterItems);
        fileTypeComboboxOptions.setSelectedItem(0);
        // fTypeCurrentItem starts at whatever index the combo reports after this setup.
        fTypeCurrentItem = fileTypeComboboxOptions.getSelectedIndex();

        Component comp = fFilesContainingCombo.getEditor().getEditorComponent();
        Document doc = ((JTextComponent) comp).getDocument();

        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                enableDisableFindClear();
            }

            public void removeUpdate(DocumentEvent event) {
                enableDisableFindClear();
            }

            public void changedUpdate(DocumentEvent event) {
                enableDisableFindClear();
            }
        });

        fileTypeComboboxOptions.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                enableDisableExclusions();
                // An empty selection is undone by reselecting the last good index, which fires
                // this listener again; a valid index is remembered for the next such restore.
                if (fileTypeComboboxOptions.getSelectedItem().toString().isEmpty()) {
                    fileTypeComboboxOptions.setSelectedIndex(fTypeCurrentItem);
                } else if (fileTypeComboboxOptions.getSelectedIndex() != -1) {
                    fTypeCurrentItem = fileTypeComboboxOptions.getSelectedIndex();
                }
                enableDisableFindClear();
            }
        });
        fileTypeComboboxOptions.getEditor().getEditorComponent().addKeyListener(FFNCListener);
        fileTypeComboboxOptions.setName("FileTypeCombo");
        MJUtilities.registerWithKeyBindingManager(fileTypeComboboxOptions, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(fileTypeComboboxOptions.getEditor().getEditorComponent(), sRes.getString("label.IncludeOnlyFileTypesLabel"));

    } // end of createIncludeOnlyFileTypesComboBox

    /**
     * create and set up find button and stop action
     */
    private void createFindButton() {
        // The stop action is given the button and the start action so it can return the button to
        // FindAction; the button stays disabled until criteria are entered.
        fStartFindAction = new FindAction();
        fFindButton = new MJButton(fStartFindAction);
        fStopFindAction = new StopAction(this, fFindButton, fStartFindAction);
        fFindButton.setName("FindButton");
        fFindButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Find"));
        fFindButton.setEnabled(false);
    } // end of createFindButton

    private void createIncludeSubfoldersCheckBox() {
        // set up "Include subfolders" checkbox
        fSubDirCheckbox = new MJCheckBox(sRes.getString("option.Subdirectories"));
        fSubDirCheckbox.setName("ShowSubdirsCheckbox");
        fSubDirCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Subdirectories"));
        fSubDirCheckbox.setSelected(FindFilesPrefs.isSearchSubdirs());
    } // end createIncludeSubfoldersCheckbox

    /**
     * Fills the look-in combo in a fixed order: built-in entries, Browse, then up to 8 remembered
     * folders. With editor files open and MATLAB available the built-ins are current folder,
     * editor current file, all open files and MATLAB path at indexes 0 to 3, with Browse at 4;
     * with no editor files open, only current folder and MATLAB path precede Browse.
     */
    private void createLookInComboBox() {
        // create and set up lookInComboBox
        //LookIn labels
        sLookInComboBox = new MJComboBox();
        sLookInComboBox.setPrototypeDisplayValue(StringUtils.repeat("a", 18));
        int i = 0;
        if (!MLEditorServices.getEditorApplication().getOpenEditors().isEmpty() && !sTesting) {
            if (Matlab.isMatlabAvailable()) {
                sLookInComboBox.insertItemAt(CURRENT_DIRECTORY, i++);
            }
            sLookInComboBox.insertItemAt(EDITOR_CURRENT_FILE, i++);
            sLookInComboBox.insertItemAt(EDITOR_ALL_OPEN_FILES, i++);
            if (Matlab.isMatlabAvailable()) {
                sLookInComboBox.insertItemAt(MATLAB_PATH, i++);
            }
        } else if (Matlab.isMatlabAvailable() || sTesting) {
            sLookInComboBox.insertItemAt(CURRENT_DIRECTORY, i++);
            sLookInComboBox.insertItemAt(MATLAB_PATH, i++);
        }
        // Browse always follows the built-in entries, even when none were added and it lands at
        // index 0.
        sLookInComboBox.insertItemAt(BROWSE, i++);
        String tempLookins = FindFilesPrefs.getUserLookins();
        String newLookins = "";

        //populate the look in folder history menu with saved locations
        if (tempLookins != null) {
            String[] lookins = StringUtils.stringToArray(tempLookins, "\t");
            // only show the 8 most recent lookins
            int start = lookins.length > 8 ? lookins.length - 8 : 0;
            for (int j = start; j < lookins.length; j++) {
                sLookInComboBox.insertItemAt(lookins[j], i++);
                newLookins = newLookins.concat(lookins[j]).concat("\t");
            }
        }
        // The preference is rewritten with just the shown folders, each followed by a tab, so
        // entries older than the newest eight are dropped; with none saved it becomes empty.
        FindFilesPrefs.setUserLookins(newLookins);
        // Mac gets an item listener in addition to the mouse listener added on every platform.
        if (PlatformInfo.isMacintosh()) {
            sLookInComboBox.addItemListener(new LookInListener(this));
        }
        sLookInComboBox.addMouseListener(new LookInListener(this));

        // For default string restoration if user clears field
        sLookInComboBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Leaving the editor empty restores the text of the last good choice, indexed by
                // fLookInCurrentItem.
                if (((String) sLookInComboBox.getEditor().getItem()).isEmpty()) {
                    sLookInComboBox.getEditor().setItem(sLookInComboBox.getItemAt(fLookInCurrentItem));
                }
            }
        });

        // End default string restoration

        sLookInComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            // lookInEvent runs whenever the list closes, whether or not the selection changed.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                lookInEvent();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        sLookInComboBox.getEditor().getEditorComponent().addKeyListener(
                new FileNameKeyListener(this));
        sLookInComboBox.setEditable(true);
        sLookInComboBox.setName("LookinCombo");
        MJUtilities.registerWithKeyBindingManager(sLookInComboBox, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(sLookInComboBox.getEditor().getEditorComponent(), sRes.getString("acc.Lookin"));
        sLookInComboBox.setLightWeightPopupEnabled(true);
        // Starts on index 0: the first built-in entry, or Browse when none were added.
        sLookInComboBox.setSelectedIndex(0);
    } // end of createLookInComboBox

    private void createFindFilesContainingTextComboBox(FileNameKeyListener FFNCListener) {
        // Create and set up "Find what" editable combo box
        fFilesContainingCombo = new MJComboBox();
        // The item listener below reacts to selections; typed text is caught by the document
        // listener added in createIncludeOnlyFileTypesComboBox.
        fFilesContainingCombo.getEditor().getEditorComponent().addKeyListener(FFNCListener);
        fFilesContainingCombo.setEditable(true);
        fFilesContainingCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent iEvent) {
                enableDisableFindClear();
            } // end of itemStateChanged
        });
        fFilesContainingCombo.setName("FindFilesContainingCombo");
        MJUtilities.registerWithKeyBindingManager(fFilesContainingCombo, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(fFilesContainingCombo.getEditor().getEditorComponent(), sRes.getString("acc.Findwhat"));
    } // end of createFindFilesContainingTextComboBox

    private void createFindFilesNamedComboBox() {
        fFilesNamedCombo = new MJComboBox();
        fFilesNamedCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener(this));
        // Each change of the file-name selection first updates the file type combo and exclusions,
        // then the Find and Clear buttons.
        fFilesNamedCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent iEvent) {
                checkFileTypeComboEnabledState();
                enableDisableFindClear();
            }
        });
        fFilesNamedCombo.setEditable(true);

        fFilesNamedCombo.setName("FindFilesNamedCombo");
        MJUtilities.registerWithKeyBindingManager(fFilesNamedCombo, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(fFilesNamedCombo.getEditor().getEditorComponent(), sRes.getString("acc.FindFileNamed"));
    }

    void enableDisableExclusions() {
        // Exclusions are disabled when the file name already names an extension or a specific file
        // type is chosen. A file name of *.m disables them; *.* or a plain name falls through to
        // the file type combo, where an entry containing *. other than all files disables them.
        // Otherwise the checkbox is enabled and the edit button follows its checked state.
        boolean exclude = false;
        String fFileName = fFilesNamedCombo.getEditor().getItem().toString();
        if (fFileName.contains("*.") && !fFileName.equals("*.*")) {
            exclude = true;
        } else if (fileTypeComboboxOptions.getSelectedItem().toString().contains("*.")) {
            // any selection that includes "*.", should be excluded from file extension options selection
            exclude = !isFileTypeAll(); // true, if the selection is not "all files"
        } else {
            exclude = false;
        }
        if (!exclude) {
            fExcludeExtCheck.setEnabled(true);
            fEditExtButton.setEnabled(fExcludeExtCheck.isSelected());
        } else {
            fExcludeExtCheck.setEnabled(false); // if it contains a file type, exclusions don't make sense
            fEditExtButton.setEnabled(false); // if it contains a file type, exclusions don't make sense
        }
    }

    /**
     * Shows the shared window, creating it on first use, and optionally fills the file name,
     * find-what text and look-in entry; null arguments leave those fields untouched. Off the event
     * thread it re-posts itself and returns at once.
     */
    public static void invoke(final String fileNamed, final String containingText,
            @Nullable final String comboItem) {
        if (SwingUtilities.isEventDispatchThread()) {
            boolean isNewWindow = false;
            if (sFindFiles == null) {
                isNewWindow = true;
                new FindFilesViewJavaImpl();
            }
            // An already visible window only gets its fields updated and is brought to the front;
            // listener registration, sizing and focus happen only when the window is hidden.
            if (sFindFiles.isVisible()) {
                setComboBoxValues(fileNamed, containingText);
                if (comboItem != null) {
                    sLookInComboBox.setSelectedItem(comboItem);
                }
                sFindFiles.toFront();
            } else {
                // A new listener is created and registered each time the hidden window is shown,
                // and closeWindow removes the one this field holds.
                editorApplicationListener =
                        FindFilesController.createMLEditorApplicationListener(sFindFiles);
                FindFilesController.addFindFilesEditorApplicationListener(editorApplicationListener);
                // Syncs the editor look-in entries, which may have changed while the window was
                // hidden.
                sFindFiles.adjustEditorLookIns(editorHasOpenFiles());
                setComboBoxValues(fileNamed, containingText);

                if (isNewWindow) {
                    // The packed size becomes the minimum size, so the window cannot shrink below
                    // its natural layout.
                    sFindFiles.pack();
                    sFindFiles.setMinimumSize(sFindFiles.getSize());
                    // Rectangle objects are used to store Window Size and Location as such:
                    //      window size = width and height x & y are uninit.
                    //      window location = x and y are location, width and height are uninit.
                    // Set window size from preferences file, if available
                    if (FindFilesPrefs.getWindowSize() != null) {
                        sFindFiles.setSize(new Dimension(FindFilesPrefs.getWindowSize().width,
                                FindFilesPrefs.getWindowSize().height));
                    }

                    // Location x and y come from the width and height fields because saveOptions
                    // stores them through the two-int Rectangle constructor, which fills width and
                    // height.
                    Point loc = new Point(FindFilesPrefs.getWindowLoc().width,
                            FindFilesPrefs.getWindowLoc().height);

                    // Confirm that the location is actually visible on a screen
                    sFindFiles.setLocation(WindowUtils.ensureOnScreen(
                            WindowUtils.getVirtualScreenBounds(), loc, sFindFiles.getSize(), 10));
                } else {
                    // make sure location is on screen in case second monitor has been disconnected 
                    // or resolution of window has been modified.
                    sFindFiles.setLocation(WindowUtils.ensureOnScreen(
                            WindowUtils.getVirtualScreenBounds(),
                            sFindFiles.getLocation(), sFindFiles.getSize(), 10));

                    // reload the file type filters from preferences each time the window is reopened
                    int temptypeindex = sFindFiles.fTypeCurrentItem;
                    String[] filterItems = getFilterItems();
                    DefaultComboBoxModel filterSet = new DefaultComboBoxModel<String>(filterItems);
                    fileTypeComboboxOptions.setModel(filterSet);
                    fileTypeComboboxOptions.setSelectedIndex(temptypeindex);
                }

                if (containingText != null) {
                    // Selecting all find-what text lets the user type straight over a value passed
                    // in by the caller.
                    sFindFiles.fFilesContainingCombo.getEditor().selectAll();
                }
                sFindFiles.enableDisableFindClear();
                sFindFiles.fFilesNamedCombo.requestFocus();
                // The look-in item is applied just before the window becomes visible.
                if (comboItem != null) {
                    sLookInComboBox.setSelectedItem(comboItem);
                }
                sFindFiles.setVisible(true);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    invoke(fileNamed, containingText, comboItem);
                }
            });
        }
    }

    private static void setComboBoxValues(final String name, final String text) {
        // Either argument may be null to leave that combo alone; find-what text is reduced to its
        // first line before display.
        if ((name == null) && (text == null)) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            if (name != null) {
                sFindFiles.fFilesNamedCombo.setSelectedItem(name);
            }
            if (text != null) {
                sFindFiles.fFilesContainingCombo.setSelectedItem(formatSearchString(text));
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setComboBoxValues(name, text);
                }
            });
        }
    }

    /**
     * Returns the first line of the text: for foo, newline, bar it returns foo. Leading line
     * breaks are skipped, and text made only of line breaks gives null, like null input.
     */
    private static String formatSearchString(String iText) {
        if (iText != null) {
            StringTokenizer fSt = new StringTokenizer(iText, "\n\r");
            if (fSt.hasMoreTokens()) {
                return fSt.nextToken();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * True when the find-what editor is empty, so only file names are matched; text abc gives
     * false.
     */
    boolean isFileNameSearchOnly() {
        boolean fileSearchOnly;
        String fName = fFilesContainingCombo.getEditor().getItem().toString();
        fileSearchOnly = fName == null || fName.isEmpty() ? true : false;
        return fileSearchOnly;
    }

    /**
     * Sets label text and tooltip to the same string, loads the folder list into the spinner and
     * shows the folder panel; off the event thread the work is queued and the call returns before
     * it runs.
     */
    void setResultsLabelOnEDT(final String label, final Vector<Object> dirList) {
        if (SwingUtilities.isEventDispatchThread()) {
            fResultsPanel.getResultsLabel().setText(label);
            fResultsPanel.getResultsLabel().setToolTipText(label);
            fResultsPanel.setSpinnerList(dirList);
            fResultsPanel.getDirPanel().setVisible(true);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setResultsLabelOnEDT(label, dirList);
                }
            });
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Description of addNewSearchPanel">
    /**
     * Adds a new search panel to the tabbed pane.
     */
// </editor-fold>
    private void addNewSearchPanel(FindResultsPanel panel) {
        // If there is not already a tabbed pane in the panel, replace empty panel with one.
        if (fEmptyPanel != null) {
            // First tab only: the placeholder is replaced by the tabbed pane and the tab-closing
            // buttons are enabled; fEmptyPanel becomes null so later calls skip this block.
            fRightPanel.remove(fEmptyPanel);
            fEmptyPanel = null;
            fRightPanel.add(fTabbedPane);
            fXButton.setEnabled(true);
            fXButton.setDefaultCapable(false);
            fCloseAllTabsButton.setEnabled(true);
        }

        // When find-what was empty the tab is labeled with the file-name pattern instead.
        if (fTabString == null || fTabString.isEmpty()) {
            fTabString = fNameString;
        }
        // Tab titles are padded or cut to 13 characters; the component name uses the trimmed
        // title.
        String formatTabString = formatTabString(fTabString);
        panel.setName("ResultsPanel:" + formatTabString.trim());
        panel.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsPanel") + " " + fTabString);

        // Limit number of tabs to fMaxTabs
        if (fTabbedPane.getComponentCount() >= fMaxTabs) {
            // With fMaxTabs 10 and 10 tabs open, the oldest tab at index 0 is removed before the
            // new one is added, so the count stays at 10.
            fTabbedPane.remove(0);
        }

        // Add a new tab to the tabbed pane
        fTabbedPane.add(formatTabString, panel);
        fTabbedPane.setBorder(BorderFactory.createEmptyBorder());
        // The new tab is always last, so selecting getTabCount minus 1 shows it.
        fTabbedPane.setSelectedIndex(fTabbedPane.getTabCount() - 1);

        panel.setTableRowHeight(sTextFont);
    }// end of addNewSearchPanel

    public static MyCheckbox getPathnamesCheckbox() {
        return sPathNamesCheckbox;
    }

    // Looks at the checkbox to see if the full pathnames are being displayed
    // and reports it.
    public static boolean isShowingFullPathnames() {
        return sPathNamesCheckbox.isSelected();
    }

    //
    // Changes whether the full pathname or the simple filename is
    // being displayed.
    private void showFullPathNames(boolean show) {
        // Casts each tab to FindResultsPanel, which holds because addNewSearchPanel adds only
        // those.
        for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
            ((FindResultsPanel) fTabbedPane.getComponent(i)).showFullPathnames(show);
        }
    }

    /**
     * Changes the cursor for find files
     */
    static void setMyCursor(final Cursor cursor) {
        // Uses the shared window rather than any other instance, and waits for the event thread
        // when called elsewhere.
        doNowOnEDT(new Runnable() {
            public void run() {
                sFindFiles.setCursor(cursor);
            }
        });
    }

    /**
     * Runs the task directly on the event thread, or waits for it there; an interrupt or an
     * exception from the task ends the wait and is not passed to the caller.
     */
    static void doNowOnEDT(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

    public boolean isFileTypeAll() {
        // Compares the selected item with the localized all-files label that getFilterItems puts
        // in place of a leading asterisk.
        return fileTypeComboboxOptions.getSelectedItem().equals(sRes.getString("filter.AllFiles"));
    }

    // drives the find (typically attached to a button click on Find is clicked)
    private void doFind() {
        // Reads the editor texts rather than the selected items, so text typed but not yet
        // committed is used.
        fNameString = fFilesNamedCombo.getEditor().getItem().toString();
        fTabString = fFilesContainingCombo.getEditor().getItem().toString();

        if (fNameString != null) {
            // lower-case the name string if match case is not selected
            if (!fCaseCheckbox.isSelected()) {
                fNameString = fNameString.toLowerCase(Locale.getDefault());
            } // end of if
        } // end of if

        // With no file name, a specific file type such as *.m becomes the file-name pattern; with
        // all files selected the pattern stays empty.
        if ((fNameString == null || fNameString.isEmpty()) &&
                !sFindFiles.isFileTypeAll()) { // look for file type in file type box
            fNameString = fileTypeComboboxOptions.getSelectedItem().toString();
        }

        // Moves both texts to the top of their histories before the search starts.
        updateComboBoxes();

        // call the FindFilesController to execute the find
        String lookIn = ((JTextComponent) sLookInComboBox.getEditor().getEditorComponent()).getText();
        // Editor look-ins are accepted only while the editor has open files; otherwise the error
        // path undoes what FindAction started by removing the editor entries, resetting the cursor
        // and putting the Find action back.
        if (!(lookIn.equals(EDITOR_ALL_OPEN_FILES) || lookIn.equals(EDITOR_CURRENT_FILE)) ||
                !MLEditorServices.getEditorApplication().getOpenEditors().isEmpty()) {
            // The selected file name is passed alongside the possibly lowercased fNameString; the
            // size limit is parsed from the field, which FindAction refills when blank, and
            // exclusions count only when their checkbox is both enabled and checked.
            FindFilesController.find(sFindFiles,
                    (String) fFilesNamedCombo.getSelectedItem(),
                    fNameString,
                    fTabString,
                    lookIn,
                    isFileNameSearchOnly(),
                    (String) fSearchTypeCombo.getSelectedItem(),
                    fCaseCheckbox.isSelected(),
                    fSubDirCheckbox.isSelected(),
                    fFileSizeCheck.isSelected(),
                    Integer.parseInt(fFileSizeLimitField.getText().trim()),
                    fileTypeComboboxOptions.isEnabled(),
                    (String) fileTypeComboboxOptions.getSelectedItem(),
                    (fExcludeExtCheck.isEnabled() && fExcludeExtCheck.isSelected()),
                    FindFilesPrefs.getExclusionSelections());
        } else {
            showError(sRes.getString("error.NoOpenEditorFiles"));
            adjustEditorLookIns(false);
            setMouseCursorToDefault();
            replaceStopButtonWithFindButton();
        }
    } // end of doFind

    // <editor-fold defaultstate="collapsed" desc="Description of formatTabString()">
    /**
     * Formats the Tab String to be consistent length. This method is used
     * in {@link #addNewSearchPanel(com.mathworks.mde.find.FindResultsPanel)}.
     */
// </editor-fold>
    private static String formatTabString(String tabText) {
        // Every result is 13 characters: text longer than 12 keeps its first 10 characters plus
        // three dots, and shorter text is padded with spaces. A 5-letter word gets 8 spaces; a
        // 12-character word gets 1.
        String formatTabString = tabText;
        // truncate tab label, if necessary
        if (tabText.length() > 12) {
            formatTabString = tabText.substring(0, 10).concat("..."); // length is 13
        }
        // normalize overall tab width, if necesssary
        if (tabText.length() <= 12) {
            while (formatTabString.length() <= 12) {
                // add spaces right of tabText to increase tab length beyond 12
                formatTabString = formatTabString.concat(" ");
            }
        }

        return formatTabString;
    }

    public void dispose() {
        // Runs the full close cleanup before releasing the frame, and stops result updates of the
        // latest panel in case a search is still filling it.
        closeWindow();
        if (fResultsPanel != null) {
            fResultsPanel.stopUpdatingResults();
        }
        superDispose();
    }

    private void superDispose() {
        // Calls the frame's own dispose, bypassing the override above.
        super.dispose();
    }

    // <editor-fold defaultstate="collapsed" desc="Description of closeWindow()">
    /**
     * All things that must be done before the Find Files window closes are handled here.
     */
// </editor-fold>
    private void closeWindow() {
        // The controller is stopped before the window is hidden and its tabs removed; options are
        // saved while the controls still hold their values, before clearText empties the fields.
        FindFilesController.stop();
        if (fExtFilter != null && fExtFilter.isShowing()) {
            fExtFilter.hide();
        }
        saveOptions();
        setVisible(false);
        removeAllTabs();
        clearText();
        // Removes only the listener last stored by invoke.
        if (sFindFiles != null) {
            FindFilesController.removeFindFilesEditorApplicationListener(editorApplicationListener);
        }
    }

    private void createPopupMenu() {
        // The popup offers closing the selected tab and closing all tabs, reusing the action
        // behind the Close All Tabs button.
        fPopupMenu = new MJPopupMenu();
        fPopupMenu.add(new MJAbstractAction(sRes.getString("popup.ClosePanel")) {
            public void actionPerformed(ActionEvent event) {
                removeCurrentTab();
            }
        });
        fPopupMenu.add(fCloseTabsAction);
    } // end createPopupMenu

    public class FindAction extends AbstractAction {

        FindAction() {
            super(sRes.getString("button.Find"));
        }

        /**
         * A blank size field is refilled from preferences so that doFind parses digits; the button
         * switches to the stop action before doFind, whose error path switches it back.
         */
        public void actionPerformed(ActionEvent e) {
            if (fFileSizeLimitField.getText() == null || fFileSizeLimitField.getText().trim().isEmpty()) {
                fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
            }
            saveOptions();
            setMyCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fFindButton.setAction(fStopFindAction);
            doFind();
        }
    } // end of FindAction

    private void clearText() {
        // Only the file-name and find-what fields are cleared; the other options keep their
        // values.
        fFilesContainingCombo.setSelectedItem("");
        fFilesNamedCombo.setSelectedItem("");
    }

    // <editor-fold defaultstate="collapsed" desc="Description of removeCurrentTab()">
    /**
     * Removes current tab, unless the current tab is the only tab in which case the tabbed pane is
     * replaced with an empty panel.
     */
// </editor-fold>
    void removeCurrentTab() {
        // Removes the selected tab; when it was the last one, the placeholder returns and the
        // close buttons are disabled, restoring the state before the first search. Does nothing
        // when no tab exists.
        if (fTabbedPane.getTabCount() > 0) {
            int index = fTabbedPane.getSelectedIndex();
            fTabbedPane.remove(index);

            //If this is the last panel--put up the empty panel
            if (fTabbedPane.getTabCount() == 0) {
                fRightPanel.remove(fTabbedPane);
                fEmptyPanel = new FindResultsPanel(false);
                fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);
                fXButton.setEnabled(false);
                fCloseAllTabsButton.setEnabled(false);
            }
        }
    } // end of removeCurrentTab

    // <editor-fold defaultstate="collapsed" desc="Description of removeAllTabs">
    /**
     * Close all Tabs on Close of Find in Files
     */
// </editor-fold>
    void removeAllTabs() {
        // Calls removeCurrentTab once per tab; each call removes whichever tab is selected, so the
        // count drives the loop rather than the index, and the final call brings back the
        // placeholder.
        for (int i = fTabbedPane.getTabCount() - 1; i >= 0; i--) {
            removeCurrentTab();
        }
    }

    /**
     * Resets the shared window: empty fields, first search type, first file type, first look-in
     * entry, no match case, no subfolders, full paths off, size limit on with the preference
     * default, exclusions on.
     */
    public static void restoreDefaults() {
        if (SwingUtilities.isEventDispatchThread()) {
            sFindFiles.clearText();
            sFindFiles.fSearchTypeCombo.setSelectedIndex(0);
            fileTypeComboboxOptions.setSelectedIndex(0);
            sFindFiles.fCaseCheckbox.setSelected(false);
            if (sPathNamesCheckbox.isSelected()) {
                // setSelected does not fire the action listener, so the open tabs are updated by
                // hand.
                sPathNamesCheckbox.setSelected(false);
                sFindFiles.showFullPathNames(false); // updates open tabs
            } // end of if

            sLookInComboBox.setSelectedIndex(0);
            sFindFiles.fSubDirCheckbox.setSelected(false);
            sFindFiles.fFileSizeCheck.setSelected(true);
            sFindFiles.fFileSizeLimitField.setEnabled(true);
            sFindFiles.fFileSizeLimitField.setText("500");
            sFindFiles.fExcludeExtCheck.setEnabled(true);
            sFindFiles.fExcludeExtCheck.setSelected(true);
            sFindFiles.fEditExtButton.setEnabled(true);
            sFindFiles.fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.sMaxFileSizeDefault));
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    restoreDefaults();
                }
            });
        }
    }

    private void updateComboBoxes() {
        String fFilesContainingText = fFilesContainingCombo.getEditor().getItem().toString();
        // Only non-empty texts enter the histories.
        if (fFilesContainingText != null && !fFilesContainingText.isEmpty()) {
            setComboBoxText(fFilesContainingText, fFilesContainingCombo);
        }
        String fFilesNamedText = fFilesNamedCombo.getEditor().getItem().toString();
        if (fFilesNamedText != null && !fFilesNamedText.isEmpty()) {
            setComboBoxText(fFilesNamedText, fFilesNamedCombo);
        }
    }

    /**
     * Keeps a combo as a most-recent-first history: an existing entry is moved to index 0 and a
     * new one is inserted there. Searching b with history a, b, c gives b, a, c.
     */
    private static void setComboBoxText(String iText, MJComboBox iCombo) {
        int i = getComboIndex(iText, iCombo);
        // move most recently used name to top of list
        if (i != -1) {
            iCombo.removeItemAt(i);
            iCombo.insertItemAt(iText, 0);
            iCombo.setSelectedIndex(0);
        } else {
            iCombo.insertItemAt(iText, 0);
            iCombo.setSelectedIndex(0);
        }
    }

    /**
     * Linear scan by string equality that returns the last match, or -1 when none; every item must
     * be a String.
     */
    private static int getComboIndex(String iString, MJComboBox iCombo) {
        int ret = -1;
        int count = iCombo.getItemCount();
        for (int i = 0; i < count; i++) {
            if (((String) iCombo.getItemAt(i)).equals(iString)) {
                ret = i;
            }
        }
        return ret;
    }

    // <editor-fold defaultstate="collapsed" desc="Description of addItemToLookInCombo">
    /**
     * Adds an item to the look-in combo box on the Event Dispatch Thread
     */
// </editor-fold>
    static void addItemToLookInComboOnEventThread(final String iLabel, final boolean iSelect) {
        // Only a label not yet in the combo is appended, after the remembered folders, and added
        // to the saved history behind a tab; iSelect then selects it whether it was new or already
        // present.
        if (SwingUtilities.isEventDispatchThread()) {
            if (getComboIndex(iLabel, sLookInComboBox) == -1) {
                // add new location to the combo box and to the saved look-in history
                sLookInComboBox.addItem(iLabel);
                FindFilesPrefs.setUserLookins(FindFilesPrefs.getUserLookins().concat("\t" + iLabel));
            }
            if (iSelect) {
                sLookInComboBox.setSelectedIndex(getComboIndex(iLabel, sLookInComboBox));
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addItemToLookInComboOnEventThread(iLabel, iSelect);
                }
            });
        }
    }

    void checkFileTypeComboEnabledState() {
        // A file name containing any dot, such as foo.m, already names the type, so the file type
        // combo and label are disabled; otherwise they are enabled. Exclusions are then
        // re-evaluated from the new state.
        String fName = fFilesNamedCombo.getEditor().getItem().toString();
        if (fName != null && fName.contains(".")) {
            if (fileTypeComboboxOptions != null) {
                fileTypeComboboxOptions.setEnabled(false);
                fFileTypeLabel.setEnabled(false);
            } // end of if
        } else {
            if (fileTypeComboboxOptions != null) {
                fileTypeComboboxOptions.setEnabled(true);
                fFileTypeLabel.setEnabled(true);
            } // end of if
        } // end of if-else
        enableDisableExclusions();
    } // checkFileTypeComboEnabledState

    void enableDisableFindClear() {
        // Find is disabled only when there is no file name, no find-what text, and no specific
        // file type (All Files or an empty choice), and no search thread is running. While a
        // search runs the button carries the stop action, so it must stay clickable.
        fFindButton.setEnabled(
                ((JTextComponent) fFilesNamedCombo.getEditor().getEditorComponent()).getText().isEmpty()
                && ((JTextComponent) fFilesContainingCombo.getEditor().getEditorComponent()).getText().isEmpty()
                && (this.isFileTypeAll()
                || fileTypeComboboxOptions.getSelectedItem().toString().isEmpty())
                && !FindFilesController.isThreadInProgress() ? false
                : true);

        // Clear depends only on the two text fields: it is enabled when either one holds text.
        fClearTextButton.setEnabled(
                ((JTextComponent) fFilesNamedCombo.getEditor().getEditorComponent()).getText().isEmpty()
                && ((JTextComponent) fFilesContainingCombo.getEditor().getEditorComponent()).getText().isEmpty()
                ? false : true);

        // The size limit applies only when file contents are searched, so the three size controls
        // are disabled whenever find-what is empty.
        boolean contentSearchOnly = isFileNameSearchOnly();
        fFileSizeCheck.setEnabled(contentSearchOnly ? false : true);
        fFileSizeLimitLabel.setEnabled(contentSearchOnly ? false : true);
        fFileSizeLimitField.setEnabled(contentSearchOnly ? false : true);
    } // end of enableDisableFindClear

    // Method to accommodate user selection of Browse for a specific lookin path, regardless whether
    // user has selected a different label.
    void lookInEvent() {
        // Browse is never kept as the selection: the combo goes back to index 0 and the chooser
        // opens later from the event queue. An empty entry reverts to the remembered index, and
        // any other valid index is remembered.
        String s = (String) sLookInComboBox.getSelectedItem();
        if (s.equals(BROWSE) && !sTesting) { // look in browse selected
            sLookInComboBox.setSelectedIndex(0);
            chooseAndAddItemToLookInCombo();
        } else if (s.isEmpty()) {
            sLookInComboBox.setSelectedIndex(fLookInCurrentItem);
        } else if (sLookInComboBox.getSelectedIndex() != -1) {
            fLookInCurrentItem = sLookInComboBox.getSelectedIndex();
        }

    } // end of lookInEvent

// <editor-fold defaultstate="collapsed" desc="Description of MyFocusTraversalPolicy">
    /**
     * Manages the focus traversal through the components in FindFilesView.
     */
// </editor-fold>
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {

        /**
         * Twenty entries in tab order, with the file-name combo both first and last, so moving
         * forward past the close-tab button wraps to it and moving back from it, matched at the
         * end first, reaches the close-tab button.
         */
        private List<Component> iTraversalItems = new ArrayList<Component>(19);

// <editor-fold defaultstate="collapsed" desc="Description of populateTraversalList">
        /**
         * Populates the local list of components in which to traverse, in the order shown.
         */
// </editor-fold>
        private void populateTraversalItems() {
            iTraversalItems.add(0, fFilesNamedCombo);
            iTraversalItems.add(1, fFilesContainingCombo);
            iTraversalItems.add(2, fileTypeComboboxOptions);
            iTraversalItems.add(3, sLookInComboBox);
            iTraversalItems.add(4, fSubDirCheckbox);
            iTraversalItems.add(5, fFindButton);
            iTraversalItems.add(6, fClearTextButton);
            iTraversalItems.add(7, fFileSizeCheck);
            iTraversalItems.add(8, fFileSizeLimitField);
            iTraversalItems.add(9, fSearchTypeCombo);
            iTraversalItems.add(10, fCaseCheckbox);
            iTraversalItems.add(11, fExcludeExtCheck);
            iTraversalItems.add(12, fEditExtButton);
            iTraversalItems.add(13, fTabbedPane);
            iTraversalItems.add(14, sPathNamesCheckbox);
            iTraversalItems.add(15, fCloseAllTabsButton);
            iTraversalItems.add(16, fCloseFindFilesButton);
            iTraversalItems.add(17, fHelpButton);
            iTraversalItems.add(18, fXButton);
            iTraversalItems.add(19, fFilesNamedCombo);
        }

// <editor-fold defaultstate="collapsed" desc="Description of findNextElement">
        /**
         * Navigate through local element list maintained during population
         */
// </editor-fold>
        private Component findNextElement(Component c) {
            // Finds c, then returns the first later entry that is showing and enabled, skipping
            // disabled controls such as Find before any input. Returns null when c is not listed
            // or nothing after it qualifies.
            ListIterator li = iTraversalItems.listIterator();
            while (li.hasNext()) {
                if (((Component) li.next()).equals(c)) {
                    while (li.hasNext()) {
                        Component checkNext = (Component) li.next();
                        if (checkNext.isShowing() && checkNext.isEnabled()) {
                            return checkNext;
                        }
                    }
                }
            }
            return null;
        }

        private Component findPreviousElement(Component c) {
            // Mirror of findNextElement, walking from the end of the list toward the start.
            ListIterator li = iTraversalItems.listIterator(iTraversalItems.size());
            while (li.hasPrevious()) {
                if (((Component) li.previous()).equals(c)) {
                    while (li.hasPrevious()) {
                        Component checkPrevious = (Component) li.previous();
                        if (checkPrevious.isShowing() && checkPrevious.isEnabled()) {
                            return checkPrevious;
                        }
                    }
                }
            }
            return null;
        }

        public Component getComponentAfter(Container focusCycleRoot, Component iCurrentComp) {
            Component myAfterComp;
            // The results table, its spinner and the path-names checkbox are not in the list, so
            // they are chained by hand: tabbed pane to table when it has rows, table to spinner,
            // spinner to checkbox. Focus inside a combo sits on its editor, so the enclosing combo
            // is looked up after its popup is closed.
            Container iCurrentContainer = iCurrentComp.getParent();
            if (iCurrentComp.equals(fTabbedPane)) {
                if (fResultsPanel.getTable().getRowCount() > 0) {
                    myAfterComp = fResultsPanel.getTable();
                } else {
                    myAfterComp = sPathNamesCheckbox;
                }
            } else if (iCurrentComp instanceof JTable) {
                myAfterComp = fResultsPanel.getSpinner();
            } else if (iCurrentComp instanceof JSpinner) {
                myAfterComp = sPathNamesCheckbox;
            } else {
                if (iCurrentContainer instanceof MJComboBox) {
                    ((JComboBox) iCurrentContainer).hidePopup();
                    myAfterComp = findNextElement(iCurrentContainer);
                } else {
                    myAfterComp = findNextElement(iCurrentComp);
                }
            }
            return myAfterComp;
        }

        public Component getComponentBefore(Container focusCycleRoot, Component iCurrentComp) {
            Component myPreviousComp;
            // Reverses the hand-made chain: table back to the tabbed pane, spinner back to the
            // table, and the path-names checkbox back to the tabbed pane once any search has
            // created a panel.
            Container iCurrentContainer = iCurrentComp.getParent();
            if (iCurrentComp instanceof JTable) {
                myPreviousComp = fTabbedPane;
            } else if (iCurrentComp instanceof JSpinner) {
                myPreviousComp = fResultsPanel.getTable();
            } else if (iCurrentComp.equals(sPathNamesCheckbox)) {
                if (fResultsPanel != null) {
                    myPreviousComp = fTabbedPane;
                } else {
                    myPreviousComp = findPreviousElement(iCurrentComp);
                }
            } else {
                if (iCurrentContainer instanceof MJComboBox) {
                    ((JComboBox) iCurrentContainer).hidePopup();
                    myPreviousComp = findPreviousElement(iCurrentContainer);
                } else {
                    myPreviousComp = findPreviousElement(iCurrentComp);
                }
            }
            return myPreviousComp;
        }

        public Component getDefaultComponent(Container focusCycleRoot) {
            // Focus starts at the file-name combo and ends at the close-tab button, the two ends
            // of the list.
            return fFilesNamedCombo;
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return fXButton;
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return fFilesNamedCombo;
        }
    }

// <editor-fold defaultstate="collapsed" desc="Description of chooseAndAddItemToLookInCombo">
    /**
     * Creates a folder chooser for the BROWSE option, such that user can browse for new search path
     * quickly from lookIn dropdown menu
     */
// </editor-fold>
    static void chooseAndAddItemToLookInCombo() {
        // Queued on the event thread, so the chooser opens after the current event, such as
        // lookInEvent, has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MJFileChooserPerPlatform filechooser = new MJFileChooserPerPlatform();
                filechooser.setDialogTitle(sRes.getString("msg.ChooseFolder"));
                filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                filechooser.showOpenDialog(sFindFiles);
                // Only an approved choice adds the folder's absolute path, selected and saved to
                // the history; cancelling adds nothing.
                if (filechooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File fSelectedFile = filechooser.getSelectedFile();
                    if (fSelectedFile != null) {
                        addItemToLookInComboOnEventThread(fSelectedFile.getAbsolutePath(), true);
                    }
                }
            }
        });
    }

    // <editor-fold defaultstate="collapsed" desc="Description of setBackgroundColor">
    /**
     * Passes the background color preference to the results panels.
     */
// </editor-fold>
    private void setBackgroundColor() {
        // The latest panel and the placeholder are updated directly, then every tab in the tabbed
        // pane.
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        if (fResultsPanel != null) {
            fResultsPanel.setBackgroundColor(sBackgroundColor);
        } // end if
        if (fEmptyPanel != null) {
            fEmptyPanel.setBackgroundColor(sBackgroundColor);
        } // end if
        int tabCount = fTabbedPane.getComponentCount();
        for (int i = 0; i < tabCount; i++) {
            FindResultsPanel tab = (FindResultsPanel) fTabbedPane.getComponentAt(i);
            tab.setBackgroundColor(sBackgroundColor);
        } // end for
    } // end setBackgroundColor

    private void setTableFont(Font iFont) {
        // Row heights of every open tab follow the new font; later tabs get it in
        // addNewSearchPanel.
        int tabCount = fTabbedPane.getComponentCount();
        for (int i = 0; i < tabCount; i++) {
            FindResultsPanel tab = (FindResultsPanel) fTabbedPane.getComponentAt(i);
            tab.setTableRowHeight(iFont);
        } // end for
    } // end setTableFont

    public static Color getBackgroundColor() {
        return sBackgroundColor;
    }

    public static Color getTextColor() {
        return sForegroundColor;
    }

    // <editor-fold defaultstate="collapsed" desc="Description of setTextColor">
    /**
     * Passes the text {@link Color} preference to the results panels in the tabbed pane.
     */
// </editor-fold>
    private void setTextColor() {
        // Text color goes only to the tabs; the placeholder is not updated.
        sForegroundColor = ColorPrefs.getTextColor();
        int tabCount = fTabbedPane.getComponentCount();
        for (int i = 0; i < tabCount; i++) {
            FindResultsPanel tab = (FindResultsPanel) fTabbedPane.getComponentAt(i);
            tab.setForegroundColor(sForegroundColor);
        } // end for
    } // end setTextColor

    public static Font getTextFont() {
        return sTextFont;
    } // end getTextFont

    /**
     * Writes the option controls to preferences, storing the size limit only when its field is not
     * blank. Location and size both go into two-int Rectangles, which fill width and height, so
     * the location's x and y travel in width and height.
     */
    private void saveOptions() {
        FindFilesPrefs.setMatchCase(fCaseCheckbox.isSelected());
        FindFilesPrefs.setSearchType(fSearchTypeCombo.getSelectedIndex());
        FindFilesPrefs.setSearchSubdirs(fSubDirCheckbox.isSelected());
        if (!fFileSizeLimitField.getText().trim().isEmpty()) {
            FindFilesPrefs.setMaxFileSize(Integer.parseInt(fFileSizeLimitField.getText().trim()));
        }
        FindFilesPrefs.setFileSizeState(fFileSizeCheck.isSelected());
        FindFilesPrefs.setShowFullPath(sPathNamesCheckbox.isSelected());
        FindFilesPrefs.setExclusionState(fExcludeExtCheck.isSelected());
        if (sFindFiles != null) {
            FindFilesPrefs.setWindowLoc(new Rectangle(sFindFiles.getLocation().x,
                    sFindFiles.getLocation().y));
            FindFilesPrefs.setWindowSize(new Rectangle(sFindFiles.getSize().width,
                    sFindFiles.getSize().height));
        } // end if

    } // end of saveOptions

    public static MJAbstractAction getRemoveTabAction() {
        // Returns the close-tab action of the most recently built window.
        MJAbstractAction rmTabAction = sRemoveTabAction;
        return rmTabAction;
    }

    private void setupAccessibility(Component iComp, String s) {
        // Names a combo's editor component so assistive tools announce the field; components that
        // are not Accessible or have no context are left unchanged.
        if (iComp instanceof Accessible) {
            AccessibleContext ac = ((Accessible) iComp).getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(s);
            }
        }
    }

    static MJComboBox getLookInComboBox() {
        return sLookInComboBox;
    }

    MJButton getFindButton() {
        return fFindButton;
    }

    FindAction getStartFindAction() {
        return fStartFindAction;
    }

    static String getBrowse() {
        return BROWSE;
    }

    static boolean isTesting() {
        return sTesting;
    }

    public static boolean editorHasOpenFiles() {
        // Asks the editor application on each call; nothing is cached.
        return !MLEditorServices.getEditorApplication().getOpenEditors().isEmpty();
    }

    private void initializeForTestingFileNames(String iFile) {
        // Prepares a results tab without running a search; foo becomes the fallback tab label when
        // fTabString is empty.
        fFilesNamedCombo.setSelectedItem(iFile);
        fNameString = "foo";
        this.fResultsPanel = new FindResultsPanel(true);
        this.addNewSearchPanel(fResultsPanel);
    }

    private static void setTestingFlag(boolean testing) {
        sTesting = testing;
    }
} // end of class FindFilesViewJavaImpl
