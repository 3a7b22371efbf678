package com.mathworks.mde.richeditor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.richeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.richeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.richeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.richeditor.widget.rtc.RichDocument;
import com.mathworks.mde.richeditor.widget.rtc.RichDocumentBackingStore;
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
 * Singleton that creates, finds and reacts to file changes for Rich Editor clients. Client
 * creation runs on the EDT. Its single file system listener stays registered for the life of the
 * JVM.
 */
public final class RichEditorApplication {

    /**
     * Listener responsible for listening to file system events and making
     * appropriate changes to the editor as necessary.
     */
    private final FileSystemListener fFileSystemListener = createFileSystemListener();

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor");
    /**
     * Created eagerly, so loading this class registers the file system listener.
     */
    private static final RichEditorApplication sInstance = new RichEditorApplication();
    /**
     * Null means the platform has not been probed yet. Reads and writes happen only inside the
     * synchronized isPlatformSupported.
     */
    private static AtomicBoolean sIsSupportPlatform = null;

    private static final int MAX_FILENAME_LENGTH = 45;

    private RichEditorApplication() {
        // The field initializer has already run at this point, so the listener exists when it is
        // registered.
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
    }

    // Determine if the lightweight browser can be created on the current platform. The result is cached
    // and shared by all editors.
    public synchronized static boolean isPlatformSupported() {
        if (sIsSupportPlatform==null) {
            try {
                // The probe builds a real lightweight browser and disposes of it at once. Any
                // exception counts as unsupported. The result is cached for the JVM, so a failed
                // probe is never retried.
                CachedLightweightBrowserFactory.createLightweightBrowser().dispose();
                sIsSupportPlatform = new AtomicBoolean(true);
            } catch (Exception e) {
                sIsSupportPlatform = new AtomicBoolean(false);
            }
        }

        return sIsSupportPlatform.get();
    }

    public static RichEditorApplication getInstance() {
        return sInstance;
    }

    /**
     * Creates a new Rich Editor client with a new Rich Editor with no persistence
     * file associated.
     *
     * @return the new Rich Editor or null, if a new client cannot be created.
     */
    public RichEditor newRichEditor() {
        RichEditorClient client = newRichEditorClient();
        return (client != null) ? client.getRichEditor() : null;
    }

    /**
     * Opens the specified file as a RichEditor.
     *
     * @param file - the file to open
     * @return the opened RichEditor
     */
    public RichEditor openRichEditor(final File file) {
        RichEditorClient client = openRichEditorClient(file);
        return (client != null) ? client.getRichEditor() : null;
    }

    public RichEditorClient newRichEditorClient() {
        final Holder<RichEditorClient> result = new Holder<RichEditorClient>();
        // The caller blocks until creation finishes on the EDT. The Holder carries the result out
        // because the anonymous Runnable cannot assign a local variable.
        invokeAndWait(new Runnable() {
            public void run() {
                result.set(createRichEditorClient());
            }
        });
        return result.get();
    }

    public RichEditorClient openRichEditorClient(final File file) {
        final Holder<RichEditorClient> result = new Holder<RichEditorClient>();
        invokeAndWait(new Runnable() {
            public void run() {
                result.set(doOpenRichEditor(file));
            }
        });
        return result.get();
    }

    /**
     * Opens the specified file as a RichEditor.
     *
     * 1. If an editor is already open for the file, selects and returns it.
     *
     * 2. If the file exists, processes it using a FileStorageLocation-based RichDocumentBackingStore.
     *
     * 3. If the file does not exist, asks the user whether to open a new Rich Editor,
     *    with the supplied filename as its filename.
     *
     * @param file - the file to open
     * @return the opened RichEditor
     */
    private RichEditorClient doOpenRichEditor(File file) {
        assert SwingUtilities.isEventDispatchThread() : "RichEditorClient creation must be on EDT.";

        // Both the lookup of open editors and the existence check use this absolute form of the
        // path.
        AbsoluteFile absoluteFile = new AbsoluteFile(file);

        // If an editor exists for the specified file, select and return it
        FileStorageLocation fileLocation = new FileStorageLocation(absoluteFile.toFile());
        // Looking for an open editor first means opening the same file twice selects the existing
        // editor rather than opening a second one on the file.
        RichEditorClient existingClient = findRichEditorClient(fileLocation);
        if (existingClient != null) {
            MatlabDesktopServices.getDesktop().setClientSelected(existingClient, true);
            return existingClient;
        }

        // An existing file opens directly. A missing file is created only after the user agrees;
        // declining returns null.
        return (absoluteFile.exists()) ?
            createRichEditorClientFromExistingFile(absoluteFile) :
            userWantsToOpenNonExistentFile(absoluteFile) ?
                createRichEditorClientFromNonExistentFile(absoluteFile) :
                null;
    }

