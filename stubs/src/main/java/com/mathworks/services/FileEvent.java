// Stand-in for the maker's services library FileEvent: a file was opened, changed, saved, renamed,
// closed or deleted (by the editor).
package com.mathworks.services;

public class FileEvent extends java.util.EventObject {
    private final String fFileName;

    public FileEvent(Object source, String fileName) {
        super(source);
        fFileName = fileName;
    }

    public String getFileName() {
        return fFileName;
    }
}
