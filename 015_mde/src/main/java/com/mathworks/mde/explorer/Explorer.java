/*
 * Builds the single current-folder browser panel for the desktop: a toolbar, an address bar with
 * search, and a split pane holding a document table and a detail viewer, all driven by one
 * DocumentContext opened on the JVM working directory. Folder changes are synced both ways:
 * navigation in the context issues MatlabPath.setCWD, and CWD_CHANGE events from MatlabPath move
 * the context, with fSuppressCdReaction breaking the loop. Search start and end swap the table
 * between two GroupingTableConfiguration objects that differ in columns and in the preference keys
 * they save to. Typed search text passes through a RequestFilter, which then calls
 * setSearchCriteria on the event dispatch thread.
 */
package com.mathworks.mde.explorer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.DescriptionAttribute;
import com.mathworks.mlwidgets.explorer.DetailViewer;
import com.mathworks.mlwidgets.explorer.DirectoryExpansionProvider;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.DocumentTableColumns;
import com.mathworks.mlwidgets.explorer.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mlwidgets.explorer.ExplorerTableConfigurationSerializer;
import com.mathworks.mlwidgets.explorer.FileTransferHandler;
import com.mathworks.mlwidgets.explorer.LocationAffordance;
import com.mathworks.mlwidgets.explorer.LocationColumn;
import com.mathworks.mlwidgets.explorer.PathAffordance;
import com.mathworks.mlwidgets.explorer.PrefUtils;
import com.mathworks.mlwidgets.explorer.SearchResultsExpansionProvider;
import com.mathworks.mlwidgets.explorer.VariableTransferHandler;
import com.mathworks.mlwidgets.explorer.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.actions.ExplorerActionButton;
import com.mathworks.mlwidgets.explorer.address.AddressBar;
import com.mathworks.mlwidgets.explorer.address.AddressBarMode;
import com.mathworks.mlwidgets.explorer.archive.ArchiveTransferHandler;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mlwidgets.explorer.control.RefreshDaemon;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.DocumentHistory;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.SearchResults;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestFilter;
import com.mathworks.widgets.FocusTraversalPolicyBuilder;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.ColumnActions;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTablePair;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.SystemUtils;

/**
 * A desktop client reached only through getInstance; the constructor stores itself in sInstance,
 * builds every component, and wires all listeners.
 */
public class Explorer extends DTClientBase {
    private final ExplorerActionButton fExplorerActionButton;
    private final DocumentTable fTable;
    private final ExplorerSplitPane fSplitPane;
    private final DetailViewer fDetailViewer;
    private final AddressBar fAddressBar;
    private final WorkMonitor fWorkMonitor;
    /**
     * The navigation and search model that the table, address bar, detail viewer and the cd
     * listeners all share; it is opened once and never replaced.
     */
    private final DocumentContext fContext;
    private final MJMenu fViewMenu;
    private final ActionManager fActionManager;
    private final ExplorerToolbar fToolbar;
    
    //menubar is non-final because it is replaced whenever the view menu is rebuilt.
    private MJMenuBar fMenuBar;

    // this field is to prevent Explorer from replying to CD command in active mode when the CD command is issued by it
    private DocumentLocation fSuppressCdReaction;
    // as search behaviour differs from normal behaviour on navigation
    // in regard to different default columns/sorting/grouping, these differences are used to set the appropriate
    // configuration on search start/end (and not on each navigation)
    private GroupingTableConfiguration<Document> fNonSearchConfiguration;
    private GroupingTableConfiguration<Document> fSearchConfiguration;
    /**
     * Holds whichever of the two configurations is installed in the table; the search listeners
     * compare it with equals so repeated start or end events do not switch twice.
     */
    private GroupingTableConfiguration<Document> fCurrentConfiguration;

    /**
     * Assigned at the start of the constructor rather than in getInstance, so getInstance calls
     * made while construction is still running return this object instead of building another.
     */
    private static Explorer sInstance;
    /**
     * Last high-contrast state seen; paint compares against it so the toolbar look is refitted
     * only when the state flips.
     */
    private static boolean sIsHighContrast;

    /**
     * Non-localized name used for setName, setClientName and as the key passed to
     * MLDesktop.addClient; I18N_NAME is the localized title, used as the font preference key.
     */
    public static final String NAME = "Current Directory";
    public static final String I18N_NAME = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop")
            .getString("title.CurrentDirectory");
    /**
     * Passed to ExplorerToolbar; the address bar popup reads it back through
     * getCustomizationPanelKey to open the matching customization panel.
     */
    private static final String CUSTOMIZATION_PANEL_KEY = "documents.cwd";

