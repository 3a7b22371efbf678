/*
 * Hosts one live-script document as a desktop client: the rich text component shows the document,
 * and the RichEditor wraps it together with a file backing store. init builds the document, editor
 * and ActionManager first, because the toolstrip tabs, key bindings, observers, listeners and tab
 * context menu all take them as input. Save requests come from the toolstrip, from keys and from
 * document SAVE events. They go through doNegotiateSave or doNegotiateSaveAs, which guard against
 * re-entry with atomic flags, run on the event dispatch thread, check that the script content can
 * be saved as live code, and then clear the dirty flag. The shared DirtyStateSupport drives the
 * window titles and the close prompt, and the save-on-blur flag is switched off around every
 * dialog and save. The desktop listener calls dispose on close to undo the registrations made in
 * init.
 */
package com.mathworks.mde.richeditor;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.SaveOnBlur;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mde.explorer.NavigationActionProvider;
import com.mathworks.mde.explorer.PathActionProvider;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.richeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.richeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.richeditor.widget.rtc.RichDocument;
import com.mathworks.mde.richeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mde.richeditor.widget.rtc.RichTextComponent;
import com.mathworks.mde.richeditor.widget.rtc.export.Exporter;
import com.mathworks.mde.richeditor.widget.rtc.export.ExporterFactory;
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
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTRecoverable;
import com.mathworks.widgets.desk.DTUnableToOpenException;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.editor.SaveOnBlurImpl;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.SyncFailedException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.w3c.dom.Element;

/**
 * The document view of the Rich Editor. Contains the RichTextComponent as well
 * as the Toolstrip
 */
public final class RichEditorClient extends DTClientBase implements DTRecoverable {
    /**
     * Shared dirty flag. Document UPDATED events set it and successful saves clear it; its
     * listener refreshes the titles. The same instance is handed to SaveOnBlurImpl, the
     * ActionManager and the toolstrip factory.
     */
    private DirtyStateSupport fDirtyStateSupport;
    /**
     * Decides whether deactivating the client saves the document. It is turned off while save
     * dialogs and saves run and turned back on afterwards.
     */
    private SaveOnBlur fSaveOnBlur ;
    private ActionManager fActionManager;
    private RichTextComponent fRichTextComponent;
    private RichEditor fRichEditor;
    private RichEditorToolstripTabFactory fToolstripTabFactory;
    private DirtyStateSupport.DirtyStateListener fDirtyListener;
    private DocumentListener fDocumentListener;
    private PropertyChangeListener fBackingStoreListener;
    private PropertyChangeListener fBackingFileListener;
    /**
     * Set while a save is in progress, through compareAndSet in doNegotiateSave. clientClosing
     * vetoes closing while it is true.
     */
    private AtomicBoolean fSaveProcessing = new AtomicBoolean(false);
    /**
     * Set while a Save As is in progress, so a second Save As request returns false at once.
     */
    private AtomicBoolean fSaveAsProcessing = new AtomicBoolean(false);
    /**
     * When true, clientClosing approves the close without checking dirty state or asking the user.
     */
    private boolean fCloseNoPrompt;
    /**
     * Set only when load fails; promptToReloadIfNecessary then never reloads and marks the
     * document as different instead.
     */
    private boolean fErroredWhileLoading = false;
    /**
     * Backs the tab context menu for file-backed documents. It is disposed and rebuilt every time
     * the backing location changes, and it is null otherwise.
     */
    private com.mathworks.mlwidgets.explorer.model.actions.ActionManager fPathActionManager;
    private MJMenu fPathContextMenu;
    /**
     * Listens for "enabled" changes on the add-to-path action and rebuilds the menu.
     * disposePathActionManager removes it before the manager is disposed.
     */
    private PropertyChangeListener fRecreateDocumentTabContextMenu;


    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor");
    /**
     * Attribute name written by saveState and read by the session-restore constructor; both sides
     * must use this same key.
     */
    private static final String DT_RESTORE_FILE_NAME = "RichRditorFileName";
    private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";
    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";
    private static final String RICH_EDITOR_CONTEXT_ID = "MATLABRichEditor";
    /**
     * Extensions are kept without a leading dot. The dot is added where a file name is built, and
     * filters are matched against the bare text.
     */
    private static final String MLX_FILE_EXTENSION  = "mlx";
    private static final String M_FILE_EXTENSION  = "m";
    private static final String PDF_FILE_EXTENSION  = "pdf";
    private static final String HTML_FILE_EXTENSION = "html";

    /**
     * Extension to preselect in the Save As chooser. The PDF, HTML and M flows set it just before
     * a Save As and reset it to null afterwards; null means mlx.
     */
    private String fSelectedFileFilter;
    /**
     * True while the content is a function or class, which limits the chooser to the M filter and
     * the derived default name.
     */
    private Boolean fSupportOnlyMFileFilterForSave = false;
    /**
     * File name offered by the restricted chooser. It starts as the short name and becomes "<first
     * function or class name>.m" while saving as M code.
     */
    private String fDefaultFileNameForSaveAsDialog = null;

    /**
     * "Session restore" constructor, called by the Desktop to rehydrate open RTEs.
     *
     * @param xml The xml containing relevant information, dictated by saveState
     */
    public RichEditorClient(SimpleElement xml) throws Exception {
        // A missing attribute yields a null file, which is handled the same way as a file that no
        // longer exists.
        File file = xml.getAttribute(DT_RESTORE_FILE_NAME) != null ? new File(
                xml.getAttribute(DT_RESTORE_FILE_NAME)) : null;
        // Only files that still exist are reopened. Otherwise DTUnableToOpenException reports the
        // path, which is an empty string when no attribute was stored.
        if (file != null && file.exists()) {
            init(RichDocumentBackingStore.createWithExistentBackingFile(file));

            // Make sure the rich editor application exists
            RichEditorApplication.getInstance();
        } else {
            String path = file == null ? "" : file.getAbsolutePath();
            String message = MessageFormat.format(BUNDLE.getString("FileDoesNotExist.Label"), path);
            throw new DTUnableToOpenException(message);
        }
    }

    /**
     * Creates a client for the given file backing store.
     *
     * @param backingStore backing store
     */
    public RichEditorClient(BackingStore<RichDocument> backingStore) throws Exception {
        // Validate.isTrue throws IllegalArgumentException for any other store type; init needs
        // file-based hooks such as getFile and the save interceptor.
        Validate.isTrue(backingStore instanceof AbstractFileBackingStore, "Backingstore is expected to be an instance of a AbstractFileBackingStore");
        init((AbstractFileBackingStore) backingStore);
    }

    public RichEditor getRichEditor() {
        return fRichEditor;
    }

    public RichTextComponent getRichTextComponent() {
        return fRichTextComponent;
    }


