package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.Hashtable;

/**
 * user instantiates this class.  provides functions for sending CCP commands and reading DAQ packets.
 * CCP commands are sent by calling the command methods (e.g sendCONNECT, sendSET_MTA, sendDNLOAD...),
 * return value CRM (command return message) contains data from slave.
 * readDAQ will get DAQ (data aquisition packets) from queue.
 *
 * @see readDAQ
 * @see CRM
 */
public class CCPMaster{
        
  /**
   * Count of the last sent CRO, always 0..255. sendCRO increments it before building the frame, so
   * the first command carries 1 and its CRM must echo 1.
   */
  int count = 0;
    
  /**
   * When set, sendCRO prints each command with its count before sending, and every accepted CRM,
   * to standard output.
   */
  private boolean debugOutput = false;
    
  /**
   * By default, the CCPMaster will not print debug output. This method
   * specifies whether or not debug output should be printed to the screen.
   * @param newDebugOutput  A flag indicating whether debug output should be generated.
   */
  public void setDebugOutput(boolean newDebugOutput) {
      debugOutput = newDebugOutput;
  }
    
  public boolean getDebugOutput() {
      return debugOutput;
  }


  /**
   * These are the values accepted for the constructor's endian argument.
   */
  public static final class ENDIAN {
    public static final int LITTLE_ENDIAN = 0;
    public static final int BIG_ENDIAN = 1;
  }

  /**
   * Only BIG_ENDIAN counts as big. Any other value, not just LITTLE_ENDIAN, selects little-endian
   * byte order.
   */
  public boolean isTargetBigEndian() {
    if (endian == ENDIAN.BIG_ENDIAN)
      return true;
    else
      return false;
  }
    
  private CCPNetworkNode netnode;

  private int endian;

  protected static int pollInterval = 1;

  /**
   * Shared by all masters. It goes up once per constructed instance and is never lowered here.
   */
  static int portID = 0;

  //
  // Method:    CCPMaster
  // Summary: constructor. user provides the network node used to send and receive
  // CCP messages, and the endian-ness of the target.
  //
  public CCPMaster(final CCPNetworkNode n, int endian) throws CCPNetworkException {
    // dtoDispatcher is set by a field initializer, and those run before the constructor body, so
    // it is already non-null when handed to the node below.
    this.netnode = n;
    this.endian = endian;
    portID ++;
    // Incoming CRMs and DAQs reach the queues read by readCRM and readDAQ only through this
    // dispatcher.
    netnode.setCCPMessageDispatcher(dtoDispatcher);
  }


  ///////////// message functions ///////////////////////
    
  //
  // Send CRO frame and wait for the matching CRM
  //
  protected synchronized CRM sendCRO(int commandCode, byte[] frame0) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {

    long t[] = new long[1];

    // The count is incremented once per call, before the retry loop, so every retransmission
    // reuses the same count and frame.
    incCounter();

    if (debugOutput) {
        System.out.println( getCommandCodeDescription(commandCode) + " : " + count);
    }
    // Bytes 0 and 1 of the 8-byte frame hold the command code and count, which leaves at most 6
    // data bytes. This exception is unchecked and not in the throws clause.
    if (frame0.length > 6) {
        throw new RuntimeException("data array should be of length 6 or less");
    }

    // The frame is always 8 bytes. Data bytes beyond frame0.length stay zero, e.g. a 2-byte frame0
    // leaves frame[4..7] at 0.
    byte[] frame = new byte[8];
    // desc + counter
    frame[0] = (byte)commandCode;
    frame[1] = (byte)count;
    // fill data
    System.arraycopy(frame0,0,frame,2,Math.min(frame0.length,6));

    // getAsyncException consumes the pending exception, so after this throw the next command goes
    // ahead unless a new one is posted.
    if (netnode.hasAsyncExceptionOccurred()) throw new CCPNetworkException("Asynchronous exception occurred: " + netnode.getAsyncException());

    try{
      
        final CCPMessage S = new CCPMessage(frame);
        CRM crm;
        // The bound is inclusive, so the CRO is sent retries + 1 times. For example, retries = 2
        // gives up to 3 transmissions, each waiting up to CROTimeout.
        for (int i = 0; i <= this.retries; i++) {
            netnode.transmitCCPMessage(S);
            crm  = null;
            // discard CRMs whose count does not match the sent command
            while (((crm = readCRM()) != null) && crm.getCount()!= count) {
            }
            // Null means readCRM timed out without a matching CRM, so the loop retransmits. A late
            // CRM carrying an older count is dropped by the loop above.
            if (crm != null) {
                if (debugOutput) System.out.println(crm);
                // A nonzero return code is not retried; the call ends with that CRM carried in the
                // exception. Only ACKNOWLEDGE (0) returns normally.
                if (crm.getCode() != 0) {
                    throw new CRMException(crm);
                }
                return crm;
            }
        }
      // This is reached only when every attempt timed out.
      throw new MessageNotAcknowledgedException("Did not receive acknowledgement in time after "
        +this.retries+" retries for command " + getCommandCodeDescription(commandCode));
    }
    catch(InterruptedException e) {
        // An interrupt during the wait is reported as a missing acknowledgement.
        throw new MessageNotAcknowledgedException("Whilst waiting for message the thread was interrupted with exception : " + e.getMessage());
    }
  }

