/*
 * Adds two entries beside Open on the file browser's context menu for M files, one for scripts and
 * one for functions. Both act on a single selected file and take the same path. Under MATLAB
 * Online they publish the file on a message channel; otherwise they open it as live code with the
 * desktop's main frame as parent. Visibility and enablement predicates use the detected M-file
 * type to decide which entry shows and whether it can be clicked.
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
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.util.Predicate;

import java.util.ResourceBundle;

public class OpenAsLiveCodeActionProvider implements ActionProvider {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    private static final ActionDefinition OPEN_AS_LIVE_CODE = new ActionDefinition("openAsLiveCode",
                                                                                   CoreMenuSection.OPEN.getSection(),
                                                                                   BUNDLE.getString("OpenAsLiveCode.MenuItem.Label"));
    private static final ActionDefinition OPEN_AS_LIVE_FUNCTION = new ActionDefinition("openAsLiveFunction",
                                                                                       CoreMenuSection.OPEN.getSection(),
                                                                                       BUNDLE.getString("OpenAsLiveFunction.MenuItem.Label"));
    /**
     * The entry must be non-null and not a folder, and its location string must be accepted by
     * MLFileUtils as an M file.
     */
    public boolean isApplicable(FileSystemEntry fileSystemEntry) {
        return fileSystemEntry != null && !fileSystemEntry.isFolder() && MLFileUtils.isMFile(fileSystemEntry.getLocation().toString());
    }

    public void configureActions(ActionRegistry registry) {
        configureOpenAsLiveCode(registry);
        configureOpenAsLiveFunction(registry);
    }

    /**
     * The script entry is shown only for script M files and enabled only when OpenAsLiveScript
     * accepts the file, so it can be visible yet disabled.
     */
    private void configureOpenAsLiveCode(ActionRegistry registry) {
        // Position the action relative to the Open menu item
        registry.setActionPosition(registry.getAction(CoreActionID.OPEN).getDefinition(), OPEN_AS_LIVE_CODE);
        ActionConfiguration actionConfiguration = registry.defineAction(OPEN_AS_LIVE_CODE);
        actionConfiguration.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput actionInput) {
                // Index 0 is the single file supplied under the explicit single-file selection
                // mode.
                FileSystemEntry file = actionInput.getSelection().get(0);
                // Under MATLAB Online the file goes to the message service instead of a local Live
                // Editor window.
                if (MatlabPlatformUtil.isMatlabOnline()) {
                    MessageServiceFactory.getMessageService().publish("/mlx/service/openAsLiveScript", file.getLocation().toFile());
                } else {
                    LiveEditorApplication.openAsLiveCode(MatlabDesktopServices.getDesktop().getMainFrame(), file.getLocation().toFile());
                }
                // Reports completion once the request has been published or the open call has
                // returned.
                return Status.COMPLETED;
            }
        });
        actionConfiguration.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            public boolean accept(ActionInput input) {
                // Reads the first selected entry and shows the item only when its detected type is
                // a script.
                FileSystemEntry file = input.getSelection().get(0);
                return MFileTypeFinder.findMFileType(file).equals(MFileType.SCRIPT);
            }
        });
        actionConfiguration.setEnabled(new Predicate<ActionInput>() {
            public boolean accept(ActionInput actionInput) {
                return OpenAsLiveScript.isApplicable(actionInput.getSelection().get(0));
            }
        });
    }

    /**
     * The function entry uses the same run path as the script entry. Both its visibility and its
     * enablement require the file to be detected as a function, so whenever it is shown it is also
     * enabled.
     */
    private void configureOpenAsLiveFunction(ActionRegistry registry) {
        // Position the action relative to the Open menu item
        registry.setActionPosition(registry.getAction(CoreActionID.OPEN).getDefinition(), OPEN_AS_LIVE_FUNCTION);
        ActionConfiguration actionConfiguration = registry.defineAction(OPEN_AS_LIVE_FUNCTION);
        actionConfiguration.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput actionInput) {
                FileSystemEntry file = actionInput.getSelection().get(0);
                if (MatlabPlatformUtil.isMatlabOnline()) {
                    // Publishes on the same channel and with the same payload as the script entry.
                    MessageServiceFactory.getMessageService().publish("/mlx/service/openAsLiveScript", file.getLocation().toFile());
                } else {
                    LiveEditorApplication.openAsLiveCode(MatlabDesktopServices.getDesktop().getMainFrame(), file.getLocation().toFile());
                }
                return Status.COMPLETED;
            }
        });
        actionConfiguration.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            public boolean accept(ActionInput input) {
                // Reads the first selected entry; the same type test is repeated below for
                // enablement.
                FileSystemEntry file = input.getSelection().get(0);
                return MFileTypeFinder.findMFileType(file).equals(MFileType.FUNCTION);
            }
        });
        actionConfiguration.setEnabled(new Predicate<ActionInput>() {
            public boolean accept(ActionInput input) {
                FileSystemEntry file = input.getSelection().get(0);
                return MFileTypeFinder.findMFileType(file).equals(MFileType.FUNCTION);
            }
        });
    }
}
