package com.mathworks.mde.cmdwin;

import java.util.StringTokenizer;

import javax.swing.Icon;

public class Prompt
{
    /**
     * Command prompt
     */
    static final Prompt DEFAULT_PROMPT = new Prompt(">> ", null);
    /**
     * Embedded keyboard function prompt
     */
    static final Prompt KEYBOARD_PROMPT = new Prompt("K>> ", null);
    /**
     * Education mode prompt
     */
    static final Prompt EDU_PROMPT = new Prompt("EDU>> ", null);
    /**
     * Special prompt when a command is being created
     */
    static final Prompt INCOMPLETE_BLOCK_PROMPT = new Prompt(null);
    /**
     * Special prompt when accepting keyboard input
     */
    static final Prompt INPUT_PROMPT = new Prompt(null);
    /**
     * Special Prompt -- nothing visually makes sense here...
     */
    static final Prompt NULL_PROMPT = new Prompt(null);
    /**
     * Special prompt when taking instruction from the user
     */
    static final Prompt PAUSE_PROMPT = new Prompt(null);
    /**
     * Prompt consisting of a single newline.
     */
    static final Prompt TYPEAHEAD_PROMPT = new Prompt("\n"); 
    /**
     * The more prompt
     */
    static final Prompt MORE_PROMPT = new Prompt("--more--");
    /** 
     * The prompt's text.
     */

    private final String fPromptStr;

    private final Icon fIcon;
    
    private Prompt(String inStr)
    {
        // These prompts never carry an icon. A null string therefore becomes an empty prompt.
        this(inStr, null);
    }

    private Prompt(String inStr, Icon inIcon)
    {
        // No text and no icon gives an empty prompt; an icon alone gets blank padding
        if (inStr == null && inIcon == null)
            inStr = new String();
        else if (inStr == null)
            inStr = new String("   ");
            
        fPromptStr = inStr;
        fIcon = inIcon;
    }

    /**
     * Return an array of strings that identify command window prompts that 
     * may precede text in the command window
     *
     * @return the array of prompt strings -- makes it easier to loop..
     */
    public static String[] getAllPromptStrings()
    {
        return new String[] { DEFAULT_PROMPT.toString(),
                              KEYBOARD_PROMPT.toString(),
                              EDU_PROMPT.toString()
                            };
    }

    /**
     * Return the base/command prompt based on the mode string.
     *
     * @param isEducationMode true if the edu mode is enabled
     * @return the base prompt.
     */
    public static Prompt getBasePrompt(boolean isEducationMode)
    {
        return (isEducationMode ? EDU_PROMPT : DEFAULT_PROMPT);
    }

    static boolean isCommandPrompt(Prompt inPrompt)
    {
        // Compared by identity, so only these shared constants count as command prompts.
        return (inPrompt == DEFAULT_PROMPT
                || inPrompt == EDU_PROMPT
                || inPrompt == INPUT_PROMPT
                || inPrompt == KEYBOARD_PROMPT
                || inPrompt == INCOMPLETE_BLOCK_PROMPT
            );
    }
    
    public int length()
    {
        return fPromptStr.length();
    }
    
    /** 
     * Strip out all of the prompts (>>, K>>, EDU>>) from a string.
     * This is handy when copying stuff out.
     */
    public static String stripPrompts(String inText)
    {
        if (inText == null)
            return null;
            
        // Determine if there are any prompts in the string
        int theOffset = -1;
        String[] thePrompts = Prompt.getAllPromptStrings();
        for (String thePrompt : thePrompts)
        {
            // This only checks whether any prompt appears anywhere. The search stops at the first
            // prompt found.
            if (theOffset == -1)
                theOffset = inText.indexOf(thePrompt);
        }
        
        // Bail if there is nothing to do
        if (theOffset == -1)
            return inText;
            
        StringBuffer theBuffer = new StringBuffer(inText.length());
        // Strip the prompts out
        StringTokenizer theTokenizer = new StringTokenizer(inText, "\r\n");
        while (theTokenizer.hasMoreTokens())
        {
            String thePromptLine = theTokenizer.nextToken();
            // Remove the prompt if the line starts with one
            for (String thePrompt : thePrompts)
            {
                if (thePromptLine.startsWith(thePrompt))
                {
                    // At most one prompt is removed per line, so ">> >> x" becomes ">> x".
                    thePromptLine = thePromptLine.substring(thePrompt.length());
                    break;
                }
            }
            theBuffer.append(thePromptLine);
            // We lose newline info from the original string as well, but that's ok
            if (theTokenizer.hasMoreTokens() || inText.endsWith("\n")|| inText.endsWith("\r"))
                theBuffer.append("\n");
        }
        return theBuffer.toString();
    }

    /**
     * get the String of text representing this prompt.
     *
     * @return the String to be presented with this prompt
     */
    public String toString()
    {
        return fPromptStr;
    }

    public Icon toIcon()
    {
        return fIcon;
    }
}
