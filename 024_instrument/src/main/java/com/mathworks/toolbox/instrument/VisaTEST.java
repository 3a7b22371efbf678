// Stand-in for a VISA vendor library (a device driver): no hardware, no native library; see the class comment.
package com.mathworks.toolbox.instrument;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a VISA vendor library; the vendor classes build on it. No hardware is attached
 * and no native library is loaded: searches find no resources and reads time out, while a
 * session keeps its attributes and the register memory that writes put there, so that
 * memory reads return what was written. A library named by a path must exist.
 */
public class VisaTEST extends VISA
{
    /**
     * Status codes for this library's failures; TranslateErrorCode gives a message for each, and
     * every other code falls to its default.
     */
    static final int ERROR_TIMEOUT = -1;
    static final int ERROR_SESSION = -2;
    static final int ERROR_RESOURCE = -3;
    static final int ERROR_ASYNC = -4;

    private static class Session
    {
        final Map<Integer, Integer> attributes = new HashMap<Integer, Integer>();
        /**
         * Register bytes keyed by space in the high 32 bits and address in the low 32: space 2,
         * address 0x10 gives key 0x0000000200000010.
         */
        final Map<Long, Byte> memory = new HashMap<Long, Byte>();
        int mappedSpace = 1;
    }

    protected final String library;
    private final int vendor;
    /**
     * Open sessions by id. Ids start at 1 and only grow, so 0, which Create returns on failure,
     * never names a session.
     */
    private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private int nextSession = 1;

    public VisaTEST(String library) throws Exception
    {
        this(library, 0);
    }

    protected VisaTEST(String library, int vendor) throws Exception
    {
        // Only a library named by a path (it contains the file separator) must exist; a bare name
        // or null passes. UnsatisfiedLinkError is an Error, so a catch of Exception does not stop
        // it.
        if ((library != null) && (library.indexOf(Instrument.FILESEP) >= 0) && !new File(library).isFile())
        {
            throw new UnsatisfiedLinkError("No VISA library at " + library);
        }
        this.library = library;
        this.vendor = vendor;
    }

    private Session session(int id)
    {
        // Null for an id that was never created or is closed; callers turn that into
        // ERROR_SESSION.
        return sessions.get(new Integer(id));
    }

    public synchronized int[] Create(Instrument objPointer, String rName4VISA)
    {
        // Any name containing "::" opens a session: the first call returns {1, SUCCESS}, the next
        // {2, SUCCESS}; other names get {0, ERROR_RESOURCE}.
        if ((rName4VISA == null) || !rName4VISA.contains("::"))
        {
            return new int[] {0, ERROR_RESOURCE};
        }
        int id = nextSession++;
        sessions.put(new Integer(id), new Session());
        return new int[] {id, SUCCESS};
    }

    public synchronized int Close(int rsrcManager, int id)
    {
        // Removes the session keyed by rsrcManager, whatever id is; a second Close of the same
        // session returns ERROR_SESSION.
        return (sessions.remove(new Integer(rsrcManager)) == null) ? ERROR_SESSION : SUCCESS;
    }

    public int Clear(int rsrcManager)
    {
        return (session(rsrcManager) == null) ? ERROR_SESSION : SUCCESS;
    }

    public synchronized int Set(int rsrcManager, int id, int enumvalue)
    {
        Session s = session(rsrcManager);
        if (s == null)
        {
            return ERROR_SESSION;
        }
        // A later Set of the same id replaces the value, and Get returns it in place of any
        // default.
        s.attributes.put(new Integer(id), new Integer(enumvalue));
        return SUCCESS;
    }

    /** A stored attribute; unset ones read 0, but the timeout 10 s and the memory space A16. */
    public synchronized int Get(int rsrcManager, int id)
    {
        Session s = session(rsrcManager);
        if (s == null)
        {
            return ERROR_SESSION;
        }
        Integer value = s.attributes.get(new Integer(id));
        if (value != null)
        {
            return value.intValue();
        }
        // E.g. Get(s, Vxi.TIMEOUT) gives 10000 until a Set of that id, after which the stored
        // value wins even if it is 0.
        return (id == Vxi.TIMEOUT) ? 10000 : (id == Vxi.MEMORY_SPACE) ? 1 : 0;
    }

    public int EnableAction(Instrument objPointer, int rsrcManager, int eventChoice, int sessn)
    {
        return SUCCESS;
    }

    public int GetVendor()
    {
        return vendor;
    }

    public int Write(int rsrcManager, String cmd, int cmdLength)
    {
        // Succeeds for any open session; cmd and cmdLength are not read, which is why the binary
        // writes may pass null.
        return (session(rsrcManager) == null) ? ERROR_SESSION : SUCCESS;
    }

