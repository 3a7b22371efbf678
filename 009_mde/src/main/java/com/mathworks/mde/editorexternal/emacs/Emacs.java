package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.editor.ExternalEditorInterface;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * <code>Emacs</code> is an <code>ExternalEditorInterface</code> 
 * implementation that communicates with Emacs.  It is responsible for launching
 *  an Emacs process and for meta-editing commands (open, close, etc.).
 * <p>
 *
 */
public class Emacs implements ExternalEditorInterface {

    /** Default value for PREF_PORT preference.**/
    public static final int PREF_PORT_DEFAULT_VALUE = 5600;
    /** Preference key for Emacs setting designating a port number. */
    public static final String PREF_PORT_KEY = "EmacsLinkPort";
    /** Default value for PREF_TIMEOUT preference. **/
    public static final int PREF_TIMEOUT_DEFAULT_VALUE = 30; //seconds
    /** Preference key for Emacs setting designating a connect timout. */
    public static final String PREF_TIMEOUT_KEY = "EmacsLinkTimeout";
    /** Default value for PREF_PATH preference. **/
    public static final String PREF_PATH_DEFAULT_VALUE = (PlatformInfo.isWindows())?"runemacs":"emacs"; //$NON-NLS-2$;
    /** Preference key for Emacs setting designating the path to Emacs */
    public static final String PREF_PATH_KEY = "EmacsLinkPath";

    /* The singleton instance of this class. */
    private static Emacs sTheEditor;

    private static ResourceBundle sRStrings = 
        ResourceBundle.getBundle("com.mathworks.mde.editorexternal.emacs.resources.RES_emacs");

    /* Communication layer */
    private MEITransceiver fMEITransceiver;
    /* The spawned Emacs process that talks to MATLAB. */
    private Process fEmacsProcess;
    /* The Java Debug server. */
    private Debugger fDebugger;
    /* Thread that handles incoming requests from Emacs. */
    private MCommandProcessor fCommandProcessor;

    /**
     * Creates an <code>Emacs</code> instance.
     **/
    public Emacs() {
        // The constructor publishes itself as the singleton, so a later construction replaces the
        // instance returned by getTheEditor.
        sTheEditor = this;
        fDebugger = new Debugger();


    }

    /**
     * Open a new unsaved document in Emacs.  To open an existing file, use
     * <code>openDocument</code>.
     */
    public void newDocument(String file) {
        // Unlike the open methods, the name is sent without normalizePath.
        sendMessage("(matlab-eei-new-document \"" + file + "\")");
        return;
    }

    /**
     *  Open the specified document in Emacs.
     */
    public void openDocument(String file) {
        file = normalizePath(file);
        sendMessage("(matlab-eei-open-document \"" + file + "\")");
    }

    // Resolves bare file names against the current directory and uses forward slashes.
    public static String normalizePath(String status)
    {
      // A name with no separator is taken as relative to the current MATLAB directory. The
      // argument must not be null.
      if (status.indexOf("/")==-1 && status.indexOf("\\")==-1)
      {
        status = new File(MatlabPath.getCWD(), status).getPath();
      }

      // Emacs gets forward slashes on every platform.
      status = status.replace('\\', '/');
      if (PlatformInfo.isWindows())
      {
        // On Windows the path is also lowercased, e.g. C:\Work\Foo.m becomes c:/work/foo.m, so
        // comparisons on the Emacs side see one spelling per file.
        status = status.toLowerCase();
      }
      return status;
    }

    /**
     *  Open the specified document in Emacs at the given line.
     */
    public void openDocumentToLine(String file, int line, boolean lineHighlighting, boolean focusWindow) {
        file = normalizePath(file);
        // The two flags become t or nil, e.g. line 12 with highlighting and no focus sends ... 12
        // t  nil).
        sendMessage("(matlab-eei-open-document-to-line \"" + file + "\" " + line + (lineHighlighting?" t ":" nil ") + ((focusWindow)?" t":" nil") + ")");
    }

