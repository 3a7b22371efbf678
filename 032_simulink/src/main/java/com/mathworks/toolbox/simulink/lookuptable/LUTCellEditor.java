package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 *  This class allows the LUT module to render values contained in
 *  a JTable as a MJTextField (for data) and a MJCombobox instead of text
 */
public class LUTCellEditor implements TableCellEditor {
    
    // Interface to Matlab
    private Matlab fMatlab = Simulink.getSimulinkInstance();
    
    // These are the defaults for and TableCellEditor
    protected JComponent  fEditorComponent;
    /**
     * Each constructor sets the delegate. All CellEditor calls are forwarded to it, and an action
     * from the component stops editing.
     */
    protected EditorDelegate fDelegate;
    /**
     * By default two clicks start editing. The radio button and combo box constructors lower this
     * to one.
     */
    protected int            fClickCountToStart = 2;
    
    //
    // CellEditor
    //
    // Required by the CellEditor interface. Maintains the
    // editor's CellEditorListeners and fires changeEvents when appropriate.
    protected EventListenerList     listenerList = new EventListenerList();
    /**
     * One ChangeEvent with this editor as its source is created on first use and reused for every
     * notification.
     */
    protected transient ChangeEvent changeEvent = null;
    
    /** Constructs a LUTCellEditor that uses an LUTTextField.
     *   (Unlike a CellEditor, we re-fire these events.)
     @param textField LUTTextField
     */
    public LUTCellEditor(final LUTTextField textField) {
        textField.setSelectAllOnFocus(false);
        fEditorComponent = textField;
        fDelegate = new EditorDelegate() {
            public void setValue(Object value) {
                // Null shows as "0" in this editor but as "" in the two-argument variant.
                textField.setText((value != null) ? value.toString() : "0");
                super.setValue(value);
            }
            public Object getCellEditorValue() {
                return textField.getText();
            }
            
        };
        // Pressing Enter in the field fires an action, which stops editing.
        textField.addActionListener(fDelegate);
        DocumentListener fPageSizeDocumentListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
            }
            public void removeUpdate(DocumentEvent e) {
                
            }
            public void changedUpdate(DocumentEvent e) {
            }
        };
        textField.getDocument().addDocumentListener(fPageSizeDocumentListener);
    }
    
    /** Constructs a LUTCellEditor that uses an LUTTextField.
     * (Unlike a CellEditor, we re-fire these events.)
     @param textField LUTTextField
     @param flag boolean
     */
    public LUTCellEditor(final LUTTextField textField, boolean flag) {
        textField.setSelectAllOnFocus(false);
        fEditorComponent = textField;
        // No action listener is attached here, so Enter in the field does not stop editing through
        // this editor.
        fDelegate = new EditorDelegate() {
            public void setValue(Object value) {
                textField.setText((value != null) ? value.toString() : "");
                super.setValue(value);
            }
            public Object getCellEditorValue() {
                return textField.getText();
            }
            
        };
    }
    
    
    /** Constructs a LUTCellEditor that uses an MJRadioButton.
     * (Unlike a CellEditor, we re-fire these events.)
     @param radioButton MJRadioButton
     */
    public LUTCellEditor(final MJRadioButton radioButton) {
        fEditorComponent = radioButton;
        setClickCountToStart(1);
        fDelegate = new EditorDelegate() {
            // This uses the same mapping as LUTBooleanCellRenderer, so editing starts from the
            // state that was rendered.
            public void setValue(Object value) {
                //set the state of the MJRadioButton depending on the value
                if (value == null) {
                    radioButton.setSelected(false);
                } else if (value instanceof Double) {
                    if (((Double) value).doubleValue() == 1.0) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                } else if (value instanceof double[]) {
                    double data[];
                    data = (double[]) value;
                    if (data.length != 1) {
                        radioButton.setSelected(false);
                    } else if (data[0] == 1.0) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                } else if (value instanceof String) {
                    if (((String) value).equalsIgnoreCase("true")) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                } else if (value instanceof Boolean) {
                    radioButton.setSelected(((Boolean) value).booleanValue());
                } else {
                    radioButton.setSelected(false);
                }
            }
            
            public Object getCellEditorValue() {
                // The value comes back as a Boolean, so the model holds a Boolean after editing
                // even if it held a Double or String before.
                return new Boolean(radioButton.isSelected());
            }
            
        };
        radioButton.addActionListener(fDelegate);
        radioButton.setHorizontalAlignment(JLabel.CENTER);
    }
    
    /** Constructs a LUTCellEditor that uses a MJCheckBox.
     *  (Unlike a CellEditor, we re-fire these events.)
     @param checkBox MJCheckBox
     */
    public LUTCellEditor(final MJCheckBox checkBox) {
        fEditorComponent = checkBox;
        fDelegate = new EditorDelegate() {
            public void setValue(Object value) {
                // Only Boolean true or the exact lowercase string "true" selects the box. The
                // match is case-sensitive, unlike the radio button, and a Double 1.0 stays
                // unselected.
                boolean selected = false;
                if (value instanceof Boolean) {
                    selected = ((Boolean)value).booleanValue();
                } else if (value instanceof String) {
                    selected = value.equals("true");
                }
                checkBox.setSelected(selected);
            }
            
            public Object getCellEditorValue() {
                return (checkBox.isSelected()) ? (Object)new Boolean(true) : (Object)new Boolean(false) ;
            }
        };
        // Each click fires an action, which stops editing and commits the value at once.
        checkBox.addActionListener(fDelegate);
    }
    
    /**  Constructs a LUTCellEditor that uses a MJComboBox.
     @param comboBox MJComboBox
     */
    public LUTCellEditor(final MJComboBox comboBox) {
        fEditorComponent = comboBox;
        setClickCountToStart(1);
        comboBox.putClientProperty("MJComboBox.lightweightKeyboardNavigation","Lightweight");
        fDelegate = new EditorDelegate() {
            /**  Get an item being edited
             @param value Object
             */
            public void setValue(Object value) {
                // For a non-editable combo box, a value that is not in the list leaves the current
                // selection unchanged.
                comboBox.setSelectedItem(value);
            }
            
            /** Returns the selected item from MJComboBox
             */
            public Object getCellEditorValue() {
                return comboBox.getSelectedItem();
            }
            /** Called when a mouse event is
             *  received. Mouse drag events do not select the cell.
             @param anEvent EventObject
             */
            public boolean shouldSelectCell(EventObject anEvent) {
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent)anEvent;
                    // Drag events return false, so dragging over the cell does not change the
                    // table selection.
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }
        };
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        renderer.setHorizontalAlignment(JLabel.CENTER);
        comboBox.setRenderer(renderer);
        // Choosing an item fires an action and commits the choice right away.
        comboBox.addActionListener(fDelegate);
    }
    
    //
    // Instance Methods
    //
    
    /** Returns the cell editor component.
     */
    public Component getComponent() {
        return fEditorComponent;
    }
    
    /** Sets the number of clicks needed to start editing.
     @param count number of clicks
     */
    public void setClickCountToStart(int count) {
        fClickCountToStart = count;
    }
    
    /** Returns the number of mouse clicks needed to start editing.
     */
    public int getClickCountToStart() {
        return fClickCountToStart;
    }
    
    /** Returns the value for this cell editor.
     */
    public Object getCellEditorValue() {
        return fDelegate.getCellEditorValue();
    }
    
    /** Asks the editor if it can start editing using <code>anEvent</code>.
     @param anEvent EventObject
     */
    public boolean isCellEditable(EventObject anEvent) {
        // Mouse events need at least fClickCountToStart clicks. Key events always start editing.
        return fDelegate.isCellEditable(anEvent);
    }
    
    /** Returns true from <code>isCellEditable</code> if the
     *  editor wants to  select the cell contents for editing. Override this
     *  method if you do not want the selection to set.
     @param anEvent EventObject
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        return fDelegate.shouldSelectCell(anEvent);
    }
    
    /** Tells the editor to stop receiving events for editing..
     */
    public boolean stopCellEditing() {
        // Stopping always succeeds, because no value is validated before listeners are told.
        return fDelegate.stopCellEditing();
    }
    
    /** Tells the editor to cancel editing and not accept any
     *  partially edited value.
     */
    public void cancelCellEditing() {
        fDelegate.cancelCellEditing();
    }
    
    /** Sets an initial value for the editor.
     @param tree JTree
     @param value Object
     @param isSelected boolean
     @param expanded boolean
     @param leaf boolean
     @param row int
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean isSelected,
                                                boolean expanded,
                                                boolean leaf, int row) {
        // The tree value is turned into text first, so delegates only ever see a String here.
        String stringValue = tree.convertValueToText(value, isSelected,
                                                     expanded, leaf, row, false);
        fDelegate.setValue(stringValue);
        return fEditorComponent;
    }
    
    /** Sets an initial value for the editor.
     @param table JTable
     @param value Object
     @param isSelected boolean
     @param row int
     @param column int
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
        fDelegate.setValue(value);
        return fEditorComponent;
    }
    
    
    //
    // Protected EditorDelegate class
    //
    
    /** Subclasses can override these methods or put helper methods in
     *  here if they are being called by multiple subclasses.
     */
    protected class EditorDelegate implements ActionListener, ItemListener, Serializable {
        protected Object value;
        
        /** Returns the an optional value for the entire cell editor.
         */
        public Object getCellEditorValue() {
            return value;
        }
        
        /** Sets the an optional value for the entire cell editor.
         @param value Object
         */
        public void setValue(Object value) {
            this.value = value;
        }
        
        /** Returns true unless a mouse event has fewer clicks than needed to start editing.
         @param anEvent EventObject
         */
        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                // For example, with the default of 2 a single click returns false.
                return ((MouseEvent)anEvent).getClickCount() >= fClickCountToStart;
            }
            return true;
        }
        
        /** Returns true from <code>isCellEditable</code> if the
         *  editor wants to  select the cell contents for editing. Override this
         * method if you do not want the selection to set.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }
        
        /** Called when editing is started; returns true
         @param anEvent EventObject
         */
        public boolean startCellEditing(EventObject anEvent) {
            return true;
        }
        
        /**  Returns true to indicate that the editing has stopped.
         */
        public boolean stopCellEditing() {
            // Listeners such as JTable read getCellEditorValue() on this event and remove the
            // editor.
            fireEditingStopped();
            return true;
        }
        
        /** Tells LUTCellEditor that editing is canceled.
         */
        public void cancelCellEditing() {
            fireEditingCanceled();
        }
        
        /** Stops editing when the editor component fires an action.
         @param e ActionEvent
         */
        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }
        
        /** Stops editing when an item state changes.
         @param e ItemEvent
         */
        public void itemStateChanged(ItemEvent e) {
            stopCellEditing();
        }
    } // protected class EditorDelegate
    
    
    /** Adds a CellEditorListener to the listener list.
     *  (We re-fire these events).
     @param l CellEditorListener
     */
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }
    
    
    /** Removes a CellEditorListener from the listener list.
     @param l CellEditorListener
     */
    
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }
    
    /** Notifies all listeners (TreeCellEditor/TableCellEditor) that
     * have registered interest for notification on this event type.
     * (We re-fire these events).
     */
    protected void fireEditingStopped() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // The listener array holds class/listener pairs, which is why i steps by 2 and the
            // listener sits at i+1.
            if (listeners[i]== CellEditorListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
            }
        }
    } // protected void fireEditingStopped()
    
    /** Notifies all listeners (TreeCellEditor/TableCellEditor) that
     * have registered interest for notification on this event type.
     * (We re-fire these events).
     */
    protected void fireEditingCanceled() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // Same pair layout as in fireEditingStopped: the class is at i and the listener at
            // i+1.
            if (listeners[i]== CellEditorListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
            }
        }
    } // protected void fireEditingCanceled()
}
