/*
 * Fills a text component with the path of a single file dropped onto it, accepting either a file
 * list or plain text. A file list must hold exactly one entry, and only a regular file, not a
 * directory, changes the text. Dropped text is used only if it names an existing regular file. Any
 * error during the drop goes to the wizard's exception handler, and the drop is rejected.
 */
package com.mathworks.instwiz;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.text.JTextComponent;

public class TextComponentDropTarget extends DropTargetAdapter {
    private InstWizard app;

    private JTextComponent textComponent;


    public TextComponentDropTarget(final InstWizard app, final JTextComponent tc) {
        this.app = app;
        this.textComponent = tc;

    }


    public void drop(final DropTargetDropEvent event) {

        try {
            final Transferable tr = event.getTransferable();
            final DropTargetContext dtc = event.getDropTargetContext();

            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_COPY);

                final List<File> fileList = (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
                if (fileList.size() > 1) {
                    //        More than one file dropped, not allowed
                    event.rejectDrop();
                } else {
                    // An empty list makes this get throw, and the catch below reports that and
                    // rejects the drop.
                    final File fileDropped = fileList.get(0);

                    //      Don't accept if directory dropped
                    if (fileDropped.isFile()) {

                        final String filepath = fileDropped.getAbsolutePath();

                        this.textComponent.setText(filepath);

                    }

                }
                // This is reached with true even when a directory was dropped and the text was
                // left unchanged.
                dtc.dropComplete(true);

                /*
                 * Dropped text is accepted if it names an existing file
                 */
            } else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_COPY);

                //      data is string and need to convert to file
                final String trData = (String) tr.getTransferData(DataFlavor.stringFlavor);
                final File fileDropped = new File(trData);
                // A relative string is resolved against the working directory for this check. It
                // is then written to the component exactly as dropped, not as an absolute path.
                if (fileDropped.isFile()) {
                    this.textComponent.setText(trData);
                }
                dtc.dropComplete(true);
            } else {
                event.rejectDrop();
            }

        } catch (final Throwable t) {
            this.app.exception(t, false);
            event.rejectDrop();
        }
    }

}