  //
  // Name : readCRM
  // Summary : read a CRM from the target, waiting until timeout has expired
  //
  private synchronized CRM readCRM() throws InterruptedException{
      // Blocks up to CROTimeout. The method holds this master's lock, so waits are serialized with
      // other sendCRO calls.
      if (dtoDispatcher.getCRMQueue().waitForMessage(CROTimeout)) 
      {
          return new CRM( dtoDispatcher.getCRMQueue().getMessage());  
      }
      return null;
  }


  //
  // Method: readDAQ
  // Summary: return the next queued DAQ message, or null if none is queued
  //
  public DAQ readDAQ() {
    // Never blocks: it returns null at once when no DAQ is queued.
    if (dtoDispatcher.getDAQQueue().hasMoreMessages()) {
      return new DAQ(dtoDispatcher.getDAQQueue().getMessage());  
    } else {
        return null;
    }
  }


  //------------------------------------------
  // various utility functions
  //------------------------------------------
    
  // increment by one, wrapping at 256. starts at 0.
  private void incCounter() {
    count++;
    // Wrapping keeps the count within one unsigned byte for frame[1], so 255 is followed by 0.
    if (count == 256) {count=0;}
  }

  /** Get 32-bit word l as ordered bytes. use the CCP-master's endian-ness for this. */
  private byte[] long32toOrderedBytes(long l) {
    // Writes the low 32 bits most significant first, walking forward from index 0 for big endian
    // or backward from index 3 for little endian. For example, 0x12345678 gives 12 34 56 78 or 78
    // 56 34 12. Bits above 32 are ignored.
    byte[] b = new byte[4];
    int i = 0, di = 1;
    if (isTargetBigEndian()) {
      i = 0;
      di = 1;
    } else {
      i = 3;
      di = -1;
    }
    b[i] = (byte) ((l>>24) & 0xff); i += di;
    b[i] = (byte) ((l>>16) & 0xff); i += di;
    b[i] = (byte) ((l>>8) & 0xff); i += di;
    b[i] = (byte) ((l>>0) & 0xff); i += di;
    return b;
  }

  /** Get 16-bit word l as ordered bytes. use the CCP-master's endian-ness for this. */
  private byte[] int16toOrderedBytes(int l) {
    // Same scheme with 2 bytes: 0x1234 gives 12 34 for big endian or 34 12 for little endian. Bits
    // above 16 are ignored.
    byte[] b = new byte[2];
    int i = 0, di = 1;
    if (isTargetBigEndian()) {
      i = 0;
      di = 1;
    } else {
      i = 1;
      di = -1;
    }
    b[i] = (byte) ((l>>8) & 0xff); i += di;
    b[i] = (byte) ((l>>0) & 0xff); i += di;
    return b;
  }

  ///------------------------------------------
  /// CCP Command functions
  ///------------------------------------------
  
  //------------------------------------------
  // CCP command:   CONNECT
  //------------------------------------------
  
