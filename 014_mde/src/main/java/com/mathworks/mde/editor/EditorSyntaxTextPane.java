package com.mathworks.mde.editor;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.text.MWKit;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.Action;
import javax.swing.text.EditorKit;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsAdapter;

/**
 * Editor text pane that routes drops to a single fixed drop target and swaps in editor kits for
 * the MATLAB content types.
 */
final class EditorSyntaxTextPane extends SyntaxTextPane implements EditorSTPInterface {
    /**
     * Created during field initialization so it exists before the constructor runs; the
     * setDropTarget override relies on this.
     */
    private final DropTarget fThisDropTarget = new DropTarget(this, new EditorDropTargetListener());

    private class EditorDropTargetListener implements DropTargetListener {

        /**
         * Returns null when the caret is not an MWCaret, so every delegation below checks for null
         * before forwarding.
         */
        private DropTargetListener getCaretDropTargetListener() {
            DropTargetListener caretStringDTL = null;

            if (getCaret() instanceof MWCaret) {
                caretStringDTL = ((MWCaret) getCaret()).getDropTargetListener();
            }
            return caretStringDTL;
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            // File lists are accepted as a copy here; only plain-string drags are handed to the
            // caret's listener.
            if (dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) && getCaretDropTargetListener() != null) {
                getCaretDropTargetListener().dragEnter(dtde);
            }
        }

        /**
         * Handlers are tried in order: the desktop group drop target, then the standalone file
         * handler, then the caret listener. The drop is rejected only when none of them takes it.
         */
        public void drop(DropTargetDropEvent dtde) {
            // Assume failure
            boolean gotFileList = false;

            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                DropTarget dt = EditorApplication.getParentDesktop()
                        .getGroupDropTarget(EditorGroup.getInstance().getTitle());
                if (dt != null) {
                    dt.drop(dtde);
                    gotFileList = true;
                }
            }

            // Runs when there was no file list or when no group drop target exists.
            if (!gotFileList) {
                final boolean handled =
                        EditorStandaloneDropTargetListener.processFileDrop(dtde);

                if (!handled){
                    if (getCaretDropTargetListener() != null) {
                        getCaretDropTargetListener().drop(dtde);
                    } else {
                        dtde.rejectDrop();
                    }
                }
            }
        }

        public void dragExit(DropTargetEvent dte) {
            if (getCaretDropTargetListener() != null) {
                getCaretDropTargetListener().dragExit(dte);
            }
        }

        public void dragOver(DropTargetDragEvent dtde) {
            if (getCaretDropTargetListener() != null) {
                // File-list drags are never forwarded, so the caret listener only sees drags it
                // could insert as text.
                if (!dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                    getCaretDropTargetListener().dragOver(dtde);
                }
            }
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
            if (getCaretDropTargetListener() != null) {
                if (!dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                    getCaretDropTargetListener().dropActionChanged(dtde);
                }
            }
        }
    }

    public EditorSyntaxTextPane() {
	    super();

        // The override below ignores its argument, so this call and any later call keep
        // fThisDropTarget installed.
        setDropTarget(fThisDropTarget);

        // Give the SyntaxTextPane a root accessible AWT name.
        setName("EditorTextPane");
        
        // Give the SyntaxTextPane an accessible name
        getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.pane"));
    }
    
    /**
     * Set the value for the specified MWKit setting on this pane.
     * 
     * @param kit The text component kit.
     * @param propertyToSet Name of the property to set
     * @param value New property value
     */
    public void setValue(EditorKit kit, String propertyToSet, Object value) {
        SettingsAdapter.setValue(this, MWKit.class, propertyToSet, value);
    }

    /**
     * Set the font and coloring for the specified document property
     * 
     * @param kit The text component kit.
     * @param propertyName Property into which specified coloring will be stored
     * @param coloring Encapsulates new font values
     */
    public void setColoring(EditorKit kit, String propertyName, Coloring coloring) {
		SettingsAdapter.setColoring(this, MWKit.class, propertyName, coloring);
    }

    /**
     * Set the syntax highlighting color for a given token class
     * 
     * @param tokenClass token class name
     * @param color AWT Color
     */
    @Override
    public void setMSyntaxColor(String tokenClass, Color color, boolean fontBold) {
        super.setMSyntaxColor(tokenClass, color, fontBold);
    }

    /**
     * Enable or disable syntax highlighting.
     */
    @Override
    public void setMSyntaxHighlightingEnabled(boolean enabled, boolean update) {
        super.setMSyntaxHighlightingEnabled(enabled, update);
    }

    /**
     * Override of the default behavior which will store and retrieve an instance of
     * the desired kit for the specified document contentType.  If the contentType is
     * not recognized, we register a plain text kit.
     */ 
	public EditorKit getEditorKitForContentType(String contentType) {		
		EditorKit kit = superGetEditorKitForContentType(contentType);
		// A kit is replaced when it is missing or comes from outside this package, so the caller
		// always gets an editor-specific kit.
		if (kit == null || !kit.getClass().getPackage().getName().startsWith("com.mathworks.mde.editor")) {
			try {
				if (contentType.equals("text/m-MATLAB")) {
					registerEditorKit("text/m-MATLAB", new EditorMKit());
				} else if (contentType.equals("text/java-MATLAB")) {
					registerEditorKit("text/java-MATLAB", (EditorKit) EditorJavaKit.class.newInstance());
				} else if (contentType.equals("text/html-MATLAB")) {
					registerEditorKit("text/html-MATLAB", (EditorKit) EditorHTMLKit.class.newInstance());
                } else if (contentType.equals("text/c-MATLAB")) {
                    registerEditorKit("text/c-MATLAB", (EditorKit) EditorCPPKit.class.newInstance());
                } else if (contentType.equals("text/xml-MATLAB")) {
                    registerEditorKit("text/xml-MATLAB", (EditorKit) EditorXMLKit.class.newInstance());
                } else {
					// Every unrecognized content type gets a plain kit registered under the type
					// that was asked for.
					registerEditorKit(contentType, new EditorPlainKit());
				}
			} catch (Exception e) {
				// Fall back to a plain kit with no syntax highlighting rather than failing entirely.
				registerEditorKit(contentType, new EditorPlainKit());
			}
			// Looked up again so that the caller receives the kit that is now registered.
			kit = superGetEditorKitForContentType(contentType);
		}
		return kit;
	}

	/**
	 * Registers a kit for the given content type.
	 */
	@Override
	public final void registerEditorKit(String contentType, EditorKit kit) {
		// Both the kit class and this instance are recorded for the content type.
		addKit(contentType, kit.getClass());
		setEditorKitForContentType(contentType, kit);
	}

	@Override
	public void setDropTarget(DropTarget dt) {
        // The argument is discarded on purpose. Replacing the target would bypass the file and
        // caret routing above.
        super.setDropTarget(fThisDropTarget);
	}

    /**
     * Toggle data tips.
     * @param enabled enable/disable data tips
     */
    public void setDataTipsEnabled(boolean enabled) {
        // Assumes the current kit is a BaseKit; any other kit throws ClassCastException.
        BaseKit kit = (BaseKit) getEditorKit();
        Action a = kit.getActionByName("build-tool-tip");
        // A missing action is ignored. setEnabled is only called when the state actually changes.
        if (a != null && a.isEnabled() != enabled) {
            a.setEnabled(enabled);
        }
    }
}
