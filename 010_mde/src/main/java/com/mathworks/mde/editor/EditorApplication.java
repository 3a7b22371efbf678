package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.message.MWLooper;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public
class EditorApplication
{
    private static ResourceBundle sRes = ResourceBundle.getBundle(
                                      "com.mathworks.mde.editor.resources.RES_Editor");
    protected static final String DEBUGSTATECHANGED = "DebugStateChanged";
    private static final int DEBUG_INTEREST = 1;
    private static final int WORKSPACE_INTEREST = 2;
    
    private static boolean sIsStandalone = false;
    private static EditorApplication sInstance;
    private static Matlab sMatlab;
    private static boolean sDBStopRegistered = false;
    private static boolean sWeDebugging = false;
    private static ActionListener sActionListener = null;
    
    static boolean sDebugActivate = false;
    
    static EditorServices sServices;

    // Cached class objects passed to MWMessage.findData.
    static Class sIntegerClass;
    static Class sStringClass;
       
    // Initializer
    static {
	// This must run before getInstance() below. The constructor registers interests and preference
	// listeners only when sMatlab is already non-null.
	if (Matlab.isMatlabAvailable()) {
	    sMatlab = new Matlab(new MWLooper("EditorApplication"));
	}
	
	// Force instantiation: the constructor also registers interests
	// and preference listeners.
	getInstance();
	
	// This is assigned after the instance exists, so main relies on class initialization having
	// finished.
	sServices = EditorServices.getInstance();
    }
      
    /**
     * Synchronized so that concurrent first callers share one instance. The static initializer
     * normally creates it before any other caller can reach this.
     */
    synchronized static EditorApplication getInstance() {
	if (sInstance == null) {
	    sInstance = new EditorApplication();	
	}
	return sInstance;
    }

    private EditorApplication() {	
	if (Matlab.isMatlabAvailable()) {
	    if (sMatlab != null) {
		//
		// Register interests in various debugging events.
		//
		sMatlab.registerInterest(1,
                                         67108864,
                                         new InterestCallback(DEBUG_INTEREST));
		sMatlab.registerInterest(1,
					 268435456,
					 new InterestCallback(DEBUG_INTEREST));
		sMatlab.registerInterest(3,
					Integer.MIN_VALUE, 
					new InterestCallback(WORKSPACE_INTEREST));
	    }
	}
	
	// Preference listeners are added only with a MATLAB connection, which is why
	// ExtEditorPrefListener can call sMatlab without a null check.
	if (sMatlab != null) {
	    //  Handle preference changes
	    ExtEditorPrefListener prefListener = new ExtEditorPrefListener();
	    Prefs.addListener(prefListener, "EditorBuiltinEditor");
	    Prefs.addListener(prefListener, "EditorOtherEditor");
	    Prefs.addListener(prefListener, "EditorGraphicalDebugging");
	    
	    // The result arrives later through DBStackCallback, so the debug state stays false until
	    // that eval completes.
	    initializeInDebugMode();
	}
    }
    
    //
    // Get the appropriate desktop: MATLAB or Editor Standalone
    //
    static Desktop getParentDesktop() {
	if (isStandalone()) {
	    return EditorDesktop.getInstance();
	}
	else {
	    return MLDesktop.getInstance(); 
        }
    }

    /**
     * Selects the desktop client that holds the text component and asks for the focus; false when
     * no client holds it.
     */
    static boolean activateComponent(JTextComponent comp) {
        java.awt.Component ancestor = SwingUtilities.getAncestorOfClass(DTClientBase.class, comp);
        if (ancestor == null) {
            return false;
        }
        getParentDesktop().setClientSelected(ancestor, true);
        return comp.requestFocusInWindow();
    }
    
    //
    // Do the initial eval of dbstack to determine whether
    // we are in debug mode or not.
    // 
    private static void initializeInDebugMode() {
	if (sMatlab != null) {
	    // Do asynch eval, then use callback to set the debug mode
	    sMatlab.eval("dbstack", new DBStackCallback(), 512); 
	} else {
	    setInDebugMode(false);
	}
    }
 
