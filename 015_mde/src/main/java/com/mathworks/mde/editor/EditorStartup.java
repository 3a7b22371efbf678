/*
 * Class-load housekeeping for the editor. A file-system listener resets the file type of every
 * created or changed file. When MATLAB is available, a debug observer opens the editor at the line
 * of each debug stop or stack up/down change and records whether MATLAB is in debug mode. Other
 * editor classes read that state through getInDebugMode and wasDebugActivated. debugStopFromCCode
 * opens a file directly only until the first debug-mode change has been reported, and
 * getClassNames returns a fixed list of editor and text-widget class names.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.FileSystemAdapter;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;

import java.io.File;

/**
 * The set of housekeeping that needs to be done when the Editor gets
 * started.
 */
public class EditorStartup
{
    /**
     * Declared before the static block so it is already built when the block registers it, since
     * static initializers run in textual order.
     */
    private static final FileSystemListener sFileSystemListener = createFileSystemListenerThatReassociatesFileWithOwningApplication();
 
    static
    {
        // Registered whether or not MATLAB is available.
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(sFileSystemListener);

        if (EditorUtils.isMatlabAvailable()) {
            // Without MATLAB no observer is added, so sDebugging and sDBStopRegistered keep their
            // initial false values.
            addDebugObserver(new MatlabDebugAdapter() {
                        public void doDBStop(String cFileName, int cLineNumber) {
                            // Stops reported while MATLAB is in keyboard mode are ignored
                            if (!MatlabDebugServices.isMatlabKeyboardMode()) {
                                openFile(cFileName, cLineNumber);
                            }
                        }

                        // Unlike stops, up/down changes open the file even in keyboard mode.
                        public void doDbupDbdownChange(String cFileName, int cLineNumber) {
                            openFile(cFileName, cLineNumber);
                        }

                        // Any mode report, on or off, sets sDBStopRegistered for good, which turns
                        // off the direct open in debugStopFromCCode.
                        public void doDebugMode(boolean newMode) {
                            sDBStopRegistered = true;
                            sDebugging = newMode;
                        }
                    });
        }
    }

    // Set once MATLAB has reported a debug mode change
    private static volatile boolean sDBStopRegistered = false;

    /**
     * Volatile so that a value written in a debug callback is seen by readers on other threads;
     * getInDebugMode returns it.
     */
    private static volatile boolean sDebugging = false;

    /**
     * Written only by debugStopFromCCode and read through wasDebugActivated; unlike the other two
     * flags it is not volatile.
     */
    private static boolean sDebugActivate = false;
    
    /** 
     * Register a callback for debugging activity.
     */
    static void addDebugObserver(MatlabDebugObserver toUse) {
        MatlabDebugServices.addDefaultObserverListener(toUse);
    }

    /** 
     * Discontinue a registered callback for debugging activity.
     */
    static void removeDebugObserver(MatlabDebugObserver toUse) {
        MatlabDebugServices.removeDefaultObserverListener(toUse);
    }
    
    private EditorStartup(){}

    static Desktop getParentDesktop() { return MLDesktop.getInstance(); }

    static boolean getInDebugMode() { return sDebugging; }
    
    /**
     * This returns true if the current debug session was "activated"
     * e.g. has a file open because of the current debug command.
     */
    static boolean wasDebugActivated() { return sDebugActivate; }
    
    /**
     * activate is stored first, so wasDebugActivated changes even when no file is opened. Opening
     * happens only when graphical debugging is enabled and no mode change has been reported yet.
     * Here the line goes to goToLine unchanged, while openFile adds one.
     */
    private static void debugStopFromCCode(String cFileName,
                                           int cLineNumber,
                                           boolean activate)
    {
        sDebugActivate = activate;
        if (!sDBStopRegistered && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
            Editor editor = MLEditorServices.getEditorApplication().openEditorForExistingFile(new File(cFileName));
            editor.goToLine(cLineNumber, true);
            editor.bringToFront();
        }
    }
    
    static String intlString(String messageID) {
        return EditorUtils.lookup(messageID);
    }

