package com.mathworks.mde.embeddedoutputs;

import java.util.Collections;
import java.util.List;

/**
 * Single message object carrying a region's outputs for
 * addition/replacement of region's outputs
 *
 */
public final class RegionOutputsMessage {

    public final int regionNumber;
    public final String requestId;
    public final List<OutputDataType> outputsData;

    public RegionOutputsMessage(int regionNumber, String requestId, List<OutputDataType> outputsData) {
        this.regionNumber = regionNumber;
        this.requestId = requestId;
        // The list is wrapped, not copied, so later changes to the caller's list still show
        // through; a null list throws NullPointerException.
        this.outputsData = Collections.unmodifiableList(outputsData);
    }
}
