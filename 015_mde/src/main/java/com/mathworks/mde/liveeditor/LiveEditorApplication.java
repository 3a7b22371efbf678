/*
 * Opens and creates rich-text Live Editor document clients inside the desktop, and keeps open
 * editors tied to their files as those files move or are deleted. Public entry points move onto
 * the event dispatch thread and wait there. From that point an already open client for the same
 * location is simply selected, or a new client is built over a backing store, after a one-time,
 * cached check that a lightweight browser can be created. A missing file leads to a confirm dialog
 * and an empty file written to disk before opening. Conversion of .m code creates an untitled
 * editor and fills it on a background thread once its document reports initialization. The single
 * instance, built when the class loads, registers a file system listener that repoints or detaches
 * affected editors on the event dispatch thread.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.dialog.SpecifyNewFilenameDialog;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileSystemAdapter;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Instances of this class define start-up methods for launching the Live
 * Editor application.  Only one instance is permitted to exist.
 */
public final class LiveEditorApplication {
    // fields
    private final FileSystemListener fFileSystemListener = createFileSystemListener();

    /**
     * Localized strings for dialog titles, messages and error text, looked up by key in each
     * dialog below.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * Built during class initialization, and its constructor registers the file system listener,
     * so loading the class is enough to start tracking file moves and deletions.
     */
    private static final LiveEditorApplication sInstance = new LiveEditorApplication();
    /**
     * Null until isPlatformSupported first runs; after that it holds the cached answer and is
     * never reassigned.
     */
    private static AtomicBoolean sIsSupportPlatform;
    /**
     * Length limit handed to FileUtils.truncatePathname so that long paths stay short in confirm
     * and error dialog messages.
     */
    private static final int MAX_FILENAME_LENGTH = 45;

    private LiveEditorApplication() {
        // The listener field initializer runs before this constructor body, so the listener
        // registered here is already built; the private constructor leaves sInstance as the only
        // instance.
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
    }

    /**
     * Determines whether the runtime platform supports Rich Text Editing, by
     * trying to create a lightweight browser once and caching the result.
     *
     * @return <code>true</code> if the platform supports Rich Text Editing,
     *         <code>false</code> otherwise
     */
    public synchronized static boolean isPlatformSupported() {
        // Synchronized, so two first callers cannot both probe; any Exception thrown while probing
        // caches false for the rest of the session.
        if (sIsSupportPlatform == null) {
            try {
                // The probe browser is disposed at once, because only whether creation throws
                // matters.
                CachedLightweightBrowserFactory.createLightweightBrowser().dispose();
                sIsSupportPlatform = new AtomicBoolean(true);
            } catch (Exception e) {
                sIsSupportPlatform = new AtomicBoolean(false);
            }
        }

        return sIsSupportPlatform.get();
    }

    /**
     * Returns the singleton Live Editor application instance.
     *
     * @return singleton
     */
    public static LiveEditorApplication getInstance() {
        return sInstance;
    }

    /**
     * Opens a new (i.e., untitled) Live Editor document, blocking until the
     * application window has been created and shown.  Then, returns the
     * new document.
     *
     * @return a new Live Editor document
     */
    public LiveEditor newLiveEditor() {
        // Null comes back when no client was built, for example on an unsupported platform or when
        // the client constructor throws.
        LiveEditorClient client = newLiveEditorClient();
        return (client != null) ? client.getLiveEditor() : null;
    }

    /**
     * Opens the specified Live Editor file, blocking until the
     * application window has been created and shown.
     *
     * @param file a Live Editor file
     * @return Live Editor corresponding to the specified file
     */
    public LiveEditor openLiveEditor(final File file) {
        // Null also comes back when the file does not exist and the user declines to create it.
        LiveEditorClient client = openLiveEditorClient(file);
        return (client != null) ? client.getLiveEditor() : null;
    }

    /**
     * Opens a new (i.e., untitled) Live Editor document client, blocking until the
     * application window has been created and shown.  Then, returns the
     * new document client.
     *
     * @return a new Live Editor document client
     */
    public LiveEditorClient newLiveEditorClient() {
        // Holder carries the result out of the anonymous Runnable, which can only capture final
        // locals; invokeAndWait blocks until run has finished, so get reads the value set on the
        // event dispatch thread.
        final Holder result = new Holder();
        invokeAndWait(new Runnable() {
            public void run() {
                result.set(createLiveEditorClient());
            }
        });
        return (LiveEditorClient) result.get();
    }

