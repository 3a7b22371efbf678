// Stand-in for the maker's Swing data transfer extensions: carries one object in one flavour.
package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class MJTransferable implements Transferable {
    private final Object fData;
    private final DataFlavor fFlavor;

    public MJTransferable(Object data, DataFlavor flavor) {
        fData = data;
        fFlavor = flavor;
    }

    /** One transferable with the flavours of all the given ones; each flavour's data comes from the first that has it. */
    public static Transferable getCombinedTransferable(final Transferable[] parts) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                java.util.List<DataFlavor> flavors = new java.util.ArrayList<DataFlavor>();
                for (Transferable part : parts) {
                    flavors.addAll(java.util.Arrays.asList(part.getTransferDataFlavors()));
                }
                return flavors.toArray(new DataFlavor[0]);
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                for (Transferable part : parts) {
                    if (part.isDataFlavorSupported(flavor)) {
                        return true;
                    }
                }
                return false;
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {
                for (Transferable part : parts) {
                    if (part.isDataFlavorSupported(flavor)) {
                        return part.getTransferData(flavor);
                    }
                }
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {fFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return fFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return fData;
    }
}
