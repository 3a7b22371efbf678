package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTKeyStroke;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

/**
 * The command window interface to Matlab
 */
public class CmdWinMLIF {
    private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();
    private static final int POST_KEY = -13;

    private static final int NULL_OPTIONS = -1;

    //
    // This section is for handling execution events
    //

    // The single change event that is fired.
    private static MLExecutionEvent sChangeEvent = null;

    // Collection of execution listeners.
    private static EventListenerList sListenerList = new EventListenerList();

    private static int sPreviousState = -1;

    private static MLExecutionEvent.InterpretedStatus sPreviousNonMATLABState = MLExecutionEvent.InterpretedStatus.UNSET;

    static void addMLExecutionListener(final MLExecutionListener listener) {
        sListenerList.add(MLExecutionListener.class, listener);
        if (sChangeEvent != null) {
            // fire event immediately if already started
            listener.stateChanged(sChangeEvent);
        }
    }

    static void removeMLExecutionListener(final MLExecutionListener listener) {
        sListenerList.remove(MLExecutionListener.class, listener);
    }

    /**
     * Notifies the execution listeners of a change in the MATLAB execution state
     */
    protected static void fireMLExecutionChanged( int theState, MLExecutionEvent.InterpretedStatus theExtendedState ) {
        synchronized( MLExecuteServices.class ) {
            int state = Matlab.getExecutionStatus(theState);
            if( state == 33 ) {
                return;
            }

            if (state == 34 ||
                state == 35) {
                return;
            }

            if (sPreviousState == theState && sPreviousNonMATLABState == theExtendedState) {
                // If we are sending the same state that was previoiusly sent then skip it
                return;
            } else {
                sPreviousState = theState;
                sPreviousNonMATLABState = theExtendedState;
            }

            Object[] listeners = sListenerList.getListenerList();

            if (sChangeEvent == null) {
                // Create the event once and reuse it afterwards
                sChangeEvent = MLExecutionEvent.getInstance(CmdWinMLIF.sInterface, theState, theExtendedState);
            } else {
                sChangeEvent.setStatus(theState, theExtendedState);
            }

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == MLExecutionListener.class) {
                    ((MLExecutionListener) listeners[i + 1]).stateChanged(sChangeEvent);
                }
            }

