/*
 * Hosts a live-script document as a desktop client. The constructors build the rich text
 * component, action manager and dirty tracker, and initializeWithBackingStore binds them to a
 * file-backed store and installs save hooks, key bindings, toolstrip tabs and desktop listeners.
 * Once the document reports it is initialized, a file is loaded on a background daemon thread;
 * when the content arrives, the document listeners are installed and the actions are re-enabled.
 * Toolbar observers, document SAVE events and close prompts all reach doNegotiateSave or
 * doNegotiateSaveAs, which reject re-entrant requests through atomic flags and run dialog work on
 * the event dispatch thread.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.SaveOnBlur;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.debug.EditorToolstripRefreshManager;
import com.mathworks.mde.editor.debug.ToolstripRefreshListenerManager;
import com.mathworks.mde.editor.debug.ToolstripRefresher;
import com.mathworks.mde.explorer.NavigationActionProvider;
import com.mathworks.mde.explorer.PathActionProvider;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.PlainDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichTextComponent;
import com.mathworks.mde.liveeditor.widget.rtc.export.Exporter;
import com.mathworks.mde.liveeditor.widget.rtc.export.ExporterFactory;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.dialog.SpecifyNewFilenameDialog;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreActionProvider;
import com.mathworks.mlwidgets.explorer.model.actions.DefaultActionInput;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.Prefs;
import com.mathworks.services.clipboardservice.ConnectorClipboardService;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.DTUnableToOpenException;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.editor.SaveOnBlurImpl;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.w3c.dom.Element;

/**
 * LiveEditorClient for user open/new of the MATLAB Editor as a MATLAB Desktop client
 */
