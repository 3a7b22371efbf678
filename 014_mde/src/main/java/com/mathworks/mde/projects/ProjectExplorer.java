/*
 * Builds a desktop panel that shows the current project as a file tree and swaps between that tree
 * and a message pane as the project controller moves between no project, opening, open and
 * closing. Controller events reach update, which moves to the event dispatch thread and calls
 * transitionView. For an open project, open installs a fresh tree model and the plugin tree
 * extensions, and registers a second observer on the project itself. That observer drives tree
 * rebuilds, the selection of added files and the save progress in the status bar. Several methods
 * re-post themselves with invokeLater when called off the event dispatch thread. updateActions
 * runs after each handled event and each selection change, so the picker, project actions and diff
 * actions follow the current state.
 */
package com.mathworks.mde.projects;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mde.difftool.SelectedFilesDiffToolInfo;
import com.mathworks.mde.util.NewFileUtils;
import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeMenuSection;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectControllerState;
import com.mathworks.mlwidgets.projects.ProjectEvent;
import com.mathworks.mlwidgets.projects.ProjectPluginContext;
import com.mathworks.mlwidgets.projects.ProjectPluginInterface;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.PickerButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Project Explorer.
 */
public class ProjectExplorer extends DTClientBase implements Observer {

    public final static String PREFKEY = "Project";
    public final static String PREF_ENABLED = "Enabled";

    /**
     * Holds the user-visible strings used here: picker labels, status texts, the message pane
     * texts and the error dialogs. If the bundle is missing, the class cannot initialize.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");
    /**
     * Package-private because FontChangeRunnable and TreeColorRunnable set its font and colors
     * directly; open and refresh each replace its model.
     */
    ExplorerTree fTree;
    /**
     * Sits in the center whenever the tree does not, and carries the no-project, opening or
     * closing message.
     */
    private MessagePane fNoProjectScrollPane;
    /**
     * Wraps the tree; transitionView, open and hideTree swap it in and out of the center against
     * the message pane.
     */
    private MJScrollPane fProjectScrollPane;
    private FileDiffToolMenu fFileDiffToolMenu;
    private SelectedFilesDiffToolAction fSelectedFilesDiffAction;
    /**
     * Used only to send uiopen commands to the MATLAB console in openSelectedFiles.
     */
    private Matlab fMatlab;
    /**
     * Kept in the same order as the picker's three labels: new project, new file, new model.
     * updateActions enables the picker while any one of them is enabled.
     */
    private AbstractAction[] fPickerActions;
    private PickerButton fPicker;
    /**
     * The seven sections are created in the constructor and returned by the getters below; the
     * tree orders them in context menus with MenuSectionComparator.
     */
    private ExplorerTreeMenuSection fProjectMenuSection;
    private ExplorerTreeMenuSection fGenericMenuSection;
    private ExplorerTreeMenuSection fDiffMenuSection;
    private ExplorerTreeMenuSection fSearchMenuSection;
    private ExplorerTreeMenuSection fRefreshMenuSection;
    private ExplorerTreeMenuSection fOpenMenuSection;
    private ExplorerTreeMenuSection fAddMenuSection;

    private MJStatusBar fStatusBar;
    /**
     * The label and bar show open progress and save progress; transitionView and the SAVE_FINISHED
     * branch of the project observer hide them.
     */
    private MJLabel fProgressLabel;
    private MJProgressBar fProgressBar;
    /**
     * Serialized expand and selection state that open restores when set. The project observer
     * clears it for event types that no other branch handles, so a later open does not restore it.
     */
    private String fDefaultStateString;
    /**
     * Registered on the open project in open; update removes it from the project on
     * PROJECT_CLOSED.
     */
    private Observer fProjectObserver;
    /**
     * Read without a lock in getInstance; volatile makes a write by one thread visible to that
     * check in another.
     */
    private static volatile ProjectExplorer sThis = null;