    // 
    // matlabRoot: When docked, use static method in Matlab.
    // When standalone, ask EditorStandalone.
    //
    static String matlabRoot() {
        if (Matlab.isMatlabAvailable()) {
            return Matlab.matlabRoot();
        }
        else {
            return EditorStandalone.matlabRoot();
        }
    }
    
    static void setInDebugMode(boolean inDebugMode) {
	// Listeners fire only on a real change. Repeated stops while already debugging notify nobody.
	if (inDebugMode != sWeDebugging) {
	    sWeDebugging = inDebugMode;
	    // Listeners run synchronously on the calling thread. The callbacks in this file route
	    // their calls through the event dispatch thread.
	    processActionEvent();
	}
    }
    
    static boolean getInDebugMode() {
	return sWeDebugging;
    }
    
    //
    //  Class used to get the return argument of an asynch eval of dbstack
    //
  
    static class DBStackCallback implements CompletionObserver {
        private DBStackCallback() {}

        public void completed(int id, Object err) {
            // We are "in debug mode" if an eval has been required by debugging
            // commands
            final boolean inDebugMode =  (Matlab.getInputRequester(id)  == 1 ||
                                          Matlab.getInputRequester(id)  == 3);
            // State changes and listener calls are kept on the event dispatch thread. Off that
            // thread the update is queued instead.
            if (SwingUtilities.isEventDispatchThread()) {
                setInDebugMode(inDebugMode);
            }
            else {
                QueueEvent.postQueueEvent(new QueueEvent() {
                    public void dispatch() {
                        setInDebugMode(inDebugMode);
                    }
                });
            }
	}
    } 
    
    /**
     * Called from C code when execution stops in the debugger.
     */
    private static void debugStopFromCCode(String aFileName, int aLineNumber, boolean dbactivate) {
	// The activate flag is recorded even when the document is not opened.
	EditorApplication.sDebugActivate = dbactivate;
	// Once a -8 event with familyid 0 has been seen, this path never opens documents again.
	// Interest callbacks then take over.
	if (!sDBStopRegistered) {
	    if (EditorOptions.getBuiltinEditor()) {
		// Built-in editor: only open the file when graphical
		// debugging is enabled.
		if (MatlabDebugServices.isGraphicalDebuggingEnabled())
		    EditorServices.getInstance().openDocumentToLine(aFileName, aLineNumber, true, true);
	    } else {
		// External editor case:  Act on debug Stop event.
		EditorServices.getInstance().openDocumentToLine(aFileName, aLineNumber, true, true);
	    }
	}
    }
    
    /**
     * Get an internationalized string from the resource file which corresponds
     * to the text argument and return that string.
     * @param text Argument to be converted to an internationalized string.
     * @return internationalized string
     */
    static String intlString(String text) {
	return sRes.getString(text);
    }
    
    /**
     * Get the resource bundle.
     */
     
    static ResourceBundle getSRes() {
	return sRes;
    }
    
    /**
     * isStandalone:  Is the Editor running, distinct from the MATLAB desktop?
     */
	    
    public static boolean isStandalone() {
	return sIsStandalone;
    }
    
    static void setStandalone(boolean newStandalone) {
       sIsStandalone = newStandalone;
    }
    
    static Matlab getMatlab() {
	return sMatlab;
    }
    
    static void addDebugStateListener(ActionListener l) { 
        sActionListener = AWTEventMulticaster.add(sActionListener, l);
    }
    
    static void removeDebugStateListener(ActionListener l) {
        sActionListener = AWTEventMulticaster.remove(sActionListener, l);
    }
    
    private static void processActionEvent() {
        if (sActionListener != null) {
            // The event source is the singleton and the command is DEBUGSTATECHANGED, which
            // listeners can compare against.
            sActionListener.actionPerformed(new ActionEvent(sInstance, 
                        ActionEvent.ACTION_PERFORMED, DEBUGSTATECHANGED));
        }
    }
    
