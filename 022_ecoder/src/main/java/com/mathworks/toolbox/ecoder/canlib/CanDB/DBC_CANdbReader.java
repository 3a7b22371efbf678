/*
 * Parses a DBC file once, in the constructor, into an ASTCANdb tree held in ast, and turns that
 * tree into Message objects on demand. messages() walks every ASTMessage through
 * processASTMessage, which maps the id, length and name, and each ASTSIGNAL child node, into a
 * Message carrying Signal objects. Every Message is tagged with this reader's file path and marked
 * as external. Each call to messages() or toString() repeats that conversion, so callers get fresh
 * Message objects that later calls do not touch.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ASTCANdb;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ASTMessage;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ASTSIGNAL;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ParseException;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.candb_pp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class used to load and parse DBC files
 */
public class DBC_CANdbReader implements CANdbReader
{

    /**
     * Path given to the constructor, stamped on every Message as its database file path so that
     * Message.reload can reopen the same file.
     */
    private String path;
    ASTCANdb ast;

                                                       /**
                                                        * Main constructor takes filename as input, and parses the DBC file
                                                        * At the end of this method the parsed database is contained in the
                                                        * ASTCANdb member.
                                                        */
    public DBC_CANdbReader(String pathArg) throws FileNotFoundException, java.io.IOException
    {
        path = pathArg;
        candb_pp parser = null;
        InputStream inStream = null;
        inStream = new FileInputStream(new File(pathArg));
        parser = new candb_pp(inStream);
        // A ParseException is rethrown as an IOException carrying its text, after the stream is
        // closed, so callers see one exception type for both unreadable and malformed files.
        try
        {
            ast = parser.CANdb();
        }
        catch (ParseException e)
        {
            inStream.close();
            throw new IOException(e.toString());
        }
        parser.ReInit(inStream);
        inStream.close();
    }

    // this method converts the ASTMessage data into a full-fledged Message object
    private Message processASTMessage(ASTMessage message)
    {
        Message msg = new Message();

        // Any bit set at or above bit 31 marks an extended id
        if ( (message.id & (Message.XTDMASK)) == 0 ) {
            msg.setIdType(Message.STANDARD);
        } else {
            msg.setIdType(Message.EXTENDED);
        }
        // Clearing bit 31 leaves the plain identifier: a raw id of 0x80000123 is marked EXTENDED
        // above and stored as 0x123, while 0x123 is marked STANDARD and stored unchanged.
        msg.setId((int)(message.id & 0x7FFFFFFF));
        msg.setLength(message.dlc);
	msg.setMessageName(message.name);
        msg.setDbFilePath(path);
        // Marking the message as loaded from a database is what lets Message.reload look it up
        // again by id and id type.
        msg.setDataIsExternal(true);
        // NodeIterator walks the children of the message node; the cast below assumes every child
        // is an ASTSIGNAL.
        java.util.Iterator iter = new candb_pp.NodeIterator(message);
        ASTSIGNAL signal;
        while (iter.hasNext())
        {
            signal = (ASTSIGNAL) iter.next();

            Signal signalObj = new Signal();
            signalObj.setName(signal.name);
            try
            {
                signalObj.setStartBit(signal.startBit);
            }
            catch (java.beans.PropertyVetoException pve)
            {
                // setStartBit can veto a value; the veto is rethrown unchecked because this method
                // declares no exceptions, so it escapes through messages().
                throw new RuntimeException(pve.toString());
            }
            signalObj.setLength(signal.bitLength);
            signalObj.setSignalType(signal.multiplexType);
            signalObj.setModeValue(signal.multiplexValue);
            // The byte layout flag is inverted: a parsed value of 0 is stored as 1, and any other
            // value is stored as 0.
            signalObj.setByteLayout(signal.byteLayout == 0 ? 1 : 0);
            signalObj.setFactor(signal.factor);
            signalObj.setOffset(signal.offset);
            signalObj.setPhysicalUnit(signal.units);
            signalObj.setDataType(signal.dataType);
            msg.addElement(signalObj);
        }
        return msg;
    }

    // this method extracts all Message objects from the ASTCANdb
    private Vector readAllMessages()
    {
        java.util.Enumeration messageEnumeration = ast.getMessages();
        ASTMessage message = null;
        Vector msgVector = new Vector();
        while (messageEnumeration.hasMoreElements())
        {

            message = (ASTMessage) messageEnumeration.nextElement();
            // Messages keep the order in which the AST enumerates them.
            msgVector.add(processASTMessage(message));
        }
        return msgVector;
    }

    public Enumeration messages()
    {
        // The Enumeration runs over a new Vector built by this call.
        return readAllMessages().elements();
    }

    public String toString()
    {
        java.io.StringWriter sw = new java.io.StringWriter();
        java.io.PrintWriter pw = new java.io.PrintWriter(sw);
        pw.println("-- Messages in file " + path);
        Message msg;
        // Goes through messages(), so printing converts the whole AST again.
        Enumeration enumer = messages();
        while (enumer.hasMoreElements())
        {
            msg = (Message) enumer.nextElement();
            pw.println(msg);
        }
        pw.flush();
        return sw.toString();
    }

    /**
     * Command-line check: parses the DBC file named by the first argument and prints every message
     * with its signals.
     */
    public static void main(String args[]) throws Exception
    {
        // For testing
        String path = args[0];
        DBC_CANdbReader dbc = new DBC_CANdbReader(path);
        System.out.println(dbc);
    }
}
