/*
 * Builds a dialog body with three areas: the message fields and a database loader at the top, the
 * signal table in the middle, and a signal editor at the bottom. showMessage copies a Message into
 * the fields and the table, and ApplyPressed writes the fields back. The table reports selections
 * through signalSelected, and startEditing loads the chosen signal into the editor. acceptEdit
 * writes the editor's values into that same signal object. While the editor is open,
 * setEditorEnabled turns off the table and the owning mask, so each edit ends with Accept or
 * Discard before anything else can change.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.DoubleTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerOrHexTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Body of the FrameBuilderMask: the message's name, identifier, identifier type and length, the
 * table of its signals, and an editor for the signal chosen with Edit. A message can also be taken
 * from a CAN database file. Edits to the message fields reach the message on ApplyPressed; signal
 * edits reach the signal when the editor's Accept is pressed.
 */
public class MessageCompositionPanel extends JPanel implements SignalSelectionListener
{
    /**
     * The index order is relied on: ApplyPressed and showMessage treat index 1 as Message.EXTENDED
     * and every other index as standard.
     */
    private static final String[] ID_TYPES = { "Standard (11-bit)", "Extended (29-bit)" };
    /**
     * Each combo box index is the stored code itself: the signal type is 0..2, the data type 0..3
     * and the byte layout 0 (little endian) or 1 (big endian).
     */
    private static final String[] SIGNAL_TYPES = { "Standard", "Multiplexor", "Multiplexed" };
    private static final String[] DATA_TYPES = { "Signed", "Unsigned", "Float", "Double" };
    private static final String[] BYTE_LAYOUTS = { "Little endian", "Big endian" };

    /**
     * This is the working message: getMessage returns it, and showMessage replaces it.
     */
    private Message message;
    /**
     * May be null; when set, it is disabled for as long as the signal editor is open.
     */
    private FrameBuilderMask mask;
    /**
     * The folder the file chooser opens in; null leaves the chooser at its default folder.
     */
    private String pwd;
    /**
     * The last signal the table reported, or null when nothing is selected.
     */
    private Signal selectedSignal;
    /**
     * Non-null only between startEditing and Accept or Discard.
     */
    private Signal editedSignal;

    private JTextField nameField = new JTextField(20);
    private IntegerOrHexTextField idField = new IntegerOrHexTextField();
    private JComboBox idTypeBox = new JComboBox(ID_TYPES);
    private IntegerTextField lengthField = new IntegerTextField(8);
    private JLabel databaseLabel = new JLabel();
    private MessageTablePanel tablePanel;

    private JTextField signalName = new JTextField(10);
    /**
     * Shows the start bit in the numbering of the signal's own byte layout, not in the stored
     * numbering.
     */
    private IntegerTextField startBit = new IntegerTextField(0);
    private IntegerTextField signalLength = new IntegerTextField(8);
    private JComboBox signalType = new JComboBox(SIGNAL_TYPES);
    private IntegerTextField modeValue = new IntegerTextField(0);
    private JComboBox dataType = new JComboBox(DATA_TYPES);
    private JComboBox byteLayout = new JComboBox(BYTE_LAYOUTS);
    private DoubleTextField factor = new DoubleTextField(1.0);
    private DoubleTextField offset = new DoubleTextField(0.0);
    private JTextField units = new JTextField(6);
    private JButton acceptButton = new JButton("Accept");
    private JButton discardButton = new JButton("Discard");
    private JPanel editor = new JPanel(new GridBagLayout());

