// Stand-in for the numeric engine's search-path interface: it holds the engine's current folder (at first
// the JVM's working folder) and the search path, the installation's toolbox folders at first, that its addpath
// and rmpath calls change, since there is no engine to ask.
package com.mathworks.jmi;

public class MatlabPath {
    private static volatile String sCWD = System.getProperty("user.dir");

    public static String getCWD() {
        return sCWD;
    }

    public static java.io.File getCurrentDirectory() {
        return new java.io.File(sCWD);
    }

    public static void setCWD(String dir) {
        setCWD(dir, null);
    }

    /**
     * Records the request with the engine stand-in (feval "cd"), then on its engine thread changes to the
     * folder when it exists (relative to the current one), else answers the observer with status 1 and a
     * message; after a change the listeners get "CWD_CHANGE" on the event thread.
     */
    public static void setCWD(final String dir, final CompletionObserver observer) {
        new Matlab().feval("cd", new Object[] {dir});
        Matlab.whenMatlabIdle(() -> {
            java.io.File f = new java.io.File(dir);
            if (!f.isAbsolute()) {
                f = new java.io.File(sCWD, dir);
            }
            if (!f.isDirectory()) {
                if (observer != null) {
                    observer.completed(1, "Cannot change the current folder to '" + dir + "': no such folder.");
                }
                return;
            }
            try {
                sCWD = f.getCanonicalPath();
            } catch (java.io.IOException e) {
                sCWD = f.getAbsolutePath();
            }
            if (observer != null) {
                observer.completed(0, null);
            }
            javax.swing.SwingUtilities.invokeLater(() -> {
                for (java.awt.event.ActionListener l : LISTENERS) {
                    l.actionPerformed(new java.awt.event.ActionEvent(MatlabPath.class, 0, "CWD_CHANGE"));
                }
            });
        });
    }

    private static final java.util.List<java.awt.event.ActionListener> LISTENERS =
            new java.util.concurrent.CopyOnWriteArrayList<java.awt.event.ActionListener>();

    public static void addActionListener(java.awt.event.ActionListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeActionListener(java.awt.event.ActionListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * The search path as the path commands below have left it; at first, as the engine starts, the installation's
     * toolbox folders (each folder under <matlabroot>/toolbox that can stand on the path, by name), less mwtools,
     * which is not on the engine's path.
     */
    private static final java.util.List<String> sPath = new java.util.concurrent.CopyOnWriteArrayList<String>(toolboxFolders());

    private static java.util.List<String> toolboxFolders() {
        java.util.List<String> folders = new java.util.ArrayList<String>();
        java.io.File[] boxes = new java.io.File(Matlab.matlabRoot(), "toolbox").listFiles(java.io.File::isDirectory);
        if (boxes != null) {
            java.util.Arrays.sort(boxes);
            for (java.io.File box : boxes) {
                if (!box.getName().equals("mwtools")) {
                    addValidFolders(box, folders);
                }
            }
        }
        return folders;
    }

    /** One folder of the search path. */
    public static final class PathEntry {
        private final java.io.File fFolder;

        PathEntry(String folder) {
            fFolder = new java.io.File(folder);
        }

        public java.io.File getCurrentlyResolvedPath() {
            return fFolder;
        }
    }

    /** The folders of the search path, in order. */
    public static java.util.List<PathEntry> getPathEntries() {
        java.util.List<PathEntry> entries = new java.util.ArrayList<PathEntry>();
        for (String folder : sPath) {
            entries.add(new PathEntry(folder));
        }
        return entries;
    }

    public static String[] getSearchPath() {
        return sPath.toArray(new String[0]);
    }

    /**
     * Records the engine's addpath command for the folders, then on its engine thread puts them at
     * the top of the path and answers the observer with status 0.
     */
    public static void prepend(final String[] folders, final CompletionObserver observer) {
        new Matlab().feval("addpath", folders);
        Matlab.whenMatlabIdle(() -> {
            for (int i = folders.length - 1; i >= 0; i--) {
                sPath.remove(folders[i]);
                sPath.add(0, folders[i]);
            }
            if (observer != null) {
                observer.completed(0, null);
            }
        });
    }

    public static void prepend(String folder, CompletionObserver observer) {
        prepend(new String[] {folder}, observer);
    }

    /**
     * Records the engine's addpath command for the folder (at the end), then on its engine thread puts it at
     * the bottom of the path and answers the observer with status 0.
     */
    public static void append(final String folder, final CompletionObserver observer) {
        new Matlab().feval("addpath", new Object[] {folder, "-end"});
        Matlab.whenMatlabIdle(() -> {
            sPath.remove(folder);
            sPath.add(folder);
            if (observer != null) {
                observer.completed(0, null);
            }
        });
    }

    /**
     * The folder that can stand on the path for files in dir: dir itself, or, inside a private, class
     * (@name) or package (+name) folder, the first folder above those.
     */
    public static String getValidPathEntryParent(String dir) {
        java.io.File folder = new java.io.File(dir);
        while (folder != null && (folder.getName().equals("private") || folder.getName().startsWith("@")
                                  || folder.getName().startsWith("+"))) {
            folder = folder.getParentFile();
        }
        return folder == null ? null : folder.getPath();
    }

    /** Whether the folder can stand on the path: it is no private, class (@name) or package (+name) folder. */
    public static boolean isValidPathEntry(String dir) {
        return dir.equals(getValidPathEntryParent(dir));
    }

    /** As prepend, for the folder and every folder under it that can stand on the path. */
    public static void prependRecursively(String dir, CompletionObserver observer) {
        java.util.List<String> folders = new java.util.ArrayList<String>();
        addValidFolders(new java.io.File(dir), folders);
        prepend(folders.toArray(new String[0]), observer);
    }

    private static void addValidFolders(java.io.File folder, java.util.List<String> folders) {
        if (folder.isDirectory() && isValidPathEntry(folder.getPath())) {
            folders.add(folder.getPath());
            java.io.File[] children = folder.listFiles();
            for (java.io.File child : children == null ? new java.io.File[0] : children) {
                addValidFolders(child, folders);
            }
        }
    }

    /** Tells the engine that a file was written (and whether it existed before), so that it reads it anew. */
    public static void callFSChange(String fileName, boolean existed) {
        new Matlab().feval("callFSChange", new Object[] {fileName, existed});
    }

    /** Tells the engine to forget where it found the function of a file. */
    public static void clearFunctionFullPath(String fileName) {
        new Matlab().feval("clearFunctionFullPath", new Object[] {fileName});
    }

    /** Records the engine's rmpath command for the folders, then takes them off the path. */
    public static void remove(final String[] folders, final CompletionObserver observer) {
        new Matlab().feval("rmpath", folders);
        Matlab.whenMatlabIdle(() -> {
            sPath.removeAll(java.util.Arrays.asList(folders));
            if (observer != null) {
                observer.completed(0, null);
            }
        });
    }

    /** The folders of the search path. */
    public static java.util.List<java.io.File> getPathFiles() {
        java.util.List<java.io.File> files = new java.util.ArrayList<java.io.File>();
        for (String folder : getSearchPath()) {
            files.add(new java.io.File(folder));
        }
        return files;
    }

    public static String[] getPath() {
        return getSearchPath();
    }

    /** The name that the engine runs the code file by: its name, after the packages of its package folders (+name). */
    public static String getQualifiedFunctionOrMethodName(java.io.File file) {
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        for (java.io.File folder = file.getParentFile(); folder != null && folder.getName().startsWith("+"); folder = folder.getParentFile()) {
            name = folder.getName().substring(1) + "." + name;
        }
        return name;
    }
}
