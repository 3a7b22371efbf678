package com.mathworks.toolbox.matlab.guide;

import com.mathworks.services.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout files opened most recently, newest first, kept in the preferences under
 * LayoutMRUFile1 to LayoutMRUFile4.
 */
public class LayoutMRUFiles {
    private static final int SIZE = 4;
    private static final String KEY = "LayoutMRUFile";

    private static List<String> load() {
        List<String> files = new ArrayList<String>();
        for (int i = 1; i <= SIZE; i++) {
            String file = Prefs.getStringPref(KEY + i, "");
            if (file.length() > 0) {
                files.add(file);
            }
        }
        return files;
    }

    private static void store(List<String> files) {
        for (int i = 1; i <= SIZE; i++) {
            Prefs.setStringPref(KEY + i, i <= files.size() ? files.get(i - 1) : "");
        }
    }

    /** The file at the given place in the list, counted from 1; null past its end. */
    public static synchronized String getItem(int index) {
        List<String> files = load();
        return index >= 1 && index <= files.size() ? files.get(index - 1) : null;
    }

    /** Puts the file at the top of the list. */
    static synchronized void addItem(String file) {
        List<String> files = load();
        files.remove(file);
        files.add(0, file);
        store(files.subList(0, Math.min(SIZE, files.size())));
    }

    static synchronized void removeItem(String file) {
        List<String> files = load();
        if (files.remove(file)) {
            store(files);
        }
    }
}