    public MessageCompositionPanel(Message m, FrameBuilderMask mask, String pwd,
                                   String libraryBlockName, String comment)
    {
        this.mask = mask;
        this.pwd = pwd;
        setLayout(new BorderLayout());

        JPanel top = new JPanel(new BorderLayout());
        JTextArea description = new JTextArea(comment == null ? "" : comment);
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setOpaque(false);
        top.setBorder(BorderFactory.createTitledBorder(libraryBlockName == null ? "" : libraryBlockName));
        top.add(description, BorderLayout.NORTH);

        // Two label/field pairs per row: the pair in col 0 takes grid x 0..1 and the pair in col 1
        // takes x 2..3.
        JPanel fields = new JPanel(new GridBagLayout());
        addField(fields, 0, 0, "Name :", nameField);
        addField(fields, 0, 1, "Identifier type :", idTypeBox);
        addField(fields, 1, 0, "Identifier (hex) :", idField);
        addField(fields, 1, 1, "Length (bytes) :", lengthField);
        JButton loadButton = new JButton("Load from CAN database...");
        loadButton.addActionListener(e -> loadFromDatabase());
        JPanel dbRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dbRow.add(loadButton);
        dbRow.add(databaseLabel);
        top.add(fields, BorderLayout.CENTER);
        top.add(dbRow, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);

        // The table is given this panel and reports its selection changes back to it through
        // signalSelected.
        tablePanel = new MessageTablePanel(this);
        tablePanel.addSignalSelectionListener(this);
        add(tablePanel, BorderLayout.CENTER);

        editor.setBorder(BorderFactory.createTitledBorder("Signal"));
        addField(editor, 0, 0, "Name :", signalName);
        addField(editor, 0, 1, "Start bit :", startBit);
        addField(editor, 0, 2, "Length (bits) :", signalLength);
        addField(editor, 1, 0, "Multiplex type :", signalType);
        addField(editor, 1, 1, "Multiplex value :", modeValue);
        addField(editor, 1, 2, "Data type :", dataType);
        addField(editor, 2, 0, "Byte order :", byteLayout);
        addField(editor, 2, 1, "Factor :", factor);
        addField(editor, 2, 2, "Offset :", offset);
        addField(editor, 0, 3, "Units :", units);
        JPanel editButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        editButtons.add(acceptButton);
        editButtons.add(discardButton);
        // The buttons go to the right of the Units pair (x 0..1) and span x 2..5, the width of the
        // other two pairs, anchored to the east.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 3;
        c.gridwidth = 4;
        // Setting the minimum size to the preferred size stops GridBagLayout from shrinking these
        // fields to almost nothing when the panel is short of width.
        for (JTextField f : new JTextField[] { signalName, startBit, signalLength, modeValue, factor, offset, units }) {
            f.setColumns(f == signalName ? 10 : 6);
            f.setMinimumSize(f.getPreferredSize());
        }
        c.anchor = GridBagConstraints.EAST;
        editor.add(editButtons, c);
        acceptButton.addActionListener(e -> acceptEdit());
        discardButton.addActionListener(e -> stopEditing());
        add(editor, BorderLayout.SOUTH);

        // This must come before setEditorEnabled, which reads message.isDataIsExternal(). The
        // constructor shows m itself, while setMessage shows a copy.
        showMessage(m);
        setEditorEnabled(false);
    }

