/*
 * Holds static editor startup state and connects the editor to MATLAB debugging events. When the
 * class loads, it registers a file system listener that resets the file type of created or changed
 * files. If MATLAB is available, it also registers a debug observer. That observer opens files at
 * debug stops and stack changes and records whether debugging is active. The first debug-mode
 * callback sets sDBStopRegistered, and after that debugStopFromCCode no longer opens the editor
 * itself.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.util.FileSystemAdapter;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.widgets.desk.Desktop;

import java.io.File;

/**
 * Class used to encapsulate startup information related to the M editor.
 * This class is meant to be used with Native code startup for the editor.
 * The class static methods are not synchronized.
 *
 */
public class EditorStartup {

   /**
    * Static initializers run in textual order, so this field is already set when the static block
    * below adds it to the notifier.
    */
   private final static FileSystemListener sFileSystemListener = 
		   createFileSystemListenerThatReassociatesFileWithOwningApplication();

    /**
     * Becomes true on the first doDebugMode callback and never goes back to false; while it is
     * false, debugStopFromCCode opens the editor directly.
     */
    private static volatile boolean sDBStopRegistered = false;
    static {
      // Registered once, when the class is initialized.
      FileSystemUtils.getFileSystemNotifier().addFileSystemListener(sFileSystemListener);
     
         // Without MATLAB no observer is added, so sDebugging and sDBStopRegistered both stay
         // false.
         if (EditorUtils.isMatlabAvailable()) {
            addDebugObserver(new MatlabDebugAdapter() {
            public void doDBStop(String fileName, int lineNumber) {
                // In keyboard mode a debug stop does not open the file.
                if (!MatlabDebugServices.isMatlabKeyboardMode()) {
                    DebugFileOpeningService.openFile(fileName, lineNumber);
                }
            }

            public void doDbupDbdownChange(String fileName, int lineNumber) {
                // A stack up/down change always opens the file, whatever the keyboard mode.
                DebugFileOpeningService.openFile(fileName, lineNumber);
            }

            public void doDebugMode(boolean debugging) {
                // The flag is set before the mode is recorded, so a later debugStopFromCCode call
                // skips its own opening.
                EditorStartup.sDBStopRegistered = true;
                EditorStartup.setInDebugMode(debugging);
            }
        });
      }   
    }
    
    /**
     * Passes the observer straight to MatlabDebugServices' default observer list;
     * removeDebugObserver undoes this.
     */
    public static void addDebugObserver(MatlabDebugObserver observer) {
        MatlabDebugServices.addDefaultObserverListener(observer);
    }

    public static void removeDebugObserver(MatlabDebugObserver observer) {
        MatlabDebugServices.removeDefaultObserverListener(observer);
    }

    /**
     * volatile so that a write made in the observer callback is visible to readers on other
     * threads.
     */
    private volatile static boolean sDebugging = false;
    
    /**
     * Private so the class is used only through its static members.
     */
    private EditorStartup() {
    /*No public constructor*/
    }
    
    /**
     * Always returns the MATLAB desktop singleton.
     */
    static Desktop getParentDesktop() {
        return MLDesktop.getInstance();
    }
    
    public static boolean getInDebugMode() {
        return sDebugging;
    }


    private static void setInDebugMode(boolean debugging) {
        sDebugging = debugging;
    }

    /**
     * Variable used to indicate whether or not the last debug stop
     * reported from native code activated the debugger.
     **/
    private static boolean sDebugActivate = false;

    /**
     * Reports the isMatlabDBSTOP value of the most recent debugStopFromCCode call, or false before
     * any call.
     */
    static boolean wasDebugActivated() {
        return sDebugActivate;
    }

    /**
     * The flag is recorded on every call; the editor is opened only while no observer has yet
     * reported debug mode and graphical debugging is enabled.
     */
    private static void debugStopFromCCode(String dbStackLine,
                                           int dbStackNumber,
                                           boolean isMatlabDBSTOP) {
        
        sDebugActivate = isMatlabDBSTOP;
        if (!sDBStopRegistered && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
            // dbStackLine is treated as a file path; the editor for that existing file is opened,
            // moved to dbStackNumber and brought to the front.
            Editor editor = MLEditorServices.getEditorApplication().openEditorForExistingFile(new java.io.File(dbStackLine));
            editor.goToLine(dbStackNumber, true);
            editor.bringToFront();
        }
    }

    /**
     * Delegates to EditorUtils.lookup with the same resource key.
     */
    static String intlString(String key) {
        return EditorUtils.lookup(key);
    }

    /**
     * Function that returns the full list of names of classes composing
     * the editor.
     * !!! Update here whenever adding a new dependent Java class !!!
     */
    public static String[] getClassNames() {
        // Builds a new array on each call, so callers can change the result without affecting
        // later calls.
        return new String[] {
            "com.mathworks.mde.editor.EditorSyntaxTextPane",
            "com.mathworks.mde.editor.EditorViewClient",
            "com.mathworks.mde.editor.plugins.matlab.MatlabBreakpointMarginImpl",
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
            "com.mathworks.widgets.datamodel.AbstractBackingStore",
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
            "com.mathworks.widgets.text.mcode.MLint",
            "com.mathworks.widgets.tooltip.MBalloonTip",
            "com.mathworks.widgets.text.matlab.MatlabCaret",
            "com.mathworks.mde.editor.MatlabEditor",
            "com.mathworks.widgets.text.mcode.MFoldInfoCollector"
            
        };
    }

   /**
    * Only file creation and file change are overridden, and both reset the file's type so it is
    * mapped again to its owning application; other notifications keep the adapter's behavior.
    */
   private static FileSystemListener createFileSystemListenerThatReassociatesFileWithOwningApplication(){
      return new FileSystemAdapter(){
            public void fileCreated(final File file){
               MLFileUtils.resetFileType(file);
            }
            public void fileChanged(final File file){
               MLFileUtils.resetFileType(file);
            }
         };
   }

}
