/*
 * Runs a UDP client that links a VRML browser, through the External Authoring Interface classes,
 * to a remote server. run_loop resolves the server, opens a socket with a short receive timeout,
 * sends a hello, and then loops over incoming datagrams. Each datagram starts with the server's
 * sequence number and a one-byte message id, which selects a read*Message handler. Handlers apply
 * the request to the scene (set a field, add or remove a node, watch a field, reload, begin or end
 * an update) and on success answer with an OK that echoes lastRecvMsgNo. Every outgoing message
 * passes through sendPacket, which prefixes the next lastSentMsgNo. onEvent reports watched field
 * changes, and close sends a goodbye and sets shutdown so the loop exits, closes the socket and
 * drops the scene references.
 */
package com.mathworks.toolbox.vr.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.exception.InvalidNodeException;
import vrml.external.exception.InvalidVrmlException;
import vrml.external.field.EventIn;
import vrml.external.field.EventInMFColor;
import vrml.external.field.EventInMFFloat;
import vrml.external.field.EventInMFInt32;
import vrml.external.field.EventInMFNode;
import vrml.external.field.EventInMFRotation;
import vrml.external.field.EventInMFString;
import vrml.external.field.EventInMFVec2f;
import vrml.external.field.EventInMFVec3f;
import vrml.external.field.EventInSFBool;
import vrml.external.field.EventInSFColor;
import vrml.external.field.EventInSFFloat;
import vrml.external.field.EventInSFImage;
import vrml.external.field.EventInSFInt32;
import vrml.external.field.EventInSFNode;
import vrml.external.field.EventInSFRotation;
import vrml.external.field.EventInSFString;
import vrml.external.field.EventInSFTime;
import vrml.external.field.EventInSFVec2f;
import vrml.external.field.EventInSFVec3f;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutMFColor;
import vrml.external.field.EventOutMFFloat;
import vrml.external.field.EventOutMFInt32;
import vrml.external.field.EventOutMFNode;
import vrml.external.field.EventOutMFRotation;
import vrml.external.field.EventOutMFString;
import vrml.external.field.EventOutMFVec2f;
import vrml.external.field.EventOutMFVec3f;
import vrml.external.field.EventOutSFBool;
import vrml.external.field.EventOutSFColor;
import vrml.external.field.EventOutSFFloat;
import vrml.external.field.EventOutSFImage;
import vrml.external.field.EventOutSFInt32;
import vrml.external.field.EventOutSFRotation;
import vrml.external.field.EventOutSFString;
import vrml.external.field.EventOutSFTime;
import vrml.external.field.EventOutSFVec2f;
import vrml.external.field.EventOutSFVec3f;

/**
 * Holds the connection state together with the scene tables inherited from EAIClient. sendPacket
 * is synchronized, so sends made by run_loop handlers and by onEvent callers on other threads
 * cannot interleave sequence numbers.
 */
public class VRMLClient extends EAIClient {

    /**
     * Set by close and checked at the top of every loop pass; with the 5 ms receive timeout the
     * loop sees it soon after a receive returns. It also silences the error report when the socket
     * is closed under a pending receive.
     */
    protected boolean shutdown = false;   // if 'true', stop main loop

    protected String hostname = "";       // host name of VR server
    /**
     * Resolved in run_loop; used both as the send target and to drop datagrams from any other
     * sender.
     */
    protected InetAddress hostaddr;       // host address of VR server
    /**
     * Used with hostaddr both when sending and when filtering incoming datagrams by source port.
     */
    protected int    hostport;            // port number
    protected String worldname = "";      // name of client world file

    protected AppVR app;                  // reference to application
    /**
     * Null until run_loop creates it and again after the loop ends; close uses this to decide
     * whether a goodbye can be sent.
     */
    protected DatagramSocket sock;        // the UDP socket
    /**
     * Counts queries received on this connection so that query logging can stop after a fixed
     * number; reset in run_loop.
     */
    protected int queriesReceived;        // overflow control
    /**
     * Counts SET messages on this connection so that SET logging can stop after a fixed number;
     * reset in run_loop.
     */
    protected int settingsReceived;

    /**
     * Sequence number of the last datagram accepted from the server; writeOK echoes it, so it must
     * be set before a handler replies.
     */
    int lastRecvMsgNo = -1;
    /**
     * Starts at -1 because sendPacket pre-increments, so the first datagram sent carries 0.
     */
    int lastSentMsgNo = -1;

    /**
     * Maps "node.field" to a Boolean: readSetMessage stores TRUE, and onEvent consumes it by
     * storing FALSE instead of reporting that one change back.
     */
    private Hashtable recentlySet;

