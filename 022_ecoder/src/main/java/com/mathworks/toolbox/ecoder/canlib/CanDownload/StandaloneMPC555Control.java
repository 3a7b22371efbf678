/*
 * Runs a CCP download to an MPC555 target and reports on it, either through dialogs or on standard
 * error. startDownload moves the shared state field from STOPPED to STARTING and starts a worker
 * thread. The worker builds a CAN or serial network node, wraps it in a CCPDownloadExtension and a
 * CCPDownloader, and connects. It then checks the target's bootcode version against a version text
 * file and downloads the file. Progress events from the downloader refresh the status text.
 * stopDownload sets STOPPING and cancels the loader; the worker's finally block closes the CCP
 * master and calls downloadStopped, which resets STOPPED and wakes any thread blocked in
 * startDownloadAndWait.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.serial.SerialCCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.vectorcan.VectorCCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTiming;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTimingException;
import com.mathworks.toolbox.ecoder.canlib.vector.LegacyVectorChannel;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorException;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.TooManyListenersException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * StandaloneMPC555Control is a GUI to control a CCP download to an MPC555DK
 * mezzanine card.
 * The user can establish or request changes to
 * the settings of the download parameters, such as:
 *
 * the name of the file to be downloaded.
 * the CAN channel to be used.
 * the CAN bit-rate used.
 * the CRO and DTO identifiers
 *
 * These settings initially have default values but can be
 * redefined using this GUI.
 * 
 * There are three important operations:
 *
 *   o Start the download,
 *   o Stop (cancel) the download and
 *   o Display the state of the current download.
 */
public class StandaloneMPC555Control extends MPC555Control 
{
    /**
     * Values of the state field. startDownload sets STARTING, downloadStarted sets STARTED,
     * stopDownload sets STOPPING, and downloadStopped returns the field to STOPPED.
     */
    public static final int STOPPED      = 0;
    public static final int STARTING     = 1;
    public static final int STARTED      = 2;
    public static final int STOPPING     = 3;

    /**
     * Serial line settings applied in setupSerialNetworkNode, together with 8 data bits, 1 stop
     * bit, even parity and no flow control.
     */
    public static final int MPC555_SERIAL_BIT_RATE = 57600;
    /**
     * Receive buffer size handed to the SerialCCPNetworkNode constructor.
     */
    public static final int MPC555_SERIAL_RX_BUFFER_SIZE  = 8;

    /**
     * Owner name passed to CommPortIdentifier.open; the timeout below is that call's wait in
     * milliseconds.
     */
    public static final String APPLICATION_NAME = "CCP_DOWNLOAD";
    public static final int OPEN_SERIAL_PORT_TIMEOUT = 1000;

    /**
     * Address passed to connectAndGetBootVersion when the worker reads the target's bootcode
     * version.
     */
    public static final long MPC555_VERSION_ADDRESS = 0;

    /**
     * Relative path that the constructor appends to the model name. For a model name "foo" on a
     * '/' system this gives foo/mpc555dk/mpc555dk/mpc555bootver.txt.
     */
    public static final String MPC555_BOOTVER_PATH =
        "mpc555dk"           + File.separator +
        "mpc555dk"           + File.separator +
        "mpc555bootver.txt";
    

    /**
     * Handed to the CCPDownloader and, cast to int, to the serial node's setTimeout; a value above
     * Integer.MAX_VALUE does not survive that cast.
     */
    private long timeout = 10000L;

    /**
     * Version text file read by BootVerParser after the target has reported its bootcode version.
     */
    private File bootVersionTextFile;

    /**
     * When true, the worker skips the version comparison and shows "Ignored" as the bootcode
     * version in progress messages.
     */
    private boolean ignoreBootcodeVersion = false;

    /**
     * Hash table to lookup Vector channel names and return the corresopding
     * channel index for use by {@link LegacyVectorChannel}.
     */
    private static void hashChannelID( int channelId )
    {
        // Keys the table by the name LegacyVectorChannel reports for the ID. Two IDs with the same
        // name would leave only the later one, because Hashtable.put replaces the earlier entry.
        channelLookup.put( LegacyVectorChannel.getChannelNameFromID(channelId), new Integer( channelId ) );
    }


