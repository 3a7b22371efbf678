package com.mathworks.mde.embeddedoutputs.figures;

/**
 * Wrapper class for handling data returned from MATLAB for handling figures
 */
public final class FigureData {
    private final String fFigureId;
    private final int[] fFigurePixels;
    private final int fRows;
    private final int fColumns;
    private final int fPlanes;
    private final int fPreviousRegionNumber;
    private final int fOriginalRegionNumber;

    /**
     * Expects a cell of at least 7 entries: id, int[] pixels, then rows, columns, planes, previous
     * region and original region. Each numeric entry is a double array read at index 0.
     */
    public FigureData(Object figData) {
        Object[] figureDataCell = (Object[]) (figData);

        fFigureId = (String) figureDataCell[0];
        fFigurePixels = (int[]) figureDataCell[1];

        double[] rows = (double[]) figureDataCell[2];
        fRows = (int) rows[0];

        double[] curDoseCols = (double[]) figureDataCell[3];
        fColumns = (int) curDoseCols[0];

        double[] planes = (double[]) figureDataCell[4];
        fPlanes = (int) planes[0];

        // pull out the previous region number, converted to zero-based
        double[] poz = (double[]) figureDataCell[5];
        int val = (int) poz[0];
        // Only positive values are shifted, so 3 becomes 2, while both 1 and 0 become 0, and a
        // negative value is kept unchanged.
        if (val > 0) {
            val -= 1;
        }
        fPreviousRegionNumber = val;


        // pull out the original region number, converted to zero-based
        double[] fir = (double[]) figureDataCell[6];
        int fv = (int) fir[0];
        // Same rule as above: 5 becomes 4, and 0 stays 0.
        if (fv > 0) {
            fv -= 1;
        }
        fOriginalRegionNumber = fv;
    }

    public FigureData(String figureId, int[] figurePixelData, int rows, int columns, int planes, int previousRegionNumber, int originalRegionNumber) {
        this.fFigureId = figureId;
        //must use clone to ensure pixel data isn't modified
        this.fFigurePixels = figurePixelData.clone();
        this.fRows = rows;
        this.fColumns = columns;
        this.fPlanes = planes;
        this.fPreviousRegionNumber = previousRegionNumber;
        this.fOriginalRegionNumber = originalRegionNumber;
    }

    public String getFigureId() {
        return fFigureId;
    }

    public int[] getFigurePixels() {
        //must use clone to ensure pixel data isn't modified
        return fFigurePixels.clone();
    }

    public int getRows() {
        return fRows;
    }

    public int getColumns() {
        return fColumns;
    }

    public int getPlanes() {
        return fPlanes;
    }

    public int getPreviousRegionNumber() {
        return fPreviousRegionNumber;
    }

    public int getOriginalRegionNumber() {
        return fOriginalRegionNumber;
    }
}