    /**
     * Order matters: the document and editor must exist before the ActionManager, and the
     * ActionManager before the toolstrip tabs, observers and the context menu's copy-path action.
     */
    private void init(AbstractFileBackingStore<RichDocument> backingStore) throws Exception {
        fDirtyStateSupport = new DirtyStateSupport();
        fSaveOnBlur = new SaveOnBlurImpl(backingStore, fDirtyStateSupport);
        Boolean showLineNumbers = (Boolean) LiveEditorPreferences.getValue(Preference.LINE_NUMBERS);
        String lineNumbersParam = RichDocument.getFileQueryString(backingStore.getFile());
        lineNumbersParam = lineNumbersParam + "&showLineNumbers=" + showLineNumbers.toString();

        // Stays empty when the connector clipboard has no temp directory, so the parameter is left
        // out of the query string.
        String clipBoardParam = "";
        File tempDir = ConnectorClipboardService.getClipboardTempDir();
        if (tempDir != null) {
            clipBoardParam = "&clipboardtempdirpath=" + tempDir.getAbsolutePath();
        }

        RichDocument doc = new RichDocument(lineNumbersParam + clipBoardParam);
        fRichTextComponent = new RichTextComponent(doc);
        // The editor reads the component's document, not the local doc, so both refer to whatever
        // the component holds.
        fRichEditor = new RichEditor(backingStore, fRichTextComponent.getDocument());

        // Initialize default filename for Save As dialog to short name
        fDefaultFileNameForSaveAsDialog = fRichEditor.getShortName();

        // The ActionManager receives the editor's backing store cast back to the file store type
        // that init was given.
        fActionManager = new ActionManager(fRichTextComponent.getDocument(), (AbstractFileBackingStore<RichDocument>) fRichEditor.getBackingStore(), fDirtyStateSupport, this);
        createToolstripTabs();
        installDefaultEditorFeatures(backingStore);
        installKeyBindings();
        installListeners(backingStore);
        installObservers();
        createDocumentTabContextMenu();
        installClientListener();

        // Titles are recomputed from the dirty and read-only state in getShortTitle and
        // getLongTitle, and only then is the group set and the component added.
        setAppendsAsteriskWhenDirty(true);
        updateShortAndLongTitle();
        // Allows one client per open file within the rich editor group.
        setMultipleInstances(true);
        setGroup(RichEditorGroup.getInstance());

        setLayout(new BorderLayout());
        add(fRichTextComponent, BorderLayout.CENTER);
    }


    /**
     * Installs four backing-store hooks: save interception, chooser setup, default file name, and
     * the location-change listener.
     */
    private void installDefaultEditorFeatures(AbstractFileBackingStore<RichDocument> backingStore) {
        installSaveInterceptor(backingStore);
        installFileChooserSetupDelegate(backingStore);
        installDefaultFileNameProvider(backingStore);
        installBackingFileListener(backingStore);
    }

    private void installBackingFileListener(AbstractFileBackingStore<RichDocument> backingStore) {
        fBackingFileListener = createPathToBackingFilePropertyChangeListener();
        // "backingData" changes when the document's file location changes, for example after a
        // Save As. fBackingStoreListener is registered for the same property in installListeners.
        backingStore.addPropertyChangeListener("backingData", fBackingFileListener);
    }

