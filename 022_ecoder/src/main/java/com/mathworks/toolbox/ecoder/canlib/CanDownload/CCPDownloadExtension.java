package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMaster;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.CRM;
import com.mathworks.toolbox.ecoder.canlib.ccp.CRMException;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageNotAcknowledgedException;

/**
 * Adds the PROGRAM PREPARE command (code 0x1E) to the CCP master, along with its timeout and the
 * RAM/flash download type codes.
 */
public class CCPDownloadExtension extends CCPMaster
{
	
	// Extension class for download control methods.
	
	public static class CommandCodeTimeouts extends  CCPMaster.CommandCodeTimeouts
	{
		/**
		 * The CONNECT value and the PROGRAM PREPARE value are both in milliseconds.
		 */
		public final static int CONNECT = 20;	// Connect CRO is special; applies its own timeout before 
																						// trying to retransmit message. In milliseconds.
	public final static int CCP_PROGRAM_PREPARE = 1000;
	}
	
	public static class DownloadType
	{
		public final static int RAM_DOWNLOAD   = 0;
		public final static int FLASH_DOWNLOAD = 1;		
	}
	
	public static class CommandCodes extends CCPMaster.CommandCodes
	{
		public final static int CCP_PROGRAM_PREPARE = 0x1E;
	}
	
	static {
		// Registers a text name for code 0x1E once, when the class is loaded.
		addCommandCodeDescription(CommandCodes.CCP_PROGRAM_PREPARE, "PROGRAM PREPARE");
	   } 

	public CCPDownloadExtension(CCPNetworkNode node, int sourceIdentifier) 
			throws CCPNetworkException
	{ 
		super(node, sourceIdentifier); 
	}
	
	/**
	 * Transmit the CCP PROGRAM PREPARE CRO.
	 * 
	 * @param autoApplyMTA1 single data byte sent with the CRO
	 * @return the acknowledgement 
	 * @throws MessageNotAcknowledgedException
	 * @throws CRMException
	 */
	public CRM sendPROGRAM_PREPARE(int autoApplyMTA1)
			throws MessageNotAcknowledgedException, CRMException, CCPNetworkException
	{ 

		byte[] data = new byte[1]; 
		// The cast keeps only the low 8 bits. CCPDownloader passes its download type here, 0 or 1.
		data[0] = (byte)autoApplyMTA1;
		return sendCRO(CommandCodes.CCP_PROGRAM_PREPARE, data);
	}
	
	
}
