package com.mathworks.toolbox.ecoder.srecord;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A mapping of the Motorola S-Record Format
 */
public class SRecord
{
    /** Record type */
    public int    type;

    /** Address where data should be included */
    public long   address;

    /** Incoming data */
    public byte[] data;

    /** Create a new SRecord with its different parts */
    public SRecord(int type, long address, byte[] data)
    {
        this.type = type;
        this.address = address;
        this.data = data;
    }

    /** Creates a string representing this S-Record */
    public String toString()
    {
        StringWriter res = new StringWriter();
        PrintWriter ps = new PrintWriter(res);

        ps.println("-- SRecord --- ");
        ps.println("Type = " + type);
        ps.println("Address = 0x" + Long.toHexString(address));
        ps.print("Data  = { ");
        if (data != null)
            for (int i = 0; i < data.length; i++)
                ps.print("0x" + Integer.toHexString((char)data[i] & 0xff) + " ");
        ps.print("}");
        ps.flush();
        return res.toString();
    }

    /** Test if this S-Recors has an address contiguos to the given
      * address */
    public boolean isContiguous(SRecord record)
    {
        // Contiguous means this record ends exactly where the other starts: address 0x100 with 16
        // bytes is contiguous to 0x110. Both data arrays must be non-null.
        if (address + data.length == record.address)
            return true;
        else
            return false;
    }

    /** Try to append the given S-Record to this one. Return false
      * if the given S-Record has not an address contiguous to
      * end of this one */
    public boolean join(SRecord record)
    {
        byte[] newData;

        // Returning false for two empty records keeps the caller from treating them as merged.
        if (data.length == 0 && record.data.length == 0) { // Both are empty
            // Return false, to tell that this cannot be used
            return false;
        } else if (data.length == 0) { // 'this' is empty
            // The given record's array is adopted, not copied, so both records share it
            // afterwards.
            data = record.data;
            address = record.address;
            // Return true, to tell that this has been updated and now is not empty
            return true;
        } else if (record.data.length == 0) { // the given record is empty
            // An empty record adds nothing, so this one stays unchanged yet reports success.
            return true;
        } else if (isContiguous(record)) {
            // The given record's data goes after this record's data, and the address stays that of
            // this record.
            newData = new byte[data.length + record.data.length];
            System.arraycopy(data, 0, newData, 0, data.length);
            System.arraycopy(record.data, 0, newData, data.length, record.data.length);
            data = newData;
            // And also return true to say that this has been updated
            return true;
        } else
            return false;
    }

    /** Split this S-Record into two, one will contains 'i' bytes and the other
      * one will contains the rest. Return null if i is >= than this record
      * size */
    public SRecord split(int i)
    {
        // Example: a record at 0x100 with 20 bytes and split(16) keeps 16 bytes here and returns 4
        // bytes at 0x110. A negative i throws NegativeArraySizeException. Whenever null is
        // returned, this record is unchanged.
        if (i < this.data.length)
        {
            // Create two new arrays of bytes for the
            // "left" and "right" sections of this record
            byte[] left = new byte [i];
            byte[] right = new byte [data.length - i];
            // Copy 'i' elements to the "left" array
            System.arraycopy(data, 0, left, 0, i);
            // and the rest to the "right" array
            System.arraycopy(data, i, right, 0, data.length - i);
            // Update this record's data with
            // the "left" section data
            this.data = left;
            // create the "right" section S-Record
            // and return it
            return new SRecord(this.type, this.address + i , right);
        }
        else if (i == this.data.length)
        {
            // In this case, all data can fit in
            // one single S-record, don't split and
            // tell the caller by returning "null"
            return null;
        }
        else
        {
            // The given size to split this record is beyond it boundarys
            return null;
        }
    }
}
