package com.mathworks.mde.difftool;

import java.awt.Component;
import java.io.File;

/**
 * What a window tells the diff tool about the files it has selected.
 */
public interface SelectedFilesDiffToolInfo {
    /** The selected files, or null. */
    File[] getFiles();

    Component getComponentForDialog();

    void executeDiffRunnable(Runnable runnable);
}
