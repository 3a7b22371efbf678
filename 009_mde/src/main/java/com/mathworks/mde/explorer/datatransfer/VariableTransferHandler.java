/*
 * Receives lists of workspace variables dropped or pasted into the explorer and stores them in MAT
 * files. accept allows the transfer only onto a writable current folder, when there is no
 * receiver, or onto a writable file ending in .mat. transfer either creates a new MAT file in the
 * current list through a one-off template and then starts renaming it in the table, or writes the
 * variables into the chosen file after asking whether existing ones may be overwritten.
 */
package com.mathworks.mde.explorer.datatransfer;

import com.mathworks.api.explorer.NewFileTemplate;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.util.MATFileUtils;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.Transfer;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class VariableTransferHandler implements ReceiveHandler<Document>
{
    public boolean accept(Document iReceiver, final Transfer iTransfer, boolean iIsDropGesture)
    {
        // A null receiver means empty space, so the current list's folder must be writable;
        // otherwise the receiver must be a writable non-directory named *.mat, for example
        // results.mat but not data.txt or a folder.
        if (!iTransfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor))
            return false;
        else if (iReceiver == null)
            return DocumentActionManager.checkWritePermission(DocumentUtils.getFile(Explorer.getInstance().getCurrentContext().getCurrent()));
        else
            return !DocumentUtils.isDirectory(iReceiver.getFile())
                   && iReceiver.getFile().getName().endsWith(".mat") &&
                   DocumentActionManager.checkWritePermission(iReceiver.getFile());
    }

    public void transfer(final GroupingTable<Document> iSourceTable, Document iReceiver, final Transfer iTransfer, boolean iIsDropGesture, boolean iIsAlt)
    {
        if (iReceiver == null)
        {
            DocumentList target = Explorer.getInstance().getCurrentContext().getCurrent();
            final NewFileTemplate template = new NewFileTemplate()
            {
                // Guards against writing twice: only the first writeDefaultContent call saves the
                // variables, and later calls on this template do nothing.
                private boolean fWritten;

                public String getName()
                {
                    return ExplorerResources.getString("template.matfile");
                }

                public String getDefaultFileName(File folder)
                {
                    return "Untitled.mat";
                }

                public void writeDefaultContent(File newFile, String charset) throws IOException
                {
                    if (!fWritten)
                    {
                        // Variable names are read from the transfer when the file is written, not
                        // when the template is built.
                        MATFileUtils.save(newFile, MATFileUtils.getVariableNames(iTransfer.getTransferList(MLDataFlavor.simpleVariableListFlavor)), true);
                        fWritten = true;
                    }
                }

                public void writeDefaultContent(Writer writer, String charset)
                {
                    // Only the File-based overload is supported; the MAT file is saved by path,
                    // not through a character writer.
                    throw new UnsupportedOperationException();
                }
            };
            // On success the new document is handed to the source table for renaming, which
            // requires the source table to be a DocumentTable; the error callback takes no action.
            DocumentManager.createNewFile(template, target,
                                          new ParameterRunnable<Document>()
                                          {
                                              public void run(Document newDocument)
                                              {
                                                  ((DocumentTable) iSourceTable).renameNewFile(newDocument, template);
                                              }
                                          },
                                          new ParameterRunnable<IOException>()
                                          {
                                              public void run(IOException exception)
                                              {
                                              }
                                          });
        }
        else
        {
            File file = iReceiver.getFile();
            if (iTransfer.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor))
            {
                // The variables are written into the receiver file only when
                // confirmOverwriteIfNecessary returns true; otherwise the file is left unchanged.
                List<SimpleVariableDefinition> variables = iTransfer.getTransferList(MLDataFlavor.simpleVariableListFlavor);
                if (MATFileUtils.confirmOverwriteIfNecessary(variables, file))
                {
                    MATFileUtils.save(file, MATFileUtils.getVariableNames(variables), false);
                }
            }
        }
    }
}
