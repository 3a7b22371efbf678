package examples;

import com.mathworks.toolbox.vr.client.AppVR;
import com.mathworks.toolbox.vr.client.VRProtocol;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import vrml.external.Browser;
import vrml.external.field.EventInSFVec3f;

/**
 * The remote viewer's page played in this process: the VRML viewer plug-in shows the page's world,
 * and the client applet runs with the page's parameters (world, port, debug) through init, start,
 * stop and destroy. The viewer server, the engine's part, is played here on a socket on 127.0.0.1:
 * it greets the client, then queries, watches and sets a field, adds a node under another and one
 * at the root, removes the first, pings, and sends one message id that the client does not know
 * and one value for a node that the world does not have. In between, a user drags the car in the
 * viewer. Each packet the server gets is printed (server got: ...).
 */
public class VrClient {
    static final String WORLD = "#VRML V2.0 utf8\n"
        + "DEF Car Transform { translation 0 0 0 children [ DEF Body Shape { geometry Box { size 4 1 2 } } ] }\n"
        + "DEF Camera Viewpoint { position 0 2 12 description \"Road\" }\n";

    private static DatagramSocket server;
    private static SocketAddress client;
    private static int sent;

    public static void main(String[] args) throws Exception {
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        Map<String, String> parameters = Map.of("world", "car.wrl", "port", String.valueOf(server.getLocalPort()), "debug", "on");
        AppVR applet = new AppVR();
        applet.setStub(page(new URL("http://127.0.0.1/vr/car.html"), parameters));
        File world = File.createTempFile("car", ".wrl");
        world.deleteOnExit();
        Files.writeString(world.toPath(), WORLD);
        Browser.getBrowser(applet).loadURL(new String[] {world.toURI().toString()}, new String[0]);

        applet.init();
        applet.start();
        receive();
        send(VRProtocol.MESSAGE_ID_HELLO, out -> { out.writeInt(VRProtocol.SERVER_HELLO_MAGIC); out.writeUTF("viewer server"); });
        receive();
        send(VRProtocol.MESSAGE_ID_QUERY, out -> { out.writeUTF("Car"); out.writeUTF("translation"); });
        receive();
        send(VRProtocol.MESSAGE_ID_WATCH, out -> { out.writeUTF("Car"); out.writeUTF("translation"); out.writeBoolean(true); });
        receive();
        send(VRProtocol.MESSAGE_ID_SET, out -> { out.writeUTF("Car"); out.writeUTF("translation");
            out.writeByte(VRProtocol.VALUE_TYPE_VEC3F); VRProtocol.writeFloats(out, new float[] {1, 0, 0}); });
        receive();
        // the user drags the car in the viewer
        ((EventInSFVec3f) Browser.getBrowser(applet).getNode("Car").getEventIn("set_translation")).setValue(new float[] {2, 0, 1});
        receive();
        send(VRProtocol.MESSAGE_ID_ADDNODE, out -> { out.writeUTF("Car"); out.writeUTF("children"); out.writeUTF("Wheel"); out.writeUTF("Transform"); });
        receive();
        send(VRProtocol.MESSAGE_ID_ADDNODE, out -> { out.writeUTF(""); out.writeUTF(""); out.writeUTF("Sign"); out.writeUTF("Group"); });
        receive();
        send(VRProtocol.MESSAGE_ID_RMNODE, out -> { out.writeUTF("Car"); out.writeUTF("children"); out.writeUTF("Wheel"); });
        receive();
        send(VRProtocol.MESSAGE_ID_PING, out -> { });
        receive();
        send(0x7F, out -> { });
        receive();
        send(VRProtocol.MESSAGE_ID_SET, out -> { out.writeUTF("Bus"); out.writeUTF("translation");
            out.writeByte(VRProtocol.VALUE_TYPE_VEC3F); VRProtocol.writeFloats(out, new float[] {0, 0, 0}); });
        Thread.sleep(500);
        applet.stop();
        receive();
        applet.destroy();
        server.close();
    }

    interface Payload {
        void write(DataOutputStream out) throws Exception;
    }

    private static void send(int id, Payload payload) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(++sent);
        out.writeByte(id);
        payload.write(out);
        server.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), client));
    }

    /** Prints a packet from the client: its number, and its messages with what they carry. */
    private static void receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        server.receive(packet);
        client = packet.getSocketAddress();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
        String text = "#" + in.readInt();
        int id = in.readByte();
        if (id == VRProtocol.MESSAGE_ID_OK) {
            text += " ok for #" + in.readInt();
            id = in.available() > 0 ? in.readByte() : 0;
        }
        if (id == VRProtocol.MESSAGE_ID_HELLO)
            text += " hello " + Integer.toHexString(in.readInt()) + " world " + in.readUTF();
        else if (id == VRProtocol.MESSAGE_ID_SET)
            text += " value of " + in.readUTF() + "." + in.readUTF() + ", type " + in.readByte() + ": "
                + Arrays.toString(VRProtocol.readFloats(in, in.available() / 4));
        else if (id == VRProtocol.MESSAGE_ID_NOTIFY)
            text += " notice " + in.readInt() + ": " + in.readUTF();
        else if (id == VRProtocol.MESSAGE_ID_GOODBYE)
            text += " goodbye";
        System.out.println("server got: " + text);
    }

    /** The page that holds the applet: its address and parameters; its status line is the console. */
    private static AppletStub page(URL address, Map<String, String> parameters) {
        AppletContext browserWindow = (AppletContext) Proxy.newProxyInstance(VrClient.class.getClassLoader(),
            new Class<?>[] {AppletContext.class}, (proxy, method, args) -> null);
        return new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return address;
            }

            public URL getCodeBase() {
                return address;
            }

            public String getParameter(String name) {
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return browserWindow;
            }

            public void appletResize(int width, int height) {
            }
        };
    }
}
