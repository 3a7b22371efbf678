/*
 * Opens, creates and finds Live Editor clients, and is reached through one eagerly built instance.
 * Public open and new calls move onto the event dispatch thread through invokeAndWait. There, an
 * already open client for the same storage location is reused. Otherwise a backing store is built
 * (rich for .mlx names, plain for others), passed to LiveEditorClientFactory and added to the
 * desktop. Platform support is tested once by building and disposing a lightweight browser, and
 * the answer is cached. A file system listener, registered when the instance is built, moves or
 * detaches each open editor's file after moves and deletions. Converted MATLAB code is written
 * into a new rich document on a daemon thread once that document is initialized.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.PlainDocumentBackingStore;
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
import com.mathworks.mwswing.desk.Desktop;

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
 * The LiveEditorApplication is the singleton class that opens and finds
 * LiveEditorClients. There is a method on the class that allows the
 * operator to the get the one (only) instance available.
 */
public final class LiveEditorApplication
{
    /**
     * Registered with the global file system notifier in the constructor and never removed here,
     * so it hears every move and delete for the whole life of the singleton.
     */
    private final FileSystemListener fFileSystemListener;

    /**
     * Supplies the dialog titles, error messages and the unsupported-platform text used by the
     * dialogs below.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    /**
     * Built when the class is initialized, so the constructor and its listener registration run
     * only once.
     */
    private static final LiveEditorApplication sInstance = new LiveEditorApplication();

    // Whether a lightweight browser can be created on the current platform
    // If it is null, that means it is not checked yet
    private static AtomicBoolean sIsSupportPlatform;

    // Maximum column number where the filename is middle-truncated, if needed, to fit the dialog
    private static final int MAX_FILENAME_LENGTH = 45;

    /**
     * Private, so sInstance is the only instance, and getInstance returns it.
     */
    private LiveEditorApplication()
    {
        fFileSystemListener = createFileSystemListener();
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
    }

    /**
     * Synchronized so that only one caller runs the probe. The first call tries to build a
     * lightweight browser, and any exception counts as an unsupported platform. The answer is
     * cached in sIsSupportPlatform, so even a false result is never checked again.
     */
    public static synchronized boolean isPlatformSupported()
    {
        if (sIsSupportPlatform == null) {
            try {
                // The browser exists only to test that creation works, so it is disposed at once.
                CachedLightweightBrowserFactory.createLightweightBrowser().dispose();
                sIsSupportPlatform = new AtomicBoolean(true);
            } catch (Exception ex) {
                sIsSupportPlatform = new AtomicBoolean(false);
            }
        }
        return sIsSupportPlatform.get();
    }

    /**
     * Gets the one (only) instance of this class.
     *
     * @return an instance of the LiveEditorApplication class
     */
    public static LiveEditorApplication getInstance()
    {
        return sInstance;
    }

    /**
     * Returns null when no client could be made: the platform is unsupported (a dialog has been
     * shown) or the client factory threw an exception.
     */
    public LiveEditor newLiveEditor()
    {
        return createNewLiveEditor(RichDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * Like newLiveEditor, but the untitled document uses a plain-code backing store instead of a
     * rich one.
     */
    public LiveEditor newPlainCodeLiveEditor()
    {
        return createNewLiveEditor(PlainDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * Unwraps the client to its LiveEditor, and a null client gives null.
     */
    private LiveEditor createNewLiveEditor(AbstractDocumentBackingStore backingStore)
    {
        final LiveEditorClient liveEditorClient = newLiveEditorClient(backingStore);
        return liveEditorClient != null ? liveEditorClient.getLiveEditor() : null;
    }

    /**
     * Null when the file is missing and the user declines to create it, cancels the rename dialog,
     * or client creation fails.
     */
    public LiveEditor openLiveEditor(final File file)
    {
        final LiveEditorClient liveEditorClient = openLiveEditorClient(file);
        return liveEditorClient != null ? liveEditorClient.getLiveEditor() : null;
    }

    public LiveEditorClient newLiveEditorClient()
    {
        return newLiveEditorClient(RichDocumentBackingStore.createWithNoBackingFile());
    }

    public LiveEditorClient newPlainCodeLiveEditorClient()
    {
        return newLiveEditorClient(PlainDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * The Holder carries the client out of the anonymous Runnable. invokeAndWait blocks until the
     * event dispatch thread has run it, so a caller on another thread still gets the result
     * synchronously.
     */
    private LiveEditorClient newLiveEditorClient(final AbstractDocumentBackingStore backingStore)
    {
        final Holder<LiveEditorClient> result = new Holder<LiveEditorClient>();

        invokeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                result.set(createLiveEditorClient(backingStore));
            }
        });

        return result.get();
    }

    /**
     * Returns a LiveEditorClient for the given file. This method ensures that there is at most one
     * LiveEditor open for any given file. If the file was already open it is brought to the
     * foreground and a reference to the existing LiveEditorClient is returned. If the file was not
     * previously open, a new LiveEditorClient is created from the file and a reference to the new
     * client is returned.
     *
     * @param file The file to open. If there is no such file, the user is asked whether to create it;
     *             null is returned if it is not created.
     * @return a LiveEditorClient for the provided file
     */
    public LiveEditorClient openLiveEditorClient(final File file)
    {
        final Holder<LiveEditorClient> result = new Holder<LiveEditorClient>();

        invokeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                result.set(doOpenLiveEditor(file));
            }
        });

        return result.get();
    }

