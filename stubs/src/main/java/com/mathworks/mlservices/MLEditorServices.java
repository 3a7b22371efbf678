// Stand-in for the desktop's editor services: newDocument opens an untitled document holding the given
// text in a plain editor window.
package com.mathworks.mlservices;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MLEditorServices {

    public static void newDocument(String text) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Untitled");
            frame.getContentPane().add(new JScrollPane(new JTextArea(text, 30, 80)));
            frame.pack();
            frame.setVisible(true);
        });
    }

    /** Opening a file in the editor goes to the engine, as its edit and opentoline commands. */
    public static void openDocument(String fileName) {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("edit", new Object[] {fileName});
    }

    public static void openDocumentToLine(String fileName, int line, boolean highlight, int column, int length) {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("opentoline", new Object[] {fileName, line, column});
    }

    /** The listeners told of the editor's files; the plain editor windows here tell them nothing. */
    private static final java.util.List<com.mathworks.services.FileListener> sFileListeners =
        new java.util.concurrent.CopyOnWriteArrayList<com.mathworks.services.FileListener>();

    public static void builtinAddFileListener(com.mathworks.services.FileListener listener, String fileName) {
        sFileListeners.add(listener);
    }

    public static void builtinRemoveFileListener(com.mathworks.services.FileListener listener, String fileName) {
        sFileListeners.remove(listener);
    }

    public static void openDocumentToLine(String fileName, int line, boolean highlight, boolean lineNumbersShown) {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("opentoline", new Object[] {fileName, line});
    }

    /** The editor's open files: the plain editor windows here keep none. */
    public static int builtinGetNumOpenDocuments() {
        return 0;
    }

    public static String[] builtinGetOpenDocumentNames() {
        return new String[0];
    }
}
