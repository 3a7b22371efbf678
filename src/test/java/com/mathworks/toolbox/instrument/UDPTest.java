/*
 * Tests UDP against a DatagramSocket peer on a free loopback port. Before each test, openPeer
 * creates the peer and a UDP object aimed at it, and close shuts both down after the test. The
 * peer receives what UDP writes and replies to the sender's address, so each reply goes through
 * UDP's receive path. The static block installs the toolbox before Instrument is first touched,
 * and Matlab's recorded calls show the DatagramReceived callback that the object sends.
 */
package com.mathworks.toolbox.instrument;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UDPTest {
    static {
        InstalledToolbox.install();
    }

    private DatagramSocket peer;
    private UDP udp;

    @Before
    public void openPeer() throws Exception {
        // Port 0 lets the system pick a free port; the 5-second timeout keeps receive() from
        // hanging a test if nothing arrives.
        peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(5000);
        udp = new UDP("127.0.0.1", peer.getLocalPort());
    }

    @After
    public void close() throws Exception {
        udp.fclose();
        peer.close();
    }

    private DatagramPacket receive() throws Exception {
        // 100 bytes holds every message these tests send; a longer datagram would be cut to fit.
        DatagramPacket packet = new DatagramPacket(new byte[100], 100);
        peer.receive(packet);
        return packet;
    }

    private void reply(DatagramPacket to, String text) throws Exception {
        // Replies to the packet's source address, which is UDP's own local port and is known only
        // after UDP has sent something; text.length() equals the byte count only for single-byte
        // text such as this.
        peer.send(new DatagramPacket(text.getBytes(), text.length(), to.getSocketAddress()));
    }

    @Test
    public void writesDatagramReadsReplyAndRunsCallback() throws Exception {
        MLArrayRef callback = new MLArrayRef("disp('datagram')");
        udp.setDatagramReceivedFcn(callback);
        udp.fopen();
        udp.fprintf("*IDN?\n", 0);
        DatagramPacket request = receive();
        assertEquals("*IDN?\n", new String(request.getData(), 0, request.getLength()));

        // Cleared after the write, so the only call recorded afterwards is the callback for the
        // reply.
        Matlab.clearCalls();
        reply(request, "stand-in,1\n");
        Object[] read = udp.fscanf(0);
        assertEquals("stand-in,1\n", read[0]);
        assertEquals("", read[2]);
        // Indexes 3 and 4 of the read result hold the sender's address and port.
        assertEquals("127.0.0.1", read[3]);
        assertEquals(new Integer(peer.getLocalPort()), read[4]);

        // The poller thread sends the callback right after it buffers the datagram.
        for (int wait = 0; wait < 200 && Matlab.calls().isEmpty(); wait++) {
            Thread.sleep(10);
        }
        Matlab.Call call = Matlab.calls().get(0);
        assertEquals("feval", call.command);
        assertEquals(callback, call.args.get(0));
        assertEquals(udp, call.args.get(1));
        ICEvent event = (ICEvent) call.args.get(2);
        assertEquals("DatagramReceived", event.type);
        assertArrayEquals(new Object[] {"127.0.0.1", peer.getLocalPort(), 11}, event.data);

        udp.fclose();
        assertEquals("closed", Instrument.STATUS_ENUM[udp.status]);
    }

    @Test
    public void readEndsAtTerminatorAcrossDatagramsWhenTerminateModeIsOff() throws Exception {
        // With terminate mode off, the read joins "ab" and "c\nrest" and stops at the newline,
        // giving "abc\n".
        udp.setDatagramTerminateMode(false);
        udp.fopen();
        udp.fprintf("go", 0);
        DatagramPacket request = receive();
        reply(request, "ab");
        reply(request, "c\nrest");
        Object[] read = udp.fscanf(0);
        assertEquals("abc\n", read[0]);
        assertEquals("", read[2]);
    }

    @Test
    public void datagramModeReadStopsAtDatagramBoundary() throws Exception {
        // In the default mode a read ends at the datagram's end: fscanf gets "one" with no
        // terminator, and fread, with room for 10 bytes, gets only "two".
        udp.fopen();
        udp.fprintf("go", 0);
        DatagramPacket request = receive();
        reply(request, "one");
        reply(request, "two");
        assertEquals("one", udp.fscanf(0)[0]);
        assertEquals("two", new String((byte[]) udp.fread(10)[0]));
    }

    @Test
    public void rejectsRemotePortOutOfRange() throws Exception {
        try {
            // 70000 is above 65535, the largest port number.
            new UDP("127.0.0.1", 70000);
            fail();
        } catch (TMException e) {
            assertEquals("RemotePort must range between 1 and 65535.", e.getMessage());
        }
    }

    @Test
    public void writeBeforeOpenIsRefused() {
        try {
            // udp was created but fopen was never called.
            udp.fprintf("x", 0);
            fail();
        } catch (TMException e) {
            assertTrue(e.getMessage().contains("FOPEN"));
        }
    }
}