    /**
     * Only stores the settings and creates empty tables; no name lookup or socket work happens
     * until run_loop.
     */
    public VRMLClient(String hostname, int hostport,
                      Browser browser, AppVR app, String worldname)
    {
        super(browser);
        this.hostname = hostname;
        this.hostport = hostport;
        this.browser = browser;
        this.app = app;
        this.worldname = worldname;
        // Node lookups by name go through this inherited table; it starts empty and is filled by
        // readAddNodeMessage.
        eaiNodeTable = new Hashtable();
        recentlySet = new Hashtable();
    }

    /**
     * Runs once the loop has ended and the socket is closed, so the client keeps no node, watch or
     * browser references after disconnecting.
     */
    private void cleanup()
    {
        eaiNodeTable.clear();
        watchedEvents.clear();
        browser = null;
        squeak("External references purged.");
    }

    /**
     * Safe to call whether or not the loop is running: with no socket it only raises the flag,
     * otherwise it sends a goodbye first and then closes the socket.
     */
    public void close()
    {
        // the main loop drops the socket once it sees the shutdown
        DatagramSocket open = sock;
        if (open == null) {
            shutdown = true;
            return;
        }
        try {
            // The goodbye must go out before the socket is closed; a send failure is ignored
            // because the connection is ending anyway.
            doGoodbye();
        } catch (IOException e) {
            // nothing to do at this point
        }
        // The flag is raised before the close, so when the pending receive fails the loop finds
        // shutdown set and exits instead of carrying on.
        shutdown = true;
        open.close();
    }

    /**
     * say, squeak and showDialog forward to the application; in this class say carries status and
     * errors, while squeak carries per-request logging.
     */
    public void say(String msg)
    {
        app.say(msg);
    }

    public void squeak(String msg)
    {
        app.squeak(msg);
    }

    public void showDialog(int width, int height, String caption, String msg)
    {
        app.showDialog(width, height, caption, msg);
    }

    /**
     * Blocks until shutdown or a communication error. A failure during setup (name lookup, socket
     * creation or hello) returns early without cleanup, while leaving the loop always closes the
     * socket and runs cleanup.
     */
    public void run_loop()
    {
        DatagramPacket     dp;                       // incoming datagram

        // The buffer is one byte longer than the largest message accepted, so a datagram that
        // fills it completely can be recognised as too long instead of being silently cut.
        byte[] dpbuf = new byte[65537];              // buffer for dp
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;

        // This buffer is only used for the hello; each handler builds its own reply buffer.
        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        say("Looking for VR server at " + hostname + "...");
        try {
            // Resolved once per run; if it fails the method returns before any socket exists.
            hostaddr = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            say("Can't find VR server at " + hostname + ".");
            return;
        }

        say("Creating socket...");
        try {
            // Both log-throttling counters restart with each new connection.
            queriesReceived = 0;
            settingsReceived = 0;
            // Bound to a local port picked by the system; the port number is only reported to the
            // user.
            sock = new DatagramSocket();
            // A 5 ms timeout makes receive return regularly so the loop can re-check shutdown;
            // each timeout arrives as an InterruptedIOException.
            sock.setSoTimeout(5);
        } catch (SecurityException se) {
            showDialog(300, 200,
                       "Insufficient security privileges",
                       "In order to enable communication with Virtual Reality\n" +
                       "Toolbox Server, it is necessary to change the security\n" +
                       "settings in Internet Explorer.\n" +
                       "\n" +
                       "Please enable the \"Access to all Network Addresses\"\n" +
                       "custom option in Java Permissions of the Microsoft VM\n" +
                       "of your Internet Explorer.\n" +
                       "\n" +
                       "See the Virtual Reality Toolbox manual, chapter\n" +
                       "\"Installing a VRML Plug-in\", for step-by-step instructions.");
            return;
        } catch (SocketException e) {
            say("Can't create socket: " + e);
            return;
        }
        say("Connecting at port " + sock.getLocalPort());
        say("Sending hello...");
        try {
            // The hello carries the world name; the server's hello reply is handled inside the
            // loop by readHelloMessage, and a lost hello is never resent.
            writeHello(msgout, worldname);
            sendPacket(bbuf);
        } catch (IOException e) {
            say("Can't initiate connection: " + e);
            return;
        }
        say("Hello sent, waiting for reply...");
        // One packet object is reused for every receive in the loop.
        dp = new DatagramPacket(dpbuf, dpbuf.length);
        try {
            while (!shutdown) {
                // receive shrinks the packet length to the size of the last datagram, so without
                // this reset a later, longer datagram would be truncated.
                dp.setLength(dpbuf.length);
                try {
                    sock.receive(dp);
                } catch (InterruptedIOException e) {
                    // receive timed out
                    continue;
                } catch (IOException e) {
                    say("Error receiving packet: " + e);
                    continue;
                }
                // Only datagrams from the exact server address and port are processed; all others
                // are dropped without notice.
                if (!hostaddr.equals(dp.getAddress()) ||
                    dp.getPort() != hostport) {
                    continue;
                }
                // With the 65537-byte buffer, lengths up to 65536 bytes are accepted; a length of
                // 65537 means the datagram may have been cut off, so it is skipped.
                if (dp.getLength() >= dpbuf.length) {
                    say("Datagram too long " +
                        "(maximum is " + (dpbuf.length - 1) + " bytes).");
                    continue;
                }
                // The stream is bounded to the received length, so a handler reading past the end
                // gets an EOFException, which reaches the outer catch and ends the whole
                // connection.
                DataInputStream in =
                    new DataInputStream(new ByteArrayInputStream(dp.getData(),
                            0, dp.getLength()));
                // The sequence number is stored before dispatch because every OK written by the
                // handler echoes it.
                lastRecvMsgNo = in.readInt();
                byte msgID = in.readByte();
                // Each id selects one handler; an unknown id is reported to the server as a
                // non-fatal error and gets no OK.
                switch (msgID) {
                    case 20:    // hello
                        readHelloMessage(in);
                        break;
                    case 11:    // error
                        readErrorMessage(in);
                        break;
                    case 10:    // ok
                        readOkMessage(in);
                        break;
                    case 38:    // notify
                        readNotifyMessage(in);
                        break;
                    case 34:    // ping
                        readPingMessage(in);
                        break;
                    case 39:    // add node
                        readAddNodeMessage(in);
                        break;
                    case 40:    // remove node
                        readRmNodeMessage(in);
                        break;
                    case 32:    // set field
                        readSetMessage(in);
                        break;
                    case 31:    // query field
                        readQueryMessage(in);
                        break;
                    case 33:    // update
                        readUpdateMessage(in);
                        break;
                    case 35:    // reload
                        readReloadMessage(in);
                        break;
                    case 36:    // watch
                        readWatchMessage(in);
                        break;
                    default:
                        doError("Unknown server message id (" + msgID + ").",
                                false);
                }
            }
        } catch (IOException e) {
            if (!shutdown) {
                say("Communication error: " + e.toString());
                e.printStackTrace();
            }
        }
        // Reached both after shutdown and after an error; closing a DatagramSocket that close
        // already closed has no effect.
        sock.close();
        sock = null;
        say("Disconnected.");
        cleanup();
    }

