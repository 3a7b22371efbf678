/*
 * Static helpers that save an editor's file and then run, publish, or edit a run/publish
 * configuration for it. Actions come from saveFileAndDoConfigurationAction or from the
 * configuration editor's action button, and both go through
 * doConfigurationActionAfterPromptingAboutPath. That method records the configuration as most
 * recent and performs it from a PathChange completion callback. One ConfigurationEditor is shared
 * through a static field and dropped when its window closes. The first fetch registers, once, a
 * desktop-close hook that persists configurations and a debug observer that disables the action
 * button while debugging.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.configeditor.ui.ActionRequestListener;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationEditor;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationUiUtils;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.DTWindowCloser;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities functions for Editor Save/Run/Publish functionality
 */
public class EditorSaveRunAndPublishUtils {

    // Context sensitive help prefix for the path change dialog
    // (com.mathworks.mlwidgets.dialog.PathChange).
    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";

    /**
     * Shared configuration editor. It is null until first requested and reset to null when its
     * frame closes, so the next request builds a fresh one.
     */
    private static ConfigurationEditor sConfigurationEditor = null;

    /**
     * Stays true until prime runs, so the close and debug hooks are registered only once even when
     * the editor is recreated.
     */
    private static boolean sNeedToPrime = true;

    private EditorSaveRunAndPublishUtils() { /* empty */ }

    // The config can be null.  If null, find the most-recently run/edited configuration for the file
    // that the user may have last viewed in a config dialog not tied to this editor.
    public static void saveFileAndDoConfigurationAction(final Editor editor,
                                                        final AbstractFileConfiguration config,
                                                        final AbstractFileConfiguration.Type<?> configType,
                                                        @Nullable final MatlabExecutionErrorHandler errorHandler) {

        // Captured before negotiateSave because saving may change which file the editor holds. It
        // stays null when no config is given, which makes didFileChange true below.
        File fileForConfig = null;
        if (config != null) {
            fileForConfig = new File(config.getAssociatedPathAndFileName());
        }

        final boolean isSaved = editor.negotiateSave();
        if (isSaved) {
            if (!showErrorIfFileIsNotActionable(editor, configType)) {
                // Get the filename here rather than at the beginning of this method in case the
                // Filename was changed in the negotiateSave().
                final FileStorageLocation fsl = (FileStorageLocation) editor.getStorageLocation();
                // File.equals(null) is false, so a missing config always counts as a change.
                // Example: a config for a.m, with the editor saved as b.m, leads to a lookup of
                // b.m's most recent or default configuration.
                final boolean didFileChange = !fsl.getFile().equals(fileForConfig);

                final AbstractFileConfiguration configToUse;
                if (config != null && !didFileChange) {
                    // Use the passed-in configuration as the most-recently actioned configuration
                    // only if the file didn't change.
                    configToUse = config;
                } else {
                    // The file changed, or a config wasn't passed in - so try to find the
                    // configuration actioned most recently for the new file.
                    configToUse = ConfigurationManager.getInstance()
                                                      .getMostRecentlyActionedConfigurationForFileOrDefault(fsl.getFile(),
                                                                                                            configType);
                }
                // Reached only after a successful save and a passing MATLAB-file check. A declined
                // save ends silently; a non-code file ends with an error dialog.
                doConfigurationActionAfterPromptingAboutPath(configToUse, editor.getComponent(), errorHandler);
            }
        }
    }

    /**
     * Validate throws IllegalArgumentException unless the editor is a buffer or file-backed. After
     * saving, the cast below expects a FileStorageLocation.
     */
    public static void showConfigurationEditor(final Editor editor,
                                               final AbstractFileConfiguration.Type<?> configType) {
        Validate.isTrue(editor.isBuffer() || editor.getStorageLocation() instanceof FileStorageLocation,
                "The editor must be backed by a file: " + editor.getStorageLocation());
        final boolean isSaved = editor.negotiateSave();
        if (isSaved) {
            if (!showErrorIfFileIsNotActionable(editor, configType)) {
                showConfigurationEditor(((FileStorageLocation) editor.getStorageLocation()).getFile(),
                                        configType);
            }
        }
    }

    /**
     * Fetches or lazily creates the shared editor, loads the file's configurations of the given
     * type, then shows the frame and brings it to the front.
     */
    public static void showConfigurationEditor(final File file,
                                               final AbstractFileConfiguration.Type<?> configType) {
        final ConfigurationEditor configEditor = getConfigurationEditor();
        configEditor.showConfigurationsForFile(file, configType);
        configEditor.getFrame().setVisible(true);
        configEditor.getFrame().toFront();
    }

