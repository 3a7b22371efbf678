package com.mathworks.mde.difftool;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.StringUtils;

import java.io.File;

/**
 * Asks the engine to compare two files with its visdiff command.
 */
final class DiffCommand {
    private DiffCommand() {
    }

    static void compare(File first, File second) {
        new Matlab().evalConsoleOutput("visdiff('" + StringUtils.quoteSingleQuotes(first.getAbsolutePath()) + "', '"
                + StringUtils.quoteSingleQuotes(second.getAbsolutePath()) + "')", null);
    }
}
