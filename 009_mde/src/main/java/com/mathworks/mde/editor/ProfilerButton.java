/*
 * Adds a profiling action to a toolstrip tool set under the id "run_and_time". Clicking it first
 * asks the editor to save. When the content is file-backed, it passes the file through a
 * PathChange step whose completion starts the profiler. The profiler turns profiling on, runs the
 * file's current run-configuration expression and opens the profile viewer. The tooltip is built
 * each time it is requested: file-backed editors get the expression to be run, and other editors
 * get a fixed description.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

public class ProfilerButton {

    /**
     * The bundle name is the package name plus ".resources.RES_Editor_Toolstrip", and it is loaded
     * once when the class initializes; a missing bundle makes ResourceBundle throw at that point,
     * so the class fails to load.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ProfilerButton.class.getPackage().getName() + ".resources.RES_Editor_Toolstrip");

    private final TSToolSet fToolSet;
    private final Editor fEditor;

    public ProfilerButton(@NotNull final TSToolSet toolSet, @NotNull final Editor editor) {
        this.fToolSet = toolSet;
        this.fEditor = editor;
    }

    /**
     * The action carries its tooltip provider under the "toolTipProvider" key. The same
     * "run_and_time" id ties the registered decorator to the action that is added.
     */
    public void populate() {
        Action profilerAction = createAction();
        profilerAction.putValue("toolTipProvider", createToolTipProvider());
        fToolSet.addDecorator("run_and_time", EditorToolSetFactory.createToolTipRegistrationDecorator());
        fToolSet.configureAndAdd("run_and_time", profilerAction);
    }

    private ToolTipProvider createToolTipProvider() {
        return new ToolTipProvider() {

            // The text is recomputed on every request, so it follows whichever run configuration
            // is current for the file at that moment.
            public String getToolTipText() {
                if (fEditor.getStorageLocation() instanceof FileStorageLocation) {
                    return MessageFormat.format(BUNDLE.getString("profiler.tooltip"),
                                                getExpressionToRun());
                } else {
                    return BUNDLE.getString("Tool.run_and_time.Description");
                }
            }

            public String getToolTipText(final MouseEvent mouseEvent) {
                return getToolTipText();
            }
        };
    }

    private Action createAction() {
        return new MJAbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // If the save is refused or the editor is not backed by a file, the click does
                // nothing.
                final boolean ok = fEditor.negotiateSave();
                if (ok && fEditor.getStorageLocation() instanceof FileStorageLocation) {
                    File backingFile = MatlabPluginUtils.getBackingFile(fEditor);
                    new PathChange(EditorUiUtils.getParentFrame(fEditor.getComponent()), EditorUtils.EDITOR_TITLE, 0,
                                   backingFile.getAbsolutePath(), backingFile, new CompletionObserver() {
                        // The completion code and result are ignored: any completion of the
                        // PathChange step leads to a profiling run.
                        public void completed(int i, final Object result) {
                            runProfiler();
                        }
                    }, "ml_env_ed");
                }
            }
        };
    }

    /**
     * Runs the profiler on the event dispatch thread.
     */
    private void runProfiler() {
        // The expression is read when the posted task runs on the event thread, not when the
        // button is clicked.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                runProfiler(getExpressionToRun());
            }
        });
    }

    /**
     * Get the text to run that was associated with the file the last time the run command was called for the file.
     * If the run command was never called, return the text to run specified in the checked default configuration.
     *
     * @return the text to run
     */
    private String getExpressionToRun() {
        File file = MatlabPluginUtils.getBackingFile(fEditor);
        // Uses the configuration most recently actioned for this file, or the default
        // configuration when there is none. The cast assumes that lookups by RunConfiguration.TYPE
        // return a RunConfiguration.
        RunConfiguration executable = (RunConfiguration) ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, RunConfiguration.TYPE);
        return executable.getMatlabExpressionToRun();
    }

    /**
     * The calls are issued in a fixed order: "profile on", then the user's expression, then
     * "profile viewer". Profiling is therefore active before the expression is sent for execution.
     */
    private static void runProfiler(final String expressionToRun) {
        final Matlab matlab = new Matlab();

        // turn on profiling
        matlab.evalConsoleOutput("profile on");
        MLExecuteServices.executeCommand(expressionToRun);

        // open the profile viewer; turn profiling off if that fails
        matlab.eval("profile viewer", new MatlabListener() {
            public void matlabEvent(MatlabEvent matlabEvent) {
                // A nonzero execution status for the viewer command sends "profile off", so a
                // failed viewer does not leave profiling switched on.
                if (Matlab.getExecutionStatus(matlabEvent.getStatus()) != 0) {
                    matlab.evalConsoleOutput("profile off");
                }
            }
        });
    }
}
