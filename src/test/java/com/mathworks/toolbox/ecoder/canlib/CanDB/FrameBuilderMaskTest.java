/*
 * Drives the signal editor's Swing classes directly: FrameBuilderMask, MessageTableModel and
 * MessageTablePanel are each built over a Message. Components are found by walking the container
 * tree for a class and a button or field text. Work that touches components runs inside
 * SwingUtilities.invokeAndWait so it happens on the event thread. Results leave through
 * one-element arrays and are checked after the call returns. The tests cover that OK hands back an
 * edited copy, that the mode filter hides other mode values and reports table rows, and that
 * selection, Edit/Accept and enabling keep their state.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.Test;

public class FrameBuilderMaskTest {

    /**
     * Collects every descendant of c depth-first, each parent before its children, into found and
     * returns that same list.
     */
    private static List<Component> all(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            found.add(child);
            if (child instanceof Container)
                all((Container) child, found);
        }
        return found;
    }

    /**
     * Returns the first component in that order that is an instance of type and shows exactly
     * text. Any match that is not an AbstractButton is cast to JTextField, so type must be a
     * button or text field class. No match fails the test with an AssertionError.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : all(c, new ArrayList<>())) {
            if (type.isInstance(child)) {
                String t = child instanceof AbstractButton ? ((AbstractButton) child).getText()
                                                           : ((JTextField) child).getText();
                if (text.equals(t))
                    return type.cast(child);
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void okGivesEditedMessageWithItsSignals() throws Exception {
        Message message = new Message();
        message.setMessageName("EngineData");
        message.setId(0x100);
        Signal speed = new Signal();
        speed.setName("EngineSpeed");
        speed.setLength(16);
        message.addElement(speed);
        Signal temp = new Signal();
        temp.setName("CoolantTemp");
        temp.setStartBit(16);
        message.addElement(temp);

        List<String> commands = new ArrayList<>();
        // A one-element array lets the lambda hand the dialog's message out of the event thread.
        Message[] result = new Message[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                FrameBuilderMask mask = new FrameBuilderMask(new JFrame(), false, message, ".", "CAN Message Packing", "");
                // The listener records the command and reads the message before closing the
                // dialog, so the result is taken while the mask still holds it.
                mask.addActionListener(e -> {
                    commands.add(e.getActionCommand());
                    result[0] = mask.getMessage();
                    mask.mCloseDialog();
                });
                mask.setVisible(true);
                find(mask, JTextField.class, "EngineData").setText("Engine2");
                find(mask, AbstractButton.class, "OK").doClick();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(List.of(FrameBuilderMask.OK_ACTION), commands);
        // getMessage gives a new Message. The rename reaches the copy while the original still
        // reads EngineData, and both signals, including start bit 16, come along.
        assertNotSame(message, result[0]);
        assertEquals("Engine2", result[0].getMessageName());
        assertEquals(0x100, result[0].getId());
        assertEquals(2, result[0].getSize());
        assertEquals("CoolantTemp", ((Signal) result[0].getElementAt(1)).getName());
        assertEquals(16, ((Signal) result[0].getElementAt(1)).getStartBit());
        assertEquals("EngineData", message.getMessageName());
    }

    @Test
    public void multiplexFilterShowsOnlySignalsOfThatModeValue() {
        Message message = new Message();
        // S0 gets signal type 1 and mode 0; S1 and S2 get type 2 with modes 1 and 2. The filter
        // for mode 2 therefore keeps only S2.
        for (int i = 0; i < 3; i++) {
            Signal s = new Signal();
            s.setName("S" + i);
            s.setSignalType(i == 0 ? 1 : 2);
            s.setModeValue(i);
            message.addElement(s);
        }
        MessageTableModel model = new MessageTableModel(message);
        model.setModeFilter(2);
        assertEquals(1, model.getRowCount());
        // Column 1 holds the name, and column 4 shows MXD for a type 2 signal.
        assertEquals("S2", model.getValueAt(0, 1));
        assertEquals("MXD", model.getValueAt(0, 4));
        // A signal added later is filtered the same way.
        Signal added = new Signal();
        added.setSignalType(2);
        added.setModeValue(2);
        List<TableModelEvent> events = new ArrayList<>();
        model.addTableModelListener(events::add);
        // The new signal sits at message index 3 but is row 1 of the filtered table, so an event
        // naming index 3 would lie past getRowCount. Integer.MAX_VALUE is the whole-table marker
        // of TableModelEvent.
        message.addElement(added);
        assertEquals(2, model.getRowCount());
        // The table hears of its own rows, not of message positions.
        int last = events.get(0).getLastRow();
        assertTrue(last == Integer.MAX_VALUE || last < model.getRowCount());
        // Without the filter every signal shows again: the three built above plus the added one.
        model.clearModeFilter();
        assertEquals(4, model.getRowCount());
    }

    @Test
    public void selectingAnotherSignalReportsThePreviousOneAndStopsWatchingIt() throws Exception {
        Message message = new Message();
        for (int i = 0; i < 2; i++)
            message.addElement(new Signal());
        List<SignalSelectionEvent> events = new ArrayList<>();
        JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            MessageTablePanel panel = new MessageTablePanel(message, null);
            panel.addSignalSelectionListener(events::add);
            for (Component c : all(panel, new ArrayList<>()))
                if (c instanceof JTable)
                    table[0] = (JTable) c;
            // The single event reports element 0 as the old signal, so row 0 was selected before
            // this call.
            table[0].setRowSelectionInterval(1, 1);
            // The signal no longer selected is edited elsewhere: the selection stays put.
            ((Signal) message.getElementAt(0)).setModeValue(3);
        });
        // Only the selection change is heard: the edit to signal 0 adds no event and leaves row 1
        // selected.
        assertEquals(1, events.size());
        assertSame(message.getElementAt(0), events.get(0).getOldSignal());
        assertSame(message.getElementAt(1), events.get(0).getNewSignal());
        assertEquals(1, table[0].getSelectedRow());
    }

    @Test
    public void acceptingAFloatSignalKeepsItsDataType() throws Exception {
        Message message = new Message();
        Signal level = new Signal();
        // Data type 2, which the test name calls float, must survive an Edit then Accept round
        // through the mask.
        level.setDataType(2);
        message.addElement(level);
        int[] type = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                FrameBuilderMask mask = new FrameBuilderMask(new JFrame(), false, message, ".", "CAN Message Packing", "");
                find(mask, AbstractButton.class, "Edit").doClick();
                find(mask, AbstractButton.class, "Accept").doClick();
                type[0] = ((Signal) mask.getMessage().getElementAt(0)).getDataType();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(2, type[0]);
    }

    @Test
    public void underAMultiplexFilterEnablingLeavesNewAndDeleteOff() throws Exception {
        Message message = new Message();
        Signal muxed = new Signal();
        muxed.setSignalType(2);
        muxed.setModeValue(1);
        message.addElement(muxed);
        boolean[] enabled = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            MessageTablePanel panel = new MessageTablePanel(message, null);
            for (Component c : all(panel, new ArrayList<>()))
                if (c instanceof JComboBox)
                    ((JComboBox<?>) c).setSelectedItem("1");
            panel.setEnabled(true);
            enabled[0] = find(panel, AbstractButton.class, "New").isEnabled();
            enabled[1] = find(panel, AbstractButton.class, "Delete").isEnabled();
        });
        assertFalse(enabled[0] || enabled[1]);
    }
}
