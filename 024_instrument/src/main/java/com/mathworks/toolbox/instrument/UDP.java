/*
 * Implements a UDP instrument object on top of Network. Opening binds a DatagramSocket according
 * to LocalHost and LocalPortMode and resolves RemoteHost into networkAddress, which every write
 * path checks before sending each block as one datagram. Each asynchronous poll receives at most
 * one datagram into a reused packet and splits it into input-buffer chunks tagged with the
 * sender's address and port. The read methods then join those chunks, using DatagramTerminateMode
 * to decide whether a read ends at a datagram boundary or at the terminator and size. They report
 * the source address and port only when every chunk of one read shares them. A timer, created when
 * the object joins the poller and a TimerFcn is set, drives the timer callback through
 * actionPerformed.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.instrument.util.DefaultICProp;
import com.mathworks.toolbox.instrument.util.Displays;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Vector;

/**
 * The class is its own timer listener: createTimer passes this object to the Timer, so each tick
 * arrives in actionPerformed.
 */
public class UDP extends Network implements ActionListener
{
    /**
     * Caps the receive buffer. openHardware takes the smaller of this and InputBufferSize, so
     * 20000 gives an 8192-byte packet buffer and 512 gives 512. It is also the listed
     * PacketBufferSize default.
     */
    private static final int PACKET_MAX_SIZE = 8192;
    /**
     * Only used as the RemotePort default in the property table; the constructors always set
     * remotePort explicitly.
     */
    protected static final int DEFAULT_UDP_RPORT = 9090;
    protected static final int ETHERNET_UDP_SIZE = 1426;
    private static final int SEND_UDP_BLOCK = 4096;
    /**
     * Cache for the read-only DatagramAddress, recomputed from the next unread input-buffer chunk
     * on every get; it is not a record of the last datagram received.
     */
    private String datagramAddress = "";
    private Integer datagramPort = null;
    /**
     * Instrument.ACTION is the "no callback" sentinel. Only a non-sentinel value is disposed on
     * replacement, and DatagramReceived fires only when this differs from it.
     */
    private MLArrayRef datagramReceivedFcn = Instrument.ACTION;
    /**
     * True: a read completes at the end of a datagram (chunk status 3 or 4). False: it completes
     * at a terminator chunk (status 1 or 4) or when the requested size is reached.
     */
    private boolean datagramTerminateMode = true;
    private DatagramSocket socketUDP = null;
    /**
     * One packet object is reused for every receive, both here and in hardwareFlushInput, so its
     * data and length are reset before each receive.
     */
    private DatagramPacket packetReceive = null;
    /**
     * Stays null while RemoteHost is empty or unresolved; every write path then returns -8 without
     * touching the socket.
     */
    private InetAddress networkAddress = null;
    private byte[] bufferReceive = null;
    private int packetSize = 0;
    /**
     * Source of the data returned by the current read, filled by the get*DataFromBuffer methods
     * and consumed and cleared by addToASCIIOutput. It is cleared to empty/null when the chunks of
     * one read came from different senders.
     */
    private String datagramAddressRead = "";
    private Integer datagramPortRead = null;
    /**
     * Holds DatagramTerminateMode across a binblock read; see updateObjectBinblockRead.
     */
    private boolean oldDatagramTerminateMode = false;
    /**
     * Poll back-off state. -1 lets okToPollRead poll. A failed or empty receive sets it to 0,
     * after which polls are skipped until the count passes maxOkToPollReadCount.
     */
    private int okToPollReadCount = -1;
    private int maxOkToPollReadCount = 3;


    /**
     * User data attached to each input-buffer chunk, naming the host address and port of the
     * datagram the bytes came from.
     */
    class DatagramPacketInfo
    {
        private String address;
        private int port;

        DatagramPacketInfo(String address, int port)
        {
            this.address = address;
            this.port = port;
        }

        public String getAddress()
        {
            return address;
        }

        public int getPort()
        {
            return port;
        }
    };

    /** Creates a UDP instrument object. */
    public UDP() throws TMException
    {
        // Passes the new object straight to deleteInstrumentObject. Unlike the two-argument form,
        // it sets no host, port, name or property table.
        deleteInstrumentObject(this);
    }

    /** Creates a UDP instrument object. */
    public UDP(String remoteHost, int remotePort) throws TMException
    {
        if (!Instrument.IS_TOOLBOX_INSTALLED)
        {
            Instrument.displayError("Undefined function or variable 'udp'.");
        }
        // A port outside 1..65535 (for example 0 or 70000) hands the half-built object to
        // deleteInstrumentObject before the exception leaves the constructor.
        if (!verifySetRange(remotePort,1,65535))
        {
            deleteInstrumentObject(this);
            throw new TMException("RemotePort must range between 1 and 65535.");
        }

        this.remotePort = remotePort;
        this.remoteHost = remoteHost;
        type = "udp";
        // The name starts in the standard "UDP-" + host form that nameStandardFormat tests, so
        // updateNameProperty can rename it when the host later changes.
        name = "UDP-" + this.remoteHost;
        displayName = "udp";
        // Merges this class's property table with the shared defaults, as getProperties does.
        objectProps = DefaultICProp.addObjectProps(objectICProps);
        byteOrder = 1;
    }

