/*
 * Opens the data statistics window with a scripted engine answer and checks the table shown from
 * it. Ticking a plot cell sends bfitplotdatastats with the figure's data handle, the statistic,
 * the axis and the new state. Save sends bfitsavedatastats. The window is kept per figure handle,
 * so a second show for the same handle returns it.
 */
package com.mathworks.page.basicfit;

import static com.mathworks.hg.util.HgTestSupport.onEdt;
import static com.mathworks.hg.util.HgTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

/** The data statistics window on the statistics of a figure's data that the engine sends. */
public class DataStatisticsTest {

    /**
     * Arguments of the most recent recorded engine call, which is the request the last action
     * made.
     */
    private static List<Object> lastRequest() {
        List<Matlab.Call> calls = Matlab.calls();
        return calls.get(calls.size() - 1).args;
    }

    @Test
    public void showsTheStatisticsAndAsksTheEngineToPlotAndSaveThem() throws Exception {
        // Answers only the bfitopen request. It gives a data handle of 101, a data name, six x
        // values, six y values, x plot flags all false and y plot flags with only the first set.
        Matlab.setScript(call -> "bfitopen".equals(call.args.get(0)) ? new Object[] {
            new Object[] {new double[] {101}}, new String[] {"data 1"},
            new String[] {"0", "9.5", "4.75", "4.75", "2.958", "9.5"},
            new String[] {"-0.99", "1", "0.02", "0.03", "0.71", "1.99"}, new boolean[5], new boolean[] {true, false, false, false, false}}
            : null);
        // Figure handle 0 gives no window.
        assertNull(DataStatistics.showDataStats(0));
        DataStatistics window = onEdt(() -> DataStatistics.showDataStats(3));
        Matlab.waitForEngine();
        settle();
        assertSame(window, onEdt(() -> DataStatistics.showDataStats(3)));

        JTable table = MdeTestSupport.named(window.getContentPane(), "Table");
        onEdt(() -> {
            // Each value cell has a trailing space. Row 2 of the x column holds the third x value,
            // 4.75, and row 5 of the y column holds the sixth y value, 1.99.
            assertEquals("4.75 ", table.getValueAt(2, 1));
            assertEquals("1.99 ", table.getValueAt(5, 3));
            assertEquals(Boolean.TRUE, table.getValueAt(0, 4));
            table.setValueAt(Boolean.TRUE, 2, 2);
        });
        // Worked example: ticking row 2 of column 2 sends the mean for x with state 1. Unticking
        // row 0 of column 4 then sends the min for y with state 0.
        assertEquals(Arrays.asList("bfitplotdatastats", 101.0, "mean", "x", 1), lastRequest());
        onEdt(() -> table.setValueAt(Boolean.FALSE, 0, 4));
        assertEquals(Arrays.asList("bfitplotdatastats", 101.0, "min", "y", 0), lastRequest());

        AbstractButton save = MdeTestSupport.named(window.getContentPane(), "Save");
        onEdt(() -> save.doClick());
        assertEquals(Arrays.asList("bfitsavedatastats", 101.0), lastRequest());
    }
}
