package com.mathworks.mde.explorer.control;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.RequestFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  A helper class used to notify Documents which are no longer
 *  on the MATLAB path.
 *
 */
public final class PathMonitor {
    
    /**
     * The exclusion sets only hide warnings in hasWarning; fWarnings keeps excluded files. All
     * four sets are changed from runnables posted to the EDT.
     */
    private final Set<File> fExcludedFiles;
    private final Set<File> fExcludedDirectories;
    private final Set<DocumentList> fExcludedLists;
    private final Set<File> fWarnings;
    private final DocumentContext fContext;
    /**
     * Cached comparable form of the path plus the current directory. It is emptied on every path
     * change and refilled lazily by refreshWarnings.
     */
    private final Set<String> fComparablePath;
    private final List<ChangeListener> fListeners;
    private final RequestFilter fChangeNotificationFilter;

    /**
     *  Ctor makes a path monitor that monitors when changes have occurred
     *  to the MATLAB path or warnings have occurred/dissappeared.
     *  Listeners are notified on the EDT through a request filter.
     * 
     *  @param argContext DocumentContext which holds this monitor
     */    
    public PathMonitor(DocumentContext argContext) {
        fContext = argContext;
        fListeners = new Vector<ChangeListener>();
        fExcludedFiles = new HashSet<File>();
        fExcludedDirectories = new HashSet<File>();
        fExcludedLists = new HashSet<DocumentList>();
        fWarnings = new HashSet<File>();
        fComparablePath = new HashSet<String>();
        
        MatlabPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent argEvent) {
                // Clearing before the refresh forces the cache to be rebuilt from the new path.
                synchronized (fComparablePath) {
                    fComparablePath.clear();
                    refreshWarnings();
                }
            }
        });

        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(DocumentList oldList, DocumentList newList) {
                refreshWarnings();
            }
        });
        
        fContext.addChangeListener(new DocumentListListener() {
            public void structureChanged(List<DocumentList> added, List<DocumentList> removed, List<DocumentList> changed) {
            }
            // Only added and removed documents are rechecked; changed documents keep their current
            // warning state.
            public void documentsChanged(List<Document> added, List<Document> removed, List<Document> changed) {
                for (Document document : added) {
                    refreshWarnings(document);
                }
                for (Document document : removed) {
                    refreshWarnings(document);
                }
            }
        });
        
        fChangeNotificationFilter = new RequestFilter(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        ChangeEvent event = new ChangeEvent(PathMonitor.this);
                        // Iterating over a copy lets a listener add or remove listeners while
                        // being notified.
                        for (Iterator i=new Vector(fListeners).iterator(); i.hasNext(); ) {
                            ((ChangeListener)i.next()).stateChanged(event);
                        }
                    }
                });
            }
        });
    }
    
    /**
     *  Add a ChangeListener.
     * 
     *  @param argListener listener to add
     */
    public void addChangeListener(ChangeListener argListener) {
        fListeners.add(argListener);
    }
    
    /**
     *  Remove a ChangeListener.
     * 
     *  @param argListener listener to remove
     */
    public void removeChangeListener(ChangeListener argListener) {
        fListeners.remove(argListener);
    }
    
    /**
     *  Returns all warnings in a convenient list form.
     * 
     *  @return files not on path within this navigated folder
     */
    public List<File> getWarnings() {
        // Excluded files are dropped so the list agrees with hasWarning. Order follows the hash
        // set and is not stable.
        List<File> files = new LinkedList<File>();
        for (File file : fWarnings) {
            if (hasWarning(file)) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     *  Exclude warnings for the provided file.
     * 
     *  @param argFile file to exclude warnings for
     */
    public void excludeFile(final File argFile) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fExcludedFiles.add(argFile);
                fireChange();
            }
        });
    }
    
    /**
     *  Exclude warnings for the provided directory.
     * 
     *  @param argDirectory directory to exclude warnings within
     */
    public void excludeDirectory(final File argDirectory) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fExcludedDirectories.add(argDirectory);
                fireChange();
            }
        });
    }
    
    /**
     *  Exclude warnings for the provided list.
     * 
     *  @param argList list to exclude warnings within
     */
    public void excludeList(final DocumentList argList) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fExcludedLists.add(argList);
                fireChange();
            }
        });
    }
    
    /**
     *  Checks if there exists a warning for the provided file.
     *  Excluded files, files in excluded directories and files
     *  in an excluded current list have no warnings.
     * 
     *  @param argFile file to check for warnings
     */
    public boolean hasWarning(File argFile) {
        // An excluded current list hides every warning. Only the file's immediate parent is
        // compared with the excluded directories, so files in their subfolders still show
        // warnings.
        return !fExcludedLists.contains(fContext.getCurrent()) &&
                fWarnings.contains(argFile) &&
               !fExcludedFiles.contains(argFile) &&
               !fExcludedDirectories.contains(argFile.getParentFile());
    }

    /**
     *  Fire a ChangeEvent.
     */
    private void fireChange() {
        fChangeNotificationFilter.request();
    }
    
    /**
     *  Completely refresh all warnings.
     */
    private void refreshWarnings() {
        // The cache is built only when empty, so navigation refreshes reuse it until the next path
        // change. It includes the current directory.
        synchronized (fComparablePath) {
            if (fComparablePath.size() == 0) {
                fComparablePath.addAll(PathUtils.getComparablePath(true));
            }
        }
        
        // All warnings are cleared before documents are rechecked; rechecked files are added back
        // by their own posted runnables.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fWarnings.clear();
                fireChange();
            }
        });
        
        // While a project is being added to the path, no documents are rechecked and the warnings
        // stay cleared.
        if (!ProjectTransitionManager.isAddingToPath()) {
            fContext.getCurrent().getDocumentsAsynchronously(new AsyncReceiver<Document>() {
                @Override
                public boolean receive(Document argArg) {
                    refreshWarnings(argArg);
                    return true;
                }
            });
        }
    }
    
    /**
     *  Refresh warnings for the given document.
     */
    private void refreshWarnings(Document argDocument) {
        // Only .m, .mdl, .mex and .p files can get a warning.
        if (!PathUtils.makesSenseOnPath(argDocument.getFile())) {
            return;
        }

        final Holder<File> fileHolder = new Holder<File>();
        final Holder<File> dirHolder = new Holder<File>();

        // assume that at this point we have a file
        fileHolder.set(argDocument.getFile());
        dirHolder.set(fileHolder.get().getParentFile());
                        
        // Finds the folder whose place on the path decides the warning. A file in dir/+pkg/@cls is
        // checked as dir, and a file in dir/private is also checked as dir.
        boolean priv = false;
        
        // check if we are in a private directory
        if (dirHolder.get().getName() != null &&
            dirHolder.get().getName().equals("private")) {
            priv = true;
        }
        
        // recurse up until we are not in a class or package
        boolean parent = false;
        if (dirHolder.get().getName() != null &&
            ((dirHolder.get().getName().startsWith("@")) ||
             (dirHolder.get().getName().startsWith("+")))) {
            parent = true;
        }
        while (parent) {

            // check the parent
            dirHolder.set(dirHolder.get().getParentFile());

            // break out if we are up too high
            if (dirHolder.get() == null) {
                // A chain of class or package folders reaching the file system root gives no
                // warning.
                return;
            }
            
            // recheck to see if we should recurse again
            parent = false;
            if (dirHolder.get().getName() != null &&
                 ((dirHolder.get().getName().startsWith("@")) ||
                 (dirHolder.get().getName().startsWith("+")))) {
                parent = true;
            }
        }
        
        // check for private directory status
        if (priv) {
            dirHolder.set(dirHolder.get().getParentFile());
        }
        
        // clean up the path
        dirHolder.set(dirHolder.get().getAbsoluteFile());
        
        // check if we are on the path
        boolean onPath;
        synchronized (fComparablePath) {
            if (fComparablePath.size() == 0) {
                fComparablePath.addAll(PathUtils.getComparablePath(true));
            }
            onPath = fComparablePath.contains(PathUtils.toComparablePathElement(dirHolder.get()));
        }
        if (!onPath) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    fWarnings.add(fileHolder.get());
                    fireChange();
                }
            });
        }
    }
}
