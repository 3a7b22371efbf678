package com.mathworks.mde.embeddedoutputs.figures;

import com.mathworks.messageservice.MessageServiceFactory;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;

/**
 * Utility methods to convert and publish figure image to the MATLAB kernel. Useful when LiveEditor serializer (GSON)
 * is used to convert Java data members to a JSONString.
 *
 */
public final class ImageUtilities {

    private ImageUtilities() {
        // Restrict instantiation of ImageUtilities class.
    }

    /**
     * Given a pixel array, returns the corresponding BufferedImage
     * @param pixels - pixel array
     * @param H Height of the image in pixels
     * @param W Width of the image in pixels
     * @param bandCount  bandCount represents the number of bands in the image. For example,
     *                   if the image is RGB, bandCount is 3.
     * @return BufferedImage
     */
    public static BufferedImage getBufferedImageFromPixelArray(int[] pixels, int H, int W, int bandCount) {
        //  Create a DataBuffer
        final DataBuffer dataBuffer = new DataBufferInt(pixels, H * W * bandCount);

        // Create a ComponentSampleModel with the following parameters.
        final int[] bandOffsets = { 0, H * W, 2 * H * W, 3 * H * W };
        // Planar, column-major layout. A pixel stride of H and a scanline stride of 1 put sample
        // (x, y) of band b at bandOffsets[b] + x*H + y. For example, with H=2 and W=3 each plane
        // holds 6 values, and pixel (1,0) is at index 2 in band 0 and at index 8 in band 1. The
        // model always has four bands, so pixels must hold 4*H*W values and bandCount must be 4,
        // or the buffer won't reach the last plane.
        final ComponentSampleModel sampleModel = new ComponentSampleModel(DataBuffer.TYPE_INT, W, H, H, 1, bandOffsets);

        // Create a Raster object and set the ComponentSampleModel, DataBuffer, and location as the parameters
        final Raster raster = Raster.createRaster(sampleModel, dataBuffer, null);

        // Create a BufferedImage object with ARGB colorspace and set the raster as the parameters
        final BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
        // The four planes fill the ARGB image's bands in the order red, green, blue, alpha. Each
        // sample is packed into 8 bits, so values are expected in 0..255.
        img.setData(raster);
        return img;
    }

    /**
     * Publish FigureData to the MATLAB kernel. Data is converted to a JSON String using GSON
     * @param figureChartPeerNode Unique figure identifier
     * @param data The FigureData Object containing the figure image and meta data
     */
    public static void refreshFigure(String figureChartPeerNode, FigureData data) {
        // Each figure has its own topic, built from its peer node id, so only listeners for that
        // figure receive the refresh.
        String refreshTopic = "/liveeditor/figure/" + figureChartPeerNode + "/refresh";
        MessageServiceFactory.getMessageService().publish(refreshTopic, data);
    }

    /**
     * Publish FigureData to the MATLAB kernel. Data is converted to a JSON String using GSON. For Modeless publish
     * @param figureChartPeerNode Unique figure identifier
     * @param data The FigureData Object containing the figure image
     */
    public static void updateModlessData(String figureChartPeerNode, FigureData data) {
        // Uses the same per-figure prefix as refreshFigure but a separate "modeless" topic, so
        // refresh listeners do not receive this update and modeless listeners do not receive
        // refreshes.
        String refreshTopic = "/liveeditor/figure/" + figureChartPeerNode + "/modeless";
        MessageServiceFactory.getMessageService().publish(refreshTopic, data);
    }

    /**
     * Returns a new FigureData object
     * This should be called from rpc layer
     */
    public static FigureData createFigureData() {
        // Every section of a new FigureData starts null. A section is created only when a setter
        // first writes to it, so sections no setter touches stay null.
        return new FigureData();
    }

