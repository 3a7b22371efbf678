/*
 * Runs the MATLAB desktop: the constructor loads the bundled initial layout, and initMainFrame,
 * called off the event dispatch thread, builds and shows the frames on that thread and then pings
 * MATLAB. The ping's reply sets fInitializationComplete, enables the actions that were built
 * disabled while the frame was being created, and records the word size shown in the title.
 * Execution events arrive in stateChanged, which pushes status text to the main frame. Closing
 * first polls the registered closers and an optional confirmation in canClose, and close then
 * saves the histories. Actions are inner classes, built lazily and cached in fields.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.Support;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mde.cmdwin.CmdWinMLIF;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.licensing.borrowing.BorrowUI;
import com.mathworks.mde.vrd.LicenseActionsFactory;
import com.mathworks.mde.webintegration.checkforupdates.CheckForUpdatesDialogFactory;
import com.mathworks.mde.webintegration.fileexchange.FileExchangeDesktopClientFactory;
import com.mathworks.mde.webintegration.startpage.StartPageFactory;
import com.mathworks.mlservices.MLCommandHistoryServices;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDesktop;
import com.mathworks.mlwidgets.cwd.CwdComponentSet;
import com.mathworks.mlwidgets.explorer.templates.BlankMFile;
import com.mathworks.mlwidgets.explorer.templates.ClassMFile;
import com.mathworks.mlwidgets.explorer.templates.EnumerationMFile;
import com.mathworks.mlwidgets.explorer.templates.FunctionMFile;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLayoutLibrary;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMainToolBarSupplier;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.DTSingleClientFrame;
import com.mathworks.mwswing.desk.DTUtilities;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.action.AbstractOpenAction;
import com.mathworks.widgets.action.AbstractPasteAction;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to MATLAB execution events and implements the MatlabDesktop service interface. The
 * listener is added in initMainFrame and removed in closeMainFrame. The private constructor and
 * getInstance keep a single instance in sInstance.
 */
public class MLDesktop extends Desktop implements MLExecutionListener, MatlabDesktop {
    /**
     * Channel for every asynchronous command this desktop sends: the startup ping, menu commands
     * such as figure or guide, web pages, and the file drop listener.
     */
    private Matlab fMatlab;

    /**
     * Last status accepted by stateChanged. initMainFrame sets it to INITIALIZING, so the first
     * real status counts as a change. doMatlabStatus reads it when it runs, not when it is queued.
     */
    private MLExecutionEvent.InterpretedStatus fMatlabStatus;

    /**
     * True only while createMainFrame runs the MLMainFrame constructor. During that time
     * isMatlabReady returns false, so actions built for the new menus and toolbars start disabled
     * until pingMatlab enables them.
     */
    private boolean fIsCreatingMainFrame = false;

    /**
     * Set through setRetainEditorFocus. When true, selectionPermitted refuses to select a figure
     * while an editor client is the selected one, whatever location the figure gets.
     */
    private boolean fRetainEditorFocus = false;

    /**
     * These license flags are set only at the start of the non-EDT path of initMainFrame, before
     * the frame is built. Until then they keep the default false.
     */
    private boolean fHasCompilerLicense;
    private boolean fHasDCTLicense;
    private boolean fLicenseBorrowingEnabled;

    /**
     * Makes the confirmation-panel entries and the title preference listener register only on the
     * first pass through the non-EDT branch of initMainFrame.
     */
    private boolean fIsFirstInit = true;

    /**
     * Word size of the running MATLAB. It stays -1 until pingMatlab gets its reply, and getTitle
     * shows a bit count only when the value is positive.
     */
    private int fNumberOfBits = -1;

    /**
     * Set true by the pingMatlab callback and reset to false by initMainFrame before the ping is
     * sent. isMatlabReady returns this once a main frame exists or is being built.
     */
    private boolean fInitializationComplete;

    /**
     * True from initMainFrame until the first IDLE status arrives. stateChanged then switches the
     * IDLE text from the ready message to the idle message.
     */
    private boolean fNeedToUpdateIdle;

    /**
     * Built on first request by getDropListener. The one instance is shared by the main frame and
     * by every group added through addGroup.
     */
    DropTargetListener fDropListener;

    /**
     * Cache of component help actions, keyed by client or group name and filled by
     * getComponentHelpAction, so each name gets one action. It is a Hashtable, so null keys and
     * values can't go in; the getter checks both before putting.
     */
    private Map<String, Action> fComponentHelpActionTable = new Hashtable<String, Action>();
    /**
     * Each action field from here on stays null until its getter first runs, and then holds the
     * one shared instance. pingMatlab null-checks the fields it enables because those actions may
     * not exist yet.
     */
    private Action fNewBlankMFileAction;
    private Action fNewFunctionMFileAction;
    private Action fNewClassMFileAction;
    private Action fNewEnumerationMFileAction;
    private Action fNewFigureAction;
    private Action fNewVariableAction;
    private Action fNewModelAction;
    private Action fNewGUIAction;
    private Action fOpenAction;
    private Action fCloseDesktopAction;
    private Action fImportAction;
    private Action fSaveWorkspaceAction;
    private Action fSetPathAction;
    private Action fPreferencesAction;
    private Action fQuitAction;
    private Action fPasteSpecialAction;
    private Action fFindFilesAction;
    private Action fClearCommandAction;
    private Action fClearHistoryAction;
    private Action fClearWorkspaceAction;
    private Action fVisitWebSiteAction;
    private Action fVisitMatlabCentralAction;
    private Action fVisitFileExchangeAction;
    private Action fVisitNewsGroupsAction;
    private Action fVisitNewslettersAction;
    private Action fVisitNewProductsAction;
    private Action fVisitLoginAction;
    private Action fVisitTrialsAction;
    private Action fVisitStudentFAQAction;
    private Action fVisitStudentCenterAction;
    private Action fVisitStoreAction;
    private Action fVisitTechSupportAction;
    private Action fVisitTrainingAction;
    private Action fProductHelpAction;
    private Action fDesktopHelpAction;
    private Action fFunctionBrowserAction;
    private Action fCheckForUpdatesAction;
    private Action fFileExchangeDesktopClientAction;
    private Action fStartPageAction;
    private Action fLicenseBorrowAction;
    private Action fDemosAction;
    private Action fStudentActivationAction;
    private Action fTermsOfUseAction;
    private Action fPatentsAction;
    private Action fAboutAction;
    private Action fVisitMLTutorialsAction;
    private Action fVisitSLTutorialsAction;
    private Action fLaunchSimulinkAction;
    private Action fLaunchGuideAction;
    private Action fLaunchProfilerAction;
    private Action fShowHelpAction;

    /**
     * Desktop strings: status texts, menu labels, dialog messages and title parts. The static
     * blocks below read from it, so it must be declared before them.
     */
    static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    /**
     * Written only by getInstance under the class lock. getInstanceNoCreate may return null before
     * that.
     */
    static MLDesktop sInstance;

    private static final String MATLAB = "MATLAB";
    /**
     * Preference key of the exit confirmation. QueryClose passes it to the optional confirm
     * dialog, and initMainFrame lists it in the confirmation preferences panel.
     */
    private static final String EXIT_CONFIRM = "MatlabExitConfirm";

    private static final int BUSY_DELAY = 250;

    /**
     * Maps each interpreted status to the status-bar text. BANG has no entry, and stateChanged
     * returns before looking it up. The IDLE entry is rewritten at runtime, by initMainFrame on
     * its calling thread and by stateChanged through the event queue, so the map is shared mutable
     * state.
     */
    private static final EnumMap<MLExecutionEvent.InterpretedStatus, String> sMatlabStatusText;

