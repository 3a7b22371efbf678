/*
 * Checks that SRecordFile reads S-records from a path or an SRecordInputStream. It joins data
 * records whose addresses run on and hands them out in pieces no longer than the limit given to
 * the constructor.
 */
package com.mathworks.toolbox.ecoder.srecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SRecordFileTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void joinsContiguousRecordsAndSplitsThemToThePayload() throws Exception {
        File f = dir.newFile("app_ram.s19");
        // An S0 header, 16 bytes at 0x1000, 3 bytes at 0x1010 and an S9 end record.
        Files.writeString(f.toPath(), "S0060000617070B8\nS1131000000102030405060708090A0B0C0D0E0F64\n"
                                      + "S1061010AABBCCA8\nS9031000EC\n");
        SRecordFile file = new SRecordFile(f.getPath(), 6);
        assertEquals(0, file.nextRecord().type);
        // The 19 joined bytes from 0x1000 split at the limit of 6: 0x1000, 0x1006 and 0x100C get
        // six bytes each, and 0x1012 gets the last one.
        long[] addresses = { 0x1000, 0x1006, 0x100C, 0x1012 };
        int[] lengths = { 6, 6, 6, 1 };
        for (int i = 0; i < 4; i++) {
            SRecord r = file.nextRecord();
            assertEquals(1, r.type);
            assertEquals(addresses[i], r.address);
            assertEquals(lengths[i], r.data.length);
        }
        SRecord end = file.nextRecord();
        assertEquals(9, end.type);
        assertFalse(file.hasMoreRecords());
        file.close();
    }

    @Test
    public void readsTheRecordsOfAReader() throws Exception {
        // A single 3-byte record is below the limit of 6, so it comes out whole at 0x1010.
        SRecordFile file = new SRecordFile(new SRecordInputStream(new StringReader("S1061010AABBCCA8\nS9031000EC\n")), 6);
        SRecord r = file.nextRecord();
        assertEquals(0x1010, r.address);
        assertEquals(3, r.data.length);
        assertEquals(9, file.nextRecord().type);
        assertFalse(file.hasMoreRecords());
    }
}
