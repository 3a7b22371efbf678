/*
 * Holds one CAN message: its name, its identifier and id type, its data length (8 by default), the
 * database file it came from, and an ordered Vector of Signal objects. The signals are exposed as
 * a Swing ListModel with a single ListDataListener. The setters for name, id, length, external
 * flag and file path fire property change events. clone and copyInto copy the signals through
 * Signal.clone. reload refreshes a message from its database file, and LoadMessagesFromFile reads
 * a whole file into a set ordered by id type and then id.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class Message implements Serializable, ListModel, Cloneable
{

    /**
     * Covers bits 31 to 63 of a 64-bit raw id.
     */
    public static final long XTDMASK=0xFFFFFFFF80000000L;
    public static final int STANDARD = 0;
    public static final int EXTENDED = 1;
    /**
     * Index order here is the ListModel order; toString prints a separately sorted view and leaves
     * this Vector as it is.
     */
    private Vector signals = new Vector();
    private String messageName = "Can Message";
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private int id = 0;
    private int length = 8;
    private boolean dataIsExternal = false;
    /**
     * Holds 0, which equals STANDARD, until setIdType is called.
     */
    private int idType; // Standard or Extended

    private String dbFilePath = "";

    static final long serialVersionUID = 447291667510709697L;


    /**
     * Builds a new Message and copies every field and a clone of every signal into it; the new
     * message starts with no property or list listeners of its own.
     */
    public Object clone()
    {
        Message ret = new Message();
        Message.copyInto(this, ret);
        return ret;
    }

    /**
     * The argument is the source: its state is copied into this message, and this message's
     * signals are replaced by clones of the argument's signals. reload uses it in that direction.
     */
    public void copyInto(Message target)
    {
        Message.copyInto(target, this);
    }

    private static void copyInto(Message source, Message target)
    {
        Enumeration en = source.signals.elements();

        // The target gets a new Vector holding clones. No ListDataEvent is sent for this swap;
        // only the setters below fire property change events.
        target.signals = new Vector();
        while (en.hasMoreElements())
        {
            target.signals.addElement(((Signal) en.nextElement()).clone());
        }

        target.setDataIsExternal(source.isDataIsExternal());
        target.setDbFilePath(source.getDbFilePath());
        target.setId(source.getId());
        target.setIdType(source.getIdType());
        target.setLength(source.getLength());
        target.setMessageName(source.getMessageName());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Only one list listener is kept, and adding a listener replaces the previous one. The field
     * is transient, so it is not serialized.
     */
    transient ListDataListener listDataListener;

    public void addListDataListener(ListDataListener listener)
    {
        listDataListener = listener;
    }

    public Object getElementAt(int index)
    {
        return signals.elementAt(index);
    }

    public int getSize()
    {
        return signals.size();
    }

    public void removeListDataListener(ListDataListener listener)
    {
        // Clears the single listener whatever argument is passed.
        listDataListener = null;
    }

    public void addElement(Signal signal)
    {
        signals.addElement(signal);
        // Every change reports the whole list as changed, from 0 to size-1.
        if (listDataListener != null)
            listDataListener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()-1));
    }

    public void insertElementAt(Signal signal, int index)
    {
        signals.insertElementAt(signal, index);
        if (listDataListener != null)
            listDataListener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()-1));
    }

    public void removeElementAt(int index)
    {
        signals.removeElementAt(index);
        // After the last signal is removed, the reported range is 0 to -1.
        if (listDataListener != null)
            listDataListener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()-1));
    }

    /**
     * Getter for property messageName.
     * @return Value of property messageName.
     */
    public String getMessageName()
    {
        return messageName;
    }

    /**
     * Setter for property messageName.
     * @param messageName New value of property messageName.
     */
    public void setMessageName(String messageName)
    {
        String oldMessageName = this.messageName;
        this.messageName = messageName;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null.
        propertyChangeSupport.firePropertyChange("messageName", oldMessageName, messageName);
    }

    /**
     * Getter for property id.
     * @return Value of property id.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Setter for property id.
     * @param id New value of property id.
     */
    public void setId(int id)
    {
        int oldId = this.id;
        this.id = id;
        propertyChangeSupport.firePropertyChange("id", new Integer(oldId), new Integer(id));
    }

    /**
     * Getter for property length.
     * @return Value of property length.
     */
    public int getLength()
    {
        return length;
    }

    /**
     * Setter for property length.
     * @param length New value of property length.
     */
    public void setLength(int length)
    {
        int oldLength = this.length;
        this.length = length;
        propertyChangeSupport.firePropertyChange("length", new Integer(oldLength), new Integer(length));
    }

    /**
     * Orders signals by start bit and breaks ties by name, for the sorted listing in toString.
     */
    private static class SignalStartBitComparator implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            Signal s1 = (Signal) o1;
            Signal s2 = (Signal) o2;
            int cmp = intCompare(s1.getStartBit(), s2.getStartBit());
            if (cmp != 0)
            {
                return cmp;
            }
            // Two signals with the same start bit and name compare as zero, so the TreeSet in
            // toString keeps only the first of them.
            return s1.getName().compareTo(s2.getName());
        }

        public boolean equals(Object o1, Object o2)
        {
            Signal s1 = (Signal) o1;
            Signal s2 = (Signal) o2;
            return (s1.getStartBit() == s2.getStartBit()) && (s1.getName().equals(s2.getName()));
        }
    }

    private static SignalStartBitComparator signalStartBitComparator = new SignalStartBitComparator();

    /**
     * A three-way comparison without subtraction, so large values of opposite sign cannot
     * overflow.
     */
    private static int intCompare(int i1, int i2)
    {
        if (i1 < i2)
        {
            return -1;
        }
        if (i1 > i2)
        {
            return 1;
        }
        return 0;
    }

    public String toString()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("----------------------------------------");
        pw.println("Message Name = \"" + getMessageName() + "\"");
        pw.println("ID = " + getId());
        pw.println("Length = " + getLength());
        pw.println("DbFilePath = " + getDbFilePath());
        // The TreeSet gives the printout in start-bit order without changing the signals Vector;
        // the id type is not printed.
        TreeSet orderedSignals = new TreeSet(signalStartBitComparator);
        orderedSignals.addAll(signals);
        for (Iterator it = orderedSignals.iterator(); it.hasNext();)
        {
            pw.print(it.next());
        }
        pw.flush();
        return sw.toString();
    }

    /**
     * Getter for property dataIsExternal.
     * @return Value of property dataIsExternal.
     */
    public boolean isDataIsExternal()
    {
        return dataIsExternal;
    }

    /**
     * Setter for property dataIsExternal.
     * @param dataIsExternal New value of property dataIsExternal.
     */
    public void setDataIsExternal(boolean dataIsExternal)
    {
        boolean oldDataIsExternal = this.dataIsExternal;
        this.dataIsExternal = dataIsExternal;
        propertyChangeSupport.firePropertyChange("dataIsExternal", new Boolean(oldDataIsExternal), new Boolean(dataIsExternal));
    }

    /**
     * Sets the database file path and the dataIsExternal property together.
     * @param dataIsExternal Value of boolean property dataIsExternal to be set for this message.
     * @param path Path of the database file where this message originated
     */
    public void setDataIsExternal(boolean dataIsExternal, String path)
    {
        // The path is set before the flag, so listeners of dataIsExternal already see the new
        // path.
        setDbFilePath(path);
        setDataIsExternal(dataIsExternal);
    }

    /**
     * Setter for property dbFilePath.
     * @param dbFilePath New value of property dbFilePath.
     */
    public void setDbFilePath(String dbFilePath)
    {
        // A null path is stored as the empty string.
        if (dbFilePath == null)
            dbFilePath = "";

        String oldDbFilePath = this.dbFilePath;
        this.dbFilePath = dbFilePath;
        propertyChangeSupport.firePropertyChange("dbFilePath", oldDbFilePath, dbFilePath);
    }

    /**
     * Getter for property dbFilePath.
     * @return Value of property dbFilePath.
     */
    public String getDbFilePath()
    {
        return dbFilePath == null ? "" : dbFilePath;
    }

    /**
     * Does nothing for messages not marked external. Otherwise it parses the whole database file
     * again and copies in every message with the same id and id type, so when several match the
     * last one wins. It throws IOException when none matches, and passes on the factory's
     * IOException when the file is missing or of an unsupported type.
     */
    public void reload() throws java.io.IOException
    {
        if (this.isDataIsExternal() == true)
        {
            CANdbReader reader = CANdbReaderFactory.createCANdbReader(getDbFilePath());
            Message msg = null;
            Enumeration en = reader.messages();
            boolean found = false;
            while (en.hasMoreElements())
            {
                msg = (Message) en.nextElement();
                if (msg.getId() == getId() && msg.getIdType() == getIdType())
                {
                    found = true;
                    this.copyInto(msg);
                }
            }

            if (found)
            {
                return;
            }
            else
            {
                throw new java.io.IOException("The message could not be found in the database.");
            }
        }
    }

    /**
     * Loads all messages of a database file, ordered by id type and id.
     * Messages with floating point or unknown signal datatypes are rejected.
     */
    public static TreeSet LoadMessagesFromFile(String dbPath) throws java.io.IOException
    {

        File jfileObj = new File(dbPath);
        CANdbReader reader = CANdbReaderFactory.createCANdbReader(dbPath);
        // Ordered by id type and then id. Two messages with the same id type and id compare as
        // zero, so only the first of them enters the set.
        TreeSet msgs = new TreeSet(messageComparator);
        Enumeration msgEnum = reader.messages();
        while (msgEnum.hasMoreElements())
        {
            Message m = (Message) msgEnum.nextElement();

            int size = m.getSize();
            Signal sig;
            for (int i = 0; i < size; i++)
            {
                sig = (Signal) m.getElementAt(i);
                // Data types 0 and 1 pass. Types 2 and 3 are rejected as floating point, and any
                // other value as unknown. One rejected signal aborts the whole load, and no
                // partial set is returned.
                switch (sig.getDataType())
                {
                    // integer datatypes
                    case 0:
                    case 1:
                        break;
                    // floating point datatypes
                    case 2:
                    case 3:
                        throw new IOException("Floating point signal datatypes are not supported. Please change the signal specification for message: " + m.getMessageName() + ", signal: " + sig.getName() + ".");
                    default:
                        throw new IOException("Unknown Signal datatype returned.");

                }
            }
            msgs.add(m);
        }
        return msgs;
    }

    private static MessageComparatorByID messageComparator = new MessageComparatorByID();

    /**
     * Sorts STANDARD (0) before EXTENDED (1), then by ascending id; for example, a standard 0x200
     * comes before an extended 0x100.
     */
    private static class MessageComparatorByID implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            Message m1 = (Message) o1;
            Message m2 = (Message) o2;
            if (m1.getIdType() < m2.getIdType())
            {
                return -1;
            }
            else if (m1.getIdType() > m2.getIdType())
            {
                return  1;
            }
            else
            {
                // The sign of the difference gives the order. Ids produced by the DBC reader are
                // masked to 31 bits, so they are never negative.
                return m1.getId() - m2.getId();
            }
        }

        public boolean equals(Object o1, Object o2)
        {
            Message m1 = (Message) o1;
            Message m2 = (Message) o2;
            return (m1.getIdType() == m2.getIdType() && m1.getId() == m2.getId());
        }

    }

    public int getIdType() {
        return idType;
    }

    /**
     * idType changes without a property change event, unlike the other setters.
     */
    public void setIdType(int idType) {
        this.idType = idType;
    }


}
