/*
 * Acts as the single process-wide entry point for opening, finding and closing editors in the
 * desktop's editor group. Each open request runs on the Swing event dispatch thread through
 * EditorUtils.invokeAndWait, and an editor already open on a matching storage location is reused
 * instead of duplicated. A new editor is built in layers: a TextFileBackingStore is wrapped in an
 * EditorViewClient, which is added to the parent desktop, and then auto-save, save interception,
 * file chooser filters, encoding and recent-file tracking are attached. The constructor hooks the
 * singleton into source control, debug-mode notifications and breakpoint errors. Debug opens
 * choose which window to raise from the previously selected desktop component and a one-shot
 * static flag.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.mde.autosave.AutoSaveImplementor;
import com.mathworks.mde.autosave.AutoSaveTimer;
import com.mathworks.mde.editor.breakpoints.DebugAdapter;
import com.mathworks.mde.editor.breakpoints.DebugListener;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.services.FileEvent;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.InMemoryStorageLocation;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.text.mcode.MDocumentUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;

/**
 * Singleton implementation of EditorApplication.
 */
public class MatlabEditorApplication implements EditorApplication {

    /**
     * Created by a field initializer, so it exists before the constructor body registers it with
     * MWSccManager. Its methods read and write this instance's fSccFileListener.
     */
    private final SccFileProvider fSccFileProvider = createSccFileProvider();
    /**
     * Set and cleared only through fSccFileProvider's install and uninstall methods. Null means no
     * source control listener is present, and every notification path checks for null before using
     * it.
     */
    private SccFileListener fSccFileListener;
	/**
	 * Holds the desktop's debug state as of the last debug-mode change. doOpenEditorForDebug reads
	 * it and resets it to false, so only the first debug open after entering debug mode gets the
	 * first-breakpoint window handling. It is volatile so that a write from the debug callback is
	 * visible to the thread that opens editors.
	 */
	private static volatile boolean sFirstBPInDebugMode = false;

    /**
     * Created eagerly during class initialization, so the constructor's registrations run exactly
     * once, when the class is first used.
     */
    private static final MatlabEditorApplication INSTANCE = new MatlabEditorApplication();
    
    private MatlabEditorApplication() {
        // Registers the provider before any listener can exist, so source control can call
        // installSccFileListener on it later.
        MWSccManager.registerSccFileProvider(fSccFileProvider);

        //
        // Source Control Support
        //
        EditorStartup.getParentDesktop().addClientListener(EditorUtils.getEditorGroupTitle(),
                createSourceControlDesktopClientListener());

        //
        // Graphical Debugging Support
        //
        EditorStartup.addDebugObserver(new MatlabDebugAdapter(){
            // Reads the state from EditorStartup.getInDebugMode() rather than from the debugMode
            // argument, then stores it for the next debug open to consume.
            public void doDebugMode(boolean debugMode){
                sFirstBPInDebugMode = EditorStartup.getInDebugMode();
            }
        });
        
        // Breakpoint expression errors are reported as warnings, but only for files that currently
        // have an open editor (see createDebugListener).
        MatlabBreakpointUtils.getDebugger().addDebugListener(createDebugListener());
    }

