package com.mathworks.mde.editor;

import com.mathworks.services.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

/**
 * The editor's most recently used files, kept in the preferences EditorMRUFile1, EditorMRUFile2, ...
 * (newest first, at most EditorMRUSize of them). A File menu lists them; choosing one opens it.
 */
public class EditorMRUFiles
{
    private static final String KEY = "EditorMRUFile";

    private EditorMRUFiles()
    {
    }

    private static int getSize()
    {
        return Prefs.getIntegerPref("EditorMRUSize", 4);
    }

    /** The recent files, newest first. */
    private static List<String> getFiles()
    {
        List<String> files = new ArrayList<String>();
        for (int i = 1; i <= getSize(); i++)
        {
            String name = Prefs.getStringPref(KEY + i, "");
            if (!name.isEmpty())
            {
                files.add(name);
            }
        }
        return files;
    }

    /** How many recent files there are. */
    public static int getNum()
    {
        return getFiles().size();
    }

    /** Puts the file first in the list (once), dropping the oldest beyond the size. */
    public static void addItem(String fileName)
    {
        List<String> files = getFiles();
        files.remove(fileName);
        files.add(0, fileName);
        for (int i = 1; i <= getSize(); i++)
        {
            Prefs.setStringPref(KEY + i, i <= files.size() ? files.get(i - 1) : "");
        }
    }

    /** Adds one numbered item per recent file to the menu. */
    public static void addToMenu(JMenu menu)
    {
        int n = 1;
        for (final String fileName : getFiles())
        {
            menu.add(new MRUFileAction(fileName, n++ + " " + new File(fileName).getName()));
        }
    }
}
