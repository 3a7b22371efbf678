/*
 * Decides which file-browser entries can be run and wires the Run action for them: MATLAB code,
 * P-code, MEX files for the current platform, live scripts and apps. The Run label switches to a
 * save-and-run text whenever a selected file has unsaved editor changes. For each selected file,
 * the run code builds a PathChange and does its work in the CompletionObserver callback: it asks
 * the editor to save a dirty buffer, then runs the file either directly or through the test
 * browser. The test-browser route uses its own daemon thread, which asks MATLAB whether the file
 * is a test before choosing how to run it.
 */
package com.mathworks.explorer;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Support;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.editorfs.EditorFileSystem;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.FilenameUtils;

/**
 * Keeps no instance state; the only fields are the two static constants below.
 */
public final class RunnableFileInfoProvider implements FileInfoProvider, ActionProvider {

    /**
     * Passed to PathChange as its title text.
     */
    public static final String I18N_NAME = ExplorerResources.getString("title");

    /**
     * Computed once when the class loads, so MEX files are matched against the platform's
     * extension without asking again for every entry.
     */
    private static final String MEXEXT = Support.mexExtension();

    /**
     * Rejects every entry in MATLAB Online; otherwise the entry must be a non-folder whose name is
     * a valid MATLAB identifier and whose type is runnable.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry file) {
        // Running files from here is not offered in MATLAB Online
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }

        // We don't want to target folder directly
        // (for instance when folder name is "xxx.m")

        final String filename = file.getLocation().toString();
        FilenameUtils.getBaseName(filename);

        // The folder test comes first, so a folder named "xxx.m" is rejected before the extension
        // checks. The "m" and "p" checks ignore case, so "Run.M" qualifies, while "mlapp" is
        // checked through the location itself.
        return !file.isFolder()
                && MLFileUtils.isFileValidMatlabIdentifier(file.getLocation().getName())
                && (FilenameUtils.getExtension(filename).equalsIgnoreCase("m")
                || FilenameUtils.getExtension(filename).equalsIgnoreCase("p")
                || isNativeMexFile(filename)
                || MlxFileUtils.isMlxFile(filename)
                || file.getLocation().checkExtension("mlapp")
        );
    }

    /**
     * Adds no decorations; this provider only affects the Run action.
     */
    @Override
    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
    }

    @Override
    public void configureActions(final ActionRegistry registry) {
        // The converter returns the save-and-run text when any selected file is dirty, and null
        // otherwise.
        registry.getAction(CoreActionID.RUN).setLabel(new Converter<ActionInput, String>() {
            public String convert(final ActionInput input) {
                if (isAnyFileDirty(input)) {
                    return ExplorerResources.getString("context.saveAndRun");
                } else {
                    return null;
                }
            }
        });
        final ActionConfiguration run = registry.getAction(CoreActionID.RUN);
        // Handles a selection of one or more files, each processed on its own, and returns one
        // combined Status.
        run.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                final List<Status> result = new ArrayList<Status>();
                for (final FileSystemEntry file : input.getSelection()) {
                    // The Status is added before the try block, so a file that fails still has a
                    // Status in the combined result, and that Status is still marked completed.
                    final Status currentStatus = new Status();
                    result.add(currentStatus);
                    try {
                        // Resolves the entry to one MATLAB can reach; an IOException here skips
                        // the file, and the catch below marks its Status completed.
                        FileSystemEntry fileSystemEntry = MLFileSystemUtils.getMatlabAccessibleEntry(file);
                        final FileLocation fileLocation = fileSystemEntry.getLocation();
                        final File accessibleFile = new File(fileLocation.toString());
                        final Frame parentFrame = WindowUtils.getFrameForComponent(input.getComponent());
                        // The run steps happen only inside completed(); the result and arg values
                        // it receives are not read.
                        new PathChange(parentFrame, I18N_NAME, 0, accessibleFile.getAbsolutePath(),
                                accessibleFile, new CompletionObserver() {
                            public void completed(int result, Object arg) {
                                // Uses the resolved location, so the dirty check and the save
                                // target the file that is about to run.
                                if (isFileDirty(fileLocation)) {
                                    FileStorageLocation storeLoc = new FileStorageLocation(accessibleFile);
                                    EditorApplication edApp = MLEditorServices.getEditorApplication();
                                    Editor ed = edApp.getEditor(storeLoc);
                                    ed.negotiateSave();
                                }

                                // If the test browser is enabled, test files are run through it
                                if(!isTestBrowserEnabled()){
                                    runFile(accessibleFile);   
                                }else{
                                    runFileWithTestBrowserEnabled(accessibleFile);
                                }
                                
                                // Marked completed once the run request has been issued, whichever
                                // route was taken.
                                currentStatus.markCompleted();
                            }


                        }, "env_csh", true);
                    } catch (IOException iox) {
                        currentStatus.markCompleted();
                    }

                }
                // Combines the per-file statuses into one.
                return new Status(result);
            }
        });
    }

    /**
     * Only real entries are checked. An empty selection returns false, and so does a selection
     * where no real entry is dirty.
     */
    public static boolean isAnyFileDirty(ActionInput input) {
        for (FileSystemEntry next : input.getSelection()) {
            if (next.isReal() && isFileDirty(next.getLocation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dirtiness is taken from the editor file system singleton, meaning unsaved changes open in
     * the editor.
     */
    public static boolean isFileDirty(FileLocation fileLoc) {
        EditorFileSystem edSys = EditorFileSystem.getInstance();
        return edSys.isDirty(fileLoc);
    }

    /**
     * A file that counts as MEX but ends in another platform's extension is rejected.
     */
    private static boolean isNativeMexFile(final String filename) {
        return com.mathworks.fileutils.MLFileUtils.isMexFile(filename) && filename.endsWith(MEXEXT);
    }

    private static void runFileWithTestBrowserEnabled(final File accessibleFile){
        // A new single daemon thread is created on each call, so the blocking MATLAB request below
        // does not run on the caller's thread.
        final ExecutorService runFileWithTestBrowserThreadExecutor = ThreadUtils.newSingleDaemonThreadExecutor("Testbrowser-CFB integration thread");
        runFileWithTestBrowserThreadExecutor.submit(new Runnable() {
            @Override
            public void run(){
                boolean isTestFile;
                final MVM mvm = MvmContext.get();
                final MatlabExecutor executor = mvm.getExecutor();
                try {
                    // Asks for two outputs; only the first is read, as a boolean array whose first
                    // element says whether the file is a test.
                    final MatlabFevalRequest<Object[]> fileInfoRequest = new MatlabFevalRequest("matlab.unittest.internal.ui.toolstrip.getFileInfoForToolstrip", 2, new Object[] {accessibleFile.toString()});
                    FutureFevalResult<Object[]> fileInfoFuture = executor.submit(fileInfoRequest);
                    // Blocks this worker thread until MATLAB returns the file info.
                    Object[] fileInfo = fileInfoFuture.get();
                    boolean[] isTestFileArray = (boolean[]) fileInfo[0];
                    isTestFile = isTestFileArray[0];
                    if (!isTestFile) {
                        runFile(accessibleFile);
                    }else{
                        // Single quotes are doubled to keep the path a valid MATLAB char literal
                        MLExecuteServices.consoleEval("matlab.unittest.internal.testbrowser.TestBrowser.runAllTestsInFileInJava('" + accessibleFile.toString().replace("'", "''") +"')");
                    }
                }catch(InterruptedException ex) {
                    // Restores the interrupt flag so the interruption is not lost; the file is not
                    // run in this case.
                    Thread.currentThread().interrupt();
                }catch(Exception ex){
                    // Any other failure, such as an unexpected result type, is logged and the file
                    // is not run.
                    Log.logException(ex);
                }
            }
        });
        // Shutdown lets the submitted task finish and then allows the thread to end, so each call
        // leaves no idle executor behind.
        runFileWithTestBrowserThreadExecutor.shutdown();
    }

    private static void runFile(File accessibleFile){
        // Run using the fully qualified function or method name
        final String command = MatlabPath.getQualifiedFunctionOrMethodName(accessibleFile);
        MLExecuteServices.executeCommand(command);
    }

    /**
     * Reads the EnableTestBrowser setting from the matlab desktop settings. Any exception is
     * logged and treated as false, so files then run directly.
     */
    private static boolean isTestBrowserEnabled(){
        final SettingPath path = SettingUtils.getSettingPath("matlab", "desktop");
        try{
            return SettingUtils.getSetting(path, Boolean.class, "EnableTestBrowser").get();
        }catch(Exception e){
            Log.logException(e);
        }
        return false;
    }
}
