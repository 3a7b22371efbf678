// Stand-in for the maker's widgets library: a set of files and folders, a folder standing for all that lies
// below it on disk.
package com.mathworks.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FileHierarchy {
    private final List<File> fRootFolders = new ArrayList<File>();
    private final List<File> fRootFiles = new ArrayList<File>();

    /** The given files and folders; those that lie below a given folder are part of it. */
    public FileHierarchy(File[] files) {
        for (File file : files) {
            File f = file.getAbsoluteFile();
            if (!isUnderAny(f, files)) {
                (f.isDirectory() ? fRootFolders : fRootFiles).add(f);
            }
        }
    }

    private static boolean isUnder(File file, File folder) {
        return file.getPath().startsWith(folder.getPath() + File.separator);
    }

    private static boolean isUnderAny(File file, File[] folders) {
        for (File folder : folders) {
            if (folder.isDirectory() && isUnder(file, folder.getAbsoluteFile())) {
                return true;
            }
        }
        return false;
    }

    public File[] getRootFolders() {
        return fRootFolders.toArray(new File[0]);
    }

    public File[] getRootFiles() {
        return fRootFiles.toArray(new File[0]);
    }

    public File[] getAll() {
        List<File> all = new ArrayList<File>(fRootFolders);
        all.addAll(fRootFiles);
        return all.toArray(new File[0]);
    }

    /** The root folders and every folder below them. */
    public File[] getAllFolders() {
        Set<File> folders = new LinkedHashSet<File>();
        for (File folder : fRootFolders) {
            addFolders(folder, folders);
        }
        return folders.toArray(new File[0]);
    }

    private static void addFolders(File folder, Set<File> folders) {
        if (folders.add(folder)) {
            File[] children = folder.listFiles(File::isDirectory);
            for (int i = 0; children != null && i < children.length; i++) {
                addFolders(children[i], folders);
            }
        }
    }

    public boolean contains(File file) {
        File f = file.getAbsoluteFile();
        for (File folder : fRootFolders) {
            if (f.equals(folder) || isUnder(f, folder)) {
                return true;
            }
        }
        return fRootFiles.contains(f);
    }

    /** True when the folder of each file is in the set. */
    public boolean containsParentFolder(File[] files) {
        for (File file : files) {
            if (file.getAbsoluteFile().getParentFile() == null || !contains(file.getAbsoluteFile().getParentFile())) {
                return false;
            }
        }
        return true;
    }

    /** The root folders and the folders of the root files. */
    public FileHierarchy convertToFolderLevel() {
        List<File> folders = new ArrayList<File>(fRootFolders);
        for (File file : fRootFiles) {
            folders.add(file.getParentFile());
        }
        return new FileHierarchy(folders.toArray(new File[0]));
    }
}