    private static int getChannelID( String channelName )
    {
        // Hashtable.get throws NullPointerException for a null key, so a null channel name fails
        // here before the null check below.
        Integer id = (Integer) channelLookup.get( channelName );

        if( id == null )
        {
            // Unknown names become an IllegalArgumentException, which setupCanNetworkNode and
            // toString pass on to their callers.
            throw new IllegalArgumentException( channelName + "is not a valid channel." );
        }

        return id.intValue();
    }

    /**
     * Create a standaloneDownload control 
     */

    public StandaloneMPC555Control(Image icon, String title, String modelName, boolean recordCommProperties)
    {

        // The superclass keeps the icon, title and recording flag; only the version file path is
        // built here.
        super(icon, title, recordCommProperties);
        // The path is fixed at construction, so changing the model later does not change which
        // version file is checked.
        bootVersionTextFile = new File( modelName + File.separator + MPC555_BOOTVER_PATH );
    }

    /**
     * Read by the worker when it reaches the version check, so a change takes effect only for a
     * download that has not yet reached that step.
     */
    public void setIgnoreBootcodeVersion( boolean ignore )
    {
        this.ignoreBootcodeVersion = ignore;
    }

    public boolean isIgnoreBootcodeVersion( )
    {
        return this.ignoreBootcodeVersion;
    }


    /**
     * Shared between the caller's thread and the worker: the caller sets STARTING and STOPPING,
     * the worker sets STARTED and STOPPED.
     */
    private int state  = STOPPED;

    public void startDownload() 
    {
        // Only a stopped control starts a download; calls made while one is starting, running or
        // stopping do nothing.
        if (state == STOPPED) 
        {
            state = STARTING;
            download();
        }
    }

    /**
     * Takes effect for the next download, because download() reads timeout when it builds the
     * loader and the serial node.
     */
    public void setConnectTimeout(long timeout)
    {
        this.timeout = timeout;
    }


    /**
     * Called from the worker's finally block at the end of every run, whether it succeeded, failed
     * or was cancelled.
     */
    protected void downloadStopped( ) 
    {
        state=STOPPED;
        super.downloadStopped();
        // notifyAll must run under the object's lock; it releases a caller blocked in
        // startDownloadAndWait.
        synchronized (this) 
        {
            notifyAll();
        }
    }
    
    /**
     * Called by the worker just before it synchronises and connects, so STARTED means the target
     * is being waited for.
     */
    protected void downloadStarted(String message) 
    {
        state=STARTED;
        super.downloadStarted(message);
    }
    
    /**
     * Acts only while STARTING or STARTED, so a second stop request or a stop on an idle control
     * is ignored.
     */
    protected void stopDownload() 
    {
        if ((state==STARTED) || (state==STARTING)) 
        {
            try 
            {
                // STOPPING is set before the cancel so that, once loader.download returns, the
                // worker reports "Download Stopped" instead of success.
                state=STOPPING;
                cancelDownload();
                
            } catch (InterruptedException e) 
            {
                // The interruption is only logged; the state stays STOPPING until the worker
                // finishes and calls downloadStopped.
                System.err.println("Failed to stop the download : " + e.getMessage());
            }
        }
    }
    
    /**
     * The caller holds this object's lock from before the start until wait releases it. Because
     * downloadStopped needs the same lock to notify, the wake-up cannot happen before wait is
     * entered. If a download is already running, startDownload does nothing and this call waits
     * for that run to end.
     */
    public synchronized void startDownloadAndWait() throws InterruptedException 
    {
        startDownload();
        wait();
    }


    /**
     * Display the download user configuration. Useful for debugging.
     */
    public String toString()
    {
        // Put the whole lot into a string for later dispay. This can be directed
        // to any output stream via a PrintWriter.

        StringWriter   stringWriter = new StringWriter();
        // Writes into an in-memory StringWriter, so the returned text holds all lines in order.
        java.io.PrintWriter  io     = new java.io.PrintWriter( stringWriter );
        
        io.println("----------------------------------------" );
        io.println("CCP Download with the following settings" );
        io.println("----------------------------------------" );
        io.println("CRO : " + getCCP_CRO_Id()  );
        io.println("DTO : " + getCCP_DTO_Id() );
        
        io.println("BitRate : " + getBitRate() );

        // getChannelID throws IllegalArgumentException when the configured hardware name is not in
        // the channel table, and toString does not catch it.
        io.println("Channel : " + getCanHardware() + " : " + getChannelID( getCanHardware() ) );

        // A failure to get the file name is written into the text rather than thrown, so the rest
        // of the settings are still listed.
        try
        {
            io.println("File : " + getDownloadFilename() );
        }
               
        catch( IOException e )
        {
            io.println("Caught IOException "  +
                       "Error Details :\n\n"          +
                       e.getMessage() );
        }
        io.println("Station ID : " + getCCP_Station_Id() );
        io.println("Download Type : " + getDownloadType() );
        io.println("----------------------------------------" );
        io.flush();
       
        return stringWriter.toString();
    }

