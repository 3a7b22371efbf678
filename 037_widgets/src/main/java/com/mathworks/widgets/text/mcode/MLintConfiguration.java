package com.mathworks.widgets.text.mcode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of code analyzer settings, kept in a file, with the message tags left out of the analysis.
 */
public final class MLintConfiguration {
    private final File fFile;
    private final Set<String> fDisabled = new HashSet<String>();

    public MLintConfiguration(File file) {
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }

    /** A configuration of the same file that leaves out the same messages, to be changed on its own. */
    public MLintConfiguration copy() {
        MLintConfiguration copy = new MLintConfiguration(fFile);
        copy.fDisabled.addAll(fDisabled);
        return copy;
    }

    /** Leaves the messages of the tag out of the analysis, or takes them in again. */
    public void disableMessage(String tag, boolean disable) {
        if (disable) {
            fDisabled.add(tag);
        } else {
            fDisabled.remove(tag);
        }
    }

    boolean isMessageDisabled(String tag) {
        return fDisabled.contains(tag);
    }
}
