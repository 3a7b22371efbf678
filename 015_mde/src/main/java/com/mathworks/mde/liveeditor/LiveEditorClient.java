/*
 * Hosts one live script as a desktop client: a RichTextComponent shows a RichDocument that a
 * LiveEditor ties to a file backing store, with toolstrip tabs, key bindings, action observers and
 * a document-tab context menu added around it. Both constructors end in init, which builds the
 * document URL query, creates the editor objects and then installs hooks and listeners in a fixed
 * order. Save requests come from toolstrip observers, SAVE document events, the close prompt and
 * loss of focus. They run through doNegotiateSave or doNegotiateSaveAs, which block reentry with
 * atomic flags and run the negotiation on the event dispatch thread. A save interceptor sends Save
 * As targets that are not MLX files to an exporter. Dirty state drives the titles, and
 * save-on-blur is switched off while dialogs are showing.
 */
package com.mathworks.mde.liveeditor;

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
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mde.explorer.NavigationActionProvider;
import com.mathworks.mde.explorer.PathActionProvider;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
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
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingUtils;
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
import java.awt.Container;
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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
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
 * Represents a client showing the rich content for the source of a file.
 */
public final class LiveEditorClient extends DTClientBase implements DTRecoverable {

    /**
     * Tracks the dirty state of the document.
     */
    private DirtyStateSupport fDirtyStateSupport;

    /**
     * Decides whether deactivating the client triggers a save; it is switched off around save,
     * close and error dialogs so that a focus change cannot start a second dialog.
     */
    private SaveOnBlur fSaveOnBlur;

    /**
     * Toolstrip action manager: installObservers attaches one observer per ActionID, and its
     * COPY_FULL_PATH action is reused in the document-tab context menu.
     */
    private ActionManager fActionManager;

    /**
     * Used for the content of the client.
     */
    private RichTextComponent fRichTextComponent;

    /**
     * Owns the backing store and the rich document, and supplies the short and long names used for
     * titles, dialogs and default file names.
     */
    private LiveEditor fLiveEditor;

    /**
     * Replaced each time the client is docked or undocked; the previous factory is disposed only
     * after its replacement has built tabs.
     */
    private LiveEditorToolstripTabFactory fToolstripTabFactory;

    /**
     * Kept in a field so dispose can remove exactly the listener that was added.
     */
    private DirtyStateSupport.DirtyStateListener fDirtyListener;

    /**
     * Kept in a field so dispose can remove it from the document.
     */
    private DocumentListener fDocumentListener;

    /**
     * Both listeners watch the "backingData" property: the first refreshes titles, the second
     * updates recent files and rebuilds the context menu.
     */
    private PropertyChangeListener fBackingStoreListener;
    private PropertyChangeListener fBackingFileListener;

    /**
     * True while doNegotiateSave is running; clientClosing vetoes a close while it is set, and a
     * second save request returns false instead of opening another dialog.
     */
    private AtomicBoolean fSaveProcessing = new AtomicBoolean(false);

    /**
     * True while a Save As is being negotiated, so a Save As request arriving in that window
     * returns false at once.
     */
    private AtomicBoolean fSaveAsProcessing = new AtomicBoolean(false);

    /**
     * Set only by closeNoPrompt; clientClosing then approves the close without the dirty-file
     * prompt.
     */
    private boolean fCloseNoPrompt;

    /**
     * Once a load has failed, promptToReloadIfNecessary never reloads silently and never asks; it
     * only marks the document as differing from disk.
     */
    private boolean fErroredWhileLoading = false;

    /**
     * Explorer action manager behind the document-tab context menu; null when the editor has no
     * file location or after dispose, and rebuilt whenever the backing file changes.
     */
    private com.mathworks.mlwidgets.explorer.model.actions.ActionManager fPathActionManager;

    /**
     * Menu currently installed on the tab; it is disposed when a new one replaces it.
     */
    private MJMenu fPathContextMenu;

    /**
     * Listener on the add-to-path action's "enabled" property; kept so disposePathActionManager
     * can detach it before the manager goes away.
     */
    private PropertyChangeListener fRecreateDocumentTabContextMenu;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    /**
     * Attribute key that saveState writes and the SimpleElement constructor reads; the two must
     * use the same key for layout restore to find the file.
     */
    private static final String DT_RESTORE_FILE_NAME = "RichRditorFileName";

    private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";

    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";

    /**
     * Context id passed to the explorer action manager that builds the tab context menu.
     */
    private static final String LIVE_EDITOR_CONTEXT_ID = "MATLABLiveEditor";

    /**
     * Default filter: when the chosen filter is this extension, the file chooser preselection step
     * is skipped.
     */
    private static final String MLX_FILE_EXTENSION = "mlx";

    /**
     * Used both as the content format key for getContent, which returns M code as a String, and as
     * the M file filter extension.
     */
    private static final String M_FILE_EXTENSION = "m";

    /**
     * Used as the filter extension, and upper-cased as the filter label; also passed by the
     * SAVE_AS_PDF observer.
     */
    private static final String PDF_FILE_EXTENSION = "pdf";

    /**
     * Used as the filter extension and label, and as the content key that produces the HTML sent
     * to the print browser.
     */
    private static final String HTML_FILE_EXTENSION = "html";

    private static final String LATEX_FILE_EXTENSION = "tex";

    private static final String LATEX_FILE_LABEL = "LaTeX";

    /**
     * Extension to preselect in the next Save As chooser; doSaveAs and
     * handleFunctionClassException set it for one Save As and clear it afterwards, and null means
     * the MLX default.
     */
    private String fSelectedFileFilter;

    /**
     * True only after updateDefaultFileNameForSaveAs has handled function or class content; the
     * chooser then offers just the M filter and proposes fDefaultFileNameForSaveAsDialog.
     */
    private Boolean fSupportOnlyMFileFilterForSave = false;

    //This is the default filename we suggest when the save as dialog pops up
    private String fDefaultFileNameForSaveAsDialog = null;

    /**
     * Built from the document's unique key and the store in init; released in dispose.
     */
    private BackingStoreUpdater fBackingStoreUpdater;

    /**
     * Restores a client from saved desktop layout, reading the file path attribute that saveState
     * wrote. A missing attribute or a file that no longer exists ends in DTUnableToOpenException.
     */
    public LiveEditorClient(final SimpleElement element) throws Exception {
        final File sourceFile = element.getAttribute(DT_RESTORE_FILE_NAME) != null ? new File(element.getAttribute(DT_RESTORE_FILE_NAME)) : null;
        if (sourceFile != null && sourceFile.exists()) {
            init(RichDocumentBackingStore.createWithExistentBackingFile(sourceFile));
            // Runs after init so that the application singleton exists once a restored client is
            // present.
            LiveEditorApplication.getInstance();//Initializes LiveEditorAppliation
        }
        else {
            // With no attribute the message gets an empty path; otherwise it gets the absolute
            // path of the missing file.
            final String absolutePath = (sourceFile == null) ? "" : sourceFile.getAbsolutePath();
            final String errorMessage = MessageFormat.format(BUNDLE.getString("FileDoesNotExist.Label"), absolutePath);
            throw new DTUnableToOpenException(errorMessage);
        }
    }

    /**
     * Validate throws IllegalArgumentException before the cast when the store is not file based,
     * so init always receives an AbstractFileBackingStore.
     */
    public LiveEditorClient(final BackingStore<RichDocument> backingStore) throws Exception {
        Validate.isTrue(backingStore instanceof AbstractFileBackingStore, "Backingstore is expected to be an instance of a AbstractFileBackingStore");
        init((AbstractFileBackingStore<RichDocument>)backingStore);
    }

    public LiveEditor getLiveEditor() {
        return fLiveEditor;
    }

