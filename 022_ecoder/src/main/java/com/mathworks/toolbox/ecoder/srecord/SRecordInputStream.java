package com.mathworks.toolbox.ecoder.srecord;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Handles the reading from a reader as if it would be a stream of S-Records.
 */
public class SRecordInputStream implements SRecordEnumerator
{
    BufferedReader bufferedReader;
    SRecord currentRecord;

    /** Creates a stream of SRecords from a Reader */
    public SRecordInputStream(Reader reader) throws IOException
    {
        this.bufferedReader = new BufferedReader(reader);
        // Reads one record ahead. hasMoreRecords only tests this held record, and nextRecord hands
        // it out and then reads the next one.
        try
        {
            this.currentRecord = privNextRecord();
        }
        catch (IOException | RuntimeException e)
        {
            bufferedReader.close();
            throw e;
        }
    }

    /** Open a file to read SRecords from it */
    public SRecordInputStream(String fileName) throws FileNotFoundException, IOException
    {
        this(new FileReader(fileName));
    }

    public void close() throws IOException {
        bufferedReader.close();
    }

    /** Indicates if the stream still contains S-Records */
    public boolean hasMoreRecords()
    {
        if (this.currentRecord != null)
            return true;
        else
            return false;
    }

    /** Returns the next SRecord. Null if there is no more S-Records */
    public SRecord nextRecord() throws IOException
    {
        if (this.currentRecord != null)
        {
            SRecord res = this.currentRecord;
            this.currentRecord = privNextRecord();
            return res;
        }
        else
            return null;

    }

    private SRecord privNextRecord() throws IOException
    {
        String line = bufferedReader.readLine();

        if (line != null)
        {
            long address;

            // The whole line, including the leading S, goes to the tokenizer, so its length must
            // be even.
            HexTokenizer tokenizer = new HexTokenizer(line);

            // Skip a 'S'
            tokenizer.skip();

            // Get the line type
            int type = (int) tokenizer.nextNibble();

            // Compute and remove the number of bytes.
            int nbRemainingBytes = (int) tokenizer.next(1);


            switch (type)
            {
                case 0x1:
                    address = tokenizer.next(2);
                    nbRemainingBytes = nbRemainingBytes - 2;
                    break;
                case 0x2:
                    address = tokenizer.next(3);
                    nbRemainingBytes = nbRemainingBytes - 3;
                    break;
                case 0x3:
                    address = tokenizer.next(4);
                    nbRemainingBytes = nbRemainingBytes - 4;
                    break;
                // These types keep the full count, so any address field on their lines is read as
                // part of data.
                case 0x0:
                case 0x4:
                case 0x5:
                case 0x6:
                    address = -1L;
                    break;
                case 0x7:
                    address = tokenizer.next(4);
                    nbRemainingBytes = nbRemainingBytes - 4;
                    break;
                case 0x8:
                    address = tokenizer.next(3);
                    nbRemainingBytes = nbRemainingBytes - 3;
                    break;
                case 0x9:
                    address = tokenizer.next(2);
                    nbRemainingBytes = nbRemainingBytes - 2;
                    break;
                default:
                    // Any other type aborts reading with an unchecked exception.
                    throw new RuntimeException("Type not supported : " + type);
            }

            // Get data
            byte[] data = tokenizer.getNBytes(nbRemainingBytes - 1);

            // Read past the checksum (not verified)
            tokenizer.next(1);

            // A line with no data bytes gets null from getNBytes; records always carry a non-null
            // array.
            if (data == null)
                data = new byte[0];

            return new SRecord(type, address, data);
        }
        else
            return null;
    }
}