    /**
     * Builds the name/value list of non-default settings. addPVPair handles the four enum and
     * string properties. LocalPort, BytesAvailableFcnMode and Terminator are appended directly
     * only when they differ from 0, mode 0 and 10 (LF).
     */
    public Object[] getNonDefaultPVPairs()
    {
        Vector pvPairs = getPVPairs();

        addPVPair(pvPairs,"DatagramTerminateMode",bool2OnOff(datagramTerminateMode));
        addPVPair(pvPairs,"LocalHost",localHost);
        addPVPair(pvPairs,"LocalPortMode",Network.LPORT_MODE[localPortMode]);
        addPVPair(pvPairs,"ReadAsyncMode",InstrumentAsyncContinuous.RA_MODES[readAsyncMode]);
        if (localPort != 0)
        {
            pvPairs.addElement("LocalPort");
            pvPairs.addElement(new Integer(localPort));
        }
        if( bytesAvailableFcnMode == 1) {
            pvPairs.addElement("BytesAvailableFcnMode");
            pvPairs.addElement("byte");
        }
        if (terminator != 10)
        {
            pvPairs.addElement("Terminator");
            pvPairs.addElement(new Integer(terminator));
        }

        // Copies the Vector into an array in order, so names and values stay interleaved as pairs.
        Object[] pairs = new Object[pvPairs.size()];
        for (int index = 0;index < pvPairs.size();index++)
        {
            pairs[index] = pvPairs.elementAt(index);
        }

        return(pairs);
    }

    /** Sets the <code>DatagramAddress</code> read-only property. */
    public void setDatagramAddress(String address) throws TMException
    {
        Instrument.displayError(createReadOnlyPropertyError("DatagramAddress"));
    }

    /** Gets the <code>DatagramAddress</code> read-only property. */
    public String getDatagramAddress()
    {
        // The value describes the chunk the next read would return, not the last one read; with
        // nothing buffered it becomes an empty string.
        DatagramPacketInfo nextUserData = (DatagramPacketInfo) inputBuffer.getNextUserData();

        if (nextUserData == null)
        {
            datagramAddress = "";
        }
        else
        {
            datagramAddress = nextUserData.getAddress();
        }

        return this.datagramAddress;
    }

    /** Sets the <code>DatagramPort</code> read-only property. */
    public void setDatagramPort(Object port) throws TMException
    {
        Instrument.displayError(createReadOnlyPropertyError("DatagramPort"));
    }

    /** Gets the <code>DatagramPort</code> read-only property. */
    public Integer getDatagramPort()
    {
        // Like getDatagramAddress, this peeks at the next unread chunk; an empty buffer gives null
        // rather than a port number.
        DatagramPacketInfo nextUserData = (DatagramPacketInfo) inputBuffer.getNextUserData();

        if (nextUserData == null)
        {
            datagramPort = null;
        }
        else
        {
            datagramPort = new Integer(nextUserData.getPort());
        }

        return this.datagramPort;
    }

    /** Sets the <code>DatagramReceivedFcn</code> property. */
    public final void setDatagramReceivedFcn( MLArrayRef action)  throws TMException
    {
        // Validation runs first, so if verifyActionValue throws, the existing callback is neither
        // disposed nor replaced.
        MLArrayRef tempAction = verifyActionValue("DatagramReceivedFcn",8,action);
        if (this.datagramReceivedFcn != Instrument.ACTION)
        {
            this.datagramReceivedFcn.dispose();
        }
        this.datagramReceivedFcn = tempAction;
        // Index 8 is the same event number that readAsynchronousDataFromHardware passes to
        // executeEvent for DatagramReceived.
        disabledCallbacks[8] = 0;  // clear the bit
        postPropertyChangedEvent("DatagramReceivedFcn", this.datagramReceivedFcn);
    }


    /** Gets the <code>DatagramReceivedFcn</code> property. */
    public final MLArrayRef getDatagramReceivedFcn()
    {
        return this.datagramReceivedFcn;
    }

    /** Sets the <code>DatagramTerminateMode</code> property. */
    public void setDatagramTerminateMode(boolean datagramTerminateMode)
    {
        this.datagramTerminateMode = datagramTerminateMode;
        // The change event carries the "on"/"off" form, not the boolean.
        postPropertyChangedEvent("DatagramTerminateMode", bool2OnOff(this.datagramTerminateMode));
    }

    /** Gets the <code>DatagramTerminateMode</code> property. */
    public boolean getDatagramTerminateMode()
    {
        return this.datagramTerminateMode;
    }

    /** Sets the <code>inetRemoteAddress</code> property. */
    public void setInetRemoteAddress(InetAddress networkAddress)
    {
        // Called by openHardware with the resolved host, or with null when resolution fails.
        this.networkAddress = networkAddress;
    }

    /** Gets the <code>inetRemoteAddress</code> property. */
    public InetAddress getInetRemoteAddress()
    {
        return this.networkAddress;
    }

    /** Sets the <code>PacketBufferSize</code> property. */
    public void setPacketBufferSize(int packetSize) throws TMException
    {
        // Status 1 is the open state named in the error text. The new buffer is allocated at once,
        // but openHardware later replaces both packetSize and the buffer from InputBufferSize.
        if (status == 1)
        {
            Instrument.displayError("PacketBufferSize cannot be set while OBJ is open.");
        }

        this.packetSize = packetSize;
        bufferReceive = null;
        bufferReceive = new byte[this.packetSize];
    }

    /** Gets the <code>PacketBufferSize</code> property. */
    public int getPacketBufferSize()
    {
        return this.packetSize;
    }


