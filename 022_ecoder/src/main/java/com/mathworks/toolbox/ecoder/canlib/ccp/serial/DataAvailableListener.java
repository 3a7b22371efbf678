package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import gnu.io.SerialPortEvent;

import java.util.EventListener;

/**
 * SerialEventListener holds at most one of these. Adding a second throws
 * TooManyListenersException.
 */
public interface DataAvailableListener extends EventListener {

    /**
     * Invoked when SerialPort object generates a data available event.
     * This implies that data is available at the serial ports 
     * input stream.
     *
     * @param serial_event The SerialPortEvent generated when data
     * becomes available at the ports input stream.
     */
    public void dataAvailable(SerialPortEvent serial_event);
    
}
