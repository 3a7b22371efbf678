package com.mathworks.mde.explorer.widgets.grouptable.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

/**
 * The data of one copy, cut or drag, read by flavour.
 */
public final class Transfer {
    private final Transferable fTransferable;

    public Transfer(Transferable transferable) {
        fTransferable = transferable;
    }

    public boolean isDataFlavorAvailable(DataFlavor flavor) {
        return fTransferable != null && fTransferable.isDataFlavorSupported(flavor);
    }

    /** Returns the data in the given flavour, or null when it cannot be had. */
    public Object getTransferData(DataFlavor flavor) {
        if (!isDataFlavorAvailable(flavor)) {
            return null;
        }
        try {
            return fTransferable.getTransferData(flavor);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns the data in the given flavour as a list, or null when it cannot be had. */
    @SuppressWarnings("rawtypes")
    public List getTransferList(DataFlavor flavor) {
        Object data = getTransferData(flavor);
        if (data instanceof Object[]) {
            return Arrays.asList((Object[]) data);
        }
        return data instanceof List ? (List) data : null;
    }
}