    public int WriteBinaryByte(int rsrcManager, byte[] chstuff, int id)
    {
        // Reports what Write reports for the same session; the array is not read beyond its
        // length.
        return Write(rsrcManager, null, chstuff.length);
    }

    public int WriteBinaryShort(int rsrcManager, short[] chstuff, int id)
    {
        return Write(rsrcManager, null, chstuff.length);
    }

    public int WriteBinaryInt(int rsrcManager, int[] chstuff, int id)
    {
        return Write(rsrcManager, null, chstuff.length);
    }

    public int WriteBinaryFloat(int rsrcManager, float[] chstuff, int id)
    {
        return Write(rsrcManager, null, chstuff.length);
    }

    public int WriteBinaryDouble(int rsrcManager, double[] chstuff, int id)
    {
        return Write(rsrcManager, null, chstuff.length);
    }

    public int WriteBinaryChar(int rsrcManager, char[] chstuff, int id)
    {
        return Write(rsrcManager, null, chstuff.length);
    }

    /** No instrument answers: the read times out with nothing. */
    public Object[] Read(int rsrcManager, int readFormat)
    {
        // Times out whatever the session, open or not: slot 0 is the empty data, slot 1 the
        // status.
        return new Object[] {new byte[0], new Integer(ERROR_TIMEOUT)};
    }

    public Object[] ReadBinary(int rsrcManager, int readFormat, int count)
    {
        // count is not read; the result is the same timeout.
        return Read(rsrcManager, readFormat);
    }

    public int WriteBinaryByteAsync(int rsrcManager, byte[] chstuff, int id)
    {
        // Asynchronous transfers always fail with ERROR_ASYNC, in line with VerifyAsyncVISAWrite
        // and VerifyAsyncVISARead returning false.
        return ERROR_ASYNC;
    }

    public int ReadBinaryByteAsync(int rsrcManager, int size)
    {
        return ERROR_ASYNC;
    }

    public byte[] GetAsyncReadData(int rsrcManager, int id)
    {
        return null;
    }

    public void StopAsync(int rsrcManager, int sessionId)
    {
    }

    public int Trigger(int rsrcManager)
    {
        return (session(rsrcManager) == null) ? ERROR_SESSION : SUCCESS;
    }

    public Object[] Find(String searchOptions)
    {
        // Find gives an empty array while the typed finders below give null; callers must accept
        // both as no resources.
        return new Object[0];
    }

    public Object[] FindSerial()
    {
        return null;
    }

    public Object[] FindGPIB()
    {
        return null;
    }

    public Object[] FindVXI()
    {
        return null;
    }

    public Object[] FindGPIBVXI()
    {
        return null;
    }

    /** 3: the library, 4: what it is, 5: its packed version (1.0). */
    public Object HardwareInfo(int rsrcManager, int flag)
    {
        // Flags other than 3, 4 and 5 give null.
        switch (flag)
        {
            case 3:
                return library;
            case 4:
                return "VISA stand-in without hardware";
            case 5:
                return new Integer(0x00100000);
            default:
                return null;
        }
    }

    public Object[] GetAliasInfo(String alias)
    {
        return null;
    }

    public String TranslateErrorCode(int rsrcManager, int errorNumber)
    {
        switch (errorNumber)
        {
            case ERROR_TIMEOUT:
                return "Timeout expired before operation completed.";
            case ERROR_SESSION:
                return "Invalid session or object reference.";
            case ERROR_RESOURCE:
                return "Invalid resource reference specified.";
            case ERROR_ASYNC:
                return "Asynchronous operations are not supported.";
            default:
                // Codes without a case, e.g. 7, give "Unknown error 7."
                return "Unknown error " + errorNumber + ".";
        }
    }

    // Register memory: little-endian bytes per address space (1 A16, 2 A24, 3 A32).
    private int store(int rsrcManager, int space, int offset, long value, int size)
    {
        // Writes size bytes, least significant first: value 0x1234 with size 2 at offset 8 puts
        // 0x34 at 8 and 0x12 at 9.
        Session s = session(rsrcManager);
        if (s == null)
        {
            return ERROR_SESSION;
        }
        for (int b = 0; b < size; b++)
        {
            // The mask stops a negative address sign-extending into the space bits: offset -1
            // stays address 0xFFFFFFFF in its own space.
            s.memory.put(new Long(((long) space << 32) | ((offset + b) & 0xFFFFFFFFL)), new Byte((byte) (value >> (8 * b))));
        }
        return SUCCESS;
    }

