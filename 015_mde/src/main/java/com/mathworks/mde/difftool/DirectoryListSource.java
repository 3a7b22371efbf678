/*
 * Represents one local directory as a source of file entries for a list comparison. Constructors
 * resolve a relative path against MatlabPath.getCWD(), and the source counts as ready at once.
 * hasError, getErrorMessage and getFileList query the file system on each call, so their answers
 * follow later changes to the directory. createDirectoryListSource turns a typed string or a
 * folder chooser result into a new source and tells a BrowseListener whether it completed or
 * failed.
 */
package com.mathworks.mde.difftool;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.dialog.MJFolderChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class DirectoryListSource implements FileListSource {
    private String fDirectoryName;
    private File fFile;

    /**
     * Leaves fFile and fDirectoryName null; doBrowse checks for this and then opens the chooser
     * without an initial directory.
     */
    public DirectoryListSource() {
    }

    public DirectoryListSource(String directoryName) {
        fDirectoryName = directoryName;
        fFile = new File(fDirectoryName);
        init();
    }

    public DirectoryListSource(File f) {
        fFile = f;
        fDirectoryName = fFile.getAbsolutePath();
        init();
    }

    private void init() {
        // Example: the name "sub" with a current directory of "/work" becomes "/work/sub", and
        // fDirectoryName is replaced by that absolute path.
        if (! fFile.isAbsolute()) {
            fFile = new File(MatlabPath.getCWD() + File.separator + fDirectoryName);
            fDirectoryName = fFile.getAbsolutePath();
        }
    }

    public boolean isReady() {
        return true;
    }

    public boolean hasError() {
        // An error covers a missing path, a path that is not a directory, and a directory whose
        // listing returns null, such as one that cannot be read.
        return !fFile.exists() || !fFile.isDirectory() || fFile.list() == null;
    }

    public void notifyWhenReady(final FileListListener listener) {
        assert(isReady());
        // Even though the source is ready at once, the listener is called later on the event
        // thread, after the current call has returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                listener.notify(DirectoryListSource.this);
            }
        });
    }

    /**
     * A missing path is reported before a non-directory one. The unexpectedState text is for a
     * folder that cannot be read.
     */
    public String getErrorMessage() {
        if (!fFile.exists()) {
            return MessageFormat.format(DiffToolUtils.intlString("directoryList.notFound"), fDirectoryName);
        } else if (!fFile.isDirectory()) {
            return MessageFormat.format(DiffToolUtils.intlString("directoryList.notDirectory"), fDirectoryName);
        }

        // Also returned when hasError is false, since this method checks only existence and type.
        return DiffToolUtils.intlString("directoryList.unexpectedState");
    }

    public Collection<FileSource> getFileList() {
        // Returns null, not an empty list, when the path is not a directory or cannot be read.
        if (!fFile.isDirectory()) {
            return null;
        }

        // listFiles returns null under the same conditions that make list() return null in
        // hasError.
        File[] contents = fFile.listFiles();
        if (contents == null) {
            return null;
        }
        ArrayList<FileSource> result = new ArrayList<FileSource>();
        for (int i = 0; i < contents.length; i++) {
            // Subdirectories are listed alongside files, each named by its last path element, in
            // whatever order listFiles gives.
            result.add(new LocalFileSource(contents[i], contents[i].getName()));
        }

        return result;
    }

    public String getShortName() {
        // Example: for "/data/run1" this gives the localized type word, a space, then "run1".
        return getType() + " " + fFile.getName();
    }

    public String getType() {
        return DiffToolUtils.intlString("directoryList.type");
    }

    public String getLocationName() {
        return fFile.getAbsolutePath();
    }

    public boolean canBrowse() {
        return true;
    }

    public void doBrowse(Component parent, final BrowseListener listener) {
        MJFolderChooser fc = new MJFolderChooser(parent, DiffToolUtils.intlString("directoryList.browseForDirectory"));
        fc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The event's action command is taken as the chosen path; a null command reaches
                // the listener as browseCompleted(null).
                createDirectoryListSource(e.getActionCommand(), listener);
            }
        });

        if (fFile != null) {
            fc.setInitialDirectory(fFile);
        }
        fc.browse();
    }

    public boolean canAcceptUserString() {
        return true;
    }

    public void fromString(String userString, BrowseListener listener) {
        createDirectoryListSource(userString, listener);
    }
    
    public static void createDirectoryListSource(String filename, BrowseListener listener) {
        // A null name is passed on as a completed browse with no source, and no error check is
        // made.
        if (filename == null) {
            listener.browseCompleted(null);
        } else {
            DirectoryListSource result = new DirectoryListSource(filename);

            assert(result.isReady());
            // The new source is checked at once, so the listener gets either a usable directory or
            // the reason it cannot be used.
            if (!result.hasError()) {
                listener.browseCompleted(result);
            } else {
                listener.browseFailed(result.getErrorMessage());
            }
        }
    }

    public String toString() {
        return "DirectoryListSource: " + fDirectoryName;
    }
}