    /**
     * @return true if there is an error, false if there isn't.
     */
    public static boolean showErrorIfFileIsNotActionable(final Editor editor,
                                                         final AbstractFileConfiguration.Type<?> configType) {
        // Returns true when the error dialog was shown; callers continue only on false.
        final boolean fileIsNotActionable = !(MatlabPluginUtils.isMatlabCodeFile(editor));
        if (fileIsNotActionable) {
            DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(editor.getComponent()),
                                           ConfigurationUiUtils.getIncorrectExtensionErrorMessage(configType));
        }
        return fileIsNotActionable;
    }

    /**
     * Overload without an error handler, used by the configuration editor's action button.
     */
    private static void doConfigurationActionAfterPromptingAboutPath(final AbstractFileConfiguration config,
                                                                     final Component parent) {
        doConfigurationActionAfterPromptingAboutPath(config, parent, null);
    }


    private static void doConfigurationActionAfterPromptingAboutPath(final AbstractFileConfiguration config,
                                                                     final Component parent,
                                                                     @Nullable final MatlabExecutionErrorHandler errorHandler) {
        // Recorded before the path dialog opens, so later lookups for this file return this
        // configuration.
        ConfigurationManager.getInstance().setMostRecentlyActionedConfigurationForFile(config);
        // The actual run or publish is deferred to the PathChange completion callback, which
        // carries the parent and error handler through.
        final CompletionObserver completionObserver = new CompletionObserver() {
            @Override
            public void completed(int actionID, Object actionData) {
                ConfigurationManager.getInstance().doConfigurationAction(config, parent, errorHandler);
            }
        };
        final File associatedFile = config.getAssociatedFile();
        new PathChange(EditorUiUtils.getParentFrame(parent),
                       EditorUtils.EDITOR_TITLE,
                       getPathChangeWindowTitleType(config),
                       associatedFile.getAbsolutePath(),
                       associatedFile,
                       completionObserver,
                       PATH_DIALOG_HELP_PREFIX);
    }

    /**
     * The listener routes action-button presses through the same path prompt as the editor
     * commands. The button starts disabled if the editor is already in debug mode.
     */
    private static ConfigurationEditor getConfigurationEditor() {
        if (sConfigurationEditor == null) {
            sConfigurationEditor = new ConfigurationEditor(new ActionRequestListener() {
                @Override
                public void actionRequested(AbstractFileConfiguration config, Component parent) {
                    doConfigurationActionAfterPromptingAboutPath(config, parent);
                }
            });
            sConfigurationEditor.setActionButtonEnabled(!EditorStartup.getInDebugMode());
            sConfigurationEditor.getFrame().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(final WindowEvent ev) {
                    // Clearing the field forces a new editor on the next request; the debug
                    // observer checks for null for this reason.
                    sConfigurationEditor = null;
                }
            });
        }
        // Checked on every call, but prime clears the flag, so the hooks are registered only on
        // the first fetch.
        if (sNeedToPrime) {
            prime();
        }

        return sConfigurationEditor;
    }

    /**
     * Returns 1 for publish configurations and 0 for run configurations or any other type. The
     * value is passed to PathChange as its title type.
     */
    private static int getPathChangeWindowTitleType(AbstractFileConfiguration config) {
        int pathChangeTitleType = 0;
        if (config.getType().equals(RunConfiguration.TYPE)) {
            pathChangeTitleType = 0;
        } else if (config.getType().equals(PublishConfiguration.TYPE)) {
            pathChangeTitleType = 1;
        }
        return pathChangeTitleType;
    }

    /**
     * The closer never blocks desktop shutdown. On close it saves all configurations through
     * persist(true).
     */
    private static void registerForMatlabDesktopCloseEvent() {
        MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
            @Override
            public boolean canClose() {
                return true;
            }

            @Override
            public void close() {
                ConfigurationManager.getInstance().persist(true);
            }
        });
    }

    /**
     * Keeps the action button of a live editor in step with debug state. It does nothing when no
     * editor exists.
     */
    private static void registerMatlabDebugAdapter() {
        EditorStartup.addDebugObserver(new MatlabDebugAdapter() {
            @Override
            public void doDebugMode(boolean debugging) {
                if (sConfigurationEditor != null) {
                    sConfigurationEditor.setActionButtonEnabled(!debugging);
                }
            }
        });
    }

    /**
     * The assertion documents that prime runs once; getConfigurationEditor guards the call with
     * sNeedToPrime.
     */
    private static void prime() {
        assert sNeedToPrime;
        registerForMatlabDesktopCloseEvent();
        registerMatlabDebugAdapter();
        sNeedToPrime = false;
    }

}
