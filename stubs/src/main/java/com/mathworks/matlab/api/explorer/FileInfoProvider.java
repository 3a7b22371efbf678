// Stand-in for the maker's file-browser API: what a product tells the file views about its kind
// of file. Two generations of the API meet here: a provider answers for entries with their attributes
// (type, opening, running, help), or for plain entries (decorations); what it does not implement it
// does not handle.
package com.mathworks.matlab.api.explorer;

public interface FileInfoProvider {
    default boolean isApplicable(FileWithAttributes file) {
        return false;
    }

    default FileInfo getFileInfo(FileWithAttributes file) {
        return null;
    }

    default boolean canOpen(FileWithAttributes file) {
        return false;
    }

    default void open(FileWithAttributes file, Runnable onCompletion) {
    }

    default boolean canRun(FileWithAttributes file) {
        return false;
    }

    default void run(FileWithAttributes file) {
    }

    default boolean canOpenHelp(FileWithAttributes file) {
        return false;
    }

    default void openHelp(FileWithAttributes file) {
    }

    default boolean isApplicable(FileSystemEntry file) {
        return false;
    }

    default void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
    }
}
