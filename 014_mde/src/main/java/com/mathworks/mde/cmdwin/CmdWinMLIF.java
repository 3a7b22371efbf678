package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

/**
 * The CmdWinMLIF class interfaces between the Command Window class
 * and MATLAB.
 */

public class CmdWinMLIF {
  private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();

  // Message ID which we post the keystroke in order to signify the
  // character just typed.
  private static final int POST_KEY   = -13;
  
  // Flag which signifies that we pass no flags down.
  private static final int NULL_OPTIONS = -1;

  // Cached event to fire out to the CmdWinListeners.
  private static MLExecutionEvent sChangeEvent  = null;

  // List of execution listeners for this interface.
  private static EventListenerList sListenerList = new EventListenerList();
  
  // Cache previous state - we use this to efficiently prevent
  // repeated firing of identical execution state change events.
  private static int sPreviousState = -1;
  
  // Cache previous interpreted state, for the same purpose.
  private static MLExecutionEvent.InterpretedStatus sPreviousNonMATLABState = 
			MLExecutionEvent.InterpretedStatus.UNSET;
	
	// Is this a student version?
	private static boolean sIsStudent = false;

  // Are we in the midst of starting up?  We treat the command window as in
  // "startup" mode until the first input request.
  private static boolean sInitializing = true;
  
  // Reference to the MATLAB MCR instance.
  private static MatlabMCR sMatlab;

  // KeyAdapter used to grab keys after we get a keystroke request.
  private static KeyStrokeListener sKeyStrokeListener = null;
  
  // KeyAdapter used on UNIX to pass typed keys on to MATLAB in bang mode.
  private static BangKeyListener sBangKeyListener = null;

  // Count of the number of callers waiting for pause to return.
  private static int sPaused = 0;

  // Keep track of whether we are in 'bang' or passthrough mode.
  private static boolean sBangMode = false;  

  // Position in the doc just after the command text inserted from the
  // native code; passed on when sending the current command.
  private static int sSlashREndPos = 0;

  // XCmdWndView instance this interface is written for.
  private static XCmdWndView sCWView = null;
  
  // Runnable to invoke on the EventQueue which puts the prompt in
  // the "null state".
  private static GoToNullPrompt sGoToNullPrompt = null;

  // Singleton instance of this interface.
  private static final CmdWinMLIF sInterface = new CmdWinMLIF();

  static boolean sIgnorePromptChange = false;

  /**
   * Runnable used to add command text from the C code on the Swing thread.
   */
  private static class AddCommandTextOnEventThread implements Runnable {
    /** The string to add. */
    private String fCommandString;

    /**
     * Creates an instance adding the given command string.
     *
     * @param sCommandString the command in question.
     */
    public AddCommandTextOnEventThread(String sCommandString) {
      fCommandString = sCommandString;
    }

    /**
     * Adds the command string to the command text on the event thread.
     */
    public void run() {
      addTextFromC(fCommandString);
    }
  }

  private CmdWinMLIF() {
    super();
    sMatlab = new MatlabMCR();
    sIsStudent = Matlab.isStudentVersion();
    sGoToNullPrompt = new GoToNullPrompt();
  }
  
  /**
   * @param mle listener to add to interface.
   */	
  static void addMLExecutionListener(MLExecutionListener mle) {
    sListenerList.add(MLExecutionListener.class, mle);
    if (sChangeEvent != null) {
	  mle.stateChanged(sChangeEvent);
    }
  }