    public static MatlabEditorApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Blocks the caller until the untitled buffer has been created on the event dispatch thread,
     * then raises it from the calling thread.
     */
    public Editor newEditor(final String contents) {
        final Editor editor = (Editor) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                return doNewEditor(contents);
            }
        });
        editor.bringToFront();
        return editor;
    }

    /** Return null if an out of memory error condition occurs while opening the Editor */
    public Editor openEditor(File file) {
        // An OutOfMemoryError is turned into a null result whether it arrives directly or as the
        // cause of a RuntimeException. The cause check matches only the exact OutOfMemoryError
        // class. Any other runtime exception is rethrown, including the IllegalArgumentException
        // thrown for a null or relative file, because its cause is null.
        try {
            return doOpenEditorOnEdt(file);
        } catch (RuntimeException re) {
            if (re.getCause()!=null && re.getCause().getClass() == OutOfMemoryError.class) {
                return null;
            }
            throw re;
        } catch (OutOfMemoryError oome) {
            return null;
        }
    }

    /**
     * Unlike openEditor(File), this rejects a missing file up front, so the create-file prompt is
     * never shown, and out-of-memory errors are not converted to null. The existence check applies
     * to the given file, before the path mapping done in doOpenEditorOnEdt.
     */
    public Editor openEditorForExistingFile(File file) {
        checkFileNotNull(file);
        checkFileExists(file);
        return doOpenEditorOnEdt(file);
    }

    /**
     * Reuses any editor already open on the store's location. Otherwise it builds a view client
     * from the caller's store and provider through the two-argument createEditorViewClient, which
     * does not call installDefaultEditorFeatures.
     */
    public Editor openEditor(final BackingStore<Document> backingStore, final UiInfoProvider uiInfoProvider) {
        checkBackingStoreNotNull(backingStore);
        checkUiInfoProvider(uiInfoProvider);
        final Editor editor = (Editor) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                return isEditorOpen(backingStore.getStorageLocation()) ? getEditor(backingStore.getStorageLocation())
                        : createEditorViewClient(backingStore, uiInfoProvider).getEditor();
            }
        });
        editor.bringToFront();
        return editor;
    }

    public Editor openEditorForDebug(final File file, final int lineNumber) {
        checkFileIsAbsolute(file);
        return (Editor) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                return doOpenEditorForDebug(MFilePathUtil.accountForPFilesAndMakeAbsolute(file), Math.abs(lineNumber));
            }
        });
    }

    /**
     * Throws IllegalArgumentException from Validate.notNull when no editor matches. Use findEditor
     * when a null result is acceptable.
     */
    public Editor getEditor(StorageLocation resource) {
        Validate.notNull(resource, "The Resource cannot be null.");
        final Editor editor = findEditor(resource);
        Validate.notNull(editor, "An Editor for the given Resource is not open.");
        return editor;
    }

    public Editor findEditor(StorageLocation resource) {
        Validate.notNull(resource, "The Resource cannot be null.");
        // The lookup is a linear scan over the group's open view clients; see
        // findEditorViewClient.
        final EditorViewClient editorViewClient = findEditorViewClient(resource);
        return editorViewClient == null ? null : editorViewClient.getEditor();
    }

    /**
     * Uses the desktop's last selected document in the editor group, so the result can be an
     * editor that does not currently have focus, or null when the group has no document.
     */
    public Editor getActiveEditor() {
        return getLastActiveEditorViewClient() == null ? null : getLastActiveEditorViewClient().getEditor();
    }

    /**
     * The list is a snapshot built on the event dispatch thread inside a new ArrayList. Editors
     * opened or closed later do not change it, and callers cannot modify it.
     */
    public List<Editor> getOpenEditors() {
        return Collections.unmodifiableList((List<Editor>) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                List<Editor> editors = new ArrayList<Editor>();
                for (EditorViewClient editorViewClient : EditorGroup.getInstance().getOpenEditorViewClients()) {
                    editors.add(editorViewClient.getEditor());
                }
                return editors;
            }
        }));
    }

    public boolean isEditorOpen(StorageLocation resource) {
        Validate.notNull(resource, "The StorageLocation cannot be null.");
        return findEditor(resource) != null;
    }

    /**
     * Checking isEditorOpen first keeps getEditor from throwing for a location with no open
     * editor.
     */
    public boolean isEditorOpenAndDirty(StorageLocation resource) {
        return isEditorOpen(resource) && getEditor(resource).isDirty();
    }

    /**
     * Closes the whole editor group on the desktop. Whether each dirty editor is prompted depends
     * on the group close, unlike closeNoPrompt.
     */
    public void close() {
        EditorStartup.getParentDesktop().closeGroup(EditorGroup.getTitle());
    }

    public void closeNoPrompt() {
        // Iterates over the snapshot from getOpenEditors, so closing an editor does not disturb
        // the loop. The group is closed only after every editor has closed without a prompt.
        for (Editor editor : getOpenEditors()) {
            editor.closeNoPrompt();
        }
        close();
    }

    public void addEditorApplicationListener(final EditorApplicationListener listener) {
        // Listeners are held by EditorGroup, not by this class. The auto-save cleanup listener
        // depends on this to receive editorClosed.
        EditorGroup.getInstance().addEditorApplicationListener(listener);
    }

    public void removeEditorApplicationListener(final EditorApplicationListener listener) {
        EditorGroup.getInstance().removeEditorApplicationListener(listener);
    }

    /**
     * Asks the user whether to create a missing file. A response of 0 records named-buffer option
     * 1 and returns true. A response of 1 records option 2 and returns false. Any other response
     * returns false and leaves the option unchanged.
     */
    private static boolean userWantsToOpenNonExistentFile(AbsoluteFile file) {
        final EditorViewClient ee = MatlabEditorApplication.getLastActiveEditorViewClient();
        // The dialog parent is the frame of the last active editor if it has one, otherwise the
        // editor group component.
        Component parent = ee != null && MJFrame.getFrame(ee) != null ? MJFrame.getFrame(ee) : EditorUiUtils.getEditorGroupComponent();

        boolean needToRemoveDialogParent = false;
        // When neither parent is available, a temporary MJDialogParent is used. It is disposed
        // after the dialog returns, and only when this method created it.
        if (parent == null) {
            parent = new MJDialogParent();
            needToRemoveDialogParent = true;
        }
        final int intResponse = DialogFactory.getEditorDialogProvider().shouldCreateNonExistentFile(parent, file.toFile());
        boolean userWantsToOpenNonExistentFile = false;

        if (intResponse == 0) {
            EditorOptions.setNamedBufferOption(1);
            userWantsToOpenNonExistentFile = true;
        } else if (intResponse == 1) {
            EditorOptions.setNamedBufferOption(2);
            userWantsToOpenNonExistentFile = false;
        }
        // dispose the temporary dialog parent
        if (needToRemoveDialogParent) {
            ((Window) parent).dispose();
        }

        return userWantsToOpenNonExistentFile;
    }

    private Editor doOpenEditorForDebug(AbsoluteFile file, int lineNumber) {
        // Captured before any client is shown, so later steps can compare against what the user
        // had selected before the debugger stopped.
        final Component previousComponentSelected = EditorStartup.getParentDesktop().getSelected();
        boolean debuggerToFront = false;
        
        // A desktop client can ask for the debugger to come to the front through its
        // DEBUGGER_TO_FRONT client property. This is honoured only when graphical debugging is
        // enabled; a null property counts as false.
        if (MatlabDebugServices.isGraphicalDebuggingEnabled() && previousComponentSelected instanceof DTClientBase) {
            final Boolean b = (Boolean) ((JComponent) previousComponentSelected).getClientProperty(DTClientProperty.DEBUGGER_TO_FRONT);
            if (b != null && b) {
                debuggerToFront = true;
            }
        }
        
        // Read and reset in one place, so a second debug open in the same session sees false.
        final boolean firstBPInDebugMode = sFirstBPInDebugMode;
        sFirstBPInDebugMode = false;
        Editor editor = null;
        final FileStorageLocation fsl = new FileStorageLocation(file.toFile());
        // Already-open case: raise the right frame or client, then move to the line. Only one
        // window-raising branch below runs per call.
        if (isEditorOpen(fsl)) {
            final EditorViewClient evc = findEditorViewClient(fsl);
            editor = evc.getEditor();
            boolean minimizedFrameShown = false;
            
            final DTFrame frame = EditorStartup.getParentDesktop().getContainingFrame(evc);
            // With graphical debugging enabled, a minimized frame is restored by showing the
            // client, and every other raising rule is skipped.
            if (frame != null && frame.isMinimized() && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
                minimizedFrameShown = true;
                EditorStartup.getParentDesktop().showClient(evc, null, true);
            }
            
            // Precedence: an explicit debugger-to-front request wins, then the first breakpoint
            // after entering debug mode, then the case where the previous selection was an editor,
            // and finally a plain raise within the group.
            if (!minimizedFrameShown) {
                if(debuggerToFront) {
                    if (frame != null){
                        frame.toFront();
                    }
                    EditorStartup.getParentDesktop().showClient(evc, null, true);
                } else if (firstBPInDebugMode && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
                    // If the previous selection was in a different frame, the editor's frame is
                    // raised and the client shown. If it was in the same frame, only the client is
                    // brought forward.
                    if(EditorStartup.getParentDesktop().getContainingFrame(previousComponentSelected) != frame){
                        if (frame != null){
                            frame.toFront();
                        }
                        EditorStartup.getParentDesktop().showClient(evc, null, true);
                    } else {
                        EditorStartup.getParentDesktop().toFront(evc);
                    }
                } else if(previousComponentSelected instanceof EditorViewClient){
                    final EditorViewClient previousEVC = (EditorViewClient) previousComponentSelected;
                    // When both the previous editor and this one are docked, bringing this one to
                    // the front of the group is enough. Otherwise the client is shown explicitly.
                    if(EditorStartup.getParentDesktop().isClientDocked(previousEVC) && EditorStartup.getParentDesktop().isClientDocked(evc)){
                        EditorStartup.getParentDesktop().toFrontOfGroup(evc);
                    } else {
                        EditorStartup.getParentDesktop().showClient(evc, null, true);
                    }
                } else {
                    EditorStartup.getParentDesktop().toFrontOfGroup(evc);
                }
            }
            
            // The line is moved to after the window has been raised, and this happens whichever
            // branch ran.
            evc.getEditor().goToLine(lineNumber, 0);
            
        } else if ((MatlabDebugServices.isGraphicalDebuggingEnabled() || EditorStartup.wasDebugActivated()) && file.exists()) {
            editor = doOpenUnopenedEditorForDebug(file, lineNumber, debuggerToFront, previousComponentSelected);
        }
        return editor;
    }

    /**
     * Opens the file and moves to the line. It then tries to hand selection back to a non-editor
     * client that was selected in the same frame, so the stop does not take it away.
     */
    private Editor doOpenUnopenedEditorForDebug(AbsoluteFile file, int lineNumber, boolean debuggerToFront,
            Component previousComponentSelected) {
        assert (file != null) : "The given file cannot be null.";
        assert (file.exists()) : "The given file must exist.";

        // Goes through the public openEditor, so an out-of-memory condition yields null and the
        // rest of this method is skipped.
        Editor editor = openEditor(file.toFile());
        if (editor != null) {
            editor.goToLine(lineNumber, false);
            final EditorViewClient evc = findEditorViewClient(editor.getStorageLocation());
            final DTFrame frame = EditorStartup.getParentDesktop().getContainingFrame(evc);
            boolean minimizedFrameShown = false;
            
            // Unlike the already-open case, a minimized frame is restored here without checking
            // whether graphical debugging is enabled.
            if (frame != null && frame.isMinimized()){
                minimizedFrameShown = true;
                EditorStartup.getParentDesktop().showClient(evc, null, true);
            }
          
            // Selection is restored only when nothing was restored from a minimized state, no
            // debugger-to-front request was made, and the previous selection was a non-editor
            // client.
            if (!minimizedFrameShown && !debuggerToFront && previousComponentSelected != null
                    && !(previousComponentSelected instanceof EditorViewClient)) {
                
                if (EditorStartup.getParentDesktop().getContainingFrame(previousComponentSelected).equals(frame)) {
                    
                    // Deferred with invokeLater so the reselect runs after events already queued,
                    // letting it win over any selection caused by adding the new client.
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            EditorStartup.getParentDesktop().setClientSelected(previousComponentSelected, true);
                        }
                    };
                    SwingUtilities.invokeLater(runnable);
                }
            }
        }
        return editor;
    }

    /**
     * Package-private access to the same provider that was registered with MWSccManager.
     */
    SccFileProvider getSccFileProvider() {
        return fSccFileProvider;
    }

    public SccFileListener getSccFileListener() {
        return fSccFileListener;
    }

    private void doNotifySccFileListenerOfUntitledBufferClosing(Editor editor) {
        if (fSccFileListener != null) {
            // The name is the absolute path stored by createBufferEditorViewClient. Only buffers
            // created there carry this property.
            final String untitledBufferName = (String) editor.getProperty("untitledBufferName");
            assert (untitledBufferName != null) : "The untitled buffer should have a corresponding client property.";
            fSccFileListener.untitledBufferClosed(new FileEvent(this, 8,
                    untitledBufferName));
        }
    }

    private void doNotifySccFileListenerOfEditorClosing(Editor editor) {
        if (fSccFileListener != null) {
            fSccFileListener.editorClosed(editor);
        }
    }

    /**
     * The cast assumes the group's last selected document is an EditorViewClient. The result is
     * null when the group has none, and callers check for that.
     */
    public static EditorViewClient getLastActiveEditorViewClient() {
        return (EditorViewClient) EditorStartup.getParentDesktop().getLastDocumentSelectedInGroup(EditorGroup.getTitle());
    }

    private static Editor doNewEditor(String contents) {
        // Runs inside invokeAndWait from newEditor, and directly from doUserTriedToOpenDirectory,
        // which itself runs on the event dispatch thread.
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";
        EditorViewClient editorViewClient = createBufferEditorViewClient();
        editorViewClient.setContents(contents);
        return editorViewClient.getEditor();
    }

    private Editor doOpenEditorOnEdt(final File file) {
        // Validation runs on the caller's thread, so bad arguments fail before any work is
        // scheduled on the event dispatch thread.
        checkFileNotNull(file);
        checkFileIsAbsolute(file);
        final Editor editor = (Editor) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                // Both the open-editor lookup and the new editor use the mapped path, so two
                // inputs that map to the same file share one editor.
                final AbsoluteFile accountForPFiles = MFilePathUtil.accountForPFilesAndMakeAbsolute(file);
                final FileStorageLocation storageLocation = new FileStorageLocation(accountForPFiles.toFile());
                return isEditorOpen(storageLocation) ? getEditor(storageLocation) : doOpenUnopenedEditor(accountForPFiles);
            }
        });
        // Null when the user declined to create a missing file or an untitled editor, or when
        // creation failed. Nothing is raised in that case.
        if (editor != null) {
            editor.bringToFront();
        }
        return editor;
    }

    private Editor doOpenUnopenedEditor(AbsoluteFile file) {
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";
        assert (!isEditorOpen(new FileStorageLocation(file.toFile()))) : "There is already an open Editor for this file.";

        Editor editor = null;
        // Order matters: a directory is handled before the exists branch, and only a path that
        // does not exist reaches the create prompt. A declined prompt leaves the result null.
        if (file.exists() && file.isDirectory()) {
            editor = doUserTriedToOpenDirectory(file); 
        } else if (file.exists()) {
            editor = MatlabEditorApplication.createEditorViewClientFromExistingFile(file).getEditor();
        } else if (userWantsToOpenNonExistentFile(file)) {
            EditorViewClient evc = MatlabEditorApplication.createEditorViewClientFromNonExistentFile(file);
            editor = evc==null ? null : evc.getEditor();
        }
        return editor;
    }

    private Editor doUserTriedToOpenDirectory(AbsoluteFile file) {
        final String msg = EditorUtils.createCannotOpenDirectoryMessage(file.toFile());
        Editor result = null;
        // A response of 0 opens an empty untitled buffer through newEditor, which also raises it.
        // Any other response returns null.
        final int ync = DialogFactory.getEditorDialogProvider().shouldOpenUntitledEditor(EditorUiUtils.getEditorGroupComponent(), msg);
        if(ync==0){
            result = newEditor("");
        }
        return result;
    }

    private static void checkBackingStoreNotNull(BackingStore<?> backingStore) {
        if (backingStore == null) {
            throw new IllegalArgumentException("BackingStore cannot be null");
        }
    }

    private static void checkUiInfoProvider(UiInfoProvider uiInfoProvider) {
        if (uiInfoProvider == null) {
            throw new IllegalArgumentException("UiInfoProvider cannot be null");
        }
    }

    private static void checkFileNotNull(File file) {
        if (file == null) {
            throw new IllegalArgumentException("The given File cannot be null.");
        }
    }

    private static void checkFileIsAbsolute(File file) {
        // The message reports getAbsolutePath, so a relative input shows as resolved against the
        // current directory.
        if (!file.isAbsolute()) {
            throw new IllegalArgumentException("The given File must have an absolute path: " + file.getAbsolutePath());
        }
    }

    private static void checkFileExists(File file) {
        if (!file.exists()) {
            throw new IllegalArgumentException("The given File must exist: " + file.getAbsolutePath());
        }
    }

    /**
     * Returns the first open view client whose editor location satisfies isTheSameAs, in the
     * group's order, or null when none matches.
     */
    private static EditorViewClient findEditorViewClient(StorageLocation resource) {
        EditorViewClient foundEditorViewClient = null;
        for (EditorViewClient editorViewClient : EditorGroup.getInstance().getOpenEditorViewClients()) {
            if (resource.isTheSameAs(editorViewClient.getEditor().getStorageLocation())) {
                foundEditorViewClient = editorViewClient;
                break;
            }
        }
        return foundEditorViewClient;
    }

    /**
     * The implementor stays registered with the global AutoSaveTimer until this editor closes. The
     * listener added here then unregisters the implementor and removes itself.
     */
    public static void installAutoSave(Editor editor, TextFileBackingStore backingStore, UiInfoProvider uiInfoProvider) {
        final TextFileBackingStoreAutoSaveImplementor autoSaveImplementor = new TextFileBackingStoreAutoSaveImplementor(
                editor,
                backingStore,
                uiInfoProvider);
        AutoSaveTimer.getInstance().addAutoSaveImplementor(autoSaveImplementor);
        getInstance().addEditorApplicationListener(createAutoSaveImplementorUnregisteringListener(editor, autoSaveImplementor));
    }

    public static void installSaveInterceptor(final TextFileBackingStore backingStore,
            final EditorViewClient editorViewClient) {
        // Lets the store veto a save, or a Save As to a file open in another editor; see
        // createSaveAsInterceptor.
        backingStore.setSaveInterceptor(createSaveAsInterceptor(editorViewClient));
    }

    public static void installFileChooserSetupDelegate(final TextFileBackingStore backingStore,
            final EditorView editorView) {
        backingStore.setFileChooserSetupDelegate(createFileChooserSetupDelegate(editorView));
    }

    public static void installEncodingProvider(final TextFileBackingStore backingStore, final EditorView editorView) {
        backingStore.setEncodingProvider(createEncodingProvider(editorView));
    }

    public static void installMruUpdateListener(final TextFileBackingStore backingStore) {
        // Every change of the backing file path, such as after Save As, adds the new path to the
        // recent-files list.
        backingStore.addPropertyChangeListener("pathToBackingFile",
                createPathToBackingFilePropertyChangeListener());
    }

    public static void installDefaultEditorFeatures(final TextFileBackingStore backingStore,
            final UiInfoProvider uiInfoProvider, final EditorViewClient editorViewClient) {
        // Applied only to text-file stores created by this class; editors opened with a
        // caller-supplied BackingStore get none of these features.
        installAutoSave(editorViewClient.getEditor(), backingStore, uiInfoProvider);
        installSaveInterceptor(backingStore, editorViewClient);
        installFileChooserSetupDelegate(backingStore, editorViewClient.getEditorView());
        installEncodingProvider(backingStore, editorViewClient.getEditorView());
        installMruUpdateListener(backingStore);
    }

    private static EditorViewClient createBufferEditorViewClient() {
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";
        // A store with no backing file gives an untitled buffer. Its default save name comes from
        // the document content, through the provider set below.
        final TextFileBackingStore backingStore = TextFileBackingStore.createWithNoBackingFile();
        EditorViewClient editorViewClient = createEditorViewClient(backingStore);
        backingStore.setDefaultFileNameProvider(createDefaultFileNameProvider(editorViewClient.getEditor()));
        final Editor editor = editorViewClient.getEditor();
        // Stores a pseudo path, the short name under the factory directory seed. The source
        // control listener receives it when the buffer closes.
        editor.putProperty("untitledBufferName", new File(FactoryUtils.getDirectorySeed(), editor.getShortName())
                .getAbsolutePath());
        return editorViewClient;
    }

    private static EditorViewClient createEditorViewClientFromNonExistentFile(AbsoluteFile absoluteFile) {
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";
        assert (!absoluteFile.exists()) : "The given file should not exist.";

        EditorViewClient editorViewClient = null;
        try {
            // The empty file is created on disk first, so the rest of creation can treat it like
            // any existing file.
            absoluteFile.createNewFile();
            editorViewClient = createEditorViewClientFromExistingFile(absoluteFile);
            EditorUtils.getMatlab().callRehashToolboxIfToolboxFile(absoluteFile.toFile());
        } catch (IOException ioe) {
            // On failure the error is shown with an offer to open an untitled buffer instead. A
            // response of 0 creates one; any other response returns null.
            String errorDialogMessage = MessageFormat.format(EditorUtils.lookup("error.CannotCreateFileInDir"),
                    MFilePathUtil.getTruncatedFilename(absoluteFile.getPath()), ioe.getLocalizedMessage());

            int intResponse = DialogFactory.getEditorDialogProvider().shouldOpenUntitledEditor(
                    EditorUiUtils.getEditorGroupComponent(), errorDialogMessage);
            if (intResponse == 0) {
                editorViewClient = createBufferEditorViewClient();
            }
        }
        return editorViewClient;
    }

    private static EditorViewClient createEditorViewClientFromExistingFile(AbsoluteFile absoluteFile) {
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";
        assert (absoluteFile.exists()) : "The given file does not exist.";

        // The path is added to the recent-files list before the client is built, so it is recorded
        // even if creation then fails.
        EditorMRUFiles.addItem(absoluteFile.getPath());

        return createEditorViewClient(TextFileBackingStore.createWithExistentBackingFile(absoluteFile.toFile()));
    }

    private static EditorViewClient createEditorViewClient(TextFileBackingStore backingStore) {
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";
        final TextFileUiInfoProvider textFileUiInfoProvider = new TextFileUiInfoProvider(backingStore);
        // The raw cast lets a TextFileBackingStore be passed to the generic overload. Default
        // features are installed only after the client has been added to the desktop.
        EditorViewClient editorViewClient = createEditorViewClient((BackingStore) backingStore, textFileUiInfoProvider);
        installDefaultEditorFeatures(backingStore, textFileUiInfoProvider, editorViewClient);
        return editorViewClient;
    }

    private static EditorViewClient createEditorViewClient(BackingStore<Document> backingStore,
            UiInfoProvider uiInfoProvider) {
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";
        EditorViewClient editorViewClient = null;
        try {
            editorViewClient = new EditorViewClient(backingStore, uiInfoProvider);
            // Adding the client to the desktop is part of creation, so a returned client is always
            // already placed in the desktop.
            EditorStartup.getParentDesktop().addClient(editorViewClient, editorViewClient.getLongTitle(), true, null,
                    true);
        } catch (OutOfMemoryError ooe) {
            // If the constructor itself ran out of memory, editorViewClient is still null when
            // passed here. The error is rethrown so openEditor(File) can turn it into null.
            DialogFactory.showNotEnoughMemoryToOpenResourceDialog(uiInfoProvider.getShortName(), editorViewClient);
            throw ooe;
        } catch (Exception e) {
            // Checked exceptions are wrapped with a non-OutOfMemoryError cause, so
            // openEditor(File) rethrows them instead of returning null.
            throw new RuntimeException(e);
        }
        return editorViewClient;
    }

    private DTClientListener createSourceControlDesktopClientListener() {
        return new DTClientAdapter() {
            // Any client activation in the editor group is reported to source control as a
            // selection change, if a listener is installed.
            public void clientActivated(DTClientEvent dtce) {
                if (fSccFileListener != null) {
                    fSccFileListener.fileSelectionChanged(new FileEvent(this, 7));
                }
            }

            public void clientClosing(DTClientEvent dtce) {
                // The cast relies on this listener being registered only for the editor group,
                // whose clients are EditorViewClient instances.
                Editor editor = ((EditorViewClient) dtce.getClient()).getEditor();
                if (editor.isBuffer()) {
                    doNotifySccFileListenerOfUntitledBufferClosing(editor);
                } else {
                    doNotifySccFileListenerOfEditorClosing(editor);
                }
            }
        };
    }

    private SccFileProvider createSccFileProvider() {
        return new SccFileProvider() {
            public void installSccFileListener(SccFileListener sccFileListener) {
                fSccFileListener = sccFileListener;
            }

            public void uinstallSccFileListener() {
                fSccFileListener = null;
            }

            // Returns the containing frame only for a non-null path with an open editor; otherwise
            // null.
            public Frame getFrame(String pathName) {
                if (pathName != null && isEditorOpen(new FileStorageLocation(new File(pathName)))) {
                    return EditorStartup.getParentDesktop().getContainingFrame(
                            findEditorViewClient(new FileStorageLocation(new File(pathName))));
                }
                return null;
            }

            public String[] getSelectedFiles() {
                return doGetSelectedFiles();
            }

            // Throws if no editor is open for the path, because getEditor validates. Otherwise it
            // asks that editor to negotiate the save and always reports true, whatever the save
            // outcome.
            public boolean save(String pathName) {
                getEditor(new FileStorageLocation(new File(pathName))).negotiateSave();
                return true;
            }
        };
    }

    /**
     * Always returns a one-element array. The element is the absolute path for a file-backed
     * active editor, the short name for an in-memory one, and null when there is no active editor
     * or it has another storage type.
     */
    private String[] doGetSelectedFiles() {
        final Editor editor = getActiveEditor();
        String fileName = null;
        if (editor != null) {
            if (editor.getStorageLocation() instanceof FileStorageLocation) {
                fileName = ((FileStorageLocation) editor.getStorageLocation()).getFile().getAbsolutePath();
            } else if (editor.getStorageLocation() instanceof InMemoryStorageLocation) {
                fileName = getActiveEditor().getShortName();
            }
        }
        return new String[] { fileName };
    }

    private static EditorApplicationListener createAutoSaveImplementorUnregisteringListener(
            final Editor editorToListenForCloseOn, final AutoSaveImplementor autoSaveImplementor) {
        return new EditorApplicationListener() {
            public void editorOpened(Editor editor) {
                // stub
            }

            // Matches only the editor this implementor was installed for, so closing other editors
            // leaves the registration in place.
            public void editorClosed(Editor m) {
                if (editorToListenForCloseOn.equals(m)) {
                    AutoSaveTimer.getInstance().removeAutoSaveImplementor(autoSaveImplementor);
                    getInstance().removeEditorApplicationListener(this);
                }
            }
        };
    }

    private static TextFileBackingStore.DefaultFileNameProvider createDefaultFileNameProvider(final Editor editor) {
        return new TextFileBackingStore.DefaultFileNameProvider() {
            public String getDefaultFileName() {
                BaseDocument doc = (BaseDocument) editor.getDocument();
                String defaultFilename = MDocumentUtils.getDefaultFilename(MDocumentUtils.getMTree(doc));
                // For example, a document yielding the name "foo" saves as foo.m. A null or empty
                // name falls back to the editor's short name plus ".m".
                return ((defaultFilename != null && defaultFilename.length() != 0) ? defaultFilename : editor.getShortName())
                        + ".m";
            }
        };
    }

    private static TextFileBackingStore.SaveInterceptor createSaveAsInterceptor(final EditorViewClient editorViewClient) {
        return new TextFileBackingStore.SaveInterceptor() {
            public boolean saveAboutToHappen(File fileToSave) {
                // A plain save always proceeds when the editor is not being debugged. Otherwise it
                // proceeds only if the user agrees to leave debug mode.
                return !editorViewClient.isBeingDebugged() || editorViewClient.promptToExitDebugMode();
            }

            public boolean saveAsAboutToHappen(File fileToSaveAs, File newFile) {
                Validate.notNull(newFile, "The new file cannot be null.");
                final boolean areFilesTheSame = FileUtils.areFilesTheSame(fileToSaveAs, newFile);
                final boolean isFileOpen = MatlabEditorApplication.getInstance().isEditorOpen(
                        new FileStorageLocation(newFile));
                // Save As is allowed when the target is the same file or is not open in any
                // editor. Saving onto another editor's open file shows an error and vetoes the
                // save.
                boolean saveShouldHappen = areFilesTheSame || !isFileOpen;
                if (!saveShouldHappen) {
                    final String errorMessage = MessageFormat.format(EditorUtils.lookup("msg.FileAlreadyOpen"), newFile
                            .getName());
                    DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(editorViewClient), errorMessage);
                }
                return saveShouldHappen;
            }
        };
    }

    private static TextFileBackingStore.FileChooserSetupDelegate createFileChooserSetupDelegate(
            final EditorView editorView) {
        return new TextFileBackingStore.FileChooserSetupDelegate() {
            public void setupFileChooser(MJFileChooserPerPlatform fileChooser) {
                // Adds at most one filter: the code file filter or the Simscape filter, depending
                // on the pane's content type. Other content adds none.
                if (SyntaxTextPaneUtilities.isMCode(editorView.getSyntaxTextPane())) {
                    fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
                } else if (SyntaxTextPaneUtilities.isSimscapeCode(editorView.getSyntaxTextPane())) {
                    fileChooser.addChoosableFileFilter(FileExtensionFilter.getSimscapeFileFilter());
                }
            }
        };
    }

    private static TextFileBackingStore.EncodingProvider createEncodingProvider(final EditorView editorView) {
        return new TextFileBackingStore.EncodingProvider() {
            public Charset getEncoding(Charset givenEncoding) {
                // The encoding is decided from the pane's content, with the store's given encoding
                // as the fallback.
                return SyntaxTextPaneUtilities.getContentBasedEncodingOrGivenDefault(
                        editorView.getSyntaxTextPane(),
                        givenEncoding);
            }
        };
    }
    
    private static DebugListener createDebugListener() {
        return new DebugAdapter(){
            public void errorInBreakpointExpression(int id, File file, String errorMessage) {
                // Errors for files without an open editor are ignored. The warning is parented to
                // the open editor's frame and includes the truncated file path before the message.
                final Editor editor = getInstance().findEditor(new FileStorageLocation(file));
                if (editor != null) {
                    final String stringPath = MatlabBreakpointUtils.convertFileToStringPath(file);
                    final String errorMessageWithFileName = MatlabBreakpointUtils.lookup("errorMessage.file") + 
                        " " + MFilePathUtil.getTruncatedFilename(stringPath) + "\n\n" + errorMessage;
                    DialogFactory.showWarningMessage(EditorUiUtils.getParentFrame(editor.getComponent()), errorMessageWithFileName);
                }
            }
        };
    }

    private static PropertyChangeListener createPathToBackingFilePropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                assert (evt.getNewValue() != null) : "The new value should not be null.";
                assert (!evt.getNewValue().equals(evt.getOldValue())) : "The old valud should never be the same as the new value.";
                // Only the new path is recorded; the old path is left in the recent-files list.
                EditorMRUFiles.addItem((String) evt.getNewValue());
            }
        };
    }
}
