package com.mathworks.mde.deploytool.model;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * A GeneratedReferenceSet is a representation of all of the generated file references across a Configuration.
 */
public final class GeneratedReferenceSet
{
    private final File fFolder;

    /**
     * Maps file set key to input file to generated reference. DIRECT files have no entry.
     */
    private final Map<String, Map<File, File>> fReferenceFiles = new HashMap<String, Map<File, File>>();

    public GeneratedReferenceSet(Configuration configuration) throws IOException
    {
        // Make a working directory for all files.
        fFolder = File.createTempFile("deploytool_generated_references", "");
        fFolder.delete();
        fFolder.mkdirs();

        for (FileSetDefinition definition : configuration.getTarget().getFileSets()) {
            final Map<File, File> referenceFiles = new HashMap<File, File>();
            fReferenceFiles.put(definition.getKey(), referenceFiles);

            FileSetInstance fileSet = configuration.getFileSet(definition.getKey());
            // Files in non-DIRECT mode get a reference generated inside fFolder. The folder lives
            // until dispose is called.
            for (File file : fileSet.getFiles()) {
                // Guard against duplicate files
                if (!referenceFiles.containsKey(file)) {
                    FileReferenceMode referenceMode = fileSet.getReferenceMode(file);
                    if (referenceMode != FileReferenceMode.DIRECT) {
                        referenceFiles.put(file, referenceMode.generateReference(file, fFolder));
                    }
                }
            }
        }
    }

    public File getReferenceFile(FileSetInstance fileSet, File input)
    {
        return getReferenceFile(fileSet.getDefinition(), input);
    }

    public File getReferenceFile(final FileSetDefinition fileSetDef, File input)
    {
        Map<File, File> referenceFiles = fReferenceFiles.get(fileSetDef.getKey());
        // An unknown file set key or input file leaves the input unchanged.
        if (referenceFiles == null) {
            // fileSetDef not found in map, so return input file.
            return input;
        } else {
            // Return the generated reference for input, or input itself if there is none.
            File outputFile = referenceFiles.get(input);
            return (outputFile == null) ? input : outputFile;
        }
    }

    public void dispose() throws IOException
    {
        // Deletes the folder and every generated reference inside it, and throws IOException if
        // that fails.
        FileUtils.forceDelete(fFolder);
    }
}
