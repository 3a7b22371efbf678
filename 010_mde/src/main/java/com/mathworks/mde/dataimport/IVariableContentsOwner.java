package com.mathworks.mde.dataimport;

/**
 * Interface defining methods that owners of a VariableContentsViewer must implement so that the
 * VariableContentsViewer can communicate with them.
 */
public interface IVariableContentsOwner {
    
    /**
     * Contents viewer calls this method on its owner to retrieve preview data for the variable name specified.  If the data 
     * requested is not in the cache of the owner object, the owner will request that data from the import layer.
     *
     * @param viewer the contents viewer to which this data should be returned
     * @param variableName the name of the variable to preview
     */
    public void getVariablePreviewData(VariableContentsViewer viewer, String variableName);
    
    /**
     * Called by the import layer when requested data is available.
     *
     * @param variableName the name of the variable whose preview data was previously requested.
     * @param realData the real portion of the variable's data
     * @param imagData the imaginary portion of the variable's data; may be null
     */
    public void addVariablePreviewData(String variableName, double[][] realData, double[][] imagData);
    
    /**
     * Called by the import layer when requested data is available.
     *
     * @param variableName the name of the variable whose preview data was previously requested
     * @param realData the real portion of the variable's data
     * @param imagData the imaginary portion of the variable's data; may be null
     */
    public void addVariablePreviewData(String variableName, int[][] realData, int[][] imagData);
    
    /**
     * Called by the import layer when requested data is available.
     *
     * @param variableName the name of the variable whose preview data was previously requested
     * @param contents the contents of variable as a String
     */
    public void addVariablePreviewData(String variableName, String contents);
}
