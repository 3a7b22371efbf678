// Stand-in for the maker's services library FileEvent: a file was opened, changed, saved, renamed,
// closed or deleted (by the editor).
package com.mathworks.services;

public class FileEvent extends java.util.EventObject {
    private final String fFileName;
    private final int fId;
    private final boolean fDirty;
    private final String fNewName;

    public FileEvent(Object source, String fileName) {
        this(source, 0, fileName, false, null);
    }

    /** An event of a numbered kind: 1 opened, 2 closed, 3 changed, 4 saved, 5 renamed, 6 deleted, 7 selection changed, 8 untitled buffer closed. */
    public FileEvent(Object source, int id) {
        this(source, id, null, false, null);
    }

    public FileEvent(Object source, int id, String fileName) {
        this(source, id, fileName, false, null);
    }

    public FileEvent(Object source, int id, String fileName, boolean dirty) {
        this(source, id, fileName, dirty, null);
    }

    /** A rename: the old name, and the new one. */
    public FileEvent(Object source, int id, String fileName, boolean dirty, String newName) {
        super(source);
        fId = id;
        fFileName = fileName;
        fDirty = dirty;
        fNewName = newName;
    }

    public String getFileName() {
        return fFileName;
    }

    public String getFilename() {
        return fFileName;
    }

    public int getId() {
        return fId;
    }

    public boolean dirtyStatus() {
        return fDirty;
    }

    public String getNewname() {
        return fNewName;
    }
}
