/*
 * Joins several transferables into one. The joined flavor list is each part's flavors in order,
 * with duplicates kept. A request for a flavor is served by the first part that supports it, so
 * earlier parts take precedence when flavors overlap.
 */
package com.mathworks.mde.explorer.widgets.grouptable.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for transfers.
 */
public final class TransferUtils {
    private TransferUtils() {
    }

    /** Joins transferables into one that offers the flavours of all of them, the first one first. */
    public static Transferable combineFlavors(final Transferable... parts) {
        // The parts are asked on every call and nothing is cached, so the result follows whatever
        // the parts offer at that time.
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                List<DataFlavor> flavors = new ArrayList<DataFlavor>();
                for (Transferable part : parts) {
                    flavors.addAll(Arrays.asList(part.getTransferDataFlavors()));
                }
                return flavors.toArray(new DataFlavor[flavors.size()]);
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                for (Transferable part : parts) {
                    if (part.isDataFlavorSupported(flavor)) {
                        return true;
                    }
                }
                return false;
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                for (Transferable part : parts) {
                    if (part.isDataFlavorSupported(flavor)) {
                        return part.getTransferData(flavor);
                    }
                }
                // Thrown only when no part supports the flavor, which matches what
                // isDataFlavorSupported reports.
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }
}
