package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.Timer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Vector;

/**
 * Base of the instrument objects that the engine's scripts create: state, buffers, the
 * synchronous read and write paths, events sent back to the engine, and shared helpers.
 */
public abstract class Instrument
{
    /** The empty callback; shared, never disposed. */
    public static final MLArrayRef ACTION = new MLArrayRef("");
    public static final String LINESEP = System.getProperty("line.separator");
    public static final String FILESEP = File.separator;
    /** 0 on Windows, 1 on the UNIX platforms. */
    public static final int platform = File.separatorChar == '\\' ? 0 : 1;
    /** The toolbox is installed when the engine's installation folder holds it. */
    public static final boolean IS_TOOLBOX_INSTALLED =
        new File(Matlab.matlabRoot(), "toolbox" + FILESEP + "instrument").isDirectory();
    public static final String[] STATUS_ENUM = {"closed", "open"};
    public static final String[] RECORD_STATUS_ENUM = {"off", "on"};
    public static final String[] TRANSFER_STATUS_ENUM = {"idle", "read", "write", "read&write"};
    public static final String[] byteOVals = {"littleEndian", "bigEndian"};
    public static final String[] boolVals = {"off", "on"};
    /** Bytes per value of each precision: int8, int16, int32, int24, uint8, uint16, uint32, single, double. */
    public static final int[] DATASIZE = {1, 2, 4, 4, 1, 2, 4, 4, 8};
    /** Set when the user interrupts a blocking read. */
    public static boolean ctrlc_flag = false;

    protected String name = "";
    protected String type = "";
    protected String displayName = "";
    protected String tag = "";
    protected ICProp[] objectProps = new ICProp[0];
    /** 0 littleEndian, 1 bigEndian. */
    protected int byteOrder = 0;
    /** 0 closed, 1 open. */
    protected int status = 0;
    protected int transferStatus = 0;
    protected int handle = 0;
    protected int inputBufferSize = 512;
    protected int outputBufferSize = 512;
    protected InputBuffer inputBuffer = new InputBuffer();
    protected int bytesAvailable = 0;
    protected int bytesAvailableFcnMode = 0;
    protected int valuesReceived = 0;
    protected int valuesSent = 0;
    protected double timeout = 10.0;
    protected boolean recordStatus = false;
    protected String recordName = "record.txt";

    protected int terminator = 10;
    protected MLArrayRef terminatorObject = new MLArrayRef("LF");
    protected String terminatorChar = "\n";
    protected String displayTerminator = "LF";
    protected int tlength = 1;
    protected byte char0 = 10;
    protected byte char1 = 0;
    protected int numOfTerminatorsFound = 0;
    protected boolean ignoreReadEvents = false;

    protected MLArrayRef timerFcn = ACTION;
    protected MLArrayRef outputEmptyFcn = ACTION;
    protected double timerPeriod = 1.0;
    protected Timer timer = null;
    protected boolean wasTimerStarted = false;
    protected Calendar eventTime = null;
    /** One slot per event; non-zero keeps that event's callback from running. */
    protected int[] disabledCallbacks = new int[10];
    protected byte[] dataToWriteAsync = null;

    private boolean valid = true;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public abstract void openHardware() throws Exception;

    public abstract void closeHardware() throws Exception;

    // ---------------------------------------------------------------- state
    public void fopen() throws TMException
    {
        if (!isvalid())
        {
            displayError("Instrument object OBJ is an invalid object.");
        }
        if (status == 1)
        {
            return;
        }
        try
        {
            openHardware();
        }
        catch (TMException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            displayError("Unsuccessful open: " + e.getMessage());
        }
        inputBuffer = new InputBuffer();
        status = 1;
        try
        {
            updatePropsOnOpen();
        }
        catch (Exception e)
        {
            displayWarning(e.getMessage());
        }
        addToPoller();
        postPropertyChangedEvent("Status", STATUS_ENUM[status]);
    }

    public void fclose() throws TMException
    {
        if (status == 0)
        {
            return;
        }
        try
        {
            closeHardware();
        }
        catch (Exception e)
        {
            displayError(e.getMessage());
        }
        status = 0;
        transferStatus = 0;
        postPropertyChangedEvent("Status", STATUS_ENUM[status]);
    }

    public void delete() throws TMException
    {
        fclose();
        disposeMLArrayRefs();
        deleteInstrumentObject(this);
    }

    public boolean isvalid()
    {
        return valid;
    }

    protected static void deleteInstrumentObject(Instrument obj)
    {
        obj.valid = false;
    }

    protected void updatePropsOnOpen() throws Exception
    {
    }

