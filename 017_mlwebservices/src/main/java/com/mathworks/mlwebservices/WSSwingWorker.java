package com.mathworks.mlwebservices;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.configuration.BasicClientConfig;

/**
 * A web-service task run off the event thread, e.g. binding to a service. A cancelled task still
 * runs to its end but must not publish its result.
 */
public abstract class WSSwingWorker implements Runnable {

    private volatile boolean fCancelled;

    public void cancel() {
        fCancelled = true;
    }

    public boolean isCancelled() {
        return fCancelled;
    }

    /**
     * The client-side Axis configuration: the plain HTTP transport.
     */
    protected EngineConfiguration getEngineConfiguration() {
        return new BasicClientConfig();
    }
}
