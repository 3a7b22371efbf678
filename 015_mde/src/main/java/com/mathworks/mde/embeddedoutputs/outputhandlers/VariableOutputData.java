package com.mathworks.mde.embeddedoutputs.outputhandlers;

/**
 * Contains data used in the model of the VariableOutputViewer.
 */
public final class VariableOutputData {
    public final String name;
    public final String value;
    public final String header;
    public final String id;
    public final String type;
    public final int rows;
    public final int columns;
    public final TruncationInfo truncationInfo;

    public VariableOutputData(final String name, final String value,
            final String header) {
        this(name, value, header, null);
    }

    /**
     * In this form id and type stay null, and the size is fixed at one row by one column.
     */
    public VariableOutputData(final String name, final String value,
            final String header, final TruncationInfo truncationInfo) {
        this.name = name;
        this.value = value;
        this.header = header;
        id = null;
        type = null;
        rows = 1;
        columns = 1;

        this.truncationInfo = truncationInfo;
    }

    /**
     * In this form type, id and size are set, and truncation info is always null.
     */
    public VariableOutputData(final String name, final String value,
            final String header, final String type, final String id2,
            final int rows2, final int columns2) {
        this.name = name;
        this.value = value;
        this.header = header;
        id = id2;
        this.type = type;
        rows = rows2;
        columns = columns2;
        truncationInfo = null;
    }
}
