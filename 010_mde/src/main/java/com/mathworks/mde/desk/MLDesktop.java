package com.mathworks.mde.desk;

import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.updates.UpdateCheck;
import com.mathworks.mde.workspace.WorkspacePrefs;
import com.mathworks.mlservices.MLCommandHistoryServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDesktop;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLayoutLibrary;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The MLDesktop is the embodiment of the MATLAB desktop, using the
 * DTDesktop class for the windowing layout. The single MLDesktop is
 * retrieved via the getInstance() method. After retrieval, the
 * initMainFrame() method should be called to establish all of the
 * the clients and set up layouts.
 * <p>
 * The simple desktop interface is defined for this desktop as well as all
 * others. In addition, there is a <code>MatlabDesktop</code> interface that
 * allows clients using <code>MLDesktop</code> to call MATLAB API's that
 * manipulate standard desktop features.
 */
public class MLDesktop extends Desktop implements ActionListener, MLExecutionListener, MatlabDesktop
{
    /**
     * The single bridge used by every action below to evaluate MATLAB commands and functions.
     */
    private Matlab fMatlab = new Matlab();                      // Used to communicate with MATLAB.
    /**
     * Index into sMatlabStatusText. It stays 0 until stateChanged sees the start-up event. The
     * Preferences, About and Check for Updates actions read it in their constructors to decide
     * whether to start enabled.
     */
    private int fMatlabStatus = 0;
    /**
     * Status held back while the busy timer is pending; actionPerformed copies it into
     * fMatlabStatus when the timer fires.
     */
    private int fPendingStatus;
    private boolean fHgIsBusy;
    /**
     * True between starting the busy timer and either its firing or its cancellation by
     * stateChanged.
     */
    private boolean fBusyTimerPending;
    /**
     * True only while createMainFrame is constructing the frame, so actions created during that
     * construction start disabled.
     */
    private boolean fIsCreatingMainFrame;
    /**
     * One-shot timer created only when initMainFrame runs on the event dispatch thread.
     * setBusyDelay and getBusyDelay need it to exist.
     */
    private Timer fBusyTimer;
    /**
     * Component help actions cached by component class name, filled lazily by
     * getComponentHelpAction.
     */
    private Map fComponentHelpActionTable = new Hashtable();

    // Actions used in the menu bars and tool bars.
    private Action fNewMFileAction;
    private Action fNewFigureAction;
    private Action fNewVariableAction;
    private Action fNewModelAction;
    private Action fNewGUIAction;
    private Action fOpenAction;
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
    private Action fCheckForUpdatesAction;
    private Action fVisitNewProductsAction;
    private Action fVisitMembershipAction;
    private Action fVisitRegistrationAction;
    private Action fVisitStoreAction;
    private Action fVisitTechSupportAction;
    private Action fFullHelpAction;
    private Action fMatlabHelpAction;
    private Action fDesktopHelpAction;
    private Action fDemosAction;
    private Action fAboutAction;
    private Action fLaunchSimulinkAction;
    private Action fLaunchGuideAction;
    private Action fLaunchProfilerAction;
    private Action fShowHelpAction;

    static ResourceBundle sMLRes =
                    ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    static MLDesktop sInstance;

    private static final String MATLAB = "MATLAB";
    private static final int BUSY_DELAY = 250;  // Delay in milliseconds before showing the busy status.

    /**
     * The order must match the interpreted status values, because fMatlabStatus and fPendingStatus
     * index this array directly. Its nine entries cover statuses 0 to 8.
     */
    private static final String[] sMatlabStatusText = {
	sMLRes.getString("status.WaitingForMATLAB"),    // WAITING_FOR_MATLAB_STATUS
	sMLRes.getString("status.Idle"),                // BLOCKED_ON_INPUT_STATUS
	sMLRes.getString("status.IdleAndProfiling"),    // BLOCKED_ON_INPUT_PROFILING_STATUS
	sMLRes.getString("status.Busy"),                // BUSY_STATUS
	sMLRes.getString("status.BusyAndProfiling"),    // BUSY_PROFILING_STATUS
	sMLRes.getString("status.Paused"),              // BLOCKED_ON_PAUSE_STATUS
	sMLRes.getString("status.AtBreak"),             // BLOCKED_ON_BREAKPOINT_STATUS
	sMLRes.getString("status.AwaitingInput"),       // WAITING_FOR_INPUT_STATUS
	sMLRes.getString("status.CompletingBlock")      // INCOMPLETE_BLOCK_STATUS
    };

    // Keep aligned with following index values.
    private static final String[] sClassTable = {
        "com.mathworks.mde.cmdwin.CmdWin",                // Used to locate the Command Window.
        "com.mathworks.mde.cmdhist.CmdHistoryWindow",     // Used to locate the Command History.
        "com.mathworks.mde.explorer.Explorer",            // Used to locate the File Browser.
        "com.mathworks.mde.workspace.WorkspaceBrowser",   // Used to locate the Workspace Browser.
        "com.mathworks.mde.help.HelpBrowser",             // Used to locate the Help Browser.
        "com.mathworks.mde.profiler.Profiler",            // Used to locate the Profiler.
        "com.mathworks.mde.editor.EditorViewContainer",   // Used to locate the Editor.
        "com.mathworks.mde.array.ArrayEditor",            // Used to locate the Array Editor.
        "com.mathworks.hg.peer.FigurePeer"                // Used to identify figure clients (not to be found here).
    };

    // Keep aligned with preceding table.
    private static final int COMMAND_WINDOW      = 0;
    private static final int COMMAND_HISTORY     = 1;
    private static final int FILE_BROWSER        = 2;
    private static final int WORKSPACE_BROWSER   = 3;
    private static final int HELP_BROWSER        = 4;
    private static final int PROFILER            = 5;
    private static final int EDITOR              = 6;
    private static final int ARRAY_EDITOR        = 7;
    private static final int FIGURE              = 8;
    private static final int WEB_BROWSER         = 9;

    // Excludes the editor, array editor and figure entries.
    private static final int SINGLETON_COUNT     = sClassTable.length - 3;

    // Keep aligned with preceding table.
    private static final String[] sNameTable = {
        "Command Window",                // Name of COMMAND_WINDOW.
        "Command History",               // Name of COMMAND_HISTORY.
        "Current Directory",             // Name of FILE_BROWSER.
        "Workspace",                     // Name of WORKSPACE_BROWSER.
        "Help",                          // Name of HELP_BROWSER.
        "Profiler",                      // Name of PROFILER.
        "Editor/Debugger",               // Name of EDITOR.
        "Array Editor",                  // Name of ARRAY_EDITOR.
        null,                            // Name of FIGURE.
    };

    // Used to retrieve the help topics displayed by the Component Help menu item.
    private static final String[][] sHelpData = {
        { "Command Window",         "matlab_env", "matlabenvironment_commands"  },
        { "Command History",        "matlab_env", "matlabenvironment_commandhistory" },
        { "Current Directory Browser",
                                    "matlab_env", "matlabenvironment_filebrowser" },
        { "Workspace Browser",      "matlab_env", "matlabenvironment_workspacebrowser" },
        { "Help Browser",           "matlab_env", "matlabenvironment_helpbrowser" },
        { "Profiler",               "matlab_env", "measuring_performance" },
        { "M-file Editor",          "matlab_env", "matlabenvironment_editordebugger"  },
        { "Array Editor",           "matlab_env", "matlabenvironment_arrayeditor" },
        { "Figures",                null        , null },
    };

    /**
     * initMainFrame creates a document group for each name and registers it as a drop target.
     */
    private static final String[] sGroupNames = {
        "Editor",
        "Figures",
        "Web Browser",
        "Array Editor",
    };

    // These are the index values of the built-in layouts.
    private static final int DEFAULT_LAYOUT              = 0;
    private static final int COMMAND_ONLY_LAYOUT         = 1;
    private static final int COMMAND_AND_HISTORY_LAYOUT  = 2;

