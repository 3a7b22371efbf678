/*
 * Keeps a static registry from each document list to its listeners and turns model and file system
 * changes into callbacks on them. The static initializer builds a passive monitor fed by the file
 * system cache, seeds the registry with the project list, and subscribes to the cache. Each batch
 * of file changes is grouped by parent directory, converted to documents and directory lists, and
 * delivered only for directories currently listened to. The first listener on a directory starts
 * passive monitoring and a refresh, and the last one removed stops it. Listener lists are copied
 * under the lock, and callbacks run outside it.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.mde.explorer.control.fsmonitor.FileSystemMonitorFactory;
import com.mathworks.mde.explorer.control.fsmonitor.PassiveFileSystemMonitor;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * Notifies document list listeners when documents in the model change.
 */
final class DocumentNotifier {
    //MAP DocumentList --> List(DocumentListListener)
    private static final Map<DocumentList, List<DocumentListListener>> sListeners;
    /**
     * May be null, so every use below checks it before calling.
     */
    private static final PassiveFileSystemMonitor sPassiveMonitor;
    
    static {
        sPassiveMonitor = FileSystemMonitorFactory.createPassiveMonitor(
                DocumentManager.getFileSystemCache().createEventAdapter());

        sListeners = new LinkedHashMap<DocumentList, List<DocumentListListener>>();
        // Seeding the project list means its first listener does not take the first-listener
        // branch of addListener. Removing its last listener still drops the key.
        sListeners.put(DocumentManager.getProjectList(), new Vector<DocumentListListener>());
        
        DocumentManager.getFileSystemCache().addListener(new FileSystemListener() {
            public void filesChanged(List<File> added, List<File> removed, List<File> modified) {
                // Grouping by parent lets each affected directory get one combined notification
                // per batch.
                Map<File, List<File>> addedByParent = groupByParent(added);
                Map<File, List<File>> removedByParent = groupByParent(removed);
                Map<File, List<File>> modifiedByParent = groupByParent(modified);
                
                Set<File> parents = new HashSet<File>();
                parents.addAll(addedByParent.keySet());
                parents.addAll(removedByParent.keySet());
                parents.addAll(modifiedByParent.keySet());
                
                // Computed once per batch. It includes directly listened directories and the
                // parent directories of every project file.
                Set listenedDirectories = getListenedDirectories();
                for(File dir : parents) {
                    // Parents with no listened location are skipped. A change in an unwatched
                    // folder produces no callbacks.
                    if(listenedDirectories.contains(dir)) {
                        List<DocumentList> addedDirs = new Vector<DocumentList>();
                        List<DocumentList> removedDirs = new Vector<DocumentList>();
                        List<Document> addedDocs = new Vector<Document>();
                        List<Document> removedDocs = new Vector<Document>();
                        List<Document> modifiedDocs = new Vector<Document>();
                        
                        if(addedByParent.get(dir) != null) {
                            for(File file : addedByParent.get(dir)) {
                                // Every added entry is reported as a document. Directories are
                                // also reported below as new child lists.
                                Document document = DocumentManager.getFileSystemCache().retrieveSingleFile(file);
                                addedDocs.add(document);
                                if(document.isDirectory()) {
                                    addedDirs.add(new DirectoryDocumentList(file));
                                }
                            }
                        }
                        
                        // Removed directories are likewise reported both as documents and as
                        // removed child lists.
                        if(removedByParent.get(dir) != null) {
                            for(File file : removedByParent.get(dir)) {
                                Document document = DocumentManager.getFileSystemCache().retrieveSingleFile(file);
                                removedDocs.add(document);
                                if(document.isDirectory()) {
                                    removedDirs.add(new DirectoryDocumentList(file));
                                }
                            }
                        }
                        
                        // Modified files are only document changes. They never alter the directory
                        // structure.
                        if(modifiedByParent.get(dir) != null) {
                            for(File file : modifiedByParent.get(dir)) {
                                Document document = DocumentManager.getFileSystemCache().retrieveSingleFile(file);
                                modifiedDocs.add(document);
                            }
                        }
                        
                        // A fresh DirectoryDocumentList is used for the lookup, so delivery
                        // depends on it matching the key registered through addListener. Only that
                        // directory's listeners are called, not project lists.
                        notifyChanges(new DirectoryDocumentList(dir), addedDirs, removedDirs, addedDocs, removedDocs, modifiedDocs);
                    }
                }
            }

            public void fileMoved(File oldFile, File newFile) {
                // A move becomes an add plus a removal, so each side reaches its own parent.
                // Moving a/x.m to b/x.m notifies b of an added document and a of a removed one.
                filesChanged(Arrays.asList(newFile), Arrays.asList(oldFile), new Vector<File>());
            }

            // Deletions go through the same path with empty added and modified lists.
            public void filesDeleted(List<File> deleted) {
                filesChanged(new Vector<File>(), deleted, new Vector<File>());
            }
        });

        // Turning auto refresh off stops passive listening on every directory. Turning it on again
        // starts nothing by itself; only a later first listener in addListener calls listen.
        ExplorerPrefs.AUTO_REFRESH.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if(!ExplorerPrefs.AUTO_REFRESH.getBoolean() && sPassiveMonitor != null) {
                    for(File file : sPassiveMonitor.getListenedDirectories()) {
                        sPassiveMonitor.stopListening(file);
                    }
                }
            }
        });
    }
    
    private DocumentNotifier() {}
    
    /**
     * A file with no parent (a root) is grouped under a null key, which HashMap allows. For [/a/x,
     * /a/y, /b/z] the result is {/a: [x, y], /b: [z]}.
     */
    private static Map<File, List<File>> groupByParent(List<File> files) {
        Map<File, List<File>> byParent = new HashMap<File, List<File>>();
        for(File file : files) {
            File parentFile = file.getParentFile();
            List<File> group = byParent.get(parentFile);
            if(group == null) {
                group = new Vector<File>();
                byParent.put(parentFile, group);
            }
            group.add(file);
        }
        
        return byParent;
    }

    /**
     * Returns all actively-listened directories, as a flat set.
     */
    static Set<File> getActivelyListenedDirectories() {
        // getListenedDirectories returns a new set, so removeAll changes only this result. With
        // {/a, /b} listened and /b passive, the result is {/a}.
        Set listenedDirectories = getListenedDirectories();
        if(sPassiveMonitor != null) {
            listenedDirectories.removeAll(sPassiveMonitor.getListenedDirectories());
        }
        return listenedDirectories;
    }
    
    /**
     * Returns all listened directories, as a flat set - active and passive
     */
    static Set<File> getListenedDirectories() {
        // Directory lists contribute their own file. Project lists contribute the parent of each
        // project file, so several files in one folder yield that folder once.
        Set directories = new HashSet<File>();
        for(DocumentList location : getListenedLocations()) {
            if(location instanceof DirectoryDocumentList) {
                directories.add(((DirectoryDocumentList)location).getFile());
            } else if(location instanceof ProjectDocumentList) {
                for(File file : (List<File>)(List)((ProjectDocumentList)location).getProject().getFiles()) {
                    directories.add(file.getParentFile());
                }
            }
        }
        return directories;
    }
    
    /**
     * @param directory the directory to query.
     * @return - null if the directory should be listened to - which means all documents and directories
     *		that are shown as children of this node.
     *	    - an empty set if this directory is not listened to and holds no project files.
     *	    - a set of what files are project files.
     */
    
    static Set<File> getListenedFileSet(File directory) {
        // Locations are scanned in registration order, taken from a snapshot.
        Set<File> listenedFileSet = new HashSet<File>();
        for(DocumentList location : getListenedLocations()) {
            if(location instanceof DirectoryDocumentList && ((DirectoryDocumentList)location).getFile().equals(directory)) {
                // A listened directory wins outright. Any project files collected for it so far
                // are discarded, and null means show everything.
                return null;
            } else if(location instanceof ProjectDocumentList) {
                for(File file : (List<File>)(List)((ProjectDocumentList)location).getProject().getFiles()) {
                    if(file.getParentFile().equals(directory)) {
                        listenedFileSet.add(file);
                    }
                }
            }
        }
        return listenedFileSet;
    }
    
    /**
     * fileToRefresh is set only when this is the first listener for a directory list.
     */
    static void addListener(DocumentList location, DocumentListListener listener) {
        File fileToRefresh = null;
        synchronized(sListeners) {
            List<DocumentListListener> listeners = sListeners.get(location);
            if(listeners == null) {
                if(location instanceof DirectoryDocumentList) {
                    fileToRefresh = ((DirectoryDocumentList)location).getFile();
                    // Passive monitoring starts only when the monitor exists and auto refresh is
                    // on. The refresh below happens either way.
                    if(sPassiveMonitor != null && ExplorerPrefs.AUTO_REFRESH.getBoolean()) {
                        sPassiveMonitor.listen(fileToRefresh);
                    }
                }
        	
                listeners = new LinkedList<DocumentListListener>();
                // New locations get a LinkedList. The same listener can be added twice; it is then
                // notified twice and must be removed twice.
                sListeners.put(location, listeners);
            }
            listeners.add(listener);
        }
        if(fileToRefresh != null) {
            // Runs after the lock is released. Because the location is already registered,
            // getListenedFileSet returns null here, so the whole directory is refreshed.
            DocumentManager.getFileSystemCache().contentsChanged(fileToRefresh, getListenedFileSet(fileToRefresh));
        }
    }
    
    static void removeListener(DocumentList location, DocumentListListener listener) {
        synchronized(sListeners) {
            List listeners = sListeners.get(location);
            if(listeners != null) {
                // Removes one occurrence. Removing a listener that was never added leaves the list
                // unchanged.
                listeners.remove(listener);
                // When the last listener goes, the location is unregistered. A directory's passive
                // monitoring also stops, whatever the auto refresh setting.
                if(listeners.size() == 0) {
                    sListeners.remove(location);
                    if(sPassiveMonitor != null) {
                        if(location instanceof DirectoryDocumentList) {
                            File file = ((DirectoryDocumentList)location).getFile();
                            sPassiveMonitor.stopListening(file);
                        }
                    }
                }
            }
        }
    }
    
    static List<DocumentList> getListenedLocations() {
        synchronized(sListeners) {
            // Returns a snapshot so callers can iterate without holding the lock while listeners
            // change.
            return new Vector<DocumentList>(sListeners.keySet());   
        }
    }
    
    /**
     * Notify changes after documents have been revised.
     */
    static void notifyDocumentsChanged(DocumentList list, List<Document> modifiedDocs) {
        // The empty vectors make the six-argument method skip the callbacks that have nothing to
        // report.
        notifyChanges(list, new Vector<Document>(0), new Vector<Document>(0), modifiedDocs);
    }
    
    /**
     * Notify changes after files have been removed from the model.
     */
    static void notifyDocumentsRemoved(DocumentList list, List<Document> removedDocs) {
        notifyChanges(list, new Vector<Document>(0), removedDocs, new Vector<Document>(0));
    }

    /**
     * Notify changes to documents in the model.
     */
    static void notifyChanges(DocumentList list, List<Document> addedDocs, List<Document> removedDocs, List<Document> modifiedDocs) {
        notifyChanges(list, new Vector<DocumentList>(0), new Vector<DocumentList>(0), addedDocs, removedDocs, modifiedDocs);
    }
    
    /**
     * Notify changes to directories in the model.
     */
    static void notifyChanges(DocumentList list, List<DocumentList> addedDirs, List<DocumentList> removedDirs) {
        notifyChanges(list, addedDirs, removedDirs, new Vector<Document>(0), new Vector<Document>(0), new Vector<Document>(0));
    }
    
    /**
     * Each listener can receive up to two callbacks in order: structure first, then documents. The
     * third argument of structureChanged is always empty here.
     */
    static void notifyChanges(DocumentList list, List<DocumentList> addedDirs, List<DocumentList> removedDirs, 
            List<Document> addedDocs, List<Document> removedDocs, List<Document> modifiedDocs) {
        
        // getListeners returns a copy, so listeners may add or remove themselves during the
        // callback.
        for(DocumentListListener listener : getListeners(list)) {
            if(addedDirs.size() > 0 || removedDirs.size() > 0) {
                listener.structureChanged(addedDirs, removedDirs, new Vector<DocumentList>());
            }
            if(addedDocs.size() > 0 || removedDocs.size() > 0 || modifiedDocs.size() > 0) {
                listener.documentsChanged(addedDocs, removedDocs, modifiedDocs);
            }
        }
    }
        
    /**
     * Returns an empty vector for unknown locations, so notifying a list nobody watches does
     * nothing.
     */
    private static List<DocumentListListener> getListeners(DocumentList list) {
        synchronized(sListeners) {
            List<DocumentListListener> listeners = sListeners.get(list);
            if(listeners == null) {
                return new Vector<DocumentListListener>(0);
            }
            return new Vector<DocumentListListener>(listeners);
        }
    }
    
    /**
     * The project's contents list is reported as a modified child, first to project list listeners
     * and then to listeners of that project's own list.
     */
    static void notifyProjectChange(Project project) {
        List<DocumentList> modified = new Vector<DocumentList>(1);
        modified.add(DocumentUtils.getProjectContents(project));
        for(DocumentListListener listener : getListeners(DocumentManager.getProjectList())) {
            listener.structureChanged(new Vector<DocumentList>(0), new Vector<DocumentList>(0), modified);
        }
        List<DocumentListListener> listeners = getListeners(new ProjectDocumentList(project));
        //Iterate through a copy of the listeners
        for(DocumentListListener listener : new Vector<DocumentListListener>(listeners)) { 
            listener.structureChanged(new Vector<DocumentList>(0), new Vector<DocumentList>(0), modified);
        }
    }
    
    /**
     * Creating a project produces exactly the same notifications as opening one.
     */
    static void notifyProjectCreate(Project project) {
        notifyProjectOpen(project);
    }
    
    static void notifyProjectOpen(Project project) {
        // Project list listeners see the project both as a new child list (structureChanged) and
        // as a new document (documentsChanged).
        notifyChanges(DocumentManager.getProjectList(), 
                Arrays.asList((DocumentList)new ProjectDocumentList(project)),
                new Vector<DocumentList>(0),
                Arrays.asList((Document)new ProjectDocument(project)),
                new Vector<Document>(0),
                new Vector<Document>(0));
    }
    
    /**
     * Mirrors notifyProjectOpen, with the project list and document in the removed positions.
     */
    static void notifyProjectRemove(Project project) {
        notifyChanges(DocumentManager.getProjectList(), 
                new Vector<DocumentList>(0),
                Arrays.asList((DocumentList)new ProjectDocumentList(project)),
                new Vector<Document>(0),
                Arrays.asList((Document)new ProjectDocument(project)),
                new Vector<Document>(0));
    }
    
    /**
     * Only a structure change: the new project's list is added and the old one removed, with no
     * document callbacks.
     */
    static void notifyProjectReplace(Project oldProject, Project newProject) {
        notifyChanges(DocumentManager.getProjectList(), 
                Arrays.asList((DocumentList)new ProjectDocumentList(newProject)),
                Arrays.asList((DocumentList)new ProjectDocumentList(oldProject)));
    }
    
    /**
     * Conversion is asynchronous. Each document arrives separately and causes its own
     * single-document notification, so three files produce three documentsChanged calls.
     */
    static void notifyAddToProject(final Project project, List<File> files) {
        DocumentUtils.filesToDocuments(files, new AsyncReceiver<Document>() {
            public boolean receive(Document addedDoc) {
                notifyChanges(new ProjectDocumentList(project),
                        new Vector<DocumentList>(0),
                        new Vector<DocumentList>(0),
                        Arrays.asList(addedDoc),
                        new Vector<Document>(0),
                        new Vector<Document>(0));
                // Returning true asks for the remaining documents to keep arriving.
                return true;
            }
        });
    }
    
    static void notifyRemoveFromProject(final Project project, List<File> files) {
        DocumentUtils.filesToDocuments(files, new AsyncReceiver<Document>() {
            public boolean receive(Document removedDoc) {
                notifyChanges(new ProjectDocumentList(project), 
                        new Vector<DocumentList>(0),
                        new Vector<DocumentList>(0),
                        new Vector<Document>(0),
                        Arrays.asList(removedDoc),
                        new Vector<Document>(0));
                // Same as above: keep receiving so every removed file is reported.
                return true;
            }
        });
    }
}
