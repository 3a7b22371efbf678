// Stand-in for the maker's widgets data transfer: the flavours for workspace variables and for
// variables held in MAT-files (lists of SimpleVariableDefinition and MATFileVariableReference,
// within this program).
package com.mathworks.widgets.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;

import com.mathworks.mwswing.datatransfer.MJTransferable;

public final class MLDataFlavor {
    public static final DataFlavor simpleVariableListFlavor = local("x-variable-list");
    public static final DataFlavor matReferenceListFlavor = local("x-mat-variable-reference-list");

    private MLDataFlavor() {
    }

    private static DataFlavor local(String name) {
        try {
            return new DataFlavor("application/" + name + ";class=java.util.List");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Transferable encodeMatReferenceListFlavor(MATFileVariableReference[] references) {
        return new MJTransferable(Arrays.asList(references), matReferenceListFlavor);
    }
}
