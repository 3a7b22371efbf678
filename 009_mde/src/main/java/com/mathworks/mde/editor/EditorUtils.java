/*
 * Static helpers shared across the MATLAB desktop editor: lookups in the editor and preference
 * resource bundles, untitled-name generation, debug-aware save checks, file opening and
 * drag-and-drop, status-bar text, file chooser setup, and toolstrip contributor ordering and
 * registration. The whole class relies on two static states. One is the editor-facing MATLAB
 * handle, which is null when MATLAB is not running, so every MATLAB-dependent path checks for it
 * first. The other is a counter of untitled documents that only increases. The bundles are loaded
 * in a static block that must run before any constant built from a lookup.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.matlab.api.editor.actions.Prioritizable;
import com.mathworks.matlab.api.toolbars.ToolBarID;
import com.mathworks.mde.editor.plugins.matlab.ConfigurationPopupMenuCustomizer;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.matlab.MatlabToolBarContributor;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.dialog.filters.CodeGenProductFileExtensionFilter;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.services.filepath.FilePathUtils;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.STPModelInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTokenUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;
import com.mathworks.widgets.toolbars.DefaultToolBarID;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

/**
 * Cannot be subclassed or instantiated; every member is static.
 */
public final class EditorUtils {

    private static final String EDITOR_GROUP_NAME = "Editor";

    /**
     * Editor strings used by lookup; it is initialised in the static block below.
     */
    private static final ResourceBundle BUNDLE;
    /**
     * Preference strings read only through lookupInPrefsBundle.
     */
    private static final ResourceBundle PREFS_BUNDLE;
    
    public static final String RUN_ACTION_ID = "run-from-toolbar";
    public static final String STOP_ACTION_ID = "stop-from-toolbar";
    
    static {
        // This static block sits above EDITOR_TITLE and MAIN_TOOLBAR_ID, and Java runs static
        // initialisers in textual order. Both constants call lookup, so BUNDLE must already be
        // assigned when they are built; moving the block below them would raise a
        // NullPointerException during class loading.
        BUNDLE = ResourceBundle.getBundle(
                EditorUtils.class.getPackage().getName() + ".resources.RES_Editor");
        PREFS_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    }

    private EditorUtils() { }

    //
    // Init-centric things
    //

    public static final String EDITOR_TITLE = EditorUtils.lookup("MATLABEditor");

    /**
     * Windows gets the 32x32 application icon and every other platform gets the 48x48 one.
     */
    static final Icon EDITOR_ICON = PlatformInfo.isWindows() ? ApplicationIcon.EDITOR_32x32.getIcon()
        : ApplicationIcon.EDITOR_48x48.getIcon();
    static final Icon SMALL_ICON = ApplicationIcon.EDITOR.getIcon();

    //
    // Controller-centric things
    //

    private static EditorMatlab sMatlab = Matlab.isMatlabAvailable() ? new RealMatlab()
        : null;
    /**
     * Number of untitled names handed out so far. It starts at 0, is only ever incremented by
     * getNextUntitledFilename, and is not synchronised.
     */
    private static int sUntitledCount = 0;

    /**
     * Returns null when MATLAB was not available at class load, so callers must check
     * isMatlabAvailable first.
     */
    public static EditorMatlab getMatlab() {
        return sMatlab;
    }

    private static void setMatlab(EditorMatlab matlab) {
        sMatlab = matlab;
    }

    static boolean isMatlabAvailable() {
        return sMatlab != null;
    }

    /**
     * The assertion holds only when assertions are enabled; otherwise the debug command is sent
     * even without MATLAB. The numeric code is passed unchanged to the no-echo debug command.
     */
    static void exitDebugMode() {
        assert isMatlabAvailable() : "MATLAB not available";
        MatlabDebugServices.dbCommandNoEcho(11);
    }