    /** Sets the <code>remoteHost</code> property. */
    public void setRemoteHost(String remoteHost) throws TMException
    {
        // The host is validated and stored, and Name is updated, even on a closed object. Only an
        // open object re-resolves networkAddress, and it leaves it null (writes return -8) for an
        // empty or unknown host.
        verifyIPAddress(remoteHost);
        this.remoteHost = remoteHost;
        updateNameProperty();
        postPropertyChangedEvent("RemoteHost", this.remoteHost);
        if (status == 0) return;  // 0=closed

        if (this.remoteHost.equals(""))
        {
            Instrument.displayWarning("Unknown RemoteHost: ' '.");
            networkAddress = null;
        }
        else
        {
            try
            {
                networkAddress = InetAddress.getByName(this.remoteHost);
            }
            catch(UnknownHostException e)
            {
                Instrument.displayWarning("Unknown RemoteHost: " + this.remoteHost + ".");
                networkAddress = null;
            }
        }
    }

	/** Sets the <code>remotePort</code> property. */
	public void setRemotePort(int remotePort) throws TMException
	{
     // The new port applies to the next send without reopening, because every outgoing datagram is
     // addressed with remotePort at send time.
     if (!verifySetRange(remotePort,1,65535))
     {
        Instrument.displayError("RemotePort must range between 1 and 65535.");
     }
     this.remotePort = remotePort;
	  postPropertyChangedEvent("RemotePort", new Integer(this.remotePort));
	}

    /**
     * Records whether Name still has the default "UDP-" + host form. updateNameProperty renames
     * only in that case, so a user-chosen name survives host changes.
     */
    protected void nameStandardFormat()
    {
        if (this.name.equals("UDP-" + remoteHost))
        {
            nameStandardFormat = true;
        }
        else
        {
            nameStandardFormat = false;
        }
    }

    protected void updateNameProperty()
    {
        if (nameStandardFormat)
        {
            setName("UDP-" + remoteHost);
        }
    }

    /** Opens the hardware
     */
    public void openHardware() throws IOException, ConnectException, TMException
    {
        int inputBufferSize = 0;

        // Resolution failures only warn, so open can succeed with networkAddress null; reads still
        // work, but writes return -8.
        verifyIPAddress(getRemoteHost());

        // Manual LocalPortMode (1) requires an explicit non-zero LocalPort before any socket is
        // created.
        if ((getLocalPortMode() == 1) && (localPort == 0))
        {
            Instrument.displayError("LocalPort must be an integer ranging from 1 to 65535.");
        }

        if (getRemoteHost().equals( ""))
        {
           Instrument.displayWarning("Unknown RemoteHost: ' '.");
           setInetRemoteAddress( null);
        }
        else
        {
           try
           {
             setInetRemoteAddress( InetAddress.getByName(remoteHost));
           }
           catch(UnknownHostException e)
           {
             Instrument.displayWarning("Unknown RemoteHost: " + remoteHost + ".");
             setInetRemoteAddress( null);
           }
        }

        updateNameProperty();

        // Binding rules: with no LocalHost, auto mode takes an ephemeral port and manual mode
        // binds LocalPort on all interfaces. Any LocalHost binds that address with LocalPort,
        // where 0 again means an ephemeral port.
        if (localHost.equals("") && (localPortMode == 0))
        {
            socketUDP = new DatagramSocket();
        }
        else if (localHost.equals("") && (localPortMode == 1))
        {
            socketUDP = new DatagramSocket(localPort);
        }
        else
        {
            try
            {
                socketUDP = new DatagramSocket(localPort, InetAddress.getByName(getLocalHost()));
            }
            catch(UnknownHostException e)
            {
                throw new IOException("Unknown RemoteHost: " + getLocalHost() + ".");
            }
        }

        // With a 1 ms timeout, a receive on an empty socket throws SocketTimeoutException almost
        // at once. The poller and flush paths rely on that instead of blocking, and catch it.
        socketUDP.setSoTimeout( 1);

        // Reads back the bound port, so in auto mode LocalPort shows the port the system chose.
        localPort = socketUDP.getLocalPort();

        // Example: an InputBufferSize of 512 gives a 512-byte packet buffer, and 100000 is capped
        // to 8192.
        inputBufferSize = getInputBufferSize();
        packetSize = (inputBufferSize > PACKET_MAX_SIZE) ? PACKET_MAX_SIZE : inputBufferSize;
        bufferReceive = new byte[packetSize];

        if (getRemoteHost().equals( ""))
        {
            packetReceive = new DatagramPacket(bufferReceive, packetSize);
        }
        else
        {
           packetReceive = new DatagramPacket(bufferReceive, packetSize);
        }
    }

    public void closeHardware() throws Exception
    {
        // The object leaves the poller before the socket closes, so no poll receives on a closed
        // socket. The timer is only held, and addToPoller reuses it on the next open.
        Poller.removeInstrument(this);

        if (wasTimerStarted)
        {
            timer.hold();
        }

        socketUDP.close();
        socketUDP = null;
    }

    protected void addToPoller()
    {
        // Joins the poller first, then starts a timer only when a TimerFcn is set. The first time
        // it creates the timer; later calls reapply the period in milliseconds (0.5 s becomes 500)
        // and reset it.
        Poller.addInstrument(this);

        if (timerFcn == Instrument.ACTION)
        {
            return;
        }
        else
        {
            if (!wasTimerStarted)
            {
                createTimer();
            }
            else
            {
                timer.setDelay((int)(timerPeriod * 1000));
                timer.reset();
            }
        }
    }



