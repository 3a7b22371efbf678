/*
 * Static helpers that save an editor's file and then run or publish it through a stored file
 * configuration, or that open the shared configuration editor window. An action first needs the
 * editor to negotiate its save and the file to be MATLAB code. The chosen configuration is then
 * recorded as the most recently used, a PathChange is created for the file, and
 * ConfigurationManager performs the action only in that PathChange's completion callback. The
 * configuration editor window is a single static instance, created lazily and dropped when its
 * frame closes. The first fetch also registers a desktop-close hook that persists configurations
 * and a debug observer that turns the window's action button on and off.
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

public class EditorSaveRunAndPublishUtils {

    /**
     * Help topic prefix handed to PathChange.
     */
    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";

    /**
     * Shared window; null before first use and again after its frame closes, so the next request
     * builds a fresh one.
     */
    private static ConfigurationEditor sConfigurationEditor;

    /**
     * Becomes false once prime has run, so the close and debug hooks are registered once even if
     * the window is rebuilt many times.
     */
    private static boolean sNeedToPrime = true;

    private EditorSaveRunAndPublishUtils() {
    }

    public static void saveFileAndDoConfigurationAction(Editor editor,
                                                        AbstractFileConfiguration configuration,
                                                        AbstractFileConfiguration.Type<?> actionType,
                                                        @Nullable MatlabExecutionErrorHandler errorHandler) {
        // Short-circuit order matters: if the save is declined nothing else happens, and the
        // extension check, which can show an error dialog, runs only on a saved editor.
        if (editor.negotiateSave() && !showErrorIfFileIsNotActionable(editor, actionType)) {
            // The cast needs a file-backed storage location.
            FileStorageLocation fileStorageLocation = (FileStorageLocation) editor.getStorageLocation();
            if (configuration == null) {
                // With no explicit configuration, the one last actioned for this file and action
                // type is reused, or a default when there is none.
                configuration = ConfigurationManager.getInstance().
                        getMostRecentlyActionedConfigurationForFileOrDefault(fileStorageLocation.getFile(), actionType);
            }
            doConfigurationActionAfterPromptingAboutPath(configuration, editor.getComponent(), errorHandler);
        }
    }

    public static void showConfigurationEditor(Editor editor, AbstractFileConfiguration.Type<?> type) {
        // Validate.isTrue throws IllegalArgumentException here, before any save prompt is shown.
        Validate.isTrue(editor.isBuffer() || (editor.getStorageLocation() instanceof FileStorageLocation),
                "The editor must be backed by a file: " + editor.getStorageLocation());
        if (editor.negotiateSave() && !showErrorIfFileIsNotActionable(editor, type)) {
            showConfigurationEditor(((FileStorageLocation) editor.getStorageLocation()).getFile(), type);
        }
    }

    public static void showConfigurationEditor(File file, AbstractFileConfiguration.Type<?> type) {
        ConfigurationEditor configurationEditor = getConfigurationEditor();
        configurationEditor.showConfigurationsForFile(file, type);
        // Making the frame visible and bringing it to the front reuses an already open window
        // instead of opening a second one.
        configurationEditor.getFrame().setVisible(true);
        configurationEditor.getFrame().toFront();
    }

    /**
     * Shows an error message if the given editor is not backed by a file with a
     * MATLAB runnable extension.
     *
     * @param editor the <code>Editor</code> to check
     * @param type   the configuration type
     * @return <code>true</code> if an error message was shown; <code>false</code>
     * otherwise.
     */
    public static boolean showErrorIfFileIsNotActionable(Editor editor, AbstractFileConfiguration.Type<?> type) {
        // Only the MATLAB code check decides the result; type only selects the wording of the
        // error message.
        boolean isNotActionableFile = !MatlabPluginUtils.isMatlabCodeFile(editor);
        if (isNotActionableFile) {
            DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(editor.getComponent()),
                    ConfigurationUiUtils.getIncorrectExtensionErrorMessage(type));
        }
        return isNotActionableFile;
    }

    private static void doConfigurationActionAfterPromptingAboutPath(AbstractFileConfiguration configuration,
                                                                    final Component component) {
        doConfigurationActionAfterPromptingAboutPath(configuration, component, null);
    }


    private static void doConfigurationActionAfterPromptingAboutPath(AbstractFileConfiguration configuration,
                                                                    final Component component,
                                                                    final @Nullable MatlabExecutionErrorHandler errorHandler) {
        // Copied into a final local so the anonymous observer can capture it.
        final AbstractFileConfiguration fileConfiguration = configuration;
        // Recorded up front, before the path dialog has finished.
        ConfigurationManager.getInstance().setMostRecentlyActionedConfigurationForFile(fileConfiguration);
        CompletionObserver completionObserver = new CompletionObserver() {
            // The int and object passed on completion are ignored, so every completion runs the
            // action.
            public void completed(int i, Object o) {
                ConfigurationManager.getInstance().doConfigurationAction(fileConfiguration, component, errorHandler);
            }
        };
        File associatedFile = fileConfiguration.getAssociatedFile();
        new PathChange(EditorUiUtils.getParentFrame(component),  EditorUtils.EDITOR_TITLE, getPathChangeWindowTitleType(configuration),
                associatedFile.getAbsolutePath(), associatedFile, completionObserver, PATH_DIALOG_HELP_PREFIX);
    }

    private static ConfigurationEditor getConfigurationEditor() {
        if (sConfigurationEditor == null) {
            sConfigurationEditor = new ConfigurationEditor(new ActionRequestListener() {
                public void actionRequested(AbstractFileConfiguration configuration, Component parent) {
                    doConfigurationActionAfterPromptingAboutPath(configuration, parent);
                }
            });
            // Disable actions while in debug mode.
            sConfigurationEditor.setActionButtonEnabled(!EditorStartup.getInDebugMode());
            sConfigurationEditor.getFrame().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent we) {
                    // Dropping the reference on close makes getConfigurationEditor build a new
                    // window next time instead of reusing a closed frame.
                    sConfigurationEditor = null;
                }
            });
        }
        if (sNeedToPrime) {
            prime();
        }
        return sConfigurationEditor;
    }

    private static int getPathChangeWindowTitleType(AbstractFileConfiguration configuration) {
        // Run, and any type other than publish, map to 0 and publish maps to 1; a publish
        // configuration, for example, gives title type 1.
        int titleType = 0;

        if (configuration.getType().equals(RunConfiguration.TYPE)) {
            titleType = 0;
        }else if (configuration.getType().equals(PublishConfiguration.TYPE)) {
            titleType = 1;
        }
        return titleType;
    }

    private static void registerForMatlabDesktopCloseEvent() {
        MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
            public boolean canClose() {
                return true;
            }

            public void close() {
                // Persists all configurations when the desktop closes; canClose always returns
                // true, so this closer never blocks shutdown.
                ConfigurationManager.getInstance().persist(true);
            }
        });
    }

    private static void registerMatlabDebugAdapter() {
        EditorStartup.addDebugObserver(new MatlabDebugAdapter() {
            public void doDebugMode(boolean debugMode) {
                // The observer outlives any one window, so it checks for a live window before
                // updating it.
                if (sConfigurationEditor != null) {
                    // If we are in debug mode, disable actions.
                    sConfigurationEditor.setActionButtonEnabled(!debugMode);
                }
            }
        });
    }

    private static void prime() {
        // Guards the single registration; the only caller checks sNeedToPrime first.
        assert sNeedToPrime;
        registerForMatlabDesktopCloseEvent();
        registerMatlabDebugAdapter();
        sNeedToPrime = false;
    }
}
