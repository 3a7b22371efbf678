/*
 * Runs CCPDownloader against a simulated board thread on the same numbered Vector channel, and
 * checks the CCP commands sent and the progress reported. The board answers every CRO frame on
 * 0x700 with a CRM on 0x701 that echoes the command counter. This lets the downloader connect,
 * read the boot version by UPLOAD and send an S-record image. download starts the board and waits
 * until it polls, then runs connect and download. It always closes the master and joins the board
 * before returning.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMaster;
import com.mathworks.toolbox.ecoder.canlib.ccp.vectorcan.VectorCCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.vector.CAN_FRAME;
import com.mathworks.toolbox.ecoder.canlib.vector.MasterPort;
import com.mathworks.toolbox.ecoder.canlib.vector.ReadPort;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CCPDownloaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A board on the bus that acknowledges every command; UPLOAD answers with the given code and bytes 1, 2. */
    static class Board extends Thread {
        final List<short[]> commands = new ArrayList<>();
        final int uploadCode;
        final MasterPort out;
        final ReadPort in;
        volatile boolean stop;
        /**
         * Counted down when run starts, so the downloader only sends once the board is polling.
         */
        final java.util.concurrent.CountDownLatch polling = new java.util.concurrent.CountDownLatch(1);

        Board(int uploadCode) {
            this.uploadCode = uploadCode;
            setDaemon(true);
            VectorChannel channel = new VectorChannel(1);
            out = channel.createMasterPort("board");
            in = channel.createReadPort(out, null, new long[] { 0x700 }, "board CRO");
        }

        public void run() {
            CAN_FRAME cro = new CAN_FRAME();
            polling.countDown();
            while (!stop) {
                // A negative result means no frame is waiting; the board sleeps 1 ms and polls
                // again until stop is set.
                if (in.readData(cro, new long[1]) < 0) {
                    try { Thread.sleep(1); } catch (InterruptedException e) { break; }
                    continue;
                }
                short[] d = cro.getDATA();
                synchronized (commands) { commands.add(d); }
                boolean upload = d[0] == CCPMaster.CommandCodes.UPLOAD;
                CAN_FRAME crm = CAN_FRAME.createXtd(0x701);
                // CRM bytes are 0xFF, the return code (uploadCode only for UPLOAD), the echoed
                // counter, then 1 and 2, which the UPLOAD reply turns into version 1.2.
                crm.setDATA(new int[] { 0xFF, upload ? uploadCode : 0, d[1], 1, 2, 0, 0, 0 });
                out.sendData(crm);
            }
            in.ShutdownPort();
            out.ShutdownPort();
        }
    }

    private String download(Board board, List<Integer> progress) throws Exception {
        File s19 = dir.newFile();
        // Two contiguous S1 records, 16 bytes at 0x1000 and 3 at 0x1010, make 19 bytes to
        // download.
        Files.writeString(s19.toPath(), "S1131000000102030405060708090A0B0C0D0E0F64\nS1061010AABBCCA8\nS9031000EC\n");
        board.start();
        board.polling.await();
        VectorCCPNetworkNode node = new VectorCCPNetworkNode(new VectorChannel(1), 0x700, 0x701,
                                                             VectorCAN.CAN_MESSAGE_EXTENDED);
        CCPDownloadExtension master = new CCPDownloadExtension(node, CCPMaster.ENDIAN.BIG_ENDIAN);
        CCPDownloader loader = new CCPDownloader(master, false, 1000);
        // Progress is encoded as status × 1000 + progress, so 3012 is status 3 with 12 bytes sent.
        loader.addCCPDownloadListener(e -> progress.add(e.getStatus() * 1000 + e.getProgress()));
        try {
            String version = loader.connectAndGetBootVersion(CCPDownloadExtension.DownloadType.RAM_DOWNLOAD, 26, 0);
            loader.download(s19.getPath());
            return version;
        } finally {
            master.close();
            board.stop = true;
            board.join();
        }
    }

    @Test
    public void downloadsRecordsToAnAnsweringBoard() throws Exception {
        Board board = new Board(0);
        List<Integer> progress = new ArrayList<>();
        assertEquals("1.2", download(board, progress));
        // Ten commands, each with a counter one above the last, starting at 1. The 19 bytes go as
        // three 0x23 commands of six bytes and one 0x03 carrying the last byte.
        int[] codes = { 0x01, 0x1E, 0x02, 0x04, 0x02, 0x23, 0x23, 0x23, 0x03, 0x03 };
        assertEquals(codes.length, board.commands.size());
        for (int i = 0; i < codes.length; i++) {
            assertEquals("command " + i, codes[i], board.commands.get(i)[0]);
            assertEquals("count " + i, i + 1, board.commands.get(i)[1]);
        }
        // SET_MTA to 0x1000, big endian; then the first six bytes, and the last byte with its size.
        assertArrayEquals(new short[] { 0x02, 5, 0, 0, 0x00, 0x00, 0x10, 0x00 }, board.commands.get(4));
        assertArrayEquals(new short[] { 0x23, 6, 0, 1, 2, 3, 4, 5 }, board.commands.get(5));
        assertArrayEquals(new short[] { 0x03, 9, 1, 0xCC, 0, 0, 0, 0 }, board.commands.get(8));
        // Progress reads 0, then 6, 12, 18 and 19 bytes under status 3, one step per data command.
        assertEquals(List.of(0, 3006, 3012, 3018, 3019), progress);
    }

    @Test
    public void rejectedUploadGivesUnknownBootVersion() throws Exception {
        // With return code 0x33 on UPLOAD the version cannot be read, and -1.-1 comes back
        // instead.
        assertEquals("-1.-1", download(new Board(0x33), new ArrayList<>()));
    }
}
