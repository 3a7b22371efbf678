package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.editor.breakpoints.MatlabDebugInterestRegistrant.EventType;
import com.mathworks.mde.editor.breakpoints.MatlabDebugInterestRegistrant.MessageHandler;
import com.mathworks.services.message.MWMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;

/**
 * Listens for 'interest' from MATLAB in debugger related events: a breakpoint being
 * hit (including errors in conditional breakpoint expressions), and breakpoints
 * being added, removed or cleared. 'Interest' is registered and unregistered
 * through the MatlabDebugInterestRegistrant class.
 */
final class MatlabDebugInterestNotifier {

    private MatlabDebugInterestRegistrant fDbStopRegistrant;
    private MatlabDebugInterestRegistrant fDbAddRegistrant;
    private MatlabDebugInterestRegistrant fBpDeleteRegistrant;
    private MatlabDebugInterestRegistrant fBpClearRegistrant;

    private final RegistrationListener fRegistrationListener;
    private List<DebugListener> fDebugListeners = new ArrayList<DebugListener>();

    /**
     * Constructor.
     *
     * @param aListener is notified when registration with MATLAB is complete
     */
    MatlabDebugInterestNotifier(final RegistrationListener aListener) {
        Validate.notNull(aListener, "The given registration listener cannot be null.");

        fRegistrationListener = aListener;

        // Without MATLAB, no registrant is created and the registration listener is never
        // notified.
        if (Matlab.isMatlabAvailable()) {
            fDbStopRegistrant = new MatlabDebugInterestRegistrant(
                    EventType.BREAKPOINT_HIT,
                    createBreakpointHitHandler());
            fDbAddRegistrant =
                    new MatlabDebugInterestRegistrant(EventType.BREAKPOINT_ADDED,
                            createBreakpointsAddedHandler());
            fBpDeleteRegistrant = new MatlabDebugInterestRegistrant(
                    EventType.BREAKPOINT_REMOVED,
                    createBreakpointsRemovedHandler());
            fBpClearRegistrant = new MatlabDebugInterestRegistrant(
                    EventType.BREAKPOINTS_CLEARED,
                    createBreakPointsClearedHandler());

            // Waiting runs on its own thread because waitForRegistration blocks and must not run
            // on the EDT.
            createInterestRegistrationWaitingThread().start();
        }
    }

    /**
     * Creates the thread that will wait until registration with MATLAB is complete,
     * and then notify the registration listener that it is complete.
     *
     * @return the thread described above
     */
    private Thread createInterestRegistrationWaitingThread() {
        return new Thread(new Runnable() {
            public void run() {
                // Waits on each registrant in turn. The listener is called only after all four
                // registrations are acknowledged, and it runs on this background thread, not the
                // EDT.
                fDbStopRegistrant.waitForRegistration();
                fDbAddRegistrant.waitForRegistration();
                fBpDeleteRegistrant.waitForRegistration();
                fBpClearRegistrant.waitForRegistration();
                fRegistrationListener.registrationComplete();
            }
        });
    }

    public void dispose() {
        // Unregister from MATLAB, ending any interest in debugger information.
        if (fDbStopRegistrant != null) {
            fDbStopRegistrant.dispose();
            fDbAddRegistrant.dispose();
            fBpDeleteRegistrant.dispose();
            fBpClearRegistrant.dispose();
        }

        // Listeners are dropped after unregistering, so any events already queued on the EDT find
        // an empty list.
        fDebugListeners.clear();
    }

    private MessageHandler createBreakpointsAddedHandler() {
        return new MessageHandler() {
            public void handleMessage(final MWMessage aMessage) {
                // "result" holds one message per breakpoint. extractBreakpoints rejects a null or
                // empty array.
                MWMessage[] msgs = (MWMessage[]) aMessage.get("result");
                Collection<Breakpoint> breakpoints = MatlabBreakpointUtils
                        .extractBreakpoints(msgs);
                fireBreakpointsAdded(breakpoints);
            }
        };
    }

    private MessageHandler createBreakpointsRemovedHandler() {
        return new MessageHandler() {
            public void handleMessage(final MWMessage aMessage) {
                MWMessage[] msgs = (MWMessage[]) aMessage.get("result");
                Collection<Breakpoint> breakpoints = MatlabBreakpointUtils
                        .extractBreakpoints(msgs);
                fireBreakpointsRemoved(breakpoints);
            }
        };
    }

    private MessageHandler createBreakpointHitHandler() {
        return new MessageHandler() {
            public void handleMessage(final MWMessage aMessage) {
                String path = (String) aMessage.get("string");
                // "lineno" is 1-based, so 10 becomes zero-based 9.
                Integer lineNumber = ((Integer) aMessage.get("lineno")) - 1;
                String errorMessage = (String) aMessage.get("value");

                File file = (path == null) ? null
                        : MatlabBreakpointUtils.convertStringPathToFile(path);

                // If no path is specified, there is no breakpoint hit. This occurs
                // when program execution is paused and then execution is continued.
                if (path != null) {
                    fireBreakpointHit(lineNumber, file);
                }

                // If a path and an error message were included, that means there was
                // an error in conditional breakpoint that was evaluated.
                if (path != null && errorMessage != null) {
                    // Both events are queued with invokeLater in this order, so listeners see the
                    // hit before the condition error.
                    fireErrorInBreakpointCondition(lineNumber, file, errorMessage);
                }
            }
        };
    }

    private MessageHandler createBreakPointsClearedHandler() {
        return new MessageHandler() {
            public void handleMessage(final MWMessage aMessage) {
                fireBreakpointsCleared();
            }
        };
    }

    public void addDebugListener(final DebugListener aListener) {
        // Listeners are called on the EDT in the order they were added. A listener added twice is
        // called twice.
        fDebugListeners.add(aListener);
    }

    public void removeDebugListener(final DebugListener aListener) {
        fDebugListeners.remove(aListener);
    }

    private void fireBreakpointsAdded(final Collection<Breakpoint> aBreakpoints) {
        // Handlers run on whatever thread MATLAB calls back on. invokeLater moves the listener
        // calls onto the EDT, while the breakpoints were already extracted on the calling thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (DebugListener listener : fDebugListeners) {
                    listener.breakpointsAdded(aBreakpoints);
                }
            }
        });
    }

    private void fireBreakpointsRemoved(final Collection<Breakpoint> aBreakpoints) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (DebugListener listener : fDebugListeners) {
                    listener.breakpointsRemoved(aBreakpoints);
                }
            }
        });
    }

    private void fireBreakpointHit(final int aLineNumber, final File aFile) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (DebugListener listener : fDebugListeners) {
                    listener.breakpointHit(aLineNumber, aFile);
                }
            }
        });
    }

    private void fireErrorInBreakpointCondition(final int aZeroBasedLineNumber,
            final File aFile, final String anErrorMessage) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (DebugListener listener : fDebugListeners) {
                    listener.errorInBreakpointExpression(aZeroBasedLineNumber, aFile,
                            anErrorMessage);
                }
            }
        });
    }

    private void fireBreakpointsCleared() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (DebugListener listener : fDebugListeners) {
                    listener.breakpointsCleared();
                }
            }
        });
    }

    /**
     * Realizations of this interface can be notified when this debugger is done registering
     * 'interest' with MATLAB.
     */
    public interface RegistrationListener {
        /**
         * This method will be called by the debugger when it completes registration with
         * MATLAB and the registration was successful.
         */
        public void registrationComplete();
    }
}
