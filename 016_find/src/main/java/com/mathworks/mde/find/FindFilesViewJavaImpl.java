/*
 * Builds and drives a Swing window for finding files by name pattern, file type and contained
 * text, with search inputs on the left and one results tab per search on the right. The static
 * invoke method creates a single shared instance (iFindFiles) on the event dispatch thread, fills
 * in any given search values and shows the window. Pressing Find saves the options to
 * FindFilesPrefs, swaps the button to a stop action and passes every input to
 * FindFilesController.find. The FindFilesView methods implemented here (beginFind,
 * addToResultsTable, setSearchLabel, setResultsLabel, finishFind, replaceStopButtonWithFindButton)
 * open a new results tab, append rows, update labels and restore the Find button. Many components
 * are static fields shared with static helpers, and Swing work from other threads is moved onto
 * the event thread through doNowOnEDT or invokeLater.
 */
package com.mathworks.mde.find;

import com.mathworks.filechooser.FileChooser;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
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
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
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
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

import org.jetbrains.annotations.Nullable;

/**
 * Used to create the main Find Files view.
 */
public final class FindFilesViewJavaImpl extends MJFrame implements FindFilesView {
    /**
     * Bundle that supplies every title, label, menu entry and error text in the window; it is
     * public and static, so code outside this class reads the same strings.
     */
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.findfiles_legacy_resources.resources.RES_FindFiles");
    // Strings for drop down items and constants
    private static final String CURRENT_DIRECTORY = sRes.getString("filter.CurrentDirectory");
    /**
     * These localized strings are both look-in combo items and the values that lookInEvent, doFind
     * and adjustEditorLookIns compare the selection against, so those checks depend on exact
     * string equality with the bundle text.
     */
    private static final String EDITOR_CURRENT_FILE =  sRes.getString("filter.EditorCurrentFile");
    private static final String EDITOR_ALL_OPEN_FILES = sRes.getString("filter.EditorAllOpenFiles");
    private static final String MATLAB_PATH = sRes.getString("filter.EntireMATLABPath");
    private static final String BROWSE = sRes.getString("filter.Browse");
    private static final String MAX_TABS = "MaxTabs";
    private static final String FIND_PREFS = "FindFiles";
    /**
     * Shared instance used by all the static entry points; only the first constructor call assigns
     * it, and later instances never replace it.
     */
    private static FindFilesViewJavaImpl iFindFiles;
    /**
     * Created by createShowFullPathnamesCheckBox during createTopLeftPanel and added to the layout
     * later by createBottomRightPanel, so the top-left panel has to be built first.
     */
    private static MyCheckbox iPathNamesCheckbox;
    /**
     * Static so that addItemToLookInComboOnEventThread and chooseAndAddItemToLookInCombo can add
     * folders without an instance.
     */
    private static MJComboBox iLookInComboBox;
    /**
     * White and black are only the values before the constructor reads ColorPrefs; after that the
     * listeners in addListeners keep both colors current, and the static getters expose them.
     */
    private static Color iBackgroundColor = Color.white;
    private static Color iForegroundColor = Color.black;
    /**
     * Set from FontPrefs in the constructor and replaced by the font listener; addNewSearchPanel
     * uses it to size the rows of each new results table.
     */
    private static Font iTextFont;
    /**
     * When true, createLookInComboBox offers the current-directory and path entries even without
     * Matlab, and lookInEvent skips the folder chooser for the Browse item.
     */
    private static boolean iTesting = false;
    private MJComboBox iFilesNamedCombo;
    private MJComboBox iFilesContainingCombo;
    private MJCheckBox iSubDirCheckbox;
    private MJCheckBox iCaseCheckbox;
    private static MJComboBox iFileTypeComboboxOptions;
    private MJComboBox iSearchTypeCombo;
    private MJLabel iFileTypeLabel;
    private MJTabbedPane iTabbedPane;
    /**
     * Panel of the most recent search; beginFind replaces it, and addToResultsTable, the label
     * setters and finishFind always act on whichever panel is assigned at that moment.
     */
    private FindResultsPanel iResultsPanel;
    /**
     * Holds the close-tab button row at the top and, in the center, either the empty placeholder
     * or the tabbed pane, never both.
     */
    private MJPanel iRightPanel;
    /**
     * Non-null exactly while the placeholder is showing; addNewSearchPanel tests it to decide
     * whether the tabbed pane has to be swapped in.
     */
    private FindResultsPanel iEmptyPanel;
    private MJButton iXButton;
    private MJButton iFindButton;
    private MJButton iCloseFindFilesButton;
    private MJButton iCloseAllTabsButton;
    private MJButton iHelpButton;
    private MJButton iClearTextButton;
    /**
     * The stop and start actions take turns on iFindButton: FindAction installs the stop action,
     * and replaceStopButtonWithFindButton puts the start action back.
     */
    private StopAction iStopFindAction;
    private FindAction iStartFindAction;
    private MJCheckBox iExcludeExtCheck;
    private MJButton iEditExtButton;
    private MJCheckBox iFileSizeCheck;
    private MJFormattedTextField iFileSizeLimitField;
    private MJLabel iFileSizeLimitLabel;
    private static RemoveTabAction iRemoveTabAction;
    /**
     * Maximum number of result tabs, read from the FindFilesMaxTabs preference with a default of
     * 10; once it is reached the oldest tab is dropped.
     */
    private int iMaxTabs;
    /**
     * Containing text of the last Find, used as the tab title; when it is empty, addNewSearchPanel
     * falls back to iNameString.
     */
    private String iTabString;
    /**
     * File name pattern of the last Find, lowercased unless Match case is on, and replaced by the
     * selected file type when the name is empty.
     */
    private String iNameString;
    /**
     * Last valid indexes in the look-in and file-type combos; an empty entry is reverted to these
     * instead of being kept.
     */
    private int iLookInCurrentItem;
    private int iTypeCurrentItem;
    /**
     * Created on the first click of the edit-exclusions button and then reused, so the dialog
     * keeps its state between openings.
     */
    private FileExtensionFilter iExtFilter;
    private MJPopupMenu iPopupMenu;
    private CloseTabsAction iCloseTabsAction;
    /**
     * Registered each time invoke shows the hidden window and removed by closeWindow, so it only
     * listens while the window is open.
     */
    private static EditorApplicationListener editorApplicationListener;
    
    /**
     * Creates the main Find Files view.
     */
    public FindFilesViewJavaImpl() {
        // The first instance becomes the shared one that every static method works on; a second
        // construction leaves iFindFiles pointing at the first.
        if (iFindFiles == null) {
            iFindFiles = this;
        }
        this.setTitle(sRes.getString("title.FindFiles"));
        this.setName("FindFilesFrame");
        this.getAccessibleContext().setAccessibleName(sRes.getString("title.FindFiles"));

        // The right panel has to exist before createTopRightPanel, which adds the close-button row
        // to it.
        iRightPanel = new MJPanel(new BorderLayout());
        iRightPanel.setName("RightSidePanel");
        MJPanel leftPanel = new MJPanel(new BorderLayout());
        leftPanel.setName("LeftSidePanel");
        MJSplitPane splitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, leftPanel, iRightPanel);
        splitPane.setName("Splitpane");
        // The top-left panel is built first because createBottomLeftPanel calls
        // enableDisableExclusions, which reads the name and file-type combos, and
        // createBottomRightPanel adds the full-path checkbox created here.
        MJPanel searchOptionsPanel = createTopLeftPanel();
        MJPanel moreOptionsPanel = createBottomLeftPanel();
        createLeftPanel(leftPanel, searchOptionsPanel, moreOptionsPanel);

        // createTopRightPanel creates the tabbed pane and returns the empty placeholder, which
        // becomes the center of the right panel until the first search.
        MJPanel searchResultsPanel = createTopRightPanel();
        MJPanel bottomRightPanel = createBottomRightPanel();
        createRightPanel(searchResultsPanel, bottomRightPanel);

        this.getContentPane().add(splitPane);

        // The font and colors are applied after the tabbed pane exists, because setTextColor and
        // setBackgroundColor loop over its tabs.
        iTextFont = FontPrefs.getTextFont();
        setTextColor();
        setBackgroundColor();
        addListeners();

        iMaxTabs = Prefs.getIntegerPref("FindFilesMaxTabs", 10);
        // The popup menu is built after createBottomRightPanel because it reuses the
        // close-all-tabs action created there.
        createPopupMenu();

