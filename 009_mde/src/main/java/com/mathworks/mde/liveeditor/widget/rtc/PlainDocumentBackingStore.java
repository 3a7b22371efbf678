/*
 * Saves a rich document as plain .m text and loads .m files by converting them to a rich-script
 * package. A save first asks the save interceptor whether to go ahead. If it may, the document's m
 * content is fetched on a separate daemon thread and written to the file. An unsupported m-file
 * type shows a dialog, and other non-I/O failures are logged; both make the save report false.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.mde.liveeditor.widget.rtc.export.FileUtils;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class PlainDocumentBackingStore extends AbstractDocumentBackingStore {
    private static final String M_EXTENSION = "m";

    /**
     * A new instance of this class with no associated file.
     */
    public static PlainDocumentBackingStore createWithNoBackingFile() {
        return new PlainDocumentBackingStore(null);
    }

    /**
     * A new instance of this class will be set with the contents of the given file, and associated
     * with that file.
     */
    public static PlainDocumentBackingStore createWithExistentBackingFile(
            File file) {
        return new PlainDocumentBackingStore(file);
    }

    private PlainDocumentBackingStore(File file) {
        fSupportedFileExtension = M_EXTENSION;
        doSetFile(file);
    }

    @Override
    protected OpcPackage getOpcPackageForFile(File file) {
        try {
            // Any conversion failure is printed and turned into a null package rather than thrown
            // to the caller.
            return PublishParser.convertMToRichScript(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean writeToFile(RichDocument document, File file, boolean isSaveAs,
                                  AbstractFileBackingStore.DialogInfoUserInteractionModel dialogShowingModel) throws IOException {
        boolean shouldProceedToSave = fSaveInterceptor.saveAboutToHappen(file, dialogShowingModel);
        if (shouldProceedToSave) {
            ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("liveeditor");
            // get() below blocks this thread until the callable returns the m text.
            Future<?> submit = executor.submit(createGetContentCallable(document, M_EXTENSION));

            try {
                String mContent = (String) submit.get();
                FileUtils.writeToFile(mContent, file);
            } catch (IOException e) {
                // I/O failures are wrapped and rethrown, unlike the other failures, which end in a
                // false result.
                throw new IOException(e);
            } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
                showSaveErrorDialog(e.getMFileType(), dialogShowingModel );
                return false;
            } catch (Exception e) {
                // Other failures are logged, and the save is reported as not done.
                Log.logException(e);
                return false;
            } finally {
                // Shut down in every case so the single daemon worker is not left behind.
                executor.shutdown();
            }
        }

        // True only when the interceptor approved and the write completed without an exception.
        return shouldProceedToSave;
    }
}
