package com.mathworks.mde.difftool;

import java.util.Collection;

/**
 * Content comparisons of list entries: two files by checksum, two folders entry by entry.
 */
final class DiffToolMethods {
    private DiffToolMethods() {
    }

    /** Asked between steps whether the user has stopped the comparison. */
    interface UserInterrupt {
        boolean isCancelled();
    }

    /** Thrown where a comparison stops because the user cancelled it. */
    static class UserCancellationException extends Exception {
        UserCancellationException() {
            super("Comparison cancelled");
        }
    }

    private static void checkInterrupt(UserInterrupt interrupt) throws UserCancellationException {
        if (interrupt.isCancelled() || Thread.currentThread().isInterrupted()) {
            throw new UserCancellationException();
        }
    }

    /** Whether the two files hold the same bytes. */
    static boolean compareFileSources(FileSource left, FileSource right, UserInterrupt interrupt) throws UserCancellationException {
        checkInterrupt(interrupt);
        try {
            return left.getSize() == right.getSize()
                    && BinaryFileComparison.compareChecksums(left.getReadableLocation(), right.getReadableLocation());
        } finally {
            left.releaseReadableLocation();
            right.releaseReadableLocation();
        }
    }

    /** Whether the two folders hold the same names, each pair with the same content. */
    static boolean compareFolders(FileSource left, FileSource right, UserInterrupt interrupt) throws UserCancellationException {
        Collection<FileSource> leftList = left.getDirectoryContents().getFileList();
        Collection<FileSource> rightList = right.getDirectoryContents().getFileList();
        if (leftList == null || rightList == null || leftList.size() != rightList.size()) {
            return false;
        }
        for (FileSource leftEntry : leftList) {
            checkInterrupt(interrupt);
            FileSource rightEntry = find(rightList, leftEntry);
            if (rightEntry == null || leftEntry.isDirectory() != rightEntry.isDirectory()) {
                return false;
            }
            boolean same = leftEntry.isDirectory() ? compareFolders(leftEntry, rightEntry, interrupt)
                    : compareFileSources(leftEntry, rightEntry, interrupt);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    /** The entry of the list with the same name as the given one, or null. */
    static FileSource find(Collection<FileSource> list, FileSource entry) {
        for (FileSource candidate : list) {
            if (candidate.isSameName(entry)) {
                return candidate;
            }
        }
        return null;
    }
}
