/*
 * Tests the VR client applet against a UDP server that the test itself plays. A loopback
 * DatagramSocket on a free port hands the applet its port through a proxied AppletStub, and the
 * applet works on a viewer that shows a small world written to a temporary file. Outgoing messages
 * go through send, which numbers them with a rising counter and writes each field in the
 * protocol's encoding. Replies come back through receive, which also records the client's address
 * so that later sends can reach it. openPage requires a hello before each test, and closePage
 * requires a goodbye after stop.
 */
package com.mathworks.toolbox.vr.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventInSFVec3f;
import vrml.external.field.EventOutMFNode;
import vrml.external.field.EventOutSFVec3f;

public class AppVRTest {
    private DatagramSocket server;
    /**
     * The applet's socket address, learned from the first packet received; send needs it, so
     * nothing can be sent before a receive.
     */
    private SocketAddress client;
    /**
     * The number of the last message sent; send pre-increments it, so the first message is 1, and
     * receiveOk compares each OK against it.
     */
    private int sent;
    private AppVR applet;
    private Browser viewer;

    /** Plays the page: the viewer shows the world, the applet runs with the page's parameters and says hello. */
    @Before
    public void openPage() throws Exception {
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // The five-second timeout makes a missing reply fail the test instead of hanging it.
        server.setSoTimeout(5000);
        // The stub answers a call with no arguments by looking up its method name
        // (getDocumentBase, isActive, getAppletContext) and getParameter by looking up the
        // parameter name, both in this map, and gives null for anything else; the context proxy
        // returns null for every call.
        Map<String, Object> page = Map.of("world", "car.wrl", "port", "" + server.getLocalPort(),
            "getDocumentBase", new URL("http://127.0.0.1/car.html"), "isActive", true,
            "getAppletContext", Proxy.newProxyInstance(null, new Class<?>[] {AppletContext.class}, (p, m, a) -> null));
        applet = new AppVR();
        applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[] {AppletStub.class},
            (p, m, a) -> page.get(a == null ? m.getName() : a[0])));
        File world = File.createTempFile("car", ".wrl");
        world.deleteOnExit();
        // The world has a Car transform at translation 0 1 0 with a single child named Body; the
        // tests rely on these names and on that one child.
        Files.writeString(world.toPath(), "DEF Car Transform { translation 0 1 0 children [ DEF Body Shape { } ] }");
        viewer = Browser.getBrowser(applet);
        // The world is loaded into the browser bound to the applet before init and start run.
        viewer.loadURL(new String[] {world.toURI().toString()}, new String[0]);
        applet.init();
        applet.start();
        DataInputStream hello = receive(VRProtocol.MESSAGE_ID_HELLO);
        assertEquals(VRProtocol.CLIENT_HELLO_MAGIC, hello.readInt());
        assertEquals("car.wrl", hello.readUTF());
    }

    @After
    public void closePage() throws Exception {
        applet.stop();
        receive(VRProtocol.MESSAGE_ID_GOODBYE);
        applet.destroy();
        server.close();
    }

    /** Sends a message: each field as the protocol writes its type. */
    private void send(int id, Object... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: the message number, then a one-byte id; the fields follow.
        out.writeInt(++sent);
        out.writeByte(id);
        for (Object field : fields) {
            // Field encoding follows the Java class: String as length-prefixed modified UTF, Byte
            // and Boolean as one byte each, and Integer as four bytes. Anything else is cast to
            // float[] and written by the protocol, so any other type throws ClassCastException.
            if (field instanceof String)
                out.writeUTF((String) field);
            else if (field instanceof Byte)
                out.writeByte((Byte) field);
            else if (field instanceof Boolean)
                out.writeBoolean((Boolean) field);
            else if (field instanceof Integer)
                out.writeInt((Integer) field);
            else
                VRProtocol.writeFloats(out, (float[]) field);
        }
        server.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), client));
    }

    /** The next packet from the client, read past its number and message id, which must be the one given. */
    private DataInputStream receive(int id) throws Exception {
        // A 64 KiB buffer holds any UDP payload; only getLength bytes are wrapped for reading.
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        server.receive(packet);
        client = packet.getSocketAddress();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
        // The client's own message number is skipped without being checked.
        in.readInt();
        assertEquals(id, in.readByte());
        return in;
    }

    /** The next packet must be OK for the message sent last. */
    private DataInputStream receiveOk() throws Exception {
        DataInputStream in = receive(VRProtocol.MESSAGE_ID_OK);
        // An OK carries the number of the message it answers, so it must match the counter of the
        // last send; an OK for an earlier message fails here.
        assertEquals(sent, in.readInt());
        return in;
    }

    private void assertNotice(String text) throws Exception {
        DataInputStream in = receive(VRProtocol.MESSAGE_ID_NOTIFY);
        // A notice starts with an int, which must be 0 in these tests, followed by its text.
        assertEquals(0, in.readInt());
        assertEquals(text, in.readUTF());
    }

    /** A value reported (after its message id): the car's field, a vector. */
    private void assertReport(DataInputStream in, String field, float[] value) throws Exception {
        assertEquals("Car", in.readUTF());
        assertEquals(field, in.readUTF());
        assertEquals(VRProtocol.VALUE_TYPE_VEC3F, in.readByte());
        assertArrayEquals(value, VRProtocol.readFloats(in, 3), 0);
    }

    private Node[] carChildren() {
        // Car's children event out is read again on each call, so after an add or remove the list
        // is current.
        return ((EventOutMFNode) viewer.getNode("Car").getEventOut("children")).getValue();
    }

    @Test
    public void answersTheServerAndChangesTheScene() throws Exception {
        // The hello with the server magic comes first and is acknowledged by an OK.
        send(VRProtocol.MESSAGE_ID_HELLO, VRProtocol.SERVER_HELLO_MAGIC, "server");
        receiveOk();
        send(VRProtocol.MESSAGE_ID_QUERY, "Car", "translation");
        // A query's answer travels inside the OK as a SET body: node, field, value type, and three
        // floats.
        DataInputStream answer = receiveOk();
        assertEquals(VRProtocol.MESSAGE_ID_SET, answer.readByte());
        assertReport(answer, "translation", new float[] {0, 1, 0});

        // Watching is turned on before the set so that echoing can be tested: the next SET
        // received must carry 4,5,6 from the event-in below, and if the server's own 1,2,3 had
        // been echoed, that receive would read it and fail.
        send(VRProtocol.MESSAGE_ID_WATCH, "Car", "translation", true);
        receiveOk();
        send(VRProtocol.MESSAGE_ID_SET, "Car", "translation", (byte) VRProtocol.VALUE_TYPE_VEC3F, new float[] {1, 2, 3});
        receiveOk();
        assertArrayEquals(new float[] {1, 2, 3}, ((EventOutSFVec3f) viewer.getNode("Car").getEventOut("translation")).getValue(), 0);
        // the user moves the car: reported, while the value the server set was not echoed
        ((EventInSFVec3f) viewer.getNode("Car").getEventIn("set_translation")).setValue(new float[] {4, 5, 6});
        assertReport(receive(VRProtocol.MESSAGE_ID_SET), "translation", new float[] {4, 5, 6});

        // watched before it is added, then again once it is: its changes are reported
        send(VRProtocol.MESSAGE_ID_WATCH, "Wheel", "translation", true);
        // The notice arrives before the OK, so the failed watch is still acknowledged.
        assertNotice("Node 'Wheel' not found.");
        receiveOk();
        send(VRProtocol.MESSAGE_ID_ADDNODE, "Car", "children", "Wheel", "Transform");
        receiveOk();
        // Body was already at index 0, so the new Wheel is appended as the second child.
        assertEquals(2, carChildren().length);
        assertEquals("Wheel", carChildren()[1].getName());
        send(VRProtocol.MESSAGE_ID_WATCH, "Wheel", "translation", true);
        receiveOk();
        ((EventInSFVec3f) carChildren()[1].getEventIn("set_translation")).setValue(new float[] {7, 8, 9});
        // Only the node name of the wheel's report is checked.
        assertEquals("Wheel", receive(VRProtocol.MESSAGE_ID_SET).readUTF());
        send(VRProtocol.MESSAGE_ID_RMNODE, "Car", "children", "Wheel");
        receiveOk();
        assertEquals("Body", carChildren()[0].getName());
        assertEquals(1, carChildren().length);
        // Sign is added and removed with empty parent node and field names; afterwards, a query
        // for it gives the unknown-node notice and still an OK.
        send(VRProtocol.MESSAGE_ID_ADDNODE, "", "", "Sign", "Group");
        receiveOk();
        send(VRProtocol.MESSAGE_ID_RMNODE, "", "", "Sign");
        receiveOk();
        send(VRProtocol.MESSAGE_ID_QUERY, "Sign", "children");
        assertNotice("Query for unknown node 'Sign'.");
        receiveOk();

        // Ping carries no fields and is answered by an OK alone.
        send(VRProtocol.MESSAGE_ID_PING);
        receiveOk();
        // The id 0x7F (127) is not one the client knows, and it answers with a notice that quotes
        // the number.
        send(0x7F);
        assertNotice("Unknown server message id (127).");
    }

    @Test
    public void refusesWhatItCannotApply() throws Exception {
        // A wrong magic gets only a notice, and the test goes on without a successful hello; the
        // later messages are still processed.
        send(VRProtocol.MESSAGE_ID_HELLO, 0x12345678, "server");
        assertNotice("Incorrect welcoming message.");
        // An unreadable field gives a notice and then an OK whose SET body names the node and
        // field (read and skipped here) with type VALUE_TYPE_UNKNOWN.
        send(VRProtocol.MESSAGE_ID_QUERY, "Car", "colour");
        assertNotice("Field 'Car.colour' to be queried not found or not readable.");
        DataInputStream answer = receiveOk();
        assertEquals(VRProtocol.MESSAGE_ID_SET, answer.readByte());
        answer.readUTF();
        answer.readUTF();
        assertEquals(VRProtocol.VALUE_TYPE_UNKNOWN, answer.readByte());
        // neither a missing node nor an array longer than its message is set or answered
        send(VRProtocol.MESSAGE_ID_SET, "Bus", "translation", (byte) VRProtocol.VALUE_TYPE_VEC3F, new float[] {1, 2, 3});
        // A multi-node value that claims 1000 entries, with no node names after the count, so the
        // message is shorter than the count says.
        send(VRProtocol.MESSAGE_ID_SET, "Car", "children", (byte) (VRProtocol.VALUE_TYPE_MULTI | VRProtocol.VALUE_TYPE_NODE), 1000);
        send(VRProtocol.MESSAGE_ID_ADDNODE, "Car", "children", "Engine", "Motor");
        // The next packet must be this notice, so the two sets and the add before it got no OK at
        // all.
        assertNotice("Can't create node 'Engine' of type 'Motor'.");
        // a node field is not reported, and a field that can't be read takes no node
        send(VRProtocol.MESSAGE_ID_QUERY, "Car", "children");
        assertNotice("Queries for 'SFNode' or 'MFNode' not implemented.");
        answer = receiveOk();
        assertEquals(VRProtocol.MESSAGE_ID_SET, answer.readByte());
        answer.readUTF();
        answer.readUTF();
        assertEquals(VRProtocol.VALUE_TYPE_UNKNOWN, answer.readByte());
        // The field name set_children is refused with a not-readable notice, followed by an OK.
        send(VRProtocol.MESSAGE_ID_ADDNODE, "Car", "set_children", "Wheel", "Transform");
        assertNotice("Field 'Car.set_children' not found or not readable.");
        receiveOk();
        // The ping's OK is checked against the counter, which shows no stray reply was still
        // pending; Car keeps only Body.
        send(VRProtocol.MESSAGE_ID_PING);
        receiveOk();
        assertEquals(1, carChildren().length);
    }
}