    /**
     * The assertion checks only when assertions are enabled. At runtime the new value is cast to
     * String unless it equals the empty marker.
     */
    private PropertyChangeListener createPathToBackingFilePropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Validate the new value of the backing location.
                assert evt.getNewValue() != null &&
                        (evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE) || evt.getNewValue() instanceof String)
                        && !evt.getNewValue().equals(evt.getOldValue()) : "The new value should be a non-null String and different from the old value.";

                // The empty-location marker skips the recent-files update but still falls through
                // to rebuild the context menu.
                if (!evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE)) {
                    String absolutePathToDocument = (String) evt.getNewValue();

                    // Validate the new path.
                    File pathFile = new File(absolutePathToDocument);
                    // Only paths that exist on disk are added to the desktop's recent-files list
                    // for this group.
                    if (pathFile.exists()) {
                        assert pathFile.isFile() : "The new value is not the path to a File.";

                        Desktop desktop = MatlabDesktopServices.getDesktop();
                        desktop.getRecentFiles().addFile(RichEditorGroup.getGroupName(), absolutePathToDocument);
                    }
                }
                // Always rebuilt, so the menu's folder labels and path actions follow the new
                // location, or the menu is removed when the location is no longer a file.
                createDocumentTabContextMenu();
            }
        };
    }

    /**
     * Supplies the editor's current short name whenever the backing store asks for a default file
     * name.
     */
    private void installDefaultFileNameProvider(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setDefaultFileNameProvider(new AbstractFileBackingStore.DefaultFileNameProvider() {
            public String getDefaultFileName() {
                return fRichEditor.getShortName();
            }
        });
    }

    /**
     * Resets the Save As defaults to the short name with all filters, then handles function and
     * class content. It exports the M text, parses it in a BaseDocument and takes the first
     * function or class name from MDocumentUtils. It appends ".m" and restricts the chooser to M
     * files, so a first function reported as foo gives foo.m.
     */
    private void updateDefaultFileNameForSaveAs(String fileType) {
        try {
            fDefaultFileNameForSaveAsDialog = fRichEditor.getShortName();
            fSupportOnlyMFileFilterForSave = false;

            // Scripts and unknown content keep the reset defaults. handleFunctionClassException
            // passes UNKNOWN to restore the defaults after a Save As.
            if (fileType.equals(LiveCodeUtils.SCRIPT) || fileType.equals(LiveCodeUtils.UNKNOWN)) {
                return;
            }

            String mContent = (String) fRichEditor.getRichDocument().getContent(M_FILE_EXTENSION);
            MLanguage lang = new MLanguage();
            // A BaseDocument built with the M language kit class gives MDocumentUtils a document
            // it can build an MTree from.
            BaseDocument mDocument = new BaseDocument(lang.createDefaultKit().getClass(), false);
            mDocument.insertString(0, mContent, null);

            if (fileType.equals(LiveCodeUtils.FUNCTION)) {
                fDefaultFileNameForSaveAsDialog = MDocumentUtils.getFirstFunctionName(MDocumentUtils.getMTree(mDocument));
                fSupportOnlyMFileFilterForSave = true;
            } else if (fileType.equals(LiveCodeUtils.CLASS)) {
                fDefaultFileNameForSaveAsDialog = MDocumentUtils.getFirstClassName(MDocumentUtils.getMTree(mDocument));
                fSupportOnlyMFileFilterForSave = true;
            }
            // Reached on every path that gets past the early return, so the ".m" suffix is added
            // here once for both function and class names.
            fDefaultFileNameForSaveAsDialog += "." + M_FILE_EXTENSION;
        } catch (BadLocationException | IOException e) {
            Log.logException(e);
        }
    }

    /**
     * Exports the M text and lets LiveCodeUtils throw MFileTypeUnsupportedException for content
     * that a live script cannot hold. Read failures are logged and treated as supported, so the
     * save continues.
     */
    private void checkIfFileTypeSupported() throws LiveCodeUtils.MFileTypeUnsupportedException {
        try {
            String mContent = (String) fRichEditor.getRichDocument().getContent(M_FILE_EXTENSION);
            LiveCodeUtils.checkIfContentSupported(mContent);
        } catch (BadLocationException | IOException e) {
            Log.logException(e);
        }
    }

    private void installFileChooserSetupDelegate(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setFileChooserSetupDelegate(new AbstractFileBackingStore.FileChooserSetupDelegate() {
            // Allows a single selection and leaves out the all-files filter, so the chosen filter
            // decides the extension.
            public void setupFileChooser(MJFileChooserPerPlatform chooser) {
                chooser.setMultiSelectionEnabled(false);
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setIncludeFilterExtension(true);

                String simpleTitle;
                String defaultChosenFilterExtension;
                List<FileExtensionFilter> extensionFilters = new ArrayList<FileExtensionFilter>();
                // In restricted mode the chooser keeps the selected file's directory, but the name
                // is replaced by the function or class default and the M filter is the only
                // choice.
                if (fSupportOnlyMFileFilterForSave) {
                    String parentPath = chooser.getSelectedFile().getParent();
                    File defaultFile = new File(parentPath, fDefaultFileNameForSaveAsDialog);
                    String dialogTitle = defaultFile.getAbsolutePath();
                    extensionFilters.add(MatlabProductFileExtensionFilter.getMFileFilter());
                    simpleTitle = dialogTitle;
                    defaultChosenFilterExtension = M_FILE_EXTENSION;
                } else {
                    simpleTitle = chooser.getSelectedFile().getAbsolutePath();
                    // Normal mode offers the live-code filters first, then M, PDF and HTML, and
                    // preselects fSelectedFileFilter or mlx when it is null.
                    extensionFilters.addAll((new RichCodeFileExtensionFilterContributor()).getDialogFilters());
                    extensionFilters.add(MatlabProductFileExtensionFilter.getMFileFilter());
                    extensionFilters.add(new FileExtensionFilter(PDF_FILE_EXTENSION.toUpperCase(), PDF_FILE_EXTENSION, true));
                    extensionFilters.add(new FileExtensionFilter(HTML_FILE_EXTENSION.toUpperCase(), HTML_FILE_EXTENSION, true));
                    defaultChosenFilterExtension = (fSelectedFileFilter != null) ? fSelectedFileFilter : MLX_FILE_EXTENSION;
                }

                chooser.addChoosableFileFilters(extensionFilters);
                // With mlx the chooser keeps its own selection and file name; any other extension
                // reselects the filter and renames the proposed file.
                if (!defaultChosenFilterExtension.equals(MLX_FILE_EXTENSION)) {
                    setupFileChooserForSelectFileFilter(chooser, simpleTitle, extensionFilters, defaultChosenFilterExtension);
                }
            }
        });
    }

    /**
     * Replaces the extension of the proposed path, so "/work/notes.mlx" with pdf becomes
     * "/work/notes.pdf", and then restores the directory the chooser was showing.
     */
    private static void setupFileChooserForSelectFileFilter(MJFileChooserPerPlatform chooser,
                                          String simpleTitle,
                                          List<FileExtensionFilter> extensionFilters,
                                          String defaultChosenFilterExtension) {
        selectFileFilter(chooser, extensionFilters, defaultChosenFilterExtension);
        String extensionlessAbsolutePath = FilenameUtils.removeExtension(simpleTitle);
        String dialogTitle = extensionlessAbsolutePath + '.' + defaultChosenFilterExtension;

        File currentDirectory = chooser.getCurrentDirectory();
        chooser.setSelectedFile(new File(dialogTitle));
        // setSelectedFile() resets the directory path to the file's path.
        chooser.setCurrentDirectory(currentDirectory);
    }

    /**
     * Picks the first filter in list order whose simple extension contains the requested text as a
     * substring. With no match the chooser's filter index is left unchanged.
     */
    private static void selectFileFilter(MJFileChooserPerPlatform chooser,
                                  List<FileExtensionFilter> extensionFilters,
                                  String defaultChosenFilterExtension) {
        for (int i = 0; i < extensionFilters.size(); ++i) {
            FileExtensionFilter currentFileFilter = extensionFilters.get(i);
            String currentFileExtension = currentFileFilter.getSimpleFilterExtension();
            if (currentFileExtension.contains(defaultChosenFilterExtension)) {
                chooser.setFileFilterIndex(i);
                break;
            }
        }
    }

    /**
     * The backing store asks these callbacks before it writes and can have the target file
     * replaced.
     */
    private void installSaveInterceptor(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setSaveInterceptor(new AbstractFileBackingStore.SaveInterceptor() {

            @Override
            public boolean saveAboutToHappen(File fileToSaveTo, AbstractBackingStore.UserInteractionModel userInteractionModel) {
                // A plain save reports true only when the target path carries the mlx extension.
                return MlxFileUtils.isMlxExtensionFile(fileToSaveTo.getAbsolutePath());
            }

            @Override
            public boolean saveAsAboutToHappen(File currentFile,
                    File fileToSaveTo,
                    AbstractBackingStore.UserInteractionModel userInteractionModel) {
                // Any other target is handed to an exporter, and false is reported to the backing
                // store once the export has run or failed.
                if (!MlxFileUtils.isMlxFile(fileToSaveTo.getAbsolutePath())) {
                    handleSaveAsNonMlxFile(fileToSaveTo, userInteractionModel);
                    return false;
                }

                // Saving over the editor's own file is allowed even though that file counts as
                // open. Any other file already open in a rich editor is refused with an error
                // message.
                final boolean isSaveAsToCurrent = FileUtils.areFilesTheSame(currentFile, fileToSaveTo);
                final boolean isCurrentlyOpenEditor = RichEditorApplication.getInstance().isEditorOpen(new FileStorageLocation(fileToSaveTo));
                final boolean canSaveAs = isSaveAsToCurrent || !isCurrentlyOpenEditor; // Cannot save-as to an already open file.
                if (!canSaveAs) {
                    userInteractionModel.communicateError(MessageFormat.format("File already open", fileToSaveTo.getName()),
                            BUNDLE.getString("Dialog.Title"));
                }
                return canSaveAs;
            }

            @Override
            public File possiblyModifyFileToSaveAsTo(File fileToSaveTo) {
                // When SpecifyNewFilenameDialog rejects the chosen name, the user is asked for
                // another one, parented on this client's frame; otherwise the file is kept
                // unchanged.
                if (SpecifyNewFilenameDialog.shouldShowDialog(fileToSaveTo)) {
                    Frame parent = getParentFrame(RichEditorClient.this);
                    return SpecifyNewFilenameDialog.getNewFilenameForBadFilename(fileToSaveTo, BUNDLE.getString("Dialog.Title"), parent);
                }
                return fileToSaveTo;
            }
        });
    }

    /**
     * Finds an exporter by target file, exports the document and then launches the result.
     * UnsupportedOperationException is only logged; any other failure is reported with the
     * exporter type and message. A null exporter is reported as an unsupported extension.
     */
    private void handleSaveAsNonMlxFile(File fileToSaveTo, AbstractBackingStore.UserInteractionModel userInteractionModel) {
        Exporter exporter = ExporterFactory.getExporter(fileToSaveTo);
        if (exporter != null) {
            try {
                exporter.export(fRichEditor.getRichDocument(), fileToSaveTo);
                exporter.launch(fileToSaveTo);
            } catch (UnsupportedOperationException unsupportedOpException) {
                Log.logException(unsupportedOpException);
            } catch (Exception ex) {
                userInteractionModel.communicateError(MessageFormat.format(BUNDLE.getString("error.saveToGeneric"), exporter.getType(), ex.getMessage()),
                        BUNDLE.getString("Dialog.Title"));
            }
        } else { // No corresponding export format for the selected file extension
            userInteractionModel.communicateError(MessageFormat.format(BUNDLE.getString("error.saveToUnsupportedExtension"), fileToSaveTo),
                    BUNDLE.getString("Dialog.Title"));
        }
    }

    /**
     * The modifier is Command on the Mac and Control elsewhere. Several bindings carry empty
     * actions whose only role is to take their keystroke away from the component's defaults.
     */
    private void installKeyBindings() {
        addKeyBindings("help-on-selection", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Empty action; only reserves the F1 keystroke.
            }
        });

        // A binding for save keeps the default JTextPane Save Page from running.
        int modifier = PlatformInfo.isMacintosh() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        addKeyBindings("save", KeyStroke.getKeyStroke(KeyEvent.VK_S, modifier), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        // Modifier+T is bound to a no-op so that the keystroke does nothing inside the component.
        addKeyBindings("uncomment", KeyStroke.getKeyStroke(KeyEvent.VK_T, modifier), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        // Modifier+O opens the open dialog with this client as the parent.
        addKeyBindings("open-new", KeyStroke.getKeyStroke(KeyEvent.VK_O, modifier), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                RichEditorApplication.doOpen(RichEditorClient.this);
            }
        });

        addKeyBindings("print", KeyStroke.getKeyStroke(KeyEvent.VK_P, modifier), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doPrint();
            }
        });

        // Only on platforms other than Linux and the Mac, modifier+Shift+Enter runs the section
        // and advances, and modifier+Alt+Enter inserts a section break. Both delegate to
        // ActionManager actions by id with a null event.
        if (!PlatformInfo.isLinux() && !PlatformInfo.isMacintosh()) {
            addKeyBindings("run_section_advance",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifier + InputEvent.SHIFT_DOWN_MASK),
                    new MJAbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            fActionManager.getAction("rtc_run_section_advance").actionPerformed(null);
                        }
                    });

            addKeyBindings("insert_section_break",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifier + InputEvent.ALT_DOWN_MASK),
                    new MJAbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            fActionManager.getAction("rtc_insert_sectionbreak").actionPerformed(null);
                        }
                    });
        }

        // On the Mac, Command+K is bound to a no-op so the keystroke does nothing inside the
        // editor.
        if (PlatformInfo.isMacintosh()) {
            addKeyBindings("clear-command-window", KeyStroke.getKeyStroke(KeyEvent.VK_K, modifier), new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                }
            });
        }
    }

    /**
     * Uses the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so a binding fires while focus is anywhere
     * inside the component. Reusing an action name replaces the earlier action.
     */
    private void addKeyBindings(Object actionName, KeyStroke keyStroke, Action action) {
        InputMap inputMap = fRichTextComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        fRichTextComponent.getActionMap().put(actionName, action);
        inputMap.put(keyStroke, actionName);
    }

    /**
     * Closes the rich editor without prompting the user about unsaved changes.
     */
    public void closeNoPrompt() {
        // The flag must be set before closeClient, because the clientClosing callback reads it.
        fCloseNoPrompt = true;
        MatlabDesktopServices.getDesktop().closeClient(this);
    }

    /**
     * Connects ActionManager ids to this client's handlers; each observer runs when the manager
     * notifies it for that id.
     */
    private void installObservers() {
        fActionManager.setObserver(ActionID.OPEN, new Observer() {
            public void update(Observable o, Object arg) {
                // For OPEN, the notification argument is the ActionEvent, which is used to find
                // the frame that parents the open dialog.
                RichEditorApplication.doOpen(MJAbstractAction.getFrame((ActionEvent)arg));
            }
        });

        fActionManager.setObserver(ActionID.SAVE, new Observer() {
            public void update(Observable o, Object arg) {
                doNegotiateSave();
            }
        });


        fActionManager.setObserver(ActionID.SAVE_AS, new Observer() {
            public void update(Observable o, Object arg) {
                doNegotiateSaveAs();
            }
        });

        fActionManager.setObserver(ActionID.SAVE_AS_PDF, new Observer() {
            public void update(Observable o, Object arg) {
                doSaveAsPDF();
            }
        });

        fActionManager.setObserver(ActionID.SAVE_AS_HTML, new Observer() {
            public void update(Observable o, Object arg) {
                doSaveAsHTML();
            }
        });

        fActionManager.setObserver(ActionID.NEW, new Observer() {
            public void update(Observable o, Object arg) {
                // Opens a new, empty plain editor, unlike NEW_RICH_SCRIPT which opens a new rich
                // editor.
                MLEditorServices.getEditorApplication().newEditor("");
            }
        });

        fActionManager.setObserver(ActionID.NEW_RICH_SCRIPT, new Observer() {
            public void update(Observable o, Object arg) {
                RichEditorApplication.getInstance().newRichEditor();
            }
        });

        fActionManager.setObserver(ActionID.FIND_FILES, new Observer() {
            public void update(Observable o, Object arg) {
                FindFilesLauncher.launch();
            }
        });

        fActionManager.setObserver(ActionID.PRINT, new Observer() {
            public void update(Observable o, Object arg) {
                doPrint();
            }
        });

        fActionManager.setObserver(ActionID.COPY_FULL_PATH, new Observer() {
            public void update(Observable o, Object arg) {
                // Copies the backing file's path text to the clipboard.
                MJClipboard.getMJClipboard().setContents(fRichEditor.getFile().getPath(), null);
            }
        });
    }


    /**
     * Prints through a Chromium HTML component filled with the document's HTML export. Failures
     * while building the component or exporting are shown in an error dialog.
     */
    private void doPrint() {
        try {
            final HtmlComponent htmlComponent = HtmlComponentFactory.buildHtmlComponentWithoutFallback(HtmlComponentFactory.HtmlComponentType.CHROMIUM);
            // The listener is registered before setHtmlText, so printing starts once the page
            // change for the loaded HTML is reported.
            htmlComponent.addPageChangedListener(new PageChangedListener() {
                public void pageChanged(PageChangedEvent event) {
                    htmlComponent.print(null);
                }
            });
            htmlComponent.setHtmlText((String) fRichEditor.getRichDocument().getContent(HTML_FILE_EXTENSION));
        } catch (Exception e) {
            doShowError(MessageFormat.format(BUNDLE.getString("error.printing"),  e.getLocalizedMessage()));
        }
    }

    private void doSaveAsPDF() {
        // Preselects PDF for one Save As and then clears it. doNegotiateSaveAs also clears it on
        // its normal path.
        fSelectedFileFilter = PDF_FILE_EXTENSION;
        doNegotiateSaveAs();
        fSelectedFileFilter = null;
    }

    private void doSaveAsHTML() {
        // Same flow as doSaveAsPDF, with HTML preselected.
        fSelectedFileFilter = HTML_FILE_EXTENSION;
        doNegotiateSaveAs();
        fSelectedFileFilter = null;
    }

    // Determines the MATLAB code to look up for F1 help.
    private static String getMCodeForF1Help(String selectedText, String currentLineText, int positionInLine) {
        // A non-empty selection wins and is cleaned with HelpPopup.stripSelection. Otherwise the
        // function at the caret is looked up in the current line.
        if (!selectedText.isEmpty()) {
            return HelpPopup.stripSelection(selectedText).trim();
        }
        // Copying the line into a PlainDocument lets TextComponentUtils search it at the in-line
        // position. The result is null when no function name is found there.
        Document document = new PlainDocument();
        try {
            document.insertString(0, currentLineText, null);
            String word = TextComponentUtils.getFunctionAt(document, positionInLine, true);
            return word == null ? null : word.trim();
        } catch (BadLocationException e) {
            // Raised when the position lies outside the line. It fails the assertion when
            // assertions are enabled and returns null otherwise.
            assert false : "Unable to determine the selected text due to: " + e;
            return null;
        }
    }

    private void installClientListener() {
        MatlabDesktopServices.getDesktop().addClientListener(this, new DTClientAdapter() {
            public void clientClosing(DTClientEvent clientEvent) {
                // Checked in this order: no-prompt close, save in progress, then dirty. A clean
                // client that is not saving is neither vetoed nor explicitly approved here.
                if (fCloseNoPrompt) {
                    approveClose(clientEvent.getData());
                    return;
                }
                if (fSaveProcessing.get()) {
                    vetoClose(clientEvent.getData());
                    return;
                }
                if(fDirtyStateSupport.isDirty()) {
                    // Save-on-blur is off while the dialog shows, so the focus change it causes
                    // does not start a save. It is switched back on after any answer.
                    fSaveOnBlur.setShouldSaveOnBlur(false);
                    int response = Dialogs.showSaveDirtyFile(RichEditorClient.this, fRichEditor.getShortName(), BUNDLE.getString("Dialog.Title"));
                    // The answer is treated as Save only when doNegotiateSave succeeds. A failed
                    // or refused save falls through to the veto branch, because the response is
                    // not 1.
                    if (response == 0 && doNegotiateSave()) {  // Save
                        approveClose(clientEvent.getData());
                    } else if (response == 1) { // Don't save
                        approveClose(clientEvent.getData());
                    } else { // Cancel
                        vetoClose(clientEvent.getData());
                    }
                    fSaveOnBlur.setShouldSaveOnBlur(true);
                }
            }

            public void clientClosed(DTClientEvent clientEvent) {
                RichEditorGroup.getInstance().doRichEditorClientClosed(RichEditorClient.this);
                // The group is notified first, and then every listener and resource registered in
                // init is released.
                dispose();
            }

            public void clientOpened(DTClientEvent event) {
                RichEditorGroup.getInstance().doRichEditorClientOpened(RichEditorClient.this);
            }

            public void clientActivated(DTClientEvent clientEvent) {
                // Refreshes the titles, checks for a changed file on disk and moves focus into the
                // rich text component.
                setActive();
            }

            public void clientDeactivated(DTClientEvent clientEvent) {
                // Leaving the client saves it when save-on-blur is enabled.
                doSaveOnBlur();
            }

            public void clientDocked(DTClientEvent event) {
                updateToolstripContent();
            }

            public void clientUndocked(DTClientEvent event) {
                updateToolstripContent();
            }
        });
    }

    /**
     * New tabs are created, replacing fToolstripTabFactory, before the old factory's tabs are
     * disposed.
     */
    private void updateToolstripContent() {
        // Make a best effort to get the toolstrip back correct
        final RichEditorToolstripTabFactory oldToolstribe = fToolstripTabFactory;
        createToolstripTabs();
        oldToolstribe.disposeTabs();

    }

    /**
     * Calls negotiateSave directly, so it does not set fSaveProcessing and shows no error dialog.
     * Any exception, including unsupported content, is discarded.
     */
    private void doSaveOnBlur() {
        if (fSaveOnBlur.shouldSaveOnBlur()) {
            try {
                negotiateSave();
            } catch (Exception e) {
            }
        }
    }

    private void setActive() {
        updateShortAndLongTitle();

        promptToReloadIfNecessary();

        // Force focus to the RTC.
        fRichTextComponent.requestFocus();
    }

    /**
     * Acts only when the document is ready, has a location and is out of sync with disk. A clean
     * document loaded without error is reloaded silently when auto-reload is on. Otherwise the
     * user is asked, and a refusal or an earlier load error marks the document as changed.
     */
    private void promptToReloadIfNecessary() {
        if (fRichTextComponent.getDocument().isReady() && fRichEditor.getBackingStore().isPersistenceLocationSet()
                && fRichEditor.getBackingStore().isOutOfSync()) {
            // After a load error the second branch is also false, so the document is always marked
            // different and never reloaded.
            if (fErroredWhileLoading == false && !isDirty() && isAutoReloadFilesFromDisc()) {
                reload();
            } else
            if (fErroredWhileLoading == false && showReloadDialog(getParentFrame(RichEditorClient.this), fRichEditor.getShortName()) == 0) {
                reload();
            } else {
                markAsDifferentFromSource();
            }
        }
    }

    // Treats the document as dirty when a reload is suppressed
    void markAsDifferentFromSource() {
        fRichEditor.getBackingStore().sync();
        fDirtyStateSupport.setDirty(true);
    }

    /**
     * Yes maps to 0; No or closing the dialog maps to 1.
     */
    private static int showReloadDialog(Frame parent, String shortName) {
        int choice = MJOptionPane.showConfirmDialog(parent,
                MessageFormat.format(BUNDLE.getString("question.ReloadModifiedFile"), shortName),
                BUNDLE.getString("Dialog.Title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);

        return (choice == JOptionPane.YES_OPTION) ? 0 : 1;
    }

    /**
     * Takes a snapshot of the content before loading. If loading fails, the snapshot is put back,
     * the document is marked dirty and an error is shown. When getContent itself fails, content
     * stays null and nothing is restored.
     */
    private void reload() {
        Map<String, Object> content = null;
        try {
            content = fRichEditor.getRichDocument().getContent();
            fRichEditor.load();
        } catch (Exception e) {
            if (content != null) {
                try {
                    fRichEditor.getRichDocument().setContent(content);
                } catch (IOException ignored) {}
            }
            markAsDifferentFromSource();
            doShowError(MessageFormat.format(BUNDLE.getString("error.reloading"), fRichEditor.getShortName()));
        }

    }

    private boolean isDirty() {
        return fDirtyStateSupport.isDirty();
    }

    StorageLocation getStorageLocation() {
        return fRichEditor.getStorageLocation();
    }

    /**
     * Document events are routed by type. Save and load go to new daemon threads, so the
     * document's event thread is not blocked while dialogs and file work run.
     */
    private void installListeners(BackingStore<RichDocument> backingStore) {
        fDocumentListener = new DocumentListener() {
            public void eventFired(DocumentEvent event) {
                if(event.getType().equals(DocumentEvent.EventType.UPDATED)){
                    doDocumentUpdated();
                } else if(event.getType().equals(DocumentEvent.EventType.SAVE)){
                    // doNegotiateSave later moves the actual save onto the event dispatch thread
                    // with invokeAndWait.
                    final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("richeditor/Save");

                    // Run the save on a separate daemon thread.
                    executor.submit(new Runnable() {
                        public void run() {
                            doSave();
                        }
                    });
                    
                } else if(event.getType().equals(DocumentEvent.EventType.HELP_ON_SELECTION)){
                    // The event data is a map that carries caret coordinates, line height,
                    // selection, line text and caret position.
                    doHelpCalled((Map<String, Object>) event.getData());
                } else if(event.getType().equals(DocumentEvent.EventType.LOAD)){
                    final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("richeditor/Load");
                    executor.submit(new Runnable() {
                        public void run() {
                            load();
                        }
                    });
                }
            }

            private void doSave() {
                doNegotiateSave();
            }
        };
        fRichTextComponent.getDocument().addDocumentListener(fDocumentListener);

        fDirtyListener = new DirtyStateSupport.DirtyStateListener() {
            public void handleDirtyStateChanged(final boolean newDirtyState) {
                // Dirty changes can come from worker threads, so the title update is posted to the
                // event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateShortAndLongTitle();
                    }
                }) ;
            }
        };
        fDirtyStateSupport.addDirtyListener(fDirtyListener);

        fBackingStoreListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateShortAndLongTitle();
                    }
                });
            }
        };
        // Registered for the same property as fBackingFileListener; dispose removes both.
        backingStore.addPropertyChangeListener("backingData", fBackingStoreListener);

        fRichTextComponent.setDropListener(new MatlabDropTargetListener());
    }

    private void doDocumentUpdated() {
        fDirtyStateSupport.setDirty(true);
    }

    /**
     * The coordinates arrive as Doubles relative to the component and are shifted by its screen
     * position. For example, caretX 100.0 with the component at screen x 200 gives popupX 300. The
     * 520 by 380 popup is placed below the line when it fits, using the line height.
     */
    private void doHelpCalled(Map<String, Object> helpData) {

        // Compute popup bounds based upon client's and selection position / size.
        final Dimension dim = new Dimension(520, 380);
        final int caretX = ((Double) helpData.get("caretX")).intValue();
        final int caretY = ((Double) helpData.get("caretY")).intValue();
        final int popupX = caretX + (int) fRichTextComponent.getLocationOnScreen().getX();
        final int popupY = caretY + (int) fRichTextComponent.getLocationOnScreen().getY();
        final Rectangle popupBounds = WindowUtils.computeTextPopupBounds(dim, dim, new Point(
                popupX, popupY), ((Double) helpData.get("lineHeight")).intValue(), WindowUtils.TextPopupLocation.BELOW_PREFERRED);
        // The F1 keystroke list is passed to HelpPopup together with the bounds and topic.
        final KeyStrokeList keyStrokeList = new KeyStrokeList(new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)});

        final String currentLineText = (String) helpData.get("currentLineCode");
        final String helpTopic = getMCodeForF1Help((String) helpData.get("selectedText"),
                currentLineText, ((Double) helpData.get("endCaretPosition")).intValue());

        // Shows the help popup
        final RichEditorClient richEditorClient = this;
        // Shown on the event dispatch thread, because this runs from a document event.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                HelpPopup.showHelp(richEditorClient, keyStrokeList, popupBounds, helpTopic);
            }
        });
    }


    /**
     * Releases, in turn, the toolstrip tabs, the document, dirty and backing-store listeners, both
     * action managers and the component. It runs once, from clientClosed.
     */
    private void dispose() {
        fToolstripTabFactory.disposeTabs();
        fRichTextComponent.getDocument().removeDocumentListener(fDocumentListener);
        fDirtyStateSupport.removeDirtyListener(fDirtyListener);
        fRichEditor.getBackingStore().removePropertyChangeListener(fBackingStoreListener);
        fRichEditor.getBackingStore().removePropertyChangeListener(fBackingFileListener);
        fActionManager.dispose();
        disposePathActionManager();
        fRichTextComponent.dispose();
    }

    /**
     * Replaces fToolstripTabFactory. The refresher lets the factory reapply the visible tabs
     * later, and the first refresh installs them right away.
     */
    private void createToolstripTabs() {
        fToolstripTabFactory = new RichEditorToolstripTabFactory();
        RichEditorToolstripTabFactory.ToolstripRefresher refresher = new RichEditorToolstripTabFactory.ToolstripRefresher() {
            public void refresh() {
                refreshToolstripTabs();
            }
        };
        fToolstripTabFactory.createTabs(this, fActionManager, fDirtyStateSupport, refresher);
        refreshToolstripTabs();
    }

    /**
     * Copies the factory's current visible tabs into the array that setToolstripTabs takes.
     */
    private void refreshToolstripTabs() {
        List<ToolstripTab> tabs = fToolstripTabFactory.getVisibleTabs();
        ToolstripTab[] tabsArray = tabs.toArray(new ToolstripTab[tabs.size()]);
        setToolstripTabs(tabsArray);
    }

    String getClientTitle() {
        return fRichEditor.getShortName();
    }

    /**
     * A Save As already in progress makes this return false. Unsupported content goes to
     * handleFunctionClassException and otherwise the chooser flow runs; the flag is cleared on
     * both paths.
     */
    private boolean doNegotiateSaveAs() {
        if (fSaveAsProcessing.get()) {
            return false;
        }
        fSaveAsProcessing.set(true);

        try {
            checkIfFileTypeSupported();
        } catch (LiveCodeUtils.MFileTypeUnsupportedException ex) {
            boolean wasSaved = handleFunctionClassException(ex.getMFileType());
            fSaveAsProcessing.set(false);
            return wasSaved;
        }

        boolean wasSaved = callNegotiateSaveAs();
        // Drops any PDF, HTML or M preselection, so the next Save As starts with mlx.
        fSelectedFileFilter = null;
        fSaveAsProcessing.set(false);
        return wasSaved;
    }

    private boolean doNegotiateSave() {
        // compareAndSet lets only one save run at a time; a concurrent caller gets false at once
        // without saving.
        if (!fSaveProcessing.compareAndSet(false, true)) {
            return false;
        }

        final Holder<Boolean> saved = new Holder<Boolean>();
        saved.set(false);
        // The save always runs on the event dispatch thread, and a worker thread waits for it with
        // invokeAndWait.
        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveWithErrorDialog());
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        saved.set(negotiateSaveWithErrorDialog());
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                // A failed or interrupted hand-off only trips the assertion, and the result stays
                // false.
                assert false : "Save failed due to :" + ex;
            }
        }
        fSaveProcessing.set(false);
        return saved.get();
    }

	/**
	 * Save-on-blur is off during the attempt, and the finally block turns it back on even when a
	 * catch returns. Unsupported content offers a save as M code; other errors show a writing
	 * error and return false.
	 */
	private boolean negotiateSaveWithErrorDialog() {
		boolean saved = false;
		fSaveOnBlur.setShouldSaveOnBlur(false);
		try {
		    saved = negotiateSave();
		} catch (LiveCodeUtils.MFileTypeUnsupportedException ex) {
		    return handleFunctionClassException(ex.getMFileType());
		} catch (Exception ex) {
		    showWritingError(ex, "error.writing", "error.writingGeneric");
		    return saved;
		} finally {
		    fSaveOnBlur.setShouldSaveOnBlur(true);
		}
		return saved;
	}

    /**
     * Any type other than FUNCTION gets the classes message. If the user agrees, the defaults are
     * set for that type, M is preselected and Save As runs. UNKNOWN then restores the short-name
     * defaults.
     */
    private boolean handleFunctionClassException(String mFileType) {
        String errorMessage = mFileType.equals(LiveCodeUtils.FUNCTION) ?
                           BUNDLE.getString("error.savingWithFunctions") : BUNDLE.getString("error.savingWithClasses");

        if (showSaveErrorOnFunctionsDialog(errorMessage)) {
            updateDefaultFileNameForSaveAs(mFileType);
            fSelectedFileFilter = M_FILE_EXTENSION;
            boolean wasSaved = callNegotiateSaveAs();
            updateDefaultFileNameForSaveAs(LiveCodeUtils.UNKNOWN);
            fSelectedFileFilter = null;
            return wasSaved;
        }
        return false;
    }

    private boolean negotiateSave() throws Exception {
        // Throws before anything is written, so content that a live script cannot hold never
        // reaches the backing store.
        checkIfFileTypeSupported(); // This may throw MFileTypeUnsupportedException

        boolean saved  = fRichEditor.negotiateSave(this);
        // Only a successful save clears the dirty flag and refreshes the titles; a refused save
        // leaves both unchanged.
        if (saved) {
            fDirtyStateSupport.setDirty(false);
            updateShortAndLongTitle();
        }
        return saved;
    }

    /**
     * Same event dispatch thread hand-off as doNegotiateSave, but without a re-entry flag; callers
     * hold fSaveAsProcessing or run inside another save flow.
     */
    private boolean callNegotiateSaveAs() {
        final Holder<Boolean> saved = new Holder<Boolean>();
        saved.set(false);
        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveAs());
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        saved.set(negotiateSaveAs());
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
               assert false : "Save As failed due to :" + ex;
            }
        }
        return saved.get();
    }

    /**
     * Disables save-on-blur for the chooser and the write. A successful save clears the dirty
     * flag, failures show a writing error, and the flag is restored in finally.
     */
    private boolean negotiateSaveAs() {
        fSaveOnBlur.setShouldSaveOnBlur(false);
        boolean saved = false;
        try {
            saved = fRichEditor.negotiateSaveAs(this);
            if (saved) {
                fDirtyStateSupport.setDirty(false);
                updateShortAndLongTitle();
            }
        } catch (Exception ex) {
            showWritingError(ex, "error.writing", "error.writingGeneric");
            return saved;
        } finally {
            fSaveOnBlur.setShouldSaveOnBlur(true);
        }
        return saved;
    }

    private void showWritingError(Exception e, String msgKey1, String msgKey2) {
        // SyncFailedException gets its own bundle message; other exceptions supply their localized
        // message.
        String errorMessage = e instanceof SyncFailedException ? BUNDLE.getString("error.writing.SyncFailedException") : e.getLocalizedMessage();

        // A null or empty message uses the generic key with only the file name; otherwise the
        // first key is given both the name and the message.
        if ((errorMessage == null) ||  errorMessage.isEmpty()) {
            doShowError(MessageFormat.format(BUNDLE.getString(msgKey2), fRichEditor.getShortName()));
        } else {
            doShowError(MessageFormat.format(BUNDLE.getString(msgKey1), fRichEditor.getShortName(), errorMessage));
        }
    }

    private Boolean showSaveErrorOnFunctionsDialog(String msg) {
        // The earlier save-on-blur value is saved and put back exactly, rather than forced to
        // true, because callers may already have turned it off.
        boolean autoSave = fSaveOnBlur.shouldSaveOnBlur();
        fSaveOnBlur.setShouldSaveOnBlur(false);

        Object[] buttonNames =  {BUNDLE.getString("error.saveAsMCodeButtonLabel"),
                               BUNDLE.getString("error.cancelButtonLabel")};

        int buttonWasClicked = MJOptionPane.showOptionDialog(MJFrame.getFrame(getParentFrame(RichEditorClient.this)),
                msg,
                BUNDLE.getString("Dialog.Title"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                buttonNames,
                buttonNames[0]);

        fSaveOnBlur.setShouldSaveOnBlur(autoSave);

        // The first button, save as M code, is at index 0, which equals YES_OPTION; Cancel or
        // closing the dialog gives false.
        return buttonWasClicked == JOptionPane.YES_OPTION;
    }

    private void doShowError(String errorMessage) {
        Frame parentFrame = getParentFrame(RichEditorClient.this);
        MJOptionPane.showMessageDialog(MJFrame.getFrame(parentFrame),
                errorMessage,
                BUNDLE.getString("Dialog.Title"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Falls back to the rich editor group's container or the desktop main frame when the component
     * is not inside a frame, and returns null when neither is available.
     */
    private static Frame getParentFrame(Component window) {
        MJFrame parent = MJFrame.getFrame(window);
        if (parent == null) {
            parent = MJFrame.getFrame(getEditorGroupComponent());
        }
        return parent;
    }

    private static Component getEditorGroupComponent() {
        Component result = null;
        Desktop desktop = MatlabDesktopServices.getDesktop();
        // The group container is preferred while the group is showing; the main frame is used only
        // if the desktop has one.
        if (desktop.isGroupShowing(RichEditorGroup.getGroupTitle())) {
            result = desktop.getGroupContainer(RichEditorGroup.getGroupTitle());
        } else if (desktop.hasMainFrame()) {
            result = desktop.getMainFrame();
        }
        return result;
    }

    /**
     * On failure this records the error, turns off save-on-blur so the following deactivation does
     * not save, shows the file path in an error dialog and closes the client without a prompt.
     */
    private void load() {
        try {
            fRichEditor.load();
        } catch (Exception e) {
            fErroredWhileLoading = true;

            fSaveOnBlur.setShouldSaveOnBlur(false);
            doShowError(MessageFormat.format(BUNDLE.getString("error.loading"),
                    fRichEditor.getFile().getAbsolutePath(), BUNDLE.getString("Dialog.Title")));
            closeNoPrompt();
        }
    }

    /**
     * Package-level access for classes that need to set the dirty state directly.
     */
    void setDirty(boolean dirty) {
        fDirtyStateSupport.setDirty(dirty);
    }

    private void updateShortAndLongTitle() {
        updateLongTitle();
        updateShortTitle();
    }

    String getShortTitle() {
        String shortTitle = fRichEditor.getShortName();
        // A dirty document's short name, such as foo.mlx, is wrapped with the Title.Dirty pattern.
        return fDirtyStateSupport.isDirty() ? createDirtyTitle(shortTitle) : shortTitle;
    }

    String getLongTitle() {
        // The read-only wrapper applies only when a location is set. The dirty wrapper goes
        // outside it, so a dirty read-only file gets both.
        boolean readOnlyFile = fRichEditor.getBackingStore().isPersistenceLocationSet() && fRichEditor.getBackingStore().isReadOnly();
        String longName = readOnlyFile ? createReadOnlyTitle(fRichEditor.getLongName()) : fRichEditor.getLongName();
        return fDirtyStateSupport.isDirty() ? createDirtyTitle(longName) : longName;
    }

    private void updateLongTitle() {
        setTitle(getLongTitle());
    }

    private void updateShortTitle() {
        setShortTitle(getShortTitle());
    }

    /**
     * Any earlier path action manager is disposed first. Only file-backed documents get a menu;
     * other locations clear it with a null menu.
     */
    private void createDocumentTabContextMenu() {
        disposePathActionManager();

        if (fRichEditor.getStorageLocation() instanceof FileStorageLocation) {
            File editorFile = fRichEditor.getFile();
            List<ActionProvider> actionProviders = new ArrayList<ActionProvider>();
            actionProviders.add(new DocumentTabActionProvider(editorFile.getParent()));
            actionProviders.add(new CoreActionProvider());
            actionProviders.add(new NavigationActionProvider());
            actionProviders.add(new PathActionProvider());

            // DocumentTabActionProvider relabels the core actions with the folder; the input
            // source always offers the editor's file.
            fPathActionManager = new com.mathworks.mlwidgets.explorer.model.actions.ActionManager(RICH_EDITOR_CONTEXT_ID, new PathActionInputSource(fRichTextComponent, editorFile), actionProviders, true, false,
                    CoreActionID.CD_TO_LOCATION, CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH,
                    CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH, CoreActionID.LOCATE_ON_DISK);

            // The menu shows either add-to-path or remove-from-path depending on whether add is
            // enabled, so it is rebuilt whenever that changes.
            fRecreateDocumentTabContextMenu = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("enabled".equals(evt.getPropertyName())) {
                        buildDocumentTabContextMenu();
                    }
                }
            };
            fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).addPropertyChangeListener(fRecreateDocumentTabContextMenu);
            buildDocumentTabContextMenu();
        } else {
            setPathContextMenu(null);
        }
    }

    /**
     * Can be called when no manager exists. The listener is removed before dispose, so a disposed
     * action no longer triggers rebuilds.
     */
    private void disposePathActionManager() {
        if (fPathActionManager != null) {
            fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).removePropertyChangeListener(fRecreateDocumentTabContextMenu);
            fPathActionManager.dispose();
            fPathActionManager = null;
        }
    }

    /**
     * Disposes the menu it replaces before installing the new one, or null, as the client's
     * context menu.
     */
    private void setPathContextMenu(MJMenu newMenu) {
        if (fPathContextMenu != null) {
            fPathContextMenu.dispose();
        }
        fPathContextMenu = newMenu;
        setContextMenu(fPathContextMenu);
    }

    /**
     * Items in order: menu start boundary, change folder, add or remove path, locate on disk when
     * enabled, copy full path, separator.
     */
    private void  buildDocumentTabContextMenu() {
        MJMenu pathContextMenu = new MJMenu();
        pathContextMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        pathContextMenu.add(fPathActionManager.getAction(CoreActionID.CD_TO_LOCATION));

        MJAbstractAction addToPathAction = fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        addToPathAction.setComponentName("add-to-path");
        MJAbstractAction removeFromPathAction = fPathActionManager.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        removeFromPathAction.setComponentName("remove-from-path");
        // Exactly one of the two path actions appears, the add action while it is enabled.
        pathContextMenu.add(addToPathAction.isEnabled() ? addToPathAction : removeFromPathAction);

        MJAbstractAction locateFileAction = fPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK);
        if (locateFileAction.isEnabled()) {
            pathContextMenu.add(locateFileAction);
        }

        // Taken from this client's own ActionManager and renamed with the bundle's context-menu
        // label.
        MJAbstractAction copyFullPathAction = fActionManager.getAction(ActionID.COPY_FULL_PATH);
        ((ExtendedAction) copyFullPathAction).setName(BUNDLE.getString("documentContextMenu.CopyFullPath"));
        pathContextMenu.add(copyFullPathAction);

        pathContextMenu.addSeparator();
        setPathContextMenu(pathContextMenu);
    }

    private static String createDirtyTitle(String shortTitle) {
        // The Title.Dirty bundle pattern receives the name as argument {0}.
        return MessageFormat.format(BUNDLE.getString("Title.Dirty"), shortTitle);
    }

    private static String createReadOnlyTitle(String title) {
        return MessageFormat.format(BUNDLE.getString("Title.ReadOnly"), title);
    }

    /**
     * Called by the Desktop to store relevant information about the Rich Editor
     *
     * @param doc the xml document
     * @param state the current xml node
     */
    public void saveState(org.w3c.dom.Document doc, Element state) {
        // Only file-backed documents record their path; others write nothing, and the restore
        // constructor would then throw DTUnableToOpenException.
        if (fRichEditor.getStorageLocation() instanceof FileStorageLocation) {
            state.setAttribute(DT_RESTORE_FILE_NAME, ((FileStorageLocation) fRichEditor.getStorageLocation()).
                    getFile().getPath());
        }
    }

    /**
     * Intentionally stubbed. This is called by the Desktop after it invokes the constructor
     * which we use for session restore.
     *
     * @param state the current xml node
     */
    public void restoreState(SimpleElement state) {
    }

    private static boolean isAutoReloadFilesFromDisc() {
        // Reads the editor auto-reload preference and defaults to true when it is unset.
        return Prefs.getBooleanPref("EditorAutoReloadFiles", true);
    }

    /**
     * Relabels the change-folder and path actions with the editor's folder. It applies to every
     * entry, and the folder path is shortened by FileUtils.truncatePathname.
     */
    private static class DocumentTabActionProvider implements ActionProvider {
        private final String fFolderPath;

        private DocumentTabActionProvider(String folderPath) {
            fFolderPath = FileUtils.truncatePathname(folderPath, 22, 4);
        }

        public boolean isApplicable(FileSystemEntry fileSystemEntry) {
            return true;
        }

        public void configureActions(ActionRegistry registry) {
            registry.getAction(CoreActionID.CD_TO_LOCATION).setLabel(MessageFormat.format(BUNDLE.getString("documentContextMenu.ChangeCurrentFolder"), fFolderPath));
            registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).setLabel(MessageFormat.format(BUNDLE.getString("documentContextMenu.AddFolderToPath"), fFolderPath));
            registry.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH).setLabel(MessageFormat.format(BUNDLE.getString("documentContextMenu.RemoveFolderFromPath"), fFolderPath));
        }
    }

    /**
     * Always supplies the editor's single file as action input, whatever entries are requested.
     * The input never changes, so listener registration is a no-op.
     */
    private static class PathActionInputSource implements ActionInputSource {
        private final JComponent fComponent;
        private final File fEditorFile;

        PathActionInputSource(JComponent component, File editorFile) {
            fComponent = component;
            fEditorFile = editorFile;
        }

        public JComponent getDefaultComponent() {
            return fComponent;
        }

        public ActionInput getCurrentInput() {
            return createInput(null);
        }

        /**
         * The list argument is ignored; the input holds only the editor's file.
         */
        public ActionInput createInput(List<FileSystemEntry> list) {
            return new DefaultActionInput(fComponent, new File[]{fEditorFile});
        }

        /**
         * Returns false, so no context menu is prepared from the component.
         */
        public boolean prepareToShowContextMenu(JComponent jComponent, MouseEvent mouseEvent) {
            return false;
        }

        public void notifyActionPerformed(ActionDefinition actionDefinition, Status status) {
        }

        public void addInputChangeListener(ChangeListener changeListener) {
        }

        public void removeInputChangeListener(ChangeListener changeListener) {
        }
    }
}
