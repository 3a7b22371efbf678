/*
 * Runs tasks on one shared daemon thread after the messaging connector and its related services
 * are set up. runWhenReady queues a task that first calls initialize and then runs the given
 * Runnable. Tasks therefore run one at a time, in the order they were submitted. The executor is
 * shut down on the shutdown event.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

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
    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("ConnectorFactory");

    static {
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String eventName) {
                sExecutorService.shutdown();
            }
        });
    }

    public static void runWhenReady(Runnable runnable) {
        sExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    initialize();
                } catch (Exception err) {
                    Log.logException(err);
                }
                // The task still runs when initialize threw; the error is only logged.
                runnable.run();
            }
        });
    }

    private static void initialize() throws Exception {
        // The connector service is started only when it is not already running, and initialize
        // runs again before every queued task.
        if (!Connector.isRunning()) {
            Connector.ensureServiceOn();
        }

        MessageServiceFactory.getMessageService();
        EditorDataServiceManager.getInstance().initialize();
        ConnectorClipboardService.getInstance();
    }
}
