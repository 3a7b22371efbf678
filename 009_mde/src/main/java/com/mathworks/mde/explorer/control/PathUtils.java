package com.mathworks.mde.explorer.control;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 *  Provide utilities to handle path modifications.
 * 
 */
final class PathUtils {

    /**
     *  Private to block constructor.
     */
    private PathUtils() {}
    
    /**
     *  Prepend files to the path if they are not already on it.
     * 
     *  @param argFiles input files
     *  @param argExclude leave the current directory out of the comparison
     *  @param argOutput called once successful with the list of files added
     */
    static void addToPath(final Collection<File> argFiles, boolean argExclude, final ParameterRunnable<List<File>> argOutput) {
        // LinkedHashSets drop duplicates but keep input order, both for the call to MatlabPath and
        // for the list given to argOutput.
        final LinkedHashSet<File> files = new LinkedHashSet<File>();
        final LinkedHashSet<String> paths = new LinkedHashSet<String>();
        
        // When argExclude is false, the current directory counts as already on the path and is not
        // added.
        Set<String> comparablePath = getComparablePath(!argExclude);
        for (final File file : argFiles) {
            String path = PathUtils.toComparablePathElement(file);
            // Folders named "private" are never added.
            if (!comparablePath.contains(path) && makesSenseOnPath(path)) {
                files.add(file);
                paths.add(file.getAbsolutePath());
            }
        }
        
        // With nothing to add, argOutput runs at once with an empty list and the path is
        // untouched. Otherwise it runs on completion, and the completion status is ignored.
        if (paths.size() == 0) {
            if (argOutput != null) {
                argOutput.run(new Vector<File>(0));
            }
        }
        else {
            MatlabPath.prepend(paths.toArray(new String[paths.size()]), new CompletionObserver() {
                public void completed(int arg, Object obj) {
                    if (argOutput != null) {
                        argOutput.run(new Vector<File>(files));
                    }
                }
            });    
        }
    }

    /**
     *  Remove files from the path if they are on it.
     * 
     *  @param argFiles input files
     *  @param argOutput called once successful with the list of files removed
     */
    static void removeFromPath(final Collection<File> argFiles, final ParameterRunnable<List<File>> argOutput) {
        final LinkedHashSet<File> files = new LinkedHashSet<File>();
        final LinkedHashSet<String> paths = new LinkedHashSet<String>();
                
        // The current directory is left out, so it is removed only if it is really a path entry.
        Set<String> comparablePath = getComparablePath(false);
        for (File file : argFiles) {
            if (comparablePath.contains(PathUtils.toComparablePathElement(file))) {
                files.add(file);
                paths.add(file.getAbsolutePath());
            }
        }
        
        if (paths.size() == 0) {
            if (argOutput != null) {
                argOutput.run(new Vector<File>(0));
            }
        }
        else {
            MatlabPath.remove(paths.toArray(new String[paths.size()]), new CompletionObserver() {
                public void completed(int arg, Object obj) {
                    if (argOutput != null) {
                        argOutput.run(new Vector<File>(files));
                    }
                }
            });
        }
    }
    
    /**
     *  Get the current path in a fast, comparable form.
     * 
     *  @param argAddCwd also include the current working directory
     *  @return path in a fast, comparable form
     */
    static Set<String> getComparablePath(boolean argAddCwd) {
        // Entries are stored in comparable form, so lookups must pass through
        // toComparablePathElement too.
        LinkedHashSet<String> path = new LinkedHashSet<String>();
        for (String p : MatlabPath.getPath()) {
            path.add(PathUtils.toComparablePathElement(new File(p)));
        }
        if (argAddCwd) {
            path.add(PathUtils.toComparablePathElement(new File(MatlabPath.getCWD())));
        }
        return path;
    }
    
    /**
     *  Converts a file to a comparable path string.
     * 
     *  @param argFile file to convert
     *  @return a comparable path string
     */
    static String toComparablePathElement(File argFile) {
        // Windows paths are lower-cased so comparisons ignore case. Elsewhere comparisons are
        // case-sensitive.
        if (PlatformInfo.isWindows()) {
            return argFile.getAbsolutePath().toLowerCase();
        }
        else {
            return argFile.getAbsolutePath();
        }
    }

    /**
     *  Test if the given path makes sense on the path.
     * 
     *  @param argPath String of an absolute path to a location that is checked to make sense on the path
     *  @return true if it makes sense, false otherwise
     */
    static boolean makesSenseOnPath(String argPath) {
        File file = new File(argPath);
        // Only the last name element is tested.
        if (file.getName().equals("private")) {
            return false;
        }
        return true;
    }
    
    /**
     *  Test if the given filename makes sense on the path.
     * 
     *  @param argFile a file that may make sense on the path
     *  @return true if it makes sense, false otherwise
     */
    static boolean makesSenseOnPath(File argFile) {
        // The suffix test is case-sensitive: "A.M" does not match.
        if (argFile.getName().endsWith(".m") || argFile.getName().endsWith(".mdl") ||
            argFile.getName().endsWith(".mex") || argFile.getName().endsWith(".p")) {
            return true;
        }
        return false;
    }
}