    public void disposeMLArrayRefs()
    {
       // Releases callback references. The timer listener is removed so a held timer can no longer
       // call back into this object. The ACTION sentinel is never disposed.
       superDisposeMLArrayRef();
       terminatorObject.dispose();
       if (timer != null)
       {
       timer.removeActionListener(this);
      }

      if ( datagramReceivedFcn != Instrument.ACTION )
         datagramReceivedFcn.dispose();

      socketUDP = null;
      packetReceive = null;
    }


    /** Performs any other property update(s) based on the value(s) returned from OpenHardware. */
    public void updatePropsOnOpen() throws Exception
    {
    }


    /** Performs the Timer callback. */

    public void actionPerformed( ActionEvent event)
    {

      // One timestamp feeds both the event record and the clock vector passed with it.
      eventTime = Calendar.getInstance();

	   // 6: Timerfcn
      if ( timerFcn != Instrument.ACTION)
		{
       executeEvent(6, "Timer", eventTime,
              new ICEvent("Timer",Instrument.constructClockVector(eventTime)));
		}
    }


    /** Creates and starts the <code>Timer</code> object. */
    public void createTimer()
    {
       // The period is converted from seconds to milliseconds. wasTimerStarted tells addToPoller
       // and closeHardware that a timer exists.
       timer = new Timer((int)(timerPeriod * 1000),this,1,5,"UDPTimer");
       timer.start();
       wasTimerStarted = true;
    }

    public final Object[] constructorargs()
    {
        // The host and port are given in the order the two-argument constructor takes them.
        Object[] args = new Object[2];

        args[0] = getRemoteHost();
        args[1] = new Integer(getRemotePort());

        return(args);
    }

    public final String getConstructor()
    {
        // Command text that recreates this object from its host and port; for host "h" and port
        // 9090 it yields udp('h', 9090);.
        return("udp('" + getRemoteHost() + "', " + getRemotePort() + ");");
    }

    public String getConstructorDescription()
    {
        return("Remote Host - " + getRemoteHost() + ", Remote Port - " + getRemotePort());
    }

    public String getInstrfindArgs()
    {
        // Search arguments that match this object by Type, RemoteHost, RemotePort and Tag.
        return("(" + "\'Type\', \'" + type + "\', \'RemoteHost\', \'" + remoteHost + "\', \'RemotePort\', " + remotePort + ", \'Tag\', \'" + tag + "\');");
    }

    protected int getBlockSizeForWrite()
    {
        // Uses the receive packet size, which is at most 8192 after open, as the write block size.
        return(packetSize);
    }

    /**
     * Each call sends a single datagram to networkAddress and remotePort.
     */
    protected void writeData(String string, int startIndex, int length) throws Exception
    {
        socketUDP.send(new DatagramPacket(string.getBytes(), startIndex, length - startIndex, networkAddress, remotePort));
    }

    protected void writeData(byte[] buffer, int startIndex, int length) throws Exception
    {
        socketUDP.send(new DatagramPacket(buffer, startIndex, length,
                       networkAddress, remotePort));
    }

    protected int writeAsciiToHardware(String dataToWrite)
    {
        // Returns -8 without sending when RemoteHost did not resolve. Any exception from the
        // network write maps through returnWriteErrorCode(-1).
        if (this.getInetRemoteAddress() == null)
        {
            return -8;
        }

        try
        {
           return writeAsciiToNetwork( dataToWrite);
        }
        catch (Exception e)
        {
           return returnWriteErrorCode(-1);
        }


    }

    protected int writeBinaryToHardware(Object buffer, int bufferType, int size)
    {
        // Uses the same -8 guard and -1 error mapping as the ASCII write.
        if (this.getInetRemoteAddress() == null)
        {
            return -8;
        }

        try
        {
          return writeBinaryToNetwork( buffer, bufferType, size);
        }
        catch (Exception e)
        {
           return returnWriteErrorCode(-1);
        }


    }

    /**
     * Sends one slice of dataToWriteAsync as a single datagram. It returns 0 on success, -8 with
     * no resolved address, and -9 on any send failure.
     */
    protected int writeAsyncDataToHardware(int startIndex, int length)
    {
        if (this.getInetRemoteAddress() == null)
        {
           return -8;
        }

        try
        {
           socketUDP.send( new DatagramPacket( dataToWriteAsync, startIndex, length,
              this.getInetRemoteAddress(), remotePort) );
           return 0;
        }
        catch (Exception e)
        {
           return -9;
        }
    }

    protected void cleanupWriteAsync()
    {
        // Event 4 (OutputEmpty) fires only when a callback other than the ACTION sentinel is set.
        if (!((Object)outputEmptyFcn).equals(Instrument.ACTION))
        {
            eventTime = Calendar.getInstance();
            executeEvent(4, "OutputEmpty", eventTime,
                new ICEvent("OutputEmpty",Instrument.constructClockVector(eventTime)));
        }
    }

    protected boolean okToPollRead()
    {
       // Back-off trace: after a receive sets the counter to 0, the next calls raise it to 1, 2
       // and 3 and skip the poll. At 4 it exceeds maxOkToPollReadCount (3), resets to -1, and
       // polling resumes, so exactly three polls are skipped.
       if ( okToPollReadCount >= 0 )
         ++okToPollReadCount;

       if ( okToPollReadCount > maxOkToPollReadCount )
       {
         okToPollReadCount = -1;
       }

       if (okToPollReadCount != -1)
       {
         setCompletedAction(false);
         return false;
       }


       // In continuous mode (0) a read is allowed while the input buffer has free space. In manual
       // mode (1) it is allowed while readAsyncCount bytes are still requested.
       boolean okToRead = false;

       // readAsyncMode: 0 = continuous, 1 = manual
       switch (readAsyncMode)
       {
           case 0:
              okToRead = ((inputBufferSize - getBytesAvailable()) > 0);
              break;

           case 1:
              okToRead = (readAsyncCount > 0);
              break;
      }

      // When nothing can be stored (manual mode with no pending count, or continuous mode with a
      // full buffer), one incoming datagram is received and dropped through hardwareFlushInput
      // instead of staying queued in the socket.
      if ((readAsyncCount == 0) &&
          (readAsyncMode == 1))
      {
         hardwareFlushInput();
      }
      else if (((inputBufferSize - getBytesAvailable() == 0)) &&
               (readAsyncMode == 0))
      {
         hardwareFlushInput();
      }

      return okToRead;
    }