    protected void addToPoller()
    {
    }

    public void disposeMLArrayRefs()
    {
        superDisposeMLArrayRef();
    }

    protected void superDisposeMLArrayRef()
    {
        if (timerFcn != ACTION)
        {
            timerFcn.dispose();
        }
        if (outputEmptyFcn != ACTION)
        {
            outputEmptyFcn.dispose();
        }
    }

    // ---------------------------------------------------------------- properties
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        nameStandardFormat();
        postPropertyChangedEvent("Name", this.name);
    }

    protected void nameStandardFormat()
    {
    }

    public int getInputBufferSize()
    {
        return inputBufferSize;
    }

    public int getBytesAvailable()
    {
        bytesAvailable = inputBuffer.getBytesAvailable();
        return bytesAvailable;
    }

    public final void setTimerFcn(MLArrayRef action) throws TMException
    {
        MLArrayRef tempAction = verifyActionValue("TimerFcn", 6, action);
        if (timerFcn != ACTION)
        {
            timerFcn.dispose();
        }
        timerFcn = tempAction;
        disabledCallbacks[6] = 0;
        postPropertyChangedEvent("TimerFcn", timerFcn);
    }

    public final MLArrayRef getTimerFcn()
    {
        return timerFcn;
    }

    public final void setOutputEmptyFcn(MLArrayRef action) throws TMException
    {
        MLArrayRef tempAction = verifyActionValue("OutputEmptyFcn", 4, action);
        if (outputEmptyFcn != ACTION)
        {
            outputEmptyFcn.dispose();
        }
        outputEmptyFcn = tempAction;
        disabledCallbacks[4] = 0;
        postPropertyChangedEvent("OutputEmptyFcn", outputEmptyFcn);
    }

    public final MLArrayRef getOutputEmptyFcn()
    {
        return outputEmptyFcn;
    }

    protected MLArrayRef verifyActionValue(String propName, int index, MLArrayRef action) throws TMException
    {
        return (action == null) ? ACTION : action;
    }

    protected boolean verifySetRange(int value, int min, int max)
    {
        return (value >= min) && (value <= max);
    }

    protected String createReadOnlyPropertyError(String propName)
    {
        return "Attempt to modify read-only property: '" + propName + "'.";
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changes.addPropertyChangeListener(listener);
    }

    protected void postPropertyChangedEvent(String propName, Object value)
    {
        changes.firePropertyChange(propName, null, value);
    }

    /** The property-value pairs that differ from the defaults, for saving the object. */
    protected Vector getPVPairs()
    {
        updateObjectSpecificProperties(objectProps);
        Vector pvPairs = new Vector();
        addPVPair(pvPairs, "ByteOrder", byteOVals[byteOrder]);
        addPVPair(pvPairs, "Name", name);
        if (!tag.equals(""))
        {
            pvPairs.addElement("Tag");
            pvPairs.addElement(tag);
        }
        return pvPairs;
    }

    /** Adds the pair when the value differs from the property's default. */
    protected void addPVPair(Vector pvPairs, String propName, Object value)
    {
        for (int i = 0; i < objectProps.length; i++)
        {
            if (objectProps[i].name.equals(propName))
            {
                Object defaultValue = objectProps[i].defaultValue;
                if ((defaultValue != null) && defaultValue.toString().equalsIgnoreCase(String.valueOf(value)))
                {
                    return;
                }
            }
        }
        pvPairs.addElement(propName);
        pvPairs.addElement(value);
    }

    protected void updateObjectSpecificProperties(ICProp[] objectICProps)
    {
    }

    // ---------------------------------------------------------------- write
    public void fprintf(String data, int mode) throws TMException
    {
        verifyOpen();
        if (mode == 1)
        {
            writeAsync(data.getBytes());
            return;
        }
        updateWriteTransferStatus(true);
        int result = writeAsciiToHardware(data);
        updateWriteTransferStatus(false);
        if (result < 0)
        {
            displayError(getErrorMessageFromHardware(result));
        }
        addValuesSent(data.length());
    }

    /** Writes count values of data in the given precision. */
    public void fwrite(Object data, int count, int precision) throws TMException
    {
        verifyOpen();
        updateWriteTransferStatus(true);
        int result = writeBinaryToHardware(data, count, precision);
        updateWriteTransferStatus(false);
        if (result < 0)
        {
            displayError(getErrorMessageFromHardware(result));
        }
        addValuesSent(count);
    }

    /** Sends the bytes block by block on a thread of its own, then reports the write as done. */
    protected void writeAsync(byte[] data) throws TMException
    {
        if (transferStatus == 2 || transferStatus == 3)
        {
            displayError("An asynchronous write is already in progress.");
        }
        dataToWriteAsync = data;
        updateWriteTransferStatus(true);
        Thread writer = new Thread(() -> {
            int block = Math.max(1, getBlockSizeForWrite());
            for (int start = 0; start < dataToWriteAsync.length; start += block)
            {
                int length = Math.min(block, dataToWriteAsync.length - start);
                int result = writeAsyncDataToHardware(start, length);
                if (result < 0)
                {
                    displayWarning(getErrorMessageFromHardware(result));
                    break;
                }
                addValuesSent(length);
            }
            updateWriteTransferStatus(false);
            cleanupWriteAsync();
        }, name + " write");
        writer.setDaemon(true);
        writer.start();
    }

    protected int getBlockSizeForWrite()
    {
        return outputBufferSize;
    }

    protected int writeAsciiToHardware(String data)
    {
        return -1;
    }

    protected int writeBinaryToHardware(Object data, int count, int precision)
    {
        return -1;
    }

    protected int writeAsyncDataToHardware(int startIndex, int length)
    {
        return -1;
    }

    protected void cleanupWriteAsync()
    {
    }

    protected int returnWriteErrorCode(int code)
    {
        return code;
    }

    protected String getErrorMessageFromHardware(int code)
    {
        return "An error occurred during writing.";
    }

    protected synchronized void updateWriteTransferStatus(boolean writing)
    {
        transferStatus = writing ? (transferStatus | 2) : (transferStatus & 1);
    }

    protected synchronized void updateReadTransferStatus(boolean reading)
    {
        transferStatus = reading ? (transferStatus | 1) : (transferStatus & 2);
    }

    private synchronized void addValuesSent(int count)
    {
        valuesSent += count;
    }

    protected void hardwareFlushOutput() throws TMException
    {
    }

    // ---------------------------------------------------------------- read
    /**
     * Reads text from the input buffer: up to the end that the object's mode sets, or count
     * characters (0: no count). Waits up to Timeout for the data. Returns the data, the count,
     * the warning (empty when the read succeeded) and what the object adds.
     */
    public Object[] fscanf(int count) throws TMException
    {
        verifyOpen();
        int size = (count == 0) ? inputBufferSize : count;
        long end = System.currentTimeMillis() + (long) (timeout * 1000);
        while (!isReadAsyncOperationComplete(size, 0) && System.currentTimeMillis() < end && !ctrlc_flag)
        {
            pause();
        }
        Object[] result = getASCIIDataFromBuffer(size);
        String data = (String) result[0];
        String message = wasAsciiReadSuccessful(data, count, ((Integer) result[1]).intValue());
        valuesReceived += data.length();
        return addToASCIIOutput(new Object[] {data, new Integer(data.length()), message});
    }

    /** Reads count bytes from the input buffer, waiting up to Timeout for them. */
    public Object[] fread(int count) throws TMException
    {
        verifyOpen();
        long end = System.currentTimeMillis() + (long) (timeout * 1000);
        int toRead = getBinaryCountToReadFromBuffer(count, 0);
        while (toRead <= 0 && System.currentTimeMillis() < end && !ctrlc_flag)
        {
            pause();
            toRead = getBinaryCountToReadFromBuffer(count, 0);
        }
        byte[] data = new byte[0];
        int errorStatus = 0;
        if (getBytesAvailable() > 0)
        {
            Object[] result = getBinaryDataFromBuffer(toRead > 0 ? toRead : getBytesAvailable());
            data = (byte[]) result[0];
            errorStatus = ((Integer) result[1]).intValue();
        }
        String message = wasBinaryReadSuccessful(data.length, count, "", errorStatus);
        valuesReceived += data.length;
        return addToBinaryOutput(new Object[] {data, new Integer(data.length), message});
    }

    private static void pause()
    {
        try
        {
            Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    protected boolean isReadAsyncOperationComplete(int count, int timeOut)
    {
        return getBytesAvailable() >= count;
    }

    protected Object[] getASCIIDataFromBuffer(int count)
    {
        Object[] result = inputBuffer.getDataWithInfoAndUserData(count);
        if (result == null)
        {
            return new Object[] {"", new Integer(0)};
        }
        result[0] = new String((byte[]) result[0]);
        return result;
    }

    protected int getBinaryCountToReadFromBuffer(int count, int value)
    {
        return (getBytesAvailable() >= count) ? count : -1;
    }

    protected Object[] getBinaryDataFromBuffer(int count)
    {
        return inputBuffer.getDataWithInfoAndUserData(count);
    }

    protected String wasAsciiReadSuccessful(String data, int count, int errorStatus)
    {
        return "";
    }

    protected String wasBinaryReadSuccessful(int bytesReturned, int bytesRequested, String returnData, int errorStatus)
    {
        return (bytesReturned < bytesRequested) ? "A timeout occurred before SIZE values were available." : "";
    }

    protected Object[] addToASCIIOutput(Object[] returnedData)
    {
        return returnedData;
    }

    protected Object[] addToBinaryOutput(Object[] returnedData)
    {
        return returnedData;
    }

    // ---------------------------------------------------------------- text and terminators
    /** The text of a raw read: its bytes, less the EOS character where reads end on it. */
    protected String getAsciiMessage(Object[] msgIn, int eosMode, int eosCharCode)
    {
        return removeTerminator(new String((byte[]) msgIn[0]), eosMode, eosCharCode);
    }

    /** The text to write: the EOS character is appended where writes end with it (modes 2, 3). */
    protected String getAsciiMessage(String msgIn, int eosMode, int eosCharCode)
    {
        return ((eosMode & 2) != 0) ? msgIn + (char) eosCharCode : msgIn;
    }

    protected String removeTerminator(String message, int eosMode, int eosCharCode)
    {
        if (((eosMode & 1) != 0) && message.endsWith(String.valueOf((char) eosCharCode)))
        {
            return message.substring(0, message.length() - 1);
        }
        return message;
    }

    // ---------------------------------------------------------------- events
    /**
     * Sends the callback of an event to the engine, which calls it with the object and the event.
     * The callback is the value of the property named after the event, such as TimerFcn.
     */
    protected void executeEvent(int index, String eventType, Calendar time, ICEvent event)
    {
        if (disabledCallbacks[index] != 0)
        {
            return;
        }
        MLArrayRef callback;
        try
        {
            callback = (MLArrayRef) getClass().getMethod("get" + eventType + "Fcn").invoke(this);
        }
        catch (Exception e)
        {
            return;
        }
        if ((callback != null) && (callback != ACTION))
        {
            new Matlab().feval("feval", new Object[] {callback, this, event});
        }
    }

    /** The engine's clock vector: year, month, day, hour, minute, seconds. */
    public static double[] constructClockVector(Calendar time)
    {
        return new double[] {time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
            time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
            time.get(Calendar.SECOND) + time.get(Calendar.MILLISECOND) / 1000.0};
    }

    // ---------------------------------------------------------------- record file
    /** Appends one entry to the record file: direction, values, precision and a note. */
    protected void writeRawDataToFile(Object data, int count, int precision, String direction,
                                      String extraMessage, int mode) throws IOException
    {
        FileWriter out = new FileWriter(recordName, true);
        try
        {
            out.write(direction + " " + count + " value(s)" + extraMessage + ": " + valuesToString(data) + LINESEP);
        }
        finally
        {
            out.close();
        }
    }

    private static String valuesToString(Object data)
    {
        if (data == null || !data.getClass().isArray())
        {
            return String.valueOf(data);
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < Array.getLength(data); i++)
        {
            text.append(i == 0 ? "" : " ").append(Array.get(data, i));
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- helpers
    protected void verifyOpen() throws TMException
    {
        if (!isvalid())
        {
            displayError("Instrument object OBJ is an invalid object.");
        }
        if (status == 0)
        {
            displayError("OBJ must be connected to the hardware with FOPEN.");
        }
    }

    public static void displayError(String message) throws TMException
    {
        throw new TMException(message);
    }

    public static void displayWarning(String message)
    {
        new Matlab().feval("warning", new Object[] {message});
    }

    protected static String bool2OnOff(boolean value)
    {
        return value ? "on" : "off";
    }

    protected static int bool2int(boolean value)
    {
        return value ? 1 : 0;
    }

    public static String jarVersion()
    {
        String version = Instrument.class.getPackage().getImplementationVersion();
        return (version == null) ? "" : version;
    }

    public static byte[] object2byteArray(Object value)
    {
        return new byte[] {((Number) value).byteValue()};
    }

    public static short[] object2shortArray(Object value)
    {
        return new short[] {((Number) value).shortValue()};
    }

    public static int[] object2intArray(Object value)
    {
        return new int[] {((Number) value).intValue()};
    }

    public static float[] object2floatArray(Object value)
    {
        return new float[] {((Number) value).floatValue()};
    }

    public static double[] object2doubleArray(Object value)
    {
        return new double[] {((Number) value).doubleValue()};
    }
}
