// Stand-in for the maker's desktop service registry MLExecutionEvent: the engine's status changed. It
// holds the engine's status word and the desktop's own state (-1 for none: 9 the engine has become
// ready, 10 or 3 a command was sent, 11 the desktop is waiting for the engine), and interprets them as one
// of 0 waiting for the engine, 1 idle, 3 busy, 7 waiting for input, 8 completing a block, 9 ready.
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;

public class MLExecutionEvent extends javax.swing.event.ChangeEvent {
    /** The interpreted statuses by name (busy also as the desktop's own state). */
    public static final class InterpretedStatus {
        public static final int IDLE = 1;
        public static final int BUSY = 3;

        private InterpretedStatus() {
        }
    }

    private static final java.util.Map<Object, MLExecutionEvent> sEvents = new java.util.concurrent.ConcurrentHashMap<Object, MLExecutionEvent>();

    /** The one event of the source, as it was last set: at first the engine's status with no state of the desktop's own. */
    public static MLExecutionEvent getInstance(Object source, int status, int nonMatlabState) {
        return sEvents.computeIfAbsent(source, s -> new MLExecutionEvent(s, status, -1));
    }

    private int fStatus;
    private int fNonMatlabState;

    public MLExecutionEvent(Object source, int status, int nonMatlabState) {
        super(source);
        setStatus(status, nonMatlabState);
    }

    public void setStatus(int status, int nonMatlabState) {
        fStatus = status;
        fNonMatlabState = nonMatlabState;
    }

    public int getInterpretedStatus() {
        switch (fNonMatlabState) {
            case 9: return 9;
            case 3:
            case 10: return 3;
            case 11: return 0;
            default:
                if (Matlab.getInputRequester(fStatus) == 2) {
                    return 7;
                }
                return Matlab.getCodeBlockStatus(fStatus) == 1 ? 8 : 1;
        }
    }

    /** Whether graphics are being drawn: the engine stand-in draws none. */
    public boolean getHGBusy() {
        return Matlab.getHGStatus(fStatus) != 0;
    }

    public boolean isCommandInProgress() {
        return getInterpretedStatus() == 3;
    }

    public boolean isCommandBusy() {
        return getInterpretedStatus() == 3;
    }

    public boolean isAwaitingInput() {
        return getInterpretedStatus() == 7;
    }
}