    protected synchronized int getBytesAvailableFromHardware()
    {
       // Not used for the UDP object; always reports 0.
       return 0;
    }

    protected synchronized byte[] readAsynchronousDataFromHardware(int count)
    {
      try
      {
        // Resets the terminator count that manual mode checks after putDataInputBuffer runs.
        numOfTerminatorsFound = 0;
        // Resetting data and length is required because each receive shrinks the packet length to
        // that datagram's size. Without it, a longer datagram after a short one would be
        // truncated.
        packetReceive.setData(bufferReceive);
        packetReceive.setLength(getPacketBufferSize());
        // With the 1 ms socket timeout, an empty socket throws here and lands in the catch that
        // starts poll back-off.
        socketUDP.receive(packetReceive);
        int datagramLength = packetReceive.getLength();
        int datagramPortNumber=0;
        String datagramAddress="";

        // A zero-length datagram stores nothing and also starts the back-off.
        if( datagramLength ==0) {
          okToPollReadCount = 0;
          setCompletedAction(false);
          return( null);
        } else {
          datagramPortNumber = packetReceive.getPort();
          datagramAddress = packetReceive.getAddress().getHostAddress();
        }

        byte[] byteBuf = packetReceive.getData();
        int putBytesAvailable = 0;
        byte[] bytesRead = null;

        // readAsyncMode: 0 = continuous, 1 = manual
        switch (readAsyncMode)
        {
           case 0:
              updateReadTransferStatus(true);

              // Continuous mode stores only what fits. With a 1000-byte input buffer holding 900
              // bytes and a 300-byte datagram, 100 bytes are stored and the other 200 are dropped.
              putBytesAvailable = Math.min((inputBufferSize - getBytesAvailable()), datagramLength);

              putDataInputBuffer(byteBuf, putBytesAvailable, new DatagramPacketInfo(datagramAddress, datagramPortNumber));
              updateReadTransferStatus(false);
              break;

           case 1:
              // Manual mode stores at most the remaining count: 40 left and a 100-byte datagram
              // stores 40 and leaves 0. The transfer also ends early once this datagram contained
              // a terminator.
              putBytesAvailable = Math.min(readAsyncCount, datagramLength);
              putDataInputBuffer(byteBuf, putBytesAvailable, new DatagramPacketInfo(datagramAddress, datagramPortNumber));
              readAsyncCount = readAsyncCount - putBytesAvailable;
              if (readAsyncCount == 0 || numOfTerminatorsFound > 0)
              {
                 updateReadTransferStatus(false);
                 readAsyncCount = 0;
              }

              break;
        }

        // DatagramReceived fires only when the whole datagram was stored, read events are not
        // suppressed, and a callback is set. The event carries the sender address, port and
        // datagram length.
        if ((putBytesAvailable == datagramLength) &&  !ignoreReadEvents && !((Object)datagramReceivedFcn).equals(Instrument.ACTION))
        {
          eventTime = Calendar.getInstance();
          executeEvent(8, "DatagramReceived", eventTime,
             new ICEvent("DatagramReceived",Instrument.constructClockVector(eventTime),
                    datagramAddress, datagramPortNumber, datagramLength));
        }

          }
          catch (Exception e)
          {
            okToPollReadCount = 0;
            setCompletedAction(false);
            return( null);
          }

          // Received bytes travel through the input buffer; every path of this method returns
          // null.
          return( null);
       }


    protected void putDataInputBuffer(byte[] ch, int length,
                                     Object info)
    {
       // Splits one datagram's first length bytes into input-buffer chunks. Each terminator closes
       // a chunk tagged 1. The remaining bytes close with a chunk tagged 3, or 4 when the last
       // byte completes a terminator.
       int numOfChars = 0;
       byte lastByte1;
       byte thisByte1;
       int startIndex=0;

       numOfTerminatorsFound = 0;

       if (ch == null)
       {
           return;
       }


      // Seeds the previous byte from what is already buffered, so a two-byte terminator whose
      // first byte ended the previous datagram still matches.
      lastByte1 = inputBuffer.getLastByte();
      startIndex=0;
      // The loop stops before the last byte, which is handled below so the final chunk gets status
      // 3 or 4. Example with terminator LF and "ab\ncd": "ab\n" goes in with status 1, then "cd"
      // with status 3.
      for (int i=0;i<(length-1);i++)
      {
           thisByte1 = ch[i];
           if( ((this.tlength == 1) && (thisByte1 == char0)) ||
               ((this.tlength == 2) && (lastByte1 == char0) && (thisByte1 == char1)) )
           {
              numOfTerminatorsFound++;
              numOfChars +=1;
              inputBuffer.addData(ch, 1, info, startIndex, numOfChars);
              startIndex += numOfChars;
              numOfChars = 0;
           }
           else
           {
              numOfChars += 1;
           }

           lastByte1 = thisByte1;
      }

        int tempIndex=3;   // 3: end of datagram

       thisByte1 = ch[length-1];
       if( ((this.tlength == 1) && (thisByte1 == char0)) ||
               ((this.tlength == 2) && (lastByte1 == char0) && (thisByte1 == char1)) )
       {
          numOfTerminatorsFound++;
          tempIndex=4;    // 4: end of datagram that ends with the terminator
       }

       numOfChars += 1;
       inputBuffer.addData(ch, tempIndex, info, startIndex, numOfChars);
    }

