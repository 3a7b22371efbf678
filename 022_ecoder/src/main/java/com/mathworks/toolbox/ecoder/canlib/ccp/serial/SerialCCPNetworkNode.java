/*
 * Sends CCP messages over a serial port and receives them through a ReceiveMonitor thread.
 * setCCPMessageDispatcher must come first, since it creates and starts the monitor that the other
 * methods use. syncWithTarget repeats the target-alive byte until the monitor reports a reply,
 * turns on strict packet checking, sends a break and waits for its acknowledgement.
 * transmitCCPMessage splits each 8-byte message into chunks of target_buffer_size bytes and waits
 * for one acknowledgement per chunk. Monitor errors and serial port error events go to this node's
 * async exception listener, and shutdownResources stops the monitor before closing the port.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNodeEvent;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;

import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialCCPNetworkNode extends CCPNetworkNode {
	
    private SerialPort port;

    private SerialEventListener serialEventListener;

    private ReceiveMonitor receiveMonitor = null;

    private final int target_buffer_size;

    private final int numPackets;

    /*
     * Constants for top level communication protocol 
     */

    private static final char TARGET_ALIVE_CODE = 'A';

    private static final int ACK_TIMEOUT = 2000;//ms

    private static final int TARGET_ALIVE_PAUSE = 10;//ms

    /**
     * Total handshake budget; divided by TARGET_ALIVE_PAUSE it gives the attempt count, for
     * example 10000 / 10 = 1000 attempts.
     */
    private int TOTAL_TARGET_ALIVE_TIMEOUT = 10000; // ms

    public SerialCCPNetworkNode(SerialPort port, int target_buffer_size) throws CCPNetworkException {
        this.port = port;

	this.port.notifyOnRingIndicator(true);
	this.port.notifyOnOverrunError(true);
	this.port.notifyOnParityError(true);
	this.port.notifyOnBreakInterrupt(true);
	this.port.notifyOnCarrierDetect(true);
	this.port.notifyOnCTS(true);
	this.port.notifyOnDSR(true);
	this.port.notifyOnFramingError(true);

	serialEventListener = new SerialEventListener();

	try {
	    this.port.addEventListener(serialEventListener);
	} catch (TooManyListenersException tooManyEx) {
	        throw new CCPNetworkException("Could not add event listener to SerialPort object: " + tooManyEx.getMessage());
	}

	this.target_buffer_size = target_buffer_size;
	// Chunks needed per 8-byte message; for example, a buffer of 8 gives 1 and a buffer of 3 gives
	// ceil(2.67) = 3.
	numPackets = (int) Math.ceil(8.0 / this.target_buffer_size);
    }

    /**
     * Only affects later syncWithTarget calls; with the integer division by 10, a value under 10
     * allows no attempts at all.
     */
    public void setTimeout(int timeout) {
        TOTAL_TARGET_ALIVE_TIMEOUT = timeout;
    }


    /**
     * receiveMonitor is used here without a null check, so setCCPMessageDispatcher must have been
     * called first.
     */
    public void syncWithTarget() throws InterruptedException, IOException, CCPNetworkException {

        OutputStream out = port.getOutputStream();

	byte b[] = new byte[1];
	b[0] = TARGET_ALIVE_CODE;

	boolean alive = false;

	// event id 0: target alive handshake started
	fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 0));

	int i;
	// Each attempt sleeps 10 ms, sends 'A' and then checks whether the monitor has seen the reply,
	// so by default the target has about 10 s to answer.
	for (i = 0; i < TOTAL_TARGET_ALIVE_TIMEOUT / TARGET_ALIVE_PAUSE; i++) {
	    Thread.currentThread().sleep(TARGET_ALIVE_PAUSE);
	    out.write(b);
	    out.flush();
	    if (receiveMonitor.isTargetAlive()) {
		alive = true;
		break;
	    }
	}

	if (! alive) {
	    // i equals the number of attempts made when the loop ran out.
	    throw new CCPNetworkException("No response for the TARGET ALIVE byte was received from the target, after " + i + " retries.");
	}

	// event id 1: target alive handshake complete
	fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 1));

	/* Add an exception listener before doing anything else. */
	receiveMonitor.setFullErrorChecking();

	try {
	    // This hooks port-level overrun, parity, framing and break events into the node's
	    // exception handling.
	    serialEventListener.addAsyncExceptionListener(generateAsyncExceptionListener());
	} catch (TooManyListenersException tooManyEx) {
	    throw new CCPNetworkException("Could not add async exception listener. " + tooManyEx.getMessage());
	}

	// event id 2: about to send the break
	fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 2));
                
        // Sends a one-millisecond break on the line.
        port.sendBreak(1);

	/*
	 * Once the break is sent, an acknowledgement will be sent
	 * back by the target. We want to make sure that this is received
	 * before allowing any more messages to be sent.
	 */
	if (! receiveMonitor.waitForAck(ACK_TIMEOUT)) {
	    throw new CCPNetworkException("Break acknowledgement not received!");
        }

	// event id 3: break acknowledgement received
	fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 3));
    }

    public void setCCPMessageDispatcher(MessageDispatcher dispatcher) throws CCPNetworkException {

	try {
        
          // The monitor gets its exception listener before its thread starts, so a failure in run
          // is never missed.
          receiveMonitor = new ReceiveMonitor(port, dispatcher);
        
          receiveMonitor.addAsyncExceptionListener(generateAsyncExceptionListener());

	  Thread rxThread = new Thread(receiveMonitor);
	  // A daemon thread does not keep the JVM alive after the main work ends.
	  rxThread.setDaemon(true);
	  rxThread.setPriority(Thread.MAX_PRIORITY);
	  rxThread.start();
                
	} catch(TooManyListenersException ex) {
	  throw new CCPNetworkException("Could not add listener. " + ex.getMessage());
	} 
        
    }

    public void transmitCCPMessage(CCPMessage message) throws CCPNetworkException {

	if (receiveMonitor == null) {
	    throw new CCPNetworkException("setCCPMessageDispatcher must be called to create a ReceiveMonitor.");
	}

	try {

	    OutputStream out = port.getOutputStream();

	    byte[] message_data = message.getData();

	    // Split (message length) byte messages into smaller messages
	    // The size depends on the buffer transmit size on the
	    // target.
	    for (int i=0;i<numPackets;i++) {
		int split_index,split_length;
		// Worked example with a buffer of 3: chunks start at 0, 3 and 6, with lengths 3, 3 and 8 -
		// 6 = 2.
		split_index = i * target_buffer_size;
		split_length = 8 - split_index;
		if (split_length > target_buffer_size) split_length = target_buffer_size;

		byte[] split_message = new byte[split_length];

		System.arraycopy(message_data,split_index,split_message,0,split_length);

		out.write(split_message);
		out.flush();

		// The ack latch means an ack that arrives before this call still counts. A lost ack aborts
		// the rest of the message.
		boolean acknowledged = receiveMonitor.waitForAck(ACK_TIMEOUT);

		if (! acknowledged) {
		    throw new CCPNetworkException("Transmission of CCP message 'packet' not acknowledged.");
		}
	    }
	} catch (IOException ioe) {
	    throw new CCPNetworkException("Error accessing port IO streams. " + ioe.getMessage());
	} catch (InterruptedException iex) {
	    throw new CCPNetworkException("Interrupted while waiting for ack. " + iex.getMessage());
	}
    }

    /**
     * stop blocks until the reader loop sees the exit flag, which can take up to the 1 s receive
     * timeout; only then is the port closed.
     */
    public void shutdownResources() throws CCPNetworkException {
	if (receiveMonitor != null) {
	    receiveMonitor.stop();
	}
	port.close();
    }
    
}
