// Stand-in for the maker's Swing extension MJDataFlavor: reads the files of a file-list transfer.
package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class MJDataFlavor {
    public static final DataFlavor javaFileListFlavor = DataFlavor.javaFileListFlavor;

    public static File[] decodeJavaFileListFlavor(Transferable transfer) throws UnsupportedFlavorException, IOException {
        List<?> files = (List<?>) transfer.getTransferData(DataFlavor.javaFileListFlavor);
        return files.toArray(new File[0]);
    }
    /** A transferable that carries the files in the Java file list flavour. */
    public static Transferable encodeJavaFileListFlavor(final File[] files) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor))
                    throw new UnsupportedFlavorException(flavor);
                return java.util.Arrays.asList(files);
            }
        };
    }
}
