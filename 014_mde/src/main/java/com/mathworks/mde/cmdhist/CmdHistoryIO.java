package com.mathworks.mde.cmdhist;

import com.mathworks.services.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the command history file, history.m in the preference folder (or the file a project
 * keeps its history in): one command a line, oldest first, with the "%-- date --%" lines that start each
 * session.
 */
public class CmdHistoryIO
{
    private CmdHistoryIO()
    {
    }

    /** The file the history is saved in while another has not been set (a project keeps its own). */
    public static File getMainHistoryFile()
    {
        return new File(Prefs.getPropertyDirectory(), "history.m");
    }

    private static File sCurrentSaveFile;
    private static boolean sCurrentSaveFileSet;

    /** The file the history is saved in; null while it is not saved. */
    public static File getCurrentSaveFile()
    {
        return sCurrentSaveFileSet ? sCurrentSaveFile : getMainHistoryFile();
    }

    public static void setCurrentSaveFile(File file)
    {
        sCurrentSaveFile = file;
        sCurrentSaveFileSet = true;
    }

    /** Adds the file's commands to the history (a missing file adds none), then the line that starts this session. */
    static void loadHistory(File file)
    {
        if (!file.isFile())
        {
            addStartingTagLine();
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                if (!line.trim().isEmpty())
                {
                    CmdHistory.getInstance().add(line, false);
                }
            }
        }
        catch (IOException e)
        {
            System.err.println("Cannot read the command history " + file + ": " + e.getMessage());
        }
        addStartingTagLine();
    }

    /** Writes the history to its current save file, if it has one. */
    public static void saveHistory()
    {
        if (getCurrentSaveFile() != null)
        {
            saveHistory(getCurrentSaveFile());
        }
    }

    /** Writes the history, keeping the newest commands when a limit is set. */
    public static void saveHistory(File file)
    {
        String[] commands = CmdHistory.getInstance().getAllHistory();
        int keep = CmdHistoryPrefs.getNumCommandsToSave();
        int first = keep > 0 ? Math.max(0, commands.length - keep) : 0;
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)))
        {
            for (int i = first; i < commands.length; i++)
            {
                out.println(commands[i]);
            }
        }
        catch (IOException e)
        {
            System.err.println("Cannot write the command history " + file + ": " + e.getMessage());
        }
    }

    /** Adds the line that starts a session, "%-- date time --%", to the history. */
    static void addStartingTagLine()
    {
        String stamp = new java.text.SimpleDateFormat("M/d/yy h:mm a").format(new java.util.Date());
        CmdHistory.getInstance().add("%-- " + stamp + " --%", false);
    }
}
