package com.mathworks.mde.cmdhist;

import com.mathworks.services.Prefs;

/**
 * The Command History preferences: how many commands are kept when saving (the history is saved each
 * time that many have been added; -1 never saves), and whether adjacent duplicates and exit or quit
 * are kept.
 */
class CmdHistoryPrefs
{
    private CmdHistoryPrefs()
    {
    }

    static int getNumCommandsToSave()
    {
        return Prefs.getIntegerPref("CommandHistorySaveCount", 0);
    }

    static boolean getSaveDuplicates()
    {
        return Prefs.getBooleanPref("CommandHistorySaveDuplicates", true);
    }

    static boolean getSaveExitQuit()
    {
        return Prefs.getBooleanPref("CommandHistorySaveExitQuit", false);
    }
}
