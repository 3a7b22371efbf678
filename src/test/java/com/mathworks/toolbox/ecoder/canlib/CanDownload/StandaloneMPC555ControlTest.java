/*
 * Drives StandaloneMPC555Control through its download path and checks the error dialogs it shows.
 * A test listener on the bus captures the CRO frames the control sends. dismissDialog polls the
 * open windows until a dialog with the expected title appears, reads its text area and disposes
 * it. One test leaves CONNECT unanswered until the retries run out; the other gives a missing
 * file, then a file without the _ram.s19 ending.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.ecoder.canlib.vector.CAN_FRAME;
import com.mathworks.toolbox.ecoder.canlib.vector.MasterPort;
import com.mathworks.toolbox.ecoder.canlib.vector.ReadPort;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StandaloneMPC555ControlTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Waits for the dialog with the given title, returns its text and closes it. */
    static String dismissDialog(String title, long timeoutMillis) throws Exception {
        // Polls every 50 ms until the deadline, and the first showing JDialog with the exact title
        // wins. If none appears, the test fails with an AssertionError.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    String text = textOf(w);
                    w.dispose();
                    return text;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog \"" + title + "\"");
    }

    /**
     * Depth-first search that returns the text of the first JTextArea found, or null if there is
     * none.
     */
    private static String textOf(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextArea)
                return ((JTextArea) child).getText();
            if (child instanceof Container) {
                String t = textOf((Container) child);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    private StandaloneMPC555Control control() throws Exception {
        // newFolder fails if work already exists, so control() can run only once per test. The
        // nested mpc555dk/mpc555dk directory is created before the control is built over the
        // folder.
        File root = dir.newFolder("work");
        new File(root, "mpc555dk/mpc555dk").mkdirs();
        return new StandaloneMPC555Control(null, root.getPath(), root.getPath(), false);
    }

    @Test
    public void downloadToSilentBoardEndsInFailureDialogAfterConnectTimeout() throws Exception {
        File s19 = dir.newFile("app_ram.s19");
        Files.writeString(s19.toPath(), "S1131000000102030405060708090A0B0C0D0E0F64\nS9031000EC\n");
        // Another node on the bus listens to the CRO identifier.
        VectorChannel channel = new VectorChannel(0);
        MasterPort listenerPort = channel.createMasterPort("test listener");
        ReadPort croFrames = channel.createReadPort(listenerPort, null, new long[] { 0x700 }, "test CRO");
        try {
            StandaloneMPC555Control control = control();
            control.setDownloadFilename(s19.getPath());
            // A 200 ms connect timeout keeps the nine CONNECT tries short, and the elapsed time
            // must still be at least one timeout.
            control.setConnectTimeout(200);
            long start = System.currentTimeMillis();
            control.startDownload();

            String text = dismissDialog("Communications Failure : Download Aborted", 10000);
            // The first try plus 8 retries makes the 9 frames counted below.
            assertTrue(text, text.contains("Did not receive acknowledgement in time after 8 retries for command CONNECT"));
            assertTrue(System.currentTimeMillis() - start >= 200);

            // Each of the 9 tries sent the CONNECT command (code 1) with count 1 and station 26.
            int frames = 0;
            CAN_FRAME frame = new CAN_FRAME();
            // readData returns a negative value once every queued frame has been read.
            while (croFrames.readData(frame, new long[1]) >= 0) {
                assertEquals(0x700, frame.getID());
                assertEquals(VectorCAN.CAN_MESSAGE_EXTENDED, frame.getType());
                short[] data = frame.getDATA();
                assertEquals(8, data.length);
                assertEquals(1, data[0]);
                assertEquals(1, data[1]);
                assertEquals(26, data[2]);
                frames++;
            }
            assertEquals(9, frames);
        } finally {
            // The listener's ports are shut even when an assertion fails, so no reader stays open
            // on the channel.
            croFrames.ShutdownPort();
            listenerPort.ShutdownPort();
        }
    }

    @Test
    public void missingFileOrWrongExtensionIsRefused() throws Exception {
        StandaloneMPC555Control control = control();
        control.setDownloadFilename(new File(dir.getRoot(), "missing_ram.s19").getPath());
        control.startDownload();
        // A path to no file is refused first. Then an existing file whose name ends in _flash.s19
        // is refused, because a RAM download expects _ram.s19.
        assertTrue(dismissDialog("Download Failure", 5000).contains("Please select a valid download file"));

        File flash = dir.newFile("app_flash.s19");
        Thread.sleep(300);
        control.setDownloadFilename(flash.getPath());
        control.startDownload();
        assertTrue(dismissDialog("Download Failure", 5000).contains("expected file extension for a RAM application is _ram.s19"));
    }
}
