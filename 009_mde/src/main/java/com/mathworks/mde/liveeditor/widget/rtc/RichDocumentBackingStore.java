/*
 * Loads and saves a rich document as an mlx package on disk. The two factory methods build an
 * instance with or without a file, and the constructor records the mlx extension before passing
 * the file to doSetFile. Reading hands the file to MlxFileUtils.read. Writing first asks the save
 * interceptor, then fetches the document content on a separate daemon thread and rebuilds it into
 * an OpcPackage. It checks that package's MATLAB code is supported before writing.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.services.mlx.OpcPart;
import com.mathworks.services.mlx.OpcRelationship;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/*
 * Backing store for a rich document
 * Handles decoding an mlx and delegation to the document to set its components
 */
public class RichDocumentBackingStore extends AbstractDocumentBackingStore {

    //------------------------------
    //          Constants
    //------------------------------
    private static final String PARTS = "parts";
    private static final String RELATIONSHIPS = "relationships";
    private static final String MLX_EXTENSION = "mlx";

    /*
     * Returns a RichDocumentBackingStore instance without a backing file
     */
    public static RichDocumentBackingStore createWithNoBackingFile() {
        // A null file means the store has no backing file on disk.
        return new RichDocumentBackingStore(null);
    }

    /*
     * Returns a RichDocumentBackingStore instance with a backing mlx file on disk
     */
    public static RichDocumentBackingStore createWithExistentBackingFile(File file) {
        return new RichDocumentBackingStore(file);
    }

    private RichDocumentBackingStore(File file) {
        fSupportedFileExtension = MLX_EXTENSION;

        doSetFile(file);
    }

    @Override
    protected OpcPackage getOpcPackageForFile(File file) {
        return MlxFileUtils.read(file);
    }

    @Override
    protected boolean writeToFile(RichDocument richDocument,
                                  File file,
                                  boolean newFile,
                                  AbstractFileBackingStore.DialogInfoUserInteractionModel model) throws IOException {
        // When the interceptor returns false, nothing is written and false is returned.
        boolean status = fSaveInterceptor.saveAboutToHappen(file, model);
        if (status) {
            final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("richDocument");
            // future.get below blocks the caller until the content arrives; the map holds arrays
            // of maps under the "parts" and "relationships" keys.
            Future<Object> future = executor.submit(createGetContentCallable(richDocument, MLX_EXTENSION));
            try {
                Map<String, Object> mlxFileMap = (Map<String, Object>) future.get();
                ArrayList<OpcPart> parts = OpcPart.createWithMapArray((Map<String, Object>[])mlxFileMap.get(PARTS));
                ArrayList<OpcRelationship> relationships = OpcRelationship.createWithMapArray((Map<String, Object>[])mlxFileMap.get(RELATIONSHIPS));
                final OpcPackage opcPackage = new OpcPackage(parts, relationships);
                // The support check runs before the write, so unsupported content never reaches
                // the file.
                LiveCodeUtils.checkIfContentSupported(OpcUtils.getMATLABCode(opcPackage));
                MlxFileUtils.write(file, opcPackage);
            } catch (InterruptedException | ExecutionException | ParserConfigurationException |
                    BadLocationException | SAXException | XPathExpressionException e) {
                // These checked failures are wrapped so that callers only have to handle
                // IOException.
                throw new IOException(e);
            } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
                showSaveErrorDialog(e.getMFileType(), model);
                // Unsupported content ends in an error dialog and a false result rather than an
                // exception, leaving the file unwritten.
                return false;
            } finally {
               // Shutting down in finally lets the daemon thread end whether the save succeeded or
               // failed.
               executor.shutdown();
            }
        }

        return status;
    }
}