    /**
     * Figure Interaction data is used to send interactions such as annotations, legend position etc to MOL.
     * Interactions are initiated when a user interacts with the figure and performs operations such as clicking on a legend and dragging it
     * or accessing the right click context menu.
     */
    public static class FigureInteractionData {
        /**
         * These defaults are non-null, so untouched interaction data carries an empty code array,
         * a blank action id and both flags false.
         */
        public String[] iCode = {};
        public boolean iClearCode = false;
        public boolean iShowCode = false;
        public String iAtomicActionID = "";
        public double[] ilegendTextPosition;

        public void setLegendEntryString(String iLegendEntryString) {
            this.iLegendEntryString = iLegendEntryString;
        }

        public void setLegendEntryIndex(int iLegendEntryIndex) {
            this.iLegendEntryIndex = iLegendEntryIndex;
        }

        public void setLegendTextPosition(double[] ilegendTextPosition) {
            this.ilegendTextPosition = ilegendTextPosition;
        }

        public String iLegendEntryString;
        public int iLegendEntryIndex;

        /**
         * New code cancels a pending clearCode request. iShowCode keeps its current value.
         */
        public void setCode(String[] iCode) {
            iClearCode = false;
            this.iCode = iCode;
        }

        /**
         * These flags are only ever turned on here. setCode is the only place that turns
         * iClearCode back off.
         */
        public void showCode() {
            this.iShowCode = true;
        }

        public void clearCode() {
            this.iClearCode = true;
        }

        public void setAtomicActionID(String iAtomicActionID) {
            this.iAtomicActionID = iAtomicActionID;
        }
    }

    /**
     * Figure Meta data is used to make MOL aware of the updated figures and its shadow help text
     * For example, range of axes after zoom.
     */
    public static class FigureMetaData {
        public String iMode;
        public double[] iModeStateData;
        public String iZoomDirection;
        public double[][] iLegendPositions;
        public double[][] iXLabelPositions;
        public double[][] iYLabelPositions;
        public double[][] iTitlePositions;
        public double[][] iAxesPositions;
        public double[]   iIs2D;
        public String     iBackgroundColor;
        public double[]   iIsPZREnabled;
        public double     iIsSubplotCase;
       // TODO: Pull out this section to a different class specific to help text
        public String[] iTitles;
        public String[] iXLabels;
        public String[] iYLabels;
        public double iEnableFigureToolstrip;
        /**
         * Whether the figure tool strip of the web desktop is shown rather than the live editor's
         * own. That setting is kept by the live editor's figure tool-set factory, which is not
         * built (the built desktop has no tool strip); it starts false, and nothing here sets it.
         */
        public boolean iEnableMOLFigureToolstrip = false;

        public double getiEnableFigureToolstrip() {
            return iEnableFigureToolstrip;
        }

        public void setEnableFigureToolstrip(double iEnableFigureToolstrip) {
            this.iEnableFigureToolstrip = iEnableFigureToolstrip;
        }

        public void setMode(String iMode) {
            this.iMode = iMode;
        }
        public void setModeStateData(double[] iModeStateData) { this.iModeStateData = iModeStateData; }
        public void setXLabelPositions(double[][] iXLabelPositions) { this.iXLabelPositions = iXLabelPositions; }
        public void setYLabelPositions(double[][] iYLabelPositions) { this.iYLabelPositions = iYLabelPositions; }
        public void setTitlePositions(double[][] iTitlePositions) { this.iTitlePositions = iTitlePositions; }

        public void setZoomDirection(String iZoomDirection) {
            this.iZoomDirection = iZoomDirection;
        }

        public void setIs2D(double[] iIs2D) {
            this.iIs2D = iIs2D;
        }

        public void setAxesPositions(double[][] iAxesPositions) {
            this.iAxesPositions = iAxesPositions;
        }

        public void setTitles(String[] iTitles) {
            this.iTitles = iTitles;
        }

        public void setXLabels(String[] iXLabels) {
            this.iXLabels = iXLabels;
        }

        public void setYLabels(String[] iYLabels) {
            this.iYLabels = iYLabels;
        }

        public void setBackgroundColor(String color) {
            this.iBackgroundColor = color;
        }

        public void setiIsPZREnabled(double[] iIsPZREnabled) {
            this.iIsPZREnabled = iIsPZREnabled;
        }

