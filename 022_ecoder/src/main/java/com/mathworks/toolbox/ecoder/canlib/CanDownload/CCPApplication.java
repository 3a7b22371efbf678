package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;

public class CCPApplication
{

	protected CCPDownloadExtension master;

	// Number of ms to allow for connect command to retry multiple times in cases of retransmission timeouts 
	public final static long CONNECT_CRO_TIMEOUT=25; 

	public final static long STANDARD_TIMEOUT=5000;
	
	boolean floodConnectMessages; // Whether to send repeated connect messages while connecting

 
	// Number of retries for connect message
	private int nRetries;
	
	private long CONNECT_TIMEOUT;

	public CCPApplication(CCPDownloadExtension master, boolean floodConnectMessages,long connect_timeout)
	{
		this.master = master;
		this.floodConnectMessages=floodConnectMessages;
		this.CONNECT_TIMEOUT=connect_timeout;
		// Integer division. For example, the 10000 ms default divided by 25 ms per try gives 400
		// retries.
		nRetries = (int) (CONNECT_TIMEOUT / CONNECT_CRO_TIMEOUT);
	}	
	
	
		
	/**
	 * Call this before sending CONNECT. postConnectAction undoes both settings.
	 */
	public void setConnectRetries()
	{
		// Send many retries of connect message
		
		if (floodConnectMessages)
		{
			// Increase retries for sending Connect
			master.setNumberOfRetries(nRetries);
		}
		else
		{
			// Don't want retries when not flooding connect messages
			master.setNumberOfRetries(0);
		}

		// Don't wait so long for responses when connecting
		master.setCROTimeout(CONNECT_CRO_TIMEOUT);
	}

	/**
	 * Always drops retries to zero and restores the 5000 ms CRO timeout, whether or not flooding
	 * was used.
	 */
	public void postConnectAction()
	{
	
		// Don't flood connect Messages, clear this buffer in case messages have built-up in this queue
		if (floodConnectMessages)
		{
			VectorChannel.flushTransmitQueues();
		}

		master.setNumberOfRetries(0);
		master.setCROTimeout(STANDARD_TIMEOUT);
	}
}