    /**
     * Defaults to true. It decides both where messages go (dialogs or standard error) and which
     * Vector channel class setupCanNetworkNode builds.
     */
    private boolean userInteractiveMode = true;

    /**
     * Hash table of the supported Vector channel names and their channel IDs,
     * used when accessing the {@link LegacyVectorChannel}. The channel IDs
     * are taken from {@link VectorCAN}.
     */
    static private final Hashtable channelLookup = new Hashtable();

    /**
     * Runs once at class load; hashChannelID writes into channelLookup, which is initialised just
     * above.
     */
    static
    {
        hashChannelID( VectorCAN.VIRTUAL_1      );
        hashChannelID( VectorCAN.VIRTUAL_2      );
        hashChannelID( VectorCAN.CANAC2PCI_1    );
        hashChannelID( VectorCAN.CANAC2PCI_2    );
        hashChannelID( VectorCAN.CANAC2_1       );
        hashChannelID( VectorCAN.CANAC2_2       );
        hashChannelID( VectorCAN.CANCARDX_1     );
        hashChannelID( VectorCAN.CANCARDX_2     );
        hashChannelID( VectorCAN.CANPARI        );
        hashChannelID( VectorCAN.CANCARDXL_1    );
        hashChannelID( VectorCAN.CANCARDXL_2    );
    }

    public boolean isUserInteractiveMode()
    {
        return this.userInteractiveMode;
    }

    public void setUserInteractiveMode( boolean flag )
    {
        this.userInteractiveMode = flag;
    }

    /**
     * In interactive mode the channel comes from the configured application channel. Otherwise a
     * LegacyVectorChannel is chosen by hardware name, and its bit timing registers are set
     * explicitly from the bit rate, quanta count and sample point.
     */
    private CCPNetworkNode setupCanNetworkNode() throws IOException
    {        
        VectorChannel networkChannel;
            
        if( isUserInteractiveMode() )
        {
            // Construct the channel object
            networkChannel = new VectorChannel( getApplicationChannel() );
        }
        else
        {
            LegacyVectorChannel legacyNetworkChannel;
            // Throws IllegalArgumentException, not IOException, for an unknown hardware name; the
            // worker's handlers do not catch it, but its finally block still runs.
            legacyNetworkChannel = new LegacyVectorChannel( getChannelID( getCanHardware() ) );
                 
            // Compute the bit timing info.
            BitTiming bitTiming = null;
            int           bitRate       = getBitRate();
            int           numQuanta     = getNumQuanta();
            double        samplePoint   = getSamplePoint();
            // Sync jump width 1 and sample mode 0 are passed to BitTiming unchanged with the
            // configured rate, quanta count and sample point.
            int           syncJumpWidth = 1;
            int           sampleMode    = 0;

            try
            {
                bitTiming = new BitTiming(bitRate, numQuanta, samplePoint, syncJumpWidth, sampleMode);
            }
            catch(BitTimingException e)                  
            {
                // Rewrapped so the worker reports a bad bit timing setting as a communications
                // failure.
                throw new IOException( e.getMessage() );
            }

            // Set the CAN Bit Timing Registers in the CAN module
            legacyNetworkChannel.setBitTiming(bitTiming.getPresc(),
                                              bitTiming.getSjw(),
                                              bitTiming.getTseg1(),
                                              bitTiming.getTseg2(),
                                              bitTiming.getSam() );

            // A LegacyVectorChannel is used where a VectorChannel is expected, so both branches
            // reach the same node constructor.
            networkChannel = legacyNetworkChannel;
        }

        // Construct the CCP network node.
        VectorCCPNetworkNode ccpNetworkNode = null;

        try
        {
            // CRO and DTO identifiers come from the settings, and frames are sent in the extended
            // CAN format.
            ccpNetworkNode = new VectorCCPNetworkNode(networkChannel,
                                                      getCCP_CRO_Id(),
                                                      getCCP_DTO_Id(),
                                                      VectorCAN.CAN_MESSAGE_EXTENDED);
        }
        catch( CCPNetworkException e )
        {
            // Rewrapped as IOException so the worker shows it as a communications failure.
            throw new IOException( "Failed to create Vector CCP Network Node in StandaloneMPC555Control: " + e.getMessage() );
        }

        return ccpNetworkNode;
    }