    /**
     * Open document to specified "line" and "column" in the document specified by value in <code>file</code>.
     * <p>
     * The current implementation simply ignores <code>column</code>.
     *
     * @param file The file to be opened in Emacs
     * @param line The line to which MATLAB should seek.
     * @param column The column to which MATLAB should seek.
     * @param lineHighLighting If "true", MATLAB will highlight the located text.
     */
    public void openDocumentToLineAndColumn(String file, int line, int column, boolean lineHighLighting) {
        file = normalizePath(file);
        // The column is never sent, and the focus argument is always nil.
        sendMessage("(matlab-eei-open-document-to-line \"" + file + "\" " + line + (lineHighLighting?" t ":" nil ") + " nil" + ")");
    }

    /**
     * Called when a file is opened for debugging session
     * @param file - File absolutePath yielded by MATLAB
     * @param line - Line number yielded by MATLAB
     */
    public void openDocumentForDebug (String file, int line) {
        // Highlights the line but does not move focus to Emacs.
        openDocumentToLine(file, line, true, false);
    }    

    /**
     * Go to the first place a particular function occurs in the open buffer. Used
     * when the file is already open.
     */
    public void openDocumentToFunction(String file, String functionName, String kind) {
        // do nothing.
    }

    /**
     * Close the specified file in Emacs.
     */
    public void closeDocument(String file) {
        // do nothing.
    }

    /**
     * Reload document: return value could be errored, not existing....etc
     *
     */
    public int reloadDocument(String file, boolean dirty) {
        // Would need to be implemented in matlab-eei-message parser.
        return 0;   
    }

    /**
     * Save document: return value could be errored, not existing....etc
     *
     */
    public int saveDocument(String file, boolean interactive) {
        // Would need to be implemented in matlab-eei-message parser.
        return 0;
    }

    /**
     * Is document dirty
     *
     * @return boolean indicating dirty status.
     */
    public boolean isDocumentDirty(String file) {
        // Emacs buffer state is never queried, so every file reports clean.
        return false;
    }

    /**
     * Close all files in Emacs editor.
     */
    public int closeAll() {
        sendMessage("(matlab-eei-close-all)");
        // Returns 1 without waiting for any reply from Emacs.
        return 1;
    }

    /**
     * Clean up useful objects, for example, resources like connections this editor
     * is holding, before exiting MATLAB.
     */
    public void dispose() {
        // Same as quit: the Emacs process itself is not destroyed.
        quit();
    }

    /**
     * Place this editor in debug mode
     */
    public void debugMode(boolean mode) {
        // DO NOTHING.
    }

    /**
     * Launch Emacs and connect with it for the first time.
     */
    public synchronized boolean launch() {
        // If we are already running, life is easy.
        if (isRunning() == true) {
            // Synchronized so that concurrent sendMessage calls cannot start two Emacs processes.
            return true;
        }

        // Start making connection attempt.
        fMEITransceiver = new MEITransceiver();
        // The server socket must be listening before Emacs is spawned, because Emacs connects back
        // to it on startup.
        if (fMEITransceiver.startConnect() == false) {
            return false;
        }

        // Retrieve the MATLAB-to-Emacs connecting thread.
        Thread connectThread = fMEITransceiver.getConnectThread();
        if (connectThread == null) {
            System.err.println(getRStr("s001")); //$NON-NLS-1$
            return false;
        }

        // Spawn a MATLAB-speaking Emacs process that can connect to MATLAB.
        // and handle exceptions
        try {
            // Runtime.exec(String) splits on whitespace, so the configured path must not contain
            // spaces.
            fEmacsProcess = Runtime.getRuntime().exec(getEmacsPath() + " -f matlab-eei-connect");//$NON-NLS-1$
        } catch (IOException e) {
            System.err.println(getRStr("s010")); //$NON-NLS-1$
            System.err.println(getRStr("s011")); //$NON-NLS-1$
            return false;
        }

        // Couldn't create the process.
        if (fEmacsProcess == null) {
            System.err.println(getRStr("s020")); //$NON-NLS-1$
            return false;
        }

        // Try to join the connect-making thread.
        try {
            // Waits 5 s past the accept timeout, e.g. 30 s gives 35000 ms, so the accept timeout
            // normally fires before the join gives up.
            connectThread.join(getConnectTimeout() * 1000 + 5000);
        } catch (InterruptedException e) {
            System.err.println(getRStr("s030")); //$NON-NLS-1$
            fEmacsProcess.destroy();
            fEmacsProcess = null;
            return false;
        }

        // Check to see if the connection has actually been made with
        // the spawned Emacs process.
        if (fMEITransceiver.isConnectedToEmacs() == false) {
            // Destroying and clearing the process keeps isRunning false, so the next sendMessage
            // retries the launch.
            System.out.println(getRStr("s030")); //$NON-NLS-1$
            // Try to stay clean.
            fEmacsProcess.destroy();
            fEmacsProcess = null;
            return false;
        }

        // A connection to Emacs has successfully been established.
        // This thread can now pass control off to a thread which is
        // responsible for continuing to process incoming requests.
        fCommandProcessor = new MCommandProcessor(this);
        fCommandProcessor.start();

        return true;
    }