    private long load(Session s, int space, int offset, int size)
    {
        long value = 0;
        // Walks from the highest address down, shifting each byte in, so the byte at offset ends
        // lowest: 0x34 at 8 and 0x12 at 9 give 0x1234; bytes never written read as 0.
        for (int b = size - 1; b >= 0; b--)
        {
            Byte stored = s.memory.get(new Long(((long) space << 32) | ((offset + b) & 0xFFFFFFFFL)));
            value = (value << 8) | ((stored == null) ? 0 : (stored.byteValue() & 0xFF));
        }
        return value;
    }

    public synchronized int MemWriteByte(int rsrcManager, int space, byte[] buffer, int offset)
    {
        int r = SUCCESS;
        // All stores share one session, so a failure can only come at the first byte, and then
        // nothing is written.
        for (int i = 0; (i < buffer.length) && (r == SUCCESS); i++)
        {
            r = store(rsrcManager, space, offset + i, buffer[i], 1);
        }
        return r;
    }

    public synchronized int MemWriteShort(int rsrcManager, int space, short[] buffer, int offset)
    {
        int r = SUCCESS;
        for (int i = 0; (i < buffer.length) && (r == SUCCESS); i++)
        {
            // Element i goes at offset + 2*i, so shorts sit in adjacent byte pairs.
            r = store(rsrcManager, space, offset + 2 * i, buffer[i], 2);
        }
        return r;
    }

    public synchronized int MemWriteInt(int rsrcManager, int space, int[] buffer, int offset)
    {
        int r = SUCCESS;
        for (int i = 0; (i < buffer.length) && (r == SUCCESS); i++)
        {
            r = store(rsrcManager, space, offset + 4 * i, buffer[i], 4);
        }
        return r;
    }

    /** len values of precision 0 (int8), 1 (int16) or 2 (int32) from offset, and the status. */
    public synchronized Object[] MemRead(int rsrcManager, int space, int offset, int len, int precision)
    {
        Session s = session(rsrcManager);
        if (s == null)
        {
            // An unknown session gets an empty string in the data slot, not an array.
            return new Object[] {"", new Integer(ERROR_SESSION)};
        }
        // Values are DATASIZE[precision] bytes apart; to read back what a MemWrite method wrote,
        // that must equal its stride of 1, 2 or 4.
        int size = Instrument.DATASIZE[precision];
        Object data = (precision == 0) ? new byte[len] : (precision == 1) ? (Object) new short[len] : new int[len];
        for (int i = 0; i < len; i++)
        {
            // The narrowing casts restore the sign: bytes 0xFF, 0xFF read at precision 1 give
            // 0xFFFF, stored as -1.
            long value = load(s, space, offset + size * i, size);
            if (precision == 0)
            {
                ((byte[]) data)[i] = (byte) value;
            }
            else if (precision == 1)
            {
                ((short[]) data)[i] = (short) value;
            }
            else
            {
                ((int[]) data)[i] = (int) value;
            }
        }
        return new Object[] {data, new Integer(SUCCESS)};
    }

    /** Maps a window of the space; its address is the base itself. */
    public synchronized int MapAddress(int rsrcManager, int space, int base, int size)
    {
        Session s = session(rsrcManager);
        if (s == null)
        {
            return ERROR_SESSION;
        }
        // Only the space is kept; callers pass the returned base back as address, so pokes and
        // peeks land at base + offset, the bytes MemRead sees there.
        s.mappedSpace = space;
        return base;
    }

    public int UnMapAddress(int rsrcManager)
    {
        return (session(rsrcManager) == null) ? ERROR_SESSION : SUCCESS;
    }

    private int mappedSpace(int rsrcManager)
    {
        Session s = session(rsrcManager);
        // 0 for an unknown session; store then fails, and the void poke methods drop its status.
        return (s == null) ? 0 : s.mappedSpace;
    }

    public synchronized void MemoryPokeByte(int rsrcManager, int address, int offset, byte data)
    {
        store(rsrcManager, mappedSpace(rsrcManager), address + offset, data, 1);
    }

    public synchronized void MemoryPokeShort(int rsrcManager, int address, int offset, short data)
    {
        store(rsrcManager, mappedSpace(rsrcManager), address + offset, data, 2);
    }

    public synchronized void MemoryPokeInt(int rsrcManager, int address, int offset, int data)
    {
        store(rsrcManager, mappedSpace(rsrcManager), address + offset, data, 4);
    }

    /** One value of precision 0, 1 or 2 at address plus offset in the mapped window. */
    public synchronized Object MemoryPeek(int rsrcManager, int precision, int address, int offset)
    {
        // For an unknown session this returns MemRead's empty string, not a value.
        Object[] read = MemRead(rsrcManager, mappedSpace(rsrcManager), address + offset, 1, precision);
        return read[0];
    }

    public boolean VerifyAsyncVISAWrite()
    {
        return false;
    }

    public boolean VerifyAsyncVISARead()
    {
        return false;
    }
}
