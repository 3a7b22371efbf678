/*
 * Builds two toolbar dropdown buttons: one for the current-folder view and one for the project
 * view. Each is a DropdownButton whose popup is filled by a Customizer whenever the button asks
 * its PopupMenuCustomizer to customize the popup. The shared constructor builds the button's
 * new-file submenu once and styles the button; the Customizer then rebuilds the rest of the menu
 * from the Explorer's current state. Both instances are created in the static initializer the
 * first time the class is loaded, so Explorer.getInstance() and its views must already exist by
 * then. Callers reach the Swing widget through the static getters and getComponent.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.ExplorerView;
import com.mathworks.mde.explorer.control.BuildController;
import com.mathworks.mde.explorer.control.DocumentMode;
import com.mathworks.mde.explorer.dialog.BuildConfigurationDialog;
import com.mathworks.mde.explorer.dialog.NewProjectDialog;
import com.mathworks.mde.explorer.util.MenuUtils;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingMode;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableColumn;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableModel;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class ActionButton
{
    /**
     * The Swing button handed out by getComponent; everything in its popup comes from the
     * Customizer passed to the constructor.
     */
    private final DropdownButton fComponent;

    /**
     * Fills one button's popup. It receives the button, so dialogs can be placed under it, and the
     * new-file submenu, which is built once per button and reused on every rebuild.
     */
    private static abstract interface Customizer
    {
        abstract void customize(JComponent button, JPopupMenu menu, MJMenu newFileMenu);
    }

    /**
     * Both singletons are assigned exactly once, in the static initializer below.
     */
    private static final ActionButton sCurrentFolderButton;
    private static final ActionButton sProjectButton;

    /**
     * Supplies tooltip and menu labels; a missing key makes getString throw
     * MissingResourceException at the point of use.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    private ActionButton(final ExplorerView view, final Customizer argCustomizer)
    {
        // The submenu's own action does nothing and only provides the label; its items come from
        // the loop below, taken from the view's context at construction time.
        final MJMenu newFileMenu = new MJMenu(new MJAbstractAction(sRes.getString("tooltip.newfile")) {
            public void actionPerformed(ActionEvent e)
            {
            }
        });
        for (Action action: MenuUtils.getNewFileOptions(view.getTable().getContext(), view)) {
            newFileMenu.add(action);
        }

        fComponent = new DropdownButton();
        // Only on Macintosh does the button get the extra margin; other platforms keep the
        // toolbar's default.
        if (PlatformInfo.isMacintosh()) {
            fComponent.setMargin(new Insets(5, 6, 6, 6));
        }
        fComponent.setIcon(DocumentIcon.ACTIONS.getIcon());
        // The disabled icon is derived from the look and feel, so it matches the greyed style of
        // other disabled controls.
        fComponent.setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(fComponent, DocumentIcon.ACTIONS.getIcon()));
        fComponent.setToolTipText(sRes.getString("tooltip.actions"));
        // Delegating here defers the menu contents until the popup is customized, so each opening
        // can reflect the current grouping, project and build state.
        fComponent.setPopupMenuCustomizer(new PopupMenuCustomizer()
        {
            public void customize(JPopupMenu menu)
            {
                argCustomizer.customize(fComponent, menu, newFileMenu);
            }
        });
        MJToolBar.configureButton(fComponent);
    }

    static {
        // The current-folder button is built first; it reads the grouping model again on each
        // rebuild instead of capturing it here.
        sCurrentFolderButton = new ActionButton(Explorer.getInstance().getCurrentDirectoryView(), new Customizer()
        {
            public void customize(final JComponent button, JPopupMenu menu, final MJMenu newFileMenu)
            {
                // Clearing first keeps repeated openings from piling up duplicate items, since the
                // same JPopupMenu is passed in each time.
                menu.removeAll();
                menu.add(new MJMenuItem(DocumentActions.NEW_FOLDER.getAction()));
                menu.add(newFileMenu);
                menu.addSeparator();
                final MJMenu reportsMenu = new MJMenu(ContextMenuSections.REPORTS.getSection().getName());
                for (Action reportsAction: DocumentActions.getActions(ContextMenuSections.REPORTS)) {
                    reportsMenu.add(reportsAction);
                }
                menu.add(reportsMenu);
                // The project-from-folder entry is added only when projects are enabled.
                if (DocumentMode.isProjectsEnabled()) {
                    menu.add(new MJMenuItem(DocumentActions.NEW_PROJECT_FROM_CWD.getAction()));
                }
                menu.add(DocumentActions.FIND_FILES.getAction());
                // The submit entry is added only when DocumentActionUtils reports the File
                // Exchange as available.
                if (DocumentActionUtils.isFileExchangeAvailable()) {
                    menu.add(DocumentActions.SUBMIT_CWD_TO_FILE_EXCHANGE.getAction());
                }

                menu.addSeparator();
                // The model is fetched on every rebuild, so the checked item and the ungroup state
                // match the table as it is now.
                final GroupingTableModel model = Explorer.getInstance().getCurrentDirectoryView().getTable().getGroupingModel();
                final List<GroupingTableColumn> allColumns = model.getAllColumns();
                final MJMenu groupByMenu = new MJMenu(ExplorerResources.getString("table.groupByMenu"));
                final MJAbstractAction ungroupAction = new MJAbstractAction(ExplorerResources.getString("table.stopGrouping"))
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        model.ungroup();
                    }
                };
                groupByMenu.add(ungroupAction);
                groupByMenu.addSeparator();
                // With no grouping mode set there is nothing to undo, so the stop-grouping entry
                // is shown but disabled.
                if (model.getGroupMode() == null) {
                    ungroupAction.setEnabled(false);
                }
                // Adds one checkbox per column per grouping mode. For example, two columns
                // offering two modes each give four items, and only the item equal to the model's
                // current mode is checked.
                for(final GroupingTableColumn<?> column: allColumns) {
                    for(final GroupingMode mode: column.getGroupingModes()) {
                        final MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(new MJAbstractAction(mode.getName())
                        {
                            public void actionPerformed(ActionEvent ae)
                            {
                                model.group(column, mode);
                            }
                        });
                        // The null check comes first because getGroupMode() returns null while the
                        // table is ungrouped.
                        if (model.getGroupMode() != null && model.getGroupMode().equals(mode)) {
                            item.setSelected(true);
                        }
                        groupByMenu.add(item);
                    }
                }
                menu.add(groupByMenu);

                // The last entry opens context help for this menu through MLHelpServices.
                menu.add(new MJAbstractAction(ExplorerResources.getString("csh.action"))
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        MLHelpServices.cshDisplayTopic(Explorer.getInstance(),
                                                       MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),
                                                       "matlab_env_filebrowser_actions");
                    }
                });
            }
        });

        sProjectButton = new ActionButton(Explorer.getInstance().getProjectView(), new Customizer()
        {
            public void customize(final JComponent button, JPopupMenu menu, final MJMenu newFileMenu)
            {
                // The project is read once per rebuild; null means no project is open, and every
                // enabled flag below follows from it.
                final Project currentProject = Explorer.getInstance().getCurrentProject();

                menu.removeAll();
                final MJMenuItem newProjectItem = new MJMenuItem(new MJAbstractAction(sRes.getString("tooltip.newproject"))
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The dialog is shown just below the button, at x 0 and y equal to the
                        // button's height.
                        new NewProjectDialog(Explorer.getInstance().getProjectContext()).show(button, 0, button.getHeight());
                    }
                });
                
                // The new-file submenu is shared across rebuilds, so its enabled state must be set
                // again on every opening.
                newFileMenu.setEnabled(currentProject != null);
                
                menu.add(newProjectItem);
                menu.add(newFileMenu);
                menu.add(DocumentActions.ADD_FILES_TO_PROJECT.getAction());
                menu.addSeparator();
                menu.add(DocumentActions.RUN_CURRENT_PROJECT.getAction());
                // The whole build section, including the separator, appears only when at least one
                // build target is available.
                if (BuildController.getAvailableTargets().size() > 0) {
                    menu.addSeparator();
                    final MJMenu buildConfigurationsMenu = new MJMenu(sRes.getString("context.build.select"));
                    // Without an open project the configuration submenu is still shown, but
                    // disabled and empty.
                    buildConfigurationsMenu.setEnabled(currentProject != null);
                    if (buildConfigurationsMenu.isEnabled()) {
                        // Configurations come grouped per product. A separator follows each group,
                        // so the edit entry ends up below a separator whenever at least one group
                        // exists.
                        for (List<BuildConfiguration> configs : BuildController.getOrInitConfigurationsByProduct(currentProject).values()) {
                            for (BuildConfiguration config : configs) {
                                final MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(new ChangeDefaultAction(currentProject, config));
                                // Only the project's current default configuration gets a check
                                // mark.
                                if (BuildController.getDefaultBuildConfiguration(currentProject).equals(config)) {
                                    item.setSelected(true);
                                }
                                buildConfigurationsMenu.add(item);
                            }
                            buildConfigurationsMenu.addSeparator();
                        }
                        buildConfigurationsMenu.add(new EditConfigurationsAction());
                    }
                    menu.add(buildConfigurationsMenu);
                    menu.add(DocumentActions.BUILD.getAction());
                    menu.add(DocumentActions.MAKE_INSTALLER.getAction());
                }
            }
        });
    }

    /**
     * A menu action labelled with the configuration's name. Choosing it makes that configuration
     * the project's default, so the next rebuild moves the check mark to it.
     */
    private static class ChangeDefaultAction extends MJAbstractAction
    {
        private final Project fProject;
        private final BuildConfiguration fConfiguration;

        ChangeDefaultAction(Project project, BuildConfiguration configuration)
        {
            super(configuration.getName());
            fProject = project;
            fConfiguration = configuration;
        }

        public void actionPerformed(ActionEvent event)
        {
            BuildController.setDefaultBuildConfiguration(fProject, fConfiguration);
        }
    }

    /**
     * Opens the shared build configuration dialog; the label comes from the same bundle as the
     * other menu entries.
     */
    private static class EditConfigurationsAction extends MJAbstractAction{
        EditConfigurationsAction()
        {
            super(sRes.getString("menu.configuration.edit"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            BuildConfigurationDialog.getInstance().setVisible(true);
        }
    }

    /**
     * Returns the instance built for the project view.
     */
    public static ActionButton getProjectButton()
    {
        return sProjectButton;
    }

    /**
     * Returns the instance built for the current-folder view.
     */
    public static ActionButton getCurrentFolderButton()
    {
        return sCurrentFolderButton;
    }

    /**
     * Returns the button itself, for callers to place in a toolbar.
     */
    public JComponent getComponent()
    {
        return fComponent;
    }
}
