package com.mathworks.mde.deploytool.engine;

import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.matlab.api.deploytool.CommandExecutionException;
import com.mathworks.matlab.api.deploytool.CommandStatus;
import com.mathworks.matlab.api.deploytool.ProcessWrapper;
import com.mathworks.matlab.api.deploytool.ProcessWrapperApi;
import com.mathworks.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

/**
 * Utility Command implementation for Commands that essentially wrap
 * shell scripts or executables, reporting on their output streams.
 */
public final class ProcessWrapperImpl implements ProcessWrapper {

    private final Command fCommand;
    private final String[] fCommandLineArray;
    private final CommandStatus fStatus;
    private final String fFailureMessage;
    private final Object fProcessLock;
    private final Runnable fCleanup;
    private final File fWorkingDirectory;
    private final String[] fEnv;
    private final boolean fFinishStatus;

    private Process fProcess;
    private BufferedReader fOutput;
    private BufferedReader fError;
    private volatile boolean fStatusReported;

    /**
     * @param command the {@link Command} for allowing error messages
     * @param script the shell script or executable to run
     * @param status the {@link CommandStatus} to report to
     * @param failureMessage status message to output upon failure before
     * reporting the failure to the {@code status}.
     */
    public ProcessWrapperImpl(final Command command, final String script,
            final CommandStatus status, final String failureMessage) {
        this(command, script, status, failureMessage, null);
    }

    /**
     * @param command the {@link Command} for allowing error messages
     * @param script the shell script or executable to run
     * @param status the {@link CommandStatus} to report to
     * @param failureMessage status message to output upon failure before
     * reporting the failure to the {@code status}.
     * @param cleanup a Runnable that will be run after this process has
     * finished or been destroyed.
     */
    public ProcessWrapperImpl(final Command command, final String script,
            final CommandStatus status, final String failureMessage,
            final Runnable cleanup) {
        // The script string is split into an argument array. There is no working directory, and
        // the status is reported finished after a zero exit value.
        this(command, ProcessWrapperApi.parse(script), status, failureMessage, cleanup, null, true);
    }

    /**
     * Full constructor
     * 
     * @param command the {@link Command} for allowing error messages
     * @param commandLineArray the command line, passed to {@link Runtime#exec(String[], String[], File)}
     * @param status the {@link CommandStatus} to report to
     * @param failureMessage status message to output upon failure before
     * reporting the failure to the {@code status}.
     * @param cleanup a Runnable that will be run after this process has
     * finished or been destroyed.
     * @param workingDir working directory for the process
     * @param finishStatus whether to report the {@code status} as finished
     * after a successful run
     */
    public ProcessWrapperImpl(final Command command, final String[] commandLineArray,
            final CommandStatus status, final String failureMessage,
            final Runnable cleanup, final File workingDir, final boolean finishStatus) {
        fCleanup = cleanup;
        fCommand = command;
        // Cloned, so later changes to the caller's array do not alter the command line.
        fCommandLineArray = commandLineArray.clone();
        fStatus = status;
        fFailureMessage = failureMessage;
        fProcessLock = new Object();
        fWorkingDirectory = workingDir;
        // With a null environment, Runtime.exec makes the child inherit this process's
        // environment.
        fEnv = null;
        fFinishStatus = finishStatus;
    }

    /**
     * Execute a Process including reading and reporting its output streams to
     * the CommandStatus.
     */
    @Override
    public void execute() {
        fStatusReported = false;
        try {
            ReadWorker outputWorker;
            ReadWorker errorWorker;
            // The process and its readers are created under fProcessLock, so a concurrent cancel
            // sees either no process or a fully set up one.
            synchronized(fProcessLock) {
                fProcess = Runtime.getRuntime().exec(fCommandLineArray, fEnv, fWorkingDirectory);
                fOutput = new BufferedReader(new InputStreamReader(fProcess.getInputStream()));
                fError = new BufferedReader(new InputStreamReader(fProcess.getErrorStream()));

                outputWorker = new ReadWorker(fOutput, false);
                errorWorker = new ReadWorker(fError, true);
            }

            // Both streams are drained on separate threads. Reading them one after the other could
            // block if the child fills the pipe buffer of the unread stream.
            outputWorker.start();
            errorWorker.start();

            // Both streams must reach end of file before the finally block waits for the exit
            // value.
            outputWorker.waitUntilFinished();
            errorWorker.waitUntilFinished();
            
        } catch (final Exception e) {
            fStatusReported = true;
            fStatus.printErrorLine(fFailureMessage);
            fStatus.printErrorLine(e.getLocalizedMessage());
            fStatus.failed(new CommandExecutionException(fCommand, e));
        } finally {
            // A nonzero exit value fails the status. A zero exit value reports finished only when
            // fFinishStatus is set and no failure or cancel was already reported, leaving the
            // caller to finish a command that runs several processes.
            if (destroyProcess(false) != 0) {
                fStatus.failed(new CommandExecutionException(fCommand));
            } else if (fFinishStatus && !fStatusReported) {
                fStatus.finished();
            }
        }
    }

    @Override
    public void cancel() {
        // A cancelled process is destroyed without waiting for its exit value.
        fStatusReported = true;
        destroyProcess(true);
        fStatus.canceled();
    }

    /**
     * With cancelled set, this kills the process. Otherwise it waits and returns the exit value.
     * Cleanup runs only while a process exists. fProcess is then cleared, so a later call returns
     * 0 and skips cleanup. Both readers are closed on every call.
     */
    private int destroyProcess(final boolean cancelled) {
        int exitValue = 0;
        try {
            synchronized (fProcessLock) {
                if (fProcess != null) {
                    if (cancelled) {
                        fProcess.destroy();
                    } else {
                        try {
                            exitValue = fProcess.waitFor();
                        } catch (final InterruptedException e) {
                            // An interrupted wait counts as exit value 1, which execute reports as
                            // failure.
                            exitValue = 1;
                        }
                    }
                    if (fCleanup != null) {
                        fCleanup.run();
                    }
                }
                fProcess = null;

                if (fOutput != null) {
                    fOutput.close();
                }
                if (fError != null) {
                    fError.close();
                }
            }

        } catch (final IOException e) {
            Log.logException(e);
        }
        return exitValue;
    }


    /**
     * One thread per stream forwards each line to the status. Its latch is released even when
     * reading fails.
     */
    private class ReadWorker extends Thread {

        private final BufferedReader fReader;
        private final boolean fIsErrorStream;
        private final CountDownLatch fLatch;

        ReadWorker(final BufferedReader reader, final boolean isErrorStream) {
            fReader = reader;
            fIsErrorStream = isErrorStream;
            fLatch = new CountDownLatch(1);
        }

        /**
         * Read lines from the reader, printing them and notifying the waiting
         * thread to continue.
         */
        @Override
        public void run() {
            try {
                String line;
                while ((line = fReader.readLine()) != null) {
                    if (fIsErrorStream) {
                        fStatus.printErrorLine(line);
                    } else {
                        fStatus.printOutputLine(line);
                    }
                }
            } catch (final IOException e) {
                // On a read failure the status is failed here, then the process is waited for and
                // the readers are closed.
                fStatusReported = true;
                fStatus.failed(new CommandExecutionException(fCommand, e));
                destroyProcess(false);
            } finally {
                // Counted down in finally, so waitUntilFinished cannot block forever after an
                // exception.
                fLatch.countDown();
            }
        }

        /**
         * Wait until this worker has finished
         */
        public void waitUntilFinished() throws InterruptedException {
            fLatch.await();
        }
    }
}
