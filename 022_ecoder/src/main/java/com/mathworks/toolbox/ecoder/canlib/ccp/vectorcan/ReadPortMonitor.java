package com.mathworks.toolbox.ecoder.canlib.ccp.vectorcan;

import com.mathworks.toolbox.ecoder.canlib.ccp.AbstractAsyncExceptionGenerator;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;
import com.mathworks.toolbox.ecoder.canlib.vector.CAN_FRAME;
import com.mathworks.toolbox.ecoder.canlib.vector.ReadPort;

/**
 * Monitors the vector CAN read port, and dispatches messages to a configured
 * message dispatcher.
 */
public class ReadPortMonitor
        extends AbstractAsyncExceptionGenerator
        implements Runnable {
    private ReadPort port;
    private MessageDispatcher dispatcher;
    long[] timeStamp = new long[1];
    CAN_FRAME frame = null;

    /**
     * Constructs a port monitor.
     * @param port the vector CAN read port to monitor
     * @param dispatcher the message dispatcher to dispatch to.
     */
    public ReadPortMonitor(ReadPort port, MessageDispatcher dispatcher) {
        this.port = port;
        this.dispatcher = dispatcher;
    }

    private boolean exit = false;

    public void run() {

        frame = new CAN_FRAME();

        // The loop drains every frame that is ready, sleeps 1 ms, then checks the exit flag under
        // the monitor lock. That check is the only way out of the loop.
        while (true) {
            try {
                int result;
                do {
                    // Read data from the port.
                    result = port.readData(frame, timeStamp);

                    // A negative result ends the drain loop. A non-negative one is treated as a
                    // frame read into frame.
                    if (result >= 0) {
                        // Found a message. Dispatch it
                        CCPMessage message = new CCPMessage(frame.getDATA());

                        dispatcher.dispatch(message);

                        // Use a fresh frame for the next read.
                        frame = new CAN_FRAME();
                    }

                } while (result >= 0);
            } catch (Exception e) {
                // A failure in reading or dispatching is passed to listeners and does not end the
                // thread. Polling goes on after the sleep.
                fireAsyncExceptionEvent(e);
            }

            // Sit and wait for slave messages.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // Wake up called... check for exit
                System.err.println(e.getMessage());
            }

            synchronized (this) {
                if (exit) {
                    // Wakes the thread blocked in stop(), which holds this lock while it sets exit
                    // and releases it only in wait(), so this notify cannot come before that wait.
                    notifyAll();
                    break;
                }
            }
        }
    }

    /**
     * Blocks until run() sees exit, so run() must be looping on another thread. Returns false if
     * interrupted before then.
     */
    public synchronized boolean stop() {
        exit = true;

        try {
            // Sit and wait for exit.
            wait();
        } catch (InterruptedException e) {
            return false;
        }

        return true;
    }
}