    /**
     * Finds the configured port, opens it, sets the line settings, and wraps it in a
     * SerialCCPNetworkNode. Every failure is turned into an IOException, and the port is closed
     * first on the failures that happen after opening.
     */
    private CCPNetworkNode setupSerialNetworkNode() throws IOException
    {
        String errMsg = "The selected serial port is either already in use " +
            "or does not exist. Please make sure the port is available, or " +
            "choose a different port. Note: You may need to restart MATLAB " +
            "before the port can be used.";

        // Serial communication is being used.
        CommPortIdentifier	port = null;

        try
        {
            // NoSuchPortException and a null identifier both give the same user message, telling
            // the user the port is in use or absent.
            port = CommPortIdentifier.getPortIdentifier( getSerialCommPort() );
        }
        catch( NoSuchPortException e1 )
        {
            throw new IOException(errMsg);
        }
        if ( port == null )
        {
            throw new IOException(errMsg);
        } 

        // Open the serial port.
        SerialPort serialPort = null;

        try 
        {
            // The open call waits up to OPEN_SERIAL_PORT_TIMEOUT for another owner to release the
            // port before PortInUseException.
            serialPort = (SerialPort) port.open( APPLICATION_NAME,
                                                 OPEN_SERIAL_PORT_TIMEOUT );
        } 
        catch (PortInUseException e) 
        {
            throw new IOException(errMsg + " (" + e.getMessage() + ")" );
        }
        catch (UnsatisfiedLinkError e) 
        {
            // An UnsatisfiedLinkError comes from the native serial library not loading; it is
            // reported with the same port message instead of ending the worker thread.
            throw new IOException( errMsg );
        }

        // Check that the serial port was opened.
        if ( serialPort == null )
        {
            throw new IOException( errMsg );
        }

        // Set serial port parameters.
        try
        {
            serialPort.setSerialPortParams( MPC555_SERIAL_BIT_RATE,
                                            SerialPort.DATABITS_8,
                                            SerialPort.STOPBITS_1,
                                            SerialPort.PARITY_EVEN );
            serialPort.setFlowControlMode( SerialPort.FLOWCONTROL_NONE );
        }
        catch( UnsupportedCommOperationException e)
        {
            // The port is closed before the throw so a failed setup does not keep it held for the
            // next attempt.
            serialPort.close();
            throw new IOException("UnsupportedCommOperationException " + e.getMessage() );
        }

        // Construct the serial CCP network node.
        SerialCCPNetworkNode serialCCPNetworkNode = null;
        try
        {
            serialCCPNetworkNode = new SerialCCPNetworkNode( serialPort, 
                                                             MPC555_SERIAL_RX_BUFFER_SIZE);

            // timeout is a long, so this cast keeps only its low 32 bits.
            serialCCPNetworkNode.setTimeout( (int)timeout );

        }
        catch( CCPNetworkException e ) 
        {
            // As above, the opened port is released before the error leaves this method.
            serialPort.close();
            throw new IOException("CCPNetworkException " +  e.getMessage() );
        }

        return serialCCPNetworkNode;
    }


    /**
     * Any network type other than exactly "CAN", including "Serial", selects the serial node; a
     * null type throws NullPointerException.
     */
    private CCPNetworkNode setupNetworkNode( ) throws IOException
    {
        CCPNetworkNode ccpNetworkNode;

        if( getNetworkType().equals( "CAN" ) )
        {
            ccpNetworkNode = setupCanNetworkNode( );
        }
        else 
        {
            ccpNetworkNode = setupSerialNetworkNode( );
        }

        return ccpNetworkNode;
    }


