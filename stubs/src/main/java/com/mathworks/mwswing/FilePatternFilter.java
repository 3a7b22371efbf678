// Stand-in for the maker's Swing extension FilePatternFilter: a file chooser filter given by a
// description and wildcard patterns of file names; folders always pass, so they can be opened.
package com.mathworks.mwswing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class FilePatternFilter extends FileFilter {
    public abstract String[] getPatterns();

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        for (String pattern : getPatterns()) {
            String regex = pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*");
            if (file.getName().toLowerCase().matches(regex.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
