/*
 * Exports a rich document as plain MATLAB code. The code text is fetched on a separate single
 * daemon thread, loaded into an editor document, and saved to the target file through a text file
 * backing store. Launching opens the saved file in the MATLAB Editor.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.netbeans.editor.BaseDocument;

public class MExporter implements Exporter {

    public void export(RichDocument richDocument, File file, Object ... optionalInfo) throws Exception {
        ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("liveeditor");
        // The calling thread blocks on future.get until the content arrives; an exception from
        // getContent surfaces there as an ExecutionException.
        Future<String> future = executorService.submit(createGetMContentCallable(richDocument));
        try {
            String content = future.get();

            BaseDocument doc = new BaseDocument(new MLanguage().createDefaultKit().getClass(), false);
            doc.insertString(0, content, null);

            TextFileBackingStore textFileBackingStore = TextFileBackingStore.createWithNoBackingFile();
            textFileBackingStore.setFile(file);
            textFileBackingStore.save(doc);
        } finally {
            // The executor is created for each export and shut down on success or failure, so its
            // thread does not linger.
            executorService.shutdown();
        }
    }

    public void launch(File file) {
        MLEditorServices.getEditorApplication().openEditorForExistingFile(file);
    }

    public String getType() {
        return "M";
    }

    private static Callable<String> createGetMContentCallable(final RichDocument richDocument) {
        return new Callable<String>() {
            public String call() throws IOException {
                return (String) richDocument.getContent("m");
            }
        };
    }
}
