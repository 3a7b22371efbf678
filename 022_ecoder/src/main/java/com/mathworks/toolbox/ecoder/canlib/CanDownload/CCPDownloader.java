package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CRMException;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageNotAcknowledgedException;
import com.mathworks.toolbox.ecoder.srecord.SRecord;
import com.mathworks.toolbox.ecoder.srecord.SRecordFile;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * Connects, prepares the target, and reads the boot version. It then sends S-record data with
 * DNLOAD for RAM or PROGRAM for flash.
 */
public class CCPDownloader extends CCPApplication
{


	// Max payload of 6 bytes per record
	public static final int    MAX_PAYLOAD = 6;
	
	SRecordFile sfile;

	
	// Constructors
	public CCPDownloader(CCPDownloadExtension master, boolean floodConnectMessages, long connect_timeout)
	{
		super(master,floodConnectMessages,connect_timeout);
	}

	public CCPDownloader(CCPDownloadExtension master, boolean floodConnectMessages)
	{
		// This 10000 ms default gives 400 connect retries when flooding.
		this(master,floodConnectMessages,10000);
		// 10 second default connect timeout
	}
	
	/**
	 * Defaults to RAM; connectAndGetBootVersion overwrites it with the caller's type.
	 */
	private int downloadType=CCPDownloadExtension.DownloadType.RAM_DOWNLOAD;
	private int downloadProgress=0;
	
	
	/**
	 * Perform first part of CCP sequence, connect and get the boot version 
	 * 
	 */
	public String connectAndGetBootVersion(int downloadType,int connectMode,long bootVerAddr) throws IOException
	{
		this.downloadType = downloadType;	
		String bootVer;
		
		try
		{
		
			// Clears any earlier cancel so this download can run.
			startDownload();
		
			setConnectRetries();		
			
			// Send connect message. Will retry as many times as necessary due to retransmission timeouts
			master.sendCONNECT(connectMode);
		
			// Callback. At this point we have connected!
			if (listenerCCPDownloadListener != null)
			{
				// Event code 0 with progress 0 signals that the connection is made.
				listenerCCPDownloadListener.downloadEvent(new CCPDownloadEvent(this,0,0));
			}
		
			// Restores zero retries and the standard timeout. The following steps then raise the
			// timeout only around PROGRAM PREPARE.
			postConnectAction();
			
			// Program prepare can take a long time, so use a long CRO timeout
			master.setCROTimeout(10000);
								
			// Prepare for programming
			master.sendPROGRAM_PREPARE(downloadType);
		
			// Restore the standard timeout
			master.setCROTimeout(CCPApplication.STANDARD_TIMEOUT); 
		
			// The boot version might not have appeared, deal with it!  
			master.sendSET_MTA(0,0,bootVerAddr);
			oldSR = null;
			
			
			try
			{
				// Reads two bytes at bootVerAddr as major and minor. For example, bytes 1 and 2
				// give "1.2".
				int bootVerData[] = master.sendUPLOAD	(2).getDataUnsigned();
				bootVer = Integer.toString(bootVerData[0]) + "." + Integer.toString(bootVerData[1]);
			}
			catch (CRMException crme)
			{
				// A rejected upload is not fatal; the version is reported as "-1.-1".
				bootVer = Integer.toString(-1) + '.' + Integer.toString(-1);
			}
			
			
			return bootVer;
			
		}
		catch(MessageNotAcknowledgedException mnae)
		{
			throw new IOException("An error occurred during CCP download. "+mnae.getMessage());
		}
		catch(CRMException crme)
		{
			throw new IOException("An error occurred during download. "+crme.getMessage());
		}	
		catch(CCPNetworkException cnne)
		{
			throw new IOException("An error occurred during download. "+cnne.getMessage());
		}
	}
	
	/**
	 * Driver loop. Call me to download an application specified by filename
	 */
	public void download(String filename) throws IOException
	{
		// sr stays null until the first record is read, so error messages name a record only if
		// one was being processed.
		SRecord sr = null;

		// Good old S-record format is used to read the application s-file.
		try
		{		
			// Specify maximum payload
			sfile = new SRecordFile(filename, MAX_PAYLOAD);			

			// Cancellation is checked once per record, so a cancel takes effect after the current
			// record has been sent.
			while( isDownloadCancelled()==false && sfile.hasMoreRecords())
			{
				sr = sfile.nextRecord();

				switch(sr.type)
				{
				// Data records are S1, S2 and S3. Termination records S7, S8 and S9 trigger
				// sendExecute. All other types are skipped.
				case 1:
				case 2:
				case 3:
					sendRecord(sr);
					break;

				case 7:
				case 8:
				case 9:
					sendExecute();
					break;
				}			
			}	

		}
		catch(MessageNotAcknowledgedException mnae)
		{
			sfile.close();
			if (sr != null)
				throw new IOException("An error occurred during CCP download. "+mnae.getMessage()+
						" whilst processing record "+'\n'+sr);
			else
				throw new IOException("An error occurred during CCP download. "+mnae.getMessage());
		}
		catch(CRMException crme)
		{
			sfile.close();
			if (sr != null)
				throw new IOException("An error occurred during download. "+crme.getMessage()+
						" whilst processing record "+'\n'+sr);
			else
				throw new IOException("An error occurred during download. "+crme.getMessage());
		}	
		catch(CCPNetworkException cnne)
		{
			sfile.close();						
			throw new IOException("An error occurred during download. "+cnne.getMessage());
		}
		sfile.close();
	}

