/*
 * Tracks one deployment run: its configuration, initial and current sub-process type, the thread
 * that runs it, the command now executing, a cancel flag and the attached monitors. setThread must
 * come before start, which launches that thread once. cancel hands off to a RequestFilter whose
 * runnable sets the flag and cancels the current command under fCancelLock. setCurrentCommand and
 * the fire methods take the same lock, so output reaches monitors only from the command now
 * recorded. Monitors are notified from a copy of the list, taken under its own lock.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.util.RequestFilter;

import java.util.ArrayList;
import java.util.List;

final class DeploymentProcessImpl implements DeploymentProcess {

    /**
     * Its runnable does the real cancelling; cancel() only calls request() on this filter.
     */
    private final RequestFilter fCancelRequestor;

    /**
     * Guards fCancelRequested and fCurrentCommand together, so a cancel either reaches the command
     * already recorded or sets the flag before the next one is set.
     */
    private final Object fCancelLock;
    /**
     * Cancel requested or not.  Synchronized access.
     */
    private boolean fCancelRequested;

    /**
     * Kept apart from fCancelLock so that adding or removing a monitor never waits on command
     * switching or output delivery.
     */
    private final Object fMonitorListLock;
    /**
     * The monitors.  Synchronized access via {@link #fMonitorListLock}.
     */
    private final List<DeploymentProcessMonitor> fMonitors;


    private final Configuration fConfiguration;
    private final SubProcessType fInitialSubProcessType;
    private SubProcessType fCurrentSubProcessType;
    /**
     * Must be synchronized for visibility
     */
    private Thread fThread;
    /**
     * Synchronized on {@code fCancelLock}
     */
    private Command fCurrentCommand;
    /**
     * Synchronized
     */
    private boolean fStarted;




    DeploymentProcessImpl(final Configuration configuration,
            final SubProcessType initialSubProcessType) {
        fCurrentSubProcessType = initialSubProcessType;
        fInitialSubProcessType = initialSubProcessType;
        fConfiguration = configuration;

        fCancelLock = new Object();
        fMonitorListLock = new Object();
        fMonitors = new ArrayList<DeploymentProcessMonitor>();

        // The flag and the cancel call share one lock with setCurrentCommand. A cancel after a
        // command is set cancels that command. A cancel before any command only sets the flag,
        // which isCancelRequested then reports.
        fCancelRequestor = new RequestFilter(new Runnable() {
            @Override
            public void run() {
                synchronized (fCancelLock) {
                    fCancelRequested = true;
                    // Null until the first setCurrentCommand call, so an early cancel only sets
                    // the flag.
                    if (fCurrentCommand != null) {
                        fCurrentCommand.cancel();
                    }
                }
            }
        });
    }

    void setCurrentSubProcessType(final SubProcessType currentSubProcessType) {
        fCurrentSubProcessType = currentSubProcessType;
    }

    @Override
    public SubProcessType getCurrentSubProcessType() {
        return fCurrentSubProcessType;
    }

    /**
     * Set the thread of execution for this process, for use in
     * {@link #start()}.
     * @param thread the thread
     */
    synchronized void setThread(final Thread thread) {
        fThread = thread;
    }

    /**
     * Set the currently executing command and notify the monitors.
     * @param command the command.
     * @return The CommandStatus object for reporting on the command's progress.
     */
    CommandStatusImpl setCurrentCommand(final Command command) {
        // Holding fCancelLock while recording the command and notifying monitors keeps a
        // concurrent cancel or fire call from acting between the two steps.
        synchronized(fCancelLock) {
            fCurrentCommand = command;
            // getMonitors returns a snapshot, so a monitor may add or remove monitors from inside
            // its callback without changing the list being iterated.
            for (DeploymentProcessMonitor monitor : getMonitors()) {
                // Monitors get the command's toString; for a MatlabCommand that is its
                // whitespace-collapsed code.
                monitor.commandStarted(command.toString());
            }
            return new CommandStatusImpl(command, this);
        }
    }

    @Override
    public Configuration getConfiguration() {
        return fConfiguration;
    }

    @Override
    public SubProcessType getInitialSubProcessType() {
        return fInitialSubProcessType;
    }

    @Override
    public synchronized void start() {
        // Preconditions, checked only when assertions are enabled: setThread was called, and start
        // is not called from the process's own thread.
        assert fThread != null;
        assert !fThread.equals(Thread.currentThread());

        // fStarted turns repeated start calls into no-ops; calling Thread.start a second time
        // would throw IllegalThreadStateException.
        if (!fStarted) {
            this.fStarted = true;
            fThread.start();
        }
    }

    @Override
    public void cancel() {
        fCancelRequestor.request();
    }

    boolean isCancelRequested() {
        synchronized (fCancelLock) {
            return fCancelRequested;
        }
    }

    @Override
    public void addMonitor(final DeploymentProcessMonitor monitor) {
        synchronized (fMonitorListLock) {
            fMonitors.add(monitor);
        }
    }

    @Override
    public void removeMonitor(final DeploymentProcessMonitor monitor) {
        synchronized (fMonitorListLock) {
            // List.remove drops only the first equal entry, so a monitor added twice must be
            // removed twice.
            fMonitors.remove(monitor);
        }
    }

    /**
     * @return All the listeners, may be an empty list but not {@code null}.
     */
    List<DeploymentProcessMonitor> getMonitors() {
        List<DeploymentProcessMonitor> listeners;
        synchronized (fMonitorListLock) {
            // The copy is made under the lock, and callers iterate it outside the lock.
            listeners = new ArrayList<DeploymentProcessMonitor>(fMonitors);
        }
        return listeners;
    }

    void fireOutputLine(final Command command, final String text) {
        synchronized(fCancelLock) {
            // Lines from a command that is no longer current are dropped, such as late output
            // arriving after setCurrentCommand has moved on.
            if (command.equals(fCurrentCommand)) {
                for (DeploymentProcessMonitor monitor : getMonitors()) {
                    monitor.commandOutput(text);
                }
            }
        }
    }

    void fireErrorLine(final Command command, final String text) {
        synchronized(fCancelLock) {
            // Same current-command filter as fireOutputLine, for error text.
            if (command.equals(fCurrentCommand)) {
                for (DeploymentProcessMonitor monitor : getMonitors()) {
                    monitor.commandError(text);
                }
            }
        }
    }
}