        public void setLegendPositions(double[][] iLegendPositions) {
            this.iLegendPositions = iLegendPositions;
        }

        public void setiIsSubplotCase(double iIsSubplotCase) {
            this.iIsSubplotCase = iIsSubplotCase;
        }
    }

    public static class FigureUndoRedoData {
        public boolean isUndoRedo = false;

        public void setUndoRedo(boolean isUndoRedo) {
            this.isUndoRedo = isUndoRedo;
        }
    }

    /**
     * Payload published by refreshFigure and updateModlessData. The image and each of the three
     * sections stay null until a setter fills them.
     */
    public static class FigureData {
        public BufferedImage iFigureImage;
        public FigureMetaData iFigureMetaData;
        public FigureInteractionData iFigureInteractionData;
        public FigureUndoRedoData iFigureUndoRedoData;

        /**
         * Height comes before width here, matching the H, W order of
         * getBufferedImageFromPixelArray. pixels must follow that method's four-plane,
         * column-major layout.
         */
        public void setImageData(int[] pixels, int height, int Width, int channels) {
            this.iFigureImage = ImageUtilities.getBufferedImageFromPixelArray(pixels, height, Width, channels);
        }

        /**
         * Every setter below follows the same pattern: create the target section on first use,
         * then delegate to it. This lets setters be called in any order without null checks by the
         * caller.
         */
        public void setEnableFigureToolstrip(double show) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setEnableFigureToolstrip(show);
        }

        public void setMode(String mode) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setMode(mode);
        }

        public void setModeStateData(double[] iModeStateData) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setModeStateData(iModeStateData);
        }

        public void setZoomDirection(String zoomDir) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setZoomDirection(zoomDir);
        }

        public void setIs2D(double[] iIs2D) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setIs2D(iIs2D);
        }

        public void setAxesPositions(double[][] axesPositions) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setAxesPositions(axesPositions);
        }

        public void setBackgroundColor(String color) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setBackgroundColor(color);
        }

        public void setTitles(String[] titles) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setTitles(titles);
        }

        public void setXLabels(String[] xLabels) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setXLabels(xLabels);
        }
        public void setYLabels(String[] yLabels) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setYLabels(yLabels);
        }

        public void setLegendPositions(double[][] iLegendPositions) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setLegendPositions(iLegendPositions);
        }

        public void setXLabelPositions(double[][] iXLabelPositions) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setXLabelPositions(iXLabelPositions);
        }

        public void setYLabelPositions(double[][] iYLabelPositions) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setYLabelPositions(iYLabelPositions);
        }

        public void setTitlePositions(double[][] iTitlePositions) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setTitlePositions(iTitlePositions);
        }

        /**
         * Legend text position, entry string and entry index go into the interaction section, not
         * the meta data, even though legend positions are meta data.
         */
        public void setLegendTextPosition(double[] legendTextPosition) {
            if (iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setLegendTextPosition(legendTextPosition);
        }

        public void setiLegendEntryString(String str) {
            if (iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setLegendEntryString(str);
        }

        public void setiLegendEntryIndex(int iEntryIndex) {
            if (iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setLegendEntryIndex(iEntryIndex);
        }

        public void setPZREnabled(double[] state) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsPZREnabled(state);
        }

        public void setSubplotCase(double state) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsSubplotCase(state);
        }

        public void setCode(String[] iCode) {
            if (iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setCode(iCode); 
        }

        public void setAtomicActionID(String atomicActionId) {
            if (iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setAtomicActionID(atomicActionId);
        }

        public void clearCode() {
            if (iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.clearCode();
        }

        public void showCode() {
            if (iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.showCode();
        }

        /**
         * Undo/redo state has its own section, which stays null unless this is called.
         */
        public void setUndoRedo(boolean isUndoRedo) {
            if (iFigureUndoRedoData == null) {
                iFigureUndoRedoData = new FigureUndoRedoData();
            }
            iFigureUndoRedoData.setUndoRedo(isUndoRedo);
        }
    }
}
