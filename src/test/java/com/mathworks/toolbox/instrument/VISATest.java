/*
 * Tests VISA's factory and helpers without any instrument hardware. createVisaObject maps a vendor
 * name, in any case, to a vendor object, and findValidAdaptors lists the vendors whose library
 * file is present in a folder. The remaining tests cover the fields of hardwareInfo, the version
 * unpacking, and VxiVisa memory calls that read back what was written or poked. The static block
 * installs the toolbox first.
 */
package com.mathworks.toolbox.instrument;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class VISATest {
    static {
        InstalledToolbox.install();
    }

    @Test
    public void createsTheObjectOfEachVendor() throws Exception {
        assertEquals(VisaNI.class, VISA.createVisaObject("NI", "visani").getClass());
        // The vendor name is matched regardless of case; ni and rs both use visani but report
        // different vendor ids.
        assertEquals(4086, VISA.createVisaObject("ni", "visani").GetVendor());
        assertEquals(4015, VISA.createVisaObject("rs", "visani").GetVendor());
        assertEquals(VisaAGILENT.class, VISA.createVisaObject("agilent", "visaagilent").getClass());
        assertEquals(VisaTEK.class, VISA.createVisaObject("tek", "visatek").getClass());
        // A vendor name that is not recognized gets VisaTEST.
        assertEquals(VisaTEST.class, VISA.createVisaObject("other", "visa").getClass());
    }

    @Test
    public void findsOnlyTheVendorsWhoseLibraryIsInTheFolder() throws Exception {
        File folder = Files.createTempDirectory("visa").toFile();
        assertEquals(0, VISA.findValidAdaptors(folder.getPath(), 1).length);
        // Only the file's presence counts: an empty visani.so is enough to make ni valid.
        new File(folder, "visani.so").createNewFile();
        assertArrayEquals(new String[] {"ni"}, VISA.findValidAdaptors(folder.getPath(), 1));
    }

    @Test
    public void hardwareInfoListsNoResourcesWithoutHardware() throws Exception {
        // With no hardware present, the resource fields are null or empty and the list at index 6
        // has no entries.
        Object[] info = VISA.createVisaObject("ni", "visani").hardwareInfo("visa", "ni");
        assertEquals("visa", info[0]);
        assertEquals("NI", info[2]);
        assertNull(info[3]);
        assertEquals("", info[4]);
        assertNull(info[5]);
        assertEquals(0, ((String[]) info[6]).length);
        assertEquals("visani", info[8]);
        assertEquals(1.0, (Double) info[10], 1e-9);
    }

    @Test
    public void versionIsUnpackedFromItsBitFields() {
        assertEquals(5.12, VISA.constructVersionString(0x00500102), 1e-9);
    }

    @Test
    public void vxiMemoryWritesAndReadsReachTheVendor() throws Exception {
        VxiVisa vxi = new VxiVisa("ni", "visani", "VXI0::1::INSTR");
        try {
            // Memory access before fopen is refused with the FOPEN message.
            vxi.memread(1, 0, 0, 1);
            fail();
        } catch (TMException e) {
            assertEquals("OBJ must be connected to the hardware with FOPEN.", e.getMessage());
        }
        vxi.fopen();
        // Two values written from 0x10 with the same access arguments read back unchanged,
        // including the sign of -2.
        vxi.memwrite(1, new short[] {1, -2}, 0x10, 1, 2);
        assertArrayEquals(new short[] {1, -2}, (short[]) vxi.memread(1, 0x10, 1, 2));
        vxi.memwrite(2, new Integer(-5), 0x20, 3, 1);
        assertArrayEquals(new int[] {-5}, (int[]) vxi.memread(2, 0x20, 3, 1));
        // Reading 0x20 with a first argument of 1 gives 0, although the write with 2 stored -5
        // there.
        assertArrayEquals(new int[] {0}, (int[]) vxi.memread(1, 0x20, 3, 1));

        // After mapping 16 bytes at 0x100, a poke at offset 4 is read back both by mempeek and by
        // memread at 0x104, which is the base plus the offset.
        vxi.memmap(1, 0x100, 16);
        vxi.mempoke(new Integer(7), 2, 4);
        assertArrayEquals(new int[] {7}, (int[]) vxi.mempeek(4, 2));
        assertArrayEquals(new int[] {7}, (int[]) vxi.memread(1, 0x104, 2, 1));
        vxi.fclose();
        // After fclose, the mapped base reads "0H".
        assertEquals("0H", vxi.getMappedMemoryBase());
    }
}
