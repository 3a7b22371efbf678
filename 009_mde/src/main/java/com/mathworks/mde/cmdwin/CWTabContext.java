package com.mathworks.mde.cmdwin;

/**
 * This class deals with static data that the ML is
 * giving us when the user indicates that they want
 * a tab completion.
 */

public class CWTabContext
{
    /**
     * Static state written through the public setters and read by CWTabAction through the
     * package-private getters. It is shared by every caller and not synchronized.
     */
    static String[] sMatch_list = null;
    /**
     * CWTabAction reads -1 as the no-completion message, 0 as no match, 1 as a single match and
     * more as a list. It is 0 until first set.
     */
    static int      sNum_matches;
    static int      sLast_status;
    static int      sOffset;

    static String   sFound = null;

    private CWTabContext() {};

    /**
     * @param aMatchList string array having all the potential filenames
     * that the user could be trying to match.
     */
    public static void setMatchList(String[] aMatchList)
    {
        sMatch_list = aMatchList;
    }

    /**
     * @param aNum_matches Number of matches from the potential
     * matches List that the user could be trying to match.
     */
    public static void setNumberOfMatches(int aNum_matches)
    {
        sNum_matches = aNum_matches;
    }

    /**
     * @param aLast_status status of the last tab completion
     */

    public static void setStatus(int aLast_status)
    {
        sLast_status = aLast_status;
    }

    /**
     * @param aWord completion text found for the context
     */

    public static void setFoundCompletion(String aWord)
    {
        sFound = aWord;
    }

    /**
     * @param aOffset completion offset
     */

    public static void setCompletionOffset(int aOffset)
    {
        sOffset = aOffset;
    }

    /**
     * Used internally for know the original completion list.
     * @return String[] matches
     */

    static String[] getMatchList()
    {
        return sMatch_list;
    }

    /**
     * Used internally for know the original number of completions.
     * @return number of possible matches for a context
     */
     static int getNumMatches()
    {
        return sNum_matches;
    }

    /**
     * Used internally for know status information
     * @return what happened with the tab completion
     */

    static int getStatus()
    {
        return sLast_status;
    }

    /**
     * Used internally to know what string if any
     * to add to the command window as potential
     * completions.
     * @return possible match for the context
     */

    static String getFoundString()
    {
        return sFound;
    }
}
