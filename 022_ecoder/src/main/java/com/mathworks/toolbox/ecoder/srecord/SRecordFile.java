package com.mathworks.toolbox.ecoder.srecord;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Encapsulate the access to a S-Record file. Parses the text file and
 * defines the visibility/addressability of the different records to the rest of the program.
 */
public class SRecordFile implements SRecordEnumerator
{
    private Vector[] records;
    private SRecordInputStream stream;
    /**
     * Always overwritten by the constructor's dataSize.
     */
    private int defaultDataLength = 10;
    SRecord currentRecord;


/*---------------------------------------------------------------------------------------------*/
    /** Create a SRecordFile from a given SRecordInputStream.
     * @param inStream Stream providing the records.
     * @param dataSize The maximum size of the data part of a SRecord.
    */
    public SRecordFile(SRecordInputStream inStream, int dataSize) throws IOException
    {
        this.stream = inStream;
        this.defaultDataLength = dataSize;
        // One record is held in advance, so hasMoreRecords must check both this held record and
        // the stream.
        this.currentRecord = stream.nextRecord();
    }

/*---------------------------------------------------------------------------------------------*/
    /** Opens a file to be able to read SRecords. */
    public SRecordFile(String fileName, int dataSize) throws FileNotFoundException, IOException
    {
        this(new SRecordInputStream(fileName), dataSize);
    }

    public void close() throws IOException {
        stream.close();
    }

/*---------------------------------------------------------------------------------------------*/
    /** Test if there are more S-Records */
    public boolean hasMoreRecords()
    {
        if (stream.hasMoreRecords() || currentRecord != null)
            return true;
        else
            return false;
    }
/*---------------------------------------------------------------------------------------------*/
    private static final boolean isDataRecord(SRecord record)
    {
        // Data records are of type S1, S2 or S3
        if (record == null)
            return false;
        else if (record.type >= 1 && record.type <= 3)
            return true;
        else
            return false;
    }
/*---------------------------------------------------------------------------------------------*/
    /** Returns the next S-Record available. Null if there is no more S-Records */
    public SRecord nextRecord() throws IOException
    {
        // The current record is not a data record, so nothing can be joined to it:
        // just return the current record, read the next one
        if (!isDataRecord(this.currentRecord))
        {
            // Non-data records, and null at end of stream, pass through unchanged. Once both are
            // exhausted, every call returns null.
            SRecord tmp = this.currentRecord;
            this.currentRecord = stream.nextRecord();
            return tmp;
        }
        // Read and join all possible records to the current
        // one (changing this.currentRecord) as long as those
        // records has the right type and are contiguous
        while (this.currentRecord.data.length <= defaultDataLength)
        {
            SRecord in = stream.nextRecord();
            // There is no more records to be joined
            if (!isDataRecord(in))
            {
                SRecord tmp = this.currentRecord;
                this.currentRecord = in;
                return tmp;
            }
            // This record is contiguous to the current S-Record
            else if (this.currentRecord.join(in))
                continue;
            // This records won't be joined because it is not contiguous.
            else
            {
                // Return the current record
                SRecord tmp = this.currentRecord;
                // use the incoming record as the current one
                this.currentRecord = in;
                return tmp;
            }
        }

        // If this record is bigger than defaultDataLength, split it...
        // Return the first defaultDataLength bytes of data and keep the
        // remainning as the current record
        SRecord tmp = this.currentRecord;
        // The loop exits only with data longer than defaultDataLength, so split yields a remainder
        // here. split trims tmp in place to its first defaultDataLength bytes and returns the rest
        // at the following address. With a limit of 16, two contiguous 16-byte records join to 32;
        // 16 bytes are returned and 16 bytes at address+16 stay current.
        this.currentRecord = this.currentRecord.split(defaultDataLength);
        return tmp;
    }
/*---------------------------------------------------------------------------------------------*/
}
