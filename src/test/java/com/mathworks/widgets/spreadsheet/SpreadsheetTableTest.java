/*
 * Exercises a SpreadsheetTable built over a 3x3 model holding the strings 1 to 9, with a Clipboard
 * the test owns injected so it can seed and read what copy and paste exchange. Each test builds a
 * fresh table, sets the selection with changeSelection, and reads the whole grid back through
 * rows(). A plain call sets the anchor, and a second call with extend set stretches the block from
 * it. The tests cover copying a block to text, pasting at the anchor, tiling a block over a larger
 * selection, header labels under two schemes, refusing paste when not editable, and the
 * SpreadsheetUtils parsing helpers.
 */
package com.mathworks.widgets.spreadsheet;

import static org.junit.Assert.assertEquals;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class SpreadsheetTableTest {

    /**
     * Rows are filled row by row under headers A, B and C. Every test starts from this same grid
     * because each one makes its own table.
     */
    private static SpreadsheetTable table(Clipboard clipboard) {
        SpreadsheetTable t = new SpreadsheetTable(new DefaultTableModel(new Object[][] {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}}, new Object[] {"A", "B", "C"}));
        t.setClipboard(clipboard);
        return t;
    }

    /**
     * Flattens the grid into one string. Cells in a row are joined with no separator and rows are
     * separated by one space, so the starting grid reads "123 456 789". trim drops the space left
     * after the last row.
     */
    private static String rows(SpreadsheetTable t) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < t.getRowCount(); r++) {
            for (int c = 0; c < t.getColumnCount(); c++) {
                sb.append(t.getValueAt(r, c));
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void copiesABlockAsTabSeparatedTextAndPastesItAtTheSelection() throws Exception {
        Clipboard clipboard = new Clipboard("test");
        SpreadsheetTable t = table(clipboard);
        // Setting the anchor at (0,0) and then extending to (1,1) selects the 2x2 block 1, 2, 4,
        // 5.
        t.changeSelection(0, 0, false, false);
        t.changeSelection(1, 1, false, true);
        t.copy();
        // Cells in a row are separated by tabs, and every row, the last one included, ends with a
        // newline.
        assertEquals("1\t2\n4\t5\n", clipboard.getData(DataFlavor.stringFlavor));

        // Pasting the 2x2 block with its top-left corner at (1,1) overwrites 5, 6, 8 and 9 with 1,
        // 2, 4 and 5, which gives "123 412 745".
        t.changeSelection(1, 1, false, false);
        t.paste();
        assertEquals("123 412 745", rows(t));
    }

    @Test
    public void aPastedBlockIsRepeatedOverASelectionThatIsAWholeMultipleOfIt() {
        Clipboard clipboard = new Clipboard("test");
        SpreadsheetTable t = table(clipboard);
        clipboard.setContents(new StringSelection("x\ty\n"), null);
        // The 3-row by 2-column selection is three copies of the 1x2 block stacked, so every row
        // gets x and y while column C is untouched.
        t.changeSelection(0, 0, false, false);
        t.changeSelection(2, 1, false, true);
        t.paste();
        assertEquals("xy3 xy6 xy9", rows(t));

        // A 1x3 block does not divide the 2x2 selection evenly. The expected result shows it is
        // pasted once, at its own size, from the anchor, so row 0 becomes abc and the other rows
        // stay as they were.
        clipboard.setContents(new StringSelection("a\tb\tc"), null);
        t.changeSelection(0, 0, false, false);
        t.changeSelection(1, 1, false, true);
        t.paste();
        assertEquals("abc xy6 xy9", rows(t));
    }

    @Test
    public void headersFollowTheSchemeAndANonEditableTableTakesNoPaste() {
        Clipboard clipboard = new Clipboard("test");
        SpreadsheetTable t = table(clipboard);
        // Asks the header renderer for column index 2, using row -1. By default the label is the
        // 1-based column number, "3".
        javax.swing.table.TableCellRenderer header = t.getTableHeader().getDefaultRenderer();
        assertEquals("3", ((javax.swing.JLabel) header.getTableCellRendererComponent(t, null, false, false, -1, 2)).getText());
        // Under the spreadsheet scheme, column index 2 is labelled C, and index 27 gives AB, so
        // labels run past Z into two letters counted from index 0.
        t.setScheme(HeaderRenderer.SCHEME_SPREADSHEET);
        header = t.getTableHeader().getDefaultRenderer();
        assertEquals("C", ((javax.swing.JLabel) header.getTableCellRendererComponent(t, null, false, false, -1, 2)).getText());
        assertEquals("AB", SpreadsheetUtils.getExcelSchemeHeaderLabel(27));

        // With editing off, paste leaves the grid exactly as it started.
        t.setEditable(false);
        clipboard.setContents(new StringSelection("x"), null);
        t.changeSelection(0, 0, false, false);
        t.paste();
        assertEquals("123 456 789", rows(t));
    }

    @Test
    public void textWithCarriageReturnsOrRaggedRowsIsReadOrRefused() {
        // A lone carriage return separates rows just as a newline does, giving a 2x2 array.
        Object[][] a = SpreadsheetUtils.tabbedValuesToArray("1\t2\r3\t4");
        assertEquals("2", a[0][1]);
        assertEquals("3", a[1][0]);
        // a[1][1] comes back as an empty string rather than being missing, so the parsed array
        // stays rectangular with width 2.
        a = SpreadsheetUtils.tabbedValuesToArray("1\t2\r\n3");
        assertEquals("2", a[0][1]);
        assertEquals("", a[1][1]);
        // A ragged array, with rows of 2 and 1 cells, is rejected as a paste source, and
        // replicateArrayToSize returns null instead of tiling it to 2x2.
        assertEquals(false, SpreadsheetUtils.isValidPasteSource(new Object[][] {{"1", "2"}, {"3"}}));
        assertEquals(null, SpreadsheetUtils.replicateArrayToSize(new Object[][] {{"1", "2"}, {"3"}}, 2, 2));
    }
}
