// Stand-in for the maker's desktop widget library MLDataFlavor: the data flavour of a list of workspace
// variables being dragged or copied (a java.util.List of SimpleVariableDefinition).
package com.mathworks.mlwidgets.datatransfer;

import java.awt.datatransfer.DataFlavor;

public class MLDataFlavor {
    public static final DataFlavor simpleVariableListFlavor =
        new DataFlavor(java.util.List.class, "Workspace variables");
}
