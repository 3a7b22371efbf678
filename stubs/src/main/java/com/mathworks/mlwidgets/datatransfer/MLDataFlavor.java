// Stand-in for the maker's desktop widget library MLDataFlavor: the data flavour of a list of workspace
// variables being dragged or copied (a java.util.List of SimpleVariableDefinition).
package com.mathworks.mlwidgets.datatransfer;

import java.awt.datatransfer.DataFlavor;

public class MLDataFlavor {
    public static final DataFlavor simpleVariableListFlavor =
        new DataFlavor(java.util.List.class, "Workspace variables");

    /** The variables carried by a transfer in simpleVariableListFlavor. */
    public static SimpleVariableDefinition[] decodeSimpleVariableListFlavor(java.awt.datatransfer.Transferable data)
            throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
        return ((java.util.List<?>) data.getTransferData(simpleVariableListFlavor)).toArray(new SimpleVariableDefinition[0]);
    }
}
