/*
 * Checks that CANdbReaderFactory picks a reader by file extension, and that the readers turn DBC
 * text and DBF tables into Message objects holding Signal elements. Each test writes its input
 * into a TemporaryFolder and loads it through the factory or Message.LoadMessagesFromFile. It then
 * compares identifiers, id types, lengths and signal fields. Bad input must surface as an
 * IOException whose message names the file or line, and the DBC reader's main must print what it
 * parsed.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CANdbReaderFactoryTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static final String DBC = "VERSION \"\"\n\nNS_ :\n\tCM_\n\nBS_:\n\nBU_: ECU Tester\n\n"
        + "BO_ 256 EngineData: 8 ECU\n"
        + " SG_ EngineSpeed : 0|16@1+ (0.25,0) [0|16383.75] \"rpm\" Tester\n"
        + " SG_ CoolantTemp : 16|8@1- (1,-40) [-40|215] \"degC\" Tester\n\n"
        + "BO_ 2147484160 Diagnostics: 4 Tester\n"
        + " SG_ Mode M : 7|8@0+ (1,0) [0|255] \"\" ECU\n"
        + " SG_ Pressure m1 : 15|16@0+ (0.1,0) [0|6553.5] \"kPa\" ECU\n\n"
        + "CM_ BO_ 256 \"Engine data.\nBO_ 999 NotAMessage: 8 X\";\n";

    /**
     * Writes the text under the rule's folder, which is removed after each test, and returns the
     * path so the factory sees both the file name and its extension.
     */
    private String write(String name, String text) throws IOException {
        File f = new File(dir.getRoot(), name);
        Files.writeString(f.toPath(), text);
        return f.getPath();
    }

    @Test
    public void readsMessagesAndSignalsOfDbcFile() throws Exception {
        String path = write("engine.dbc", DBC);
        // The raw Enumeration hands out messages in file order, so the first nextElement is
        // EngineData and the second is Diagnostics.
        Enumeration en = CANdbReaderFactory.createCANdbReader(path).messages();
        Message engine = (Message) en.nextElement();
        assertEquals("EngineData", engine.getMessageName());
        assertEquals(256, engine.getId());
        assertEquals(Message.STANDARD, engine.getIdType());
        assertEquals(8, engine.getLength());
        assertEquals(2, engine.getSize());
        Signal temp = (Signal) engine.getElementAt(1);
        assertEquals("CoolantTemp", temp.getName());
        assertEquals(16, temp.getStartBit());
        assertEquals(0, temp.getDataType());
        assertEquals(-40.0, temp.getOffset(), 0);
        assertEquals("degC", temp.getPhysicalUnit());
        assertEquals(0, temp.getByteLayout());

        Message diag = (Message) en.nextElement();
        assertEquals(512, diag.getId());
        assertEquals(Message.EXTENDED, diag.getIdType());
        Signal pressure = (Signal) diag.getElementAt(1);
        assertEquals(1, pressure.getByteLayout());
        assertEquals(2, pressure.getSignalType());
        assertEquals(1, pressure.getModeValue());
        assertEquals(1, ((Signal) diag.getElementAt(0)).getSignalType());
        assertTrue(!en.hasMoreElements());

        // System.out is swapped for a buffer so main's listing can be searched. It is restored in
        // finally, so a throwing main does not leave later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            DBC_CANdbReader.main(new String[] { path });
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().contains("Message Name = \"Diagnostics\""));
        assertTrue(buf.toString().contains("Signal \"EngineSpeed\""));
    }

    @Test
    public void refusesMissingUnsupportedAndMalformedFiles() throws Exception {
        String[][] cases = {
            { new File(dir.getRoot(), "none.dbc").getPath(), "none.dbc: could not be found" },
            { write("bus.txt", DBC), "bus.txt: is not a supported file type." },
            { write("bad.dbc", "BO_ 256 EngineData: 8 ECU\n SG_ Speed : 0|16@1+ (0.25,0) [0|100]\n"), "Line 2" },
        };
        for (String[] c : cases) {
            try {
                CANdbReaderFactory.createCANdbReader(c[0]);
                fail(c[0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }

    @Test
    public void floatSignalsAreRejectedWhenLoadingMessages() throws Exception {
        // Appends a SIG_VALTYPE_ record giving value type 1 to EngineSpeed of message 256; loading
        // must refuse it and name both the message and the signal.
        String path = write("float.dbc", DBC + "SIG_VALTYPE_ 256 EngineSpeed : 1;\n");
        try {
            Message.LoadMessagesFromFile(path);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("message: EngineData, signal: EngineSpeed"));
        }
        // The same text without that record still loads both messages, so the refusal above comes
        // from the record alone.
        assertEquals(2, Message.LoadMessagesFromFile(write("int.dbc", DBC)).size());
        // The keyword alone in the header's namespace list is no record.
        assertEquals(2, Message.LoadMessagesFromFile(write("ns.dbc", DBC.replace("\tCM_\n", "\tCM_\n\tSIG_VALTYPE_\n"))).size());
    }

    @Test
    public void readsMessagesOfDbfTable() throws Exception {
        File f = new File(dir.getRoot(), "engine.dbf");
        // The column order here must match the order of values in each addRecord row below.
        String[] names = { "MSG_NAME", "MSG_ID", "MSG_XTD", "MSG_DLC", "SIG_NAME", "START_BIT", "LENGTH",
                           "BYTE_ORDER", "SIG_TYPE", "MODE_VALUE", "DATA_TYPE", "FACTOR", "OFFSET", "UNIT" };
        DBFField[] fields = new DBFField[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new DBFField();
            fields[i].setName(names[i]);
            // MSG_XTD is LOGICAL. Indexes 0, 4 and 13 (MSG_NAME, SIG_NAME, UNIT) are text, and all
            // others are numbers, with three decimals only for FACTOR and OFFSET at 11 and 12.
            if (names[i].equals("MSG_XTD")) {
                fields[i].setType(DBFDataType.LOGICAL);
            } else if (i == 0 || i == 4 || i == 13) {
                fields[i].setType(DBFDataType.CHARACTER);
                fields[i].setLength(20);
            } else {
                fields[i].setType(DBFDataType.NUMERIC);
                fields[i].setLength(12);
                fields[i].setDecimalCount(i >= 11 ? 3 : 0);
            }
        }
        try (FileOutputStream os = new FileOutputStream(f)) {
            DBFWriter writer = new DBFWriter(os);
            writer.setFields(fields);
            // Two rows with the same message name and identifier are expected to merge into one
            // EngineData message with two signals.
            writer.addRecord(new Object[] { "EngineData", 256, false, 8, "EngineSpeed", 0, 16, 0, 0, 0, 1, 0.25, 0, "rpm" });
            writer.addRecord(new Object[] { "EngineData", 256, false, 8, "CoolantTemp", 16, 8, 0, 0, 0, 0, 1, -40, "degC" });
            // A row with an empty signal name yields a message with no signals, and its true
            // MSG_XTD makes it EXTENDED.
            writer.addRecord(new Object[] { "Status", 512, true, 2, "", 0, 0, 0, 0, 0, 0, 0, 0, "" });
            writer.close();
        }
        Enumeration en = CANdbReaderFactory.createCANdbReader(f.getPath()).messages();
        Message engine = (Message) en.nextElement();
        assertEquals(2, engine.getSize());
        assertEquals(-40.0, ((Signal) engine.getElementAt(1)).getOffset(), 0);
        // Each message keeps the path of the table it was read from.
        assertEquals(f.getPath(), engine.getDbFilePath());
        Message status = (Message) en.nextElement();
        assertEquals(Message.EXTENDED, status.getIdType());
        assertEquals(0, status.getSize());
    }
}
