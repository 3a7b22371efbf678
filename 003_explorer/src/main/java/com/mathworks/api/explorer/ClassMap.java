package com.mathworks.api.explorer;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A map of MATLAB package contents: a list of packages, each containing a list
 * of MATLAB classes, each containing a list of files. Packages and classes are
 * named, whereas files are identified by path. Each file corresponding to a
 * MATLAB class may be tagged "private".
 */
public final class ClassMap {
    /**
     * Packages keep the order in which they were added. Entries with equal or empty names are not
     * rejected.
     */
    private final List<PackageEntry> fEntries = new Vector<PackageEntry>();

    /** Gets a list of all package entries in this map */
    public List<PackageEntry> getEntries() {
        // Returns a copy, so changing the returned list leaves this map unchanged. Add and remove
        // packages through newPackage and removePackage.
        return new Vector<PackageEntry>(fEntries);
    }

    /**
     * Creates a new package entry in this map, adds it, and returns the new object
     * @return a new empty PackageEntry object
     */
    public PackageEntry newPackage() {
        PackageEntry pe = new PackageEntry();
        fEntries.add(pe);
        return pe;
    }

    /**
     * PackageEntry does not override equals, so only the instance returned by newPackage is
     * removed. An entry not in this map is ignored.
     */
    public void removePackage(PackageEntry pe) {
        fEntries.remove(pe);
    }

    /** An entry in the map corresponding to a MATLAB package */
    public class PackageEntry {
        /**
         * Names start as empty strings, not null.
         */
        private String fName = "";
        private final List<ClassEntry> fClassEntries = new Vector<ClassEntry>();

        /**
         * Creates and adds a new class entry to this package and returns the new object.
         * @return a new empty ClassEntry object
         */
        public ClassEntry newClass() {
            ClassEntry ce = new ClassEntry();
            fClassEntries.add(ce);
            return ce;
        }

        public void removeClass(ClassEntry ce) {
            fClassEntries.remove(ce);
        }

        public List<ClassEntry> getClasses() {
            return new Vector<ClassEntry>(fClassEntries);
        }

        public String getName() {
            return fName;
        }

        public void setName(final String aName) {
            fName = aName;
        }
    }

    /** An entry corresponding to a MATLAB class */
    public class ClassEntry {
        private String fName = "";
        /**
         * Tree collections keep files sorted by path and reject null paths.
         */
        private final Set<File> fFiles = new TreeSet<File>();
        private final Map<File, Boolean> fPrivate = new TreeMap<File, Boolean>();

        public String getName() {
            return fName;
        }

        public void setName(final String aName) {
            fName = aName;
        }

        /**
         * Unlike getClasses, this returns the live set. Removing a file through it leaves that
         * file's private flag in fPrivate.
         */
        public Set<File> getFiles() {
            return fFiles;
        }

        public void addFile(File path) {
            fFiles.add(path);
        }

        /**
         * The flag is stored even when the path is not in fFiles, and the path is not added to the
         * file set.
         */
        public void setPrivate(File path, boolean isPrivate) {
            fPrivate.put(path, isPrivate);
        }

        public boolean isPrivate(File path) {
            // A path that was never flagged counts as not private. The null check avoids unboxing
            // a missing value.
            return fPrivate.get(path) != null && fPrivate.get(path);
        }

        public void removeFile(File path) {
            fFiles.remove(path);
            fPrivate.remove(path);
        }
    }
}