    static {
        sMatlabStatusText = new EnumMap<MLExecutionEvent.InterpretedStatus, String>(MLExecutionEvent.InterpretedStatus.class);
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.INITIALIZING, sMLRes.getString("status.WaitingForMATLAB"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE, sMLRes.getString("status.Ready"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING, sMLRes.getString("status.IdleAndProfiling"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.BUSY, sMLRes.getString("status.Busy"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING, sMLRes.getString("status.BusyAndProfiling"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.PAUSED, sMLRes.getString("status.Paused"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT, sMLRes.getString("status.AtBreak"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.AWAITING_INPUT, sMLRes.getString("status.AwaitingInput"));
        sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.COMPLETING_BLOCK, sMLRes.getString("status.CompletingBlock"));
    }

    /**
     * Must stay above the sClientInfoTable block. The ClientInfo constructor reads this bundle,
     * and static initializers run in textual order, so declaring it later would leave it null when
     * the table is built.
     */
    private static ResourceBundle sPrefRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Client and group names, passed to getDTClient, showClient, closeClient and getGroup, and
     * used as keys of sClientInfoTable. FILE_BROWSER_NAME and EXPLORER_NAME are distinct names
     * that share one help topic and one preference panel.
     */
    private static final String COMMAND_WINDOW_NAME = "Command Window";
    private static final String COMMAND_HISTORY_NAME = "Command History";
    private static final String FILE_BROWSER_NAME = "Old Current Directory";
    private static final String WORKSPACE_BROWSER_NAME = "Workspace";
    private static final String HELP_BROWSER_NAME = "Help";
    private static final String PROFILER_NAME = "Profiler";
    private static final String EXPLORER_NAME = "Current Directory";
    public  static final String FILE_EXCHANGE_NAME = "File Exchange";
    private static final String EDITOR_NAME = "Editor";
    private static final String FIGURES_NAME = "Figures";
    private static final String WEB_BROWSER_NAME = "Web Browser";
    private static final String VARIABLE_EDITOR_NAME = "Array Editor";
    private static final String FILE_COMPARISONS_NAME = "File Comparisons";

    /**
     * Per-tool metadata keyed by client or group name. The first argument is a key into the
     * preferences bundle; null means the tool has no panel of its own. The second is the suffix of
     * the help menu label key, the third the help map file, and the fourth the topic.
     */
    private static Map<String, ClientInfo> sClientInfoTable;
    static {
        sClientInfoTable = new HashMap<String, ClientInfo>();
        sClientInfoTable.put(COMMAND_WINDOW_NAME, new ClientInfo("area.commandwindow", "UsingCommandWindow", "matlab_env", "matlabenvironment_commands"));
        sClientInfoTable.put(COMMAND_HISTORY_NAME, new ClientInfo("area.commandhistory", "UsingCommandHistory", "matlab_env", "matlabenvironment_commandhistory"));
        sClientInfoTable.put(FILE_BROWSER_NAME, new ClientInfo("area.currentdirectory", "UsingCurrentDirectory", "matlab_env", "matlabenvironment_filebrowser"));
        sClientInfoTable.put(WORKSPACE_BROWSER_NAME, new ClientInfo("area.workspace", "UsingWorkspace", "matlab_env", "matlabenvironment_workspacebrowser"));
        sClientInfoTable.put(HELP_BROWSER_NAME, new ClientInfo("area.help", "UsingHelp", "matlab_env", "matlabenvironment_helpbrowser"));
        sClientInfoTable.put(PROFILER_NAME, new ClientInfo(null, "UsingProfiler", "matlab_env", "measuring_performance"));
        sClientInfoTable.put(EXPLORER_NAME, new ClientInfo("area.explorer", "UsingCurrentDirectory", "matlab_env", "matlabenvironment_filebrowser"));
        sClientInfoTable.put(FILE_EXCHANGE_NAME, new ClientInfo(null, "UsingFileExchange", "matlab_env", "desktop_using_file_exchange"));
        sClientInfoTable.put(EDITOR_NAME, new ClientInfo("area.editordebugger", "UsingEditor", "matlab_env", "matlabenvironment_editordebugger"));
        sClientInfoTable.put(FIGURES_NAME, new ClientInfo(null, "UsingFigures", "creating_plots", "creating_plots"));
        sClientInfoTable.put(WEB_BROWSER_NAME, new ClientInfo("area.web", "UsingWebBrowser", "matlab_env", "web_browser"));
        sClientInfoTable.put(VARIABLE_EDITOR_NAME, new ClientInfo("area.arrayeditor", "UsingArrayEditor", "matlab_env", "matlabenvironment_arrayeditor"));
        sClientInfoTable.put(FILE_COMPARISONS_NAME, new ClientInfo(null, "UsingFileComparisons", "matlab_env", "matlab_env_filecomparison"));
    }

    /**
     * Layout numbers that the setXxxLayout methods pass to the inherited restoreLayout(int).
     */
    private static final int DEFAULT_LAYOUT = 0;
    private static final int COMMAND_ONLY_LAYOUT = 1;
    private static final int COMMAND_AND_HISTORY_LAYOUT = 2;
    private static final int ALL_TABBED_LAYOUT = 3;
    private static final int ALL_BUT_COMMAND_MINIMIZED_LAYOUT = 4;

    /**
     * Fixed web addresses used by the WebAction getters. The products, support and training
     * addresses are not fixed here; the locale block below picks them.
     */
    static final String WEB_STORE = "http://www.mathworks.com/pl_store";
    static final String WEB_LOGIN = "http://www.mathworks.com/pl_accesslogin";
    static final String WEB_TRIALS = "http://www.mathworks.com/pl_trials";
    static final String WEB_MATLAB_CENTRAL = "http://www.mathworks.com/pl_mlc";
    static final String WEB_FILE_EXCHANGE = "http://www.mathworks.com/pl_fileexchange";
    static final String WEB_NEWSREADER = "http://www.mathworks.com/pl_newsreader";
    static final String WEB_MATHWORKS = "http://www.mathworks.com/pl_homepage";
    static final String WEB_NEWSLETTERS = "http://www.mathworks.com/pl_newsletters";
    static final String WEB_STUDENT_PRODUCTS = "http://www.mathworks.com/pl_studentversion";
    static final String WEB_STUDENT_FAQ = "http://www.mathworks.com/pl_studentfaq";
    static final String WEB_STUDENT_CENTER = "http://www.mathworks.com/pl_studentcenter";

    /**
     * Each is assigned once, in the static block below, from the English or Japanese variant.
     */
    static String WEB_PRODUCTS;
    static String WEB_SUPPORT;
    static String WEB_TRAINING;

    static final String WEB_EN_PRODUCTS = "http://www.mathworks.com/pl_products";
    static final String WEB_EN_SUPPORT = "http://www.mathworks.com/pl_support";
    static final String WEB_EN_TRAINING = "http://www.mathworks.com/pl_training";
    static final String WEB_JP_PRODUCTS = "http://www.mathworks.com/jp_products";
    static final String WEB_JP_SUPPORT = "http://www.mathworks.com/jp_support";
    static final String WEB_JP_TRAINING = "http://www.mathworks.com/jp_training";

    /**
     * Tutorial page addresses. appendRelease adds the release name to the end of the chosen one
     * when the action is first built.
     */
    private static final String ML_TUTORIALS_EN_URL = "http://www.mathworks.com/academia/student_center/tutorials/mltutorial_launchpad.html?s_cid=0310_ptow_sv_tutorial_matlab_";
    private static final String ML_TUTORIALS_JP_URL = "http://www.mathworks.co.jp/academia/student_center/tutorials/mltutorial_launchpad.html?s_cid=0310_ptow_jp_sv_tutorial_matlab_";

    private static final String SL_TUTORIALS_EN_URL = "http://www.mathworks.com/academia/student_center/tutorials/sltutorial_launchpad.html?s_cid=0310_ptow_sv_tutorial_simulink_";
    private static final String SL_TUTORIALS_JP_URL = "http://www.mathworks.co.jp/academia/student_center/tutorials/sltutorial_launchpad.html?s_cid=0310_ptow_jp_sv_tutorial_simulink_";

    private static String ML_TUTORIALS_URL;
    private static String SL_TUTORIALS_URL;

    // choose the localized web addresses
    static {
        // Only an exact match on Locale.JAPAN, with both language and country, picks the Japanese
        // set. A default locale of Japanese without the country, and any other locale, gets the
        // English set.
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            WEB_PRODUCTS = WEB_JP_PRODUCTS;
            WEB_SUPPORT = WEB_JP_SUPPORT;
            WEB_TRAINING = WEB_JP_TRAINING;
            ML_TUTORIALS_URL = ML_TUTORIALS_JP_URL;
            SL_TUTORIALS_URL = SL_TUTORIALS_JP_URL;
        } else {
            WEB_PRODUCTS = WEB_EN_PRODUCTS;
            WEB_SUPPORT = WEB_EN_SUPPORT;
            WEB_TRAINING = WEB_EN_TRAINING;
            ML_TUTORIALS_URL = ML_TUTORIALS_EN_URL;
            SL_TUTORIALS_URL = SL_TUTORIALS_EN_URL;
        }
    }

    /**
     * Windows whose closing depends on the MATLAB thread, added through addMatlabThreadCloser. The
     * list is read only through copies made under its own lock, so canClose and close can iterate
     * while other threads add closers.
     */
    private List<DTWindowCloser> fMatlabThreadClosers = new Vector<DTWindowCloser>();

    /**
     * Runs the given task unless the JVM is shutting down. A non-daemon helper thread
     * keeps the JVM alive while the task runs.
     * @return true if the task was run
     */
    private static boolean ifJavaIsNotShuttingDown(final Runnable p) {
        // Two parties, this caller and joinThread. The first await pairs them up so the helper is
        // known to be running. The second await, in the finally block, lets the helper finish.
        final CyclicBarrier barrier = new CyclicBarrier(2);

        final Thread joinThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stay alive until the caller has finished with the task.
                    barrier.await();
                    barrier.await();
                } catch (final InterruptedException | BrokenBarrierException e) {
                }
            }
        });
        joinThread.setDaemon(false); // keeps the VM from exiting while the task runs
        joinThread.start();

        try {
            // Blocks until joinThread is running, so the non-daemon thread is alive before the
            // shutdown probe and for the whole time the task runs.
            barrier.await();

            try {
                // Adding a shutdown hook fails with IllegalStateException once shutdown has begun.
                final Thread shutdownHook = new Thread();
                final Runtime runtime = Runtime.getRuntime();
                // Registering a throwaway hook and removing it at once leaves nothing behind. It
                // only probes whether shutdown has already started.
                runtime.addShutdownHook(shutdownHook);
                runtime.removeShutdownHook(shutdownHook);
                // Runs on the caller's thread. Any exception other than IllegalStateException
                // propagates, after the finally block has released the helper.
                p.run();
                return true;
            } catch (final IllegalStateException e) {
                // Shutdown is in progress; the task is not run.
            } finally {
                barrier.await();  // release joinThread
            }
        } catch (final InterruptedException | BrokenBarrierException e) {
        }

        // Reached when shutdown was already under way, or when a barrier wait was interrupted or
        // broken.
        return false;
    }