    /**
     * Translates the browser's field type codes into protocol type bytes followed by the value.
     * Each multiple-value tag is 128 plus the matching single-value tag, and a count follows it:
     * for example, MFFloat with three values writes 131 (128 + 3 for SFFloat), then the int 3,
     * then the three floats. Types not handled here send an error and write nothing.
     */
    private void writeEvent(DataOutputStream msgout, EventOut value) throws IOException
    {
        // determine event type
        switch (value.getType()) {
            case 1:     // SFBool
                msgout.writeByte(1);
                msgout.writeBoolean(((EventOutSFBool)value).getValue());
                break;
            case 2:     // SFImage
                {
                    // Tag 4 is followed by width, height and component count, then the raw pixel
                    // bytes with no length prefix of their own.
                    msgout.writeByte(4);
                    msgout.writeInt(((EventOutSFImage)value).getWidth());
                    msgout.writeInt(((EventOutSFImage)value).getHeight());
                    msgout.writeInt(((EventOutSFImage)value).getNumComponents());
                    byte[] image = ((EventOutSFImage)value).getPixels();
                    for (int i = 0; i < image.length; i++)
                        msgout.writeByte(image[i]);
                }
                break;
            case 3:     // SFTime
                msgout.writeByte(9);
                msgout.writeDouble(((EventOutSFTime)value).getValue());
                break;
            case 4:     // SFColor
                msgout.writeByte(2);
                VRProtocol.writeFloats(msgout, ((EventOutSFColor)value).getValue());
                break;
            case 5:     // MFColor
                {
                    msgout.writeByte(130);
                    float[][] rgb;
                    rgb = ((EventOutMFColor)value).getValue();
                    // The row count is written here, ahead of the matrix data.
                    msgout.writeInt(rgb.length);
                    VRProtocol.writeFloatMatrix(msgout, rgb);
                }
                break;
            case 6:     // SFFloat
                msgout.writeByte(3);
                msgout.writeFloat(((EventOutSFFloat)value).getValue());
                break;
            case 7:     // MFFloat
                {
                    msgout.writeByte(131);
                    float[] floatVals;
                    floatVals = ((EventOutMFFloat)value).getValue();
                    msgout.writeInt(floatVals.length);
                    VRProtocol.writeFloats(msgout, floatVals);
                }
                break;
            case 8:     // SFInt32
                msgout.writeByte(5);
                msgout.writeInt(((EventOutSFInt32)value).getValue());
                break;
            case 9:     // MFInt32
                {
                    msgout.writeByte(133);
                    int[] intVals;
                    intVals = ((EventOutMFInt32)value).getValue();
                    msgout.writeInt(intVals.length);
                    // Each integer goes out as a 4-byte big-endian value after the count.
                    for (int i = 0; i < intVals.length; i++)
                        msgout.writeInt(intVals[i]);
                }
                break;
            case 12:    // SFRotation
                msgout.writeByte(7);
                VRProtocol.writeFloats(msgout, ((EventOutSFRotation)value).getValue());
                break;
            case 13:    // MFRotation
                {
                    msgout.writeByte(135);
                    float[][] rot = ((EventOutMFRotation)value).getValue();
                    msgout.writeInt(rot.length);
                    VRProtocol.writeFloatMatrix(msgout, rot);
                }
                break;
            case 14:    // SFString
                msgout.writeByte(8);
                // writeUTF writes a 2-byte length and modified UTF-8, so a string longer than
                // 65535 encoded bytes raises UTFDataFormatException.
                msgout.writeUTF(((EventOutSFString)value).getValue());
                break;
            case 15:    // MFString
                {
                    msgout.writeByte(136);
                    String[] strs = ((EventOutMFString)value).getValue();
                    msgout.writeInt(strs.length);
                    // Each string is written with its own length prefix after the element count.
                    for (int i = 0; i < strs.length; i++)
                        msgout.writeUTF(strs[i]);
                }
                break;
            case 16:    // SFVec2f
                msgout.writeByte(10);
                VRProtocol.writeFloats(msgout, ((EventOutSFVec2f)value).getValue());
                break;
            case 17:    // MFVec2f
                {
                    msgout.writeByte(138);
                    float[][] vec2 = ((EventOutMFVec2f)value).getValue();
                    msgout.writeInt(vec2.length);
                    VRProtocol.writeFloatMatrix(msgout, vec2);
                }
                break;
            case 18:    // SFVec3f
                msgout.writeByte(11);
                VRProtocol.writeFloats(msgout, ((EventOutSFVec3f)value).getValue());
                break;
            case 19:    // MFVec3f
                {
                    msgout.writeByte(139);
                    float[][] vec3 = ((EventOutMFVec3f)value).getValue();
                    msgout.writeInt(vec3.length);
                    VRProtocol.writeFloatMatrix(msgout, vec3);
                }
                break;
            default:
                doError("Unsupported value type requested to report.", false);
                break;
        }
    }