    private CCPDownloadExtension setupCCPMaster( CCPNetworkNode ccpNetworkNode ) throws IOException
    {
        // Construct CCP Master object
        CCPDownloadExtension ccpMaster = null;
        try
        {
            // CCPNetworkException is turned into IOException so all setup failures share the
            // worker's communications handler.
            ccpMaster = new CCPDownloadExtension(ccpNetworkNode, 1);
        }
        catch( CCPNetworkException e )
        {
            throw new IOException("Creating CCPDownloadExtension " + e.getMessage() );
        }

        return ccpMaster;
    }

    /**
     * The result is passed to the CCPDownloader constructor: true for CAN, false for every other
     * network type.
     */
    private boolean floodConnectMessages()
    {
        // Connect messages are flooded only when the network type is CAN.
        
        if( getNetworkType().equals( "CAN" ) )
        {
            return true;
        }

        return false;
    }

    /**
     * Runs only for "Serial". The cast depends on setupNetworkNode having built a
     * SerialCCPNetworkNode for every type that is not "CAN".
     */
    private void syncCCPNetworkNode(CCPNetworkNode ccpNetworkNode) throws IOException
    {
        if( getNetworkType().equals( "Serial" ) )
        {
            try
            {
                ((SerialCCPNetworkNode)ccpNetworkNode).syncWithTarget();
            }
            catch (InterruptedException e)
            {
                // Interruption and network errors during sync both become IOException, so the user
                // sees a communications failure.
                String errMsg = "Serial communication synchronisation failed: " + e.getMessage();
                throw new IOException( errMsg );
            }
            catch (CCPNetworkException e)
            {
                String errMsg = "Serial communication synchronisation failed: " + e.getMessage();
                throw new IOException( errMsg  );
            }
        }
    }

    /**
     * The master is null when setup failed before it was built, and then nothing is closed. Close
     * errors are shown but not rethrown, so the caller's finally block still reaches
     * downloadStopped.
     */
    private void shutdownCCPMaster(CCPDownloadExtension ccpMaster)
    {
        // Shutdown the CCP Master.
        if( ccpMaster != null )
        {
            try
            {
                ccpMaster.close();
            }
            catch( CCPNetworkException e )
            {           
                displayErrorMessage("Communications Failure : Failure closing CCPMaster",
                                    "Error Details :\n\n"          + 
                                    e.getMessage() );
            }
        }
    }

