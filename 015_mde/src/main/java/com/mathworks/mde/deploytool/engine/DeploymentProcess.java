package com.mathworks.mde.deploytool.engine;

import com.mathworks.mde.deploytool.model.Configuration;

/**
 * <code>DeploymentProcess</code> preforms a multi-step operation.  Steps
 * are performed either synchronously, or asynchronously.
 *
 */
public interface DeploymentProcess {
    /**
     * Start the deployment process.
     */
    public void start();

    /**
     * Get the configuration that this process is acting on.
     *
     * @return return the configuration
     */
    public Configuration getConfiguration();

    /**
     * Get the subprocess type which triggered this process.
     * This returns the subprocess type which the user originally
     * requested, NOT the subprocess type which is currently running, if it
     * differs.
     *
     * @return subprocess type
     */
    public SubProcessType getInitialSubProcessType();

    /**
     * Get the subprocess type currently running.
     *
     * @return subprocess type
     */
    public SubProcessType getCurrentSubProcessType();

    /**
     * Cancels the deployment process.
     */
    public void cancel();

    /**
     * Adds a monitor.
     *
     * @param monitor a monitor
     */
    public void addMonitor(DeploymentProcessMonitor monitor);

    /**
     * Removes a monitor.
     *
     * @param monitor a monitor
     */
    public void removeMonitor(DeploymentProcessMonitor monitor);
}