    /**
     * Private, so the only way to build the panel is getInstance; the order of the steps below
     * matters because later builders read fields set by earlier ones.
     */
    private Explorer() {
        sInstance = this;
        setName(NAME);

        try {
            // SystemUtils.getUserDir reads the user.dir system property, so the browser starts in
            // the folder the JVM was launched from.
            fContext = DocumentManager.open(SystemUtils.getUserDir(), false);
        }
        catch (InvalidLocationException e) {
            // A InvalidLocationException should NOT be thrown, only if the user
            // is manually setting the "user.dir" property
            // rather than launching matlab from a valid directory
            throw new IllegalStateException("User home directory is not a valid directory", e); //$NON-NLS-1$
        }

        // Registered before fTable and the configurations are assigned; the listener only reads
        // them when a navigation or search event fires, which requires construction to have
        // finished first.
        switchTableConfigurationOnSearchOrEnd();

        fWorkMonitor = buildWorkMonitor(this);
        // buildAddressBar is an instance method because its popup reads fToolbar (assigned further
        // down, but only read when the popup opens) and its search filter calls setSearchCriteria.
        fAddressBar = buildAddressBar(fContext, fWorkMonitor);
        // create one standard config
        fNonSearchConfiguration = buildTableConfiguration(fContext, false);
        // and one for search
        fSearchConfiguration = buildTableConfiguration(fContext, true);
        // set an initial current
        fCurrentConfiguration = fNonSearchConfiguration;
        // The table starts on the non-search configuration, matching the value just stored in
        // fCurrentConfiguration.
        fTable = buildTable(fContext, fWorkMonitor, fNonSearchConfiguration);
        // The action manager needs the finished table and is installed back into it; the action
        // button then needs both.
        fActionManager = buildActionManager(fTable);
        fExplorerActionButton = buildActionButton(fTable, fActionManager);

        MJScrollPane tableScroller = buildTableScroller(fTable);
        fSplitPane = new ExplorerSplitPane();
        // The viewer is built against the split pane's component before the scroller and viewer
        // are handed to the split pane.
        fDetailViewer = buildDetailViewer(fSplitPane.getComponent(), fTable);
        fSplitPane.setTableScroller(tableScroller);
        fSplitPane.setDetailViewer(fDetailViewer);

        // Must run after fTable, fAddressBar and fDetailViewer exist, since the traversal policy
        // references all three.
        setupFocus();

        // The parameter here is the key of the appropriate font in the font preferences panel.
        PrefUtils.manageFonts(fDetailViewer.getComponent(), I18N_NAME);
        PrefUtils.manageFonts(getTable(), I18N_NAME);

        PrefUtils.manageTextColor(fDetailViewer.getComponent());
        PrefUtils.manageTextColor(getTable());

        PrefUtils.manageBackgroundColor(fDetailViewer.getComponent());
        PrefUtils.manageBackgroundColor(getTable());

        // Listen to various events that should trigger actions in Explorer
        navigateDocumentContextOnCd();
        cdOnDocumentContextNavigation();
        clearSearchBoxOnSearchEnd();
        stopFileSystemMonitoringOnShutdown();

        // One growing column; row 1 holds the toolbar at its preferred height and row 2 the split
        // pane, which takes the remaining height.
        setLayout(new FormLayout("d:grow", "fill:d, fill:d:grow"));
        CellConstraints cc = new CellConstraints();
        fToolbar = new ExplorerToolbar(fActionManager, CUSTOMIZATION_PANEL_KEY);
        add(fToolbar.getComponent(), cc.xy(1, 1));
        add(fSplitPane.getComponent(), cc.xy(1, 2));

        // These column actions over the table's grouping model feed the View menu, and their
        // change events trigger its rebuild below.
        final ColumnActions<Document> actions = new ColumnActions<Document>(fTable.getGroupingModel());
        fMenuBar = new MJMenuBar();
        // Passing null makes rebuildViewMenu create the menu; later rebuilds refill this same
        // object, which is why fViewMenu can be final.
        fViewMenu = rebuildViewMenu(null, actions);

        fMenuBar.add(buildEditMenu(fActionManager));
        fMenuBar.add(fViewMenu);

        // On any column-state change the View menu is refilled in place, and a fresh menu bar with
        // a newly built Edit menu is installed through setMenuBar.
        actions.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent arg0) {
                rebuildViewMenu(fViewMenu, actions);

                fMenuBar.removeAll();
                fMenuBar = new MJMenuBar();
                fMenuBar.add(buildEditMenu(fActionManager));
                fMenuBar.add(fViewMenu);
                Explorer.this.setMenuBar(fMenuBar);
            }
        });

        setMenuBar(fMenuBar);
        final String title = ExplorerResources.getString("title");
        setShortTitle(title);
        setTitle(title);
        setClientName(NAME);

        // Records the starting state that paint compares against.
        sIsHighContrast = MJUtilities.isHighContrast();
    }

    /**
     * Shows the first selected document (with three rows selected, selection.get(0) is shown) and
     * clears to null on an empty selection, on navigation, and on search start or end, so it never
     * keeps an item from a previous listing.
     */
    private static DetailViewer buildDetailViewer(final MJSplitPane splitPane, final DocumentTable table) {
        final DetailViewer viewer = new DetailViewer(splitPane, table);
        viewer.getComponent().setName("DetailViewer"); //$NON-NLS-1$
        viewer.getComponent().getAccessibleContext().setAccessibleName(ExplorerResources.getString("title"));
        table.getContext().addNavigationListener(new DocumentNavigationListener() {
            @Override
            public void navigationChange(final DocumentLocation oldLoc, final DocumentLocation newLoc) {
                viewer.setDocument(null);
            }

            @Override
            public void searchStarted(final SearchCriteria criteria) {
                viewer.setDocument(null);
            }

            @Override
            public void searchEnded() {
                viewer.setDocument(null);
            }
        });
        table.addSelectionListener(new GroupingTableSelectionListener<Document>() {
            @Override
            public void valueChanged(final List<Document> selection) {
                if (!selection.isEmpty()) {
                    viewer.setDocument(selection.get(0));
                }
                else {
                    viewer.setDocument(null);
                }
            }
        });
        return viewer;
    }

    /**
     * Builds one of the two table layouts; both pair ICON with every other column (N enum values
     * give N-1 pairs), allow multi-interval selection, and put folders ahead of files. The search
     * variant adds a Location column between Date Modified and Type and persists its state under
     * the LAST_SEARCH_* preferences instead of LAST_FOLDER_*.
     */
    private static GroupingTableConfiguration<Document> buildTableConfiguration(final DocumentContext context,
                                                                                final boolean isSearch) {
        final List<GroupingTablePair> pairs = new Vector<GroupingTablePair>();
        // Every column except ICON itself is paired with ICON.
        for (final DocumentTableColumns column : DocumentTableColumns.values()) {
            if (column != DocumentTableColumns.ICON) {
                pairs.add(new GroupingTablePair(DocumentTableColumns.ICON.getColumn(), column.getColumn()));
            }
        }
        final List<GroupingTableColumn> shownColumns;
        final ExplorerTableConfigurationSerializer stateSerializer;
        if (isSearch) {
            // ExplorerPrefs has another set of categories for search, shown cols
            shownColumns = Arrays.asList(
                new GroupingTableColumn[] { DocumentTableColumns.ICON.getColumn(), DocumentTableColumns.NAME.getColumn(),
                                            DocumentTableColumns.SIZE.getColumn(),
                                            DocumentTableColumns.DATE_MODIFIED.getColumn(),
                                            new LocationColumn().getColumn(), DocumentTableColumns.TYPE.getColumn() });
            stateSerializer = new ExplorerTableConfigurationSerializer(ExplorerPrefs.LAST_SEARCH_GROUP_COLUMN,
                                                                       ExplorerPrefs.LAST_SEARCH_GROUP_MODE,
                                                                       ExplorerPrefs.LAST_SEARCH_SORT_COLUMN,
                                                                       ExplorerPrefs.LAST_SEARCH_SORT_DESCENDING,
                                                                       ExplorerPrefs.LAST_SEARCH_VISIBLE_COLUMNS_2,
                                                                       ExplorerPrefs.LAST_SEARCH_COLUMN_ORDER,
                                                                       ExplorerPrefs.LAST_SEARCH_COLUMN_SIZES,
                                                                       ExplorerPrefs.LAST_SEARCH_OPEN_GROUPS,
                                                                       ExplorerPrefs.LAST_SEARCH_CLOSED_GROUPS);
        }
        else {
            shownColumns = Arrays.asList(
                new GroupingTableColumn[] { DocumentTableColumns.ICON.getColumn(), DocumentTableColumns.NAME.getColumn(),
                                            DocumentTableColumns.SIZE.getColumn(),
                                            DocumentTableColumns.DATE_MODIFIED.getColumn(),
                                            DocumentTableColumns.TYPE.getColumn() });
            stateSerializer = new ExplorerTableConfigurationSerializer(ExplorerPrefs.LAST_FOLDER_GROUP_COLUMN,
                                                                       ExplorerPrefs.LAST_FOLDER_GROUP_MODE,
                                                                       ExplorerPrefs.LAST_FOLDER_SORT_COLUMN,
                                                                       ExplorerPrefs.LAST_FOLDER_SORT_DESCENDING,
                                                                       ExplorerPrefs.LAST_FOLDER_VISIBLE_COLUMNS_2,
                                                                       ExplorerPrefs.LAST_FOLDER_COLUMN_ORDER,
                                                                       ExplorerPrefs.LAST_FOLDER_COLUMN_SIZES,
                                                                       ExplorerPrefs.LAST_FOLDER_OPEN_GROUPS,
                                                                       ExplorerPrefs.LAST_FOLDER_CLOSED_GROUPS);
        }

        final GroupingTableConfiguration<Document> returnConfiguration =
            new GroupingTableConfiguration<Document>(shownColumns, DocumentTableColumns.NAME.getColumn(),
                                                     Arrays.asList(new DescriptionAttribute()), pairs, stateSerializer,
                                                     ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        if (isSearch) {
            // Search results expand through a provider bound to the context; folder listings use a
            // directory provider that takes no context.
            returnConfiguration.addExpansionProvider(new SearchResultsExpansionProvider(context));
        }
        else {
            returnConfiguration.addExpansionProvider(new DirectoryExpansionProvider());
        }

        // The icon column is fixed at 40 wide in both layouts.
        returnConfiguration.setFixedColumnSize(DocumentTableColumns.ICON.getColumn(), 40);
        // The pre-sorter runs ahead of the user's sort column, so folders group above files
        // whatever column is sorted.
        returnConfiguration.setPreSorter(new DirectoryVsFileSeparator());
        returnConfiguration.addAffordance(new LocationAffordance());
        // Each configuration gets its own path-affordance toggle and preference listener, since
        // this runs once per configuration.
        setupPathAffordance(returnConfiguration);

        //These should be fractional multiples of the font's full cap height, rather than absolute pixels.
        returnConfiguration.setAverageWidthEstimate("name", 200); //$NON-NLS-1$
        returnConfiguration.setAverageWidthEstimate("modified", 120); //$NON-NLS-1$
        returnConfiguration.setAverageWidthEstimate("type", 120); //$NON-NLS-1$
        returnConfiguration.setAverageWidthEstimate("size", 56); //$NON-NLS-1$
        // Location and description get the widest estimates; the location estimate only matters in
        // the search layout, which is the only one showing that column.
        returnConfiguration.setAverageWidthEstimate("location", 270); //$NON-NLS-1$
        returnConfiguration.setAverageWidthEstimate("description", 270); //$NON-NLS-1$

        return returnConfiguration;
    }

    /**
     * The find-files runnable opens FindFiles; a single FileTransferHandler is registered for both
     * sending and receiving, while the archive and variable handlers only receive.
     */
    private static DocumentTable buildTable(final DocumentContext context,
                                            final WorkMonitor workMonitor,
                                            final GroupingTableConfiguration<Document> configuration) {
        final Runnable findFilesAction = new Runnable() {
            public void run() {
                FindFiles.invoke();
            }
        };
        final DocumentTable table = new DocumentTable(context, workMonitor, findFilesAction, configuration);
        ListColorUtils.setupForList(table);
        table.setShowVerticalLines(true);
        final FileTransferHandler transferHandler = new FileTransferHandler(context);
        table.addReceiveHandler(new ArchiveTransferHandler(context));
        table.addSendHandler(transferHandler);
        table.addReceiveHandler(transferHandler);
        table.addReceiveHandler(new VariableTransferHandler(context));

        table.setName("DocumentTable"); //$NON-NLS-1$
        table.getAccessibleContext().setAccessibleName(ExplorerResources.getString("title"));

        return table;
    }

    /**
     * DiffActionProvider instances get their key bindings on the table, active only while it has
     * focus, before the manager is built from the same provider list.
     */
    private static ActionManager buildActionManager(final DocumentTable table) {
        // this is called in a separate build method, because it needs access to
        // the new
        // Document Table, and then set back in it. But making this inline with
        // buildTable(...)
        // makes the code harder to read.
        for (ActionProvider aProvider : DocumentManager.getActionProviders()) {
            if (aProvider instanceof DiffActionProvider) {
                ((DiffActionProvider)aProvider).installKeyBindings(table, JComponent.WHEN_FOCUSED);
            }
        }
        final ActionManager mgr = new ActionManager(table, DocumentManager.getActionProviders());
        table.setActionManager(mgr);
        return mgr;
    }

    private static MJScrollPane buildTableScroller(final DocumentTable table) {

        if (PlatformInfo.isWindowsClassicAppearance()) {
            return new MJScrollPane(table);
        }

        // do not install a border unless the Windows classic appearance is used
        // (may get one automatically from Look and Feel, so also make null)
        final MJScrollPane scroller = new MJScrollPane(table) {
            @Override
            public void setBorder(final Border b) {
                super.setBorder(null);
            }
        };
        scroller.setBorder(null);
        scroller.setViewportBorder(null);
        return scroller;
    }

    /**
     * Switches the given component to the wait cursor while the monitor reports that it should,
     * restores the default otherwise, and repaints on every state change.
     */
    private static WorkMonitor buildWorkMonitor(final Component busyComponent) {
        final WorkMonitor workMonitor = new WorkMonitor();
        workMonitor.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                if (workMonitor.shouldUseWaitCursor()) {
                    busyComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
                else {
                    busyComponent.setCursor(Cursor.getDefaultCursor());
                }
                busyComponent.repaint();
            }
        });
        return workMonitor;
    }

    private AddressBar buildAddressBar(final DocumentContext context, final WorkMonitor workMonitor) {
        // History entries are kept under the CWD_HISTORY_ELEMENTS preference, limited by the
        // HISTORY_SIZE preference.
        final DocumentHistory history = new DocumentHistory(context,
                                                            ExplorerPrefs.CWD_HISTORY_ELEMENTS,
                                                            ExplorerPrefs.HISTORY_SIZE);
        final AddressBar addressBar =
            new AddressBar(context, history, workMonitor, Arrays.asList(AddressBarMode.values()),
                           new PopupMenuCustomizer() {
                               public void customize(final JPopupMenu menu) {
                                   menu.addSeparator();

                                   menu.add(new MJAbstractAction(ExplorerResources.getString("csh.addressbar")) {
                                       @Override
                                       public void actionPerformed(final ActionEvent e) {
                                           MLHelpServices.cshDisplayTopic(Explorer.getInstance(),
                                                                          MLHelpServices.getMapfileName("matlab",
                                                                                                        "matlab_env_csh"),
                                                                          "matlab_env_filebrowser_navigation");
                                       }
                                   });

                                   menu.addSeparator();
                                   menu.add(new MJAbstractAction(ExplorerResources.getString("toolbar.popup.customize")) {
                                       @Override
                                       public void actionPerformed(final ActionEvent e) {
                                           MLDesktop.getInstance().showToolBarCustomizationPanel(fToolbar.getCustomizationPanelKey());
                                       }
                                   });
                               }
                           });
        // Leaving search mode while results are still present ends the search; a failure is only
        // logged, so the address bar stays usable.
        addressBar.addStateChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                if (!addressBar.getMode().equals(AddressBarMode.SEARCH_MODE)) {
                    if (context.getSearchResults() != null) {
                        try {
                            context.endSearch();
                        }
                        catch (InvalidLocationException ile) {
                            Log.logException(ile);
                        }
                    }
                }
            }
        });
        // The filter's runnable hops onto the event dispatch thread; null search text yields null
        // criteria, which setSearchCriteria treats as ending the search.
        final RequestFilter searchRequestFilter = new RequestFilter(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        SearchCriteria criteria = null;
                        if (addressBar.getSearchText() != null) {
                            criteria = new SearchCriteria(addressBar.getSearchText());
                        }
                        setSearchCriteria(criteria);
                    }
                });
            }
        }, 300);
        searchRequestFilter.setName("CDB Search Request Filter");

        addressBar.addSearchTextListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // Cancelling before requesting leaves only the latest text change pending, so a
                // burst of keystrokes does not queue one search per key.
                searchRequestFilter.cancelPendingRequests();
                searchRequestFilter.request();
            }
        });
        addressBar.getComponent().setName("AddressBar"); //$NON-NLS-1$
        addressBar.getComponent().getAccessibleContext().setAccessibleName(ExplorerResources.getString("title"));
        return addressBar;
    }

    /**
     * The customizer clears and refills the popup each time it runs, so menu contents reflect the
     * current actions and column state: New Folder, the modifiers menu, a Reports submenu built
     * from the REPORTS section, Find Files, show/sort/group menus, then help.
     */
    private static ExplorerActionButton buildActionButton(final DocumentTable table, final ActionManager actionManager) {
        final ExplorerActionButton.Customizer menuCustomizer = new ExplorerActionButton.Customizer() {
            public void customize(final JComponent button, final JPopupMenu popup, final MJMenu modifiersMenu) {
                popup.removeAll();

                popup.add(new MJMenuItem(actionManager.getAction(CoreActionID.NEW_FOLDER)));
                popup.add(modifiersMenu);
                popup.addSeparator();

                final MJMenu reportsMenu = new MJMenu(
                        actionManager.getMenuSection(CoreMenuSectionID.REPORTS).getName());

                final List<MJAbstractAction> reportActions = actionManager.getActions(CoreMenuSectionID.REPORTS);
                for (MJAbstractAction reportAction : reportActions) {
                	reportsMenu.add(reportAction);
                }
                reportsMenu.setName("menu.reports");
                popup.add(reportsMenu);

                popup.add(actionManager.getAction(CoreActionID.FIND_FILES));
                popup.addSeparator();

                // Uses the table's own column actions, not the ones the constructor creates for
                // the View menu.
                final ColumnActions<Document> columnActions = table.getColumnActions();
                final MJMenu groupingMenu = columnActions.createGroupingMenu();
                final MJMenu sortingMenu = columnActions.createSortingMenu();

                popup.add(columnActions.createShowMenu());
                popup.add(sortingMenu);
                popup.add(groupingMenu);

                popup.addSeparator();
                popup.add(new MJAbstractAction(ExplorerResources.getString("csh.action")) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        MLHelpServices.cshDisplayTopic(Explorer.getInstance(),
                                                       MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),
                                                       "matlab_env_filebrowser_actions");
                    }
                });
            }
        };

        final ExplorerActionButton button = new ExplorerActionButton(table, menuCustomizer);
        button.getComponent().setName("ActionButton"); //$NON-NLS-1$
        return button;
    }

    /**
     * Builds Cut, Copy, Paste and Delete from the action manager, each tagged with a merge tag;
     * Delete takes its tag from MLMenuMergeTag while the others use DTMenuMergeTag.
     */
    private static MJMenu buildEditMenu(final ActionManager actionManager) {
    	MJMenu editMenu = new MJMenu("Edit");
    	 DTMenuMergeTag.EDIT.setTag(editMenu);   
    	 final MJMenuItem cutMenuItem = new MJMenuItem(actionManager.getAction(CoreActionID.CUT));
         DTMenuMergeTag.CUT.setTag(cutMenuItem);
         editMenu.add(cutMenuItem);
    	 final MJMenuItem copyMenuItem = new MJMenuItem(actionManager.getAction(CoreActionID.COPY));
         DTMenuMergeTag.COPY.setTag(copyMenuItem);
         editMenu.add(copyMenuItem);
    	 final MJMenuItem pasteMenuItem = new MJMenuItem(actionManager.getAction(CoreActionID.PASTE));
         DTMenuMergeTag.PASTE.setTag(pasteMenuItem);
         editMenu.add(pasteMenuItem);
    	 final MJMenuItem deleteMenuItem = new MJMenuItem(actionManager.getAction(CoreActionID.DELETE));
         MLMenuMergeTag.DELETE.setTag(deleteMenuItem);
         editMenu.add(deleteMenuItem);
         return editMenu;
	}

    /**
     * Reuses the given menu when non-null: it clears and refills it with fresh show, sort and
     * group submenus, so references held elsewhere stay valid.
     */
    private static MJMenu rebuildViewMenu(MJMenu viewMenu, final ColumnActions<Document> columnActions) {
        if (viewMenu == null) {
            viewMenu = new MJMenu(ExplorerResources.getString("desktopmenu.View"));
        }

        viewMenu.removeAll();
        final MJMenu groupingMenu = columnActions.createGroupingMenu();
        final MJMenu sortingMenu = columnActions.createSortingMenu();

        viewMenu.add(columnActions.createShowMenu());
        viewMenu.add(sortingMenu);
        viewMenu.add(groupingMenu);

        return viewMenu;
    }

    /**
     * The runnable keeps its own PathAffordance: preference on with none present creates and adds
     * one, preference off with one present removes and disposes it, and every other case does
     * nothing, so repeated notifications never add duplicates.
     */
    private static void setupPathAffordance(final GroupingTableConfiguration<Document> configuration) {
        final Runnable togglePathStatus = new Runnable() {
            private PathAffordance fPathAffordance;

            public void run() {
                if (ExplorerPrefs.PATH_AFFORDANCE_ENABLED.getBoolean() && fPathAffordance == null) {
                    fPathAffordance = new PathAffordance();
                    configuration.addAffordance(fPathAffordance);
                }
                else if (!ExplorerPrefs.PATH_AFFORDANCE_ENABLED.getBoolean() && fPathAffordance != null) {
                    configuration.removeAffordance(fPathAffordance);
                    fPathAffordance.dispose();
                    fPathAffordance = null;
                }
            }
        };
        // Applies the current preference immediately; later changes are marshalled onto the event
        // dispatch thread.
        togglePathStatus.run();
        ExplorerPrefs.PATH_AFFORDANCE_ENABLED.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                MJUtilities.runOnEventDispatchThread(togglePathStatus);
            }
        });
    }

    public DetailViewer getDetailViewer() {
        return fDetailViewer;
    }

    /**
     * Makes the panel a focus cycle root so Tab moves from the table through the detail viewer
     * button, the detail viewer, and the address bar within the panel.
     */
    private void setupFocus() {
        setFocusCycleRoot(true);
        final FocusTraversalPolicyBuilder builder = new FocusTraversalPolicyBuilder(fTable, fAddressBar.getComponent());
        builder.addNextStep(fDetailViewer.getButton());
        builder.addNextStep(fDetailViewer.getComponent());
        builder.addNextStep(fAddressBar.getComponent());
        setFocusTraversalPolicy(builder.getPolicy());
    }

    /**
     * Turns context navigation into a working-directory change, skipping locations that came from
     * a CWD_CHANGE event itself.
     */
    private void cdOnDocumentContextNavigation() {
        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(final DocumentLocation oldLoc, final DocumentLocation newLoc) {
                if (fSuppressCdReaction != null && fSuppressCdReaction.equals(newLoc)) {
                    return;
                }
                // the suppression above breaks the feedback loop of
                // cd -> change context -> cd -> change context and so on
                final File f = DocumentUtils.getFile(newLoc);
                // The cd is issued only when no working directory is known or the target differs
                // from it, so navigating to the current folder sends no command.
                if (MatlabPath.getCWD() == null || !f.equals(new File(MatlabPath.getCWD()))) {
                    MatlabPath.setCWD(f.getAbsolutePath(), new CompletionObserver() {
                        public void completed(final int execStatus, final Object result) {
                            // A nonzero execution status shows the returned result as a warning
                            // dialog; on success a path change-notification warning, if present,
                            // gets its own dialog.
                            if (Matlab.getExecutionStatus(execStatus) != 0) {
                                MJOptionPane.showMessageDialog(getInstance(), result,
                                                               ExplorerResources.getString("title"),
                                                               JOptionPane.WARNING_MESSAGE);
                            }
                            else if (PathUtils.changeNotificationWarningThrown(result)) {
                                PathUtils.showChangeNotificationDialog((Frame)SwingUtilities
                                                                           .windowForComponent(getInstance()),
                                                                       1);
                            }
                        }
                    });
                }
            }

            public void searchStarted(final SearchCriteria criteria) {
            }

            public void searchEnded() {
            }
        });
    }

    /**
     * Moves the context to the new working directory whenever MatlabPath reports CWD_CHANGE,
     * ignoring other commands and null or empty directories.
     */
    private void navigateDocumentContextOnCd() {
        MatlabPath.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                if (!ev.getActionCommand().equals("CWD_CHANGE")) {
                    return;
                }
                if (MatlabPath.getCWD() != null && MatlabPath.getCWD().length() > 0) {
                    final File temp = new File(MatlabPath.getCWD());
                    try {
                        final DocumentLocation loc = FileNamespace.getInstance().getLocation(temp);
                        // Only locations that resolve and whose folder exists are followed;
                        // anything else leaves the context where it is.
                        if (loc != null && temp.exists()) {
                            // Must be set before setLocation, because the navigation listener in
                            // cdOnDocumentContextNavigation checks it when the change fires and
                            // would otherwise issue a cd back.
                            fSuppressCdReaction = loc;
                            fContext.setLocation(loc);
                        }
                    }
                    catch (InvalidLocationException e1) {
                        // A folder the namespace rejects clears the suppression so a later context
                        // navigation is not skipped.
                        fSuppressCdReaction = null;
                    }
                }
            }
        });
    }

    /**
     * Any navigation resets the address bar to its default mode; a search end resets it only when
     * it is still in search mode.
     */
    private void clearSearchBoxOnSearchEnd() {
        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void searchStarted(final SearchCriteria criteria) {
            }

            public void navigationChange(final DocumentLocation oldLoc, final DocumentLocation newLoc) {
                fAddressBar.setMode(fAddressBar.getDefaultMode());
            }

            public void searchEnded() {
                if (fAddressBar.getMode().equals(AddressBarMode.SEARCH_MODE)) {
                    fAddressBar.setMode(fAddressBar.getDefaultMode());
                }
            }
        });
    }

    /**
     * Navigation is treated as a search end. The value returned by switchConfiguration replaces
     * the field of the configuration being left, so the next switch back installs that returned
     * object; width estimates are rescaled after each switch.
     */
    private void switchTableConfigurationOnSearchOrEnd() {
        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(final DocumentLocation oldLoc, final DocumentLocation newLoc) {
                searchEnded();
            }

            public void searchStarted(final SearchCriteria criteria) {
                if (!fCurrentConfiguration.equals(fSearchConfiguration)) { // might get repeated calls,
                    // so only switch if we need to
                    fNonSearchConfiguration = fTable.getConfiguration().switchConfiguration(fSearchConfiguration);
                    fTable.updateWidthEstimateScaleFactor();
                    fCurrentConfiguration = fSearchConfiguration;
                }
            }

            public void searchEnded() {
                if (!fCurrentConfiguration.equals(fNonSearchConfiguration)) {
                    fSearchConfiguration = fTable.getConfiguration().switchConfiguration(fNonSearchConfiguration);
                    fTable.updateWidthEstimateScaleFactor();
                    fCurrentConfiguration = fNonSearchConfiguration;
                }
            }
        });
    }

    /**
     * Registered as a closer so passive file-system monitoring stops when the desktop shuts down;
     * canClose returns true so shutdown is never held up here.
     */
    private static void stopFileSystemMonitoringOnShutdown() {
        // Turn off filesystem monitoring at shutdown time.
        MLDesktop.getInstance().addMatlabThreadCloser(new DTWindowCloser() {
            public boolean canClose() {
                RefreshDaemon.stopPassiveMonitoring();
                return true;
            }

            public void close() {
            }
        });
    }

    public ExplorerActionButton getActionButton() {
        return fExplorerActionButton;
    }

    /**
     * Focus requests on the panel are forwarded to the table.
     */
    @Override
    public void requestFocus() {
        fTable.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        // Returns true without checking whether the table actually gained focus.
        fTable.requestFocus();
        return true;
    }

    /**
     * Ends the search on the event dispatch thread, so it may be called from any thread; a failure
     * is only logged.
     */
    public void clearSearch() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                try {
                    fContext.endSearch();
                }
                catch (InvalidLocationException e) {
                    Log.logException(e);
                }
            }
        });
    }

    /**
     * Synchronized lazy creation; the first call builds the whole panel on the calling thread.
     */
    public static synchronized Explorer getInstance() {
        if (sInstance == null) {
            sInstance = new Explorer();
        }
        return sInstance;
    }

    /**
     * Creates the panel if needed and adds it to the desktop under NAME, both on the event
     * dispatch thread.
     */
    public static void invoke() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                MLDesktop.getInstance().addClient(getInstance(), NAME);
            }
        });
    }

    public DocumentContext getContext() {
        return fContext;
    }

    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    @Override
    public void doLayout() {
        super.doLayout();
        // Split pane initialization is deferred until after the current layout pass, when
        // component sizes are settled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSplitPane.initialize();
            }
        });
    }

    @Override
    public void paint(final Graphics g) {
        super.paint(g);

        // Checked on every paint; the toolbar look is refitted only when the high-contrast setting
        // has changed since the last check.
        final boolean isHighContrast = MJUtilities.isHighContrast();
        if (sIsHighContrast != isHighContrast) {
            sIsHighContrast = isHighContrast;
            ToolbarUtils.fixLook(fToolbar.getComponent());
        }
    }

    public AddressBar getAddressBar() {
        return fAddressBar;
    }

    /**
     * Null criteria end any active search; otherwise a search starts and a work-monitor task runs
     * until the results complete or are cancelled. InvalidLocationException is rethrown unchecked.
     */
    public void setSearchCriteria(final SearchCriteria criteria) {
        try {
            if (criteria == null) {
                fContext.endSearch();
            }
            else {
                final SearchResults results = fContext.search(criteria);
                final WorkMonitor.Task task = fWorkMonitor
                    .startTask(ExplorerResources.getString("progress.searching"), false);
                results.getStatus().addCompletionOrCancellationRunnable(new Runnable() {
                    public void run() {
                        task.finished();
                    }
                });
            }
        }
        catch (InvalidLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public DocumentTable getTable() {
        return fTable;
    }

    /**
     * Pre-sorter that puts directories before files and leaves every other pair for the main sort
     * to order.
     */
    private static class DirectoryVsFileSeparator implements Comparator<Document> {
        public int compare(final Document document1, final Document document2) {
            // XOR is true only when exactly one is a directory; a folder compared with a file
            // returns -1, a file with a folder 1, and two folders or two files return 0.
            if (document1.isDirectory() ^ document2.isDirectory()) {
                return document1.isDirectory() ? -1 : 1;
            }
            return 0;
        }
    }
}