    /**
     * Opens the specified Live Editor file, blocking until the
     * application window has been created and shown.
     *
     * @param file a Live Editor file
     * @return a Live Editor document client corresponding to the specified file
     */
    public LiveEditorClient openLiveEditorClient(final File file) {
        // Same hand-off as newLiveEditorClient, with the work done by doOpenLiveEditor on the
        // event dispatch thread.
        final Holder result = new Holder();
        invokeAndWait(new Runnable() {
            public void run() {
                result.set(doOpenLiveEditor(file));
            }
        });
        return (LiveEditorClient) result.get();
    }

    /**
     * A client whose storage location matches the file is only selected and returned, so this path
     * never opens the same file twice; otherwise the existing file is opened, or it is created
     * with the user's consent.
     */
    private LiveEditorClient doOpenLiveEditor(File file) {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        // Resolving to an absolute file first means the lookup and any new backing store work with
        // the same absolute path.
        final AbsoluteFile absoluteFile = new AbsoluteFile(file);
        LiveEditorClient client = findLiveEditorClient(new FileStorageLocation(absoluteFile.toFile()));
        if (client != null) {
            MatlabDesktopServices.getDesktop().setClientSelected(client, true);
            return client;
        }

        if (absoluteFile.exists()) {
            return createLiveEditorClientFromExistingFile(absoluteFile);
        } else if (userWantsToOpenNonExistentFile(absoluteFile)) {
            return createLiveEditorClientFromNonExistentFile(absoluteFile);
        } else {
            // Null here means the user declined to create the missing file.
            return null;
        }
    }