    /**
     * Creates a new Rich Editor client with a new Rich Editor with no persistence
     * file associated.
     *
     * @return the new Rich Editor client or null, if a new client cannot be created.
     */
    private static RichEditorClient createRichEditorClient() {
        assert SwingUtilities.isEventDispatchThread() : "RichEditorClient creation must be on EDT.";
        return (createRichEditorClient(RichDocumentBackingStore.createWithNoBackingFile()));
    }

    /**
     * Creates a new Rich Editor client with the specified existing file. This method
     * is guaranteed to create a new client with the given file.  It does no checking
     * nor negotiation for whether an existing editor already has the file open.
     *
     * @param file not null
     * @return the new Rich Editor client
     */
    private static RichEditorClient createRichEditorClientFromExistingFile(AbsoluteFile file) {
        assert SwingUtilities.isEventDispatchThread() : "RichEditorClient creation must be on EDT.";
        assert file.exists() : "The given file does not exist.";
        // The recent-files entry is added before the client is built, so it is recorded even if
        // client creation then fails.
        MatlabDesktopServices.getDesktop().getRecentFiles().addFile(RichEditorGroup.getGroupName(), file.getPath());
        return (createRichEditorClient(RichDocumentBackingStore.createWithExistentBackingFile(file.toFile())));
    }

    /**
     * Creates a new Rich Editor client with the specified back store to persist
     * the content.
     *
     * @param backingStore the store to persist the contents of the Rich Document
     * @return the newly created Rich Editor client
     */

    private static RichEditorClient createRichEditorClient(BackingStore<RichDocument> backingStore) {
        assert SwingUtilities.isEventDispatchThread() : "RichEditorClient creation must be on EDT.";
        // On an unsupported platform, a non-modal notice is shown and null is returned, so every
        // creation path can yield null.
        if (isPlatformSupported()) {
            RichEditorClient client = null;
            try {
                client = new RichEditorClient(backingStore);
                MatlabDesktopServices.getDesktop().addClient(client, 
                                                             client.getClientTitle(), 
                                                             true, 
                                                             null, 
                                                             true);
            } catch (Exception e) {
                // The result is null only if the constructor threw. If addClient throws, the
                // constructed client is still returned.
                Log.logException(e);
            }
            return client;
        } else {
            createUnsupportedPlatformDialog();
            return null;
        }
    }

