/*
 * Immutable holder for one variable's display data: a name, a value string, a header and, for
 * richer views, shape, type, truncation and table-layout details. The two short constructors fill
 * only the basic text fields, fix rows and columns at 1 and leave every other field null. The
 * seven-argument constructor forwards to the full one with null for its thirteen trailing
 * parameters. Array fields keep the caller's arrays as passed, so later changes to those arrays
 * show through.
 */
package com.mathworks.mde.embeddedoutputs.outputhandlers;

/**
 * The Data Model for storing information about a variable
 */
public final class VariableOutputData {

	public final String name;
    public final String value;
    public final String header;
    public final String id;
    public final String type;
    public final int rows;
    public final int columns;
    public final String exponent;
    public final TruncationInfo truncationInfo;
    public final String doc_id; 
    public final String ve_channel;
    public final String subtype;     
    public final int[] metadata;
    public final String[] columnClass;
    public final String[] prepopulatedData;
    public final String[] columnHeaderLabels;
    public final String[] rowHeaderLabels;
    public final String viewType;
    public final boolean[] isSortable;
    public final boolean[] isFilterable;
    
    /**
     * Delegates with null truncation info, so the result matches the four-argument form with no
     * truncation data.
     */
    public VariableOutputData(String name, String value, String header) {
    	this(name, value, header, null);
    }
    
    public VariableOutputData(String name, String value, String header, TruncationInfo truncationInfo) {
        this.name = name;
        this.value = value;
        this.header = header;
        this.id = null;
        this.type = null;
        // Defaults to one row by one column, while id, type, exponent and all table-layout fields
        // stay null.
        this.rows = 1;
        this.columns = 1;
        this.truncationInfo = truncationInfo;
        this.doc_id = null; 
        this.ve_channel = null; 
        this.subtype = null;
        this.metadata = null;
        this.columnClass = null;
        this.prepopulatedData = null;
        this.columnHeaderLabels = null;
        this.rowHeaderLabels = null;
        this.viewType = null;
        this.isSortable = null;
        this.isFilterable = null;
        this.exponent = null;
    }
    

    /**
     * Note the order: type comes before id here and in the full constructor, the reverse of the
     * field declarations, so swapped string arguments still compile.
     */
    public VariableOutputData(String name, String value, String header,
            String type, String id, int rows, int columns) {
    	this(name, value, header, type, id, rows, columns, null, null,  null,
                null, null,  null, null, 
                null, null, null, null,
                null, null);
    }
    
    /**
     * Assigns each argument unchanged with no checks, so nulls, zero or negative rows and columns,
     * and arrays of any length are kept as given.
     */
    public VariableOutputData(String name, String value, String header,
    String type, String id, int rows, int columns, TruncationInfo truncationInfo, String doc_id, String ve_channel,
    String subtype, int[] metadata,
    String[] columnClass, String[] prepopulatedData,
    String[] columnHeaderLabels, String[] rowHeaderLabels,
    String viewType, boolean[] isSortable,
    boolean[] isFilterable, String exponent) {
        this.name = name;
        this.value = value;
        this.header = header;
        this.id = id;
        this.type = type;
        this.rows = rows;
        this.columns = columns;
        this.truncationInfo = truncationInfo;
        this.doc_id = doc_id; 
        this.ve_channel = ve_channel; 
        this.subtype = subtype;
        this.metadata = metadata;
        this.columnClass = columnClass;
        this.prepopulatedData = prepopulatedData;
        this.columnHeaderLabels = columnHeaderLabels;
        this.rowHeaderLabels = rowHeaderLabels;
        this.viewType = viewType;
        this.isSortable = isSortable;
        this.isFilterable = isFilterable;
        this.exponent = exponent;
    }
    
    
}