    /**
     * Written when download starts a run; only set, not read back in this class.
     */
    private Thread downloadThread;
    /**
     * Assigned by the worker and read by cancelDownload from the caller's thread; a cancel is sent
     * only once the loader exists.
     */
    private CCPDownloader loader;
    /**
     * Runs the whole download on a new thread and returns at once; the outcome is reported through
     * messages, and the end through downloadStopped.
     */
    private void download()
    {
        Runnable runnable = new Runnable()
            {

                
                // Fields of the runnable rather than locals, so the progress listener's
                // updateStatus can show them once they are set.
                String targetBootcodeVersion;
                String currentProductVersion;
                String downloadFilename;

                public void run()
                {
                    CCPDownloadExtension ccpMaster = null;
                    try
                    {
                        // filename of download file
                        try
                        {
                            // An IOException here is rethrown as FileNotFoundException so it
                            // reaches the "Download Failure" handler and not the communications
                            // handler.
                            downloadFilename = getDownloadFilename();
                        }
                        catch( IOException e )
                        {
                            throw new FileNotFoundException( e.getMessage() );
                        }

                        // Setup CCP polled network node.
                        CCPNetworkNode ccpNetworkNode = setupNetworkNode();

                        // Construct CCP Master object
                        ccpMaster = setupCCPMaster( ccpNetworkNode );

                        // Create the CCPDownloader
                        loader = new CCPDownloader( ccpMaster, floodConnectMessages(), timeout );

                        try
                        {
                            // Only statuses 3 and 0 are acted on; events with any other status are
                            // ignored.
                            loader.addCCPDownloadListener(
                                new CCPDownloadListener()
                                    {
                                        public void downloadEvent(CCPDownloadEvent event)
                                        {
                                            switch(event.getStatus())
                                            {
                                            case 3: // downloading
                                                updateStatus(event.getProgress());
                                                break;
                                            case 0: // connected
                                                setStatus("CCP Connection OK.");
                                                break;
                                            }
                                        }
                                    }
                                                       );
                        }
                        catch ( TooManyListenersException e)
                        {
                            // A RuntimeException is not caught by the handlers below, but the
                            // finally block still closes the master and calls downloadStopped.
                            System.err.println("Failed to add listener to downloader in StandaloneMPC555Control.");
                            throw new RuntimeException("Failed to add listener to downloader in StandaloneMPC555Control.");
                        }
                        
                        // This hint message is useful if Serial communication is being used.
                        if( getNetworkType().equals( "Serial" ) )
                        {
                            // Reported before synchronising and connecting, so the state is
                            // STARTED and the user is prompted to reset the board while the loader
                            // waits for it.
                            downloadStarted("Press reset or power-cycle your target board to start the download." );
                        }
                        else
                        {
                            downloadStarted("Press reset or power-cycle your target board to start the download."  +
                                            "  However if you have a CCP kernel running on your board it will automatically start the download. " );
                        }
                        
                        // Does nothing for CAN; for serial it must come before the connect so the
                        // link is in step with the target.
                        syncCCPNetworkNode(ccpNetworkNode);

                        // 0 selects a download to RAM, 1 a download to flash
                        if( getDownloadType().equals( "RAM application code" ) )
                        {
                            targetBootcodeVersion = loader.connectAndGetBootVersion( 0,
                                                                                     getCCP_Station_Id(),
                                                                                     MPC555_VERSION_ADDRESS );
                        }
                        else
                        {
                            targetBootcodeVersion = loader.connectAndGetBootVersion( 1,
                                                                                     getCCP_Station_Id(),
                                                                                     MPC555_VERSION_ADDRESS );
                        }

                        // The version file is read only after the target has answered, so a
                        // missing or bad file fails after the connect.
                        BootVerParser bootVersionText = new BootVerParser( bootVersionTextFile );
                        currentProductVersion         = bootVersionText.getCurrentProductVersion();
                        final boolean checkBootcodeVersion = !isIgnoreBootcodeVersion();
                        // Example: if the target reports bootcode B and boot2prod(B) gives product
                        // P2 while the host's current product is P1, the run stops with a
                        // BootcodeVersionException naming B, P2, prod2boot(P1) and P1.
                        if( checkBootcodeVersion )
                        {
                            String expectedBootcodeVersion = bootVersionText.prod2boot( currentProductVersion); 
                            String requiredProductVersion;
                            try
                            {
                                requiredProductVersion = bootVersionText.boot2prod(targetBootcodeVersion);
                            }
                            catch(IOException e)
                            {
                                // A target version the file cannot map is reported with "Unknown"
                                // for both the target's bootcode and its product version.
                                throw new BootcodeVersionException("Unknown",
                                                                   "Unknown", 
                                                                   expectedBootcodeVersion,
                                                                   currentProductVersion);
                            }
                            if(!requiredProductVersion.equals(bootVersionText.getCurrentProductVersion()))
                            {
                                throw new BootcodeVersionException(targetBootcodeVersion, 
                                                                   requiredProductVersion, 
                                                                   expectedBootcodeVersion,
                                                                   currentProductVersion);
                            }
                        }
                        else
                        {
                            targetBootcodeVersion = "Ignored";
                        }


                        // The version check has passed or been skipped by this point, so only a
                        // matching or ignored target gets the file.
                        loader.download( downloadFilename );
                        
                        // STOPPING here means stopDownload ran during the download, so the run is
                        // reported as stopped rather than complete.
                        if (state == STOPPING)
                        {
                            displayInfoMessage( "Download Stopped", 
                                                "The download was stopped by the user.");
                        }
                        else if( !isUserInteractiveMode() )
                        {
                            displayInfoMessage("Download Complete",
                                    "The download completed successfully. ");
                        }
                        
                    }
                    catch( FileNotFoundException e )  
                    {
                        displayErrorMessage("Download Failure",
                                            "Error Details :\n\n" + 
                                            e.getMessage());
                    }
                    catch( BootcodeVersionException e )  
                    {
                        displayErrorMessage("Bootcode Version Mismatch : Download Aborted",
                                            e.getMessage());
                    }
                    catch( IOException e )  
                    {
                        displayErrorMessage("Communications Failure : Download Aborted",
                                            "Error Details :\n\n" + 
                                            e.getMessage() +
                                            "\n\nPlease check that your target hardware is configured correctly, " +
                                            "and the correct \"Communication Options\" have been selected.");
                    }
                    catch( VectorException e )  
                    {
                        // This one Vector error code gets a specific message about a conflicting
                        // bit rate; all other Vector errors get the general driver message.
                        if(e.getLibraryErrorCode() == VectorCAN.DESIRED_BIT_TIMING_NOT_SET){
                            displayErrorMessage("Communications Failure : Download Aborted",
                                                "Error Details:\n\n" +
                                                "The desired CAN bit timing for the channel could not be set. " + 
                                                "It is likely that another application has already initialised the channel to a different bit rate. " +
                                                "To fix this error, please close any CAN application that may have initialised the channel to a conflicting bit rate, " +
                                                "and try the download again.");
                        }
                        else {
                            displayErrorMessage("Communications Failure : Download Aborted",
                                                "Error Details:\n\n"                               +
                                                "An error occurred while communicating with the Vector CAN drivers.\n\n" +
                                                "Please refer to the documentation " +
                                                "and also check your MATLAB Application Channel settings " + 
                                                "(specified in the Vector CAN Driver Configuration Utility)." +
                                                "\n\nYou can launch the Vector CAN Driver Configuration Utility from " + 
                                                "the application channel settings in the CAN Communication Options.\n\n" + 
                                                "Further Details:\n\n" +
                                                e.getMessage() );
                        }
                    }
                    finally 
                    {
                        // Runs on every exit from the try, including uncaught runtime exceptions,
                        // so the state always returns to STOPPED and waiters are released.
                        shutdownCCPMaster( ccpMaster );
                        downloadStopped();
                    } 
                }

                // Example: 2560 bytes gives 2 kb and 512 bytes, and 512 % 128 is 0, so the status
                // is shown; 2600 gives 552 bytes, and 552 % 128 is 40, so it is skipped. Because
                // 1024 is a multiple of 128, this amounts to updating whenever the total is a
                // multiple of 128. A count of 0 or less clears the status.
                public void updateStatus(int downloadCnt)
                {
                    if(downloadCnt <=0 )
                    {
                        setStatus("");
                        return;
                    }
                    int kBytes = downloadCnt / 1024;
                    int bytes = downloadCnt % 1024;
                    // Only update display every 128 bytes; the version
                    // numbers are shown along with the progress.

                    if(bytes % 128 == 0)
                    {
                        setStatus("Bootcode version: " + targetBootcodeVersion + 
                                  "; Product version: " + currentProductVersion + "\n" +
                                  "Downloaded : " + kBytes + " kb " + bytes + " bytes.");
                    }
                }
            
                // Local checked exception carrying the full user message; only the version check
                // throws it, and only the handler above catches it.
                class BootcodeVersionException extends Exception
                {
                    BootcodeVersionException( String targetVersion, 
                                              String requiredVersion,
                                              String expectedVersion,
                                              String expectedProductVersion
                        )
                    {
                        super( "The bootcode version on the target is: " + targetVersion + " (" + requiredVersion + "). " +
                               "The bootcode version expected by the host is: " + expectedVersion + " (" + expectedProductVersion + "). " +
                               "You need to install the latest bootcode by using the bootcode installation " + 
                               "options found in the Target Support Package FM5 MATLAB Start menu entry " + 
                               "(see the documentation for further information).");
                    }
                }

            };
        
        // The actual thread that does all the work.
        downloadThread = new Thread( runnable );
        // The fixed name lets this worker be picked out in thread dumps; a second download would
        // get a thread with the same name.
        downloadThread.setName( "downloadThread" );
        downloadThread.start();
    }


