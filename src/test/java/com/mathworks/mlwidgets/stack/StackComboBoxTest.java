/*
 * Shows a stack combo, feeds it a stack report through the callback it registered for dbstack, and
 * checks its entries, its enabled state and the engine moves its selection triggers. It then
 * drives the completion observer the combo registered for interest family 3, and checks that only
 * an event from that family asks for the stack again. The recorded engine calls serve both as
 * output to assert on and as the source of the callbacks to invoke, so the combo must be built and
 * settled before they are searched.
 */
package com.mathworks.mlwidgets.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.services.message.MWMessage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StackComboBoxTest {

    /**
     * Flushes the event queue, waits for the engine, then flushes again so UI updates from engine
     * replies have run.
     */
    private static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Returns the most recent recorded call with this command, or null if none was made.
     */
    private static Matlab.Call last(String command) {
        Matlab.Call found = null;
        for (Matlab.Call c : Matlab.calls()) {
            if (c.command.equals(command)) {
                found = c;
            }
        }
        return found;
    }

    /**
     * Collects the text of each combo entry in order.
     */
    private static List<String> items(StackComboBox combo) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i).toString());
        }
        return items;
    }

    @Test
    public void showsTheReportedStackAndChoosingAnEntryMovesTheStackLevel() throws Exception {
        final StackComboBox[] combo = new StackComboBox[1];
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            combo[0] = new StackComboBox();
            frame[0] = new JFrame();
            frame[0].add(combo[0]);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        settle();
        CompletionObserver dispatcher = null;
        // Picks up the observer the combo registered for interest 3; it is used at the end to
        // inject engine events.
        for (Matlab.Call c : Matlab.calls()) {
            if (c.kind.equals("registerInterest") && c.args.get(0).equals(3)) {
                dispatcher = (CompletionObserver) c.callback;
            }
        }
        assertFalse("no stack yet", combo[0].isEnabled());
        assertEquals("[Base]", items(combo[0]).toString());

        ((MatlabListener) last("dbstack").callback).matlabEvent(new MatlabEvent(Matlab.class, 0,
                "> inner\t/work/inner.m\nouter\t/work/outer.p\n"));
        // The report has one tab-separated name and file per line, with ">" marking the current
        // frame. It yields entries inner and outer, with Base always last, and the current frame
        // is selected.
        settle();
        assertEquals("[inner, outer, Base]", items(combo[0]).toString());
        assertTrue(combo[0].isEnabled());
        assertEquals(0, combo[0].getSelectedIndex());
        // A file reported as outer.p counts as on the stack when asked about as outer.m.
        assertTrue(combo[0].isFunctionOnStack("/work/outer.m"));
        assertFalse(combo[0].isFunctionOnStack("/work/other.m"));

        Matlab.clearCalls();
        // Worked example: moving from entry 0 to 2 asks for "dbup 2", then from 2 back to 1 asks
        // for "dbdown 1", so each move goes by the difference between entries.
        SwingUtilities.invokeAndWait(() -> combo[0].setSelectedIndex(2));
        SwingUtilities.invokeAndWait(() -> combo[0].setSelectedIndex(1));
        settle();
        List<String> moves = new ArrayList<String>();
        for (Matlab.Call c : Matlab.calls()) {
            if (c.kind.equals("evalNoOutput")) {
                moves.add(c.command);
            }
        }
        assertEquals("[dbup 2, dbdown 1]", moves.toString());

        // an engine event of a watched family asks for the stack again; other families do not
        Matlab.clearCalls();
        MWMessage other = new MWMessage(0);
        other.addInteger("familyid", 2);
        // Family 2 is not watched, so no dbstack request follows.
        dispatcher.completed(0, other);
        assertEquals(null, last("dbstack"));
        MWMessage watched = new MWMessage(0);
        watched.addInteger("familyid", 3);
        dispatcher.completed(0, watched);
        assertEquals("[-completenames]", last("dbstack").args.toString());
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }
}