        // The traversal list stores references to the components as they are at this point, so it
        // has to be filled after every control has been created.
        MyFocusTraversalPolicy newPolicy = new MyFocusTraversalPolicy();
        newPolicy.populateTraversalItems();
        this.setFocusTraversalPolicy(newPolicy);
    }

    /**
     * Builds the bottom bar of the right side: the full-path checkbox on the left and the Close
     * results, Close and Help buttons on the right, with an etched border.
     */
    private MJPanel createBottomRightPanel() {
        iCloseFindFilesButton = new MJButton(new AbstractAction(sRes.getString("button.Close")) {
            public void actionPerformed(ActionEvent evt) {
                // Close goes through closeWindow, which stops any search, saves options and hides
                // the window; the instance stays alive for the next invoke.
                closeWindow();
            }
        });
        iCloseFindFilesButton.setName("CloseButton");
        iCloseFindFilesButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));

        this.iCloseTabsAction = new CloseTabsAction(this);
        iCloseAllTabsButton = new MJButton(this.iCloseTabsAction);
        iCloseAllTabsButton.getAccessibleContext().setAccessibleName(sRes.getString("button.CloseResults"));
        iCloseAllTabsButton.setName("CloseTabsButton");
        // Stays disabled until addNewSearchPanel shows the first results tab, and is disabled
        // again when the last tab is removed.
        iCloseAllTabsButton.setEnabled(false);


        iHelpButton = new MJButton(new AbstractAction(sRes.getString("button.Help")){
            public void actionPerformed(ActionEvent evt) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "findfiles");
            }
        });
        iHelpButton.setName("HelpButton");
        iHelpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));
        MJPanel bottomPanel = new MJPanel(new BorderLayout());
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.add(iPathNamesCheckbox, "West");
        buttonPanel.add(iCloseAllTabsButton);
        buttonPanel.add(iCloseFindFilesButton);
        buttonPanel.add(iHelpButton);
        bottomPanel.setBorder(BorderFactory.createEtchedBorder());
        bottomPanel.add(buttonPanel, "East");
        return bottomPanel;
    }

    /**
     * Creates the remove-tab button row and the tabbed pane, and returns a fixed-size empty
     * placeholder panel for the caller to show in the center.
     */
    private MJPanel createTopRightPanel() {
        iRemoveTabAction = new RemoveTabAction(this);
        iXButton = new MJButton(iRemoveTabAction);
        iXButton.setDefaultCapable(false);
        if (PlatformInfo.isWindows()) {
            // Only on Windows is the flyover close button shrunk to a 12 by 12 preferred size.
            iXButton.setPreferredSize(new Dimension(12, 12));
        }
        // Enabled only while at least one results tab exists; addNewSearchPanel and
        // removeCurrentTab switch it.
        iXButton.setEnabled(false);
        iXButton.setName("xButton");
        iXButton.getAccessibleContext().setAccessibleName(sRes.getString("button.ClosePanel"));
        iXButton.setFlyOverAppearance(true);

        GridBagLayout resultsLayout = new GridBagLayout();
        GridBagConstraints resultsLayoutConstraints = new GridBagConstraints();
        MJPanel searchResultsPanel = new MJPanel(resultsLayout);

        // A nonzero x weight gives the only cell in the row the full width, so the NORTHEAST
        // anchor pushes the button to the right edge.
        resultsLayoutConstraints.weightx = 2.0D;
        resultsLayoutConstraints.gridx = 0;
        resultsLayoutConstraints.gridy = 0;
        resultsLayoutConstraints.fill = GridBagConstraints.NONE;
        // Places the X button at the top right without stretching it.
        resultsLayoutConstraints.anchor = GridBagConstraints.NORTHEAST;
        searchResultsPanel.add(iXButton, resultsLayoutConstraints);
        
        // The tabbed pane is created but not added yet; addNewSearchPanel puts it in place of the
        // placeholder when the first search begins.
        createTabbedPane();

        iEmptyPanel = new FindResultsPanel(false);
        iEmptyPanel.setName("EmptyResultsPanel");
        iEmptyPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.Empty"));

        iRightPanel.add(searchResultsPanel, "North");
        iEmptyPanel.setPreferredSize(new Dimension(400, 100));
        return iEmptyPanel;
    }

    /**
     * Places the returned placeholder or results area in the center and the button bar at the
     * bottom of the right side.
     */
    private void createRightPanel(MJPanel topPanel, MJPanel bottomPanel) {
        iRightPanel.add(topPanel, "Center");
        iRightPanel.add(bottomPanel, "South");
    }

    /**
     * Builds the full-path checkbox from the saved preference; setSelected fires no action event,
     * so the initial state does not call showFullPathNames.
     */
    private void createShowFullPathnamesCheckBox() {
        iPathNamesCheckbox = new MyCheckbox(sRes.getString("option.ShowFullPathnames"));
        iPathNamesCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each click reapplies the full-path setting to every open results tab, not only
                // the selected one.
                showFullPathNames(iPathNamesCheckbox.isSelected());
            }
        });
        iPathNamesCheckbox.setName("ShowFullPathNamesCheckbox");
        iPathNamesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.ShowFullPathnames"));
        iPathNamesCheckbox.setSelected(FindFilesPrefs.isShowFullPath());
    }

    /**
     * Builds the advanced options grid: the file-size row, the search type label and combo, Match
     * case, and the exclusion checkbox next to its edit button.
     */
    private MJPanel createBottomLeftPanel() {
        GridBagLayout searchOptionsLayout = new GridBagLayout();
        GridBagConstraints searchOptionsLayoutConstraints = new GridBagConstraints();
        MJPanel skipFilesOverPanel = createSkipFilesOverPanel();
        MJLabel searchTypeLabel = new MJLabel(sRes.getString("label.SearchTypeLabel"));
        createSearchTypeComboBox();
        createMatchCaseCheckBox();
        createSkipFileTypesCheckBox();
        createEditExtButton();
        // Called only after both the exclusion checkbox and the edit button exist, because it
        // enables or disables both of them.
        enableDisableExclusions();
        MJPanel advPanel = new MJPanel(searchOptionsLayout);
        advPanel.setName("AdvancedPanel");
        // A width of two columns lets the single-control rows span the grid; row 5 later drops to
        // one column so the checkbox and edit button sit side by side.
        searchOptionsLayoutConstraints.gridwidth = 2;
        searchOptionsLayoutConstraints.gridx = 0;
        searchOptionsLayoutConstraints.gridy = 0;
        searchOptionsLayoutConstraints.anchor = GridBagConstraints.NORTHWEST;
        searchOptionsLayoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchOptionsLayoutConstraints.fill = GridBagConstraints.HORIZONTAL;

        searchOptionsLayoutConstraints.gridy = 1;
        searchOptionsLayout.setConstraints(skipFilesOverPanel, searchOptionsLayoutConstraints);
        advPanel.add(skipFilesOverPanel);
        searchOptionsLayoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The insets set here carry over to every later row until they are replaced at row 4.
        searchOptionsLayoutConstraints.insets = new Insets(2, 5, 2, 5);

        searchOptionsLayoutConstraints.gridy = 2;
        searchOptionsLayout.setConstraints(searchTypeLabel, searchOptionsLayoutConstraints);
        advPanel.add(searchTypeLabel);

        searchOptionsLayoutConstraints.gridy = 3;
        searchOptionsLayout.setConstraints(iSearchTypeCombo, searchOptionsLayoutConstraints);
        advPanel.add(iSearchTypeCombo);

        searchOptionsLayoutConstraints.insets = new Insets(2, 0, 2, 5);
        searchOptionsLayoutConstraints.gridy = 4;
        searchOptionsLayout.setConstraints(iCaseCheckbox, searchOptionsLayoutConstraints);
        advPanel.add(iCaseCheckbox);

        searchOptionsLayoutConstraints.gridy = 5;
        searchOptionsLayoutConstraints.gridx = 0;
        // From row 5 on each control takes one column, and the edit button column gets the extra
        // width through weightx 1.
        searchOptionsLayoutConstraints.gridwidth = 1;
        searchOptionsLayoutConstraints.fill = GridBagConstraints.NONE;
        searchOptionsLayout.setConstraints(iExcludeExtCheck, searchOptionsLayoutConstraints);
        advPanel.add(iExcludeExtCheck);

        searchOptionsLayoutConstraints.weightx = 1.0D;
        searchOptionsLayoutConstraints.gridy = 5;
        searchOptionsLayoutConstraints.gridx = 1;
        searchOptionsLayout.setConstraints(iEditExtButton, searchOptionsLayoutConstraints);
        advPanel.add(iEditExtButton);

        return advPanel;
    }

    /**
     * Creates the top left search panel with the find files named combo box,
     * the find files containing text combo box, the include only file types
     * combo box, the Look in combo box, the subfolders check box and the
     * Find and Clear buttons.
     * @return the top left search panel
     */
    private MJPanel createTopLeftPanel() {
        // The containing-text combo is created before the file-type combo because
        // createIncludeOnlyFileTypesComboBox attaches a document listener to its editor.
        GridBagLayout searchOptionsLayout = new GridBagLayout();
        GridBagConstraints searchOptionsLayoutConstraints = new GridBagConstraints();
        createFindButton();
        MJLabel lookInLabel = new MJLabel(sRes.getString("label.Lookin"));
        createLookInComboBox();

        MJLabel filesNamedLabel = new MJLabel(sRes.getString("label.FindFileNamed"));
        createFindFilesNamedComboBox();

        // One key listener is shared by the containing-text and file-type combos; the name and
        // look-in combos each get their own instance.
        FileNameKeyListener fileNameKeyListener = new FileNameKeyListener(this);
        MJLabel filesContainingLabel = new MJLabel(sRes.getString("label.Findwhat"));
        createFindFilesContainingTextComboBox(fileNameKeyListener);
        iFileTypeLabel = new MJLabel(sRes.getString("label.IncludeOnlyFileTypesLabel"));
        iFileTypeLabel.setName("FileTypeLabel");
        createIncludeOnlyFileTypesComboBox(fileNameKeyListener);
        createIncludeSubfoldersCheckBox();
        createShowFullPathnamesCheckBox();
        createClearTextButton();
        MJPanel searchOptionsPanel = new MJPanel(searchOptionsLayout);
        searchOptionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));
        // All controls go into one column, rows 0 through 9, top to bottom in the order of the
        // label text they follow.
        searchOptionsLayoutConstraints.gridx = 0;
        searchOptionsLayoutConstraints.gridy = 0;
        searchOptionsLayoutConstraints.insets = new Insets(2, 2, 2, 2);
        searchOptionsLayoutConstraints.anchor = GridBagConstraints.WEST;
        searchOptionsLayoutConstraints.fill = GridBagConstraints.HORIZONTAL;

        searchOptionsLayout.setConstraints(filesNamedLabel, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(filesNamedLabel);
        searchOptionsLayoutConstraints.gridy = 1;
        searchOptionsLayout.setConstraints(iFilesNamedCombo, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(iFilesNamedCombo);
        searchOptionsLayoutConstraints.gridy = 2;
        searchOptionsLayout.setConstraints(filesContainingLabel, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(filesContainingLabel);
        searchOptionsLayoutConstraints.gridy = 3;
        searchOptionsLayout.setConstraints(iFilesContainingCombo, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(iFilesContainingCombo);

        // The bottom inset is dropped to zero from the file-type label on, keeping each label
        // close to the control below it.
        searchOptionsLayoutConstraints.insets = new Insets(2, 2, 0, 2);
        searchOptionsLayoutConstraints.gridy = 4;
        searchOptionsLayoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchOptionsLayout.setConstraints(iFileTypeLabel, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(iFileTypeLabel);

        searchOptionsLayoutConstraints.gridy = 5;
        searchOptionsLayout.setConstraints(iFileTypeComboboxOptions, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(iFileTypeComboboxOptions);
        searchOptionsLayoutConstraints.gridy = 6;
        searchOptionsLayout.setConstraints(lookInLabel, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(lookInLabel);
        searchOptionsLayoutConstraints.gridy = 7;
        searchOptionsLayout.setConstraints(iLookInComboBox, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(iLookInComboBox);
        searchOptionsLayoutConstraints.gridy = 8;
        // The subfolders checkbox is indented 10 pixels on the left and keeps its natural width.
        searchOptionsLayoutConstraints.insets = new Insets(0, 10, 2, 2);
        searchOptionsLayoutConstraints.anchor = GridBagConstraints.WEST;
        searchOptionsLayoutConstraints.fill = GridBagConstraints.NONE;
        searchOptionsLayoutConstraints.weightx = 0.0D;
        searchOptionsLayout.setConstraints(iSubDirCheckbox, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(iSubDirCheckbox);

        searchOptionsLayoutConstraints.insets = new Insets(2,2,2,2);
        searchOptionsLayoutConstraints.anchor = GridBagConstraints.CENTER;
        searchOptionsLayoutConstraints.fill = GridBagConstraints.NONE;
        searchOptionsLayoutConstraints.gridy = 9;
        // Weights of 2 on the last row let the button panel absorb the spare space, so the
        // centered Find and Clear buttons stay together in the middle.
        searchOptionsLayoutConstraints.weightx = 2.0D;
        searchOptionsLayoutConstraints.weighty = 2.0D;

        // Find and Clear sit side by side in a nested grid, column 0 and column 1 of one row.
        GridBagLayout buttonsLayout = new GridBagLayout();
        GridBagConstraints buttonsLayoutConstraints = new GridBagConstraints();
        MJPanel findButtonPanel = new MJPanel(buttonsLayout);
        buttonsLayoutConstraints.gridx = 0;
        buttonsLayoutConstraints.insets = new Insets(2, 2, 2, 2);
        buttonsLayoutConstraints.gridy = 0;
        buttonsLayoutConstraints.anchor = GridBagConstraints.CENTER;
        buttonsLayout.setConstraints(iFindButton, buttonsLayoutConstraints);
        findButtonPanel.add(iFindButton);
        buttonsLayoutConstraints.gridx = 1;
        buttonsLayout.setConstraints(iClearTextButton, buttonsLayoutConstraints);
        findButtonPanel.add(iClearTextButton);
        searchOptionsLayout.setConstraints(findButtonPanel, searchOptionsLayoutConstraints);
        searchOptionsPanel.add(findButtonPanel);

        return searchOptionsPanel;
    }

    /**
     * Stacks the search fields at the top of the left side and, at the bottom, the advanced
     * options inside a titled border with 5-pixel side margins.
     */
    private void createLeftPanel(MJPanel leftPanel, MJPanel searchOptionsPanel, MJPanel advPanel) {
        MJPanel bottom = new MJPanel(new BorderLayout());
        MJPanel etchedPanel = new MJPanel(new BorderLayout());
        etchedPanel.setName("EtchedPanel");
        etchedPanel.setBorder(BorderFactory.createTitledBorder(null, sRes.getString("title.panelTitle"), TitledBorder.LEFT, TitledBorder.TOP));
        etchedPanel.add(advPanel, "Center");
        MJPanel optionsPanel = new MJPanel(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        optionsPanel.add(etchedPanel, "Center");
        optionsPanel.setName("OptionsPanel");
        bottom.add(optionsPanel);
        leftPanel.add(searchOptionsPanel, "North");
        leftPanel.add(bottom, "South");
        leftPanel.repaint();
    }

    /**
     * Registers preference listeners for the text and background colors and the text font, and
     * routes the window close button through closeWindow.
     */
    private void addListeners() {
        // add color and font listeners
        PrefListener colorListener = new PrefListener() {
            public void prefChanged(PrefEvent e) {
                // One listener is registered for both color keys and decides from the event key
                // which setter to run.
                if (e.getPrefKey().equals("ColorsText")) {
                    setTextColor();
                } else if (e.getPrefKey().equals("ColorsBackground")) {
                    setBackgroundColor();
                }
            }
        };
        ColorPrefs.addColorListener("ColorsText", colorListener);
        ColorPrefs.addColorListener("ColorsBackground", colorListener);

        FontListener fontListener = new FontListener() {
            public void fontChanged(Font f) {
                // The new font is stored for tabs created later and applied to the row height of
                // every existing tab now.
                iTextFont = f;
                setTableFont(f);
            }
        };
        FontPrefs.addTextFontListener(fontListener);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
    }

    /**
     * Creates the pane where all the new find result tabs are added to.
     */
    private void createTabbedPane() {
        // Creates the results tabbed pane with tabs at the bottom and a right-click menu that acts
        // on the selected tab.
        iTabbedPane = new MJTabbedPane(MJTabbedPane.BOTTOM);
        iTabbedPane.setName("TabbedPane");
        iTabbedPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsTabbedPane"));
        iTabbedPane.addMouseListener(new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
            }

            public void mouseDragged(MouseEvent e) {
            }

            // Both press and release are checked because which event counts as the popup trigger
            // differs by platform.
            public void mousePressed(MouseEvent event) {
                showPopup(event);
            }

            public void mouseReleased(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    this.showPopup(event);
                }
            }

            // The menu is only shown when a tab is selected; it appears at the click point if the
            // click falls on that tab, otherwise at the top-left corner of the selected tab,
            // because its actions act on the selected tab. Right-clicking another tab therefore
            // opens the menu on the selected one.
            void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int index = iTabbedPane.getSelectedIndex();
                    int x;
                    int y;
                    if (index >= 0) {
                        Rectangle bounds = iTabbedPane.getUI().getTabBounds(iTabbedPane, index);
                        Point point;
                        if (bounds.contains(e.getPoint())) {
                            point = e.getPoint();
                        } else {
                            x = (int)bounds.getX();
                            y = (int)bounds.getY();
                            point = new Point(x, y);
                        }

                        iPopupMenu.show(iTabbedPane, (int)point.getX(), (int)point.getY());
                    }

                }
            }
        });
    }

    /**
     * Initial Match case state comes from the saved preference; saveOptions writes it back.
     */
    private void createMatchCaseCheckBox() {
        iCaseCheckbox = new MJCheckBox(sRes.getString("option.Matchcase"));
        iCaseCheckbox.setName("MatchCaseCheckbox");
        iCaseCheckbox.setSelected(FindFilesPrefs.isMatchCase());
        iCaseCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Matchcase"));
    }

    /**
     * The item order matters: saveOptions stores the selected index and this method restores it,
     * so index 0 is always the contains-word search and index 1 the whole-word search. doFind
     * passes the selected label text.
     */
    private void createSearchTypeComboBox() {
        String[] searchItems = new String[] {sRes.getString("searchType.ContainsWord"),
                                             sRes.getString("searchType.MatchWholeWord")};
        iSearchTypeCombo = new MJComboBox(searchItems);
        iSearchTypeCombo.setName("SearchTypeCombo");
        iSearchTypeCombo.setSelectedIndex(FindFilesPrefs.getSearchType());
        iSearchTypeCombo.getAccessibleContext().setAccessibleName(sRes.getString("label.SearchTypeLabel"));
    }

    /**
     * Clear empties both text combos and then reruns the Find and Clear enable rules for the
     * now-empty fields.
     */
    private void createClearTextButton() {
        iClearTextButton = new MJButton(new AbstractAction(sRes.getString("button.Clear")){
            public void actionPerformed(ActionEvent evt) {
                clearText();
                enableDisableFindClear();
            }
        });
        iClearTextButton.setName("ClearButton");
        iClearTextButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Clear"));
        iClearTextButton.setEnabled(false);
    }

    /**
     * The edit-exclusions dialog is created lazily with the shared instance as its parent and
     * reused on every later click.
     */
    private void createEditExtButton() {
        iEditExtButton = new MJButton(new MJAbstractAction(sRes.getString("button.editExclusions")) {
            public void actionPerformed(ActionEvent ae) {
                if (iExtFilter == null) {
                    iExtFilter = new FileExtensionFilter(iFindFiles);
                }
                iExtFilter.show();
            }
        });
        iEditExtButton.setName("FileExclusionEditButton");
        iEditExtButton.setToolTipText(null);
        iEditExtButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.editExclusions"));
    }

    /**
     * Builds the skip-file-types checkbox from the saved preference; its clicks only toggle the
     * edit button, and enableDisableExclusions can still disable both.
     */
    private void createSkipFileTypesCheckBox() {
        iExcludeExtCheck = new MJCheckBox(sRes.getString("check.excludeExt"));
        iExcludeExtCheck.setSelected(FindFilesPrefs.isExclusionState());
        iExcludeExtCheck.setToolTipText(sRes.getString("check.excludeExtTooltip"));
        iExcludeExtCheck.setName("FileExclusionCheckbox");
        iExcludeExtCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.excludeExtTooltip"));
        iExcludeExtCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                iEditExtButton.setEnabled(iExcludeExtCheck.isSelected());
            }
        });
    }

    /**
     * Builds the file-size limit row: a checkbox, a digits-only field and an MB label. The
     * checkbox starts disabled because enableDisableFindClear enables it only when containing text
     * is present.
     */
    private MJPanel createSkipFilesOverPanel() {
        iFileSizeCheck = new MJCheckBox(sRes.getString("check.fileSize"));
        iFileSizeCheck.setEnabled(false);

        iFileSizeCheck.setName("fileSizeCheckbox");
        iFileSizeCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.fileSize"));
        iFileSizeLimitLabel = new MJLabel("MB");

        MaskFormatter f;
        try {
            // The mask allows five positions, each limited to 0-9; MaskFormatter throws
            // ParseException only for a malformed mask, in which case an unformatted field is used
            // instead.
            f = new MaskFormatter("#####");
            f.setValidCharacters("0123456789");
            iFileSizeLimitField = new MJFormattedTextField(f);
        } catch (ParseException e) {
           iFileSizeLimitField = new MJFormattedTextField();
        }
        // A valid edit is committed on focus loss; otherwise the typed text stays in the field.
        iFileSizeLimitField.setFocusLostBehavior(MJFormattedTextField.COMMIT);
        iFileSizeLimitField.setColumns(5);
        // Starts from the saved maximum size; doFind and saveOptions later read this text with
        // Integer.parseInt.
        iFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
        iFileSizeLimitField.setName("FileSizeField");
        iFileSizeLimitField.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileSizeLimitField"));
        iFileSizeLimitLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

        // Ticking the checkbox enables the limit field and unticking disables it.
        iFileSizeCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                iFileSizeLimitField.setEnabled(iFileSizeCheck.isSelected());
            }
        });
        // The field is enabled explicitly because setSelected fires no action event, so the
        // listener above does not run for the initial state.
        iFileSizeCheck.setSelected(FindFilesPrefs.isFileSizeState());
        iFileSizeLimitField.setEnabled(FindFilesPrefs.isFileSizeState());
		MJPanel fileSizePanel = new MJPanel(new BorderLayout());

        fileSizePanel.add(iFileSizeCheck, "West");
        fileSizePanel.add(iFileSizeLimitField, "Center");
        fileSizePanel.add(iFileSizeLimitLabel, "East");
        return fileSizePanel;
    }

    /**
     * Fills the file-type combo from the tab-separated filter preference. When the first filter is
     * "*", it is shown as the filter.AllFiles label, which isFileTypeAll compares against; for the
     * preference "*\t*.m" the items become that label and "*.m".
     */
    private void createIncludeOnlyFileTypesComboBox(FileNameKeyListener fileNameKeyListener) {
        String typeString = FindFilesPrefs.getFilters();
        String[] filters = StringUtils.stringToArray(typeString, "\t");
        if (filters[0].equals("*")) {
            filters[0] = sRes.getString("filter.AllFiles");
        }

        iFileTypeComboboxOptions = new MJComboBox(filters);
        iFileTypeComboboxOptions.setSelectedItem(0);
        // The starting index is kept as the fallback that an empty selection is reverted to.
        iTypeCurrentItem = iFileTypeComboboxOptions.getSelectedIndex();

        ((JTextComponent) iFilesContainingCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
            // Every change to the containing-text editor, typed or set by code, reruns the Find,
            // Clear and file-size enable rules; this works only because the containing-text combo
            // was created before this method.
            public void insertUpdate(DocumentEvent e) {
                enableDisableFindClear();
            }

            public void removeUpdate(DocumentEvent e) {
                enableDisableFindClear();
            }

            public void changedUpdate(DocumentEvent e) {
                enableDisableFindClear();
            }
        });


        iFileTypeComboboxOptions.addItemListener(new ItemListener() {
            // An empty selection is reverted to the last valid index; any other real selection
            // becomes the new fallback, and exclusions and button states are rechecked around it.
            public void itemStateChanged(ItemEvent e) {
                enableDisableExclusions();
                if (iFileTypeComboboxOptions.getSelectedItem().toString().isEmpty()) {
                    iFileTypeComboboxOptions.setSelectedIndex(iTypeCurrentItem);
                } else if (iFileTypeComboboxOptions.getSelectedIndex() != -1) {
                    iTypeCurrentItem = iFileTypeComboboxOptions.getSelectedIndex();
                }
                enableDisableFindClear();
            }
        });

        // The shared key listener lets key handling in the file-type editor behave as in the
        // containing-text field.
        iFileTypeComboboxOptions.getEditor().getEditorComponent().addKeyListener(fileNameKeyListener);
        iFileTypeComboboxOptions.setName("FileTypeCombo");
        // Registers the combo with the desktop key-binding manager under the MATLABDesktop
        // context.
        MJUtilities.registerWithKeyBindingManager(iFileTypeComboboxOptions, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(iFileTypeComboboxOptions.getEditor().getEditorComponent(), sRes.getString("label.IncludeOnlyFileTypesLabel"));
    }

    /**
     * Creates Find with a start action and a stop action that knows the button and the start
     * action, so stopping can put Find back; the button stays disabled until there is something to
     * search for.
     */
    private void createFindButton() {
        iStartFindAction = new FindAction();
        iFindButton = new MJButton(iStartFindAction);
        iStopFindAction = new StopAction(this, iFindButton, iStartFindAction);
        iFindButton.setName("FindButton");
        iFindButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Find"));
        iFindButton.setEnabled(false);
    }

    /**
     * Subfolder searching starts from the saved preference.
     */
    private void createIncludeSubfoldersCheckBox() {
        iSubDirCheckbox = new MJCheckBox(sRes.getString("option.Subdirectories"));
        iSubDirCheckbox.setName("ShowSubdirsCheckbox");
        iSubDirCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Subdirectories"));
        iSubDirCheckbox.setSelected(FindFilesPrefs.isSearchSubdirs());
    }

    /**
     * Fills the look-in combo in a fixed order. With editors open and not testing: current folder
     * (when Matlab is available), editor current file, all open editor files, path (when Matlab is
     * available). Otherwise current folder and path, only when Matlab is available or testing.
     * Browse always follows, then the saved user folders.
     */
    private void createLookInComboBox() {
        iLookInComboBox = new MJComboBox();

        fixWidthOfLookInComboBox();

        int count = 0;
        // The condition is true only when not testing and at least one editor is open.
        if (!(iTesting || MLEditorServices.getEditorApplication().getOpenEditors().isEmpty())) {
            if (Matlab.isMatlabAvailable()) insertItemAt(iLookInComboBox, CURRENT_DIRECTORY, count++);
            insertItemAt(iLookInComboBox, EDITOR_CURRENT_FILE, count++);
            insertItemAt(iLookInComboBox, EDITOR_ALL_OPEN_FILES, count++);
            if (Matlab.isMatlabAvailable()) insertItemAt(iLookInComboBox, MATLAB_PATH, count++);
        } else {
            if (Matlab.isMatlabAvailable() || iTesting) {
                insertItemAt(iLookInComboBox, CURRENT_DIRECTORY, count++);
                insertItemAt(iLookInComboBox, MATLAB_PATH, count++);
            }
        }
        // Browse is always present, even when none of the built-in entries were added.
        insertItemAt(iLookInComboBox, BROWSE, count++);

        String lookIns = FindFilesPrefs.getUserLookins();
        String saveLookIns = "";

        if (lookIns != null) {
            String[] userLookIns = StringUtils.stringToArray(lookIns, "\t");
            // Only the last 8 saved folders are kept; with 11 saved, start is 3 and entries 3 to
            // 10 are added.
            int start = userLookIns.length > 8 ? userLookIns.length - 8 : 0;

            for (int i = start; i < userLookIns.length; i++) {
                insertItemAt(iLookInComboBox, userLookIns[i], count++);
                saveLookIns = saveLookIns.concat(userLookIns[i] + "\t");
            }
        }

        // The preference is rewritten with just the folders kept, each followed by a tab, or with
        // an empty string when none were saved.
        FindFilesPrefs.setUserLookins(saveLookIns);
        // On macOS an item listener is added as well; the mouse listener below is attached on
        // every platform.
        if (PlatformInfo.isMacintosh()) {
            iLookInComboBox.addItemListener(new LookInListener(this));
        }

        iLookInComboBox.addMouseListener(new LookInListener(this));
        // Leaving the editor with empty text puts back the item at the last valid index instead of
        // searching an empty location.
        iLookInComboBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                String selItem = (String) iLookInComboBox.getEditor().getItem();
                if (selItem.isEmpty()) {
                    iLookInComboBox.getEditor().setItem(iLookInComboBox.getItemAt(iLookInCurrentItem));
                }
            }
        });
        // When the popup closes, lookInEvent either opens the folder chooser for Browse or records
        // the chosen index.
        iLookInComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                lookInEvent();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        iLookInComboBox.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener(this));
        // Editable so the user can type a folder path directly; doFind reads the editor text, not
        // the selected item.
        iLookInComboBox.setEditable(true);
        iLookInComboBox.setName("LookinCombo");
        MJUtilities.registerWithKeyBindingManager(iLookInComboBox, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(iLookInComboBox.getEditor().getEditorComponent(), sRes.getString("acc.Lookin"));
        iLookInComboBox.setLightWeightPopupEnabled(true);
        iLookInComboBox.setSelectedIndex(0);
    }

    /** Uses a filler string to fix the width of the look in combo box. **/
    private void fixWidthOfLookInComboBox() {
        // The preferred width is computed from an 18-character filler, so long folder paths added
        // later do not widen the left panel.
        iLookInComboBox.setPrototypeDisplayValue(StringUtils.repeat("a", 18));
    }


    /**
     * Builds the editable containing-text combo, which keeps the search history that
     * updateComboBoxes moves to the front.
     */
    private void createFindFilesContainingTextComboBox(FileNameKeyListener fileNameKeyListener) {
        iFilesContainingCombo = new MJComboBox();
        iFilesContainingCombo.getEditor().getEditorComponent().addKeyListener(fileNameKeyListener);
        iFilesContainingCombo.setEditable(true);
        iFilesContainingCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                enableDisableFindClear();
            }
        });
        iFilesContainingCombo.setName("FindFilesContainingCombo");
        MJUtilities.registerWithKeyBindingManager(iFilesContainingCombo, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(iFilesContainingCombo.getEditor().getEditorComponent(), sRes.getString("acc.Findwhat"));
    }

    /**
     * Builds the editable file-name combo; a selection change rechecks whether the file-type combo
     * applies, then the button states.
     */
    private void createFindFilesNamedComboBox() {
        iFilesNamedCombo = new MJComboBox();
        iFilesNamedCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener(this));
        iFilesNamedCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                checkFileTypeComboEnabledState();
                enableDisableFindClear();
            }
        });
        iFilesNamedCombo.setEditable(true);
        iFilesNamedCombo.setName("FindFilesNamedCombo");
        MJUtilities.registerWithKeyBindingManager(iFilesNamedCombo, MatlabKeyBindings.getManager(), "MATLABDesktop");
        setupAccessibility(iFilesNamedCombo.getEditor().getEditorComponent(), sRes.getString("acc.FindFileNamed"));
    }

    /**
     * Exclusions apply only when no extension filter is given. A name such as "*.m" disables them,
     * "*.*" does not count as a filter, and otherwise a file-type selection such as "*.txt"
     * disables them unless it is All Files. With no filter the checkbox is enabled and the edit
     * button follows it.
     */
    void enableDisableExclusions () {
        String text = iFilesNamedCombo.getEditor().getItem().toString();
        boolean hasFilter = text.contains("*.") && !text.equals("*.*");
        if (!hasFilter) {
            hasFilter = iFileTypeComboboxOptions.getSelectedItem().toString().contains("*.")
                && !isFileTypeAll();
        }

        if (!hasFilter) {
            iExcludeExtCheck.setEnabled(true);
            iEditExtButton.setEnabled(iExcludeExtCheck.isSelected());
        } else {
            iExcludeExtCheck.setEnabled(false);
            iEditExtButton.setEnabled(false);
        }
    }

    /**
     * Static entry point that must run on the event thread; from any other thread it posts itself
     * with invokeLater and returns before the window appears. A visible window just receives the
     * new values and comes to the front. A hidden window registers an editor listener, syncs the
     * editor look-in entries, sets the values, sizes and places itself, and is shown.
     */
    public static void invoke(final String fileNamed, final String containingText, @Nullable final String comboItem) {
        if (SwingUtilities.isEventDispatchThread()) {
            boolean firstInvocation = iFindFiles == null;
            if (iFindFiles == null) {
                new FindFilesViewJavaImpl();
            }
            // A new editor listener is created and registered only on the hidden-window path below.
            if (iFindFiles.isVisible()) {
                // likely being invoked a second time
                setComboBoxValues(fileNamed, containingText);
                // A null look-in item leaves the current selection as it is.
                if (comboItem != null) {
                    iLookInComboBox.setSelectedItem(comboItem);
                }
                iFindFiles.toFront();
            } else {
                // The listener registered here is the one closeWindow later removes.
                editorApplicationListener = FindFilesController.createMLEditorApplicationListener(iFindFiles);
                FindFilesController.addFindFilesEditorApplicationListener(editorApplicationListener);
                iFindFiles.adjustEditorLookIns(editorHasOpenFiles());
                setComboBoxValues(fileNamed, containingText);
                if (firstInvocation) {
                    // The packed size becomes the minimum, so the window cannot be shrunk below
                    // its natural layout.
                    iFindFiles.pack();
                    iFindFiles.setMinimumSize(iFindFiles.getSize());

                    // A saved size replaces the packed size; the saved location is then kept on
                    // screen by WindowUtils.ensureOnScreen.
                    if (FindFilesPrefs.getWindowSize() != null) {
                        iFindFiles.setSize(new Dimension(FindFilesPrefs.getWindowSize().width, FindFilesPrefs.getWindowSize().height));
                    }

                    // The location is stored in a Rectangle's width and height, as saveOptions
                    // writes it; a window saved at x 200, y 150 is reopened at Point(200, 150).
                    Point location = new Point(FindFilesPrefs.getWindowLoc().width, FindFilesPrefs.getWindowLoc().height);
                    iFindFiles.setLocation(WindowUtils.ensureOnScreen(WindowUtils.getVirtualScreenBounds(), location,
                            iFindFiles.getSize(), 10));
                } else {
                    iFindFiles.setLocation(WindowUtils.ensureOnScreen(WindowUtils.getVirtualScreenBounds(), iFindFiles.getLocation(),
                            iFindFiles.getSize(), 10));
                    // On later showings the file-type model is rebuilt from the filter preference
                    // and the previously selected index is selected again.
                    int index = iFindFiles.iTypeCurrentItem;
                    // add the newly selected extension
                    String typeString = FindFilesPrefs.getFilters();
                    String[] filters = StringUtils.stringToArray(typeString, "\t");
                    DefaultComboBoxModel<String> updatedComboBox = new DefaultComboBoxModel<>(filters);
                    iFileTypeComboboxOptions.setModel(updatedComboBox);
                    iFileTypeComboboxOptions.setSelectedIndex(index);
                }

                // Selecting all the given text lets the next keystroke replace it.
                if (containingText != null) {
                    iFindFiles.iFilesContainingCombo.getEditor().selectAll();
                }

                iFindFiles.enableDisableFindClear();
                iFindFiles.iFilesNamedCombo.requestFocus();
                // The look-in item is applied after adjustEditorLookIns, so editor-based entries
                // exist when they are requested.
                if (comboItem != null) {
                    iLookInComboBox.setSelectedItem(comboItem);
                }

                iFindFiles.setVisible(true);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    invoke(fileNamed, containingText, comboItem);
                }
            });
        }
    }

    /**
     * Delegates opening a file at a line to the controller.
     */
    public static void openToLine(final Path fileName, final Integer lineNumber) {
        FindFilesController.openToLine(fileName, lineNumber);
    }

    /**
     * Sets the name and containing-text combos when either value is given; a null value leaves its
     * field unchanged. From other threads it reposts itself asynchronously.
     */
    private static void setComboBoxValues(final String fileNamed, final String containingText) {
        if ((fileNamed == null) && (containingText == null)) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            if (fileNamed != null) {
                iFindFiles.iFilesNamedCombo.setSelectedItem(fileNamed);
            }
            if (containingText != null) {
                // Only the first line of the given text is used, so multi-line text becomes a
                // single-line search.
                iFindFiles.iFilesContainingCombo.setSelectedItem(formatSearchString(containingText));
            }
        } else {
            final String name = fileNamed;
            final String text = containingText;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setComboBoxValues(name, text);
                }
            });
        }
    }

    /**
     * Returns the first non-empty line: "foo\r\nbar" gives "foo", and "\nabc" gives "abc", because
     * StringTokenizer skips runs of delimiters. Text made only of line breaks, and null, give
     * null.
     */
    private static String formatSearchString(String searchString) {
        if (searchString != null) {
            StringTokenizer tokenizer = new StringTokenizer(searchString, "\n\r");

            if (tokenizer.hasMoreTokens()) {
                return tokenizer.nextToken();
            }
            return null;
        }
        return null;
    }

    /**
     * An empty containing-text field means only file names are searched; doFind passes this flag
     * and enableDisableFindClear uses it for the file-size controls.
     */
    boolean isFileNameSearchOnly() {
        String findString = iFilesContainingCombo.getEditor().getItem().toString();
        return findString == null || findString.isEmpty();
    }

    /**
     * On the event thread it sets the results label and its tooltip, fills the spinner with the
     * folders searched and shows the folder panel; from other threads it posts the same call
     * asynchronously.
     */
    void setResultsLabelOnEDT (String labelText, Vector<Object> dirs) {
        // Set the result set label and spinner text
        if (SwingUtilities.isEventDispatchThread()) {
            iResultsPanel.getResultsLabel().setText(labelText);
            iResultsPanel.getResultsLabel().setToolTipText(labelText);
            iResultsPanel.setSpinnerList(dirs);
            iResultsPanel.getDirPanel().setVisible(true);
        } else {
            final String label = labelText;
            final Vector<Object> dirList = dirs;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setResultsLabelOnEDT(label, dirList);
                }
            });
        }


    }

    /**
    * Adds a new tab for search results.
     */
    private void addNewSearchPanel(FindResultsPanel panel) {
        // The first call after an empty state swaps the placeholder for the tabbed pane and
        // enables the remove-tab and close-all buttons. The title is the containing text, or the
        // name pattern when it is empty, padded or cut by formatTabString; the new tab is selected
        // and sized to the text font.
        String panelString;

        if (iEmptyPanel != null) {
            iRightPanel.remove(iEmptyPanel);
            iEmptyPanel = null;
            iRightPanel.add(iTabbedPane);
            iXButton.setEnabled(true);
            iXButton.setDefaultCapable(false);
            iCloseAllTabsButton.setEnabled(true);
        }
        if ((iTabString == null) || iTabString.isEmpty()) {
            iTabString = iNameString;
        }
        // The component name uses the trimmed title, for example "ResultsPanel:abc" for the
        // containing text "abc".
        panelString = formatTabString(iTabString);
        panel.setName("ResultsPanel:" + panelString.trim());
        panel.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsPanel") + " " + iTabString);

       // Remove the first stack item if over the limit of tabs allowed
        if (iTabbedPane.getComponentCount() >= iMaxTabs) {
            // With the default limit of 10, the eleventh search removes tab 0, so the count stays
            // at 10.
            iTabbedPane.remove(0);
        }

        iTabbedPane.add(panelString, panel);
        iTabbedPane.setBorder(BorderFactory.createEmptyBorder());
        iTabbedPane.setSelectedIndex(iTabbedPane.getTabCount() - 1);
        panel.setTableRowHeight(iTextFont);
    }

    /**
     * Returns the shared full-path checkbox.
     */
    public static MyCheckbox getPathnamesCheckbox() {
        return iPathNamesCheckbox;
    }

    /**
     * Reflects the checkbox at the moment of the call, not the saved preference.
     */
    public static boolean isShowingFullPathnames() {
        return iPathNamesCheckbox.isSelected();
    }

    /*
    * This changes the name display setting in all the results tables (called
    * by the check box)
    */
    private void showFullPathNames(boolean fullPathNames) {
        FindResultsPanel findPanel;

        for (int i = 0; i < iTabbedPane.getTabCount(); i++) {
            // The cast holds because addNewSearchPanel is the only place tabs are added, and it
            // adds only FindResultsPanel instances.
            findPanel = (FindResultsPanel) iTabbedPane.getComponent(i);
            findPanel.showFullPathnames(fullPathNames);
        }
    }

    /**
     * Sets the cursor on the shared instance and waits until the event thread has applied it.
     */
    static void setMyCursor(Cursor cursor) {
        final Cursor myCursor = cursor;
        Runnable runnable = new Runnable() {
            public void run() {
                iFindFiles.setCursor(myCursor);
            }
        };
        doNowOnEDT(runnable);
    }

    @Override
    public void showError(String errorMessage) {
        // Shows a modal error dialog with a single default button, titled with the window title;
        // the call returns once it is dismissed.
        MJOptionPane.showConfirmDialog(
                this,
                errorMessage,
                sRes.getString("title.FindFiles"),
                MJOptionPane.DEFAULT_OPTION,
                MJOptionPane.ERROR_MESSAGE);
    }
    
    @Override
    public void beginFind() {
        // Runs synchronously on the event thread, so iResultsPanel is assigned before the caller
        // goes on to addToResultsTable, which does not switch threads.
        doNowOnEDT(new Runnable() {
            @Override
            public void run() {
                iResultsPanel = new FindResultsPanel(true);
                addNewSearchPanel(iResultsPanel);
            }
        });
    }
    
    @Override
    public void addToResultsTable(String[] searchResult) {
        // Runs on the calling thread and relies on beginFind having assigned iResultsPanel.
        iResultsPanel.addResult(searchResult, false);
    }
    
    @Override
    public void setSearchLabel(final String searchLabelText) {
        // Returns without effect before the first search has created a results panel.
        if ((iResultsPanel == null) || iResultsPanel.getResultsLabel() == null) {
            return;
        }
        doNowOnEDT(new Runnable() {
            @Override
            public void run() {
                iResultsPanel.getResultsLabel().setText(searchLabelText);
            }
        });
    }
    
    @Override
    public void setResultsLabel(String resultsLabelText, Vector<Object> foldersSearched) {
        // May update the label asynchronously when called off the event thread.
        setResultsLabelOnEDT(resultsLabelText, foldersSearched);
    }
    
    @Override
    public void finishFind() {
        // No effect when no search has started; otherwise updates to the table stop and the table
        // UI is refreshed once.
        if (iResultsPanel != null) {
            iResultsPanel.stopUpdatingResults();
            iResultsPanel.updateResultsTableUi();
        }
    }
    
    @Override
    public void setMouseCursorToDefault() {
        setMyCursor(Cursor.getDefaultCursor());
    }
    
    @Override
    public void replaceStopButtonWithFindButton() {
        // Puts the start action back on the button and waits until the event thread has done so.
        doNowOnEDT(new SetFindButtonAction(iFindButton, iStartFindAction));
    }
    
    @Override
    public void addToLookInComboBox(String lookInLabel, boolean lookInSelect) {
        // Adds the folder only when missing and optionally selects it, as
        // addItemToLookInComboOnEventThread does.
        addItemToLookInComboOnEventThread (lookInLabel, lookInSelect);
    }
    
    @Override
    public void adjustEditorLookIns(boolean includeEditorOptions) {
        // The editor entries are inserted at positions 1 and 2 when wanted and missing, and
        // removed when present and unwanted. With [current folder, path, Browse] and true the list
        // becomes [current folder, editor current file, all open files, path, Browse]. Off the
        // event thread the argument is not used: the posted call checks editorHasOpenFiles again
        // when it runs.
        if (SwingUtilities.isEventDispatchThread()) {
            int index = getComboIndex(EDITOR_CURRENT_FILE, iLookInComboBox);

            if (includeEditorOptions && (index == -1)) {
                // no editor files were open
                insertItemAt(iLookInComboBox, EDITOR_CURRENT_FILE, 1);
                insertItemAt(iLookInComboBox, EDITOR_ALL_OPEN_FILES, 2);
            } else if (!includeEditorOptions && (index > -1)) {
                iLookInComboBox.removeItemAt(index);
                int comboIndex = getComboIndex(EDITOR_ALL_OPEN_FILES, iLookInComboBox);

                if (comboIndex > -1) {
                    iLookInComboBox.removeItemAt(comboIndex);
                }
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adjustEditorLookIns(editorHasOpenFiles());
                }
            });
        }

    }
    
    private static void insertItemAt(MJComboBox comboBox, String item, int index) {
        comboBox.insertItemAt(item, index);
    }
    
    /**
     * Runs the task immediately on the event thread; otherwise blocks until the event thread has
     * run it. An interruption or an exception thrown by the task is caught here, and the caller
     * continues either way.
     */
    static void doNowOnEDT(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                //squelch
            } catch (InvocationTargetException e) {
                //squelch
            }
        }
    }

    public boolean isFileTypeAll() {
        // True only when the selected entry is the localized All Files label, which appears only
        // where a "*" filter was converted to it.
        return iFileTypeComboboxOptions.getSelectedItem().equals(sRes.getString("filter.AllFiles"));
    }

    /**
     * Gathers every input and starts the search through the controller. The name is lowercased
     * unless Match case is on, and an empty name becomes the selected file type when that is not
     * All Files. An editor-based look-in with no open editors shows an error, removes the editor
     * entries and restores the cursor and Find button without searching.
     */
    private void doFind() {
        iNameString = iFilesNamedCombo.getEditor().getItem().toString();
        iTabString = iFilesContainingCombo.getEditor().getItem().toString();

        if (iNameString != null && !iCaseCheckbox.isSelected()) {
            iNameString = iNameString.toLowerCase(Locale.getDefault());
        }
        // For example, an empty name with the file type "*.m" gives the name pattern "*.m".
        if ((iNameString == null || iNameString.isEmpty()) && !iFindFiles.isFileTypeAll()) {
            iNameString = iFileTypeComboboxOptions.getSelectedItem().toString();
        }

        // Moves the current name and containing text to the front of their histories before the
        // search.
        updateComboBoxes();
        // The look-in is read from the editor text, so a typed folder path is searched as typed.
        String lookIn = ((JTextComponent) iLookInComboBox.getEditor().getEditorComponent()).getText();
        if (lookIn.equals(EDITOR_ALL_OPEN_FILES) || lookIn.equals(EDITOR_CURRENT_FILE)) {
            Collection<Editor> list = MLEditorServices.getEditorApplication().getOpenEditors();
            if (list.isEmpty()) {
                showError(sRes.getString("error.NoOpenEditorFiles"));
                adjustEditorLookIns(false);
                setMouseCursorToDefault();
                replaceStopButtonWithFindButton();
                return;
            }
        }
        // Both the raw selected name and the processed pattern are passed, and exclusions are
        // applied only when the checkbox is both enabled and selected. The file-size text must
        // parse as an integer; FindAction refills it when it is blank.
        FindFilesController.find(iFindFiles,
                (String)iFilesNamedCombo.getSelectedItem(),
                iNameString,
                iTabString,
                lookIn,
                isFileNameSearchOnly(),
                (String)iSearchTypeCombo.getSelectedItem(),
                iCaseCheckbox.isSelected(),
                iSubDirCheckbox.isSelected(),
                iFileSizeCheck.isSelected(),
                Integer.parseInt(iFileSizeLimitField.getText().trim()),
                iFileTypeComboboxOptions.isEnabled(),
                (String)iFileTypeComboboxOptions.getSelectedItem(),
                iExcludeExtCheck.isEnabled() && iExcludeExtCheck.isSelected(),
                FindFilesPrefs.getExclusionSelections());
    }

    /**
     * Every title comes out 13 characters long. Text over 12 characters keeps its first 10 plus
     * "...", so "abcdefghijklmnop" gives "abcdefghij..."; shorter text is padded with spaces, so
     * "abc" gains 10 spaces. The argument must not be null.
     */
    private static String formatTabString(String tabString) {
        String newString = tabString;

        if (tabString.length() > 12) {
            newString = tabString.substring(0, 10) + "...";
        }

        for (; newString.length() <= 12; newString = newString.concat(" ")) {
            if (tabString.length() > 12) {
                break;
            }
        }

        return newString;
    }

    @Override
    public void dispose() {
       // Stops the search, saves options and hides the window before the results panel stops
       // updating and the frame is disposed.
       closeWindow();
       if (iResultsPanel != null) {
           iResultsPanel.stopUpdatingResults();
       }

       superDispose();
    }

    /**
     * Reaches the frame's own dispose without running the overriding dispose again.
     */
    private void superDispose() {
        super.dispose();
    }

    /**
     * Stops any running search first, hides the exclusions dialog, and saves the options while the
     * window is still visible, so its current location and size are recorded. It then hides the
     * window, removes every results tab, empties the text fields and unregisters the editor
     * listener that invoke registered.
     */
    private void closeWindow() {
        FindFilesController.stop();
        if (iExtFilter != null && iExtFilter.isShowing()) {
            iExtFilter.hide();
        }
        saveOptions();
        setVisible(false);
        removeAllTabs();
        clearText();
        if (iFindFiles != null) {
            FindFilesController.removeFindFilesEditorApplicationListener(editorApplicationListener);
        }
    }

    /**
     * The right-click menu closes the selected tab or, through the same action as the close-all
     * button, every tab.
     */
    private void createPopupMenu() {
        iPopupMenu = new MJPopupMenu();
        iPopupMenu.add(new MJAbstractAction(sRes.getString("popup.ClosePanel")) {
            public void actionPerformed(ActionEvent ae) {
                removeCurrentTab();
            }
        });
        iPopupMenu.add(iCloseTabsAction);
    }

    /**
     * Emptying both editors fires the document listener, so the Find and Clear buttons update as
     * well.
     */
    private void clearText() {
        iFilesContainingCombo.setSelectedItem("");
        iFilesNamedCombo.setSelectedItem("");
    }

    /**
     * Removes the selected tab; when the last one goes, the tabbed pane is replaced by a new empty
     * placeholder and both close buttons are disabled until addNewSearchPanel runs again.
     */
    void removeCurrentTab() {
        int currentPanel;

        if (iTabbedPane.getTabCount() > 0) {
            currentPanel = iTabbedPane.getSelectedIndex();
            iTabbedPane.remove(currentPanel);
            if (iTabbedPane.getTabCount() == 0) {
                iRightPanel.remove(iTabbedPane);
                iEmptyPanel = new FindResultsPanel(false);
                iRightPanel.add(iEmptyPanel, "Center");
                iXButton.setEnabled(false);
                iCloseAllTabsButton.setEnabled(false);
            }
        }
    }

    /**
    * Removes all result tabs.
     */
    void removeAllTabs() {
        // Swing keeps a tab selected while any remain, so removing the selected tab once per tab
        // empties the pane, and the final removal restores the placeholder.
        int numPanels = iTabbedPane.getTabCount();
        for (int i = numPanels - 1; i >= 0; i--) {
            removeCurrentTab();
        }
    }

    /**
    * Sets all the options to their default values
     */
    public static void restoreDefaults() {
        if (SwingUtilities.isEventDispatchThread()) {
            iFindFiles.clearText();
            iFindFiles.iSearchTypeCombo.setSelectedIndex(0);
            iFileTypeComboboxOptions.setSelectedIndex(0);
            iFindFiles.iCaseCheckbox.setSelected(false);

            // Existing tabs are switched back to short names explicitly because setSelected fires
            // no action event.
            if (iPathNamesCheckbox.isSelected()) {
                iPathNamesCheckbox.setSelected(false);
            iFindFiles.showFullPathNames(false);
           }
            iLookInComboBox.setSelectedIndex(0);
            iFindFiles.iSubDirCheckbox.setSelected(false);
            iFindFiles.iFileSizeCheck.setSelected(true);
            iFindFiles.iFileSizeLimitField.setEnabled(true);
            iFindFiles.iFileSizeLimitField.setText("500");
            iFindFiles.iExcludeExtCheck.setEnabled(true);
            iFindFiles.iExcludeExtCheck.setSelected(true);
            iFindFiles.iEditExtButton.setEnabled(true);
            iFindFiles.iFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.sMaxFileSizeDefault));
        } else {
                // Off the event thread the reset is posted and runs later.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        restoreDefaults();
                    }
                });
            }
        }

    /**
     * Moves non-empty name and containing text to the front of their combo histories.
     */
    private void updateComboBoxes() {
        String findString = iFilesContainingCombo.getEditor().getItem().toString();
        if (findString != null && !findString.isEmpty()) {
            setComboBoxText(findString, iFilesContainingCombo);
        }

        String fileName = iFilesNamedCombo.getEditor().getItem().toString();
        if (fileName != null && !fileName.isEmpty()) {
            setComboBoxText(fileName, iFilesNamedCombo);
        }
    }

    /**
     * Keeps the history free of duplicates, most recent first: with [a, b, c], "c" gives [c, a, b]
     * and a new "d" gives [d, a, b, c]. The history has no length limit.
     */
    private static void setComboBoxText(String text, MJComboBox combo) {
        int ind = getComboIndex(text, combo);
        if (ind != -1) {
            combo.removeItemAt(ind);
            insertItemAt(combo, text, 0);
            combo.setSelectedIndex(0);
        } else {
            insertItemAt(combo, text, 0);
            combo.setSelectedIndex(0);
        }
    }

    /**
    * Returns the position of an item
     */
    private static int getComboIndex(String text, MJComboBox combo) {
        // Scans every item and returns the last index whose text equals the given text, or -1 when
        // none does; every item has to be a String for the cast.
        int spot = -1;
        int num = combo.getItemCount();
        String item;

        for (int i = 0; i < num; i++) {
            item = (String) combo.getItemAt(i);
            if (item.equals(text)) {
                spot = i;
            }
        }
        return spot;
    }

    /**
    * Adds a new item to the look in combo box if it is not already there
     */
    static void addItemToLookInComboOnEventThread (String label, boolean select) {
        // A folder not yet listed is added at the end and appended to the look-in preference with
        // a tab in front. When requested it is selected by looking up its index again, which finds
        // the existing entry for a duplicate.
        if (SwingUtilities.isEventDispatchThread()) {
            if (getComboIndex(label, iLookInComboBox) == -1) {
                addItem(iLookInComboBox, label);
                FindFilesPrefs.setUserLookins(FindFilesPrefs.getUserLookins().concat("\t" + label));
            }

            if (select) {
                iLookInComboBox.setSelectedIndex(getComboIndex(label, iLookInComboBox));
            }
        } else {
            final String iLabel = label;
            final boolean iSelect = select;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addItemToLookInComboOnEventThread(iLabel, iSelect);
                }
            });
        }
    }

    private static void addItem(MJComboBox comboBox, String label) {
        comboBox.addItem(label);
    }

    void checkFileTypeComboEnabledState() {
        // A name containing a dot, such as "foo.m", already fixes the file type, so the type combo
        // and its label are disabled; a name such as "foo" enables them. doFind passes whether the
        // combo is enabled.
        String text = iFilesNamedCombo.getEditor().getItem().toString();
        if ((text != null) && (text.contains("."))) {
            if (iFileTypeComboboxOptions != null) {
                iFileTypeComboboxOptions.setEnabled(false);
                iFileTypeLabel.setEnabled(false);
            }
        } else {
            if (iFileTypeComboboxOptions != null) {
                iFileTypeComboboxOptions.setEnabled(true);
                iFileTypeLabel.setEnabled(true);
            }
        }
        enableDisableExclusions();
    }

    void enableDisableFindClear() {
        // Find is enabled when a name or containing text is typed, when a file type other than All
        // Files is chosen, or while a search is running, so Stop stays clickable. For an empty
        // name and text with type "*.m", Find is on, Clear is off and the file-size controls are
        // off.
        iFindButton.setEnabled(!((JTextComponent)iFilesNamedCombo.getEditor().getEditorComponent()).getText().isEmpty()
                || !((JTextComponent)iFilesContainingCombo.getEditor().getEditorComponent()).getText().isEmpty()
                || !isFileTypeAll() && !iFileTypeComboboxOptions.getSelectedItem().toString().isEmpty()
                || FindFilesController.isThreadInProgress());

        iClearTextButton.setEnabled(!((JTextComponent)iFilesNamedCombo.getEditor().getEditorComponent()).getText().isEmpty()
                || !((JTextComponent)iFilesContainingCombo.getEditor().getEditorComponent()).getText().isEmpty());
        // File size limits only matter when contents are read, so the controls are enabled only
        // when containing text is present.
        boolean fileNameOnly = isFileNameSearchOnly();
        iFileSizeCheck.setEnabled(!fileNameOnly);
        iFileSizeLimitLabel.setEnabled(!fileNameOnly);
        iFileSizeLimitField.setEnabled(!fileNameOnly);
    }

    void lookInEvent() {
        // Choosing Browse outside testing resets the selection to the first item and opens the
        // folder chooser; an empty selection is reverted to the last valid index; any other real
        // selection is recorded as the new fallback.
        String selItem = (String) iLookInComboBox.getSelectedItem();
        if (selItem.equals(BROWSE) && !iTesting) {
            iLookInComboBox.setSelectedIndex(0);
            chooseAndAddItemToLookInCombo();
        }  else {
            if (selItem.isEmpty()) {
                iLookInComboBox.setSelectedIndex(iLookInCurrentItem);
            } else if (iLookInComboBox.getSelectedIndex() != -1) {
                iLookInCurrentItem = iLookInComboBox.getSelectedIndex();
            }
        }
    }

    static void chooseAndAddItemToLookInCombo() {
        // Deferred with invokeLater, so the chooser opens after the current event has finished.
        // Only folders can be chosen; an approved folder is added as an absolute path and
        // selected, while a cancel leaves the first item selected.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FileChooser folderChooser = new FileChooser();
                folderChooser.setDialogTitle(sRes.getString("msg.ChooseFolder"));
                folderChooser.setFileSelectionMode(FileChooser.DIRECTORIES_ONLY);
                folderChooser.showOpenDialog(iFindFiles);
                File selectedFile;

                if(folderChooser.getState() == FileChooser.APPROVE_OPTION) {
                    selectedFile = folderChooser.getSelectedFile();
                    if (selectedFile != null) {
                        addItemToLookInComboOnEventThread(selectedFile.getAbsolutePath(), true);
                    }
                }
            }

        });
    }

    private void setBackgroundColor() {
        // Stores the new background color and applies it to the current results panel, the
        // placeholder and every tab; the tabbed pane must already exist.
        iBackgroundColor = ColorPrefs.getBackgroundColor();
        if (iResultsPanel != null) {
            iResultsPanel.setBackgroundColor(iBackgroundColor);
        }
        if (iEmptyPanel != null) {
            iEmptyPanel.setBackgroundColor(iBackgroundColor);
        }

        int tabs = iTabbedPane.getComponentCount();
        for (int i = 0; i < tabs; i++) {
            ((FindResultsPanel) iTabbedPane.getComponentAt(i)).setBackgroundColor(iBackgroundColor);
        }
    }

    /**
     * Updates the row height of every tab's table for the new font.
     */
    private void setTableFont(Font f) {
        int tabs = iTabbedPane.getComponentCount();
        for (int i = 0; i < tabs; i++) {
            ((FindResultsPanel) iTabbedPane.getComponentAt(i)).setTableRowHeight(f);
        }
    }

    /**
     * Static so results panels can read the current colors and font without an instance.
     */
    public static Color getBackgroundColor() {
        return iBackgroundColor;
    }

    public static Color getTextColor() {
        return iForegroundColor;
    }

    private void setTextColor() {
        // Stores the new text color and applies it to every tab; the placeholder is not updated
        // here.
        iForegroundColor = ColorPrefs.getTextColor();
        int tabs = iTabbedPane.getComponentCount();
        for (int i = 0; i < tabs; i++) {
            ((FindResultsPanel) iTabbedPane.getComponentAt(i)).setForegroundColor(iForegroundColor);
        }
    }

    public static Font getTextFont() {
        return iTextFont;
    }

    /**
     * Writes the control states to FindFilesPrefs. The size limit is saved only when the field is
     * not blank, and the window location and size are stored as the width and height of two
     * Rectangles.
     */
    private void saveOptions() {
        FindFilesPrefs.setMatchCase(iCaseCheckbox.isSelected());
        FindFilesPrefs.setSearchType(iSearchTypeCombo.getSelectedIndex());
        FindFilesPrefs.setSearchSubdirs(iSubDirCheckbox.isSelected());
        if (!iFileSizeLimitField.getText().trim().isEmpty()) {
            FindFilesPrefs.setMaxFileSize(Integer.parseInt(iFileSizeLimitField.getText().trim()));
        }
        FindFilesPrefs.setFileSizeState(iFileSizeCheck.isSelected());
        FindFilesPrefs.setShowFullPath(iPathNamesCheckbox.isSelected());
        FindFilesPrefs.setExclusionState(iExcludeExtCheck.isSelected());
        if (iFindFiles != null) {
            FindFilesPrefs.setWindowLoc(new Rectangle(iFindFiles.getLocation().x, iFindFiles.getLocation().y));
            FindFilesPrefs.setWindowSize(new Rectangle(iFindFiles.getSize().width, iFindFiles.getSize().height));
        }
    }

    /**
     * Exposes the shared remove-tab action.
     */
    public static MJAbstractAction getRemoveTabAction() {
        return iRemoveTabAction;
    }

    /**
     * Action behind the Find button: refills a blank size field, saves options, shows a wait
     * cursor, swaps in the stop action and runs doFind.
     */
    public class FindAction extends AbstractAction {
        FindAction() {
            super(sRes.getString("button.Find"));
        }

        public void actionPerformed(ActionEvent evt) {
            // A blank size field is refilled from the preference so the Integer.parseInt calls in
            // saveOptions and doFind get a number.
            if ((iFileSizeLimitField.getText() == null) || iFileSizeLimitField.getText().trim().isEmpty()) {
               iFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
            }

            saveOptions();
            // Options are saved and the button is switched to the stop action before the search starts.
            setMyCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            iFindButton.setAction(iStopFindAction);
            doFind();
        }
    }
    
    /**
     * Tab order over a fixed list of controls, skipping any that are hidden or disabled. Focus
     * inside a combo's editor is mapped to the combo itself, and the results table and spinner get
     * explicit links to their neighbors.
     */
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
        private List<Component> iTraversalItems = new ArrayList<Component>(19);
        
        private void populateTraversalItems() {
            iTraversalItems.add(0, iFilesNamedCombo);
            iTraversalItems.add(1, iFilesContainingCombo);
            iTraversalItems.add(2, iFileTypeComboboxOptions);
            iTraversalItems.add(3, iLookInComboBox);
            iTraversalItems.add(4, iSubDirCheckbox);
            iTraversalItems.add(5, iFindButton);
            iTraversalItems.add(6, iClearTextButton);
            iTraversalItems.add(7, iFileSizeCheck);
            iTraversalItems.add(8, iFileSizeLimitField);

            iTraversalItems.add(9, iSearchTypeCombo);
            iTraversalItems.add(10, iCaseCheckbox);
            iTraversalItems.add(11, iExcludeExtCheck);
            iTraversalItems.add(12, iEditExtButton);
            iTraversalItems.add(13, iTabbedPane);

            iTraversalItems.add(14, iPathNamesCheckbox);
            iTraversalItems.add(15, iCloseAllTabsButton);
            iTraversalItems.add(16, iCloseFindFilesButton);
            iTraversalItems.add(17, iHelpButton);
            iTraversalItems.add(18, iXButton);
            // The name combo is listed again at the end, so Tab from the last control wraps back
            // to the first.
            iTraversalItems.add(19, iFilesNamedCombo);
        }
        
        /**
         * Starts after the first place the component appears and returns the next control that is
         * showing and enabled. From the X button, position 18, it returns the name combo at
         * position 19. Returns null when the component is not listed or nothing after it
         * qualifies.
         */
        private Component findNextElement(Component aComponent) { 
            ListIterator<Component> it = iTraversalItems.listIterator();
            while (it.hasNext()) {
                Component comp = it.next();
                if (comp.equals(aComponent)) {
                    while (it.hasNext()) {
                        Component nextComp = it.next();
                        if (nextComp.isShowing() && nextComp.isEnabled()) {
                            return nextComp;
                        }
                    }
                }
            }
            
            return null;
        }
        
        /**
         * Searches from the end, so for the name combo the match found first is its last entry,
         * and Shift+Tab goes to the X button, or to Help when X is disabled because no tabs exist.
         */
        private Component findPreviousElement(Component aComponent) { 
            ListIterator<Component> it = iTraversalItems.listIterator(iTraversalItems.size());
            while (it.hasPrevious()) {
                Component comp = it.previous();
                if (comp.equals(aComponent)) {
                    while (it.hasPrevious()) {
                        Component preComp = it.previous();
                        if (preComp.isShowing() && preComp.isEnabled()) {
                            return preComp;
                        }
                    }
                }
            }
            
            return null;
        }
        
        /**
         * From the tabbed pane focus goes to the results table when it has rows, otherwise to the
         * full-path checkbox; from the table to the spinner and from the spinner to the checkbox.
         * A combo editor closes its popup and hands on from the combo's position.
         */
        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            Component parent = aComponent.getParent();
            if (aComponent.equals(iTabbedPane)) {
                if (iResultsPanel.getTable().getRowCount() > 0) {
                    return iResultsPanel.getTable();
                } else {
                    return iPathNamesCheckbox;
                }
            } else if (aComponent instanceof JTable) {
                return iResultsPanel.getSpinner();
            } else if (aComponent instanceof JSpinner) {
                return iPathNamesCheckbox;
            } else if (parent instanceof MJComboBox) {
                ((JComboBox) parent).hidePopup();
                return findNextElement(parent);
            } else {
               return findNextElement(aComponent);
            }
        }

        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            // Mirrors getComponentAfter; the full-path checkbox steps back into the tabbed pane
            // only once a results panel exists.
            Component parent = aComponent.getParent();
            if (aComponent instanceof JTable) {
                return iTabbedPane;
            } else if (aComponent instanceof JSpinner) {
                return iResultsPanel.getTable();
            } else if (aComponent.equals(iPathNamesCheckbox) && iResultsPanel != null) {
                return iTabbedPane;
            } else if (parent instanceof MJComboBox) {
                ((JComboBox) parent).hidePopup();
                return findPreviousElement(parent);
            } else {
                return  findPreviousElement(aComponent);
            }
        }

        public Component getDefaultComponent(Container focusCycleRoot) {
            // Focus starts in the file-name combo, and the X button is reported as the last
            // control.
            return iFilesNamedCombo;
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return iXButton;
        }

        @Override
        public Component getFirstComponent(Container container) {
            return iFilesNamedCombo;
        }
    }

    /**
     * Names the combo editor components, which are the parts that actually take focus, so
     * assistive technology reads out the field label.
     */
    private void setupAccessibility(Component component, String name) {
        if (component instanceof javax.accessibility.Accessible) {
            Accessible a = (Accessible)component;
            AccessibleContext ac = a.getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(name);
            }
        }
    }

    /**
     * Package-level accessors that let helper classes such as the listeners and actions reach
     * these controls and flags.
     */
    static MJComboBox getLookInComboBox() {
        return iLookInComboBox;
    }

    MJButton getFindButton() {
        return iFindButton;
    }

    FindAction getStartFindAction() {
        return iStartFindAction;
    }

    static String getBrowse() {
        return BROWSE;
    }

    static boolean isTesting() {
        return iTesting;
    }

    public static boolean editorHasOpenFiles() {
        // True when the editor application reports at least one open editor.
        return !MLEditorServices.getEditorApplication().getOpenEditors().isEmpty();
    }

    /*
     * Tests cannot set the search string (i.e. the tool has no gui usage).
     * Must create iResultsPanel and call addNewSearchPanel before adding to the table.
     */
    private void initializeForTestingFileNames(String fileNameComboString) {
        iFilesNamedCombo.setSelectedItem(fileNameComboString);
        // A fixed name gives addNewSearchPanel a title when no containing text was set: the tab
        // shows "foo" padded to 13 characters.
        iNameString = "foo";
        iResultsPanel = new FindResultsPanel(true);
        addNewSearchPanel(iResultsPanel);
    }

    private static void setTestingFlag(boolean testing) {
        // iTesting is read by createLookInComboBox during construction, so it changes the look-in
        // items only when set before the instance is built.
        iTesting = testing;
    }

}
