/*
 * Works out the worst lint severity and a status text for a file or a folder from cached lint
 * messages. For a folder it checks each direct child whose name ends in ".m", ignoring case, and
 * names the first child with the highest severity in the text. For a file it uses that file's own
 * messages. When no messages are found the severity stays -1 and the text is null.
 */
package com.mathworks.mde.projects;

import com.mathworks.util.Cache;
import com.mathworks.widgets.text.mcode.MLint;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Summary of M-Lint Information about a file or folder.
 */
class MLintSummary {
    private static ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.mde.projects.resources.RES_ProjectExplorer");

    /**
     * Set to -1 when no lint messages were found, otherwise the highest message severity.
     */
    private final int fSeverity;
    private final String fText;

    public MLintSummary(File file, Cache<File,List> lintCache) throws IOException {
        // Only the message with the worst severity is shown
        int severity = -1;

        // Which file has the worst severity
        // This is used for generating the message below
        File worstFile = null;

        // Only the folder's direct children are examined, and subfolders are not descended into.
        if (file.isDirectory()) {
            // Search all files within this directory
            File[] children = file.listFiles(new FileFilter() {
                        public boolean accept(File file) {
                            return file.toString().toUpperCase().endsWith(".M");
                        }});
            // listFiles returns null when the folder cannot be listed, and that case is treated as
            // an empty folder.
            if (children == null) {
                children = new File[0];
            }
            for (File child : children) {
                int childSeverity = getMLintSeverity(child, lintCache);
                // The strict comparison keeps the first child in listing order when several share
                // the worst severity.
                if (childSeverity > severity) {
                    severity = childSeverity;
                    worstFile = child;
                }
            }

            // Generate message text
            if (severity > -1 && worstFile != null) {
                // As with single files, a severity above 1 picks the errors message. The worst
                // file's name is inserted into the pattern, for example "errors found in" text
                // naming "load.m".
                fText = severity > 1
                                ? MessageFormat.format(sRes.getString("mlint.errorsFoundIn"), 
                                                       worstFile.getName())
                                : MessageFormat.format(sRes.getString("mlint.warningsFoundIn"), 
                                                       worstFile.getName());
            } else {
                fText = null;
            }
        } else {
            for(Object msgObj : lintCache.get(file)) {
                MLint.Message message = (MLint.Message)msgObj;
                severity = Math.max(message.getSeverity(), severity);
            }

            // Any message at all lifts the severity above -1, so a file with only low-severity
            // messages still gets the warnings text.
            if(severity > -1) {
                fText = severity > 1 ? sRes.getString("mlint.errorsFound") : sRes.getString("mlint.warningsFound");
            } else {
                fText = null;
            }
        }
        fSeverity = severity;
    }

    public int getSeverity() {
        return fSeverity;
    }

    public String getText() {
        return fText;
    }

    /**
     * Returns the highest severity among the file's cached messages, or -1 when the list is empty.
     */
    private static int getMLintSeverity(File file,
            Cache<File,List> cache) throws IOException {
        int severity = -1;
        for(Object msgObj : cache.get(file)) {
            MLint.Message message = (MLint.Message)msgObj;
            severity = Math.max(message.getSeverity(), severity);
        }
        return severity;
    }
}
