package com.mathworks.mde.cmdwin;

import java.util.StringTokenizer;

import javax.swing.Icon;

/**
 * Represents the type of prompt that should appear in the Command Window.
 * Currently there are a discrete number of prompt types; these types are represented
 * by constants, e.g.: DEFAULT_PROMPT, as opposed to being non-finite instances.  A
 * prompt consists of a string and an optional icon.
 */
public class Prompt {

    static final Prompt DEFAULT_PROMPT      = new Prompt(">> ", null);
    static final Prompt KEYBOARD_PROMPT     = new Prompt("K>> ", null);
    static final Prompt EDU_PROMPT          = new Prompt("EDU>> ", null);
    static final Prompt NULL_PROMPT         = new Prompt(null);
    /**
     * Behaves like a plain newline.
     */
    static final Prompt TYPEAHEAD_PROMPT    = new Prompt("\n");  // same as newline
    
    
    private final String    fPromptStr;
    private final Icon      fIcon;
    
    /**
     * Constructor
     */
    private Prompt(String promptStr) {
        this(promptStr, null);
    }
        
    /**
     * Constructor
     */
    private Prompt(String promptStr, Icon icon) {
        //  Instance is useless if no icon and no string.  Use an empty string then,
        //  and a blank string for an icon-only prompt.
        if(promptStr == null && icon == null) {
            // No string and no icon gives "" (length 0). An icon-only prompt gets three spaces
            // (length 3).
            promptStr = new String();
        } else if(promptStr == null) {
            promptStr = new String("   ");
        }
        
        fPromptStr = promptStr;
        fIcon = icon;
    }
    
    /**
     * Returns the string representation of this prompt.
     */
    public String toString() {
        return fPromptStr;
    }
    
    /**
     * Get this prompt iconically
     */
    public Icon toIcon() {
        return fIcon;
    }
    
    /**
     * Length of this Prompt.
     */
    public int length() {
        return fPromptStr.length();
    }
    
    /**
     * @return all acceptable prompt formats for basic prompt types.
     */
    public static String[] getAllPromptStrings()
    {
        // stripPrompts uses this list. At most one of these prompts is removed from each line.
        return new String[] { Prompt.DEFAULT_PROMPT.toString(),
                                Prompt.KEYBOARD_PROMPT.toString(),
                                Prompt.EDU_PROMPT.toString() };
    }
    
    /**
     * Get the normal base prompt (which may or may not be EDU prompt)
     * 
     * @param educational if EDU is turned on or off
     * @return the correct base prompt
     */
    public static Prompt getBasePrompt(boolean educational) {
        return (educational) ? EDU_PROMPT : DEFAULT_PROMPT;
    }
    
    /**
     * Strips prompts from arbitrary text that was copied from the command window
     * 
     * Prompts are stripped from the start of every line where they are found.
     * @param text Text that left prompts to be identified and removed.
     * @return text with prompts stripped
     */
    public static String stripPrompts(String text) {
        String[] allPromptStrings = Prompt.getAllPromptStrings();
        
        // one line or many lines may be given
        
        String result = "";
        // Both delimiters are used, so empty lines are dropped and "\r\n" counts as one break.
        // Example: "a\r\n\r\nb" gives "a\nb".
        StringTokenizer lines = new StringTokenizer(text, "\n\r");
        String line = "";
        boolean hadLinebreak = false;
        
        //  the presence of line breaks in the text influences
        //  our parsing and result
        if(text.indexOf("\n") != -1 || text.indexOf("\r") != -1) {
            hadLinebreak = true;
        }
        
        while(lines.hasMoreElements()) {
            line = lines.nextToken();
            // strip the prompt, if found
            promptloop:
            for(int i=0; i<allPromptStrings.length; i++) {
                if(line.startsWith(allPromptStrings[i])) {
                    // Matches only at the very start of a line, so leading whitespace keeps the
                    // prompt.
                    line = line.substring(allPromptStrings[i].length());
                    break promptloop; // premature termination of promptloop
                }
            }
            result += line;
            
            // append a newline if needed
            if(hadLinebreak && (lines.hasMoreElements() || text.endsWith("\n") || text.endsWith("\r"))) {
                result += "\n";
            }
        }
        return result;
    }
}
