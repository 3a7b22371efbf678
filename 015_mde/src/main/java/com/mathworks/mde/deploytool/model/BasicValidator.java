/*
 * Builds error-level validation messages for a deployment configuration by walking the file sets
 * defined by its target, selecting them by packaging mode and asking getErrorMessage for at most
 * one problem per selected set. Sets with no problem add nothing, so an empty list means the
 * configuration passed.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.ConfigurationValidator;
import com.mathworks.matlab.api.deploytool.ReadableConfiguration;
import com.mathworks.matlab.api.deploytool.Severity;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mde.deploytool.BuiltInResources;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal class which checks that file sets hold an allowed number of files and that their
 * files exist on the disk.
 */
final class BasicValidator implements ConfigurationValidator {
    /**
     * Chooses which file sets validate examines: true selects only the package set, false selects
     * every other set.
     */
    private final boolean fForPackaging;

    BasicValidator(final boolean forPackaging) {
        fForPackaging = forPackaging;
    }

    @Override
    public List<ValidationMessage> validate(final ReadableConfiguration config) {
        final List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        // The configuration is cast to Configuration, so any other ReadableConfiguration
        // implementation fails here with a ClassCastException.
        for (final FileSetDefinition def : ((Configuration) config).getTarget().getFileSets()) {
            // When packaging, only the package file set is checked; otherwise all others are.
            if (fForPackaging ^ !def.getKey().equals("fileset.package")) {
                final String message = getErrorMessage(((Configuration) config).getFileSet(def.getKey()));
                if (message != null) {
                    messages.add(new ValidationMessage(Severity.ERROR, message));
                }
            }
        }
        return messages;
    }

    private static String getErrorMessage(final FileSetInstance inst) {
        final FileSetDefinition def = inst.getDefinition();
        // Null stands for no problem and makes validate skip the set.
        String result = null;

        // The single-file rule is tested before the general empty rule, so a set with min 1 and
        // max 1 and no files gets the single-missing message rather than the empty one.
        if (def.getMinCount() == 1 && def.getMaxCount() == 1 && inst.getCurrentCount() == 0) {
            result = MessageFormat.format(BuiltInResources.getString("validation.fileset.single.missing"), def.getName());
        } else if (def.getMinCount() > 0 && inst.getCurrentCount() == 0) {
            result = MessageFormat.format(BuiltInResources.getString("validation.fileset.empty"), def.getName());
        } else if (inst.getCurrentCount() > def.getMaxCount()) {
            result = MessageFormat.format(BuiltInResources.getString("validation.fileset.toomany"), def.getName());
        } else {
            // Reached only after the count checks pass; the loop stops at the first missing file,
            // so at most one file is reported per set.
            for (final File file : inst.getFiles()) {
                if (!file.exists()) {
                    // The two messages take the set name and the file name in opposite argument
                    // order.
                    if (def.getMaxCount() == 1) {
                        result = MessageFormat.format(BuiltInResources.getString("validation.fileset.nonexistent"), def.getName(), file.getName());
                    } else {
                        result = MessageFormat.format(BuiltInResources.getString("validation.fileset.nonexistent.inset"), file.getName(), def.getName());
                    }
                    break;
                }
            }
        }
        return result;
    }
}
