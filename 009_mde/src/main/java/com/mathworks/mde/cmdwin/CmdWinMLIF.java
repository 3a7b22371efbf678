package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.idlebusy.MatlabIdleBusyStatusEvent;
import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureEvalResult;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTKeyStroke;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;

//
// This class serves as the interface from the Java portion of MATLAB to MATLAB's C++ side.
//
public class CmdWinMLIF {

    private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();
    private static final int POST_KEY = -13;
    static final int NULL_OPTIONS = -1;
    public static final String ERROR_HANDLING_TIMEOUT_PREF = "ErrorHandlingTimeoutPref";
    public static final String INSERT_BEFORE_PROMPT_PREF = "InsertBeforePromptOn";

    static boolean sTriggerTocDiagnostics = true;
    static boolean fireIdleBusyStatusOnceFromPrompt = true;

    static final String ASYNC_TIC_ID_COMMAND_WINDOW_READY = "Ready";

    private static MLExecutionEvent sChangeEvent = null;
    private static EventListenerList sListenerList = new EventListenerList();

    private static int sPreviousState = -1;
    private static MLExecutionEvent.InterpretedStatus sPreviousNonMATLABState = MLExecutionEvent.InterpretedStatus.UNSET;

    private static boolean sInitializing = true;
    private static volatile boolean sSendCtrlC = false;

    private static MatlabMCR sMatlab;
    private static KeyStrokeListener sKeyStrokeListener = null;
    private static BangKeyListener sBangKeyListener = null;
    private static int sPaused = 0;     // pause-eat counter
    private static volatile boolean sBangMode = false;  // shell escape (!) mode
    private static int sSlashREndPos = 0;
    private static XCmdWndView sCWView = null;
    private static GoToNullPrompt sGoToNullPrompt = null;
    /**
     * This must stay after the other static fields that have initializers. Fields initialized
     * after this line (like fCurrentPromptText) run after the constructor, so the constructor must
     * not assign them.
     */
    private static final CmdWinMLIF sInterface = new CmdWinMLIF();

    private static String fCurrentPromptText = null;

    //
    // Constructor for the CmdWinMLIF.
    //
    private CmdWinMLIF()  {
        sMatlab = new MatlabMCR();
        sGoToNullPrompt = new GoToNullPrompt();
    }

    static void addMLExecutionListener(MLExecutionListener listener) {
        sListenerList.add(MLExecutionListener.class, listener);
        // Fire an initial event with the current status of MATLAB -- this
        // is useful for listeners that are installed later.
        if (sChangeEvent != null) {
            listener.stateChanged(sChangeEvent);
        }
    }

