// Stand-in for the maker's data model: a backing store kept in a file. Saving writes the document to the
// file (writeToFile, which a subclass does); saving where no file is set asks for one with a file dialog.
// A save interceptor may stop a save; the file name a dialog proposes comes from a provider.
package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public abstract class AbstractFileBackingStore<T> extends AbstractBackingStore<T> {
    public static final String FILE_PROPERTY = "file";

    /** Told before a file is written; false stops the save. */
    public interface SaveInterceptor {
        boolean saveAboutToHappen(File fileBeingSavedTo, DialogInfoUserInteractionModel model);

        boolean saveAsAboutToHappen(File originalFile, File newFile, DialogInfoUserInteractionModel model);

        File possiblyModifyFileToSaveAsTo(File intendedSaveLocation);
    }

    /** The name a save dialog proposes for a document without a file. */
    public interface DefaultFileNameProvider {
        String getDefaultFileName();
    }

    /** Sets up the file dialog of a save. */
    public interface FileChooserSetupDelegate {
        void setupFileChooser(MJFileChooserPerPlatform fileChooser);
    }

    /** Tells the user of failures in message dialogs over a component. */
    public static class DialogInfoUserInteractionModel implements UserInteractionModel {
        private final Component fParent;

        public DialogInfoUserInteractionModel(Component parent) {
            fParent = parent;
        }

        public Component getParent() {
            return fParent;
        }

        public void communicateError(String message, String title) {
            MJOptionPane.showMessageDialog(fParent, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    private File fFile;
    private long fSyncedModified;
    protected SaveInterceptor fSaveInterceptor = new SaveInterceptor() {
        public boolean saveAboutToHappen(File fileBeingSavedTo, DialogInfoUserInteractionModel model) {
            return true;
        }

        public boolean saveAsAboutToHappen(File originalFile, File newFile, DialogInfoUserInteractionModel model) {
            return true;
        }

        public File possiblyModifyFileToSaveAsTo(File intendedSaveLocation) {
            return intendedSaveLocation;
        }
    };
    private DefaultFileNameProvider fDefaultFileNameProvider;
    private FileChooserSetupDelegate fFileChooserSetupDelegate;

    /** Loads the document from the file. */
    protected abstract void doLoad(T document) throws IOException;

    /** Writes the document to the file; false where the write did not happen. */
    protected abstract boolean writeToFile(T document, File file, boolean newFile, DialogInfoUserInteractionModel model)
            throws IOException;

    protected void doSetFile(File file) {
        File old = fFile;
        fFile = file;
        sync();
        fPropertyChangeSupport.firePropertyChange(FILE_PROPERTY, old, file);
    }

    public void setFile(File file) {
        doSetFile(file);
    }

    public File getFile() {
        return fFile;
    }

    public boolean isPersistenceLocationSet() {
        return fFile != null;
    }

    public StorageLocation getStorageLocation() {
        return fFile == null ? null : new FileStorageLocation(fFile);
    }

    /** Marks the document as matching the file as it is now. */
    public void sync() {
        fSyncedModified = fFile == null ? 0 : fFile.lastModified();
    }

    /** Whether the file changed on disk since the document last matched it. */
    public boolean isOutOfSync() {
        return fFile != null && fFile.lastModified() != fSyncedModified;
    }

    public boolean isReadOnly() {
        return fFile != null && fFile.exists() && !fFile.canWrite();
    }

    /** The content type the store writes; by default the one the caller asks for. */
    public String getPreferredContentType(String contentType) {
        return contentType;
    }

    public void setSaveInterceptor(SaveInterceptor interceptor) {
        fSaveInterceptor = interceptor;
    }

    public void setDefaultFileNameProvider(DefaultFileNameProvider provider) {
        fDefaultFileNameProvider = provider;
    }

    public void setFileChooserSetupDelegate(FileChooserSetupDelegate delegate) {
        fFileChooserSetupDelegate = delegate;
    }

    private final java.util.List<com.mathworks.matlab.api.datamodel.BackingStoreEventListener<T>> fEventListeners =
        new java.util.concurrent.CopyOnWriteArrayList<com.mathworks.matlab.api.datamodel.BackingStoreEventListener<T>>();

    /** Told after each load and each save of the store's document. */
    public void addBackingStoreEventListener(com.mathworks.matlab.api.datamodel.BackingStoreEventListener<T> listener) {
        fEventListeners.add(listener);
    }

    public void removeBackingStoreEventListener(com.mathworks.matlab.api.datamodel.BackingStoreEventListener<T> listener) {
        fEventListeners.remove(listener);
    }

    private void fireSaved() {
        for (com.mathworks.matlab.api.datamodel.BackingStoreEventListener<T> listener : fEventListeners) {
            listener.backingStoreSaved(this);
        }
    }

    public void load(T document) throws Exception {
        doLoad(document);
        for (com.mathworks.matlab.api.datamodel.BackingStoreEventListener<T> listener : fEventListeners) {
            listener.backingStoreLoaded(this);
        }
    }

    public void save(T document) throws Exception {
        if (fFile == null) {
            throw new IOException("No file to save to");
        }
        if (writeToFile(document, fFile, false, new DialogInfoUserInteractionModel(null))) {
            sync();
            fireSaved();
        }
    }

    public boolean negotiateSave(T document, Component parent) throws Exception {
        if (fFile == null) {
            return negotiateSaveAs(document, parent);
        }
        boolean saved = writeToFile(document, fFile, false, new DialogInfoUserInteractionModel(parent));
        if (saved) {
            sync();
            fireSaved();
        }
        return saved;
    }

    public boolean negotiateSaveAs(T document, Component parent) throws Exception {
        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(fFile == null ? null : fFile.getParentFile());
        if (fDefaultFileNameProvider != null) {
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fDefaultFileNameProvider.getDefaultFileName()));
        } else if (fFile != null) {
            chooser.setSelectedFile(fFile);
        }
        if (fFileChooserSetupDelegate != null) {
            fFileChooserSetupDelegate.setupFileChooser(chooser);
        }
        if (chooser.showSaveDialog(parent) != MJFileChooserPerPlatform.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return false;
        }
        File target = fSaveInterceptor.possiblyModifyFileToSaveAsTo(chooser.getSelectedFile());
        DialogInfoUserInteractionModel model = new DialogInfoUserInteractionModel(parent);
        if (!fSaveInterceptor.saveAsAboutToHappen(fFile, target, model) || !writeToFile(document, target, true, model)) {
            return false;
        }
        doSetFile(target);
        fireSaved();
        return true;
    }
}