  /**
   * Called from the C code after a ctrl-c is processed.  Make sure the 
   * prompt appears after the intervening ctrl-c text and the error message,
   * insert the prompt and reset caret.
   */
  private static void ctrlCProcessed() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
	      // want to make sure the prompt goes on a fresh line...
	      sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(true) , "\n", null);
          // now, replace the prompt
          sCWDoc.appendPrompt();
        }
        catch (BadLocationException ble) {
          Log.logException(ble);
        }
      }
    });
  }
  
  /**
   * Method used in all cases to pass an individual character
   * to MATLAB.
   *
   * @param keychar the character to pass on to MATLAB.
   */
  static void sendMATLABAChar(final char keychar) {
    (new MWMessage(POST_KEY)).addInteger("arguments", keychar);
    if (sBangMode) {
      sMatlab.eval(keychar);
    }
    else {
	  Matlab.whenMatlabReady(new Runnable() {
        public void run() {
	      sMatlab.eval(keychar);
		}
      });
    }
  }

  /* Method that unpauses MATLAB and sends on the character passed to it
   * via argument.
   *
   * @param keychar Char to pass on after unpausing MATLAB.
   */
  private static synchronized void unpauseMATLAB(final char keychar) {
    pauseInvariants();
    if (sPaused > 0) {
	  // Unpause, then pass the character.
	  setPaused(false, 0);
	  sendMATLABAChar(keychar);
    }
  }

  /**
   * @param mle listener to remove from interface.
   */	
  static void removeMLExecutionListener(MLExecutionListener mle) {
    sListenerList.remove(MLExecutionListener.class, mle);
  }

  /**
   * Fires an MLExecutionEvent.
   *
   * @param iCurrentStatus is the execution status.
   * @param interpreted_status is the interpreted status.
   */
  protected static void fireMLExecutionChanged(int iCurrentStatus,
		MLExecutionEvent.InterpretedStatus interpreted_status) {
    synchronized (MLExecuteServices.class) {
		
      // Parse execution status to deduce if we need to fire this event.
      int iMLStatus = Matlab.getExecutionStatus(iCurrentStatus);
      // These execution statuses are never fired.
      if (iMLStatus == 33) {
	    return;
      }
      else if (iMLStatus == 34 ||
	    iMLStatus == 35) {
        return;
      }
      // Or, we're repeating a request that we've already done - definitely don't fire.  
      else if (sPreviousState == iCurrentStatus &&
		      sPreviousNonMATLABState == interpreted_status) {
        return;				
      }
      			
      // So, now we must be good to fire out this event.
      sPreviousState = iCurrentStatus;
      sPreviousNonMATLABState = interpreted_status;
      Object[] listeners = sListenerList.getListenerList();

      // Cache the change event and recycle it.
      if (sChangeEvent == null) {
	    sChangeEvent = MLExecutionEvent.getInstance(sInterface,
			iCurrentStatus, interpreted_status);
      }
      else {
	    sChangeEvent.setStatus(iCurrentStatus, interpreted_status);
      }

      for (int i = listeners.length - 2; i >= 0; i-=2) {
	    if (listeners[i] == MLExecutionListener.class) {
	      ((MLExecutionListener)listeners[i+1]).stateChanged(sChangeEvent);
	    }
      }
	
      // Inform the command window document that it should/shouldn't syntax
      // highlight...
      sCWDoc.shouldSyntaxHighlight(!sChangeEvent.isAwaitingInput() && 
	    !sChangeEvent.isBangMode());
    }
  }

  /**
   * Does an evaluation with the given options.
   */
  static void doEval(String cmd, int nArg) {
    // Outside of bang mode, eval the command via MCR.
    if (!sBangMode) {
      // Eval the command and stream back output to MCR.
      fireMLExecutionChanged(0, MLExecutionEvent.InterpretedStatus.START_EVAL);
      if (nArg == NULL_OPTIONS) {
        sMatlab.evalStreamOutput(cmd, null);
      }
      else {
        sMatlab.evalStreamOutput(cmd, null, nArg);
      }
    }
    // In bang mode, though, post the keystrokes.
    else if (sBangMode && PlatformInfo.isWindows()) {
      for (int i = 0; i < cmd.length(); ++i) {
	    sendMATLABAChar(cmd.charAt(i));
      }
    }
  }

  /**
   * Evaluates the given command.
   */
  static void doEval(String cmd) {
    doEval(cmd, NULL_OPTIONS);
  }
  
  /**
   * Executes a command on the console.
   */
  static void doConsoleEval(final String theCommand, final int options) {
    if ((sCWDoc.getCurrentPrompt() == Prompt.NULL_PROMPT) ||
        (sCWDoc.getCurrentPrompt() == Prompt.INPUT_PROMPT)) {
      if (options == NULL_OPTIONS) {
	  	  sMatlab.evalConsoleOutput(theCommand);
      }
      else {
	    sMatlab.evalConsoleOutput(theCommand, null, options);
	  }
    }
    else {
	  SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		  sCWDoc.setPrompt(Prompt.NULL_PROMPT);
		  try {
		    sCWDoc.replacePrompt();
		  }
		  catch (BadLocationException ble) { Log.logException(ble); }
		  // Now, actually do the evaluation.
		  doEval(theCommand, options);
		}
	  });  
	}
  }

  /**
   * Executes a command on the console.
   */
  static void doConsoleEval(String aCommand) {
    doConsoleEval(aCommand, NULL_OPTIONS);
  }
  
  /**
   * Executes a command
   */
  static void doExecuteCommand(final String runCommand) {
    if (SwingUtilities.isEventDispatchThread()) {
      Assert._assert(CmdWinEditorKit.getInstance() != null,
	      "doExecuteCommand: The command window editor kit is not available");
      if(runCommand != null) {
	try {
	  if (sCWDoc.getCurrentPrompt() == Prompt.INPUT_PROMPT) {
	    CmdWinEditorKit.getInstance().insertCommand(runCommand);
	    //This handles executing a command after input is requested.
	    sMatlab.evalConsoleOutput( runCommand );
	  }
	  else {
	    CmdWinEditorKit.getInstance().insertCommandAndSend(runCommand);
	  }
	}
	catch (BadLocationException e) {
	  Log.logException(e);
	}
      }
    }
    else {
	 SwingUtilities.invokeLater(new Runnable() {
	   public void run() {
	     doExecuteCommand(runCommand);
	   }
	 });
    }
  }

  /*
   * Method run to force paused off and to clean up a bogus pause state.
   * Should be able to be entered from any thread.
   */
  private static synchronized void forcePausedOff() {
    if (sPaused > 0) {
      sPaused = 1;
	  setPaused(false, 0);
    }
	pauseInvariants();	
  }

  private static void pauseInvariants() {
	  assert(sPaused >= 0);
  }
	
  /**
   * A function to put us into bang (e.g. pass-through of keyboard input)
   * mode.
   *
   * @param bPutInBangMode True means enter bang mode,  False, leave it.
   */
  private static void setPassThrough( boolean bPutInBangMode) {
    // If we are asked to enter BANG mode...
    if (bPutInBangMode && !sBangMode) {
      if (PlatformInfo.isUnix()) {
		if (sBangKeyListener == null) {
          sBangKeyListener = new BangKeyListener();
	    }
        // On UNIX platforms, we need to add a BangKeyListener to pass
        // typed keys on to MATLAB.
        sCWView.addKeyListener(sBangKeyListener);
	  }
      // Set our state and broadcast this change.
	  sBangMode = true;
	  fireMLExecutionChanged(0,MLExecutionEvent.InterpretedStatus.BANG);
    }
    // Otherwise, if we are trying to leave BANG mode,
    // remove the key listener on UNIX.
    else if (!bPutInBangMode) {
      if (PlatformInfo.isUnix()) {
        sCWView.removeKeyListener(sBangKeyListener);
	  }
      sBangMode = false;
    }
  }

  /**
   * Invoked from the native code to add text to the command window.
   *
   * @param sCommandString the command string to add to the command window; this
   * should never be null
   */
  private static void addCommandText(String sCommandString) {
    if (sCommandString.length() > 0) {
      if (EventQueue.isDispatchThread()) {
        addTextFromC(sCommandString);
      }
      else {
		EventQueue.invokeLater(new AddCommandTextOnEventThread(sCommandString));
      }
    }
  }

  /**
   * Creates and posts the KeyEvent passed to as argument to the Command Window.
   *
   * @param event KeyEvent raw and pure being passed from MATLAB.
   */
  public static void processKeyFromC(final KeyEvent event) {
    // <CTRL>c needs to go through.
    if ((!event.isControlDown()) || (event.getKeyCode() == KeyEvent.VK_C)) {
      if (!event.isAltDown()) {
        if (PlatformInfo.isMacintosh() && ((event.getModifiers() &
  					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0) &&
					(event.getKeyCode() != KeyEvent.VK_PERIOD)) {
						// We're not going to put this key in.
	    }
	    else {
	      EventQueue.invokeLater(new Runnable() {
					public void run() {
			  if (CmdWinMLIF.isPaused()) {
			    CmdWinMLIF.unpauseMATLAB(event.getKeyChar());
			  }
			  else {
	            // Make sure the command window is visible.
			    MLDesktop.getInstance().showCommandWindow();
		        // Generate pressed key event.
		        KeyEvent kpressed = new KeyEvent(sCWView, KeyEvent.KEY_PRESSED, 
			      event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());
		        sCWView.processKeyEvent(kpressed);
		        // Generate typed key event.
				// Adjust id so that weird keys work.
				char keyTyped = event.getKeyChar();
				if (event.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
				  keyTyped = KeyEvent.VK_UNDEFINED;
				}
								
			    KeyEvent ktyped = new KeyEvent(sCWView, KeyEvent.KEY_TYPED,
						event.getWhen(), event.getModifiers(), 0, keyTyped); 
		        KeyEvent kreleased = new KeyEvent(sCWView, KeyEvent.KEY_RELEASED, 
			      event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());
					
				if (event.getKeyCode() != KeyEvent.VK_UP && event.getKeyCode() != KeyEvent.VK_DOWN) {
			      sCWView.processKeyEvent(ktyped);
			    }
			    sCWView.processKeyEvent(kreleased);
			  }
			}
		});
	  }
	} 
    }
  }

  /**
   * Method run on the event dispatch thread that does the actual work of
   * inserting text into the command window document and
   * attempting to evaluate the command.
   */
  private static void addTextFromC(String sCommandString) {
    try {
	  if (!sInitializing) {
	    sSlashREndPos = sCWDoc.getAfterThePrompt();
	  }
	  // A lone newline is not inserted.
	  if (sCommandString.length() != 1 || !sCommandString.equals("\n")) {
        // Insert the passed string at the caret.
        sCWDoc.insertString(((XCaret)sCWView.getCaret()).getInsertDot(),sCommandString,null);
        sSlashREndPos = sCWDoc.getAfterThePrompt() + sCommandString.length();
      }
      // If we end in a newline character, then we need to try and evaluate it.
      if (sCommandString.endsWith("\n")) {
		CmdWinEditorKit.sendCurrentCommand(sSlashREndPos);
      }
      // In case we were paused, unpause MATLAB and send on the character.
      unpauseMATLAB(sCommandString.charAt(0));
    }
    catch (BadLocationException ble) {
      Log.logException(ble);
    }
  }
  
  /**
   * @return boolean True if we are in pass through mode.
   */	
 static boolean isInBangMode() {
    return sBangMode;
  }

  /*
   * Utility method to test if we're paused or not.
   */
  private static synchronized boolean isPaused() {
	return sPaused > 0;
  }
	
  /*
   * Method that answers whether or not we are a student version of MATLAB.
   */
  static boolean isStudentVersion() {
	return sIsStudent;
  }

  /**
   * Sets our "paused" state.
   *
   * @param bPause Specifies paused state.
   */
  private static synchronized void setPaused(boolean bPause, int iStatus) {
    if (bPause) {
      if (++sPaused == 1) {
        // The 1st time in, add the keylistener that will grab all key strokes.
        if (sKeyStrokeListener == null) {
  	      sKeyStrokeListener = new KeyStrokeListener();
	    }
        sCWView.addKeyListener(sKeyStrokeListener);
        // Change the prompt to indicate the keystroke request.
	    Prompt p = getNextPrompt(iStatus);
        sCWDoc.setPrompt(p);
		fireMLExecutionChanged(iStatus << 8,
			MLExecutionEvent.InterpretedStatus.UNSET);
        EventQueue.invokeLater(new Runnable() {
      	  public void run() {
		    try {
      		  sCWDoc.replacePrompt();
      	    }
      	    catch (BadLocationException ble) {
      		  Log.logException(ble);
      	    }
        }});
      }
      else {
        assert(true);
        // Test that our KeyStrokeListener is in the key listener list.
        boolean bFound = false;
	    KeyListener[] listeners = sCWView.getKeyListeners();
        for (int i=0; i < listeners.length; ++i) {
    	  if (listeners[i] == sKeyStrokeListener) {
      		bFound = true;
      		break;
    	  }
        }
        assert(bFound);
      }
    }
    else {
      --sPaused;
      if (sPaused == 0) {
		sCWView.removeKeyListener(sKeyStrokeListener);
		EventQueue.invokeLater(sGoToNullPrompt);
      }
    }
  
    pauseInvariants();
  }

  /**
   * Sends the SIGINT signal from the interface into MATLAB.
   */
  static void sendInterruptMsg() {
    if (!sInitializing) {
      // Force MATLAB to be definitively out of a paused state here!
      forcePausedOff();
      sMatlab.interrupt();
    }
  }

  /**
   * Sets the Command Window size to passed width and height.
   *
   * @param iWidth Width to set size to.
   * @param iHeight Height to set size to.
   */
  static void setCWSize(int iWidth, int iHeight) {
    sMatlab.setWindowSize(iWidth, iHeight);
  }

  /**
   * Returns the singleton instance of the interface.
   */
  public static CmdWinMLIF getInstance() {
    sCWView = XCmdWndView.getInstance();
    return sInterface;
  }

  /**
   * @return the matlab instance wrapper for easy access.
   */
  static MatlabMCR getMatlab() {
    return sMatlab;
  }
	
  /*
   * Method that returns whether or not we're waiting for more input
   * from the command line.
   *
   * @return boolean True if an execution state change indicates we need to
   * wait for an "end" to be entered, False, otherwise.
   */
  static boolean isWaitingForContinuation() {
    return (sChangeEvent != null &&
	    	sChangeEvent.getInterpretedStatus() == 
	      		MLExecutionEvent.InterpretedStatus.COMPLETING_BLOCK);
  }
	
  /*
   * Method that returns the Prompt object we need to use depending
   * on the input request code that is passed to us via argument.
   *
   * @param inputRequestor Code of input request function.
   *
   * @return Prompt Next prompt to go to for the input request event
   * that occurred.
   */
  private static Prompt getNextPrompt(int inputRequestor) {
    Prompt p = null;
	switch (inputRequestor) {
      case 2: {
	    p = Prompt.INPUT_PROMPT;
        break;
      }
	  case 8: {
	    p = Prompt.MORE_PROMPT;
		break;
      }
      case 1:
      case 3: {
	    p = Prompt.KEYBOARD_PROMPT;
	    break;
      }
      case 4: {
	    p = Prompt.PAUSE_PROMPT;
	    break;
      }
      case 7: {
	    p = Prompt.INCOMPLETE_BLOCK_PROMPT;
	    break;
      }
      case -1: {
		p = Prompt.NULL_PROMPT;
		break;
      }
      default: {
	    p = Prompt.getBasePrompt(sIsStudent);
	    break;
      }
    }
      
    return p;
  }
  
  /**
   * Invoked from the native code when an input is requested in MATLAB. This
   * call just initializes a couple things and defers the rest of the work to
   * the event dispatch thread, because it's called from the thread handling
   * input to MATLAB.
   *
   * @param iStatus Execution status code.  Also encodes the input request type.
   */
  private static void inputRequested(final int iStatus) {

    // An input request ends startup.
    sInitializing = false;
	
    // Fire execution status out...
    fireMLExecutionChanged(iStatus,MLExecutionEvent.InterpretedStatus.UNSET);
				
    // Invoke the method to actually change the command window doc.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
  	    // Save the syntax state if we are awaiting the rest of a code block.
	    if (Matlab.getCodeBlockStatus(iStatus) == 1)
	      CmdWinSyntaxWrapper.saveState();
	    else
	      CmdWinSyntaxWrapper.cleanState();

	    // Puts in the appropriate prompt...
	    Prompt p = getNextPrompt(Matlab.getInputRequester(iStatus));
	    if (p != sCWDoc.getCurrentPrompt()) {
		  sCWDoc.setPrompt(p);
		  try {
		    sCWDoc.replacePrompt();
		  }
		  catch (BadLocationException ble) { Log.logException(ble); }
        }
      }
    });
  }

  /*
   * Method called from native code when keystroke request comes in.
   * (Does evaluation on the correct thread.)
   */
  private static void keyStrokeRequested(final int iStatus) {
	EventQueue.invokeLater(new Runnable() {
	  public void run() {
		setPaused(true, iStatus);
	  }
	});
  }

  /*
   * Method that does nothing but fire an execution event into profiler
   * active state.
   */
  private static void profilerActive(boolean bActive) {
	fireMLExecutionChanged(0,bActive ? MLExecutionEvent.InterpretedStatus.PROFILER_ON
		: MLExecutionEvent.InterpretedStatus.PROFILER_OFF);
  }

  /*
   * Runnable code to setup the null prompt from the event
   * thread.
   */
  private static class GoToNullPrompt implements Runnable {
    public void run() {
	  sCWDoc.setPrompt(Prompt.NULL_PROMPT);
      try {
        sCWDoc.replacePrompt();
      }
      catch (BadLocationException ble) {
        Log.logException(ble);
      }
    }
  }

  /*
   * Method that goes to the null prompt on the event thread and ignores
   * prompt changes until the base prompt is restored.
   */

  static void toNullPrompt() {
	sIgnorePromptChange = true;
    EventQueue.invokeLater(sGoToNullPrompt);
  }

  /*
   * The opposite of the above - back to base prompt.
   */
  static void toBasePrompt() {
	if (!sIgnorePromptChange) {
      return;
	}
	
	sIgnorePromptChange = false;
    sCWDoc.setPrompt(Prompt.getBasePrompt(sIsStudent));
    EventQueue.invokeLater(new Runnable() {
      public void run() {
		try {
		  sCWDoc.replacePrompt();
		}
		catch (Exception e) {
		  Log.logException(e);
		}
      }
    });
  }
	
  /*
   * Clears the command window document.
   */
  private static void clc() {
    sCWDoc.closeText();
    EventQueue.invokeLater(new Runnable() {
      public void run() {
	    sCWDoc.clear();
      }
    });
  }

  /*
   * Method that scrolls the command window to top.
   */
  private static void home() {
    sCWDoc.closeText();
    EventQueue.invokeLater(new Runnable() {
      public void run() {
	    sCWView.home();
      }
    });
  }

  /*
   * Method that buffers all the data before and up to the prompt.
   * THIS CAN BE run from ANY thread by ONLY the C code so a thread
   * assertion would be incorrect.
   *
   * @param buffer Characters that are to be added to the command window.
   * (output)
   *
   * @param ct count of buffered character - starting from buffer[0].
   *
   * @param flush True if we should output text immediately.
   */
  void bufferBeforePrompt(char buffer[], int ct, boolean flush) {
    sCWDoc.flushBuffer(buffer, 0, ct, flush);
  }

  /**
   * KeyStrokeListener class that basically grabs keystrokes when we're paused.
   */
  private static class KeyStrokeListener extends KeyAdapter {
    /**
     * We have overridden this method to ensure that anytime a key typed event
     * occurs, we get out of the paused state and then consume the event.
     *
     * @param ke The underlying key typed event.
     */
    public void keyTyped (KeyEvent ke) {
      // A typed <Ctrl>c does not unpause.
      if (ke.getKeyChar() == '\u0003') {
        return;
      }
	unpauseMATLAB(ke.getKeyChar());
	ke.consume();
    }

    /*
     * Some keys unpause MATLAB; these and backspace, delete and enter
     * are consumed.
     */
    public void keyPressed(KeyEvent ke) {
      int iKeyCode = ke.getKeyCode();

      // These keys unpause MATLAB.
      if ((iKeyCode == KeyEvent.VK_UP) || (iKeyCode == KeyEvent.VK_DOWN) ||
        (iKeyCode == KeyEvent.VK_RIGHT) || (iKeyCode == KeyEvent.VK_LEFT) ||
        (iKeyCode == KeyEvent.VK_SHIFT) || 
				(iKeyCode == KeyEvent.VK_ENTER && ke.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) ||
			(iKeyCode == KeyEvent.VK_ESCAPE && PlatformInfo.isMacintosh())) {
	    unpauseMATLAB(ke.getKeyChar());
	    ke.consume();
      }
        
      if (iKeyCode == KeyEvent.VK_BACK_SPACE || iKeyCode == KeyEvent.VK_DELETE
          || iKeyCode == KeyEvent.VK_ENTER) {
	    ke.consume();
	  }
    }
  }


  /*
   * Method that does a conversion to flip the behaviour of Mustang
   * back to that of 1.5.0 for <CTRL>key characters.
   */
  static char convertKeyTypedToFixMustang(char theChar, boolean ctrlDown) {
	char retval = theChar;
        
	// First, check to see if OS is Linux or Solaris.
	if (PlatformInfo.isLinux() || PlatformInfo.isSolaris()) {
		// Second, check to see that we're running under a 1.6 JVM.
		if (PlatformInfo.isVersion16()) {
			// Third, check if <CTRL> was down for the keystroke passed in.
			if (ctrlDown) {
				// Map letters to their control-character codes.
				if (!System.getProperty("java.version").contains("1.6.0_0")) {
					if (theChar > 0x60) {
						retval = (char)((int)theChar - 0x60);
					}
					else if (theChar > 0x40) {
						retval = (char)((int)theChar - 0x40);
					}
				}
	    	}
		}
  	}
	return retval;
  }


  /*
   * Private keylistener class just for unix OS'es.  It passes typed
   * keystrokes on to MATLAB while in 'bang mode'.
   */
  private static class BangKeyListener extends KeyAdapter {
	// Local flag that keeps it's own state of the key pressed... 
	boolean bKeyPressed = false;
	int iKey = 0;
	
	// Records the key code of the pressed key.
	public void keyPressed(KeyEvent ke) {
	  bKeyPressed = true;
	  iKey = ke.getKeyCode();
	}

    // Sends the typed character on to MATLAB ourselves.
    public void keyTyped(KeyEvent ke) {
      // Do some logical combining of the conditions...
      if (bKeyPressed) {
	    bKeyPressed = false;

	    // Retrieve the passed character.
		char keytyped = convertKeyTypedToFixMustang(ke.getKeyChar(), ke.isControlDown());
			
        // <Ctrl>C and <Ctrl>V are neither sent nor consumed.
	    if ((!ke.isControlDown()) ||
		  ((iKey != KeyEvent.VK_C) && (iKey != KeyEvent.VK_V))) {
	      sendMATLABAChar(keytyped);
	      ke.consume();
	    }
      }
    }
  } // End BangKeyListener class.
}
