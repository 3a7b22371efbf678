package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;

/**
 * Static helpers for converting between files, documents and document lists, grouping them, and
 * chaining asynchronous operations.
 */
public final class DocumentUtils {
    
    private DocumentUtils() {}
    
    //DOCUMENT CONVERSION CODE:
    
    public static List<File> documentsToFiles(List<Document> documents) {
        List<File> files = new Vector<File>(documents.size());
        for(Document document : documents) {
            files.add(document.getFile());
        }
        return files;
    }

    /**
     * Paths keep list order and are absolute, e.g. a relative "a.m" becomes the current directory
     * plus "a.m".
     */
    public static String[] filesToPathStrings(List<File> files) {
        String[] filesPaths = new String[files.size()];
        for(int i=0; i<files.size();i++) {
            filesPaths[i] = files.get(i).getAbsolutePath();
        }
        return filesPaths;
    }
    
    /**
     * Converts a list of files to documents, passing each to the receiver.
     */
    public static void filesToDocuments(List<File> files, 
                                        AsyncReceiver<Document> receiver) {
        DocumentManager.getFileSystemCache().retrieveSingleFiles(files, receiver);
    }
    
    /**
     * Synchronous version of filesToDocuments.
     */
    public static List<Document> filesToDocumentsSynchronously(List<File> files) {
        List<Document> documents = new Vector<Document>(files.size());
        for(File file : files) {
            documents.add(DocumentManager.getFileSystemCache().retrieveSingleFile(file));
        }
        return documents;
    }
    
    /**
     * Retrieve a document, or directory relative to some other Document.
     * 
     * Inside the project list, only the project list itself and its projects are resolved.
     */
    public static DocumentList getByRelatedPath(DocumentList related, String path) {
        // For directory lists, related only selects this branch. The path is resolved by itself
        // and gives null if it does not exist.
        if(related instanceof DirectoryDocumentList) {
            if(new File(path).exists()) {
                return new DirectoryDocumentList(new File(path));
            } else {
                return null;
            }
        } else {
            // Both separators split the path and empty segments are skipped. Names match ignoring
            // case, the first matching project wins, and segments after the project name are
            // ignored, so "Projects/Foo/x" resolves like "Projects/Foo".
            StringTokenizer pathParts = new StringTokenizer(path, "\\/");
            
            //0 - Project List
            if(pathParts.hasMoreTokens() && pathParts.nextToken().equalsIgnoreCase(DocumentManager.getProjectList().getName())) {
                
                //1. SIMPLE CASE: Project List (no more tokens)
                if(!pathParts.hasMoreTokens()) {
                    return DocumentManager.getProjectList();
                } else {
                    String token = pathParts.nextToken();
                    //2. Project
                    for(Project project : DocumentManager.getProjects()) {
                        if(token.equalsIgnoreCase(project.getName())) {
                            return new ProjectDocumentList(project);
                        }
                    }
                }
            }
            
            return null;
        }
    }
    
    /**
     * Only the "*" character will be given special status - all other characters will
     * have regular expression semantics removed.  
     * 
     * @param exclusion - the string representing the file exclusion
     */
    static Pattern compileFileExclusion(String exclusion) {
        // Each character outside "*" is quoted on its own. For example, "*.m" becomes
        // ".*\Q.\E\Qm\E", so the dot matches only a dot.
        String excludePath = exclusion.trim();
        StringBuffer excludePattern = new StringBuffer();
        for(int n=0;n<excludePath.length();n++) {
            if(excludePath.charAt(n)=='*') { excludePattern.append(".*"); }
            else { excludePattern.append("\\Q" + excludePath.charAt(n) + "\\E"); }
        }
        return Pattern.compile(excludePattern.toString());
    }
    
    /**
     * Returns the file represented by this DocumentList.  If not available,
     * returns null.
     */
    public static File getFile(DocumentList list) {
        if(list instanceof DirectoryDocumentList) {
            return ((DirectoryDocumentList)list).getFile();
        }
        if(list instanceof ProjectDocumentList) {
            // For a project this is the project file, not a directory.
            return ((ProjectDocumentList)list).getProject().getProjectFile();
        }
        return null;
    }
    
    public static DocumentList getDirectory(File file) {
        if(!isDirectory(file)) {
            throw new IllegalArgumentException("Not a directory: " + file);
        }
        return new DirectoryDocumentList(file);
    }
    
