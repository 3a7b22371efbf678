package com.mathworks.mde.deploytool.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A named choice of files for the file choosers of a file set: the files that its allow rules take
 * and its deny rules do not, and folders, which can be opened and, if it allows them, chosen.
 */
public final class FileSetFilter extends FileFilter {
    private final String fName;
    private final List<FileSetRule> fRules = new ArrayList<FileSetRule>();
    private boolean fAllowDirectories;

    public FileSetFilter(String name) {
        fName = name;
    }

    public void addRule(FileSetRule rule) {
        fRules.add(rule);
    }

    public void setAllowDirectories(boolean allowDirectories) {
        fAllowDirectories = allowDirectories;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || FileSetDefinition.allowedByRules(fRules, file);
    }

    @Override
    public String getDescription() {
        return fName;
    }
}
