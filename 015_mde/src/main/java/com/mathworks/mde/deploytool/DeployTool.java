/*
 * Implements the Deployment Tool as a single desktop client panel that lets the user pick a
 * deployment project, shows it in tabs, and starts build and package runs for it. The panel has
 * three layouts (no project, loading and project), and each rebuild happens on the event dispatch
 * thread. Project files are loaded or created on a background thread that puts the panel in
 * loading mode, hands the result to invoke(Project) and then calls exitLoadingMode in a finally
 * block. fSuppressHistoryOpen and fProject are the shared state that keeps the recent-projects
 * box, the menus and the displayed project in step. Build and package runs go through
 * startAndShowProgress, and monitors attached before the run disable and later restore the actions
 * that could change the project.
 */
package com.mathworks.mde.deploytool;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.deploytool.engine.DeploymentProcess;
import com.mathworks.mde.deploytool.engine.DeploymentProcessMonitor;
import com.mathworks.matlab.api.deploytool.InvalidFormatException;
import com.mathworks.mde.deploytool.model.InvalidProjectException;
import com.mathworks.mde.deploytool.engine.SubProcessType;
import com.mathworks.mde.deploytool.model.UnavailableTargetException;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mde.deploytool.engine.DeploymentEngine;
import com.mathworks.mde.deploytool.filesetui.FileSetEditor;
import com.mathworks.mde.deploytool.filesetui.ReferenceOptionDialog;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.EntityDefinition;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.FileSetInstance;
import com.mathworks.mde.deploytool.model.PackageType;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mde.deploytool.model.SaveErrorHandler;
import com.mathworks.mde.deploytool.model.SpecialFile;
import com.mathworks.mde.deploytool.model.Target;
import com.mathworks.mde.deploytool.plaf.ActionMenuItemUI;
import com.mathworks.mde.deploytool.plaf.LightweightComboBoxUI;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mde.deploytool.settingsui.ProjectSettingsDialog;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.explorer.util.PrefUtils;
import com.mathworks.mde.explorer.util.WorkMonitor;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main class of the Deployment Tool.
 * This class manages the client, project loading, and user interface.
 */
public class DeployTool extends DTClientBase {

    /**
     * Holds the recent project Documents followed by one trailing String entry for browsing;
     * choosing an item opens a project through the item listener set up in the constructor.
     */
    private final JComboBox fHistory;
    private final DeploymentTabbedPane fTabs;
    private final JToolBar fToolBar;
    private final HyperlinkTextLabel fNoProjectLoadedLink;

    private final WorkMonitor fWorkMonitor;
    private final BusyAffordance fBusyAffordance;
    private final MJMenu fProjectMenu;
    private final MJMenuBar fMenuBar;

    /**
     * Groups every add-entity action so they can be enabled or disabled together;
     * updateProjectMenu replaces it with a fresh group each time it runs.
     */
    private ActionGroup fAddEntityActions;
    /**
     * The add-entity action that carries an icon, used in the toolbar dropdown; null when there is
     * no two-level file set or when its second-level entity count is fixed at exactly one.
     */
    private MJAbstractAction fAddEntityActionMenuAction;

    /**
     * While true, selection changes in fHistory do not open projects; it is set during
     * repopulation and while an open is in progress, and cleared later on the event dispatch
     * thread.
     */
    private boolean fSuppressHistoryOpen;
    /**
     * The dialog of the most recent build or package run, or null once disposed.
     */
    private BuildProgressDialog fProgressDialog;
    /**
     * The project shown in the tabs; null in no-project mode. It is assigned in setProject and
     * cleared when the client closes.
     */
    private Project fProject;

    /**
     * Set by the constructor itself as well as by getInstance, always under the class lock.
     */
    private static DeployTool sInstance;

    /**
     * Number of recent documents requested for fHistory; with the browse entry the box holds at
     * most 11 items.
     */
    private static final int HISTORY_BOX_LIMIT = 10;

    public static final String NAME = "Deploy Tool";
    public static final String TITLE = BuiltInResources.getString("title");

    static {
        // Installs the save error handler once, when the class is loaded and before any instance
        // exists.
        DeployTool.init();
    }

