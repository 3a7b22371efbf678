/*
 * Drives the run plug-in the way a file browser would, against a temporary script. It checks which
 * file names the plug-in accepts, then passes a configuration sink to configureActions to capture
 * the label converter and the run code. Both are then driven with a one-file selection. The label
 * is null until the open editor holds an unsaved change, after which it reads "Save and Run".
 * Running writes the change to disk, and the engine receives the run command, which is read from
 * Matlab's recorded calls after clearCalls.
 */
package com.mathworks.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlservices.MLBuiltinEditor;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.util.Converter;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The run plug-in as the file browser that loads plug-ins drives it (the test plays that browser): it is offered
 * for runnable files, and its Run saves the file's unsaved editor changes before it sends the run command.
 */
public class RunnableFileInfoProviderTest {

    /**
     * FileSystemEntry is written as a lambda here, so its one abstract method returns the file's
     * location.
     */
    private static FileSystemEntry entry(File file) {
        return () -> new FileLocation(file);
    }

    @Test
    public void runSavesTheEditorBufferThenRunsTheFile() throws Exception {
        File dir = Files.createTempDirectory("run").toFile().getCanonicalFile();
        File go = new File(dir, "go.m");
        Files.write(go.toPath(), "disp(1)\n".getBytes());
        // The script's folder becomes the engine's current folder before anything runs, and the
        // run command checked at the end names the script only as "go".
        MatlabPath.setCWD(dir.getPath());
        Matlab.waitForEngine();

        RunnableFileInfoProvider provider = new RunnableFileInfoProvider();
        // Only go.m is accepted: a name starting with a digit and a file that is not .m are both
        // refused.
        assertTrue(provider.isApplicable(entry(go)));
        assertFalse(provider.isApplicable(entry(new File(dir, "2go.m"))));
        assertFalse(provider.isApplicable(entry(new File(dir, "notes.txt"))));

        // A lambda or anonymous class can only capture effectively final locals, so an array
        // collects what configureActions hands over: slot 0 gets the label converter and slot 1
        // gets the run code.
        final Object[] configured = new Object[2];
        provider.configureActions(id -> new ActionConfiguration() {
            public void setLabel(Converter<ActionInput, String> label) {
                configured[0] = label;
            }

            public void setCode(SelectionMode mode, StatusRunnable<ActionInput> code) {
                configured[1] = code;
            }
        });
        ActionInput selection = new ActionInput() {
            public List<FileSystemEntry> getSelection() {
                return Collections.singletonList(entry(go));
            }

            public Component getComponent() {
                return new JPanel();
            }
        };
        @SuppressWarnings("unchecked")
        Converter<ActionInput, String> label = (Converter<ActionInput, String>) configured[0];
        // The file is not yet open in an editor, so the converter yields null rather than a label.
        assertNull(label.convert(selection));

        // The editor that the editor services hand on to gets the file with a change not yet saved.
        MLEditorServices.openDocument(go.getPath());
        // The editor instance is fetched through reflection, and setAccessible lets the test call
        // getInstance even if it is not public.
        Method editor = Class.forName("com.mathworks.mde.editor.EditorServices").getDeclaredMethod("getInstance");
        editor.setAccessible(true);
        ((MLBuiltinEditor) editor.invoke(null)).builtinAppendDocumentText(go.getPath(), "disp(2)\n");
        assertEquals("Save and Run", label.convert(selection));

        // Emptying the call record means the last recorded call after the run is the run command
        // itself.
        Matlab.clearCalls();
        @SuppressWarnings("unchecked")
        StatusRunnable<ActionInput> run = (StatusRunnable<ActionInput>) configured[1];
        run.run(selection);
        // The run may hand work to the engine, so the test waits for it before reading the file
        // and the call record.
        Matlab.waitForEngine();
        // The appended line is on disk, so running saved the editor buffer.
        assertTrue(new String(Files.readAllBytes(go.toPath())).contains("disp(2)"));
        assertEquals("evalConsoleOutput: go", Matlab.calls().get(Matlab.calls().size() - 1).toString());
    }
}