            // Only syntax highlight the command window when MATLAB is neither
            // awaiting input nor in bang mode.
            sCWDoc.shouldSyntaxHighlight(!sChangeEvent.isAwaitingInput() && !sChangeEvent.isBangMode());
        }
    }

    //
    // This section is for matlab engine state changes
    //

    static void doEval(final String theCommand, final int theOptions) {
        if (!sBangMode) {
            // Signal UI that matlab is going to evaluate a command
            fireMLExecutionChanged( 0, MLExecutionEvent.InterpretedStatus.START_EVAL);

            if (theOptions == NULL_OPTIONS) {
                sMatlab.evalStreamOutput(theCommand, null);
            } else {
                sMatlab.evalStreamOutput(theCommand, null, theOptions);
            }
        } else if (sBangMode && PlatformInfo.isWindows()) {
            for (int i = 0; i < theCommand.length(); i++) {
                sendMATLABAChar(theCommand.charAt(i));
            }
        }
    }

    static void doEval(final String theCommand) {
        doEval(theCommand, NULL_OPTIONS);
    }

    static void doConsoleEval(final String theCommand, final int theOptions) {
        // With a regular prompt showing, switch to the null prompt on the event queue before
        // evaluating; otherwise evaluate directly.
        if (sCWDoc.getCurrentPrompt() != Prompt.NULL_PROMPT && sCWDoc.getCurrentPrompt() != Prompt.INPUT_PROMPT) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                    try {
                        sCWDoc.replacePrompt();
                    } catch (BadLocationException e) {
                        Log.logException(e);
                    }
                    doEval(theCommand, theOptions);
                }
            });
        } else {
            if (theOptions == NULL_OPTIONS) {
                sMatlab.evalConsoleOutput(theCommand);
            } else {
                sMatlab.evalConsoleOutput(theCommand, null, theOptions);
            }
        }
    }

    static void doConsoleEval(final String command) {
        doConsoleEval(command, NULL_OPTIONS);
    }

    /**
     * Static method to cause the command to be executed by the instance of sCWView associated with this interface
     * 
     * @param runCommand
     *            the command to be executed
     */
    static void doExecuteCommand(final String runCommand) {
        if (SwingUtilities.isEventDispatchThread()) {
            assert (CmdWinEditorKit.getInstance() != null) : "doExecuteCommand: The command window editor kit is not available";

            if (runCommand != null) {
                try {
                    if (sCWDoc.getCurrentPrompt() == Prompt.INPUT_PROMPT) {
                        CmdWinEditorKit.getInstance().insertCommand(runCommand);
                        sMatlab.evalConsoleOutput(runCommand);
                    } else {
                        CmdWinEditorKit.getInstance().insertCommandAndSend(runCommand);
                    }
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doExecuteCommand(runCommand);
                }
            });
        }
    }

    private static synchronized void forcePausedOff() {
        // Used by sendInterruptMsg to convert a multilevel pause
        // to a single level i.e. to ensure that only one call to setPaused
        // will actually remove the KeyStrokeListener and cause sCWDoc.getCurrentPrompt()
        // to go back to NULL_PROMPT.
        if (sPaused > 0) {
            sPaused = 1;
            setPaused(false, 0);
        }
        pauseInvariants();
    }

    private static void pauseInvariants() {
        assert sPaused >= 0;
    }

    private static synchronized void unpauseMATLAB(final char keyChar) {
        pauseInvariants();
        if (sPaused > 0) {
            setPaused(false, 0);
            sendMATLABAChar(keyChar);
        }
    }

    static void sendMATLABAChar(final char keyChar) {
        MWMessage mwMessage = new MWMessage(POST_KEY);
        mwMessage.put("arguments", (int) keyChar);
        // In bang mode the character is sent directly, otherwise once MATLAB is ready
        if (sBangMode) {
            sMatlab.eval(keyChar);
        } else {
            Matlab.whenMatlabReady( new Runnable(){
                public void run() {
                    sMatlab.eval(keyChar);
                }
            } );
        }
    }

    private static void setPassThrough(final boolean turnOn) {
        if (turnOn && !sBangMode) {
            if (PlatformInfo.isUnix()) {
                // On unix typed keys are forwarded to MATLAB by the BangKeyListener.
                if (sBangKeyListener == null) {
                    sBangKeyListener = new BangKeyListener();
                }
                sCWView.addKeyListener(sBangKeyListener);
            }
            sBangMode = true;
            fireMLExecutionChanged( 0, MLExecutionEvent.InterpretedStatus.BANG);
        } else if (!turnOn) {
            // remove the special listener whenever leaving bang mode
            if (PlatformInfo.isUnix()) {
                sCWView.removeKeyListener(sBangKeyListener);
            }
            sBangMode = false;
        }
    }

    /** Private nested class that resets the command window to the null prompt */
    private static class GoToNullPrompt implements Runnable {
        public void run() {
            sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            try {
                sCWDoc.replacePrompt();
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
    }

    static boolean isInBangMode() {
        return sBangMode;
    }

    private static synchronized boolean isPaused() {
        return sPaused > 0;
    }

    static boolean isStudentVersion() {
        return sIsStudent;
    }

    private static synchronized void setPaused(final boolean thePaused, final int theRequester) {
        if (thePaused) {
            if (++sPaused == 1) {
                if (sKeyStrokeListener == null) {
                    sKeyStrokeListener = new KeyStrokeListener();
                }
                sCWView.addKeyListener(sKeyStrokeListener);
                Prompt nextPrompt = getNextPrompt(theRequester);
                sCWDoc.setPrompt(nextPrompt);

                fireMLExecutionChanged( theRequester << 8, MLExecutionEvent.InterpretedStatus.UNSET);
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            sCWDoc.replacePrompt();
                        } catch (BadLocationException e) {
                            Log.logException(e);
                        }
                    }
                });
            } else {
                // Only checked when assertions are enabled
                boolean foundKeyStrokeListener = false;
                assert thePaused && (foundKeyStrokeListener = true);
                if (foundKeyStrokeListener) {
                    KeyListener[] listeners = sCWView.getKeyListeners();
                    boolean found = false;
                    for (int i = 0; i < listeners.length && !found; i++) {
                        found = listeners[i] == sKeyStrokeListener;
                    }
                    assert found;
                }
            }
        } else {
            if (--sPaused == 0) {
                sCWView.removeKeyListener(sKeyStrokeListener);
                EventQueue.invokeLater(sGoToNullPrompt);
            }
        }
        pauseInvariants();
    }

    //
    // This block is for handling pause, keyStroke, etc...
    //

    static void sendInterruptMsg() {
        if (sSendCtrlC) {
            forcePausedOff();
            if (isInBangMode()) {
                sendMATLABAChar('\3');
            } else {
                sMatlab.interrupt();
            }
        }
    }

    private static class KeyStrokeListener extends KeyAdapter {
        public void keyTyped(KeyEvent e) {
            if (e.getKeyChar() != '\u0003') { // ignore CTRL-C
                unpauseMATLAB(e.getKeyChar());
                e.consume();
            }
        }

        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            // if user presses up or down arrow keys, send it to matlab
            if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN ) {
                unpauseMATLAB(e.getKeyChar());
                e.consume();
            }
            // Same for the left/right arrow keys.
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT ) {
                unpauseMATLAB(e.getKeyChar());
                e.consume();
            }
            // unpause for shift, numpad enter and, on the Mac, escape
            if ((keyCode == KeyEvent.VK_SHIFT) || (keyCode == KeyEvent.VK_ENTER && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
                    || (keyCode == KeyEvent.VK_ESCAPE && PlatformInfo.isMacintosh())) {
                unpauseMATLAB(e.getKeyChar());
                e.consume();
            }
            // but do NOT let the KeyStrokListener carry backspace, delete and enter into
            // the command window text area
            if (keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_ENTER) {
                e.consume();
            }
        }
    }

    private static KeyStrokeListener sKeyStrokeListener = null;

    // Forwards typed keys to MATLAB in pass-through (bang) mode on unix.
    // See BangKeyListener class below.
    private static BangKeyListener sBangKeyListener = null;

    private static int sPaused = 0;

    private static boolean sBangMode = false;

    private static int sSlashREndPos = 0;

    private static XCmdWndView sCWView = null;

    // Created once and reused
    private static GoToNullPrompt sGoToNullPrompt = null;

    private static final CmdWinMLIF sInterface = new CmdWinMLIF();

    // True until the first input request from the engine
    private static boolean sInitializing = true;

    // True if we can send a ctrl-c to the engine
    private static boolean sSendCtrlC = false;

    // Set by the constructor
    private static boolean sIsStudent;

    // Set by the constructor
    private static MatlabMCR sMatlab;

    private CmdWinMLIF() {
        sMatlab = new MatlabMCR();
        sIsStudent = com.mathworks.jmi.Matlab.isStudentVersion();
        sGoToNullPrompt = new GoToNullPrompt();
    }

    public static CmdWinMLIF getInstance() {
        sCWView = XCmdWndView.getInstance();
        return sInterface;
    }

    static MatlabMCR getMatlab() {
        return sMatlab;
    }

    /**
     * Return true if the engine is waiting for the rest of an incomplete code block.
     */
    static boolean isWaitingForContinuation() {
        return (sChangeEvent != null && sChangeEvent.getInterpretedStatus() == MLExecutionEvent.InterpretedStatus.COMPLETING_BLOCK);
    }

    private static String fCurrentPromptText = null;

    /**
     * Implements the callback from the engine indicating that an input is required
     * 
     * @param status
     */
    private static void inputRequested(int status) {
        sInitializing = false;
        sSendCtrlC = true;

        fireMLExecutionChanged( status, MLExecutionEvent.InterpretedStatus.UNSET);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Save the syntax state while a code block is being completed, otherwise reset it
                if (Matlab.getCodeBlockStatus(status) == 1) {
                    CmdWinSyntaxWrapper.saveState();
                } else {
                    CmdWinSyntaxWrapper.cleanState();
                }

                Prompt prompt = getNextPrompt(Matlab.getInputRequester(status));

                // Only update the prompt if the prompt has changed.
                if( prompt != sCWDoc.getCurrentPrompt() || prompt == null || !prompt.toString().equals( fCurrentPromptText )) {
                    sCWDoc.setPrompt(prompt);
                    fCurrentPromptText = sCWDoc.getCurrentPrompt().toString();

                    try {
                        sCWDoc.replacePrompt();
                    } catch (BadLocationException e) {
                        Log.logException(e);
                    }
                }
            }
        });
    }

    private static Prompt getNextPrompt(int inputRequester) {
        Prompt prompt = null;

        switch (inputRequester) {
        case -1:
            prompt = Prompt.NULL_PROMPT;
            break;
        case 0:
        default:
            prompt = Prompt.getBasePrompt(sIsStudent);
            break;
        case 1:
            prompt = Prompt.KEYBOARD_PROMPT;
            break;
        case 2:
            prompt = Prompt.INPUT_PROMPT;
            break;
        case 3:
            prompt = Prompt.KEYBOARD_PROMPT;
            break;
        case 4:
            prompt = Prompt.PAUSE_PROMPT;
            break;
        case 7:
            prompt = Prompt.INCOMPLETE_BLOCK_PROMPT;
            break;
        case 8:
            prompt = Prompt.MORE_PROMPT;
            break;
        case 9: // EMERGENCY
            Prompt.setEmergency();
            prompt = Prompt.getBasePrompt(sIsStudent);
            break;
        case 10:
            prompt = Prompt.SIMEVENTS_DEBUG_PROMPT;
            break;
        case 11:
            prompt = Prompt.SF_EML_DEBUG_PROMPT;
            break;
        }

        return prompt;
    }

    /*
     * Called when the engine requests a keystroke; pauses the command window on the event queue.
     */
    private static void keyStrokeRequested(final int requester) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                setPaused(true, requester);
            }
        });
    }

    private static void profilerActive( boolean theOn ) {
        fireMLExecutionChanged( 0, theOn ? MLExecutionEvent.InterpretedStatus.PROFILER_ON : MLExecutionEvent.InterpretedStatus.PROFILER_OFF);
    }

    private static void enableCtrlCRequests() {
        sSendCtrlC = true;
    }

    public static void clc() {
        CmdWinDocument.closeText();
        // clear the document on the event queue
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                sCWDoc.clear();
            }
        });
    }

    private static void home() {
        CmdWinDocument.closeText();
        // move the view home on the event queue
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                sCWView.home();
            }
        });
    }

    void bufferBeforePrompt(char[] theText, int theLength, boolean theFlag) {
        CmdWinDocument.flushBuffer(theText, 0, theLength, theFlag);
    }

    /**
     * Process the key from the post_key message.
     * 
     * @param event
     *            the key event to be processed
     */
    public static void processKeyFromC(final KeyEvent event) {
        // keys with Alt, keys with ctrl but not ctrl-C, and Mac menu shortcuts other than period are ignored

        if (((event.isControlDown() && event.getKeyCode() != KeyEvent.VK_C) || event.isAltDown())
            || ((PlatformInfo.isMacintosh() && (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0) && event.getKeyCode() != KeyEvent.VK_PERIOD)) {
            return;
        }

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (!isPaused()) {
                    // Show the command window and replay the key on its view
                    MLDesktop.getInstance().showCommandWindow();
                    // send the key down
                    KeyEvent event0 = new KeyEvent(sCWView, KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(),
                                                   event.getKeyCode(), event.getKeyChar());
                    sCWView.processKeyEvent(event0);

                    // send the key typed; an undefined character is sent as 0
                    char keyChar = event.getKeyChar();
                    if (event.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
                        keyChar = 0;
                    }
                    KeyEvent event1 = new KeyEvent(sCWView, KeyEvent.KEY_TYPED, event.getWhen(), event.getModifiers(),
                                                   KeyEvent.VK_UNDEFINED, keyChar);
                    KeyEvent event2 = new KeyEvent(sCWView, KeyEvent.KEY_RELEASED, event.getWhen(), event.getModifiers(),
                                                   event.getKeyCode(), event.getKeyChar());

                    if ( !(event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN)) {
                        sCWView.processKeyEvent(event1);
                    }
                    // send the key up
                    sCWView.processKeyEvent(event2);
                } else {
                    unpauseMATLAB(event.getKeyChar());
                }
            }
        });
    }

    /**
     * Adds command text to the command window, on the event thread
     * 
     * @param text
     *            text to add to command window
     */
    private static void addCommandText(String text) {
        if (text.length() > 0) {
            if (EventQueue.isDispatchThread()) {
                addTextFromC(text);
            } else {
                EventQueue.invokeLater(new AddCommandTextOnEventThread(text));
            }
        }
    }

    /**
     * Adds text received from the engine to the command window and sends the current command
     * when the text ends with a newline
     * 
     * @param text
     *            text to add to command window
     */
    private static void addTextFromC(String text) {
        try {
            if (!sInitializing) {
                sSlashREndPos = sCWDoc.getAfterThePrompt();
            }

            if (text.length() != 1 || !text.equals("\n")) { // don't insert a new line by itself
                sCWDoc.insertString(((XCaret) sCWView.getCaret()).getInsertDot(), text, null);
                sSlashREndPos = sCWDoc.getAfterThePrompt() + text.length();
            }

            if (text.endsWith("\n")) {
                CmdWinEditorKit.sendCurrentCommand(sSlashREndPos);
            }

            unpauseMATLAB(text.charAt(0));
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Private nested class that via a runnable calls addTextFromC on the event thread.
     */
    private static class AddCommandTextOnEventThread implements Runnable {
        private String fCommandString;

        public AddCommandTextOnEventThread(String theCommandString) {
            fCommandString = theCommandString;
        }

        public void run() {
            addTextFromC(fCommandString);
        }
    }

    /**
     * Inner class that forwards typed keys to MATLAB in bang mode
     */
    private static class BangKeyListener extends KeyAdapter {
        boolean iKeyPressed = false;
        int iKey = 0;

        /**
         * @param e
         *            key event for key pressed
         */
        public void keyPressed(KeyEvent e) {
            iKeyPressed = true;
            iKey = e.getKeyCode();
        }

        /**
         * @param e
         *            key event for key typed
         */
        public void keyTyped(KeyEvent e) {
            if (iKeyPressed) {
                iKeyPressed = false;
                char keyChar = e.getKeyChar();
                boolean dotMobsWarning = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_PERIOD, InputEvent.META_MASK).equals(
                                                                                                                   AWTKeyStroke.getAWTKeyStroke(e.getKeyChar(),
                                                                                                                                          e.getModifiers()));
                // Forward the character unless it is ctrl-V or meta-period.
                if (!(e.isControlDown() && iKey == KeyEvent.VK_V) && !dotMobsWarning) {
                    sendMATLABAChar(keyChar);
                    e.consume();
                }
            }
        }
    }
}
