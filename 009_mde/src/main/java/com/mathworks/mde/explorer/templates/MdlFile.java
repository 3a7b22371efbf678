/*
 * Creates a new model by asking MATLAB to build it, rather than by writing text.
 * writeDefaultContent(File, String) evals new_system asynchronously and blocks on a latch. A chain
 * of NewModelObservers then saves and closes the model, and whichever step finishes or fails
 * releases the latch. A failure recorded on the first observer is then turned into an IOException.
 */
package com.mathworks.mde.explorer.templates;

import com.mathworks.api.explorer.NewFileTemplate;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.explorer.util.MatlabUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

public class MdlFile implements NewFileTemplate {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer"); //$NON-NLS-1$

    public String getName() {
        return sRes.getString("template.model"); //$NON-NLS-1$
    }

    public String getDefaultFileName(File dir) {
        // Picks the next free untitled name with the .mdl extension in dir, passing no extra
        // filters.
        return FileUtils.getNextUntitledFile(dir, ".mdl", new FileFilter[0]).getName(); //$NON-NLS-1$
    }

    public void writeDefaultContent(File newFile, String fileName) throws IOException {
        final CountDownLatch latch = new CountDownLatch(1);
        final NewModelObserver observer = new NewModelObserver(fileName, true, latch);

        // The name is embedded in a single-quoted MATLAB string, so its quotes are escaped first.
        MatlabUtils.getMatlab().eval("new_system('" + StringUtils.quoteSingleQuotes(fileName) + "')", observer); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // Blocks the caller until the observer chain counts down, on success or on failure.
            latch.await();
        } catch (InterruptedException nope) {
            throw new IllegalStateException(nope);
        }

        if (observer.fError) {
            throw new IOException("Error creating model"); //$NON-NLS-1$
        }
    }

    public void writeDefaultContent(Writer writer, String fileName) {
        // This template has no text content, so only the File overload is supported.
        throw new UnsupportedOperationException();
    }

    private class NewModelObserver implements CompletionObserver {
        private String fFileName;
        private boolean fNewsystem;
        private CountDownLatch fLatch;
        private boolean fError;
        private NewModelObserver fParent;

        NewModelObserver(String fileName, boolean newsystem, CountDownLatch latch) {
            fFileName = fileName;
            fNewsystem = newsystem;
            fLatch = latch;
        }

        /**
         * This is first called for new_system with fNewsystem true. On success it queues save and
         * close with a second observer that shares the latch and releases it when done. A failure
         * is flagged on the first observer, which is the one writeDefaultContent reads.
         */
        public void completed(int token, Object result) {

            if (Matlab.getExecutionStatus(token) == 0) {
                if (fNewsystem) {
                    NewModelObserver saver = new NewModelObserver(fFileName, false, fLatch);
                    saver.fParent = this;
                    MatlabUtils.getMatlab().eval("close_system(save_system())", //$NON-NLS-1$
                            saver);
                } else {
                    fLatch.countDown();
                }
            } else {

                // Flag the failure; if saving failed, the model is still open
                // and has to be closed.

                if (fNewsystem) {
                    fError = true;
                } else {
                    fParent.fError = true;

                    // close the model without saving it

                    String nameSlash = fFileName.substring(0, fFileName.length() - 4);

                    MatlabUtils.getMatlab().eval("close_system('" + StringUtils.quoteSingleQuotes(nameSlash) + "',0)", //$NON-NLS-1$ //$NON-NLS-2$
                            (CompletionObserver) null);
                }

                // Released on both failure paths, so writeDefaultContent stops waiting and throws.
                fLatch.countDown();
            }
        }
    }

}