    /**
     * Places a label at grid x 2*col and its field at 2*col+1; for example, col 2 puts the label
     * at x 4 and the field at x 5. Only the field stretches to fill spare width.
     */
    private static void addField(JPanel panel, int col, int row, String label, Component field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2 * col;
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 6, 2, 3);
        panel.add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 2 * col + 1;
        c.gridy = row;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(2, 0, 2, 3);
        panel.add(field, c);
    }

    /**
     * Shows a copy of m, so the caller's message changes only through getMessage. A message that
     * came from a database file is read again from that file first.
     */
    public void setMessage(Message m) throws IOException
    {
        Message copy = (Message) m.clone();
        // If the reload throws, showMessage is never reached, so the panel keeps the message it
        // already shows.
        copy.reload();
        showMessage(copy);
    }

    private void showMessage(Message m)
    {
        // The fields are overwritten from m, so any field edits not yet written by ApplyPressed
        // are lost.
        message = m;
        nameField.setText(m.getMessageName());
        idTypeBox.setSelectedIndex(m.getIdType() == Message.EXTENDED ? 1 : 0);
        // setIntValue declares PropertyVetoException, which must be caught even though no listener
        // is attached.
        try {
            idField.setIntValue(m.getId());
            // Called after setIntValue so the identifier is displayed in hex.
            idField.convertToHex();
            lengthField.setIntValue(m.getLength());
        } catch (PropertyVetoException e) {
            // No listener vetoes these fields.
        }
        databaseLabel.setText(m.isDataIsExternal() ? "Database : " + m.getDbFilePath() : "");
        tablePanel.setMessage(m);
        // The table is enabled only for a message that does not come from a database file.
        tablePanel.setEnabled(!m.isDataIsExternal());
    }

    public Message getMessage()
    {
        // Field edits are only in this message after ApplyPressed has run.
        return message;
    }

    /** Writes the message fields into the message. */
    public void ApplyPressed()
    {
        // The field values are written without further checks.
        message.setMessageName(nameField.getText());
        message.setIdType(idTypeBox.getSelectedIndex() == 1 ? Message.EXTENDED : Message.STANDARD);
        message.setId(idField.getIntValue());
        message.setLength(lengthField.getIntValue());
    }

    public void signalSelected(SignalSelectionEvent e)
    {
        // When nothing is selected this is null, and startEditing then does nothing.
        selectedSignal = e.getNewSignal();
    }

    /**
     * Opens the selected signal in the editor. Until it is accepted or discarded, the table, its
     * buttons and the dialog's OK, Cancel and Apply are disabled.
     */
    public void startEditing()
    {
        if (selectedSignal == null)
            return;
        // This is the signal object held by the message, not a copy, so acceptEdit changes the
        // message's own signal.
        editedSignal = selectedSignal;
        Signal s = editedSignal;
        signalName.setText(s.getName());
        // A big-endian start bit is shown translated through the message's applied length, not the
        // length field. For example, a stored 59 in an 8-byte message is shown as 3.
        int bit = s.getByteLayout() == 1 ? Signal.translateBit(s.getStartBit(), message.getLength()) : s.getStartBit();
        try {
            startBit.setIntValue(bit);
            signalLength.setIntValue(s.getLength());
            modeValue.setIntValue(s.getModeValue());
            factor.setDoubleValue(s.getFactor());
            offset.setDoubleValue(s.getOffset());
        } catch (PropertyVetoException e) {
            // No listener vetoes these fields.
        }
        // The codes are clamped into the combo box's index range, since the box would refuse an
        // index outside it. For example, type 5 shows as 2 and -1 shows as 0.
        signalType.setSelectedIndex(Math.max(0, Math.min(2, s.getSignalType())));
        dataType.setSelectedIndex(Math.max(0, Math.min(3, s.getDataType())));
        // Any layout other than 1 is shown as little endian.
        byteLayout.setSelectedIndex(s.getByteLayout() == 1 ? 1 : 0);
        units.setText(s.getPhysicalUnit());
        setEditorEnabled(true);
    }

    private void acceptEdit()
    {
        Signal s = editedSignal;
        int layout = byteLayout.getSelectedIndex();
        // translateBit is its own inverse, so a big-endian display value of 3 in an 8-byte message
        // is stored as 59. In a 4-byte message, a display value of 40 gives (3-5)*8+0 = -16, which
        // setStartBit refuses.
        int bit = layout == 1 ? Signal.translateBit(startBit.getIntValue(), message.getLength()) : startBit.getIntValue();
        try {
            // The start bit is set first so that a veto returns before any other property changes,
            // leaving the signal untouched and the editor open.
            s.setStartBit(bit);
        } catch (PropertyVetoException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Signal", JOptionPane.ERROR_MESSAGE);
            return;
        }
        s.setName(signalName.getText());
        s.setLength(signalLength.getIntValue());
        s.setSignalType(signalType.getSelectedIndex());
        s.setModeValue(modeValue.getIntValue());
        s.setDataType(dataType.getSelectedIndex());
        s.setByteLayout(layout);
        s.setFactor(factor.getDoubleValue());
        s.setOffset(offset.getDoubleValue());
        s.setPhysicalUnit(units.getText());
        // Records that the signal list has changed.
        tablePanel.setModifiedSignalList(true);
        stopEditing();
    }

    private void stopEditing()
    {
        // Discard needs nothing else, because the signal is written only in acceptEdit.
        editedSignal = null;
        setEditorEnabled(false);
    }

    private void setEditorEnabled(boolean editing)
    {
        // The Accept and Discard buttons sit inside a nested panel. Disabling a Swing container
        // does not disable its children, so the fields and buttons are also listed one by one
        // below.
        for (Component c : editor.getComponents())
            c.setEnabled(editing);
        for (Component c : new Component[] { signalName, startBit, signalLength, signalType, modeValue,
                                             dataType, byteLayout, factor, offset, units,
                                             acceptButton, discardButton })
            c.setEnabled(editing);
        // While editing, the table and its mode controls are off. Afterwards the table's own
        // enabled state also depends on whether the data is external.
        tablePanel.setTableandModeEnabled(!editing);
        tablePanel.setEnabled(!editing && !message.isDataIsExternal());
        if (mask != null)
            mask.setEnabled(!editing);
    }

    /**
     * Lets the user pick a .dbc or .dbf file, starting in the working directory, and one of its
     * messages, which then replaces the message shown.
     */
    private void loadFromDatabase()
    {
        // A null pwd passes a null File, which leaves the chooser at its default folder.
        JFileChooser chooser = new JFileChooser(pwd == null ? null : new File(pwd));
        chooser.setFileFilter(new FileNameExtensionFilter("CAN database (*.dbc, *.dbf)", "dbc", "dbf"));
        // Cancelling or closing the chooser changes nothing.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            // The choices are listed in the set's iteration order.
            TreeSet msgs = Message.LoadMessagesFromFile(chooser.getSelectedFile().getPath());
            // An empty file is reported through the same error dialog as a failed read.
            if (msgs.isEmpty())
                throw new IOException("The database holds no messages.");
            Message[] choices = (Message[]) msgs.toArray(new Message[0]);
            String[] names = new String[choices.length];
            for (int i = 0; i < choices.length; i++)
                names[i] = choices[i].getMessageName() + " (0x" + Integer.toHexString(choices[i].getId()).toUpperCase() + ")";
            // Returns null when the user cancels, and then no label matches in the loop below.
            Object pick = JOptionPane.showInputDialog(this, "Message :", "Load from CAN database",
                                                      JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
            // If two messages share a label (same name and identifier, different identifier type),
            // both match and the later one stays shown.
            for (int i = 0; i < names.length; i++)
                if (names[i].equals(pick)) {
                    // Closing the editor first re-enables the mask and drops the old message's
                    // signal. showMessage then sets the table's enabled state for the new message.
                    stopEditing();
                    showMessage(choices[i]);
                }
        } catch (IOException e) {
            // On failure the shown message is left as it was.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Load from CAN database", JOptionPane.ERROR_MESSAGE);
        }
    }
}