    /**
     * This is a constructor for the singleton class. To fetch the singleton,
     * use the getInstance method.
     */
    private DeployTool(final boolean openLastProject) {
        // Publishing the instance before the rest of construction means the getInstance(false)
        // call reached through invoke(lastActiveProject, true) returns this object instead of
        // building a second one; the class lock is reentrant for the same thread.
        synchronized (DeployTool.class) {
            DeployTool.sInstance = this;
        }

        setName(DeployTool.NAME);
        updateTitle();
        setShortTitle(BuiltInResources.getString("title"));
        setClientName(DeployTool.NAME);

        fWorkMonitor = new WorkMonitor();
        fTabs = new DeploymentTabbedPane();

        // The maximum height is pinned to the preferred height so the toolbar cannot stretch the
        // box vertically, and the minimum width is 0 so the box can shrink in a narrow client.
        fHistory = new JComboBox() {
            @Override
            public Dimension getMaximumSize() {
                return new Dimension((int)super.getMaximumSize().getWidth(), (int)this.getPreferredSize().getHeight());
            }

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, (int)super.getMinimumSize().getHeight());
            }
        };
        fHistory.setName("combobox.history");
        fHistory.setUI(new LightweightComboBoxUI());
        fHistory.setRenderer(new DocumentCellRenderer(BuiltInResources.getString("history.noselection.empty"),
                                                      BuiltInResources.getString("history.noselection.nonempty")));
        fHistory.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                // Events are ignored while suppressed or when the selection was cleared to null,
                // as switchToNoProjectMode does; setting the flag here keeps the further item
                // events fired during the open from starting more loads.
                if (!fSuppressHistoryOpen && (fHistory.getSelectedItem() != null)) {
                    fSuppressHistoryOpen = true;

                    // The only String item is the browse entry. After the browse dialog is
                    // started, a later task puts the selection back on the current project so the
                    // browse label does not stay selected, then re-enables opening.
                    if (fHistory.getSelectedItem() instanceof String) {
                        NewOrOpenDialog.browseForProject(DeployTool.this, new ParameterRunnable<File>() {
                            public void run(final File file) {
                                DeployTool.invoke(file);
                            }
                        });

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                reselectCurrentProject();
                                fSuppressHistoryOpen = false;
                            }
                        });
                    } else {
                        // A Document item opens its file; the suppress flag stays set until
                        // exitLoadingMode clears it when the load thread finishes, whether it
                        // succeeded or failed.
                        DeployTool.invoke(((Document)fHistory.getSelectedItem()).getFile());
                    }
                }
            }
        });
        populateHistoryBox();

        final String string = BuiltInResources.getString("link.noproject");
        // The link is placed in the layout only in no-project mode, and only when at least one
        // target exists.
        fNoProjectLoadedLink = new HyperlinkTextLabel(string, new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String target) {
                NewOrOpenDialog.invoke();
            }
        }, false, "link.noproject.innerComponent", string);
        fNoProjectLoadedLink.getComponent().setName("link.noproject");

        // Shown and animated only in loading mode; the other two layouts stop it.
        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32,
                                             BuiltInResources.getString("progress.loading"));

        final DropdownButton button = new DropdownButton();
        button.setIcon(DocumentIcon.ACTIONS.getIcon());
        button.setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(button, DocumentIcon.ACTIONS.getIcon()));
        button.setToolTipText(BuiltInResources.getString("tooltip.actions"));
        MJToolBar.configureButton(button);
        // Only the margins differ between platforms; the rest of the button setup is shared.
        if (PlatformInfo.isMacintosh()) {
            button.setMargin(new Insets(5, 6, 6, 6));
        } else {
            button.setMargin(new Insets(1, 4, 2, 4));
        }
        // The popup is emptied and rebuilt each time it opens, so its items follow the current
        // project. The add-entity item appears only when fAddEntityActionMenuAction exists, and
        // the separator after the special-file items appears only when at least one of them was
        // added.
        button.setPopupMenuCustomizer(new PopupMenuCustomizer() {
            public void customize(final JPopupMenu menu) {
                menu.removeAll();

                DeployTool.addToActionMenu(menu, DeployToolActions.NEW.getAction());
                DeployTool.addToActionMenu(menu, DeployToolActions.OPEN.getAction());
                menu.addSeparator();
                DeployTool.addToActionMenu(menu, DeployToolActions.RENAME_PROJECT.getAction());
                menu.addSeparator();
                
                if (fAddEntityActionMenuAction != null) {
                    DeployTool.addToActionMenu(menu, fAddEntityActionMenuAction);
                    menu.addSeparator();
                }
                
                if (addSpecialFileOptions(menu) > 0) {
                    menu.addSeparator();
                }
                
                DeployTool.addToActionMenu(menu, DeployToolActions.BUILD.getAction());
                DeployTool.addToActionMenu(menu, DeployToolActions.PACKAGE.getAction());
                menu.addSeparator();
                DeployTool.addToActionMenu(menu, DeployToolActions.SETTINGS.getAction());
                menu.addSeparator();
                DeployTool.addToActionMenu(menu, DeployToolActions.HELP.getAction());
            }
        });

        // This one toolbar instance, holding the actions button and the history box, is reused in
        // all three layouts.
        fToolBar = ToolbarCustomizationUtils.register(button, fHistory);
        fToolBar.setFloatable(false);

        // The overridden setBackground substitutes the toolbar colour in any case; fToolBar is
        // non-null from here on.
        setBackground(fToolBar.getBackground());

        //This call will take care of adding the toolbar and label.
        switchToNoProjectMode();

        // The cursor follows the work monitor, so tasks started through monitor() show a wait
        // cursor until they finish or are cancelled.
        fWorkMonitor.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                if (fWorkMonitor.shouldUseWaitCursor()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // Repopulating the box drops its selection, so the current project is selected again right
        // after.
        ProjectManager.addRecentProjectListListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                populateHistoryBox();
                reselectCurrentProject();
            }
        });

        PrefUtils.manageTextColor(this);
        PrefUtils.manageBackgroundColor(this);
        PrefUtils.manageFonts(this);

        // The menu bar holds only the Project menu. With no project loaded getHierarchicalFileSet
        // returns null, so the menu starts out with just the rename, settings, build and package
        // items.
        fMenuBar = new MJMenuBar();
        fMenuBar.setName("deploytool.menubar");
        fProjectMenu = new com.mathworks.mwswing.MJMenu(BuiltInResources.getString("menu.project"));
        fProjectMenu.setName("menu.project");
        fMenuBar.add(fProjectMenu);
        updateProjectMenu();
        setMenuBar(fMenuBar);

        //disable all desktop entry points into the client when there are no targets to be shown.
        DeployToolActions.NEW.setEnabled(!PluginManager.getTargets().isEmpty());
        DeployToolActions.OPEN.setEnabled(!PluginManager.getTargets().isEmpty());
        DeployToolActions.HELP.setEnabled(!PluginManager.getTargets().isEmpty());
        // With no plugin targets there is nothing to create or open, so the history box is
        // disabled along with the entry actions.
        fHistory.setEnabled(!PluginManager.getTargets().isEmpty());

        // add Drag-n-Drop support
        DataTransferSupport.installDropToOpenSupport(this);

        // Reopening the last project uses failSilently, so a missing or unreadable file neither
        // shows an error nor is dropped from the recent list.
        if (openLastProject && !PluginManager.getTargets().isEmpty()) {
            final File lastActiveProject = new File(DeployToolPrefs.LAST_OPEN_FILE.get());
            DeployTool.invoke(lastActiveProject, true);
        }

        // Closing the client closes the project and its settings dialog and clears fProject;
        // because fProject is null afterwards, setProject does not skip the same project when it
        // is opened again.
        MatlabDesktopServices.getDesktop().addClientListener(this, new DTClientAdapter() {
            public void clientClosing(final DTClientEvent event) {
                if (fProject != null) {
                    ProjectSettingsDialog.close();
                    ProjectManager.close(fProject);
                    fProject = null;
                }
                switchToNoProjectMode();
            }
        });
    }

    /**
     * For each special file of the target's "fileset.package" definition, adds one action to the
     * popup. The action removes the file's configured location if the package file set already
     * contains it; otherwise it switches to the Package tab and opens a ReferenceOptionDialog to
     * add it. It returns the number of actions added, one per special file, or 0 with no project.
     * Example: two special files with one already packaged give one remove action, one add action
     * and a return value of 2.
     */
    private int addSpecialFileOptions(final JPopupMenu menu) {
       final Project project = fProject;
       if (project != null) {
           final Configuration configuration = project.getConfiguration();
           // The definition is read from the target and the matching instance from the
           // configuration, under the same "fileset.package" key.
           final FileSetDefinition fileSet = fProject.getConfiguration().getTarget().getFileSet("fileset.package");
           final FileSetInstance packageInstance = project.getConfiguration().getFileSet("fileset.package");
           int specialFileCount = 0;
           
           for (final SpecialFile file : fileSet.getSpecialFiles()) {
               specialFileCount++;
               if (packageInstance.getFiles().contains(configuration.getSpecialFileLocation(file))) {
                   final String label = MessageFormat.format(BuiltInResources.getString("link.remove"), file.getName());
                   final MJAbstractAction action = new MJAbstractAction(label) {
                       public void actionPerformed(final ActionEvent event) {
                           // Removes only this special file's location, leaving the rest of the
                           // package file set as it is.
                           packageInstance.remove(Arrays.asList(configuration.getSpecialFileLocation(file)));
                       }
                   };
                   action.setComponentName("remove." + file.getKey());
                   addToActionMenu(menu, action);
               } else {
                   final String label = MessageFormat.format(BuiltInResources.getString("link.add"), file.getName());
                   final MJAbstractAction action = new MJAbstractAction(label) {
                       public void actionPerformed(final ActionEvent event) {
                           final FileSetEditor fileSetEditor = fTabs.getFileSetEditor("fileset.package");
                           fTabs.activatePackageTab();
                           ReferenceOptionDialog.show(file, configuration, fileSetEditor, file.getLocationPreferencePanelName());
                       }
                   };
                   action.setComponentName("add." + file.getKey());
                   addToActionMenu(menu, action);
               }
           }
           return specialFileCount;
       }
       return 0;
   }

    /**
     * Gets the full list of FileSetEditors in the current project.
     *
     * @return The full list of FileSetEditors in the current project.
     */
    public List<FileSetEditor> getFileSetEditors() {
        // Returns one editor per file-set definition of the target, in the target's order. It must
        // only be called while a project is loaded, because fProject is dereferenced directly.
        final List<FileSetEditor> list = new ArrayList<FileSetEditor>();
        for (final FileSetDefinition fileSet : fProject.getConfiguration().getTarget().getFileSets()) {
            list.add(fTabs.getFileSetEditor(fileSet.getKey()));
        }
        return list;
    }

    /**
     * Before fToolBar is assigned during construction the given colour is used; after that the
     * argument is ignored and the toolbar's colour is applied, so preference-driven colour changes
     * still leave the panel matching its toolbar.
     */
    @Override
    public void setBackground(final Color bg) {
        //Deploytool's background must match its toolbar.
        super.setBackground((fToolBar == null) ? bg : fToolBar.getBackground());
    }

    /**
     * A file set is considered hierarchical if it has exactly two levels of entities.
     *
     * @return The hierarchical file set in the current project, or null if there is none.
     */
    public FileSetDefinition getHierarchicalFileSet() {
        if (fProject == null) {
            return null;
        }

        // The first two-level file set in the target's order wins; any later two-level file set is
        // ignored.
        for (final FileSetDefinition fileSet : fProject.getConfiguration().getTarget().getFileSets()) {
            if (fileSet.getHierarchyLevels() == 2) {
                return fileSet;
            }
        }

        return null;
    }

    /**
     * Adds a new entity to the hierarchical file set of the current project.
     */
    public void addNewEntity() {
        // Precondition: a two-level file set exists. The assert only checks this when assertions
        // are enabled.
        final FileSetDefinition hierarchicalFileSet = getHierarchicalFileSet();
        assert hierarchicalFileSet != null;
        fTabs.getFileSetEditor(hierarchicalFileSet.getKey()).addNewEntity(true);
    }

    /**
     * Force the editor's WorkMonitor to wait on a process
     *
     * @param status The status to monitor
     */
    public void monitor(final Status status) {
        // The task ends when the status completes or is cancelled, and through the work monitor's
        // change listener this restores the default cursor.
        final WorkMonitor.Task task = fWorkMonitor.startTask("", true);

        status.addCompletionOrCancellationRunnable(new Runnable() {
            public void run() {
                task.finished();
            }
        });
    }

    /**
     * Disables the project-only actions, clears the history selection (which the item listener
     * ignores) and lays out the toolbar across columns 2 to 3 of row 2. The link goes in column 3
     * of row 4, and the last row absorbs extra height.
     */
    private void switchToNoProjectMode() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                DeployToolActions.RENAME_PROJECT.setEnabled(false);
                DeployToolActions.BUILD.setEnabled(false);
                DeployToolActions.PACKAGE.setEnabled(false);
                DeployToolActions.SETTINGS.setEnabled(false);

                fHistory.setSelectedItem(null);

                DeployTool.this.removeAll();

                DeployTool.this.setLayout(new FormLayout("2dlu, 2dlu, fill:d:grow, 2dlu", "2dlu, p, 2dlu, p, 3dlu:grow"));

                final CellConstraints constraints = new CellConstraints();
                DeployTool.this.add(fToolBar, constraints.xyw(2, 2, 2));
                //only add this label if there are targets to create projects for
                if (!PluginManager.getTargets().isEmpty()) {
                    DeployTool.this.add(fNoProjectLoadedLink.getComponent(), constraints.xy(3, 4));
                }
                fBusyAffordance.stop();
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Puts the toolbar on top and the busy indicator in the growing middle row. The bottom row is
     * as tall as the toolbar's preferred height, in pixels, measured at the time this runs.
     */
    private void switchToLoadingProjectMode() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                DeployToolActions.RENAME_PROJECT.setEnabled(false);
                DeployToolActions.BUILD.setEnabled(false);
                DeployToolActions.PACKAGE.setEnabled(false);
                DeployToolActions.SETTINGS.setEnabled(false);

                DeployTool.this.removeAll();

                DeployTool.this.setLayout(new FormLayout("2dlu, fill:d:grow, 2dlu",
                                                         "2dlu, p, 2dlu, fill:d:grow, 4dlu, " + fToolBar.getPreferredSize().getHeight() + "px"));

                final CellConstraints constraints = new CellConstraints();
                DeployTool.this.add(fToolBar, constraints.xy(2, 2));
                DeployTool.this.add(fBusyAffordance.getComponent(), constraints.xy(2, 4));
                fBusyAffordance.start();
                revalidate();
                repaint();
            }
        });
    }

    /**
     * The tabs span all three columns of row 4, so they reach the panel edges, while the toolbar
     * sits in the inset middle column of row 2.
     */
    private void switchToProjectMode() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                DeployToolActions.RENAME_PROJECT.setEnabled(true);
                DeployToolActions.BUILD.setEnabled(true);
                DeployToolActions.PACKAGE.setEnabled(true);
                DeployToolActions.SETTINGS.setEnabled(true);

                DeployTool.this.removeAll();
                DeployTool.this.setLayout(new FormLayout("2dlu, fill:d:grow, 2dlu", "2dlu, p, 2dlu, fill:d:grow"));

                final CellConstraints constraints = new CellConstraints();
                DeployTool.this.add(fTabs.getComponent(), constraints.xyw(1, 4, 3));
                DeployTool.this.add(fToolBar, constraints.xy(2, 2));
                fBusyAffordance.stop();
                DeployTool.this.revalidate();
                DeployTool.this.repaint();
            }
        });
    }

    /**
     * Sets the title of the client to the default client title.
     */
    public void updateTitle() {
        // The title is always the default one and does not include the project name.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                setTitle(BuiltInResources.getString("title"));
            }
        });
    }

    /**
     * Rebuilds the Project menu and the add-entity actions for the current project, and must run
     * after fProject is set because it reads it through getHierarchicalFileSet and getProject.
     */
    private void updateProjectMenu() {
        fAddEntityActions = new ActionGroup();
        fAddEntityActionMenuAction = null;

        MJAbstractAction addEntityMenuItem = null;
        Action renameEntityAction = null;

        final FileSetDefinition hierarchicalFileSet = getHierarchicalFileSet();
        if (hierarchicalFileSet != null) {
            // Takes the first child of the first root-level entity as the entity type that users
            // add; this relies on the file set having two hierarchy levels.
            final EntityDefinition secondLevelEntity =
                hierarchicalFileSet.getRootLevelEntities().get(0).getChildren().get(0);

            // Add actions exist only when the count is not fixed at exactly one. Example: min 1
            // and max 1 give no add actions, while min 0 and max 5 give both.
            if ((secondLevelEntity.getMinCount() != 1) || (secondLevelEntity.getMaxCount() != 1)) {
                // Two actions are made: this one with an icon for the toolbar popup and a plain
                // one for the menu bar. Both join fAddEntityActions so they are always enabled
                // together.
                fAddEntityActionMenuAction = new MJAbstractAction(MessageFormat.format(BuiltInResources.getString("action.addEntity"),
                                                                                       secondLevelEntity.getName()),
                                                                  DocumentIcon.ADD_CLASS.getIcon()) {
                    public void actionPerformed(final ActionEvent event) {
                        addNewEntity();
                    }
                };
                
                addEntityMenuItem = new MJAbstractAction(MessageFormat.format(BuiltInResources.getString("action.addEntity"),
                                                                              secondLevelEntity.getName())) {
                    public void actionPerformed(final ActionEvent event) {
                        addNewEntity();
                    }
                };

                fAddEntityActions.add(fAddEntityActionMenuAction);
                fAddEntityActions.add(addEntityMenuItem);
            }

            renameEntityAction = fTabs.getFileSetEditor(hierarchicalFileSet.getKey()).getRenameEntityAction();

            // With a finite maximum, the add actions are enabled only while the first root entity
            // has fewer children than the maximum. Example: with max 3, three children disable
            // them, and removing one re-enables them on the next property change of the file set.
            if (secondLevelEntity.getMaxCount() < Integer.MAX_VALUE) {
                final FileSetInstance instance = getProject().getConfiguration().getFileSet(hierarchicalFileSet.getKey());
                final EntityInstance root = instance.getRootEntities().get(0);

                instance.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(final PropertyChangeEvent event) {
                        fAddEntityActions.setEnabled(instance.getChildren(root).size() < secondLevelEntity.getMaxCount());
                    }
                });

                fAddEntityActions.setEnabled(instance.getChildren(root).size() < secondLevelEntity.getMaxCount());
            }
        }

        // The menu is rebuilt from scratch in a fixed order: add entity, rename entity, rename
        // project, settings, then build and package.
        fProjectMenu.removeAll();

        if (addEntityMenuItem != null) {
            fProjectMenu.add(addEntityMenuItem).setName("menuitem.addentity");
        }

        if (renameEntityAction != null) {
            fProjectMenu.add(renameEntityAction).setName("menuitem.rename.entity");
        }

        fProjectMenu.add(DeployToolActions.RENAME_PROJECT.getAction()).setName("menuitem.rename.project");
        fProjectMenu.addSeparator();
        fProjectMenu.add(DeployToolActions.SETTINGS.getAction()).setName("menuitem.settings");
        fProjectMenu.addSeparator();
        fProjectMenu.add(DeployToolActions.BUILD.getAction()).setName("menuitem.build");
        fProjectMenu.add(DeployToolActions.PACKAGE.getAction()).setName("menuitem.package");

        // Reapplies the menu bar after its contents have changed.
        setMenuBar(fMenuBar);
    }

    /**
     * Display the given project in the GUI.
     */
    private void setProject(final Project project) {
        // Does nothing if the same project, by equals, is already shown. Otherwise it closes the
        // previous project and settings dialog, switches the layout, assigns fProject, fills the
        // tabs and selects the project's Document in the history box; that selection reaches the
        // item listener, which opens nothing only while fSuppressHistoryOpen is set.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (project.equals(fProject)) {
                    return;
                }

                if (fProject != null) {
                    ProjectSettingsDialog.close();
                    ProjectManager.close(fProject);
                }

                switchToProjectMode();

                fProject = project;
                fTabs.setConfiguration(project);
                fHistory.setSelectedItem(project.getDocument());

                // The constructor reads this preference to reopen the project on the next start.
                DeployToolPrefs.LAST_OPEN_FILE.set(fProject.getFile().getAbsolutePath());

                // Start on the build tab for the newly shown project.
                fTabs.activateBuildTab();

                // Runs last because it depends on fProject and on the tabs configured above.
                updateProjectMenu();
            }
        });
    }

    /**
     * Reselects the current project in the combo box. This is useful if the project somehow got deselected.
     */
    private void reselectCurrentProject() {
        // Matches by file rather than by object, since populateHistoryBox fills the box with new
        // Document items. If no entry matches, the selection is left as it is; with no project the
        // selection is cleared.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fProject != null) {
                    for (int ii = 0; ii < fHistory.getItemCount(); ii++) {
                        if (fHistory.getItemAt(ii) instanceof Document &&
                            ((Document)fHistory.getItemAt(ii)).getFile().equals(fProject.getFile())) {
                            fHistory.setSelectedIndex(ii);
                            return;
                        }
                    }

                } else {
                    fHistory.setSelectedItem(null);
                }
            }
        });
    }

    /**
     * Return the Project currently being shown in the UI
     *
     * @return The current project, or null if the UI is not currently showing one
     */
    public Project getProject() {
        return fProject;
    }

    /**
     * Returns the shared instance of the deployment tool. Any method that touches the singleton
     * must synchronize on the class.
     *
     * @return the singleton object sInstance
     */
    public static synchronized DeployTool getInstance() {
        // This form reopens the last project when it creates the instance.
        return getInstance(true);
    }

    /**
     * Returns the shared instance of the deployment tool. Any method that touches the singleton
     * must synchronize on the class.
     *
     * @return the singleton object sInstance
     */
    public static synchronized DeployTool getInstance(final boolean openLastProject) {
        // openLastProject only has an effect on the call that creates the instance; later calls
        // return the existing one and ignore it.
        if (sInstance == null) {
            sInstance = new DeployTool(openLastProject);
        }
        return sInstance;
    }

    private void disposeBuildProgressDialog() {
        // Close the progress dialog of the previous build, if any.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fProgressDialog != null) {
                    fProgressDialog.setVisible(false);
                    fProgressDialog.dispose();
                    fProgressDialog = null;
                }
            }
        });
    }

    /**
     * Shows the given project in this instance of the deployment tool.
     *
     * @param project   The project to show
     */
    public static void invoke(final Project project) {
        // The history box is refreshed first so that the project's Document is present when
        // setProject selects it. getInstance(false) never reopens the last project as a side
        // effect.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                getInstance(false).disposeBuildProgressDialog();
                getInstance(false).populateHistoryBox();
                getInstance(false).setProject(project);
            }
        });
    }

    /**
     * Opens with error messages enabled.
     */
    public static void invoke(final String path) {
        invoke(new File(path));
    }

    /**
     * Creates a project for the given target in the given file and opens it in this
     * instance of the deployment tool.
     *
     * @param file     The file of the new project
     * @param target   The target of the new project
     */
    public static void createAndInvoke(final File file, final Target target) {
        // Creates the project on a background thread after preparing the UI on the calling side. A
        // null result from ProjectManager.create marks the attempt as failed, and the finally
        // block always takes the panel out of loading mode, including when an unchecked exception
        // is thrown.
        getInstance(false).disposeBuildProgressDialog();
        showClient();
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                getInstance(false).switchToLoadingProjectMode();
                boolean failed = false;
                try {
                    // Creates any missing parent folders; the file is added to the recent list
                    // before the project is created.
                    file.getParentFile().mkdirs();
                    ProjectManager.addRecentProject(file);
                    final Project project = ProjectManager.create(file, target);

                    if (project != null) {
                        invoke(project);
                    } else {
                        failed = true;
                    }
                } finally {
                    getInstance(false).exitLoadingMode(failed);
                }
            }
        });
        thread.setName("DeployTool project creation for " + file);
        thread.start();
    }

    /**
     * Opens the given project file in this instance of the deployment tool.
     *
     * @param file   The file to load
     */
    public static void invoke(final File file) {
        // Opens with error messages enabled.
        invoke(file, false);
    }

    /**
     * Opens the given project file in this instance of the deployment tool.
     *
     * @param projectFile    The file to load
     * @param failSilently   Whether to suppress error messages if loading fails
     */
    public static void invoke(final File projectFile, final boolean failSilently) {
        // Loads the file on a background thread. A missing file fails before loading mode starts;
        // unless failSilently, it is also dropped from the recent list and an error is shown.
        // Format and target errors are logged and shown only when not silent, and every outcome
        // ends in exitLoadingMode.
        getInstance(false).disposeBuildProgressDialog();

        showClient();

        final Thread thread = new Thread(new Runnable() {

            public void run() {
                boolean failed = false;
                try {
                    if (!projectFile.exists()) {
                        if (!failSilently) {
                            ProjectManager.removeRecentProject(projectFile);
                            showErrorMessageLater("error.nonexistent", "error.nonexistent.title", projectFile.getName());
                        }
                        failed = true;
                        // Returning inside the try still runs the finally block, so
                        // exitLoadingMode(true) restores the previous layout and clears the
                        // suppress flag.
                        return;
                    }

                    getInstance(false).switchToLoadingProjectMode();
                    final Project project = ProjectManager.load(projectFile, true);
                    // The file is added to the recent list only after it loaded without a format
                    // or target error.
                    ProjectManager.addRecentProject(projectFile);
                    DeployTool.invoke(project);
                } catch (InvalidFormatException ex) {
                    failed = true;
                    if (!failSilently) {
                        Log.logException(ex);
                        showErrorMessageLater("error.badproject", "error.badproject.title", projectFile.getName());
                    }
                } catch (UnavailableTargetException ex) {
                    failed = true;
                    if (!failSilently) {
                        Log.logException(ex);
                        showErrorMessageLater("error.badtarget", "error.badtarget.title", projectFile.getName());
                    }
                } finally {
                    getInstance(false).exitLoadingMode(failed);
                }
            }
        });

        thread.setName("DeployTool load for " + projectFile.getName());
        thread.start();
    }

    /**
     * After a failure it restores project mode if a project is still shown, or no-project mode
     * otherwise, and reselects that project's history entry. After a success it leaves the layout
     * alone because setProject already switched it. In both cases it clears the suppress flag.
     */
    private void exitLoadingMode(final boolean failed) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (failed) {
                    if (getProject() != null) {
                        switchToProjectMode();
                    } else {
                        switchToNoProjectMode();
                    }

                    reselectCurrentProject();
                }

                fSuppressHistoryOpen = false;
            }
        });
    }

    /**
     * Brings Deployment Tool to the front.
     */
    private static void showClient() {
        // Shows the client if the desktop already holds it; otherwise adds it, passing a null
        // location when hadClient reports it was there before and a new DTLocation from "EE" when
        // it never was.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final Desktop desktop = MatlabDesktopServices.getDesktop();
                if (desktop.hasClient(TITLE)) {
                    MatlabDesktopServices.getDesktop().showClient(TITLE);
                } else {
                    final DTLocation location = desktop.hadClient(TITLE) ? null : DTLocation.create("EE");
                    desktop.addClient(DeployTool.getInstance(false), TITLE, true, location, true);
                }
            }
        });
    }

    /**
     * Perform static initialization
     */
    static void init() {
        // Save failures are logged and reported in a dialog that names the configuration, on the
        // main desktop frame; the dialog is shown on the event dispatch thread whichever thread
        // reports the failure.
        ProjectManager.setSaveErrorHandler(new SaveErrorHandler() {
            public void saveFailed(final Project project, final IOException ex) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        Log.logException(ex);

                        MJOptionPane.showMessageDialog(MLDesktop.getInstance().getMainFrame(),
                                                       MessageFormat.format(BuiltInResources.getString("error.savefailed"),
                                                                            project.getConfiguration().getName()),
                                                       BuiltInResources.getString("error.savefailed.title"),
                                                       JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        });
    }

    /**
     * removeAllItems and addItem fire item events, so opening is suppressed during the rebuild.
     * The flag is cleared in a later task so events already queued by the rebuild still see it.
     * The browse entry always goes last.
     */
    private void populateHistoryBox() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Suppress opening projects while the box is being repopulated.
                fSuppressHistoryOpen = true;
                fHistory.removeAllItems();
                for (final Document document : ProjectManager.getRecentProjectDocuments(HISTORY_BOX_LIMIT)) {
                    fHistory.addItem(document);
                }
                fHistory.addItem(BuiltInResources.getString("button.browse"));
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fSuppressHistoryOpen = false;
                    }
                });
            }
        });
    }

    /**
     * Gives the item the action-menu look, and falls back to the action's button-only icon when
     * the item has no icon of its own.
     */
    private static void addToActionMenu(final JPopupMenu menu, final MJAbstractAction action) {
        final JMenuItem item = menu.add(action);
        item.setUI(new ActionMenuItemUI());
        if (item.getIcon() == null) {
            item.setIcon(action.getButtonOnlyIcon());
        }
    }

    /**
     * Does nothing without a project; the rename dialog is anchored to the toolbar.
     */
    public void renameProject() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fProject == null) {
                    return;
                }

                RenameDialog.invoke(fProject, fToolBar);
            }
        });
    }

    /**
     * Shows the exception's own message, parented to this panel.
     */
    private void displayValidationError(final InvalidProjectException x) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(DeployTool.this,
                                               x.getMessage(),
                                               BuiltInResources.getString("validation.error.title"),
                                               JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * The project is copied into a local so the null check and the build refer to the same
     * project. If the engine rejects the project, only the validation dialog is shown and nothing
     * runs. Both monitors are attached before startAndShowProgress starts the process, so no
     * events are missed.
     */
    public void startBuild() {
        final Project project = fProject;
        if (project == null) {
            return;
        }

        try {
            final DeploymentProcess process = DeploymentEngine.createBuildProcess(project);

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    ProjectManager.waitForSave(project);
                    // Only builds refresh the package size estimate; startPackage does not attach
                    // this monitor.
                    updatePackageSizeWhenFinished(process);
                    disableChangeActionsWhileRunning(process);
                    startAndShowProgress(process);
                }
            });
        } catch (final InvalidProjectException x) {
            displayValidationError(x);
        }
    }

    /**
     * Waits for a pending save on the calling thread, then does all dialog work on the event
     * dispatch thread, where it reads fProject again.
     */
    public void startPackage() {
        final Project project = fProject;
        if (project == null) {
            return;
        }

        ProjectManager.waitForSave(project);

        MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                final Configuration config = fProject.getConfiguration();

                final List<PackageType> options = config.getTarget().getSupportedPackageTypes(fProject);

                assert !options.isEmpty();

                File file;
                PackageType type;

                // Under functional testing, present dialog without separate file and file filter options.
                if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {

                    // Test path: a null result means cancel, and more than one file is rejected.
                    // The type is chosen by a case-insensitive extension match, and when several
                    // types match the last one wins. Example: a file named out.ZIP matches a type
                    // whose extension is .zip.
                    final File[] files = DeployToolTestUtils.showSimpleFileChooser();
                    if (files == null) {
                        return;
                    }

                    if (files.length != 1) {
                        throw new IllegalStateException("Only one file can be chosen here");
                    }
                    file = files[0];

                    type = null;
                    for (final PackageType t : options) {
                        if (file.getName().toLowerCase(Locale.ENGLISH)
                                        .endsWith(t.getExtension().toLowerCase(Locale.ENGLISH))) {
                            type = t;
                        }
                    }

                    if (type == null) {
                        throw new IllegalStateException("Extension must match a supported package type");
                    }

                    // Not under functional testing, present normal dialog.
                } else {
                    // Starts in the preferred location or the MATLAB current folder and preselects
                    // the preferred type or else the first supported one, suggesting the
                    // configuration name plus "_pkg". That type's filter is added first; because
                    // the accept-all filter is turned off, the chosen filter is always a
                    // PackageType, which makes the cast below valid.
                    final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                    final File preferred = config.getPreferredPackageLocation();
                    final File location = preferred != null ? preferred : new File(MatlabPath.getCWD());
                    final PackageType preferredType = config.getPreferredPackageType();
                    type = preferredType != null ? preferredType : options.iterator().next();
                    final File suggestedTarget = new File(location, config.getName() + "_pkg");

                    chooser.setCurrentDirectory(location);
                    chooser.setSelectedFile(suggestedTarget);
                    chooser.setDialogTitle(BuiltInResources.getString("package.choose.title"));
                    chooser.setAcceptAllFileFilterUsed(false);
                    chooser.addChoosableFileFilter(type);
                    for (final PackageType t : options) {
                        if (!t.equals(type)) {
                            chooser.addChoosableFileFilter(t);
                        }
                    }
                    chooser.showSaveDialog(DeployTool.this);

                    // Cancelling the dialog leaves both values null, so the method returns before
                    // anything is saved or started.
                    if (chooser.getState() != JFileChooser.APPROVE_OPTION) {
                        file = null;
                        type = null;
                    } else {
                        file = chooser.getSelectedFile();
                        type = (PackageType)chooser.getFileFilter();
                    }
                }

                /*
                 *  Files must be set and type must be set since they are not nullable.
                 */
                if ((file == null) || (type == null)) {
                    return;
                }

                // Ensure that file type matches the suggested extension.
                if (!file.getName().toLowerCase(Locale.ENGLISH)
                    .endsWith(type.getExtension().toLowerCase(Locale.ENGLISH)))
                {
                    file = new File(file.getParentFile(), file.getName()
                                                          + type.getExtension());
                }

                // Remembered so the next package dialog starts in this folder with this type
                // selected.
                config.setPreferredPackageLocation(file.getParentFile());
                config.setPreferredPackageType(type);


                try {
                    // The predicate shows a yes/no warning and returns true only for Yes. It is
                    // parented to the progress dialog while that dialog is showing, and to this
                    // panel otherwise.
                    final DeploymentProcess process = DeploymentEngine
                                                        .createPackageProcess(fProject,
                                                                              type, file,
                                                                              new Predicate<Project>() {

                                                                                  public boolean accept(final Project proj) {
                                                                                      final int choice =
                                                                                          MJOptionPane
                                                                                              .showConfirmDialog(
                                                                                                                 (fProgressDialog == null || !fProgressDialog
                                                                                                                                             .isShowing()) ? DeployTool.this
                                                                                                                                                          : fProgressDialog,
                                                                                                                 BuiltInResources
                                                                                                                     .getString("build.outdated.prompt"),
                                                                                                                 BuiltInResources
                                                                                                                     .getString("build.outdated.title"),
                                                                                                                 JOptionPane.YES_NO_OPTION,
                                                                                                                 JOptionPane.WARNING_MESSAGE);
                                                                                      return choice == JOptionPane.YES_OPTION;
                                                                                  }
                                                                              });

                    // Waits for any save again before the process is started.
                    ProjectManager.waitForSave(fProject);
                    disableChangeActionsWhileRunning(process);
                    startAndShowProgress(process);
                } catch (final InvalidProjectException x) {
                    displayValidationError(x);
                }
            }
        });
    }

    /**
     * Disposes any earlier dialog, shows a new one for this process, and only then starts the
     * process, so the dialog and the monitors attached by the callers are in place first.
     */
    private void startAndShowProgress(final DeploymentProcess process) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Only the latest progress dialog is kept open.
                if (fProgressDialog != null) {
                    fProgressDialog.setVisible(false);
                    fProgressDialog.dispose();
                }

                fProgressDialog = new BuildProgressDialog(process);
                fProgressDialog.show();
                process.start();
            }
        });
    }

    /**
     * Shows an error message later on the event dispatch thread.
     *
     * @param key      resource key of the message
     * @param titleKey resource key of the dialog title
     * @param params   parameters of the message
     */
    private static void showErrorMessageLater(final String key, final String titleKey, final String... params) {
        // The message is filled from params with MessageFormat. Once the dialog has been shown,
        // the current project is selected again because the history box may still point at the
        // entry that failed; the lock matches the one used by getInstance.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(MLDesktop.getInstance().getMainFrame(),
                                               MessageFormat.format(BuiltInResources.getString(key), (Object[])params),
                                               BuiltInResources.getString(titleKey),
                                               JOptionPane.ERROR_MESSAGE);
                /*
                 * The combo box may no longer show the current project,
                 * so reselect it.
                 */
                synchronized (DeployTool.class) {
                    if (sInstance != null) {
                        sInstance.reselectCurrentProject();
                    }
                }
            }
        });
    }

    /**
     * Reacts only to the end of the run: failure and cancellation both go through finished, which
     * removes this monitor and refreshes the package tab's size estimate on the event dispatch
     * thread.
     */
    private void updatePackageSizeWhenFinished(final DeploymentProcess process) {
        process.addMonitor(new DeploymentProcessMonitor() {
            public void subProcessStarted(final SubProcessType type) { }

            public void commandStarted(final String command) { }

            public void commandOutput(final String line) { }

            public void commandError(final String errLine) { }

            public void failed() {
                finished();
            }

            public void canceled() {
                finished();
            }

            public void finished() {
                process.removeMonitor(this);
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fTabs.getFileSetEditor("fileset.package").updateSizeEstimate();
                    }
                });
            }
        });
    }

    /**
     * At the first subprocess start, records the enabled state of the five listed actions and of
     * the add-entity group, then disables them. When the run ends it restores exactly those
     * states, so an action that was disabled beforehand stays disabled. SETTINGS is not in the
     * list. Example: RENAME_PROJECT enabled and NEW disabled before a run end up enabled and
     * disabled again afterwards.
     */
    public void disableChangeActionsWhileRunning(final DeploymentProcess process) {
        final DeployToolActions[] actions = new DeployToolActions[] {
            DeployToolActions.NEW,
            DeployToolActions.OPEN,
            DeployToolActions.BUILD,
            DeployToolActions.PACKAGE,
            DeployToolActions.RENAME_PROJECT
        };

        process.addMonitor(new DeploymentProcessMonitor() {
            // Stays null until the first subprocess starts, which makes it a once-only flag for
            // capturing states.
            private boolean[] iPriorStates;
            private boolean iPriorAddEntityState;

            public void commandStarted(final String command) { }

            public void commandOutput(final String line) { }

            public void commandError(final String errLine) { }

            public void failed() {
                finished();
            }

            public void canceled() {
                finished();
            }

            public void subProcessStarted(final SubProcessType type) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        //Only needs to be performed once.
                        if (iPriorStates == null) {
                            // Records whether any add-entity action was enabled, and restores that
                            // one value for the whole group later.
                            iPriorAddEntityState = fAddEntityActions.isAnyEnabled();
                            fAddEntityActions.setEnabled(false);

                            iPriorStates = new boolean[actions.length];
                            for (int ii = 0; ii < actions.length; ii++) {
                                iPriorStates[ii] = actions[ii].isEnabled();
                                actions[ii].setEnabled(false);
                            }
                        }
                    }
                });
            }

            public void finished() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // If no subprocess ever started, no states were captured and the listed
                        // actions and the add-entity actions are left as they are.
                        if (iPriorStates != null) {
                            for (int ii = 0; ii < actions.length; ii++) {
                                actions[ii].setEnabled(iPriorStates[ii]);
                            }
                            fAddEntityActions.setEnabled(iPriorAddEntityState);
                        }
                    }
                });
                // The monitor is removed at once on the reporting thread, while the state restore
                // is queued for the event dispatch thread.
                process.removeMonitor(this);
            }
        });
    }
}
