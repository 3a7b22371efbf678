// Stand-in for the maker's folder chooser: a JFileChooser for folders; the chosen folder is handed to the
// listener as the action command.
package com.mathworks.mwswing.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

public class MJFolderChooser {
    public static void browseForFolder(Component parent, String title, ActionListener listener) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            listener.actionPerformed(new ActionEvent(parent, ActionEvent.ACTION_PERFORMED, chooser.getSelectedFile().getPath()));
        }
    }
    private final Component fParent;
    private final JFileChooser fChooser = new JFileChooser();
    private final java.util.List<ActionListener> fListeners = new java.util.ArrayList<ActionListener>();

    public MJFolderChooser(Component parent, String title) {
        fParent = parent;
        fChooser.setDialogTitle(title);
        fChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    public void setInitialDirectory(java.io.File dir) {
        fChooser.setCurrentDirectory(dir);
    }

    public void addActionListener(ActionListener listener) {
        fListeners.add(listener);
    }

    /** Told when the chooser is closed without a folder. */
    public interface CancellationListener {
        void dialogCancelled(ActionEvent e);
    }

    private final java.util.List<CancellationListener> fCancellationListeners = new java.util.ArrayList<CancellationListener>();

    public void addCancellationListener(CancellationListener listener) {
        fCancellationListeners.add(listener);
    }

    /** Shows the chooser; on approval each listener gets the chosen folder's path as the action command. */
    public void browse() {
        if (fChooser.showDialog(fParent, null) == JFileChooser.APPROVE_OPTION && fChooser.getSelectedFile() != null) {
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, fChooser.getSelectedFile().getPath());
            for (ActionListener l : new java.util.ArrayList<ActionListener>(fListeners))
                l.actionPerformed(e);
        } else {
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
            for (CancellationListener l : new java.util.ArrayList<CancellationListener>(fCancellationListeners))
                l.dialogCancelled(e);
        }
    }
}
