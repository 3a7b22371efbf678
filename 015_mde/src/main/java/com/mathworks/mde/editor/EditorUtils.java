/*
 * Holds static helpers for the editor: resource-bundle lookups, untitled file names, access to a
 * MATLAB connection, and ways to show MATLAB results as console text or error dialogs. It also
 * covers opening files dropped as file lists, joining continued M-code lines, and a file chooser
 * built from the registered languages. The class cannot be instantiated. It keeps two pieces of
 * shared static state: the untitled counter, and the MATLAB handle chosen when the class loads.
 * Line joining depends on indexOfUnquoted, which finds "..." and "%" markers outside quoted
 * strings so they can be cut off every line except the last.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.STPModelInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTokenUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

public final class EditorUtils
{
    private static final String EDITOR_GROUP_NAME = "Editor";
    
    /**
     * The bundle name comes from this class's package, so moving the class changes which bundle is
     * loaded.
     */
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle(EditorUtils.class.getPackage().getName() + ".resources.RES_Editor");
    private static final ResourceBundle PREFS_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    
    /**
     * This is looked up when the class is initialized. Because lookup rethrows
     * MissingResourceException, a missing key makes class initialization fail.
     */
    public static final String EDITOR_TITLE = lookup("MATLABEditor");

    /**
     * Windows gets the 32x32 icon and other platforms the 48x48 one.
     */
    static final Icon EDITOR_ICON = PlatformInfo.isWindows() ?
            ApplicationIcon.EDITOR_32x32.getIcon() :
            ApplicationIcon.EDITOR_48x48.getIcon();
    static final Icon SMALL_ICON = ApplicationIcon.EDITOR.getIcon();
    
    /**
     * Starts at 0 and is only incremented by getNextUntitledFilename. previewUntitledFilename
     * reads count + 1 without changing it.
     */
    private static int sUntitledCount;
    
    /**
     * This is null when MATLAB is unavailable at class load. isMatlabAvailable and getMatlab both
     * report this field.
     */
    private static EditorMatlab sMatlab = Matlab.isMatlabAvailable() ? new RealMatlab() : null;
    private EditorUtils()
    {
    }
    
    /**
     * @return An object representing MATLAB, or null if
     * MATLAB is not available.
     */
    public static EditorMatlab getMatlab()
    {
        return sMatlab;
    }
    
    private static void setMatlab(EditorMatlab matlab)
    {
        sMatlab = matlab;
    }
    
    static boolean isMatlabAvailable()
    {
        return sMatlab != null;
    }

    /**
     * Whether the editor runs on its own, apart from the desktop.
     */
    static boolean isStandalone()
    {
        return EditorApplication.isStandalone();
    }
    

    /**
     * Exits debug mode in MATLAB.
     */
    static void exitDebugMode() 
    { 
    	// Callers must check isMatlabAvailable first. The assert enforces this only when
    	// assertions are enabled.
    	assert isMatlabAvailable() : "MATLAB not available"; //NOI18N
    	getMatlab().eval("dbquit all", null, 1024); //NOI18N
    }
    
    public static final String DOT_M = ".m";  //NOI18N
    public static final String DOT_SSC = ".ssc";  //NOI18N
    public static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";  //NOI18N
    public static final String TEXT_MENU_NAME = "TextMenu";  //NOI18N
    public static final String CODE_FOLD_MENU_NAME = "CodeFoldingMenu";  //NOI18N
    public static final String GO_MENU_NAME = "GoMenu";  //NOI18N
    public static final String TOOLS_MENU_NAME = "ToolsMenu";  //NOI18N
    
    public static String lookup(final String key) throws MissingResourceException
    {
        try {
            return BUNDLE.getString(key);
        } catch (final MissingResourceException missingResourceException) {
            // The stack trace is printed and the exception rethrown, so callers still see the
            // missing key.
            missingResourceException.printStackTrace();
            throw missingResourceException;
        }
    }
    
    public static String lookupInPrefsBundle(final String key)
    {
        return PREFS_BUNDLE.getString(key);
    }
    
    public static String previewUntitledFilename()
    {
        return createUntitledFilename(sUntitledCount + 1);
    }
    
    static String getNextUntitledFilename()
    {
        // Incrementing first means the first name handed out uses number 1, which
        // previewUntitledFilename predicted.
        ++sUntitledCount;
        return getLastGeneratedUntitledFilename();
    }

    public static String getLastGeneratedUntitledFilename()
    {
        return createUntitledFilename(sUntitledCount);
    }
    
    private static String createUntitledFilename(final int number)
    {
        String prefix = getUntitledString();
        // Numbers 1 and below give the bare untitled string. For example, 3 appends "3" to it.
        if (number > 1) {
            prefix += number;
        }
        return prefix;
    }

    public static String getUntitledString()
    {
        return PlatformInfo.isWindows() ? 
                lookup("name.untitled.pc") : //NOI18N
                lookup("name.untitled.unix"); //NOI18N
    }
    
    /**
     * Create a CompletionObserver which will do its best to
     * safely display an error or info message to the user.
     */
    public static CompletionObserver getShowErrorDialogCompletionObserver(
            final Frame frame)
    {
        return new CompletionObserver(){
            public void completed(int status, final Object result)
            {
                // Null or empty results show nothing. A non-null result must be a CharSequence,
                // and later a String, or the casts fail.
                if (result == null || ((CharSequence) result).length() == 0) {
                    return;
                }
                
                /* No matter what happens here, we must show the user the
                 * error message result */
                if (Matlab.getExecutionStatus(status) == 0) {
                    dispatchInfo((String) result);
                } else {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run()
                        {
                            dispatchError((String) result);
                        }
                        });
                }
            }
            
            /* Best-effort at showing an info message */
            private void dispatchInfo(final String title)
            {
                try {
                    // For a title "a\nb" that contains no quotes, the command built here is
                    // disp(['a' char(10) 'b']).
                    String toDisp = "['" + StringUtils.quoteSingleQuotes(title) + "']"; //NOI18N
                    // Replace newlines with char(10) so that disp shows them.
                    toDisp = StringUtils.replaceAllStrings(toDisp, "\n", "' char(10) '"); //NOI18N
                    
                    getMatlab().evalConsoleOutput("disp(" + toDisp + ")"); //NOI18N
                } catch (Exception e) {
                    // Any failure is only logged, so a message that cannot be shown is dropped
                    // silently.
                    Log.logException(e);
                }
            }
            
            /* Best-effort at showing an error message */
            private void dispatchError(String message)
            {
                DialogFactory.showErrorMessage(frame, message);
            }
        };
    }
    
    /**
     * Create a MATLAB listener which will do its best to safely
     * display error information to the user.  It works for callbacks
     * generated from calls to MATLAB's eval.
     */
    public static MatlabListener createErrorListener(Component parent)
    {
        return new ErrListener(parent);
    }

    static boolean isSimscapeFile(final String fileName)
    {
        // The extension check ignores case, so "Model.SSC" also counts.
        return fileName.toLowerCase().endsWith(DOT_SSC);
    }
    
    /**
     * Get the name of the function at the given offset
     * in the document of the given STP Model.
     * It is up to the caller to know if it is really a function.
     */
    static String getFunctionName(final STPModelInterface stpModel,
            final int offset)
    {
        // The model's document must be a BaseDocument. Whether a function is really at that offset
        // is not checked here.
        return MDocumentUtils.getFunctionName(
                MDocumentUtils.getMTree(
                        ((BaseDocument)stpModel.getDocument())), offset);
    }

    static String getClassName(final STPModelInterface stpModel)
    {
        return MDocumentUtils.getFirstClassName(
                MDocumentUtils.getMTree(
                        ((BaseDocument)stpModel.getDocument())));
    }

    static void invokeAndWait(Runnable r)
    {
        try {
            AWTUtilities.invokeAndWait(r);
        } catch (RuntimeException re) {
            throw re;
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    static Object invokeAndWait(AWTUtilities.InvocationRunnable r)
    {
        Object value;
        try {
            value = AWTUtilities.invokeAndWait(r);
        } catch (RuntimeException re) {
            throw re;
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
        return value;
    }

    /**
     * @return true if a file list was dropped, false otherwise.
     */
    static boolean processFileDrop(final DropTargetDropEvent evt)
    {
        boolean fileDropped = false;
        try {                   
            // Only a Java file list is accepted, as a copy; directories in it are skipped; returns
            // false when the flavor is absent. A failed decoding completes the drop as failed.
            if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // acceptDrop must be called before the transferable's data is read during a drop.
                // Copy is the action accepted.
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                // The decoder returns an array of files, and each element is cast to File.
                List<?> fileList = java.util.Arrays.asList(MJDataFlavor
                        .decodeJavaFileListFlavor(evt
                                .getTransferable()));
                for (Object fileObj : fileList) {
                    File file = (File) fileObj;
                    if (file.isFile()) {  // Open if only it's a file
                        MLEditorServices.getEditorApplication().openEditor(file);
                    }
                }
                evt.dropComplete(true);
                fileDropped = true;
            }
        } catch (UnsupportedFlavorException e) {
            // A decoding failure still returns true, because the drop was completed as failed and
            // should not be passed to another handler.
            e.printStackTrace();
            evt.dropComplete(false);
            fileDropped = true;
        } catch (IOException e) {
            e.printStackTrace();
            evt.dropComplete(false);
            fileDropped = true;
        }
        return fileDropped;
    }

    public static SccFileProvider getSccFileProvider()
    {   
        return IDEEditor.getInstance();
    }

    static String getFullLineText(STPModelInterface model, int offset) throws BadLocationException
    {
        assert(model.getDocument() instanceof BaseDocument);
        // The M line around the end of the offset's line can span several physical lines joined by
        // continuations. Its full text is read from its start to its end.
        int lineEndNE = model.getLineEndNoEOL(offset);
        int mlStart = MTokenUtils.getMLineStart((BaseDocument) model.getDocument(), lineEndNE);
        int mlEnd = MTokenUtils.getMLineEnd((BaseDocument) model.getDocument(), lineEndNE);
        String strToMatch = model.getTextStartEnd(mlStart, mlEnd);

        StringBuilder contigStrBuilder = new StringBuilder();
        // Every segment except the last has its continuation and comment removed, and the last is
        // kept whole. For example, "a = 1 + ...\n 2;" becomes "a = 1 +  2;".
        String[] multiLineStrs = strToMatch.split("\n"); //NOI18N

        for (int k=0 ; k < (multiLineStrs.length - 1) ; k++) {
            contigStrBuilder.append(stripContinuesAndComments(multiLineStrs[k]));
        }

        if (multiLineStrs.length > 0) {
            contigStrBuilder.append(multiLineStrs[multiLineStrs.length - 1]);
        }
        
        return contigStrBuilder.toString();
        
    }
    
    private static String stripContinuesAndComments(String str)
    {
        int contIdx = indexOfUnquoted(str, "..."); //NOI18N
        int commentIdx = indexOfUnquoted(str, "%"); //NOI18N
        
        if (contIdx == -1 && commentIdx == -1) {
            return str;
        }
        
        int idx;

        // If only one marker is found, max picks it because the other is -1. If both are found,
        // the line is cut at the earlier one.
        if (contIdx == -1 || commentIdx == -1) {
            idx = Math.max(contIdx, commentIdx);
        } else {
            idx = Math.min(contIdx, commentIdx);
        }

        return str.substring(0, idx);
    }

    /**
     * Returns the index of the first marker that lies outside a quoted string, or -1. A double
     * quote always opens a string. A single quote opens one unless it follows a letter, digit or
     * one of _)]}.' , which makes it a transpose. A quote right after a closing quote reopens the
     * string, treating '' as an escaped quote. For example, "s = 'a%b' % c" gives 10 for "%".
     */
    private static int indexOfUnquoted(String str, String marker)
    {
        char quote = 0;
        // Starting at -2 keeps closeIdx == i - 1 false at i = 0.
        int closeIdx = -2;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            char prev = i > 0 ? str.charAt(i - 1) : ' ';
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                    closeIdx = i;
                }
            } else if (c == '"' || (c == '\'' && ((closeIdx == i - 1 && prev == '\'')
                    || !(Character.isLetterOrDigit(prev) || "_)]}.'".indexOf(prev) >= 0)))) {
                quote = c;
            } else if (str.startsWith(marker, i)) {
                return i;
            }
        }
        return -1;
    }

    public static MJFileChooserPerPlatform createFileChooser(File initialDirectory)
    {
        MJFileChooserPerPlatform fChooser = new MJFileChooserPerPlatform(initialDirectory);

        fChooser.setDialogTitle(lookup("title.OpenFile"));  //NOI18N
        fChooser.setMultiSelectionEnabled(true);
        fChooser.setFileMustExist(true);

        // Languages with identical extension lists share one filter, and languages with no
        // extensions get none.
        Set<List<String>> uniqueFileExtList = new HashSet<List<String>>();

        for (EditorLanguage currentLang : EditorLanguageUtils.getLanguages()) {
            List<String> currLangExtensions = EditorPreferences.getFileExtensions(currentLang);

            if (!uniqueFileExtList.contains(currLangExtensions)) {
                if (!currLangExtensions.isEmpty()){

                    String[] fileExtensionArray = currLangExtensions.toArray(
                            new String[currLangExtensions.size()]);

                    // The filter name is the "fileFilter" pattern filled in with the language
                    // name.
                    String languageName = MessageFormat.format(EditorUtils.lookup("fileFilter"),  //NOI18N
                            new Object[] {currentLang.getName()});

                    FileExtensionFilter f = new FileExtensionFilter(languageName, 
                            fileExtensionArray, true);

                    fChooser.addChoosableFileFilter(f);

                    uniqueFileExtList.add(currLangExtensions);
                }
            }
        }

        fChooser.setAllowMacBundles(false);

        // The model and RTW filters are added after all language filters.
        fChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
        fChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
        
        return fChooser;
    }
     
    public static String getEditorGroupTitle()
    {
        return EditorUtils.lookup("find.title");
    }
    
    public static String getEditorGroupName()
    {
        return EDITOR_GROUP_NAME;
    }
    
    public static String createCannotOpenDirectoryMessage(File dir)
    {
        if (!dir.isDirectory()) {
            // Any path that is not an existing directory is rejected, including a path that does
            // not exist.
            throw new IllegalArgumentException("The given file must be a direcotory."); //NOI18N
        }
        
        return MessageFormat.format(lookup("error.CannotOpenDirectory"), new Object[]{dir.getName()}); //NOI18N
    }

    private static class ErrListener implements MatlabListener{

        private final Component fParent;

        public ErrListener(Component parent)
        {
            fParent = parent;
        }

        public void matlabEvent(MatlabEvent event)
        {
            // Only execution statuses 1 and 2 are reported. Among those, only non-empty String
            // results open a dialog.
            if (Matlab.getExecutionStatus(event.getStatus()) == 1 ||
                    Matlab.getExecutionStatus(event.getStatus()) == 2 ) {
                if (event.getResult() instanceof String) {
                    final String msg = (String) event.getResult();
                    if (msg.length() > 0) {
                        DialogFactory.showErrorMessage(fParent, msg);
                    }
                }  
            }
                    
        }
    }
}
