package com.mathworks.mde.cmdwin;

import com.mathworks.mde.webintegration.startpage.StartPageFactory;
import com.mathworks.util.StringUtils;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * This class defines a prompt in the CmdWin.
 *
 */
public class Prompt {
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
  
  /**
   * The second argument decides whether toString switches to FAULT_STRING after setEmergency. Only
   * the three base command prompts do.
   */
  static final Prompt DEFAULT_PROMPT             = new Prompt(">> ", true);
  public static final Prompt KEYBOARD_PROMPT     = new Prompt("K>> ", false);
  static final Prompt EDU_PROMPT                 = new Prompt("EDU>> ", true);
  static final Prompt TRIAL_PROMPT               = new Prompt(sRes.getString("prompt.trial") + ">> ", true);

  /**
   * With no text and no icon, the constructor stores an empty string. Three spaces are used only
   * when an icon is given without text.
   */
  static final Prompt INCOMPLETE_BLOCK_PROMPT    = new Prompt(null, false);
  static final Prompt INPUT_PROMPT               = new Prompt(null, false);
  public static final Prompt NULL_PROMPT         = new Prompt(null, false);
  static final Prompt PAUSE_PROMPT               = new Prompt(null, false);
  static final Prompt TYPEAHEAD_PROMPT           = new Prompt("\n", false);
  static final Prompt MORE_PROMPT                = new Prompt("--more--", false);
  static final Prompt SIMEVENTS_DEBUG_PROMPT     = new Prompt("sedebug>> ", false);
  static final Prompt SF_EML_DEBUG_PROMPT        = new Prompt("debug>> ", false);
  private static final String FAULT_STRING
                                           = "[Please exit and restart MATLAB]>> ";
  
  private final String fPromptStr;
  private final Icon fIcon;
  private final boolean fChangePrompt;
  private static boolean sIsAfterFault=false;
  
  private Prompt(String strPrompt, boolean changePrompt) {
    this(strPrompt, null, changePrompt);
  }

  private Prompt(String strPrompt, Icon icon, boolean changePrompt) {
    if (strPrompt == null && icon == null) {
      strPrompt = new String();
    }
    else if (strPrompt == null) {
      strPrompt = "   ";
    }

    fPromptStr = strPrompt;
    fIcon = icon;
    fChangePrompt = changePrompt;
  }

  /**
   * Returns an array with all the CW prompt strings.
   * @return array of all CW prompt strings
   */
  public static String[] getAllPromptStrings(){
    // removePromptFromString takes the first prefix that matches, so this order decides which
    // prompt is stripped. MORE_PROMPT and TYPEAHEAD_PROMPT are not included.
    return new String[] { DEFAULT_PROMPT.fPromptStr,
                          KEYBOARD_PROMPT.fPromptStr,
                          EDU_PROMPT.fPromptStr,
                          TRIAL_PROMPT.fPromptStr,
                          SIMEVENTS_DEBUG_PROMPT.fPromptStr,
                          SF_EML_DEBUG_PROMPT.fPromptStr,
                          FAULT_STRING
    };
  }

  /**
   * Return the base prompt (EDU_PROMPT, TRIAL_PROMPT or DEFAULT_PROMPT) based on eduFlag
   * and whether the start page is enabled.
   * @param eduFlag true for EDU_PROMPT.
   * @return base prompt.
   */
  public static Prompt getBasePrompt(boolean eduFlag) {
    Prompt prompt;
    if (eduFlag) {
      prompt = EDU_PROMPT;
    }
    else if (StartPageFactory.getStartPage().isEnabled()) {
      prompt = TRIAL_PROMPT;
    }
    else {
      prompt = DEFAULT_PROMPT;
    }
    return prompt;
  }

  /** 
   * Sets "after a fault" state. Prompt returned from toString() will be different while in this state.
   */
  public static void setEmergency() {
    sIsAfterFault = true;
  }
  /** 
   * Clears "after a fault" state.
   */
  private static void resetEmergency() {
    sIsAfterFault = false;
  }
  /**
   * Returns <code>true</code> if the prompt represents a command prompt.
   */
  static boolean isCommandPrompt(Prompt prompt) {
      // Identity comparison works because prompts can only be these private constants.
      return (prompt == DEFAULT_PROMPT) ||
          (prompt == EDU_PROMPT) ||
          (prompt == TRIAL_PROMPT) ||
          (prompt == INPUT_PROMPT) ||
          (prompt == KEYBOARD_PROMPT) ||
          (prompt == INCOMPLETE_BLOCK_PROMPT);      
  }
 

  /**
   * The length follows toString, so after setEmergency it is the fault string's length.
   */
  public int length () {
     return toString().length();
  }

  public static String stripPrompts (String text) {
    if (text == null) {
      return null;
    }
    // Remove any leading prompt from each line. This could be any one of
    // the CW prompt strings.
    String theText = text;
    final String[] allPromptStrings = getAllPromptStrings();
    
    // quick check to see if the text contain any of the prompts in it.
    // if not, return the text
    // if so, parse through its lines and remove prompts
    int promptLoc = -1;
    // Only when no prompt occurs anywhere is the text returned without splitting it into lines.
    for (String promptString : allPromptStrings) {
      if (promptLoc == -1) {
        promptLoc = theText.indexOf(promptString);
      }
    }
    if (promptLoc != -1) {
      final StringBuffer buffer = new StringBuffer(theText.length());
      int startIdx = 0;
      // The first element is the start of the next line break, or -1 when there is none. \r\n is
      // listed first so that CRLF counts as one break.
      int[] intIdxAry = StringUtils.findPattern("\\r\\n|\\n|\\r", startIdx, theText);
      
      int endIdx = intIdxAry[0];
      startIdx = 0;
      while (endIdx != -1) {
        String line = theText.substring(startIdx, endIdx);
        line = removePromptFromString(allPromptStrings, line);
        buffer.append(line);
        //and the line returns...
        buffer.append(theText.substring(intIdxAry[0], intIdxAry[1]));
        startIdx = intIdxAry[1];
        if (theText.length() >= intIdxAry[1]) {
          intIdxAry = StringUtils.findPattern("\\r\\n|\\n|\\r", intIdxAry[1], theText);
          endIdx = intIdxAry[0];
        }
        else {
          endIdx = -1;
        }
      }
      // Text after the last break is stripped too. "a\n>> b" becomes "a\nb".
      if (startIdx != theText.length())
        buffer.append(removePromptFromString(allPromptStrings, theText.substring(startIdx, theText.length())));
      theText = buffer.toString();
    }

    return theText;
  }

  private static String removePromptFromString (final String[] allPromptStrings,
                                                String thisLine) {
    // If the line starts with any of the prompt strings, then strip 
    // off the prompt string. We should not look for partial prompt 
    // strings because the line could legitimately start with only 
    // part of the prompt. For example, consider the following case:
    // If a user presses  <ret> > <ret>, then we might see the following:
    // ">>"
    // "> "
    // Since we are filtering by lines, ">>" is not a prompt, so it should
    // not be removed from the pasted line.
    for(String promptString : allPromptStrings)
      if (thisLine.startsWith(promptString)) {
          // Only one prompt is removed per line. ">> >> x" becomes ">> x".
          thisLine = thisLine.substring (promptString.length());
          break;
      }
    return thisLine;
  }

  public String toString() { 
    if ( fChangePrompt && sIsAfterFault ) {
      return FAULT_STRING;
    } else {
      return fPromptStr;
    }
  }

  public Icon toIcon() {
    return fIcon;
  }
}
