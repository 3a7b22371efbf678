package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

/** An instrument reached over the network: remote and local host and port. */
public abstract class Network extends InstrumentAsyncContinuous
{
    public static final String[] LPORT_MODE = {"auto", "manual"};
    protected static final String[] dModeVals = {"terminator", "byte"};
    protected static final Object[] RPortVals = {new Double(1), new Double(65535)};
    protected static final String[] PModeVals = {"auto", "manual"};
    protected static final String[] AsyncVals = {"continuous", "manual"};
    protected static final Object[] AsciiVals = {new Double(0), new Double(127)};

    protected String remoteHost = "";
    protected int remotePort = 0;
    protected String localHost = "";
    protected int localPort = 0;
    /** 0 auto, 1 manual. */
    protected int localPortMode = 0;
    /** True while the name is the one the object builds from its remote host. */
    protected boolean nameStandardFormat = true;

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public String getLocalHost()
    {
        return localHost;
    }

    public int getLocalPortMode()
    {
        return localPortMode;
    }

    /** A host given as dotted numbers needs four numbers from 0 to 255; names are looked up on open. */
    protected void verifyIPAddress(String host) throws TMException
    {
        if (!host.matches("[0-9.]+"))
        {
            return;
        }
        String[] parts = host.split("\\.", -1);
        boolean ok = parts.length == 4;
        for (int i = 0; ok && (i < parts.length); i++)
        {
            ok = (parts[i].length() > 0) && (parts[i].length() <= 3) && (Integer.parseInt(parts[i]) <= 255);
        }
        if (!ok)
        {
            Instrument.displayError("Invalid IP address: " + host + ".");
        }
    }

    /** Sends the text in blocks of the object's block size; 0 when all was sent. */
    protected int writeAsciiToNetwork(String data) throws Exception
    {
        int block = getBlockSizeForWrite();
        for (int start = 0; start < data.length(); start += block)
        {
            writeData(data, start, Math.min(start + block, data.length()));
        }
        return 0;
    }

    /** Sends count values in the object's byte order, in blocks of the object's block size. */
    protected int writeBinaryToNetwork(Object data, int count, int precision) throws Exception
    {
        byte[] bytes = (byteOrder == 1) ? BinarySwapBytes.swap(data, precision, count)
                                        : BinarySwapBytes.breakdownToBytes(data, precision);
        int block = getBlockSizeForWrite();
        for (int start = 0; start < bytes.length; start += block)
        {
            writeData(bytes, start, Math.min(block, bytes.length - start));
        }
        return 0;
    }

    protected abstract void writeData(String string, int startIndex, int endIndex) throws Exception;

    protected abstract void writeData(byte[] buffer, int startIndex, int length) throws Exception;
}
