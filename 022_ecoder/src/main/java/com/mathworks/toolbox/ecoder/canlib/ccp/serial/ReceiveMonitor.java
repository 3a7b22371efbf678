/*
 * Reads the serial input one byte at a time and treats each byte as a packet code. 'C' is followed
 * by five bytes that become a CCPMessage for the dispatcher. 'A' sets the target-alive flag, and
 * 'B' releases a thread blocked in waitForAck. The target error codes end the loop with an
 * IOException that goes to the async exception listeners. run executes on a thread the caller
 * starts, and stop sets the exit flag, then waits on this object until run notifies it. Unknown
 * codes are logged and skipped until setFullErrorChecking is called; after that they also end the
 * loop.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.ccp.AbstractAsyncExceptionGenerator;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;

import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs continuously in a background thread, monitors the serial link
 * for incoming packets and dispatches them if neccesary.
 *
 *
 */
public class ReceiveMonitor extends AbstractAsyncExceptionGenerator implements Runnable {

    private SerialPort port;


    private MessageDispatcher dispatcher;


    // These define the serial rx packet id's etc.
    private static final int SERIAL_RX_CCP_MESSAGE_LENGTH          = 5;
    private static final char TARGET_ALIVE_CODE             = 'A';
    private static final char ACK_CODE                      = 'B';
    private static final char CCP_MESSAGE_CODE              = 'C';
    private static final char PARITY_CODE                   = 'D';
    private static final char OVERRUN_CODE                  = 'E';
    private static final char SEQUENCE_CODE                 = 'F';
    private static final char EARLY_FRAMING_ERROR           = 'G';

    /**
     * The receive timeout makes a read return without a byte after this many milliseconds, so the
     * loop rechecks exit at least about once a second.
     */
    private static final int WAIT_FOR_DATA_TIMEOUT = 1000; //ms

    /**
     * Guarded by this object's lock; set by stop or when run ends.
     */
    private boolean exit = false;

    private boolean isTargetAlive = false;

    private boolean fullErrorChecking = false;
    
    /**
     * Makes the long explanatory warning print only once, while every unknown code still gets its
     * own line.
     */
    private boolean unexpected_byte_received = false;

    /**
     * Latches a single acknowledgement so that an ack arriving before waitForAck is called is not
     * lost.
     */
    private ConditionSync ackCondition = new ConditionSync();

    public ReceiveMonitor(SerialPort port, MessageDispatcher dispatcher) {
        this.port = port;
        this.dispatcher = dispatcher;
    }

    public synchronized void setFullErrorChecking() {
	fullErrorChecking = true;
    }

    private synchronized boolean isFullErrorCheckingSet() {
	return fullErrorChecking;
    }

    private synchronized void setTargetAlive() {
	isTargetAlive = true;
    }

    public synchronized boolean isTargetAlive() {
	return isTargetAlive;
    }

    private void ackReceived() {
	ackCondition.conditionOccurred();
    }

    /**
     * Returns true at once if an ack is already latched, otherwise waits up to timeout ms; each
     * ack satisfies exactly one successful wait because the latch is cleared.
     */
    public boolean waitForAck(long timeout) throws InterruptedException {
	return ackCondition.waitForCondition(timeout);
    }