    //
    // isAllowedToSave
    //
    public static boolean isAllowedToSave(File file, Component parent,
            AbstractBackingStore.UserInteractionModel model) {
        // Saving is allowed outright when the file is not on the debug stack. A file that is being
        // debugged needs the user to leave debug mode first, or the save is refused.
        boolean isBeingDebugged = isBeingDebugged(file);
        // In non-interactive models no dialog can be shown, so the refusal is reported through the
        // model's error channel and false is returned without prompting.
        if (isBeingDebugged && !model.areDialogsAllowed()) {
            final String message = MessageFormat.format(EditorUtils.lookup("msg.SaveAsWhileDebug"),
                    file.getName());
            model.communicateError(message, EditorUtils.EDITOR_TITLE);
            return false;
        }
        // Short-circuit: the prompt is only reached when the file is being debugged, which
        // satisfies promptToExitDebugMode's precondition.
        return !isBeingDebugged || promptToExitDebugMode(file, parent);
    }

    static boolean isBeingDebugged(File file) {
        // Without MATLAB nothing can be on the stack, so this returns false. The stack check uses
        // the absolute path.
        return isMatlabAvailable()
                && StackInfoRegistry.isFunctionOnStack(new AbsoluteFile(file).getPath());
    }

    static boolean promptToExitDebugMode(File file, Component parent) {
        // Precondition: callers must already know the file is on the debug stack, otherwise an
        // IllegalArgumentException is thrown.
        if (!isBeingDebugged(file)) {
            throw new IllegalArgumentException("File should be on debug stack: " + file.getPath());
        }
        // Dialog result 0 is treated as the user choosing to exit debug mode; any other result
        // leaves debugging running and returns false.
        boolean exit = DialogFactory.showSaveWhileDebug(EditorUiUtils.getParentFrame(parent), file.getName()) == 0;
        if (exit)
            exitDebugMode();
        return exit;
    }

    //
    // Resource bundle lookups
    //

