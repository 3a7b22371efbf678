/*
 * Adds an "open as live code" entry to the file browser menus for MATLAB code files. isApplicable
 * limits it to single non-folder m-files outside MATLAB Online when rich scripts are enabled.
 * configureActions places the entry next to the core OPEN action and runs
 * LiveEditorApplication.openAsLiveCode on the selected file, parented to the desktop main frame.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.Predicate;

import java.util.ResourceBundle;

/**
 * Action provider that defines the open-as-live-code action
 */
public class OpenAsLiveCodeActionProvider implements ActionProvider {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * The definition is shared by configureActions for both positioning and registration, so it is
     * built once from the bundle label.
     */
    private static final ActionDefinition OPEN_AS_LIVE_CODE = new ActionDefinition("openAsLiveCode", CoreMenuSection.OPEN.getSection(), BUNDLE.getString("OpenAsLiveCode.MenuItem.Label"));

    @Override
    public boolean isApplicable(FileSystemEntry fileSystemEntry) {
        // MATLAB Online is checked first and never offers the action, whatever the file.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        } else {
            // The null and folder checks come before getLocation, so a missing entry or a folder
            // returns false without reaching the m-file test.
            return MlxFileUtils.isRichScriptEnabled() && fileSystemEntry != null
                    && !fileSystemEntry.isFolder() && MLFileUtils.isMFile(fileSystemEntry.getLocation().toString());
        }
    }

    @Override
    public void configureActions(ActionRegistry actionRegistry) {
        // Positions the new action relative to the OPEN action's definition, which must already be
        // registered.
        actionRegistry.setActionPosition(actionRegistry.getAction(CoreActionID.OPEN).getDefinition(), OPEN_AS_LIVE_CODE);
        ActionConfiguration actionConfiguration = actionRegistry.defineAction(OPEN_AS_LIVE_CODE);
        actionConfiguration.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput actionInput) {
                // EXPLICIT_SINGLE_FILE_SELECTION means exactly one entry is selected, so index 0
                // is the target.
                FileSystemEntry selected = (FileSystemEntry) actionInput.getSelection().get(0);
                LiveEditorApplication.openAsLiveCode(MatlabDesktopServices.getDesktop().getMainFrame(), selected.getLocation().toFile());
                return Status.COMPLETED;
            }
        });

        // The entry always appears on the context menu; whether it can be used depends only on the
        // enabled predicate below.
        actionConfiguration.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput actionInput) {
                return true;
            }
        });
        // Enabled state comes from OpenAsLiveScript.isApplicable for the first selected entry, not
        // from this class's isApplicable.
        actionConfiguration.setEnabled(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput actionInput) {
                return OpenAsLiveScript.isApplicable((FileSystemEntry) actionInput.getSelection().get(0));
            }
        });

    }
}