    private static void ctrlCProcessed()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try {
                    // A newline is added at the end of the prompt line before a fresh prompt is
                    // appended.
                    sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(true),"\n",null);
                    sCWDoc.appendPrompt();
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
            }
        });
    }

    static void sendMATLABAChar(final char keychar)
    {
        // In shell escape mode characters go out immediately. Otherwise they wait until MATLAB is
        // ready to take input.
        if(sBangMode)
        {
            sMatlab.eval(keychar);
        }
        else
        {
            //Add the character to the _cmd queue
            Matlab.whenMatlabReady(new Runnable()
                {
                    public void run()
                    {
                        sMatlab.eval(keychar);
                    }
                });
        }
    }

    private static synchronized void unpauseMATLAB(char c)
    {
        pauseInvariants();

        // Only a pending pause is released, and the character that released it is still sent to
        // MATLAB.
        if (sPaused > 0)
        {
            //we are stuck, so unstick us
            setPaused(false, 0);
            sendMATLABAChar(c);
        }
     }

    static void removeMLExecutionListener(MLExecutionListener listener) {
        sListenerList.remove(MLExecutionListener.class, listener);
    }

    // Fire interface "changed".
    protected static void fireMLExecutionChanged(final int status, final MLExecutionEvent.InterpretedStatus nonMatlabStatus)
    {
        int interpretedStatus = Matlab.getExecutionStatus(status);

        // These execution statuses are not passed on to the listeners.
        if (interpretedStatus == 33)
        {
            // These statuses return before sPreviousState is updated, so they never count as the
            // last delivered state in the duplicate check below.
            return;
        }
        else if (interpretedStatus == 34 ||
                interpretedStatus == 35)
        {
            return;
        }

        // Filter some identical events.
        if (sPreviousState == status && sPreviousNonMATLABState == nonMatlabStatus)
        {
            return;
        }

        sPreviousState = status;
        sPreviousNonMATLABState = nonMatlabStatus;

        Object[] listeners = sListenerList.getListenerList();

        // Recycle the MLExecutionEvent.
        if (sChangeEvent == null)
        {
            // One event object is shared and mutated for every change. A listener that keeps a
            // reference will later see newer statuses, and late registrants are replayed this same
            // object.
            sChangeEvent = MLExecutionEvent.getInstance(sInterface, status, nonMatlabStatus);
        }
        else
        {
            sChangeEvent.setStatus(status, nonMatlabStatus);
        }

        List<WeakReference<MLExecutionListener>> listenerList = new ArrayList<WeakReference<MLExecutionListener>>();

        // The pairs (class, listener) are copied under the lock and walked from the end, so the
        // most recently added listener is notified first. Listeners run outside the lock, and
        // registrations made during stateChanged do not affect this pass.
        synchronized(MLExecuteServices.class)
        {
            for (int i = listeners.length-2; i >= 0; i-=2)
            {
                if (listeners[i] == MLExecutionListener.class)
                {
                    listenerList.add(new WeakReference<MLExecutionListener>((MLExecutionListener)listeners[i+1]));
                }
            }
        }

        for(WeakReference<MLExecutionListener> reference : listenerList)
        {
            MLExecutionListener listener = reference.get();

            if(listener != null)
            {
                listener.stateChanged(sChangeEvent);
            }
        }

        // Highlighting is off while MATLAB awaits input or a shell escape is running.
        sCWDoc.shouldSyntaxHighlight(!sChangeEvent.isAwaitingInput() && !isInBangMode());
    }

    //
    // Perform a MATLAB command line eval
    //  This uses the evalStreamOutput variant of the MATLAB interface to
    //  have the results end up on the CommandWindow
    //
    static void doEval(final String command, int options)
    {
        // In shell escape mode nothing is evaluated here except on Windows, where the command is
        // sent one character at a time. On Unix, keystrokes reach MATLAB through BangKeyListener
        // instead.
        if(!sBangMode)
        {
            fireMLExecutionChanged(0, MLExecutionEvent.InterpretedStatus.START_EVAL);
            // If we have been passed the null option, then do a simpler version of the evalStreamOutput.
            if(options == NULL_OPTIONS)
            {
                sMatlab.evalStreamOutput(command, null);
            }
            else
            {
                sMatlab.evalStreamOutput(command, null, options);
            }
        }
        else if(sBangMode && PlatformInfo.isWindows())    //send all our characters over now
        {
            for (int i=0; i<command.length(); i++)
                sendMATLABAChar(command.charAt(i));
        }
    }

    //
    // Perform a MATLAB command line eval
    //  This uses the evalStreamOutput variant of the MATLAB interface to
    //  have the results end up on the CommandWindow
    //
    static void doEval(final String command)
    {
        // -1 equals NULL_OPTIONS, selecting the variant without options.
        doEval(command, -1);
    }

    //
    // Perform a MATLAB evalConsoleOutput callback into the MatlabInterface
    //
    static void doConsoleEval(String theCommand) {
        doConsoleEval(theCommand, -1, true);
    }

    //
    // Perform a MATLAB evalConsoleOutput callback into the MatlabInterface
    //
    static void doConsoleEval(String theCommand, int passedInOptions) {
        doConsoleEval(theCommand, passedInOptions, true);
    }

    //
    // Perform a MATLAB evalConsoleOutput callback into the MatlabInterface
    //  At a null or input prompt the command is sent directly; otherwise
    //  it is evaluated on the EventQueue thread.
    //
    static void doConsoleEval(final String theCommand, final int options, final boolean hidePrompt) {

        // At a null or input prompt the command goes straight to MATLAB from the calling thread,
        // without a START_EVAL notification. Otherwise it goes through doEval on the event thread.
        if (sCWDoc.getCurrentPrompt() == Prompt.NULL_PROMPT ||
            sCWDoc.getCurrentPrompt() == Prompt.INPUT_PROMPT) {
            if ( options == NULL_OPTIONS ) {
                    sMatlab.evalConsoleOutput(theCommand);
            }
            else {
                sMatlab.evalConsoleOutput(theCommand, null, options );
            }
            return;
        }

        // Let's deal with this on the event thread.
        Runnable evalRunnable = new Runnable() {
            public void run() {
                // The prompt is cleared before evaluating so the command's output is not shown
                // after a live prompt.
                if ( hidePrompt ) {
                    sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                    try {
                        sCWDoc.replacePrompt();
                    }
                    catch (BadLocationException e) {
                        Log.logException(e);
                    }
                }
                doEval(theCommand, options);
            }
        };
        MJUtilities.runOnEventDispatchThread(evalRunnable);

    }

    //
    // Put a command on the command line and evaluate it.
    //
    static void doExecuteCommand(final String runCommand) {

        // The method re-queues itself on the event thread. A null command is ignored.
        if (SwingUtilities.isEventDispatchThread()) {
            assert (CmdWinEditorKit.getInstance() != null) : "doExecuteCommand: The command window editor kit is not available";
            try {
                if (runCommand != null) {
                    // the prompt type tells us whether to send
                    // the command instead of inserting it
                    // in the document and waiting for the <enter> key
                    if (sCWDoc.getCurrentPrompt() == Prompt.INPUT_PROMPT) {
                        CmdWinEditorKit.getInstance().insertCommand(runCommand);
                        sMatlab.evalConsoleOutput(runCommand);
                    } else {
                        CmdWinEditorKit.insertCommandAndSend(runCommand);
                    }
                }
            } catch (BadLocationException e) {
                Log.logException(e);
            }

        } else {
            // we are not on event thread, so run on event thread.
            Runnable sendCommandRunnable = new Runnable() {
                public void run() {
                    doExecuteCommand(runCommand);
                }
            };

            SwingUtilities.invokeLater(sendCommandRunnable);
        }

    }

    static void doExecuteCommand(@NotNull final String command, @NotNull final MatlabExecutionErrorHandler errorHandler)
    {
        Runnable commandExecution = new Runnable()
        {
            public void run()
            {
                assert CmdWinEditorKit.getInstance() != null : "doExecuteCommand: The command window editor kit is not available";
                try
                {
                    // The command is echoed into the document only when the preference is on
                    // (default true); it is evaluated either way.
                    if(Prefs.getBooleanPref(INSERT_BEFORE_PROMPT_PREF, true) )
                    {
                        CmdWinEditorKit.getInstance().insertCommand(command);
                    }
                    fireMLExecutionChanged(0, MLExecutionEvent.InterpretedStatus.START_EVAL);
                    final MVM mvm = MvmContext.get();
                    final MatlabEvalRequest request = new MatlabEvalRequest(command);
                    // The request is marked external and debug control output is suppressed.
                    request.setExternal(true);
                    request.setSuppressDebugControlOutput(true);
                    final FutureEvalResult result = mvm.getExecutor().submit(request);

                    // The wait runs on its own thread so the event thread is not blocked. The
                    // timeout preference defaults to 2 seconds.
                    Thread waitingThread = new Thread((new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                 ((FutureResult) result).get(Prefs.getIntegerPref(ERROR_HANDLING_TIMEOUT_PREF, 2), TimeUnit.SECONDS);
                            }
                            catch (MvmExecutionException ex)
                            {
                                // Only errors raised within the timeout reach the handler; a later
                                // failure is never reported through it.
                                handleMvmException(ex.getMvmCause(), errorHandler);
                            }
                            catch (MvmCancellationException ex)
                            {
                                // The execution was cancelled, so no error is displayed.
                            }
                            catch (TimeoutException ex)
                            {
                                // No-op, there is no way to find out if an error happened...
                            }
                            catch(InterruptedException ex)
                            {
                                Log.logException(ex);
                            }
                            catch(RuntimeException ex)
                            {
                                Log.logException(ex);
                            }
                        }
                     }), "Command Window doExecuteCommand" );
                     waitingThread.start();
                }
                catch (BadLocationException e)
                {
                    Log.logException(e);
                }
            }
        };
        MJUtilities.runOnEventDispatchThread(commandExecution);
    }
    public static void  handleMvmException(MvmException ex, MatlabExecutionErrorHandler errorHandler) {
        errorHandler.handleError(ex);
    }

    //
    // Unpause such that no actions have taken place, i.e., execution never paused.
    //
    private static synchronized void forcePausedOff()
    {
        if (sPaused > 0)
        {
            // Collapsing any nesting depth to 1 lets the single setPaused(false) below reach zero,
            // so the listener is always removed however many pauses were stacked.
            sPaused = 1;
            setPaused(false, 0);    // unpause always causes us to release key listener and reset Prompt
        }

        pauseInvariants();
    }

    // The pause counter never goes negative.
    private static void pauseInvariants()
    {
        assert(sPaused >= 0);
    }


    // Bang state can be toggled as many times as the user wants
    private static void setPassThrough(boolean set)
    {
        // Entering is skipped when already in bang mode, so the listener is never added twice.
        // Leaving always fires BANG_FINISH.
        if(set && !sBangMode)
        {
            if(PlatformInfo.isUnix())
            {
                if (sBangKeyListener == null)
                {
                    sBangKeyListener = new BangKeyListener();
                }

                sCWView.addKeyListener(sBangKeyListener);
            }

            sBangMode = true;
            fireMLExecutionChanged(0, MLExecutionEvent.InterpretedStatus.BANG);
        }
        else if(!set)
        {
            if(PlatformInfo.isUnix())
            {
                sCWView.removeKeyListener(sBangKeyListener);
            }

            sBangMode = false;
            fireMLExecutionChanged(0, MLExecutionEvent.InterpretedStatus.BANG_FINISH);
        }
    }

    /**
     * Add command text to the command window. This will add the text synchronously
     * if it is running on the event thread.
     * 
     * @param commandString the text to add
     */
    private static void addCommandText(String commandString) {

        if (commandString.length() > 0) {

            if (EventQueue.isDispatchThread()) {
                // we are on event thread, so just send it over
                addTextFromC(commandString);
            }
            else {
                // we are not on event thread, so run on event thread.
                Runnable addCommandTextOnEventThread = new AddCommandTextOnEventThread(commandString);
                EventQueue.invokeLater(addCommandTextOnEventThread);
            }

        }
    }

    //
    // Process a key associated with a key event coming from the C/C++ side of MATLAB.
    //
    // The actual processing of the key is performed on the event thread.
    //
    public static void processKeyFromC(final int modifiers, final int keyCode, final char keyChar)
    {
        // Modifier bits 2 and 8 are the old-style ctrl and alt masks. Ctrl combinations other than
        // key code 67 and any alt combination are dropped before reaching the view.
        if (((modifiers & 2 /*ctrl*/) != 0) && keyCode!= 67 /*ctrl-c*/)
            return;
        if (((modifiers & 8 /*alt*/) != 0) )
            return;
        if (PlatformInfo.isMacintosh())
        {
            final int  menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            // On the Mac, menu-shortcut combinations are dropped except key code 46.
            if (((modifiers & menuMask ) != 0) && keyCode!= 46 /*cmd-.*/)
                return;
        }

        // The timestamp is taken when the key arrives, not when the queued runnable runs.
        final long when = System.currentTimeMillis();

        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                if (!isPaused())
                {
                    MLDesktop desktop = MLDesktop.getInstance();
                    desktop.showCommandWindow();

                    KeyEvent pressEvent = new KeyEvent(sCWView, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, keyChar);
                    sCWView.processKeyEvent(pressEvent);

                    // A KEY_TYPED event must use VK_UNDEFINED as its key code and cannot carry
                    // CHAR_UNDEFINED, or the KeyEvent constructor throws, hence the substitution
                    // of '\0'.
                    KeyEvent typeEvent = new KeyEvent(sCWView, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED,
                        keyChar == KeyEvent.CHAR_UNDEFINED ? '\0' : keyChar);
                    KeyEvent releaseEvent = new KeyEvent(sCWView, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, keyChar);

                    // Up and down get no typed event, only press and release.
                    if (keyCode != KeyEvent.VK_UP && keyCode != KeyEvent.VK_DOWN) {
                        sCWView.processKeyEvent(typeEvent);
                    }

                    sCWView.processKeyEvent(releaseEvent);
                }
                else
                {
                    // While paused, the key is not replayed into the view. It only ends the pause
                    // and is forwarded to MATLAB.
                    CmdWinMLIF.unpauseMATLAB(keyChar);
                }
            }
        });

    }

    public static void processKeyFromC(KeyEvent inKeyEvent) {

        processKeyFromC(inKeyEvent.getModifiers(), inKeyEvent.getKeyCode(), inKeyEvent.getKeyChar());
    }
    
    //
    // Add text we got from the C/C++ MATLAB side into the CommandWindow Document
    //
    private static void addTextFromC(String inText) {

        try
        {
            // During initialization the end position from the previous call is kept.
            if (!sInitializing) {
                sSlashREndPos = sCWDoc.getAfterThePrompt();
            }

            // A lone newline is not inserted, but it still sends the current command below.
            if (inText.length() != 1 || !inText.equals("\n")) {
                sCWDoc.insertString(((XCaret) sCWView.getCaret()).getInsertDot(), inText, null);
                // For example, an after-the-prompt offset of 12 and 5 inserted characters give an
                // end position of 17 for the command sent below.
                sSlashREndPos = sCWDoc.getAfterThePrompt() + inText.length();
            }

            if (inText.endsWith("\n")) {
                CmdWinEditorKit.sendCurrentCommand(sSlashREndPos);
            }

            // inText must be non-empty; addCommandText only passes text longer than zero.
            unpauseMATLAB(inText.charAt(0));
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    private static class AddCommandTextOnEventThread implements Runnable {

        public AddCommandTextOnEventThread(final String inCommandString) {

            fCommandString = inCommandString;
        }

        public void run() {
            addTextFromC(fCommandString);
        }

        private String fCommandString;

    }

    //
    // Force the command line prompt to NULL
    //
    private static class GoToNullPrompt implements Runnable
    {
        public void run()
        {
            //first we turn off the simple prompt
            sCWDoc.setPrompt(Prompt.NULL_PROMPT);
             try  //then we replace the simple Prompt to null
            {
                sCWDoc.replacePrompt();
                fireMLExecutionChanged(Matlab.NO_PROMPT, MLExecutionEvent.InterpretedStatus.UNSET);
            }
            catch (BadLocationException e)
            {
                Log.logException(e);
            }
        }
    }

    //
    // Are we in bang mode?
    //
    static boolean isInBangMode()
    {
        return sBangMode;
    }


    //
    // Are we paused? (at the MATLAB command line)
    //
    private static synchronized boolean isPaused()
    {
        return sPaused > 0;
    }


    //
    // Turn on or off PAUSE mode
    //  The prompt is replaced on a runnable rather than immediately.  The key
    //  stroke listener stays installed while paused so that no type-ahead is
    //  executed.
    //
    private static synchronized void setPaused(boolean inSet, int identifierState)
    {
        if (inSet)
        {
            ++sPaused;

            // Only the 0 to 1 transition installs the key listener and changes the prompt. Nested
            // pauses just count, and each one needs a matching unpause before the listener is
            // removed.
            if (sPaused == 1)
            {
                if(sKeyStrokeListener == null)
                {
                    sKeyStrokeListener = new KeyStrokeListener();
                }

                sCWView.addKeyListener(sKeyStrokeListener);

                Prompt nextPrompt = getNextPrompt(identifierState);
                sCWDoc.setPrompt(nextPrompt);
                // The prompt identifier is shifted into the bits above the low eight of the status
                // word before it is interpreted, so an identifierState of 3 is passed as 768.
                fireMLExecutionChanged(identifierState << 8, MLExecutionEvent.InterpretedStatus.UNSET);

                Runnable replacePrompt = new Runnable() {
                        public void run() {
                            try {
                                sCWDoc.replacePrompt();
                            }
                            catch (BadLocationException e) {
                                Log.logException(e);
                            }
                        }
                    };

                // Make the meaningful prompt appear on a runnable.
                EventQueue.invokeLater(replacePrompt);
            }
            else
            {
                // A nested pause relies on the listener installed by the outer one still being
                // attached to the view.
                assert(comIsKeyListenerInstalled());
            }

        }
        else
        {
            --sPaused;

            // The listener is removed and the null prompt restored only when the last nested pause
            // is released.
            if (sPaused == 0)
            {
                sCWView.removeKeyListener(sKeyStrokeListener);
                //I can get rid of it any time
                EventQueue.invokeLater(sGoToNullPrompt);
            }
        }

        pauseInvariants();
    }

    private static boolean comIsKeyListenerInstalled() {

        boolean returnB;

        // first check and make sure that our key listener is installed
        returnB = false;

        KeyListener[] theKeyListeners = sCWView.getKeyListeners();
        for (KeyListener aKeyListener : theKeyListeners) {
            if (aKeyListener == sKeyStrokeListener) {
                returnB = true;
                break;
            }
        }

        return returnB;
    }

    private static class KeyStrokeListener extends KeyAdapter
    {
        public void keyTyped(KeyEvent e)
        {
            //let ctrl-c through.
            if ((e.getKeyChar() == 0x03))
            {
                return;
            }

            unpauseMATLAB(e.getKeyChar());
            e.consume(); //swallow any extranneous characters
        }
        public void keyPressed(KeyEvent e) {
            int i = e.getKeyCode();

            // Arrow keys, shift, keypad enter and (on the Mac) escape unpause MATLAB.
            if (i == KeyEvent.VK_UP || i == KeyEvent.VK_DOWN || i == KeyEvent.VK_LEFT || i == KeyEvent.VK_RIGHT
                || i == KeyEvent.VK_SHIFT || i == KeyEvent.VK_ENTER && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD
                || i == KeyEvent.VK_ESCAPE && PlatformInfo.isMacintosh()) {
                unpauseMATLAB(e.getKeyChar());
                e.consume();
            }

            // We swallow backspace, delete, and enter.
            if (i == KeyEvent.VK_BACK_SPACE || i == KeyEvent.VK_DELETE || i == KeyEvent.VK_ENTER) {
                e.consume();
            }
        }

    }

    private static class BangKeyListener extends KeyAdapter {
        boolean iKeyPressed = false;
        int iKey = 0;
        private boolean metaPeriodPressed = false;

        public void keyPressed(KeyEvent k) {
            iKeyPressed = true;
            iKey = k.getKeyCode();
            if (PlatformInfo.isMacintosh()) {
                if(isMetaPeriodPressed(k)) {
                    metaPeriodPressed = true;
                }
            }
        }

        private boolean isMetaPeriodPressed(KeyEvent k) {
            AWTKeyStroke metaPeriodKeyStroke = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.META_MASK);
            // getKeyChar() widens to int, so the (keyCode, modifiers) overload is chosen. The
            // typed character matches VK_PERIOD because both are 46.
            AWTKeyStroke inputKeyStroke = AWTKeyStroke.getAWTKeyStroke(k.getKeyChar(), k.getModifiers());
            return inputKeyStroke.equals(metaPeriodKeyStroke);
        }

        public void keyTyped(KeyEvent k)
        {
            // Only typed events preceded by a keyPressed are forwarded, and each press forwards at
            // most one character.
            if(iKeyPressed)
            {
                iKeyPressed = false;
                char typedChar = k.getKeyChar();
                AWTKeyStroke metaPeriodKeyStroke = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.META_MASK);
                AWTKeyStroke typedKeyStroke = AWTKeyStroke.getAWTKeyStroke(k.getKeyChar(), k.getModifiers());

                boolean isMetaPeriod = metaPeriodKeyStroke.equals(typedKeyStroke);
                boolean isEscape = false;

                // The escape check is made only on the Mac and only after a meta-period press, and
                // the flag is reset once checked.
                if (PlatformInfo.isMacintosh() && metaPeriodPressed) {
                    isEscape = isEscapePressed(k, typedKeyStroke);
                    metaPeriodPressed = false;
                }

                // ctrl-V (paste), meta-period and escape are not sent to MATLAB.
                if ((!k.isControlDown() || iKey != KeyEvent.VK_V) && !isMetaPeriod && !isEscape) {
                    sendMATLABAChar(typedChar);
                    k.consume();

                }

            }
        }

        private boolean isEscapePressed(KeyEvent k, AWTKeyStroke typedKeyStroke) {
            AWTKeyStroke escapeKeyStroke = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_ESCAPE, k.getModifiers());
            return typedKeyStroke.equals(escapeKeyStroke);
        }
    }

    //
    // Send an interrupt command to MATLAB
    //
    public static void sendInterruptMsg()
    {
        // Interrupts are ignored until the first input request has enabled Ctrl-C. The pause is
        // forced off first so the key listener and prompt are reset before MATLAB is interrupted.
        if (sSendCtrlC) {
            forcePausedOff();
            sMatlab.interrupt();
        }
    }

    //
    // Set the size of the CommandWindow in characters.
    //
    public static void setCWSize(int nChars, int nLines) {
        sMatlab.setWindowSize(nChars, nLines);
    }

    //
    // Get the instance of the interface to MATLAB
    //
    public static CmdWinMLIF getInstance() {
        // sCWView is assigned only here. Code that touches the view (pausing, bang mode, key
        // replay) needs getInstance to have run first.
        sCWView = XCmdWndView.getInstance();
        return sInterface;
    }

    //
    // Code which needs to access this MatlabMCR should use getMatlab() rather than accessing field directly.
    //
    static MatlabMCR getMatlab()
    {
        return sMatlab;
    }

    /**
     * Establish whether MATLAB is waiting for a block completion continuation line.
     */
    static boolean isWaitingForContinuation() {
        // This is false before any status event has been fired.
        return sChangeEvent != null && sChangeEvent.getInterpretedStatus() == MLExecutionEvent.InterpretedStatus.COMPLETING_BLOCK;
    }

    private static Prompt getNextPrompt(int status) {

        Prompt newPrompt;

        if (status == Matlab.NO_PROMPT) {
            newPrompt = Prompt.NULL_PROMPT;
        } else if (status == Matlab.INCOMPLETE_BLOCK_PROMPT) {
            newPrompt = Prompt.INCOMPLETE_BLOCK_PROMPT;
        } else if (status == Matlab.PAUSE_PROMPT) {
            newPrompt = Prompt.PAUSE_PROMPT;
        } else if (status == Matlab.MORE_PROMPT) {
            newPrompt = Prompt.MORE_PROMPT;
        } else if (status == Matlab.DEBUG_PROMPT ) {
            newPrompt = Prompt.KEYBOARD_PROMPT;
        } else if (status == Matlab.KEYBOARD_PROMPT) {
            newPrompt = Prompt.KEYBOARD_PROMPT;
        } else if (status == Matlab.INPUT_PROMPT) {
            newPrompt = Prompt.INPUT_PROMPT;
        } else  if(status == Matlab.SIMEVENTS_DEBUG_PROMPT) {
            newPrompt = Prompt.SIMEVENTS_DEBUG_PROMPT;
        } else if(status == Matlab.SF_EML_DEBUG_PROMPT) {
            newPrompt = Prompt.SF_EML_DEBUG_PROMPT;
        } else if(status == Matlab.EMERGENCY_EXIT_PROMPT || status == Matlab.BASE_PROMPT || status == Matlab.BANG_PROMPT || status == Matlab.SIMULINK_DEBUG_PROMPT ) {
            if(status == Matlab.EMERGENCY_EXIT_PROMPT ) {
                Prompt.setEmergency();
            }
            newPrompt = Prompt.getBasePrompt();
        } else {
            newPrompt = Prompt.getBasePrompt();
        }
        return newPrompt;
    }

    //
    // User-input is requested.  Put up the prompt that matches the requester.
    //
    private static void inputRequested(final int status)
    {
        sInitializing = false;

        //a requestInput is a good place to enable Ctrl-C requests
        sSendCtrlC = true;

        fireMLExecutionChanged(status,MLExecutionEvent.InterpretedStatus.UNSET);

        Runnable newPromptRunnable = new Runnable()
        {
            public void run()
            {
                // Save continuation state if this is a code-completing prompt:
                if (Matlab.getCodeBlockStatus(status) == 1) {
                    CmdWinSyntaxWrapper.saveState();
                    AltHistory.recordContinuation();
                } else {
                    CmdWinSyntaxWrapper.cleanState();
                    AltHistory.recordCompletion();
                }
                //clear the command window state on the document
                sCWDoc.clearCommandWindowState();

                int inputRequester = Matlab.getInputRequester(status);
                Prompt newPrompt = getNextPrompt(inputRequester);

                // The prompt is replaced only when its object or text differs from the one last
                // shown.
                if (newPrompt != sCWDoc.getCurrentPrompt() || newPrompt == null ||
                        !newPrompt.toString().equals(fCurrentPromptText)) {
                    sCWDoc.setPrompt(newPrompt);

                    fCurrentPromptText = sCWDoc.getCurrentPrompt().toString();
                    try
                    {
                        sCWDoc.replacePrompt();

                        // Trigger the diagnostic write only with asynchronous startup.
                        sTriggerTocDiagnostics = sTriggerTocDiagnostics && MLDesktop.getInstance().usingAsynchronousStartup();
                        // The idle event fires once, only on the event thread and only for a
                        // visible prompt.
                        if (SwingUtilities.isEventDispatchThread() && fireIdleBusyStatusOnceFromPrompt && sCWDoc.getCurrentPrompt() != Prompt.NULL_PROMPT) {
                            if (sTriggerTocDiagnostics) {
                                NativeMatlab.nativeToc(ASYNC_TIC_ID_COMMAND_WINDOW_READY);
                                sTriggerTocDiagnostics = false;
                            }
                            //fire an event for anyone waiting on that
                            MvmSession.getEventMgr().fireMvmEvent(new MatlabIdleBusyStatusEvent(false));
                            //we only give out an idle once
                            fireIdleBusyStatusOnceFromPrompt = false;
                        }
                    }
                    catch (BadLocationException e)
                    {
                        Log.logException(e);
                    }
                }
            }
        };

        EventQueue.invokeLater(newPromptRunnable);
    }


    private static void enableCtrlCRequests()
    {
        sSendCtrlC = true;
    }

    public static boolean isMatlabAbleToAcceptCtrlC()
    {
        return sSendCtrlC;
    }

    //
    // Pause until the user presses a key
    //
    private static void keyStrokeRequested(int pauseState)
    {
        final int noBangStatus = pauseState;

        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                setPaused(true, noBangStatus);
            }
        });
    }

    private static void profilerActive(boolean isActive)
    {
        fireMLExecutionChanged(0,isActive?MLExecutionEvent.InterpretedStatus.PROFILER_ON:MLExecutionEvent.InterpretedStatus.PROFILER_OFF);
    }


    // Send the scroll to top of backscroll buffer.
    private static void home()
    {
        // Text is closed on the calling thread before the scroll is queued.
        CmdWinDocument.closeText();
        EventQueue.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    sCWView.home();
                }
            });
    }

    // Clear the command window.
    public static void clc()
    {
        // Text is closed on the calling thread before clearing is queued.
        CmdWinDocument.closeText();
        EventQueue.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    sCWDoc.clear();
                }
            });
    }

    //
    // Buffer information before a normal prompt, flushing to the command
    //  window document.
    //
    void bufferBeforePrompt(char[] chars, int offset, int length, boolean isError)
    {

        // The buffer is flushed to the document before any error is recorded.
        sCWDoc.flushBuffer(chars, offset, length, isError);

        if (isError) {
            // Strip surrounding whitespace, braces and backspaces from the error message
            String errMsg = getTrimmedErrorMessage(chars, offset, length);
            AltHistory.recordError(errMsg);
        }
    }

    /**
     * Only leading '{' and trailing '}' are removed, together with whitespace and backspaces, so "
     * {Error x}\n" becomes "Error x". Input made only of such characters yields "".
     */
    private String getTrimmedErrorMessage(char[] chars, int offset, int length) {
        while(length > 0) {
            final char firstCharacter = chars[offset];
            if (Character.isWhitespace(firstCharacter) || firstCharacter == '{' || firstCharacter == '\b') {
                ++offset;
                --length;
            } else {
                break;
            }
        }

        while(length > 0) {
            final char lastCharacter = chars[offset+length-1];
            if (Character.isWhitespace(lastCharacter) || lastCharacter == '}' || lastCharacter == '\b') {
                --length;
            } else {
                break;
            }
        }
        return new String(chars, offset, length);
    }

}
