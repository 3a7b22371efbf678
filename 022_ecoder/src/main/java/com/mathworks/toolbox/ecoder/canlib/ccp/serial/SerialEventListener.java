package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.ccp.AbstractAsyncExceptionGenerator;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * Turns serial port events into async exceptions. Only DATA_AVAILABLE goes to the single
 * DataAvailableListener.
 */
public class SerialEventListener extends AbstractAsyncExceptionGenerator implements SerialPortEventListener {

    private DataAvailableListener listener = null;

    /**
     * Invoked when SerialPort object generates a serial event.
     * @param serial_event The SerialPortEvent generated.
     */
    public void serialEvent(SerialPortEvent serial_event) {
	switch(serial_event.getEventType()) {
	    // The transmit buffer is empty.
	    case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
	        // Even output-buffer-empty is reported as an error. SerialCCPNetworkNode does not turn
	        // this notification on.
	        fireAsyncExceptionEvent(new IOException("SerialEvent error: Output buffer empty"));
	        break;
	    // Data is available at the input stream.
	    case SerialPortEvent.DATA_AVAILABLE:
	        // With no listener registered, this event is dropped.
	        fireDataAvailableEvent(serial_event);
	        break;
	    // A carrier detect line change.
	    case SerialPortEvent.CD: 
	        // Do nothing
	        break;
	    // Line DSR change.
	    case SerialPortEvent.DSR: 
	        // Do nothing
	        break;
	    // A hardware overrun error occured.
	    case SerialPortEvent.OE: 
	        fireAsyncExceptionEvent(new IOException("SerialEvent error: Overrun error"));
	        break;
	    // A hardware parity error occured.
	    case SerialPortEvent.PE: 
	        fireAsyncExceptionEvent(new IOException("SerialEvent error: Parity error"));
	        break;
	    /* Change in ringing line */ 
	    case SerialPortEvent.RI: 
	        // Do nothing
	        break;
	    // Line CTS changed state.
	    case SerialPortEvent.CTS: 
	        // Do nothing
	        break;
	    case SerialPortEvent.FE:
	        fireAsyncExceptionEvent(new IOException("SerialEvent error: Framing error"));
	        break;
	    case SerialPortEvent.BI:
	        fireAsyncExceptionEvent(new IOException("SerialEvent error: Break Interrupt"));
	        break;
	    default:
	        // Any event type not listed here is reported as an error.
	        fireAsyncExceptionEvent(new IOException("SerialEvent error: Unknown event type"));
	        break;
	}
    }

    public void addDataAvailableListener(DataAvailableListener listener) throws TooManyListenersException {
        // At most one listener. A second add throws, even for the same object.
        if (this.listener != null) {
	    throw new TooManyListenersException();
        }
        this.listener = listener;
    }

    public void removeDataAvailableListener(DataAvailableListener listener) {
        // Compared by identity. Removing a listener that is not registered does nothing.
        if (this.listener == listener) {
	    this.listener = null;
        }
    }

    private void fireDataAvailableEvent(SerialPortEvent data_available_serial_event) {
	if (listener != null) listener.dataAvailable(data_available_serial_event);
    }

}