    /**
     * Each of these addresses is opened by a WebAction with the "-browser" argument.
     */
    static final String WEB_STUDENT_REG   = "http://www.vendor.example/products/studentversion/register.shtml";
    static final String WEB_STORE         = "http://www.vendor.example/svstore";
    static final String WEB_SUPPORT       = "http://www.vendor.example/support";
    static final String WEB_MEMBERSHIP    = "http://www.vendor.example/membership";
    static final String WEB_MATLAB_CENTRAL= "http://www.vendor.example/matlabcentral_redirect";
    static final String WEB_FILE_EXCHANGE = "http://www.vendor.example/fileexchange_redirect";
    static final String WEB_NEWSREADER    = "http://www.vendor.example/newsreader_redirect";
    static final String WEB_MATHWORKS     = "http://www.vendor.example";
    static final String WEB_PRODUCTS      = "http://www.vendor.example/products";
    static final String WEB_NEWSLETTERS   = "http://www.vendor.example/company/newsletters";

    /**
     * One reusable runnable posted with invokeLater. It reads fMatlabStatus when it runs, not when
     * it is posted.
     */
    private doMatlabStatus fDoMatlabStatus = new doMatlabStatus();

    /**
     * Private so that getInstance is the only way to obtain the desktop. The title gets a prefix
     * in the student version.
     */
    private MLDesktop()
    {
        super(
            Matlab.isStudentVersion() ? sMLRes.getString("StudentVersion") + " " + MATLAB : MATLAB,
	    false
        );
	fDocumentContainment = 2;
        // The preference panels of the desktop's tools, under the client names its Preferences action opens.
        PrefsDialog.registerPanel(sNameTable[COMMAND_WINDOW], "com.mathworks.mde.cmdwin.CmdWinPrefsGeneralPanel");
        PrefsDialog.registerPanel(sNameTable[COMMAND_WINDOW] + ".Keyboard", "com.mathworks.mde.cmdwin.CmdWinPrefsKeyboardPanel");
        PrefsDialog.registerPanel(sNameTable[WORKSPACE_BROWSER], "com.mathworks.mde.workspace.WorkspacePrefsPanel");
        PrefsDialog.registerPanel(sNameTable[ARRAY_EDITOR], "com.mathworks.mde.array.ArrayEditorPrefsPanel");
        PrefsDialog.registerPanel(ResourceBundle.getBundle("com.mathworks.mde.webbrowser.resources.RES_WebBrowser").getString("prefs.name"), "com.mathworks.mde.webbrowser.WebPrefsPanel");
        PrefsDialog.registerPanel(ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs").getString("area.help"), "com.mathworks.mde.help.HelpPrefsPanel");
        PrefsDialog.registerPanel(ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs").getString("area.help") + ".Classic", "com.mathworks.mde.help.ClassicHelpPrefsPanel");
        com.mathworks.mde.editor.IDEEditor.registerPrefsPanels(sNameTable[EDITOR]);
    }

    /**
     * Returns the one-and-only MLDesktop that can be created. The MATLAB
     * desktop cannot be created until the initMainFrame() method is invoked.
     */
    public static synchronized MLDesktop getInstance()
    {
        // Synchronized lazy creation, so concurrent first callers still share one instance.
        if (sInstance == null)
        {
            sInstance = new MLDesktop();
        }
	return sInstance;
    }

    /**
     * All of the basic CLIFF and MATLAB clients are created with this method.
     * In all cases the desktop is fully constructed upon return from this call.
     * <p>If specified to be true, the splash screen is displayed while
     * all necessaries JavaBeans are initialized and left upon return (so that
     * the frame is not blank and appears to load too fast).
     * @param showSplash show the MATLAB splash screen until the desktop finally appears.
     */
    public void initMainFrame(final boolean showSplash,
                               final boolean restoreLayout,
                               final boolean minimize)
    {
	// The desktop cannot be launched from the runtime version.
	if (Matlab.isRuntimeVersion()) {
	    // Checked before anything is built, so a runtime session fails without side effects.
	    throw new IllegalStateException("Cannot launch MATLAB Desktop from Runtime Server.");
	}

	// The main frame can only be created once.
	if (fMainFrame != null) {
	    // A second call does nothing once a main frame exists, whichever thread it comes from.
	    return;
	}

        // On the event dispatch thread the desktop is built directly. From any other thread, the
        // branch below runs the build on that thread, then shows the frames and registers for
        // execution events.
        if (SwingUtilities.isEventDispatchThread()) {
            MatlabDropTargetListener droplistener = new MatlabDropTargetListener();
            // The timer's listener is this desktop, so actionPerformed applies any deferred status
            // when the delay expires.
            fBusyTimer = new Timer(BUSY_DELAY, this);
            fBusyTimer.setRepeats(false);

            // The singleton clients must exist before super.initMainFrame restores or builds a
            // layout that places them.
            addSingletons();


            // Create the document groups and register them as drop targets.
            for (int iLoop = 0; iLoop < sGroupNames.length; iLoop++)
            {
	        // All groups and the main frame share one drop listener instance.
	        addGroup(sGroupNames[iLoop]).addDropTargetListener(droplistener);
            }

            // When the main frame is shown, the command window will bring itself forward.
            fAutoShowMain = false;
            // With fAutoShowMain false, the base class does not show the main frame itself. The
            // other-thread branch shows it later through showFrames.
            super.initMainFrame(showSplash, restoreLayout, minimize);
            // Frame creation can leave fMainFrame null, so the drop listener is attached only when
            // a frame exists.
            if (fMainFrame != null) {
                fMainFrame.addDropTargetListener(droplistener);
            }
        } else {
            try {
                // The splash flag is passed as false because the splash is stopped on this calling
                // thread once the event dispatch thread work completes. The nested call re-enters
                // initMainFrame on the event dispatch thread and takes the first branch.
                SwingUtilities.invokeAndWait(new Initializer(false, restoreLayout, minimize));
            } catch (InterruptedException e) {// Ignored
            } catch (InvocationTargetException e) {
                // Ensure JRE errors are always seen
                reportStartupError(e.getTargetException());
            }

            // Stop splash and show main frame.
            if (showSplash) {
                // Stopped before the frames are shown, whether or not creation succeeded.
                stopSplash();
            }

            // If creation failed, the frames are not shown, no execution listener is added and
            // notifyDesktopComplete is not called.
            if (fMainFrame == null) {
                return;
            }

            try {
                // The frames are shown in a second invokeAndWait, so they appear only after the
                // splash has been stopped.
                SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            showFrames();
                            // sNameTable[0] is the Command Window. It is brought forward without
                            // activating its frame, since the base class was told not to show the
                            // main frame.
                            showClientWithoutActivatingFrame(getDTClient(sNameTable[0]));
                        }
                    });
            } catch (InterruptedException e) {// Ignored
            } catch (InvocationTargetException e) {
                // Ensure JRE errors are always seen
                reportStartupError(e.getTargetException());
            }

            // The desktop listens for execution events only once its frames are shown, so
            // stateChanged never runs against a half-built desktop from this path.
            MLExecuteServices.addMLExecutionListener(this);
            MLExecuteServices.notifyDesktopComplete();
        }
    }

    protected File getInitFile(boolean isStartupPriority)
    {
        File initFile = null;

        // The student version swaps fDTName just for the base-class call, so the init file is
        // named after "StudentMATLAB". The previous name is restored right after.
        if (Matlab.isStudentVersion())
        {
            // The student version uses its own init file name.
            String oldName = fDTName;
            fDTName = "StudentMATLAB";
            initFile = super.getInitFile(isStartupPriority);
            fDTName = oldName;
        }
        else
        {
            initFile = super.getInitFile(isStartupPriority);
        }
        return initFile;
    }

    private void reportStartupError(Throwable ex)
    {
        // The trace is always printed, even when the dialog is skipped below.
        ex.printStackTrace();
        String userName = System.getProperties().getProperty("user.name");
        // No dialog is shown when the process runs under this one account name.
        if (userName != null && userName.equals("buildsvc")) {
            // No dialog is shown for the automated build account.
            return;
        }
        MJOptionPane.showMessageDialog(null, ex.getStackTrace(),
                                      "Error Starting Desktop",
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The MATLAB desktop owns the window registry.
     */
    protected boolean ownsWindowRegistry()
    {
        return true;
    }

    /**
     * The MATLAB specific desktop must shut down MATLAB when it exits.
     */
    public void attemptClose()
    {
	// Closing the desktop asks MATLAB to exit instead of tearing the frames down here. builtin
	// calls MATLAB's own exit, bypassing any user overload of exit.
	MLExecuteServices.consoleEval("builtin('exit')");
    }

    private final java.util.List<DTWindowCloser> fMatlabThreadClosers = new java.util.concurrent.CopyOnWriteArrayList<DTWindowCloser>();

    /**
     * Adds a window that depends on the MATLAB thread; it is asked, and closed, as the desktop closes.
     */
    public void addMatlabThreadCloser(DTWindowCloser closer)
    {
        fMatlabThreadClosers.add(closer);
    }

    /**
     * Saves the command history after closing.
     */
    public void close()
    {
        for (DTWindowCloser closer : fMatlabThreadClosers)
        {
            if (closer.canClose())
            {
                closer.close();
            }
        }
        // History is saved only after the base close has finished.
        super.close();
        MLCommandHistoryServices.save();
    }

    /**
     * Adds a client for each singleton tool that is not present yet.
     */
    private void addSingletons()
    {
        // SINGLETON_COUNT is 9 - 3 = 6, so this covers indices 0 to 5: Command Window through
        // Profiler. Editor, Array Editor and figure clients are never added here.
        int count = SINGLETON_COUNT;
        for (int iLoop = 0; iLoop < count; iLoop++)
        {
            // Looked up by class, so a client already created, for example by a restored layout,
            // is not duplicated. The same index picks its display name from sNameTable.
            if (findClientOfClass(sClassTable[iLoop]) == null)
            {
                DTClient client = new DTClient(this, sClassTable[iLoop], sNameTable[iLoop]);
                addClient(client, false, (DTLocation) null, false);
            }
        }
    }

    /**
     * The default MATLAB layout is created from a resource file.
     */
    public void setDefaultDesktop()
    {
        // Loaded from the class path next to this class.
        URL configURL = MLDesktop.class.getResource("resources/InitialLayout.xml");
        try
        {
            InputStream fromFile = configURL.openStream();
            restoreLayout(fromFile);
            fromFile.close();
        }
        catch (IOException ex)
        {
            // A read failure is only reported on standard output; the current layout is left as
            // is.
            System.out.println(Desktop.sRes.getString("error.ReadingConfigFile"));
        }
    }

    /**
     * Extend the basic layouts with MATLAB specific ones.
     * @return DTLayoutLibrary
     */
    protected DTLayoutLibrary getLayoutLibrary()
    {
        // Tested before super.getLayoutLibrary is called, so the MATLAB factory layouts are added
        // only on the first call that finds no library. Later calls return the same library
        // unchanged.
        boolean needsSetup = (fLayoutLibrary == null);
        DTLayoutLibrary result = super.getLayoutLibrary();
        if (needsSetup)
        {
            result.addFactoryLayout(sMLRes.getString("menuitem.Default"),
                MLDesktop.class.getResource("resources/DefaultLayout.xml"));
            result.addFactoryLayout(sMLRes.getString("menuitem.CommandWindowOnly"),
                MLDesktop.class.getResource("resources/CommandOnlyLayout.xml"));
            result.addFactoryLayout(sMLRes.getString("menuitem.HistoryAndCommand"),
                MLDesktop.class.getResource("resources/HistoryAndCommandLayout.xml"));
            result.addFactoryLayout(sMLRes.getString("menuitem.AllTabbed"),
                    MLDesktop.class.getResource("resources/AllTabbedLayout.xml"));
        }
        return result;
    }

    /**
     * Stops the splash screen on Windows.
     */
    protected void stopSplash()
    {
        // The native splash is killed only on Windows; on other platforms this does nothing.
        if (PlatformInfo.isWindows())
        {
            NativeMatlab.nativeKillSplashScreen();
        }
    }

    /**
     * Create the MAINFRAME for the desktop. The MLMainFrame is a specialization
     * of the abstract desktop frame, which can also be a generator of menu bars,
     * tool bars, and status bars, customized for each Desktop.
     * @return Frame the MAINFRAME.
     */
    protected DTMultipleClientFrame createMainFrame()
    {
	// While true, the Preferences, About and Check for Updates actions constructed inside
	// MLMainFrame start disabled until stateChanged enables them.
	fIsCreatingMainFrame = true;
	Frame retFrame =  new MLMainFrame(this, this.fDTName);
	fIsCreatingMainFrame = false;
	return (DTMultipleClientFrame)retFrame;
    }

    /**
     * Create a MLMultipleClientFrame.
     */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group)
    {
	// Each undocked group gets its own frame, titled and iconed from the group.
	MLMultipleClientFrame myframe =
	    new MLMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
	return myframe;
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group)
    {
        return new MLMenuBar(this, frame, client, group);
    }

    protected DTToolBar createToolBar(DTFrame frame)
    {
        return new MLToolBar(this, frame);
    }

    /**
     * The main frame's tool bar comes from the main tool bar supplier, so that it can be customized.
     */
    protected com.mathworks.mwswing.desk.DTMainToolBarSupplier createMainToolBarSupplier()
    {
        return new MLMainToolBarSupplier(this);
    }

    /**
     * Shows the tool bar preference panel, with the tool bar of the key selected.
     */
    public void showToolBarCustomizationPanel(String toolBarID)
    {
        MLToolBarPrefsPanel.setToolBar(toolBarID);
        com.mathworks.widgets.prefs.PrefsNode node = new com.mathworks.widgets.prefs.PrefsNode(
            ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs").getString("area.toolbars"),
            new MLToolBarPrefsPanel(null));
        new com.mathworks.widgets.prefs.GenericPrefsDialog(node.getName(), "", new com.mathworks.widgets.prefs.PrefsModel(
            java.util.Collections.singletonList(node)), new java.awt.Dimension(400, 300), null).setVisible(true);
    }

    private final com.mathworks.toolstrip.factory.TSRegistry fToolstripRegistry = new com.mathworks.toolstrip.factory.TSRegistry();

    /**
     * The tool sets of the desktop's tools, by name.
     */
    public com.mathworks.toolstrip.factory.TSRegistry getToolstripRegistry()
    {
        return fToolstripRegistry;
    }

    /**
     * Told once MATLAB is ready.
     */
    public interface MatlabReadyListener
    {
        void matlabReady();
    }

    public void addReadyListener(final MatlabReadyListener listener)
    {
        Matlab.whenMatlabReady(listener::matlabReady);
    }

    /**
     * Valid only after initMainFrame has created fBusyTimer; the delay is in milliseconds, 250 by
     * default.
     */
    public void setBusyDelay(int milliseconds)
    {
        fBusyTimer.setDelay(milliseconds);
    }

    public int getBusyDelay()
    {
        return fBusyTimer.getDelay();
    }

    /**
     * This method can be called from any thread rather than just the
     * event dispatch thread.
     */
    public synchronized void stateChanged(ChangeEvent evt)
    {
        // Update the MATLAB status message when the MATLAB state changes.
        MLExecutionEvent event = (MLExecutionEvent)evt;
        // Called from any thread. The rest of this method only records state and defers UI work,
        // except in the first-event branch.
        int newStatus = event.getInterpretedStatus();
        // Status 0 means the start-up event has not been seen yet.
        if (fMatlabStatus == 0)
        {
            // Until an event with interpreted status 9 arrives, every event is ignored, including
            // HG busy changes.
            if (newStatus != 9)
            {
                return;
            }
            // The first accepted event always sets status 1, whatever value the event carried, and
            // clears any pending value to match.
            fMatlabStatus = 1;
            fPendingStatus = fMatlabStatus;
            // Unlike later updates, this text is set on the calling thread, not through
            // invokeLater.
            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
	    setStatusText(sMLRes.getString("status.Ready"));
            // These three actions may have been created disabled because MATLAB was not ready;
            // each is enabled only if it already exists.
            if (fPreferencesAction != null) {
                fPreferencesAction.setEnabled(true);
            }
            if (fCheckForUpdatesAction != null) {
                fCheckForUpdatesAction.setEnabled(true);
            }
            if (fAboutAction != null) {
                fAboutAction.setEnabled(true);
            }

            // Preload classes now that MATLAB is ready.
            StartupClassLoader.loadAllClasses();

            return;
        }

        // If the HG busy state changed, start or stop the busy timer.
        boolean prevHgState = fHgIsBusy;
        // The timer runs only while HG is busy. A drop to not-busy cancels it; a rise from
        // not-busy starts it unless it is already pending.
        fHgIsBusy = event.getHGBusy();
        // When the timer is cancelled here, any status held in fPendingStatus is dropped. The new
        // status below is applied only if it differs from the one shown.
        if (!fHgIsBusy && fBusyTimerPending)
        {
            fBusyTimerPending = false;
            fBusyTimer.stop();
        }
        else if (fHgIsBusy && !prevHgState && !fBusyTimerPending)
        {
            fBusyTimerPending = true;
            fPendingStatus = fMatlabStatus;
            fBusyTimer.start();
        }

        // If the MATLAB status did not change, just let it tag along with the HG status.
        if (newStatus == fMatlabStatus)
        {
            // An unchanged MATLAB status needs no text update; only the HG busy handling above
            // applies.
            return;
        }

        // Defer any status change while waiting for HG busy.
        if (fHgIsBusy && fBusyTimerPending)
        {
            // While HG is busy and the timer has not fired, only the latest status is kept. For
            // example, with a 250 ms delay, statuses arriving at 50 and 120 ms leave only the
            // second for actionPerformed to show.
            fPendingStatus = newStatus;
        }
        else
        {
            // Stored here but displayed on the event dispatch thread, where doMatlabStatus reads
            // the value current at that time.
            fMatlabStatus = newStatus;
            SwingUtilities.invokeLater(fDoMatlabStatus);
        }
    }

    /**
     * Carries the initMainFrame arguments onto the event dispatch thread for invokeAndWait.
     */
    class Initializer implements Runnable {
        boolean fSplash;
        boolean fRestoreLayout;
        boolean fMinimize;

        Initializer(boolean splash, boolean restoreLayout, boolean minimize) {
            fSplash = splash;
            fRestoreLayout = restoreLayout;
            fMinimize = minimize;
        }

        public void run() {
            initMainFrame(fSplash, fRestoreLayout, fMinimize);
        }
    }

    /**
     * Update the MATLAB message in a safe way.
     * @param status String message to display.
     */
    public void setMatlabMessage(String status)
    {
        // Safe to call before the main frame exists; the text is then dropped.
        if (fMainFrame != null)
        {
            ((MLMainFrame)fMainFrame).setMatlabStatusText(status);
        }
    }

    private class doMatlabStatus implements Runnable
    {
        public void run()
        {
            // Runs through invokeLater, so several queued runs all show whatever fMatlabStatus
            // holds when they execute.
            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
        }
    }

    /**
     * When the timer is called, any busy transition is executed.
     */
    public synchronized void actionPerformed(ActionEvent evt)
    {
        // Runs on the event dispatch thread as the busy timer's listener. If stateChanged
        // cancelled the timer first, the pending status is not applied.
        if (fBusyTimerPending)
        {
            fBusyTimerPending = false;
            // The deferred status becomes current only now that the busy delay has expired.
            fMatlabStatus = fPendingStatus;
            setMatlabMessage(sMatlabStatusText[fMatlabStatus]);
        }
    }

    // Implementations of MatlabDesktop interface.
    public void showCommandWindow()
    {
        showSingleton(COMMAND_WINDOW);
    }

    public void showCommandHistory()
    {
        showSingleton(COMMAND_HISTORY);
    }

    public void showFileBrowser()
    {
        showSingleton(FILE_BROWSER);
    }

    public void showWorkspaceBrowser()
    {
        showSingleton(WORKSPACE_BROWSER);
    }

    public void showHelpBrowser()
    {
        showSingleton(HELP_BROWSER);
    }

    public void showProfiler()
    {
        showSingleton(PROFILER);
    }

    /** Shows the project explorer, adding it to the desktop the first time. */
    public void showProjectExplorer()
    {
        addClient(com.mathworks.mde.projects.ProjectExplorer.getInstance(), "Project Explorer");
    }

    public void closeCommandWindow()
    {
        closeSingleton(COMMAND_WINDOW);
    }

    public void closeCommandHistory()
    {
        closeSingleton(COMMAND_HISTORY);
    }

    public void closeFileBrowser()
    {
        closeSingleton(FILE_BROWSER);
    }

    public void closeWorkspaceBrowser()
    {
        closeSingleton(WORKSPACE_BROWSER);
    }

    public void closeHelpBrowser()
    {
        closeSingleton(HELP_BROWSER);
    }

    public void closeProfiler()
    {
        closeSingleton(PROFILER);
    }

    private void showSingleton(int value)
    {
        // Only indices below SINGLETON_COUNT (0 to 5) are accepted; others are ignored without
        // error.
        if (value >= 0 && value < SINGLETON_COUNT)
        {
            showClient(sNameTable[value]);
        }
    }

    private void closeSingleton(int value)
    {
        if (value >= 0 && value < SINGLETON_COUNT)
        {
            closeClient(sNameTable[value]);
        }
    }

    public void setDefaultLayout()
    {
        restoreLayout(DEFAULT_LAYOUT);
    }

    public void setCommandOnlyLayout()
    {
        restoreLayout(COMMAND_ONLY_LAYOUT);
    }

    public void setCommandAndHistoryLayout()
    {
        restoreLayout(COMMAND_AND_HISTORY_LAYOUT);
    }

    /**
     * Provide a way to get the HWND outside of the Java world.
     * @return int HANDLE value to Win32 MAINFRAME of the Command Window.
     */
    public static int getCommandWindowHWND()
    {
        // Calls getInstance, so the desktop is created if it does not exist yet.
        MJFrame frame = MJFrame.getFrame(getInstance().getClient(sNameTable[COMMAND_WINDOW]));
        // Returns 0 when the Command Window has no frame.
        return frame != null ? frame.getHWnd() : 0;
    }

    /**
     * className must not be null; equals is called on it.
     */
    private int getClassIndex(String className)
    {
        int iLoop = 0;
        for ( ; iLoop < sClassTable.length; iLoop++)
        {
            if (className.equals(sClassTable[iLoop]))
            {
                break;
            }
        }
        // Returns -1 when the class is not in sClassTable; otherwise the index shared with
        // sNameTable and sHelpData.
        return (iLoop < sClassTable.length) ? iLoop : -1;
    }

    /**
     * The MATLAB debug menu does not show up on the Browser.
     * This overrides the default behavior.
     * @return boolean True if this client's debug menu is shown.
     */
    boolean includeDebugMenuWhenUndocked(DTClient client)
    {
        // Only the Help Browser client leaves out the debug menu when undocked.
        return (client != getDTClient(sNameTable[HELP_BROWSER]));
    }

    /**
     * Returns the cached Action used for MFile creation.
     * @return Action
     */
    Action getNewMFileAction()
    {
        // Each getter below creates its Action on first call and returns the same instance
        // afterwards. Every menu and tool bar therefore shares one enabled state, and state set
        // later, as in stateChanged, reaches them all.
        if (fNewMFileAction == null)
        {
            fNewMFileAction = new NewMFileAction(this);
        }
        return fNewMFileAction;
    }

    /**
     * Returns the cached Action used for Figure creation.
     * @return Action
     */
    Action getNewFigureAction()
    {
        if (fNewFigureAction == null)
        {
            fNewFigureAction = new NewFigureAction(this);
        }
        return fNewFigureAction;
    }

    /**
     * Returns the cached Action used for variable creation. It is provided
     * so the Browser can use it in its toolbar.
     * @return Action
     */
    public Action getNewVariableAction()
    {
        if (fNewVariableAction == null)
        {
            fNewVariableAction = new NewVariableAction(this);
        }
        return fNewVariableAction;
    }

    /**
     * Returns the cached Action used for model creation.
     * @return Action
     */
    Action getNewModelAction()
    {
        if (fNewModelAction == null)
        {
            fNewModelAction = new NewModelAction(this);
        }
        return fNewModelAction;
    }

    /**
     * Returns the cached Action used for GUI creation.
     * @return Action
     */
    Action getNewGUIAction()
    {
        if (fNewGUIAction == null)
        {
            fNewGUIAction = new NewGUIAction(this);
        }
        return fNewGUIAction;
    }

    /**
     * Returns the cached Action used to open files.
     * @return Action
     */
    Action getOpenAction()
    {
        if (fOpenAction == null)
        {
            fOpenAction = new OpenAction(this);
        }
        return fOpenAction;
    }

    /**
     * Returns the cached Action used to import Files.
     * @return Action
     */
    Action getImportAction()
    {
        if (fImportAction == null)
        {
            fImportAction = new ImportAction(this);
        }
        return fImportAction;
    }

    /**
     * Returns the cached Action used to save the workspace so that the
     * WorkspaceBrowser can use it in its toolbar.
     * @return Action
     */
    public Action getSaveWorkspaceAction()
    {
        if (fSaveWorkspaceAction == null)
        {
            fSaveWorkspaceAction = new SaveWorkspaceAction();
        }
        return fSaveWorkspaceAction;
    }

    /**
     * Returns the cached Action used to edit the path.
     * @return Action
     */
    Action getSetPathAction()
    {
        if (fSetPathAction == null)
        {
            fSetPathAction = new SetPathAction(this);
        }
        return fSetPathAction;
    }

    /**
     * Returns the cached Action used to view preferences.
     * @return Action
     */
    Action getPreferencesAction()
    {
        if (fPreferencesAction == null)
        {
            fPreferencesAction = new PreferencesAction(this);
        }
        return fPreferencesAction;
    }

    /**
     * Returns the cached Action used to quit the application.
     * @return Action
     */
    Action getQuitAction()
    {
        if (fQuitAction == null)
        {
            fQuitAction = new QuitAction(this);
        }
        return fQuitAction;
    }

    /**
     * Returns the cached Action used to "Paste Special".
     * @return Action
     */
    Action getPasteSpecialAction()
    {
        if (fPasteSpecialAction == null)
        {
            fPasteSpecialAction = new PasteSpecialAction(this);
        }
        return fPasteSpecialAction;
    }

    /**
     * Returns the cached Action used to "Find Files".
     * @return Action
     */
    Action getFindFilesAction()
    {
        if (fFindFilesAction == null)
        {
            fFindFilesAction = new FindFilesAction(this);
        }
        return fFindFilesAction;
    }

    /**
     * Returns the cached Action used to clear the Command Window.
     * @return Action
     */
    public Action getClearCommandAction()
    {
        if (fClearCommandAction == null)
        {
            fClearCommandAction = new ClearCommandAction(this);
        }
        return fClearCommandAction;
    }

    /**
     * Returns the cached Action used to clear the Command History.
     * @return Action
     */
    public Action getClearHistoryAction()
    {
        if (fClearHistoryAction == null)
        {
            fClearHistoryAction = new ClearHistoryAction();
        }
        return fClearHistoryAction;
    }

    /**
     * Returns the cached Action used to clear the workspace. This is provided
     * so the WorkspaceBrowser can use it in its toolbar.
     * @return Action
     */
    public Action getClearWorkspaceAction()
    {
        if (fClearWorkspaceAction == null)
        {
            fClearWorkspaceAction = new ClearWorkspaceAction(this);
        }
        return fClearWorkspaceAction;
    }

    /**
     * Returns the cached Action used to open the vendor Web site.
     * @return Action
     */
    Action getVisitWebSiteAction()
    {
        if (fVisitWebSiteAction == null)
        {
            fVisitWebSiteAction = new WebAction(this, "TheMathWorksWebSite", WEB_MATHWORKS,
                                                MLMenuMergeTag.WEB_SITE);
        }
        return fVisitWebSiteAction;
    }

    /**
     * Returns the cached Action used to open MATLAB Central Web site.
     * @return Action
     */
    Action getVisitMatlabCentralAction()
    {
        if (fVisitMatlabCentralAction == null)
        {
            fVisitMatlabCentralAction = new WebAction(this, "MATLABCentral", WEB_MATLAB_CENTRAL,
                                                      MLMenuMergeTag.MATLAB_CENTRAL);
        }
        return fVisitMatlabCentralAction;
    }

    /**
     * Returns the cached Action used to open MATLAB File Exchange Web site.
     * @return Action
     */
    Action getVisitFileExchangeAction()
    {
        if (fVisitFileExchangeAction == null)
        {
            fVisitFileExchangeAction = new WebAction(this, "MATLABFileExchange", WEB_FILE_EXCHANGE,
                                                     MLMenuMergeTag.FILE_EXCHANGE);
        }
        return fVisitFileExchangeAction;
    }

    /**
     * Returns the cached Action used to open MATLAB News Groups.
     * @return Action
     */
    Action getVisitNewsGroupsAction()
    {
        if (fVisitNewsGroupsAction == null)
        {
            fVisitNewsGroupsAction = new WebAction(this, "MATLABNewsgroupAccess", WEB_NEWSREADER,
                                                   MLMenuMergeTag.NEWS_GROUPS);
        }
        return fVisitNewsGroupsAction;
    }

    /**
     * Returns the cached Action used to open the Newsletters.
     * @return Action
     */
    Action getVisitNewslettersAction()
    {
        if (fVisitNewslettersAction == null)
        {
            fVisitNewslettersAction = new WebAction(this, "Newsletters", WEB_NEWSLETTERS,
                                                    MLMenuMergeTag.NEWSLETTERS);
        }
        return fVisitNewslettersAction;
    }

    /**
     * Returns the cached Action used to open the "Check For Updates Now" dialog.
     * @return Action
     */
    Action getCheckForUpdatesAction()
    {
        if (fCheckForUpdatesAction == null)
        {
            fCheckForUpdatesAction = new CheckForUpdatesAction(this);
        }
        return fCheckForUpdatesAction;
    }

    /**
     * Returns the cached Action used to open the Products Web site.
     * @return Action
     */
    Action getVisitNewProductsAction()
    {
        if (fVisitNewProductsAction == null)
        {
            fVisitNewProductsAction = new WebAction(this, "Products", WEB_PRODUCTS,
                                                    MLMenuMergeTag.PRODUCTS);
        }
        return fVisitNewProductsAction;
    }

    /**
     * Returns the cached Action used to open the Membership Web site.
     * @return Action
     */
    Action getVisitMembershipAction()
    {
        if (fVisitMembershipAction == null)
        {
            fVisitMembershipAction = new WebAction(this, "Membership", WEB_MEMBERSHIP,
                                                   MLMenuMergeTag.MEMBERSHIP);
        }
        return fVisitMembershipAction;
    }

    /**
     * Returns the cached Action used to open the Student Version Registration
     * Web site.
     * @return Action
     */
    Action getVisitRegistrationAction()
    {
        if (fVisitRegistrationAction == null)
        {
            fVisitRegistrationAction = new WebAction(this, "StudentVersionRegistration", WEB_STUDENT_REG,
                                                     MLMenuMergeTag.REGISTRATION);
        }
        return fVisitRegistrationAction;
    }

    /**
     * Returns the cached Action used to open the Web Store
     * Web site.
     * @return Action
     */
    Action getVisitStoreAction()
    {
        if (fVisitStoreAction == null)
        {
            fVisitStoreAction = new WebAction(this, "WebStore", WEB_STORE,
                                              MLMenuMergeTag.WEB_STORE);
        }
        return fVisitStoreAction;
    }

    /**
     * Returns the cached Action used to open the Technical Support
     * Web site.
     * @return Action
     */
    Action getVisitTechSupportAction()
    {
        if (fVisitTechSupportAction == null)
        {
            fVisitTechSupportAction = new WebAction(this, "TechnicalSupportKnowledgeBase", WEB_SUPPORT,
                                                    MLMenuMergeTag.SUPPORT);
        }
        return fVisitTechSupportAction;
    }

    /**
     * Returns the cached Action used to show the full product family help.
     * @return Action
     */
    Action getFullHelpAction()
    {
        if (fFullHelpAction == null)
        {
            fFullHelpAction = new HelpProductPageAction(this, "FullProductFamilyHelp", null, null,
                                                        MLMenuMergeTag.FULL_HELP);
        }
        return fFullHelpAction;
    }

    /**
     * Returns the cached Action used to show help on using MATLAB.
     * @return Action
     */
    Action getMatlabHelpAction()
    {
        if (fMatlabHelpAction == null)
        {
            fMatlabHelpAction = new HelpProductPageAction(this, "MATLABHelp", null, "matlab",
                                                          MLMenuMergeTag.MATLAB_HELP);
            KeyStroke accelerator;
            // On the Macintosh the accelerator is Shift plus the menu shortcut key plus slash;
            // elsewhere it is F1 with no modifier.
            if (PlatformInfo.isMacintosh()) {
                accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH,
                        InputEvent.SHIFT_MASK | MJAbstractAction.MENU_SHORTCUT_KEY_MASK);
            } else {
                accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
            }
            fMatlabHelpAction.putValue(Action.ACCELERATOR_KEY, accelerator);
        }
        return fMatlabHelpAction;
    }

    /**
     * Returns the cached Action used to show help on using the desktop.
     * @return Action
     */
    Action getDesktopHelpAction()
    {
        if (fDesktopHelpAction == null)
        {
            fDesktopHelpAction = new HelpTopicAction(this, "UsingtheDesktop", null, "matlab_env", "matlabenvironment_desktop",
                                                     MLMenuMergeTag.DESKTOP_HELP);
        }
        return fDesktopHelpAction;
    }

    /**
     * Returns the cached Action used to show help on using a component.
     * @return Action, may be null if client has no matching help topic.
     */
    Action getComponentHelpAction(DTClient client)
    {
        // Returns null for a null client, for a client without a component, or for a class not
        // listed in sClassTable.
        if (client == null)
        {
            return null;
        }

        Action helpAction = null;
        if (client.getComponent() != null)
        {
            String className = client.getComponentClassName();
            // Actions are cached per component class, so all clients of one class share an action.
            helpAction = (Action)fComponentHelpActionTable.get(className);
            if (helpAction == null)
            {
                int index = getClassIndex(className);
                // Unknown classes are not cached, so their lookup is repeated on every call.
                if (index != -1)
                {
                    helpAction = new HelpTopicAction(this, "UsingThis", sHelpData[index][0], sHelpData[index][1], sHelpData[index][2],
                                                     MLMenuMergeTag.COMPONENT_HELP);
                    // sHelpData rows line up with sClassTable; columns are display name, map file
                    // and topic.
                    fComponentHelpActionTable.put(className, helpAction);
                }
            }
        }
        return helpAction;
    }

    /**
     * Returns the cached Action used to show demos.
     * @return Action
     */
    Action getDemosAction()
    {
        if (fDemosAction == null)
        {
            fDemosAction = new DemosAction(this, "Demos", MLMenuMergeTag.DEMOS);
        }
        return fDemosAction;
    }

    /**
     * Returns the cached Action used to display the About Information.
     * @return Action
     */
    Action getAboutAction()
    {
        if (fAboutAction == null)
        {
            fAboutAction = new AboutAction(this);
        }
        return fAboutAction;
    }

    /**
     * Returns the cached Action used to launch help.
     * @return Action
     */
    Action getShowHelpAction()
    {
        if (fShowHelpAction == null)
        {
            fShowHelpAction = new ShowHelpAction();
        }
        return fShowHelpAction;
    }

    /**
     * Returns the cached Action used to launch Simulink.
     * @return Action
     */
    Action getLaunchSimulinkAction()
    {
        if (fLaunchSimulinkAction == null)
        {
            fLaunchSimulinkAction = new LaunchSimulinkAction(this);
        }
        return fLaunchSimulinkAction;
    }

    /**
     * Returns the cached Action used to launch the Profiler.
     */
    Action getLaunchProfilerAction()
    {
        if (fLaunchProfilerAction == null)
        {
            fLaunchProfilerAction = new MJAbstractAction(sMLRes.getString("toolbar.Profiler"))
            {
                public void actionPerformed(ActionEvent evt)
                {
                    showProfiler();
                }
            };
            ((MJAbstractAction) fLaunchProfilerAction).setComponentName("Profiler");
        }
        return fLaunchProfilerAction;
    }

    /**
     * Returns the cached Action used to launch Guide.
     * @return Action
     */
    Action getLaunchGuideAction()
    {
        if (fLaunchGuideAction == null)
        {
            fLaunchGuideAction = new LaunchGuideAction(this);
        }
        return fLaunchGuideAction;
    }

    /**
     * Each action below tags itself with an MLMenuMergeTag in its constructor and, where it runs a
     * command, evaluates it through the desktop's Matlab instance.
     */
    static class NewMFileAction extends AbstractNewAction
    {
        private final MLDesktop desktop;
        NewMFileAction(MLDesktop mlDesktop)
        {
            desktop = mlDesktop;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            setName(sMLRes.getString("menuitem.Mfile"));
            setComponentName("Mfile");
            setTip(sMLRes.getString("toolbar.NewMFile"));
            MLMenuMergeTag.NEW_MFILE.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Evaluated as console output, as if typed at the Command Window.
            desktop.fMatlab.evalConsoleOutput("edit");
        }
    }

    static class NewFigureAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        NewFigureAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.Figure"));
            desktop = mlDesktop;
            setComponentName("Figure");
            MLMenuMergeTag.NEW_FIGURE.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            desktop.fMatlab.evalConsoleOutput("figure");
        }
    }

    static class NewVariableAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        NewVariableAction(MLDesktop mlDesktop)
        {
            desktop = mlDesktop;
            setName(sMLRes.getString("menuitem.Variable"));
            setComponentName("Variable");
            MLMenuMergeTag.NEW_VARIABLE.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            WorkspaceCommands.createVariable();

            // Show the workspace as the variable is added inside the workspace.
            desktop.showWorkspaceBrowser();
        }
    }

    static class NewModelAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        NewModelAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.Model"));
            desktop = mlDesktop;
            setComponentName("Model");
            MLMenuMergeTag.NEW_MODEL.setTag(this);
            // Enabled only if Matlab.isSimulinkAvailable() returns true when the action is first
            // created; this is not rechecked afterwards.
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent evt)
        {
            desktop.fMatlab.evalConsoleOutput("open_system(new_system);");
        }
    }

    static class NewGUIAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        NewGUIAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.GUI"));
            desktop = mlDesktop;
            setComponentName("GUI");
            MLMenuMergeTag.NEW_GUI.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            desktop.fMatlab.evalConsoleOutput("guide");
        }
    }

    /**
     * The action is also the chooser's ChangeListener, so stateChanged receives the outcome of the
     * dialog it opened.
     */
    static class OpenAction extends AbstractOpenAction implements ChangeListener
    {
        MJFileChooserPerPlatform fChooser;
        private final MLDesktop desktop;

        OpenAction(MLDesktop mlDesktop)
        {
            desktop = mlDesktop;
            setTip(sMLRes.getString("toolbar.OpenFile"));
            MLMenuMergeTag.OPEN.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // On X Windows the MATLAB uiopen command supplies the dialog; elsewhere a platform
            // file chooser is built here.
            if (PlatformInfo.isXWindows()) {
                desktop.fMatlab.evalConsoleOutput("uiopen");
            } else {
                // Setup file chooser.
                fChooser = new MJFileChooserPerPlatform();
                // A new chooser is built on every invocation, so fChooser always refers to the
                // dialog whose result stateChanged reports.
                fChooser.setMultiSelectionEnabled(true);
                fChooser.setFileMustExist(true);
                // The first filter added is the default one.
                fChooser.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());   // First filter is default.
                fChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
                fChooser.addChoosableFileFilter(FileExtensionFilter.getFigFileFilter());
                fChooser.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());
                fChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
                fChooser.addChoosableFileFilter(FileExtensionFilter.getStateflowFilter());
                fChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
                fChooser.addChoosableFileFilter(FileExtensionFilter.getRptFileFilter());
                // Passing this as the listener means results arrive through stateChanged, not as a
                // return value.
                fChooser.showOpenDialog(MJAbstractAction.getFrame(evt), this);
            }
        }

        public void stateChanged(ChangeEvent evt)
        {
            // Cancel or close leaves the files unopened.
            if (fChooser.getState() == JFileChooser.APPROVE_OPTION)
            {
                File pathArray[] = fChooser.getSelectedFiles();
                // One uiopen command is issued per selected file, in the chooser's order; an empty
                // selection issues none.
                for (int iLoop = 0; iLoop != pathArray.length; ++iLoop)
                {
                    // The path sits inside a single-quoted MATLAB string, so it goes through
                    // quoteSingleQuotes before being embedded.
                    desktop.fMatlab.evalConsoleOutput("uiopen('" +
                                                      StringUtils.quoteSingleQuotes(pathArray[iLoop].toString()) +
                                                      "', true);");
                }
            }
        }
    }

    static class ImportAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        ImportAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.ImportData"));
            desktop = mlDesktop;
            setComponentName("ImportData");
            MLMenuMergeTag.IMPORT.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            WorkspaceCommands.importDataWithDialog(MJAbstractAction.getFrame(evt));
        }
    }

    static class SaveWorkspaceAction extends MJAbstractAction
    {
        SaveWorkspaceAction()
        {
            super(sMLRes.getString("menuitem.SaveWorkspaceAs"));
            setComponentName("SaveWorkspaceAs");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_SHORTCUT_KEY_MASK));
            MLMenuMergeTag.SAVE_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            WorkspaceCommands.saveAllVariables(MJAbstractAction.getFrame(evt));
        }
    }

    static class SetPathAction extends MJAbstractAction
    {
        private final MLDesktop desktop;

        SetPathAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.SetPath"));
            desktop = mlDesktop;
            setComponentName("SetPath");
            MLMenuMergeTag.SET_PATH.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            desktop.fMatlab.evalConsoleOutput("pathtool;");
        }
    }

    static class PreferencesAction extends MJAbstractAction
    {
        private final MLDesktop desktop;

        PreferencesAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.Preferences"));
            desktop = mlDesktop;
            setComponentName("Preferences");
            MLMenuMergeTag.PREFERENCES.setTag(this);
            // Enabled when no main frame exists and none is being created, or once MATLAB status
            // is non-zero. For example, during createMainFrame with status 0, it is (false &&
            // false) || false, so disabled.
            setEnabled(!desktop.hasMainFrame() && !desktop.fIsCreatingMainFrame || desktop.fMatlabStatus != 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Preferences open on the page for the selected client only when its class is known.
            // Otherwise the general dialog opens.
            String clientName = null;
            DTClient client = desktop.getSelectedClient();
            if (client != null)
            {
                String className = client.getComponentClassName();
                if (className != null)
                {
                    int index = desktop.getClassIndex(className);
                    if (index != -1)
                    {
                        clientName = sNameTable[index];
                    }
                }
            }

            if (clientName == null)
            {
                MLPrefsDialogServices.showPrefsDialog();
            }
            else
            {
                MLPrefsDialogServices.showPrefsDialog(clientName);
            }
        }
    }

    static class QuitAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        QuitAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.ExitMATLAB"));
            desktop = mlDesktop;
            setComponentName("ExitMATLAB");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, MENU_SHORTCUT_KEY_MASK));
            MLMenuMergeTag.EXIT.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            desktop.attemptClose();
        }
    }

    static class PasteSpecialAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        PasteSpecialAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.PasteSpecial"));
            desktop = mlDesktop;
            setComponentName("PasteSpecial");
            MLMenuMergeTag.PASTE_SPECIAL.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            desktop.fMatlab.evalConsoleOutput("uiimport('-pastespecial')");
        }
    }

    static class FindFilesAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        FindFilesAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.FindFiles"));
            desktop = mlDesktop;
            setComponentName("FindFiles");
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            animatedFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FindFilesLauncher.launch();
            animatedFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    static class ClearCommandAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        ClearCommandAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.ClearCommandWindow"));
            desktop = mlDesktop;
            setComponentName("ClearCommandWindow");
            MLMenuMergeTag.CLEAR_COMMAND.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            boolean proceed = true;
            if (CmdWinPrefs.shouldShowClearConfirmation())
            {
                // The dialog appears only while the preference asks for it; otherwise the window
                // is cleared straight away.
                int result = showConfirmDialog(MJAbstractAction.getFrame(evt), sMLRes.getString("message.ClearCommandWindow"));
                proceed = (result == JOptionPane.OK_OPTION);
            }
            if (proceed)
            {
                desktop.fMatlab.evalConsoleOutput("clc");
            }
        }

        public int showConfirmDialog(Component parent, String msg)
        {
            // The check box starts unchecked. Ticking it turns off later confirmations, but only
            // if the user also presses OK.
            MJCheckBox showCheckBox = new MJCheckBox(sMLRes.getString("message.Prompt"), false);
            showCheckBox.setBorder(BorderFactory.createEmptyBorder(25, 0, 0, 0));

            MJMultilineLabel label = new MJMultilineLabel(msg);
            MJPanel panel = new MJPanel(new BorderLayout());
            panel.add(label, BorderLayout.NORTH);
            panel.add(showCheckBox, BorderLayout.SOUTH);

            int retVal = MJOptionPane.showConfirmDialog(parent, panel, MATLAB, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            // Any result other than OK, including closing the dialog, is reported as CANCEL_OPTION
            // and leaves the preference unchanged.
            if (retVal == JOptionPane.OK_OPTION)
            {
                if (showCheckBox.isSelected())
                {
                    CmdWinPrefs.setShowClearConfirmation(false);
                }
                return JOptionPane.OK_OPTION;
            }
            return JOptionPane.CANCEL_OPTION;
        }
    }

    static class ClearHistoryAction extends MJAbstractAction
    {
        ClearHistoryAction()
        {
            super(sMLRes.getString("menuitem.ClearCommandHistory"));
            setComponentName("ClearCommandHistory");
            MLMenuMergeTag.CLEAR_HISTORY.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            int result = MJOptionPane.showConfirmDialog(MJAbstractAction.getFrame(evt),
                                                        sMLRes.getString("message.DeleteEntireHistory"),
                                                        MATLAB,
                                                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Only an explicit Yes removes the history; No or closing the dialog keeps it.
            if (result == JOptionPane.YES_OPTION)
            {
                MLCommandHistoryServices.removeAll();
            }
        }
    }

    static class ClearWorkspaceAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        ClearWorkspaceAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.ClearWorkspace"));
            desktop = mlDesktop;
            setComponentName("ClearWorkspace");
            MLMenuMergeTag.CLEAR_WORKSPACE.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            boolean proceed = true;

            // Ask for a confirmation before clearing the entire workspace.
            if (WorkspacePrefs.getDeleteConfirmationRequired())
            {
                // Only an explicit Yes confirms; without the preference, the clear runs with no
                // prompt.
                proceed = MJOptionPane.showConfirmDialog(MJAbstractAction.getFrame(evt), sMLRes.getString("message.ClearWorkspace"),
                                                         MATLAB, JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
            }

            // If the workspace was cleared, issue the message to MATLAB.
            if (proceed)
            {
                desktop.fMatlab.evalConsoleOutput("clear");
            }
        }
    }

    static class doAboutBox implements Runnable
    {
        public void run()
        {
            // Shows the about box with parent handle 0.
            NativeMatlab.nativeDisplayAboutBox(0);
        }
    }

    static class AboutAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        AboutAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.AboutMATLAB"));
            desktop = mlDesktop;
            setComponentName("AboutMATLAB");
            MLMenuMergeTag.ABOUT.setTag(this);
            setEnabled(!desktop.hasMainFrame() && !desktop.fIsCreatingMainFrame || desktop.fMatlabStatus != 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // hwnd stays 0 when the event's frame is not an MJFrame or has no native handle.
            int hwnd = 0;
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            if (animatedFrame instanceof MJFrame) {
                hwnd = ((MJFrame)animatedFrame).getHWnd();
            }
            // With a handle, the box is shown at once over that frame. Without one, it is deferred
            // through whenMatlabReady.
            if (hwnd != 0) {
                NativeMatlab.nativeDisplayAboutBox(hwnd);
            } else {
                // Without a frame handle, show the about box once MATLAB is ready.
                Matlab.whenMatlabReady(new doAboutBox());
            }
        }
    }

    static class CheckForUpdatesAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        CheckForUpdatesAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("menuitem.CheckForUpdates"));
            desktop = mlDesktop;
            setComponentName("CheckForUpdates");
            MLMenuMergeTag.CHECK_UPDATES.setTag(this);
            // Same enabling rule as PreferencesAction.
            setEnabled(!desktop.hasMainFrame() && !desktop.fIsCreatingMainFrame || desktop.fMatlabStatus != 0);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Paint hourglass while dialog is created.
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            // The wait cursor covers only the synchronous UpdateCheck.invoke call, then the
            // default cursor is restored.
            animatedFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            UpdateCheck.invoke(animatedFrame);
            animatedFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    // Opens a URL through the MATLAB "web" function.
    static class WebAction extends MJAbstractAction
    {
        String fURL;
        private final MLDesktop desktop;

        WebAction(MLDesktop mlDesktop, String menuName, String url, MLMenuMergeTag tag)
        {
            // The menu text comes from the resource key "menuitem." plus menuName, and menuName
            // also becomes the component name.
            super(sMLRes.getString("menuitem." + menuName));
            desktop = mlDesktop;
            setComponentName(menuName);
            tag.setTag(this);
            fURL = url;
        }

        public void actionPerformed(ActionEvent evt)
        {
            // The '-browser' argument opens the page in the system web browser.
            desktop.fMatlab.feval("web", new Object[] {fURL, "-browser" }, (CompletionObserver)null);
        }
    }

    static class DemosAction extends MJAbstractAction
    {
        private final MLDesktop desktop;

        DemosAction(MLDesktop mlDesktop, String name, MLMenuMergeTag tag)
        {
            desktop = mlDesktop;
            setName(sMLRes.getString("menuitem." + name));
            setComponentName(name);
            tag.setTag(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            animatedFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            MLHelpServices.showDemos();
            animatedFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    static class HelpProductPageAction extends MJAbstractAction
    {
        private final MLDesktop desktop;
        private String fProductName;

        HelpProductPageAction(MLDesktop mlDesktop, String menuName, String topic, String product, MLMenuMergeTag tag)
        {
            desktop = mlDesktop;
            String tempName = sMLRes.getString("menuitem." + menuName);
            // A non-null topic is substituted into the resource text with MessageFormat. For
            // example, a pattern "About {0}" with topic "X" gives "About X". A null topic leaves
            // the text as is.
            if (topic != null)
            {
                tempName = MessageFormat.format(tempName, topic);
            }
            setName(tempName);
            setComponentName(menuName);
            tag.setTag(this);
            fProductName = product;
        }

        public void actionPerformed(ActionEvent evt)
        {
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            animatedFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            MLHelpServices.showProductPage(fProductName);
            animatedFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    static class HelpTopicAction extends MJAbstractAction
    {
        String fMapFilename, fTopic;
        private final MLDesktop desktop;

        HelpTopicAction(MLDesktop mlDesktop, String menuName, String component, String mapFilename, String helpTopic, MLMenuMergeTag tag)
        {
            desktop = mlDesktop;
            String tempName = sMLRes.getString("menuitem." + menuName);
            // The component name fills the resource text's placeholder. getComponentHelpAction
            // passes the first sHelpData column here.
            if (component != null)
            {
                tempName = MessageFormat.format(tempName, component);
            }
            setName(tempName);
            setComponentName(menuName);
            tag.setTag(this);
            fMapFilename = mapFilename;
            fTopic = helpTopic;
        }

        public void actionPerformed(ActionEvent evt)
        {
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            animatedFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The map file is resolved within the "matlab" product before the topic is shown.
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", fMapFilename), fTopic);
            animatedFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    static class ShowHelpAction extends MJAbstractAction
    {
        ShowHelpAction()
        {
            super(sMLRes.getString("toolbar.Help"));
            // The icon is loaded from an absolute class-path location.
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/help.gif")));
            setComponentName("Help");
        }

        public void actionPerformed(ActionEvent evt)
        {
            MLHelpServices.invoke();
        }
    }

    static class LaunchSimulinkAction extends MJAbstractAction
    {
        private final MLDesktop desktop;

        public LaunchSimulinkAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("toolbar.Simulink"));
            desktop = mlDesktop;
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mde/desk/resources/SimulinkIcon1Color16.gif")));
            setComponentName("Simulink");
            setEnabled(Matlab.isSimulinkAvailable());
        }

        public void actionPerformed(ActionEvent evt)
        {
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            animatedFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The wait cursor is cleared by LaunchObserver when MATLAB reports completion, not
            // when this method returns.
            desktop.fMatlab.evalConsoleOutput("simulink", new LaunchObserver(animatedFrame));
        }
    }

    static class LaunchGuideAction extends MJAbstractAction
    {
        private final MLDesktop desktop;

        public LaunchGuideAction(MLDesktop mlDesktop)
        {
            super(sMLRes.getString("toolbar.Guide"));
            desktop = mlDesktop;
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mde/desk/resources/guide.gif")));
            setComponentName("Guide");
        }

        public void actionPerformed(ActionEvent evt)
        {
            Frame animatedFrame = MJAbstractAction.getFrame(evt);
            animatedFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            desktop.fMatlab.evalConsoleOutput("guide", new LaunchObserver(animatedFrame));
        }
    }

    /**
     * Restores the default cursor on a launching frame once the evaluation completes.
     */
    private static class LaunchObserver implements CompletionObserver,
                                                   Runnable
    {
        Frame fFrame;

        LaunchObserver(Frame frame)
        {
            fFrame = frame;
        }

        public void completed(int numOutputs, Object outputs)
        {
            // invokeLater keeps the cursor change on the event dispatch thread whatever thread
            // reports completion.
            SwingUtilities.invokeLater(this);
        }

        public void run()
        {
            fFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError,
     * keeping the message.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
