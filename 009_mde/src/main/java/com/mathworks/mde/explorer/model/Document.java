package com.mathworks.mde.explorer.model;

import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Represents a single file within a {@link DocumentList}.  A Document provides
 * the information about a file to the Explorer, such as the name, icon and
 * other details used for display or sorting.<p>
 * 
 * The detail panel is handed to the caller through a callback, as it may be
 * expensive to construct depending on the file type.
 * 
 * @see DocumentList
 */
public interface Document {

    /**
     * Gets the name as it should be displayed in the Explorer.
     */
    String getName();

    /**
     * Gets the icon associated with this Document.
     */
    Icon getIcon();

    /**
     * Gets the Date Modified for this Document.
     */
    Date getDateModified();

    /**
     * Gets the size of this Document.
     */
    long getSize();

    /**
     * Gets the type name of this Document.
     */
    String getTypeName();

    /**
     * Loads the details panel and passes it to the given receiver.
     */
    void getDetailPanel(ParameterRunnable<JComponent> receiver);

    /**
     * Returns the File represented by this Document.
     */
    File getFile();

    /**
     * Returns whether this Document is a directory.
     */
    boolean isDirectory();

    /**
     * Returns whether this File exists.
     */
    boolean exists();
}
