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
 * Reads and writes the command history file, history.m in the preference folder: one command a line,
 * oldest first, with the "%-- date --%" lines that start each session.
 */
public class CmdHistoryIO
{
    private CmdHistoryIO()
    {
    }

    public static File getCurrentSaveFile()
    {
        return new File(Prefs.getPropertyDirectory(), "history.m");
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

    /** Writes the history, keeping the newest commands when a limit is set. */
    public static void saveHistory()
    {
        String[] commands = CmdHistory.getInstance().getAllHistory();
        int keep = CmdHistoryPrefs.getNumCommandsToSave();
        int first = keep > 0 ? Math.max(0, commands.length - keep) : 0;
        File file = getCurrentSaveFile();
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
