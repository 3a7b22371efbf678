package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.opc.OPCReader;
import com.mathworks.comparisons.opc.Part;
import com.mathworks.comparisons.opc.PartBuilder;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.services.mlx.OpcPart;
import com.mathworks.services.mlx.OpcRelationship;
import com.mathworks.services.mlx.OpcUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.Validate;

/**
 * API that corresponds to the opc MLX Reader plugin and contains additional helper methods.
 */
public class MLXFileReader implements OPCReader {
    private final File mlxFile;
    /**
     * Filled only by processFile, so a reader built with the constructor alone has no parts.
     */
    private final Collection<Part> parts = new ArrayList<>();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    /**
     * Utility method to return only the relationships of the document part.
     *
     * @param file mlx file
     * @return collection of relationships of the opc document part in the input file or empty
     */
    @SuppressWarnings("unchecked")
    public static Collection<OpcRelationship> getDocumentRelationships(File file) throws IOException {
        final Collection<OpcRelationship> relationships = new ArrayList<>();
        // Reads the file again on every call. Returns only the relationships of the part named by
        // the document part URI, or an empty collection if there is no such part.
        for (final OpcPart opcPart : (List<OpcPart>) (List) doRead(file).getParts()) {
            if (opcPart.getPartName().equals(OpcUtils.getDocumentPartUri())) {
                for (final Object opcRelationship : opcPart.getRelationships()) {
                    relationships.add((OpcRelationship) opcRelationship);
                }
            }
        }
        return relationships;
    }

    public MLXFileReader(File mlxFile) {
        // Validate.notNull throws IllegalArgumentException for a null file.
        Validate.notNull(mlxFile);
        this.mlxFile = mlxFile;
    }

    /**
     * Returns a copy of the parts read from the given mlx file.
     */
    @Override
    public Collection<Part> getParts() {
        return new ArrayList<>(parts);
    }

    public static class Factory implements OPCReader.Factory {

        public Factory() {
        }

        /**
         * Creates a reader that opens and processes the given MLX file.
         */
        @Override
        public OPCReader create(File mlxFile) throws IOException {
            final MLXFileReader mlxReader = new MLXFileReader(mlxFile);
            // Parts are read here, so a reader from this factory is already populated, and read
            // errors come out of create as IOException.
            mlxReader.processFile();
            return mlxReader;
        }
    }

    private void processFile() throws IOException {
        // Clearing first stops a repeated call from duplicating parts.
        clearParts();
        readParts();
    }

    private void clearParts() {
        parts.clear();
    }

    @SuppressWarnings("unchecked")
    private void readParts() throws IOException {
        for (final OpcPart opcPart : (List<OpcPart>) (List) doRead(mlxFile).getParts()) {
            final PartBuilder partBuilder = new PartBuilder();
            // Every part is top level, and its part name serves as both ID and path.
            partBuilder.setParent("");
            partBuilder.setID(opcPart.getPartName());
            partBuilder.setPath(opcPart.getPartName());
            parts.add(partBuilder.build());
        }
    }

    private static OpcPackage doRead(File file) throws IOException {
        OpcPackage opcPackage = null;
        // Any exception from reading, runtime ones included, becomes an IOException. Its message
        // names the absolute path, and its cause is the original exception.
        try {
            opcPackage = MlxFileUtils.read(file);
        } catch (final Exception exception) {
            final String message = MessageFormat.format(BUNDLE.getString("error.loading"), file.getAbsolutePath()); 
            throw new IOException(message, exception);
        }
        return opcPackage;
    }
}
