package com.mathworks.mde.explorer;

import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.explorer.actions.DocumentActions;
import com.mathworks.mde.explorer.actions.ExplorerToolbar;
import com.mathworks.mde.explorer.actions.ToolbarUtils;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentMode;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.control.PathMonitor;
import com.mathworks.mde.explorer.control.ProjectTransitionManager;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentHistory;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;
import com.mathworks.mde.explorer.util.PrefUtils;
import com.mathworks.mde.explorer.util.WorkMonitor;
import com.mathworks.mde.explorer.widgets.SearchCriteria;
import com.mathworks.mde.explorer.widgets.ViewToggleButton;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTableColumns;
import com.mathworks.mde.explorer.widgets.doctable.PersistentTableState;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

///////////////////////////////////////////////////////////////////////////////
/**
 * This class is implemented as a singleton.
 * 
 */
public class Explorer
    extends DTClientBase
{
    //
    // The view of the explorer client that represents the current working
    // directory.
    //
    //
    private final ExplorerView fCurrentDirectoryView;
    
    //
    // The view of the explorer client that represents the current project.
    //
    private final ExplorerView fProjectView;

    private final WorkMonitor fCurrentDirectoryWorkMonitor;

    private final WorkMonitor fProjectWorkMonitor;

    //
    // Contexts that manage the state model for the files being used by the
    // explorer views.
    //
    private final DocumentContext fCurrentDirectoryContext;

    private final DocumentContext fProjectContext;
    
    //
    // Toggle buttons that switch between the project and current folder views.
    //
    private final ViewToggleButton fProjectViewButton;
    
    private final ViewToggleButton fCwdViewButton;
    
    private final Semaphore fViewSwitchLock;
    private final List<ChangeListener> fViewSwitchListeners;

    private final SearchTextField fSearchBox;
    private final MJPanel fTopPanel;
    
    private static Explorer sInstance;
    private static boolean sIsHighContrast;
    //
    // Name used when dock client placement is stored.  Required to restore the
    // client to its last dock location and open/closed state.
    //
    public static final String NAME = "Current Directory";
    /** The title that users see, from the desktop's resources. */
    public static final String I18N_NAME = PrefUtils.I18N_NAME;

    private static ResourceBundle sRes;
    
    //
    // Ensure the class is a singleton.
    //
    private Explorer() {
        // The instance is published before any other work, so a getInstance() call reached while
        // this constructor runs returns this object instead of building a second one. getInstance
        // is synchronized, but the lock is reentrant on the same thread, so such a call sees the
        // non-null field.
        sInstance = this;
        setName(NAME);
        
        //
        // Used to ensure only one view switch is executed at a time.
        //
        fViewSwitchLock = new Semaphore(1);
        fViewSwitchListeners = new Vector<ChangeListener>();
        
        //
        // Request the DocumentContexts that will be used by the views.
        //
        fCurrentDirectoryContext = DocumentManager.open(new File(new File("foo").getAbsolutePath()).getParentFile());
        fProjectContext = DocumentManager.openProjectList();
        
        //
        // Create the WorkMonitor objects that will be used to track if either
        // is doing any background activity.
        //
        fCurrentDirectoryWorkMonitor = new WorkMonitor();
        fProjectWorkMonitor = new WorkMonitor();
        
        //
        // Monitor the work monitors, changing the cursor if either one is
        // working.
        //
        ChangeListener workMonitorListener = new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                // The wait cursor shows while either monitor is busy, including the one whose view
                // is hidden.
                if (fCurrentDirectoryWorkMonitor.shouldUseWaitCursor() || fProjectWorkMonitor.shouldUseWaitCursor()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
                else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        };
        fCurrentDirectoryWorkMonitor.addChangeListener(workMonitorListener);
        fProjectWorkMonitor.addChangeListener(workMonitorListener);

        //
        // Create the view for CWD, path monitoring doesn't apply.
        //
        fCurrentDirectoryView = new ExplorerView(fCurrentDirectoryContext,
                                                 null,
                                                 new DocumentHistory(fCurrentDirectoryContext,
                                                                     ExplorerPrefs.CWD_HISTORY_ELEMENTS,
                                                                     ExplorerPrefs.HISTORY_SIZE),
                                                 fCurrentDirectoryWorkMonitor,
                                                 true, 
                                                 DocumentTableColumns.ICON.getColumn(),
                                                 DocumentTableColumns.NAME.getColumn(),
                                                 DocumentTableColumns.SIZE.getColumn(),
                                                 DocumentTableColumns.DATE_MODIFIED.getColumn());
        fCurrentDirectoryView.getComponent().setName("ExplorerFolderView");

        //
        // Create the project view.  This works off the project context.  Path
        // monitoring, excluding the project list, only applies when projects are enabled.
        //
        PathMonitor projectPathMonitor = null;
        if (DocumentMode.isProjectsEnabled()) {
            projectPathMonitor = new PathMonitor(fProjectContext);
            // The project list itself is excluded from path monitoring.
            projectPathMonitor.excludeList(DocumentManager.getProjectList());
        }
        DocumentHistory projectHistory = new DocumentHistory(fProjectContext,
                                                             ExplorerPrefs.PROJECT_HISTORY_ELEMENTS,
                                                             ExplorerPrefs.HISTORY_SIZE);
        // Keeps the project list out of the project view's navigation history.
        projectHistory.setFilter(new Predicate<DocumentList>() {
            public boolean accept(DocumentList documentList) {
                return documentList != DocumentManager.getProjectList();
            }
        });
        fProjectView = new ExplorerView(fProjectContext,
                                        projectPathMonitor,
                                        projectHistory,
                                        fProjectWorkMonitor,
                                        false, 
                                        DocumentTableColumns.ICON.getColumn(),
                                        DocumentTableColumns.NAME.getColumn(),
                                        DocumentTableColumns.SIZE.getColumn(),
                                        DocumentTableColumns.DATE_MODIFIED.getColumn(),
                                        DocumentTableColumns.PATH.getColumn());
        fProjectView.getComponent().setName("ExplorerProjectView");

        //
        // Install the toolbars.
        //
        fCurrentDirectoryView.setUpperToolBar(ExplorerToolbar.getCurrentFolderToolbar().getComponent());
        if (DocumentMode.isProjectsEnabled()) {
            fProjectView.setUpperToolBar(ExplorerToolbar.getProjectToolbar().getComponent());
        }

        //
        // Instantiate the search box with its default prompt text.
        //
        setLayout(new BorderLayout());
        fSearchBox = new SearchTextField(sRes.getString("searchbox.default"));
        if (PlatformInfo.isWindows() && PlatformInfo.isWindowsClassicAppearance()) {
            fSearchBox.getComponent().setBorder(BorderFactory.createLineBorder(new Color(156, 162, 162)));
        }
        // Wraps whichever border is now set (including the classic-appearance one above) in a
        // 2-pixel border of the background color. The classic check must therefore run first.
        fSearchBox.getComponent().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBackground(), 2), fSearchBox.getComponent().getBorder()));
        fSearchBox.enableFocusRelinquishing();
        fTopPanel = new MJPanel(new GridBagLayout()) {
            public Dimension getPreferredSize() {
                // Height follows the search box only while it is in the panel and is 0 otherwise,
                // so with the search box hidden the top panel takes no height, even when the
                // toggle buttons are present.
                return new Dimension((int)super.getPreferredSize().getWidth(), (fSearchBox.getComponent().getParent() != null ? (int)fSearchBox.getComponent().getPreferredSize().getHeight() : 0));
            }
        };
        fSearchBox.getComponent().setName("ExplorerSearchBox");
        
        //
        // Instantiate the buttons that switch the explorer view.  These are used
        // to select between showing the project-mode and non-project mode views
        // of the explorer.
        //
        ButtonGroup buttonGroup = new ButtonGroup();
        fCwdViewButton = new ViewToggleButton(sRes.getString("switcher.cwd"),
                                              DocumentIcon.FOLDER.getIcon(),
                                              buttonGroup,
                                              new Runnable() {
                                                  public void run() {
                                                      switchToCwdMode();
                                                  }
                                              });
        fCwdViewButton.getComponent().setName("ExplorerFolderToggleButton");
        
        fProjectViewButton = new ViewToggleButton(sRes.getString("switcher.project"),
                                         DocumentIcon.PROJECT.getIcon(),
                                         buttonGroup,
                                         new Runnable() {
                                             public void run() {
                                                 switchToProjectMode();
                                             }
                                         });
        fProjectViewButton.getComponent().setName("ExplorerProjectToggleButton");
        
        // Matches the current-folder view added to the center below.
        fCwdViewButton.setSelected(true);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        
        if (DocumentMode.isProjectsEnabled()) {
            gridBagConstraints.insets = new Insets(0, 0, 0, 3);
            fTopPanel.add(fCwdViewButton.getComponent(), gridBagConstraints);
            gridBagConstraints.gridx++;
            fTopPanel.add(fProjectViewButton.getComponent(), gridBagConstraints);
            gridBagConstraints.gridx++;
        }

        //
        // Install the top panel consisting of the view toggle buttons and search field.
        //
        add(fTopPanel, BorderLayout.NORTH);
        
        //
        // Now the view that is active on program launch.
        //
        add(fCurrentDirectoryView.getComponent(), BorderLayout.CENTER);
        
        //
        // Set up a listener on the search box.  When the search state changes,
        // the view needs to be updated.
        //
        fSearchBox.addSearchTextFieldListener(new SearchTextField.Listener() {
            public void search(String argSearchText) {}
            
            public void searchTextChanged(String argSearchText) {
                SearchCriteria criteria = null;            
                // A null search text gives null criteria, which clears the filter. Both views
                // always receive the same criteria, so switching views keeps the filter.
                if (fSearchBox.getSearchText() != null) {
                    criteria = new SearchCriteria(fSearchBox.getSearchText());
                }
                fProjectView.setSearchCriteria(criteria);
                fCurrentDirectoryView.setSearchCriteria(criteria);
            }
            
            public void searchCancelled() {}
        });
        
        //
        // If the Matlab engine updates the cwd, apply the change to fCurrentDirectoryContext if necessary
        //
        MatlabPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent argEvent) {
                // A null or blank CWD is ignored. Otherwise the folder context moves only when a
                // directory list is returned and the directory exists.
                if (MatlabPath.getCWD() != null && MatlabPath.getCWD().trim().length() > 0) {
                    File dir = new File(MatlabPath.getCWD());
                    try {
                        DocumentList dirList = DocumentUtils.getDirectory(dir);
                        if (dirList != null && dir.exists()) {
                            fCurrentDirectoryContext.setCurrent(dirList);
                        }
                    }
                    catch (IllegalArgumentException e) {
                        // Skip the navigation for this unusual failure.
                    }
                }
            }
        });

        // If the Document model context is updated, apply the change to matlab if
        // necessary.
        fCurrentDirectoryContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(DocumentList argOldList, DocumentList argNewList) {
                File dir = DocumentUtils.getFile(argNewList);
                // Only a directory different from MATLAB's CWD is pushed. A change that came from
                // MatlabPath via the listener above is therefore not sent back to MATLAB, which
                // keeps the two listeners from feeding each other.
                if (!dir.equals(new File(MatlabPath.getCWD()))) {
                    MatlabPath.setCWD(dir.getAbsolutePath(), new CompletionObserver() {
                        public void completed(int argErrorCode, Object argErrorMessage) {
                            // A non-zero execution status shows the returned message as a warning.
                            // Only a successful change is checked for a change-notification
                            // warning.
                            if (Matlab.getExecutionStatus(argErrorCode) != 0) {
                                MJOptionPane.showMessageDialog(getInstance(), argErrorMessage, sRes.getString("title"), MJOptionPane.WARNING_MESSAGE);
                            }
                            else if (PathUtils.changeNotificationWarningThrown(argErrorMessage)) {
                                PathUtils.showChangeNotificationDialog((Frame)SwingUtilities.windowForComponent(getInstance()), 1);
                            }
                        }
                    });
                }
            }
        });
        
        //
        // Listen for navigation changes in the project context.  When a change
        // occurs, track the new project to be opened the next time the explorer
        // is launched and check for project transitions.
        //
        if (DocumentMode.isProjectsEnabled()) {
            fProjectContext.addNavigationListener(new DocumentNavigationListener() {
                    public void navigationChange(final DocumentList argOldList, final DocumentList argNewList) {
                        Project newProject = DocumentUtils.getProject(argNewList);
                        // The stored path is what restoreViewFromLastSession reopens at the next
                        // launch. An empty string is stored when the new list has no project.
                        ExplorerPrefs.LAST_OPEN_PROJECT_FILE.setString((newProject != null) ? newProject.getProjectFile().getAbsolutePath() : "");
                        
                        // The transition runs on its own thread so the navigation listener returns
                        // without waiting for it. Both lists are captured as finals for that
                        // thread.
                        Thread transitionThread = new Thread() {
                            public void run() {
                                ProjectTransitionManager.handleTransition(DocumentUtils.getProject(argOldList), DocumentUtils.getProject(argNewList));
                            }
                        };
                        transitionThread.start();
                    }
                });
        }

        //
        // If projects are enabled, add a context change listener that 
        // watches for content changes in the current project.  If the project is
        // a tentative project, and is changed, the tentative transition is adjusted.
        //
        if (DocumentMode.isProjectsEnabled()) {
            fProjectContext.addChangeListener(new DocumentListListener() {
                public void structureChanged(List<DocumentList> documentLists, List<DocumentList> documentLists2, List<DocumentList> documentLists3) {}
                
                public void documentsChanged(List<Document> documents, List<Document> documents2, List<Document> documents3) {
                    Project currentProject = getCurrentProject();
                    if (currentProject != null)  {
                        // Only a tentative current project has its transition adjusted when its
                        // contents change.
                        if (DocumentManager.isTentative(currentProject)) {
                            ProjectTransitionManager.adjustTentativeTransition(DocumentUtils.getProject(fProjectContext.getCurrent()));
                        }
                    }
                }
            }); 
        }

        //
        // Give the first focus to the active view.
        //
        if (DocumentMode.isProjectsEnabled()) {
            // Installed only with projects enabled, so first focus goes to whichever view its
            // toggle button selects.
            setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {
                public Component getFirstComponent(Container container) {
                    return fProjectViewButton.isSelected() ? fProjectView.getComponent() : fCurrentDirectoryView.getComponent();
                }        
            });
        }
        
        //
        // Create a navigation listener that updates the title of the explorer.
        //
        DocumentNavigationListener titleUpdateListener = new DocumentNavigationListener() {
            public void navigationChange(DocumentList list, DocumentList list2) {
                updateTitle();
            }
        };
        
        fCurrentDirectoryContext.addNavigationListener(titleUpdateListener);
        if (DocumentMode.isProjectsEnabled()) {
            fProjectContext.addNavigationListener(titleUpdateListener);
        }
        
        //
        // When the explorer view changes, update the explorer title.
        //
        addViewSwitchListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                updateTitle();
            }
        });
        
        //
        // Show or hide the search box based on the explorer filter field pref.
        //
        ExplorerPrefs.SHOW_FILTER_FIELD.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                if (ExplorerPrefs.SHOW_FILTER_FIELD.getBoolean()) {
                    showSearchBox();
                }
                else {
                    hideSearchBox();
                }
            }
        });
        
        // The listener above covers later changes. This applies the value at startup. The box
        // starts outside the panel, so nothing is needed when the preference is off.
        if (ExplorerPrefs.SHOW_FILTER_FIELD.getBoolean()) {
            showSearchBox();
        }

        //
        // Install the client menu bar.
        //
        MJMenuBar menuBar = new MJMenuBar();
        
        MJMenu editMenu = new MJMenu("Edit");
        DTMenuMergeTag.EDIT.setTag(editMenu);

        MJMenuItem cutMenuItem = new MJMenuItem(DocumentActions.CUT.getAction());
        DTMenuMergeTag.CUT.setTag(cutMenuItem);
        editMenu.add(cutMenuItem);

        MJMenuItem copyMenuItem = new MJMenuItem(DocumentActions.COPY.getAction());
        DTMenuMergeTag.COPY.setTag(copyMenuItem);
        editMenu.add(copyMenuItem);
        
        MJMenuItem pasteMenuItem = new MJMenuItem(DocumentActions.PASTE.getAction());
        DTMenuMergeTag.PASTE.setTag(pasteMenuItem);        
        editMenu.add(pasteMenuItem);

        MJMenuItem deleteMenuItem = new MJMenuItem(DocumentActions.DELETE.getAction());
        // Delete takes its merge tag from MLMenuMergeTag, while cut, copy and paste use
        // DTMenuMergeTag.
        MLMenuMergeTag.DELETE.setTag(deleteMenuItem);        
        editMenu.add(deleteMenuItem);
        
        menuBar.add(editMenu);
        setMenuBar(menuBar);
        
        //
        // Set the title.
        //
        updateTitle();

        //
        // Set the short title and the client name used for docking.
        //
        setShortTitle(sRes.getString("title"));
        setClientName(NAME);
        
        // Runs after every listener is installed, so restoring the project and view fires the
        // title, preference and transition listeners as a normal navigation would.
        restoreViewFromLastSession();

        DocumentActions.installKeyBindings(this, true);
        // Records the contrast state that paint() compares against to detect a change.
        sIsHighContrast = MJUtilities.isHighContrast();
    }
    
    public void clearSearch() {
        // Runs on the event dispatch thread, so this can be called from any thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fSearchBox.setSearchText("");
            }
        });
    }

    public void showSearchBox() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // The parent check keeps the box from being added twice when shown repeatedly.
                if (fSearchBox.getComponent().getParent() == null) {
                    // With projects enabled, the two view toggle buttons occupy columns 0 and 1.
                    int searchBoxColumn = DocumentMode.isProjectsEnabled() ? 2 : 0;
                    fTopPanel.add(fSearchBox.getComponent(), new GridBagConstraints(searchBoxColumn, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    // Revalidated because the top panel's preferred height depends on whether the
                    // box is present.
                    revalidate();
                    repaint();
                }
            }
        });
    }
    
    public void hideSearchBox() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Removing a component that is not a child of the panel leaves the panel
                // unchanged, so hiding twice does no harm.
                fTopPanel.remove(fSearchBox.getComponent());
                revalidate();
                repaint();
            }
        });
    }

    //
    // Based on the preferences settings, restore the explorer from the last running
    // session so if the user quits MATLAB in CWD mode, the explorer opens in CWD mode.
    //
    private void restoreViewFromLastSession() {
        if (DocumentMode.isProjectsEnabled()) {
            //
            // If the last open project file was the project list, set the current
            // project to the project list, otherwise open the last project file if it exists.
            //
            String lastOpenProjectFile = ExplorerPrefs.LAST_OPEN_PROJECT_FILE.getString();
            DocumentList lastOpenList = null;
            // The project list is matched by name before treating the value as a file path. A path
            // is opened only if it is non-empty and the file exists.
            if (lastOpenProjectFile.equals(DocumentManager.getProjectList().getName())) {
                lastOpenList = DocumentManager.getProjectList();
            }
            else if (lastOpenProjectFile.length() > 0 && new File(lastOpenProjectFile).exists()) {
                try {
                    lastOpenList = DocumentManager.openProject(new File(lastOpenProjectFile));
                }
                catch (Exception e) {
                    // Leave the current project unchanged.
                }
            }
            
            if (lastOpenList != null) {
                fProjectContext.setCurrent(lastOpenList);
            }
            
            // Any stored value other than "project" leaves the explorer in the current-folder view
            // it starts in.
            if (ExplorerPrefs.LAST_ACTIVE_VIEW.getString().equals("project")) {
                switchToProjectMode();
            }
            
            // Project table layout is restored only when projects are enabled. The folder table
            // layout below is restored in every case.
            new PersistentTableState<Document>(ExplorerPrefs.LAST_PROJECT_GROUP_COLUMN,
                                                      ExplorerPrefs.LAST_PROJECT_GROUP_MODE,
                                                      ExplorerPrefs.LAST_PROJECT_SORT_COLUMN,
                                                      ExplorerPrefs.LAST_PROJECT_SORT_DESCENDING,
                                                      ExplorerPrefs.LAST_PROJECT_OPEN_GROUPS,
                                                      ExplorerPrefs.LAST_PROJECT_VISIBLE_COLUMNS,
                                                      ExplorerPrefs.LAST_PROJECT_COLUMN_ORDER,
                                                      ExplorerPrefs.LAST_PROJECT_COLUMN_SIZES).install(fProjectView.getTable());
        }
        new PersistentTableState<Document>(ExplorerPrefs.LAST_FOLDER_GROUP_COLUMN,
                                                       ExplorerPrefs.LAST_FOLDER_GROUP_MODE,
                                                       ExplorerPrefs.LAST_FOLDER_SORT_COLUMN,
                                                       ExplorerPrefs.LAST_FOLDER_SORT_DESCENDING,
                                                       ExplorerPrefs.LAST_FOLDER_OPEN_GROUPS,
                                                       ExplorerPrefs.LAST_FOLDER_VISIBLE_COLUMNS,
                                                       ExplorerPrefs.LAST_FOLDER_COLUMN_ORDER,
                                                       ExplorerPrefs.LAST_FOLDER_COLUMN_SIZES).install(fCurrentDirectoryView.getTable());
    }

    //
    // Methods to add and remove change listeners that get executed when the explorer view
    // switches.
    //
    public void addViewSwitchListener(ChangeListener argListener) {
        // The list is a Vector, so adds and removes are synchronized against each other.
        fViewSwitchListeners.add(argListener);
    }
    
    public void removeViewChangeListener(ChangeListener argListener) {
        fViewSwitchListeners.remove(argListener);
    }
    
    
    //
    // Project related accessor methods.
    //
    public com.mathworks.api.explorer.Project getCurrentProject() {
        // Null when projects are disabled, or when the current list has no project.
        return DocumentMode.isProjectsEnabled() ? DocumentUtils.getProject(fProjectContext.getCurrent()) : null;
    }

    public void setCurrentProject(final com.mathworks.api.explorer.Project argProject) {
        // Does nothing when projects are disabled.
        if (DocumentMode.isProjectsEnabled()) {
            fProjectContext.setCurrent(DocumentUtils.getProjectContents(argProject));    
        }
    }

    public DocumentContext getCurrentDirectoryContext() {
        return fCurrentDirectoryContext;
    }

    public void openProject(File argProjectFile) {
        try {
            // On IOException the project context and the view are left as they were. Other
            // exceptions propagate to the caller.
            fProjectContext.setCurrent(DocumentManager.openProject(argProjectFile));
            switchToProjectMode();
        }
        catch (IOException e) {
            MJOptionPane.showMessageDialog(Explorer.this, sRes.getString("openproject.error"), sRes.getString("openproject.error.title"), MJOptionPane.ERROR_MESSAGE);
        }
    }

    //
    // Accessor methods to trigger explorer transitions between project exploration mode
    // and current directory exploration mode.
    //
    public void switchToProjectMode() {
        // With projects disabled this does nothing, and the stored view preference is left
        // unchanged.
        if (DocumentMode.isProjectsEnabled()) {
            ExplorerPrefs.LAST_ACTIVE_VIEW.setString("project");
            switchView(fProjectViewButton, fProjectView);
        }
    }

    public void switchToCwdMode() {
        // Unlike switchToProjectMode, this writes the preference even when projects are disabled,
        // and switchView then does nothing.
        ExplorerPrefs.LAST_ACTIVE_VIEW.setString("folder");
        switchView(fCwdViewButton, fCurrentDirectoryView);
    }
    
    
    //
    // Generalized method to handle transitions between views.
    //
    private void switchView(ViewToggleButton argButton, ExplorerView argView) {
        // With projects disabled, only the current-folder view is ever installed, so there is
        // nothing to switch and listeners are not notified.
        if (DocumentMode.isProjectsEnabled()) {
            
            // A switch requested while another is running is dropped, not queued. The semaphore is
            // not reentrant, so a request made on the same thread during a switch (for example
            // from a listener) also returns here at once.
            if (!fViewSwitchLock.tryAcquire()) {
                return;
            }
            
            try {
                //
                // Update the corresponding view button associated with the view being
                // transitioned to.
                //
                argButton.setSelected(true);
        
                //
                // Remove both possible views and paint the background color in case the view
                // being removed takes some time to clear.
                //
                remove(fProjectView.getComponent());
                remove(fCurrentDirectoryView.getComponent());
                revalidate();
                repaint();
        
                //
                // Add in the view of interest.
                //
                add(argView.getComponent());
                revalidate();
                repaint();
                
                //
                // Notify anyone listening for view changes that a switch occurred.
                //
                for (ChangeListener changeListener : new Vector<ChangeListener>(fViewSwitchListeners)) {
                    changeListener.stateChanged(new ChangeEvent(this));
                }
            }
            finally {
                // Released in finally, so an exception from a listener cannot leave the lock held
                // and block every later switch.
                fViewSwitchLock.release();
            }
        }
    }
    
    
    //
    // Accessor to the singleton instance of the explorer.
    //
    static public synchronized Explorer getInstance() {
        // Created lazily under the class lock. The constructor runs on whichever thread makes the
        // first call.
        if (sInstance == null) {
            sInstance = new Explorer();
        }
        return sInstance;
    }
    
    
    //
    // Add the explorer to the desktop on the EDT.
    //
    static public void invoke() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Going through invoke() makes the first construction happen on the event dispatch
                // thread.
                MLDesktop.getInstance().addClient(getInstance(), NAME);
            }
        });
    }
    
    
    //
    // Accessor methods for model and view related artifacts.
    //
    public DocumentContext getProjectContext() {
        return fProjectContext;
    }

    public ExplorerView getProjectView() {
        return fProjectView;
    }
    
    public ExplorerView getCurrentDirectoryView() {
        return fCurrentDirectoryView;
    }
    
    public ExplorerView getCurrentView() {
        // Methods called while the constructor is still running read the unassigned final field as
        // null. Until then the current-folder view is reported.
        if (fProjectViewButton == null/*init case*/) {
            return fCurrentDirectoryView;
        }
        else {
            return fProjectViewButton.isSelected() ? fProjectView : fCurrentDirectoryView;
        }
    }
    
    public DocumentContext getCurrentContext() {
        // With projects disabled, the current-folder context is the only one in use, whatever the
        // toggle buttons hold.
        if (fProjectViewButton == null/*init case*/ || DocumentMode.isProjectsEnabled() == false) {
            return fCurrentDirectoryContext;
        }
        else {
            return fProjectViewButton.isSelected() ? fProjectContext : fCurrentDirectoryContext;
        }
    }
    
    //
    // Updates the title of the explorer.
    //
    public void updateTitle() {
        // Always on the event dispatch thread, since navigation listeners may call this from other
        // threads. The title is the same fixed resource string for both views.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                setTitle(sRes.getString("title"));
            }
        });
    }
    
    
    public WorkMonitor getCurrentDirectoryWorkMonitor() {
        return fCurrentDirectoryWorkMonitor;
    }

    public WorkMonitor getProjectWorkMonitor() {
        return fProjectWorkMonitor;
    }
    
    
    public void paint(Graphics argGraphics) {
        super.paint(argGraphics);
        boolean isHighContrast = MJUtilities.isHighContrast();
        // A contrast change is noticed only on the next paint. Only the current-folder toolbar is
        // refreshed.
        if (sIsHighContrast != isHighContrast) {
            sIsHighContrast = isHighContrast;
            ToolbarUtils.fixLook(ExplorerToolbar.getCurrentFolderToolbar().getComponent());
        }
    }

    static{
        // Loaded at class initialization, before any instance exists, because the constructor
        // reads strings from this bundle.
        sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    }
}