    /**
     * The work is posted to the event dispatch thread. After trimming, names that start with "<"
     * or end with ">" are skipped, as are paths that do not exist. Existence is tested on the
     * given path, but the file opened is the one mapPFileToMFile returns, at lineNumber + 1.
     */
    private static void openFile(final String fullPath, final int lineNumber) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (!fullPath.trim().startsWith("<") && !fullPath.trim().endsWith(">") && new File(fullPath).exists()) {
                        MLEditorServices.getEditorApplication().openEditorForDebug(new File(MFilePathUtil.mapPFileToMFile(fullPath)), lineNumber + 1);
                    }
                 }
            });
    }

    /**
     * Builds a new array on each call from a fixed list of fully qualified names; nothing is
     * loaded here.
     */
    public static String[] getClassNames(){
        return new String [] {"com.mathworks.mde.editor.EditorSyntaxTextPane",
                       "com.mathworks.mde.editor.EditorViewClient",
                       "com.mathworks.mde.editor.breakpoints.BreakpointMargin",
                       "com.mathworks.mde.editor.ExecutionArrowDisplay",
                       "com.mathworks.mde.editor.EditorView",
                       "com.mathworks.mde.editor.codepad.Codepad",
                       "com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils",
                       "com.mathworks.mlwidgets.stack.StackComboBox",
                       "com.mathworks.widgets.SyntaxTextPane",
                       "com.mathworks.widgets.text.PrintableDocument",
                       "com.mathworks.widgets.text.TextDragAndDrop",
                       "com.mathworks.widgets.text.MWKit",
                       "com.mathworks.widgets.text.MWEditorUI",
                       "com.mathworks.widgets.text.MWStatusBar",
                       "com.mathworks.widgets.text.MWToolTipSupport",
                       "com.mathworks.widgets.text.mcode.MFormatter",
                       "com.mathworks.widgets.text.mcode.CmdManager",
                       "com.mathworks.widgets.text.matlab.MatlabSyntaxSupport",
                       "com.mathworks.mwswing.undo.MUndoManager",
                       "org.netbeans.editor.ActionFactory",
                       "org.netbeans.editor.BaseKit",
                       "org.netbeans.editor.AcceptorFactory",
                       "org.netbeans.editor.FinderFactory",
                       "org.netbeans.editor.Registry",
                       "org.netbeans.editor.LineRootElement",
                       "org.netbeans.editor.MarkChain",
                       "org.netbeans.editor.FindSupport",
                       "org.netbeans.editor.ext.ExtKit",
                       "org.netbeans.editor.MultiKeymap",
                       "org.netbeans.editor.LeafView",
                       "org.netbeans.editor.SettingsUtil",
                       "org.netbeans.editor.Analyzer",
                       "org.netbeans.editor.FontMetricsCache",
                       "org.netbeans.editor.Annotations",
                       "org.netbeans.editor.ext.plain.PlainSyntax",
                       "org.netbeans.editor.DrawEngine",
                       "org.netbeans.editor.DrawEngineLineView",
                       "org.netbeans.editor.DrawLayerList",
                       "org.netbeans.editor.GapStart",
                       "org.netbeans.editor.DocumentContent",
                       "org.netbeans.editor.FixLineSyntaxState",
                       "com.mathworks.widgets.Tokenizer",
                       "com.mathworks.widgets.text.matlab.MatlabSyntax",
                       "com.mathworks.widgets.text.mcode.MLexer",
                       "com.mathworks.widgets.text.matlab.MatlabState",
                       "com.mathworks.widgets.text.matlab.MatlabTokenInfo",
                       "com.mathworks.mlservices.MLEditorServices",
                       "com.mathworks.matlab.api.datamodel.AbstractBackingStore",
                       "com.mathworks.widgets.datamodel.TextFileBackingStore",
                       "com.mathworks.widgets.SyntaxTextPaneUtilities",
                       "com.mathworks.mde.editor.TextFileUiInfoProvider",
                       "com.mathworks.widgets.text.mcode.MFoldManagerFactory",
                       "org.netbeans.spi.editor.fold.FoldManager",
                       "org.netbeans.editor.JumpList",
                       "com.mathworks.widgets.text.MWDrawLayerFactory",
                       "com.mathworks.widgets.text.mcode.MEditorUI",
                       "com.mathworks.widgets.LightButton",
                       "com.mathworks.widgets.tooltip.BalloonToolTip",
                       "com.mathworks.widgets.text.mcode.MToolTipSupport",
                       "com.mathworks.widgets.text.mcode.MLint",
                       "com.mathworks.widgets.tooltip.MBalloonTip",
                       "com.mathworks.widgets.text.matlab.MatlabCaret",
                       "com.mathworks.mde.editor.MatlabEditor",
                       "com.mathworks.widgets.text.mcode.MFoldInfoCollector",
        };
    }

    /**
     * Listen for created or changed files and reset their file type, so that each file stays associated
     * with its owning application.
     */
    private static FileSystemListener createFileSystemListenerThatReassociatesFileWithOwningApplication() {
        // Created and changed files are both reset, so a file rewritten in place is reassociated
        // as well as a new one.
        return new FileSystemAdapter() {
               public void fileCreated(File file) {
                   MLFileUtils.resetFileType(file);
               }

               public void fileChanged(File file) {
                   MLFileUtils.resetFileType (file);
               }
            };
    }
}
