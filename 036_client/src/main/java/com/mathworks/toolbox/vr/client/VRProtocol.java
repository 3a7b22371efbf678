/*
 * Shared wire constants and stream helpers for the client protocol: handshake magic numbers,
 * message ids, value type codes, and static methods that read or write fixed counts of values
 * through DataInputStream and DataOutputStream, which use big-endian byte order. Callers must know
 * the counts in advance, because no length is read or written here.
 */
package com.mathworks.toolbox.vr.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Java <-> Matlab VR data protocol definition
 * 
 */
public class VRProtocol 
{
    public final static int VR_PORT = 8124;
    public final static int SERVER_HELLO_MAGIC = 0x56520410;
    public final static int CLIENT_HELLO_MAGIC = 0x76720410;

    // Message id's
    public final static int MESSAGE_ID_OK        = 0x0A;
    public final static int MESSAGE_ID_ERROR     = 0x0B;
    public final static int MESSAGE_ID_HELLO     = 0x14;
    public final static int MESSAGE_ID_GOODBYE   = 0x16;
    public final static int MESSAGE_ID_QUERY     = 0x1F;
    public final static int MESSAGE_ID_SET       = 0x20;
    public final static int MESSAGE_ID_UPDATE    = 0x21;
    public final static int MESSAGE_ID_PING      = 0x22;
    public final static int MESSAGE_ID_RELOAD    = 0x23;
    public final static int MESSAGE_ID_WATCH     = 0x24;
    public final static int MESSAGE_ID_NOTIFY    = 0x26;
    public final static int MESSAGE_ID_ADDNODE   = 0x27;
    public final static int MESSAGE_ID_RMNODE    = 0x28;

    // Data value types
    public final static int VALUE_TYPE_UNKNOWN   = 0x00;
    public final static int VALUE_TYPE_BOOL      = 0x01;
    public final static int VALUE_TYPE_COLOR     = 0x02;
    public final static int VALUE_TYPE_FLOAT     = 0x03;
    public final static int VALUE_TYPE_IMAGE     = 0x04;
    public final static int VALUE_TYPE_INT32     = 0x05;
    public final static int VALUE_TYPE_NODE      = 0x06;
    public final static int VALUE_TYPE_ROTATION  = 0x07;
    public final static int VALUE_TYPE_STRING    = 0x08;
    public final static int VALUE_TYPE_TIME      = 0x09;
    public final static int VALUE_TYPE_VEC2F     = 0x0A;
    public final static int VALUE_TYPE_VEC3F     = 0x0B;
    /**
     * 0x80 lies outside the bits used by the single-value codes 0x00 to 0x0B.
     */
    public final static int VALUE_TYPE_MULTI     = 0x80;
    


    // Communication utilities

    public static float[] readFloats(DataInputStream istr, int num) throws IOException
    {
        // A count of zero gives an empty array with nothing read, a negative count throws
        // NegativeArraySizeException before any read, and a stream that ends early throws
        // EOFException.
        float[] res = new float[num];
        for (int i=0; i<num; i++)
            res[i] = istr.readFloat();
        return res;
    }
    
    public static int[] readInts(DataInputStream istr, int num) throws IOException
    {
        int[] res = new int[num];
        for (int i=0; i<num; i++)
            res[i] = istr.readInt();
        return res;
    }
    
    public static int[] readBytes(DataInputStream istr, int num) throws IOException
    {
        // readByte is signed, so each element lies in -128 to 127 rather than 0 to 255.
        int[] res = new int[num];
        for (int i=0; i<num; i++)
            res[i] = istr.readByte();
        return res;
    }

    
    /**
     * Writes only the values, four bytes each, with no count in front, so the reader must already
     * know arr.length.
     */
    public static void writeFloats(DataOutputStream ostr, float[] arr) throws IOException
    {
        for (int i=0; i<arr.length; i++)
            ostr.writeFloat(arr[i]);
    }
    
    
    public static float[][] readFloatMatrix (DataInputStream istr, int rows, int cols) throws IOException
    {
    	// Filled row by row: with rows 2 and cols 3, the six floats (24 bytes) land in [0][0],
    	// [0][1], [0][2], [1][0] and so on.
    	float[][] res = new float[rows][cols];
    	for (int r=0; r<rows; r++)
    		for (int c=0; c<cols; c++)
    			res[r][c] = istr.readFloat();
    	return res;
    }
    
    
    public static void writeFloatMatrix(DataOutputStream ostr, float[][] mat) throws IOException
    {
    	// Every row is written with the width of row 0, so all rows must be at least that long; a
    	// matrix with no rows writes nothing and never touches mat[0].
    	for (int r=0; r<mat.length; r++)
    		for (int c=0; c<mat[0].length; c++)
    			ostr.writeFloat(mat[r][c]);
    }
    
}
