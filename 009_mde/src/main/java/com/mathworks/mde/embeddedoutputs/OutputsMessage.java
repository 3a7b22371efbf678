/*
 * Pairs a request id with its outputs and the numbers of completed regions. The outputs list is a
 * read-only view, so it still reflects later changes made to the list passed in.
 */
package com.mathworks.mde.embeddedoutputs;

import java.util.Collections;
import java.util.List;

public class OutputsMessage {
    public final String requestId;
    public final List<OutputDataType> outputs;
    private final double[] completedRegionNumbers;

    public OutputsMessage(String requestId, List<OutputDataType> outputs, double[] completedRegionNumbers) {
        this.requestId = requestId;
        this.outputs = Collections.unmodifiableList(outputs);
        this.completedRegionNumbers = completedRegionNumbers;
    }

}