    protected boolean okToTerminateASCIIRead(int errorStatus)
    {
        // Status 4 ends a read in both modes. Status 3 ends it only in datagram mode, and status 1
        // only in terminator mode.
        if (this.datagramTerminateMode)
        {
            return ((errorStatus == 3) || (errorStatus == 4));
        }
        else
        {
            return ((errorStatus == 1) || (errorStatus == 4));
        }
    }

    protected boolean isReadAsyncOperationComplete(int count,
                                      int timeOut)
    {
        // readAsyncMode: 0 = continuous, 1 = manual
        switch (readAsyncMode)
        {
           case 0:
              if (datagramTerminateMode)
              {
                  return ((getBytesAvailable() >= count) ||
                          (inputBuffer.isReadComplete( 3, 4)));
              }
              else
              {
                  return ((getBytesAvailable() >= count) ||
                          (inputBuffer.isReadComplete( 1, 4)));
              }

           case 1:
              if (datagramTerminateMode)
              {
                  return ((getBytesAvailable() >= count) ||
                          (readAsyncCount == 0) ||
                          (inputBuffer.isReadComplete( 3, 4)));
              }
              else
              {
                  return ((getBytesAvailable() >= count) ||
                          (readAsyncCount == 0) ||
                          (inputBuffer.isReadComplete( 1, 4)));
              }
        }

        return false;
    }

    protected Object[] getASCIIDataFromBuffer(int count)
    {
        Object[] result = inputBuffer.getDataWithInfoAndUserData(count);

        // An empty buffer yields an empty string with status 0 and no user-data element.
        if (result == null)
        {
            result = new Object[2];
            result[0] = "";
            result[1] = new Integer(0);
            return result;
        }

        String temp = "";

        if (result[0] instanceof String)
        {
            temp = (String)result[0];
        }
        else
        {
            temp = new String((byte[])result[0]);
        }

        int errorStatus = ((Integer)result[1]).intValue();
        DatagramPacketInfo datagramInfo = (DatagramPacketInfo)result[2];
        datagramAddressRead = datagramInfo.getAddress();
        int datagramPortNumber = datagramInfo.getPort();
        boolean addressAndPortConsistent = true;

        // Appends further chunks while the last status does not end the read, data remains, and
        // (in terminator mode) fewer than count characters have been collected.
        while (!okToTerminateASCIIRead(errorStatus) && (getBytesAvailable() > 0) &&
               !okToTerminateASCIIReadForSize(count, temp))
        {
            result = inputBuffer.getDataWithInfoAndUserData(count);
            temp = temp + new String((byte[])result[0]);
            errorStatus = ((Integer)result[1]).intValue();
            datagramInfo = (DatagramPacketInfo)result[2];

            // Once any chunk's sender differs from the first chunk's, or has no sender info, the
            // flag stays false. The reported address and port are then cleared; two chunks from
            // ports 5000 and 5001 give "" and null.
            if ((addressAndPortConsistent == false) ||
                (datagramInfo == null)                ||
                !datagramAddressRead.equals(datagramInfo.getAddress()) ||
                (datagramPortNumber != datagramInfo.getPort()))
            {
               addressAndPortConsistent = false;
               datagramAddressRead = "";
               datagramPortRead = null;
            }
        }
        if (addressAndPortConsistent == true)
        {
           datagramPortRead = new Integer(datagramPortNumber);
        }

        result[0] = temp;

        return result;
    }

    private boolean okToTerminateASCIIReadForSize(int count,
                                            String temp)
    {
        // In datagram mode size never stops the loop, so a read always runs to the datagram's end
        // whatever count is.
        if (datagramTerminateMode)
        {
           return (false);
        }
        else
        {
           return ( temp.length() >= count );
        }
    }

    protected Object[] addToASCIIOutput(Object[] returnedData)
    {
        // Adds the read's source address and port as elements 3 and 4, then clears both so the
        // next read cannot report stale values.
        Object[] results = new Object[5];
        results[0] = returnedData[0];
        results[1] = returnedData[1];
        results[2] = returnedData[2];
        results[3] = datagramAddressRead;
        results[4] = this.datagramPortRead;
        datagramAddressRead = "";
        datagramPortRead = null ;
        return(results);
    }

    protected Object[] addToBinaryOutput(Object[] returnedData)
    {
        // Binary reads report the source the same way as ASCII reads.
        return( addToASCIIOutput( returnedData ) );
    }

    public int getBinaryCountToReadFromBuffer(int count, int value)
    {
           // Datagram mode reads up to the next datagram boundary whatever count is. Otherwise it
           // returns count once that many bytes are buffered, and -1 before then.
           if (datagramTerminateMode)
           {
               return(inputBuffer.getByteCountToNextDatagram());
           }
           else
           {
               if (inputBuffer.getBytesAvailable() >= count)
               {
                   return(count);
               }
               else
               {
                   return(-1);
               }
           }
    }