    /**
     * The constructor records itself as the shared instance, and getInstance creates one only
     * while none is recorded. It then builds the view: a tool bar with the recent projects, the
     * picker of new projects and files, save and settings; the tree (or the message pane while no
     * project is open); the status bar with the save progress; and the Edit menu.
     */
    private ProjectExplorer() {
        sThis = this;
        setName("ProjectExplorer");
        fMatlab = new Matlab();

        // The file manager and drag and drop handler come from this package; the selection handler
        // calls updateActions on each selection change.
        fTree = new ExplorerTree(new ProjectExplorerFileManager(), new ProjectExplorerDndHandler());
        fTree.setName("ProjectTree");
        fTree.addTreeSelectionListener(new TreeSelectionHandler(this));
        // Takes the current font for the explorer's font tag now; FontChangeListener applies later
        // changes on the event dispatch thread.
        fTree.setFont(FontPrefs.getFontForComponent(ProjectExplorerFontPrefs.getFontPrefsTagName()));
        FontPrefs.addFontListener(ProjectExplorerFontPrefs.getFontPrefsTagName(), new FontChangeListener(this));
        // registerColorMonitor posts TreeColorRunnable once right away, and again on each change
        // to the text or background color.
        registerColorMonitor(new TreeColorRunnable(this));
        fTree.getExtensions().addItemEffect(new ProjectExplorerMainFileEffect());
        fTree.getExtensions().addContextMenuContributor(new ProjectExplorerMenuContributor());
        // The comparator below orders these by list position (Open 0, Project 1, Add 2, Generic 3,
        // Diff 4, Search 5, Refresh 6) with 4 as its split index. A section from another
        // contributor therefore sorts after Generic and before Diff, Search and Refresh, and two
        // such sections compare by name.
        fOpenMenuSection = new ExplorerTreeMenuSection("Open");
        fProjectMenuSection = new ExplorerTreeMenuSection("Project");
        fAddMenuSection = new ExplorerTreeMenuSection("Add");
        fGenericMenuSection = new ExplorerTreeMenuSection("Generic");
        fDiffMenuSection = new ExplorerTreeMenuSection("Diff");
        fSearchMenuSection = new ExplorerTreeMenuSection("Search");
        fRefreshMenuSection = new ExplorerTreeMenuSection("Refresh");
        // The sections of other contributors go after the generic section.
        fTree.setMenuSectionComparator(new MenuSectionComparator(this, Arrays.asList(fOpenMenuSection, fProjectMenuSection,
                fAddMenuSection, fGenericMenuSection, fDiffMenuSection, fSearchMenuSection, fRefreshMenuSection), 4));
        // The tree's scroll pane is built but not added; the message pane starts in the center
        // until transitionView, at the end of the constructor, finds an open project.
        fProjectScrollPane = new MJScrollPane(fTree);
        fNoProjectScrollPane = new MessagePane();
        add(fNoProjectScrollPane.getComponent(), BorderLayout.CENTER);

        // One diff info object, which reads this explorer's selection, backs both the diff menu
        // and the selected-files diff action.
        ProjectDiffToolInfo diffInfo = new ProjectDiffToolInfo();
        fFileDiffToolMenu = new FileDiffToolMenu(diffInfo);
        fSelectedFilesDiffAction = new SelectedFilesDiffToolAction(diffInfo);

        // The actions match the three labels by index; a single icon is passed for the picker.
        fPickerActions = new AbstractAction[] {getNewProjectAction(), getNewMFileAction(), getNewModelAction()};
        fPicker = new PickerButton(new String[] {sRes.getString("picker.newProject"), sRes.getString("picker.newFile"),
                sRes.getString("picker.newModel")}, fPickerActions, new Icon[] {ProjectIcon.PROJECT.getIcon()},
                sRes.getString("picker.tooltip"));
        fPicker.setName("ProjectPicker");
        ProjectToolbarPanel toolBar = new ProjectToolbarPanel();
        toolBar.add(fPicker);
        toolBar.add(getSaveProjectAction());
        toolBar.add(getProjectSettingsAction());
        add(toolBar, BorderLayout.NORTH);

        // The status progress bar and label are visible when created. transitionView then hides
        // them in the no-project, creating and open states, and shows them while opening.
        fStatusBar = new MJStatusBar();
        fProgressLabel = new MJLabel();
        // StatusProgressBar keeps its default width with a fixed height of 14.
        fProgressBar = new StatusProgressBar(this);
        fStatusBar.add(fProgressLabel);
        fStatusBar.add(fProgressBar);
        add(fStatusBar, BorderLayout.SOUTH);

        // The Edit menu holds copy, paste and delete, each tagged with a menu merge tag.
        MJMenuBar menuBar = new MJMenuBar();
        menuBar.add(makeTheEditMenu());
        setMenuBar(menuBar);

        // Registers for controller events before reading the current state and applying it once,
        // so the view matches a project that was already open and a change made between the two
        // calls still reaches update.
        ProjectController.getInstance().addObserver(this);
        transitionView(ProjectController.getCurrentState());
        updateActions();
    }
    
    /**
     * A pane with a label in the center and text above a progress bar, and the
     * progress bar is shown and hidden as required by the controlling instance
     */
    private static class MessagePane {
        private final MJScrollPane fScrollPane;
        private final MJLabel fLabel;
        private final MJProgressBar fProgressBar;

