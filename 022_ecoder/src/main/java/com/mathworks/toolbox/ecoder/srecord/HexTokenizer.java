package com.mathworks.toolbox.ecoder.srecord;

import java.io.IOException;
import java.io.StringReader;

/**
 * Tokenize a nibble stream (defined in a string) at a different scales (nibble, byte)
 */
public class HexTokenizer
{
    StringReader stringReader;
    char[] nextSymbol = new char[8];
    byte[] buffer;
    boolean hasMoreSymbols;

/*--------------------------------------------------------------------*/
    /** Tokenize a nibble stream (defined in a string) at a different scales (nibble, byte)*/
    public HexTokenizer(String str) throws IOException
    {
        // Two hex digits make one byte, so an odd length is rejected. The length counts every
        // character of the line, including any non-hex prefix.
        if (str.length() % 2 != 0)
            throw new RuntimeException("argument hexString must be of a length which is a multiple of two.");
        // Each stored byte consumes two characters, so one slot per two characters is the most
        // getNBytes can ever fill.
        buffer = new byte[str.length() / 2];
        stringReader = new StringReader(str);
    }
/*--------------------------------------------------------------------*/
    /** Check if there are more values available */
    public boolean hasMoreValues()
    {
        try
        {
            // StringReader ignores the mark limit; reading one character and then resetting peeks
            // without consuming it.
            stringReader.mark(0);
            if (stringReader.read() == -1)
                return false;
            stringReader.reset();
            return true;
        }
        catch (IOException e)
        {
            System.err.println(e);
            return false;
        }
    }

    /** Skip one nibble */
    public int skip() throws IOException
    {
        return stringReader.read();
    }
    /** return next nibble (4 bits) */
    public long nextNibble() throws IOException
    {
        char[] buffer = new char[1];
        stringReader.read(buffer, 0, 1);
        // Parsed in radix 10, so only a single digit 0-9 is accepted; any other character throws
        // NumberFormatException.
        return Long.parseLong(new String(buffer));
    }
/*--------------------------------------------------------------------*/
    /** return next value made of 'nbBytes' bytes (two hex digits per byte) */
    long next(int nbBytes) throws IOException
    {
        // read the incoming symbol and prepare the buffer
        readNextSymbol(nbBytes);
        // return the parsed value
        return Long.parseLong(new String(nextSymbol, 0, nbBytes * 2), 16);
    }
/*--------------------------------------------------------------------*/
    /** Returns an array of bytes, maximum size 'maxSize' bytes (no limit if negative) */
    public byte[] getNBytes(int maxSize) throws IOException
    {
        int i = 0;
        // read the values from the string
        while (hasMoreValues() && (i < maxSize || maxSize < 0))
        {
            buffer[i] = (byte)next(1);
            i++;
        }
        // prepare the buffer
        if (i > 0)
        {
            // Trim to the bytes actually read. When none were read the method returns null, not an
            // empty array.
            byte[] res = new byte[i];
            System.arraycopy(buffer, 0, res, 0, i);
            return res;
        }
        // or none, if buffere is empty
        return null;
    }
/*--------------------------------------------------------------------*/
    /** Return the ramainning from the string in a byte array */
    public byte[] restOfTheValues() throws IOException
    {
        return getNBytes(-1);
    }
/*--------------------------------------------------------------------*/
    private void readNextSymbol(int nbBytes) throws IOException
    {
        if (hasMoreValues())
        {
            // nextSymbol holds 8 characters, so nbBytes is at most 4 and the value fits in a long;
            // next(2) on "1A2B" gives 0x1A2B.
            stringReader.read(nextSymbol, 0, 2 * nbBytes);
        }
        else
            throw new IOException("No symbols left");
    }
/*--------------------------------------------------------------------*/
}