    protected Object[] getBinaryDataFromBuffer(int count)
    {
        // Unlike the ASCII path, this keeps appending chunks until count bytes are collected or
        // the buffer is empty, whatever the chunk statuses are.
        Object[] result = inputBuffer.getDataWithInfoAndUserData(count);

        if (result == null)
        {
            result = new Object[2];
            result[0] = new byte[0];
            result[1] = new Integer(0);
            return result;
        }

        byte[] temp = (byte[])result[0];
        DatagramPacketInfo datagramInfo = (DatagramPacketInfo)result[2];
        datagramAddressRead = datagramInfo.getAddress();
        int datagramPortNumber = datagramInfo.getPort();
        boolean addressAndPortConsistent = true;

        while ((temp.length < count) && (getBytesAvailable() > 0))
        {
            result = inputBuffer.getDataWithInfoAndUserData(count);
            temp = inputBuffer.concat(temp, (byte[])result[0]);
            datagramInfo = (DatagramPacketInfo)result[2];

            if ((addressAndPortConsistent == false) ||
                (datagramInfo == null)                ||
                !datagramAddressRead.equals(datagramInfo.getAddress()) ||
                (datagramPortNumber != datagramInfo.getPort()))
            {
               addressAndPortConsistent = false;
               datagramAddressRead = "";
               datagramPortRead = null;
            }
        }
        if (addressAndPortConsistent == true)
        {
           datagramPortRead = new Integer(datagramPortNumber);
        }

        result[0] = temp;
        return result;
    }

    /**
     * One receive into the reused packet drops a single pending datagram. A timeout on an empty
     * socket is swallowed.
     */
    protected void hardwareFlushInput()
    {
       try
       {
          packetReceive.setData(bufferReceive);
          packetReceive.setLength(getPacketBufferSize());
          socketUDP.receive(packetReceive);
       }
       catch (Exception e)
       {
       }
    }

    protected byte[] readBytes(int numberOfBytes)
    {
        return null;
    }

    protected void stopHardwareDueToWriteTimeout()
    {
        // Exceptions from the output flush are ignored, so handling a write timeout always returns
        // normally.
        try
        {
            hardwareFlushOutput();
        }
        catch (Exception e)
        {
        }
    }

    protected void updateObjectBinblockRead()
    {
        // Binblock reads switch datagram mode off so they follow the terminator and size rules.
        // restoreObjectFromBinblockRead puts the saved value back, so the two calls must come in
        // pairs.
        oldDatagramTerminateMode = datagramTerminateMode;
        datagramTerminateMode = false;
    }

    protected void restoreObjectFromBinblockRead()
    {
        datagramTerminateMode = oldDatagramTerminateMode;
    }

    /**
     * Returns "" for success or an error message. Ending statuses (3/4 in datagram mode, 1/4
     * otherwise) count as success before any size check.
     */
    protected String wasAsciiReadSuccessful(String returnData, int count, int errorStatus)
    {
        if (Instrument.ctrlc_flag)
        {
            return("Ctrl-C was hit before the data was read.");
        }

        if (datagramTerminateMode)
        {
            if ((errorStatus == 3) || (errorStatus == 4))
            {
                return("");
            }
        }
        else
        {
            if ((errorStatus == 1) || (errorStatus == 4))
            {
                return("");
            }
        }

        // Count 0 means "read to the end". A result exactly as long as the input buffer without a
        // trailing terminator means the buffer filled first.
        if ((count == 0) && (returnData.length() == inputBufferSize) &&
            !returnData.endsWith(terminatorChar))
        {
            if (datagramTerminateMode)
            {
                return("The input buffer was filled before the datagram was read.");
            }
            else
            {
                return("The input buffer was filled before the Terminator was reached.");
            }
        }
        else if ((count == 0) && (returnData.length() != inputBufferSize) &&
                 terminatorChar.equals(""))
        {
            return("A timeout occurred.");
        }
        else if ((count != 0) && (returnData.length() != count) &&
                 terminatorChar.equals(""))
        {
            if (datagramTerminateMode)
            {
               return("A timeout occurred before the datagram was read.");
            }
            else
            {
               return("A timeout occurred before SIZE values were available.");
            }
        }
        else if ((count == 0) && (returnData.length() != inputBufferSize) &&
                 !returnData.endsWith(terminatorChar))
        {
            if (datagramTerminateMode)
            {
                return("A timeout occurred before the datagram was read.");
            }
            else
            {
                return("A timeout occurred before the Terminator was reached.");
            }
        }
        else if ((count != 0) && (returnData.length() != count) &&
                 !returnData.endsWith(terminatorChar)           &&
                 !terminatorChar.equals(""))
        {
            if (datagramTerminateMode)
            {
                return("A timeout occurred before the datagram was read.");
            }
            else
            {
                return("A timeout occurred before the Terminator was reached or SIZE values were available.");
            }
        }
        else if ((count != 0) && (returnData.length() < count) &&
                 returnData.endsWith(terminatorChar))
        {
            if (datagramTerminateMode)
            {
                return("");
            }
            else
            {
                return("The Terminator was reached before SIZE values were available.");
            }
        }

        return("");
    }

    protected String wasBinaryReadSuccessful(int bytesReturned, int bytesRequested, String
                          returnData, int errorStatus)
    {
        // Success when enough bytes came back. In datagram mode a short read that stopped at a
        // datagram boundary (status 3 or 4) also succeeds.
        if (bytesReturned >= bytesRequested)
        {
            return("");
        }

        if (datagramTerminateMode)
        {
            if ((errorStatus == 3) || (errorStatus == 4))
            {
                return("");
            }
            else
            {
                return("The datagram was not returned within the Timeout period.");
            }
        }
        else
        {
            return("The specified amount of data was not returned within the Timeout period.");
        }
    }

