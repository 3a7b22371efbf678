package com.mathworks.mde.embeddedoutputs.outputhandlers;

import com.mathworks.mde.embeddedoutputs.figures.ImageUtilities;

import java.awt.image.BufferedImage;

/**
 * 
 * The Data Model for storing information about the display of a figure in output
 * area.
 * 
 */
public final class FigureOutputData {
    public final String figureId;
    public final String serverID;
    public BufferedImage figureImage = null;
    public ImageUtilities.FigureData figureData;
    public final double[] figureSize;
    public final int[] lineNumbers;
    public final boolean isPending;

    /**
     * 
     * @param figureId
     *            The id of the figure
     * @param size
     *            The size of the figure
     * @param lineNumbers
     *            The numbers of the lines occupied by the figure
     * @param serverID
     *            The server ID of the figure
     * @param figureImage
     *            The image of the figure
     * @param figureData
     *            The data of the figure
     * @param isPending
     *            Whether the figure is still pending
     */
    public FigureOutputData(String figureId, double[] size, int[] lineNumbers,
            String serverID, BufferedImage figureImage,ImageUtilities.FigureData figureData, boolean isPending) {
        this.figureId = figureId;
        this.figureSize = size;
        this.lineNumbers = lineNumbers;
        this.serverID = serverID;
        this.figureImage = figureImage;
        this.figureData = figureData;
        this.isPending = isPending;
    }
}
