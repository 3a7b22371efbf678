package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.api.explorer.Project;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;

/**
 * Carries out the actions the Explorer offers on documents and projects: open, run, help, rename,
 * delete, copy, move, adding to and removing from the path, and changes to a project's name,
 * location, file and main file. Each action goes through the registered file info providers, the
 * file system cache and the project serializer, so the views hear of every change.
 */
public final class DocumentActionManager {

    private DocumentActionManager() {
    }

    /** Returns the first applicable provider for which the test holds, or null. */
    private static FileInfoProvider findProvider(File file, Predicate<FileInfoProvider> test) {
        for (FileInfoProvider provider : DocumentManager.getInfoProviders()) {
            if (provider.isApplicable(file) && test.accept(provider)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Opens each document through the first provider that can open it, and passes each one to the
     * receiver once it has been opened; finished() follows the last one.
     */
    public static void openDocuments(final List<Document> documents, final AsyncReceiver<Document> receiver) {
        final AtomicInteger pending = new AtomicInteger(documents.size() + 1);
        final Runnable done = new Runnable() {
            public void run() {
                if (pending.decrementAndGet() == 0) {
                    receiver.finished();
                }
            }
        };
        for (final Document document : documents) {
            final File file = document.getFile();
            FileInfoProvider provider = findProvider(file, new Predicate<FileInfoProvider>() {
                public boolean accept(FileInfoProvider p) {
                    return p.canOpen(file);
                }
            });
            if (provider == null) {
                done.run();
                continue;
            }
            provider.open(file, new Runnable() {
                public void run() {
                    receiver.receive(document);
                    done.run();
                }
            });
        }
        done.run();
    }

    public static boolean canRunDocument(Document document) {
        return canRun(document.getFile());
    }

    private static boolean canRun(final File file) {
        return findProvider(file, new Predicate<FileInfoProvider>() {
            public boolean accept(FileInfoProvider p) {
                return p.canRun(file);
            }
        }) != null;
    }

    public static void runDocument(Document document) {
        runFile(document.getFile());
    }

    /** Runs the file through the first provider that can run it; a null file is ignored. */
    public static void runFile(final File file) {
        if (file == null) {
            return;
        }
        FileInfoProvider provider = findProvider(file, new Predicate<FileInfoProvider>() {
            public boolean accept(FileInfoProvider p) {
                return p.canRun(file);
            }
        });
        if (provider != null) {
            provider.run(file);
        }
    }

    public static boolean canOpenDocumentHelp(final Document document) {
        return findProvider(document.getFile(), new Predicate<FileInfoProvider>() {
            public boolean accept(FileInfoProvider p) {
                return p.canOpenHelp(document.getFile());
            }
        }) != null;
    }

    public static void openDocumentHelp(final Document document) {
        FileInfoProvider provider = findProvider(document.getFile(), new Predicate<FileInfoProvider>() {
            public boolean accept(FileInfoProvider p) {
                return p.canOpenHelp(document.getFile());
            }
        });
        if (provider != null) {
            provider.openHelp(document.getFile());
        }
    }

    /** Opens the file in the editor as plain text, whatever its type. */
    public static void openDocumentAsText(Document document) {
        MLEditorServices.openDocument(document.getFile().getAbsolutePath());
    }

    /** Opens the file with the program the operating system associates with it. */
    public static void openDocumentOutsideMatlab(Document document) {
        openOutside(document.getFile());
    }

    /** Opens the folder holding the document with the operating system's file manager. */
    public static void openParentOutsideMatlab(Document document) {
        openOutside(document.getFile().getParentFile());
    }

    private static void openOutside(final File file) {
        new Thread("Open outside") {
            public void run() {
                try {
                    java.awt.Desktop.getDesktop().open(file);
                } catch (Exception e) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            MJOptionPane.showMessageDialog(Explorer.getInstance(),
                                    ExplorerResources.getString("open.outside.error"),
                                    ExplorerResources.getString("open.outside.error.title"),
                                    MJOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        }.start();
    }

    /** Asks the engine to open the Import Wizard on the document's file. */
    public static void importData(Document document) {
        new Matlab().evalConsoleOutput("uiimport('" + StringUtils.quoteSingleQuotes(document.getFile().getAbsolutePath()) + "')", null);
    }

    /** Returns true if the file, or the folder, may be written. */
    public static boolean checkWritePermission(File file) {
        return file != null && file.canWrite();
    }

    /**
     * Returns null if the document may be given the new name, or else the message that says why
     * not.
     */
    public static String validateRename(Document document, String newName) {
        String trimmed = newName == null ? "" : newName.trim();
        if (trimmed.length() == 0) {
            return ExplorerResources.getString("rename.invalid.empty");
        }
        if (trimmed.indexOf('/') >= 0 || trimmed.indexOf(File.separatorChar) >= 0) {
            return ExplorerResources.getString("rename.invalid.separator");
        }
        File target = new File(document.getFile().getParentFile(), trimmed);
        if (!trimmed.equals(document.getFile().getName()) && target.exists()) {
            return MessageFormat.format(ExplorerResources.getString("rename.invalid.exists"), trimmed);
        }
        return null;
    }

    /** Renames the document's file on disk and returns the document under its new name. */
    public static Document rename(Document document, String newName) throws IOException {
        File source = document.getFile();
        File target = new File(source.getParentFile(), newName.trim());
        if (target.equals(source)) {
            return document;
        }
        if (!source.renameTo(target)) {
            throw new IOException("Could not rename " + source + " to " + target);
        }
        DocumentManager.getFileSystemCache().moved(source, target);
        return DocumentManager.getFileSystemCache().retrieveSingleFile(target);
    }

    /**
     * Deletes the documents' files and folders after the user has confirmed. Without a recycle
     * bin on this platform, a delete is always permanent; the flag only chooses the question.
     */
    public static void delete(boolean permanent, Document... documents) {
        if (documents.length == 0) {
            return;
        }
        String question = documents.length == 1
                ? MessageFormat.format(ExplorerResources.getString(permanent ? "delete.permanent.confirm" : "delete.confirm"), documents[0].getName())
                : MessageFormat.format(ExplorerResources.getString(permanent ? "delete.permanent.confirm.multiple" : "delete.confirm.multiple"), documents.length);
        int answer = MJOptionPane.showConfirmDialog(Explorer.getInstance(), question,
                ExplorerResources.getString("delete.confirm.title"), MJOptionPane.YES_NO_OPTION);
        if (answer != MJOptionPane.YES_OPTION) {
            return;
        }
        List<File> deleted = new ArrayList<File>();
        for (Document document : documents) {
            try {
                FileUtils.forceDelete(document.getFile());
                deleted.add(document.getFile());
            } catch (IOException e) {
                Log.logException(e);
                MJOptionPane.showMessageDialog(Explorer.getInstance(),
                        MessageFormat.format(ExplorerResources.getString("delete.error"), document.getName()),
                        ExplorerResources.getString("delete.error.title"), MJOptionPane.ERROR_MESSAGE);
            }
        }
        DocumentManager.getFileSystemCache().deleted(deleted.toArray(new File[deleted.size()]));
    }

    /** Copies the documents into the target folder or project. */
    public static void copy(DocumentList target, List<Document> documents, AsyncReceiver<Document> receiver) {
        transfer(false, target, null, documents, receiver);
    }

    /** Moves the documents from the source list into the target folder or project. */
    public static void move(DocumentList target, DocumentList source, List<Document> documents, AsyncReceiver<Document> receiver) {
        transfer(true, target, source, documents, receiver);
    }

    private static void transfer(final boolean move, final DocumentList target, final DocumentList source,
                                 final List<Document> documents, final AsyncReceiver<Document> receiver) {
        final List<File> files = DocumentUtils.documentsToFiles(documents);
        final Project targetProject = DocumentUtils.getProject(target);
        new Thread("Explorer file transfer") {
            public void run() {
                if (targetProject != null) {
                    try {
                        DocumentManager.addFilesToProject(targetProject, files);
                        Project sourceProject = DocumentUtils.getProject(source);
                        if (move && sourceProject != null && !sourceProject.equals(targetProject)) {
                            DocumentManager.removeFilesFromProject(sourceProject, files);
                        }
                        for (Document document : documents) {
                            receiver.receive(document);
                        }
                    } catch (IOException e) {
                        Log.logException(e);
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                MJOptionPane.showMessageDialog(Explorer.getInstance(), ExplorerResources.getString("saveproject.error"),
                                        ExplorerResources.getString("saveproject.error.title"), MJOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                    receiver.finished();
                } else {
                    new FileTransfer(move, DocumentUtils.getFile(target), files).run(
                            DocumentUtils.convert(receiver, new Converter<File, Document>() {
                                public Document convert(File file) {
                                    return DocumentManager.getFileSystemCache().retrieveSingleFile(file);
                                }
                            }));
                }
            }
        }.start();
    }

    /**
     * Adds the folders of the given documents (and with recursive, their subfolders) to the top of
     * the engine's search path; folders of projects stand for the folders of the project's files.
     */
    public static void addToPath(boolean includeCurrentFolder, boolean recursive,
                                 ParameterRunnable<List<DocumentList>> output, Document... documents) {
        List<DocumentList> lists = new ArrayList<DocumentList>();
        for (Document document : documents) {
            Project project = DocumentUtils.getProject(document);
            if (project != null) {
                lists.add(DocumentUtils.getProjectContents(project));
            } else if (document.isDirectory()) {
                lists.add(DocumentUtils.getDirectory(document.getFile()));
            }
        }
        addToPath(includeCurrentFolder, recursive, output, lists.toArray(new DocumentList[lists.size()]));
    }

    /**
     * Adds the given folders or projects to the top of the engine's search path and passes the ones
     * actually added to the output, when there is one.
     */
    public static void addToPath(boolean includeCurrentFolder, boolean recursive,
                                 final ParameterRunnable<List<DocumentList>> output, DocumentList... lists) {
        final Map<File, DocumentList> folders = new LinkedHashMap<File, DocumentList>();
        for (DocumentList list : lists) {
            collectFolders(list, recursive, folders);
        }
        PathUtils.addToPath(folders.keySet(), includeCurrentFolder, new ParameterRunnable<List<File>>() {
            public void run(List<File> added) {
                if (output != null) {
                    List<DocumentList> result = new ArrayList<DocumentList>();
                    for (File file : added) {
                        result.add(folders.get(file));
                    }
                    output.run(result);
                }
            }
        });
    }

    private static void collectFolders(DocumentList list, boolean recursive, Map<File, DocumentList> folders) {
        Project project = DocumentUtils.getProject(list);
        if (project != null) {
            for (File file : project.getFiles()) {
                File folder = file.isDirectory() ? file : file.getParentFile();
                if (folder != null && !folders.containsKey(folder)) {
                    folders.put(folder, list);
                }
            }
            return;
        }
        File folder = DocumentUtils.getFile(list);
        if (folder == null) {
            return;
        }
        folders.put(folder, list);
        if (recursive) {
            for (DocumentList child : DocumentUtils.getDirectories(folder)) {
                collectFolders(child, true, folders);
            }
        }
    }

    /** Removes the folders of the given lists from the engine's search path. */
    public static void removeFromPath(List<DocumentList> lists) {
        Map<File, DocumentList> folders = new LinkedHashMap<File, DocumentList>();
        for (DocumentList list : lists) {
            collectFolders(list, false, folders);
        }
        PathUtils.removeFromPath(folders.keySet(), null);
    }

    /** Gives the project a new name; a saved project's file is renamed with it. */
    public static void changeProjectName(Project project, String name) throws IOException {
        if (name == null || name.trim().length() == 0) {
            return;
        }
        File oldFile = project.getProjectFile();
        ((ProjectImpl) project).setName(name.trim());
        projectFileChanged(project, oldFile);
    }

    /** Moves the project's file into the given folder. */
    public static void changeProjectLocation(Project project, File location) throws IOException {
        File oldFile = project.getProjectFile();
        ((ProjectImpl) project).setProjectFile(new File(location, oldFile.getName()));
        projectFileChanged(project, oldFile);
    }

    /** Records that the project's file now stands at the destination (it was moved on disk). */
    public static void changeProjectFile(Project project, File destination) throws IOException {
        File oldFile = project.getProjectFile();
        ((ProjectImpl) project).setProjectFile(destination);
        if (!DocumentManager.isTentative(project)) {
            ProjectListManager.removeProjectFile(oldFile);
            ProjectListManager.addProjectFile(destination);
        }
        DocumentNotifier.notifyProjectChange(project);
    }

    private static void projectFileChanged(Project project, File oldFile) throws IOException {
        if (!DocumentManager.isTentative(project) && !oldFile.equals(project.getProjectFile())) {
            ProjectSerializer.saveIfNotTentative(project);
            if (oldFile.exists() && !oldFile.delete()) {
                throw new IOException("Could not remove " + oldFile);
            }
            ProjectListManager.removeProjectFile(oldFile);
            ProjectListManager.addProjectFile(project.getProjectFile());
        }
        DocumentNotifier.notifyProjectChange(project);
    }

    /** Makes the file the project's main file (null: none) and saves the project. */
    public static void changeProjectMainFile(Project project, File mainFile) throws IOException {
        ((ProjectImpl) project).setMainFile(mainFile);
        ProjectSerializer.saveIfNotTentative(project);
        DocumentNotifier.notifyProjectChange(project);
    }
}
