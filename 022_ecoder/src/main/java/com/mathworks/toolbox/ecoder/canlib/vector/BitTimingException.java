/*
 * Checked exception BitTiming throws when requested timing values cannot be met.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class BitTimingException
    extends Exception {
    public BitTimingException(String message) {
        super(message);
    }
}
