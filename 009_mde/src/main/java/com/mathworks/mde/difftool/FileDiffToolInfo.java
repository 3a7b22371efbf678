package com.mathworks.mde.difftool;

import java.awt.Component;
import java.io.File;

/**
 * What a window tells the diff tool about the file it shows or has selected.
 */
public interface FileDiffToolInfo {
    /** The file to compare, or null. */
    File getFile();

    /** The file's autosave copy when one exists on disk, else null. */
    File getAutoSaveFile();

    /** The component that comparison dialogs are placed over. */
    Component getComponentForDialog();

    /** True when exactly one file is selected or shown. */
    boolean isSingleFileActive();

    /** Runs a comparison as the window needs it run. */
    void executeDiffRunnable(Runnable runnable);

    /** True when the file has unsaved changes in the window. */
    boolean isDirty();

    /** True when the file is an editor buffer rather than a file on disk. */
    boolean isBuffer();
}