        public MessagePane() {
            fLabel = new MJLabel();
            fLabel.setName("NoProjectLabel");
            fLabel.setFont(fLabel.getFont().deriveFont(Font.ITALIC));
            // The bar takes the label's preferred width with its own preferred height, so text and
            // bar line up in the centered column.
            fProgressBar = new MJProgressBar() {
                @Override 
                public Dimension getPreferredSize() {
                    return new Dimension((int) fLabel.getPreferredSize().getWidth(),
                                         (int) super.getPreferredSize().getHeight());
                }
            };
            // The bar stays indeterminate; the pane never sets a range or a value, it only shows
            // or hides the bar.
            fProgressBar.setIndeterminate(true);

            final MJPanel labelPanel = new MJPanel();
            // Three columns, the middle one sized to its content between two growing margins,
            // center the label and bar horizontally. Rows put the label at 2 and the bar at 4, and
            // a growing last row pushes both to the top.
            labelPanel.setLayout(new FormLayout("4dlu:grow, p, 4dlu:grow", 
                                                "4dlu, p, 4dlu, p, 4dlu:grow"));
            CellConstraints constraints = new CellConstraints();
            labelPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
            labelPanel.add(fLabel, constraints.xy(2, 2));
            labelPanel.add(fProgressBar, constraints.xy(2, 4));

            // The progress bar stays hidden until a project is being opened or closed
            setProgressVisible(false);
            
            // Gray text is used only when it contrasts with the background color preference;
            // otherwise the text color preference is used.
            labelPanel.setBackground(ColorPrefs.getBackgroundColor());
            fLabel.setForeground(ColorUtils.areContrasting(Color.GRAY, 
                                      ColorPrefs.getBackgroundColor())
                                      ? Color.GRAY
                                      : ColorPrefs.getTextColor());

            fScrollPane = new MJScrollPane(labelPanel);
            fScrollPane.setName("NoProjectScrollPane");

            // Applies the same color rule again on each color preference change.
            // registerColorMonitor also posts it once, so it runs after the colors set just above.
            registerColorMonitor(new Runnable() {
                public void run() {
                    labelPanel.setBackground(ColorPrefs.getBackgroundColor());
                    fLabel.setForeground(ColorUtils.areContrasting(Color.GRAY, 
                                             ColorPrefs.getBackgroundColor()) 
                                             ? Color.GRAY
                                             : ColorPrefs.getTextColor());
                }
            });
        }

        public Component getComponent() {
            return fScrollPane;
        }

        public void setText(String text) {
            this.fLabel.setText(text);
        }

        public void setProgressVisible(boolean visible) {
            this.fProgressBar.setVisible(visible);
        }
    }

    /**
     * Wraps the monitor in one listener registered for both the text color and the background
     * color. Each change posts the monitor through invokeLater, so its Swing work runs on the
     * event dispatch thread whatever thread fires the preference event. The monitor is also posted
     * once now, so it runs at least once after registration.
     */
    private static void registerColorMonitor(final Runnable argMonitor) {
        PrefListener colorListener = new PrefListener() {
            public void prefChanged(PrefEvent ev) {
                SwingUtilities.invokeLater(argMonitor);
            }
        };
        ColorPrefs.addColorListener("ColorsText", colorListener);
        ColorPrefs.addColorListener("ColorsBackground", colorListener);
        SwingUtilities.invokeLater(argMonitor);
    }

    /**
     * These checks and transfers delegate to the tree's item context and extension controller, so
     * they answer for whatever model is installed at the time of the call.
     */
    public boolean canDelete(ExplorerTreeItem item) {
        return item.canDelete(fTree.getItemContext());
    }

    public boolean canRename(ExplorerTreeItem item) {
        return item.isEditable(fTree.getItemContext());
    }

    public boolean canCopy() {
        return fTree.getExtensionController().canStartTransfer();
    }

    public boolean canPaste(Transferable transferable) {
        return fTree.getExtensionController().canFinishTransfer(transferable);
    }

    public void paste(Transferable transferable) {
        fTree.getExtensionController().finishTransfer(transferable);
    }

    public Transferable copy() {
        return fTree.getExtensionController().startTransfer();
    }

    /**
     * The item is detached from its parent only when its own delete reports success; an item with
     * no parent is not detached.
     */
    public void delete(ExplorerTreeItem item) {
        if (item.delete(fTree.getItemContext())) {
            if (item.getParent() != null) {
                item.getParent().removeChild(item);
            }
        }
    }

    public boolean isFolderSelected() {
        return fTree.isFolderSelected();
    }

    public boolean isRootSelected() {
        return fTree.isRootSelected();
    }

    public ExplorerTreeItem[] getSelectedItems() {
        return fTree.getSelectedItems();
    }

    public boolean hasSingleSelection() {
        return fTree.hasSingleSelection();
    }

    public Frame getFrame() {
        return ExplorerTreeUtils.getFrame(fTree);
    }

    /**
     * Takes effect only at the next open; a tree already shown is not restored again.
     */
    public void setDefaultStateString(String fDefaultStateString) {
        this.fDefaultStateString = fDefaultStateString;
    }
    //
    // Allow the tree to tell us to open its selected files in MATLAB.
    //

    public void openSelectedFiles() {
        // Directories and files that no longer exist are skipped. Each remaining file's absolute
        // path goes through StringUtils.quoteSingleQuotes and is placed inside a single-quoted
        // literal of a uiopen command sent to the MATLAB console.
        File[] files = fTree.getSelectedFiles();
        for (File file : files) {
            if (file.isDirectory() || !file.exists()) {
            } else {
                fMatlab.evalConsoleOutput("uiopen('"
                        + StringUtils.quoteSingleQuotes(file.getAbsolutePath())
                        + "', true);");
            }
        }
    }

