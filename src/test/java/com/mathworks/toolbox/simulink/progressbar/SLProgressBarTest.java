/*
 * Drives the progress window through its engine-facing setters, then reads the Swing bar after
 * settle.
 */
package com.mathworks.toolbox.simulink.progressbar;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.Test;

/** The progress window as the engine drives it over a range of 0 to 10, and past its end. */
public class SLProgressBarTest {

    @Test
    public void theBarFollowsTheEnginesValueWithinItsRange() {
        SLProgressBar bar = edt(() -> SLProgressBar.CreateProgressBar("Updating diagram"));
        edt(() -> bar.setVisible(true));
        // The Swing bar maps value over maximum onto 0 to Integer.MAX_VALUE. Here 2.5 of 10 is a
        // quarter, giving Integer.MAX_VALUE / 4.
        bar.setMaximum(10);
        bar.setValue(2.5);
        bar.setProgressStatusLabel("Step 3 of 10");
        settle();
        JProgressBar progress = find(JProgressBar.class, p -> true);
        assertEquals(Integer.MAX_VALUE / 4, progress.getValue());
        assertTrue(find(JLabel.class, l -> "Step 3 of 10".equals(l.getText())).isShowing());
        // 12 exceeds the maximum of 10, and the bar stops at Integer.MAX_VALUE.
        bar.setValue(12);
        settle();
        assertEquals(Integer.MAX_VALUE, progress.getValue());
    }
}
