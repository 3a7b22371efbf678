package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.UDP;
import com.mathworks.toolbox.instrument.VISA;
import com.mathworks.toolbox.instrument.VxiVisa;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Makes the engine's calls of the instrument scripts. UDP: an object for a peer socket on this
 * machine, with a received-datagram callback: open, write a datagram, read the peer's answer,
 * close (needs the toolbox in the engine's folder: -Dmatlabroot=DIR with DIR/toolbox/instrument).
 * VISA: an object of each vendor and an unknown one, the vendors found in a folder with no
 * vendor library, the hardware information. VXI: memory written and read back.
 */
public class Instrument {
    public static void main(String[] args) throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(5000);
            UDP udp = new UDP("127.0.0.1", peer.getLocalPort());
            udp.setDatagramReceivedFcn(new MLArrayRef("disp('datagram received')"));
            udp.fopen();
            udp.fprintf("*IDN?\n", 0);
            DatagramPacket request = new DatagramPacket(new byte[100], 100);
            peer.receive(request);
            System.out.print("Peer received: " + new String(request.getData(), 0, request.getLength()));
            byte[] answer = "peer on 127.0.0.1\n".getBytes();
            peer.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            Object[] read = udp.fscanf(0);
            System.out.print("fscanf: " + read[0]);
            System.out.println("from " + read[3] + ":" + read[4]);
            Thread.sleep(200);
            udp.fclose();
            System.out.println(udp.display());
        } catch (Exception e) {
            System.out.println("udp: " + e.getMessage());
        }

        for (String vendor : new String[] {"ni", "rs", "agilent", "tek", "other"}) {
            VISA visa = VISA.createVisaObject(vendor, "visa" + vendor);
            System.out.println("createVisaObject " + vendor + ": " + visa.getClass().getSimpleName()
                + ", vendor code " + visa.GetVendor());
        }
        File folder = Files.createTempDirectory("visa").toFile();
        System.out.println("findValidAdaptors " + folder + ": "
            + Arrays.toString(VISA.findValidAdaptors(folder.getPath(), 1)));
        System.out.println("hardwareInfo: "
            + Arrays.deepToString(VISA.createVisaObject("ni", "visani").hardwareInfo("visa", "ni")));

        VxiVisa vxi = new VxiVisa("ni", "visani", "VXI0::1::INSTR");
        vxi.fopen();
        vxi.memwrite(1, new short[] {258, -2}, 0x10, 1, 2);
        System.out.println(vxi.getName() + " memread A16 0x10: " + Arrays.toString((short[]) vxi.memread(1, 0x10, 1, 2)));
        vxi.fclose();

        Matlab.waitForEngine();
        System.out.println("Engine received:");
        for (Matlab.Call call : Matlab.calls()) {
            System.out.println("  " + call);
        }
    }
}