    /**
     * Prompts user with a dialog explaining that his platform doesn't support live code files. 
     */
    private static void createUnsupportedPlatformDialog() {
        HyperlinkTextLabel htl = new HyperlinkTextLabel(BUNDLE.getString("error.UnsupportedPlatform"), new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(String arg) {
                // Clicking the link in the message opens the help topic on unsupported platforms.
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "helptargets"), "live_script_unsupported");
            }
            
        });
        JOptionPane optionPane = new JOptionPane(htl.getComponent(),
                JOptionPane.INFORMATION_MESSAGE);
        
        JDialog dialog = optionPane.createDialog(MatlabDesktopServices.getDesktop().getMainFrame(), 
                                                 BUNDLE.getString("Dialog.Title"));
        // Non-modal, so setVisible returns at once and the caller gets null without waiting for
        // the user. DISPOSE_ON_CLOSE releases the dialog, since no reference to it is kept.
        dialog.setModal(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }
    
    /**
     * Creates a new Rich Editor client from the specified non-existent file. This method
     * does no checking nor negotiation for whether an existing editor already has the
     * file open.
     *
     * The method processes as follows:
     *
     *      1. If the file contains a bad filename, asks the user (SpecifyNewFilenameDialog)
     *         to correct it.
     *      2. Creates a new (empty) file on-disk with the (possibly corrected) filename.
     *      3. Opens a new Rich Editor whose file is the newly-named, empty, on-disk file.
     *      4. If the file cannot be created, offers to open an Untitled editor instead.
     *
     * @param file not null
     * @return the new Rich Editor client or null, if editor not opened
     */
    private static RichEditorClient createRichEditorClientFromNonExistentFile(AbsoluteFile file) {
        assert SwingUtilities.isEventDispatchThread() : "RichEditorClient creation must be on EDT.";
        assert !file.exists() : "The given file should not exist.";

        RichEditorClient client = null;
        try {
            // A bad filename is corrected through a dialog first, centered on the frame of any
            // editor already open at that location. Cancelling (null) returns null and creates no
            // file.
            if (SpecifyNewFilenameDialog.shouldShowDialog(file.toFile())) {
                RichEditorClient newOwnerClient = findRichEditorClient(new FileStorageLocation(file.toFile()));
                File newFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(file.toFile(), BUNDLE.getString("Dialog.Title"), getFrameToCenterDialogOn(newOwnerClient));
                if (newFile == null) { return client; }
                file = new AbsoluteFile(newFile);
            }
            // The empty file must be on disk before the next call, which asserts that the file
            // exists.
            MlxFileUtils.createEmptyRichMlxFile(file.toFile());
            client = createRichEditorClientFromExistingFile(file);
        } catch (IOException e) {
            String msg = MessageFormat.format(BUNDLE.getString("ErrorCreatingFile.Label"),
                                              FileUtils.truncatePathname(file.getPath(), MAX_FILENAME_LENGTH),
                                              e.getLocalizedMessage());
            int answer = MJOptionPane.showConfirmDialog(getParentForDialogs(),
                                                        msg,
                                                        BUNDLE.getString("Dialog.Title"),
                                                        JOptionPane.YES_NO_OPTION,
                                                        JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                client = createRichEditorClient();
            }
        }
        return client;
    }

    /**
     * Does an editor for the specified location exist?
     *
     * @param location to look for
     * @return true iff editor for location exists
     */
    boolean isEditorOpen(StorageLocation location) {
        return findRichEditorClient(location) != null;
    }

    /**
     * Gets the first Rich Editor client corresponding to the storage location.
     *
     * @param location the location to find an editor for
     * @return an editor for the location or null
     */
    private static RichEditorClient findRichEditorClient(StorageLocation location) {
        // Linear scan over open clients that returns the first match according to isTheSameAs.
        for (RichEditorClient RichEditorClient : RichEditorGroup.getInstance().getOpenRichEditorClients()) {
            if (location.isTheSameAs(RichEditorClient.getStorageLocation())) {
                return RichEditorClient;
            }
        }

        return null;
    }

    /**
     * Gets the first Rich Editor client corresponding to the editor.
     *
     * @param editor the editor to find a client for
     * @return a client for the editor
     */
    static RichEditorClient findRichEditorClient(RichEditor editor) {
        for (RichEditorClient client : RichEditorGroup.getInstance().getOpenRichEditorClients()) {
            // RichEditor does not override equals, so this is an identity match. A null editor
            // never matches, and null is returned.
            if (client.getRichEditor().equals(editor)) {
                return client;
            }
        }
        return null;
    }

    /**
     * Gets the Rich Editor client corresponding to the Rich Document with the
     * specified unique id.
     *
     * @param documentKey the client to find a document for
     * @return a client for the document
     */
    public static RichEditorClient findRichEditorClient(String documentKey) {
        RichEditorClient clientToReturn = null;
        for (RichEditorClient client : RichEditorGroup.getInstance().getOpenRichEditorClients()) {
            if (client.getRichEditor().getRichDocument().getUniqueKey().equals(documentKey)) {
                clientToReturn = client;
                break;
            }
        }
        return clientToReturn;
    }

    /**
     * Gets the last active RichEditor client, if any exist among the open documents.
     *
     * @return a RichEditorClient or null if there are no open editors
     */
    public static RichEditorClient getLastActiveRichEditorClient() {
        Component c = MatlabDesktopServices.getDesktop().getLastDocumentSelectedInGroup(RichEditorGroup.getGroupTitle());
        // A component that is not a RichEditorClient yields null, just as no selection does.
        return c != null && c instanceof RichEditorClient ? (RichEditorClient) c : null;
    }

    /**
     * Asks the user with a Yes/No dialog whether or not he wishes to open a
     * non-existent file.
     *
     * @return true iff user approves to open
     */
    public static boolean userWantsToOpenNonExistentFile(AbsoluteFile file) {
        // Ask last client selected or open document if none
        RichEditorClient client = getLastActiveRichEditorClient();
        // Parent order: the frame of the last active editor, then getParentForDialogs. If both are
        // null, a temporary MJDialogParent is created and disposed of after the answer.
        Component parentComp = client == null || MJFrame.getFrame(client) == null ? getParentForDialogs() : MJFrame.getFrame(client);
        // Create a temporary parent, disposed of later.
        boolean shouldDestroyParent = false;
        if (parentComp == null) {
            parentComp = new MJDialogParent();
            shouldDestroyParent = true;
        }

        String path = FileUtils.truncatePathname(file.getPath(), MAX_FILENAME_LENGTH);

        //  Ask the user for approval
        int response = MJOptionPane.showConfirmDialog(
            parentComp,
            MessageFormat.format(BUNDLE.getString("UserOpenNonExistentFile.Label"), path),
            BUNDLE.getString("Dialog.Title"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        // Only YES returns true. Closing the dialog counts as no, and so does any other return
        // value.
        boolean userResponse = false;
        switch (response) {
            case JOptionPane.YES_OPTION:
                userResponse = true;
                break;
            case JOptionPane.NO_OPTION:
                userResponse = false;
                break;
            case JOptionPane.CLOSED_OPTION:
                userResponse = false;
                break;
        }
        // Only the temporary parent is disposed of; frames borrowed from the desktop are left
        // alone.
        if (shouldDestroyParent) ((Window)parentComp).dispose();
        return userResponse;
    }

    /**
     * Calls AWTUtilities.invokeAndWait(Runnable), rethrowing any checked
     * exception as an unchecked one.
     *
     * @param runnable invokes the contained runnable on the EDT
     */
    private static void invokeAndWait(Runnable runnable) {
        // A RuntimeException is rethrown unchanged so callers see its original type. Every other
        // Throwable, including an Error, is wrapped in a RuntimeException.
        try {
            AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t); // wrap checked exceptions
        }
    }

    /**
     * The appropriate parent object for MsgBox. First the Rich Editor group container,
     * next the MATLAB main frame, but just in case null.
     *
     * @return either a frame or null
     */
    private static Component getParentForDialogs() {
        Component parent = null;

        Desktop desktop = MatlabDesktopServices.getDesktop();
        // The editor group container is preferred while it is showing, so dialogs appear over the
        // editors. If neither it nor a main frame exists, null is returned.
        if (desktop.isGroupShowing(RichEditorGroup.getGroupTitle())) {
            parent = desktop.getGroupContainer(RichEditorGroup.getGroupTitle());
        } else if (desktop.hasMainFrame()) {
            parent = desktop.getMainFrame();
        }

        return parent;
    }

    /**
     * Find the parent frame to center dialog on. If non-null client provided,
     * look for frame it is contained in. Otherwise use frame returned by
     * {@code getParentForDialogs}.
     *
     * @param client - client to find frame for
     * @return frame for dialog
     */
    private static Frame getFrameToCenterDialogOn(Component client) {
        MJFrame frame = null;

        // If non-null client provided, look for frame it is contained in
        if (client != null) {
            frame = MJFrame.getFrame(client);
        }

        // If still none, use one from getParentForDialogs()
        if (frame == null) {
            frame = MJFrame.getFrame(getParentForDialogs());
        }

        // This is checked only when assertions are enabled. Otherwise a null frame can be
        // returned.
        assert frame != null : "The frame to return should not be null.";
        return frame;
    }

    public static RichEditorClient openAsRichCode(final Component parent, final File fileToOpen) {
        String filePath = fileToOpen.getAbsolutePath();
        // Only MATLAB code files are converted. Any other file returns null without a message.
        if (!MLFileUtils.isMFile(filePath)) {
            return null;
        }
        
        OpcPackage opcPkg;
        
        String title = BUNDLE.getString("Dialog.Title");
        try {
             // Any conversion failure shows one generic error and returns null.
             opcPkg = PublishParser.convertMToRichScript(fileToOpen);
        } catch (Exception e) {
            MJOptionPane.showMessageDialog(
                    parent, BUNDLE.getString("ImportMatlabCode.Failed"),
                            title, JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        RichEditor richEditor = createRichDocument(opcPkg);
        if (richEditor == null) {
            return null;
        }
        // The converted editor has no backing file, so it takes its name from the source. For
        // example, "/a/b/foo.m" gives "foo.mlx".
        String untitledFileName = FilenameUtils.getBaseName(filePath) + ".mlx";
        richEditor.setPendingName(untitledFileName);
        return findRichEditorClient(richEditor);
    }
    
    public static RichEditorClient openAsRichCode(final Component parent, final String command) {
        OpcPackage opcPkg;
        String title = BUNDLE.getString("Dialog.Title");
        try {
            opcPkg = PublishParser.convertMToRichScript(MatlabPath.getCWD(), command);
        } catch (Exception e) {
            MJOptionPane.showMessageDialog(
                            parent, BUNDLE.getString("ImportMatlabCode.Failed"),
                            title, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // No pending name is set here, so the editor keeps its Untitled name. If creation failed,
        // richEditor is null and the lookup returns null.
        RichEditor richEditor = createRichDocument(opcPkg);
        return findRichEditorClient(richEditor);
    }
    
    /**
     * Opens a new Rich Editor and, once its document is initialized, fills it
     * with the content of the given package and marks it dirty.
     *
     * @return the new Rich Editor or null, if it cannot be created
     */
    private static RichEditor createRichDocument(final OpcPackage opcPkg) {
        // The new editor starts empty. Content can be set only after its document reports
        // INITIALIZED, which is why the listener exists.
        final RichEditor richEditor = RichEditorApplication.getInstance().newRichEditor();
        if (richEditor == null) {
            return null;
        }
        final RichDocument richDocument = richEditor.getRichDocument();
        final DocumentListener listener = new DocumentListener() {
            
            @Override
            public void eventFired(DocumentEvent event) {
                // The content is set on a daemon thread, not on the thread that delivered the
                // event. The editor is then marked dirty, because the imported content exists in
                // no file yet.
                ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("richeditor");
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            richDocument.setContent(RichDocumentBackingStore.convertToMap(opcPkg));
                        } catch (IOException e) {
                            Log.logException(e);
                        }
                        RichEditorClient findRichEditorClient = RichEditorApplication.findRichEditorClient(richEditor);
                        if (findRichEditorClient != null) {
                            findRichEditorClient.setDirty(true);
                        }
                    }

                });
                executor.shutdown();
                
                // The listener removes itself, so a later INITIALIZED event does not load the
                // package a second time.
                richDocument.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, this);
            }
        };
        richDocument.addDocumentListener(DocumentEvent.EventType.INITIALIZED, listener);

        return richEditor;
    }

    /**
     * Shows the desktop Open dialog, starting in the active directory.
     *
     * @param parent the parent component for the dialog
     */
    static void doOpen(Component parent) {
        ((MLDesktop)MatlabDesktopServices.getDesktop()).showOpenDialog(getActiveDirectory(), parent);
    }

    /**
     * Gets the active directory based on context. If the active document specifies
     * a storage location on the file system, the parent of this location is used.
     * Otherwise, the directory seed is used.
     *
     * @return the active directory based on context
     */
    private static File getActiveDirectory() {
        RichEditorClient client = getLastActiveRichEditorClient();
        RichEditor editor = client == null ? null : client.getRichEditor();

        StorageLocation storageLocation = editor == null ? null : editor.getStorageLocation();

        // The directory seed is used when there is no active editor, when its location is not a
        // file, or when the file has no parent, such as a bare relative name.
        File file = (storageLocation == null || !(storageLocation instanceof FileStorageLocation) || ((FileStorageLocation)storageLocation).getFile().getParentFile() == null) ?
            new File(FactoryUtils.getDirectorySeed()) :
            ((FileStorageLocation) storageLocation).getFile().getParentFile();

        assert file != null : "Active directory should not be null.";
        return file;
    }

    /**
     * Creates a FileSystemListener that is responsible for making any changes to the
     * editor in response to file system events.
     */
    private static FileSystemListener createFileSystemListener() {
        return new FileSystemAdapter() {
            public void fileMoved(final File fromFile, final File toFile) {
                // Notifications can arrive on any thread; the client list and the editors are
                // touched only on the EDT.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // If move was at folder level, then search client
                        // list and see if any are in that folder -
                        // setting them to new folder if so.
                        if (toFile.isDirectory()) {
                            for (RichEditorClient client : RichEditorGroup.getInstance().getOpenRichEditorClients()) {
                                if (client.getRichEditor().getBackingStore() instanceof RichDocumentBackingStore) {
                                    RichDocumentBackingStore backingStore = (RichDocumentBackingStore)client.getRichEditor().getBackingStore();
                                    if (backingStore.isPersistenceLocationSet()) {
                                        String relativePath = FileUtils.getRelativePathFromDirectory(fromFile, backingStore.getFile());
                                        // Editors with no relative path from the moved folder are
                                        // left alone.
                                        if (relativePath != null) {
                                            setEditorFile(client, new File(toFile, relativePath));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Point the editor of the moved file, if any, to the new file.
                            RichEditorClient client = findRichEditorClient(new FileStorageLocation(fromFile));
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
                        // An exact file match is tried first. Only when no editor has that file is
                        // the event treated as a folder delete.
                        RichEditorClient client = findRichEditorClient(new FileStorageLocation(deletedFile));
                        if (client != null) {
                            markEditorDeleted(client);
                        } else {
                            // Otherwise, folder level delete - check if any
                            // editors in deleted folder
                            for (RichEditorClient otherClient : RichEditorGroup.getInstance().getOpenRichEditorClients()) {
                                if (otherClient.getRichEditor().getBackingStore() instanceof RichDocumentBackingStore) {
                                    RichDocumentBackingStore backingStore = (RichDocumentBackingStore)otherClient.getRichEditor().getBackingStore();
                                    if ((backingStore.isPersistenceLocationSet()) && (FileUtils.getRelativePathFromDirectory(deletedFile, backingStore.getFile())) != null) {
                                        markEditorDeleted(otherClient);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            private void markEditorDeleted(RichEditorClient client) {
                // The editor stays open with its content; only its link to the file is removed
                // before it is flagged.
                setEditorFile(client, null);
                client.markAsDifferentFromSource();
            }

            private void setEditorFile(RichEditorClient client, File newFile) {
                final BackingStore backingStore = client.getRichEditor().getBackingStore();
                assert backingStore instanceof RichDocumentBackingStore :
                    "Backing store for a Rich  Editor associated with a File must be a RichDocumentBackingStore";

                File file = newFile;
                if (file != null) {
                    // The stored path is absolute. A null file is allowed and detaches the editor.
                    // The existence check runs only when assertions are enabled.
                    file  = new AbsoluteFile(newFile).toFile();
                    assert file.exists() : "Cannot set Rich Editor to a non-existing file: " + file.getPath();
                }
                ((RichDocumentBackingStore)backingStore).setFile(file);
            }
        };
    }

    /**
     * Creates a MJFileChooserPerPlatform set up for use in this Rich Editor app
     * using the cwd as seed directory. Presently unused.
     *
     * @param filters - the FileFilters for the dialog
     * @return the MJFileChooserPerPlatform for the Editor Open dialog
     */
    private static MJFileChooserPerPlatform createFileChooseDialog(List<FileExtensionFilter> filters) {
        // The chooser starts in the current working directory. Several existing files can be
        // picked, and no "All Files" filter is offered, only the given filters.
        File seedDir = new File(MatlabPath.getCWD());
        String dialogTitle = BUNDLE.getString("Dialog.Title");

        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(seedDir);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileMustExist(true);
        fileChooser.setAllowMacBundles(false);
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.addChoosableFileFilters(filters);
        fileChooser.setAcceptAllFileFilterUsed(false);
        return fileChooser;
    }
}
