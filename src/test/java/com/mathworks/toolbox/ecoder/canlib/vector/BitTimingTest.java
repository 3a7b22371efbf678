/*
 * Checks that BitTiming splits a bit into prescaler and time segments for the given rate and
 * sample point, and rejects settings it cannot meet.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BitTimingTest {

    @Test
    public void findsPrescalerAndSegmentsForRate() throws Exception {
        // 1 + 12 + 3 = 16 quanta. Sampling after 1 + 12 of them gives 13/16 = 0.8125, the nearest
        // step to 0.81.
        BitTiming bt = new BitTiming(100000, 16, 0.81, 1, 0);
        assertEquals(5, bt.getPresc());
        assertEquals(12, bt.getTseg1());
        assertEquals(3, bt.getTseg2());
        // A sample point near the end still leaves one quantum after it.
        bt = new BitTiming(1000000, 8, 0.95, 1, 0);
        assertEquals(6, bt.getTseg1());
        assertEquals(1, bt.getTseg2());
    }

    @Test
    public void refusesFractionalPrescalerAndSamplePointOutOfRange() {
        try {
            // Expected to fail for a fractional prescaler, with a message ending in the value =
            // 0.5.
            new BitTiming(1000000, 16, 0.5, 1, 0);
            fail();
        } catch (BitTimingException e) {
            assertTrue(e.getMessage().contains("= 0.5."));
        }
        try {
            new BitTiming(500000, 16, 1.0, 1, 0);
            fail();
        } catch (BitTimingException e) {
            assertTrue(e.getMessage().contains("sample point of 1.0"));
        }
    }
}
