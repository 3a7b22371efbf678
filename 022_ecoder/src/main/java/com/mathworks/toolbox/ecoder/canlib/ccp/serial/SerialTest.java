/*
 * Command-line driver that prints every serial port name, then opens COM1 at 57600 baud, 8 data
 * bits, 1 stop bit, even parity and no flow control. It wraps the port in a SerialCCPNetworkNode
 * with an 8-byte target buffer and downloads the S-record file named by the first argument through
 * a CCPDownloader, printing progress. Failures are printed rather than rethrown. The finally block
 * releases the node or, if the node was never built, the bare port.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloadEvent;
import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloadExtension;
import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloadListener;
import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloader;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.util.Enumeration;
import java.util.TooManyListenersException;

public class SerialTest { 
    public static void main(String [] args)
    {
   	Object phandle = null;
	SerialPort serialPort = null;
	SerialCCPNetworkNode n = null;
  	try {
            Enumeration serial_port_ids = CommPortIdentifier.getPortIdentifiers();
            while (serial_port_ids.hasMoreElements()) {
                CommPortIdentifier x = (CommPortIdentifier) serial_port_ids.nextElement();
		System.out.println(x.getName());
            }

            CommPortIdentifier portId =
		CommPortIdentifier.getPortIdentifier("COM1");
	    
            serialPort = 
		(SerialPort) portId.open("MyApp", 1000);

	    serialPort.setSerialPortParams(57600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
	    serialPort.setFlowControlMode(0);
	    // With a buffer of 8, each CCP message goes out as a single packet and needs one ack.
	    n = new SerialCCPNetworkNode(serialPort,8);

            CCPDownloadExtension e = new CCPDownloadExtension(n,1);
            CCPDownloader downloader = new CCPDownloader(e,false);
	    
	    try {
		// Only status 3 events print anything; every other status is ignored.
		downloader.addCCPDownloadListener(new CCPDownloadListener() {
			public void downloadEvent(CCPDownloadEvent e) {
			    switch(e.getStatus()) {
			    // status 3: download in progress
			    case 3:
				System.out.println("Progress " + e.getProgress());
				break;
			    default:
				break;
			    }
			}
		    });
	    } catch (TooManyListenersException tooManyEx) {
		System.err.println("Failed to add listener to downloader in StandaloneMPC555Control.");
		throw new RuntimeException("Failed to add listener to downloader in StandaloneMPC555Control.");
	    }
            // Read in the command line argument.
            String s_record_filename = args[0];
		
            // With no command-line argument, the args[0] read above has already thrown, and the
            // general catch prints that exception.
            downloader.connectAndGetBootVersion(0,
						26,
						0L);
	    
	    downloader.download(s_record_filename);

	    System.out.println("Completed download!");
		
	} catch (NoSuchPortException e) {
		System.out.println(e);
        } catch (PortInUseException f) {
		System.out.println(f);
        } catch (UnsupportedCommOperationException g) {
		System.out.println(g);
	} catch(Exception e) {
		System.out.println(e);
	} finally {
	    // The node stops its reader before it closes the port.
	    try {
		// Only one of the two closes runs, so the port is closed once.
		if (n != null)
		    n.shutdownResources();
		else if (serialPort != null)
		    serialPort.close();
	    } catch (CCPNetworkException ex) {
		System.out.println(ex);
	    }
	}
    }
        
}
