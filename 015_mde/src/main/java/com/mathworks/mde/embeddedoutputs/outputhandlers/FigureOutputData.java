package com.mathworks.mde.embeddedoutputs.outputhandlers;

/**
 * Holds the arrays exactly as passed rather than copying them, so later changes the caller makes
 * to them show through here.
 */
public final class FigureOutputData {
    public final String figureId;
    public final double[] figureSize;
    public final int[] regionNumbers;
    public final int originalRegionNumber;
    public final int figuresPerLineCount;

    public FigureOutputData(final String figureId1, final double[] dimensions,
            final int[] regionNumbers, final int originalRegionNumber,
            final int figuresPerLineCount) {
        this.figureId = figureId1;
        this.figureSize = dimensions;
        this.regionNumbers = regionNumbers;
        this.originalRegionNumber = originalRegionNumber;
        this.figuresPerLineCount = figuresPerLineCount;
    }

}