    /**
     * The path is made absolute first, so one file reached through different relative paths
     * matches the same open client. The order is: reuse an open client, open an existing file, or
     * ask whether to create a missing one. A declined prompt returns null.
     */
    private LiveEditorClient doOpenLiveEditor(File file)
    {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";

        final AbsoluteFile absoluteFile = new AbsoluteFile(file);
        final LiveEditorClient liveEditorClient = findLiveEditorClient(new FileStorageLocation(absoluteFile.toFile()));

        if (liveEditorClient != null) {
            // Selecting the existing client in the desktop brings it to the front instead of
            // opening a second editor on the same file.
            MatlabDesktopServices.getDesktop().setClientSelected(liveEditorClient, true);
            return liveEditorClient;
        }

        if (absoluteFile.exists()) {
            return createLiveEditorClientFromExistingFile(absoluteFile);
        } else {
            if (userWantsToOpenNonExistentFile(absoluteFile)) {
                return createLiveEditorClientFromNonExistentFile(absoluteFile);
            }
        }
        return null;
    }

    /**
     * The path goes into the recent-files list under the Live Editor group before the client is
     * built, so it is recorded even if creation then fails.
     */
    private static LiveEditorClient createLiveEditorClientFromExistingFile(final AbsoluteFile file)
    {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        assert file.exists() : "The given file does not exist.";

        MatlabDesktopServices.getDesktop().getRecentFiles().addFile(LiveEditorGroup.getGroupName(), file.getPath());
        return createLiveEditorClient(createBackingStoreForFile(file.toFile()));
    }

    /**
     * Gives null when the platform is unsupported, after the information dialog is shown. It also
     * gives null when the factory throws, in which case the exception is only logged. Callers must
     * handle null rather than expect an exception.
     */
    static private LiveEditorClient createLiveEditorClient(final AbstractDocumentBackingStore backingStore)
    {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";

        if (!isPlatformSupported()) {
            createUnsupportedPlatformDialog();
            return null;
        }

        LiveEditorClient client = null;
        try {
            // With caching on, the factory hands back a preloaded client or builds one. In both
            // cases it initializes the client with this backing store.
            client = LiveEditorClientFactory.getLiveEditorClient(backingStore);
            MatlabDesktopServices.getDesktop().addClient(client, client.getClientTitle(), true, null, true);
        } catch (Exception ex) {
            Log.logException(ex);
        }
        return client;
    }

