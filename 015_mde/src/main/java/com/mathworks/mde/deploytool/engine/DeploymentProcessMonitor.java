package com.mathworks.mde.deploytool.engine;

/**
 * <code>DeploymentProcessMonitor</code> is a class which monitors a deployment
 * process.
 *
 */
public interface DeploymentProcessMonitor {

    /**
     * Notification that a subprocess has started.
     *
     * @param type subprocess type which started
     */
    public void subProcessStarted(SubProcessType type);

    /**
     * Notification that a command has has started.
     *
     * @param command command which started
     */
    public void commandStarted(String command);

    /**
     * Notification of a command output.
     *
     * @param output command output
     */
    public void commandOutput(String output);

    /**
     * Notification of a command error.
     *
     * @param error command error
     */
    public void commandError(String error);

    /**
     * Notification that the process finished successfully.
     */
    public void finished();

    /**
     * Notification that the process failed.
     */
    public void failed();

    /**
     * Notification that the process was canceled.
     */
    public void canceled();
}
