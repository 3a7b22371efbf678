/*
 * Connects the command window's document and view to the engine held in sMatlab. Commands go out
 * through doEval and come back to CommandCompletionObserver, which buffers the result text before
 * the prompt, picks the next prompt from the status bits, and schedules prompt replacement on the
 * event thread. All state lives in static fields shared by every method. The single instance is
 * built in the static initializer, and getInstance must run before any method that touches
 * sCWView. fireMLExecutionChanged broadcasts execution-state changes to registered
 * MLExecutionListeners and drops repeats. Paused, more and bang modes attach key listeners to the
 * view that forward keystrokes to the engine instead of editing the document.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.LeesCharBuffer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.services.message.MWLooper;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

public class CmdWinMLIF
{
    private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();
    private static final int POST_KEY = -13;
    private static final int EXECUTION_ERROR = 130;
 
    /**
     * Reused event object: it is created on the first broadcast and updated in place afterwards,
     * and a listener added later is handed it at once so it sees the current state.
     */
    private static MLExecutionEvent sChangeEvent = null;
    private static EventListenerList sListenerList = new EventListenerList();
    /**
     * These hold the last status pair that was broadcast and start at -1, so the first call counts
     * as a repeat only if it passes -1 for both.
     */
    private static int sPreviousState = -1;
    private static int sPreviousNonMATLABState = -1;
    /**
     * True while the last result reported an unfinished code block (code block status 1);
     * displayResultText uses it when deciding whether to broadcast.
     */
    private static boolean bIncompleteCode = false;
    /**
     * Set through setIsKeyStrokeCopy; while it is true, MoreKeyListener's next keyTyped only
     * clears it and does not resume output.
     */
    private static boolean sKeyStrokeIsCopy = false;
    private static final CommandCompletionObserver sObserver;
    /**
     * Picks the student or regular base prompt wherever Prompt.getBasePrompt is called.
     */
    private static boolean sIsStudent = false;
    /**
     * Cleared only when the evaluation sent by pingMatlab completes; until then sendInterruptMsg
     * does nothing and replacePrompt may force the null prompt.
     */
    private static boolean sInitializing = true;
    private static MWLooper sCmdLooper;
    /**
     * Reply message passed to every doEval; its "result" entry is the 4096-char buffer, which
     * completed reads back when the reply is a message.
     */
    private static MWMessage sReplyMsg;
    private static LeesCharBuffer sCharBuffer;
    private static MatlabMCR sMatlab;
    private static MoreKeyListener sMoreKeyListener;
    private static BangKeyListener sBangKeyListener;
    /**
     * True while output waits for a key; setPaused, setMoreMode and setPassThrough set it, and
     * while it is set processKeyFromC sends the key to the engine instead of replaying it.
     */
    private static boolean sPaused = false;
    private static boolean sMoreModeOn = false;
    private static boolean bBangMode = false;
    /**
     * Set by doEval and cleared in completed for any execution status but 33; updateParkCount also
     * sets it from the nesting count.
     */
    private static boolean sIsWaitingForResponse = false;
    /**
     * True while the engine requests input (requester 2); doExecuteCommand then shows the command
     * and sends it as console input.
     */
    private static boolean sIsWaitingForInput = false;
    private static boolean sInProg = false;
    /**
     * Override flag set by toNullPrompt and cleared by toBasePrompt or by a non-base prompt in
     * replacePrompt; while it is set, the base prompt cannot replace the null prompt.
     */
    static boolean sIgnorePromptChange = false;

    private static XCmdWndView sCWView = null;
    private static final CmdWinMLIF sInterface;

    static {
        sObserver = new CommandCompletionObserver();
        sInterface = new CmdWinMLIF();
    }

    private CmdWinMLIF()
    {
      // A missing engine is only logged; the methods that call through sMatlab require it to be
      // non-null.
      sMatlab = CmdWinRegistration.getMatlabInstance();
        if ( sMatlab == null) {
            Log.printLn("Couldn't find Matlab");
        }
        sIsStudent = Matlab.isStudentVersion();
       
        sReplyMsg = new MWMessage(0xfffffffe);
        sCharBuffer = new LeesCharBuffer(4096, 4096);
        sReplyMsg.addObject("result", sCharBuffer);
        CmdWinRegistration.getInstance().setObserver(sObserver);
    }

    /**
     * Registers the listener under the listener interface class, which is loaded once and cached;
     * if a state was already broadcast, the new listener gets the current event immediately.
     */
    static void addMLExecutionListener(MLExecutionListener mlexecutionlistener)
    {
        sListenerList.add(mlExecutionListenerClass != null ? mlExecutionListenerClass : (mlExecutionListenerClass = loadClass("com.mathworks.mlservices.MLExecutionListener")), mlexecutionlistener);
        if(sChangeEvent != null)
            mlexecutionlistener.stateChanged(sChangeEvent);
    }

    static void removeMLExecutionListener(MLExecutionListener mlexecutionlistener)
    {
        sListenerList.remove(mlExecutionListenerClass != null ? mlExecutionListenerClass : (mlExecutionListenerClass = loadClass("com.mathworks.mlservices.MLExecutionListener")), mlexecutionlistener);
    }

    /**
     * Runs under a lock on the services class object, so broadcasts do not interleave. Example:
     * two calls with (0, 10) in a row reach the listeners at most once, because the second call
     * matches sPreviousState and sPreviousNonMATLABState.
     */
    protected static void fireMLExecutionChanged(int status, int nonMatlabState)
    {
        Class s = mlExecuteServicesClass != null ? mlExecuteServicesClass : (mlExecuteServicesClass = loadClass("com.mathworks.mlservices.MLExecuteServices"));
        synchronized(s){
            int executionStatus;
            executionStatus = Matlab.getExecutionStatus(status);
            // Execution statuses 33, 34 and 35 are never broadcast and leave the stored previous
            // state unchanged.
            if(executionStatus == 33)
                return;
            if(executionStatus == 34 || executionStatus == 35)
                return;
            if(sPreviousState == status && sPreviousNonMATLABState == nonMatlabState)
                return;
            sPreviousState = status;
            sPreviousNonMATLABState = nonMatlabState;
            Object listeners[] = sListenerList.getListenerList();
            if(sChangeEvent == null){
                sChangeEvent = new MLExecutionEvent(sInterface, status, nonMatlabState);
            }else{
                sChangeEvent.setStatus(status, nonMatlabState);
            }
            
            // the listener list holds (class, listener) pairs
            for(int k = listeners.length - 2; k >= 0; k -= 2)
                if(listeners[k] == (mlExecutionListenerClass != null ? mlExecutionListenerClass : (mlExecutionListenerClass = loadClass("com.mathworks.mlservices.MLExecutionListener"))))
                    ((MLExecutionListener)listeners[k + 1]).stateChanged(sChangeEvent);

            // Syntax highlighting is turned off while the new state awaits input and on otherwise.
            sCWDoc.shouldSyntaxHighlight(!sChangeEvent.isAwaitingInput());
            return;
        }
    }

    /**
     * In normal mode the whole string is evaluated with the shared observer and reply message. In
     * bang mode on Windows each character is sent one at a time through sendUnPausedMessage; in
     * bang mode on other platforms this method sends nothing.
     */
    static void doEval(String s)
    {
        if(!bBangMode){
            // (0, 10) is broadcast before the evaluation starts and before the waiting flag is
            // set.
            fireMLExecutionChanged(0, 10);
            sIsWaitingForResponse = true;
            sMatlab.evalStreamOutput(s, sObserver, sReplyMsg);
        }else if(bBangMode && PlatformInfo.isWindows()){
        	for(int i = 0; i < s.length(); i++)
            sendUnPausedMessage(s.charAt(i));
        }	
    }

    /**
     * While a response is pending, the text goes to the running evaluation as console input.
     * Otherwise the prompt is cleared on the event thread and the text is evaluated as a new
     * command.
     */
    static void doConsoleEval(final String theCommand)
    {
        if(sObserver.isWaitingForResponse()) {
            sMatlab.evalConsoleOutput(theCommand);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                	sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                    try{
                    	sCWDoc.replacePrompt();
                    }catch(BadLocationException badlocationexception){
                    	Log.logException(badlocationexception);
                    }
                    doEval(theCommand);
                }

            }
);
        }
    }

    /**
     * Must run on the event thread, so calls from other threads re-post themselves. Null commands,
     * and calls made while sInProg is set, are ignored.
     */
    static void doExecuteCommand(final String runCommand)
    {
        if(SwingUtilities.isEventDispatchThread()){
            Assert._assert(CmdWinEditorKit.getInstance() != null, "doExecuteCommand: The command window editor kit is not available");
            if(runCommand != null){
                if(sInProg)
                    return;
                try{
                    // While input is requested, the text is only shown and then sent as console
                    // input, not evaluated as a new command.
                    if(CmdWinMLIF.sIsWaitingForInput){
                    	CmdWinEditorKit.getInstance();
                        CmdWinEditorKit.insertCommand(runCommand);
                        sMatlab.evalConsoleOutput(runCommand);
                    }else{
                    	CmdWinEditorKit.getInstance();
                        CmdWinEditorKit.insertCommandAndSend(runCommand);
                    }
                }catch(BadLocationException badlocationexception){
                	Log.logException(badlocationexception);
                }
            }
        }else{
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                	doExecuteCommand(runCommand);
                }

            }
);
        }
    }

    /**
     * Turning pass-through on sets the pause flag and bang mode, and on Unix a BangKeyListener
     * forwards keys. Calling with true while already in bang mode only sets sPaused again, so no
     * second listener is added. Turning it off removes that listener on Unix.
     */
    private static void setPassThrough(boolean flag)
    {
        sPaused = flag;
        if(flag && !bBangMode){
            if(PlatformInfo.isUnix()){
            	sBangKeyListener = new BangKeyListener();
            	sCWView.addKeyListener(sBangKeyListener);
            }
            bBangMode = true;
        }else if(!flag){
            if(PlatformInfo.isUnix()){
            	sCWView.removeKeyListener(sBangKeyListener);
            }
            bBangMode = false;
        }
    }

    /**
     * Empty strings are ignored; text is added directly when already on the event thread and
     * queued there otherwise.
     */
    private static void addCommandText(final String s)
    {
        if(s.length() > 0)
            if(EventQueue.isDispatchThread())
                addTextFromC(s);
            else
                EventQueue.invokeLater(new AddCommandTextOnEventThread(s));
    }

    /**
     * Keys with Ctrl held are handled only for Ctrl+C, and keys with Alt held never are. When
     * output is not paused, the command window is shown and the key is replayed into the view;
     * when it is paused, the key resumes output instead.
     */
    private static void processKeyFromC(final KeyEvent ke)
    {
        if(!ke.isControlDown() || ke.getKeyCode() == KeyEvent.VK_C)
            if(!ke.isAltDown())
                EventQueue.invokeLater(new Runnable() {

                    public void run()
                    {
                        if(!CmdWinMLIF.isPaused()){
                            MLDesktop.getInstance().showCommandWindow();
                            // The keystroke is replayed as pressed, typed and released, the order AWT
                            // delivers them.
                            KeyEvent keyevent = new KeyEvent(sCWView, KeyEvent.KEY_PRESSED, ke.getWhen(), ke.getModifiers(), ke.getKeyCode(), ke.getKeyChar());
                            sCWView.processKeyEvent(keyevent);
                            char c = ke.getKeyChar();
                            // CHAR_UNDEFINED becomes '\0' for the typed event, whose key code must
                            // be VK_UNDEFINED.
                            if(ke.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
                                c = '\0';
                            KeyEvent keyevent1 = new KeyEvent(sCWView, KeyEvent.KEY_TYPED, ke.getWhen(), ke.getModifiers(), KeyEvent.VK_UNDEFINED, c);
                            KeyEvent keyevent2 = new KeyEvent(sCWView, KeyEvent.KEY_RELEASED, ke.getWhen(), ke.getModifiers(), ke.getKeyCode(), ke.getKeyChar());
                            sCWView.processKeyEvent(keyevent1);
                            sCWView.processKeyEvent(keyevent2);
                        }else{
                            sendUnPausedMessage(ke.getKeyChar());
                        }
                    }

                }
);
    }

    /**
     * A lone newline is not inserted, but any text ending in a newline submits the current command
     * up to the document end. Example: "x=1\n" is inserted and then sent, while "\n" is only sent.
     * When output is paused, the first character also resumes it.
     */
    private static void addTextFromC(String s)
    {
        try{
            if(s.length() != 1 || !s.equals("\n"))
                sCWDoc.insertString(sCWDoc.getLength(), s, null);
            if(s.endsWith("\n")){
            	CmdWinEditorKit.getInstance();
            	CmdWinEditorKit.sendCurrentCommand(sCWDoc.getLength());
            }
            if(isPaused())
                sendUnPausedMessage(s.charAt(0));
        }catch(BadLocationException badlocationexception){
        	Log.logException(badlocationexception);
        }
    }

    static boolean isPaused()
    {
        return sPaused;
    }

    static boolean isInBangMode()
    {
        return bBangMode;
    }

    static boolean isStudentVersion()
    {
        return sIsStudent;
    }

    static boolean isInitializing()
    {
        return sInitializing;
    }

    /**
     * A fresh MoreKeyListener is installed only on the change to paused, so a repeated true adds
     * no duplicate, and false removes the current listener. The copy flag is reset so the first
     * key typed can resume output.
     */
    private static void setPaused(boolean flag)
    {
        if(!isPaused() && flag){
        	sMoreKeyListener = new MoreKeyListener();
            setIsKeyStrokeCopy(false);
            sCWView.addKeyListener(sMoreKeyListener);
        }else if(!flag)
            sCWView.removeKeyListener(sMoreKeyListener);
        sPaused = flag;
    }

    /**
     * Moves the caret dot to the insertion point, clears the pause, and sends the character for
     * evaluation. In bang mode it is sent at once; otherwise it waits until whenMatlabReady runs
     * the task.
     */
    static void sendUnPausedMessage(final char keyChar)
    {
        final XCaret caret = (XCaret)sCWView.getCaret();
        caret.setDot(caret.getInsertDot());
        setPaused(false);
        MWMessage mwmessage = new MWMessage(0xfffffff3);
        mwmessage.addInteger("arguments", keyChar);
        if(bBangMode){
        	sMatlab.eval(keyChar);
        }else{
            Matlab.whenMatlabReady(new Runnable() {

                public void run()
                {
                	sMatlab.eval(keyChar);
                }

            }
);
        }
    }

    /**
     * Reports a window size of (-1, 0) to the engine in both directions. Turning the mode on
     * replaces any earlier MoreKeyListener, so only one stays attached; sMoreModeOn lets
     * getNextPrompt end the mode when a base prompt returns.
     */
    private static void setMoreMode(boolean flag)
    {
        sPaused = flag;
        sMatlab.setWindowSize(-1, 0);
        if(flag){
            sCWView.removeKeyListener(sMoreKeyListener);
            sMoreKeyListener = new MoreKeyListener();
            setIsKeyStrokeCopy(false);
            sCWView.addKeyListener(sMoreKeyListener);
            sMoreModeOn = true;
        }else if(!flag){
            sCWView.removeKeyListener(sMoreKeyListener);
            sMoreModeOn = false;
        }
    }

    static void setCWSize(int i, int j)
    {
        if(!isFake())
            sMatlab.setWindowSize(i, j);
    }

    /**
     * Interrupts are ignored until initialization finishes; see pingMatlab.
     */
    static void sendInterruptMsg()
    {
        if(!sInitializing)
            sMatlab.interrupt();
    }

    /**
     * Also caches the view singleton, which every method that uses sCWView depends on.
     */
    public static CmdWinMLIF getInstance()
    {
        sCWView = XCmdWndView.getInstance();
        return sInterface;
    }

    static MatlabMCR getMatlab()
    {
        return sMatlab;
    }

    static void invariants()
    {
    }

    static boolean isFake()
    {
        invariants();
        return false;
    }

    /**
     * Reports sIsWaitingForResponse, the same test doConsoleEval uses.
     */
    public static boolean isInInputMode()
    {
        return sObserver.isWaitingForResponse();
    }

    /**
     * Broadcasts (0, 11) and then pings; initialization ends when the ping completes.
     */
    static void notifyDesktopComplete()
    {
        fireMLExecutionChanged(0, 11);
        pingMatlab();
    }

    /**
     * An empty evaluation whose completion broadcasts (0, 9) and clears sInitializing.
     */
    static void pingMatlab()
    {
        sMatlab.eval("", new MatlabListener() {

            public void matlabEvent(MatlabEvent matlabevent)
            {
                fireMLExecutionChanged(0, 9);
                sInitializing = false;
            }

        }
);
    }

    /**
     * Sets the null prompt now and redraws it on the event thread; the flag lets replacePrompt and
     * toBasePrompt treat this as an override.
     */
    static void toNullPrompt()
    {
        sIgnorePromptChange = true;
        sCWDoc.setPrompt(Prompt.NULL_PROMPT);
        EventQueue.invokeLater(new Runnable() {

            public void run()
            {
                try{
                	sCWDoc.replacePrompt();
                }catch(Exception exception){
                	Log.logException(exception);
                }
            }

        }
);
    }

    /**
     * Does nothing unless toNullPrompt set the override; otherwise it clears the override and
     * restores the base prompt.
     */
    static void toBasePrompt()
    {
        if(!CmdWinMLIF.sIgnorePromptChange){
            return;
        }else{
        	CmdWinMLIF.sIgnorePromptChange = false;
        	sCWDoc.setPrompt(Prompt.getBasePrompt(sIsStudent));
        	EventQueue.invokeLater(new Runnable() {

        		public void run()
        		{
        			try{
        				sCWDoc.replacePrompt();
        			}catch(Exception exception){
        				Log.logException(exception);
        			}
        		}

        	});
        }
    }

    static void setIsKeyStrokeCopy(boolean keyStrokeIsCopy)
    {
    	sKeyStrokeIsCopy = keyStrokeIsCopy;
    }

    /**
     * Turns a missing class into NoClassDefFoundError; callers cache the result in the fields
     * below and check them before calling again.
     */
    static Class loadClass(String s)
    {
        Class class1;
        try{
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception){
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    static  Class mlExecutionListenerClass;
    static  Class mlExecuteServicesClass;
    static  Class integerClass;
    static  Class leesCharBufferClass;

    /**
     * Listener for paused and more modes: the first key typed after a press resumes output and is
     * consumed, unless the keystroke was marked as a copy.
     */
    private static class MoreKeyListener extends KeyAdapter
    {

        public void keyTyped(KeyEvent keyevent)
        {
            if(shouldUnPause && !sKeyStrokeIsCopy){
                CmdWinMLIF.sendUnPausedMessage(keyevent.getKeyChar());
                keyevent.consume();
                shouldUnPause = false;
            }else{
            	CmdWinMLIF.setIsKeyStrokeCopy(false);
            }
        }

        public void keyPressed(KeyEvent keyevent)
        {
            shouldUnPause = true;
            // Arrow keys, Shift and numpad Enter resume output from keyPressed itself. By Java
            // precedence the numpad test applies only to Enter. The main Enter key is consumed so
            // it never reaches the document.
            if(keyevent.getKeyCode() == KeyEvent.VK_UP || keyevent.getKeyCode() == KeyEvent.VK_DOWN || keyevent.getKeyCode() == KeyEvent.VK_LEFT || keyevent.getKeyCode() == KeyEvent.VK_RIGHT || keyevent.getKeyCode() == KeyEvent.VK_SHIFT || keyevent.getKeyCode() == KeyEvent.VK_ENTER && keyevent.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD){
            	CmdWinMLIF.sendUnPausedMessage(keyevent.getKeyChar());
                keyevent.consume();
            }else if(keyevent.getKeyCode() == KeyEvent.VK_ENTER){
                keyevent.consume();
            }
        }

        /**
         * Set by each keyPressed and cleared after one resume, so a keyTyped with no press before
         * it only clears the copy flag.
         */
        private boolean shouldUnPause;

        private MoreKeyListener()
        {
            shouldUnPause = false;
        }

    }

    /**
     * Completion callback registered in the constructor and passed to every doEval; it turns
     * results into document text, mode changes and prompt changes.
     */
    private static class CommandCompletionObserver
        implements CompletionObserver{

        /**
         * Nesting count kept by updateParkCount. While it is non-zero, sIsWaitingForResponse stays
         * set and replacePrompt forces the null prompt for any prompt except the keyboard prompt.
         */
        private static int sIqmStackCount = 0;

        public CommandCompletionObserver()
        {
        }

        /**
         * Runs on the event thread so that document edits stay there; only execution statuses 0 to
         * 4 and 130 change anything.
         */
        private void replacePrompt(final int status, final Prompt nextPrompt)
        {
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                    int i = Matlab.getExecutionStatus(status);
                    Assert._assert(i != EXECUTION_ERROR);
                    switch(i) {

                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 130:
                    	// For input requester 7, a typeahead prompt has its offset moved back by
                    	// one; otherwise a newline ends the prompt line. A base prompt is then
                    	// appended.
                    	if(Matlab.getInputRequester(status) == 7)
                            try{
                            	if(sCWDoc.getInUsePrompt() == Prompt.TYPEAHEAD_PROMPT){
                            		sCWDoc.setPromptOffset(sCWDoc.getPromptOffset() - 1);
                            	}else{
                                    sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(true), "\n", null);
                                }
                            	sCWDoc.setPrompt(Prompt.getBasePrompt(sIsStudent));
                            	sCWDoc.appendPrompt();
                            }catch(BadLocationException badlocationexception){
                            	Log.logException(badlocationexception);
                            }
                        Prompt prompt = nextPrompt;
                        // The prompt changes only when it differs or output is paused, and never
                        // while paused with the null prompt showing. Example: with the null prompt
                        // current and sPaused true, the second clause is false and nothing
                        // happens.
                        if((sCWDoc.getCurrentPrompt() != nextPrompt || sPaused) && (sCWDoc.getCurrentPrompt() != Prompt.NULL_PROMPT || !sPaused)){
                        	// The null prompt is used while nested pauses are open (unless the
                        	// keyboard prompt is wanted), while the command is busy, or during
                        	// initialization with a response pending.
                        	if(sIqmStackCount != 0 && prompt != Prompt.KEYBOARD_PROMPT || 
                          		   sChangeEvent.isCommandBusy() || 
                              	   sIsWaitingForResponse && sInitializing)
                        		prompt = Prompt.NULL_PROMPT;
                            try{
                            	// An override from toNullPrompt blocks the base prompt, and break
                            	// leaves the switch; any other prompt clears the override and goes
                            	// ahead.
                            	if(prompt == Prompt.getBasePrompt(sIsStudent)){
                            		if(sIgnorePromptChange)
                            			break;
                                }else if(sIgnorePromptChange){
                                	sIgnorePromptChange = false;
                                }
                                sCWDoc.setPrompt(prompt);
                                sCWDoc.replacePrompt();
                            }catch(Exception exception){
                            	Log.logException(exception);
                            }
                        }
                      break;
                    default:
                      break;
                        }
                }


            }
);
        }

        /**
         * Handles three reply shapes: a bare buffer, a message whose familyid is 5, or any other
         * object, whose text plus a newline is displayed. Buffers are released or unlocked after
         * use.
         */
        public void completed(int execstatus, Object pleesbuffer)
        {
            Prompt prompt = null;
            if(pleesbuffer instanceof LeesCharBuffer){
                // Status 33 leaves the waiting flag set, just as fireMLExecutionChanged skips that
                // status.
                if(Matlab.getExecutionStatus(execstatus) != 33){
                	sIsWaitingForResponse = false;
                }
                LeesCharBuffer leescharbuffer = (LeesCharBuffer)pleesbuffer;
                prompt = displayResultText(execstatus, leescharbuffer.getChars(), leescharbuffer.length(), false);
                leescharbuffer.releaseChars();
                if(prompt != null)
                    replacePrompt(execstatus, prompt);
            }else if(pleesbuffer instanceof MWMessage){
                MWMessage mwmessage = (MWMessage)pleesbuffer;
                int familyId = ((Integer)mwmessage.findData("familyid", integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")))).intValue();
                if(familyId == 5){
                    LeesCharBuffer leesCharBuffer = (LeesCharBuffer)mwmessage.findData("result", leesCharBufferClass != null ? leesCharBufferClass : (leesCharBufferClass = loadClass("com.mathworks.jmi.LeesCharBuffer")));
                    Integer integerData = (Integer)mwmessage.findData("status", integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")));
                    // A non-zero status entry is a control code: -1 clears the window, -2 moves
                    // the view home, 34 and 35 change the nesting count, and any other value
                    // updates the prompt without text.
                    if(integerData != null && integerData.intValue() != 0){
                        if(integerData.intValue() == -1){
                            clc();
                        }else if(integerData.intValue() == -2){
                            home();
                        }else{
                            int executionStatus = Matlab.getExecutionStatus(integerData);
                            if(executionStatus == 34 || executionStatus == 35){
                                updateParkCount(executionStatus);
                            }else{
                            	prompt = displayResultText(integerData, null, 0, true);
                                if(prompt != null)
                                    replacePrompt(integerData, prompt);
                            }
                        }
                        if(leesCharBuffer != null)
                            leesCharBuffer.unlock();
                    }else{
                    	// With a zero or missing status, the buffer's text is shown using the
                    	// callback's own execution status.
                    	prompt = displayResultText(execstatus, leesCharBuffer.getChars(), leesCharBuffer.length(), true);
                        leesCharBuffer.releaseChars();
                        if(prompt != null)
                            replacePrompt(execstatus, prompt);
                    }
                }
            }else{
                String s = pleesbuffer.toString() + "\n";
                prompt = displayResultText(execstatus, s.toCharArray(), s.length(), false);
                if(prompt != null)
                    replacePrompt(execstatus, prompt);
            }
        }

        /**
         * Computes the next prompt first, which also updates the modes. It broadcasts unless the
         * input is a message with zero execution status, non-zero HG status, no input requester,
         * and a pending response or unfinished block. It returns null when there is no text, the
         * requester is not 7, and either the prompt is already current or the message has zero
         * execution status, no requester and an HG status other than 0 and 64.
         */
        private Prompt displayResultText(int status, char[] chars, int length, boolean wasMessage)
        {
            int inputRequester = Matlab.getInputRequester(status);
            Prompt prompt = getNextPrompt(inputRequester, Matlab.getCodeBlockStatus(status), false, status);
            if(!wasMessage || Matlab.getExecutionStatus(status) != 0 || 
            	Matlab.getHGStatus(status) == 0 || 
            	Matlab.getInputRequester(status) != 0 || 
            	!sIsWaitingForResponse && !bIncompleteCode)
            		fireMLExecutionChanged(status, -1);
            if((sCWDoc.getCurrentPrompt() == prompt || (wasMessage && Matlab.getExecutionStatus(status) == 0 && inputRequester == 0 && Matlab.getHGStatus(status) != 0 && Matlab.getHGStatus(status) != 64)) && length == 0 && inputRequester != 7)
                return null;
            boolean complete = false;
            // Text of 4094 chars or more is passed as incomplete; for example, 4000 chars counts
            // as complete and 4094 does not.
            if(length < 4094)
                complete = true;
            if(length > 0)
                display(status, chars, length, complete);
            return prompt;
        }

        private void display(int status, char[] chars, int length, boolean complete)
        {
            if(chars == null){
                return;
            }
            // Statuses 1 and 2 pass true as the last argument of bufferBeforePrompt, and all other
            // statuses pass false.
            if(Matlab.getExecutionStatus(status) == 2 || Matlab.getExecutionStatus(status) == 1){
            	sCWDoc.bufferBeforePrompt(chars, length, complete, true);
            }else{
            	sCWDoc.bufferBeforePrompt(chars, length, complete, false);
            }
        }

        private void clc()
        {
        	// Pending output is flushed before the clear is queued on the event thread.
        	sCWDoc.flushBeforePrompt();
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                	sCWDoc.clear();
                }

            }
);
        }

        private void home()
        {
        	// Pending output is flushed before the view is moved home on the event thread.
        	sCWDoc.flushBeforePrompt();
            EventQueue.invokeLater(new Runnable() {

                public void run()
                {
                	sCWView.home();
                }

            }
);
        }

        /**
         * Maps the input requester to a prompt plus side effects. An unfinished code block
         * replaces the requester with -1, which gives the null prompt and saves syntax state.
         * Examples: 4 gives the null prompt and pauses output, 5 turns on more mode, and 0, 6 or 8
         * end more mode with the base prompt. Unlisted values keep the base prompt.
         */
        private static Prompt getNextPrompt(int inputRequester, int codeBlockStatus, boolean hasCStrings, int status)
        {
            Prompt prompt = Prompt.getBasePrompt(sIsStudent);
            if(codeBlockStatus == 1){
                inputRequester = -1;
                bIncompleteCode = true;
                CmdWinSyntaxWrapper.saveState();
            }else{
                bIncompleteCode = false;
                CmdWinSyntaxWrapper.cleanState();
            }
            // Any requester other than 33 clears the input-wait flag, and case 2 sets it again.
            if(inputRequester != 33){
            	sIsWaitingForInput = false;
            }
            switch(inputRequester) {
            case -1: 
                prompt = Prompt.NULL_PROMPT;
                break;

            case 0:
            case 6:
            case 8:
                if(sMoreModeOn) {
                    setMoreMode(false);
                }
                prompt = Prompt.getBasePrompt(sIsStudent);
                break;

            case 1:
                prompt = Prompt.KEYBOARD_PROMPT;
                break;

            case 2:
                prompt = Prompt.NULL_PROMPT;
                sIsWaitingForInput = true;
                break;

            case 3:
                prompt = Prompt.KEYBOARD_PROMPT;
                break;

            case 4:
                prompt = Prompt.NULL_PROMPT;
                setPaused(true);
                break;

            case 5:
                prompt = Prompt.NULL_PROMPT;
                setMoreMode(true);
                break;

            case 7:
                CmdWinSyntaxWrapper.cleanState();
                prompt = Prompt.getBasePrompt(sIsStudent);
                break;

            }
            return prompt;
        }

        /**
         * Example: statuses 34, 34, 35 leave the count at 1, so a response is still awaited.
         */
        private void updateParkCount(int pauseState)
        {
            if(pauseState == 34){
                sIqmStackCount++;
            }else{
                sIqmStackCount--;
            }
            sIsWaitingForResponse = sIqmStackCount != 0;
        }

        private boolean isWaitingForResponse()
        {
            return sIsWaitingForResponse;
        }

    }
    /**
     * Carries text to addTextFromC on the event thread.
     */
    private static class AddCommandTextOnEventThread
    implements Runnable{

    public void run()
    {
        CmdWinMLIF.addTextFromC(fCommandString);
    }

    private String fCommandString;

    public AddCommandTextOnEventThread(String commandText)
    {
        fCommandString = commandText;
    }
}
    
    /**
     * Unix pass-through listener: it records the pressed key code so keyTyped can recognize Ctrl+C
     * and Ctrl+V, and it forwards every other typed character to the engine.
     */
    private static class BangKeyListener extends KeyAdapter
    {

        /**
         * Pairs each keyTyped with the keyPressed before it and is cleared once used.
         */
        boolean iKeyPressed;
        int iKey;

        public void keyPressed(KeyEvent key)
        {
            iKeyPressed = true;
            iKey = key.getKeyCode();
        }

        public void keyTyped(KeyEvent key)
        {
            if(iKeyPressed){
                iKeyPressed = false;
                // Ctrl+C and Ctrl+V are neither forwarded nor consumed; only a keyTyped that
                // follows a keyPressed is sent.
                if(!key.isControlDown() || iKey != KeyEvent.VK_C && iKey != KeyEvent.VK_V){
                	CmdWinMLIF.sendUnPausedMessage(key.getKeyChar());
                    key.consume();
                }
            }
        }

        BangKeyListener()
        {
            iKeyPressed = false;
            iKey = 0;
        }
    }


}
