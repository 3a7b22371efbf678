package com.mathworks.mde.deploytool.model;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.util.Combiner;
import com.mathworks.util.RequestAggregator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Class for interfacing with a {@link Project} in order to
 * automatically save that Project when its {@link PropertyChangeEvent}s are fired.
 */
final class AutoSaveHandler {
    /**
     * Handlers share one static exit hook registered once at class load, so closing the desktop
     * can flush every live handler's pending saves.
     */
    private final Project fProject;
    private final RequestAggregator<SaveRequest> fSaveRequestor;

    private final SaveRequestListener fListener;
    private final SaveFlusher fSaveFlusher;

    private static final ExitHook sExitHook;
    private static final int MAX_SAVE_DELAY_MS = 500;

    static {
        sExitHook = new ExitHook();

        MLDesktop.getInstance().addMatlabThreadCloser(sExitHook);
    }

    /**
     * Constructor
     *
     * Note that the {@link AutoSaveHandler} will automatically save the Project each time the
     * Project is altered.
     *
     * @param project the Project to save
     */
    AutoSaveHandler(final Project project) {
        fProject = project;

        // Requests are batched in time by the aggregator and handed as one list to
        // SaveRequestCombiner, so a burst of property changes costs few saves.
        fSaveRequestor = new RequestAggregator<>(new SaveRequestCombiner(), MAX_SAVE_DELAY_MS);
        fSaveRequestor.setName("DeployTool project save requestor");

        fListener = new SaveRequestListener();
        fSaveFlusher = new SaveFlusher();

        sExitHook.addFlusher(fSaveFlusher);

        fProject.addPropertyChangeListener(fListener);
    }

    /**
     * Block until all pending save requests have been processed.
     */
    void waitForIdle() {
        // A fresh flusher is used, so this still works after destroy() has taken fSaveFlusher out
        // of the exit hook.
        new SaveFlusher().run();
    }

    /**
     * Request a save to file. The save will be performed asynchronously.
     */
    void requestSave() {
        // The property name "force" is never "file", so this is always a plain save and never a
        // rename.
        fSaveRequestor.request(new SaveRequest(new PropertyChangeEvent(fProject, "force", null, null)));
    }

    /**
     * Destroy this {@link AutoSaveHandler} and wait for any pending saves of the {@link Project}
     * to finish.
     */
    void destroy() {
        fProject.removePropertyChangeListener(fListener);
        sExitHook.removeFlusher(fSaveFlusher);
        fSaveFlusher.run();
    }

    /**
     * Listener class responsible for relaying Project modifications to the save queue.
     */
    private class SaveRequestListener implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            fSaveRequestor.request(new SaveRequest(evt));
        }
    }

    /**
     * Wrapper class for save requests, allowing a save request and its triggering event
     * to be bundled together.
     */
    private class SaveRequest implements Runnable {
        private final PropertyChangeEvent fEvent;
        private boolean fFailed;

        SaveRequest(final PropertyChangeEvent event) {
            fEvent = event;
        }

        @Override
        public void run() {
            try {
                ProjectManager.save(fProject);
            } catch (final IOException ex) {
                ProjectManager.getSaveErrorHandler().saveFailed(fProject, ex);
                fFailed = true;
            }
            // A rename is applied only after a successful save: the old file is deleted and the
            // recent-project list is moved to the new file.
            if (!fFailed && isRename()) {
                final File fOldValue = (File) fEvent.getOldValue();
                fOldValue.delete();
                ProjectManager.removeRecentProject(fOldValue);
                ProjectManager.addRecentProject((File) fEvent.getNewValue());
            }
        }

        /**
         * Check if this save request resulted in an operation failure.
         *
         * @return Returns true if the save request had an error after it was processed.
         * Returns false otherwise.
         */
        boolean isFailed() {
            return fFailed;
        }

        /**
         * Check if this save request will process a name change.
         *
         * @return true if the save request is to handle a name change.
         */
        boolean isRename() {
            return fEvent.getPropertyName().equals("file");
        }
    }

    /**
     * <code>Combiner</code> implementation responsible for handling save requests.
     * Consolidates multiple save requests into as few as possible, while still running
     * every rename request.
     */
    private class SaveRequestCombiner implements Combiner<SaveRequest, Runnable> {
        @Override
        public Runnable combine(final List<SaveRequest> x) {
            // For [change, rename, change], the rename runs and then one save runs for the last
            // change, giving two saves. [change, rename] gives one save. An empty list does
            // nothing.
            return new Runnable() {
                @Override
                public void run() {
                    SaveRequest request = null;
                    boolean ranRename = false;

                    // Run rename requests in order until the requests are exhausted or one fails.
                    for (SaveRequest saveRequest : x) {
                        request = saveRequest;
                        ranRename = false;

                        if (request.isRename()) {
                            request.run();
                            ranRename = true;

                            // If a rename fails, ranRename stays true, so no further save is
                            // attempted for this batch.
                            if (request.isFailed()) {
                                break;
                            }
                        }
                    }

                    // Save once using the last request, unless it was a rename that already ran.
                    if (request != null && !ranRename) {
                        request.run();
                    }
                }
            };
        }
    }

    private class SaveFlusher implements Runnable {
        @Override
        public void run() {
            // Blocks the calling thread until the aggregator has no queued work; an interrupt ends
            // the wait early, before pending saves finish.
            final CountDownLatch latch = new CountDownLatch(1);
            fSaveRequestor.runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException ex) {
                // Interrupted while waiting; stop waiting.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static class ExitHook implements DTWindowCloser {
        private List<Runnable> fFlushers = new ArrayList<Runnable>();

        public synchronized void addFlusher(Runnable flusher) {
            fFlushers.add(flusher);
        }

        public synchronized void removeFlusher(Runnable flusher) {
            fFlushers.remove(flusher);
        }

        @Override
        public synchronized boolean canClose() {
            try {
                for (Runnable flusher : fFlushers) {
                    flusher.run();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            return true;
        }

        @Override
        public void close() {
        }
    }
}
