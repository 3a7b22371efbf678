/*
 * Turns the state of one file set into a localized validation message, or returns null when no
 * problem is found. The checks run in a fixed order and the first match wins: a required single
 * file that is absent, an empty set that needs files, more files than allowed, then the first
 * listed file that does not exist on disk.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.FileSetInstance;

import java.io.File;
import java.text.MessageFormat;

public final class FileSetErrorUtils
{
    private FileSetErrorUtils() { }
    
    
    public static String getErrorMessage(FileSetInstance instance) {
        final FileSetDefinition def = instance.getDefinition();
       
        // Example: with min 1, max 1 and count 0 the single-missing message is chosen. With min 2,
        // max 5 and count 0 this test fails and the empty-set branch below answers.
        if (def.getMinCount() == 1 && def.getMaxCount() == 1 && instance.getCurrentCount() == 0) {
            return MessageFormat.format(BuiltInResources.getString("validation.fileset.single.missing"), //$NON-NLS-1$
                    def.getName());
        }
        else if (def.getMinCount() > 0 && instance.getCurrentCount() == 0) {
            return MessageFormat.format(BuiltInResources.getString("validation.fileset.empty"), //$NON-NLS-1$
                    def.getName());
        }
        else if (instance.getCurrentCount() > def.getMaxCount()) {
            return MessageFormat.format(BuiltInResources.getString("validation.fileset.toomany"), //$NON-NLS-1$
                    def.getName());
        }
        else {
            // Only the first missing file is reported. The two message keys take the set name and
            // file name in opposite argument order, so the key and its arguments must change
            // together.
            for (File f : instance.getFiles()) {
                if (!f.exists()) {
                    if (def.getMaxCount() == 1) {
                        return MessageFormat.format(BuiltInResources.getString("validation.fileset.nonexistent"), //$NON-NLS-1$
                            def.getName(), f.getName());
                    }
                    else {
                        return MessageFormat.format(BuiltInResources.getString("validation.fileset.nonexistent.inset"), //$NON-NLS-1$
                            f.getName(), def.getName());
                    }
                }
            }
            // A count above zero but below the minimum is not tested here, so it also yields null.
            return null;
        }
    }
}
