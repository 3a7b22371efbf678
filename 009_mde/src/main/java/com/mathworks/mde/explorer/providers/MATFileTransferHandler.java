/*
 * Moves MAT-file variables into and out of the detail table for one file. Outgoing rows are
 * wrapped as references naming the file and each variable. Incoming variable lists dropped on the
 * table are saved into the file after overwrite confirmation. Only copying is supported, never
 * moving.
 */
package com.mathworks.mde.explorer.providers;

import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.util.MATFileUtils;
import com.mathworks.mde.explorer.util.Variable;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.SendHandler;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.Transfer;
import com.mathworks.widgets.datatransfer.MATFileVariableReference;
import com.mathworks.widgets.datatransfer.MLDataFlavor;

import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;
import java.util.Vector;

final class MATFileTransferHandler implements SendHandler<Variable>, ReceiveHandler<Variable> {

    private final File fFile;

    MATFileTransferHandler(File file) {
        fFile = file;
    }

    /**
     * Any selection of rows may be dragged out.
     */
    public boolean accept(List<Variable> argSender) {
        return true;
    }

    public boolean moveByDefault() {
        return false;
    }

    public boolean supportsMove() {
        return false;
    }

    public boolean supportsCopy() {
        return true;
    }

    public Transferable wrap(GroupingTable<Variable> argSender, List<Variable> list, boolean isDragGesture) {
        List<MATFileVariableReference> references = new Vector<MATFileVariableReference>();
        for(Variable variable : list) {
            references.add(new MATFileVariableReference(fFile, variable.getName()));
        }
        // For rows x and y of data.mat this encodes two references, (data.mat, x) and (data.mat,
        // y), whether or not the transfer is a drag.
        return MLDataFlavor.encodeMatReferenceListFlavor(references.toArray(new MATFileVariableReference[references.size()]));
    }

    public boolean accept(Variable argReceiver, Transfer transfer, boolean b) {
        // A drop is accepted only onto the table itself rather than onto a row, only when the file
        // is writable, and only for the simple variable list flavor.
        return (DocumentActionManager.checkWritePermission(fFile) && argReceiver == null && transfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor));
    }

    public void transfer(GroupingTable<Variable> argSender, Variable virtualReceiver, Transfer transfer, boolean isForeign, boolean copyDefault) {
        // accept admits only a null receiver, so this holds for every transfer accept has let
        // through.
        assert (virtualReceiver == null);

        if (transfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {
            List variables = transfer.getTransferList(MLDataFlavor.simpleVariableListFlavor);
            // When confirmOverwriteIfNecessary returns false nothing is saved. Otherwise the
            // variables are saved by name into the file.
            if (MATFileUtils.confirmOverwriteIfNecessary(variables, fFile)) {
                MATFileUtils.save(fFile, MATFileUtils.getVariableNames(variables), false);
            }
        }
    }
}