  /** <b>CCP Command:</b> Connect. */
  public CRM sendCONNECT(int stationAddress) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // The station address is always sent low byte first, whatever the target's endian setting, so
    // 0x0102 goes out as 02 01.
    byte[] b = new byte[2];
    b[0] = (byte) (stationAddress & 0xff);
    b[1] = (byte) ((stationAddress>>8) & 0xff);
    return sendCRO(1, b);
  }

  //------------------------------------------
  // CCP command:   SET_MTA
  //------------------------------------------
  
  /** <b>CCP Command:</b> Set Memory Transfer Address. */
  public CRM sendSET_MTA(int mtaNumber, int addressExtension, long address) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // Layout is MTA number, address extension, then the 4 address bytes in target order, filling
    // all 6 data bytes.
    byte[] b = new byte[6];
    b[0] = (byte) mtaNumber;
    b[1] = (byte) (addressExtension&0xff);
    byte[] a32 = long32toOrderedBytes(address);
    b[2] = a32[0]; b[3] = a32[1]; b[4] = a32[2]; b[5] = a32[3];
    return sendCRO(2, b);
  }

  //------------------------------------------
  // CCP command:   DNLOAD
  // Summary: format of data array is dependent on whether DNLOAD_6 command used
  //------------------------------------------

  /** <b>CCP Command:</b> Download. The data must be an array of bytes with at most 5 entries.
      This method automatically sets the size field to either the value of
      data.length, or 5, whichever is smaller. */
  public CRM sendDNLOAD(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    byte[] b = new byte[Math.min(5,data.length)+1];
    // b[0] is the size byte. For example, 3 data bytes give b = {3, d0, d1, d2}.
    b[0] = (byte)Math.min(5,data.length);
    System.arraycopy(data,0,b,1,Math.min(5,data.length));
    return sendCRO(CommandCodes.DNLOAD, b);
  }


  //------------------------------------------
  // CCP command:   DNLOAD_6
  //------------------------------------------

  /** <b>CCP Command:</b> Download of 6 bytes to the slave master.
      Note that it is the user's responsibility to create a byte-array of
      length exactly 6 that contains the required data. */
  public CRM sendDNLOAD_6(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // The data is passed through unchanged. More than 6 bytes makes sendCRO throw, and fewer are
    // zero-padded in the frame.
    return sendCRO(CommandCodes.DNLOAD_6, data);
  }

  //------------------------------------------
  // CCP command:   UPLOAD
  //------------------------------------------

  /** <b>CCP Command:</b> Upload from slave master starting at the current MTA pointer.
   *
   * @param numBytes  The number of bytes to upload.
   */
  public CRM sendUPLOAD(final int numBytes) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // Only the low 8 bits of numBytes are sent, so 300 goes out as 44.
    byte[] b = new byte[]{(byte) numBytes};
    return sendCRO(CommandCodes.UPLOAD, b);
  }


  //------------------------------------------
  // CCP command:  GET_DAQ_SIZE
  //------------------------------------------

  /** <b>CCP Command:</b> Get DAQ size. */
  public CRM sendGET_DAQ_SIZE(int daq, long id) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // Layout is the DAQ list number, a reserved byte, then the 32-bit id in target order.
    byte[] b = new byte[6];
    b[0] = (byte) daq;
    // b[1] is reserved and left as 0
    byte[] a32 = long32toOrderedBytes(id);
    b[2] = a32[0]; b[3] = a32[1]; b[4] = a32[2]; b[5] = a32[3];
    return sendCRO(CommandCodes.GET_DAQ_SIZE, b);
  }

  //------------------------------------------
  // CCP command:  SET_DAQ_PTR
  //------------------------------------------

  /** <b>CCP Command:</b> Set DAQ pointer. */
  public CRM sendSET_DAQ_PTR(int daq, int odt, int idx) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // The DAQ list, ODT and element index are each truncated to one byte.
    byte[] b = new byte[3];
    b[0] = (byte) daq;
    b[1] = (byte) odt;
    b[2] = (byte) idx;
    return sendCRO(CommandCodes.SET_DAQ_PTR, b);
  }
  
  //------------------------------------------
  // CCP command:  WRITE_DAQ
  //------------------------------------------

  /** <b>CCP Command:</b> Write DAQ. */
  public CRM sendWRITE_DAQ(int bitOffset, int elementSize, long address) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // Bit offset and element size come first, then the 32-bit address in target order.
    byte[] b = new byte[6];
    b[0] = (byte) bitOffset;
    b[1] = (byte) elementSize;
    byte[] a32 = long32toOrderedBytes(address);
    b[2] = a32[0]; b[3] = a32[1]; b[4] = a32[2]; b[5] = a32[3];
    return sendCRO(CommandCodes.WRITE_DAQ, b);
  }

  //------------------------------------------
  // CCP command:  START_STOP
  //------------------------------------------
  
  /** <b>CCP Command:</b> Start or stop data acquisition. */
  public CRM sendSTART_STOP(int mode, int daq, int odt, int event, int prescaler) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // Layout is mode, DAQ list, ODT and event channel, then the 16-bit prescaler in target order
    // in bytes 4 and 5.
    byte[] b = new byte[6];
    b[0] = (byte) mode;
    b[1] = (byte) daq;
    b[2] = (byte) odt;
    b[3] = (byte) event;
    byte[] a32 = int16toOrderedBytes(prescaler);
    b[4] = a32[0]; b[5] = a32[1];
    return sendCRO(CommandCodes.START_STOP, b);
  }

  //------------------------------------------
  // CCP command:  START_STOP_ALL
  //------------------------------------------
  
  /** <b>CCP Command:</b> Start or stop all DAQS. */
  public CRM sendSTART_STOP_ALL(int mode) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    byte[] b = new byte[1];
    b[0] = (byte) mode;
    return sendCRO(CommandCodes.START_STOP_ALL, b);
  }

  //------------------------------------------
  // CCP command:   PROGRAM
  // Summary: format of data array is dependent on whether PROGRAM_6 command used
  //------------------------------------------

  /** <b>CCP Command:</b> Program data to slave. Automatically sets the size field to either the value of
      data.length, or 5, whichever is smaller.*/
  public CRM sendPROGRAM(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // The array is sized to the copied bytes, so input beyond 5 bytes is dropped: 8 bytes in gives
    // {5, d0..d4}.
    byte[] b = new byte[Math.min(5,data.length)+1];
    b[0] = (byte)Math.min(5,data.length);
    System.arraycopy(data,0,b,1,b[0]);
    return sendCRO(CommandCodes.PROGRAM, b);
  }
  
  //------------------------------------------
  // CCP command:   PROGRAM_6
  //------------------------------------------

  /** <b>CCP Command:</b> Program 6 bytes to slave. Note that it is the user's responsibility to create a byte-array of
      length exactly 6 that contains the required data. */
  public CRM sendPROGRAM_6(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
    // The same pass-through rule as sendDNLOAD_6 applies.
    return sendCRO(CommandCodes.PROGRAM_6, data);
  }

  //------------------------------------------
  // CCP command descriptions and codes
  //------------------------------------------
  
  /** The command codes. */
  public static class CommandCodes {
 
    //basic commands
    public static final int CONNECT                 = 0x01;   // Connect to slave
    public static final int GET_CCP_VERSION         = 0x1B;   // Get CCP version
    public static final int EXCHANGE_ID             = 0x17;   // Additional ECU identification and start of seed and key

    //seed n key
    public static final int GET_SEED                = 0x12;   // Security access seed and key
    public static final int UNLOCK                  = 0x13;   // ""

    //uploads, downloads, programming
    public static final int SET_MTA                 = 0x02;   // Set memory transfer address
    public static final int DNLOAD                  = 0x03;   // Download compressed format    
    public static final int DNLOAD_6                = 0x23;   // Download uncompressed
    public static final int UPLOAD                  = 0x04;   // Upload
    public static final int SHORT_UP                = 0x0F;   // Short upload
    public static final int SELECT_CAL_PAGE         = 0x11;   // Select calibration data page

    //daq stuff
    public static final int GET_DAQ_SIZE            = 0x14;   // Get data acquisition list size
    public static final int SET_DAQ_PTR             = 0x15;   // Set data acquisition pointer to a data object
    public static final int WRITE_DAQ               = 0x16;   // Write single object descriptor to memory pointed byt DAQ pointer
    public static final int START_STOP              = 0x06;   // Start stop transmission of one data acquisition list
    public static final int DISCONNECT              = 0x07;   // Disconnect slave. keeps slave session parameter

    //status cmds
    public static final int SET_S_STATUS            = 0x0C;   // Set requested slave session status.
    public static final int GET_S_STATUS            = 0x0D;   // Get current slave status
    
    //checksum / memory management
    public static final int BUILD_CHKSUM            = 0x0E;   // Calculate checksum via algorithm/length defined, update MTA
    public static final int CLEAR_MEMORY            = 0x10;   // ECU erases 'length' bytes of memory starting at pox.
    public static final int PROGRAM                 = 0x18;   // Program compressed data to flash memory
    public static final int PROGRAM_6               = 0x22;   // Program uncompressed
    public static final int MOVE                    = 0x19;   // Move block of memory to new address
    
    //cmds for debugging
    public static final int TEST                    = 0x05;   // Sends command to ECU and expects specific response
    public static final int GET_ACTIVE_CAL_PAGE     = 0x09;   // Get current active calibration data page, depending of paging mode

    public static final int START_STOP_ALL          = 0x08;   // Start stop transmission of all active data acquisition lists

    //CCP version 2.1 cmds
    public static final int DIAG_SERVICE            = 0x20;
    public static final int ACTION_SERVICE          = 0x21;
  }


  //
  // dtodispatch hands off to CRM and DAQ queues 
  //
  private final DTODispatcher dtoDispatcher = new DTODispatcher();

  // command codes and respective strings for debugging
  protected static final Hashtable commandCodesDescriptions = new Hashtable();

  /**
   * Returns null for a code with no registered description, and that null then prints as "null" in
   * debug output and exception text.
   */
  protected static final String getCommandCodeDescription(int code) {
    return (String) commandCodesDescriptions.get(new Integer(code));
  }

  protected static final void addCommandCodeDescription(int code, String desc) {
    commandCodesDescriptions.put(new Integer(code), desc);
  }

  static {
    // Keys are the CommandCodes values written in decimal, e.g. 27 is GET_CCP_VERSION (0x1B) and
    // 35 is DNLOAD_6 (0x23). A new command needs an entry here to print a name.
    addCommandCodeDescription(1, "CONNECT");
    addCommandCodeDescription(27, "GET CCP VERSION");
    addCommandCodeDescription(23, "EXCHANGE ID");

    addCommandCodeDescription(18, "GET SEED");
    addCommandCodeDescription(19, "UNLOCK");

    addCommandCodeDescription(2, "SET MTA");
    addCommandCodeDescription(3, "DNLOAD");
    addCommandCodeDescription(35, "DNLOAD 6");
    addCommandCodeDescription(4, "UPLOAD");
    addCommandCodeDescription(15, "SHORT UP");
    addCommandCodeDescription(17, "SELECT CAL PAGE");

    addCommandCodeDescription(20, "GET DAQ SIZE");
    addCommandCodeDescription(21, "SET DAQ PTR");
    addCommandCodeDescription(22, "WRITE DAQ");
    addCommandCodeDescription(6, "START STOP");
    addCommandCodeDescription(7, "DISCONNECT");

    addCommandCodeDescription(12, "SET S STATUS");
    addCommandCodeDescription(13, "GET S STATUS");

    addCommandCodeDescription(14, "BUILD CHKSUM");
    addCommandCodeDescription(16, "CLEAR MEMORY");
    addCommandCodeDescription(24, "PROGRAM");
    addCommandCodeDescription(34, "PROGRAM 6");
    addCommandCodeDescription(25, "MOVE");

    addCommandCodeDescription(5, "TEST");
    addCommandCodeDescription(9, "GET ACTIVE CAL PAGE");
    addCommandCodeDescription(8, "START STOP ALL");

    // CCP version 2.1 commands
    addCommandCodeDescription(32, "DIAG SERVICE");
    addCommandCodeDescription(33, "ACTION SERVICE");
  }

    
  //-----------------------------
  // Shut down the comms port
  public synchronized void close() throws CCPNetworkException {
    // Releases the node's resources. This master still keeps its node reference afterwards.
    netnode.shutdownResources();
  }

  //-----------------------------
  // Timeout support
  //-----------------------------
  protected long defaultCROTimeout = 50000;
  /**
   * This is declared after defaultCROTimeout, so it starts at 50000. A later change to
   * defaultCROTimeout takes effect only through resetCROTimeout.
   */
  protected long CROTimeout = defaultCROTimeout;
  /**
   * The new value applies to every later wait for a CRM, including each retry.
   */
  public void setCROTimeout(long t){CROTimeout = t;}
  public long getCROTimeout(long t){return CROTimeout;}

  //Return timeout to default Value
  public void resetCROTimeout(){CROTimeout = defaultCROTimeout;}

  
  /** number of times a CRO is resent if no acknowledgement is received. */
  protected int retries = 0;

  /** set the number of retries for every CCP-CRO command if acknowledgement is not received */
  public void setNumberOfRetries(int i) {
      // Zero means a single transmission with no resend.
      retries = i;
  }

  public int getNumberOfRetries() {
      return retries;
  }

  /**
   * The command codes.
   * this is used for command-specific timeouts which depend on the cmd.
   */
  public static class CommandCodeTimeouts {
    /**
     * These are per-command wait values, kept apart from the single CROTimeout that sendCRO uses.
     */
    public static final int CONNECT                 = 25;   // Connect to slave
    public static final int GET_CCP_VERSION         = 25;   // Get CCP version
    public static final int EXCHANGE_ID             = 25;   // Additional ECU identification and start of seed and key

    //seed n key
    public static final int GET_SEED                = 25;   // Security access seed and key
    public static final int UNLOCK                  = 25;   // ""

    //uploads, downloads, programming
    public static final int SET_MTA                 = 25;   // Set memory transfer address
    public static final int DNLOAD                  = 25;   // Download compressed format    
    public static final int DNLOAD_6                = 25;   // Download uncompressed
    public static final int UPLOAD                  = 25;   // Upload
    public static final int SHORT_UP                = 25;   // Short upload
    public static final int SELECT_CAL_PAGE         = 25;   // Select calibration data page

    //daq stuff
    public static final int GET_DAQ_SIZE            = 25;   // Get data acquisition list size
    public static final int SET_DAQ_PTR             = 25;   // Set data acquisition pointer to a data object
    public static final int WRITE_DAQ               = 25;   // Write single object descriptor to memory pointed byt DAQ pointer
    public static final int START_STOP              = 25;   // Start stop transmission of one data acquisition list
    public static final int DISCONNECT              = 25;   // Disconnect slave. keeps slave session parameter

    //status cmds
    public static final int SET_S_STATUS            = 25;   // Set requested slave session status.
    public static final int GET_S_STATUS            = 25;   // Get current slave status
    
    //checksum / memory management
    public static final int BUILD_CHKSUM            = 30;   // Calculate checksum via algorithm/length defined, update MTA
    public static final int CLEAR_MEMORY            = 30;   // ECU erases 'length' bytes of memory starting at pox.
    public static final int PROGRAM                 = 100;   // Program compressed data to flash memory
    public static final int PROGRAM_6               = 100;   // Program uncompressed
    public static final int MOVE                    = 30;   // Move block of memory to new address
    
    //cmds for debugging
    public static final int TEST                    = 25;   // Sends command to ECU and expects specific response
    public static final int GET_ACTIVE_CAL_PAGE     = 25;   // Get current active calibration data page, depending of paging mode

    public static final int START_STOP_ALL          = 25;   // Start stop transmission of all active data acquisition lists

    // CCP version 2.1 cmds
    public static final int DIAG_SERVICE            = 500;
    public static final int ACTION_SERVICE          = 5;

    //special timeouts - do not actually send cmds
    public static final int CCP_PROGRAM_PREPARE     = 0x7FFFFFFF;
    
  }


}
