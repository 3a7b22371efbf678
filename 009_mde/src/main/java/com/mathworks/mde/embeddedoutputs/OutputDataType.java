/*
 * Holds one output entry: a type string, its payload, and optional line numbers. The fields are
 * final, but the line number array is stored as given. The two-argument constructor leaves the
 * line numbers null.
 */
package com.mathworks.mde.embeddedoutputs;

public final class OutputDataType {
    private final String type;
    private final Object outputData;
    private final double[] lineNumbers;

    public OutputDataType(String type, Object outputData, double[] lineNumbers) {
        this.type = type;
        this.outputData = outputData;
        this.lineNumbers = lineNumbers;
    }

    public OutputDataType(String type, Object outputData) {
        this(type, outputData, null);
    }

    public Object getOutputData() {
        return outputData;
    }

    public String getType() {
        return type;
    }

    public double[] getLineNumbers() {
        return lineNumbers;
    }
}
