/*
 * Runs work on one daemon background thread after first starting the connector and the services
 * that depend on it. Initialization runs again before each submitted task, and a failure in it is
 * only logged. The executor is shut down on the global shutdown event.
 */
package com.mathworks.mde.richeditor.widget.rtc;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.clipboardservice.ConnectorClipboardService;
import com.mathworks.services.editordataservice.EditorDataServiceManager;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.concurrent.ExecutorService;

public final class ConnectorFactory {

    /**
     * One thread runs submitted tasks one at a time, in submission order.
     */
    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("ConnectorFactory");

    static {
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String name) {
                // Tasks already queued still run, but any runWhenReady call after this throws
                // RejectedExecutionException.
                sExecutorService.shutdown();
            }
        });
    }

    /**
     * Runs a <code>Runnable</code> when the connector is ready. 
     * 
     * This method is non-blocking: it submits the <code>Connector</code> initialization followed by the
     * target <code>Runnable</code> to a background executor. The runnable runs even if initialization fails.
     * 
     */
    static void runWhenReady(final Runnable runnable) {

        sExecutorService.submit(new Runnable() {
            public void run() {

                try {
                    initialize();
                } catch (Exception e) {
                    Log.logException(e);
                }

                // The runnable runs whether or not initialization succeeded.
                runnable.run();
            }
        });

    }

    private static void initialize() throws Exception {

        // The connector service is started first, then the message, editor data and clipboard
        // services are obtained in that order.
        Connector.ensureServiceOn();
        MessageServiceFactory.getMessageService();
        EditorDataServiceManager.getInstance().initialize();
        ConnectorClipboardService.getInstance();

    }
}