    /**
     * Does nothing until the worker has assigned loader.
     */
    private void cancelDownload() throws InterruptedException
    {
        if( loader != null )
        {
            loader.cancelDownload();
        }
    }


    /**
     * display an error dialog
     * @param title of dialog
     * @param msg error message
     */

    public  void displayErrorMessage(String title, String msg)
    {
        // Supplies the window icon and the current interactive flag to the static version.
        displayErrorMessage(title, msg, getIconImage(), isUserInteractiveMode());
    }


    /**
     * display an error dialog
     * @param title of dialog
     * @param msg error message
     */

    public static void displayErrorMessage(String title, String msg, Image icon,
                                           boolean userInteractiveMode )
    {
        // Using a JTextArea for multi line support
        JTextArea jta = new JTextArea(msg);
        // The text area takes the look-and-feel frame background so the read-only message does not
        // look like an input field; lines wrap at word boundaries.
        jta.setBackground((Color)UIManager.get("JFrame.background"));
        jta.setWrapStyleWord(true);
        jta.setColumns(50);
        jta.setEditable(false);
        jta.setLineWrap(true);
        JScrollPane jsp = new JScrollPane(jta);
        // Fixes the dialog's message area at 400 by 150 pixels; longer text scrolls.
        jsp.setPreferredSize(new Dimension(400, 150));
                                                      
        // The scroll pane becomes the dialog body, while the plain message text is kept for the
        // standard error path.
        showMessage(title, jsp, msg, JOptionPane.ERROR_MESSAGE, icon, userInteractiveMode  );
    }

