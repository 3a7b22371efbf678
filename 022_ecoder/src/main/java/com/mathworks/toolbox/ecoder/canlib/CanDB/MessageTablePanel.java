/*
 * A Swing panel that lists the signals of a Message in a MessageJTable, with New, Edit and Delete
 * buttons and a combo box that filters rows by multiplex value. Each table selection becomes a
 * SignalSelectionEvent for the registered listeners. A property listener stays attached to the
 * selected Signal, so a change to it refreshes the table, and a change to its "modeValue" also
 * resets the filter. The combo entries are rebuilt from the table's Multiplex Value column after a
 * signal is added or deleted, after setMessage, and after a mode value changes. While a specific
 * value is chosen the buttons stay disabled, because New and Delete use the table row as a message
 * position.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

public class MessageTablePanel extends JPanel implements ListSelectionListener {
    
    /* Constructor */
    public MessageTablePanel(MessageCompositionPanel thisParent) {
        this(new Message(), thisParent);
    }
    
    /**
     * initComponents must run first because it creates the table. setMessage comes last so the
     * model, the first-row selection and the combo entries all reflect msg.
     */
    public MessageTablePanel(Message msg, MessageCompositionPanel thisParent) {
        initComponents();
        parent = thisParent;
        
        messageJTable1.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        messageJTable1.getSelectionModel().addListSelectionListener(this); 
        messageJTable1.setAutoCreateColumnsFromModel(true);
        setMessage(msg);
    }
    
    /**
     * Turns the three buttons on or off together, without touching the stored enabled flag.
     */
    private void setEnabledInternal (boolean b) {
        if (b == false) {
            newButton.setEnabled (false);
            deleteButton.setEnabled (false);
            editButton.setEnabled (false);
        }
        else {
            newButton.setEnabled (true);
            deleteButton.setEnabled (true);
            editButton.setEnabled (true);
        }
    }
    
    /**
     * Remembers the requested state, so modeSelectorActionPerformed can restore it when "All" is
     * picked again. The buttons turn on only if the combo currently shows "All".
     */
    public void setEnabled (boolean b) {
        enabled = b;
        setEnabledInternal (b && (modeSelector.getSelectedItem () + "").equals ("All"));
    }
    
    /**
     * The row saved here is what valueChanged forces the selection back to while the table is
     * disabled.
     */
    public void setTableandModeEnabled (boolean b) {
        currSelection = messageJTable1.getSelectedRow ();
        messageJTable1.setEnabled (b);
        modeSelector.setEnabled (b);
    }
    
    public void valueChanged(ListSelectionEvent e) {
        if (messageJTable1.isEnabled() == false) {
            // While the table is disabled, any selection change is undone by reselecting
            // currSelection.
            messageJTable1.getSelectionModel().setSelectionInterval(currSelection,currSelection);
            return;
        }

        // Ignore intermediate events while the selection is still adjusting
        if (e.getValueIsAdjusting()) {
            return;
        }
        
        int rowIndex = messageJTable1.getSelectedRow ();
        messageJTable1.getSelectedRowCount ();
        Signal newSignalSelection = null;
                
        if ((rowIndex != -1) && (e.getValueIsAdjusting () == false)) { 
            MessageTableModel model = (MessageTableModel) messageJTable1.getModel ();
            
            newSignalSelection = model.getSignalAtRow (rowIndex);
            
            // Signals are compared by identity. Reselecting the same signal sends no event and
            // does not add the listener a second time.
            if (newSignalSelection != oldSignalSelection) {
                fireSignalSelected (oldSignalSelection, newSignalSelection);
                newSignalSelection.addPropertyChangeListener (signalPropChangeListener);              
            }
        } 
        else {
            // No row is selected, so listeners are told the selection is now null.
            fireSignalSelected (oldSignalSelection, null);
        }
               
        // The signal no longer selected loses the property listener and the new one is remembered.
        if ((oldSignalSelection != null) && (oldSignalSelection != newSignalSelection)) {
            oldSignalSelection.removePropertyChangeListener (signalPropChangeListener);
        }
        oldSignalSelection = newSignalSelection;
    }
    
    /* Old selection */
    private Signal oldSignalSelection = null;
    
    /* Listener on the currently selected signal */
    private PropertyChangeListener signalPropChangeListener = new PropertyChangeListener () {
        // Reports every row as updated so the edited signal's cells are redrawn, then reselects
        // the row that was selected before the event.
        public void propertyChange(PropertyChangeEvent evt) {
            int index = messageJTable1.getSelectedRow ();
            messageJTable1.tableChanged (new TableModelEvent (messageJTable1.getModel (), 0, messageJTable1.getRowCount () - 1));
            messageJTable1.setRowSelectionInterval(index,index);
            // A changed mode value can add or remove combo entries, so the filter goes back to
            // "All" before the entries are rebuilt.
            if (evt.getPropertyName().equals ("modeValue")) {
                modeSelector.setSelectedItem ("All");      
                updateModeValues();
            } 
        }
    };
    
    /* This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // A placeholder Message; every constructor replaces it through setMessage.
        message = new Message();
        jScrollPane1 = new JScrollPane();
        messageJTable1 = new MessageJTable();
        jPanel1 = new JPanel();
        newButton = new JButton();
        deleteButton = new JButton();
        jPanel3 = new JPanel();
        editButton = new JButton();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        modeSelector = new JComboBox();
        
        setLayout(new GridBagLayout());
        
        setPreferredSize(new Dimension(320, 200));
        jScrollPane1.setViewportView(messageJTable1);
        
        // The table's scroll pane sits at column 0, row 1, below the filter bar, and takes all
        // extra width and height.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints1);
        
        jPanel1.setLayout(new GridBagLayout());
        
        newButton.setText("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });
        
        // Inside jPanel1, New is at row 0, Edit at row 1 and Delete at row 2.
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.insets = new Insets(3, 4, 3, 5);
        jPanel1.add(newButton, gridBagConstraints6);
        
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets(3, 4, 3, 5);
        jPanel1.add(deleteButton, gridBagConstraints7);
        
        // A zero-size spacer with vertical weight, which lets jPanel1 absorb extra height.
        jPanel3.setPreferredSize(new Dimension(0, 0));
        jPanel3.setMinimumSize(new Dimension(0, 0));
        jPanel3.setEnabled(false);
        GridBagConstraints GridBagConstraints3 = new GridBagConstraints();
        GridBagConstraints3.weighty = 1.0;
        jPanel1.add(jPanel3, GridBagConstraints3);
        
        editButton.setText("Edit");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.insets = new Insets(3, 4, 3, 5);
        jPanel1.add(editButton, gridBagConstraints8);
        
        // The button column sits right of the table, spans two rows and is anchored to the top.
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.gridheight = 2;
        gridBagConstraints4.anchor = GridBagConstraints.NORTH;
        add(jPanel1, gridBagConstraints4);
        
        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        jLabel2.setText("List signals for multiplex value:");
        jPanel2.add(jLabel2);
        modeSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modeSelectorActionPerformed(evt);
            }
        });
        jPanel2.add(modeSelector);
        // The filter label and combo box form row 0 above the table.
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        add(jPanel2, gridBagConstraints3);
        
    }
    
    /**
     * Editing the selected signal is handed to the parent panel.
     */
    private void editButtonActionPerformed(ActionEvent evt) {
        parent.startEditing();
    }
    
    private void modeSelectorActionPerformed(ActionEvent evt) {
        // Concatenating with "" turns a null item, such as one seen while the combo is being
        // emptied, into "null". That string fails parseInt, so the table falls back to all
        // signals.
        String selected = modeSelector.getSelectedItem () + "";
        MessageTableModel model = (MessageTableModel) messageJTable1.getModel ();
        
        if (selected.equals ("All")) {  
            model.clearModeFilter();
            setEnabledInternal (enabled);
        }
        else {
            // Buttons are off in a filtered view because New and Delete treat the table row as a
            // message position.
            setEnabledInternal(false);  
            try {
                model.setModeFilter (Integer.parseInt(selected));
            }
            catch (NumberFormatException e) {
                model.clearModeFilter();
            }
        }
        messageJTable1.revalidate();
        messageJTable1.repaint();
        // Selects the first row. On an empty table setRowSelectionInterval throws, which is
        // swallowed here.
        try {
            messageJTable1.clearSelection();
            messageJTable1.setRowSelectionInterval(0,0); 
        }
        catch (Exception e) {
            //Do nothing
        }
    }
    
    private void deleteButtonActionPerformed(ActionEvent evt) {
        // The list is marked modified before checking whether a row is selected.
        setModifiedSignalList (true);
        
        int rowIndex = messageJTable1.getSelectedRow ();
        if (rowIndex != -1) {
            if (message.getSize () != 0) {
                message.removeElementAt (rowIndex);           
                // Example: with 3 signals, deleting row 2 leaves size 2, so row 1 is selected.
                // Deleting the only signal leaves size 0, so the selection is cleared and
                // listeners receive null.
                if (rowIndex >= message.getSize ()) {  // deleted last item in list, so just set selected to last item.
                    if (message.getSize () != 0) {
                        messageJTable1.setRowSelectionInterval(message.getSize () - 1, message.getSize () - 1);
                    }
                    else {  // handle what happens when there are no more elements in table
                        messageJTable1.getSelectionModel().clearSelection();
                        fireSignalSelected (oldSignalSelection, null);
                    }
                }
                else {
                    try {
                        messageJTable1.setRowSelectionInterval(rowIndex, rowIndex);
                    }
                    catch (Exception e) {
                        //Do nothing
                    }
                }
            }
        }
        updateModeValues();
    }
    
    /**
     * Handles the New button. A default Signal is inserted before the selected row, or appended
     * when no row is selected. Example: with row 1 selected, the new signal takes message position
     * 1 and the old one moves to 2. The model sees the change through its list-data listener.
     */
    private void jButton7ActionPerformed(ActionEvent evt) {
        setModifiedSignalList (true);
        int rowIndex = messageJTable1.getSelectedRow ();
        
        Signal newSignal = new Signal ();
      
        if ((rowIndex != -1) && (rowIndex < message.getSize ())) {
            message.insertElementAt (newSignal, rowIndex);
        }
        else {
            message.addElement (newSignal); 
        }      
        updateModeValues();
    }
    
    public Message getMessage () {
        return this.message;
    }
    
    /**
     * The panel's message field and the model point to the same Message, so Delete and New edit
     * exactly what the table shows.
     */
    public void setMessage (Message message) {
        this.message = message;
        ((MessageTableModel) messageJTable1.getModel ()).setMessage (message);
        try {
            messageJTable1.setRowSelectionInterval(0,0); 
        }
        catch (Exception e) {
               //Do nothing
        }
        updateModeValues();
    }
    
    /**
     * Reads the Multiplex Value text of every visible row through the table, sorts it with
     * QuickSort, and refills the combo with "All" followed by each distinct value. removeAllItems
     * and addItem can fire the combo's action listener and so re-run modeSelectorActionPerformed.
     */
    private void updateModeValues () {
        int index = ((MessageTableModel) messageJTable1.getModel ()).getColumnNumberOf ("Multiplex\nValue");
        String [] values = new String [messageJTable1.getRowCount ()];
        for (int j = 0; j < messageJTable1.getRowCount (); j++) {
            values[j] = messageJTable1.getValueAt (j, index) + "";
        }
        QuickSort qsort = new QuickSort (new StringComparator ());
        qsort.sort (values);
        modeSelector.removeAllItems();
        modeSelector.addItem ("All");
        for (int j = 0; j < messageJTable1.getRowCount (); j++) {
            try {
                // Duplicates are skipped by looking each value up in the combo model. The cast
                // relies on JComboBox() creating a DefaultComboBoxModel.
                if (((DefaultComboBoxModel) modeSelector.getModel ()).getIndexOf (values[j]) == -1) {
                    modeSelector.addItem (values[j]);
                }
            }
            catch (ArrayIndexOutOfBoundsException ex) {
            }
        }
    }
    
    /**
     * The flag is set by New and Delete. Only the setter clears it.
     */
    public boolean getModifiedSignalList() {
        return modifiedSignalList;
    }
    
    public void setModifiedSignalList(boolean modifiedSignalList) {       
        this.modifiedSignalList = modifiedSignalList;
    }
    
    // Variables declaration
    private Message message;
    private JButton deleteButton;
    private JPanel jPanel1;
    private JLabel jLabel2;
    private JButton newButton;
    private JScrollPane jScrollPane1;
    private JButton editButton;
    private JPanel jPanel3;
    private JComboBox modeSelector;
    private MessageJTable messageJTable1;
    private JPanel jPanel2;
    // End of variables declaration
    
    // listenerList: Listener to signal selections
    private EventListenerList listenerList = null;
    
    /**
     * The listener list is created on first registration, so fireSignalSelected does nothing until
     * a listener exists.
     */
    public synchronized void addSignalSelectionListener (SignalSelectionListener listener) {
        if (listenerList == null ) {
            listenerList = new EventListenerList();
        }
        listenerList.add (SignalSelectionListener.class, listener);
    }
    
    public synchronized void removeSignalSelectionListener (SignalSelectionListener listener) {
        listenerList.remove(SignalSelectionListener.class, listener);
    }
    
    protected void fireSignalSelected (Signal oldSignal, Signal newSignal) {
        if (listenerList == null) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        SignalSelectionEvent e = null;
        
        // EventListenerList stores class/listener pairs. Walking from the end calls the most
        // recently added listener first, and each listener gets its own event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SignalSelectionListener.class) {
                e = new SignalSelectionEvent (this, oldSignal, newSignal);
                ((SignalSelectionListener) listeners[i + 1]).signalSelected(e);
            }
        }
    }
    
    /* Handle modification correctly */
    private boolean modifiedSignalList = false;
    private boolean enabled;
    private MessageCompositionPanel parent;
    private int currSelection;
    
    /* Test main method */
    public static void main (String[] args) {
        // Shows the panel with an empty message in a frame for manual viewing.
        JFrame frame = new JFrame ();
        frame.getContentPane ().add (new MessageTablePanel (null));
        frame.pack ();
        frame.show ();
    }
    
 }
