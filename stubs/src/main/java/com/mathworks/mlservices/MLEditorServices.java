// Stand-in for the desktop's editor services: each call goes to the editor that the desktop's own services
// class (com.mathworks.mde.editor.EditorServices) loads, the built-in one or an external one that the
// preferences name. getEditorApplication gives the same editor through the editor programming interface.
package com.mathworks.mlservices;

/**
 * Forwards every static call to the editor that the desktop's EditorServices.getInstance returns,
 * looked up by reflection anew on each call, so a failure to load it surfaces as an
 * IllegalStateException at the caller. getEditorApplication puts these same calls behind the
 * editor programming interface: each Editor it returns is a fresh wrapper around a file name, and
 * the active editor is the last name in the open-document list. Application listeners are wrapped
 * in EditorFileListener, which passes on only opens and closes and compares equal by the identity
 * of the wrapped listener, so removing with a new wrapper matches the one added.
 */
public class MLEditorServices {

    /** The editor services class of the desktop, which hands on to the editor of the preferences. */
    private static MLBuiltinEditor editor() {
        try {
            java.lang.reflect.Method getInstance = Class.forName("com.mathworks.mde.editor.EditorServices").getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            return (MLBuiltinEditor) getInstance.invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException("The editor services are not here", e);
        }
    }

    /** Opens a new untitled document holding the text. */
    public static void newDocument(String text) {
        editor().newDocument(text);
    }

    public static void openDocument(String fileName) {
        editor().openDocument(fileName);
    }

    public static void openDocumentToLine(String fileName, int line, boolean highlight, int column, int length) {
        editor().openDocumentToLine(fileName, line, highlight, column, length);
    }

    public static void openDocumentToLine(String fileName, int line) {
        openDocumentToLine(fileName, line, true, true);
    }

    public static void openDocumentToLine(String fileName, int line, boolean verify, boolean highlight) {
        editor().openDocumentToLine(fileName, line, verify, highlight);
    }

    public static boolean isDocumentDirty(String fileName) {
        return editor().isDocumentDirty(fileName);
    }

    public static void reloadDocument(String fileName, boolean promptUser) {
        editor().reloadDocument(fileName, promptUser);
    }

    public static void closeAll() {
        editor().closeAll();
    }

    /** Tells the listener what happens to the file (to every file where the name is null). */
    public static void builtinAddFileListener(com.mathworks.services.FileListener listener, String fileName) {
        editor().builtinAddFileListener(listener, fileName);
    }

    public static void builtinRemoveFileListener(com.mathworks.services.FileListener listener, String fileName) {
        editor().builtinRemoveFileListener(listener, fileName);
    }

    public static int builtinGetNumOpenDocuments() {
        return editor().builtinGetNumOpenDocuments();
    }

    public static String[] builtinGetOpenDocumentNames() {
        return editor().builtinGetOpenDocumentNames();
    }

    /** The file of the editor's front document (the one opened last), or null when none is open. */
    public static String builtinGetActiveDocument() {
        String[] names = builtinGetOpenDocumentNames();
        return names.length == 0 ? null : names[names.length - 1];
    }

    /** The same editor through the editor programming interface: a file's Editor moves to lines and comes to the front. */
    public static com.mathworks.matlab.api.editor.EditorApplication getEditorApplication() {
        return new com.mathworks.matlab.api.editor.EditorApplication() {
            public com.mathworks.matlab.api.editor.Editor openEditor(java.io.File file) {
                return openEditorForExistingFile(file);
            }

            public com.mathworks.matlab.api.editor.Editor openEditorForExistingFile(java.io.File file) {
                openDocument(file.getPath());
                return editorFor(file.getPath());
            }

            public com.mathworks.matlab.api.editor.Editor newEditor(String text) {
                newDocument(text);
                return getActiveEditor();
            }

            public com.mathworks.matlab.api.editor.Editor openEditorForDebug(java.io.File file, int line) {
                editor().openDocumentForDebug(file.getPath(), line);
                return editorFor(file.getPath());
            }

            public java.util.List<com.mathworks.matlab.api.editor.Editor> getOpenEditors() {
                java.util.List<com.mathworks.matlab.api.editor.Editor> editors = new java.util.ArrayList<com.mathworks.matlab.api.editor.Editor>();
                for (String name : builtinGetOpenDocumentNames()) {
                    editors.add(editorFor(name));
                }
                return editors;
            }

            public com.mathworks.matlab.api.editor.Editor getEditor(com.mathworks.matlab.api.datamodel.StorageLocation location) {
                for (String name : builtinGetOpenDocumentNames()) {
                    if (location instanceof com.mathworks.widgets.datamodel.FileStorageLocation
                            && new java.io.File(name).getAbsoluteFile().equals(((com.mathworks.widgets.datamodel.FileStorageLocation) location).getFile().getAbsoluteFile())) {
                        return editorFor(name);
                    }
                }
                return null;
            }

            public com.mathworks.matlab.api.editor.Editor getActiveEditor() {
                String[] names = builtinGetOpenDocumentNames();
                return names.length == 0 ? null : editorFor(names[names.length - 1]);
            }

            public void addEditorApplicationListener(final com.mathworks.matlab.api.editor.EditorApplicationListener listener) {
                builtinAddFileListener(new EditorFileListener(listener), null);
            }

            public void removeEditorApplicationListener(com.mathworks.matlab.api.editor.EditorApplicationListener listener) {
                builtinRemoveFileListener(new EditorFileListener(listener), null);
            }
        };
    }

    private static com.mathworks.matlab.api.editor.Editor editorFor(final String fileName) {
        return new com.mathworks.matlab.api.editor.Editor() {
            public void goToLine(int line, boolean select) {
                openDocumentToLine(fileName, line, true, select);
            }

            public void bringToFront() {
                openDocument(fileName);
            }

            public String getLongName() {
                return fileName;
            }

            public void negotiateSave() {
                if (isDocumentDirty(fileName)) {
                    editor().saveDocument(fileName);
                }
            }
        };
    }

    /** Tells an editor application listener of the files the editor opens and closes. */
    private static final class EditorFileListener implements com.mathworks.services.FileListener {
        private final com.mathworks.matlab.api.editor.EditorApplicationListener fListener;

        EditorFileListener(com.mathworks.matlab.api.editor.EditorApplicationListener listener) {
            fListener = listener;
        }

        public void fileOpened(com.mathworks.services.FileEvent e) {
            fListener.editorOpened(editorFor(e.getFileName()));
        }

        public void fileClosed(com.mathworks.services.FileEvent e) {
            fListener.editorClosed(editorFor(e.getFileName()));
        }

        public void fileChanged(com.mathworks.services.FileEvent e) {
        }

        public void fileSaved(com.mathworks.services.FileEvent e) {
        }

        public void fileRenamed(com.mathworks.services.FileEvent e) {
        }

        public void fileDeleted(com.mathworks.services.FileEvent e) {
        }

        public boolean equals(Object other) {
            return other instanceof EditorFileListener && ((EditorFileListener) other).fListener == fListener;
        }

        public int hashCode() {
            return System.identityHashCode(fListener);
        }
    }
}