public final class LiveEditorClient extends DTClientBase implements DTRecoverable,
    ToolstripRefresher, ToolstripManager {

    /**
     * Single dirty flag shared with the action manager, toolstrip tabs and the save-on-blur
     * helper; set on UPDATED events and when disk and editor disagree, cleared after each
     * successful save.
     */
    private DirtyStateSupport fDirtyStateSupport;
    /**
     * Created in initializeWithBackingStore; its shouldSaveOnBlur flag is switched off around
     * every save dialog and close prompt so that clientDeactivated cannot start a second save
     * meanwhile.
     */
    private SaveOnBlur fSaveOnBlur;
    /**
     * Built against the document in setupBlankLiveEditorClient; installObservers attaches the
     * callbacks that route its actions back into this client.
     */
    private ActionManager fActionManager;
    private RichTextComponent fRichTextComponent;
    /**
     * Null until initializeWithBackingStore runs, so most methods here need a backing store to
     * have been set first.
     */
    private LiveEditor fLiveEditor;
    /**
     * Replaced on every toolstrip refresh; the previous factory's tabs are disposed when it is
     * replaced.
     */
    private LiveEditorToolstripTabFactory fToolstripTabFactory;
    /**
     * Kept so dispose can remove the exact instance that installListeners registered.
     */
    private DirtyStateSupport.DirtyStateListener fDirtyListener;
    private DocumentListener fDocumentListener;
    private PropertyChangeListener fBackingStoreListener;
    private PropertyChangeListener fBackingFileListener;
    private ToolstripRefreshListenerManager fToolstripRefreshListenerManager;
    /**
     * Claimed with compareAndSet in doNegotiateSave; while true, further save requests return
     * false and clientClosing vetoes the close.
     */
    private AtomicBoolean fSaveProcessing = new AtomicBoolean(false);
    /**
     * While true, another doNegotiateSaveAs returns false at once instead of opening a second
     * dialog.
     */
    private AtomicBoolean fSaveAsProcessing = new AtomicBoolean(false);
    /**
     * Set only by closeNoPrompt; makes clientClosing approve the close without checking dirty
     * state.
     */
    private boolean fCloseNoPrompt;
    /**
     * Set when load fails; from then on promptToReloadIfNecessary never reloads and only marks the
     * editor as different from disk.
     */
    private boolean fErroredWhileLoading = false;

    /**
     * Rebuilt by createDocumentTabContextMenu whenever the backing path changes; null while the
     * storage is not a file.
     */
    private com.mathworks.mlwidgets.explorer.model.actions.ActionManager fPathActionManager;
    private MJMenu fPathContextMenu;
    /**
     * Watches the add-to-path action's "enabled" property so the tab menu can swap between the add
     * and remove entries.
     */
    private PropertyChangeListener fRecreateDocumentTabContextMenu;

    /**
     * True from startLoadingProcess until postFileLoad finishes; suppresses reload prompts while
     * content is still arriving.
     */
    private AtomicBoolean fLoadOccurring = new AtomicBoolean(false);
    /**
     * Set at the end of initializeWithBackingStore; guards against a second initialization and
     * tells dispose whether the toolstrip observer was registered.
     */
    private AtomicBoolean fBackingStoreSet = new AtomicBoolean(false);

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
        "com.mathworks.mde.liveeditor.resources.RES_LiveEditor"); //$NON-NLS-1$

    /**
     * Attribute key written by saveState and read by the restoring constructor; both must use the
     * same value or saved layouts will not reopen their files.
     */
    private static final String DT_RESTORE_FILE_NAME = "RichRditorFileName"; //$NON-NLS-1$
    private static final String AUTO_RELOAD_FILES = "AutoReloadFiles"; //$NON-NLS-1$


    private static final String PATH_DIALOG_HELP_PREFIX =
        "ml_env_ed"; //$NON-NLS-1$
    /**
     * Context ID handed to the path action manager built for the document tab menu.
     */
    private static final String LIVE_EDITOR_CONTEXT_ID =
        "MATLABLiveEditor"; //$NON-NLS-1$

    private static final String MLX_FILE_EXTENSION = "mlx";

    // M File extension.
    private static final String M_FILE_EXTENSION = "m";

    // PDF File extension for exporting the file.
    private static final String PDF_FILE_EXTENSION = "pdf";

    // HTML File extension for exporting file.
    private static final String HTML_FILE_EXTENSION = "html";

    // LaTeX File extension for exporting the file.
    private static final String LATEX_FILE_EXTENSION = "tex";

    /**
     * Label for the .tex filter; the PDF and HTML filters use their upper-cased extension as the
     * label instead.
     */
    private static final String LATEX_FILE_LABEL = "LaTeX";

    /**
     * Status bar, sections info and functions info are built once per client and released in
     * dispose; each create method first disposes any earlier instance.
     */
    private LiveEditorStatusBar fStatusBar;
    private LiveEditorSectionsInfo fSectionsInfo;
    private LiveEditorFunctionsInfo fFunctionsInfo;

    /**
     * Extension to preselect in the save-as dialog, set just for one save-as by doSaveAs or
     * handleFunctionClassException and reset to null afterwards; null means the live editor's own
     * extension.
     */
    private String fSelectedFileFilter;

    /**
     * True when the content is a function or class that cannot be stored in live form; the file
     * chooser then offers only the M filter. Recomputed by updateDefaultFileName.
     */
    private Boolean fSupportOnlyMFileFilterForSave = false;

    /**
     * Returned by the default file name provider: the short name, or for functions and classes the
     * first declared name with an extension appended.
     */
    private String fDefaultFileNameForSaveAsDialog = null;

    /**
     * Created with the document's unique key; syncFileNameWithLiveEditor publishes the long name
     * through it.
     */
    private BackingStoreUpdater fBackingStoreUpdater;

    /**
     * Instantiates the LiveEditorClient, intended to be used for DesktopTool Manager restoration
     *
     * @throws Exception
     */
    public LiveEditorClient(final SimpleElement element) throws Exception {

        // A missing restore attribute leaves the file null rather than throwing here.
        File file = (element.getAttribute(DT_RESTORE_FILE_NAME)) != null ? new File(
            element.getAttribute(DT_RESTORE_FILE_NAME)) : null;
        // A missing attribute or a file that has since been deleted raises
        // DTUnableToOpenException, with an empty name in the message when there was no attribute.
        if (file == null || !file.exists()) {
            String filename = file == null ? "" : file.getAbsolutePath();
            String msg = MessageFormat.format(BUNDLE.getString("FileDoesNotExist.Label"), filename);
            throw new DTUnableToOpenException(msg);
        }

        AbstractDocumentBackingStore backingStore;
        // The name's extension decides the store type: live files get a rich document store,
        // everything else a plain one.
        if (MlxFileUtils.isMlxExtensionFile(file.getName())) {
            backingStore = RichDocumentBackingStore.createWithExistentBackingFile(file);
        } else {
            backingStore = PlainDocumentBackingStore.createWithExistentBackingFile(file);
        }
        // Blank setup has to come first because initialization uses the component, action manager
        // and dirty tracker it creates.
        setupBlankLiveEditorClient();
        initializeWithBackingStore(backingStore);
        LiveEditorApplication.getInstance();
    }

    /**
     *
     * Constructs the LiveEditorClient with the passed in backingStore and also fires up a background load or new live script with
     * blank content.
     *
     * @param backingStore The backing store
     * @throws Exception
     */
    public LiveEditorClient(final AbstractDocumentBackingStore backingStore) throws Exception {
        // Throws IllegalArgumentException for other store types, since initializeWithBackingStore
        // casts the store to AbstractFileBackingStore.
        Validate
            .isTrue(backingStore instanceof AbstractFileBackingStore,
                "Backingstore is expected to be an instance of a AbstractFileBackingStore");
        setupBlankLiveEditorClient();
        initializeWithBackingStore(backingStore);
    }

    /**
     *
     * Constructs the LiveEditorClient for a blank live script
     *
     * @throws Exception
     */
    public LiveEditorClient() throws Exception {
        // Leaves the client without a backing store; initializeWithBackingStore must be called
        // before methods that use fLiveEditor.
        setupBlankLiveEditorClient();
    }

    private void setupBlankLiveEditorClient() throws Exception {
        // The preferences become URL query parameters for the document, e.g. line numbers on and a
        // temp dir of /tmp/c give "&showLineNumbers=true&clipboardtempdirpath=/tmp/c".
        Boolean showLineNumbers = Prefs.getBooleanPref("EditorShowLineNumbers");
        String queryParams = "&showLineNumbers=" + showLineNumbers.toString();
        String clipboardTempDirHackParam = "";
        File tempDir = ConnectorClipboardService.getClipboardTempDir();
        // The clipboard parameter is appended only when the service reports a temp directory.
        if (tempDir != null) {
            clipboardTempDirHackParam = "&clipboardtempdirpath=" + tempDir.getAbsolutePath();
        }
        queryParams += clipboardTempDirHackParam;
        RichDocument richDocument = new RichDocument(queryParams);
        richDocument.deferSetContentUntilViewportOpened(true);
        fRichTextComponent = new RichTextComponent(richDocument);
        fDirtyStateSupport = new DirtyStateSupport();
        // The action manager shares this client's dirty tracker, so its actions and the title
        // asterisk follow the same flag.
        fActionManager = new ActionManager(fRichTextComponent.getDocument(), fDirtyStateSupport,
            this);
        fToolstripRefreshListenerManager = new ToolstripRefreshListenerManager();

        // Client settings are applied before the status bar and layout, ahead of any desktop
        // registration of this client.
        setAppendsAsteriskWhenDirty(true);
        setMultipleInstances(true);
        setGroup(LiveEditorGroup.getInstance());
        setPermitUserFullScreen(true);

        createStatusBar();
        createSectionsInfo();
        createFunctionInfo();
        setLayout(new BorderLayout());
        // The rich text component fills the client; key bindings and drop handling are installed
        // on it later.
        add(fRichTextComponent, BorderLayout.CENTER);
    }

    public void initializeWithBackingStore(final AbstractDocumentBackingStore backingStore)
        throws IOException {
        // Only assertions enforce the one-time rule; with assertions off, a second call would
        // create a second set of listeners and observers.
        assert !fBackingStoreSet.get() : "Backing store has already been set for LiveEditorClient";
        final RichDocument richDocument = fRichTextComponent.getDocument();
        // Save-on-blur decides through the store and the shared dirty tracker.
        fSaveOnBlur = new SaveOnBlurImpl(backingStore, fDirtyStateSupport);
        this.fLiveEditor = new LiveEditor(backingStore, richDocument);
        fDefaultFileNameForSaveAsDialog = fLiveEditor.getShortName();
        // This cast relies on the store being an AbstractFileBackingStore; the second constructor
        // checks this, other callers must ensure it.
        fActionManager.initializeBackingStoreActions(
            (AbstractFileBackingStore) fLiveEditor.getBackingStore());
        fBackingStoreUpdater = new BackingStoreUpdater(richDocument.getUniqueKey(), backingStore);
        // The toolstrip is built before the content loads, using the current editor state options.
        refreshToolstripWithCurrentState();
        // Installs the save interceptor, file chooser delegate, default name provider and backing
        // file listener on this store.
        installDefaultEditorFeatures(backingStore);
        installKeyBindings();
        installObservers();
        // Needs fLiveEditor, because the menu depends on whether the storage location is a file.
        createDocumentTabContextMenu();
        installClientListener();

        updateShortAndLongTitle();

        // Registration is undone in dispose only when fBackingStoreSet is true.
        EditorToolstripRefreshManager.getInstance().addDebugToolstripRefreshObserver(this);
        // Deferred until the document is initialized: a store with a file starts a background
        // load, a fileless (new) store finishes at once and shows the window.
        richDocument.runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                syncFileNameWithLiveEditor();
                if (backingStore.getFile() != null) {
                    startLoadingProcess(backingStore);
                } else {
                    finishInitialization(backingStore);
                }
            }
        });
        // Set when this method returns, which may be before the Runnable above has run.
        fBackingStoreSet.set(true);
    }

    /**
     * The load flag is raised before loading so activation during the load does not prompt to
     * reload, and Java actions stay disabled until postFileLoad re-enables them.
     */
    private void startLoadingProcess(final AbstractDocumentBackingStore backingStore) {
        fLoadOccurring.set(true);
        fActionManager.disableJavaActions();
        setFileContentToDocument(backingStore);
    }

    /**
     * Nothing to read from disk, so the post-load steps run directly before the window is shown.
     */
    private void finishInitialization(final AbstractDocumentBackingStore backingStore) {
        postFileLoad(backingStore);
        fRichTextComponent.showRtcWindow();
    }

    private void setFileContentToDocument(final AbstractDocumentBackingStore backingStore) {
        final RichDocument richDocument = fRichTextComponent.getDocument();
        // The load runs on a fresh single-thread daemon executor named "liveeditor/Load", off the
        // caller's thread.
        Callable<Object> loadRunnable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                loadLiveEditor(richDocument, backingStore);
                return null;
            }
        };
        ThreadUtils.newSingleDaemonThreadExecutor("liveeditor/Load").submit(loadRunnable);
    }

    private void loadLiveEditor(final RichDocument richDocument,
                                final AbstractDocumentBackingStore backingStore) throws Exception {
        // Registered before load() so the CONTENT_SET event cannot be missed; it removes itself
        // after the first event, so postFileLoad runs once for this load. If load() fails, the
        // client closes and postFileLoad never runs.
        richDocument.addDocumentListener(DocumentEvent.EventType.CONTENT_SET, new DocumentListener() {
            @Override
            public void eventFired(DocumentEvent event) {
                postFileLoad(backingStore);
                richDocument.removeDocumentListener(DocumentEvent.EventType.CONTENT_SET, this);
            }
        });
        load();
    }

    /**
     * Listeners first, then actions enabled, then the load flag cleared, so reload prompting
     * resumes only once the editor is fully wired.
     */
    private void postFileLoad(AbstractDocumentBackingStore backingStore) {
        installListeners(backingStore);
        fActionManager.enableJavaActions();
        fLoadOccurring.set(false);
    }

    /**
     * The document and the backing store updater both receive the full long name.
     */
    private void syncFileNameWithLiveEditor() {
        final String longName = fLiveEditor.getLongName();
        fLiveEditor.getRichDocument().setFileName(longName);
        fBackingStoreUpdater.publish(longName);
    }

    /**
     * Gets the LiveEditor.
     *
     * @return the LiveEditor.
     */
    public LiveEditor getLiveEditor() {
        return fLiveEditor;
    }

    /**
     * Blocks until the desktop has selected this client; must not be called on the event dispatch
     * thread, where invokeAndWait throws an Error. Interruption and failures are only logged.
     */
    public void bringToFront() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    MatlabDesktopServices.getDesktop().setClientSelected(LiveEditorClient.this, true);
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            Log.logException(e);
        }
    }

    public LiveEditorStatusBar getStatusBar() {
        return fStatusBar;
    }

    /**
     * The previous bar is cleaned up before the new one is handed to the client base.
     */
    private void createStatusBar() {
        if (fStatusBar != null) {
            fStatusBar.cleanup();
        }
        fStatusBar = new LiveEditorStatusBar();
        setStatusBar(fStatusBar);
    }

    public LiveEditorSectionsInfo getSectionsInfo() {
        return fSectionsInfo;
    }

    private void createSectionsInfo() {
        if (fSectionsInfo != null) {
            fSectionsInfo.dispose();
        }
        fSectionsInfo = new LiveEditorSectionsInfo();
    }

    public LiveEditorFunctionsInfo getFunctionsInfo() {
        return fFunctionsInfo;
    }

    private void createFunctionInfo() {
        if (fFunctionsInfo != null) {
            fFunctionsInfo.dispose();
        }
        fFunctionsInfo = new LiveEditorFunctionsInfo();
    }

    public RichTextComponent getRichTextComponent() {
        return fRichTextComponent;
    }

    /**
     * Installs default editor features.
     */
    private void installDefaultEditorFeatures(final AbstractFileBackingStore<RichDocument> backingStore) {
        installSaveInterceptor(backingStore);
        installFileChooserSetupDelegate(backingStore);
        installDefaultFileNameProvider(backingStore);
        installBackingFileListener(backingStore);
    }

    /**
     * Fires on every change of the store's "backingData" property, i.e. when the backing path is
     * set or cleared.
     */
    private void installBackingFileListener(final AbstractFileBackingStore<RichDocument> backingStore) {
        fBackingFileListener = createPathToBackingFilePropertyChangeListener();
        backingStore.addPropertyChangeListener("backingData",
            fBackingFileListener);
    }

    private PropertyChangeListener createPathToBackingFilePropertyChangeListener() {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Expects either the store's empty marker or a String path, always different from
                // the old value.
                assert evt.getNewValue() != null &&
                    (evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE) ||
                        evt.getNewValue() instanceof String)
                    && !evt.getNewValue().equals(evt.getOldValue()) : "The new value should be a non-null String and different from the old value.";
                // Only a real path that exists on disk is added to the recent files list of this
                // group.
                if (!evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE)) {
                    final String pathToFile = (String) evt.getNewValue();
                    final File file = new File(pathToFile);
                    if (file.exists()) {
                        assert file.isFile() : "The new value is not the path to a File.";
                        MatlabDesktopServices.getDesktop().getRecentFiles()
                            .addFile(LiveEditorGroup.getGroupName(), pathToFile);
                    }
                }
                // Runs for every change, including a cleared path, so the tab menu follows the new
                // folder or is removed.
                createDocumentTabContextMenu();
            }
        };
    }

    private void installDefaultFileNameProvider(
        final AbstractFileBackingStore<RichDocument> backingStore) {
        // Reads the field at the moment the store asks, so updateDefaultFileName must run before
        // the save is negotiated for the suggestion to be current.
        AbstractFileBackingStore.DefaultFileNameProvider fileNameProvider = new AbstractFileBackingStore.DefaultFileNameProvider() {

            @Override
            public String getDefaultFileName() {
                return fDefaultFileNameForSaveAsDialog;
            }
        };
        backingStore.setDefaultFileNameProvider(fileNameProvider);
    }

    /**
     * Derives the suggested save-as name from the document's M text. Scripts and unknown content
     * keep the short name with all filters allowed. A function "function y = foo(x)" yields
     * "foo.m" when live functions are unavailable, otherwise "foo." plus the live extension;
     * classes follow the same rule with the first class name.
     */
    private void updateDefaultFileName(String fileType) {
        try {
            final String content = getMContent();
            // Both fields are reset first, so a BadLocationException below leaves the short name
            // and the full filter set.
            fDefaultFileNameForSaveAsDialog = fLiveEditor.getShortName();
            fSupportOnlyMFileFilterForSave = false;
            if (fileType.equals(LiveCodeUtils.SCRIPT) || fileType.equals(LiveCodeUtils.UNKNOWN)) {
                // Scripts keep the short name of the file
            } else {
                final MLanguage mlang = new MLanguage();
                // The M text is copied into a temporary document only to parse it into a tree for
                // the first function or class name.
                BaseDocument mdoc = new BaseDocument(mlang.createDefaultKit().getClass(), false);
                mdoc.insertString(0, content, null);
                if (fileType.equals(LiveCodeUtils.FUNCTION)) {
                    fDefaultFileNameForSaveAsDialog = MDocumentUtils.getFirstFunctionName(MDocumentUtils.getMTree(mdoc));
                    fSupportOnlyMFileFilterForSave = !MlxFileUtils.areLiveFunctionsAvailable();
                } else {
                    fDefaultFileNameForSaveAsDialog = MDocumentUtils.getFirstClassName(MDocumentUtils.getMTree(mdoc));
                    fSupportOnlyMFileFilterForSave = !MlxFileUtils.areLiveClassesAvailable();
                }
                // <name of the function or class>.<m or live file extension>
                fDefaultFileNameForSaveAsDialog +=
                        "." + (fSupportOnlyMFileFilterForSave ? M_FILE_EXTENSION : fLiveEditor.getFileExtension());
            }

        } catch (BadLocationException be) {
            Log.logException(be);
        }
    }

    /**
     * Throws MFileTypeUnsupportedException for content that cannot be saved as is;
     * negotiateSaveWithErrorDialog turns that into the offer to save as an M-file.
     */
    private void checkIfFileTypeSupported(String fileType)
            throws LiveCodeUtils.MFileTypeUnsupportedException {
        LiveCodeUtils.throwExceptionForUnsupportedFileType(fileType);
    }

    private void installFileChooserSetupDelegate(final AbstractFileBackingStore<RichDocument> backingStore) {
        AbstractFileBackingStore.FileChooserSetupDelegate delegate = new AbstractFileBackingStore.FileChooserSetupDelegate() {
            @Override
            public void setupFileChooser(MJFileChooserPerPlatform jFileChooser) {
                // Single selection only, no "all files" filter, and the filter's extension is
                // appended to typed names.
                jFileChooser.setMultiSelectionEnabled(false);
                jFileChooser.setAcceptAllFileFilterUsed(false);
                jFileChooser.setIncludeFilterExtension(true);

                String initialFilename;
                String initialFileExtension;
                final List<FileExtensionFilter> fileExtensionFilters = new ArrayList<FileExtensionFilter>();
                // M-only mode keeps the chooser's directory but replaces the name with the
                // function or class name, and offers just the M filter.
                if (fSupportOnlyMFileFilterForSave) {
                    File selectedFile = jFileChooser.getSelectedFile();
                    String parentDir = selectedFile.getParent();
                    initialFilename = new File(parentDir, fDefaultFileNameForSaveAsDialog).getAbsolutePath();
                    fileExtensionFilters.add(MatlabProductFileExtensionFilter.getMFileFilter());
                    initialFileExtension = M_FILE_EXTENSION;
                } else {
                    // Full mode lists filters in this order: live code, M, PDF, HTML, LaTeX; the
                    // preselected extension is fSelectedFileFilter, or the editor's extension when
                    // that is null.
                    initialFilename = jFileChooser.getSelectedFile().getAbsolutePath();
                    fileExtensionFilters
                            .addAll(new LiveCodeFileExtensionFilterContributor().getDialogFilters());
                    fileExtensionFilters.add(MatlabProductFileExtensionFilter.getMFileFilter());
                    fileExtensionFilters.add(
                            new FileExtensionFilter(PDF_FILE_EXTENSION.toUpperCase(), PDF_FILE_EXTENSION,
                                    true));
                    fileExtensionFilters.add(new FileExtensionFilter(HTML_FILE_EXTENSION.toUpperCase(),
                            HTML_FILE_EXTENSION, true));
                    fileExtensionFilters.add(new FileExtensionFilter(LATEX_FILE_LABEL, LATEX_FILE_EXTENSION, true));
                    initialFileExtension = (fSelectedFileFilter != null) ? fSelectedFileFilter : fLiveEditor.getFileExtension();
                }
                jFileChooser.addChoosableFileFilters(fileExtensionFilters);

                setupFileChooserForSelectFileFilter(jFileChooser, initialFilename, fileExtensionFilters, initialFileExtension);
            }
        };
        backingStore.setFileChooserSetupDelegate(delegate);
    }

    /**
     * Selects the filter and rewrites the name's extension to match, e.g. "/work/notes.mlx" with
     * "pdf" becomes "/work/notes.pdf". The directory is read before setSelectedFile and set again
     * afterwards so the chooser stays in the folder it showed.
     */
    private static void setupFileChooserForSelectFileFilter(MJFileChooserPerPlatform jFileChooser,
                                                            String filename,
                                                            List<FileExtensionFilter> filters,
                                                            String fileExtensionToMakeSelected) {
        selectFileFilter(jFileChooser, filters, fileExtensionToMakeSelected);
        String filenameWithoutExtension = FilenameUtils.removeExtension(filename);
        String defaultFilename = filenameWithoutExtension + "." + fileExtensionToMakeSelected;
        File currentDir = jFileChooser.getCurrentDirectory();
        jFileChooser.setSelectedFile(new File(defaultFilename));
        jFileChooser.setCurrentDirectory(currentDir);
    }

    /**
     * The index selected is the position in the list, which matches the order the filters were
     * added to the chooser. The first filter whose extension equals "." plus the given extension
     * wins; with no match the selection is left alone.
     */
    private static void selectFileFilter(MJFileChooserPerPlatform jFileChooser,
                                         List<FileExtensionFilter> filters,
                                         String fileExtensionToMakeSelected) {
        for (int i = 0; i < filters.size(); i++) {
            FileExtensionFilter currentFilter = filters.get(i);
            if (currentFilter.getSimpleFilterExtension().equals("." + fileExtensionToMakeSelected)) {
                jFileChooser.setFileFilterIndex(i);
                return;
            }
        }
    }

    private void installSaveInterceptor(final AbstractFileBackingStore<RichDocument> backingStore) {
        AbstractFileBackingStore.SaveInterceptor saveInterceptor = new AbstractFileBackingStore.SaveInterceptor() {
            @Override
            public boolean saveAboutToHappen(File fileBeingSavedTo,
                                             AbstractBackingStore.UserInteractionModel userInteractionModel) {
                // The check uses the editor's current file, or its long name when it has none yet;
                // the save proceeds only if the extension is the live one and EditorUtils allows
                // writing.
                File file = fLiveEditor.getFile();
                if (file == null) {
                    file = new File(fLiveEditor.getLongName());
                }
                return MlxFileUtils.checkFileExtension(file.getAbsolutePath(),
                    fLiveEditor.getFileExtension()) && EditorUtils
                    .isAllowedToSave(file, fRichTextComponent, userInteractionModel);
            }

            @Override
            public boolean saveAsAboutToHappen(File originalFile, final File newFile,
                                               final AbstractBackingStore.UserInteractionModel userInteractionModel) {
                boolean operationAllowed;
                // A target without the live extension is exported on a "SaveThread" daemon, and
                // false is returned so the store itself writes nothing.
                if (!MlxFileUtils.checkFileExtension(newFile.getAbsolutePath(),
                        fLiveEditor.getFileExtension())) {
                    Runnable saveAsNonMlxRunnable = new Runnable() {
                        @Override
                        public void run() {
                            handleSaveAsNonMlxFile(newFile, userInteractionModel);
                        }
                    };
                    ThreadUtils.newSingleDaemonThreadExecutor("SaveThread")
                            .submit(saveAsNonMlxRunnable);
                    operationAllowed = false;
                } else {
                    // A live-format target is allowed when it is the same file, or when no other
                    // live editor has that file open; otherwise the error goes through the
                    // interaction model.
                    boolean equalFiles = FileUtils.areFilesTheSame(originalFile, newFile);
                    boolean editorWithSameName = LiveEditorApplication.getInstance()
                        .isEditorOpen(new FileStorageLocation(newFile));
                    operationAllowed = equalFiles || !editorWithSameName;
                    if (!operationAllowed) {
                        String errorMessage = MessageFormat.format("File already open", newFile.getName());
                        userInteractionModel
                            .communicateError(errorMessage, LiveEditorClient.BUNDLE.getString("Dialog.Title"));
                    }
                }
                return operationAllowed;
            }

            @Override
            public File possiblyModifyFileToSaveAsTo(File intendedSaveLocation) {
                // Gives the user a chance to rename a file name the dialog helper rejects; the
                // returned file replaces the intended location.
                if (SpecifyNewFilenameDialog.shouldShowDialog(intendedSaveLocation)) {
                    Frame parentFrame = getParentFrame(LiveEditorClient.this);
                    intendedSaveLocation = SpecifyNewFilenameDialog
                        .getNewFilenameForBadFilename(intendedSaveLocation,
                            LiveEditorClient.BUNDLE.getString("Dialog.Title"), parentFrame);
                }
                return intendedSaveLocation;
            }
        };
        backingStore.setSaveInterceptor(saveInterceptor);
    }

    /**
     * Formats the generic save error with the export type and the error text.
     */
    private void showSaveError(final AbstractBackingStore.UserInteractionModel userInteractionModel,
                               String format,
                               String error) {
        userInteractionModel.communicateError(
                MessageFormat.format(BUNDLE.getString("error.saveToGeneric"), format, error),
                BUNDLE.getString("Dialog.Title"));
    }

    private void handleSaveAsNonMlxFile(File fileToWriteTo,
                                        AbstractBackingStore.UserInteractionModel userInteractionModel) {
        // The exporter is chosen from the target file; with none, an unsupported-extension error
        // is reported instead.
        Exporter exporter = ExporterFactory.getExporter(fileToWriteTo);
        if (exporter != null) {
            boolean exportSuccessful = false;
            try {
                exporter.export(fLiveEditor.getRichDocument(), fileToWriteTo);
                exportSuccessful = true;
            } catch (OutOfMemoryError oome) {
                showSaveError(userInteractionModel, exporter.getType(),
                        BUNDLE.getString("error.saveOutOfMemory"));
                // On OutOfMemoryError a zero-length file left by the failed export is deleted; a
                // partly written non-empty file stays.
                if (fileToWriteTo.exists() && fileToWriteTo.length() == 0) {
                    org.apache.commons.io.FileUtils.deleteQuietly(fileToWriteTo);
                }
            } catch (Exception exception) {
                showSaveError(userInteractionModel, exporter.getType(), exception.getMessage());
            }
            try {
                // The exported file is opened only after a successful export; failures in opening
                // are only logged.
                if (fileToWriteTo.exists() && exportSuccessful) {
                    exporter.launch(fileToWriteTo);
                }
            } catch (Exception ex) {
                Log.logException(ex);
            }
        } else {
            userInteractionModel.communicateError(
                    MessageFormat.format(BUNDLE.getString("error.saveToUnsupportedExtension"),
                            fileToWriteTo),
                    BUNDLE.getString("Dialog.Title"));
        }
    }

    /**
     * Bindings go into the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so they fire whenever focus is
     * inside the component. The no-op actions make F1, save, uncomment and (on Mac) Cmd-K do
     * nothing at this level.
     */
    private void installKeyBindings() {
        // some keys are bound to no-op actions
        addKeyBindings("help-on-selection", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
            new MJAbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    // no op
                }
            });

        // Command on Mac, Control elsewhere, for every binding below.
        int ctrlOrCmd =
            PlatformInfo.isMacintosh() ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK;

        addKeyBindings("save", KeyStroke.getKeyStroke(KeyEvent.VK_S, ctrlOrCmd),
            new MJAbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    // no op
                }
            });

        addKeyBindings("uncomment", KeyStroke.getKeyStroke(KeyEvent.VK_T, ctrlOrCmd),
            new MJAbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    // no op
                }
            });

        addKeyBindings("open-new", KeyStroke.getKeyStroke(KeyEvent.VK_O, ctrlOrCmd),
            new MJAbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    LiveEditorApplication.doOpen(LiveEditorClient.this);
                }
            });

        addKeyBindings("print", KeyStroke.getKeyStroke(KeyEvent.VK_P, ctrlOrCmd),
            new MJAbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    doPrint();
                }
            });

        if (PlatformInfo.isMacintosh()) {
            addKeyBindings("clear-command-window", KeyStroke.getKeyStroke(KeyEvent.VK_K, ctrlOrCmd),
                new MJAbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        //noop
                    }
                });
        }
    }

    /**
     * The id links the keystroke to the action; binding an id again replaces the earlier action.
     */
    private void addKeyBindings(Object id, KeyStroke keyStroke, Action action) {
        InputMap inputMap = fRichTextComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = fRichTextComponent.getActionMap();
        actionMap.put(id, action);
        inputMap.put(keyStroke, id);
    }

    /**
     * close without prompting.
     */
    public void closeNoPrompt() {
        // The flag is set before closeClient so clientClosing approves the close without a dirty
        // prompt.
        fCloseNoPrompt = true;
        MatlabDesktopServices.getDesktop().closeClient(this);
    }

    private void installObservers() {
        // Each observer runs when the matching action fires; OPEN expects the ActionEvent as its
        // argument to find the parent frame.
        fActionManager.setObserver(ActionID.OPEN, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                LiveEditorApplication.doOpen(MJAbstractAction.getFrame((ActionEvent) arg));
            }
        });

        fActionManager.setObserver(ActionID.SAVE, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                doNegotiateSave();
            }
        });

        fActionManager.setObserver(ActionID.SAVE_AS, new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                doNegotiateSaveAs();
            }
        });

        // Export entries only preselect their filter; the dialog and saving go through the normal
        // save-as path.
        fActionManager.setObserver(ActionID.SAVE_AS_PDF, new Observer() {
                @Override public void update(Observable observable, Object o) {
                    doSaveAs(PDF_FILE_EXTENSION);
                }
            }
        );

        fActionManager.setObserver(ActionID.SAVE_AS_HTML, new Observer() {
            @Override public void update(Observable observable, Object o) {
                doSaveAs(HTML_FILE_EXTENSION);
            }
        });

        fActionManager.setObserver(ActionID.SAVE_AS_LATEX, new Observer() {
            @Override public void update(Observable observable, Object o) {
                doSaveAs(LATEX_FILE_EXTENSION);
            }
        });

        // Opens a plain-code live editor where supported, otherwise a classic editor with an empty
        // name.
        fActionManager.setObserver(ActionID.NEW, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (MlxFileUtils.isPlainCodeInLiveEditorSupported()) {
                    LiveEditorApplication.getInstance().newPlainCodeLiveEditor();
                } else {
                    MLEditorServices.getEditorApplication().newEditor("");
                }
            }
        });

        fActionManager.setObserver(ActionID.NEW_LIVE_SCRIPT, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                LiveEditorApplication.getInstance().newLiveEditor();
            }
        });

        fActionManager.setObserver(ActionID.FIND_FILES, new Observer() {
            @Override
            public void update(final Observable o, final Object arg) {
                FindFilesLauncher.launch();
            }
        });

        fActionManager.setObserver(ActionID.PRINT, new Observer() {
            @Override
            public void update(final Observable o, final Object arg) {
                doPrint();
            }
        });

        fActionManager.setObserver(ActionID.COPY_FULL_PATH, new Observer() {
            @Override
            public void update(final Observable o, final Object arg) {
                // Needs a file-backed editor, since the file's path is copied to the clipboard.
                MJClipboard.getMJClipboard().setContents(fLiveEditor.getFile().getPath(), null);
            }
        });
    }

    /**
     * The page-changed listener is registered before the HTML is set, so the print starts once the
     * rendered page has loaded. Any failure while building or loading is shown as a printing
     * error.
     */
    private void doPrint() {
        try {
            HtmlComponent component = HtmlComponentFactory.buildHtmlComponentWithoutFallback(
                new HtmlComponentFactory.HtmlComponentType[]{HtmlComponentFactory.HtmlComponentType.CHROMIUM});
            component.addPageChangedListener(new PageChangedListener() {
                @Override
                public void pageChanged(final PageChangedEvent e) {
                    component.print(null);
                }
            });
            component.setHtmlText((String) fLiveEditor.getRichDocument().getContent("html"));
        } catch (Exception ex) {
            doShowError(MessageFormat.format(BUNDLE.getString("error.printing"), ex.getLocalizedMessage()));
        }
    }

    /**
     * The filter is set only for this one save-as and cleared afterwards so later dialogs fall
     * back to the editor's extension.
     */
    private void doSaveAs(String fileFilter) {
        fSelectedFileFilter = fileFilter;
        doNegotiateSaveAs();
        fSelectedFileFilter = null;
    }

    /**
     * Selected text takes priority and is stripped and trimmed. Otherwise the caret offset is
     * applied to a throwaway document holding only the current line, so an offset past the line's
     * end yields null and no help.
     */
    private static String getMCodeForF1Help(String selectedText, String editorText, int caretX) {
        if (!selectedText.isEmpty()) {
            return HelpPopup.stripSelection(selectedText).trim();
        }

        if (caretX > editorText.length()) {
            // caretX is no longer valid. Do not show docs.
            return null;
        }

        final PlainDocument document = new PlainDocument();
        try {
            document.insertString(0, editorText, null);
            final String currentFunction = TextComponentUtils.getFunctionAt(document, caretX, true);
            return (currentFunction == null) ? null : currentFunction.trim();
        } catch (BadLocationException e) {
            assert false : "Unable to determine the selected text due to: " + e;
            return null;
        }
    }

    private void installClientListener() {
        // Clients opening and closing are reported to the live editor group; activation refreshes
        // titles and checks the disk, and deactivation may save.
        MatlabDesktopServices.getDesktop().addClientListener(this, new DTClientAdapter() {
            @Override
            public void clientOpened(final DTClientEvent event) {
                LiveEditorGroup.getInstance().doLiveEditorClientOpened(LiveEditorClient.this);
            }

            @Override
            public void clientActivated(final DTClientEvent event) {
                updateShortAndLongTitle();
                promptToReloadIfNecessary();
            }

            @Override
            public void clientDeactivated(DTClientEvent event) {
                doSaveOnBlur();
            }

            @Override
            public void clientDocked(DTClientEvent event) {
                updateToolstripContent();
            }

            @Override
            public void clientUndocked(DTClientEvent event) {
                updateToolstripContent();
            }

            @Override
            public void clientClosing(DTClientEvent event) {
                // Checked in order: a no-prompt close always proceeds, a save in progress always
                // vetoes, and a dirty document asks the user. A clean, idle client gets neither an
                // approval nor a veto here.
                if (fCloseNoPrompt) {
                    approveClose(event.getData());
                } else if (fSaveProcessing.get()) {
                    vetoClose(event.getData());
                } else if (fDirtyStateSupport.isDirty()) {
                    // Save-on-blur is off while the prompt is shown so clientDeactivated cannot
                    // save, and it is turned back on afterwards.
                    fSaveOnBlur.setShouldSaveOnBlur(false);
                    int result = Dialogs.showSaveDirtyFile(LiveEditorClient.this,
                        fLiveEditor.getShortName(), BUNDLE.getString("Dialog.Title"));
                    // Answer 0 closes only if the save succeeds, answer 1 closes without saving,
                    // and anything else (cancel, or a failed save) vetoes.
                    if (result == 0 && doNegotiateSave()) {
                        approveClose(event.getData());
                    } else if (result == 1) {
                        approveClose(event.getData());
                    } else {
                        vetoClose(event.getData());
                    }
                    fSaveOnBlur.setShouldSaveOnBlur(true);
                }
            }

            @Override
            public void clientClosed(DTClientEvent event) {
                // The group is told first, then this client releases its resources.
                LiveEditorGroup.getInstance().doLiveEditorClientClosed(LiveEditorClient.this);
                LiveEditorClient.this.dispose();
            }
        });
    }

    /**
     * Passes the focus request on to the rich text component.
     */
    @Override
    public void requestFocus() {
        fRichTextComponent.requestFocus();
    }

    private void updateToolstripContent() {
        // The previous tab factory is disposed only after the toolstrip has been refreshed.
        LiveEditorToolstripTabFactory disposeLater = fToolstripTabFactory;
        refreshToolstripWithCurrentState();
        if (disposeLater != null) {
            disposeLater.disposeTabs();
        }
    }

    /**
     * Saves only when save-on-blur is allowed; the dirty flag is cleared only if save returns
     * normally, and a failing save leaves it set without any message.
     */
    private void doSaveOnBlur() {
        if (fSaveOnBlur.shouldSaveOnBlur()) {
            try {
                fLiveEditor.save();
                fDirtyStateSupport.setDirty(false);
            } catch (Exception x) {

            }
        }
    }

    /**
     * Acts only when the document is ready and initialized, no load is running, the store has a
     * location and the file on disk is out of sync. A clean document with auto-reload on reloads
     * silently; otherwise the user is asked, and "No" or an earlier load error keeps the editor
     * content and marks it dirty.
     */
    private void promptToReloadIfNecessary() {
        if (fRichTextComponent.getDocument().isReady()
            && fRichTextComponent.getDocument().isInitialized() && !fLoadOccurring.get()) {
            if (fLiveEditor.getBackingStore().isPersistenceLocationSet()) {
                if (fLiveEditor.getBackingStore().isOutOfSync()) {
                    if (!fErroredWhileLoading && !isDirty() && isAutoReloadFilesFromDisc()) {
                        reload();
                    } else if (!fErroredWhileLoading && showReloadDialog(getParentFrame(this),
                        fLiveEditor.getShortName()) == 0) {
                        reload();
                    } else {
                        markAsDifferentFromSource();
                    }
                }
            }
        }
    }

    /**
     * Calls the store's sync and then sets dirty, so the editor shows it no longer matches the
     * file on disk.
     */
    void markAsDifferentFromSource() {
        fLiveEditor.getBackingStore().sync();
        setDirty(true);
    }

    /**
     * Closing the dialog counts as NO; only an explicit yes returns YES_OPTION, which the caller
     * compares with 0.
     */
    private static int showReloadDialog(final Frame frame, final String shortName) {
        final int result =
            MJOptionPane.showConfirmDialog(frame,
                MessageFormat.format(BUNDLE.getString("question.ReloadModifiedFile"), shortName),
                BUNDLE.getString("Dialog.Title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        return result == JOptionPane.YES_OPTION ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
    }

    /**
     * The current content is kept before loading; if the load fails and that snapshot was taken,
     * it is put back, the editor is marked dirty and an error is shown.
     */
    private void reload() {
        Map<String, Object> content = null;
        try {
            content = fLiveEditor.getRichDocument().getContent();
            fLiveEditor.load();
        } catch (Exception e) {
            if (content != null) {
                try {
                    fLiveEditor.getRichDocument().setContent(content);
                } catch (IOException e1) {
                    // do nothing
                }
            }
            markAsDifferentFromSource();
            doShowError(MessageFormat.format(BUNDLE.getString("error.reloading"), fLiveEditor.getShortName()));
        }
    }

    /**
     * @return true if this client's document contains unsaved changes, false otherwise
     */
    public boolean isDirty() {
        return fDirtyStateSupport.isDirty();
    }

    /**
     * Returns the storage location associated with this editor application.
     *
     * @return file backing this editor, may be <code>null</code>
     */
    StorageLocation getStorageLocation() {
        return fLiveEditor.getStorageLocation();
    }

    /**
     * Runs after the content is set; document events may arrive on other threads, so saves and
     * loads are handed to daemon threads and title updates to the event dispatch thread.
     */
    private void installListeners(final BackingStore<RichDocument> backingStore) {
        // hook up listeners that drive some UI items
        // like titling requirements
        fDocumentListener = new DocumentListener() {
            @Override
            public void eventFired(final DocumentEvent event) {
                if (event.getType().equals(DocumentEvent.EventType.UPDATED)) {
                    doDocumentUpdated();
                } else if (event.getType().equals(DocumentEvent.EventType.SAVE)) {
                    // The save runs on a "liveeditor/Save" daemon thread; doNegotiateSave then
                    // moves its dialog work onto the event dispatch thread with invokeAndWait.
                    Runnable saveRunnable = new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    };
                    ThreadUtils.newSingleDaemonThreadExecutor("liveeditor/Save")
                        .submit(saveRunnable);
                } else if (event.getType()
                    .equals(DocumentEvent.EventType.HELP_ON_SELECTION)) {
                    doHelpCalled((Map<String, Object>) event.getData());
                } else if (event.getType().equals(DocumentEvent.EventType.LOAD)){
                    // A LOAD request reloads on a new "liveeditor/Load" daemon thread; a failure
                    // there closes the client.
                    Runnable loadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            load(); //load immediately
                        }
                    };
                    ThreadUtils.newSingleDaemonThreadExecutor("liveeditor/Load").submit(loadRunnable);
                }
            }
        };
        fRichTextComponent.getDocument().addDocumentListener(fDocumentListener);

        // keep the titles (and their dirty asterisk) up to date
        fDirtyListener = new DirtyStateSupport.DirtyStateListener() {
            @Override
            public void handleDirtyStateChanged(final boolean dirty) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateShortAndLongTitle();
                    }
                });
            }
        };
        fDirtyStateSupport.addDirtyListener(fDirtyListener);

        // A change of the backing path renames the file, so both titles are refreshed on the event
        // dispatch thread.
        fBackingStoreListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateShortAndLongTitle();
                    }
                });
            }
        };
        backingStore.addPropertyChangeListener("backingData",
            fBackingStoreListener);

        fRichTextComponent.setDropListener(new MatlabDropTargetListener());
    }

    private void doDocumentUpdated() {
        setDirty(true);
    }

    /**
     * Numbers in the event data arrive as Double. The caret coordinates are relative to the
     * component and are shifted by its screen location, e.g. caretX 120 with the component at
     * screen x 300 gives 420. The popup prefers 520x380 below the line and is shown on the event
     * dispatch thread.
     */
    private void doHelpCalled(final Map<String, Object> eventData) {
        final Dimension preferredSize = new Dimension(520, 380);
        int caretX = ((Double) eventData.get("caretX")).intValue();
        int caretY = ((Double) eventData.get("caretY")).intValue();
        caretX += (int) fRichTextComponent.getLocationOnScreen().getX();
        caretY += (int) fRichTextComponent.getLocationOnScreen().getY();
        final Rectangle popupBounds =
            WindowUtils.computeTextPopupBounds(preferredSize, preferredSize, new Point(caretX, caretY),
                ((Double) eventData.get("lineHeight")).intValue(),
                WindowUtils.TextPopupLocation.BELOW_PREFERRED);
        final KeyStrokeList keyList =
            new KeyStrokeList(new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)});

        final String lineCode = (String) eventData.get("currentLineCode");
        final String selectedText = (String) eventData.get("selectedText");
        final String helpPopupText =
            getMCodeForF1Help(selectedText, lineCode, ((Double) eventData.get("endCaretPosition")).intValue());

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                HelpPopup.showHelp(LiveEditorClient.this, keyList, popupBounds, helpPopupText);
            }
        });
    }

    /**
     * Releases the listeners and resources of this client; called once the client has been closed.
     */
    protected void dispose() {
        // Tabs, listeners, updater and sub-components are released; the status bar and info fields
        // are nulled, so their getters return null afterwards.
        if (fToolstripTabFactory != null) {
            fToolstripTabFactory.disposeTabs();
        }
        fRichTextComponent.getDocument().removeDocumentListener(fDocumentListener);
        fDirtyStateSupport.removeDirtyListener(fDirtyListener);
        // Blank clients that never received a backing store have no store listeners to remove.
        if (fLiveEditor != null) {
            fLiveEditor.getBackingStore().removePropertyChangeListener(fBackingStoreListener);
            fLiveEditor.getBackingStore().removePropertyChangeListener(fBackingFileListener);
        }
        if (fBackingStoreUpdater != null) {
            fBackingStoreUpdater.dispose();
        }
        fActionManager.dispose();
        disposePathActionManager();
        fRichTextComponent.dispose();
        fStatusBar.cleanup();
        fStatusBar = null;
        fSectionsInfo.dispose();
        fSectionsInfo = null;
        fFunctionsInfo.dispose();
        fFunctionsInfo = null;
        if (fBackingStoreSet.get()) {
            EditorToolstripRefreshManager.getInstance().removeDebugToolstripRefreshObserver(this);
        }
    }

    /**
     * A new factory is built for each refresh, keyed by the document's unique key, after the old
     * factory's tabs are disposed.
     */
    private void refreshToolstripTabFactory(EditorToolstripOptions options) {
        if (fToolstripTabFactory != null) {
            fToolstripTabFactory.disposeTabs();
        }
        fToolstripTabFactory =
            new LiveEditorToolstripTabFactory(fRichTextComponent.getDocument().getUniqueKey(), this);
        fToolstripTabFactory.createTabs(this, fActionManager, fDirtyStateSupport, this, options);
    }

    /**
     * Tabs are rebuilt, pushed to the toolstrip, and only then are refresh listeners notified with
     * the same options.
     */
    @Override
    public void refreshToolstrip(EditorToolstripOptions options) {
        refreshToolstripTabFactory(options);
        refreshVisibleTabs();
        fToolstripRefreshListenerManager.onRefresh(this, options);
    }

    public void refreshToolstripWithCurrentState() {
        EditorToolstripOptions options = EditorToolstripRefreshManager.getInstance()
            .getToolstripOptionsForCurrentState();
        refreshToolstrip(options);
    }

    @Override
    public ToolstripRefreshListenerManager getToolstripRefreshListenerManager() {
        return fToolstripRefreshListenerManager;
    }

    /**
     * After all the options have been processed and the current set of tabs has been configured in
     * the tab factory, push them out to the toolstrip.
     */
    private void refreshVisibleTabs() {
        // An empty visible list leaves the toolstrip with its previous tabs.
        List<ToolstripTab> visibleTabs = fToolstripTabFactory.getVisibleTabs();
        if (!visibleTabs.isEmpty()) {
            setToolstripTabs(visibleTabs.toArray(new ToolstripTab[visibleTabs.size()]));
        }
    }

    @Override
    public void select(String tabName) {
        // Every tab with the given name that is attached to a toolstrip becomes current; tabs not
        // yet attached are skipped.
        for (ToolstripTab tab : fToolstripTabFactory.getTabs()) {
            if (tab.getName().equals(tabName)) {
                Toolstrip toolstrip = tab.getToolstrip();
                if (toolstrip != null) {
                    toolstrip.setCurrentTab(tabName);
                }
            }
        }
    }

    @Override
    public void setVisible(String tabName, boolean isVisible) {
        // Changes visibility in the factory, then pushes the new visible set to the toolstrip.
        fToolstripTabFactory.setVisible(tabName, isVisible);
        refreshVisibleTabs();
    }


    /**
     * @return the title for a DT managed ML Editor
     */
    String getClientTitle() {
        return fLiveEditor.getShortName();
    }


    /**
     * Public save entry point; the negotiated result is discarded.
     */
    public void save() {
        doNegotiateSave();
    }

    private boolean doNegotiateSaveAs() {
        // Unsupported content clears the flag before the M-file offer, because that path runs its
        // own save-as.
        if (fSaveAsProcessing.get()) { return false; }
        fSaveAsProcessing.set(true);
        String fileType = getFileType();
        if (!LiveCodeUtils.isFileTypeSupported(fileType)) {
            fSaveAsProcessing.set(false);
            return handleFunctionClassException(fileType);
        }
        // The default name must be updated before the dialog opens, since the chooser delegate and
        // name provider read those fields.
        updateDefaultFileName(fileType);
        boolean result = callNegotiateSaveAs();
        fSelectedFileFilter = null;
        fSaveAsProcessing.set(false);
        return result;
    }

    /*
     * Saves the document; if its contents are a MATLAB FUNCTION or CLASS
     * that cannot be saved as is, offers to save it as an M-file.
     */
    private boolean doNegotiateSave() {
        // compareAndSet checks and claims the flag in one step, so a save from the
        // "liveeditor/Save" thread and one from the event dispatch thread cannot both proceed; the
        // loser returns false.
        if (!fSaveProcessing.compareAndSet(false, true)) { return false; }
        final Holder<Boolean> saved = new Holder<>();
        saved.set(false);
        // On the event dispatch thread the save runs directly; elsewhere invokeAndWait blocks
        // until the user has chosen. If invokeAndWait fails, saved stays false.
        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveWithErrorDialog());
        } else {
            // Using invokeAndWait here because we want to make sure the user has made a choice of
            // FileName before we proceed.
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        saved.set(negotiateSaveWithErrorDialog());
                    }
                });
            } catch (InterruptedException e) {
                assert false : "Save failed due to :" + e;
            } catch (InvocationTargetException e) {
                assert false : "Save failed due to :" + e;
            }
        }
        // Cleared after the wait, so a veto in clientClosing lasts for the whole dialog.
        fSaveProcessing.set(false);
        return saved.get();
    }

    private boolean negotiateSaveWithErrorDialog() {
        boolean saved = false;
        // Save-on-blur is off for the whole save, including its dialogs, and the finally block
        // turns it back on.
        fSaveOnBlur.setShouldSaveOnBlur(false);
        try {
            saved = negotiateSave();
            return saved;
        } catch (LiveCodeUtils.MFileTypeUnsupportedException mFileTypeUnsupportedException) {
            // Content that cannot be saved as is becomes the offer to save as an M-file; any other
            // exception shows a writing error and returns false.
            return handleFunctionClassException(mFileTypeUnsupportedException.getMFileType());
        } catch (Exception exception) {
            showWritingError(exception, "error.writing", "error.writingGeneric");
        } finally {
            fSaveOnBlur.setShouldSaveOnBlur(true);
        }
        return saved;
    }

    private boolean handleFunctionClassException(String fileType){
        // A FUNCTION type gets the functions message; every other type gets the classes message.
        String errorMessage = fileType.equals(LiveCodeUtils.FUNCTION) ?
                BUNDLE.getString("error.savingWithFunctions") :
                BUNDLE.getString("error.savingWithClasses");
        // When the user accepts, the name is rederived (switching to M-only where needed), the M
        // filter is preselected, save-as runs, and the filter is cleared.
        if (showSaveErrorOnFunctionsDialog(errorMessage)) {
            updateDefaultFileName(fileType);
            fSelectedFileFilter = M_FILE_EXTENSION;
            boolean result = callNegotiateSaveAs();
            fSelectedFileFilter = null;
            return result;
        }
        return false;
    }

    private boolean negotiateSave() throws Exception {
        // A clean document counts as saved without writing anything.
        if (!fDirtyStateSupport.isDirty()) {
            return true;
        }
        String fileType = getFileType();
        // The type check throws before anything is written, so an unsupported document is never
        // partly saved.
        checkIfFileTypeSupported(fileType);
        updateDefaultFileName(fileType);
        boolean result = fLiveEditor.negotiateSave(this);
        if (result) {
            fDirtyStateSupport.setDirty(false);
            updateShortAndLongTitle();
        }
        return result;
    }

    /**
     * Same thread handling as doNegotiateSave: direct on the event dispatch thread, otherwise
     * invokeAndWait, returning false if that fails.
     */
    private boolean callNegotiateSaveAs() {
        final Holder<Boolean> saved = new Holder<>();
        saved.set(false);
        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveAs());
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        saved.set(negotiateSaveAs());
                    }
                });
            } catch (InterruptedException e) {
                assert false : "Save As failed due to :" + e;
            } catch (InvocationTargetException e) {
                assert false : "Save As failed due to :" + e;
            }
        }
        return saved.get();
    }

    private boolean negotiateSaveAs() {
        fSaveOnBlur.setShouldSaveOnBlur(false);
        boolean result = false;
        try {
            // A successful save-as clears the dirty flag and retitles, since the backing file may
            // have changed; exceptions become a writing error dialog.
            result = fLiveEditor.negotiateSaveAs(this);
            if (result) {
                fDirtyStateSupport.setDirty(false);
                updateShortAndLongTitle();
            }
        } catch (Exception exception) {
            showWritingError(exception, "error.writing", "error.writingGeneric");
        } finally {
            fSaveOnBlur.setShouldSaveOnBlur(true);
        }
        return result;
    }

    private void showWritingError(Exception exception,
                                  String exceptionMessageKey,
                                  String exceptionMessageGenericKey) {
        // SyncFailedException gets its own message; otherwise the exception's localized message is
        // used, and a null or empty message falls back to the generic key with only the short
        // name.
        String localizedMessage =
            (exception instanceof java.io.SyncFailedException) ? BUNDLE.getString(
                "error.writing.SyncFailedException") : exception.getLocalizedMessage();
        if (localizedMessage != null && !localizedMessage.isEmpty()) {
            doShowError(MessageFormat.format(BUNDLE.getString(exceptionMessageKey), fLiveEditor.getShortName(),
                localizedMessage));
        } else {
            doShowError(
                MessageFormat.format(BUNDLE.getString(exceptionMessageGenericKey), fLiveEditor.getShortName()));
        }
    }

    /**
     * Show an option dialog to ask user to save Live File as an M-File
     * @param exceptionMessage the message shown in the dialog
     * @return true if user chose to save as M-File
     */
    private Boolean showSaveErrorOnFunctionsDialog(String exceptionMessage) {
        // The earlier save-on-blur value is restored after the dialog rather than being forced on.
        final boolean oldValue = fSaveOnBlur.shouldSaveOnBlur();
        fSaveOnBlur.setShouldSaveOnBlur(false);
        final Object[] options = new Object[] {
                BUNDLE.getString("error.saveAsMCodeButtonLabel"),
                BUNDLE.getString("error.cancelButtonLabel") };

        final MJFrame frame = MJFrame.getFrame(getParentFrame(this));
        final int result = MJOptionPane.showOptionDialog(frame, exceptionMessage,
                BUNDLE.getString("Dialog.Title"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE, null, options, options[0]);
        fSaveOnBlur.setShouldSaveOnBlur(oldValue);
        // YES_OPTION (0) is the first custom option, the save-as-M button; cancel or closing the
        // dialog returns false.
        return result == JOptionPane.YES_OPTION;
    }

    private void doShowError(String message) {
        MJOptionPane.showMessageDialog(MJFrame.getFrame(getParentFrame(this)), message, BUNDLE.getString("Dialog.Title"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Falls back to the group's container when it is showing, otherwise the main frame; the result
     * is null if neither exists.
     */
    private static Frame getParentFrame(Component component) {
        final MJFrame child = MJFrame.getFrame(component);
        return child == null ? MJFrame.getFrame(getEditorGroupComponent()) : child;
    }

    private static Component getEditorGroupComponent() {
        Container container = null;
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.isGroupShowing(LiveEditorGroup.getGroupTitle())) {
            container = desktop.getGroupContainer(LiveEditorGroup.getGroupTitle());
        } else if (desktop.hasMainFrame()) {
            container = desktop.getMainFrame();
        }
        return container;
    }

    private void load() {
        try {
            // On failure the editor is flagged as errored and save-on-blur is turned off so
            // deactivation writes nothing; the user sees an error and the client closes without a
            // dirty prompt.
            fLiveEditor.load();
        } catch (Exception e) {
            fErroredWhileLoading = true;
            fSaveOnBlur.setShouldSaveOnBlur(false);
            doShowError(MessageFormat.format(BUNDLE.getString("error.loading"),
                fLiveEditor.getFile().getAbsolutePath(), BUNDLE.getString("Dialog.Title")));
            closeNoPrompt();
        }
    }

    void setDirty(boolean value) {
        fDirtyStateSupport.setDirty(value);
    }

    private void updateShortAndLongTitle() {
        updateLongTitle();
        updateShortTitle();
    }

    String getShortTitle() {
        String shortName = fLiveEditor.getShortName();
        // Dirty titles are formatted through the bundle's Title.Dirty pattern.
        return fDirtyStateSupport.isDirty() ? createDirtyTitle(shortName) : shortName;
    }

    String getLongTitle() {
        // Read-only decoration applies only when the store has a location and reports it
        // read-only; the dirty decoration wraps around it.
        String longName = fLiveEditor.getBackingStore().isPersistenceLocationSet() && fLiveEditor.getBackingStore().isReadOnly() ?
            createReadOnlyTitle(fLiveEditor.getLongName()) : fLiveEditor.getLongName();
        return fDirtyStateSupport.isDirty() ? createDirtyTitle(longName) : longName;
    }

    private void updateLongTitle() {
        setTitle(getLongTitle());
    }

    private void updateShortTitle() {
        setShortTitle(getShortTitle());
    }

    private String getMContent() {
        try {
            // Content is requested in M form; an IOException is logged and an empty string is
            // returned, which getFileType then classifies.
            return (String) fLiveEditor.getRichDocument().getContent(M_FILE_EXTENSION);
        } catch (IOException e) {
            Log.logException(e);
        }
        return "";
    }

    private String getFileType() {
        return LiveCodeUtils.getFileType(getMContent());
    }

    private void createDocumentTabContextMenu() {
        // The old manager and its listener are released first, so repeated calls from path changes
        // do not pile up managers.
        disposePathActionManager();
        if (fLiveEditor.getStorageLocation() instanceof FileStorageLocation) {
            File file = fLiveEditor.getFile();
            final List<ActionProvider> actionProviders = new ArrayList<ActionProvider>();
            String parent = file.getParent();
            actionProviders.add(new DocumentTabActionProvider(parent));
            actionProviders.add(new CoreActionProvider());
            actionProviders.add(new NavigationActionProvider());
            actionProviders.add(new PathActionProvider());

            // The manager is limited to four actions: change folder, add or remove the folder from
            // the path, and locate on disk, all acting on this one file.
            fPathActionManager = new com.mathworks.mlwidgets.explorer.model.actions.ActionManager(
                LIVE_EDITOR_CONTEXT_ID, new PathActionInputSource(fRichTextComponent, file),
                actionProviders, true, false,
                new Object[]{CoreActionID.CD_TO_LOCATION, CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH,
                    CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH, CoreActionID.LOCATE_ON_DISK});

            fRecreateDocumentTabContextMenu = new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    final String propertyName = evt.getPropertyName();
                    if ("enabled".equals(propertyName)) {
                        buildDocumentTabContextMenu();
                    }
                }
            };
            // Rebuilding on "enabled" changes keeps the menu showing whichever of add or remove
            // currently applies.
            fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH)
                .addPropertyChangeListener(fRecreateDocumentTabContextMenu);
            buildDocumentTabContextMenu();
        } else {
            // Non-file storage clears the tab context menu.
            setPathContextMenu(null);
        }
    }

    private void disposePathActionManager() {
        if (this.fPathActionManager != null) {
            // The listener is removed before the manager is disposed, since it was attached to one
            // of its actions.
            fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH)
                .removePropertyChangeListener(fRecreateDocumentTabContextMenu);
            this.fPathActionManager.dispose();
            this.fPathActionManager = null;
        }
    }

    private void setPathContextMenu(final MJMenu fileTabContextMenu) {
        // The earlier menu is disposed before the new one is installed.
        if (this.fPathContextMenu != null) {
            this.fPathContextMenu.dispose();
        }
        this.fPathContextMenu = fileTabContextMenu;
        setContextMenu(this.fPathContextMenu);
    }

    private void buildDocumentTabContextMenu() {
        final MJMenu contextMenu = new MJMenu();
        contextMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        contextMenu.add(fPathActionManager.getAction(CoreActionID.CD_TO_LOCATION));
        final MJAbstractAction addAction =
            fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        addAction.setComponentName("add-to-path");
        final MJAbstractAction removeAction =
            fPathActionManager.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        removeAction.setComponentName("remove-from-path");
        // Only one of add and remove is shown, depending on whether add is enabled; locate appears
        // only when enabled.
        contextMenu.add(addAction.isEnabled() ? addAction : removeAction);
        final MJAbstractAction locateOnDisk =
            fPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK);
        if (locateOnDisk.isEnabled()) {
            contextMenu.add(locateOnDisk);
        }
        // The copy action comes from this client's action manager and is renamed with the tab
        // menu's label.
        final MJAbstractAction copyFullPath = fActionManager.getAction(ActionID.COPY_FULL_PATH);
        ((ExtendedAction) copyFullPath).setName(BUNDLE.getString("documentContextMenu.CopyFullPath"));
        contextMenu.add(copyFullPath);
        contextMenu.addSeparator();
        setPathContextMenu(contextMenu);
    }

    private static String createDirtyTitle(final String value) {
        return MessageFormat.format(BUNDLE.getString("Title.Dirty"), value);
    }

    private static String createReadOnlyTitle(final String value){
        return MessageFormat.format(BUNDLE.getString("Title.ReadOnly"), value);
    }

    /**
     * Saves the state based off of a file backing store.
     *
     * @param document the parent document
     * @param element  the element to save the state in to the document
     */
    public void saveState(org.w3c.dom.Document document, Element element) {
        // Only file-backed editors write the restore attribute; editors without a file are left
        // out of the saved layout.
        if (fLiveEditor.getStorageLocation() instanceof FileStorageLocation) {
            element.setAttribute(
                DT_RESTORE_FILE_NAME, ((FileStorageLocation) fLiveEditor.getStorageLocation())
                    .getFile().getPath());
        }
    }

    /**
     * Restores the state of the editor based off of a file backing store.
     *
     * @param simpleElement the element in which the state of the editor is saved in
     */
    public void restoreState(SimpleElement simpleElement) {
    }

    public void addDirtyListener(DirtyStateSupport.DirtyStateListener listener) {
        fDirtyStateSupport.addDirtyListener(listener);
    }

    public void removeDirtyListener(DirtyStateSupport.DirtyStateListener listener) {
        fDirtyStateSupport.removeDirtyListener(listener);
    }

    /**
     * Defaults to true when the preference has never been set.
     */
    private static boolean isAutoReloadFilesFromDisc() {
        return Prefs.getBooleanPref("EditorAutoReloadFiles", true);
    }

    /**
     * Labels the change-folder, add-to-path and remove-from-path actions with the folder path,
     * shortened once at construction.
     */
    private static class DocumentTabActionProvider implements ActionProvider {

        private final String fFolderPath;

        private DocumentTabActionProvider(final String folderPath) {
            fFolderPath = FileUtils.truncatePathname(folderPath, 22, 4);
        }

        @Override
        public boolean isApplicable(final FileSystemEntry entry) {
            // no actions allowed in MATLAB Online
            if (MatlabPlatformUtil.isMatlabOnline()) {
                return false;
            }
            return true;
        }

        @Override
        public void configureActions(final ActionRegistry registry) {
            registry.getAction(CoreActionID.CD_TO_LOCATION).setLabel(MessageFormat
                .format(BUNDLE.getString("documentContextMenu.ChangeCurrentFolder"), fFolderPath));
            registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).setLabel(MessageFormat
                .format(BUNDLE.getString("documentContextMenu.AddFolderToPath"), fFolderPath));
            registry.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH)
                .setLabel(MessageFormat
                    .format(BUNDLE.getString("documentContextMenu.RemoveFolderFromPath"), fFolderPath));
        }
    }

    BackingStoreUpdater getBackingStoreUpdater() {
        return fBackingStoreUpdater;
    }

    /**
     * Supplies the path actions with the same single editor file every time, whatever entries they
     * are asked about; context menu preparation returns false and input-change listeners are
     * ignored.
     */
    private static class PathActionInputSource implements ActionInputSource {

        private final JComponent fComponent;

        private final File fEditorFile;

        /**
         * Constructor
         *
         * @param editor the component the actions apply to
         * @param editorFile the file shown in the editor
         */
        PathActionInputSource(final JComponent editor, final File editorFile) {
            fComponent = editor;
            fEditorFile = editorFile;
        }

        @Override
        public JComponent getDefaultComponent() {
            return fComponent;
        }

        @Override
        public ActionInput getCurrentInput() {
            return createInput(null);
        }

        @Override
        public ActionInput createInput(final List<FileSystemEntry> fileSystemEntries) {
            return new DefaultActionInput(fComponent, new File[]{fEditorFile});
        }

        @Override
        public boolean prepareToShowContextMenu(final JComponent jCompon, final MouseEvent mouseEvent) {
            return false;
        }

        @Override
        public void notifyActionPerformed(final ActionDefinition actionDefinition, final Status status) {
            // NO OP
        }

        @Override
        public void addInputChangeListener(final ChangeListener changeListener) {
            // NO OP
        }

        @Override
        public void removeInputChangeListener(final ChangeListener changeListener) {
            // NO OP
        }
    }
}
