// Stand-in for the maker's editor data service: Document, one open editor document as the service's
// features see it: its text, its state (raised by each change of the text), its file, and listeners
// told of changes to the text and to the file.
package com.mathworks.services.editordataservice;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Document {

    /** Told that the text changed. */
    public interface DocumentListener {
        void changed();
    }

    /** Told that the document now stands for another file. */
    public interface FilepathListener {
        void changed();
    }

    private final String fId;
    private volatile String fText;
    private volatile int fState;
    private volatile String fFilepath;
    private final List<DocumentListener> fDocumentListeners = new CopyOnWriteArrayList<DocumentListener>();
    private final List<FilepathListener> fFilepathListeners = new CopyOnWriteArrayList<FilepathListener>();

    /** A document of the id (the channel its features answer on), of the file (a bare name while unsaved). */
    public Document(String id, String filepath, String text) {
        fId = id;
        fFilepath = filepath;
        fText = text;
    }

    public String getId() {
        return fId;
    }

    public String getText() {
        return fText;
    }

    public int getState() {
        return fState;
    }

    public String getFilepath() {
        return fFilepath;
    }

    /** The file's name without its folder. */
    public String getFilename() {
        return fFilepath == null ? null : new File(fFilepath).getName();
    }

    /** The folder of the file; empty while the document has never been saved. */
    public String getLocation() {
        String parent = fFilepath == null ? null : new File(fFilepath).getParent();
        return parent == null ? "" : parent;
    }

    public void setText(String text) {
        fText = text;
        fState++;
        for (DocumentListener listener : fDocumentListeners) {
            listener.changed();
        }
    }

    public void setFilepath(String filepath) {
        fFilepath = filepath;
        for (FilepathListener listener : fFilepathListeners) {
            listener.changed();
        }
    }

    public void addDocumentChangeListener(DocumentListener listener) {
        fDocumentListeners.add(listener);
    }

    public void removeDocumentChangeListener(DocumentListener listener) {
        fDocumentListeners.remove(listener);
    }

    public void addFilepathChangeListener(FilepathListener listener) {
        fFilepathListeners.add(listener);
    }

    public void removeFilepathChangeListener(FilepathListener listener) {
        fFilepathListeners.remove(listener);
    }
}