    /**
     * Looks up a key in this tool's resource bundle.
     *
     * @param key the resource key
     * @return the translated string.
     * @throws MissingResourceException if the key cannot be found
     */
    public static String lookup(String key) throws MissingResourceException {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // The stack trace is printed before rethrowing, so a missing key shows on the console
            // even if a caller catches the exception.
            e.printStackTrace();
            throw e;
        }
    }

    
    /**
     * Looks up a key in mlwidgets.Prefs bundle.
     *
     * @param key the resource key
     * @return the translated string.
     * @throws MissingResourceException if the key cannot be found
     */
    public static String lookupInPrefsBundle(String key) {
        // Unlike lookup, a missing key propagates without any printed trace.
        return PREFS_BUNDLE.getString(key);
    }

    //
    // Miscellaneous controller-centric things
    //

    public static String previewUntitledFilename() {
        // Shows the name the next untitled document would get without consuming a number. For
        // example, with the count at 2 it returns the untitled string followed by 3.
        return createUntitledFilename(sUntitledCount + 1);
    }

    /**
     * Increments the canonical sUntitledCount without using it - use {@link
     * #getLastGeneratedUntitledFilename()} to use the last generated count
     *
     * @return the next valid generated untitledFilename
     */
    static String getNextUntitledFilename() {
        // The increment comes before the read, so the first call yields the count 1, which
        // createUntitledFilename renders as the bare untitled string.
        ++sUntitledCount;
        return getLastGeneratedUntitledFilename();
    }

    /**
     * Uses sUntitledCount to generate untitledFilename - use
     * {@link #getNextUntitledFilename()} to increment and use sUntitledCount
     *
     * @return most recentlty generated untitledFilename
     */
    public static String getLastGeneratedUntitledFilename() {
        return createUntitledFilename(sUntitledCount);
    }

    public static int[] getStatusBarLabelWidths() {
        // A fresh array is built on each call, so callers may change it without affecting later
        // calls.
        return new int[] { 35, 30 };
    }

    public static String getStatusFunctionPrefix(
            com.mathworks.widgets.text.mcode.MTree parseTree) {
        // Script files, and any file whose top-level nodes include no class or function, keep this
        // default prefix.
        String prefix = EditorUtils.lookup("statusBar.Script");
        if (parseTree.getFileType() == com.mathworks.widgets.text.mcode.MTree.FileType.ScriptFile) {
            return prefix;
        }
        // Only the root's chain of next nodes is scanned. The first class or function found
        // decides the prefix: a class contributes its class name and a function its function name.
        Iterator<MTree.Node> iter = parseTree.getRoot().getListOfNextNodes().iterator();
        while (iter.hasNext()) {
            MTree.Node next = iter.next();
            if (next.getType().isClass()) {
                prefix = com.mathworks.widgets.text.mcode.MTreeUtils.getClassNameNode(next)
                        .getText();
                break;
            } else if (next.getType().isFunction()) {
                prefix = next.getFunctionName().getText();
                break;
            }
        }
        return prefix;
    }

    public static String getStringForFunctionPath(String prefix, List<MTree.Node> path, String tag) {
        StringBuilder toReturn = new StringBuilder(prefix);
        // When the path starts with the function that already supplied the prefix, that entry is
        // dropped so the name is not repeated. For example, prefix "foo" with path [foo, bar] and
        // tag "(x)" gives "foo / bar (x)".
        if (!path.isEmpty() && path.get(0).getType().equals(com.mathworks.widgets.text.mcode.MTree.NodeType.FUNCTION)
                && path.get(0).getFunctionName().getText().equals(prefix)) {
            // Don't include the first;
            path = path.subList(1, path.size());
        }
        for (MTree.Node nextFunction : path) {
            // Nodes that are not FUNCTION nodes are skipped silently; they add no separator.
            if (nextFunction.getType().equals(com.mathworks.widgets.text.mcode.MTree.NodeType.FUNCTION)) {
                toReturn.append(" / ").append(nextFunction.getFunctionName().getText());
            }
        }
        // A null tag adds nothing, not even the space.
        if (tag != null) {
            toReturn.append(" ").append(tag);
        }
        return toReturn.toString();
    }

    private static String createUntitledFilename(int number) {
        String name = getUntitledString();
        // Numbers 0 and 1 both give the bare untitled string; 2 and above append the digits, so 2
        // gives the untitled string followed by "2".
        if (number > 1) {
            return name + number;
        }
        return name;
    }

    public static String getUntitledString() {
        // Separate keys let Windows and other platforms use different untitled names.
        return PlatformInfo.isWindows() ? EditorUtils.lookup("name.untitled.pc")
                : EditorUtils.lookup("name.untitled.unix");
    }


    //
    // Other helper methods
    //

    public static CompletionObserver getShowErrorDialogCompletionObserver(final Frame parent) {
        return new CompletionObserver() {
            public void completed(int key, final Object result) {
                // Null or empty results are ignored. A non-empty result is cast to CharSequence,
                // so any other result type fails with ClassCastException.
                if (result == null || ((CharSequence) result).length() == 0) {
                    return;
                }
                // A non-zero execution status shows the text in an error dialog on the event
                // dispatch thread. Zero echoes it to the MATLAB console.
                if (Matlab.getExecutionStatus(key) != 0)
                {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            dispatchError((String) result);
                        }
                    });
                } else {
                    dispatchInfo((String) result);
                }
            }

            private void dispatchInfo(String result) {
                try {
                    // Builds a MATLAB char-array literal from the text. Each newline becomes a
                    // separate char(10) element, so a result of "a\nb" with no quotes becomes ['a'
                    // char(10) 'b'] and is printed with disp.
                    String resultInQuotes = "['" + StringUtils.quoteSingleQuotes(result) + "']";
                    resultInQuotes = StringUtils.replaceAllStrings(resultInQuotes, "\n",
                            "' char(10) '");
                    EditorUtils.getMatlab().evalConsoleOutput("disp(" + resultInQuotes + ")");
                } catch (Exception e) {
                    // Console echo failures are logged and swallowed so the completion callback
                    // never throws.
                    Log.logException(e);
                }
            }

            private void dispatchError(String result) {
                DialogFactory.showErrorMessage(parent, result);
            }
        };

    }

    public static MatlabListener createErrorListener(final Component parent) {
        return new MatlabListener() {
            public void matlabEvent(MatlabEvent event) {
                // Only execution statuses 1 and 2 with a non-empty String result produce a dialog;
                // every other event is ignored.
                if ((Matlab.getExecutionStatus(event.getStatus()) == 1 || Matlab
                        .getExecutionStatus(event.getStatus()) == 2)
                        && event.getResult() instanceof String) {
                    String result = (String) event.getResult();
                    if (result.length() > 0) {
                        DialogFactory.showErrorMessage(parent, result);
                    }
                }
            }
        };
    }

    static String getFunctionName(STPModelInterface model, int line) {
        // The model's document must be a BaseDocument or the cast throws. The line number is
        // passed through to the MTree function-name lookup unchanged.
        MTree mtree =
        MDocumentUtils.getMTree((BaseDocument) model.getDocument());
        return MDocumentUtils.getFunctionName(mtree, line);
    }

    static String getClassName(STPModelInterface model) {
        MTree mtree =
        MDocumentUtils.getMTree((BaseDocument) model.getDocument());
        // Returns the first class name found in the parse tree, as chosen by MDocumentUtils.
        return MDocumentUtils.getFirstClassName(mtree);
    }

    static void invokeAndWait(Runnable runnable) {
        // Runtime exceptions pass through unchanged, while checked exceptions and Errors from the
        // runnable are wrapped in RuntimeException, so callers never need a throws clause.
        try {
            AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    static Object invokeAndWait(AWTUtilities.InvocationRunnable runnable) {
        // Same wrapping as the void overload, but it returns the value produced on the event
        // thread.
        try {
            return AWTUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    static boolean processFileDrop(DropTargetDropEvent dtde) {
        boolean accept = false;
        try {
            // Drops whose data cannot be decoded as files are left unaccepted and the method
            // returns false.
            if (MJDataFlavor.isDecodableFileFlavor(dtde)) {

                dtde.acceptDrop(DnDConstants.ACTION_COPY);

                for (final File decode : MJDataFlavor.decodeJavaFileListFlavor(dtde
                        .getTransferable())) {
                    // Directories and other non-regular entries in the dropped list are skipped;
                    // each regular file is opened on its own.
                    if (decode.isFile()) {
                        openFileInAppropriateEditor(decode);
                    }
                }

                dtde.dropComplete(true);
                accept = true;
            }
        } catch (UnsupportedFlavorException ufe) {
            // Decoding failures are only printed. The method then returns false and the drop is
            // not marked complete.
            ufe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return accept;
    }

    public static void openFileInAppropriateEditor(File file) {
        // The path is canonicalised first, so two paths to the same file resolve to one location
        // for both the editor-type check and the open.
        final File canonized = new File(FilePathUtils.getCanonicalPathForFilePath(file.getAbsolutePath()));

        // The decision rests only on the file name, via the Live Editor support check. Supported
        // files go to the Live Editor and all others to the plain editor.
        if (MlxFileUtils.isFileSupportedInLiveEditor(canonized.getName())) {
            try {
                openFileInLiveEditor(canonized);
            }
            catch (Exception e) {
                // Live Editor failures, including reflection errors, are logged rather than
                // thrown, so the caller gets no sign that the open failed.
                Log.logException(e);
            }
        }
        else{
            MLEditorServices.getEditorApplication().openEditor(canonized);
        }
    }

    private static void openFileInLiveEditor(File file) throws Exception {
        // The Live Editor class is resolved by name at run time. A missing class or method
        // surfaces as an exception to the caller.
        Class<?> liveEditApplicationClass = Class.forName("com.mathworks.mde.liveeditor.LiveEditorApplication");
        Object instance = liveEditApplicationClass.getMethod("getInstance").invoke(null);
        instance.getClass().getMethod("openLiveEditor", File.class).invoke(instance, file);
    }

    public static void openFileInAppropriateEditorAndGoToLine(File file, int lineNumber, int paneIndex) {
        openFileInAppropriateEditor(file);
        // Opening may not produce an editor this lookup can find, for example when the file went
        // to the Live Editor. In that case null is returned and the line jump is skipped.
        Editor editor = getEditorForFile(file);
        if (editor != null) {
            editor.goToLine(lineNumber, paneIndex);
        }
    }

    public static Editor getEditorForFile(File file) {
        // Canonicalises the path the same way as openFileInAppropriateEditor, so the storage
        // location matches the one the file was opened under.
        File canonicalFile = new File(FilePathUtils.getCanonicalPathForFilePath(file.getAbsolutePath()));
        final FileStorageLocation fsl = new FileStorageLocation(canonicalFile);
        return MatlabEditorApplication.getInstance().findEditor(fsl);
    }

    static String getFullLineText(STPModelInterface model, int lineNumber) throws BadLocationException {
        // Stick together possible N lines
        assert (model.getDocument() instanceof BaseDocument);
        BaseDocument doc = (BaseDocument) model.getDocument();
        // Starts from the end of the given line, then widens to the whole logical line that
        // continuation markers span.
        int lineEndOffset = model.getLineEndNoEOL(lineNumber);
        int startOffset = MTokenUtils.getMLineStart(doc, lineEndOffset);
        int endOffset = MTokenUtils.getMLineEnd(doc, lineEndOffset);
        StringBuilder toReturn = new StringBuilder();
        // Splitting on newlines drops them, so the physical lines are joined with no separator.
        // For example, "a = 1 + ..." followed by "2" gives "a = 1 + 2".
        String [] textLines = model.getTextStartEnd(startOffset, endOffset).split("\n");
        // Every physical line except the last loses its continuation marker and any trailing
        // comment; the last line is kept as it is.
        for (int g = 0; g < textLines.length - 1; g++) {
            //For continues or comment or continues and comment remove the text.
            toReturn.append(stripContinuesAndComments(textLines[g]));
        }
        if (textLines.length > 0) {
            toReturn.append(textLines[textLines.length - 1]);
        }
        return toReturn.toString();
    }

    private static String stripContinuesAndComments(String text) {
        // The text is cut at the earliest of the first "..." and the first "%". For example, "x =
        // 1 ... % c" has "..." at 6 and "%" at 10, so it keeps "x = 1 ".
        int continueIndex = text.indexOf("...");
        int commentIndex = text.indexOf("%");
        if (continueIndex != -1 || commentIndex != -1) {
            int index;
            if (continueIndex != -1 && commentIndex != -1) {
                index = Math.min(continueIndex, commentIndex);
            } else {
                // When only one marker was found, the other index is -1, so the maximum picks the
                // one that exists.
                index = Math.max(continueIndex, commentIndex);
            }
            text = text.substring(0, index);
        }
        return text;
    }
    
    
    public static MJFileChooserPerPlatform createFileChooser(File currentDirectory) {
        MJFileChooserPerPlatform fileChooser =
        new MJFileChooserPerPlatform(currentDirectory);
        fileChooser.setDialogTitle(EditorUtils.lookup("title.OpenFile"));
        // The chooser allows several files at once and accepts only files that exist.
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileMustExist(true);

        final Set<List<String>> addedFilters = new HashSet<List<String>>();
        // Languages that share an identical extension list, compared by content and order, or that
        // have no extensions get no filter of their own. Only the first language with a given list
        // names the filter.
        for (EditorLanguage editorLanguage : EditorLanguageUtils.getLanguages()) {
            final List<String> extensions = EditorPreferences.getFileExtensions(editorLanguage);
                if (addedFilters.contains(extensions) || extensions.isEmpty()) {
                    continue;
                }
                final String display = MessageFormat.format(
                        EditorUtils.lookup("fileFilter"), editorLanguage.getName());
                fileChooser.addChoosableFileFilter(
                        new FileExtensionFilter(display, extensions, true));
                addedFilters.add(extensions);
        }

        fileChooser.setAllowMacBundles(false);
        // The code-generation filter is added last, after every language filter.
        fileChooser.addChoosableFileFilter(CodeGenProductFileExtensionFilter.getCodeGenFileFilter());
        return fileChooser;
    }

    public static String getEditorGroupTitle() {
        return EditorUtils.lookup("find.title");
    }

    public static String getEditorGroupName() {
        return EDITOR_GROUP_NAME;
    }

    /**
     * Get the error message for displaying in a dialog when opening a directory fails.
     * 
     * @param directory the directory that couldn't be opened
     * @return the message as a string
     */
    public static String createCannotOpenDirectoryMessage(File directory) {
        // Any File that is not an existing directory, including a path that does not exist, is
        // rejected with an IllegalArgumentException.
        if (!directory.isDirectory())
            throw new IllegalArgumentException("The given file must be a directory.");

        final String message = MessageFormat.format(EditorUtils
                .lookup("error.CannotOpenDirectory"), directory.getName());
        return message;
    }

    //
    // Editor contribution stuff
    //
    
    static Collection<EditorToolstripTabContributor> getEditorToolstripTabContributors() {
        // Returns every registered implementor of the contributor interface, as found by the
        // implementors cache.
        return ImplementorsCacheFactory.getInstance().getImplementors(EditorToolstripTabContributor.class);
    }
    
    /**
     * Gets the contributors of the given type.
     * @param tab the contribution tab of interest
     * @return list of contributors of the given type
     */
    public static List<EditorToolstripTabContributor> getEditorToolstripTabContributorsOfType(
            final Collection<EditorToolstripTabContributor> contributors, final EditorToolstripTabContributor.Tab tab) {
        final List<EditorToolstripTabContributor> ofType = new ArrayList<EditorToolstripTabContributor>();
        for (final EditorToolstripTabContributor contributor : contributors) {
            // Tabs are compared by reference. Input order is kept, and an empty input gives an
            // empty list.
            if (tab == contributor.getTabToContribute()) {
                ofType.add(contributor);
            }
        }
        return ofType;
    }

    /**
     * Returns ordered applicable prioritizble contributors of the given type.
     * @param editor the given editor
     * @param tab the given tab
     * @return ordered list of applicable prioritizble contributors of the given type
     */
    public static List<EditorToolstripTabContributor> getOrderedApplicableEditorTabContributorsOfType(
            final Editor editor, final Collection<EditorToolstripTabContributor> contributors,
            final EditorToolstripTabContributor.Tab tab) {
        final List<EditorToolstripTabContributor> applicables = new ArrayList<EditorToolstripTabContributor>();
        for (final EditorToolstripTabContributor contributor : getEditorToolstripTabContributorsOfType(contributors, tab)) {
            // Contributors are first filtered by tab and then by whether they apply to this
            // editor. The survivors are sorted by descending priority.
            if (contributor.isApplicable(editor)) {
                applicables.add(contributor);
            }
        }
        EditorUtils.sortPrioritizables(applicables);
        return applicables;
    }
    
    public static void registerEditorTabContributorToolsets(final TSRegistry registry,
                                                            final TSTabConfiguration mainTabConfiguraiton,
                                                            final EditorToolstripTabContributor.Tab tab) {
        // Each contributor for the tab has its own tab configuration set to contribute into the
        // main tab, by name, before it is registered. The contents of each of its supporting tool
        // sets are then added to the registry.
        for (final EditorToolstripTabContributor mendor : getEditorToolstripTabContributorsOfType(getEditorToolstripTabContributors(),
                                                                                           tab)) {
            final TSTabConfiguration tabConfiguration = mendor.getTSTabConfiguration();
            tabConfiguration.setContributeToName(mainTabConfiguraiton.getName());
            registry.addTabConfiguration(tabConfiguration);
            for (final TSToolSet set : mendor.getSupportingToolSets()) {
                registry.addToolSetContents(set.getContents());
            }
        }
    }
    
    public static <T extends Prioritizable> void sortPrioritizables(List<T> prioritizables) {
        // Collections.sort is stable, so contributors with equal priority keep their input order.
        Collections.sort(prioritizables,
                EditorUtils.<T>createPrioritizerComparator());
    }
    
    static <T extends Prioritizable> Comparator<T> createPrioritizerComparator()
    {
        return new Comparator<T>()
        {
            public int compare(final T t,
                               final T t1)
            {
                // Negating the ascending comparison sorts higher priorities first. For example,
                // priorities 1, 5 and 3 come out as 5, 3 and 1.
                return (Integer.valueOf(t.getPriority())).compareTo(Integer.valueOf(t1.getPriority())) * -1;
            }
        };
    }

    public static Action createRunOrPublishAction(final Editor editor,
                                                  final EditorAction editorAction,
                                                  final String actionName,
                                                  final IconContainer iconContainer,
                                                  final AbstractFileConfiguration.Type<?> type) {

        // Without a run menu, errors are handled by the default path and the popup menu is rebuilt
        // on each open.
        return createRunOrPublishAction(editor, editorAction, actionName, iconContainer, type, null);
    }

    public static Action createRunOrPublishAction(final Editor editor,
                                                  final EditorAction editorAction,
                                                  final String actionName,
                                                  final IconContainer iconContainer,
                                                  final AbstractFileConfiguration.Type<?> type,
                                                  @Nullable final RunMenu runMenu) {

        final EditorAction.ObservableAction observableAction = editorAction.getAction();
        // Triggering the action runs the editor's default configuration for the given type. The
        // error handler comes from the run menu when there is one, and is null otherwise.
        observableAction.setObserver(new Observer() {
            public void update(final Observable o, final Object arg) {
                final MatlabExecutionErrorHandler errorHandler = runMenu != null
                        ? runMenu.getMatlabExecutionErrorHandler()
                        : null;
                MatlabPluginUtils.executeDefaultConfiguration(editor, type, errorHandler);
            }
        });

        // The toolbar button wraps the editor's observable action, so triggering the button
        // reaches the observer set above.
        final ChildAction buttonAction = new ChildAction(observableAction, false);
        buttonAction.setName(actionName);
        buttonAction.putValue("buttonIcon", iconContainer.getIcon());
        buttonAction.putValue("toolTipProvider", MatlabToolBarContributor.createToolTipProvider(editor, type));

        // When no run menu is supplied, each popup request builds a new configuration menu through
        // the customizer. Otherwise the run menu shows itself through the callback.
        buttonAction.putValue("PopupListener", new PopupListener() {
            public void onPopupEvent(final JComponent component, final PopupListener.PopupCallback callback) {
                if (runMenu == null) {
                    ConfigurationPopupMenuCustomizer menuCustomizer = MatlabPluginUtils.createMenuCustomizer(editor, type);
                    final MJPopupMenu popup = new MJPopupMenu();
                    menuCustomizer.customize(popup);
                    callback.show(popup);

                } else {
                    runMenu.show(callback);
                }
            }
        });

        return buttonAction;
    }

    public static final String DOT_M = ".m";

    public static final String DOT_SSC = ".ssc";

    public static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";
    
    public static final String TEXT_MENU_NAME = "TextMenu";

    /**
     * Name for the code folding menu.
     */
    public static final String CODE_FOLD_MENU_NAME = "CodeFoldingMenu";

    /**
     * Name for the go To menu.
     */
    public static final String GO_MENU_NAME = "GoMenu";

    /**
     * Name for the tools menu.
     */
    public static final String TOOLS_MENU_NAME = "ToolsMenu";
    
    /**
     * Built through lookup, so it depends on the bundle loaded in the static block earlier in the
     * class.
     */
    public static final ToolBarID MAIN_TOOLBAR_ID = new DefaultToolBarID("Editor Toolbar", lookup("toolbar.editor"));
}
