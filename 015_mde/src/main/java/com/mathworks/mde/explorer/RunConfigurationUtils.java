/*
 * Supplies the run-configuration menus for explorer documents and runs a chosen configuration. A
 * menu contributor reads the first document of its context. It adds an edit action to the edit
 * section and one checkbox item per run configuration to the main section, and sections are
 * ordered by their position in getSections. Picking an item, or running a file's default, records
 * that configuration as the file's most recent one, then performs the configuration action when a
 * PathChange prompt completes. The checked item follows isDefault, so the configuration run last
 * is the one checked the next time the menu is built.
 */
package com.mathworks.mde.explorer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.mde.editor.EditorSaveRunAndPublishUtils;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mlwidgets.explorer.actions.DynamicMenuContext;
import com.mathworks.mlwidgets.explorer.actions.DynamicMenuContributor;
import com.mathworks.mlwidgets.explorer.actions.DynamicMenuUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class RunConfigurationUtils
{
    private RunConfigurationUtils()
    {
    }

    /**
     * Constants for sections.
     */
    private static final MenuSection sMainSection = new MenuSection("mainRunConfigurationSection");  //NON-NLS
    private static final MenuSection sEditSection = new MenuSection("editRunConfigurationSection");  //NON-NLS

    static MenuSection[] getSections()
    {
        return new MenuSection[]{sMainSection, sEditSection};
    }

    static Comparator<MenuSection> getSectionComparator()
    {
        return new Comparator<MenuSection>() {
            public int compare(final MenuSection ms1, final MenuSection ms2)
            {
                // Sections sort by their index in getSections. Main against edit gives 0 - 1 = -1,
                // so main comes first, and a section not in that array has index -1 and sorts
                // before both.
                return Arrays.asList(getSections()).indexOf(ms1) - Arrays.asList(getSections()).indexOf(ms2);
            }
        };
    }

    static DynamicMenuContributor<Document> getMenuContributor()
    {
        return new DynamicMenuContributor<Document>() {
            public void contribute(final DynamicMenuContext<Document> context)
            {
                // Only the first document of the context is read, so the context must hold at
                // least one; the edit action is bound to that document's file.
                context.addAction(sEditSection, new EditConfigurationsAction(context.getContext()[0].getFile()));
                for (RunConfiguration runConfig : getConfigurations(context.getContext()[0])) {
                    context.addComponent(sMainSection, new RunMenuItem(runConfig));
                }
            }
        };
    }

    static PopupMenuCustomizer getPopupMenuCustomizer(final DocumentTable table)
    {
        return new PopupMenuCustomizer() {
            public void customize(JPopupMenu menu)
            {
                List<DynamicMenuContributor<Document>> contributors = new ArrayList<DynamicMenuContributor<Document>>();
                contributors.add(getMenuContributor());
                // The table's current selection becomes the menu context, so the contributor sees
                // the first selected document.
                DynamicMenuUtils.updateMenu(menu, contributors, table.getSelectedItems().toArray(new Document[table.getSelectedItems().size()]), getSectionComparator(), getSections());
            }
        };
    }

    static void runDefaultConfiguration(final File file)
    {
        RunConfiguration defaultConfig = (RunConfiguration) ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, RunConfiguration.TYPE, true, false);
        // run records the chosen configuration as most recent, so repeated default runs keep
        // picking it until another configuration is run.
        run(defaultConfig);
    }

    static void run(final RunConfiguration config)
    {
        // Recorded before the prompt is shown, so the file's most recent configuration changes
        // even though the action itself comes later in the callback.
        ConfigurationManager.getInstance().setMostRecentlyActionedConfigurationForFile(config);
        final File fileToRun = config.getAssociatedFile();
        new PathChange((Frame) SwingUtilities.windowForComponent(Explorer.getInstance()), Explorer.I18N_NAME, ExplorerResources.getString("msg.ToRun"), fileToRun.getAbsolutePath(), fileToRun, new CompletionObserver() {
            public void completed(final int result, final Object userData)
            {
                // The configuration action runs whatever result code the prompt reports, with the
                // explorer as the component argument.
                ConfigurationManager.getInstance().doConfigurationAction(config, Explorer.getInstance());
            }
        }, "matlab_env_csh");
    }

    private static List<RunConfiguration> getConfigurations(final Document doc)
    {
        final ConfigurationManager configManager = ConfigurationManager.getInstance();
        final List<RunConfiguration> configurations = new ArrayList<RunConfiguration>();
        configurations.addAll(configManager.getConfigurationsForFile(doc.getFile(), RunConfiguration.TYPE));
        // With no saved configurations, the file's default configuration is offered instead, so
        // the menu still gets one entry.
        if (configurations.isEmpty()) {
            configurations.add((RunConfiguration) configManager.getDefaultConfigurationForFile(doc.getFile(), RunConfiguration.TYPE, true));
        }
        return configurations;
    }

    private static class RunMenuItem extends MJCheckBoxMenuItem
    {
        RunMenuItem(final RunConfiguration configuration)
        {
            super(configuration.getName());
            // Checked when isDefault picks this configuration for its file.
            setSelected(isDefault(configuration));
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    run(configuration);
                }
            });
        }
    }

    private static class EditConfigurationsAction extends MJAbstractAction
    {
        /**
         * Kept so the configuration editor opens on the run configurations of the document the
         * menu was built for.
         */
        private final File fFile;

        EditConfigurationsAction(final File file)
        {
            super(ExplorerResources.getString("context.run.configurations.edit"));
            fFile = file;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            EditorSaveRunAndPublishUtils.showConfigurationEditor(fFile, RunConfiguration.TYPE);
        }
    }

    private static boolean isDefault(final RunConfiguration configuration)
    {
        final ConfigurationManager configManager = ConfigurationManager.getInstance();
        final RunConfiguration mostRecentConfig = (RunConfiguration) configManager.getMostRecentlyActionedConfigurationForFile(configuration.getAssociatedFile(), RunConfiguration.TYPE);
        final RunConfiguration defaultConfig = (RunConfiguration) configManager.getDefaultConfigurationForFile(configuration.getAssociatedFile(), RunConfiguration.TYPE, false);
        // True in three cases: it equals the most recently actioned configuration; nothing was
        // actioned and it equals the file's default; or the file has no saved configurations,
        // which is when getConfigurations offered the default alone, so that single item is
        // checked.
        return (mostRecentConfig != null && mostRecentConfig.equals(configuration)) || (mostRecentConfig == null && defaultConfig != null && defaultConfig.equals(configuration)) || configManager.getConfigurationsForFile(configuration.getAssociatedFile(), RunConfiguration.TYPE).isEmpty();
    }

}
