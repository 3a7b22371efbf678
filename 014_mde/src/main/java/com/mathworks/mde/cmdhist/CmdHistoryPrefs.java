/*
 * Reads and writes Command History settings as named Prefs keys. Each getter reads one key with a
 * fixed default, and the pop-up display settings also have a setter on the same key. Nothing is
 * cached, so each call returns what Prefs holds at that moment.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.services.Prefs;

/**
 * The Command History preferences: how many commands are kept when saving (the history is saved each
 * time that many have been added; -1 never saves), and whether adjacent duplicates and exit or quit
 * are kept; and how the history pop-up matches, filters and shows its commands.
 */
class CmdHistoryPrefs
{
    /**
     * The constructor is private because every member is static.
     */
    private CmdHistoryPrefs()
    {
    }

    /**
     * Defaults to 0. The savers in this package limit the history only when the value is positive,
     * so 0 or a negative count writes every command. For example, 120 commands are all written
     * with 0, while only the last 50 are written with 50.
     */
    static int getNumCommandsToSave()
    {
        return Prefs.getIntegerPref("CommandHistorySaveCount", 0);
    }

    /**
     * Duplicates are kept by default and exit or quit are dropped by default; neither setting has
     * a setter here.
     */
    static boolean getSaveDuplicates()
    {
        return Prefs.getBooleanPref("CommandHistorySaveDuplicates", true);
    }

    static boolean getSaveExitQuit()
    {
        return Prefs.getBooleanPref("CommandHistorySaveExitQuit", false);
    }

    static boolean getFilterMatches()
    {
        return Prefs.getBooleanPref("CommandHistoryFilterMatches", false);
    }

    /**
     * A setter writes the key its getter reads, so the pop-up's option toggles round-trip through
     * Prefs.
     */
    static void setFilterMatches(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryFilterMatches", value);
    }

    static boolean getMatchAnywhere()
    {
        return Prefs.getBooleanPref("CommandHistoryMatchAnywhere", false);
    }

    static void setMatchAnywhere(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryMatchAnywhere", value);
    }

    static boolean getMatchCase()
    {
        return Prefs.getBooleanPref("CommandHistoryMatchCase", false);
    }

    static void setMatchCase(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryMatchCase", value);
    }

    static boolean getShowExecutionTime()
    {
        return Prefs.getBooleanPref("CommandHistoryShowExecutionTime", false);
    }

    static void setShowExecutionTime(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryShowExecutionTime", value);
    }

    static boolean getShowExecutionTimeWhenDocked()
    {
        return Prefs.getBooleanPref("CommandHistoryShowExecutionTimeWhenDocked", false);
    }

    static void setShowExecutionTimeWhenDocked(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryShowExecutionTimeWhenDocked", value);
    }

    static boolean getShowMatchBarWhenDocked()
    {
        return Prefs.getBooleanPref("CommandHistoryShowMatchBarWhenDocked", false);
    }

    static void setShowMatchBarWhenDocked(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryShowMatchBarWhenDocked", value);
    }

    /**
     * Like the duplicates setting and the empty-history message, this defaults to true; the
     * remaining boolean keys default to false.
     */
    static boolean getShowMatchIndicatorBar()
    {
        return Prefs.getBooleanPref("CommandHistoryShowMatchIndicatorBar", true);
    }

    static void setShowMatchIndicatorBar(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryShowMatchIndicatorBar", value);
    }

    static boolean getShowMatchToolBar()
    {
        return Prefs.getBooleanPref("CommandHistoryShowMatchToolBar", false);
    }

    static void setShowMatchToolBar(boolean value)
    {
        Prefs.setBooleanPref("CommandHistoryShowMatchToolBar", value);
    }

    static boolean getShowMessageWhenEmpty()
    {
        return Prefs.getBooleanPref("CommandHistoryShowMessageWhenEmpty", true);
    }
}
