package com.mathworks.toolbox.instrument;

import java.lang.reflect.Array;

/**
 * Binary values and their bytes. Precisions are those of Instrument.DATASIZE; an int24 value
 * takes four bytes. breakdownToBytes gives the little-endian bytes, swap the big-endian ones.
 */
public class BinarySwapBytes
{
    /** The little-endian bytes of the values of data (a number or an array of numbers). */
    public static byte[] breakdownToBytes(Object data, int precision) throws Exception
    {
        int size = Instrument.DATASIZE[precision];
        int count = data.getClass().isArray() ? Array.getLength(data) : 1;
        byte[] bytes = new byte[count * size];
        for (int i = 0; i < count; i++)
        {
            Number value = (Number) (data.getClass().isArray() ? Array.get(data, i) : data);
            long bits;
            if (precision == 7)
            {
                bits = Float.floatToIntBits(value.floatValue());
            }
            else if (precision == 8)
            {
                bits = Double.doubleToLongBits(value.doubleValue());
            }
            else
            {
                bits = value.longValue();
            }
            for (int b = 0; b < size; b++)
            {
                bytes[i * size + b] = (byte) (bits >> (8 * b));
            }
        }
        return bytes;
    }

    /** The big-endian bytes of count values of data. */
    public static byte[] swap(Object data, int precision, int count) throws Exception
    {
        int size = Instrument.DATASIZE[precision];
        byte[] bytes = breakdownToBytes(data, precision);
        for (int i = 0; i + size <= bytes.length; i += size)
        {
            for (int b = 0; b < size / 2; b++)
            {
                byte keep = bytes[i + b];
                bytes[i + b] = bytes[i + size - 1 - b];
                bytes[i + size - 1 - b] = keep;
            }
        }
        return bytes;
    }

    /** The int values of count little-endian bytes, sign-extended from the precision's width. */
    public static int[] convertToLittlePrecision(byte[] data, int precision, int count) throws Exception
    {
        int size = Instrument.DATASIZE[precision];
        int bits = (precision == 3) ? 24 : 8 * size;
        int[] values = new int[count / size];
        for (int i = 0; i < values.length; i++)
        {
            int value = 0;
            for (int b = 0; b < size; b++)
            {
                value |= (data[i * size + b] & 0xFF) << (8 * b);
            }
            values[i] = (value << (32 - bits)) >> (32 - bits);
        }
        return values;
    }
}
