package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * The JTextField only serves the superclass constructor. Editing happens in a line-wrapping text
 * area inside a scroll pane, and the value is read from that text area.
 */
class TruthTableCellEditor extends DefaultCellEditor {

    private JTextArea textArea;
    private PopupListenerEdit listener;
    /**
     * Scroll pane whose viewport holds the text area
     */
    private JScrollPane scrollPane;

    public TruthTableCellEditor() {

        super( new JTextField() );

        // Once added to the viewport, the area takes focus and puts the caret at the end of the
        // text, so typing continues after the existing text.
        textArea = new JTextArea(){
            public void addNotify(){
                super.addNotify();
                requestFocusInWindow();
                setCaretPosition( getText().length() );
            }
        };
        listener = new PopupListenerEdit();
        textArea.addMouseListener( listener );
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));       
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        Border border = BorderFactory.createLineBorder(Color.black, 2);
        textArea.setBorder(border);
        
        //for scroll pane
        scrollPane = new JScrollPane();
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Inside the viewport, long text can scroll within the cell.
        scrollPane.getViewport().add(textArea);
    }

    /**
     * Loads the cell's value into the line wrapping text area and returns
     * the scroll pane that holds it
     */
    public Component getTableCellEditorComponent(JTable table, Object value, 
            boolean isSelected, int row, int column) 
    {
        listener.setTable(table);
        textArea.setText( (String) value );

        // The scroll pane is returned, not the text area itself.
        return scrollPane;
    }

    /**
     * Extracts the text value from the cell editor
     */
    public Object getCellEditorValue() {
        // This override is required, because otherwise the superclass would read the JTextField.
        return textArea.getText();
    }

    /**
     * Sets the text in the cell's editor
     * @param value - the new text value
     */
    public void setCellEditorValue(Object value) {
        textArea.setText( (String) value );
    }

    public void setKeyHandler(TruthTableCellKeyHandler handler) {
        textArea.addKeyListener(handler);
    }    

    public void unsetKeyHandler(TruthTableCellKeyHandler handler) {
        textArea.removeKeyListener(handler);
    }

}
