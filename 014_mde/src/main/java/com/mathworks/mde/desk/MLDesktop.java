/*
 * Builds and runs the MATLAB desktop as one shared instance. The constructor reads a bundled XML
 * layout to register the tool windows and document groups. initMainFrame is first called off the
 * event thread and re-enters itself on the event thread to build the frame. It then shows the
 * frames and sends an empty evaluation to the interpreter, so actions that need the interpreter
 * can be enabled once it replies. Interpreter status events arrive through stateChanged and become
 * status-bar text on the event queue. Parallel tables indexed by tool ID map component class names
 * to window names, preference panels and help topics, while menu and toolbar actions are created
 * lazily, cached in fields, and mostly work by evaluating commands on the console.
 */
package com.mathworks.mde.desk;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.Support;
import com.mathworks.mde.cmdwin.CmdWinMLIF;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.projects.ProjectExplorer;
import com.mathworks.mde.updates.UpdateCheck;
import com.mathworks.mlservices.MLCommandHistoryServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDesktop;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.view.ProjectViewUtils;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLayoutLibrary;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends the generic docking desktop with MATLAB-specific frames, menus, layouts and actions. It
 * also listens for interpreter execution events and serves as the MatlabDesktop service.
 */
public class MLDesktop
    extends Desktop
    implements MLExecutionListener,
               MatlabDesktop
{

    // Command window and desktop connection
    private Matlab fMatlab = new Matlab();

    // Last execution status reported by MATLAB.
    private MLExecutionEvent.InterpretedStatus fMatlabStatus;

    // Is the main frame being created.
    private boolean fIsCreatingMainFrame;
    
    // Have we received the ping indicating that the initialization work on
    // our MATLAB thread has been completed.
    private boolean fInitializationComplete;

    // Whether the IDLE status text still has to be switched from "Ready" to "Idle".
    private boolean fNeedToUpdateIdle;

    // User preference to keep focus in Editor.
    private boolean fRetainEditorFocus;

    // Record if M-compiler is installed; used to determine availability of menu items.
    private boolean fHasCompilerLicense;

    // Record if The Distributed Computing Toolbox is installed
    private boolean fHasDCTLicense;

    // Drop Listener
    DropTargetListener fDropListener;

    // Cache of context sensitive help actions, keyed by the class name of the component.
    private Map<String, Action> fComponentHelpActionTable = new Hashtable<String, Action>();

    // Actions.
    private Action fNewMFileAction,
                   fNewProjectAction,
                   fNewProjectNewAction,
                   fNewFigureAction,
                   fNewVariableAction,
                   fNewModelAction,
                   fNewGUIAction,
                   fOpenAction,
                   fCloseDesktopAction,
                   fImportAction,
                   fSaveWorkspaceAction,
                   fSetPathAction,
                   fPreferencesAction,
                   fQuitAction,
                   fPasteSpecialAction,
                   fFindFilesAction,
                   fClearCommandAction,
                   fClearHistoryAction,
                   fClearWorkspaceAction,
                   fVisitWebSiteAction,
                   fVisitMatlabCentralAction,
                   fVisitFileExchangeAction,
                   fVisitNewsGroupsAction,
                   fVisitNewslettersAction,
                   fVisitNewProductsAction,
                   fVisitLoginAction,
                   fVisitPasscodesAction,
                   fVisitTrialsAction,
                   fVisitStudentFAQAction,
                   fVisitStudentCenterAction,
                   fVisitStoreAction,
                   fVisitTechSupportAction,
                   fVisitTrainingAction,
                   fProductHelpAction,
                   fDesktopHelpAction,
                   fCheckForUpdatesAction,
                   fDemosAction,
                   fStudentActivationAction,
                   fTermsOfUseAction,
                   fPatentsAction,
                   fAboutAction,
                   fLaunchSimulinkAction,
                   fLaunchGuideAction,
                   fLaunchProfilerAction,
                   fShowHelpAction;
          
    // Resource bundle for all MATLAB-specific strings.
    static ResourceBundle sMLRes =
        ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    // Singleton instance accessor.
    static MLDesktop sInstance;

    // Constants.
    private static final String MATLAB = "MATLAB";  // Always in English.
    /**
     * Preference key for the quit confirmation; the quit dialog in QueryClose and the entry
     * registered in the confirmation preferences panel use the same key, so turning one off
     * affects the other.
     */
    private static final String EXIT_CONFIRM = "MatlabExitConfirm";
    private static final int BUSY_DELAY = 250;

    /**
     * Status-bar text for each interpreter state; any state with no entry here, such as BANG,
     * leaves the status bar unchanged in stateChanged.
     */
    private static final EnumMap<MLExecutionEvent.InterpretedStatus, String> sMatlabStatusText =
        new EnumMap<MLExecutionEvent.InterpretedStatus, String>(MLExecutionEvent.InterpretedStatus.class);
    static {
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.INITIALIZING,
                              sMLRes.getString("status.WaitingForMATLAB"));
        // The IDLE text starts as the Ready string; initMainFrame puts it back, and stateChanged
        // replaces it with the Idle string after the first idle event.
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE,
                              sMLRes.getString("status.Ready"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING,
                              sMLRes.getString("status.IdleAndProfiling"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.BUSY,
                              sMLRes.getString("status.Busy"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING,
                              sMLRes.getString("status.BusyAndProfiling"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.PAUSED,
                              sMLRes.getString("status.Paused"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT,
                              sMLRes.getString("status.AtBreak"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.AWAITING_INPUT,
                              sMLRes.getString("status.AwaitingInput"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.COMPLETING_BLOCK,
                              sMLRes.getString("status.CompletingBlock"));
    }

    // IDs for the singletons.
    private static final int COMMAND_WINDOW      = 0;
    /**
     * These IDs index sSingletonNames, sClassTable, sPreferencePanelTitle and sHelpData, which
     * must stay in the same order; IDs 0 to 6 are singleton tools and IDs 7 to 11 are the clients
     * of document groups.
     */
    private static final int COMMAND_HISTORY     = 1;
    private static final int FILE_BROWSER        = 2;
    private static final int WORKSPACE_BROWSER   = 3;
    private static final int HELP_BROWSER        = 4;
    private static final int PROFILER            = 5;
    private static final int PROJECT_EXPLORER    = 6;
    private static final int EDITOR              = 7;
    private static final int ARRAY_EDITOR        = 8;
    private static final int FIGURE              = 9;
    private static final int WEB_BROWSER         = 10;
    private static final int FILE_COMPARISON     = 11;
    /**
     * Upper bound for showSingleton and closeSingleton; it equals the number of singleton names,
     * so only IDs 0 to 6 reach sSingletonNames.
     */
    private static final int SINGLETON_COUNT     = 7;

    // IDs for the groups.
    private static final int EDITOR_GROUP               = 0;
    /**
     * Group IDs index sGroupNames and sGroupToClientName, which must keep the same order; for
     * example ARRAY_EDITOR_GROUP (3) maps to the client ID ARRAY_EDITOR (8).
     */
    private static final int FIGURES_GROUP              = 1;
    private static final int WEB_BROWSER_GROUP          = 2;
    private static final int ARRAY_EDITOR_GROUP         = 3;
    private static final int FILE_COMPARISONS_GROUP     = 4;

    // Mapping from group IDs to dockable client IDs.
    private static final int sGroupToClientName[] =
    {
        EDITOR,
        FIGURE,
        WEB_BROWSER,
        ARRAY_EDITOR,
        FILE_COMPARISON,
    };

    // Names of the singleton clients.
    private static final String sSingletonNames[] =
    {
        "Command Window",
        "Command History",
        "Current Directory",
        "Workspace",
        "Help",
        "Profiler",
        "Project Explorer",
    };

    // Names of the dockable client groups.
    private static final String sGroupNames[] =
    {
        "Editor",
        "Figures",
        "Web Browser",
        "Array Editor",
        "File Comparisons"
    };

    // Bundle for preferences.
    private static ResourceBundle sPrefRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    // Table maps component class names to indices in one or more of the other tables.
    private static final String sClassTable[] =
    {
        "com.mathworks.mde.cmdwin.CmdWin",
        "com.mathworks.mde.cmdhist.CmdHistoryWindow",
        "com.mathworks.mde.filebrowser.FileBrowser",
        "com.mathworks.mde.workspace.WorkspaceBrowser",
        "com.mathworks.mde.help.HelpBrowser",
        "com.mathworks.mde.profiler.Profiler",
        "com.mathworks.mde.projects.ProjectExplorer",
        "com.mathworks.mde.editor.EditorViewContainer",
        "com.mathworks.mde.array.ArrayEditor",
        "com.mathworks.hg.peer.FigurePeer",
        "com.mathworks.mde.webbrowser.WebBrowser",
        "com.mathworks.mde.difftool.FileDiffReport",
    };


    // Table of preference panel names (indexed by the class table).
    // Can contain null entries, in which case the preferences dialog
    // is shown at the first panel (the default).
    private static final String sPreferencePanelTitle[] =
    {
        sPrefRes.getString("area.commandwindow"),
        sPrefRes.getString("area.commandhistory"),
        sPrefRes.getString("area.currentdirectory"),
        sPrefRes.getString("area.workspace"),
        sPrefRes.getString("area.help"),
        null,
        null,
        sPrefRes.getString("area.editordebugger"),
        sPrefRes.getString("area.arrayeditor"),
        null,
        sPrefRes.getString("area.web"),
        null,
    };


    // Table of help page data indexed by the class table.  The help
    // page data contains:
    //   part[0] - menu item resource key suffix
    //   part[1] - map file name, or null if there is no help topic
    //   part[2] - help topic
    private static final String sHelpData[][] =
    {
        { "UsingCommandWindow",         "matlab_env",   "matlabenvironment_commands" },
        { "UsingCommandHistory",        "matlab_env",   "matlabenvironment_commandhistory" },
        { "UsingCurrentDirectory",      "matlab_env",   "matlabenvironment_filebrowser" },
        { "UsingWorkspace",             "matlab_env",   "matlabenvironment_workspacebrowser" },
        { "UsingHelp",                  "matlab_env",   "matlabenvironment_helpbrowser" },
        { "UsingProfiler",              "matlab_env",   "measuring_performance" },
        { "UsingProjectExplorer",       "matlab_env",   "matlabenvironment_projectexplorer" },
        { "UsingEditor",                "matlab_env",   "matlabenvironment_editordebugger" },
        { "UsingArrayEditor",           "matlab_env",   "matlabenvironment_arrayeditor" },
        { "UsingFigures",               null,           null },
        { "UsingWebBrowser",            null,           null },
        { "UsingFileComparisons",       null,           null },
    };

    /**
     * Addresses opened by the WebAction instances through the interpreter's web command with the
     * -browser option.
     */
    final static String WEB_STORE           = "http://www.vendor.example/pl_store";
    final static String WEB_SUPPORT         = "http://www.vendor.example/pl_support";
    final static String WEB_TRAINING        = "http://www.vendor.example/pl_training";
    final static String WEB_LOGIN           = "http://www.vendor.example/pl_accesslogin";
    final static String WEB_PASSCODES       = "http://www.vendor.example/pl_passcode";
    final static String WEB_TRIALS          = "http://www.vendor.example/pl_trials";
    final static String WEB_MATLAB_CENTRAL  = "http://www.vendor.example/pl_mlc";
    final static String WEB_FILE_EXCHANGE   = "http://www.vendor.example/pl_fileexchange";
    final static String WEB_NEWSREADER      = "http://www.vendor.example/pl_newsreader";
    final static String WEB_MATHWORKS       = "http://www.vendor.example/pl_homepage";
    final static String WEB_PRODUCTS        = "http://www.vendor.example/pl_products";
    final static String WEB_NEWSLETTERS     = "http://www.vendor.example/pl_newsletters";
    /**
     * Used in place of WEB_PRODUCTS by the products action when running the student version.
     */
    final static String WEB_STUDENT_PRODUCTS = "http://www.vendor.example/pl_studentversion";
    final static String WEB_STUDENT_FAQ = "http://www.vendor.example/pl_studentfaq";
    final static String WEB_STUDENT_CENTER = "http://www.vendor.example/pl_studentcenter";
    
    // Layout file information.
    private static final int DEFAULT_LAYOUT                 = 0;
    /**
     * Layout IDs passed to restoreLayout(int); DEFAULT_LAYOUT is handled here when projects are
     * enabled, and every other ID goes to the superclass.
     */
    private static final int COMMAND_ONLY_LAYOUT            = 1;
    private static final int COMMAND_AND_HISTORY_LAYOUT     = 2;

    /**
     * Constructor.
     */
    private MLDesktop()
    {
        // The student version prefixes the window name with a localized string, and getInitFile
        // also relies on the student flag to keep separate settings.
        super(Matlab.isStudentVersion() ? sMLRes.getString("StudentVersion") + " " + MATLAB : MATLAB, false);
        fDocumentContainment = 2;
        
        // Load the initial layout
        URL layoutUrl = MLDesktop.class.getResource("resources/InitialLayout.xml");
        
        // Any failure while opening or parsing the initial layout is caught below, so the desktop
        // is still constructed, without the groups and singletons that layout would have
        // registered.
        try {
            InputStream layout = layoutUrl.openStream();
            SimpleElement xmlLayout = parseLayout(layout);
            layout.close();
            // Groups are registered from the parsed layout before the singleton tools.
            addGroups(xmlLayout);
            addSingletons(xmlLayout);
            
        } catch (Exception e) {
            // The error goes to standard output because the desktop has no frame yet to show a
            // dialog.
            System.out.println(sRes.getString("error.ReadingConfigFile"));
        }
    }

    /**
     * @return Singleton instance.
     */
    public static synchronized MLDesktop getInstance()
    {
        // Lazy creation under the class lock, so concurrent callers get the same instance.
        if(sInstance == null)
            sInstance = new MLDesktop();
        return sInstance;
    }

    /**
     * Use to bypass creation of the MLDesktop if it hasn't been created yet.
     * @return the singleton instance, or null if it has not been created
     */
    public static synchronized MLDesktop getInstanceNoCreate() {
        // Unlike getInstance, this returns null until the desktop has been created and never
        // triggers construction.
        return sInstance;
    }

    /*
     * Ensure that the MLDesktop singleton is fully instantiated and initialized.
     */
    @Override
    public void initMainFrame(final boolean splash, final boolean restoreLayout, final boolean minimize)
    {
        // Returns once a frame exists, which stops both a repeated call and the nested
        // event-thread call below from rebuilding it.
        if(fMainFrame != null)
            return;

        // On the event thread this builds the frame; off it, the else branch moves that work to
        // the event thread, then shows frames, registers listeners and waits for the interpreter.
        if (SwingUtilities.isEventDispatchThread()) {
            // The Figures group is looked up before the frame is built so its key listener is in
            // place before any window can get focus.
            DTGroup figuresGroup = getGroup(sGroupNames[FIGURES_GROUP]);
            if (figuresGroup != null) {
                // Key presses in an empty Figures group are passed on to the Command Window.
                figuresGroup.addEmptyKeyListener(
                    new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent event) {
                            // Key events typed in an empty Figures group go to the Command
                            // Window's key handling.
                            CmdWinMLIF.processKeyFromC(event);
                        }
                    }
                );
            }
            // The main frame is shown later by the caller on the other thread.
            fAutoShowMain = false;
            // Builds the main frame through the superclass, which calls createMainFrame,
            // createMenuBar and createToolBar defined below.
            super.initMainFrame(splash,restoreLayout,minimize);

            // isProjectsEnabled returns false in this class, so the Project Explorer client from
            // the layout is removed here.
            if (!isProjectsEnabled())
                removeClient(sSingletonNames[PROJECT_EXPLORER]);

            // fMainFrame can still be null after the superclass call, in which case the Figures
            // cleanup and drop registration are skipped.
            if(fMainFrame != null) {
                // Close the Figures group if it is showing without any documents.
                if (figuresGroup != null && isGroupShowing(sGroupNames[FIGURES_GROUP]) && figuresGroup.getDocumentCount() == 0) {
                    closeGroup(sGroupNames[FIGURES_GROUP]);
                }
                // The main frame gets the shared drop listener; undocked groups get the same
                // listener in addGroup.
                fMainFrame.addDropTargetListener(getDropListener());
            }
        } else {
            // License checks run on the calling thread before the frame exists; OpenAction reads
            // the compiler result later to decide whether to add the deployment-project filter.
            fHasCompilerLicense = MLLicenseChecker.hasLicense("Compiler");
            fHasDCTLicense = MLLicenseChecker.hasLicense("Distrib_Computing_Toolbox");
            
            // Create the main frame on the event dispatch thread.
            if (!startedWithMainFrame() && PlatformInfo.isWindows()) {
                // Initializer runs initMainFrame again on the event thread, where the first branch
                // does the work; it passes splash as false because the splash screen is stopped on
                // this thread below.
                AWTUtilities.invokeAndWait(new Initializer(false, restoreLayout, minimize));
            } else {
                try {
                    // In this branch an Error thrown during the event-thread call is reported
                    // through reportStartupError; in the branch above it is not caught here.
                    AWTUtilities.invokeAndWait(new Initializer(false, restoreLayout, minimize));
                }
                catch (Error ex) {
                    reportStartupError(ex);
                }
            }

            // If there was a splash screen, kill it.
            if (splash) {
                // Stopping the splash screen only has an effect on Windows; see stopSplash.
                stopSplash();
            }

            // If no main frame was made, none of the later steps run: no frames are shown, no
            // execution listener is added and the interpreter is not pinged.
            if(fMainFrame == null)
                return;

            // Show all the frames.
            Runnable showFramesTask = new Runnable() {
                public void run() {
                    try {
                        // Frames are shown here, since fAutoShowMain was cleared before the frame
                        // was built.
                        showFrames();
                        // Ensure that the Command Window is selected.
                        showClientWithoutActivatingFrame(getDTClient(sSingletonNames[COMMAND_WINDOW]));
                    } catch (Exception e) {
                        reportStartupError(e);
                    }
                }
            };
            if (!startedWithMainFrame() && PlatformInfo.isWindows()) {
                // Same condition as the frame-creation step above; here the task is queued as a
                // synchronous event rather than posted with invokeAndWait.
                SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(showFramesTask));
            } else {
                try {
                    // Put it directly on the event queue so we can catch errors and shut down.
                    SwingUtilities.invokeAndWait(showFramesTask);
                } catch (InterruptedException e) {
                    // Do nothing.
                } catch (InvocationTargetException e) {
                    reportStartupError(e.getTargetException());
                }
            }

            // Resets the readiness flag and status before the listener is registered, so actions
            // created from now on start disabled until pingMatlab's reply arrives.
            fInitializationComplete = false;
            fMatlabStatus = MLExecutionEvent.InterpretedStatus.INITIALIZING;
            // Restores the Ready text for IDLE and re-arms fNeedToUpdateIdle, so the first idle
            // event after startup shows Ready and later ones show Idle.
            sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE,
                                  sMLRes.getString("status.Ready"));
            fNeedToUpdateIdle = true;
            // The cast picks the MLExecutionListener view of this object, so the interpreter's
            // status changes reach stateChanged.
            MLExecuteServices.addMLExecutionListener((MLExecutionListener) this);

            // Register the confirmation dialog preferences.
            ConfirmationDialogPrefsPanel.addDialogItem(sSingletonNames[COMMAND_WINDOW],
                                                       sMLRes.getString("message.ClearCWPref"),
                                                       CmdWinPrefs.getShowClearConfirmationPrefKey(),
                                                       true);
            // Adds the quit confirmation under EXIT_CONFIRM, the key QueryClose passes to its
            // dialog.
            ConfirmationDialogPrefsPanel.addDialogItem(sMLRes.getString("message.General"),
                                                       sMLRes.getString("message.QuitPref"),
                                                       EXIT_CONFIRM,
                                                       false);
            // Wait until MATLAB has initialized itself.
            pingMatlab();

        }
    }

    @Override
    protected File getInitFile(boolean create) {
        File retVal = null;
        // For the student version, fDTName is swapped only for the superclass call and restored
        // right after, so the init file name differs without changing the desktop's name
        // elsewhere.
        if (Matlab.isStudentVersion()) {
            String name = fDTName;
            fDTName = "StudentMATLAB"; // Initialize preferences differently for Student version.
            retVal = super.getInitFile(create);
            fDTName = name;
        } else {
            retVal = super.getInitFile(create);
        }
        return retVal;
    }

    // Display the stack trace and abort -- the Desktop hasn't finished
    // instantiating.
    private void reportStartupError(final Throwable t) {
        // With no display there is nothing to show; the error is neither printed nor reported, and
        // startup is not aborted here.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // The stack trace is printed at once on the calling thread; the dialog is posted to the
        // event queue.
        t.printStackTrace();
        EventQueue.invokeLater( new Runnable() {
            public void run() {
                StackTraceElement[] stackTrace = t.getStackTrace();
                String title = sRes.getString("error.ErrorStartingDesktop");

                // The message holds the throwable followed by its stack trace.
                Object[] message = new Object[stackTrace.length + 1];
                message[0] = t;
                for (int i =0; i < stackTrace.length; i++) {
                    message[i + 1] = stackTrace[i];
                }

                // The dialog has no parent because the main frame may not exist; its message is
                // one element per line, the throwable first and then each stack frame.
                MJOptionPane.showMessageDialog(null, message,
                                               title, JOptionPane.ERROR_MESSAGE);
                // Runs after the user dismisses the dialog; it exits the process only if the
                // desktop was requested at startup.
                abortMainFrameInit();
            }
        });
    }

    /**
     * Queues an empty evaluation; once MATLAB runs it, initialization has
     * completed and the actions that depend on MATLAB are enabled.
     */
    private void pingMatlab() {
        // The empty command is queued behind the interpreter's startup work, so the listener only
        // runs once that work has finished.
        fMatlab.eval("", new MatlabListener() {
            public void matlabEvent(MatlabEvent event) {
                // Once set, isMatlabReady returns true, so actions created after this point start
                // enabled; the ones created earlier are enabled one by one below.
                fInitializationComplete = true;
                // Each action field may still be null if its getter has not run yet; a later
                // getter builds the action already enabled.
                if (fPreferencesAction != null) {
                    fPreferencesAction.setEnabled(true);
                }
                if (fCheckForUpdatesAction != null) {
                    fCheckForUpdatesAction.setEnabled(true);
                }
                if (fStudentActivationAction != null) {
                    fStudentActivationAction.setEnabled(true);
                }
                if (fTermsOfUseAction != null) {
                    fTermsOfUseAction.setEnabled(true);
                }
                if (fPatentsAction != null) {
                    fPatentsAction.setEnabled(true);
                }
                if (fAboutAction != null) {
                    fAboutAction.setEnabled(true);
                }
                if (fProductHelpAction != null) {
                    fProductHelpAction.setEnabled(true);
                }
                if (fDesktopHelpAction != null) {
                    fDesktopHelpAction.setEnabled(true);
                }
                if (fDemosAction != null) {
                    fDemosAction.setEnabled(true);
                }
                // Starts loading the startup classes once the interpreter has replied.
                StartupClassLoader.loadAllClasses();
            }
        });
    }

    /**
     * Runs initMainFrame and reports any startup error.
     */
    class Initializer implements Runnable
    {
        /**
         * Arguments captured for the call to initMainFrame on the event thread.
         */
        boolean fSplash;
        boolean fRestoreLayout;
        boolean fMinimize;

        Initializer(boolean splash, boolean restoreLayout, boolean minimize)
        {
            fSplash = splash;
            fRestoreLayout = restoreLayout;
            fMinimize = minimize;
        }

        public void run()
        {
            try {
                // Setting the ErrorUponStartup system property to "true" throws a test exception,
                // which drives the startup error dialog path.
                if ("true".equals(System.getProperty("mathworks.ErrorUponStartup"))) {
                    throw new Exception("Test Exception");
                }
                // Re-enters initMainFrame on the event thread, where it takes the branch that
                // builds the frame.
                initMainFrame(fSplash, fRestoreLayout, fMinimize);
            } catch(Exception e) {
                // Covers Exceptions only; an Error propagates out of run to the invokeAndWait
                // caller.
                reportStartupError(e);
            }
        }
    }

    protected void abortMainFrameInit() {
        // If the desktop was requested at startup, the process stops with exit status 1; otherwise
        // the interpreter keeps running without a desktop.
        if (startedWithMainFrame()) {
            System.exit(1);
        }
    }

    boolean startedWithMainFrame() {
        // True when the desktop was requested at startup; this decides whether closing the desktop
        // exits MATLAB and whether a startup failure ends the process.
        return Support.wasLevelRequestedDesktop();
    }

    // The main frame is optional.
    protected boolean mustHaveMainFrame() {
        return false;
    }

    boolean hasCompilerLicense() {
        // Set in initMainFrame before the frame is built; false until then.
        return fHasCompilerLicense;
    }
    
    boolean hasDCTLicense() {
        return fHasDCTLicense;
    }
    
    /**
     * Set the flag indicating if focus is to be retained in the Editor.
     * @param value true if focus should stay in the Editor when a figure is shown.
     */
    public void setRetainEditorFocus(boolean value) {
        // Read by selectionPermitted; when true, a figure never takes the selection from a
        // selected Editor client.
        fRetainEditorFocus = value;        
    }
    
    public boolean isDockedMinMaxEnabled() {
        return true;
    }
    
    /**
     * Adds a client, but suppresses its selection when it would take the
     * focus away from a selected Editor (see selectionPermitted).
     */
    @Override
    public void addClient(Component comp,
                          String name,
                          boolean closeable,
                          DTLocation location,
                          boolean select,
                          DTClientListener listener)
    {
        // The component's current client is looked up so selectionPermitted can check its group;
        // if the map has no client for comp, null is passed and selection is allowed.
        if (select) {
            select = selectionPermitted((DTClient) fComponentToClientMap.get(comp), location);
        }
        super.addClient(comp, name, closeable, location, select, listener);

    }
    @Override
    public void showClient(Component comp, DTLocation location, boolean select) {
        if (select) {
            // Same check as in addClient, so showing a figure obeys the same Editor focus rule as
            // adding one.
            select = selectionPermitted((DTClient) fComponentToClientMap.get(comp), location);
        }
        super.showClient(comp, location, select);
    }

    /**
     * Returns true, except when this client is destined for the 'Figures' group while the currently
     * selected client is a member of the 'Editor' group, and either the user's preference retains the
     * Editor focus or the figure would be docked.
     * @param client Proposed Client
     * @param location Proposed Location or null for default.
     * @return true if the proposed client may be selected, and false otherwise. 
     */
    private boolean selectionPermitted(DTClient client, DTLocation location) {
        // Example: if an Editor client is selected and a figure arrives with fRetainEditorFocus
        // false and a docked location, this returns false; with an undocked location it returns
        // true.
        if (client != null && sGroupNames[FIGURES_GROUP].equals(client.getGroupName())) {
            // Only matters when the current selection belongs to the Editor group; any other
            // selection lets the figure be selected.
            DTClient selectedClient = getSelectedClient();
            if (selectedClient != null && sGroupNames[EDITOR_GROUP].equals(selectedClient.getGroupName())) {
                if (fRetainEditorFocus) {
                    return false;
                } else if (location != null) {
                    return !location.isDocked();
                } else {
                    // With no location given, shouldDock decides whether the figure would dock,
                    // and selection is refused if it would.
                    return !shouldDock(client);
                }
            }
        }
        // Clients outside the Figures group, or a null client, can always be selected.
        return true;
    }
    
    protected boolean ownsWindowRegistry() {
        return true;
    }

    /**
     * If the desktop was requested at startup, closing it exits MATLAB;
     * otherwise only the main frame is closed.
     */
    public void attemptClose()
    {
        // A desktop requested at startup closes by exiting MATLAB; otherwise only the main frame
        // is closed and the interpreter keeps running.
        if (startedWithMainFrame())
            attemptDesktopClose();
        else {
            attemptMainFrameClose();
        }
    }

    /**
     * Asks MATLAB to exit once it is ready.
     */
    private void attemptDesktopClose() {
        
        // The exit command is wrapped in a Runnable so it runs on the interpreter thread when the
        // interpreter is ready, rather than on the event thread.
        final Runnable doExit = new Runnable() {
            public void run()
            {
                final Object[] EXIT = { "exit" };
                try {
                    // Calls exit through builtin with zero outputs and console output, so the
                    // built-in exit runs even if another function named exit is on the path; any
                    // exception is ignored.
                    Matlab.mtFevalConsoleOutput("builtin",EXIT,0);
                } catch (Exception e) {
                    // Ignored.
                }
            }
        };

        Matlab.whenMatlabReady(doExit);
    }

    /**
     * Closers run on the MATLAB thread; the list is locked for every add and copy.
     */
    private List<DTWindowCloser> fMatlabThreadClosers;

    {
        // Instance initializer; like the field initializers it runs after the superclass
        // constructor and before the constructor body.
        fMatlabThreadClosers = new Vector<DTWindowCloser>();
    }

    /*
     * Create a snapshot copy of the collection of matlab thread closers.
     */
    private List<DTWindowCloser> getMatlabThreadClosers() {
        synchronized(fMatlabThreadClosers) {
            // Copying under the lock lets callers iterate without the lock while closers are still
            // being added.
            return new Vector<DTWindowCloser>(fMatlabThreadClosers);
        }
    }

    /**
     * Registers a DTWindowCloser that is consulted in canClose() and closed in close().
     * Can be called at any time.
     * @param c        closer to register
     */
    public void addMatlabThreadCloser(DTWindowCloser c) {
        synchronized(fMatlabThreadClosers) {
            // Closers are kept in registration order and are never removed here.
            fMatlabThreadClosers.add(c);
        }
    }

    /**
     * Asks all MATLAB thread closers and then the user (unless the
     * confirmation is turned off) whether MATLAB may close.
     */
    @Override
    public boolean canClose()
    {
        // The closer checks and the user prompt happen only when a main frame exists; without one
        // the decision is left to the superclass.
        if (hasMainFrame()) {

            // Check with all the MATLAB thread closers
            for (DTWindowCloser closer : getMatlabThreadClosers()) {
                // The first closer that refuses stops the close, before the user is asked.
                if (!closer.canClose())
                    return false;
            }

            // The dialog must run on the event thread; on any other thread this method posts it
            // and polls until it is answered.
            QueryClose qc = new QueryClose();
            if(SwingUtilities.isEventDispatchThread()) {
                qc.run();
            } else {
                // Show the dialog on the EDT and wait for it here.
                SwingUtilities.invokeLater(qc);

                while(!qc.isDone()) { // while dialog is open...
                    // Pumps pending events while waiting; if processPendingEvents returns true,
                    // the close is abandoned with false and the superclass check is skipped.
                    if(FactoryUtils.processPendingEvents()) {
                        return false;   // skip over call to super.canClose()
                    }

                    // call this to avoid stealing all the CPU from other threads
                    try {
                        // The 50 ms sleep keeps the polling loop from using a whole CPU while the
                        // dialog is open.
                        Thread.sleep(50);
                    } catch(InterruptedException e) { /* ignore */ }
                }
            }

            // Only an OK reply, which is also the reply when the confirmation is turned off,
            // passes the question on to the superclass.
            if (qc.getReply() == JOptionPane.OK_OPTION) {
                return super.canClose();
            } else {
                return false;
            }
        } else {
            return super.canClose();
        }
    }

    /*
     * Shows the quit confirmation dialog and records the reply,
     * so that another thread can wait for it.
     */ 
    private class QueryClose implements Runnable {
        /**
         * Starts as OK, so a reply read before the dialog returns counts as permission to close.
         */
        private int reply = JOptionPane.OK_OPTION;
        /**
         * Volatile because the event thread writes it while canClose polls it from another thread.
         */
        private volatile boolean done = false;
        public void run() {
            // An optional dialog stored under EXIT_CONFIRM, so the user can turn it off; OK is the
            // stored default answer.
            reply = Dialogs.showOptionalConfirmDialog(
                    fMainFrame,
                    sMLRes.getString("message.QuitMatlab"),
                    MATLAB,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    EXIT_CONFIRM,
                    JOptionPane.OK_OPTION,
                    false);
            done = true;
        }
        public boolean isDone() {
            return done;
        }
        public int getReply() {
            return reply;
        }
        
    }
    
    @Override
    public void close()
    {
        // The superclass closes first, then every MATLAB thread closer in registration order, and
        // the command history is saved last.
        super.close();
        for (DTWindowCloser c : getMatlabThreadClosers())
            c.close();
        MLCommandHistoryServices.save();
    }

    /**
     * Closes the main frame and stops listening for MATLAB execution events.
     */
    @Override
    public void closeMainFrame(boolean force) {
        // The execution listener is removed after the frame closes, since status text has nowhere
        // to go without a main frame.
        super.closeMainFrame(force);
        MLExecuteServices.removeMLExecutionListener((MLExecutionListener) this);
    }

    /**
     * Add any new group to the drop listener list.
     */
    @Override
    protected void addGroup(DTGroup group) {
        super.addGroup(group);
        // Every group added after construction shares the same drop listener as the main frame.
        group.addDropTargetListener(getDropListener());
    }

    /**
     * Restore the initial MATLAB layout.
     */
    public void setDefaultDesktop()
    {
        // Reloads the same initial layout file that the constructor reads, through restoreLayout.
        URL configURL = MLDesktop.class.getResource("resources/InitialLayout.xml");
        try {
            InputStream config = configURL.openStream();
            restoreLayout(config);
            config.close();
        } catch (IOException e) {
            // Only IOException is caught here, so a missing resource, whose URL is null, is not
            // handled by this block.
            System.out.println(sRes.getString("error.ReadingConfigFile"));
        }
    }
    
    /**
     * Writes the current desktop layout information to the provided stream.
     * @param out
     */
    public void saveLayout(OutputStream out, boolean compress) throws IOException {
        saveLayout(out, true, compress, false);
    }

    /**
     * Use the InputStream to drive a new desktop layout.
     * @param layoutFileStream
     * @throws IOException
     */
    @Override
    public boolean restoreLayout(InputStream layoutFileStream) throws IOException
    {
        return super.restoreLayout(layoutFileStream);
    }

    /**
     * Restore a particular MATLAB desktop layout.
     * @param layoutID
     */
    @Override
    protected void restoreLayout(int layoutID) {
        // Only the default layout with projects enabled loads a separate bundled file;
        // isProjectsEnabled returns false in this class, so the else branch is the one taken.
        if (layoutID == DEFAULT_LAYOUT && isProjectsEnabled()) {
            final URL defaultWithProjectsLayoutURL = MLDesktop.class.getResource("resources/DefaultWithProjectsLayout.xml");
            try {
                InputStream layout = defaultWithProjectsLayoutURL.openStream();
                restoreLayout(layout);
                layout.close();
            } catch (FileNotFoundException fnfe) {
                // A missing file and other read errors get different messages on the error stream;
                // the current layout is left as it was.
                getErrorReportingStream().println(sRes.getString("error.CantFindLayout") + " " + defaultWithProjectsLayoutURL.toString());
            } catch (IOException ioe) {
                getErrorReportingStream().println(sRes.getString("error.ReadingConfigFile"));                
            }
        } else {
            super.restoreLayout(layoutID);
            // After a superclass restore the Project Explorer client is removed again, since the
            // restored layout may have added it back.
            if (!isProjectsEnabled()) {
                removeClient(sSingletonNames[PROJECT_EXPLORER]);
            }
        }
    }

    /**
     * Override so that the default set of layouts are created on startup.
     */
    @Override
    protected DTLayoutLibrary getLayoutLibrary() {
        // Checked before the superclass call creates the library, so the factory layouts are added
        // only on the first call.
        boolean fillLibrary = (fLayoutLibrary == null);

        DTLayoutLibrary library = super.getLayoutLibrary();

        if (fillLibrary) {
            // Five factory layouts are added, each with a localized menu name and a bundled XML
            // resource.
            library.addFactoryLayout(sMLRes.getString("menuitem.Default"),
                                     MLDesktop.class.getResource("resources/DefaultLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.CommandWindowOnly"),
                                     MLDesktop.class.getResource("resources/CommandOnlyLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.HistoryAndCommand"),
                                     MLDesktop.class.getResource("resources/HistoryAndCommandLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.AllTabbed"),
                                     MLDesktop.class.getResource("resources/AllTabbedLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.AllButCommandMinimized"),
                                     MLDesktop.class.getResource("resources/AllButCommandMinimizedLayout.xml"));
        }
        return library;
    }

    /**
     * Kill the initial MATLAB splash screen.
     */
    protected void stopSplash()
    {
        // The native splash screen is only killed on Windows; on other platforms this does
        // nothing.
        if (PlatformInfo.isWindows()) {
            NativeMatlab.nativeKillSplashScreen();
        }
    }

    /**
     * Creates and returns the DTFrame for MATLAB, in particular,
     *      an MLMainFrame
     *      @return new MLMainFrame
     */
    protected DTMultipleClientFrame createMainFrame() {
        // The flag is true only while the frame is being constructed, so actions created by the
        // menus and toolbars during construction see isMatlabReady as false and start disabled.
        fIsCreatingMainFrame = true;
        String title = getTitle();
        MLMainFrame mlmf = new MLMainFrame(this,title);
        fIsCreatingMainFrame = false;
        return mlmf;
    }

    /**
     * Creates the title
     * @return the desktop name, followed by the MATLAB version unless disabled
     */
    private String getTitle() {
        // Append the version to the title unless the enable property is "false";
        // the title is just the desktop name if the version can't be read.
        String title = fDTName;
        // The version is appended unless the VersionOnTitle.enable system property is "false",
        // case ignored; any error while reading it leaves just the desktop name.
        if(!"false".equalsIgnoreCase(System.getProperty("mathworks.VersionOnTitle.enable"))) {
            try {
                StringBuffer version = new StringBuffer(NativeMatlab.GetMatlabVersion());
                // Strip the fourth version component up to the next white space.
                int i = 0;
                int dotCount = 0;
                // Stops just past the third dot, or at the end of a version with fewer than three
                // dots, which is left unchanged.
                for(; i < version.length() && dotCount < 3; i++)
                    if(version.charAt(i) == '.')
                        dotCount++;
                if(dotCount == 3) {
                    i--;
                    int j = i + 1;
                    while(j < version.length() && !Character.isWhitespace(version.charAt(j)))
                        j++;
                    version.delete(i,j);
                }
                // Two spaces separate the desktop name from the shortened version.
                title = fDTName + "  " + version.toString();
            } catch(Exception e) {
                title = fDTName;
            }
        } 
        return title;
    }
    
    /**
     * Creates and returns the DTMultipleClientFrame for
     * an undocked MATLAB group, in particular
     * an MLMultipleClientFrame
     *      @param group    DTGroup associated with the frame
     *      @return MJFrame for the new group
     */
    @Override
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group)
    {
        // Undocked groups get a frame with the group's title and icon; the last argument is passed
        // as false.
        return new MLMultipleClientFrame(this, group.getTitle(),
            group.getIcon(), group, false);
    }

    /**
     * Creates and returns the DTMenuBar.
     */
    protected DTMenuBar createMenuBar(DTFrame frame,
                                      DTClient client,
                                      DTGroup group)
    {
        // The menu bar receives the desktop, its frame and the current client and group, so it can
        // build menus for that context.
        return new MLMenuBar(this, frame, client, group);
    }

    /**
     * Creates and returns the DTToolBar.
     */
    protected DTToolBar createToolBar(DTFrame frame)
    {
        return new MLToolBar(this, frame);
    }

    /*
     * Implement MLExecutionListener interface.
     */
    private doMatlabStatus fDoMatlabStatus = new doMatlabStatus();

    public void stateChanged(ChangeEvent event)
    {
        // Execution events always carry an MLExecutionEvent, so the cast gets the interpreted
        // status.
        MLExecutionEvent.InterpretedStatus status= ((MLExecutionEvent) event).getInterpretedStatus();

        // BANG events are ignored and change neither the stored status nor the idle text.
        if(status == MLExecutionEvent.InterpretedStatus.BANG)
            return;

        // Only a change of state posts an update, so repeated events with the same state do not
        // redraw the status bar.
        if(status != fMatlabStatus)
        {
            fMatlabStatus = status;
            // States without text in sMatlabStatusText are recorded but never shown.
            if(sMatlabStatusText.get(fMatlabStatus) != null)
            {
                EventQueue.invokeLater(fDoMatlabStatus);
            }
        }

        // The first IDLE event after startup switches the IDLE text to Idle; this runs after the
        // status update posted just above, so that first idle is still shown as Ready.
        if(fNeedToUpdateIdle && status == MLExecutionEvent.InterpretedStatus.IDLE)
        {
            fNeedToUpdateIdle = false;
            EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE,
                        sMLRes.getString("status.Idle"));}});
        }
    }

    // Shows the text for the current MATLAB status; run on the event queue.
    private class doMatlabStatus implements Runnable
    {
        public void run()
        {
            // Runs on the event thread, so the map read and status-bar update are made there.
            setMatlabMessage(sMatlabStatusText.get(fMatlabStatus));
        }
    }

    public void setMatlabMessage(String msg)
    {
        // Status text is dropped while there is no main frame; the cast relies on createMainFrame
        // always returning an MLMainFrame.
        if(fMainFrame != null)
        {
            ((MLMainFrame)fMainFrame).setMatlabStatusText(msg);
        }
    }

    /*
     * Client display methods.
     */

    /** Shows the MATLAB command window. */
    public void showCommandWindow()
    { showSingleton(COMMAND_WINDOW); }

    /** Shows the MATLAB command history. */
    public void showCommandHistory()
    { showSingleton(COMMAND_HISTORY); }

    /** Shows the MATLAB file browser. */
    public void showFileBrowser()
    { showSingleton(FILE_BROWSER); }

    /** Shows the MATLAB project explorer. */
    public void showProjectExplorer()
    { showSingleton(PROJECT_EXPLORER); }    
    
    /** Shows the MATLAB workspace browser. */
    public void showWorkspaceBrowser()
    { showSingleton(WORKSPACE_BROWSER); }

    /** Shows the MATLAB help browser. */
    public void showHelpBrowser()
    { showSingleton(HELP_BROWSER); }

    /** Shows the MATLAB profiler. */
    public void showProfiler()
    { showSingleton(PROFILER); }
    
    /** Closes the MATLAB command window if it is visible. */
    public void closeCommandWindow()
    {closeSingleton(COMMAND_WINDOW); }

    /** Closes the MATLAB command history if it is visible. */
    public void closeCommandHistory()
    {closeSingleton(COMMAND_HISTORY); }

    /** Closes the MATLAB file browser if it is visible. */
    public void closeFileBrowser()
    {closeSingleton(FILE_BROWSER); }

    /** Closes the MATLAB project explorer if it is visible. */
    public void closeProjectExplorer()
    {closeSingleton(PROJECT_EXPLORER); }
    
    /** Closes the MATLAB workspace browser if it is visible. */
    public void closeWorkspaceBrowser()
    {closeSingleton(WORKSPACE_BROWSER); }

    /** Closes the MATLAB help browser if it is visible. */
    public void closeHelpBrowser()
    {closeSingleton(HELP_BROWSER); }

    /** Closes the MATLAB profiler if it is visible. */
    public void closeProfiler()
    {closeSingleton(PROFILER); }

    /** Helper for showing a singleton.
     * @param id
     */
    private void showSingleton(int id)
    {
        // IDs outside 0 to SINGLETON_COUNT - 1, such as EDITOR, are ignored.
        if(id >= 0 && id < SINGLETON_COUNT)
            showClient(sSingletonNames[id]);
    }

    /**
     * Helper for closing a singleton.
     * @param id
     */
    private void closeSingleton(int id)
    {
        // Uses the same bounds as showSingleton, so group client IDs are ignored here too.
        if(id >= 0 && id < SINGLETON_COUNT)
            closeClient(sSingletonNames[id]);
    }

    /*
     * Other display methods.
     */

    /**
     * Restores the default layout.
     */
    public void setDefaultLayout()
    { restoreLayout(DEFAULT_LAYOUT); }

    /**
     * Restores the layout with only the command window.
     */
    public void setCommandOnlyLayout()
    { restoreLayout(COMMAND_ONLY_LAYOUT); }

    /**
     * Restores the layout with the command window and the command history.
     */
    public void setCommandAndHistoryLayout()
    { restoreLayout(COMMAND_AND_HISTORY_LAYOUT); }

    /**
     * Returns the native window handle of the frame holding the Command Window.
     *
     * @return HWND value, or 0 if there is no such frame
     */
    public static long getCommandWindowHWND()
    {
        // getInstance creates the desktop if it does not exist yet; if the Command Window is in no
        // frame, 0 is returned.
        MJFrame f = MJFrame.getFrame(getInstance().getClient(sSingletonNames[COMMAND_WINDOW] ));

        long cmdWinHWND = (f != null) ? f.getHWnd() : 0L;
        return cmdWinHWND;
    }

    /**
     * @param className
     * @return index of the class name in the class table, or -1
     */
    private int getClassIndex(String className)
    {
        // Linear search; idx ends equal to the table length when nothing matches.
        int idx;

        for(idx = 0; idx < sClassTable.length; ++idx)
            if(className.equals(sClassTable[idx]))
                break;

        // Example: the editor container class name is at position 7, so 7 is returned and used for
        // sPreferencePanelTitle and sHelpData; an unknown name gives -1.
        return idx < sClassTable.length ? idx : -1;
    }
    
    public DropTargetListener getDropListener() {
        // Created on first use and shared by the main frame and every group.
        if (fDropListener == null) {
            fDropListener = new MatlabDropTargetListener(fMatlab);
        }
        return fDropListener;
    }

    /**
     * Return boolean value indicating if debugging menu should be included in the partial menubar
     * for the undocked client.
     * @param client
     * @return false for the Help browser, true otherwise.
     */
    boolean includeDebugMenuWhenUndocked(DTClient client) {
        // Compares client instances, so only the Help browser's own client leaves out the debug
        // menu.
        return (client != getDTClient(sSingletonNames[HELP_BROWSER]));
    }

    private boolean isMatlabReady() {
        // Must be called on the event thread.
        assert EventQueue.isDispatchThread();
        // True before any frame exists or is being built, which is the case when actions are made
        // without a desktop; after that only the reply from pingMatlab makes it true.
        return (!hasMainFrame() && !fIsCreatingMainFrame) || fInitializationComplete;
    }

    boolean isProjectsEnabled() {
        // Fixed to false in this class, so project-related clients and layouts are removed or
        // skipped.
        return false;
    }

    Action getNewMFileAction() {
        // Each action is created on first request and cached, so menus and toolbars that ask for
        // it share one instance and its enabled state.
        if (fNewMFileAction == null) {
            fNewMFileAction = new NewMFileAction();
        }
        return fNewMFileAction;
    }

    Action getNewProjectActionForNewMenu() {
        if (fNewProjectNewAction == null) {
            // Built with the menu item key for the New menu; the Project menu uses the action that
            // ProjectExplorer supplies instead.
            fNewProjectNewAction = new NewProjectAction("menuitem.Project");
        }
        return fNewProjectNewAction;
    }

    Action getNewProjectActionForProjectMenu() {
        // Project menu actions are supplied by ProjectExplorer and are not cached in this class.
        return ProjectExplorer.getNewProjectAction();
    }

    Action getCloseProjectAction() {
        return ProjectExplorer.getCloseProjectAction();
    }

    Action getProjectSaveAsAction() {
        return ProjectExplorer.getSaveAsAction();
    }

    Action getSaveProjectAction() {
        return ProjectExplorer.getSaveProjectAction();
    }

    Action getProjectNewMFileAction() {
        return ProjectExplorer.getNewMFileAction();
    }

    Action getProjectNewModelAction() {
        return ProjectExplorer.getNewModelAction();
    }

    Action getProjectAddFolderAction() {
        return ProjectExplorer.getAddFolderAction();
    }
    Action getProjectSettingsAction() {
        return ProjectExplorer.getProjectSettingsAction();
    }

    Action getNewFigureAction() {
        if (fNewFigureAction == null) {
            fNewFigureAction = new NewFigureAction();
        }
        return fNewFigureAction;
    }

    public Action getNewVariableAction() {
        if (fNewVariableAction == null) {
            fNewVariableAction = new NewVariableAction();
        }
        return fNewVariableAction;
    }

    Action getNewModelAction() {
        if (fNewModelAction == null) {
            fNewModelAction = new NewModelAction();
        }
        return fNewModelAction;
    }

    Action getNewGUIAction() {
        if (fNewGUIAction == null) {
            fNewGUIAction = new NewGUIAction();
        }
        return fNewGUIAction;
    }

    Action getOpenAction() {
        if (fOpenAction == null) {
            fOpenAction = new OpenAction();
        }
        return fOpenAction;
    }

    Action getOpenProjectAction() {
        return ProjectExplorer.getOpenAction();
    }
    
    Action getCloseDesktopAction() {
        if (fCloseDesktopAction == null) {
            fCloseDesktopAction = new CloseDesktopAction();
        }
        return fCloseDesktopAction;
    }

    Action getImportAction() {
        if (fImportAction == null) {
            fImportAction = new ImportAction();
        }
        return fImportAction;
    }

    public Action getSaveWorkspaceAction() {
        if (fSaveWorkspaceAction == null) {
            fSaveWorkspaceAction = new SaveWorkspaceAction();
        }
        return fSaveWorkspaceAction;
    }

    Action getSetPathAction() {
        if (fSetPathAction == null) {
            fSetPathAction = new SetPathAction();
        }
        return fSetPathAction;
    }

    Action getPreferencesAction() {
        if (fPreferencesAction == null) {
            fPreferencesAction = new PreferencesAction();
        }
        return fPreferencesAction;
    }
    
    Action getQuitAction() {
        if (fQuitAction == null) {
            fQuitAction = new QuitAction();
        }
        return fQuitAction;
    }

    Action getPasteSpecialAction() {
        if (fPasteSpecialAction == null) {
            fPasteSpecialAction = new PasteSpecialAction();
        }
        return fPasteSpecialAction;
    }

    Action getFindFilesAction() {
        if (fFindFilesAction == null) {
            fFindFilesAction = new FindFilesAction();
        }
        return fFindFilesAction;
    }

    Action getFindFilesProjectAction() {
        return ProjectExplorer.getFindInProjectAction();
    }

    Action getRunProjectMainAction() {
        return ProjectExplorer.getRunMainAction();
    }

    public Action getClearCommandAction() {
        if (fClearCommandAction == null) {
            fClearCommandAction = new ClearCommandAction();
        }
        return fClearCommandAction;
    }

    public Action getClearHistoryAction() {
        if (fClearHistoryAction == null) {
            fClearHistoryAction = new ClearHistoryAction();
        }
        return fClearHistoryAction;
    }

    public Action getClearWorkspaceAction() {
        if (fClearWorkspaceAction == null) {
            fClearWorkspaceAction = new ClearWorkspaceAction();
        }
        return fClearWorkspaceAction;
    }

    Action getVisitWebSiteAction() {
        if (fVisitWebSiteAction == null) {
            // Each web action takes a resource key suffix, which also serves as its component
            // name, a URL and a menu merge tag.
            fVisitWebSiteAction = new WebAction("TheMathWorksWebSite",
                    WEB_MATHWORKS, MLMenuMergeTag.WEB_SITE);
        }
        return fVisitWebSiteAction;
    }

    Action getVisitMatlabCentralAction() {
        if (fVisitMatlabCentralAction == null) {
            fVisitMatlabCentralAction = new WebAction("MATLABCentral",
                    WEB_MATLAB_CENTRAL, MLMenuMergeTag.MATLAB_CENTRAL);
        }
        return fVisitMatlabCentralAction;
    }

    Action getVisitFileExchangeAction() {
        if (fVisitFileExchangeAction == null) {
            fVisitFileExchangeAction = new WebAction("MATLABFileExchange",
                    WEB_FILE_EXCHANGE, MLMenuMergeTag.FILE_EXCHANGE);
        }
        return fVisitFileExchangeAction;
    }

    Action getVisitNewsGroupsAction() {
        if (fVisitNewsGroupsAction == null) {
            fVisitNewsGroupsAction = new WebAction("MATLABNewsgroupAccess",
                    WEB_NEWSREADER, MLMenuMergeTag.NEWS_GROUPS);
        }
        return fVisitNewsGroupsAction;
    }

    Action getVisitNewslettersAction() {
        if (fVisitNewslettersAction == null) {
            fVisitNewslettersAction = new WebAction("Newsletters",
                    WEB_NEWSLETTERS, MLMenuMergeTag.NEWSLETTERS);
        }
        return fVisitNewslettersAction;
    }

    Action getVisitNewProductsAction() {
        if (fVisitNewProductsAction == null) {
            // Student versions link to the student products page but keep the same menu label and
            // tag.
            fVisitNewProductsAction = new WebAction("Products",
                    Matlab.isStudentVersion() ? WEB_STUDENT_PRODUCTS : WEB_PRODUCTS,
                    MLMenuMergeTag.PRODUCTS);
        }
        return fVisitNewProductsAction;
    }

    Action getVisitLoginAction() {
        if (fVisitLoginAction == null) {
            // Only the label differs for the student version; the login URL is the same.
            fVisitLoginAction = new WebAction(Matlab.isStudentVersion() ? "StudentLogin" : "Login",
                    WEB_LOGIN, MLMenuMergeTag.ACCOUNT);
        }
        return fVisitLoginAction;
    }

    Action getVisitPasscodesAction() {
        if (fVisitPasscodesAction == null) {
            // Passcodes, Trials and the login action share the ACCOUNT merge tag.
            fVisitPasscodesAction = new WebAction("Passcodes",
                    WEB_PASSCODES, MLMenuMergeTag.ACCOUNT);
        }
        return fVisitPasscodesAction;
    }

    Action getVisitTrialsAction() {
        if (fVisitTrialsAction == null) {
            fVisitTrialsAction = new WebAction("Trials",
                    WEB_TRIALS, MLMenuMergeTag.ACCOUNT);
        }
        return fVisitTrialsAction;
    }

    Action getVisitStudentFAQAction() {
        if (fVisitStudentFAQAction == null) {
            fVisitStudentFAQAction = new WebAction("StudentFAQ",
                    WEB_STUDENT_FAQ, MLMenuMergeTag.STUDENT_FAQ);
        }
        return fVisitStudentFAQAction;
    }

    Action getVisitStudentCenterAction() {
        if (fVisitStudentCenterAction == null) {
            fVisitStudentCenterAction = new WebAction("StudentCenter",
                    WEB_STUDENT_CENTER, MLMenuMergeTag.STUDENT_CENTER);
        }
        return fVisitStudentCenterAction;
    }

    Action getVisitStoreAction() {
        if (fVisitStoreAction == null) {
            fVisitStoreAction = new WebAction("WebStore",
                    WEB_STORE, MLMenuMergeTag.WEB_STORE);
        }
        return fVisitStoreAction;
    }

    Action getVisitTechSupportAction() {
        if (fVisitTechSupportAction == null) {
            fVisitTechSupportAction = new WebAction("Support",
                    WEB_SUPPORT, MLMenuMergeTag.SUPPORT);
        }
        return fVisitTechSupportAction;
    }

    Action getVisitTrainingAction() {
        if (fVisitTrainingAction == null) {
            fVisitTrainingAction = new WebAction("Training",
                    WEB_TRAINING, MLMenuMergeTag.TRAINING);
        }
        return fVisitTrainingAction;
    }

    Action getProductHelpAction() {
        if (fProductHelpAction == null) {
            // No toolbox or product name is given, so the label is the plain resource string and
            // the product page shown is for a null product name.
            fProductHelpAction = new HelpProductPageAction("ProductHelp", null, null,
                    MLMenuMergeTag.PRODUCT_HELP);
            KeyStroke shortcut = null;
            if (PlatformInfo.isMacintosh()) {
                // On the Macintosh the shortcut is Shift plus the menu shortcut key plus the slash
                // key; elsewhere it is F1 with no modifier.
                shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH,
                        KeyEvent.SHIFT_MASK | MJAbstractAction.MENU_SHORTCUT_KEY_MASK);
            } else {
                shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
            }
            fProductHelpAction.putValue(MJAbstractAction.ACCELERATOR_KEY, shortcut);
        }
        return fProductHelpAction;
    }

    Action getDesktopHelpAction() {
        if (fDesktopHelpAction == null) {
            // Passes true so the action starts disabled until pingMatlab reports that the
            // interpreter has replied.
            fDesktopHelpAction = new HelpTopicAction(
                    "UsingtheDesktop",
                    "matlab_env",
                    "matlabenvironment_desktop",
                    MLMenuMergeTag.DESKTOP_HELP, true);
        }
        return fDesktopHelpAction;
    }

    Action getComponentHelpAction(DTClient client) {
        // Returns null when there is no client, no component, or no help topic for that
        // component's class.
        if (client == null) {
            return null;
        }

        Action helpAction = null;
        Component component = client.getComponent();

        if (component != null) {
            String className = client.getComponentClassName();
            // Cached by component class name, so all clients of one class share a single help
            // action.
            helpAction = (Action)fComponentHelpActionTable.get(className);

            // Help actions are created once per component class and cached.
            if (helpAction == null) {
                int index = getClassIndex(className);
                // Classes not in sClassTable, or with a null map file such as Figures, Web Browser
                // and File Comparisons, get no action, and nothing is cached for them.
                if ((index != -1) && (sHelpData[index][1] != null)) {
                    helpAction = new HelpTopicAction(sHelpData[index][0],
                            sHelpData[index][1],
                            sHelpData[index][2],
                            MLMenuMergeTag.COMPONENT_HELP,
                            false);
                    // The action is built with whenReady false, so it is enabled at once whatever
                    // the interpreter's state.
                    fComponentHelpActionTable.put(className, helpAction);
                }
            }
        }
        return helpAction;
    }

    Action getCheckForUpdatesAction() {
        if (fCheckForUpdatesAction == null) {
            fCheckForUpdatesAction = new CheckForUpdatesAction();
        }
        return fCheckForUpdatesAction;
    }

    Action getDemosAction() {
        if (fDemosAction == null) {
            fDemosAction = new DemosAction("Demos", MLMenuMergeTag.DEMOS);
        }
        return fDemosAction;
    }

    Action getStudentActivationAction() {
        if (fStudentActivationAction == null) {
            fStudentActivationAction = new StudentActivationAction();
        }
        return fStudentActivationAction;
    }

    Action getTermsOfUseAction() {
        if (fTermsOfUseAction == null) {
            fTermsOfUseAction = new TermsOfUseAction();
        }
        return fTermsOfUseAction;
    }
    
    Action getPatentsAction() {
        if (fPatentsAction == null) {
            fPatentsAction = new PatentsAction();
        }
        return fPatentsAction;
    }

    Action getAboutAction() {
        if (fAboutAction == null) {
            fAboutAction = new AboutAction();
        }
        return fAboutAction;
    }

    Action getShowHelpAction() {
        if (fShowHelpAction == null) {
            fShowHelpAction = new ShowHelpAction();
        }
        return fShowHelpAction;
    }

    Action getLaunchSimulinkAction() {
        if (fLaunchSimulinkAction == null) {
            fLaunchSimulinkAction = new LaunchSimulinkAction();
        }
        return fLaunchSimulinkAction;
    }

    Action getLaunchGuideAction() {
        if (fLaunchGuideAction == null) {
            fLaunchGuideAction = new LaunchGuideAction();
        }
        return fLaunchGuideAction;
    }

    Action getLaunchProfilerAction() {
        if (fLaunchProfilerAction == null) {
            fLaunchProfilerAction = new LaunchProfilerAction();
        }
        return fLaunchProfilerAction;
    }

    /*
     * Action classes.
     */
    class NewMFileAction extends AbstractNewAction {
        NewMFileAction() {
            // The menu shortcut key plus N creates a new M-file by running edit on the console.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, MENU_SHORTCUT_KEY_MASK));
            setName(sMLRes.getString("menuitem.Mfile"));
            setComponentName("Mfile");
            setTip(sMLRes.getString("toolbar.NewMFile"));
            MLMenuMergeTag.NEW_MFILE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("edit");
        }
    }

    class NewProjectAction extends MJAbstractAction {
        NewProjectAction(String menuItem) {
            // The label key is passed in by the caller, so the same class can serve different
            // menus.
            super(sMLRes.getString(menuItem));
            setComponentName("Project");
            MLMenuMergeTag.NEW_PROJECT.setTag(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            ProjectViewUtils.createNewProject();
        }
    }
    
    class CloseProjectAction extends MJAbstractAction {
        CloseProjectAction() {
            super(sMLRes.getString("menuitem.CloseProject"));
            setComponentName("CloseProject");
            MLMenuMergeTag.CLOSE_PROJECT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Closes the current project, passing null as the argument.
            ProjectController.closeCurrentProject(null);
        }
    }
    
    class NewFigureAction extends MJAbstractAction {
        NewFigureAction() {
            super(sMLRes.getString("menuitem.Figure"));
            setComponentName("Figure");
            MLMenuMergeTag.NEW_FIGURE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("figure");
        }
    }

    class NewVariableAction extends MJAbstractAction {
        NewVariableAction() {
            setName(sMLRes.getString("menuitem.Variable"));
            setComponentName("Variable");
            MLMenuMergeTag.NEW_VARIABLE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The variable is created first, then the Workspace browser is shown.
            WorkspaceCommands.createVariable();
            showWorkspaceBrowser();
        }
    }

    class NewModelAction extends MJAbstractAction {
        NewModelAction() {
            super(sMLRes.getString("menuitem.Model"));
            setComponentName("Model");
            MLMenuMergeTag.NEW_MODEL.setTag(this);
            // Enabled only if Matlab.isSimulinkAvailable() reports true when the action is
            // created; it is not checked again later.
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            // Creates a new model and opens it in one console command.
            fMatlab.evalConsoleOutput("open_system(new_system);");
        }
    }

    class NewGUIAction extends MJAbstractAction {
        NewGUIAction() {
            super(sMLRes.getString("menuitem.GUI"));
            setComponentName("GUI");
            MLMenuMergeTag.NEW_GUI.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("guide");
        }
    }

    class OpenAction extends AbstractOpenAction implements ChangeListener {
        /**
         * Kept in a field because stateChanged reads the chooser's state and selection after the
         * dialog reports back.
         */
        MJFileChooserPerPlatform fChooser;

        OpenAction() {
            setTip(sMLRes.getString("toolbar.OpenFile"));
            MLMenuMergeTag.OPEN.setTag(this);
        }

        public void actionPerformed(ActionEvent evt) {
            // A new chooser is made on each use, starting in the interpreter's current directory,
            // allowing several files and accepting only existing ones.
            fChooser = new MJFileChooserPerPlatform(new File(MatlabPath.getCWD()));
            fChooser.setMultiSelectionEnabled(true);
            fChooser.setFileMustExist(true);

            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getFigFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRptFileFilter());
            // The deployment-project filter is offered only when the compiler license was found at
            // startup.
            if (hasCompilerLicense()) {
                fChooser.addChoosableFileFilter(FileExtensionFilter.getDeploymentProjectFilter());
            }
            // The dialog is owned by the frame that sent the event; this action is passed as the
            // change listener, and the selection is handled in stateChanged.
            fChooser.showOpenDialog(getFrame(evt), this);
        }

        public void stateChanged(ChangeEvent e) {
            // State 0: the user approved the selection.
            if(fChooser.getState() == 0) {
                File[] selectedFiles = fChooser.getSelectedFiles();
                // Each selected file gets its own uiopen console command, in the order the chooser
                // returns them, with the path passed through StringUtils.quoteSingleQuotes.
                for(int i = 0; i != selectedFiles.length; ++i) {
                    fMatlab.evalConsoleOutput("uiopen('" + StringUtils.quoteSingleQuotes(selectedFiles[i].toString()) + "', true);");
                }
            }
        }
    }

    class CloseDesktopAction extends MJAbstractAction {
        CloseDesktopAction() {
            super(sMLRes.getString("menuitem.CloseDesktop"));
            setComponentName("CloseDesktop");
        }

        public void actionPerformed(ActionEvent e) {
            // Closes only the main frame, unlike QuitAction, which asks the interpreter to exit.
            attemptMainFrameClose();
        }
    }

    class ImportAction extends MJAbstractAction {
        ImportAction() {
            super(sMLRes.getString("menuitem.ImportData"));
            setComponentName("ImportData");
            MLMenuMergeTag.IMPORT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The import dialog is owned by the frame that sent the event.
            WorkspaceCommands.importDataWithDialog(getFrame(e));
        }
    }

    /**
     * Static because it uses no instance state, only workspace commands and the event's frame.
     */
    static class SaveWorkspaceAction extends MJAbstractAction {
        SaveWorkspaceAction() {
            super(sMLRes.getString("menuitem.SaveWorkspaceAs"));
            setComponentName("SaveWorkspaceAs");
            // The menu shortcut key plus S saves all workspace variables through a dialog.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_SHORTCUT_KEY_MASK));
            MLMenuMergeTag.SAVE_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getFrame(e));
        }
    }

    class SetPathAction extends MJAbstractAction {
        SetPathAction() {
            super(sMLRes.getString("menuitem.SetPath"));
            setComponentName("SetPath");
            MLMenuMergeTag.SET_PATH.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Opens the path tool through the console.
            fMatlab.evalConsoleOutput("pathtool;");
        }
    }

    class PreferencesAction extends MJAbstractAction {
        PreferencesAction() {
            super(sMLRes.getString("menuitem.Preferences"));
            setComponentName("Preferences");
            MLMenuMergeTag.PREFERENCES.setTag(this);
            // Starts disabled until the interpreter has replied, unless no frame exists yet.
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            String className2;
            String tabName = null;

            // Picks the preference panel for whatever has focus: the selected client if any,
            // otherwise the selected group.
            DTClient client = getSelectedClient();
            if (client == null) {
                // Start at the group, if one is selected.
                className2 = getSelectedGroup();
                // Example: with the Array Editor group selected, i is 3, which maps to client ID 8
                // and the array editor panel; the Figures group maps to ID 9, whose entry is null,
                // so the dialog opens at its default panel.
                for (int i = 0; className2 != null && i < sGroupNames.length; i++) {
                    if (sGroupNames[i].equals(className2)) {
                        tabName = sPreferencePanelTitle[sGroupToClientName[i]];
                        break;
                    }
                }
            } else {
                // Start at the corresponding client.
                className2 = client.getComponentClassName();
                if (className2 != null) {
                    int i = getClassIndex(className2);
                    // A known client class selects its panel directly; a class not in sClassTable
                    // leaves tabName null.
                    if (i != -1) {
                        tabName = sPreferencePanelTitle[i];
                    }
                }
            }
            if (tabName == null) {
                MLPrefsDialogServices.showPrefsDialog();
            } else {
                MLPrefsDialogServices.showPrefsDialog(tabName);
            }
        }

    }

    class QuitAction extends MJAbstractAction {
        QuitAction() {
            super(sMLRes.getString("menuitem.ExitMATLAB"));
            setComponentName("ExitMATLAB");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, MENU_SHORTCUT_KEY_MASK));
            MLMenuMergeTag.EXIT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Quitting always goes through the interpreter's exit, even when the desktop was not
            // requested at startup.
            attemptDesktopClose();
        }
    }

    class PasteSpecialAction extends MJAbstractAction {
        PasteSpecialAction() {
            super(sMLRes.getString("menuitem.PasteSpecial"));
            setComponentName("PasteSpecial");
            MLMenuMergeTag.PASTE_SPECIAL.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Runs the import tool in paste-special mode on the console.
            fMatlab.evalConsoleOutput("uiimport('-pastespecial')");
        }
    }

    class FindFilesAction extends MJAbstractAction {
        FindFilesAction() {
            super(sMLRes.getString("menuitem.FindFiles"));
            setComponentName("FindFiles");
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            Frame owningFrame = getFrame(e);
            // The wait cursor covers the synchronous FindFiles.invoke call and is cleared after it
            // returns.
            GlobalCursor.setWait(owningFrame);
            FindFiles.invoke();
            GlobalCursor.clear(owningFrame);
        }
    }

    class ClearCommandAction extends MJAbstractAction {
        ClearCommandAction() {
            super(sMLRes.getString("menuitem.ClearCommandWindow"));
            setComponentName("ClearCommandWindow");
            MLMenuMergeTag.CLEAR_COMMAND.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The confirmation is optional under the Command Window's clear-confirmation key, the
            // same key registered in the preferences panel; OK is its stored default, and clc runs
            // only on OK.
            if (Dialogs.showOptionalConfirmDialog(getFrame(e),
                                                  sMLRes.getString("message.ClearCommandWindow"),
                                                  MATLAB, JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.WARNING_MESSAGE,
                                                  CmdWinPrefs.getShowClearConfirmationPrefKey(),
                                                  JOptionPane.OK_OPTION,
                                                  true) == JOptionPane.OK_OPTION) {
                fMatlab.evalConsoleOutput("clc");
            }
        }
    }

    static class ClearHistoryAction extends MJAbstractAction {
        ClearHistoryAction() {
            super(sMLRes.getString("menuitem.ClearCommandHistory"));
            setComponentName("ClearCommandHistory");
            MLMenuMergeTag.CLEAR_HISTORY.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
             // Unlike clearing the Command Window, this confirmation cannot be turned off; the
             // history is cleared only on Yes.
             if (MJOptionPane.showConfirmDialog(getFrame(e),
                                                sMLRes.getString("message.DeleteEntireHistory"),
                                                MATLAB, JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                 MLCommandHistoryServices.removeAll();
             }
        }
    }

    class ClearWorkspaceAction extends MJAbstractAction {
        ClearWorkspaceAction() {
            super(sMLRes.getString("menuitem.ClearWorkspace"));
            setComponentName("ClearWorkspace");
            MLMenuMergeTag.CLEAR_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
             WorkspaceCommands.clearAllVariables(true, getFrame(e));
        }
    }

    class WebAction extends MJAbstractAction {
        String fURL;

        WebAction(String componentName, String url, MLMenuMergeTag tag) {
            // The label comes from the resource key "menuitem." plus the component name.
            super(sMLRes.getString("menuitem." + componentName));
            setComponentName(componentName);
            tag.setTag(this);
            fURL = url;
        }

        public void actionPerformed(ActionEvent e) {
            // Runs the web command with the -browser option, so the page opens in a browser
            // outside the desktop; zero outputs and no completion observer.
            fMatlab.fevalConsoleOutput("web",
                    new Object[] {fURL, "-browser"},
                    0,
                    (com.mathworks.jmi.CompletionObserver) null);
        }
    }

    class HelpTopicAction extends MJAbstractAction {
        String fMapFilename;
        String fTopic;

        HelpTopicAction(String componentName, String mapFilename, String topic, MLMenuMergeTag tag, boolean whenReady) {
            setName(sMLRes.getString("menuitem." + componentName));
            String name = "UsingThis";
            // Component help actions share the component name "UsingThis"; only the desktop help
            // action keeps its own name.
            if ("UsingtheDesktop".equals(componentName)) {
                name = componentName;
            }
            setComponentName(name);
            tag.setTag(this);

            fMapFilename = mapFilename;
            fTopic = topic;
            if (whenReady) {
                // Only actions built with whenReady true wait for the interpreter; component help
                // actions are enabled from the start.
                setEnabled(isMatlabReady());
            }
        }

        public void actionPerformed(ActionEvent e) {
            // Use the Help file for MATLAB, not the product associated with a topic.
            Frame owningFrame = getFrame(e);
            GlobalCursor.setWait(owningFrame);
            // The map file name is always resolved for "matlab", whatever product the topic
            // belongs to.
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", fMapFilename), fTopic);
            GlobalCursor.clear(owningFrame);
        }
    }

    class HelpProductPageAction extends MJAbstractAction {
        private String fProductName;

        HelpProductPageAction(String componentName, String toolboxName, String productName, MLMenuMergeTag tag) {
            String name = sMLRes.getString("menuitem." + componentName);
            // With a toolbox name, MessageFormat substitutes it into the label's placeholder; with
            // null the resource string is used as it is.
            if (toolboxName != null) {
                name = MessageFormat.format(name, toolboxName);
            }
            setName(name);
            setComponentName(componentName);
            tag.setTag(this);

            fProductName = productName;
            // Starts disabled until pingMatlab reports the interpreter ready, if a frame exists or
            // is being built.
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame owningFrame = getFrame(e);
            GlobalCursor.setWait(owningFrame);
            MLHelpServices.showProductPage(fProductName);
            GlobalCursor.clear(owningFrame);
        }
    }

    class CheckForUpdatesAction extends MJAbstractAction {
        CheckForUpdatesAction() {
            super(sMLRes.getString("menuitem.CheckForUpdates"));
            setComponentName("CheckForUpdates");
            MLMenuMergeTag.CHECK_UPDATES.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame owningFrame = getFrame(e);
            GlobalCursor.setWait(owningFrame);
            // The update check is owned by the invoking frame and runs under a wait cursor that is
            // cleared when it returns.
            UpdateCheck.invoke(owningFrame);
            GlobalCursor.clear(owningFrame);
        }
    }

    class DemosAction extends MJAbstractAction {
        DemosAction(String componentName, MLMenuMergeTag tag) {
            setName(sMLRes.getString("menuitem." + componentName));
            setComponentName(componentName);
            tag.setTag(this);
            // Like the other help actions, this waits for the interpreter's startup reply before
            // it can be used.
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame owningFrame = getFrame(e);
            GlobalCursor.setWait(owningFrame);
            MLHelpServices.showDemos();
            GlobalCursor.clear(owningFrame);
        }
    }

    class StudentActivationAction extends MJAbstractAction {
        StudentActivationAction() {
            super(sMLRes.getString("menuitem.CheckActivationStatus"));
            setComponentName("StudentActivation");
            MLMenuMergeTag.CHECK_ACTIVATION.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            // Runs the activation status command on the console.
            fMatlab.evalConsoleOutput("StudentActivationStatus");
        }
    }
    
    class TermsOfUseAction extends MJAbstractAction {
        TermsOfUseAction() {
            super(sMLRes.getString("menuitem.TermsOfUse"));
            setComponentName("TermsOfUse");
            MLMenuMergeTag.TERMS_OF_USE.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
           // Opens the license text file in the interpreter's root folder with the web command,
           // joining the path with the platform file separator.
           fMatlab.fevalConsoleOutput("web",
                    new Object[] {Matlab.matlabRoot() + System.getProperty("file.separator") + "license.txt"},
                    0,
                    (com.mathworks.jmi.CompletionObserver) null);
        }
    }
    
    class PatentsAction extends MJAbstractAction {
        PatentsAction() {
            super(sMLRes.getString("menuitem.Patents"));
            setComponentName("Patents");
            MLMenuMergeTag.PATENTS.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
           // Same approach as TermsOfUseAction, with the patents text file.
           fMatlab.fevalConsoleOutput("web",
                    new Object[] {Matlab.matlabRoot() + System.getProperty("file.separator") + "patents.txt"},
                    0,
                    (com.mathworks.jmi.CompletionObserver) null);

        }
    }

    class AboutAction extends MJAbstractAction {
        AboutAction() {
            super(sMLRes.getString("menuitem.AboutMATLAB"));
            setComponentName("AboutMATLAB");
            MLMenuMergeTag.ABOUT.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            // The handle stays 0 when the frame is not an MJFrame, and 0 is passed to the native
            // About box.
            long hwnd = 0;
            Frame owningFrame = getFrame(e);
            if (owningFrame instanceof MJFrame) {
                hwnd = ((MJFrame)owningFrame).getHWnd();
            }
            // The native About box is shown once the interpreter is ready.
            Matlab.whenMatlabReady(new doAboutBox(hwnd));
        }
    }

    /**
     * Shows the native About box for the given window handle;
     * queued to run when MATLAB is ready.
     */
    static class doAboutBox implements Runnable
    {
        /**
         * Native window handle given to the About box; 0 when no MJFrame owned the event.
         */
        private long hWnd = 0;

        public doAboutBox(long InhWnd)
        {
            hWnd = InhWnd;
        }

        public void run()
        {
            NativeMatlab.nativeDisplayAboutBox(hWnd);
        }
    }

    /*
     * Help support.
     */
    static class ShowHelpAction extends MJAbstractAction {
        ShowHelpAction() {
            super(sMLRes.getString("toolbar.Help"));
            // Shown on toolbars as an icon only, using the common help icon.
            setButtonOnlyIcon(CommonIcon.HELP.getIcon());
            setComponentName("Help");
        }

        public void actionPerformed(ActionEvent e) {
            MLHelpServices.invoke();
        }
    }

    /*
     * Launch points for other applications.
     */
    class LaunchSimulinkAction extends MJAbstractAction {
        public LaunchSimulinkAction() {
            super(sMLRes.getString("toolbar.Simulink"));
            setButtonOnlyIcon(ApplicationIcon.SIMULINK.getIcon());
            setComponentName("Simulink");
            // Checked once when the action is created, like NewModelAction.
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            Frame owningFrame = getFrame(e);
            GlobalCursor.setWait(owningFrame);
            // The wait cursor stays until the interpreter reports completion, when LaunchObserver
            // clears it.
            fMatlab.evalConsoleOutput("simulink", new LaunchObserver(owningFrame));
        }
    }

    class LaunchGuideAction extends MJAbstractAction {
        public LaunchGuideAction() {
            super(sMLRes.getString("toolbar.Guide"));
            setButtonOnlyIcon(ApplicationIcon.GUIDE.getIcon());
            setComponentName("Guide");
        }

        public void actionPerformed(ActionEvent e) {
            Frame owningFrame = getFrame(e);
            GlobalCursor.setWait(owningFrame);
            // Same pattern as the model-editor launch; the cursor is cleared when the guide
            // command completes.
            fMatlab.evalConsoleOutput("guide", new LaunchObserver(owningFrame));
        }
    }

    class LaunchProfilerAction extends MJAbstractAction {
        public LaunchProfilerAction() {
            super(sMLRes.getString("toolbar.Profiler"));
            setButtonOnlyIcon(ApplicationIcon.PROFILER.getIcon());
            setComponentName("Profiler");
        }

        public void actionPerformed(ActionEvent e) {
            Frame owningFrame = getFrame(e);
            GlobalCursor.setWait(owningFrame);
            // Showing the profiler is synchronous, so the cursor is cleared right after instead of
            // through an observer.
            showProfiler();
            GlobalCursor.clear(owningFrame);
        }
    }

    // Clears the wait cursor once the launch command has completed.
    private static class LaunchObserver implements CompletionObserver, Runnable {

        Frame fFrame;

        LaunchObserver(Frame frame) {
            fFrame = frame;
        }

        /**
         * Completion is reported on the interpreter's side, so the cursor reset is posted to the
         * event thread.
         */
        public void completed(int status, Object result) {
            SwingUtilities.invokeLater(this);
        }

        public void run() {
            // Clears the wait cursor on the frame captured when the launch began.
            GlobalCursor.clear(fFrame);
        }
    }
}
