package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * Realised the bit timing settings for a single CAN channel. A vector CAN
 * BitTiming object defines a bit rate, number of quanta and sample point. The
 * bit timing settings which achieve those are then calculated (the settings
 * which cause the sample point to be nearest the desired are used).
 * <p><blockquote><pre>
 * try{
 *     BitTiming bt = new BitTiming(100000, 16, 0.81,4,0);
 *     VectorCAN lib = new VectorCAN();
 *     VectorChannel channel = lib.getChannel(0,0);
 *     channel.setBitTiming(bt);
 *     bt = new BitTiming(100000, 10, 0.6,4,0);
 *     channel.setBitTiming(bt);
 * }
 * catch(BitTimingException bte){
 *     System.out.println(bte);
 * }
 * catch(VectorException ve){
 *      ...
 * }
 * </pre></blockquote>
 */
public class BitTiming {
    private int presc;
    private int tseg1;
    private int tseg2;
    private int sjw;
    private int sam;
    /**
     * For further information on the Vector specific values used in this file
     *  see the document XLAPI_User_manual.pdf
     */
    private final double vectorFreq = 16e6;

    /**
     * Constructs a BitTiming object when the application wants to use absolute
     * values for the bit timing settings.
     * @param presc defines the length of a time quantum. Tq = 2 *
     * (Presc)/VectorFreq,
     *        where VectorFreq= 8Mhz for simple CAN chips and 16Mhz for dual
     * wire CAN chips.
     * @param tseg1 sets the number of time quanta from the beginning of the
     * bit-time to the sample point.
     * @param tseg2 sets the number of time quanta between the sample point and
     * the end of the bit-time.
     * @param sjw is the resynchronization jump width (0..3), the field
     * SynchJmpWidth (the unit is time quanta).
     * @param sam defines whether the bus is sampled three times (sam=1) or one
     * time (sam=0) during the bit-time.
     */
    public BitTiming(int presc, int tseg1, int tseg2, int sjw, int sam) {
        this.presc = presc;
        this.sjw = sjw;
        this.tseg1 = tseg1;
        this.tseg2 = tseg2;
        this.sam = sam;
    }

    /**
     * Constructs a BitTiming object which allows the user to define the desired
     * bit rate, and then calculates appropriate values to use.
     * @param bitRate the bit rate in bit/s. From 0 through 1 Mbit/s.
     * @param quanta the total number of TQ between SyncSeg and TSeg2.
     * @param samplePoint defines the desired sample point, as a fraction of
     * the bit period.
     * @param sjw is the resynchronization jump width (0..3), the field
     * SynchJmpWidth (the unit is time quanta).
     * @param sam defines whether the bus is sampled three times (sam=1) or one
     * time (sam=0) during the bit-time.
     * @throws BitTimingException
     * if quanta or samplePoint is set such that appropriate values for the bit
     * timing parameters cannot be found
     */
    public BitTiming(int bitRate,
                     int quanta,
                     double samplePoint,
                     int sjw,
                     int sam) throws BitTimingException {
        // sjw and sam are stored without range checks.
        this.sjw = sjw;
        this.sam = sam;

        // presc = 16e6 / (2 * quanta * bitRate). For example, 500000 bit/s with 16 quanta gives 1,
        // and 100000 with 16 gives 5.
        double double_presc = vectorFreq / ((double) (2 * quanta) * bitRate);
        // Only an exact whole prescaler is accepted. For example, 125000 bit/s with 10 quanta
        // gives 6.4 and is rejected.
        if (Math.floor(double_presc) != double_presc) {
            throw new BitTimingException(
                "An error occurred while setting the " +
                "CAN bit timing parameters.\n\n" +
                "CAN chip frequency / (2 * Number of quanta * Bit rate) " +
                "must be a whole number.\n\n" +
                "The current settings for these values give: " +
                "1.6E7 / ( 2 * " +
                 quanta + " * " + bitRate + " ) = " + double_presc + ".\n\n" +
                 "You must change one or more of \"Bit rate\", and " +
                 "\"Number of quanta\" such that the result is a whole number.");
        }
        presc = (int) double_presc;
        // The range is open at both ends, so 0 and 1 are rejected.
        if (samplePoint <= 0 | samplePoint >= 1){
            throw new BitTimingException("Sample point must be " +
                "greater than 0 and less than 1, but a sample point of "+
                samplePoint+" has been requested. Please change sample point " +
                "to be in the correct range.");
        }

        // The starting value lies outside (0, 1), so the first trial replaces it.
        double minimum = 1.5;

        // The sample point for tseg1 = i is (1 + i) / quanta, where the 1 is the sync quantum. i
        // runs from 2 to min(quanta - 2, 16), leaving at least one quantum for tseg2. Because the
        // comparison is strict, ties keep the smaller tseg1. With quanta below 4 the loop does not
        // run and tseg1 stays 0.
        for (int i = 2; i <= Math.min(quanta - 2, 16); ++i) {
            double trial = (1 + i) / ((double) quanta);
            // For 16 quanta and 0.81: i = 12 gives 13/16 = 0.8125 and beats i = 11 (0.75) and i =
            // 13 (0.875).
            if (Math.abs(trial - samplePoint) < Math.abs(minimum - samplePoint)) {
                minimum = trial;
                this.tseg1 = i;
            }
        }

        // The remaining quanta go to tseg2, so 1 + tseg1 + tseg2 = quanta. For 16 quanta with
        // tseg1 = 12, tseg2 is 3.
        this.tseg2 = quanta - 1 - tseg1;

    }

    /**
     * Gets the presc value used
     * @return the presc value used
     */
    public int getPresc() {
        return presc;
    }

    /**
     * Gets the tseg1 value used
     * @return the tseg1 value used
     */
    public int getTseg1() {
        return tseg1;
    }

    /**
     * Gets the tseg2 value used
     * @return the tseg2 value used
     */
    public int getTseg2() {
        return tseg2;
    }

    /**
     * Gets the sjw value used
     * @return the sjw value used
     */
    public int getSjw() {
        return sjw;
    }

    /**
     * Gets the sam value used
     * @return the sam value used
     */
    public int getSam() {
        return sam;
    }

    @Override
    public String toString() {
        return "Bit Timing : presc = " + presc + " tseg1 = " + tseg1 +
            " tseg2 = " + tseg2 + " sjw = " + sjw + " sam = " + sam;
    }

    /**
     * In the first block, 1000000 bit/s with 16 quanta gives 0.5 and throws, so that case prints
     * the exception. The second block shows the sample point range rejection.
     */
    public static void main(String[] argv) {
        try {
            BitTiming bt = new BitTiming(500000, 16, 0.81, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(100000, 16, 0.81, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(250000, 16, 0.81, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(1000000, 8, 0.81, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(500000, 16, 0.5, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(100000, 16, 0.5, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(250000, 16, 0.5, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(1000000, 8, 0.5, 4, 0);
            System.out.println("BT = " + bt);
            bt = new BitTiming(1000000, 16, 0.5, 4, 0);
            System.out.println("BT = " + bt);
        }
        catch (BitTimingException ex) {
            System.out.println(ex);
        }
        try {
            BitTiming bt = new BitTiming(500000, 16, 1.81, 4, 0);
            System.out.println("BT = " + bt);

        }
        catch (BitTimingException ex) {
            System.out.println(ex);
        }
    }

}
