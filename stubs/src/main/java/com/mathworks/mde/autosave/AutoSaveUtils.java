// Stand-in for the desktop's autosave helpers: the editor keeps the autosave copy of a file beside
// it under the same base name with the extension .asv.
package com.mathworks.mde.autosave;

import java.io.File;

public final class AutoSaveUtils {
    private AutoSaveUtils() {
    }

    /** Whether the name is that of an autosave file. */
    public static boolean isAutoSaveFilename(String name) {
        return name.toLowerCase().endsWith(".asv");
    }

    /** The autosave file of the named file in the folder (null when there is no name). */
    public static File translateToAutoSaveFile(String name, String folder) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return new File(folder, (dot > 0 ? name.substring(0, dot) : name) + ".asv");
    }
}