    /**
     * The dialog is non-modal and disposes itself on close, so it does not block the event
     * dispatch thread call that showed it. Its hyperlink opens the help topic for unsupported
     * platforms.
     */
    static private void createUnsupportedPlatformDialog()
    {
        final HyperlinkTextLabel hyperlinkTextLabel = new HyperlinkTextLabel(BUNDLE.getString("error.UnsupportedPlatform"), new HyperlinkTextLabel.HyperlinkHandler()
        {
            @Override
            public void processHyperlink(String s)
            {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "helptargets"), "live_script_unsupported");
            }
        });
        final JOptionPane optionPane = new JOptionPane(hyperlinkTextLabel.getComponent(), JOptionPane.INFORMATION_MESSAGE);
        final JDialog dialog = optionPane.createDialog(MatlabDesktopServices.getDesktop().getMainFrame(), BUNDLE.getString("Dialog.Title"));
        dialog.setModal(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    /**
     * When SpecifyNewFilenameDialog rejects the name, the user picks a replacement, and cancelling
     * returns null. The file is then created empty and opened through the existing-file path. An
     * IOException offers an untitled rich editor instead.
     */
    private static LiveEditorClient createLiveEditorClientFromNonExistentFile(AbsoluteFile file)
    {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        assert !file.exists() : "The given file should not exist.";
        try {
            if (SpecifyNewFilenameDialog.shouldShowDialog(file.toFile())) {
                // The open client is looked up only to choose a frame for centring the rename
                // dialog. A null client falls back to the desktop's frame in
                // getFrameToCenterDialogOn.
                final LiveEditorClient liveEditorClient = findLiveEditorClient(new FileStorageLocation(file.toFile()));
                final File newFilename = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(
                    file.toFile(), BUNDLE.getString("Dialog.Title"), getFrameToCenterDialogOn(liveEditorClient));
                if (newFilename == null) {
                    return null;
                }
                // From here on the chosen replacement name is used for creation, for opening and
                // for any error message.
                file = new AbsoluteFile(newFilename);
            }
            // An .mlx name gets an empty live code package from MlxFileUtils, and any other name
            // gets a zero-length file.
            if (MlxFileUtils.isMlxExtensionFile(file.getName())) {
                MlxFileUtils.createEmptyLiveCodeFile(file.toFile());
            } else {
                file.createNewFile();
            }
            return createLiveEditorClientFromExistingFile(file);
        } catch (IOException e) {
            //Can occur if file is locked or if path is illegal
            final String message = MessageFormat.format(BUNDLE.getString("ErrorCreatingFile.Label"),
                                                        FileUtils.truncatePathname(file.getPath(), MAX_FILENAME_LENGTH),
                                                        e.getLocalizedMessage());
            // The path is middle-truncated to MAX_FILENAME_LENGTH columns so a long path still
            // fits the dialog, and the system's own error text is appended.
            final int choice = MJOptionPane.showConfirmDialog(getParentForDialogs(), message,
                                                              BUNDLE.getString("Dialog.Title"),
                                                              JOptionPane.YES_NO_OPTION,
                                                              JOptionPane.WARNING_MESSAGE);
            // Yes opens an untitled rich editor with no backing file, so the user can still write
            // content and save it elsewhere; No returns null.
            return (choice == JOptionPane.YES_OPTION) ?
                createLiveEditorClient(RichDocumentBackingStore.createWithNoBackingFile()) : null;
        }
    }

    /**
     * An editor counts as open when some open client's storage location is the same as this one.
     */
    boolean isEditorOpen(final StorageLocation location)
    {
        return findLiveEditorClient(location) != null;
    }

    /**
     * The uniqueId is matched against the editor's long name, not the rich document key used by
     * findLiveEditorClient(String). The client is brought to the front before the cursor moves,
     * and null means no editor matched.
     */
    public LiveEditorClient goToLineOfOpenEditor(final String uniqueId, final int lineNumber,
                                         final int columnNumber)
    {
        LiveEditorClient liveEditorClient = getOpenLiveEditor(uniqueId);
        if (liveEditorClient != null) {
            liveEditorClient.bringToFront();
            liveEditorClient.getRichTextComponent().goToCodeLineColumn(lineNumber, columnNumber);
            return liveEditorClient;
        }
        return null;
    }

    public LiveEditorClient bringOpenEditorToFront(final String uniqueId)
    {
        // Uses the same long-name match as goToLineOfOpenEditor, but only raises the editor.
        LiveEditorClient liveEditorClient = getOpenLiveEditor(uniqueId);
        if (liveEditorClient != null) {
            liveEditorClient.bringToFront();
            return liveEditorClient;
        }
        return null;
    }

    /**
     * Linear search over the group's open clients, and the first long-name match wins.
     */
    private LiveEditorClient getOpenLiveEditor(final String uniqueId)
    {
        List<LiveEditorClient> clients = LiveEditorGroup.getInstance().getOpenLiveEditorClients();
        for (LiveEditorClient liveEditorClient : clients) {
            if (uniqueId.equals(liveEditorClient.getLiveEditor().getLongName())) {
                return liveEditorClient;
            }
        }
        return null;
    }

    /**
     * isTheSameAs is called on the argument, so its class decides what counts as the same
     * location, and a null location throws NullPointerException.
     */
    public static LiveEditorClient findLiveEditorClient(final StorageLocation location)
    {
        List<LiveEditorClient> clients = LiveEditorGroup.getInstance().getOpenLiveEditorClients();
        for (LiveEditorClient liveEditorClient : clients) {
            if (location.isTheSameAs(liveEditorClient.getStorageLocation())) {
                return liveEditorClient;
            }
        }
        return null;
    }

    /**
     * Matches by LiveEditor equality. The conversion code uses this to reach the client of an
     * editor it has just created.
     */
    static LiveEditorClient findLiveEditorClient(final LiveEditor liveEditor)
    {
        List<LiveEditorClient> clients = LiveEditorGroup.getInstance().getOpenLiveEditorClients();
        for (LiveEditorClient liveEditorClient : clients) {
            if (liveEditorClient.getLiveEditor().equals(liveEditor)) {
                return liveEditorClient;
            }
        }
        return null;
    }

    /**
     * Matches the rich document's unique key rather than the long name. The loop breaks at the
     * first match and gives null when there is none.
     */
    public static LiveEditorClient findLiveEditorClient(final String uniqueId)
    {
        LiveEditorClient result = null;
        List<LiveEditorClient> clients = LiveEditorGroup.getInstance().getOpenLiveEditorClients();
        for (LiveEditorClient liveEditorClient : clients) {
            if (liveEditorClient.getLiveEditor().getRichDocument().getUniqueKey().equals(uniqueId)) {
                result = liveEditorClient;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the most recently active LiveEditor/CodeEditor document, or null if no editor
     * document exists or if the most recently active document is not an editor.
     * @return the most recently active editor's client, or null
     */
    public static LiveEditorClient getLastActiveLiveEditorClient()
    {
        // The desktop remembers the last document selected in the Live Editor group. Any document
        // that is not a LiveEditorClient, or none at all, gives null.
        Component selectedDocument =
            MatlabDesktopServices.getDesktop().getLastDocumentSelectedInGroup(
                LiveEditorGroup.getGroupName());
        return (selectedDocument != null && selectedDocument instanceof LiveEditorClient) ?
            (LiveEditorClient) selectedDocument : null;
    }

    /**
     * Asks the user if they want to create a file, given that a non-existent file is to be opened.
     * @param file
     * @return true if the user clicked "Yes", false otherwise
     */
    static public boolean userWantsToOpenNonExistentFile(final AbsoluteFile file)
    {
        // The dialog parent is the frame of the last active editor when there is one, otherwise
        // the group container or the main frame.
        LiveEditorClient client = getLastActiveLiveEditorClient();
        Component parentComponent =
            (client != null && MJFrame.getFrame(client) != null) ? MJFrame.getFrame(client) : getParentForDialogs();

        // Without any parent, a temporary one is created and disposed afterwards
        MJDialogParent placeholderFrame = null;
        // When every fallback is null, a temporary MJDialogParent holds the dialog, so it still
        // has an owner window.
        if (parentComponent == null) {
            placeholderFrame = new MJDialogParent();
            parentComponent = placeholderFrame;
        }
        
        int optionType = DialogFactory.getEditorDialogProvider().shouldCreateNonExistentFile(parentComponent,
                                                  file.toFile(), BUNDLE.getString("Dialog.Title"));

        // In this branch parentComponent is the placeholder, so the cast is to the MJDialogParent
        // created above, and disposing it frees that temporary window.
        if (placeholderFrame != null)
            ((Window)parentComponent).dispose();
        
        // Only OK_OPTION counts as agreement; any other choice, including closing the dialog,
        // gives false.
        return (optionType == JOptionPane.OK_OPTION);
    }
    
    /**
     * RuntimeExceptions pass through unchanged. Any other Throwable, checked exceptions and Errors
     * alike, is wrapped in a RuntimeException, so the public methods declare no checked
     * exceptions.
     */
    static private void invokeAndWait(final Runnable runnable)
    {
        try {
            AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prefers the Live Editor group's container while the group is showing, then the desktop main
     * frame. It gives null when neither exists, and callers fall back on that.
     */
    private static Component getParentForDialogs()
    {
        Container container = null;
        
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.isGroupShowing(LiveEditorGroup.getGroupTitle())) {
            container = desktop.getGroupContainer(LiveEditorGroup.getGroupTitle());
        } else if (desktop.hasMainFrame()) {
            container = desktop.getMainFrame();
        }
        return container;
    }

    /**
     * The frame holding initialGuess is tried first, then the frame of getParentForDialogs; the
     * assertion requires one of them to exist.
     */
    private static Frame getFrameToCenterDialogOn(final Component initialGuess)
    {
        MJFrame frame = MJFrame.getFrame(initialGuess == null ? null : initialGuess);
        if (frame == null) {
            frame = MJFrame.getFrame(getParentForDialogs());
        }
        assert frame != null : "The frame to return should not be null.";
        return frame;
    }

    /**
     * Only MATLAB code files are accepted; other files give null with no message. A failed
     * conversion shows an error dialog and gives null. The new editor's pending name is the base
     * name plus .mlx, so /work/foo.m becomes foo.mlx. Content is filled in asynchronously, so the
     * returned client may still be empty.
     */
    public static LiveEditorClient openAsLiveCode(Component parentComponent, final File selectedFile)
    {
        String filename = selectedFile.getAbsolutePath();
        if (!MLFileUtils.isMFile(filename)) {
            return null;
        }

        OpcPackage liveScriptOpcPackage = null;
        try {
            liveScriptOpcPackage = PublishParser.convertMToRichScript(selectedFile);
        } catch (Exception e) {
            MJOptionPane.showMessageDialog(parentComponent, BUNDLE.getString("ImportMatlabCode.Failed"),
                                           BUNDLE.getString("Dialog.Title"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        final LiveEditor liveEditor = createRichDocument(liveScriptOpcPackage);
        if (liveEditor == null) {
            return null;
        }
        liveEditor.setPendingName(FilenameUtils.getBaseName(filename) + ".mlx");
        return findLiveEditorClient(liveEditor);
    }

    /**
     * The file name is resolved against the current MATLAB folder. Unlike the File variant, there
     * is no extension check and no pending name is set.
     */
    public static LiveEditorClient openAsLiveCode(Component parentComponent, final String filename)
    {
        OpcPackage liveScriptOpcPackage = null;
        try {
            liveScriptOpcPackage = PublishParser.convertMToRichScript(MatlabPath.getCWD(), filename);
        } catch (Exception e) {
            MJOptionPane.showMessageDialog(parentComponent, BUNDLE.getString("ImportMatlabCode.Failed"),
                                           BUNDLE.getString("Dialog.Title"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        final LiveEditor liveEditor = createRichDocument(liveScriptOpcPackage);
        return findLiveEditorClient(liveEditor);
    }

    /**
     * Builds an untitled rich editor on the event dispatch thread, then sets its content on a new
     * daemon thread. That happens at once if the document is already initialized, or on its
     * INITIALIZED event. After the content is set, the client is marked dirty and its long name is
     * published to the backing store updater.
     */
    private static LiveEditor createRichDocument(final OpcPackage liveScriptOpcPackage)
    {
        final LiveEditor liveEditor = getInstance().newLiveEditor();
        if (liveEditor == null) {
            return null;
        }

        final RichDocument richDocument = liveEditor.getRichDocument();

        Runnable setContentRunnable = new Runnable()
        {
            @Override public void run()
            {
                try {
                    // A conversion failure is only logged, and the client is still marked dirty
                    // below.
                    richDocument.setContent(RichDocumentBackingStore.convertToMap(liveScriptOpcPackage));
                } catch (IOException e) {
                    Log.logException(e);
                }

                // The lookup runs on the daemon thread; a null result means the editor was closed
                // before the content arrived.
                final LiveEditorClient client = findLiveEditorClient(liveEditor);
                if (client == null) {
                    return;
                }
                client.setDirty(true);
                client.getBackingStoreUpdater().publish(liveEditor.getLongName());
            }
        };

        if (richDocument.isInitialized()) {
            // shutdown lets the one-off executor's thread end after the queued task; it does not
            // cancel the task just submitted.
            final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("liveeditor");
            executor.submit(setContentRunnable);
            executor.shutdown();
        } else {
            // The document is not ready yet, so the content is deferred until it reports
            // INITIALIZED.
            richDocument.addDocumentListener(DocumentEvent.EventType.INITIALIZED, new DocumentListener()
            {
                @Override public void eventFired(DocumentEvent documentEvent)
                {
                    final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("liveeditor");
                    executor.submit(setContentRunnable);
                    executor.shutdown();
                    // The listener removes itself after the first event, so the content is set
                    // only once even if INITIALIZED fires again.
                    richDocument.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, this);
                }
            });
        }
        return liveEditor;
    }

    /**
     * Opens the desktop's open dialog in the active directory.
     *
     * @param parentComponent The component over which to center the dialog
     */
    static void doOpen(Component parentComponent)
    {
        // The cast requires the desktop to be an MLDesktop, since showOpenDialog is taken from
        // that type.
        final MLDesktop desktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        desktop.showOpenDialog(getActiveDirectory(), parentComponent);
    }

    /**
     * Uses the folder of the last active editor's file: an editor on /proj/a.mlx gives /proj.
     * Untitled editors, non-file locations, files with no parent and the absence of any editor all
     * fall back to the FactoryUtils directory seed.
     */
    private static File getActiveDirectory()
    {
        LiveEditorClient client = getLastActiveLiveEditorClient();
        final LiveEditor liveEditor = client == null ? null : client.getLiveEditor();
        final StorageLocation location = liveEditor == null ? null : liveEditor.getStorageLocation();
        File selectedFile = null;
        if ((location != null) && (location instanceof FileStorageLocation)
            && (((FileStorageLocation) location).getFile().getParentFile() != null)) {
            selectedFile = ((FileStorageLocation) location).getFile().getParentFile();
        } else {
            selectedFile = new File(FactoryUtils.getDirectorySeed());
        }
        assert selectedFile != null : "Active directory should not be null.";
        return selectedFile;
    }

    /**
     * Notifications may come from any thread, so every handler posts its work to the event
     * dispatch thread before walking the open clients and changing their files.
     */
    private static FileSystemListener createFileSystemListener()
    {
        return new FileSystemAdapter()
        {
            public void fileMoved(final File from, final File to)
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The destination is tested after the move, since the source path no
                        // longer exists; a directory destination means a folder was moved.
                        if (to.isDirectory()) {
                            // A folder was moved: update every editor whose file lies inside it
                            for (LiveEditorClient liveEditorClient : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                                final BackingStore backingStore = liveEditorClient.getLiveEditor().getBackingStore();
                                // Folder moves only follow rich backing stores that already have a
                                // file. Untitled editors and plain-code editors are left unchanged
                                // here.
                                if (backingStore instanceof RichDocumentBackingStore) {
                                    RichDocumentBackingStore richBackingStore = (RichDocumentBackingStore) backingStore;
                                    if (richBackingStore.isPersistenceLocationSet()) {
                                        final File file = richBackingStore.getFile();
                                        // Gives null when the editor's file is outside the moved
                                        // folder. For from /a, file /a/b/c.mlx and to /x, this
                                        // gives b/c.mlx, and the editor is moved to /x/b/c.mlx.
                                        String relativePath = FileUtils.getRelativePathFromDirectory(from, file);
                                        if (relativePath != null) {
                                            setEditorFile(liveEditorClient, new File(to, relativePath));
                                        }
                                    }
                                }
                            }
                        } else {
                            // A file was moved
                            final LiveEditorClient liveEditorClient = findLiveEditorClient(new FileStorageLocation(from));
                            // A single-file move re-points the one editor open on the old path,
                            // found by storage location.
                            if (liveEditorClient != null) {
                                setEditorFile(liveEditorClient, to);
                            }
                        }
                    }
                });
            }

            public void fileDeleted(final File deletedFile)
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A file was deleted
                        final LiveEditorClient liveEditorClientFromFile = findLiveEditorClient(new FileStorageLocation(deletedFile));
                        // A deleted path can no longer be tested as a directory. It is first tried
                        // as an open editor's file, and with no match it is treated as a folder.
                        if (liveEditorClientFromFile != null) {
                            markEditorDeleted(liveEditorClientFromFile);
                        } else {
                            // A folder was deleted: mark every editor whose file lies inside it
                            for (LiveEditorClient liveEditorClient : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                                final BackingStore backingStore =
                                    liveEditorClient.getLiveEditor().getBackingStore();
                                if (backingStore instanceof RichDocumentBackingStore) {
                                    RichDocumentBackingStore richBackingStore =
                                        (RichDocumentBackingStore) backingStore;
                                    if (richBackingStore.isPersistenceLocationSet()) {
                                        final File file = richBackingStore.getFile();
                                        // A non-null relative path means the editor's file was
                                        // inside the deleted folder, so that editor is detached.
                                        String relativePath = FileUtils.getRelativePathFromDirectory(deletedFile, file);
                                        if (relativePath != null) {
                                            markEditorDeleted(liveEditorClient);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    /**
                     * Updates state in a Live Script when it's underlying file is deleted. Updating the
                     * backing store's underlying file to be null will cause that the title bar of the
                     * editor is no longer associated to any file.
                     * @param liveEditorClient
                     */
                    private void markEditorDeleted(final LiveEditorClient liveEditorClient)
                    {
                        // Setting a null file detaches the editor from the deleted file. The
                        // client is then marked as differing from its source, so its content is no
                        // longer taken as saved.
                        setEditorFile(liveEditorClient, null);
                        liveEditorClient.markAsDifferentFromSource();
                    }
                });
            }

            /**
             * Updates the file associated to a Live Script, which the one being passed or null to dissociate it.
             * @param liveEditorClient
             * @param file
             */
            private void setEditorFile(final LiveEditorClient liveEditorClient,
                                       File file)
            {
                // The assertion only documents the expectation; with a plain-code backing store
                // the cast below would throw ClassCastException.
                final BackingStore backingStore = liveEditorClient.getLiveEditor().getBackingStore();
                assert backingStore instanceof RichDocumentBackingStore : "Backing store for a Rich " +
                    " Editor associated with a File must be a RichDocumentBackingStore";
                // RichDocumentBackingStore.setFile is always passed an absolute file.
                if (file != null) {
                    // The path is made absolute before setFile, and the assertion requires the
                    // destination to exist, since the move has already happened.
                    file = new AbsoluteFile(file).toFile();
                    assert file.exists() : "Cannot set Rich Editor to a non-existing file: " + file.getPath();
                }
                ((RichDocumentBackingStore)backingStore).setFile(file);
            }
        };
    }

    /**
     * The chooser starts in the current MATLAB folder, allows several selections, accepts only
     * existing files and rejects Mac bundles. Only the given filters are offered, with no
     * accept-all filter.
     */
    @SuppressWarnings("unused")
    private static MJFileChooserPerPlatform createFileChooseDialog(List<FileExtensionFilter> filters)
    {
        File currentDir = new File(MatlabPath.getCWD());
        String title = BUNDLE.getString("Dialog.Title");

        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(currentDir);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileMustExist(true);
        fileChooser.setAllowMacBundles(false);
        fileChooser.setDialogTitle(title);
        fileChooser.addChoosableFileFilters(filters);
        fileChooser.setAcceptAllFileFilterUsed(false);

        return fileChooser;
    }
    
    /**
     * A plain-code store is the default. A name with the .mlx extension replaces it with a rich
     * store, so foo.mlx opens as rich content and foo.m as plain code.
     */
    private static AbstractDocumentBackingStore createBackingStoreForFile(File file)
    {
        AbstractDocumentBackingStore backingStore = PlainDocumentBackingStore.createWithExistentBackingFile(file);
        if (MlxFileUtils.isMlxExtensionFile(file.getName())) {
            backingStore = RichDocumentBackingStore.createWithExistentBackingFile(file);
        }
        return backingStore;
    }
}
