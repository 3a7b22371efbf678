package com.mathworks.mde.editor.breakpoints;

import com.mathworks.mde.editor.BreakpointDisplay;
import com.mathworks.mde.editor.IDEEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The breakpoints of the files open in the editor, as their breakpoint displays hold them. The listeners hear of
 * each change that a display makes.
 */
public final class EditorBreakpoints {

    private static final EditorBreakpoints sInstance = new EditorBreakpoints();

    private final List<ActionListener> fListeners = new CopyOnWriteArrayList<ActionListener>();

    private EditorBreakpoints() {
    }

    public static EditorBreakpoints getInstance() {
        return sInstance;
    }

    void addListener(ActionListener listener) {
        fListeners.add(listener);
    }

    void removeListener(ActionListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Called by a breakpoint display whose breakpoints changed.
     */
    public void breakpointsChanged(Object display) {
        ActionEvent event = new ActionEvent(display, ActionEvent.ACTION_PERFORMED, "breakpointsChanged");
        for (ActionListener listener : fListeners) {
            listener.actionPerformed(event);
        }
    }

    /**
     * The files open in the editor that show breakpoints.
     */
    List<File> getFiles() {
        List<File> files = new ArrayList<File>();
        for (String name : IDEEditor.getOpenDocumentNames()) {
            if (IDEEditor.getBreakpointDisplay(name) != null) {
                files.add(new File(name));
            }
        }
        return files;
    }

    boolean isFileOpen(File file) {
        return IDEEditor.getBreakpointDisplay(file.getPath()) != null;
    }

    List<Breakpoint> getAllBreakpoints(File file) {
        BreakpointDisplay display = IDEEditor.getBreakpointDisplay(file.getPath());
        return (display == null) ? Collections.<Breakpoint>emptyList() : display.getAllBreakpoints();
    }
}
