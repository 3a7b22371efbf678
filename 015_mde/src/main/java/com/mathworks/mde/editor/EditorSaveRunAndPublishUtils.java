/*
 * Saves an editor file before running or publishing it through a run or publish configuration, and
 * shows a shared configuration editor window. Both public entry points first negotiate a save and
 * refuse non-M-code files with an error dialog. The action path then picks a configuration (the
 * one passed in, else the file's most recently used one or a default) and sends it through a
 * path-change prompt that performs the action afterwards. The configuration editor is one static
 * instance, built lazily and cleared when its frame closes. The first time it is obtained, prime
 * registers a desktop-close hook that persists configurations and a debug observer that toggles
 * its action button.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.configeditor.ui.ActionRequestListener;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationEditor;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationUiUtils;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;

public class EditorSaveRunAndPublishUtils {

    /**
     * Help prefix handed to every PathChange prompt built here.
     */
    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";

    /**
     * Null until first requested and again after its frame closes; the debug observer checks it
     * for null before using it.
     */
    private static ConfigurationEditor sConfigurationEditor = null;
    /**
     * True until prime has run once; prime is not repeated when the editor is rebuilt, so the
     * desktop-close and debug hooks are registered a single time.
     */
    private static boolean sNeedToPrime = true;

    private EditorSaveRunAndPublishUtils() {
    }

    /**
     * Attempt to save the file if there are unsaved changes, and then perform the action described by the
     * given configuration if saving the file succeeded or if no save was necessary.
     */
    public static void saveFileAndDoConfigurationAction(EditorView view,
                                                        AbstractFileConfiguration configuration,
                                                        AbstractFileConfiguration.Type<?> configurationType,
                                                        Component parent) {
        // Only checked when assertions are enabled; the rest of the method assumes MATLAB is
        // running.
        assert EditorUtils.isMatlabAvailable();
        // Nothing happens unless negotiateSave reports true, meaning the file was saved or needed
        // no save.
        if (view.negotiateSave()) {
            // Non-M-code files stop here with an error dialog, before any configuration is looked
            // up or recorded as most recent.
            if (showErrorIfFileIsNotActionable(view, null, configurationType)) {
                return;
            }
            // A null configuration means the caller wants the file's last used configuration of
            // this type, or the default for it.
            if (configuration == null) {
                final ConfigurationManager cManager = ConfigurationManager.getInstance();
                configuration = cManager.getMostRecentlyActionedConfigurationForFileOrDefault(view.getBackingFile().toFile(),
                                                                                              configurationType);
            }
            doConfigurationActionAfterPromptingAboutPath(configuration, parent);
        }
    }

    /**
     * Attempt to save the file if there are unsaved changes, and then show the configuration editor if saving the file
     * succeeded or if no save was necessary.
     */
    public static void showConfigurationEditor(EditorView view, AbstractFileConfiguration.Type<?> startingTab) {
        if (view.negotiateSave() && !showErrorIfFileIsNotActionable(view, null, startingTab)) {
            showConfigurationEditor(view.getBackingFile().toFile(), startingTab);
        }
    }

    /**
     * Overload for callers that already have a file; it gets or builds the shared editor, focuses
     * the file on the given tab, then shows the frame and raises it.
     */
    public static void showConfigurationEditor(File fileToFocusInEditor, AbstractFileConfiguration.Type<?> startingTab) {
        ConfigurationEditor configurationEditor = getConfigurationEditor();
        configurationEditor.showConfigurationsForFile(fileToFocusInEditor, startingTab);
        configurationEditor.getFrame().setVisible(true);
        configurationEditor.getFrame().toFront();
    }

    /**
     * Returns true when the pane does not hold M code, telling the caller to stop; the lower-cased
     * action name for the type fills the message's placeholder.
     */
    private static boolean showErrorIfFileIsNotActionable(EditorView view,
                                                          Component parentComponent,
                                                          AbstractFileConfiguration.Type<?> configurationType) {
        final boolean fileIsNotActionable = !SyntaxTextPaneUtilities.isMCode(view.getSyntaxTextPane());
        if (fileIsNotActionable) {
            final String lowercaseVerb = ConfigurationUiUtils.getActionName(configurationType).toLowerCase();
            DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(parentComponent),
                                           MessageFormat.format(EditorUtils.lookup("configuration.action.saveAs.error"),
                                                                lowercaseVerb));
        }
        return fileIsNotActionable;
    }

    /**
     * The configuration is recorded as most recent before the prompt, so it is remembered even if
     * the action never runs afterwards.
     */
    private static void doConfigurationActionAfterPromptingAboutPath(final AbstractFileConfiguration configuration,
                                                                     final Component parent) {
        ConfigurationManager.getInstance().setMostRecentlyActionedConfigurationForFile(configuration);
        // The action is deferred into this observer; it runs whenever PathChange calls completed,
        // and the code and arg it receives are ignored.
        CompletionObserver observer = new CompletionObserver() {
            public void completed(int code, Object arg) {
                ConfigurationManager.getInstance().doConfigurationAction(configuration, parent);
            }
        };
        // The associated file is passed both as its absolute path string and as the File itself.
        final File associatedFile = configuration.getAssociatedFile();
        new PathChange(EditorUiUtils.getParentFrame(parent),
                       EditorUtils.EDITOR_TITLE,
                       getPathChangeWindowTitle(configuration),
                       associatedFile.getAbsolutePath(),
                       associatedFile,
                       observer,
                       PATH_DIALOG_HELP_PREFIX);
    }

    /**
     * Builds the editor on first use; action requests from inside it take the same path-prompt
     * route as actions started from an editor view.
     */
    private static ConfigurationEditor getConfigurationEditor() {
        if (sConfigurationEditor == null) {
            sConfigurationEditor = new ConfigurationEditor(new ActionRequestListener() {
                public void actionRequested(AbstractFileConfiguration configuration, Component parentComponent) {
                    doConfigurationActionAfterPromptingAboutPath(configuration, parentComponent);
                }
            });

            // Actions are disabled while MATLAB is in debug mode
            sConfigurationEditor.setActionButtonEnabled(!EditorStartup.getInDebugMode());

            // Clearing the static field on close makes the next call build a fresh editor instead
            // of reusing a closed frame.
            sConfigurationEditor.getFrame().addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    sConfigurationEditor = null;
                }
            });
        }
        // Tested on every call but true only before the first prime, so hooks are added once per
        // class load.
        if (sNeedToPrime) {
            prime();
        }
        return sConfigurationEditor;
    }

    /**
     * Types other than run and publish get an empty string as the title.
     */
    private static String getPathChangeWindowTitle(AbstractFileConfiguration configuration) {
        String typeName = "";
        if (configuration.getType().equals(RunConfiguration.TYPE)) {
            typeName = EditorUtils.lookup("msg.ToRun");
        } else if (configuration.getType().equals(PublishConfiguration.TYPE)) {
            typeName = EditorUtils.lookup("msg.ToPublish");
        }
        return typeName;
    }

    /**
     * canClose always returns true, so this closer never blocks desktop shutdown; it only persists
     * configurations with persist(true) when closing.
     */
    private static void registerForMatlabDesktopCloseEvent() {
        MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
            public boolean canClose() {
                return true;
            }

            public void close() {
                ConfigurationManager.getInstance().persist(true);
            }
        });
    }

    /**
     * Keeps the action button disabled while debugging; when no editor exists the update is
     * skipped, and a new editor reads the current mode when it is built.
     */
    private static void registerMatlabDebugAdapter() {
        EditorStartup.addDebugObserver(new MatlabDebugAdapter() {
            public void doDebugMode(boolean newMode) {
                if (sConfigurationEditor != null) {
                    sConfigurationEditor.setActionButtonEnabled(!newMode);
                }
            }
        });
    }

    /**
     * The assertion catches a second call; the flag is cleared only after both registrations are
     * done.
     */
    private static void prime() {
        assert sNeedToPrime;
        registerForMatlabDesktopCloseEvent();
        registerMatlabDebugAdapter();
        sNeedToPrime = false;
    }
}
