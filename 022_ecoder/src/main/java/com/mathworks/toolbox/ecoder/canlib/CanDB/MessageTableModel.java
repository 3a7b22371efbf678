/*
 * Shows the signals of a Message as a read-only table of 11 columns, one row per Signal. The rows
 * live in a separate list that is rebuilt from the message either in full or with only the
 * multiplexed signals that carry one chosen mode value. setMessage swaps the source message,
 * reloads the rows, fires a "message" property change and moves the list-data listener from the
 * old message to the new one. After that, the listener rebuilds the rows on every change to the
 * message and fires the matching table event. getSignalAtRow maps a row back to its Signal object.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

public class MessageTableModel extends AbstractTableModel {

    /**
     * The embedded newlines are part of each header string, so getColumnNumberOf must be given the
     * exact text with the newline, as in "Multiplex\nValue".
     */
    private static final String [] Headers = {"Port #", "Name", "Start\nBit", "Length", "Multiplex\nType",
                                        "Multiplex\nValue", "Data\nType", "Byte\nOrder", "Factor", "Offset", "Units"};
    
    /**
     * Index-aligned with Headers. Both arrays must keep the same order as the cases in getValueAt.
     */
    private static final Class [] Classes = {Integer.class, String.class, Integer.class, Integer.class, String.class, Integer.class,
                                        String.class, String.class, Double.class, Double.class, String.class};
    /** 
     * Holds value of property signals. 
     */
    private Vector signals = new Vector();
    
    /** 
     * Holds value of property message. 
     */
    private Message message;
    
    /**
     * The mode value the filter keeps. It is only read while useFilter is true, and
     * messageListener reapplies it after each change to the message.
     */
    private int modeValueFilter;
    private boolean useFilter = false;
    
    /* Constructors */
    public MessageTableModel () {
        setMessage(new Message());
    }
    
    public MessageTableModel (Message message) {
        setMessage(message);
    }

   /**
    * Rebuilds the rows from scratch and fires no table event itself. Example: the message holds
    * signals of type 2 with mode values 3, 5 and 3, plus one signal of type 0. setModeFilter(3)
    * keeps the first and third signals only, because a type 0 or type 1 signal never passes the
    * filter.
    */
   public void setModeFilter(int mode) {
        modeValueFilter = mode;
        useFilter = true;
        signals = new Vector();
        for (int j = 0; j < message.getSize (); j++) {
            Signal x = (Signal) message.getElementAt (j);
            // signal type 2 is multiplexed data
            if ((x.getModeValue () == mode) && (x.getSignalType() == 2)) {
                signals.addElement (x);
            }
        }
   }
   
   /**
    * The row is an index into the current, possibly filtered, list and not a position in the
    * message. Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside that list.
    */
   public Signal getSignalAtRow (int row) {
        return (Signal) signals.elementAt (row);
   }
    
    public void clearModeFilter () {
        useFilter = false;
        loadAllSignals();
    }
    
    /**
     * Builds a new Vector instead of clearing the old one, so the whole row list is replaced in
     * one assignment.
     */
    private void loadAllSignals () {
        signals = new Vector();
        for (int j = 0; j < message.getSize (); j++) {
            signals.addElement ((Signal) message.getElementAt (j));
        }
    }
    
    /* Overriden methods */
    public int getColumnCount () {
        return Headers.length;
    }
    
    public String getColumnName  (int columnIndex) {
        // Any index at or past the column count yields an empty name.
        if (columnIndex < getColumnCount()) return Headers[columnIndex];
        else return "";
    }
    
    /**
     * Needs an exact match, newline included. Returns -1 when no header matches.
     */
    public int getColumnNumberOf (String name) {
        for (int j = 0; j < Headers.length; j++) {
            if (Headers[j].equals (name)) return j;
        }
        return -1;
    }
    
    public int getRowCount () {
        if (message != null) 
            return signals.size();
        else 
            return 0;
    }
    
    public Object getValueAt (int rowIndex, int columnIndex) {
        Signal sig = (Signal) signals.elementAt (rowIndex);
        switch (columnIndex) {
            // The port number is 1-based and comes from the row position, so rows are renumbered
            // whenever the filter changes.
            case 0:  return new Integer (rowIndex + 1); 
            case 1:  return sig.getName ();
            case 2: {
                int value = sig.getStartBit ();
                // byte layout 1 is big endian
                if (sig.getByteLayout () == 1) {
                    // Big-endian start bits are shown after translation with Signal.translateBit,
                    // which also uses the message length. Little-endian bits are shown unchanged.
                    value = Signal.translateBit (value, message.getLength());
                }
                return new Integer (value);
            }
            case 3:  return new Integer (sig.getLength ());
            // Signal type codes 0, 1 and 2 are shown as STD, MXR and MXD. Any other code falls
            // through to the mode value as an Integer.
            case 4:  switch (sig.getSignalType ()) {
                        case 0: return "STD";
                        case 1: return "MXR";
                        case 2: return "MXD";
                     } return new Integer (sig.getModeValue ());
            case 5:  return new Integer (sig.getModeValue ());
            // Data type codes 0 to 3 are shown as S, U, F and D.
            case 6:  switch (sig.getDataType ()) {
                        case 0: return "S";
                        case 1: return "U";
                        case 2: return "F";
                        case 3: return "D";
                    } return "Unknown";
            case 7:  switch (sig.getByteLayout ()) {
                            case 0: return "LE";
                            case 1: return "BE";
                     } return "Unknown";
            case 8:  return new Double (sig.getFactor());
            case 9:  return new Double (sig.getOffset());
            case 10: return sig.getPhysicalUnit ();
        }
        // Reached only for a column index past 10.
        return null;
    }
    
    public Class getColumnClass (int columnIndex) {
        if (columnIndex < Classes.length) return Classes[columnIndex];
        else return Object.class;
    }
    
    /**
     * Every cell is read-only; changes go through the Signal objects themselves.
     */
    public boolean isCellEditable (int rowIndex, int columnIndex) {
        return false;
    }
    
    /** 
     * Utility field used by bound properties. 
     */
    private PropertyChangeSupport propertyChangeSupport =  new PropertyChangeSupport (this);

    /** 
     * Adds a PropertyChangeListener to the listener list. 
     * @param listener The listener to add. 
     */
    public void addPropertyChangeListener (PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener (listener);
    }

    /** 
     * Removes a PropertyChangeListener from the listener list. 
     * @param listener The listener to remove. 
     */
    public void removePropertyChangeListener (PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener (listener);
    }

    /** 
     * Getter for property message. 
     * @return Value of property message. 
     */
    public Message getMessage () {
        return this.message;
    }

    /** 
     * Setter for property message. 
     * @param message New value of property message. 
     */
    public void setMessage (Message message) {
        // The old message is captured first, so the event carries both values and its listener can
        // be detached afterwards.
        Message oldMessage = this.message;
        this.message = message;
        loadAllSignals();
       
        // PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
        propertyChangeSupport.firePropertyChange ("message", oldMessage, message);
        message.addListDataListener (messageListener); 
        if (oldMessage != null) oldMessage.removeListDataListener (messageListener);
    }
    
    /**
     * Each change rebuilds the whole row list with the current filter. Unfiltered, the event's
     * index range is passed through unchanged; filtered, message positions are no row indices, so
     * the whole table is reported changed.
     */
    private ListDataListener messageListener = new ListDataListener() {        
        // The row list is rebuilt first so the table reads the new rows when the event arrives.
        // Unfiltered, an event for message positions 2..4 becomes an update of rows 2..4.
        public void contentsChanged(ListDataEvent e) {
            if (useFilter) setModeFilter(modeValueFilter);
            else clearModeFilter();  
            if (useFilter) fireTableDataChanged(); else fireTableRowsUpdated(e.getIndex0 (), e.getIndex1 ());
        }
        
        // Works the same way as contentsChanged, but reports rows as inserted when no filter is
        // active.
        public void intervalAdded(ListDataEvent e) {
            if (useFilter) setModeFilter(modeValueFilter);
            else clearModeFilter();
            if (useFilter) fireTableDataChanged(); else fireTableRowsInserted(e.getIndex0 (), e.getIndex1 ());
        }
        
        // Works the same way as contentsChanged, but reports rows as deleted when no filter is
        // active.
        public void intervalRemoved(ListDataEvent e) {
            if (useFilter) setModeFilter(modeValueFilter);
            else clearModeFilter();
            if (useFilter) fireTableDataChanged(); else fireTableRowsDeleted(e.getIndex0 (), e.getIndex1 ());
        }
    }; 
}