    /**
     * display an informational dialog
     * @param title of dialog
     * @param msg informational message
     */
    public void displayInfoMessage(String title, String msg)
    {
        // Same icon and mode lookup as displayErrorMessage, but the message is shown as plain text
        // without a scroll pane.
        displayInfoMessage(title, msg, getIconImage(), isUserInteractiveMode());
    }

    
    private static void displayInfoMessage(String title, String msg, Image icon, boolean userInteractiveMode)
    {
        showMessage(title, msg, JOptionPane.INFORMATION_MESSAGE, icon, userInteractiveMode);                                          
    }     

        /**
     * Show a message dialog
     * @param title title of dialog
     * @param msg message to display (can be String or whatever JOptionPane accepts)
     * @param messageType - The type of message -- can be:
     *      JOptionPane.INFORMATION_MESSAGE
     *      JOptionPane.WARNING_MESSAGE
     *      JOptionPane.ERROR_MESSAGE
     *      JOptionPane.PLAIN_MESSAGE
     *      JOptionPane.QUESTION_MESSAGE
     */
    public  static void showMessage(String title,
                             Object msg,
                              int messageType, Image icon, boolean userInteractiveMode)
    {
        // msg.toString() becomes the standard error text, so a null msg throws
        // NullPointerException here.
        showMessage(title,msg,msg.toString(),messageType,icon, userInteractiveMode);
    }

    public static void showMessage(String title,
                                   Object msg,
                                   String msg2, 
                                   int messageType, 
                                   Image icon,
                                   boolean userInteractiveMode)
    {
        // Interactive mode shows a modal dialog; otherwise everything goes to standard error.
        if (userInteractiveMode)
        {
            // A temporary frame gives the dialog a parent carrying the icon; showMessageDialog
            // blocks until the dialog closes, after which the frame is disposed.
            JFrame parent = new JFrame();
            parent.setIconImage(icon);
            javax.swing.JOptionPane.showMessageDialog(parent, msg, title, messageType);
            parent.dispose();
        }
        else
        {
            // Only error and warning types get a leading tag line; other types print just the
            // title and text.
            switch(messageType)
            {
            case JOptionPane.ERROR_MESSAGE:
                System.err.println("Error in StandaloneMPC555Control");
                break;
            case JOptionPane.WARNING_MESSAGE:
                System.err.println("Warning in StandaloneMPC555Control");
                break;
            }
            System.err.println(title);
            System.err.println(msg2);
        }
    }

    /**
     * The first argument is the window title and the second the model root path; missing arguments
     * become empty strings.
     */
    public static void main(String[] args)
    {
       String title = "";
        String rootStr = "";
        if(args.length>0)
            title = args[0];
        if(args.length>1)
            rootStr = args[1];
        // With an empty root the version file path starts with the separator, for example
        // /mpc555dk/mpc555dk/mpc555bootver.txt, so it resolves from the file system root.
        StandaloneMPC555Control mpcControl = new StandaloneMPC555Control(null, title, rootStr, true);
        mpcControl.setUserInteractiveMode( true );
        // The control is always started in interactive mode, so its messages appear as dialogs.
        mpcControl.show();
    }
}
