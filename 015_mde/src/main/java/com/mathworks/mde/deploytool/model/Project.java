/*
 * Models one deployment project: its file, a document for that file, its Configuration, and a
 * lazily built XSL input derived from the configuration. setConfiguration must run once before
 * setFile, getXslInput or the listener methods, because each of them uses the configuration. The
 * XSL input cache is guarded by its own lock. It is dropped by a listener that getXslInput
 * attaches to the configuration the first time it builds the cache.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

/**
 * Represents a deployment project.
 */
public final class Project {
    private Configuration fConfiguration;
    private XmlReader fXslInput;
    private final PropertyChangeSupport fPropertySupport;
    /**
     * Guards fXslInput and fListener; the configuration listener takes it too, so clearing the
     * cache cannot interleave with a rebuild.
     */
    private final Object fXslInputLock;
    private PropertyChangeListener fListener;
    private File fFile;
    private Document fDocument;

    public static final String FILE_PROPERTY = "file";
    public static final String FILE_EXTENSION = ".prj";

    Project(File file) {
        fFile = file;
        fDocument = DocumentUtils.fileToDocumentWithIcon(fFile);
        fXslInputLock = new Object();
        fPropertySupport = new PropertyChangeSupport(this);
    }

    public void setFile(File file) {
        File oldFile = fFile;
        fFile = file;
        fDocument = DocumentUtils.fileToDocumentWithIcon(fFile);
        // The configuration's name and file are updated before the file event fires, so listeners
        // already see the new values.
        fConfiguration.setName(ProjectManager.getConfigurationName(fFile));
        fConfiguration.setFile(fFile);
        fPropertySupport.firePropertyChange(FILE_PROPERTY, oldFile, fFile);
    }

    /**
     * Gets a cached representation of the project contents as an input to the Project XSL.
     * <p>
     * The cache is cleared whenever the Configuration reports a property change.
     *
     * @return  an XmlReader representing the full input to the Project XSL.
     */
    public XmlReader getXslInput() {
        synchronized (fXslInputLock) {
            if (fXslInput == null) {
                // The listener is created and registered only once, so rebuilding the cache after
                // an invalidation adds no duplicate listeners.
                if (fListener == null) {
                    fListener = new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent e) {
                            synchronized (fXslInputLock) {
                                fXslInput = null;
                            }
                        }
                    };
                    fConfiguration.addPropertyChangeListener(fListener);
                }

                fXslInput = ProjectManager.configurationToXslInput(this);
            }

            return fXslInput;
        }
    }

    /**
     * Returns null when the cache has not been built or was cleared by a configuration change;
     * unlike getXslInput it never triggers a rebuild.
     */
    public XmlReader getXslInputIfCached() {
        synchronized (fXslInputLock) {
            return fXslInput;
        }
    }

    public File getFile() { return fFile; }

    public Document getDocument() { return fDocument; }

    public void setConfiguration(Configuration config) {
        // A project takes its configuration once, and the configuration is told the project file
        // at that point.
        assert fConfiguration == null;
        fConfiguration = config;
        fConfiguration.setFile(fFile);
    }

    public Configuration getConfiguration() { return fConfiguration; }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
        fConfiguration.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
        fConfiguration.removePropertyChangeListener(listener);
    }

}
