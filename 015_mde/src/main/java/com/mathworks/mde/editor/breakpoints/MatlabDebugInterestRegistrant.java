package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.Log;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.Validate;

/**
 * A wrapper for the JMI registerInterest(..) method used for registering interest with
 * MATLAB in debugging.
 */
class MatlabDebugInterestRegistrant {
    /**
     * Counted down by the first registration acknowledgement. Later acknowledgements leave it at
     * zero.
     */
    private final CountDownLatch fCountDownLatch = new CountDownLatch(1);
    private final MessageHandler fHandler;
    private final MatlabMCR fMatlab = new MatlabMCR();
    /**
     * Returned by registerInterest and needed by dispose to unregister this interest.
     */
    private final Object fUnregistrationCookie;

    /**
     * Constructor. The countdown latch which is part of this class is initialized
     * to 1. The CompletionObserver that is passed to MATLAB in the call to
     * registerInterest(..) will intercept a debugger registration acknowledgement
     * message and decrement the latch. This will allow other threads to know when
     * MATLAB has received the registration request.
     *
     * @param aType the type of event in which interest is registered, may not be
     *      <code>null</code>
     * @param aHandler the handler used to handle MWMessages received from MATLAB, may not
     *      be <code>null</code>
     */
    MatlabDebugInterestRegistrant(final EventType aType, final MessageHandler aHandler) {
        Validate.notNull(aType, "The event type cannot be null.");
        Validate.notNull(aHandler, "The handler cannot be null.");
        Validate.isTrue(Matlab.isMatlabAvailable(), "MATLAB must be available.");

        // Register interest with MATLAB and store unregistration cookie for later.
        fHandler = aHandler;
        fUnregistrationCookie = fMatlab
                .registerInterest(1, aType.getMatlabEventId(),
                        createCompletionObserver());
    }

    private CompletionObserver createCompletionObserver() {
        return new CompletionObserver() {
            // Called for every message on this registration: the acknowledgement and every later
            // debugger event.
            public void completed(final int aRequestID, final Object aResult) {
                final MWMessage message = (MWMessage) aResult;
                if (isRegistrationAcknowledgementMessage(message)) {
                    // Signal that MATLAB has acknowledged interest registration.
                    fCountDownLatch.countDown();
                }
                else {
                    // Any other message is a debugger event to be passed on to the handler.
                    fHandler.handleMessage(message);
                }
            }
        };
    }

    /**
     * Disposes of this registrant. Once this object is disposed, it will no
     * longer be able to receive messages from MATLAB or register with MATLAB.
     */
    public void dispose() {
        // Unregister from MATLAB, ending any interest in debugger information.
        fMatlab.unregisterInterest(fUnregistrationCookie);
    }

    /**
     * Blocks until this debugger has registered with MATLAB. This should <b>never</b>
     * be called from the EDT as it can cause a deadlock to occur.
     */
    public synchronized void waitForRegistration() {
        try {
            // Returns at once if the acknowledgement has already arrived, so repeated calls do not
            // block.
            fCountDownLatch.await();
        }
        catch (InterruptedException aEx) {
            // An interrupt is logged, the interrupt flag is restored and the method returns, so a
            // caller can check the flag to tell that MATLAB may not have acknowledged.
            Log.logException(aEx);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Checks if the given message is a debugger registration acknowledgement from MATLAB.
     *
     * @param aMessage may not be <code>null</code>
     *
     * @return <code>true</code> if the message indicates that MATLAB is acknowledging
     *      debugger registration or <code>false</code> otherwise
     */
    private static boolean isRegistrationAcknowledgementMessage(
            final MWMessage aMessage) {
        assert aMessage != null : "The given MWMessage cannot be null.";

        // An event id of -8 marks a registration acknowledgement.
        return ((Integer) aMessage.get("eventid")) == -8;
    }

    /**
     * A realization of this interface can be given to a debugger to handle
     * messages it receives from MATLAB.
     */
    public interface MessageHandler {
        /**
         * Handles an MWMessage.
         *
         * @param aMessage the message to handle, may not be <code>null</code>
         */
        public void handleMessage(final MWMessage aMessage);
    }

    /**
     * Each constant's ID is passed to registerInterest as the event to listen for; the notifier
     * creates one registrant per type.
     */
    public enum EventType {
        /** When MATLAB hits a breakpoint. */
        BREAKPOINT_HIT(0x04000000),

        /** When MATLAB breakpoints are added. */
        BREAKPOINT_ADDED(0x80000000),

        /** When MATLAB breakpoints are removed. */
        BREAKPOINT_REMOVED(0x20000000),

        /** When MATLAB breakpoints are cleared. */
        BREAKPOINTS_CLEARED(0x40000000);

        private final int fMatlabEventId;

        /**
         * Constructor.
         *
         * @param aMatlabEventId the MATLAB ID for this event. Value maps to a
         *      MATLAB constant.
         */
        EventType(final int aMatlabEventId) {
            fMatlabEventId = aMatlabEventId;
        }

        /**
         * Returns the MATLAB event ID for this type of event.
         *
         * @return the MATLAB event ID for this type of event
         */
        private int getMatlabEventId() {
            // Private, yet the enclosing class can still call it because nested members share
            // access.
            return fMatlabEventId;
        }
    }
}
