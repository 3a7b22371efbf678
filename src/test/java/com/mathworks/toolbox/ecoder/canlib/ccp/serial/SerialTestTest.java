/*
 * Runs the serial console download with only a file name and expects the captured output to report
 * gnu.io.NoSuchPortException. System.out is restored afterward, and the 20-second timeout bounds
 * the run.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SerialTestTest {

    @Test(timeout = 20000)
    public void consoleDownloadReportsMissingPort() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            SerialTest.main(new String[] { "app_ram.s19" });
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().contains("gnu.io.NoSuchPortException"));
    }
}