    /**
     * Creates and shows a new (untitled) Live Editor document client.
     * Returns null if the platform is not supported or the client could not be created.
     */
    private static LiveEditorClient createLiveEditorClient() {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        // createWithNoBackingFile gives a backing store not tied to any file, which makes the
        // document untitled.
        return createLiveEditorClient(RichDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * Creates and shows a Live Editor document client associated with an
     * existing Live Editor file on disk, and adds the file to the recent files.
     */
    private static LiveEditorClient createLiveEditorClientFromExistingFile(AbsoluteFile file) {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        assert file.exists() : "The given file does not exist.";
        // The recent-files entry is added before creation, so it is recorded even when the
        // platform is unsupported or the client fails to build.
        MatlabDesktopServices.getDesktop().getRecentFiles().addFile(LiveEditorGroup.getGroupName(), file.getPath());
        return createLiveEditorClient(RichDocumentBackingStore.createWithExistentBackingFile(file.toFile()));
    }

    /**
     * Shared final step for every open path. On an unsupported platform it shows a notice and
     * returns null. An exception from the constructor leaves the result null, while one from
     * addClient is logged and the already constructed client is still returned.
     */
    private static LiveEditorClient createLiveEditorClient(final BackingStore<RichDocument> backingStore) {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        LiveEditorClient client = null;
        if (!isPlatformSupported()) {
            createUnsupportedPlatformDialog();
        } else {
            try {
                client = new LiveEditorClient(backingStore);
                MatlabDesktopServices.getDesktop().addClient(client, client.getClientTitle(), true, null, true);
            } catch (final Exception e) {
                Log.logException(e);
            }
        }
        return client;
    }

    private static void createUnsupportedPlatformDialog() {
        // The message text carries a hyperlink; clicking it opens a help topic through
        // MLHelpServices, whatever alias is passed in.
        final HyperlinkTextLabel message = new HyperlinkTextLabel(BUNDLE.getString("error.UnsupportedPlatform"),
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String alias) {
                        MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "helptargets"),
                                "live_script_unsupported");
                    }
                });
        final JDialog dialog = new JOptionPane(message.getComponent(), JOptionPane.INFORMATION_MESSAGE).createDialog(
                MatlabDesktopServices.getDesktop().getMainFrame(),
                BUNDLE.getString("Dialog.Title"));
        // Non-modal, so the creating call returns its null client at once instead of waiting for
        // the user to close the notice.
        dialog.setModal(false);
        // Disposing on close releases the dialog, because nothing else keeps a reference to it.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    /**
     * Creates an empty Live Editor file (asking for another name if the given one
     * is not valid) and opens it. If creating the file fails, offers to open an
     * untitled document instead.
     */
    private static LiveEditorClient createLiveEditorClientFromNonExistentFile(AbsoluteFile file) {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        assert !file.exists() : "The given file should not exist.";
        try {
            // When the name is judged unusable, the user is asked for another one; cancelling
            // returns null without writing anything.
            if (SpecifyNewFilenameDialog.shouldShowDialog(file.toFile())) {
                // This lookup only picks the frame that the rename dialog centers on; with no
                // matching client, getFrameToCenterDialogOn falls back to the default dialog
                // parent.
                final LiveEditorClient currentActiveEditor = findLiveEditorClient(new FileStorageLocation(file.toFile()));
                final File newFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(file.toFile(), BUNDLE.getString("Dialog.Title"), getFrameToCenterDialogOn(currentActiveEditor));
                if (newFile == null) {
                    return null;
                }
                file = new AbsoluteFile(newFile);
            }
            // An empty rich file is written first, so the existing-file path below sees a real
            // file and records it in recent files.
            MlxFileUtils.createEmptyRichMlxFile(file.toFile());
            return createLiveEditorClientFromExistingFile(file);
        } catch (IOException e) {
            final String formatResString = "ErrorCreatingFile.Label";
            // The message is filled with the path cut to MAX_FILENAME_LENGTH characters and the
            // exception's localized text.
            final String message = MessageFormat.format(BUNDLE.getString(formatResString), FileUtils.truncatePathname(file.getPath(), MAX_FILENAME_LENGTH), e.getLocalizedMessage());
            final int selection = MJOptionPane.showConfirmDialog(getParentForDialogs(), message,
                    BUNDLE.getString("Dialog.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Yes opens an untitled document instead of the file; No, closing the dialog or any
            // other answer returns null.
            if (selection == JOptionPane.YES_OPTION) {
                return createLiveEditorClient();
            }
            return null;
        }
    }

    /**
     * Delegates to the same linear search that the openers use, and works with any kind of storage
     * location.
     */
    boolean isEditorOpen(StorageLocation location) {
        return findLiveEditorClient(location) != null;
    }

    /**
     * Compares uri with each open editor's long name by exact string equality; the first match is
     * brought to front and moved to the range from range1 to range2, and null means no open editor
     * had that name.
     */
    public LiveEditorClient goToLineOfOpenEditor(String uri, int range1, int range2) {
        for (final LiveEditorClient editor : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
            if (uri.equals(editor.getLiveEditor().getLongName())) {
                editor.bringToFront();

                editor.getRichTextComponent().goToLine(range1, range2);
                return editor;
            }
        }
        return null;
    }

    /**
     * Linear scan over the open clients in which isTheSameAs decides the match, and the first
     * match wins.
     */
    private static LiveEditorClient findLiveEditorClient(StorageLocation location) {
        for (final LiveEditorClient client : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
            if (location.isTheSameAs(client.getStorageLocation())) {
                return client;
            }
        }
        return null;
    }

    /**
     * Matches by the editor's equals, which lets the code find the client wrapping an editor it
     * has just created.
     */
    static LiveEditorClient findLiveEditorClient(LiveEditor liveEditor) {
        for (final LiveEditorClient client : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
            if (client.getLiveEditor().equals(liveEditor)) {
                return client;
            }
        }
        return null;
    }

    /**
     * Compares serverName with each rich document's unique key and stops at the first match; null
     * means no key matched.
     */
    public static LiveEditorClient findLiveEditorClient(String serverName) {
        LiveEditorClient editorClient = null;

        for (final LiveEditorClient clients : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
            if (clients.getLiveEditor().getRichDocument().getUniqueKey().equals(serverName)) {
                editorClient = clients;
                break;
            }
        }

        return editorClient;
    }

    /**
     * Returns the desktop's last selected document in the Live Editor group, or null when there is
     * none or it is another component type.
     */
    public static LiveEditorClient getLastActiveLiveEditorClient() {
        Component previousDocument = MatlabDesktopServices.getDesktop()
                .getLastDocumentSelectedInGroup(LiveEditorGroup.getGroupName());
        // The instanceof test alone already rejects null, so the null check adds nothing to the
        // outcome.
        if (previousDocument != null && (previousDocument instanceof LiveEditorClient)) {
            return (LiveEditorClient) previousDocument;
        }
        return null;
    }

    /**
     * Asks user if they should be allowed to open a Live Editor file that
     * doesn't exist yet.
     *
     * @return <code>true</code> if the user decides to create a new Live Editor
     *         file at the specified File
     */
    public static boolean userWantsToOpenNonExistentFile(AbsoluteFile file) {
        LiveEditorClient lastActiveLiveEditorClient = getLastActiveLiveEditorClient();
        // The question is centered on the last active editor's frame when it has one, otherwise on
        // the group container or the main frame.
        Component parent = lastActiveLiveEditorClient != null && MJFrame.getFrame(lastActiveLiveEditorClient) != null
                ? MJFrame.getFrame(lastActiveLiveEditorClient) : getParentForDialogs();
        boolean isParentCreatedHere = false;
        // With no desktop parent available, a temporary MJDialogParent is created and then
        // disposed after the answer, so no extra window is left behind.
        if (parent == null) {
            parent = new MJDialogParent();
            isParentCreatedHere = true;
        }

        String filePath = FileUtils.truncatePathname(file.getPath(), MAX_FILENAME_LENGTH);
        int selection = MJOptionPane.showConfirmDialog(parent,
                MessageFormat.format(BUNDLE.getString("UserOpenNonExistentFile.Label"), filePath),
                BUNDLE.getString("Dialog.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        boolean wantsToOpen = false;
        // Only YES counts as consent; NO, closing the dialog and any other return value all give
        // false.
        if (selection == JOptionPane.YES_OPTION) {
            wantsToOpen = true;
        } else if (selection == JOptionPane.NO_OPTION) {
            wantsToOpen = false;
        } else {
            wantsToOpen = false;
        }

        if (isParentCreatedHere) {
            ((Window) parent).dispose();
        }
        return wantsToOpen;
    }

    /**
     * Runs the task on the event dispatch thread and waits for it. Runtime exceptions pass through
     * unchanged, while checked exceptions and errors are wrapped in RuntimeException, so callers
     * need no throws clause.
     */
    private static void invokeAndWait(Runnable runnable) {
        try {
            AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prefers the Live Editor group container when that group is showing, then the main frame, and
     * returns null when neither is available, so callers must cope with null.
     */
    private static Component getParentForDialogs() {
        Container parent = null;
        Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.isGroupShowing(LiveEditorGroup.getGroupTitle())) {
            parent = desktop.getGroupContainer(LiveEditorGroup.getGroupTitle());
        } else if (desktop.hasMainFrame()) {
            parent = desktop.getMainFrame();
        }

        return parent;
    }

    /**
     * Uses the frame that holds comp, otherwise the frame of the default dialog parent; a null
     * result is only caught by the assertion.
     */
    private static Frame getFrameToCenterDialogOn(final Component comp) {
        final MJFrame possibleFrame = MJFrame.getFrame(comp == null ? null : comp);
        final MJFrame frame = possibleFrame == null ? MJFrame.getFrame(getParentForDialogs()) : possibleFrame;
        assert frame != null : "The frame to return should not be null.";
        return frame;
    }

    /**
     * Opens an mFile as livecode. The returned live editor is not associated with the file, but is dirty and ready to be
     * saved as a mlx file.
     *
     * @param component the parent component where error dialog may be created
     * @param file      the .m file to open
     * @return a live editor client from converting the m code to rich script.
     */
    public static LiveEditorClient openAsLiveCode(final Component component, final File file) {
        final String absolutePath = file.getAbsolutePath();
        // Only .m files are converted; any other path returns null without showing a dialog.
        if (!MLFileUtils.isMFile(absolutePath)) {
            return null;
        }
        OpcPackage opcPackage;
        try {
            // Any Exception from the conversion shows an error dialog over component and returns
            // null.
            opcPackage = PublishParser.convertMToRichScript(file);
        } catch (Exception e) {
            MJOptionPane.showMessageDialog(component,
                    BUNDLE.getString("ImportMatlabCode.Failed"), BUNDLE.getString("Dialog.Title"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // The converted content is loaded into a new untitled editor asynchronously, so the
        // returned client may not show the content yet.
        final LiveEditor liveEditor = createRichDocument(opcPackage);
        if (liveEditor == null) {
            return null;
        }

        //update name
        liveEditor.setPendingName(FilenameUtils.getBaseName(absolutePath) + ".mlx");
        return findLiveEditorClient(liveEditor);
    }

    /**
     * Opens an mFile as livecode. The returned live editor is not associated with the file, but is dirty and ready to be
     * saved as a mlx file.
     *
     * @param component the parent component where error dialog may be created
     * @param path path used to open the .m file
     * @return a live editor client from converting the m code to rich script.
     */
    public static LiveEditorClient openAsLiveCode(final Component component, final String path) {

        OpcPackage opcPackage;
        try {
            // Resolves path against the current working folder instead of taking a File, and skips
            // the .m check of the other overload.
            opcPackage = PublishParser.convertMToRichScript(MatlabPath.getCWD(), path);
        } catch (Exception e) {
            MJOptionPane.showMessageDialog(component,
                    BUNDLE.getString("ImportMatlabCode.Failed"), BUNDLE.getString("Dialog.Title"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Unlike the File overload, this one sets no pending name on the new editor.
        final LiveEditor liveEditor = createRichDocument(opcPackage);

        return findLiveEditorClient(liveEditor);
    }

    /**
     * Creates an untitled editor synchronously and defers the import until its document fires
     * INITIALIZED; null comes back when no editor could be created.
     */
    private static LiveEditor createRichDocument(final OpcPackage opcPackage) {
        final LiveEditor liveEditor = getInstance().newLiveEditor();
        if (liveEditor == null) {
            return null;
        }
        final RichDocument richDocument = liveEditor.getRichDocument();

        // import the content once the document has been initialized
        richDocument.addDocumentListener(DocumentEvent.EventType.INITIALIZED, new DocumentListener() {
            public void eventFired(DocumentEvent evt) {
                // A fresh single daemon thread for each import keeps setContent off the event
                // dispatch thread, and calling shutdown right after submit lets that thread end
                // once its one task completes.
                final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("liveeditor");
                executor.submit(new Runnable() {
                    public void run() {

                        // actually imports the content
                        try {
                            richDocument.setContent(RichDocumentBackingStore.convertToMap(opcPackage));
                        } catch (IOException e) {
                            Log.logException(e);
                        }

                        // The client is marked dirty whether or not setContent succeeded, so the
                        // converted text counts as unsaved and prompts a save.
                        final LiveEditorClient client = findLiveEditorClient(liveEditor);
                        if (client != null) {
                            client.setDirty(true);
                        }
                    }
                });
                executor.shutdown();
                // The listener removes itself so that a later INITIALIZED event cannot import the
                // same content again.
                richDocument.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, this);
            }
        });
        return liveEditor;
    }

    /**
     * Shows the desktop's open dialog starting in the folder of the last active editor's file; the
     * cast requires the desktop to be an MLDesktop.
     */
    static void doOpen(Component parent) {
        ((MLDesktop) MatlabDesktopServices.getDesktop()).showOpenDialog(getActiveDirectory(), parent);
    }

    private static File getActiveDirectory() {
        final LiveEditorClient lastFront = getLastActiveLiveEditorClient();
        final LiveEditor editor = lastFront == null ? null : lastFront.getLiveEditor();
        final StorageLocation location = editor == null ? null : editor.getStorageLocation();
        // Falls back to the directory seed when there is no last editor, no storage location, a
        // location that is not a file, or a file with no parent; an editor on /work/a.mlx starts
        // the dialog in /work.
        final File dir = location == null || !(location instanceof FileStorageLocation) || ((FileStorageLocation) location).getFile().getParentFile() == null ? new File(FactoryUtils.getDirectorySeed()) : ((FileStorageLocation) location).getFile().getParentFile();
        assert dir != null : "Active directory should not be null.";
        return dir;
    }

    private static FileSystemListener createFileSystemListener() {
        return new FileSystemAdapter() {
            public void fileMoved(final File fromFile, final File toFile) {
                // Notifications are moved to the event dispatch thread, because the handler reads
                // and repoints open clients.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // A moved folder keeps each file-backed editor at its relative place: with
                        // fromFile /old and toFile /new, an editor on /old/sub/a.mlx is repointed
                        // to /new/sub/a.mlx, and a null relative path skips editors outside /old.
                        if (toFile.isDirectory()) {
                            for (final LiveEditorClient client : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                                if (client.getLiveEditor().getBackingStore() instanceof RichDocumentBackingStore) {
                                    final RichDocumentBackingStore richDocumentBackingStore = (RichDocumentBackingStore) client.getLiveEditor().getBackingStore();
                                    if (richDocumentBackingStore.isPersistenceLocationSet()) {
                                        final String relativePath = FileUtils.getRelativePathFromDirectory(fromFile, richDocumentBackingStore.getFile());
                                        if (relativePath != null) {
                                            setEditorFile(client, new File(toFile, relativePath));
                                        }
                                    }
                                }
                            }
                        } else {
                            // A moved plain file affects only the client whose storage location
                            // matches the old path.
                            final LiveEditorClient client = findLiveEditorClient(new FileStorageLocation(fromFile));
                            if (client != null) {
                                setEditorFile(client, toFile);
                            }
                        }
                    }
                });
            }

            public void fileDeleted(final File deletedFile) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // First check for direct relationship.
                        LiveEditorClient client = findLiveEditorClient(new FileStorageLocation(deletedFile));
                        if (client != null) {
                            markEditorDeleted(client);
                        } else {

                            // Next check for directory relationship.
                            for (final LiveEditorClient liveEditorClient : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                                if (liveEditorClient.getLiveEditor().getBackingStore() instanceof RichDocumentBackingStore) {
                                    final RichDocumentBackingStore richDocumentBackingStore = (RichDocumentBackingStore) liveEditorClient.getLiveEditor().getBackingStore();
                                    // Editors whose files sit under a deleted folder are detached
                                    // as well, so deleting a folder detaches every editor inside
                                    // it.
                                    if (richDocumentBackingStore.isPersistenceLocationSet() && FileUtils.getRelativePathFromDirectory(deletedFile, richDocumentBackingStore.getFile()) != null) {
                                        markEditorDeleted(liveEditorClient);
                                    }
                                }
                            }
                        }
                    }

                    private void markEditorDeleted(LiveEditorClient client) {
                        // Clearing the file detaches the editor from disk, and then the client is
                        // marked as differing from its source.
                        setEditorFile(client, null);
                        client.markAsDifferentFromSource();
                    }
                });
            }

            // Repoints the backing store: a non-null target is made absolute and asserted to
            // exist, while null detaches the editor from any file.
            private void setEditorFile(LiveEditorClient client, File file) {
                final BackingStore<RichDocument> store = client.getLiveEditor().getBackingStore();
                assert (store instanceof RichDocumentBackingStore) : "Backing store for a Rich  Editor associated with a File " +
                        "must be a RichDocumentBackingStore";
                if (file != null) {
                    file = new AbsoluteFile(file).toFile();
                    assert file.exists() : "Cannot set Rich Editor to a non-existing file: " + file.getPath();
                }
                ((RichDocumentBackingStore) store).setFile(file);
            }
        };
    }

    /**
     * Builds a multi-select chooser rooted at the current working folder that accepts only
     * existing files matching the given filters, because the accept-all filter is switched off;
     * Mac bundles cannot be selected.
     */
    private static MJFileChooserPerPlatform createFileChooseDialog(List<FileExtensionFilter> filters) {
        File currentDir = new File(MatlabPath.getCWD());
        String title = BUNDLE.getString("Dialog.Title");

        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(currentDir);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileMustExist(true);
        fileChooser.setAllowMacBundles(false);
        fileChooser.setDialogTitle(title);

        fileChooser.addChoosableFileFilters(filters);
        fileChooser.setAcceptAllFileFilterUsed(false);
        return fileChooser;
    }
}
