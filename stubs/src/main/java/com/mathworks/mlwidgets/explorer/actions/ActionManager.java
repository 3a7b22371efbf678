// Stand-in for the maker's file-browser library: runs the file views' actions on documents. Open
// is the engine's open command for each file; opening outside and locating use the system's file
// handler.
package com.mathworks.mlwidgets.explorer.actions;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.Status;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ActionManager {
    private final Matlab fMatlab = new Matlab();

    public ActionManager(Object context, List<Object> actionProviders) {
    }

    /** Runs the action on the documents; it has completed when this returns. */
    public Status run(CoreActionID action, List<Document> documents) {
        for (Document document : documents) {
            final File file = document.getFile();
            try {
                if (action == CoreActionID.OPEN) {
                    fMatlab.feval("open", new Object[] {file.getAbsolutePath()});
                } else {
                    Desktop.getDesktop().open(action == CoreActionID.LOCATE_ON_DISK ? file.getParentFile() : file);
                }
            } catch (IOException | UnsupportedOperationException e) {
                com.mathworks.util.Log.logException(e);
            }
        }
        final Status status = new Status();
        status.markCompleted();
        return status;
    }
}