    /**
     * A report uses id 32, the same id the loop dispatches as a set message, followed by node
     * name, field name and a typed value. Query replies send it after an OK, and onEvent sends it
     * on its own.
     */
    private void writeReport(DataOutputStream msgout,
                             String nodeName, String fieldName,
                             EventOut value) throws IOException
    {
        // byte ID
        msgout.writeByte(32);
        // nodeName
        msgout.writeUTF(nodeName);
        // fieldName
        msgout.writeUTF(fieldName);
        if (value != null) {
            // value
            writeEvent(msgout, value);
        } else {
            // erroneous value
            msgout.writeByte(0);
        }
    }

    /**
     * An OK always acknowledges the most recently received server message, so it is only
     * meaningful while that message is being handled.
     */
    private void writeOK(DataOutputStream msgout) throws IOException
    {
        msgout.writeByte(10);
        msgout.writeInt(lastRecvMsgNo);
    }

    /**
     * Id 20, then a fixed client constant that the server can check, then the world name to open.
     */
    private void writeHello(DataOutputStream msgout, String worldName) throws IOException
    {
        msgout.writeByte(20);
        // client magic number
        msgout.writeInt(1987183632);
        msgout.writeUTF(worldName);
    }

    /**
     * Goodbye is id 22 with no body; no reply is awaited.
     */
    private void doGoodbye() throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);
        msgout.writeByte(22);
        sendPacket(bbuf);
    }

    /**
     * Logs locally, then sends a fatal error as id 11 with the text, or a non-fatal one as id 38
     * with an int 0 and the text. Send failures are swallowed, so callers carry on, and many of
     * them follow this with their own OK.
     */
    public void doError(String msg, boolean fatal)
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);
        if (fatal) {
            say("Fatal: " + msg);
        } else {
            say("Error: " + msg);
        }
        // Send error message.
        try {
            if (fatal) {
                // byte ID
                msgout.writeByte(11);
            } else {
                // byte ID
                msgout.writeByte(38);
                // int cookie
                msgout.writeInt(0);
            }
            // message
            msgout.writeUTF(msg);
            sendPacket(bbuf);
        } catch (IOException e) {
            // nothing to do at this point
        }
    }

    /**
     * Acknowledgements from the server are not tracked, so nothing is ever resent.
     */
    private void readOkMessage(DataInputStream msgin)
    {
        // acknowledgements need no handling
    }

    /**
     * Throwing here ends run_loop through its outer catch, so any server error message disconnects
     * the client.
     */
    private void readErrorMessage(DataInputStream msgin)
        throws IOException
    {
        String serverMsg;
        serverMsg = msgin.readUTF();
        throw new IOException("Server error message: " + serverMsg);
    }

    /**
     * Builds the datagram as a 4-byte sequence number followed by the payload. For example, the
     * first call turns lastSentMsgNo from -1 to 0, so a goodbye goes out as 5 bytes: four zero
     * bytes and then 22.
     */
    private synchronized void sendPacket(ByteArrayOutputStream bbuf)
        throws IOException
    {
        int    m;
        ByteArrayOutputStream b2buf;                 // buffer for dp
        DataOutputStream msgout;
        DatagramPacket     dp;                       // outgoing datagram

        b2buf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(b2buf);

        // prefix the message with its sequence number
        m = ++lastSentMsgNo;
        msgout.writeInt(m);
        msgout.write(bbuf.toByteArray(), 0, bbuf.size());

        dp = new DatagramPacket(b2buf.toByteArray(), b2buf.size(),
                                hostaddr, hostport);
        sock.send(dp);
    }

    /**
     * Reads an int and a text, shows the text to the user, and acknowledges.
     */
    private void readNotifyMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        int id;
        String s;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        id = msgin.readInt();
        s = msgin.readUTF();
        say("Server message: " + s);

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * A ping has no body; the OK it sends carries the ping's own sequence number.
     */
    private void readPingMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * Checks the server's fixed constant; on a mismatch it sends a non-fatal error and no OK, and
     * "Connected." is reported only when the constant matches.
     */
    private void readHelloMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        int magic;
        String s;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        magic = msgin.readInt();
        // server magic number
        if (magic != 1448215568) {
            doError("Incorrect welcoming message.", false);
            return;
        }
        s = msgin.readUTF();
        say("Connected.");

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * Answers with an OK and a report in one datagram, even when the lookup fails. Logging
     * example: queries 1 to 11 are logged, the 12th logs the stop notice, and later ones are not
     * logged.
     */
    private void readQueryMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        String nodeName;
        String fieldName;
        int fieldType;
        EventOut result = null;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        queriesReceived++;
        nodeName = msgin.readUTF();
        fieldName = msgin.readUTF();
        if (queriesReceived <= 12) {
            if (queriesReceived == 12) {
                squeak("Too many queries, logging stopped.");
            } else {
                squeak("Server request: query " +
                            nodeName + "." + fieldName);
            }
        }
        try {
            // If getEventOut throws, result stays null and the report carries type byte 0.
            result = getEventOut(nodeName, fieldName);
            fieldType = result.getType();
            // Fields of type 10 and 11 are the node types; result is set to null so they take the
            // same type-0 reply path as a failed lookup.
            if (fieldType == 10 ||
                fieldType == 11) {
                // Can't yet handle SFNODE/MFNODE
                doError("Queries for 'SFNode' or " +
                        "'MFNode' not implemented.", false);
                result = null;
            }
        } catch (InvalidNodeException e1) {
            doError("Query for unknown node '" +
                    nodeName + "'.", false);
        } catch (InvalidEventOutException e2) {
            doError("Field '" + nodeName + "." +
                    fieldName + "' to be queried " +
                    "not found or not readable.", false);
        }
        // A failed lookup has already sent a separate error datagram; this OK and report still
        // follow it.
        writeOK(msgout);
        writeReport(msgout, nodeName, fieldName, result);
        sendPacket(bbuf);
    }

    /**
     * The payload is node name, field name, a flags byte, an optional array length, and then the
     * value. arrlen defaults to 1, so a multiple-value field sent without the array bit reads a
     * single element.
     */
    private void readSetMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        String nodeName, fieldName;
        EventIn evin;
        byte flags;
        int i, arrlen = 1;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        settingsReceived++;
        nodeName = msgin.readUTF();
        fieldName = msgin.readUTF();
        flags = msgin.readByte();
        // high bit marks an array value, followed by its length
        if ((flags & 0x80) != 0) {
            boolean isarray = ((flags & 0x80) != 0);
            arrlen = msgin.readInt();
            // every array element takes at least one byte of the message
            if (arrlen < 0 || arrlen > msgin.available()) {
                say("Error: Invalid array length " + arrlen + " for \"" +
                    nodeName + "." + fieldName + "\".");
                return;
            }
        }
        // The flag is set before the field is resolved, so a SET that later fails still leaves it
        // TRUE.
        recentlySet.put(nodeName + "." + fieldName, Boolean.TRUE);
        // SET messages 1 to 31 are logged, the 32nd logs the stop notice, and later ones are not
        // logged.
        if (settingsReceived <= 32) {
            if (settingsReceived == 32) {
                squeak("Too many SET messages, SET logging stopped.");
            } else {
                squeak("Server request: SET " + nodeName + "." + fieldName);
            }
        }
        try {
            // Lookup failures here are only shown locally: no error message is sent to the server
            // and no OK is sent.
            evin = getEventIn(nodeName, fieldName);
        } catch (InvalidNodeException e1) {
            say("Error: " + "Node \"" + nodeName + "\" not found.");
            return;
        } catch (InvalidEventInException e2) {
            say("Error: " + "No writable field \"" + fieldName + "\" of " +
                "node \"" + nodeName + "\".");
            return;
        }
        // The field's own EventIn type decides how the remaining bytes are read; the flags byte
        // contributes only the array bit and its length.
        if (evin instanceof EventInSFFloat) {
            ((EventInSFFloat)evin).setValue(msgin.readFloat());
        } else if (evin instanceof EventInSFTime) {
            ((EventInSFTime)evin).setValue(msgin.readDouble());
        } else if (evin instanceof EventInSFInt32) {
            ((EventInSFInt32)evin).setValue(msgin.readInt());
        } else if (evin instanceof EventInSFVec2f) {
            // Vec2f reads two floats, Vec3f and Color read three, and Rotation reads four.
            float position[] = VRProtocol.readFloats(msgin, 2);
            ((EventInSFVec2f)evin).setValue(position);
        } else if (evin instanceof EventInSFVec3f) {
            float position[] = VRProtocol.readFloats(msgin, 3);
            ((EventInSFVec3f)evin).setValue(position);
        } else if (evin instanceof EventInSFColor) {
            float color[] = VRProtocol.readFloats(msgin, 3);
            ((EventInSFColor)evin).setValue(color);
        } else if (evin instanceof EventInSFRotation) {
            float rotation[] = VRProtocol.readFloats(msgin, 4);
            ((EventInSFRotation)evin).setValue(rotation);
        } else if (evin instanceof EventInSFBool) {
            ((EventInSFBool)evin).setValue(msgin.readBoolean());
        } else if (evin instanceof EventInSFString) {
            ((EventInSFString)evin).setValue(msgin.readUTF());
        } else if (evin instanceof EventInSFImage) {
            int w, h, nc;
            byte[] pixels;
            w = msgin.readInt();
            h = msgin.readInt();
            nc = msgin.readInt();
            // Each factor is checked against the remaining bytes, and the product is computed in
            // long so it cannot wrap. For example, w=100, h=100 and nc=3 needs 30000 bytes, so
            // 29999 available is rejected. After this check, w*h*nc fits in an int.
            int avail = msgin.available();
            if (w < 0 || h < 0 || nc < 0 ||
                w > avail || h > avail || nc > avail ||
                (long)w * h * nc > avail) {
                say("Error: Invalid image size for \"" +
                    nodeName + "." + fieldName + "\".");
                return;
            }
            pixels = new byte[w*h*nc];
            msgin.readFully(pixels);
            ((EventInSFImage)evin).setValue(w, h, nc, pixels);
        } else if (evin instanceof EventInMFFloat) {
            // The multiple-value cases use arrlen as the element count, and the matrix cases add a
            // fixed row width.
            float[] data = VRProtocol.readFloats(msgin, arrlen);
            ((EventInMFFloat)evin).setValue(data);
        } else if (evin instanceof EventInMFVec2f) {
            float [][]data = VRProtocol.readFloatMatrix(msgin, arrlen, 2);
            ((EventInMFVec2f)evin).setValue(data);
        } else if (evin instanceof EventInMFVec3f) {
            float [][]data = VRProtocol.readFloatMatrix(msgin, arrlen, 3);
            ((EventInMFVec3f)evin).setValue(data);
        } else if (evin instanceof EventInMFColor) {
            float [][]data = VRProtocol.readFloatMatrix(msgin, arrlen, 3);
            ((EventInMFColor)evin).setValue(data);
        } else if (evin instanceof EventInMFRotation) {
            float [][]data = VRProtocol.readFloatMatrix(msgin, arrlen, 4);
            ((EventInMFRotation)evin).setValue(data);
        } else if (evin instanceof EventInMFInt32) {
            // arrlen has already been checked against the remaining bytes, so this allocation is
            // bounded by the message size.
            int []data = new int[arrlen];
            for (i = 0; i < data.length; i++)
                data[i] = msgin.readInt();
            ((EventInMFInt32)evin).setValue(data);
        } else if (evin instanceof EventInMFString) {
            String []data = new String[arrlen];
            for (i = 0; i < data.length; i++)
                data[i] = msgin.readUTF();
            ((EventInMFString)evin).setValue(data);
        } else {
            // An unsupported field type is only logged, and the OK below is still sent.
            say("Error: Unsupported field \"" + fieldName + "\".");
        }

        // Hints to the scheduler that other threads may run before the acknowledgement is sent.
        Thread.currentThread().yield();

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * The payload is parent, field, node name and node type. The node is built from a DEF string
     * such as "DEF ball Sphere { }" for name ball and type Sphere, and the first node that
     * createVrmlFromString returns is used.
     */
    public void readAddNodeMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        String node, parent, field, type, ndef;
        Node[] e;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        parent = msgin.readUTF();
        field = msgin.readUTF();
        node = msgin.readUTF();
        type = msgin.readUTF();
        ndef = "DEF " + node + " " + type + " { }";
        try {
            e = browser.createVrmlFromString(ndef);
        } catch (InvalidVrmlException it) {
            doError("Can't create node '" + node + "' of type '" + type +
                    "'.", false);
            return;
        }

        // An empty parent name means the new node goes to the scene root instead of into a field.
        if (parent.length() != 0) {
            EventIn evin;
            EventOut evout;
            try {
                evin = getEventIn(parent, field);
                evout = getEventOut(parent, field);
                // For an MFNode field, the current list is read through the matching EventOut and
                // copied into an array one longer. For example, two children become three, with
                // the new node at index 2.
                if (evin instanceof EventInMFNode) {
                    Node[] old = ((EventOutMFNode)evout).getValue();
                    Node[] nnew = new Node[old.length + 1];
                    System.arraycopy(old, 0, nnew, 0, old.length);
                    nnew[nnew.length - 1] = e[0];
                    ((EventInMFNode)evin).setValue(nnew);
                } else if (evin instanceof EventInSFNode) {
                    ((EventInSFNode)evin).setValue(e[0]);
                } else {
                    // For a field that is not a node field, the error is sent without an OK, and
                    // the node is not registered.
                    doError("Can't store node to field '" + parent + "." + field + "'" +
                            " because it is not a SFNode/MFNode.", false);
                    return;
                }
            } catch (InvalidNodeException it) {
                doError("Node '" + parent + "' not found.", false);
                writeOK(msgout);
                sendPacket(bbuf);
                return;
            } catch (InvalidEventInException it) {
                doError("Field '" + parent + "." + field + "' " +
                        "not found.", false);
                writeOK(msgout);
                sendPacket(bbuf);
                return;
            } catch (InvalidEventOutException it) {
                doError("Field '" + parent + "." + field + "' " +
                        "not found or not readable.", false);
                writeOK(msgout);
                sendPacket(bbuf);
                return;
            }
        } else {
            try {
                addRootNode(e[0]);
            } catch (IllegalArgumentException iae) {
                // not really an error; but not handled in case the server
                // detected it before us...
            }
        }
        // Registering under the server's name lets later set, query and remove messages find the
        // node; an existing entry with the same name is replaced.
        eaiNodeTable.put(node, e[0]);
        squeak("Node '" + node + "' added.");

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * The payload is parent, field and node name. The node and the parent lookups both raise
     * InvalidNodeException into the same handler. The table entry is removed only on paths that
     * reach the end of the method.
     */
    private void readRmNodeMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        String node, parent, field;
        Node n;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        parent = msgin.readUTF();
        field = msgin.readUTF();
        node = msgin.readUTF();

        squeak("Server request: remove node '" + node + "' " +
                "from '" + parent + "." + field + "'");

        try {
            n = getNode(node);
            if (parent.length() != 0) {
                EventIn ei = getEventIn(parent, field);
                EventOut eo = getEventOut(parent, field);
                if (ei instanceof EventInMFNode) {
                    boolean done = false;
                    // For a children field, the parent's removeChildren event is tried first; if
                    // the parent has no such event, the manual list rebuild below runs instead.
                    if (field.equals("children")) {
                        try {
                            EventIn eii = getEventIn(parent, "removeChildren");
                            Node[] arr = new Node[1];
                            arr[0] = n;
                            ((EventInMFNode)eii).setValue(arr);
                            done = true;
                        } catch (InvalidEventInException iii) {
                            // perform standard removal procedure
                        }
                    }
                    if (!done) {
                        // Removes the first child whose name matches and copies the others around
                        // it. For example, with [a, b, c] and node b, thisi is 1 and the result is
                        // [a, c]. An empty list is left unchanged.
                        Node[] oldNodes = ((EventOutMFNode)eo).getValue();
                        if (oldNodes.length > 0) {
                            Node[] newNodes = new Node[oldNodes.length - 1];
                            int thisi = -1;
                            for (int i = 0; i < oldNodes.length; i++) {
                                Node theNode = oldNodes[i];
                                if (getNodeName(theNode).equals(node)) {
                                    thisi = i;
                                    break;
                                }
                            }
                            // If no child matches, the error is sent without an OK and the table
                            // entry is kept.
                            if (thisi == -1) {
                                doError("Node '" + node + "' not found in " +
                                        "'" + parent + "." + field + "'.",
                                        false);
                                return;
                            }
                            for (int i = 0; i < thisi; i++) {
                                newNodes[i] = oldNodes[i];
                            }
                            for (int i = thisi + 1; i < oldNodes.length; i++) {
                                newNodes[i - 1] = oldNodes[i];
                            }
                            ((EventInMFNode)ei).setValue(newNodes);
                        }
                    }
                } else if (ei instanceof EventInSFNode) {
                    ((EventInSFNode)ei).setValue(null);
                } else {
                    doError("Attempt to remove node from '" + parent + "." +
                            field + "' which is not a SFNode/MFNode field.",
                            false);
                    writeOK(msgout);
                    sendPacket(bbuf);
                    return;
                }
            } else {
                // parent == ""
                try {
                    removeRootNode(n);
                } catch (IllegalArgumentException ill) {
                    // not really an error; but not handled in case the server
                    // detected it before us...
                }
            }
        } catch (InvalidNodeException e) {
            doError("Node '" + parent + "' not found.", false);
            writeOK(msgout);
            sendPacket(bbuf);
            return;
        } catch (InvalidEventInException ei) {
            doError("Field '" + parent + "." + field + "' not found.",
                    false);
            writeOK(msgout);
            sendPacket(bbuf);
            return;
        } catch (Exception e2) {
            doError("Can't remove node '" + node + "': " + e2, false);
            writeOK(msgout);
            sendPacket(bbuf);
            return;
        }
        eaiNodeTable.remove(node);

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * A true flag calls endUpdate and a false flag calls beginUpdate; either way an OK follows.
     */
    private void readUpdateMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        if (msgin.readBoolean()) {
            endUpdate();
        } else {
            beginUpdate();
        }

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * The node table is replaced before the load, so even a failed load leaves it empty. A failed
     * load sends an error and no OK.
     */
    private void readReloadMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        String path[];

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        path = new String[1];
        path[0] = msgin.readUTF();
        eaiNodeTable = new Hashtable();
        try {
            String[] params = new String[0];
            // Loads the single path with an empty parameter list.
            browser.loadURL(path, params);
        } catch (Exception e3) {
            doError("Can't load world '" + path[0] + "': " + e3, false);
            return;
        }

        writeOK(msgout);
        sendPacket(bbuf);
    }

    /**
     * A true flag starts watching node.field and a false flag stops it. Lookup errors are sent as
     * non-fatal errors, and an OK is sent in every case.
     */
    private void readWatchMessage(DataInputStream msgin)
        throws IOException
    {
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        String nodeName;
        String fieldName;
        boolean what;

        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        nodeName = msgin.readUTF();
        fieldName = msgin.readUTF();
        what = msgin.readBoolean();

        if (what) {
            squeak("Server request: watch " + nodeName + "." + fieldName);
        } else {
            squeak("Server request: dismiss " + nodeName + "." + fieldName);
        }

        try {
            if (what) {
                watchEvent(nodeName, fieldName);
            } else {
                dismissEvent(nodeName, fieldName);
            }
        } catch (InvalidNodeException e1) {
            doError("Node '" + nodeName + "' not found.", false);
        } catch (InvalidEventOutException e2) {
            doError("Field '" + nodeName + "." + fieldName +
                    "' not found or not readable.", false);
        }

        writeOK(msgout);
        sendPacket(bbuf);
    }

    // Event reporting...

    public void onEvent(String nodeName, String fieldName,
                        double timeStamp, EventOut value)
    {
        // Sends a report with no OK in front, since no server message is being answered. Send
        // failures are swallowed so that event delivery continues.
        ByteArrayOutputStream bbuf;
        DataOutputStream msgout;
        bbuf = new ByteArrayOutputStream();
        msgout = new DataOutputStream(bbuf);

        // skip the echo of a value the server has just set
        Object knot = recentlySet.get(nodeName + "." + fieldName);
        // After the server sets ball.translation, the flag is TRUE, so the next change event for
        // ball.translation is not reported but turns the flag to FALSE; later changes are reported
        // again.
        if (knot == null || !((Boolean)knot).booleanValue()) {
            try {
                writeReport(msgout, nodeName, fieldName, value);
                sendPacket(bbuf);
            } catch (Exception e) {
                // nothing to do at this point
            }
        } else {
            // Storing FALSE rather than removing the key keeps later changes to the field
            // reported, since only TRUE suppresses a report.
            recentlySet.put(nodeName + "." + fieldName, Boolean.FALSE);
        }
    }
}