	/**
	 * Method to signal that download has been cancelled
	 */
	private boolean exit=false;
	/**
	 * exit is read and written only through synchronized methods, so a cancel from another thread
	 * is seen by the download loop.
	 */
	public synchronized void cancelDownload()
	{
		exit = true;
	}

	private synchronized boolean isDownloadCancelled()
	{
		return exit;
	}

	private synchronized void startDownload()
	{
		exit = false;
	}

	/**
	 * Sends a zero-length DNLOAD or PROGRAM. Any other download type sends nothing.
	 */
	private void sendExecute() throws MessageNotAcknowledgedException, CRMException, CCPNetworkException
	{
		switch(downloadType)
		{
		case CCPDownloadExtension.DownloadType.RAM_DOWNLOAD: 
			master.sendDNLOAD(new byte[0]);
			break;
		case CCPDownloadExtension.DownloadType.FLASH_DOWNLOAD:	
			master.sendPROGRAM(new byte[0]);	 
			break;
		}
	}

	// Remember previous record. Used for determination of whether need to do set MTA in order to
	// transmit a block of data that is not contiguous with the previous block
	private SRecord oldSR=null;


	private void sendRecord(SRecord sr) throws MessageNotAcknowledgedException, CRMException, IOException, CCPNetworkException
	{
		// Check whether the previous block was sent to the immediately preceding memory location
		if(oldSR == null)
		{
			// This is the first record, always do SET_MTA
			master.sendSET_MTA(0, 0, sr.address);
		}
		else if (oldSR.isContiguous(sr)==false)
		{
			// Blocks arent contiguous so reset the MTA in order to place this data in new location
			master.sendSET_MTA(0, 0, sr.address);
		}
		
		// Store the sent block
		oldSR = sr;

		// Download or program the block
		if(sr.data.length < MAX_PAYLOAD)
		{

			// Records shorter than MAX_PAYLOAD use the variable-length command.
			switch(downloadType)
			{
			case CCPDownloadExtension.DownloadType.RAM_DOWNLOAD:
				master.sendDNLOAD(sr.data);
				break;
			case CCPDownloadExtension.DownloadType.FLASH_DOWNLOAD:  
				master.sendPROGRAM(sr.data);
				break;
			}
		}
		else
		{

			// Records of MAX_PAYLOAD bytes use the fixed six-byte command. SRecordFile is opened
			// with MAX_PAYLOAD as its limit.
			switch(downloadType)
			{
			case CCPDownloadExtension.DownloadType.RAM_DOWNLOAD:
				master.sendDNLOAD_6(sr.data);
				break;
			case CCPDownloadExtension.DownloadType.FLASH_DOWNLOAD:  
				master.sendPROGRAM_6(sr.data);
				break;
			}
		}

		notifyProgress(sr.data.length);

	}

	public void notifyProgress(int progress)
	{
		// Progress is a running byte total that startDownload never resets. Records of 6, 6 and 4
		// bytes report 6, 12 and 16, with event code 3.
		downloadProgress+=progress;

		if (listenerCCPDownloadListener != null)
		{
			listenerCCPDownloadListener.downloadEvent(new CCPDownloadEvent(this,3,downloadProgress));
		}
	}


	/*
	 *  Listener for callback on download state change events
	 */
	private transient CCPDownloadListener listenerCCPDownloadListener = null;

	/**
	 * Method to add one sequence listener.
	 */
	public synchronized void addCCPDownloadListener(CCPDownloadListener l) throws TooManyListenersException
	{
		// A second add throws until the first listener is removed.
		if (listenerCCPDownloadListener != null)
		{
			throw new TooManyListenersException();
		}

		listenerCCPDownloadListener = l;
	}

	/**
	 * Method to remove one sequence listeners.
	 */
	public synchronized void removeCCPDownloadListener(CCPDownloadListener l)
	{
		// Clears whichever listener is registered, whatever the argument is.
		listenerCCPDownloadListener = null;
	}
}
