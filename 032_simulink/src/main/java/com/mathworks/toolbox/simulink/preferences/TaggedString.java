package com.mathworks.toolbox.simulink.preferences;

/**
 * Class used for doing special replacements on strings, specifically so tagged values can be replaced.
 */
public class TaggedString {
    private String fString = null;
    /**
     * Tags match case-insensitively unless the two-argument constructor says otherwise.
     */
    private boolean fCaseInsensitive = true;
    
    /**
     * TaggedString constructor for valueed strings
     * @param str initial string value for this tagged string
     */
    public TaggedString(String str){
        if(str == null)
            fString = null;
        else
            fString = new String(str);
    }
    
    /**
     * TaggedString constructor for valueed strings
     * @param str initial string value for this tagged string
     * @param caseInsensitive specifies whether or not this string is case insensitive
     * from the tag point of view
     */
    public TaggedString(String str, boolean caseInsensitive){
        if(str == null)
            fString = null;
        else
            fString = new String(str);
        fCaseInsensitive = caseInsensitive;
    }
    
    
    /**
     * Returns the string this object was created with
     * @return  the Tagged String
     */
    public String toString(){
        return fString;
    }

    /**
     * Finds the tag and replaces it with the replacement string, if a tag is
     * found.
     *
     * @param tag the string to find
     * @param replacement the string to be replaced
     * @return returns a copy of the string with all tags replaced, or <code>null</code> if the string is null.
     */
    public String replaceTag(String tag, String replacement){
        //check for a null string
        if(fString == null)
            return null;
        
        //duplicate string, don't modify
        String str = new String(fString);
        
        // Example: "x=%<STRING>;" with tag "%<string>" and "abc" gives "x=abc;". Only the search
        // copy is lowercased, so the original case of the text survives.
        int tagIndex = -1;
        String buffer;
        if(fCaseInsensitive){
            // don't want to lowercase the entire string we are replacing in 
            // b/c it might disturb what we are looking for later.    
            buffer = str.toLowerCase();                 
            tag = tag.toLowerCase();
        }
        else{
            buffer = str;
        }

        // Searches from the end. Every splice made to str is also made to buffer, so each index
        // found in buffer stays valid for str.
        for(
            tagIndex = buffer.length();
            (tagIndex = buffer.lastIndexOf(tag, tagIndex - tag.length())) != -1;
            buffer = buffer.substring(0,tagIndex) + replacement + buffer.substring(tagIndex+tag.length(), buffer.length())
        )
        {
            str = str.substring(0,tagIndex) + replacement + str.substring(tagIndex+tag.length(), str.length());
        }

        return str;
    }

    /**
     * Finds the tag and replaces it with the replacement value if a tag is found
     *
     * @param tag string to find
     * @param value value to be replaced (using Integer.toString)
     * @return returns a copy of the string with all tags replaced, or NULL if the string is null
     */
    public String replaceTag(String tag, int value){
        return replaceTag(tag, Integer.toString(value));
    }
    
    /**
     * Finds the tag and replaces it with the replacement value if a tag is found
     *
     * @param tag string to find
     * @param value value to be replaced (using Double.toString)
     * @return returns a copy of the string with all tags replaced, or NULL if the string is null
     */
    public String replaceTag(String tag, double value){
        return replaceTag(tag, Double.toString(value));
    }
    
}
