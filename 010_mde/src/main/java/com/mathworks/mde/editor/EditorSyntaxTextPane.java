/*
 * Editor text pane that chooses editor kits by content type, sends settings to one shared kit
 * class, and splits drag-and-drop between opening dropped files and the caret's own drop handling.
 * getEditorKitForContentType replaces a missing kit, or a kit from another package, with one from
 * this package, and registerEditorKit both records its class and installs the instance. Dropped
 * file lists are accepted as copies, and each file is opened later on the event thread. Other
 * drags go to the caret's listener when the caret is an MWCaret. Kit classes are loaded on first
 * use and cached in static fields that every instance shares.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWCaret;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.EditorKit;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsAdapter;

final class EditorSyntaxTextPane extends SyntaxTextPane implements DropTargetListener {

    /**
     * The pane is both the component and the listener of this target, and the setDropTarget
     * override below always reinstalls it.
     */
    private DropTarget fThisDropTarget = new DropTarget(this, this);

    public EditorSyntaxTextPane() {
        super(true);
        // Through the override below, this installs fThisDropTarget whatever the argument is.
        setDropTarget(fThisDropTarget);
    }

    // these methods are overridden here to provide a place to make the 
    // instance of the MWKit become the current default EditorKit class
    public void setValue(EditorKit ek, String key, Object value) {
        // The ek argument is ignored, and settings always go to the MWKit class, which is loaded
        // on first use and then cached in mwKitClass.
        SettingsAdapter.setValue(this, mwKitClass == null ? (mwKitClass = EditorSyntaxTextPane.classForName("com.mathworks.widgets.text.MWKit")) : mwKitClass, key, value);
    }

    public void setColoring(EditorKit ek, String key, Coloring coloring) {
        SettingsAdapter.setColoring(this, mwKitClass == null ? (mwKitClass = EditorSyntaxTextPane.classForName("com.mathworks.widgets.text.MWKit")) : mwKitClass, key, coloring);
    }

    public void setMSyntaxColor(String key, java.awt.Color fg, boolean bold) {
        super.setMSyntaxColor(key, fg, bold);
    }

    public void setMSyntaxHighlightingEnabled(boolean enabled, boolean singleColor) {
        super.setMSyntaxHighlightingEnabled(enabled, singleColor);
    }

    public EditorKit getEditorKitForContentType(String type) {
        EditorKit kit = superGetEditorKitForContentType(type);
        // A kit counts as this editor's own only if its package name starts with
        // com.mathworks.mde.editor, so a kit from com.mathworks.widgets.text, for example, gets
        // replaced.
        if ((kit == null) || !kit.getClass().getPackage().getName().startsWith("com.mathworks.mde.editor")) {
            try {
                if (type.equals("text/m-MATLAB")) {
                    registerEditorKit("text/m-MATLAB", new EditorMKit());
                } else if (type.equals("text/java-MATLAB")) {
                    registerEditorKit("text/java-MATLAB", (EditorKit) (editorJavaKitClass == null ? (editorJavaKitClass = EditorSyntaxTextPane.classForName("com.mathworks.mde.editor.EditorJavaKit")) : editorJavaKitClass).newInstance());
                } else if (type.equals("text/html-MATLAB")) {
                    registerEditorKit("text/html-MATLAB", (EditorKit) (editorHTMLKitClass == null ? (editorHTMLKitClass = EditorSyntaxTextPane.classForName("com.mathworks.mde.editor.EditorHTMLKit")) : editorHTMLKitClass).newInstance());
                } else if (type.equals("text/c-MATLAB")) {
                    registerEditorKit("text/c-MATLAB", (EditorKit) (editorCPPKitClass == null ? (editorCPPKitClass = EditorSyntaxTextPane.classForName("com.mathworks.mde.editor.EditorCPPKit")) : editorCPPKitClass).newInstance());
                } else {
                    // Any other type registers a plain kit under text/txt-MATLAB rather than under
                    // the requested type.
                    registerEditorKit("text/txt-MATLAB", new EditorPlainKit());
                }
            } catch (Exception ex) {
                // Instantiation failures such as InstantiationException or IllegalAccessException
                // register a plain kit under the requested type instead.
                registerEditorKit(type, new EditorPlainKit());
            }
            // Reads back through the superclass so the returned kit is the one now stored for the
            // type.
            kit = superGetEditorKitForContentType(type);
        }
        return kit;
    }

    public final void registerEditorKit(String type, EditorKit kit) {
        // addKit records the kit's class and setEditorKitForContentType installs the instance,
        // both under the same type key.
        addKit(type, kit.getClass());
        setEditorKitForContentType(type, kit);
    }

    public void setDataTipsEnabled(boolean enable) {
        Action dataTipAction =
            ((BaseKit) getEditorKit()).getActionByName("build-tool-tip");
        // Does nothing when the current kit has no build-tool-tip action, and only calls
        // setEnabled when the state actually changes.
        if (dataTipAction != null && dataTipAction.isEnabled() != enable) {
            dataTipAction.setEnabled(enable);
        }
    }

    /**
     * Returns null when the caret is not an MWCaret, so every forwarding call below checks for
     * null first.
     */
    private DropTargetListener getCaretDropTargetListener() {
        DropTargetListener l = null;
        if (getCaret() instanceof MWCaret) {
            l = ((MWCaret) getCaret()).getDropTargetListener();
        }
        return l;
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        // File lists are accepted as a copy here, while plain strings are only forwarded to the
        // caret's listener.
        if (dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        } else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                   getCaretDropTargetListener() != null) {
            getCaretDropTargetListener().dragEnter(dtde);
        }
    }   

    public void drop(final DropTargetDropEvent dtde) {
        try {
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                File[] filenames = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                for (int i=0; i<filenames.length; i++) {
                    // A file whose canonical path fails throws IOException, and the accepted drop
                    // then completes as failed.
                    final String file = filenames[i].getCanonicalPath();
                    // One invokeLater task is posted per file, so the documents open after this
                    // handler has returned and dropComplete(true) has run.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            MLEditorServices.openDocument(file);
                        }
                    };
                    SwingUtilities.invokeLater(runnable);
                }
                dtde.dropComplete(true);
                return;
            } else if (getCaretDropTargetListener() != null) {
                // Returns without rejecting, which leaves the completion of the drop to that
                // listener.
                getCaretDropTargetListener().drop(dtde);
                return;
            }
        } catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
            dtde.dropComplete(false);
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            dtde.dropComplete(false);
            return;
        }
        // Reached when no branch handled the drop.
        dtde.rejectDrop();
    }

    public void dragExit(DropTargetEvent dte) {
        if (getCaretDropTargetListener() != null) {
            getCaretDropTargetListener().dragExit(dte);
        }
    }

    public void dragOver(DropTargetDragEvent dtde) {
        // Events that carry a file list are not forwarded, which keeps the copy accepted in
        // dragEnter.
        if (getCaretDropTargetListener() != null &&
            !dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
            getCaretDropTargetListener().dragOver(dtde);
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        if (getCaretDropTargetListener() != null &&
            !dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
            getCaretDropTargetListener().dropActionChanged(dtde);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error that escapes
     * the catch of Exception in getEditorKitForContentType.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void setDropTarget(DropTarget dt) {
        // Enforce EditorSyntaxPane's dropTarget, even if someone else tries
        // to set one.
        super.setDropTarget(fThisDropTarget);
    }


    /**
     * These caches are shared by all instances, and each one is filled by the first lookup that
     * needs it.
     */
    static Class mwKitClass = null;
    static Class editorJavaKitClass = null;
    static Class editorHTMLKitClass = null;
    static Class editorCPPKitClass = null;
}