    /**
     * Quit Emacs.
     */
    public synchronized void quit() {

        // Try to get rid of the MCommandProcessor.
        if (fCommandProcessor != null) {
            // The command processor is stopped before the transceiver is closed.
            fCommandProcessor.quit();
        }
        fCommandProcessor = null;

        // Try to close the sockets and streams that talk to Emacs.
        if (fMEITransceiver != null) {
            fMEITransceiver.disconnect();
        }
        fMEITransceiver = null;

        // Drop the reference to the Emacs process without destroying it.
        fEmacsProcess = null;
    }

    /**
     * Reports whether or not Emacs is running.
     *
     * @return True if Emacs is running and False otherwise.
     */
    public boolean isRunning() {
        // Reports only whether a process reference is held, not whether the process is still
        // alive.
        return (fEmacsProcess != null);
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return the sole instance of this singleton class.
     */
    public static Emacs getTheEditor() {
        return sTheEditor;
    }

    public MEITransceiver getTheTransceiver() {
        return fMEITransceiver;
    }

    /**
     * Sends a Lisp form to Emacs.
     *
     * @param lispForm Lisp expression to send to Emacs
     */
    public synchronized void sendMessage(String lispForm) {

        // Launch Emacs if it hasn't been already.
        if (isRunning() == false) {
            // If the launch fails, the message is silently dropped.
            launch();
        }

        // If running and connected, send a message to Emacs.
        if (isRunning() == true) {
            // Emacs needs a return character to end a message.
            // The "send" method in "Transceiver" handles that.
            fMEITransceiver.send(lispForm);
        }
    }

    /**
     * Get a message from Emacs.
     */
    private String receiveMessage() {

        // Launch Emacs if it hasn't been already.
        if (isRunning() == false) {
            launch();
        }

        // If running and connected, get a message from Emacs.
        if (isRunning()) {
            // Null when Emacs could not be launched.
            return fMEITransceiver.receive();
        } else {
            return null;
        }
    }

    /**
     * Return the singleton <code>Debugger</code> for Emacs.
     *
     * @return the debugger for Emacs if one is set, and <code>null</code> otherwise.
     */
    public Debugger getTheDebugger() {
        return fDebugger;
    }

    /**
     * Returns an internationalized string corresponding to a given string resource ID. 
     * If the string resource file is missing, the returned value is a <code>null</code> value.
     *
     * @param stringID  the string ID of a string resource
     * @return an internationalized string corresponding to the given string ID.
     */
    public static String getRStr(String stringID) {
        String rStr;

        if (sRStrings == null) {
            System.err.println(
                    "Fatal error: missing string resource file."); //$NON-NLS-1$
            return null;
        } else {
            rStr = sRStrings.getString(stringID);
        }

        return rStr;
    }

    /**
     * Returns the Emacs connect timeout.
     *
     * @return the timeout to use when attempting to connect to Emacs.
     */
    public int getConnectTimeout() {
        // The value is in seconds; it is multiplied by 1000 where it is used.
        return Prefs.getIntegerPref(PREF_TIMEOUT_KEY, PREF_TIMEOUT_DEFAULT_VALUE);
    }

    /**
     * Returns the Emacs connect port.
     *
     * @return the port to use when attempting to connect to Emacs.
     */
    public int getConnectPort() {
        return Prefs.getIntegerPref(PREF_PORT_KEY, PREF_PORT_DEFAULT_VALUE);
    }


    /**
     * Returns the Emacs path.
     *
     * @return the path to use when launching Emacs
     */
    public String getEmacsPath() {
        return Prefs.getStringPref(PREF_PATH_KEY, PREF_PATH_DEFAULT_VALUE);
    }    
}
