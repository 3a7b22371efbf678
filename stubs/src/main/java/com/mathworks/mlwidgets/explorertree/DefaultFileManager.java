// Stand-in for the maker's explorer tree library: deletes and renames the files that a tree shows, on disk.
package com.mathworks.mlwidgets.explorertree;

import java.io.File;

public class DefaultFileManager {
    public boolean canDelete(File file) {
        return canChange(file);
    }

    /** A file that exists in a folder that can be written. */
    private static boolean canChange(File file) {
        return file.exists() && file.getParentFile() != null && file.getParentFile().canWrite();
    }

    /** Deletes the file, or the folder with all it holds. */
    public boolean delete(File file) {
        org.apache.commons.io.FileUtils.deleteQuietly(file);
        return !file.exists();
    }

    public boolean canRename(File file) {
        return canChange(file);
    }

    /** Renames on disk; false where the new name is taken or the rename fails. */
    public boolean rename(File oldFile, File newFile) {
        return !newFile.exists() && oldFile.renameTo(newFile);
    }
}