    /////////////////// Initial Property Settings /////////////////////////////////////////
    static ICProp[] objectICProps =
    {
        new ICProp("ByteOrder", "string", "enum", Instrument.byteOVals, "bigEndian", "never", 0, 0),
        new ICProp("BytesAvailableFcnMode", "string", "enum", Network.dModeVals, "terminator", "whileOpen", 0, 0),
	     new ICProp("DatagramAddress", "string", "none", "", "", "always", 1, 0),
        new ICProp("DatagramPort", "double", "bounded", Network.RPortVals, null, "always", 1, 0),
        new ICProp("DatagramReceivedFcn", "callback", "callback", "", "", "never", 1, 0),
        new ICProp("DatagramTerminateMode", "string", "enum", Instrument.boolVals, "on", "never", 1, 0),
        new ICProp("LocalHost", "string", "none", "", "", "whileOpen", 1, 0),
        new ICProp("LocalPort", "double", "bounded", Network.RPortVals, null, "whileOpen", 1, 0),
        new ICProp("LocalPortMode", "string", "enum", Network.PModeVals, "auto", "whileOpen", 1, 0),
        new ICProp("PacketBufferSize", "double", "none", "", new Integer(PACKET_MAX_SIZE), "always", 1, 1),
        new ICProp("ReadAsyncMode", "string", "enum", Network.AsyncVals, "continuous", "never", 1, 0),
        new ICProp("RemoteHost", "string", "none", "", "", "never", 1, 0),
        new ICProp("RemotePort", "double", "bounded", Network.RPortVals, new Integer(DEFAULT_UDP_RPORT), "never", 1, 0),
        new ICProp("Terminator", "ASCII Value", "ASCII Value", Network.AsciiVals, "LF", "never", 1, 0),
        new ICProp("Type", "string", "none", "", "udp", "always", 0, 0),
    };

    protected void updateObjectSpecificProperties(ICProp[] objectICProps)
    {
       // Refreshes defaults that depend on the constructor arguments. Name and RemoteHost follow
       // the host, and RemotePort changes only when non-zero, otherwise keeping the 9090 default.
       for (int i = 0; i < objectICProps.length; i++)
       {
            String propName = objectICProps[i].name;
            if (propName.equals("Name"))
            {
                objectICProps[i].setDefaultValue("UDP-" + remoteHost);
            }
            else if (propName.equals("RemoteHost"))
            {
                objectICProps[i].setDefaultValue(remoteHost);
            }
            else if (propName.equals("RemotePort"))
            {
                if (remotePort != 0)
                {
                    objectICProps[i].setDefaultValue(new Integer(remotePort));
                }
            }
        }
    }

    public static ICProp[] getProperties()
    {
        // Returns the UDP table merged with the shared defaults, the same merge the constructor
        // stores in objectProps.
        return DefaultICProp.addObjectProps(objectICProps);
    }

    public String display()
    {
        // An invalid object gets the generic invalid display. Otherwise a fixed layout indexes the
        // enum arrays with status, recordStatus (converted to int) and transferStatus.
        if (!isvalid())  return(Displays.invalidDisplay());
        else
           return(Instrument.LINESEP + "   UDP Object : " + name +
           Instrument.LINESEP + Instrument.LINESEP +
           "   Communication Settings " + Instrument.LINESEP +
           "      RemotePort:         " + getRemotePort() + Instrument.LINESEP +
           "      RemoteHost:         " + getRemoteHost() + Instrument.LINESEP +
           "      Terminator:         " + displayTerminator + Instrument.LINESEP + Instrument.LINESEP +
           "   Communication State " + Instrument.LINESEP +
           "      Status:             " + Instrument.STATUS_ENUM[status] + Instrument.LINESEP +
           "      RecordStatus:       " + Instrument.RECORD_STATUS_ENUM[bool2int(recordStatus)] +  Instrument.LINESEP + Instrument.LINESEP +
           "   Read/Write State  " + Instrument.LINESEP +
           "      TransferStatus:     " + Instrument.TRANSFER_STATUS_ENUM[transferStatus] + Instrument.LINESEP +
           "      BytesAvailable:     " + bytesAvailable +  Instrument.LINESEP +
           "      ValuesReceived:     " + valuesReceived +  Instrument.LINESEP +
           "      ValuesSent:         " + valuesSent +  Instrument.LINESEP +
           " " + Instrument.LINESEP);

    }

    public String setDisplay()
    {
       // Lists the settable UDP properties after the shared terminator-related list; braces mark
       // the default choice.
       return(
       Displays.getSetDisplay("terminator") +
       "    UDP specific properties:" + Instrument.LINESEP +
       "    DatagramReceivedFcn: string -or- function handle -or- cell array" + Instrument.LINESEP +
       "    DatagramTerminateMode: [ {on} | off ]" + Instrument.LINESEP +
       "    LocalHost" + Instrument.LINESEP +
       "    LocalPort" + Instrument.LINESEP +
       "    LocalPortMode: [ {auto} | manual ]" + Instrument.LINESEP +
       "    ReadAsyncMode: [ {continuous} | manual ]" + Instrument.LINESEP +
       "    RemoteHost" + Instrument.LINESEP +
       "    RemotePort" + Instrument.LINESEP +
       "    Terminator" + Instrument.LINESEP +
       " " + Instrument.LINESEP);
    }
}