    /**
     * Builds the desktop model only; no frames are created here. The groups and singletons come
     * from the bundled initial layout, and the two registrations tie MATLAB's exit and quit to
     * this desktop.
     */
    private MLDesktop() {
        super(MATLAB, false);
        fMatlab = new Matlab();

        fDocumentContainment = 2;

        // load the groups and singletons of the initial layout
        final URL defaultLayoutURL = MLDesktop.class.getResource("resources/InitialLayout.xml");
        try {
            final InputStream layoutInputStream = defaultLayoutURL.openStream();
            final SimpleElement layoutElement = parseLayout(layoutInputStream);
            layoutInputStream.close();
            addGroups(layoutElement);
            addSingletons(layoutElement);
        } catch (Exception e) {
            // Any exception while reading or parsing the layout, including a missing resource,
            // which makes openStream fail on a null URL, only prints this message. The desktop
            // then continues without those groups.
            System.out.println(getString("error.ReadingConfigFile"));
        }

        // Registers canClose as MATLAB's exit predicate, so the closers and the optional
        // confirmation take part in deciding whether an exit proceeds.
        Matlab.registerExitPredicate(new Callable<Boolean>() {
            public Boolean call() {
                return canClose();
            }});

        // On quit, close runs only if the JVM is not already shutting down. The helper's
        // non-daemon thread keeps the VM up until close and its history saves return.
        Matlab.registerQuitListener(new Runnable() {
            @Override
            public void run() {
                ifJavaIsNotShuttingDown(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }});
            }});
    }

    /**
     * Singleton accessor for the desktop
     * @return single desktop instance
     */
    public static synchronized MLDesktop getInstance() {
        // The first call builds the desktop under the class lock, so concurrent callers get the
        // same instance. The constructor's layout loading and hook registration also run inside
        // that lock.
        if (sInstance == null) {
            sInstance = new MLDesktop();
        }
        return sInstance;
    }

    /**
     * Has no side effects and returns null until getInstance has run, for callers that must not
     * create the desktop.
     */
    public static synchronized MLDesktop getInstanceNoCreate() {
        return sInstance;
    }

    /**
     * Initialize the main desktop window.
     */
    public void initMainFrame(boolean waitForMatlab, boolean focusDesktop, boolean minimizeWindow) {
        // Two paths share this method. Called off the event dispatch thread, it records the
        // licenses, runs Initializer on the EDT (which re-enters here on the EDT path and builds
        // the frame through the superclass), shows the frames, then sets up status tracking and
        // pings MATLAB. Once a frame exists, a repeat call does nothing: no second listener and no
        // second ping.
        if (fMainFrame != null) {
            // Do not do any initialization twice.
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            // already in event dispatch thread, we just complete the initialization...

            // pass keystrokes on an empty figures group to the command window
            final DTGroup figGroup = getGroup(FIGURES_NAME);
            // The figures group is looked up before the super call so its key listener is in place
            // when the frame is built. It can be null if the layout defines no figures group.
            if (figGroup != null) {
                // While the figures group holds no documents, keys pressed in it are handed to the
                // command window's key processing.
                figGroup.addEmptyKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        CmdWinMLIF.processKeyFromC(e);
                    }
                });
            }

            // Cleared before the super call; on the non-EDT path the frames are shown later, by
            // showFrames in showTask.
            fAutoShowMain = false;
            super.initMainFrame(waitForMatlab, focusDesktop, minimizeWindow);

            if (fMainFrame != null) {
                // close figures group if there are no figures.
                if (figGroup != null && isGroupShowing(FIGURES_NAME)) {
                    // The restored layout may show an empty figures group, so it is closed and the
                    // desktop starts without it.
                    if (figGroup.getDocumentCount() == 0) {
                        closeGroup(FIGURES_NAME);
                    }
                }
                // The main frame gets the same shared drop listener as the groups.
                fMainFrame.addDropTargetListener(getDropListener());
            }
        } else {
            // We're not in the event dispatch thread, so make sure we get there...
            fHasCompilerLicense = MLLicenseChecker.hasLicense("Compiler");
            // Sampled here, off the event dispatch thread, before the frame and its menus are
            // built, so hasCompilerLicense and the other getters see these values while the menus
            // are assembled.
            fHasDCTLicense = MLLicenseChecker.hasLicense("Distrib_Computing_Toolbox");
            fLicenseBorrowingEnabled = BorrowUI.getInstance().isBorrowingEnabled();
            
            // Both branches run Initializer synchronously on the EDT and differ only in error
            // handling. This branch, used when a desktop was requested or the platform isn't
            // Windows, shows an Error through reportStartupError and only logs other throwables.
            // The else branch logs everything.
            if (startedWithMainFrame() || !PlatformInfo.isWindows()) {
                try {
                    // The false reaches initMainFrame as waitForMatlab. focusDesktop travels
                    // through the Initializer field fRestoreLayout to the second parameter.
                    AWTUtilities.invokeAndWaitWithDispatch(new Initializer(false, focusDesktop, minimizeWindow));
                } catch (Error e) {
                    reportStartupError(e);
                } catch (Throwable t) {
                    Log.logThrowable(t);
                }
            } else {
                try {
                    AWTUtilities.invokeAndWaitWithDispatch(new Initializer(false, focusDesktop, minimizeWindow));
                } catch (Throwable t) {
                    Log.logThrowable(t);
                }
            }

            if (waitForMatlab) {
                // Stop the splash screen before the main frame is made visible.
                stopSplash();
            }

            // If for some reason we didn't create the frame, just blow out now.
            if (fMainFrame == null) {
                return;
            }

            // Shows all frames, then the command window without activating its frame. A missing
            // command window client is fatal: the user sees an error naming a log file in the temp
            // directory, and abortMainFrameInit exits if a desktop was requested.
            final Runnable showTask = new Runnable() {
                public void run() {
                    try {
                        showFrames();

                        DTClient cmdWinClient = getDTClient(COMMAND_WINDOW_NAME);
                        if (cmdWinClient == null) {
                            // Command window not defined.
                            MJOptionPane.showMessageDialog(
                                null,
                                "Command Window creation failed, for details see\n " +
                                DTUtilities.getTempDirectory() + "MATLABDesktopCreateError.log",
                                getString("error.ErrorStartingDesktop"),
                                JOptionPane.ERROR_MESSAGE
                            );
                            abortMainFrameInit();
                        } else {
                            showClientWithoutActivatingFrame(cmdWinClient);
                        }
                    } catch (Exception e) {
                        reportStartupError(e);
                    }
                }};

            // Same platform split as above. Where a desktop was requested or the platform isn't
            // Windows, this thread waits for showTask and reports its failures. Otherwise showTask
            // is handed to SynchronousInvokeUtility as a queued event.
            if (startedWithMainFrame() || !PlatformInfo.isWindows()) {
                try {
                    AWTUtilities.invokeAndWaitWithDispatch(showTask);
                } catch (InterruptedException e) {
                    // We don't care
                } catch (InvocationTargetException e) {
                    reportStartupError(e.getTargetException());
                } catch (Throwable t) {
                    Log.logThrowable(t);
                }
            } else {
                SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(showTask));
            }

            // Cleared until pingMatlab's reply arrives. Because a main frame now exists,
            // isMatlabReady returns false from here until then.
            fInitializationComplete = false;

            fMatlabStatus = MLExecutionEvent.InterpretedStatus.INITIALIZING;
            // The IDLE text is reset to the ready message and fNeedToUpdateIdle is set. The first
            // IDLE after this point therefore shows the ready message, and every later IDLE shows
            // the idle message (see stateChanged).
            sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE, sMLRes.getString("status.Ready"));
            fNeedToUpdateIdle = true;
            // Paired with the removal in closeMainFrame. The registration is reached only after a
            // frame was created, because the null check above returns earlier.
            MLExecuteServices.addMLExecutionListener(this);

            if (fIsFirstInit) {
                fIsFirstInit = false;

                // Adds the clear-command-window and quit confirmations to the confirmation
                // preferences panel. They use the same preference keys that ClearCommandAction and
                // QueryClose use.
                ConfirmationDialogPrefsPanel.addDialogItem(sMLRes.getString("title.CommandWindow"),
                    sMLRes.getString("message.ClearCWPref"), CmdWinPrefs.getShowClearConfirmationPrefKey(), true);
                ConfirmationDialogPrefsPanel.addDialogItem(sMLRes.getString("message.General"),
                    sMLRes.getString("message.QuitPref"), EXIT_CONFIRM, false);

                // update the title when any of the title preferences change
                PrefListener prefListener = new PrefListener() {
                    public void prefChanged(PrefEvent event) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                updateTitle();
                            }
                        });
                    }
                };
                // One listener serves all four title preferences. updateTitle touches the frame,
                // so the listener moves the call onto the event dispatch thread.
                Prefs.addListener(prefListener, "GeneralShowVersionOnTitle");
                Prefs.addListener(prefListener, "GeneralShowJavaVersionOnTitle");
                Prefs.addListener(prefListener, "GeneralShowMLRootOnTitle");
                Prefs.addListener(prefListener, "GeneralShowBitsOnTitle");
            }

            // Sent last, after the execution listener is registered. The reply completes
            // initialization.
            pingMatlab();
        }
    }

    /**
     * Get initialization file for the desktop workspace.
     * @param create true if the file should be created, if needed
     * @return the initialization file
     */
    protected File getInitFile(boolean create) {
        // For the student version, fDTName is swapped to a fixed name only for the length of the
        // super call and then restored, so the student and regular desktops resolve different init
        // files.
        File initFile;
        String current = null;
        if (Matlab.isStudentVersion()) {
            // Save the current name of this desktop and set it to the name of
            // the student version desktop to form a unique init file.
            current = fDTName;
            fDTName = "StudentMATLAB";
            initFile = super.getInitFile(create);

            // Restore the desktop name.
            fDTName = current;
        } else {
            initFile = super.getInitFile(create);
        }

        return initFile;
    }

    /**
     * {@inheritDoc}
     */
    protected Component createClientComponent(DTClient client) {
        // Saved layouts may still name the old editor class; replace it with the new one.
        if ("com.mathworks.mde.editor.EditorViewContainer".equals(client.getComponentClassName())) {
            client.setComponentClassName("com.mathworks.mde.editor.EditorViewClient");
        }

        return super.createClientComponent(client);
    }

    /**
     * Shows a dialog with the stack trace of a startup error and aborts the main frame
     * initialization. Does nothing in a headless environment.
     */
    private void reportStartupError(final Throwable t) {
        // In a headless environment nothing is printed, no dialog is shown, and initialization is
        // not aborted here.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        } else {
            t.printStackTrace();
        }
        
        // The dialog and the abort are deferred to the event dispatch thread, so this method can
        // be called from any thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                StackTraceElement[] stackTrace = t.getStackTrace();

                String message = getString("error.ErrorStartingDesktop");

                // The throwable comes first, then each stack frame. A throwable with N frames
                // gives N+1 message entries, which the option pane lists one below the other.
                Object[] messageArray = new Object[stackTrace.length + 1];
                messageArray[0] = t;

                for(int i = 0; i < stackTrace.length; i++) {
                    messageArray[i+1] = stackTrace[i];
                }

                MJOptionPane.showMessageDialog(null,
                                               messageArray,
                                               message,
                                               JOptionPane.ERROR_MESSAGE);

                // Exits the JVM with status 1 if a desktop was requested; otherwise startup goes
                // on without a main frame.
                abortMainFrameInit();
            }
        });
    }

    /**
     * Make a trivial MATLAB call; when it completes, mark initialization as complete,
     * enable the actions that wait for MATLAB and update the title.
     */
    private void pingMatlab() {
        // Asks MATLAB to run builtin with computer as its argument and waits for the reply in a
        // listener. The order inside the callback matters: initialization is marked complete
        // first, then the waiting actions are enabled, the word size is derived, the title
        // refreshed, and finally the class preload and the license and start page startups run.
        Object[] opArray = { "computer" };
        fMatlab.feval("builtin", opArray, 0, new MatlabListener() {
            public void matlabEvent(MatlabEvent e) {
                // From here isMatlabReady returns true, so actions built after this point start
                // enabled.
                fInitializationComplete = true;

                // Only actions that already exist are enabled. Any built later take their state
                // from isMatlabReady.
                if(fPreferencesAction != null) {
                    fPreferencesAction.setEnabled(true);
                }
                if(fCheckForUpdatesAction != null) {
                    fCheckForUpdatesAction.setEnabled(true);
                }
                if(fStudentActivationAction != null) {
                    fStudentActivationAction.setEnabled(true);
                }
                if(fTermsOfUseAction != null) {
                    fTermsOfUseAction.setEnabled(true);
                }
                if(fPatentsAction != null) {
                    fPatentsAction.setEnabled(true);
                }
                if(fAboutAction != null) {
                    fAboutAction.setEnabled(true);
                }
                if (fProductHelpAction != null) {
                    fProductHelpAction.setEnabled(true);
                }
                if (fDesktopHelpAction != null) {
                    fDesktopHelpAction.setEnabled(true);
                }
                if (fFunctionBrowserAction != null) {
                    fFunctionBrowserAction.setEnabled(true);
                }
                if(fDemosAction != null) {
                    fDemosAction.setEnabled(true);
                }
                if (fStartPageAction != null) {
                    fStartPageAction.setEnabled(true);
                }
                if (fLicenseBorrowAction != null) {
                    fLicenseBorrowAction.setEnabled(true);
                }

                // Any reply containing 64 anywhere counts as 64-bit; anything else, null included,
                // counts as 32. For example, a reply ending in 64 gives 64, and one without those
                // digits gives 32.
                String antwort = (String) e.getResult();
                fNumberOfBits = (antwort != null && antwort.indexOf("64") >= 0) ? 64 : 32;
                updateTitle();

                StartupClassLoader.loadAllClasses();

                // Start the Start Page and License actions.
                LicenseActionsFactory.getLicenseActions().startup(fMainFrame);
                // Both the license actions and the start page receive fMainFrame, which may be
                // null if no frame was created.
                StartPageFactory.getStartPage().startup(fMainFrame);

            }
        });
    }

    /**
     * Set frame title.
     */
    private void updateTitle() {
        // Does nothing before a main frame exists. Otherwise it replaces the whole title with a
        // fresh getTitle result, so each preference change is reflected in full.
        if (hasMainFrame()) {
            getMainFrame().setTitle(getTitle());
        }
    }

    /**
     * <code>Runnable</code> class used to initialize main frame on the event
     * dispatch thread.
     *
     */
    class Initializer implements Runnable {
        /**
         * Runs on the EDT through invokeAndWaitWithDispatch, so its initMainFrame call takes the
         * EDT path. Exceptions become a startup error dialog. Errors escape to the invoker, where
         * the non-EDT path handles or logs them.
         */
        boolean fSplash;
        boolean fRestoreLayout;
        boolean fMinimize;

        Initializer(boolean splash, boolean restoreLayout, boolean minimize) {
            fSplash = splash;
            fRestoreLayout = restoreLayout;
            fMinimize = minimize;
        }

        public void run() {
            try {
                // A system property set to the string true forces a test exception before any
                // frame work, which exercises reportStartupError.
                if("true".equals(System.getProperty("mathworks.ErrorUponStartup"))) {
                    throw new Exception("Test Exception");
                }

                initMainFrame(fSplash, fRestoreLayout, fMinimize);
            } catch(Exception e) {
                reportStartupError(e);
            }
        }
    }

    /**
     * Exits if MATLAB was started with the desktop.
     */
    protected void abortMainFrameInit() {
        // When MATLAB was not started for the desktop, nothing happens; fMainFrame stays null, and
        // initMainFrame's null check then returns early.
        if(startedWithMainFrame()){
            System.exit(1);
        }
    }

    /**
     * Did we start up with the intention of creating a visible Main Desktop?
     */
    boolean startedWithMainFrame(){
        // Whether a desktop level was requested at startup. This decides how attemptClose and
        // abortMainFrameInit behave and which dispatch path initMainFrame uses.
        return Support.wasLevelRequestedDesktop();
    }

    protected boolean mustHaveMainFrame() {
        return false;
    }

    /**
     * Is a Compiler license available?
     */
    boolean hasCompilerLicense() {
        // These license getters return false until initMainFrame has sampled the licenses on its
        // non-EDT path.
        return fHasCompilerLicense;
    }


    /**
     * Is a Distributed Computing Toolbox license available?
     */
    boolean hasDCTLicense() {
        return fHasDCTLicense;
    }

    /**
     * Is license borrowing enabled?
     */
    boolean isLicenseBorrowingEnabled() {
        return fLicenseBorrowingEnabled;
    }

    /**
     * Sets whether a new figure may take the selection away from the editor.
     * @param retainEditorFocus true to keep the editor selected
     */
    public void setRetainEditorFocus(boolean retainEditorFocus) {
        fRetainEditorFocus = retainEditorFocus;
    }

    /**
     * @return always true
     */
    public boolean isDockedMinMaxEnabled() {
        return true;
    }

    /**
     * @return always true
     */
    public boolean isWindowNavigationMenuEnabled() {
        return true;
    }

    /**
     * Add a component to the desktop.
     *
     * @param component the component to add
     * @param title the title for the component, this defaults to the Component name
     * @param docked true if the component should be docked, false otherwise
     * @param loc the client location.
     * @param select true if the client should be selected when added, false otherwise
     * @param listener <code>DTClientListener</code> to be notified about client events, or null
     */
    public void addClient(Component component, String title, boolean docked, DTLocation loc, boolean select, DTClientListener listener) {
        // When selection is requested, it is first filtered through selectionPermitted. The client
        // is looked up from the component map, so a component that isn't registered yet gives a
        // null client and selection stays allowed.
        if (select) {
            DTClient newClient = (DTClient) fComponentToClientMap.get(component);
            select = selectionPermitted(newClient, loc);
        }
        super.addClient(component, title, docked, loc, select, listener);
    }

    /**
     * Applies the same selection filter as addClient to a client that is being shown.
     */
    public void showClient(Component component, DTLocation loc, boolean select) {
        if (select) {
            DTClient newClient = (DTClient) fComponentToClientMap.get(component);
            select = selectionPermitted(newClient, loc);
        }
        super.showClient(component, loc, select);
    }

    /**
     * For a figure client whose selected (or, with none, previously selected) client is an editor,
     * the checks run in order: fRetainEditorFocus refuses; a given location allows selection only
     * if it is undocked; with no location, selection is allowed only if the client would not dock.
     * Example: a figure shown with a null location, while the editor is selected and shouldDock is
     * true, is added unselected. Any other client is always allowed.
     */
    private boolean selectionPermitted(DTClient client, DTLocation loc) {
        // A figure client is not selected while an editor client is selected, unless the
        // figure is placed outside the docked layout.
        if (client != null && FIGURES_NAME.equals(client.getGroupName())) {
            DTClient last = getSelectedClient();
            if (last == null) last = getPreviousSelectedClient();
            if (last != null && EDITOR_NAME.equals(last.getGroupName())) {
                if (fRetainEditorFocus) return false;
                if (loc != null) return !loc.isDocked();
                return !shouldDock(client);
            }
        }
        return true;
    }

    /**
     * @return always true
     */
    protected boolean ownsWindowRegistry() {
        return true;
    }

    /**
     * Attempt to close the desktop.
     */
    public void attemptClose() {
        // With a requested desktop, closing means asking MATLAB to exit; otherwise the request
        // goes to attemptMainFrameClose.
        if(startedWithMainFrame()) {
            attemptDesktopClose();
        } else {
            attemptMainFrameClose();
        }
    }

    /**
     * Ask MATLAB to exit.
     */
    private void attemptDesktopClose() {
        // Waits until MATLAB is ready, then runs builtin exit with console output. Any exception
        // is dropped, so a refused or failed exit leaves the desktop as it was.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                Object[] args = { "exit" };
                try {
                    Matlab.mtFevalConsoleOutput("builtin", args, 0);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns a snapshot taken under the lock, so callers can iterate while other threads add
     * closers.
     */
    private List<DTWindowCloser> getMatlabThreadClosers() {
        synchronized(fMatlabThreadClosers) {
            return new Vector<DTWindowCloser>(fMatlabThreadClosers);
        }
    }

    /**
     * Closers are consulted by canClose and closed by close, in the order they were added.
     */
    public void addMatlabThreadCloser(DTWindowCloser closer) {
        synchronized(fMatlabThreadClosers) {
            fMatlabThreadClosers.add(closer);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean canClose() {
        // With a main frame, any closer that refuses ends the check at once, before the user is
        // asked. The question runs on the EDT; from another thread it is posted there, and this
        // thread sleeps in 50 ms steps, pumping pending events, until the question is answered.
        // Without a main frame, only the superclass decides.
        if (hasMainFrame()) {
            // first, if we have a main frame ask the matlab thread dependent windows
            // if they can close...
            for(DTWindowCloser closer : getMatlabThreadClosers()) {
                if (!closer.canClose()) {
                    return false;
                }
            }

            // then ask the user
            QueryClose query = new QueryClose();

            if (SwingUtilities.isEventDispatchThread()) {
                query.run();
            } else {
                SwingUtilities.invokeLater(query);

                // process pending events while waiting for the answer
                while (!query.isDone()) {
                    // A true result from processPendingEvents abandons the wait and refuses the
                    // close; the dialog's eventual answer is then ignored.
                    if (FactoryUtils.processPendingEvents()) {
                        return false;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {

                    }
                }
            }

            // OK_OPTION and YES_OPTION share the value 0, so the OK button of the OK/Cancel dialog
            // passes this test. Because of short-circuit evaluation, the superclass is asked only
            // after that reply.
            return query.getReply() == JOptionPane.YES_OPTION && super.canClose();
        }

        return super.canClose();
    }

    /**
     * Collects the user's answer on the EDT for canClose. iReply is written before the volatile
     * iDone, so once isDone returns true the polling thread also sees the reply. The reply starts
     * as YES_OPTION.
     */
    private class QueryClose implements Runnable {
        private int iReply = JOptionPane.YES_OPTION;
        private volatile boolean iDone = false;

        public void run() {
            // put up confirm dialog if the exit confirmation preference is set
            iReply = Dialogs.showOptionalConfirmDialog(fMainFrame,
                                                       sMLRes.getString("message.QuitMatlab"),
                                                       MATLAB,
                                                       JOptionPane.OK_CANCEL_OPTION,
                                                       JOptionPane.WARNING_MESSAGE,
                                                       EXIT_CONFIRM,
                                                       JOptionPane.YES_OPTION,
                                                       false);

            iDone = true;
        }

        public boolean isDone() {
            return iDone;
        }

        public int getReply() {
            return iReply;
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void close() {
        // Order: the superclass closes first, then each MATLAB-thread closer on a snapshot of the
        // list, and last the command history and the CwdComponentSet history are saved.
        super.close();

        for(DTWindowCloser closer : getMatlabThreadClosers()) {
            closer.close();
        }

        MLCommandHistoryServices.save();
        CwdComponentSet.saveHistory();
    }

    /**
     * {@inheritDoc}.
     */
    public void closeMainFrame(boolean quitting) {
        super.closeMainFrame(quitting);

        // Removes the execution listener that initMainFrame added, so status events stop reaching
        // the closed frame.
        MLExecuteServices.removeMLExecutionListener(this);
    }


    /**
     * Add a group to the desktop.
     *
     * @param group the group to add
     */
    protected void addGroup(DTGroup group) {
        super.addGroup(group);
        // Every group, whether from the constructor's layout or added later, gets the shared drop
        // listener.
        group.addDropTargetListener(getDropListener());
    }

    /**
     * Restore the initial layout.
     */
    public void setDefaultDesktop() {
        // Reapplies the same InitialLayout resource the constructor loads. Only IOException is
        // caught and reported on standard output.
        final URL defaultLayoutURL = MLDesktop.class.getResource("resources/InitialLayout.xml");
        try {
            final InputStream layoutInputStream = defaultLayoutURL.openStream();
            restoreLayout(layoutInputStream);
            layoutInputStream.close();
        } catch(IOException e) {
            System.out.println(getString("error.ReadingConfigFile"));
        }
    }

    /**
     * {@inheritDoc}.
     */
    protected DTLocation getDefaultGroupDockLocation() {
        // If the command window is docked in its normal state, dock new groups
        // next to it; otherwise use the default location.
        DTClient client = getDTClient(COMMAND_WINDOW_NAME);
        // Applies only when the command window is showing, docked, and neither minimized nor
        // maximized; in every other case the superclass location is used.
        if (client != null && isClientShowing(client) && isClientDocked(client) &&
            !isClientMinimized(client) && !isClientMaximized(client)) {
            DTLocation cmdWindowLoc = getClientLocation(client.getComponent());
            if (cmdWindowLoc != null) {
                String path = cmdWindowLoc.getPath();
                // Drops one trailing T from the command window's path and appends N. For example,
                // abT gives abN and ab also gives abN; only a single trailing T is removed.
                if (path.length() > 0 && path.charAt(path.length() - 1) == 'T') {
                    path = path.substring(0, path.length() - 1);
                }

                return DTLocation.create(path + 'N');
            }
        }

        return super.getDefaultGroupDockLocation();
    }

    /**
     * {@inheritDoc}.
     */
    public void saveLayout(OutputStream out, boolean layout) throws IOException {
        // Delegates to the four-argument overload, with its second argument fixed to true and its
        // fourth to false.
        saveLayout(out, true, layout, false);
    }

    /**
     * {@inheritDoc}
     */
    public boolean restoreLayout(InputStream in) throws IOException {
        return super.restoreLayout(in);
    }

    /**
     * Overridden to add factory layouts.
     */
    protected DTLayoutLibrary getLayoutLibrary() {
        // Factory layouts are added only on the call that finds fLayoutLibrary still null, so
        // repeated calls add no duplicates. Each entry has a localized menu label, a fixed name
        // and a bundled XML resource.
        boolean addLayouts = (fLayoutLibrary == null);

        DTLayoutLibrary library = super.getLayoutLibrary();

        // set up factory layouts
        if(addLayouts) {
            library.addFactoryLayout(sMLRes.getString("menuitem.Default"), "Default",
                                     MLDesktop.class.getResource("resources/DefaultLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.CommandWindowOnly"), "Command Window Only",
                                     MLDesktop.class.getResource("resources/CommandOnlyLayout.xml"));
			library.addFactoryLayout(sMLRes.getString("menuitem.HistoryAndCommand"), "History and Command Window",
									 MLDesktop.class.getResource("resources/HistoryAndCommandLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.AllTabbed"), "All Tabbed",
                                     MLDesktop.class.getResource("resources/AllTabbedLayout.xml"));
            library.addFactoryLayout(sMLRes.getString("menuitem.AllButCommandMinimized"), "All but Command Window Minimized",
                                     MLDesktop.class.getResource("resources/AllButCommandMinimizedLayout.xml"));
        }

        return library;
    }

    /**
     * Stops the MATLAB splash screen.
     */
    protected void stopSplash() {
        // Only on Windows is the splash screen killed natively; on other platforms this does
        // nothing.
        if(PlatformInfo.isWindows()) {
            NativeMatlab.nativeKillSplashScreen();
        }
    }

    /**
     * Create the main desktop window.
     * @return the new <code>DTMainFrame</code>.
     */
    protected DTMultipleClientFrame createMainFrame() {
        // The flag brackets the MLMainFrame constructor, so actions built while it assembles menus
        // and toolbars see isMatlabReady as false. Key bindings are installed once the frame
        // exists.
        fIsCreatingMainFrame = true;
        MLMainFrame mainFrame = new MLMainFrame(this, getTitle());
        fIsCreatingMainFrame = false;
        installKeyBindings(mainFrame);

        return mainFrame;
    }

    /**
     * Builds the title from preferences: the base name (with a student prefix when applicable),
     * then the version with its fourth dotted part removed, then the Java version, root folder and
     * bit count when each is enabled. The start page may wrap the result.
     */
    private String getTitle() {
         // determine the new desktop title.
        String title = Matlab.isStudentVersion() ? sMLRes.getString("StudentVersion") + " " + MATLAB : MATLAB;

        if(Prefs.getBooleanPref("GeneralShowVersionOnTitle", true) == true) {
            try {
                StringBuffer vstr = new StringBuffer(NativeMatlab.GetMatlabVersion());

                // drop everything from the third dot up to the next whitespace
                int dotCnt = 0;
                int i = 0;
                // Stops one past the third dot, or at the end of the string if it has fewer than
                // three dots.
                for (; i < vstr.length() && dotCnt < 3; i++) {
                    if (vstr.charAt(i) == '.') {
                        dotCnt++;
                    }
                }

                // Trace for a.b.c.d rest: i stops at index 6 and steps back to the third dot at 5,
                // j runs to the space at 7, and deleting indices 5 to 6 leaves a.b.c rest. A
                // string with fewer than three dots is kept whole.
                if (dotCnt == 3) {
                    i--; // back to the third dot
                    int j = i + 1;
                    while (j < vstr.length() && !Character.isWhitespace(vstr.charAt(j))) {
                        j++;
                    }
                    vstr.delete(i, j);
                }

                title += "  " + vstr.toString();

            } catch(Exception e) {
                // version not available; leave it off the title
            }
        }

        if(Prefs.getBooleanPref("GeneralShowJavaVersionOnTitle", false) == true) {
            title += "    Java " + System.getProperty("java.version");
        }

        if(Prefs.getBooleanPref("GeneralShowMLRootOnTitle", false) == true) {
            title += "    " + sMLRes.getString("titlebar.Root") + " " + Matlab.matlabRoot();
        }

        // fNumberOfBits is -1 until pingMatlab's reply, so the bit count appears only after that,
        // even when the preference is on.
        if(Prefs.getBooleanPref("GeneralShowBitsOnTitle", false) == true
            && fNumberOfBits > 0) {
            title += "    " + fNumberOfBits + "-" + sMLRes.getString("titlebar.Bit");
        }

        return StartPageFactory.getStartPage().wrapTitle(title);
    }

    /**
     * {@inheritDoc}.
     */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        // Undocked groups get the desktop's own multiple-client frame. This frame, undocked
        // single-client frames and the main frame all receive the same key bindings.
        MLMultipleClientFrame frame = new MLMultipleClientFrame(this,
                                                            group.getTitle(),
                                                            group.getIcon(),
                                                            group,
                                                            false);
        installKeyBindings(frame);
        return frame;
    }

    /**
     * {@inheritDoc}.
     */
    protected DTSingleClientFrame createUndockedFrame(DTClient client) {
        DTSingleClientFrame frame = super.createUndockedFrame(client);
        installKeyBindings(frame);
        return frame;
    }

    /**
     * Install MATLAB action key bindings on the desktop component.
     * @param component the component
     */
    private void installKeyBindings(DTFrame component) {
        // Reuses the root pane's input map if it is already an MInputMap. Otherwise a new
        // MInputMap is created with the old map as its parent, so existing bindings still resolve,
        // and the new map is installed. Repeated calls on one frame therefore add to the same map
        // instead of nesting wrappers.
        InputMap parentMap = component.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        MInputMap map;
        if(parentMap instanceof MInputMap) {
            map = (MInputMap)parentMap;
        } else {
            map = new MInputMap();
            map.setParent(parentMap);
        }

        populateBindingMaps(map, component.getRootPane().getActionMap());

        if(map != parentMap) {
            component.getRootPane().setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, map);
        }
    }

    /**
     * Populate the supplied input and action maps with the key bindings and actions
     * @param map <code>MInputMap</code> to populate.
     * @param actionMap <code>ActionMap</code> to populate.
     */
    private void populateBindingMaps(MInputMap map, ActionMap actionMap) {
        // Only the guide, profiler and simulink launch actions are bound on each frame. Calling
        // the getters builds those actions if needed, and the cast requires each of them to be an
        // ExtendedAction.
        Action[] actions = new Action[] {
            getLaunchGuideAction(),
            getLaunchProfilerAction(),
            getLaunchSimulinkAction()
        };

        for(Action action : actions) {
            MatlabKeyBindings.getManager().addKeyBindings((ExtendedAction)action, map);
            MatlabKeyBindings.getManager().addToActionMap((ExtendedAction)action, actionMap);
        }
    }

    /**
     * {@inheritDoc}.
     */
    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new MLMenuBar(this, frame, client, group);
    }

    /**
     * Create the toolbar supplier for the main frame
     * @return the new <code>DTMainToolBarSupplier</code>.
     */
    protected DTMainToolBarSupplier createMainToolBarSupplier() {
        return new MLMainToolBarSupplier(this);
    }

    /**
     * {@inheritDoc}.
     */
    public void showToolBarCustomizationPanel(final String toolBarID) {
        // On the EDT, the toolbar is preselected and the preferences dialog opens at the toolbars
        // panel. Off the EDT, the call goes to the superclass.
        if (!SwingUtilities.isEventDispatchThread()) {
            super.showToolBarCustomizationPanel(toolBarID);
        } else {
            MLToolBarPrefsPanel.setToolBar(toolBarID);
            MLPrefsDialogServices.showPrefsDialog(sPrefRes.getString("area.toolbars"));
        }
    }

    /**
     * Updates the busy/ready status shown on the desktop.
     * @param e The MATLAB execution event.
     */
    public void stateChanged(ChangeEvent e) {
        // The event must be an MLExecutionEvent, and BANG is ignored. A changed status queues the
        // shared fDoMatlabStatus, but only if the status has text. Repeats of the same status
        // queue nothing.
        MLExecutionEvent.InterpretedStatus status = ((MLExecutionEvent)e).getInterpretedStatus();
        if(status == MLExecutionEvent.InterpretedStatus.BANG) return;

        if(status != fMatlabStatus) {
            fMatlabStatus = status;
            if(sMatlabStatusText.get(fMatlabStatus) != null) {
                EventQueue.invokeLater(fDoMatlabStatus);
            }
        }

        // Trace after initMainFrame: the first IDLE queues the status update and then this text
        // swap, both on the EDT and in that order. The bar shows the ready text, and every later
        // IDLE shows the idle text.
        if(fNeedToUpdateIdle && status == MLExecutionEvent.InterpretedStatus.IDLE) {
            fNeedToUpdateIdle = false;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    sMatlabStatusText.put(MLExecutionEvent.InterpretedStatus.IDLE, sMLRes.getString("status.Idle"));
                }
            });
        }
    }

    /**
    * Sets the MATLAB status message on the desktop.
    * @param msg message to be set on the MATLAB Status widget
    */
    public void setMatlabMessage(String msg) {
        // Ignored before a main frame exists. The cast relies on the main frame being the
        // MLMainFrame that createMainFrame builds.
        if(fMainFrame != null) ((MLMainFrame)fMainFrame).setMatlabStatusText(msg);
    }

    /**
     * Show the command window.
     */
    public void showCommandWindow() {
        // These show and close methods pass fixed client names to the inherited showClient and
        // closeClient.
        showClient(COMMAND_WINDOW_NAME);
    }

    /**
     * Show the command history.
     */
    public void showCommandHistory() {
        showClient(COMMAND_HISTORY_NAME);
    }

    /**
     * Show the file browser.
     */
    public void showFileBrowser() {
        showClient(FILE_BROWSER_NAME);
    }

    /**
     * Show the workspace browser.
     */
    public void showWorkspaceBrowser() {
        showClient(WORKSPACE_BROWSER_NAME);
    }

    /**
     * Show the help browser.
     */
    public void showHelpBrowser() {
        showClient(HELP_BROWSER_NAME);
    }

    /**
     * Show the profiler.
     */
    public void showProfiler() {
        showClient(PROFILER_NAME);
    }

    /**
     * Show the file exchange.
     */
    public void showFileExchange() {
        showClient(FILE_EXCHANGE_NAME);
    }

    /**
     * Close the command window.
     */
    public void closeCommandWindow() {
        closeClient(COMMAND_WINDOW_NAME);
    }

    /**
     * Close the command history.
     */
    public void closeCommandHistory() {
        closeClient(COMMAND_HISTORY_NAME);
    }

    /**
     * Close the file browser.
     */
    public void closeFileBrowser() {
        closeClient(FILE_BROWSER_NAME);
    }

    /**
     * Close the workspace browser.
     */
    public void closeWorkspaceBrowser() {
        closeClient(WORKSPACE_BROWSER_NAME);
    }

    /**
     * Close the help browser.
     */
    public void closeHelpBrowser() {
        closeClient(HELP_BROWSER_NAME);
    }

    /**
     * Close the profiler.
     */
    public void closeProfiler() {
        closeClient(PROFILER_NAME);
    }

    /**
     * Close the file exchange.
     */
    public void closeFileExchange() {
        closeClient(FILE_EXCHANGE_NAME);
    }

    /**
     * Set default layout.
     */
    public void setDefaultLayout() {
        // Each layout setter passes one of the layout numbers to the inherited restoreLayout(int).
        restoreLayout(DEFAULT_LAYOUT);
    }

    /**
     * Set command window only layout.
     */
    public void setCommandOnlyLayout() {
        restoreLayout(COMMAND_ONLY_LAYOUT);
    }

    /**
     * Set command window and command history layout.
     */
    public void setCommandAndHistoryLayout() {
        restoreLayout(COMMAND_AND_HISTORY_LAYOUT);
    }

    /**
     * Set all tabbed layout.
     */
    public void setAllTabbedLayout() {
        restoreLayout(ALL_TABBED_LAYOUT);
    }

    /**
     * Set all tabbed but command window minimized.
     */
    public void setAllButCommandMinimizedLayout() {
        restoreLayout(ALL_BUT_COMMAND_MINIMIZED_LAYOUT);
    }

    /**
     * Get the native window handle of the command window's frame.
     * @return the window handle, or 0 if there is no frame
     */
    public static long getCommandWindowHWND() {
        // Goes through getInstance, so calling this creates the desktop if none exists. It returns
        // 0 when MJFrame.getFrame finds no frame.
        MJFrame frame = MJFrame.getFrame(getInstance().getClient(COMMAND_WINDOW_NAME));
        return (frame != null) ? frame.getHWnd() : 0;
    }

    private static String getClientOrGroupName(DTClient client) {
        // A client inside a group is identified by its group name, and a standalone client by its
        // own name. This is the key for the help and preference lookups.
        return (client.getGroupName() == null) ? client.getName() : client.getGroupName();
    }

    /***********************************************************************************************
     * Drop target listener support.
     */

    /**
     * Get the Drop listener for all DnD.
     * @return the DropTargetListener that actions on all dropped files
     */
    public DropTargetListener getDropListener() {
        // Built on first request and reused for the main frame and every group.
        if (fDropListener == null) {
            fDropListener = new MatlabDropTargetListener(fMatlab);
        }
        return fDropListener;
    }

    boolean includeDebugMenuWhenUndocked(DTClient client) {
        // Undocked file exchange and help browser clients get no debug menu; all other clients do.
        boolean include = true;
        if (client == getDTClient(FILE_EXCHANGE_NAME) ||
                client == getDTClient(HELP_BROWSER_NAME)) {
            include = false;
        }
        return include;
    }

    boolean includeEditMenuWhenUndocked(DTClient client) {
        // Only the undocked file exchange client loses its edit menu; a null client keeps it.
        return client == null || client != getDTClient(FILE_EXCHANGE_NAME);
    }

    /***********************************************************************************************
     * Private utility methods
     */

    /**
     * Is MATLAB interpreter ready to accept input at the command line.
     * This method will return true if MATLAB has not yet created its main frame so
     * initiate processing can take place.
     * @return true if MATLAB is ready to accept input, false otherwise
     */
    private boolean isMatlabReady() {
        // Before any main frame exists, and outside its construction, actions count as ready so
        // they start enabled. From frame creation on, readiness waits for pingMatlab's reply. The
        // assertion, when enabled, checks that this runs on the event dispatch thread.
        assert(EventQueue.isDispatchThread());

        return (!hasMainFrame() && !fIsCreatingMainFrame) || fInitializationComplete;
    }

    /**
     * Appends the release named in parentheses in the MATLAB version string to the
     * passed in URL.
     *
     * @param   url String representing web address
     * @return  new URL that contains the version in it.
     */
    private static String appendRelease(String url) {
        // Takes the text between the first opening and first closing parenthesis of the version
        // string; for x.y (rel), rel is appended to the URL. A version string with no closing
        // parenthesis makes substring throw.
        String version = NativeMatlab.GetMatlabVersion();
        version = version.substring((version.indexOf('(')+1), version.indexOf(')'));
        url = url.concat(version);  // append current version
        return url;
    }

    /**
     * Action to create a new file.
     */
    public Action getNewMFileAction() {
        // Returns the same cached instance as getNewBlankMFileAction.
        return getNewBlankMFileAction();
    }

    /**
     * The four template actions share the NEW_MFILE merge tag and component name; only the binding
     * key and the template differ.
     */
    public Action getNewBlankMFileAction() {
        if (fNewBlankMFileAction == null) {
            fNewBlankMFileAction = new NewMFileAction("new-mfile", new BlankMFile());
        }
        return fNewBlankMFileAction;
    }

    public Action getNewFunctionMFileAction() {
        if (fNewFunctionMFileAction == null) {
            fNewFunctionMFileAction = new NewMFileAction("new-mfunction", new FunctionMFile());
        }
        return fNewFunctionMFileAction;
    }

    public Action getNewClassMFileAction() {
        if (fNewClassMFileAction == null) {
            fNewClassMFileAction = new NewMFileAction("new-mclass", new ClassMFile());
        }
        return fNewClassMFileAction;
    }

    public Action getNewEnumerationMFileAction() {
        if (fNewEnumerationMFileAction == null) {
            fNewEnumerationMFileAction = new NewMFileAction("new-menumeration", new EnumerationMFile());
        }
        return fNewEnumerationMFileAction;
    }

    /**
     * Action to create a new Figure.
     */
    public Action getNewFigureAction() {
        if (fNewFigureAction == null) {
            fNewFigureAction = new NewFigureAction();
        }
        return fNewFigureAction;
    }

    /**
     * Action to create a new variable.
     */
    public Action getNewVariableAction() {
        if (fNewVariableAction == null) {
            fNewVariableAction = new NewVariableAction();
        }
        return fNewVariableAction;
    }

    /**
     * Action to create a new Model.
     */
    public Action getNewModelAction() {
        if (fNewModelAction == null) {
            fNewModelAction = new NewModelAction();
        }
        return fNewModelAction;
    }

    /**
     * Action to open a new GUI in GUIDE.
     */
    public Action getNewGUIAction() {
        if (fNewGUIAction == null) {
            fNewGUIAction = new NewGUIAction();
        }
        return fNewGUIAction;
    }

    /**
     * Action to open files.
     */
    public Action getOpenAction() {
        if (fOpenAction == null) {
            fOpenAction = new OpenAction();
        }
        return fOpenAction;
    }

    /**
     * Action to close the desktop.
     */
    public Action getCloseDesktopAction() {
        if (fCloseDesktopAction == null) {
            fCloseDesktopAction = new CloseDesktopAction();
        }
        return fCloseDesktopAction;
    }

    /**
     * Action to import files.
     */
    public Action getImportAction() {
        if (fImportAction == null) {
            fImportAction =  new ImportAction();
        }
        return fImportAction;
    }

    /**
     * Action to save the workspace.
     */
    public Action getSaveWorkspaceAction() {
        if (fSaveWorkspaceAction == null) {
            fSaveWorkspaceAction = new SaveWorkspaceAction();
        }
        return fSaveWorkspaceAction;
    }

    /**
     * Action to bring up the set path tool.
     */
    public Action getSetPathAction() {
        if (fSetPathAction == null) {
            fSetPathAction = new SetPathAction();
        }
        return fSetPathAction;
    }

    /**
     * Action to show the preferences.
     */
    public Action getPreferencesAction() {
        if (fPreferencesAction == null) {
            fPreferencesAction = new PreferencesAction();
        }
        return fPreferencesAction;
    }

    /**
     * Quit MATLAB
     */
    public Action getQuitAction() {
        if (fQuitAction == null) {
            fQuitAction = new QuitAction();
        }
        return fQuitAction;
    }

    /**
     * Action to paste special.
     */
    public Action getPasteSpecialAction() {
        if (fPasteSpecialAction == null) {
            fPasteSpecialAction =  new PasteSpecialAction();
        }
        return fPasteSpecialAction;
    }

    /**
     * Action to find files.
     */
    public Action getFindFilesAction() {
        if (fFindFilesAction == null) {
            fFindFilesAction = new FindFilesAction();
        }
        return fFindFilesAction;
    }

    /**
     * Action to clear the command window.
     */
    public Action getClearCommandAction() {
        if (fClearCommandAction == null) {
            fClearCommandAction = new ClearCommandAction();
        }
        return fClearCommandAction;
    }

    /**
     * Action to clear the command history.
     */
    public Action getClearHistoryAction() {
        if (fClearHistoryAction == null) {
            fClearHistoryAction = new ClearHistoryAction();
        }
        return fClearHistoryAction;
    }

    /**
     * Action to clear the workspace.
     */
    public Action getClearWorkspaceAction() {
        if (fClearWorkspaceAction == null) {
            fClearWorkspaceAction = new ClearWorkspaceAction();
        }
        return fClearWorkspaceAction;
    }

    /**
     * Action to visit mathworks.com
     */
    Action getVisitWebSiteAction() {
        if (fVisitWebSiteAction == null) {
            fVisitWebSiteAction = new WebAction("TheMathWorksWebSite", WEB_MATHWORKS, MLMenuMergeTag.WEB_SITE);
        }
        return fVisitWebSiteAction;
    }

    /**
     * Action to visit MATLAB Central
     */
    Action getVisitMatlabCentralAction() {
        if (fVisitMatlabCentralAction == null) {
            fVisitMatlabCentralAction = new WebAction("MATLABCentral", WEB_MATLAB_CENTRAL, MLMenuMergeTag.MATLAB_CENTRAL);
        }
        return fVisitMatlabCentralAction;
    }

    /**
     * Action to visit File Exchange
     */
    Action getVisitFileExchangeAction() {
        if (fVisitFileExchangeAction == null) {
            fVisitFileExchangeAction = new WebAction("MATLABFileExchange", WEB_FILE_EXCHANGE, MLMenuMergeTag.FILE_EXCHANGE);
        }
        return fVisitFileExchangeAction;
    }

    /**
     * Action to visit newsgroups
     */
    Action getVisitNewsGroupsAction() {
        if (fVisitNewsGroupsAction == null) {
            fVisitNewsGroupsAction = new WebAction("MATLABNewsgroupAccess", WEB_NEWSREADER, MLMenuMergeTag.NEWS_GROUPS);
        }
        return fVisitNewsGroupsAction;
    }

    /**
     * Action to visit newsletters
     */
    Action getVisitNewslettersAction() {
        if (fVisitNewslettersAction == null) {
            fVisitNewslettersAction = new WebAction("Newsletters", WEB_NEWSLETTERS, MLMenuMergeTag.NEWSLETTERS);
        }
        return fVisitNewslettersAction;
    }

    /**
     * Action to visit new products page
     */
    Action getVisitNewProductsAction() {
        if (fVisitNewProductsAction == null) {
            String name = "Products";
            // Student versions point to the student products page instead of the localized one.
            // The choice is made once, when the action is first built.
            String url = WEB_PRODUCTS;
            if(Matlab.isStudentVersion()) {
                url = WEB_STUDENT_PRODUCTS;
            }
            fVisitNewProductsAction = new WebAction(name, url, MLMenuMergeTag.PRODUCTS);
        }
        return fVisitNewProductsAction;
    }

    /**
     * Action to visit Login page
     */
    Action getVisitLoginAction() {
        if (fVisitLoginAction == null) {
            // Student versions use a different label key but the same login page.
            String name = Matlab.isStudentVersion() ? "StudentLogin" : "Account";
            fVisitLoginAction = new WebAction(name, WEB_LOGIN, MLMenuMergeTag.ACCOUNT);
        }
        return fVisitLoginAction;
    }

    /**
     * Action to visit trials page
     */
    Action getVisitTrialsAction() {
        if (fVisitTrialsAction == null) {
            // Shares the ACCOUNT merge tag with the login action.
            fVisitTrialsAction = new WebAction("Trials", WEB_TRIALS, MLMenuMergeTag.ACCOUNT);
        }
        return fVisitTrialsAction;
    }

    /**
     * Action to visit student FAQ page
     */
    Action getVisitStudentFAQAction() {
        if (fVisitStudentFAQAction == null) {
            fVisitStudentFAQAction = new WebAction("StudentFAQ", WEB_STUDENT_FAQ, MLMenuMergeTag.STUDENT_FAQ);
        }
        return fVisitStudentFAQAction;
    }

    /**
     * Action to visit student center page
     */
    Action getVisitStudentCenterAction() {
        if (fVisitStudentCenterAction == null) {
            fVisitStudentCenterAction = new WebAction("StudentCenter", WEB_STUDENT_CENTER, MLMenuMergeTag.STUDENT_CENTER);
        }
        return fVisitStudentCenterAction;
    }

    /**
     * Action to visit web store page
     */
    Action getVisitStoreAction() {
        if (fVisitStoreAction == null) {
            fVisitStoreAction = new WebAction("WebStore", WEB_STORE, MLMenuMergeTag.WEB_STORE);
        }
        return fVisitStoreAction;
    }

    /**
     * Action to visit tech support page
     */
    Action getVisitTechSupportAction() {
        if (fVisitTechSupportAction == null) {
            fVisitTechSupportAction = new WebAction("Support", WEB_SUPPORT, MLMenuMergeTag.SUPPORT);
        }
        return fVisitTechSupportAction;
    }

    /**
     * Action to visit training page
     */
    Action getVisitTrainingAction() {
        if (fVisitTrainingAction == null) {
            fVisitTrainingAction = new WebAction("Training", WEB_TRAINING, MLMenuMergeTag.TRAINING);
        }
        return fVisitTrainingAction;
    }

    Action getVisitMLTutorialsAction() {
        if (fVisitMLTutorialsAction == null) {
            // The release name is read and appended only once, when the action is first built;
            // appendRelease states what the version string must contain.
            String tutorials = appendRelease(ML_TUTORIALS_URL);
            fVisitMLTutorialsAction = new WebAction("MATLABTutorials", tutorials, MLMenuMergeTag.TUTORIALS);
        }
        return fVisitMLTutorialsAction;
    }

    Action getVisitSLTutorialsAction() {
        if (fVisitSLTutorialsAction == null) {
            String tutorials = appendRelease(SL_TUTORIALS_URL);
            fVisitSLTutorialsAction = new WebAction("SimulinkTutorials", tutorials, MLMenuMergeTag.TUTORIALS);
        }
        return fVisitSLTutorialsAction;
    }

    /**
     * Show Product Help.
     */
    public Action getProductHelpAction() {
        if (fProductHelpAction == null) {
            fProductHelpAction = new HelpProductPageAction(MLMenuMergeTag.PRODUCT_HELP);
        }
        return fProductHelpAction;
    }

    /**
     * Show Function Browser.
     */
    public Action getFunctionBrowserAction() {
        if (fFunctionBrowserAction == null) {
            fFunctionBrowserAction = new FunctionBrowserAction(MLMenuMergeTag.FUNCTION_BROWSER);
        }
        return fFunctionBrowserAction;
    }

    /**
     * Show Desktop Help.
     */
    Action getDesktopHelpAction() {
        if (fDesktopHelpAction == null) {
            // Desktop help tracks readiness (last argument true). When it is built during main
            // frame creation it starts disabled, and pingMatlab enables it.
            fDesktopHelpAction = new HelpTopicAction("UsingtheDesktop", "matlab_env", "matlabenvironment_desktop", MLMenuMergeTag.DESKTOP_HELP, true);
        }
        return fDesktopHelpAction;
    }

    /**
     * The key is the client's group or own name, or else the group's name; with neither, the
     * result is null. Each key's action is built once from sClientInfoTable and cached. A name
     * without a table entry, or with a null help category, gives null and is not cached, so the
     * lookup repeats on the next call.
     */
    Action getComponentHelpAction(DTClient client, DTGroup group) {
        String key = (client != null) ? getClientOrGroupName(client) : ((group != null) ? group.getName() : null);
        if (key == null) {
            return null;
        }

        Action action = fComponentHelpActionTable.get(key);
        if (action == null) {
            ClientInfo info = sClientInfoTable.get(key);
            if (info != null && info.iHelpCategory != null) {
                action = new HelpTopicAction(info.iHelpResource, info.iHelpCategory, info.iHelpTopic, MLMenuMergeTag.COMPONENT_HELP, false);
                fComponentHelpActionTable.put(key, action);
            }
        }

        return action;
    }

    /**
     * Check For Updates.
     */
    Action getCheckForUpdatesAction() {
        if (fCheckForUpdatesAction == null) {
            fCheckForUpdatesAction = new CheckForUpdatesAction();
        }

        return fCheckForUpdatesAction;
    }

    Action getFileExchangeDesktopClientAction() {
        if (fFileExchangeDesktopClientAction == null) {
            fFileExchangeDesktopClientAction = new FileExchangeDesktopClientAction();
        }

        return fFileExchangeDesktopClientAction;
    }

    /**
     * Show MATLAB and Toolboxes demos.
     */
    public Action getDemosAction() {
        if (fDemosAction == null) {
            fDemosAction = new DemosAction(MLMenuMergeTag.DEMOS);
        }
        return fDemosAction;
    }

    /**
     * Check activation status.
     */
    Action getStudentActivationAction() {
        if (fStudentActivationAction == null) {
            fStudentActivationAction = new StudentActivationAction();
        }
        return fStudentActivationAction;
    }

    /**
     * Show Terms of Use file.
     */
    Action getTermsOfUseAction() {
        if (fTermsOfUseAction == null) {
            fTermsOfUseAction = new TermsOfUseAction();
        }
        return fTermsOfUseAction;
    }

    /**
     * Show patents file.
     */
    Action getPatentsAction() {
        if (fPatentsAction == null) {
            fPatentsAction = new PatentsAction();
        }
        return fPatentsAction;
    }

    /**
     * Show about box
     */
    Action getAboutAction() {
        if (fAboutAction == null) {
            fAboutAction = new AboutAction();
        }
        return fAboutAction;
    }

    /**
     * Show start page
     */
    Action getStartPageAction() {
        if (fStartPageAction == null) {
            fStartPageAction = new StartPageAction();
        }
        return fStartPageAction;
    }

    /**
     * Show License Borrowing UI
     */
    Action getLicenseBorrowAction() {
        if (fLicenseBorrowAction == null) {
            fLicenseBorrowAction = new LicenseBorrowAction();
        }
        return fLicenseBorrowAction;
    }

    /**
     * Start Simulink
     */
    Action getLaunchSimulinkAction() {
        if (fLaunchSimulinkAction == null) {
            fLaunchSimulinkAction = new LaunchSimulinkAction();
        }
        return fLaunchSimulinkAction;
    }

    /**
     * Start GUIDE
     */
    Action getLaunchGuideAction() {
        if (fLaunchGuideAction == null) {
            fLaunchGuideAction = new LaunchGuideAction();
        }
        return fLaunchGuideAction;
    }

    /**
     * Show the profiler
     */
    Action getLaunchProfilerAction() {
        if (fLaunchProfilerAction == null) {
            fLaunchProfilerAction = new LaunchProfilerAction();
        }
        return fLaunchProfilerAction;
    }

    /******************************************************************************************************************/
    //                                     Action classes
    /******************************************************************************************************************/

    class NewMFileAction extends MJAbstractAction {

        /**
         * Template that supplies the starting text; it is fixed for each action instance.
         */
        NewFileTemplate iFileTemplate;

        /**
         * Registers the binding under the desktop context and tags the action for menu merging.
         * Each run produces a new untitled editor.
         */
        NewMFileAction(String key, NewFileTemplate fileTemplate) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", key, this);
            setComponentName("Mfile");
            MLMenuMergeTag.NEW_MFILE.setTag(this);
            iFileTemplate = fileTemplate;
        }

        public void actionPerformed(ActionEvent e) {
            StringWriter writer = new StringWriter();
            // The previewed untitled name is handed to the template so the generated text can use
            // it. The editor is then opened with the text alone.
            String newUntitledFilename = EditorUtils.previewUntitledFilename();
            iFileTemplate.writeDefaultContent(writer, newUntitledFilename);
            MLEditorServices.getEditorApplication().newEditor(writer.toString());
        }
    }

    class NewFigureAction extends MJAbstractAction {

        NewFigureAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-figure", this);
            setComponentName("Figure");
            MLMenuMergeTag.NEW_FIGURE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Runs figure in MATLAB with its output echoed to the console.
            fMatlab.evalConsoleOutput("figure");
        }
    }

    class NewVariableAction extends MJAbstractAction {

        NewVariableAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-variable", this);
            setComponentName("Variable");
            MLMenuMergeTag.NEW_VARIABLE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // After the variable is created, the workspace browser is shown so the new variable is
            // visible.
            WorkspaceCommands.createVariable();
            showWorkspaceBrowser();
        }
    }

    class NewModelAction extends MJAbstractAction {

        NewModelAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-model", this);
            setComponentName("Model");
            MLMenuMergeTag.NEW_MODEL.setTag(this);

            // Enabled only if Matlab.isSimulinkAvailable() is true when the action is built.
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("open_system(new_system);");
        }
    }

    class NewGUIAction extends MJAbstractAction {

        NewGUIAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-gui", this);
            setComponentName("GUI");
            MLMenuMergeTag.NEW_GUI.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("guide");
        }
    }

    /**
     * Shows the file chooser and registers itself as the chooser's ChangeListener. The chooser
     * reports completion through stateChanged, which opens each approved file.
     */
    class OpenAction extends AbstractOpenAction implements ChangeListener {

        MJFileChooserPerPlatform fChooser;

        OpenAction() {
            setTip(sMLRes.getString("toolbar.OpenFile"));
            MLMenuMergeTag.OPEN.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            // A new chooser is made for each invocation, starting in MATLAB's current folder. The
            // field keeps it for stateChanged.
            fChooser = new MJFileChooserPerPlatform(new File(MatlabPath.getCWD()));
            fChooser.setMultiSelectionEnabled(true);
            fChooser.setFileMustExist(true);
            fChooser.setAllowMacBundles(false);
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getFigFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
            fChooser.addChoosableFileFilter(FileExtensionFilter.getRptFileFilter());
            // Deployment projects are offered only when a compiler license was found at startup.
            if (hasCompilerLicense()) {
                fChooser.addChoosableFileFilter(FileExtensionFilter.getDeploymentProjectFilter());
            }
            fChooser.addChoosableFileFilter(FileExtensionFilter.getSimscapeFileFilter()); 
            
            // This action is passed as the listener, so the files are opened in stateChanged
            // rather than here.
            fChooser.showOpenDialog(getFrame(event), this);
        }

        public void stateChanged(ChangeEvent e) {
            // Any state other than approval, such as a cancel, opens nothing.
            if(fChooser.getState() == JFileChooser.APPROVE_OPTION) {
                File[] files = fChooser.getSelectedFiles();
                for(int i = 0; i != files.length; i++) {
                    // Single quotes in the path are escaped for a MATLAB string literal, so a path
                    // containing it's stays one argument. One uiopen command runs for each
                    // selected file.
                    fMatlab.evalConsoleOutput("uiopen('" + StringUtils.quoteSingleQuotes(files[i].toString()) + "', true);");
                }
            }
        }
    }

    /**
     * Closes only through attemptMainFrameClose, whereas QuitAction asks MATLAB to exit.
     */
    class CloseDesktopAction extends MJAbstractAction {

        CloseDesktopAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "close-desktop", this);
            setComponentName("CloseDesktop");
        }

        public void actionPerformed(ActionEvent e) {
            attemptMainFrameClose();
        }
    }

    /**
     * Static, like the find and clear actions below: it uses no desktop state, only the frame of
     * the event.
     */
    static class ImportAction extends MJAbstractAction {

        ImportAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "import-data", this);
            setComponentName("ImportData");
            MLMenuMergeTag.IMPORT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(getFrame(e));
        }
    }

    static class SaveWorkspaceAction extends MJAbstractAction {

        SaveWorkspaceAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "save-workspace", this);
            setComponentName("SaveWorkspaceAs");
            MLMenuMergeTag.SAVE_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getFrame(e));
        }
    }

    class SetPathAction extends MJAbstractAction {

        SetPathAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "set-path", this);
            setComponentName("SetPath");
            MLMenuMergeTag.SET_PATH.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("pathtool;");
        }
    }

    /**
     * Opens preferences at the panel of the selected tool. The selected client's group or own
     * name, or else the selected group's name, is looked up in sClientInfoTable. With no match, or
     * an entry that has no panel, showLastPrefsDialog receives null.
     */
    class PreferencesAction extends MJAbstractAction {

        PreferencesAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "show-preferences", this);
            setComponentName("Preferences");
            MLMenuMergeTag.PREFERENCES.setTag(this);
            // Starts disabled when built during main frame creation, and pingMatlab enables it.
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            String panelKey = null;
            String clientName = null;
            DTClient client = getSelectedClient();
            if (client != null) {
                clientName = getClientOrGroupName(client);
            } else {
                clientName = getSelectedGroup();
            }

            if (clientName != null) {
                ClientInfo info = sClientInfoTable.get(clientName);
                if (info != null) {
                    panelKey = info.iPrefPanelTitle;
                }
            }

            MLPrefsDialogServices.showLastPrefsDialog(panelKey);
        }
    }

    /**
     * Always asks MATLAB to exit, whether or not a desktop was requested at startup, unlike
     * attemptClose.
     */
    class QuitAction extends MJAbstractAction {

        QuitAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "exit-matlab", this);
            setComponentName("ExitMATLAB");
            MLMenuMergeTag.EXIT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            attemptDesktopClose();
        }
    }

    class PasteSpecialAction extends AbstractPasteAction {

        PasteSpecialAction() {
            super(true);
            // Removes the binding that the paste base class set up, so only the desktop's
            // paste-to-workspace binding applies.
            clearKeyBinding();
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "paste-to-workspace", this);
            setComponentName("PasteSpecial");
            MLMenuMergeTag.PASTE_SPECIAL.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            fMatlab.evalConsoleOutput("uiimport('-pastespecial')");
        }
    }

    static class FindFilesAction extends MJAbstractAction {

        FindFilesAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "find-files", this);
            setComponentName("FindFiles");
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            Frame f = getFrame(e);
            // The wait cursor on the event's frame brackets the synchronous FindFiles call.
            GlobalCursor.setWait(f);
            FindFiles.invoke();
            GlobalCursor.clear(f);
        }
    }

    static class ClearCommandAction extends MJAbstractAction {

        ClearCommandAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "clear-command-window", this);
            setComponentName("ClearCommandWindow");
            MLMenuMergeTag.CLEAR_COMMAND.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Whether the confirmation appears depends on the command window's clear-confirmation
            // preference, the key listed in the confirmation panel. Only a YES or OK reply clears
            // the window.
            int result = Dialogs.showOptionalConfirmDialog(getFrame(e),
                                                           sMLRes.getString("message.ClearCommandWindow"),
                                                           MATLAB,
                                                           JOptionPane.OK_CANCEL_OPTION,
                                                           JOptionPane.WARNING_MESSAGE,
                                                           CmdWinPrefs.getShowClearConfirmationPrefKey(),
                                                           JOptionPane.YES_OPTION,
                                                           true);
            if (result == JOptionPane.YES_OPTION) {
                CmdWinMLIF.clc();
            }
        }
    }

    static class ClearHistoryAction extends MJAbstractAction {

        ClearHistoryAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "clear-command-history", this);
            setComponentName("ClearCommandHistory");
            MLMenuMergeTag.CLEAR_HISTORY.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Always asks; a yes removes every history entry.
            int result = MJOptionPane.showConfirmDialog(getFrame(e),
                                                        sMLRes.getString("message.DeleteEntireHistory"),
                                                        MATLAB,
                                                        JOptionPane.YES_NO_OPTION,
                                                        JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                MLCommandHistoryServices.removeAll();
            }
        }
    }

    static class ClearWorkspaceAction extends MJAbstractAction {

        ClearWorkspaceAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "clear-workspace", this);
            setComponentName("ClearWorkspace");
            MLMenuMergeTag.CLEAR_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getFrame(e));
        }
    }

    /**
     * The menu label comes from the resource key menuitem plus the type, and the type is also the
     * component name. A run calls web with the address plus the browser and display flags, with no
     * completion observer.
     */
    class WebAction extends MJAbstractAction  {
        String fURL;

        WebAction(String type, String url, MLMenuMergeTag tag) {
            super(sMLRes.getString("menuitem." + type));
            setComponentName(type);
            tag.setTag(this);
            fURL = url;
        }

        public void actionPerformed(ActionEvent e) {
            Object[] optionsArray = { fURL, "-browser", "-display"};
            fMatlab.fevalConsoleOutput("web", optionsArray, 0, (CompletionObserver) null);
        }
    };

    /**
     * The component name is UsingtheDesktop only for desktop help and UsingThis for every
     * component help. The map file name is resolved through the matlab help map on each run, and
     * the wait cursor brackets the display call.
     */
    class HelpTopicAction extends MJAbstractAction {

        String fMapFilename;
        String fTopic;

        HelpTopicAction(String name,
                        String filename,
                        String topic,
                        MLMenuMergeTag tag,
                        boolean addEnabledTracking) {
            setName(sMLRes.getString("menuitem." + name));
            String action = ("UsingtheDesktop".equals(name))
                            ? "UsingtheDesktop"
                            : "UsingThis";
            setComponentName(action);
            tag.setTag(this);
            fMapFilename = filename;
            fTopic = topic;

            // Only readiness-tracked help actions take their enabled state from isMatlabReady;
            // component help actions leave it untouched.
            if(addEnabledTracking) {
                setEnabled(isMatlabReady());
            }
        }

        public void actionPerformed(ActionEvent e) {
            Frame f = getFrame(e);
            GlobalCursor.setWait(f);
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", fMapFilename), fTopic);
            GlobalCursor.clear(f);
        }
    };

    class HelpProductPageAction  extends MJAbstractAction {
        HelpProductPageAction(MLMenuMergeTag tag) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "product-help", this);
            setComponentName("ProductHelp");
            tag.setTag(this);
            // Starts disabled when built during main frame creation, and pingMatlab enables it.
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            MLHelpServices.invoke();
        }
    };

    class FunctionBrowserAction extends MJAbstractAction {
        FunctionBrowserAction(MLMenuMergeTag tag) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                      "function-browser-key", this);
            setComponentName("FunctionBrowser");
            tag.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
            // A zero-size rectangle at the mouse pointer, in screen coordinates, is passed as the
            // browser's bounds.
            Rectangle bounds = new Rectangle(mouseLocation.x, mouseLocation.y, 0, 0);
            FunctionBrowser.open(bounds);
            GlobalCursor.clear(frame);
        }
    };

    class CheckForUpdatesAction extends MJAbstractAction {
        CheckForUpdatesAction() {
            super(sMLRes.getString("menuitem.CheckForUpdates"));
            setComponentName("CheckForUpdates");
            MLMenuMergeTag.CHECK_UPDATES.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame f = getFrame(e);
            GlobalCursor.setWait(f);
            CheckForUpdatesDialogFactory.getCheckForUpdatesDialog(f); // Show the dialog
            GlobalCursor.clear(f);
        }
    }

    class FileExchangeDesktopClientAction extends MJAbstractAction {
        FileExchangeDesktopClientAction() {
            super(sMLRes.getString("menuitem.FileExchangeDesktopClient"));
            setComponentName("FileExchangeDesktopClient");
            MLMenuMergeTag.FILE_EXCHANGE_DESKTOP_CLIENT.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame f = getFrame(e);
            GlobalCursor.setWait(f);
            FileExchangeDesktopClientFactory.launchFileExchangeDesktopClient();
            GlobalCursor.clear(f);
        }
    }

    class DemosAction extends MJAbstractAction {
        DemosAction(MLMenuMergeTag tag) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "show-demos", this);
            setComponentName("Demos");
            tag.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame f = getFrame(e);
            GlobalCursor.setWait(f);
            MLHelpServices.showDemos();
            GlobalCursor.clear(f);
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
            // Opens license.txt at the MATLAB root, joined with the platform's file separator,
            // through web.
            Object[] optionsArray = { Matlab.matlabRoot() + System.getProperty("file.separator") + "license.txt" };
            fMatlab.fevalConsoleOutput("web", optionsArray, 0, (CompletionObserver) null);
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
            Object[] optionsArray = { Matlab.matlabRoot() + System.getProperty("file.separator") + "patents.txt" };
            fMatlab.fevalConsoleOutput("web", optionsArray, 0, (CompletionObserver) null);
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
            // Native handle of the invoking frame, or 0 when that frame is not an MJFrame. The
            // about box is shown only once MATLAB is ready.
            long hWnd = 0;

            Frame frame = getFrame(e);

            if(frame instanceof MJFrame) {
                hWnd = ((MJFrame)frame).getHWnd();
            }

            Matlab.whenMatlabReady(new doAboutBox(hWnd));
        }
    }

    /**
     * Carries the window handle until MATLAB is ready. It is static because it needs no desktop
     * state.
     */
    static class doAboutBox implements Runnable{
        private long hWnd = 0;
        public doAboutBox(long mw){ hWnd = mw;}
        public void run() { NativeMatlab.nativeDisplayAboutBox(hWnd); }
    }

    class StartPageAction extends MJAbstractAction {
        StartPageAction() {
            super(sMLRes.getString("menuitem.StartPage"));
            setComponentName("StartPage");
            MLMenuMergeTag.START_PAGE.setTag(this);
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            StartPageFactory.getStartPage().showStartPage(fMainFrame);
        }
    }

    /**
     * Unlike the other menu actions, it sets no merge tag.
     */
    class LicenseBorrowAction extends MJAbstractAction {
        LicenseBorrowAction() {
            super(sMLRes.getString("menuitem.LicenseBorrow"));
            setComponentName("LicenseBorrow");
            setEnabled(isMatlabReady());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            BorrowUI.getInstance().showGUI();
            GlobalCursor.clear(frame);
        }
    }

    /**
     * A single reusable runnable. It reads fMatlabStatus when it runs, so if it is queued several
     * times before running, each run shows the latest status.
     */
    private doMatlabStatus  fDoMatlabStatus = new doMatlabStatus();

    private class doMatlabStatus implements Runnable{
        public void run() {
            setMatlabMessage(sMatlabStatusText.get(fMatlabStatus));
        }
    }

    class LaunchSimulinkAction extends MJAbstractAction {

        public LaunchSimulinkAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "launch-simulink", this);
            setComponentName("Simulink");
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            // The wait cursor set above is cleared by LaunchObserver once the command completes.
            fMatlab.evalConsoleOutput("simulink", new LaunchObserver(frame));
        }
    }

    class LaunchGuideAction extends MJAbstractAction {

        public LaunchGuideAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "launch-guide", this);
            setComponentName("Guide");
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            fMatlab.evalConsoleOutput("guide", new LaunchObserver(frame));
        }
    }

    class LaunchProfilerAction extends MJAbstractAction {

        public LaunchProfilerAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "launch-profiler", this);
            setComponentName("Profiler");
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = getFrame(e);
            GlobalCursor.setWait(frame);
            // The profiler client is shown directly, so the cursor is cleared right away without
            // an observer.
            showProfiler();
            GlobalCursor.clear(frame);
        }
    }

    /**
     * Holds the frame whose wait cursor must be cleared after a launch command finishes.
     */
    private static class LaunchObserver implements CompletionObserver, Runnable {
        Frame fFrame;

        LaunchObserver(Frame frame) {
            fFrame = frame;
        }

        public void completed(int status, Object result) {
            // Completion may be reported off the event dispatch thread, so the observer reposts
            // itself to clear the cursor there.
            SwingUtilities.invokeLater(this);
        }

        public void run() {
            GlobalCursor.clear(fFrame);
        }
    }

    /**
     * The preferences panel title is resolved eagerly from sPrefRes; a null key leaves it null,
     * and PreferencesAction passes that on unchanged. The help fields are stored as given and used
     * by getComponentHelpAction: the resource builds the label key, the category names the map
     * file, and the topic is displayed.
     */
    private static class ClientInfo {
        String iPrefPanelTitle;
        String iHelpResource;
        String iHelpCategory;
        String iHelpTopic;

        ClientInfo(String prefRes, String helpResource, String helpCategory, String helpTopic) {
            if (prefRes != null) {
                iPrefPanelTitle = sPrefRes.getString(prefRes);
            }

            iHelpResource = helpResource;
            iHelpCategory = helpCategory;
            iHelpTopic = helpTopic;
        }
    }
}
