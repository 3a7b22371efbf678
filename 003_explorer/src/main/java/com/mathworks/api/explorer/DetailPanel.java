package com.mathworks.api.explorer;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Provides a mechanism for displaying additional information relevant to a selected file.
 * An implementing class can load the selected file into file-specific objects which are
 * accessible through the loaded object and can be used to add custom behaviors to the UI.
 *
 */
public interface DetailPanel<T> {
    /**
     * This method is called to load the given file in order to display detail
     * information.
     * @param file the file to be loaded
     * @return object associated with the file, passed back to getComponent() method
     * @throws IOException if the file cannot be loaded
     */
    T load(File file) throws IOException;

    /** Returns the main interface component.
     *
     * @param file the file that was passed into the load() method
     * @param loadData the object returned by load(file)
     * @return the main user interface component
     */
    JComponent getComponent(File file, T loadData);
}