    public static Project getProject(DocumentList list) {
        if(list == null) { return null; }
        
        if(list instanceof ProjectDocumentList) {
            return ((ProjectDocumentList)list).getProject();
        }
        
        return null;
    }
    
    public static Project getProject(Document doc) {
        if(doc == null) { return null; }
        
        if(doc instanceof ProjectDocument) {
            return ((ProjectDocument)doc).getProject();
        }
        
        return null;
    }
    
    public static DocumentList getProjectContents(Project project) {
        return new ProjectDocumentList(project);
    }
    
    public static boolean isDirectory(DocumentList list) {
        return list instanceof DirectoryDocumentList && 
        	isDirectory(((DirectoryDocumentList)list).getFile());
    }
    
    public static boolean isDirectory(File file) {
        // A path like \\host\share splits into two tokens, so an existing share root counts as a
        // directory without asking the cache.
        if(PlatformInfo.isWindows()) {
            String path = file.getAbsolutePath();

            // A SERVER ROOT: AN EXCEPTION TO THE UNC RULE:
            if(path.startsWith("\\\\") && new StringTokenizer(path, "\\/").countTokens() == 2 && file.exists()) {
                return true;
            }
        }
        
        return DocumentManager.getFileSystemCache().isDirectory(file);
    }
    
    /**
     * Returns all the directories that are subdirectories of the given path.
     */
    public static List<DocumentList> getDirectories(File file) {
        if(!isDirectory(file)) {
            throw new IllegalArgumentException("Not a directory: " + file);
        }
        
        List<DocumentList> directories = new LinkedList<DocumentList>();
        File[] files = file.listFiles(new FileFilter() {
            public boolean accept(File file) {
                // The same isDirectory rule, including the share-root case, decides which children
                // are listed.
                return isDirectory(file);
            }
        });
        if(files == null) {
            return directories;
        }
        for(File childDirectory : files) {
            directories.add(new DirectoryDocumentList(childDirectory));
        }
        
        return directories;
    }
    
    /**
     * Group the given documents to their projects.  Orphan documents which are not
     * in any projects will not appear in the returned Map.
     */
    public static Map<DocumentList, List<Document>> groupByProject(Document[] documents) {
        Map<DocumentList, List<Document>> groupedDocuments = new HashMap<DocumentList, List<Document>>();
        for(Document document : documents) {
            // A document in several projects is added to each one's group. Grouping relies on
            // equal ProjectDocumentList keys for the same project.
            for(Project project : DocumentManager.getProjects()) {
                if(project.getFiles().contains(document.getFile())) {
                    DocumentList projectList = new ProjectDocumentList(project);
                    List<Document> documentList = groupedDocuments.get(projectList);
                    if(documentList == null) {
                        documentList = new LinkedList<Document>();
                        groupedDocuments.put(projectList, documentList);
                    }
                    documentList.add(document);
                }
            }
        }
        return groupedDocuments;
    }
    
    /**
     * Group the given documents by their directory path.
     */
    public static Map<DirectoryDocumentList, List<Document>> groupByDirectory(Document[] documents) {
        Map<DirectoryDocumentList, List<Document>> groupedDocuments = new HashMap<DirectoryDocumentList, List<Document>>();
        for(Document document : documents) {
            DirectoryDocumentList directory = new DirectoryDocumentList(document.getFile().getParentFile());
            List<Document> documentList = groupedDocuments.get(directory);
            if(documentList == null) {
                documentList = new LinkedList<Document>();
                groupedDocuments.put(directory, documentList);
            }
            documentList.add(document);
        }
        
        return groupedDocuments;
    }
    
    /**
     * Group the given files by their directory path.
     */
    public static Map<File, List<File>> groupByDirectory(File[] files) {
        Map<File, List<File>> groupedFiles = new HashMap<File, List<File>>();
        for(File file : files) {
            // A file without a parent is grouped under the null key.
            List<File> directoryList = groupedFiles.get(file.getParentFile());
            if(directoryList == null) {
                directoryList = new LinkedList<File>();
                groupedFiles.put(file.getParentFile(), directoryList);
            }
            directoryList.add(file);
        }
        
        return groupedFiles;
    }
    
    public static Icon getFolderIcon(File folder) {
        return DocumentManager.getFileSystemCache().getIcon(folder);
    }
    
    /**
     * Returns the parent for all directories.  Correctly handles mapped drives,
     * UNC paths, etc on the PC platform.
     */
    
