/*
 * Records the outcome of a single command for the engine and lets the engine thread block until
 * that outcome arrives. canceled, finished and failed each count down a one-count latch that
 * waitForCompletion waits on, so the first of them releases the waiter and later calls change only
 * the stored flags. Output and error lines are forwarded to the owning process, tagged with the
 * command they came from.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.matlab.api.deploytool.CommandExecutionException;
import com.mathworks.matlab.api.deploytool.CommandStatus;

import java.util.concurrent.CountDownLatch;

final class CommandStatusImpl implements CommandStatus {
    private final DeploymentProcessImpl fProcess;
    private final CountDownLatch fCompletion;
    private final Command fCommand;

    /**
     * Set before the latch is counted down, so the engine thread sees the values once
     * waitForCompletion returns; a null error means the command did not fail.
     */
    private CommandExecutionException fException;
    private boolean fCanceled;

    CommandStatusImpl(Command command, DeploymentProcessImpl process) {
        fCommand = command;
        fProcess = process;
        // One count, because each command reports a single completion.
        fCompletion = new CountDownLatch(1);
    }

    void waitForCompletion() throws InterruptedException {
        fCompletion.await();
    }

    public void canceled() {
        fCanceled = true;
        fCompletion.countDown();
    }

    public void finished() {
        fCompletion.countDown();
    }

    public void failed(CommandExecutionException exception) {
        fException = exception;
        fCompletion.countDown();
    }

    public void printErrorLine(String sLine) {
        fProcess.fireErrorLine(fCommand, sLine);
    }

    public void printOutputLine(String sLine) {
        fProcess.fireOutputLine(fCommand, sLine);
    }

    public boolean isCanceled() {
        return fCanceled;
    }

    public CommandExecutionException getError() {
        return fException;
    }
}
