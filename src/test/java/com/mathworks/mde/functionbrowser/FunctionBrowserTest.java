package com.mathworks.mde.functionbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The function browser opened on a text field: the categories of the shipped category file, a search
 * that narrows the list to what the documentation holds, inserting a function, and a search that finds
 * none.
 */
public class FunctionBrowserTest {
    private static JTextField sText;

    @BeforeClass
    public static void openOnATextField() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        sText = MdeTestSupport.shownTextField();
        SwingUtilities.invokeAndWait(() -> FunctionBrowser.open(sText));
        MdeTestSupport.until(() -> FunctionBrowser.getInstance() != null && FunctionBrowser.getInstance().isVisible());
    }

    private static FunctionTable table() {
        return MdeTestSupport.named(FunctionBrowser.getInstance(), "FunctionBrowser:FunctionTable");
    }

    /** The text of each row's first cell: a function's name, else the row's own text (read on the event thread,
     *  where a search changes the rows). */
    private static String rows() throws Exception {
        StringBuilder rows = new StringBuilder("|");
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table().getRowCount(); r++) {
                FunctionTableModel.FunctionRow function = table().getFunctionRow(r);
                rows.append(function != null ? function.getSearchResult().getRefPageFunction() : table().getValueAt(r, 0)).append('|');
            }
        });
        return rows.toString();
    }

    private static void search(String text) throws Exception {
        JTextField field = MdeTestSupport.named(FunctionBrowser.getInstance(), "FunctionBrowser:SearchField");
        SwingUtilities.invokeAndWait(() -> field.setText(text));
        MdeTestSupport.until(() -> FunctionBrowser.getInstance().isSearchComplete());
    }

    @Test
    public void listsSearchesAndInserts() throws Exception {
        search("");
        MdeTestSupport.until(() -> rows().contains("|Engine|Graphics|Elementary Math|"));
        search("sqrt");
        MdeTestSupport.until(() -> rows().contains("|sqrt|"));
        assertTrue(rows(), !rows().contains("|sin|"));
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table().getRowCount(); r++) {
                if (table().getFunctionRow(r) != null) {
                    table().setRowSelectionInterval(r, r);
                }
            }
            table().getActionMap().get("insertFunction").actionPerformed(new ActionEvent(table(), 0, "insertFunction"));
        });
        assertEquals("sqrt", sText.getText());
    }

    /** A search typed while the one before it is still reporting: only the last one's results show. */
    @Test
    public void anEarlierSearchsResultsDoNotReachTheTable() throws Exception {
        search("sqrt");
        MdeTestSupport.until(() -> rows().contains("|sqrt|"));
        JTextField field = MdeTestSupport.named(FunctionBrowser.getInstance(), "FunctionBrowser:SearchField");
        SwingUtilities.invokeAndWait(() -> field.setText("sqrt "));
        SwingUtilities.invokeAndWait(() -> {
            field.setText("sqrt");
            try {
                Thread.sleep(500); // the earlier search reports while this one waits to start
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // the last search's results reach the table on the event thread after it completes
        MdeTestSupport.until(() -> FunctionBrowser.getInstance().isSearchComplete() && rows().contains("|sqrt|"));
        assertEquals(rows(), 1, java.util.Arrays.stream(rows().split("\\|")).filter("sqrt"::equals).count());
    }

    /** Each word of a search is set in bold in a function's name, a later word not inside an earlier one's tags. */
    @Test
    public void searchWordsAreBoldInTheName() {
        assertEquals("<html>su<b>b</b><b>plot</b></html>", FunctionCellRenderer.highlight("subplot", "plot b"));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        search("zq");
        MdeTestSupport.until(() -> rows().contains("No functions found"));
    }
}
