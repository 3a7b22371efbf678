/*
 * Hooks run configurations into explorer actions for .m files that are not directories.
 * configureActions replaces the code of the core Run action so that each selected file runs its
 * most recent or default configuration. It also defines a placeholder action in the open menu
 * section whose component is a submenu filled by the RunConfigurationUtils contributor for a
 * single selection, and positions that placeholder relative to Run.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mlwidgets.explorer.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.actions.DynamicMenuContributor;
import com.mathworks.mlwidgets.explorer.actions.DynamicMenuUtils;
import com.mathworks.mwswing.MJMenu;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class RunConfigurationsActionProvider implements ActionProvider
{
    /**
     * The same definition is registered in the registry, returned by getMenuPlaceholder and used
     * when positioning against Run.
     */
    private static final ActionDefinition sRunConfigurationsPlaceholder = new ActionDefinition("runConfigurations", CoreMenuSection.OPEN.getSection(), "runConfigurations");  //NON-NLS

    public static ActionDefinition getMenuPlaceholder()
    {
        return sRunConfigurationsPlaceholder;
    }

    public boolean isApplicable(FileWithAttributes file)
    {
        // Accepts only files with the "m" extension; null and directories are excluded.
        return file != null && !file.isDirectory() && file.checkExtension("m");
    }

    public void configureActions(ActionRegistry actionRegistry)
    {
        // Replace existing Run action.
        actionRegistry.getAction(CoreActionID.RUN).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput input)
            {
                // Files are run one after another in selection order; the raw cast only retypes
                // the selection list.
                for (Document doc : (List<Document>) (List) input.getSelection()) {
                    RunConfigurationUtils.runDefaultConfiguration(doc.getFile());
                }
                // Completed is returned once each run has been started; the configuration action
                // itself happens in the PathChange completion callback.
                return Status.COMPLETED;
            }
        });

        // Placeholder for all run configurations menus.
        actionRegistry.defineAction(sRunConfigurationsPlaceholder).setMenuComponentProvider(SelectionMode.EXPLICIT_SINGLE_SELECTION, new ActionComponentProvider() {
            public JComponent getComponent(ActionInput input)
            {
                final MJMenu menu = new MJMenu(ExplorerResources.getString("context.run.configurations"));
                List<DynamicMenuContributor<Document>> contributors = new ArrayList<DynamicMenuContributor<Document>>();
                contributors.add(RunConfigurationUtils.getMenuContributor());
                // A fresh submenu is built on each request, so it reflects the configurations
                // saved at that moment.
                DynamicMenuUtils.updateMenu(menu, contributors, input.getSelectionArray(), RunConfigurationUtils.getSectionComparator(), RunConfigurationUtils.getSections());
                return menu;
            }
        });

        actionRegistry.setActionPosition(actionRegistry.getAction(CoreActionID.RUN).getDefinition(), sRunConfigurationsPlaceholder);
    }
}
