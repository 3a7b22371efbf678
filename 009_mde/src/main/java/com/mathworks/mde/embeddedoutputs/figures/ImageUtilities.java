/*
 * Builds figure snapshots and publishes them to a message service. A planar int pixel array
 * becomes a BufferedImage. A FigureData container bundles that image with three groups of figure
 * settings, and each group is created only when one of its setters is first called. The usual
 * sequence is createFigureData, then the setters, then refreshFigure or updateModlessData. Those
 * two publish the same container object on a topic built from a service name. Nothing is copied
 * along the way: arrays passed to setters are stored by reference and published as they are.
 */
package com.mathworks.mde.embeddedoutputs.figures;

import com.mathworks.mde.liveeditor.figure.LiveEditorFigureToolSetFactory;
import com.mathworks.messageservice.MessageServiceFactory;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;

/**
 * Static helpers plus the nested data types that make up a published figure payload; the class
 * itself holds no state.
 */
public final class ImageUtilities {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ImageUtilities() {}

    // Pixels are stored column-major, one plane per band.
    public static BufferedImage getBufferedImageFromPixelArray(final int[] pixelsInARGB8888Format, final int iHeight, final int iWidth, final int iNumBands) {
        // The caller's array backs the buffer directly, so later writes to it show through this
        // raster until setData copies the samples into the image. The buffer size is
        // iHeight*iWidth*iNumBands; for large images this int product can overflow.
        final DataBufferInt dbi = new DataBufferInt(pixelsInARGB8888Format, iHeight * iWidth * iNumBands);

        // There are always four offsets, one per channel of TYPE_INT_ARGB, whatever iNumBands
        // says. So the layout assumes four consecutive planes of iHeight*iWidth ints each. For a
        // 2x3 image the planes start at 0, 6, 12 and 18.
        final int[] bandOffsets = new int[4];

        bandOffsets[0] = 0;
        bandOffsets[1] = iHeight * iWidth;
        bandOffsets[2] = 2 * iHeight * iWidth;
        bandOffsets[3] = 3 * iHeight * iWidth;

        // Pixel stride iHeight and scanline stride 1 make sample (x, y) of band b sit at
        // bandOffsets[b] + x*iHeight + y, which is column-major order. Example with height 2,
        // width 3: pixel x=2, y=1 reads band 0 at index 1 + 2*2 = 5 and band 1 at 6 + 5 = 11.
        final ComponentSampleModel model = new ComponentSampleModel(DataBuffer.TYPE_INT, iWidth, iHeight, iHeight, 1, bandOffsets);

        // Passing null as the location puts the raster origin at (0, 0), which matches the image
        // created below so setData copies over the whole area.
        final Raster raster = Raster.createRaster(model, dbi, null);

        // TYPE_INT_ARGB has its bands in red, green, blue, alpha order, so the four planes become
        // R, G, B and A in that order. Each sample lands in an 8-bit channel, so values are
        // expected in 0..255.
        final BufferedImage image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);

        // setData copies the samples band by band into the image's own packed raster. After this
        // the returned image no longer depends on the input array.
        image.setData(raster);