    static DocumentList getDirectoryParentList(File file) {
        if(file == null || file.getParentFile() == null || isUncRoot(file)) {
            // On Windows, drive roots and share roots get the no-argument list as their parent;
            // elsewhere null means there is no parent.
            return PlatformInfo.isWindows() ? new DirectoryDocumentList() : null;
        }
        
        return new DirectoryDocumentList(file.getParentFile());
    }
    
    /**
     * For \\srv\pub the backslash at index 5 is past index 2 and none follows it, so this is true.
     * For \\srv\pub\x it is false. Unlike isDirectory, existence is not checked.
     */
    static boolean isUncRoot(File file) {
        return PlatformInfo.isWindows()
               	&& file.getAbsolutePath().startsWith("\\")  
               	&& file.getAbsolutePath().indexOf('\\', 2) > 2 
               	&& file.getAbsolutePath().indexOf('\\', file.getAbsolutePath().indexOf('\\',2)+1) < 0;
    }
    
    static String getDirectoryName(File file) {
        if(file.getName() == null || file.getName().equals("")) {
            // Roots have an empty name, so the trailing character is dropped, e.g. "C:\" becomes
            // "C:".
            return file.getAbsolutePath().substring(0,file.getAbsolutePath().length()-1);
        } else {
            if(isUncRoot(file)) {
                return file.getAbsolutePath();
            } else {
                return file.getName();
            }
        }
    }
    
    /**
     * Builds a path string from the names of the list and all its parents.
     */
    public static String toPathString(DocumentList list) {
        // Names are pushed from the list up to its root, so popping yields root first.
        Stack pathStack = new Stack();
        DocumentList currList = list;
        while(currList != null) {
            pathStack.push(currList.getName());
            currList = currList.getParent();
        }
        StringBuffer realPath = new StringBuffer();
        while(!pathStack.empty()) {
            realPath.append(pathStack.pop());
            if(!pathStack.empty()) {
                realPath.append(File.separator);
            }
        }
        
        // One leading character is removed, e.g. "\a\b" becomes "a\b". A path starting "//" loses
        // only its first slash.
        if(realPath.toString().startsWith("\\") || realPath.toString().startsWith("//")) {
            realPath.deleteCharAt(0);
        }
        
        return realPath.toString();
    }

    public static Document getProjectDocument(File file) {
        for(Project project : DocumentManager.getProjects()) {
            if(project.getProjectFile().equals(file)) {
                return new ProjectDocument(project);
            }
        }
        return null;
    }

    /**
     * Invokes a list of asynchronous operations one at a time.  When there are no more
     * operations in the list, the receiver is notified by invoking finished().  If the
     * receiver returns false, the chain stops.
     * 
     * @param operations a list of operations, each of which is passed an AsyncReceiver
     * @param receiver the receiver that will be notified of the completion of all operation list
     *        or passed the data of the operations
     */
    public static <T> void chainInvoke(final Iterator<ParameterRunnable<AsyncReceiver<T>>> operations, final AsyncReceiver<T> receiver) {
        // Operations run strictly one after another, and the next starts only when the current one
        // calls finished(). If the receiver ever returns false, receiver.finished() is never
        // called.
        if(!operations.hasNext()) {
            receiver.finished();
        } else {
            final Holder<Boolean> stopped = new Holder<Boolean>();
            stopped.set(false);
            final ParameterRunnable<AsyncReceiver<T>> operation = operations.next();
            operation.run(new AsyncReceiver<T>() {
                public boolean receive(T receivedObject) {
                    if(!receiver.receive(receivedObject)) {
                        stopped.set(true);
                    }
                    // Once stopped, every later receive from this operation returns false, so it
                    // can end early.
                    return !stopped.get();
                }

                public void finished() {
                    if(!stopped.get()) {
                        DocumentUtils.chainInvoke(operations, receiver);
                    }
                }
            });
        }
    }

    /**
     * Convert the type of an Async Receiver using a converter.
     */
    @SuppressWarnings("unchecked")
    public static <T,U> AsyncReceiver<U> convert(final AsyncReceiver<T> receiver, final Converter<U,T> converter) {
        return new AsyncReceiver<U>() {
            public boolean receive(U receivedObject) {
                // A null conversion is dropped and reported as "continue", so the source keeps
                // sending.
                T convertedObject = converter.convert(receivedObject);
                if(convertedObject != null) {
                    return receiver.receive(convertedObject);
                } else {
                    return true;
                }
            }

            public void finished() {
                receiver.finished();
            }
        };
    }
}