    public void run() {
        try {
	    // Without this timeout a blocking read could never return, and a stop request would not be
	    // seen.
	    port.enableReceiveTimeout(WAIT_FOR_DATA_TIMEOUT);

            InputStream in = port.getInputStream();

            byte data[] = new byte[1];

            while (true) {
                // The exit check takes the lock, and notifyAll wakes a stop caller that is waiting
                // on this object.
                synchronized(this) {
                    if (exit) {
			notifyAll();
			break;
		    }
                }

		// This code is called in a loop, and operates
		// the state machine.  The switch statement
		// looks at the first byte, and decides
		// what to do based on the packet type.
		if (in.read(data) == 1) {

		    // data[0] is a signed byte compared with the char codes; bytes above 127 read as
		    // negative and fall to the default branch.
		    switch (data[0]) {
		        case CCP_MESSAGE_CODE:
			    // This is the case where
			    // we are expecting the correct
			    // number of bytes.
			    // If not, this indicates some sort
			    // of timeout or framing error.
			    port.enableReceiveThreshold(SERIAL_RX_CCP_MESSAGE_LENGTH);
			    // Only the first five of the eight bytes are filled, and the rest stay zero. The
			    // threshold set above makes this read wait for all five bytes or until the receive
			    // timeout.
			    byte[] message_data = new byte[8];
			    int bytes_read = in.read(message_data,0,SERIAL_RX_CCP_MESSAGE_LENGTH);
			    // Restores normal reads so the next single-byte code is not held back waiting for
			    // five bytes.
			    port.disableReceiveThreshold();
			    if (bytes_read == SERIAL_RX_CCP_MESSAGE_LENGTH) {
			        CCPMessage message = new CCPMessage(message_data);
			        dispatcher.dispatch(message);
			    } else {
				// A short count means the timeout expired mid-packet; throwing ends the loop and
				// reports through the catch below.
				throw new IOException("Unexpected number of bytes read during CCP read. Possible timeout.");
			    }
			    break;
			case TARGET_ALIVE_CODE:
			    setTargetAlive();
			    break;
		        case ACK_CODE:	
			    ackReceived();
			    break;    
		        case PARITY_CODE:
			    throw new IOException("Parity error detected on target.");
			case OVERRUN_CODE:
			    throw new IOException("Overrun error detected on target.");
		        case EARLY_FRAMING_ERROR:
			    throw new IOException("Early framing error detected on target.");
		        case SEQUENCE_CODE:
	  	            // A sequence error carries one extra byte, printed unsigned; for example, byte
	  	            // -1 prints as 255.
	  	            data = new byte[1];
			    in.read(data);
			    throw new IOException("Sequence error detected on target: QRPNT = " + (data[0] & 0x0FF));
			default:
			    if (! unexpected_byte_received) {
				System.err.println("Warning: at least one unexpected serial packet was received.");
				System.err.println("This can happen when the target is initially powered on, and should not affect the download.");
				System.err.println("Alternatively, the serial port could be connected to an incompatible device.\n");
                                unexpected_byte_received = true;
			    }
			    System.err.println("Unexpected serial packet id received: " + data[0] + ".");
			    // Once the target handshake has enabled full checking, any stray byte is fatal
			    // instead of ignored.
			    if (isFullErrorCheckingSet()) {
			        throw new IOException("Unknown serial packet id: " + data[0]);
			    }
			    // simply ignore unknown packets
		    }
		}
            }
        } catch(IOException e) {
	    // Both failure paths report the exception and then fall through to the exit block below.
	    fireAsyncExceptionEvent(e);
	} catch(UnsupportedCommOperationException e) {
	    fireAsyncExceptionEvent(e);
	}

        // Marks the monitor as exited and wakes a waiting stop, including when the loop ended
        // through an exception.
        synchronized(this) {
            exit = true;
	    notifyAll();
        }
    }


    /**
     * Returns true at once if run has already finished; otherwise it sets exit and waits. wait
     * releases the lock so run can reach its exit block. Returns false if interrupted while
     * waiting.
     */
    public synchronized boolean stop() {
        if (exit) {
            return true;
        }
        else {
            exit = true;
            try {
                wait();
		return true;
            }
            catch(InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * One-shot latch: conditionOccurred sets the flag, and a successful waitForCondition consumes
     * it.
     */
    private class ConditionSync {
        private boolean condition = false;

	/**
	 * If the flag is already set, this returns true without waiting. Otherwise it waits once for
	 * up to timeout ms; a timeout of 0 waits with no limit. The flag is rechecked after the wait.
	 */
	public synchronized boolean waitForCondition(long timeout)
	throws InterruptedException {
	    if (! condition) {
		wait(timeout);
	    if (! condition) 
		return false;
	    }
	    // Clearing here keeps one occurrence from satisfying two waits.
	    condition = false;
	    return true;
	}

	public synchronized void conditionOccurred() {
	    condition = true;
	    notifyAll();
	}

    }

}