        return image;
    }

    /**
     * The payload published on the figure topics. Each wrapper setter first makes sure the
     * matching group (metadata, interaction or undo/redo) exists, then forwards the value to it. A
     * group nobody set stays null, so a receiver can tell which kinds of data a message carries.
     */
    public static class FigureData {
        public BufferedImage iFigureImage;
        public FigureMetaData iFigureMetaData;
        public FigureInteractionData iFigureInteractionData;
        public FigureUndoRedoData iFigureUndoRedoData;
        /**
         * Starts as an empty string rather than null, so an unset id still holds a value.
         */
        public String iServerID = "";

        public void setServerID(String serverID) {
            iServerID = serverID;
        }

        /**
         * Replaces any earlier image with one built from the planar array; see
         * getBufferedImageFromPixelArray for the layout the array must follow.
         */
        public void setImageData(final int[] pixelsInARGB8888Format,final int iHeight, final int iWidth, final int iNumBands) {
            iFigureImage = getBufferedImageFromPixelArray(pixelsInARGB8888Format, iHeight,iWidth,iNumBands);
        }

        /**
         * Every metadata setter below follows this lazy pattern. The first call creates the
         * FigureMetaData, and later calls reuse it so earlier values are kept.
         */
        public void setEnableFigureToolstrip(double iEnableFigureToolstrip){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setEnableFigureToolstrip(iEnableFigureToolstrip);
        }

		public void setEnableAxesToolbar(double[] iEnableAxesToolbar) {
			if (iFigureMetaData == null) {
				iFigureMetaData = new FigureMetaData();
			}
			iFigureMetaData.setEnableAxesToolbar(iEnableAxesToolbar);
		}

        /**
         * Writes the same metadata field as setSupportsYGrid; whichever of the two runs last
         * decides the value.
         */
        public void setiIsYGridSupported(double iIsYGridSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsYGridSupported(iIsYGridSupported);
        }

       //** Mode and Modestate data **

        public void setMode(String iMode) {
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setMode(iMode);
        }

        public void setModeStateData(double[] iModeStateData) {
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setModeStateData(iModeStateData);
        }

        public void setZoomDirection(String iZoomDirection){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setZoomDirection(iZoomDirection);
        }


        //** Scribe editing Data

        public void setIs2D(double[] iIs2D) {
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setIs2D(iIs2D);
        }

        public void setChartType(String[] iChartType) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setChartType(iChartType);
        }

        public void setAxesPositions(double[][] iAxesPositions) {
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setAxesPositions(iAxesPositions);
        }

        public void setBackgroundColor(String iBackgroundColor) {
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setBackgroundColor(iBackgroundColor);
        }

        public void setTitles(String[] titles) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setTitles(titles);
        }

        public void setXLabels(String[] xlabels) {
            if (iFigureMetaData == null) {
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setXLabels(xlabels);
        }

        public void setYLabels(String[] ylabels){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setYLabels(ylabels);
        }

        public void setLegendPositions(double[][] iLegendPositions){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setLegendPositions(iLegendPositions);
        }

        public void setXLabelPositions(double[][] iXLabelPositions){
        	if(iFigureMetaData == null){
        		iFigureMetaData = new FigureMetaData();
        	}
        	iFigureMetaData.setXLabelPositions(iXLabelPositions);
        }

        public void setYLabelPositions(double[][] iYLabelPositions){
        	if(iFigureMetaData == null){
        		iFigureMetaData = new FigureMetaData();
        	}
        	iFigureMetaData.setYLabelPositions(iYLabelPositions);
        }

        public void setTitlePositions(double[][] iTitlePositions){
        	if(iFigureMetaData == null){
        		iFigureMetaData = new FigureMetaData();
        	}
        	iFigureMetaData.setTitlePositions(iTitlePositions);
        }

        public void setSupportsTitle(double iIsTitleSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsTitleSupported(iIsTitleSupported);
        }

        public void setSupportsXLabel(double iIsXlabelSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsXlabelSupported(iIsXlabelSupported);
        }

        public void setSupportsYLabel(double iIsYlabelSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsYlabelSupported(iIsYlabelSupported);
        }

        /**
         * Same target field as setiIsYGridSupported.
         */
        public void setSupportsYGrid(double iIsYGridSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsYGridSupported(iIsYGridSupported);
        }

        public void setSupportsXGrid(double iIsXGridSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsXGridSupported(iIsXGridSupported);
        }

        public void setSupportsGrid(double iIsGridSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsGridSupported(iIsGridSupported);
        }

        public void setSupportsLegend(double iIsLegendSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsLegendSupported(iIsLegendSupported);
        }

        public void setSupportsColorbar(double iIsColorbarSupported){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsColorbarSupported(iIsColorbarSupported);
        }

		public void setAnnotationPositions(double[][] iAnnotationPositions) {
			if (iFigureMetaData == null) {
				iFigureMetaData = new FigureMetaData();
			}
			iFigureMetaData.setAnnotationPositions(iAnnotationPositions);
		}

		public void setAnnotationTextPositions(double[][] iAnnotationTextPositions) {
			if (iFigureMetaData == null) {
				iFigureMetaData = new FigureMetaData();
			}
			iFigureMetaData.setAnnotationTextPositions(iAnnotationTextPositions);
		}

        /**
         * Interaction setters create the FigureInteractionData on first use in the same way that
         * metadata setters create FigureMetaData.
         */
        public void setLegendTextPosition(double[] iLegendTextPosition) {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setLegendTextPosition(iLegendTextPosition);
        }

        public void setEditedAnnotationType(String iEditedAnnotationType) {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setEditedAnnotationType(iEditedAnnotationType);
        }

        public void setEditedAnnotationText(String iEditedAnnotationText) {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setEditedAnnotationText(iEditedAnnotationText);
        }

        public void setEditedAnnotationPosition(double[] iEditedAnnotationPosition) {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setEditedAnnotationPosition(iEditedAnnotationPosition);
        }

        public void setiLegendEntryString(String legendEntryString){
            if(iFigureInteractionData == null){
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setLegendEntryString(legendEntryString);
        }

        /**
         * An int with no null state, so once the interaction group exists, a receiver sees 0 for
         * this field if it was never set.
         */
        public void setiLegendEntryIndex(int legendEntryIndex){
            if(iFigureInteractionData == null){
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setLegendEntryIndex(legendEntryIndex);
        }

        /**
         * Replaces the whole per-axes array reference rather than merging with an earlier one.
         */
        public void setPZREnabled(double[] iIsPZREnabled){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsPZREnabled(iIsPZREnabled);
        }

        public void setSubplotCase(double iSubplotCase){
            if(iFigureMetaData == null){
                iFigureMetaData = new FigureMetaData();
            }
            iFigureMetaData.setiIsSubplotCase(iSubplotCase);
        }

        /**
         * Assigning code also resets the pending clear flag inside FigureInteractionData.
         */
        public void setCode(String[] iCode) {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setCode(iCode);
        }

        public void setAtomicActionID(String iAtomicActionID) {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setAtomicActionID(iAtomicActionID);
        }

        /**
         * Only raises a flag; the stored code array is left in place.
         */
        public void clearCode() {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.clearCode();
        }

        /**
         * Only raises a flag; in the shown classes nothing lowers it again, so it stays true for
         * the life of this container.
         */
        public void showCode() {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.showCode();
        }

        public void setFakeCode(boolean isFakeCode) {
            if(iFigureInteractionData == null) {
                iFigureInteractionData = new FigureInteractionData();
            }
            iFigureInteractionData.setFakeCode(isFakeCode);
        }

        /**
         * The single setter that creates FigureUndoRedoData; without a call to it that group stays
         * null in the payload.
         */
        public void setUndoRedo(boolean isUndoRedo) {
            if(iFigureUndoRedoData == null) {
                iFigureUndoRedoData = new FigureUndoRedoData();
            }
            iFigureUndoRedoData.setUndoRedo(isUndoRedo);
        }
    }

    /**
     * A plain holder of figure state read from public fields; each setter stores its argument with
     * no checks. Several flags are doubles instead of booleans, so a field left unset reads 0.0.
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
        public double[] iIs2D;
        public String[] iChartType;
        public String iBackgroundColor;
        public double[] iIsPZREnabled;
        /**
         * A single double for the whole figure, unlike iIsPZREnabled, which holds an array.
         */
        public double iIsSubplotCase;
        public String[] iTitles;
        public String[] iXLabels;
        public String[] iYLabels;
        public double iEnableFigureToolstrip;
        public double[] iEnableAxesToolbar;
        /**
         * Evaluated each time a FigureMetaData is constructed, so it reflects the factory's
         * setting at the moment a metadata setter first runs on a container. No setter changes it
         * afterward.
         */
        public boolean iEnableMOLFigureToolstrip = LiveEditorFigureToolSetFactory.getShowMOLFigureToolstripTab();
        public double[][] iAnnotationPositions;
        public double[][] iAnnotationTextPositions;
        public double iIsXlabelSupported;
        public double iIsYlabelSupported;
        public double iIsTitleSupported;
        public double iIsGridSupported;
        public double iIsXGridSupported;
        public double iIsYGridSupported;
        public double iIsColorbarSupported;
        public double iIsLegendSupported;

        public void setiIsYGridSupported(double iIsYGridSupported) {
            this.iIsYGridSupported = iIsYGridSupported;
        }

        public void setiIsXGridSupported(double iIsXGridSupported) {
            this.iIsXGridSupported = iIsXGridSupported;
        }

        public void setiIsXlabelSupported(double iIsXlabelSupported) {
            this.iIsXlabelSupported = iIsXlabelSupported;
        }

        public void setiIsYlabelSupported(double iIsYlabelSupported) {
            this.iIsYlabelSupported = iIsYlabelSupported;
        }

        public void setiIsTitleSupported(double iIsTitleSupported) {
            this.iIsTitleSupported = iIsTitleSupported;
        }

        public void setiIsGridSupported(double iIsGridSupported) {
            this.iIsGridSupported = iIsGridSupported;
        }

        public void setiIsColorbarSupported(double iIsColorbarSupported) {
            this.iIsColorbarSupported = iIsColorbarSupported;
        }

        public void setiIsLegendSupported(double iIsLegendSupported) {
            this.iIsLegendSupported = iIsLegendSupported;
        }
        /**
         * The only getter in the class; all other fields are read directly.
         */
        public double getiEnableFigureToolstrip() {
            return iEnableFigureToolstrip;
        }
        public void setEnableFigureToolstrip(double iEnableFigureToolstrip) {
            this.iEnableFigureToolstrip = iEnableFigureToolstrip;
        }
		public void setEnableAxesToolbar(double[] iEnableAxesToolbar) {
			this.iEnableAxesToolbar = iEnableAxesToolbar;
		}

		public void setMode(String mode) {
            this.iMode = mode;
        }

		public void setChartType(String[] chartType) {
			this.iChartType = chartType;
		}

        public void setModeStateData(double[] modeStateData) {
            this.iModeStateData = modeStateData;
        }

        public void setXLabelPositions(double[][] xLabelPositions){
        	this.iXLabelPositions = xLabelPositions;
        }

        public void setYLabelPositions(double[][] yLabelPositions){
        	this.iYLabelPositions = yLabelPositions;
        }

		public void setTitlePositions(double[][] titlePositions) {
			this.iTitlePositions = titlePositions;
		}
        public void setZoomDirection(String zoomDirection) {
            this.iZoomDirection = zoomDirection;
        }

        public void setIs2D(double[] is2D) {
            this.iIs2D = is2D;
        }

        public void setAxesPositions(double[][] axesPositions){
            this.iAxesPositions = axesPositions;
        }

        public void setTitles(String[] titles){
            this.iTitles = titles;
        }

        public void setXLabels(String[] xlabels){
            this.iXLabels = xlabels;
        }

        public void setYLabels(String[] ylabels){
            this.iYLabels = ylabels;
        }

        public void setBackgroundColor(String backgroundColor){
            this.iBackgroundColor = backgroundColor;
        }

        public void setiIsPZREnabled(double[] iIsPZREnabled){
            this.iIsPZREnabled = iIsPZREnabled;
        }

        public void setLegendPositions(double[][] legendPositions){
            this.iLegendPositions = legendPositions;
        }

        public void setiIsSubplotCase(double iSubplotCase){
            this.iIsSubplotCase = iSubplotCase;
        }

		public void setAnnotationPositions(double[][] annotationPositions) {
			this.iAnnotationPositions = annotationPositions;
		}

		public void setAnnotationTextPositions(double[][] annotationTextPositions) {
			this.iAnnotationTextPositions = annotationTextPositions;
		}
    }

    /**
     * Holds the interaction edits that travel with a figure message. The code array plus the clear
     * and show flags form a small state machine: setCode stores lines and cancels a pending clear,
     * clearCode requests a clear, and showCode requests display.
     */
    public static class FigureInteractionData {
        /**
         * Starts as an empty array so the field is non-null before setCode runs, although setCode
         * may later store null.
         */
        public String[] iCode = new String[0];
        public boolean iClearCode = false;
        public boolean iShowCode = false;
        public boolean isFakeCode = false;
        /**
         * Empty by default, so an action id is present only after setAtomicActionID.
         */
        public String iAtomicActionID = "";
        public double[] ilegendTextPosition;
        public String iLegendEntryString;
        public int iLegendEntryIndex;

        //		Scribe Editing Data
        public String editedAnnotationType = "";
        /**
         * Like the type field above, it starts empty; editedAnnotationPosition has no default and
         * stays null until set.
         */
        public String editedAnnotationText = "";
        public double[] editedAnnotationPosition;

        public void setLegendEntryIndex(int iLegendEntryIndex) {
            this.iLegendEntryIndex = iLegendEntryIndex;
        }

        public void setLegendEntryString(String iLegendEntryString) {
            this.iLegendEntryString = iLegendEntryString;
        }

        public void setLegendTextPosition(double[] legendTextPosition){
            this.ilegendTextPosition = legendTextPosition;
        }

        public void setEditedAnnotationType(String editedAnnotationType){
            this.editedAnnotationType = editedAnnotationType;
        }

        public void setEditedAnnotationText(String editedAnnotationText){
            this.editedAnnotationText = editedAnnotationText;
        }

        public void setEditedAnnotationPosition(double[] editedAnnotationPosition){
            this.editedAnnotationPosition = editedAnnotationPosition;
        }

        public void setCode(String[] iCode) {
            // Storing new code cancels an earlier clearCode. If clearCode is then called again,
            // the clear flag stays set until the next setCode.
            this.iClearCode = false;
            this.iCode = iCode;
        }

        /**
         * There is no method that resets this flag.
         */
        public void showCode() {
            this.iShowCode = true;
        }

        /**
         * Only marks the code for clearing; iCode still holds whatever was last assigned.
         */
        public void clearCode() {
            this.iClearCode = true;
        }

        public void setFakeCode(boolean isFakeCode) {
            this.isFakeCode = isFakeCode;
        }

        public void setAtomicActionID(String iAtomicActionID) {
            this.iAtomicActionID = iAtomicActionID;
        }
    }

    /**
     * Wraps one flag, created only through FigureData.setUndoRedo.
     */
    public static class FigureUndoRedoData {
        public boolean isUndoRedo = false;

        public void setUndoRedo(boolean isUndoRedo) {
            this.isUndoRedo = isUndoRedo;
        }
    }

    /**
     * Publishes the whole container as it stands, with no copy. Changes made to refreshData after
     * this call may or may not be seen, depending on how the message service handles the object.
     */
    public static void refreshFigure(String serviceToRefresh, final FigureData refreshData){
        // With serviceToRefresh "abc" the topic is "/liveeditor/figure/abc/refresh"; a null name
        // becomes the text "null" through string concatenation.
        String genericTopic = "/liveeditor/figure/" + serviceToRefresh + "/refresh";
        MessageServiceFactory.getMessageService().publish(genericTopic, refreshData);
    }

    /**
     * Same publish path as refreshFigure, with the "/modeless" suffix; for "abc" the topic is
     * "/liveeditor/figure/abc/modeless".
     */
    public static void updateModlessData(String serviceToRefresh, final FigureData refreshData){
        String genericTopic = "/liveeditor/figure/" + serviceToRefresh + "/modeless";
        MessageServiceFactory.getMessageService().publish(genericTopic, refreshData);
    }
    /**
     * Returns a fresh container: image and all three data groups null, server id empty.
     */
    public static FigureData createFigureData(){
        return new FigureData();
    }

}
