// Stand-in for the maker's shared widgets: checks a file name typed in a dialog.
package com.mathworks.mlwidgets.util;

public final class UIFileUtils {
    private static final String INVALID_CHARS = "/\\:*?\"<>|";

    private UIFileUtils() {
    }

    /** Told when a confirmation or error dialog of these methods opens (true) and closes (false). */
    public interface RecycleBinObserver {
        void alertingUser(boolean start);
    }

    /**
     * After the user confirms, moves the files to the system's trash, or deletes them when asked to
     * delete permanently or when the system has no trash.
     */
    public static void deleteOrRecycleFiles(java.awt.Component parent, String title, java.io.File[] files,
                                            RecycleBinObserver observer, boolean deletePermanently) {
        String what = files.length == 1 ? "'" + files[0].getName() + "'" : "these " + files.length + " items";
        String message = deletePermanently || !canRecycle()
                ? "Delete " + what + " permanently?" : "Move " + what + " to the recycle bin?";
        observer.alertingUser(true);
        int answer = javax.swing.JOptionPane.showConfirmDialog(parent, message, title, javax.swing.JOptionPane.YES_NO_OPTION);
        observer.alertingUser(false);
        if (answer != javax.swing.JOptionPane.YES_OPTION) {
            return;
        }
        for (java.io.File file : files) {
            boolean recycled = !deletePermanently && canRecycle() && java.awt.Desktop.getDesktop().moveToTrash(file);
            if (!recycled && !delete(file)) {
                showDeleteError(parent, title, file, observer);
            }
        }
    }

    /** Deletes a folder with all it holds; tells the user when that fails. */
    public static boolean deleteDirectory(java.io.File directory, java.awt.Component parent,
                                          RecycleBinObserver observer, String title) {
        boolean deleted = delete(directory);
        if (!deleted) {
            showDeleteError(parent, title, directory, observer);
        }
        return deleted;
    }

    /** Closes, without saving, the model system a model file holds. */
    public static void closeModelSystem(String modelFileName) {
        String system = modelFileName.substring(0, modelFileName.lastIndexOf('.'));
        new com.mathworks.jmi.Matlab().evalNoOutput("close_system('" + system.replace("'", "''") + "',0)");
    }

    private static boolean canRecycle() {
        return java.awt.Desktop.isDesktopSupported()
                && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.MOVE_TO_TRASH);
    }

    private static boolean delete(java.io.File file) {
        java.io.File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (java.io.File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static void showDeleteError(java.awt.Component parent, String title, java.io.File file, RecycleBinObserver observer) {
        observer.alertingUser(true);
        javax.swing.JOptionPane.showMessageDialog(parent, "Cannot delete '" + file.getName() + "'.", title,
                javax.swing.JOptionPane.ERROR_MESSAGE);
        observer.alertingUser(false);
    }

    /** Why the name cannot be a file name, or null when it can. */
    public static String validateNameChars(String name) {
        for (char c : name.toCharArray()) {
            if (INVALID_CHARS.indexOf(c) >= 0 || Character.isISOControl(c)) {
                return "A file name cannot contain the character '" + c + "'.";
            }
        }
        return null;
    }
}