    /**
     * Begin execution on the standalone version of the editor by calling newDocument() or openDocument().
     */
    public static void main(String[] args) {
	try {
	    // Standalone must be set before any document is opened, so getParentDesktop() picks the
	    // Editor desktop.
	    setStandalone(true);
	    
	    if (args == null || args.length == 0) {		    
		sServices.newDocument((String) null);
	    } else {
		if (args.length == 1) {
		    sServices.openDocument(args[0]);
		} else {
		    System.out.println(EditorApplication.intlString("error.Onlyoneargumentallowed"));
		    // Two or more arguments end the process with status -1. Zero arguments open a new
		    // empty document.
		    System.exit(-1);
		}
	    }
	} catch (Exception ex) {
	    // Startup failures are printed, not rethrown, so main returns normally.
	    ex.printStackTrace();
	}
    }
    
    //
    //  Class names used by the built-in editor; empty when an external
    //  editor is configured.
    //
    public static String[] getClassNames() {
        if (EditorOptions.getBuiltinEditor())
	    return new String[]{
		"com.mathworks.mde.editor.EditorSyntaxTextPane",
		"com.mathworks.mde.editor.EditorViewContainer",
		"com.mathworks.mde.editor.BreakpointDisplay",
		"com.mathworks.mde.editor.ExecutionArrowDisplay",
		"com.mathworks.mde.editor.EditorView",
		"com.mathworks.mde.editor.EditorDocument",
		"com.mathworks.mde.editor.Codepad",
                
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
                "com.mathworks.widgets.text.mcode.MSyntaxSupport",
                "com.mathworks.mwswing.undo.MUndoManager",
                
                "org.netbeans.editor.ActionFactory",
                "org.netbeans.editor.BaseKit",
                "org.netbeans.editor.AcceptorFactory",
                "org.netbeans.editor.FinderFactory",
                "org.netbeans.editor.DocOp",
                "org.netbeans.editor.Registry",
                "org.netbeans.editor.DocMarks",
                "org.netbeans.editor.MarkChain",
                "org.netbeans.editor.FindSupport",
                "org.netbeans.editor.ext.ExtKit",
                "org.netbeans.editor.MultiKeymap",
                "org.netbeans.editor.LeafView",
                "org.netbeans.editor.SettingsUtil",
                "org.netbeans.editor.Analyzer",
                "org.netbeans.editor.FontMetricsCache",
                "org.netbeans.editor.Annotations"
	    };
        else return new String[]{};
    }
    
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException cnfe) {
	    // Wraps the checked exception in an Error, so this can be used inside the inline cache
	    // expressions in InterestCallback.
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }
    
    //
    // Class used for getting asynchronous callback from MATLAB
    //
    static class InterestCallback implements CompletionObserver {
	int fReplyType;
	
	public InterestCallback(int replyType) {
	    fReplyType = replyType;
	}
	
	
        public void completed(int id, final Object err) {
            if (SwingUtilities.isEventDispatchThread()) {
                dispatchAction(err);
            }
            else {
                QueueEvent.postQueueEvent(new QueueEvent() {
                    public void dispatch() { 
                        dispatchAction(err);
                    }
                });
            }
        }
        
        final void dispatchAction(Object err) {
            // A reply type other than the two interest constants is ignored.
            if (fReplyType == DEBUG_INTEREST) {
		handleDebugInterest(err);
            }
	    else if (fReplyType == WORKSPACE_INTEREST) {
		handleWorkspaceInterest(err);
	    }
        }

	private void handleDebugInterest(Object err) {
	    MWMessage msg = (MWMessage) err;
	    int eventId = ((Integer) msg.findData("eventid", sIntegerClass == null ? (sIntegerClass = classForName("java.lang.Integer")) : sIntegerClass)).intValue();
	    
	    // These two ids match the two DEBUG_INTEREST registrations in the constructor. The first
	    // is a stop, and the second leaves debug mode.
	    if (eventId == 67108864) {
		interestDebugStop(msg, DEBUG_INTEREST);
	    } else if (eventId == 268435456) {
		setInDebugMode(false);
	    } else if (eventId == -8) {
		// Suppress event: debugStopFromCCode no longer opens documents.
		int suppressedEventId = ((Integer) msg.findData("familyid", sIntegerClass == null ? (sIntegerClass = classForName("java.lang.Integer")) : sIntegerClass)).intValue();
		if (suppressedEventId == 0) {
		    sDBStopRegistered = true;
		}
	    }
	}
	
	private void handleWorkspaceInterest(Object err) {
	    MWMessage msg = (MWMessage) err;
	    Integer debugLevel = (Integer) msg.findData("level", sIntegerClass == null ? (sIntegerClass = classForName("java.lang.Integer")) : sIntegerClass);
	    // Messages with no level, or with level 0, do nothing.
	    if (debugLevel == null) {
		return;
	    }
	    int iDebugLevel = debugLevel.intValue();
	    if (iDebugLevel != 0) {
		Integer statusNum = (Integer) msg.findData("status", sIntegerClass == null ? (sIntegerClass = classForName("java.lang.Integer")) : sIntegerClass);
		if (statusNum == null) {
		    return; 
		}
		int status = statusNum.intValue();
		if (Matlab.getInputRequester(status) == 1 ||
		    Matlab.getInputRequester(status) == 3) {
		    interestDebugStop(msg, WORKSPACE_INTEREST);
		}
	    }
	}
	// these variables used together to avoid instances where we get
	// the same debug stop message twice.
	static private String prevPath = null; 
	static private int prevLineNo = 0;
	
	private void interestDebugStop(MWMessage msg, int fMsgType) {
	    if (msg == null) { 
		return; 
	    }
	    String updatePath = (String) msg.findData("string", sStringClass == null ? (sStringClass = classForName("java.lang.String")) : sStringClass);
	    // A null or empty path is ignored, and debug mode is left unchanged.
	    if (updatePath != null && updatePath.length() > 0) {
                String mPath = MFilePathUtil.mapPFileToMFile(updatePath);
		int updateLineNo = ((Integer) msg.findData("lineno", sIntegerClass == null ? (sIntegerClass = classForName("java.lang.Integer")) : sIntegerClass)).intValue();
		// This is set before the duplicate check, so even a duplicate keeps the debug flag on.
		setInDebugMode(true);
		// A debug stop records its raw path and line. A following workspace message with the same
		// pair is dropped once, and then the record is cleared. For example, a stop at f.m line 12
		// followed by a workspace message for f.m line 12 opens the document only once.
		if (fMsgType == DEBUG_INTEREST) {
		    prevPath = updatePath.toString();
		    prevLineNo = updateLineNo;
		} else {
		    if (prevPath != null) { 
			if (prevPath.equals(updatePath) && prevLineNo == updateLineNo) {
			    prevPath = null;
			    return;
			}
		    }
		    // These are two different updates 
		    prevPath = null;
		}
		
		// Get Editor loaded
		if (EditorServices.sEEIEditor == null) {
		    EditorServices.loadEEIEditor();
		}
		
		EditorServices.sEEIEditor.openDocumentForDebug(mPath, updateLineNo);
	    }
	}
   }
   
    private class ExtEditorPrefListener implements PrefListener {
	public void prefChanged(PrefEvent evt) {	    
	    // if we get a graphical debugging property, pass the new
	    // setting on to MATLAB.
	    //
	    if (evt.getPrefKey().equals("EditorGraphicalDebugging")) {
		Object [] args = new Object[2];
		args[0] = "suppressdebugcontroloutput";
		args[1] = new Boolean(MatlabDebugServices.isGraphicalDebuggingEnabled());		
		// No completion observer is passed, so the result of this call is not observed.
		sMatlab.feval("system_dependent", args, (CompletionObserver) null);
	    } else {
		// Force reloading of the external editor service.
		// 
		EditorServices.loadEEIEditor();
	    }
	}
    }
}
