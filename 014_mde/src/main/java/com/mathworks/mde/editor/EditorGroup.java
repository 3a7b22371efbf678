/*
 * Builds the single desktop group that hosts editor documents. A lazily created instance sets
 * icons, name, title, toolbar, menu bar and a drop listener, picking desktop or standalone
 * variants from EditorUtils.isStandalone(). Inside the desktop, a listener registered under the
 * group's title passes dock and undock changes to every open editor document. Dropped files go
 * first to the standalone listener's file handling, and the generic MATLAB drop behavior runs only
 * when that handling returns false.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mwswing.desk.DTGroupAdapter;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTGroupEvent;
import com.mathworks.mwswing.desk.DTGroupProperty;

import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;

/**
 * This class embodies the editor Desktop Group.  Groups are singletons.  To
 * get a reference to this group, call EditorGroup.getInstance().
 */
public class EditorGroup extends DTGroupBase {
    /**
     * Created on the first call to getInstance and kept afterwards; access is serialized by the
     * class lock of the synchronized getter.
     */
    private static EditorGroup sInstance = null;

    // Singleton Constructor guard.
    private static final Object sCOK = new Object();

    /**
     * Returns the instance of this group.
     */
    public static synchronized EditorGroup getInstance() {
        if (sInstance == null)
            sInstance = new EditorGroup(sCOK);
        return sInstance;
    }

    /**
     * Only getInstance holds the sCOK token, so any other caller passing a different object gets
     * an IllegalArgumentException.
     */
    private EditorGroup(Object cok) {
        if (cok != sCOK)
            throw new IllegalArgumentException("EditorGroup is a singleton.");

        IDEEditor.getInstance();        // Load editor classes.
        setIcon(EditorUtils.EDITOR_ICON);
        setSmallIcon(EditorUtils.SMALL_ICON);
        setGroupName("Editor");
        setTitle(EditorUtils.lookup("find.title"));

        // The stack combo box panel exists only in desktop mode; in standalone mode the toolbar
        // factory receives null.
        StackComboBoxPanel panel = null;
        if (!EditorUtils.isStandalone())
            panel = new StackComboBoxPanel();

        setToolBar(ActionManager.createGroupToolbar(panel));
        setMenuBar(ActionManager.createGroupMenuBar());

        // Registration looks the title up through getTitle(), so it must come after setTitle
        // above.
        if (!EditorUtils.isStandalone())
            EditorApplication.getParentDesktop().addGroupListener(getTitle(),
                                                                  new EditorGroupAdapter());

        if (!EditorUtils.isStandalone()) {
            setDropListener(new EditorDropTargetListener());
        } else {
            setDropListener(new EditorStandaloneDropTargetListener());
        }
    }

    /**
     * Reads back the TITLE group property set in the constructor; the cast assumes it holds a
     * String.
     */
    String getTitle() {
        return (String) getGroupProperty(DTGroupProperty.TITLE);
    }

    private static class EditorGroupAdapter extends DTGroupAdapter {
        public void groupDocked(DTGroupEvent event) {
            notifyClientsGroupState(true);
        }

        public void groupUndocked(DTGroupEvent event) {
            notifyClientsGroupState(false);
        }
    }

    /**
     * Each open document is cast to EditorViewContainer and told whether the group is now docked;
     * any other element type would throw ClassCastException.
     */
    private static void notifyClientsGroupState(boolean docked) {
        Vector openDocuments = IDEEditor.getOpenDocuments();
        for (int i = 0; i<openDocuments.size(); i++)
            ((EditorViewContainer)openDocuments.elementAt(i)).setIsDockedInDesktop(docked);
    }

    // Custom MatlabDropTargetListener that ensures that dropped files get added
    // to the Editor.
    private static class EditorDropTargetListener extends MatlabDropTargetListener {
        private EditorDropTargetListener() {
            super(EditorUtils.getMatlab().getMatlab());
            assert(!EditorUtils.isStandalone());
        }

        /**
         * File drops are tried first; the base MATLAB listener handles the drop only when
         * processFileDrop returns false.
         */
        public void drop(DropTargetDropEvent e) {
            if (EditorStandaloneDropTargetListener.processFileDrop(e) == false) {
                super.drop(e);
            }
        }
    }
}
