/*
 * Drives the find dialog against a scripted engine. script answers Find with two hits as one flat
 * array and Sort with a reversed order. The test checks the Look-for tree selection across a
 * collapse, and that a search sends the model name and an escaped pattern. It also checks that a
 * header click asks the engine to sort and the rows follow its answer, that a row selection is
 * reported, and that Enter in the field searches once.
 */
package com.mathworks.toolbox.simulink.finder;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.table.LabeledImageResource;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * Works the finder against a test playing the engine's findslobj script, which finds two gains and
 * sorts them in reverse.
 */
public class FinderTest {

    /**
     * Find returns five strings per hit, so ten strings make two rows, K1 then K2. Sort returns
     * positions counted from 1: [2, 1] puts K2 first.
     */
    private static Object script(Matlab.Call call) {
        if (!call.command.equals("findslobj")) return null;
        switch ((String) call.args.get(0)) {
            case "Find":
                return new String[] {"Gain", "plant/K1", "plant", "", "", "Gain", "plant/K2", "plant", "", ""};
            case "Sort": return new double[] {2, 1};
            default: return null;
        }
    }

    /**
     * Dispatches a button-1 event with no modifiers directly to the header, 5 pixels inside the
     * given column's header rectangle.
     */
    private static void header(JTable table, int column, int id) {
        JTableHeader header = table.getTableHeader();
        Rectangle r = header.getHeaderRect(column);
        header.dispatchEvent(new MouseEvent(header, id, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void searchSortAndSelectGoToTheEngine() {
        Matlab.setScript(FinderTest::script);
        Finder finder = edt(() -> Finder.CreateFindDlg("plant"));
        edt(() -> {
            finder.addObjectList(new String[] {"Model objects", "Blocks", "Signals"});
            finder.addObjectList(new String[] {"Chart objects", "Charts", "States"});
            ((Frame) finder.getParent()).setVisible(true);
        });
        // with both Look-for branches open, Charts stays selected at its new row while a press on the expander of
        // Model objects (at the left of its row, where clickCell presses) collapses it
        MWTreeView lookFor = find(MWTreeView.class, t -> SwingUtilities.isDescendingFrom(t, finder));
        clickCell(cells(lookFor), 1, 0);
        clickCell(cells(lookFor), 0, 0);
        clickCell(cells(lookFor), 4, 0);
        clickCell(cells(lookFor), 0, 0);
        // After the last press, Charts (row 4 with both branches open) sits at row 2 and is still
        // the selection.
        assertEquals("2 Charts", edt(() -> lookFor.getFirstSelectedRow() + " "
                + ((LabeledImageResource) lookFor.getCellData(2, 0)).getLabel()));

        MWCombobox name = find(MWCombobox.class, c -> "FindWhatCombobox".equals(c.getName()));
        edt(() -> name.setText("K*(1)"));
        int asked = fevals("findslobj", "Find").size();
        // asked was read just before the press, so the check counts only this search.
        click(button(window("Find: plant"), "Find"));
        // one search a press; the text taken into the history starts none
        assertEquals(asked + 1, fevals("findslobj", "Find").size());

        List<Object> find = fevals("findslobj", "Find").get(asked).args;
        assertEquals("plant", find.get(3));
        // Argument 3 is the model name. Arguments 12 and 13 are "Simple" and the pattern with its
        // regex metacharacters escaped: K*(1) goes out as K\*\(1\).
        assertEquals(Arrays.asList("Simple", "K\\*\\(1\\)"), find.subList(12, 14));
        JTable results = find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, finder.getResultsList()));
        waitUntil(() -> results.getRowCount() == 2);
        // the column headers that sort are shown
        assertTrue(edt(() -> results.getTableHeader().isShowing() && results.getTableHeader().getHeight() > 0));

        // Press and release on the header of column 1 run in one event-thread task.
        edt(() -> { header(results, 1, MouseEvent.MOUSE_PRESSED); header(results, 1, MouseEvent.MOUSE_RELEASED); });
        settle();
        List<Object> sort = fevals("findslobj", "Sort").get(0).args;
        // The clicked column 1 arrives as 2, beside the current rows as a String[][] whose row 0
        // still holds plant/K1.
        assertEquals(2, sort.get(2));
        assertEquals("plant/K1", ((String[][]) sort.get(1))[0][1]);
        // After the engine's [2, 1], row 0 shows K2.
        assertEquals("plant/K2", edt(() -> finder.getResultsList().getCellData(0, 1)));

        edt(() -> finder.getResultsList().setSelectedIndex(1));
        settle();
        // Selecting row index 1 sends SelectObjects with 2.
        assertEquals(Arrays.asList("SelectObjects", 2), fevals("findslobj", "SelectObjects").get(0).args);

        // Enter in the field searches once too
        edt(() -> name.getTextField().dispatchEvent(new KeyEvent(name.getTextField(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
        settle();
        // A raw KEY_PRESSED of Enter on the combo's text field must add exactly one Find, making
        // asked + 2.
        assertEquals(asked + 2, fevals("findslobj", "Find").size());
    }
}
