// Stand-in for the numeric engine's search-path interface: it holds the engine's current folder (at first
// the JVM's working folder) and an empty search path, since there is no engine to ask.
package com.mathworks.jmi;

public class MatlabPath {
    private static volatile String sCWD = System.getProperty("user.dir");

    public static String getCWD() {
        return sCWD;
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

    public static String[] getSearchPath() {
        return new String[0];
    }

    public static String[] getPath() {
        return getSearchPath();
    }
}