    /**
     * Selects this client on the event dispatch thread and blocks until that is done, so callers
     * must be off that thread, where invokeAndWait refuses to run.
     */
    public void bringToFront() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    MatlabDesktopServices.getDesktop().setClientSelected(LiveEditorClient.this, true);
                }
            });
        }
        catch (InterruptedException | InvocationTargetException e) {
            // An interrupted wait or a failure inside the selection is only logged; the client may
            // stay unselected.
            Log.logException(e);
        }
    }

    public RichTextComponent getRichTextComponent() {
        return fRichTextComponent;
    }

    /**
     * Order matters: dirty support must exist before save-on-blur and listeners, the document URL
     * must be complete before the component is built, and fActionManager must exist before
     * toolstrip tabs, observers and the context menu, which all read it.
     */
    private void init(AbstractFileBackingStore<RichDocument> backingStore) throws Exception {
        fDirtyStateSupport = new DirtyStateSupport();
        fSaveOnBlur = new SaveOnBlurImpl(backingStore, fDirtyStateSupport);
        //Add preference for line numbers
        final Boolean showLineNumbers = (Boolean) LiveEditorPreferences.getValue(Preference.LINE_NUMBERS);
        final String showLineNumbersParam = "&showLineNumbers=" + showLineNumbers.toString();
        String clipboardTempDirPathQueryParam = "";
        final File clipboardTempDir = ConnectorClipboardService.getClipboardTempDir();
        // The clipboard directory parameter is added only when the service has a temp directory,
        // so the query may end with just showLineNumbers.
        if (clipboardTempDir != null) {
            clipboardTempDirPathQueryParam = "&clipboardtempdirpath=" + clipboardTempDir.getAbsolutePath();
        }
        final String fileQueryString = RichDocument.getFileQueryString(backingStore.getFile());
        // The URL is the file query string followed by, for example,
        // "&showLineNumbers=true&clipboardtempdirpath=/tmp/clip".
        final RichDocument richDocument = new RichDocument(fileQueryString + showLineNumbersParam + clipboardTempDirPathQueryParam);
        fLiveEditor = new LiveEditor(backingStore, richDocument);
        fBackingStoreUpdater = new BackingStoreUpdater(richDocument.getUniqueKey(), backingStore);
        // Untitled documents get a pendingFileName taken from the LiveEditor's long name, which
        // exists only after the LiveEditor is constructed.
        if (backingStore.getFile() == null) {
            //have to set pending file name here after editor has been created
            richDocument.appendToURL("&pendingFileName=" + fLiveEditor.getLongName());
        }
        fRichTextComponent = new RichTextComponent(richDocument);
        // Initial Save As suggestion; updateDefaultFileNameForSaveAs may later replace it with a
        // function or class name.
        fDefaultFileNameForSaveAsDialog = fLiveEditor.getShortName();
        fActionManager = new ActionManager(fRichTextComponent.getDocument(), (AbstractFileBackingStore<RichDocument>)fLiveEditor.getBackingStore(), fDirtyStateSupport, this);
        // Tabs are created before key bindings, listeners and observers;
        // createDocumentTabContextMenu comes after installObservers and reads COPY_FULL_PATH from
        // fActionManager.
        createToolstripTabs();
        installDefaultEditorFeatures(backingStore);
        installKeyBindings();
        installListeners(backingStore);
        installObservers();
        createDocumentTabContextMenu();
        installClientListener();
        // Desktop client settings: the title gets an asterisk when dirty, several live editors may
        // be open, and all join the live editor group.
        setAppendsAsteriskWhenDirty(true);
        updateShortAndLongTitle();
        setMultipleInstances(true);
        setGroup(LiveEditorGroup.getInstance());
        setLayout(new BorderLayout());
        add(fRichTextComponent, BorderLayout.CENTER);
    }

    /**
     * Attaches four hooks to the store that it calls during save negotiation: interceptor, file
     * chooser setup, default file name and backing file listener.
     */
    private void installDefaultEditorFeatures(AbstractFileBackingStore<RichDocument> backingStore) {
        // We add a SaveInterceptor to reject all save requests that do not come to a MLX File.
        installSaveInterceptor(backingStore);

        installFileChooserSetupDelegate(backingStore);

        installDefaultFileNameProvider(backingStore);

        installBackingFileListener(backingStore);
    }

    /**
     * Installs a listener on {@code backingStore} to know when path to backing file is set or changed.
     *
     * @param backingStore
     */
    private void installBackingFileListener(final AbstractFileBackingStore<RichDocument> backingStore) {
        // Stored so dispose can remove this listener; the store calls it whenever its backing path
        // is set or changed.
        fBackingFileListener = createPathToBackingFilePropertyChangeListener();
        backingStore.addPropertyChangeListener("backingData", fBackingFileListener);
    }

    /**
     * Creates and returns PropertyChangeListener that listens to <code>this</code> when the BackingStore in
     * {@code fLiveEditor} associates with (on load or save as) or changes (on save as) the path to a file.
     *
     * @return PropertyChangeListener
     * @see #fLiveEditor
     */
    private PropertyChangeListener createPathToBackingFilePropertyChangeListener() {
        // For a non-empty new path that exists on disk, records it in the live editor group's
        // recent files. The context menu is rebuilt on every change because its folder labels and
        // actions depend on the file.
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Checked only when assertions are enabled; otherwise an unexpected value type
                // would surface at the String cast.
                assert (evt.getNewValue() != null) && (evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE) || evt.getNewValue() instanceof String) && !evt.getNewValue().equals(
                        evt.getOldValue()) : "The new value should be a non-null String and different from the old value.";

                // If backingstore is associated with a valid file, then add BackingStore's current path to list of recently
                // accessed live scripts
                if (!evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE)) {
                    final String path = (String)evt.getNewValue();
                    final File backingFile = new File(path);
                    // A path whose file does not yet exist is not added to recent files.
                    if (backingFile.exists()) {
                        assert backingFile.isFile() : "The new value is not the path to a File.";
                        MatlabDesktopServices.getDesktop().getRecentFiles().addFile(LiveEditorGroup.getGroupName(), path);
                    }
                }
                createDocumentTabContextMenu();
            }
        };
    }

    /**
     * When the {AbstractFileBackingStore} prompts the user to save, it will show a file chooser with suggestion for a file name. This
     * method sets up the {AbstractFileBackingStore} with a default file name to use when Editor is asked to save.
     *
     * @param backingStore BackingStore associated with a LiveEditorClient object
     */
    private void installDefaultFileNameProvider(AbstractFileBackingStore<RichDocument> backingStore) {
        // The name is asked for each time the store prompts, so it follows the editor's current
        // short name rather than the name at install time.
        backingStore.setDefaultFileNameProvider(new AbstractFileBackingStore.DefaultFileNameProvider() {
            @Override
            public String getDefaultFileName() {
                return fLiveEditor.getShortName();
            }
        });
    }

    /**
     * Sets the default file name used in Save As dialog.
     *
     * @param selectedFileFilter type of the M code (script, function, class or unknown)
     */
    private void updateDefaultFileNameForSaveAs(String selectedFileFilter) {
        // Resets the suggestion to the short name with all filters offered. Script and unknown
        // content return there, while function and class content parse the M text for the first
        // function or class name and append ".m", so a first function named foo gives "foo.m".
        try {
            fDefaultFileNameForSaveAsDialog = fLiveEditor.getShortName();
            fSupportOnlyMFileFilterForSave = false;

            if (selectedFileFilter.equals(LiveCodeUtils.SCRIPT) || selectedFileFilter.equals(LiveCodeUtils.UNKNOWN)) {
                return;
            }

            final String mContent = (String)fLiveEditor.getRichDocument().getContent(M_FILE_EXTENSION);
            // A BaseDocument built with the M language kit class gives MDocumentUtils a document
            // it can parse into an M tree.
            BaseDocument mDoc = new BaseDocument(new MLanguage().createDefaultKit().getClass(), false);
            mDoc.insertString(0, mContent, null);
            if (selectedFileFilter.equals(LiveCodeUtils.FUNCTION)) {
                fDefaultFileNameForSaveAsDialog = MDocumentUtils.getFirstFunctionName(MDocumentUtils.getMTree(mDoc));
                fSupportOnlyMFileFilterForSave = true;
            }
            else if (selectedFileFilter.equals(LiveCodeUtils.CLASS)) {
                fDefaultFileNameForSaveAsDialog = MDocumentUtils.getFirstClassName(MDocumentUtils.getMTree(mDoc));
                fSupportOnlyMFileFilterForSave = true;
            }
            // Reached only for function and class content, because script and unknown returned
            // earlier and keep the short name with no extension.
            fDefaultFileNameForSaveAsDialog += "." + M_FILE_EXTENSION;
        }
        catch (BadLocationException | IOException e) {
            Log.logException(e);
        }
    }

    /**
     * Lets LiveCodeUtils throw MFileTypeUnsupportedException for content that cannot be saved as a
     * live script; if the content cannot be read, the failure is logged and the check passes.
     */
    private void checkIfFileTypeSupported() throws LiveCodeUtils.MFileTypeUnsupportedException {
        try {
            final String content;
            content = (String)fLiveEditor.getRichDocument().getContent(M_FILE_EXTENSION);
            LiveCodeUtils.checkIfContentSupported(content);
        }
        catch (BadLocationException | IOException e) {
            Log.logException(e);
        }
    }

    /**
     * The store calls this before showing each Save or Save As chooser; it picks one of two filter
     * sets depending on fSupportOnlyMFileFilterForSave.
     */
    private void installFileChooserSetupDelegate(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setFileChooserSetupDelegate(new AbstractFileBackingStore.FileChooserSetupDelegate() {
            @Override
            public void setupFileChooser(MJFileChooserPerPlatform fileChooser) {
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setIncludeFilterExtension(true);
                final List<FileExtensionFilter> fileFilters = new ArrayList<>();
                String defaultFileName;
                String fileFilterName;

                if (fSupportOnlyMFileFilterForSave) {
                    fileFilterName = M_FILE_EXTENSION;
                    // The M-only suggestion combines the folder of the store's preselected file
                    // with the function or class file name, for example /work plus foo.m.
                    final String defaultFolderPath = fileChooser.getSelectedFile().getParent();
                    defaultFileName = new File(defaultFolderPath, fDefaultFileNameForSaveAsDialog).getAbsolutePath();
                    fileFilters.add(MatlabProductFileExtensionFilter.getMFileFilter());
                }
                else {
                    defaultFileName = fileChooser.getSelectedFile().getAbsolutePath();
                    // Filter order matters, because selectFileFilter picks by position in this
                    // list and the chooser receives the same list.
                    fileFilters.addAll(new LiveCodeFileExtensionFilterContributor().getDialogFilters());
                    fileFilters.add(MatlabProductFileExtensionFilter.getMFileFilter());
                    fileFilters.add(new FileExtensionFilter(PDF_FILE_EXTENSION.toUpperCase(), PDF_FILE_EXTENSION, true));
                    fileFilters.add(new FileExtensionFilter(HTML_FILE_EXTENSION.toUpperCase(), HTML_FILE_EXTENSION, true));
                    // The LaTeX filter is offered only when the desktop setting allows it.
                    if(isSaveToLaTeXEnabled()) {
                        fileFilters.add(new FileExtensionFilter(LATEX_FILE_LABEL, LATEX_FILE_EXTENSION, true));
                    }

                    // Null means no extension was requested, so the MLX filter stays selected and
                    // no renaming happens.
                    fileFilterName = (fSelectedFileFilter != null) ? fSelectedFileFilter : MLX_FILE_EXTENSION;// Default is .mlx for Save and Save As
                }

                fileChooser.addChoosableFileFilters(fileFilters);

                // Preselect the filter and file extension when it is not the default .mlx
                if (!fileFilterName.equals(MLX_FILE_EXTENSION)) {
                    setupFileChooserForSelectFileFilter(fileChooser, defaultFileName, fileFilters, fileFilterName);
                }
            }
        });
    }

    /**
     * @return true if export to latex setting is ON false otherwise
     */
    private static boolean isSaveToLaTeXEnabled() {
        // Reads the EnableLaTeXExport setting under the matlab/desktop path; a missing setting or
        // one of the wrong type is logged and counts as disabled.
        try {
            final String resourceName = "EnableLaTeXExport";
            return SettingUtils.getSetting(SettingUtils.getSettingPath(new String[] { "matlab", "desktop" }), Boolean.class, resourceName).get();
        }
        catch (SettingTypeException | SettingNotFoundException e) {
            Log.logException(e);
        }
        return false;
    }

    /**
     * The default filename while opening the save as dialog has no extension and we want to show the appropriate filter type when the
     * dialog opens up based on the origin of the save operation. This method sets up a utility dialog given the list of source filter and
     * the extension of the format we want opened by default.
     *
     * @param fileChooser the file chooser
     * @param defaultFileName default filename clicking OK/save would use, its extension gets replaced
     * @param fileFilters list of FileExtensionFilters
     * @param extension file extension for file type to select
     */
    private static void setupFileChooserForSelectFileFilter(MJFileChooserPerPlatform fileChooser, String defaultFileName,
                                                            List<FileExtensionFilter> fileFilters, String extension) {
        // Selects the filter and swaps the suggested file's extension, so "/work/notes.mlx" with
        // "pdf" becomes "/work/notes.pdf". The folder is read before setSelectedFile and set back
        // afterwards, because selecting a file can move the chooser to that file's folder.
        selectFileFilter(fileChooser, fileFilters, extension);
        final String preparedFileName = FilenameUtils.removeExtension(defaultFileName) + "." + extension;
        final File currentFolder = fileChooser.getCurrentDirectory();
        fileChooser.setSelectedFile(new File(preparedFileName));
        fileChooser.setCurrentDirectory(currentFolder);
    }

    /**
     * Picks the first filter whose simple extension contains the requested text; a substring match
     * means list order decides when several filters match, and nothing is selected when none
     * match.
     */
    private static void selectFileFilter(MJFileChooserPerPlatform fileChooser, List<FileExtensionFilter> filters, String extension) {
        for (int i = 0; i < filters.size(); i++) {
            final String filterExt = filters.get(i).getSimpleFilterExtension();
            if (filterExt.contains(extension)) {
                fileChooser.setFileFilterIndex(i);
                break;
            }
        }
    }

    /**
     * The three hooks decide whether a save may proceed, where a Save As goes, and whether a bad
     * file name must be replaced.
     */
    private void installSaveInterceptor(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setSaveInterceptor(new AbstractFileBackingStore.SaveInterceptor() {
            @Override
            public boolean saveAboutToHappen(File fileToSaveTo, AbstractBackingStore.UserInteractionModel userInteractionModel) {
                // A plain save proceeds only when the path has the MLX extension; any other path
                // is refused.
                return MlxFileUtils.isMlxExtensionFile(fileToSaveTo.getAbsolutePath()); // Accept save requests of only MLX Files
            }

            @Override
            public boolean saveAsAboutToHappen(final File fileToSaveFrom, File fileToSaveTo, final AbstractBackingStore.UserInteractionModel userInteractionModel) {
                // A non-MLX target is handed to an exporter, and returning false stops the store
                // from writing the live script there itself.
                if (!MlxFileUtils.isMlxFile(fileToSaveTo.getAbsolutePath())) { // Process Saves of non MLX Files
                    handleSaveAsNonMlxFile(fileToSaveTo, userInteractionModel);
                    return false;
                }

                // Overwriting is allowed when source and target are the same file, or when no open
                // live editor already shows the target; otherwise the user gets an error and the
                // Save As is refused.
                final boolean safeToOverwrite = FileUtils.areFilesTheSame(fileToSaveFrom, fileToSaveTo);// Safe to overwrite
                final boolean documentOpen = LiveEditorApplication.getInstance().isEditorOpen(new FileStorageLocation(fileToSaveTo));
                boolean shouldSave = safeToOverwrite || !documentOpen;

                if (!shouldSave) {
                    userInteractionModel.communicateError(MessageFormat.format("File already open", fileToSaveTo.getName()), BUNDLE.getString("Dialog.Title"));
                }

                return shouldSave;
            }

            @Override
            public File possiblyModifyFileToSaveAsTo(final File fileToSaveTo) {
                File modifiedFile = fileToSaveTo;
                final boolean shouldShowDialog = SpecifyNewFilenameDialog.shouldShowDialog(fileToSaveTo);
                if (shouldShowDialog) {
                    final String dialogTitle = BUNDLE.getString("Dialog.Title");

                    Frame parent = getParentFrame(LiveEditorClient.this);
                    modifiedFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(fileToSaveTo, dialogTitle, parent);
                }
                return modifiedFile;
            }
        });
    }

    /**
     * The exporter is chosen from the target file. Export errors are shown to the user, launch is
     * still attempted afterwards and its failures are only logged, and with no exporter the user
     * sees an unsupported-extension error.
     */
    private void handleSaveAsNonMlxFile(final File file, final AbstractBackingStore.UserInteractionModel userInteractionModel) {
        final Exporter exporter = ExporterFactory.getExporter(file);

        if (exporter != null) {
            try {
                exporter.export(fLiveEditor.getRichDocument(), file);
            }
            catch (Exception e) {
                final String errorMessage = MessageFormat.format(BUNDLE.getString("error.saveToGeneric"), exporter.getType(), e.getMessage());
                userInteractionModel.communicateError(errorMessage, BUNDLE.getString("Dialog.Title"));
            }

            try {
                exporter.launch(file);
            }
            catch (Exception e) {
                Log.logException(e);
            }
        }
        else { // Non MLX File and exporter is null
            final String errorMessage = MessageFormat.format(BUNDLE.getString("error.saveToUnsupportedExtension"), file);
            userInteractionModel.communicateError(errorMessage, BUNDLE.getString("Dialog.Title"));
        }
    }

    /**
     * Binding these keystrokes on the component itself catches them before outer components see
     * them. Save, uncomment and the Mac clear-command-window shortcut are bound to no-op actions,
     * while open and print get real handlers.
     */
    private void installKeyBindings() {
        //associate keystroke and action to override the F1 help action
        addKeyBindings("help-on-selection", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                //do nothing
            }
        });

        // Command on macOS and Control elsewhere, so each shortcut follows the platform's menu
        // key.
        final int menuShortcutKeyMask = PlatformInfo.isMacintosh() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        addKeyBindings("save", KeyStroke.getKeyStroke(KeyEvent.VK_S, menuShortcutKeyMask), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                //do nothing
            }
        });

        addKeyBindings("uncomment", KeyStroke.getKeyStroke(KeyEvent.VK_T, menuShortcutKeyMask), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // do nothing
            }
        });

        addKeyBindings("open-new", KeyStroke.getKeyStroke(KeyEvent.VK_O, menuShortcutKeyMask), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                LiveEditorApplication.doOpen(LiveEditorClient.this);
            }
        });

        addKeyBindings("print", KeyStroke.getKeyStroke(KeyEvent.VK_P, menuShortcutKeyMask), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doPrint();
            }
        });
        if(PlatformInfo.isMacintosh()) {
            // Clear command window
           addKeyBindings("clear-command-window", KeyStroke.getKeyStroke(KeyEvent.VK_K, menuShortcutKeyMask),
                    new MJAbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Links the keystroke to the action through a shared binding key in the input and action maps;
     * rebinding the same key replaces the earlier action.
     */
    private void addKeyBindings(Object bindingKey, KeyStroke shortCutKeyMask, Action action) {
        InputMap inputMap = fRichTextComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        fRichTextComponent.getActionMap().put(bindingKey, action);
        inputMap.put(shortCutKeyMask, bindingKey);
    }

    /**
     * The flag must be set before closeClient so that clientClosing approves without prompting;
     * load uses this after a failed load.
     */
    public void closeNoPrompt() {
        fCloseNoPrompt = true;
        MatlabDesktopServices.getDesktop().closeClient(this);
    }

    private void installObservers() {
        // The action manager passes the triggering ActionEvent, and its frame becomes the parent
        // of the open dialog.
        fActionManager.setObserver(ActionID.OPEN, new Observer() {
            public void update(Observable o, Object arg) {
                LiveEditorApplication.doOpen(MJAbstractAction.getFrame((ActionEvent)arg));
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

        // Each export observer asks for a Save As with the matching filter preselected.
        fActionManager.setObserver(ActionID.SAVE_AS_PDF, new Observer() {
            public void update(Observable o, Object arg) {
                doSaveAs(PDF_FILE_EXTENSION);
            }
        });

        fActionManager.setObserver(ActionID.SAVE_AS_HTML, new Observer() {
            public void update(Observable o, Object arg) {
                doSaveAs(HTML_FILE_EXTENSION);
            }
        });

        fActionManager.setObserver(ActionID.SAVE_AS_LATEX, new Observer() {
            public void update(Observable o, Object arg) {
                doSaveAs(LATEX_FILE_EXTENSION);
            }
        });

        fActionManager.setObserver(ActionID.NEW, new Observer() {
            public void update(Observable o, Object arg) {
                // Opens a new plain M editor with empty content, separate from NEW_LIVE_SCRIPT
                // below.
                MLEditorServices.getEditorApplication().newEditor("");
            }
        });

        fActionManager.setObserver(ActionID.NEW_LIVE_SCRIPT, new Observer() {
            public void update(Observable o, Object arg) {
                LiveEditorApplication.getInstance().newLiveEditor();
            }
        });

        fActionManager.setObserver(ActionID.FIND_FILES, new Observer() {
            public void update(Observable observable, Object o) {
                FindFilesLauncher.launch();
            }
        });

        fActionManager.setObserver(ActionID.PRINT, new Observer() {
            public void update(Observable o, Object arg) {
                doPrint();
            }
        });

        fActionManager.setObserver(ActionID.COPY_FULL_PATH, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                MJClipboard.getMJClipboard().setContents(fLiveEditor.getFile().getPath(), null);
            }
        });

    }

    /**
     * Performs a print operation on the LiveEditor document using the standard print dialogs.
     */
    private void doPrint() {
        // Prints through an offscreen Chromium browser. The listener is registered before the HTML
        // is set so the print dialog opens once the page has loaded, and any failure while
        // building the browser or reading the HTML is shown as an error dialog.
        try {
            // Create an offscreen browser with the HtmlComponentFactory
            final HtmlComponent component = HtmlComponentFactory.buildHtmlComponentWithoutFallback(HtmlComponentFactory.HtmlComponentType.CHROMIUM);

            // Need to wait until the document is loaded in the browser before printing
            component.addPageChangedListener(new PageChangedListener() {
                @Override
                public void pageChanged(PageChangedEvent event) {
                    // Print with no options, this will produce the standard dialogs for printing
                    component.print(null);
                }
            });

            // Load the html text from our rich document into the offscreen browser
            component.setHtmlText((String)fLiveEditor.getRichDocument().getContent(HTML_FILE_EXTENSION));
        }
        catch (Exception e) {
            String errorMessage = MessageFormat.format(BUNDLE.getString("error.printing"), e.getLocalizedMessage());
            doShowError(errorMessage);
        }
    }

    /**
     * The filter applies to exactly one Save As and is cleared afterwards; doNegotiateSaveAs also
     * clears it on its normal path.
     */
    private void doSaveAs(String fileFilterName) {
        this.fSelectedFileFilter = fileFilterName;

        doNegotiateSaveAs();

        this.fSelectedFileFilter = null;
    }

    /**
     * A non-empty selection wins and is stripped and trimmed. Otherwise the current line is loaded
     * into a throwaway PlainDocument so the function name at the caret offset can be found; the
     * result is null when no function is there.
     */
    private static String getMCodeForF1Help(String selectedText, String currentLineText, int caretPosition) {
        if (!selectedText.isEmpty()) {
            return HelpPopup.stripSelection(selectedText).trim();
        }

        final Document document = new PlainDocument();
        try {
            document.insertString(0, currentLineText, null);
            final String functionAtCaret = TextComponentUtils.getFunctionAt(document, caretPosition, true);
            return functionAtCaret == null ? null : functionAtCaret.trim();
        }
        catch (BadLocationException e) {
            // The caret offset is treated as a position inside the single line, so an offset
            // outside it lands here and yields no help text.
            assert false : "Unable to determine the selected text due to: " + e;
            return null;
        }
    }

    /**
     * Connects desktop lifecycle events to this client: open and close update the group,
     * activation refreshes state, deactivation may save, and docking changes rebuild the
     * toolstrip.
     */
    private void installClientListener() {
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        desktop.addClientListener(this, new DTClientAdapter() {
            public void clientOpened(DTClientEvent event) {
                LiveEditorGroup.getInstance().doLiveEditorClientOpened(LiveEditorClient.this);
            }

            @Override
            public void clientActivated(DTClientEvent event) {
                setActive();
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
                // Checks run in order: a no-prompt close is approved, a running save vetoes the
                // close, and a dirty document prompts. A clean document neither approves nor
                // vetoes here.
                if (fCloseNoPrompt) {
                    approveClose(event.getData());
                    return;
                }

                // if a save is going on, don't allow the closing to happen
                if (fSaveProcessing.get()) {
                    vetoClose(event.getData());
                    return;
                }

                if (fDirtyStateSupport.isDirty()) {
                    // Disable save on blur while dialog is showing.
                    fSaveOnBlur.setShouldSaveOnBlur(false);

                    final int result = Dialogs.showSaveDirtyFile(LiveEditorClient.this, fLiveEditor.getShortName(), BUNDLE.getString("Dialog.Title"));
                    // Result 0 (save) approves only when the save succeeds, and doNegotiateSave
                    // runs only for that result; 1 (don't save) approves; any other result, such
                    // as cancel, vetoes.
                    if (result == 0 && doNegotiateSave()) {
                        approveClose(event.getData());
                    }
                    else if (result == 1) {
                        approveClose(event.getData());
                    }
                    else {
                        vetoClose(event.getData());
                    }

                    // Save-on-blur is turned back on whatever the user chose.
                    fSaveOnBlur.setShouldSaveOnBlur(true);
                }
            }

            @Override
            public void clientClosed(DTClientEvent event) {
                // The group is told first, then every listener, tab and action manager is
                // released.
                LiveEditorGroup.getInstance().doLiveEditorClientClosed(LiveEditorClient.this);
                dispose();
            }
        });
    }

    /**
     * Keeps a reference to the old factory because createToolstripTabs overwrites the field.
     */
    private void updateToolstripContent() {
        // Dispose the old tabs only after the new ones have been created.
        LiveEditorToolstripTabFactory tabFactory = fToolstripTabFactory;
        createToolstripTabs();
        tabFactory.disposeTabs();
    }

    /**
     * Calls negotiateSave directly, so it takes no fSaveProcessing flag and shows no dialogs;
     * every exception, including unsupported content, is swallowed.
     */
    private void doSaveOnBlur() {
        if (fSaveOnBlur.shouldSaveOnBlur()) {
            try {
                negotiateSave();
            }
            catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Refreshes the titles before the reload check so any dialog shows the current name, then
     * returns focus to the document.
     */
    private void setActive() {
        updateShortAndLongTitle();
        promptToReloadIfNecessary();
        fRichTextComponent.requestFocus();
    }

    /**
     * Acts only when the document is ready, has a file location and the file changed on disk. A
     * clean, error-free document with auto-reload on reloads silently; after a load error it is
     * marked as differing without asking; otherwise a dialog decides between reload and marking.
     */
    private void promptToReloadIfNecessary() {
        if (fRichTextComponent.getDocument().isReady() && fLiveEditor.getBackingStore().isPersistenceLocationSet() && fLiveEditor.getBackingStore().isOutOfSync()) {
            if (!fErroredWhileLoading && !isDirty() && isAutoReloadFilesFromDisc()) {
                reload();
            }
            else {
                if ((fErroredWhileLoading) || (showReloadDialog(getParentFrame(this), fLiveEditor.getShortName()) != 0)) {
                    markAsDifferentFromSource();
                }
                else {
                    reload();
                }
            }
        }
    }

    /**
     * Calls the store's sync and then marks the document dirty, so the in-memory content is kept
     * and shown as needing a save.
     */
    void markAsDifferentFromSource() {
        fLiveEditor.getBackingStore().sync();
        fDirtyStateSupport.setDirty(true);
    }

    /**
     * Option type 0 is the yes/no type; every answer other than OK, including closing the dialog,
     * is returned as NO_OPTION.
     */
    private static int showReloadDialog(Frame parentFrame, String shortName) {
        final String dialogMessage = MessageFormat.format(BUNDLE.getString("question.ReloadModifiedFile"), shortName);
        final int result = MJOptionPane.showConfirmDialog(parentFrame, dialogMessage, BUNDLE.getString("Dialog.Title"), 0, MJOptionPane.WARNING_MESSAGE);
        return (result == MJOptionPane.OK_OPTION) ? MJOptionPane.OK_OPTION : MJOptionPane.NO_OPTION;
    }

    /**
     * Takes a snapshot of the content before loading. On failure it restores the snapshot, marks
     * the document as differing and reports the error; if taking the snapshot itself failed,
     * nothing is restored.
     */
    private void reload() {
        Map<String, Object> contentsBeforeReload = null;
        try {
            contentsBeforeReload = fLiveEditor.getRichDocument().getContent();
            fLiveEditor.load();
        }
        catch (Exception e) {

            if (contentsBeforeReload != null) {
                try {
                    fLiveEditor.getRichDocument().setContent(contentsBeforeReload);
                }
                catch (IOException e1) {
                    // No reason to handle the exception, which is due to invalid client state, since
                    // we are in the middle of an error recovery operation.
                }
            }

            markAsDifferentFromSource();
            final String errorMessage = MessageFormat.format(BUNDLE.getString("error.reloading"), fLiveEditor.getShortName());
            doShowError(errorMessage);
        }
    }

    /**
     * Returns whether the current document has been modified since the last save.
     *
     * @return True if save has been modified since the last save.
     */
    private boolean isDirty() {
        return fDirtyStateSupport.isDirty();
    }

    StorageLocation getStorageLocation() {
        return fLiveEditor.getStorageLocation();
    }

    /**
     * UPDATED marks the document dirty and HELP_ON_SELECTION opens help. SAVE and LOAD each get a
     * new single daemon thread so the event source is not blocked, and doNegotiateSave then moves
     * the dialog work to the event dispatch thread.
     */
    private void installListeners(final BackingStore<RichDocument> backingStore) {
        fDocumentListener = new DocumentListener() {
            @Override
            public void eventFired(DocumentEvent event) {
                if (event.getType().equals(DocumentEvent.EventType.UPDATED)) {
                    doDocumentUpdated();
                }
                else if (event.getType().equals(DocumentEvent.EventType.SAVE)) {
                    ThreadUtils.newSingleDaemonThreadExecutor("liveeditor/Save").submit(new Runnable() {
                        @Override
                        public void run() {
                            doSave();
                        }
                    });
                }
                else if (event.getType().equals(DocumentEvent.EventType.HELP_ON_SELECTION)) {
                    // The event data is a map with caret coordinates, line height, current line
                    // code, selected text and end caret position, which doHelpCalled reads.
                    doHelpCalled((Map<String, Object>)event.getData());
                }
                else if (event.getType().equals(DocumentEvent.EventType.LOAD)) {
                    ThreadUtils.newSingleDaemonThreadExecutor("liveeditor/Load").submit(new Runnable() {
                        @Override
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
            public void handleDirtyStateChanged(boolean currentIsDirtyState) {
                // Title updates are posted to the event dispatch thread because dirty changes can
                // come from the daemon save and load threads.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateShortAndLongTitle();
                    }
                });
            }
        };
        fDirtyStateSupport.addDirtyListener(fDirtyListener);

        fBackingStoreListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateShortAndLongTitle();
                    }
                });
            }
        };
        // Registered on the same property as the backing file listener; this one only refreshes
        // the titles.
        backingStore.addPropertyChangeListener("backingData", fBackingStoreListener);

        fRichTextComponent.setDropListener(new MatlabDropTargetListener());
    }

    private void doDocumentUpdated() {
        fDirtyStateSupport.setDirty(true);
    }

    /**
     * Converts the page's caret coordinates, which arrive as Doubles, to screen coordinates by
     * adding the component's screen location; a caret at x 100 in a component at screen x 300
     * gives 400. The popup is 520 by 380, placed below the caret where it fits, and shown later on
     * the event dispatch thread.
     */
    private void doHelpCalled(Map<String, Object> positionInfo) {
        // Show context sensitive help pop-up
        final Dimension dim = new Dimension(520, 380);

        final int caretX = ((Double)positionInfo.get("caretX")).intValue();
        final int caretY = ((Double)positionInfo.get("caretY")).intValue();
        final int changeXHack = (int)fRichTextComponent.getLocationOnScreen().getX();
        final int changeYHack = (int)fRichTextComponent.getLocationOnScreen().getY();

        final Rectangle bounds = WindowUtils.computeTextPopupBounds(dim, dim, new Point(caretX + changeXHack, caretY + changeYHack),
                                                                    ((Double)positionInfo.get("lineHeight")).intValue(),
                                                                    WindowUtils.TextPopupLocation.BELOW_PREFERRED);
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        final KeyStrokeList stroke = new KeyStrokeList(new KeyStroke[] { keyStroke });

        final String currentLineCodeText = (String)positionInfo.get("currentLineCode");
        final String selectedText = (String)positionInfo.get("selectedText");
        final int caretPosition = ((Double)positionInfo.get("endCaretPosition")).intValue();
        // Reads component state on the calling thread before the popup is queued, so the popup
        // receives fixed values.
        final String mCodeForF1Help = getMCodeForF1Help(selectedText, currentLineCodeText, caretPosition);
        // Invoke the popup window later.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                HelpPopup.showHelp(LiveEditorClient.this, stroke, bounds, mCodeForF1Help);
            }
        });
    }

    /**
     * Undoes everything init installed: tabs, document, dirty and store listeners, the updater,
     * both action managers and finally the component.
     */
    private void dispose() {
        fToolstripTabFactory.disposeTabs();
        fRichTextComponent.getDocument().removeDocumentListener(fDocumentListener);
        fDirtyStateSupport.removeDirtyListener(fDirtyListener);
        fLiveEditor.getBackingStore().removePropertyChangeListener(fBackingStoreListener);
        fLiveEditor.getBackingStore().removePropertyChangeListener(fBackingFileListener);
        fBackingStoreUpdater.dispose();
        fActionManager.dispose();
        disposePathActionManager();
        fRichTextComponent.dispose();
    }

    /**
     * Each factory is keyed by the document's unique key; the refresher lets the tabs ask for the
     * visible set to be pushed to the desktop again.
     */
    private void createToolstripTabs() {
        fToolstripTabFactory = new LiveEditorToolstripTabFactory(fRichTextComponent.getDocument().getUniqueKey());
        LiveEditorToolstripTabFactory.ToolstripRefresher refresher = new LiveEditorToolstripTabFactory.ToolstripRefresher() {
            public void refresh() {
                refreshToolstripTabs();
            }
        };
        fToolstripTabFactory.createTabs(this, fActionManager, fDirtyStateSupport, refresher);
        refreshToolstripTabs();
    }

    /**
     * Pushes the factory's currently visible tabs to the desktop client.
     */
    private void refreshToolstripTabs() {
        List<ToolstripTab> availableTabs = fToolstripTabFactory.getVisibleTabs();
        setToolstripTabs(availableTabs.toArray(new ToolstripTab[availableTabs.size()]));
    }

    String getClientTitle() {
        return fLiveEditor.getShortName();
    }

    /**
     * Unsupported content goes to the function or class flow instead of the chooser. Both paths
     * clear fSaveAsProcessing before returning, and the normal path also clears
     * fSelectedFileFilter.
     */
    private boolean doNegotiateSaveAs() {
        if (fSaveAsProcessing.get()) {
            return false;
        }
        fSaveAsProcessing.set(true);

        try {
            checkIfFileTypeSupported();
        }
        catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
            final boolean isSaved = handleFunctionClassException(e.getMFileType());
            fSaveAsProcessing.set(false);
            return isSaved;
        }

        boolean isSaved = callNegotiateSaveAs();

        fSelectedFileFilter = null;
        fSaveAsProcessing.set(false);
        return isSaved;
    }

    /**
     * Save can be started from the SAVE document event on a daemon thread, from the toolstrip
     * observer, from the close prompt and from save on blur. The flag is checked and set in one
     * atomic step, so a second caller gets false instead of a second save dialog.
     * clientClosing also vetoes the close while the flag is set.
     */
    private boolean doNegotiateSave() {
        // if there is a save in progress, don't start a second one;
        // otherwise set save in progress flag on.
        if (!fSaveProcessing.compareAndSet(false, true)) {
            return false;
        }

        // The Holder lets the runnable on the event dispatch thread hand its result back to this
        // thread.
        final Holder<Boolean> saved = new Holder<>();
        saved.set(false);

        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveWithErrorDialog());
        }
        else {
            try {
                // If we are not on the edt, schedule the save to run on the edt and wait for that save to complete before
                // returning, so that the fSaveProcessing flag is only reset once the save has completed.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        saved.set(negotiateSaveWithErrorDialog());
                    }
                });
            }
            catch (InterruptedException | InvocationTargetException e) {
                // An interrupted or failed wait leaves the result false, since the holder still
                // holds its initial value.
                assert (false) : "Save failed due to :" + e;
            }
        }
        fSaveProcessing.set(false);
        return saved.get();
    }

    /**
     * Unsupported content is turned into the save-as-M flow and its result is returned. Any other
     * exception gets an error dialog and counts as not saved, and save-on-blur is always turned
     * back on.
     */
    private boolean negotiateSaveWithErrorDialog() {
        boolean saveSuccessful = false;

        // Disable save on blur so we don't get more than one save dialog
        // if the focus changes while the save dialog is showing.
        fSaveOnBlur.setShouldSaveOnBlur(false);
        try {
            saveSuccessful = negotiateSave();
        }
        catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
            return handleFunctionClassException(e.getMFileType());
        }
        catch (Exception e) {
            showWritingError(e, "error.writing", "error.writingGeneric");
        }
        finally {
            fSaveOnBlur.setShouldSaveOnBlur(true);
        }

        return saveSuccessful;
    }

    /**
     * FUNCTION picks the functions message and any other type the classes message. When the user
     * accepts, a Save As with the M filter and a derived name runs, then the UNKNOWN call restores
     * the short-name suggestion and turns off the M-only mode.
     */
    private boolean handleFunctionClassException(String fileType) {
        boolean isSaved = false;

        // Get specific error message for functions or classes
        final String message = fileType.equals(LiveCodeUtils.FUNCTION) ? BUNDLE.getString("error.savingWithFunctions") :
                BUNDLE.getString("error.savingWithClasses");

        //show error dialog
        // user can save as .m file or cancel
        Boolean userChoseToContinueWithSaveAsFirstOption = showSaveErrorOnFunctionsDialog(message);

        if (userChoseToContinueWithSaveAsFirstOption) {
            //save as .m
            updateDefaultFileNameForSaveAs(fileType);
            fSelectedFileFilter = M_FILE_EXTENSION;
            isSaved = callNegotiateSaveAs();
            updateDefaultFileNameForSaveAs(LiveCodeUtils.UNKNOWN);
            fSelectedFileFilter = null;
        }

        return isSaved;
    }

    /**
     * Unsupported content throws before the store is asked to save; only a successful save clears
     * the dirty flag and refreshes the titles.
     */
    private boolean negotiateSave() throws Exception {
        checkIfFileTypeSupported();
        final boolean saved = fLiveEditor.negotiateSave(this);
        if (saved) {
            fDirtyStateSupport.setDirty(false);
            updateShortAndLongTitle();
        }

        return saved;
    }

    /**
     * Runs negotiateSaveAs on the event dispatch thread, directly or by waiting for it; an
     * interrupted wait returns false.
     */
    private boolean callNegotiateSaveAs() {
        final Holder<Boolean> saved = new Holder<>();
        saved.set(false);
        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveAs());
        }
        else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        saved.set(negotiateSaveAs());
                    }
                });
            }
            catch (InterruptedException | InvocationTargetException e) {
                assert (false) : "Save As failed due to :" + e;
            }
        }
        return saved.get();
    }

    /**
     * The store shows the chooser; success clears the dirty flag, while a failure shows a writing
     * error and returns false.
     */
    private boolean negotiateSaveAs() {
        // Disable save on blur so we don't get more than one save dialog
        // if the focus changes while the save dialog is showing.
        fSaveOnBlur.setShouldSaveOnBlur(false);
        boolean saved = false;
        try {
            saved = fLiveEditor.negotiateSaveAs(this);
            if (saved) {
                fDirtyStateSupport.setDirty(false);
                updateShortAndLongTitle();
            }
        }
        catch (Exception e) {
            showWritingError(e, "error.writing", "error.writingGeneric");
            return saved;
        }
        finally {
            fSaveOnBlur.setShouldSaveOnBlur(true);
        }
        return saved;
    }

    /**
     * SyncFailedException gets its own bundle text. A null or empty message uses the key that
     * takes only the editor name; otherwise the name and the message both fill the first key.
     */
    private void showWritingError(Exception e, String messageKeyWithMessage, String messageKeyWithoutMessage) {
        String exceptionMessage;

        if (e instanceof SyncFailedException) {
            exceptionMessage = BUNDLE.getString("error.writing.SyncFailedException");
        }
        else {
            exceptionMessage = e.getLocalizedMessage();
        }

        if (exceptionMessage != null && !exceptionMessage.isEmpty()) {
            String errorMessage = MessageFormat.format(BUNDLE.getString(messageKeyWithMessage), fLiveEditor.getShortName(), exceptionMessage);
            doShowError(errorMessage);
        }
        else {
            String errorMessage = MessageFormat.format(BUNDLE.getString(messageKeyWithoutMessage), fLiveEditor.getShortName());
            doShowError(errorMessage);
        }

    }

    /**
     * Puts back the earlier save-on-blur setting instead of forcing it on. Only the first button,
     * at index 0, equals YES_OPTION, so cancel or closing the dialog returns false.
     */
    private Boolean showSaveErrorOnFunctionsDialog(final String message) {
        final boolean originalPolicy = fSaveOnBlur.shouldSaveOnBlur();
        fSaveOnBlur.setShouldSaveOnBlur(false);

        final String[] options = { BUNDLE.getString("error.saveAsMCodeButtonLabel"), BUNDLE.getString("error.cancelButtonLabel") };
        int defaultOption = 0; //Save as .m

        final int result = MJOptionPane.showOptionDialog(MJFrame.getFrame(getParentFrame(this)), message, BUNDLE.getString("Dialog.Title"),
                                                         MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.ERROR_MESSAGE, null, options,
                                                         options[defaultOption] //default
                                                        );
        fSaveOnBlur.setShouldSaveOnBlur(originalPolicy);
        return result == MJOptionPane.YES_OPTION;
    }

    /**
     * Modal error dialog parented to the frame found by getParentFrame.
     */
    private void doShowError(final String errorMessage) {
        MJOptionPane.showMessageDialog(MJFrame.getFrame(getParentFrame(this)), errorMessage, BUNDLE.getString("Dialog.Title"), MJOptionPane.ERROR_MESSAGE);
    }

    /**
     * Get parent frame to use for dialogs. This method needs to work for both docked and undocked editors. If we are not able
     * to find a parent frame from the componentWithinDialog (because the editor is not open or its group is not docked), use the
     * main frame from the desktop. If the group of the client is undocked and floats somewhere on the screen, this will take you
     * back to the group rather than the client.
     *
     * @param componentWithinDialog
     */
    private static Frame getParentFrame(Component componentWithinDialog) {
        MJFrame parentFrame = MJFrame.getFrame(componentWithinDialog);
        if (parentFrame == null) {
            parentFrame = MJFrame.getFrame(getEditorGroupComponent());
        }
        return parentFrame;
    }

    /**
     * Prefers the live editor group's container when that group is showing, then the desktop main
     * frame; returns null when neither exists.
     */
    private static Component getEditorGroupComponent() {
        Container component = null;

        Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.isGroupShowing(LiveEditorGroup.getGroupTitle())) {
            component = desktop.getGroupContainer(LiveEditorGroup.getGroupTitle());
        }
        else if (desktop.hasMainFrame()) {
            component = desktop.getMainFrame();
        }

        return component;
    }

    /**
     * Runs on the daemon load thread. A failure records the error, turns off save-on-blur so no
     * second error dialog appears, reports the file path and closes the client without a prompt.
     */
    private void load() {
        try {
            fLiveEditor.load();
        }
        catch (Exception e) {
            fErroredWhileLoading = true;
            // Disable save on blur so we don't get another error dialog.
            fSaveOnBlur.setShouldSaveOnBlur(false);
            final String errorMessage = MessageFormat.format(BUNDLE.getString("error.loading"), fLiveEditor.getFile().getAbsolutePath(), BUNDLE.getString("Dialog.Title"));
            doShowError(errorMessage);
            closeNoPrompt();
        }
    }

    /**
     * Used to allow clients of this client to update the state of the client.
     *
     * @param isDirty New dirty state.
     */
    void setDirty(boolean isDirty) {
        fDirtyStateSupport.setDirty(isDirty);
    }

    private void updateShortAndLongTitle() {
        updateLongTitle();
        updateShortTitle();
    }

    /**
     * The dirty form comes from the Title.Dirty pattern wrapped around the short name.
     */
    String getShortTitle() {
        final String shortTitle = fLiveEditor.getShortName();
        return fDirtyStateSupport.isDirty() ? createDirtyTitle(shortTitle) : shortTitle;
    }

    /**
     * The read-only pattern applies only when a file location is set, and the dirty pattern then
     * wraps the result, so a dirty read-only file gets both.
     */
    String getLongTitle() {
        final String longName = (fLiveEditor.getBackingStore().isPersistenceLocationSet() &&
                                 fLiveEditor.getBackingStore().isReadOnly()) ? createReadOnlyTitle(fLiveEditor.getLongName()) : fLiveEditor.getLongName();
        return fDirtyStateSupport.isDirty() ? createDirtyTitle(longName) : longName;
    }

    private void updateLongTitle() {
        setTitle(getLongTitle());
    }

    private void updateShortTitle() {
        setShortTitle(getShortTitle());
    }

    /**
     * Always disposes the previous manager first, because this runs from init and again on every
     * backing file change. File-backed editors get a new manager for four path actions and a
     * listener that rebuilds the menu when add-to-path changes its enabled state; other editors
     * have their menu removed.
     */
    private void createDocumentTabContextMenu() {
        disposePathActionManager();
        // add the context menu only if this editor is opened from a file
        if (fLiveEditor.getStorageLocation() instanceof FileStorageLocation) {
            final List<ActionProvider> actionProviders = new ArrayList<>();
            final File editorFile = fLiveEditor.getFile();
            actionProviders.add(new DocumentTabActionProvider(editorFile.getParent()));
            actionProviders.add(new CoreActionProvider());
            actionProviders.add(new NavigationActionProvider());
            actionProviders.add(new PathActionProvider());
            fPathActionManager = new com.mathworks.mlwidgets.explorer.model.actions.ActionManager(LIVE_EDITOR_CONTEXT_ID, new PathActionInputSource(fRichTextComponent, editorFile),
                                                                                                  actionProviders, true, false, new Object[] { CoreActionID.CD_TO_LOCATION,
                                                                                                                                               CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH,
                                                                                                                                               CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH,
                                                                                                                                               CoreActionID.LOCATE_ON_DISK });
            // listen for changes to enabled in order to recreate the context menu
            fRecreateDocumentTabContextMenu = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("enabled".equals(evt.getPropertyName())) {
                        buildDocumentTabContextMenu();
                    }
                }
            };
            fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).addPropertyChangeListener(fRecreateDocumentTabContextMenu);
            buildDocumentTabContextMenu();
        }
        else {
            setPathContextMenu(null);
        }
    }

    /**
     * The listener is detached before the manager is disposed, and the field is set to null so a
     * later call does nothing.
     */
    private void disposePathActionManager() {
        if (fPathActionManager != null) {
            fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).removePropertyChangeListener(fRecreateDocumentTabContextMenu);
            fPathActionManager.dispose();
            fPathActionManager = null;
        }
    }

    /**
     * Disposes the menu being replaced before installing the new one, which may be null.
     */
    private void setPathContextMenu(MJMenu contextMenu) {
        if (fPathContextMenu != null) {
            fPathContextMenu.dispose();
        }
        fPathContextMenu = contextMenu;
        setContextMenu(fPathContextMenu);
    }

    /**
     * The menu shows change folder, then either add-to-path when it is enabled or remove-from-path
     * otherwise, then locate on disk only when enabled, then copy full path. Component names give
     * the two path items stable identifiers.
     */
    private void buildDocumentTabContextMenu() {
        final MJMenu menu = new MJMenu();
        menu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        menu.add(fPathActionManager.getAction(CoreActionID.CD_TO_LOCATION));
        final MJAbstractAction addToPathAction = fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        addToPathAction.setComponentName("add-to-path");
        final MJAbstractAction removeFromPathAction = fPathActionManager.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        removeFromPathAction.setComponentName("remove-from-path");
        // only show one of the actions. add is shown when it is enabled, otherwise remove.
        menu.add(addToPathAction.isEnabled() ? addToPathAction : removeFromPathAction);
        final MJAbstractAction locateOnDiskAction = fPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK);
        // only show locate on disk if the path action manager enabled it.
        if (locateOnDiskAction.isEnabled()) {
            menu.add(locateOnDiskAction);
        }
        final MJAbstractAction copyFullPathAction = fActionManager.getAction(ActionID.COPY_FULL_PATH);
        ((ExtendedAction)copyFullPathAction).setName(BUNDLE.getString("documentContextMenu.CopyFullPath"));
        menu.add(copyFullPathAction);

        menu.addSeparator();
        setPathContextMenu(menu);
    }

    private static String createDirtyTitle(final String title) {
        return MessageFormat.format(BUNDLE.getString("Title.Dirty"), title);
    }

    private static String createReadOnlyTitle(String longName) {
        return MessageFormat.format(BUNDLE.getString("Title.ReadOnly"), longName);
    }

    /**
     * Only file-backed editors record their path, so an untitled editor writes nothing and could
     * not be rebuilt by the restoring constructor.
     */
    public void saveState(org.w3c.dom.Document document, Element element) {
        if (fLiveEditor.getStorageLocation() instanceof FileStorageLocation) {
            element.setAttribute(DT_RESTORE_FILE_NAME, ((FileStorageLocation)fLiveEditor.getStorageLocation()).getFile().getPath());
        }
    }

    /**
     * Everything needed to restore is read in the SimpleElement constructor, so nothing is left to
     * do here.
     */
    public void restoreState(SimpleElement state) {
        // Do nothing, all arguments are needed in the constructor
    }

    /**
     * Reads the EditorAutoReloadFiles preference, which is on unless it has been turned off.
     */
    private static boolean isAutoReloadFilesFromDisc() {
        return Prefs.getBooleanPref("EditorAutoReloadFiles", true);
    }

    /**
     * Provides context menu actions specific to document tabs
     */
    private static class DocumentTabActionProvider implements ActionProvider {
        /**
         * Shortened parent folder path inserted into the menu labels.
         */
        private final String fFolderPath;

        /**
         * @param folderPath parent folder of the editor file, stored in a shortened form
         */
        private DocumentTabActionProvider(final String folderPath) {
            // truncatePathname receives a limit of 22 characters and a count of 4 leading
            // characters to keep.
            final int maxLength = 22;
            final int startChars = 4;
            fFolderPath = FileUtils.truncatePathname(folderPath, maxLength, startChars);
        }

        @Override
        public boolean isApplicable(FileSystemEntry entry) {
            // In MATLAB Online this provider applies to no entry, so its labels are not used
            // there.
            if (MatlabPlatformUtil.isMatlabOnline()) {
                return false;
            }
            return true;
        }

        @Override
        public void configureActions(final ActionRegistry registry) {
            // Each label puts the shortened folder into the matching bundle pattern.
            registry.getAction(CoreActionID.CD_TO_LOCATION).setLabel(
                    MessageFormat.format(LiveEditorClient.BUNDLE.getString("documentContextMenu.ChangeCurrentFolder"), fFolderPath));
            registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).setLabel(
                    MessageFormat.format(LiveEditorClient.BUNDLE.getString("documentContextMenu.AddFolderToPath"), fFolderPath));
            registry.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH).setLabel(
                    MessageFormat.format(LiveEditorClient.BUNDLE.getString("documentContextMenu.RemoveFolderFromPath"), fFolderPath));
        }
    }

    /**
     * Input source that provides the LiveEditor file in order to integrate the document tab context menu with the file explorer
     * actions.
     */
    private static class PathActionInputSource implements ActionInputSource {
        /**
         * Supplies the one editor file as action input: createInput ignores the given list and
         * always wraps fEditorFile, it never handles context menus itself and it sends no change
         * notifications.
         */
        private final JComponent fComponent;

        private final File fEditorFile;

        PathActionInputSource(JComponent component, File editorFile) {
            fComponent = component;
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
        public ActionInput createInput(List<FileSystemEntry> list) {
            return new DefaultActionInput(fComponent, new File[] { fEditorFile });
        }

        @Override
        public boolean prepareToShowContextMenu(JComponent jComponent, MouseEvent mouseEvent) {
            return false;
        }

        @Override
        public void notifyActionPerformed(ActionDefinition actionDefinition, Status status) {
        }

        @Override
        public void addInputChangeListener(ChangeListener changeListener) {
        }

        @Override
        public void removeInputChangeListener(ChangeListener changeListener) {
        }
    }
}
