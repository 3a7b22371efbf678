package com.mathworks.mde.deploytool.model;

import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;

/**
 * How a file of a file set goes into a package: the file itself, or a link to the file where it
 * lies, which a generated reference stands for while the package is made.
 */
public enum FileReferenceMode {
    DIRECT("referencemode.direct.option", "referencemode.direct.label"),
    LINK("referencemode.link.option", "referencemode.link.label");

    private final String fOptionKey;
    private final String fLabelKey;

    FileReferenceMode(String optionKey, String labelKey) {
        fOptionKey = optionKey;
        fLabelKey = labelKey;
    }

    /**
     * The text that offers this mode for a special file of the given name at the given location.
     */
    public String getOptionText(String fileName, File location) {
        return MessageFormat.format(BuiltInResources.getString(fOptionKey), fileName, location);
    }

    /**
     * How a file in this mode is shown in its file set.
     */
    public String getFileLabel(File file) {
        return MessageFormat.format(BuiltInResources.getString(fLabelKey), file.getName());
    }

    /**
     * The name of what the package holds for the file.
     */
    public String getReferenceFileName(File file) {
        return file.getName();
    }

    /**
     * Links are made only where the file system has symbolic links.
     */
    public boolean isSupportedOnCurrentPlatform() {
        return this == DIRECT || !PlatformInfo.isWindows();
    }

    /**
     * Whether the package still finds the file at that location on another machine: a link does
     * only when the location lies in the MATLAB installation.
     */
    public boolean isLocationPortable(File location) {
        return this == DIRECT || ProjectManager.fileToRelativeLocation(location).startsWith("${MATLAB_ROOT}");
    }

    /**
     * This mode when it is one of the given ones, else the file itself when that is, else the
     * first of them.
     */
    public FileReferenceMode getNearestPlatformCounterpart(List<FileReferenceMode> supportedModes) {
        if (supportedModes.contains(this) || supportedModes.isEmpty()) {
            return this;
        }
        return supportedModes.contains(DIRECT) ? DIRECT : supportedModes.get(0);
    }

    /**
     * Makes what stands for the file in the folder and returns it.
     */
    public File generateReference(File file, File folder) throws IOException {
        final File reference = new File(folder, getReferenceFileName(file));
        if (this == DIRECT) {
            Files.copy(file.toPath(), reference.toPath());
        } else {
            Files.createSymbolicLink(reference.toPath(), file.getAbsoluteFile().toPath());
        }
        return reference;
    }
}