    /**
     * Casts the tree's model, so it holds only after open or refresh has installed a
     * ProjectTreeModel.
     */
    private ProjectTreeModel getModel() {
        return (ProjectTreeModel) fTree.getModel();
    }

    public void startEditing() {
        fTree.startEditingAtPath(fTree.getSelectionPath());
    }

    private ProjectTreeModel createModel(Project project) {
        return new ProjectTreeModel(project);
    }

    /**
     * The model is installed before the mouse listener is attached to its file hierarchy root and
     * before the plugin extensions are added. Then the scroll pane goes to the center and saved
     * state is restored on the populated tree. A failed restore is printed and ignored, so the
     * project still shows.
     */
    private void open(Project project) {
        final ProjectTreeModel model = createModel(project);
        ExplorerTreeExtensions extensions = fTree.getExtensions();

        fTree.setModel(model);
        // A double-click on any node under the file hierarchy opens the currently selected files
        // in MATLAB.
        extensions.addDescendantMouseListener(model.getFileHierarchyRoot(),
                new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent event) {
                        if (MouseUtils.isDoubleClickEvent(event)) {
                            openSelectedFiles();
                        }
                    }
                });

        // Each plugin context of the project adds its tree extensions under the tree's extensions.
        for (ProjectPluginContext context : (Iterable<ProjectPluginContext>) (Iterable) project.getPluginContexts()) {
            installPluginTreeExtensions(context.getPluginItem());
        }
        add(fProjectScrollPane, BorderLayout.CENTER);

        // Restore expand/collapse and selection states.
        if (fDefaultStateString != null) {
            try {
                ExplorerTreeState.restoreFromString(fTree, fDefaultStateString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Observe the project to keep the tree and the save progress in sync with it.
        fProjectObserver = new Observer() {
            // Counts the items reported by SAVING_ITEM during one save; SAVE_STARTED and
            // SAVE_FINISHED reset it.
            private int fSavedItemIndex;
            public void update(final Observable argProject, final Object argEvent) {
                if (! SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            update(argProject, argEvent);
                        }
                    });
                } else {
                    ProjectEvent event = (ProjectEvent) argEvent;
                    if (event.getType() == ProjectEvent.Type.SAVE_STARTED) {
                        // Don't put up progress bar while a project is in the
                        // process of being opened
                        if (ProjectController.getCurrentState().getType() != ProjectControllerState.Type.OPENING) {
                            // The changed object is the collection of items being saved, and its
                            // size becomes the bar's maximum: saving 3 items gives a 0 to 3 range.
                            fSavedItemIndex = 0;
                            Collection pluginItems = (Collection) event.getChangedObject();
                            fProgressLabel.setText(sRes.getString("status.savingProject"));

                            // Switch off indeterminate and 
                            // set the progress bar range and value
                            fProgressBar.setIndeterminate(false);
                            fProgressBar.setMinimum(0);
                            fProgressBar.setMaximum(pluginItems.size());
                            fProgressBar.setValue(0);

                            // Make the progress bar and label visible
                            fProgressBar.setVisible(true);
                            fProgressLabel.setVisible(true);
                        }
                    } else if (event.getType() == ProjectEvent.Type.PROJECT_RENAMED) {
                        // A rename rebuilds the tree model.
                        refresh();
                    } else if (event.getType() == ProjectEvent.Type.SAVING_ITEM) {
                        // Don't put up progress bar while a project is in the
                        // process of being opened
                        if (ProjectController.getCurrentState().getType() != ProjectControllerState.Type.OPENING) {
                            ProjectStateItem changedObject = (ProjectStateItem) event.getChangedObject();
                            // The value is set before the increment, so in a 3-item save the three
                            // SAVING_ITEM events set 0, 1 and 2.
                            fProgressBar.setValue(fSavedItemIndex++);
                            fProgressLabel.setText(MessageFormat.format(sRes.getString("status.savingItem"), changedObject.getName()));
                        }
                    } else if (event.getType() == ProjectEvent.Type.SAVE_FINISHED) {
                        // Like the two branches above, it acts only outside OPENING; during an
                        // open the status bar stays under transitionView's control.
                        if (ProjectController.getCurrentState().getType() != ProjectControllerState.Type.OPENING) {
                            fSavedItemIndex = 0;
                            fProgressLabel.setVisible(false);
                            fProgressBar.setVisible(false);
                        }
                    } else if (event.getType() == ProjectEvent.Type.FILE_ADDED) {
                        // The model is rebuilt first so the new file has a node; findFilePath then
                        // locates it, and the tree scrolls to it and selects it.
                        refresh();
                        File file = (File) event.getChangedObject();
                        TreePath path = ExplorerTreeUtils.findFilePath(fTree, file);
                        fTree.scrollPathToVisible(path);
                        fTree.setSelectionPath(path);
                    } else if (event.getType() == ProjectEvent.Type.FILES_ADDED) {
                        File[] files = (File[]) event.getChangedObject();
                        // An empty array changes nothing. Each found path is scrolled into view in
                        // turn, then the first one again so the view ends at the start of the
                        // batch, and the selection is replaced by all the paths.
                        if (files.length > 0) {
                            refresh();
                            TreePath[] treePaths = new TreePath[files.length];
                            for (int i=0; i<files.length; i++) {
                                treePaths[i] = ExplorerTreeUtils.findFilePath(fTree, files[i]);
                                fTree.scrollPathToVisible(treePaths[i]);
                            }
                            fTree.scrollPathToVisible(treePaths[0]);
                            fTree.clearSelection();
                            fTree.setSelectionPaths(treePaths);
                        }
                    } else if (event.getType() == ProjectEvent.Type.NEW_FILE_ADDED) {
                        // Here the file is looked up in the current model without a rebuild,
                        // editing starts on its node, and the model is told of the event
                        // afterward.
                        File file = (File) event.getChangedObject();
                        TreePath treePath = ExplorerTreeUtils.findFilePath(fTree, file);
                        fTree.scrollPathToVisible(treePath);
                        fTree.startEditingAtPath(treePath);
                        getModel().newFileAdded(event);
                    } else if (event.getType() == ProjectEvent.Type.PLUGIN_ACTIVATED || 
                               event.getType() == ProjectEvent.Type.PROJECT_OPENED) {
                        // Only a plugin item as the changed object adds tree extensions; both
                        // event types rebuild the tree.
                        if (event.getChangedObject() instanceof ProjectPluginItem) {
                            installPluginTreeExtensions((ProjectPluginItem) event.getChangedObject());
                        }
                        refresh();
                    } else if (event.getType() == ProjectEvent.Type.PROJECT_CLOSED) {
                        // Do nothing, and rely on the explorer transition from open to closed
                        if (event.getType() == ProjectEvent.Type.PLUGIN_DEACTIVATED) {
                            // Never reached, the type is PROJECT_CLOSED here.
                            refresh();
                        }
                    } else {
                        // Event types not named above, such as FILE_RENAMED, drop the saved state
                        // so a later open does not restore it, then rebuild.
                        fDefaultStateString = null;
                        refresh();
                    }
                    // Runs after every branch, including those that change nothing, so action
                    // states follow each project event.
                    updateActions();
                }
            }
        };
        ProjectController.getCurrentProject().addObserver(fProjectObserver);

        updateActions();
    }

    /**
     * Looks the item up among the current project's plugin contexts and adds that plugin's tree
     * extensions as a child of the tree's extensions.
     */
    private void installPluginTreeExtensions(ProjectPluginItem item) {
        ProjectPluginContext pluginContext = ProjectController.getCurrentProject().getPluginContext(item);
        fTree.getExtensions().addChild(pluginContext.getTreeExtensions());
    }

    /**
     * The lock is taken only while no instance is recorded; the second check inside it stops two
     * threads from each constructing one.
     */
    public static ProjectExplorer getInstance() {
        if (sThis == null) {
            synchronized (ProjectExplorer.class) {
                if (sThis == null) {
                    sThis = new ProjectExplorer();
                }
            }
        }
        return sThis;
    }

    ExplorerTree getTree() {
        return fTree;
    }

    /**
     * The items are built from ProjectActionManager's actions, so their enabled state follows
     * those actions. Copy and paste carry the desktop's standard merge tags, and delete carries
     * MLMenuMergeTag.DELETE.
     */
    private MJMenu makeTheEditMenu() {
        final MJMenu menu = new MJMenu("Edit");
        menu.setName("project_EditMenu");
        menu.getAccessibleContext().setAccessibleName("Project Explorer Edit menu");
        
        DTMenuMergeTag.EDIT.setTag(menu);
        
        MJMenuItem copyItem = new MJMenuItem(ProjectActionManager.getActionByName("copy"));
        DTMenuMergeTag.COPY.setTag(copyItem);
        menu.add(copyItem);

        MJMenuItem pasteItem = new MJMenuItem(ProjectActionManager.getActionByName("paste"));
        DTMenuMergeTag.PASTE.setTag(pasteItem);
        menu.add(pasteItem);

        MJMenuItem deleteItem = new MJMenuItem(ProjectActionManager.getActionByName("delete_selection"));
        MLMenuMergeTag.DELETE.setTag(deleteItem);
        menu.add(deleteItem);
        
        return menu;
    }
    
    /**
     * Does nothing when the tree pane is not a child, so repeated calls for the opening, closing
     * and no-project states leave the message pane in place.
     */
    private void hideTree(){
        // Swap out the tree (window component), and swap in the label and progress bar
        if (Arrays.asList(this.getComponents()).contains(fProjectScrollPane)) {
            this.remove(fProjectScrollPane);
            this.revalidate();
            this.repaint();
            this.add(fNoProjectScrollPane.getComponent(), BorderLayout.CENTER);
            this.revalidate();
            this.repaint();
        }
    }
    
    /**
     * CREATING shows the same no-project message as NO_PROJECT_OPEN. OPENING and CLOSING name the
     * project file in the message pane and show its bar, and only OPENING also shows that text in
     * the status bar. State types not handled here leave the view unchanged.
     */
    private void transitionView(ProjectControllerState state) {
        if (state.getType() == ProjectControllerState.Type.NO_PROJECT_OPEN ||
            state.getType() == ProjectControllerState.Type.CREATING) {
            hideTree();
            fNoProjectScrollPane.setText(sRes.getString("noproject"));
            fNoProjectScrollPane.setProgressVisible(false);
            fProgressLabel.setVisible(false);
            fProgressBar.setVisible(false);
        } else if (state.getType() == ProjectControllerState.Type.PROJECT_OPEN) {
            // The message pane is removed before open adds the tree pane, so the two never share
            // the center.
            if (Arrays.asList(this.getComponents()).contains(fNoProjectScrollPane.getComponent())) {
                this.remove(fNoProjectScrollPane.getComponent());
            }

            fProgressBar.setVisible(false);
            fProgressLabel.setVisible(false);
            open(state.getProject());
            this.revalidate();
            this.repaint();
            // showProjectExplorer is called only when the desktop already shows this client, so
            // opening a project does not bring up an explorer that is not showing.
            if (MLDesktop.getInstance().isClientShowing(this)) {
                MLDesktop.getInstance().showProjectExplorer();
            }
        } else if (state.getType() == ProjectControllerState.Type.OPENING) {
            hideTree();
            final String s = MessageFormat.format(sRes.getString("opening"), state.getFile().getName());
            fNoProjectScrollPane.setText(s);
            fNoProjectScrollPane.setProgressVisible(true);
            fProgressLabel.setText(s);
            // A save may have left the bar determinate, so it is set back to indeterminate here.
            fProgressBar.setIndeterminate(true);
            fProgressBar.setVisible(true);
            fProgressLabel.setVisible(true);
        } else if (state.getType() == ProjectControllerState.Type.CLOSING) {
            hideTree();
            final String s = MessageFormat.format(sRes.getString("closing"), state.getFile().getName());
            fNoProjectScrollPane.setText(s);
            fNoProjectScrollPane.setProgressVisible(true);
        }
    }
    
    /**
     * The event, its changed object and the controller state are read on the notifying thread and
     * acted on later on the event dispatch thread, so transitionView receives the state that was
     * current at notification time.
     */
    public void update(final Observable observable, Object event) {
        final ProjectEvent pe = (ProjectEvent) event;
        final Object proj = pe.getChangedObject();
        final ProjectControllerState state = ProjectController.getCurrentState();

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (pe.getType() == ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED) {
                    transitionView(state);
                } else if (pe.getType() == ProjectEvent.Type.PROJECT_OPEN_FAILED) {
                    MJOptionPane.showMessageDialog(ProjectExplorer.this, MessageFormat.format(sRes.getString("error.openFailed"),
                        state.getFile().getName()), sRes.getString("error.openFailedTitle"), JOptionPane.ERROR_MESSAGE);
                } else if (pe.getType() == ProjectEvent.Type.PROJECT_CLOSED) {
                    // Stop observing the closed project
                    ((Project) proj).deleteObserver(fProjectObserver);
                } else if (pe.getType() == ProjectEvent.Type.FILE_ADDED || 
                           pe.getType() == ProjectEvent.Type.FILE_RENAMED ||
                           pe.getType() == ProjectEvent.Type.FILE_REMOVED ||
                           pe.getType() == ProjectEvent.Type.FILE_DELETED) {
                    // File events only repaint the tree here; the project observer in open does
                    // the rebuilds for them.
                    fTree.repaint();
                }
                // Runs for every controller event, handled or not.
                updateActions();
            }
        });
    }

    /**
     * Returns null unless exactly one file is selected; getSelectedFolder applies the same rule to
     * folders.
     */
    File getSelectedFile() {
        File[] files = getSelectedFiles();
        return (files.length == 1) ? files[0] : null;
    }

    File[] getSelectedFiles() {
        return fTree.getSelectedFiles();
    }

    File[] getSelectedFolders() {
        return fTree.getSelectedFolders();
    }

    File getSelectedFolder() {
        File[] folders = getSelectedFolders();
        return (folders.length == 1) ? folders[0] : null;
    }

    /**
     * Maps each selected directory to itself and each other file to its parent, and returns a
     * folder only when exactly one entry results. Selecting one folder gives that folder. Two
     * files in the same folder give two entries and so null, and so does an empty selection.
     */
    File getContextFolder() {
        List<File> folders = new LinkedList<File>();
        File[] files = getSelectedFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                folders.add(file);
            } else {
                folders.add(file.getParentFile());
            }
        }
        return (folders.size() == 1) ? folders.get(0) : null;
    }

    /**
     * Expands only the first selected path; with no selection it does nothing.
     */
    void expandSelectedNode() {
        TreePath[] selectedPaths = fTree.getSelectionPaths();
        if (selectedPaths != null) {
            fTree.expandPath(selectedPaths[0]);
        }
    }

    /**
     * Moves to the event dispatch thread first. An extension of mdl or .mdl, in any letter case,
     * creates an untitled model on a new thread under a wait cursor, and finally restores the
     * cursor. Any other extension creates the next untitled m file at once, so the argument only
     * chooses the branch.
     */
    void createNewFile(final File argFolder, final String argExtension) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createNewFile(argFolder, argExtension);
                }
            });
            return;
        }

        if (argExtension.equalsIgnoreCase("mdl") || argExtension.equalsIgnoreCase(".mdl")) {
            final Cursor oldCursor = fTree.getCursor();
            fTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            new Thread() {

                @Override
                public void run() {
                    try {
                        File newFile = NewFileUtils.createNewUntitledModel(argFolder);
                        // newFileCreated and newFileError both re-post themselves to the event
                        // dispatch thread, so calling them from this worker thread is allowed.
                        newFileCreated(newFile);
                    } catch (IOException e) {
                        newFileError();
                    } finally {
                        fTree.setCursor(oldCursor);
                    }
                }
            }.start();
        } else {
            // FileUtils supplies the next untitled file with an m extension in the folder;
            // createNewFile makes it on disk, and an IOException shows the error dialog.
            File newFile = FileUtils.getNextUntitledFile(argFolder, "m", new FileFilter[0]); //$NON-NLS-1$
            
            try {
                newFile.createNewFile();
                newFileCreated(newFile);
            } catch (IOException e) {
                newFileError();
            }
        }
    }

    /**
     * Expands the parent folder, adds the file to the project and rebuilds the model. It then
     * selects the new node and starts editing it in a later event, so the lookup runs against the
     * rebuilt tree.
     */
    private void newFileCreated(final File argNewFile) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    newFileCreated(argNewFile);
                }
            });
            return;
        }

        fTree.expandPath(ExplorerTreeUtils.findFilePath(fTree, argNewFile.getParentFile()));
        
        ProjectController.getCurrentProject().addNewFile(argNewFile);
        refresh();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TreePath path = ExplorerTreeUtils.findFilePath(fTree, argNewFile);
                fTree.setSelectionPath(path);
                fTree.startEditingAtPath(path);
            }
        });
    }

    /**
     * Shows the error dialog over the tree on the event dispatch thread, whichever thread reports
     * the failure.
     */
    private void newFileError() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    newFileError();
                }
            });
            return;
        }
        
        MJOptionPane.showMessageDialog(fTree, sRes.getString("newFileError"), sRes.getString("newFileErrorTitle"), JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Unlike refresh, it first tells each plugin that is a ProjectExplorerPlugin to flush its
     * caches before the rebuild. With no project open it is a plain refresh.
     */
    void userRequestedRefresh() {
        Project currentProject = ProjectController.getCurrentProject();
        if (currentProject != null) {
            for (ProjectPluginContext context : (Iterable<ProjectPluginContext>) (Iterable) currentProject.getPluginContexts()) {
                ProjectPluginInterface pluginInstance = context.getPluginInstance();
                if (pluginInstance instanceof ProjectExplorerPlugin) {
                    ((ProjectExplorerPlugin) pluginInstance).flushAllCaches();
                }
            }
        }
        refresh();
    }

    /**
     * Returns early before a model with a root is installed. On the event dispatch thread it also
     * returns while a node is being edited, so a rebuild cannot cut off an edit in progress.
     * Otherwise it saves the expand and selection state, detaches plugin items from the old root,
     * installs a new model and restores the state.
     */
    public void refresh() {
        if (fTree == null || fTree.getModel() == null || fTree.getModel().getRoot() == null) {
            return;
        }
        
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        } else {
            if (fTree.isEditing()) {
                return;
            }

            // Saved before the model is replaced so it can be restored onto the new one.
            ExplorerTreeState state = ExplorerTreeState.save(fTree);

            Project currentProject = ProjectController.getCurrentProject();
            ProjectTreeModel model = getModel();

            // Remove the tree items contributed by plugins from the root
            // before the model is rebuilt.
            if (currentProject != null) {
                for (ProjectPluginContext pluginContext : (Iterable<ProjectPluginContext>) (Iterable) currentProject.getPluginContexts()) {
                    for (ExplorerTreeItem treeItem : (Collection<ExplorerTreeItem>) (Collection) pluginContext.getTreeItems()) {
                        if (treeItem.getParent() == model.getRoot()) {
                            model.getRoot().removeChild(treeItem);
                        }
                    }
                }
            }
            
            // The current project is read again here and may be null; the restore below is then
            // skipped.
            fTree.setModel(createModel(ProjectController.getCurrentProject()));
            
            if (ProjectController.getCurrentProject() != null) {
                // Only restore if a project is still open.
                state.restore();
            }
        }
    }

    /**
     * An inner class, so each call reads the explorer's selection at that moment; the files are
     * never reported as dirty or as buffers.
     */
    public class ProjectDiffToolInfo implements FileDiffToolInfo, SelectedFilesDiffToolInfo {
        public File getFile() {
            File[] files = getSelectedFiles();
            // Takes the first selected file when several are selected.
            if ((files != null) && (files.length >= 1)) {
                return files[0];
            }
            return null;
        }
        
        /**
         * Returns a new array holding the same File references, so a caller can change it without
         * touching the array from the tree.
         */
        public File[] getFiles() {
            File[] files = getSelectedFiles();
            if (files == null)
                return null;
            File[] tmpfiles = new File[files.length];
            for (int i = 0; i != tmpfiles.length; i++)
                tmpfiles[i] = files[i];
            return tmpfiles;
        }

        /**
         * Returns null if the Autosave file doesn't exist.
         */
        public File getAutoSaveFile() {
            File curfile;
            File asFile;
            curfile = getFile();
            if (curfile != null) {
               // The autosave file is derived from the name and the parent folder of the first
               // selected file.
               asFile = AutoSaveUtils.translateToAutoSaveFile(curfile.getName(), curfile.getParent());
               if ((asFile != null) && asFile.exists())
                  return asFile;
            }
            return null;
        }
        
        public Component getComponentForDialog() {
            return ProjectExplorer.this;
        }
        
        public boolean isSingleFileActive() {
            File[] files = getSelectedFiles();
            return (files != null && files.length == 1);
        }

        /**
         * Runs the diff work at once on the calling thread.
         */
        public void executeDiffRunnable(Runnable runnable) {
            runnable.run();
        }
        
        public boolean isDirty() {
            return false;
        }
        
        public boolean isBuffer() {
            return false;
        }
    }

    /**
     * Each static getter returns the action registered in ProjectActionManager under a fixed name;
     * the constructor's picker and tool bar take their actions from these.
     */
    public static AbstractAction getNewMFileAction() {
        return ProjectActionManager.getActionByName("new_file");
    }
    
    public static AbstractAction getAddFolderAction() {
        return ProjectActionManager.getActionByName("add_folder");
    }

    public static AbstractAction getProjectSettingsAction() {
        return ProjectActionManager.getActionByName("settings");
    }
    
    public static AbstractAction getOpenAction() {
        return ProjectActionManager.getActionByName("open_project");
    }

    public static AbstractAction getFindInProjectAction() {
        return ProjectActionManager.getActionByName("find_in_project");
    }

    public static AbstractAction getRunMainAction() {
        return ProjectActionManager.getActionByName("run_main");
    }

    public static AbstractAction getSaveAsAction() {
        return ProjectActionManager.getActionByName("save_project_as");
    }

    /**
     * These are the same instances the comparator orders by position in the constructor.
     */
    public ExplorerTreeMenuSection getOpenMenuSection() {
        return fOpenMenuSection;
    }

    public ExplorerTreeMenuSection getAddMenuSection() {
        return fAddMenuSection;
    }

    public ExplorerTreeMenuSection getProjectMenuSection() {
        return fProjectMenuSection;
    }

    public ExplorerTreeMenuSection getDiffMenuSection() {
        return fDiffMenuSection;
    }

    public ExplorerTreeMenuSection getSearchMenuSection() {
        return fSearchMenuSection;
    }

    public ExplorerTreeMenuSection getRefreshMenuSection() {
        return fRefreshMenuSection;
    }

    public ExplorerTreeMenuSection getGenericMenuSection() {
        return fGenericMenuSection;
    }

    public Action getSelectedFilesDiffAction() {
        return fSelectedFilesDiffAction.getAction();
    }
    
    public JMenu getDiffToolMenu() {
        return fFileDiffToolMenu.getMenu();
    }

    public static AbstractAction getNewProjectAction() {
        return ProjectActionManager.getActionByName("new_project");
    }

    public static AbstractAction getNewModelAction() {
        return ProjectActionManager.getActionByName("new_model");
    }
    
    public static AbstractAction getCloseProjectAction() {
        return ProjectActionManager.getActionByName("close_project");
    }
    
    public static AbstractAction getSaveProjectAction() {
        return ProjectActionManager.getActionByName("save_project");
    }
    
    /**
     * Project actions are updated first, so the picker check reads current enabled values; the
     * picker is disabled only when all three of its actions are. Off the event dispatch thread the
     * whole update is posted there.
     */
    final void updateActions() {
        if (SwingUtilities.isEventDispatchThread()) {
            ProjectActionManager.updateActions();
            boolean enabled = false;
            for (AbstractAction action : fPickerActions) {
                if (action.isEnabled()) {
                    enabled = true;
                    break;
                }
            }
            fPicker.setEnabled(enabled);
            ProjectMRU.updateActions();
            fSelectedFilesDiffAction.updateActionStatus();
            fFileDiffToolMenu.updateActionStatus();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateActions();
                }
            });
        }
    }
    
}
