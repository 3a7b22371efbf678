package com.mathworks.ide.layout;

import com.mathworks.jmi.CompletionObserver;

import java.util.Vector;

/**
 * Single shared clipboard for the Layout Area with two kinds of content. With a figure, it holds a
 * selection copied asynchronously plus its buffer figure. Without one, it holds a byte array. The
 * paste count sets how far each repeated paste is shifted.
 */
public class LayoutClipboard {

    // Clipboard info for copying things in the Layout Area
    private static LayoutClipboard sClipboard = null;
    // Clipboard info for copying things in the Layout Area
    // where the Layout Area is in a separate notebook tab.
    private Object[] fClipboardContent;
    private Object[] fContentSource;
    private LOControlWrapper fPasteParent;
    private Object fBufferFigure;
    // Clipboard info for copying old style stuff in the Layout Area
    // where the Layout Area is in a separate notebook tab.
    private byte[] fClipByteArray;
    // Number of times the same thing has been pasted into the notebook
    // controls area.
    private int fPasteCount;

    private LayoutClipboard(){
    }


    //---------------------------------------------------------------------------------

	public static LayoutClipboard getClipboard () {
        // Created on first call. There is no synchronization, so calls are expected from one
        // thread.
        if (sClipboard == null) {
            sClipboard = new LayoutClipboard();
        }
        return sClipboard;
	}

    public boolean canPaste (LayoutArea layoutArea) {
        boolean isValidPasteEnv = false;
        if (layoutArea.getFigure() != null) {
            // With a figure, pasting needs both values, and only a successful CopyCompleted
            // callback sets them. Right after copy() returns, this is still false.
            isValidPasteEnv = (fBufferFigure != null && fClipboardContent != null);
        } else {
            isValidPasteEnv = fClipByteArray != null;
        }
        return isValidPasteEnv;
    }

    public void clearClipboard (){
        fContentSource = null;
        fClipboardContent = null;
        fClipByteArray = null;
    }

    Object getBufferFigure () {
        return fBufferFigure;
    }

    private void resetPasteCount () {
        fPasteCount = 0;
    }

    private int getPasteOffset () {
        // Each repeated paste shifts by 10 more: the first paste uses 0, and the third (count 2)
        // uses 20.
        return 10*fPasteCount;
    }

    private class PasteCompleted implements CompletionObserver {
        private LayoutArea fLayout;

        PasteCompleted (LayoutArea layout) {
            fLayout = layout;
        }

        public void completed(int id, Object result) {
            fLayout.duplicateComplete(result);
        }

    }

    private class CopyCompleted implements CompletionObserver {
        private LayoutArea fLayoutArea;

        CopyCompleted (LayoutArea layoutArea) {
            fLayoutArea = layoutArea;
        }

        public void completed(int id, Object result) {
            // On a failed copy (negative id or null result), the source is dropped so selection
            // changes stop tracking a paste parent. The content cleared in copy() stays null.
            if (id >= 0 && result != null) {
                Object[] data = (Object[]) result;
                fClipboardContent = (Object[]) data[0];
                fBufferFigure = data[1];
                if (fLayoutArea != null) {
                    fLayoutArea.updatePasteCmd();
                }
            } else {
                fContentSource = null;
            }
        }
    }

    public void copy (LayoutArea layoutArea, Object source) {

        // Clears both kinds of content first, so a byte-array copy never leaves earlier figure
        // content pasteable, or the reverse.
        clearClipboard();
        // Case 1: no figure: source is Java object (byte[] for now). Clipboard is set to source.
        // Case 2: figure: source is a selection, array of Java objects. Clipboard is a copy of the corresponding
        // MObjectWrapper's and buffer figure.
        if (layoutArea.getFigure() == null) {
            fClipByteArray = (byte[]) source;
        } else {
            fContentSource = (Object[]) source;
            // A null or empty selection copies nothing, so the clipboard stays empty and canPaste
            // is false.
            if (fContentSource != null && fContentSource.length > 0) {
                fPasteParent = ((LOControlWrapper) fContentSource[0]).getParent();
                LayoutLooper.copy(fContentSource, new CopyCompleted(layoutArea));
            }
        }
        // A new copy restarts the cascade at offset 0.
        resetPasteCount();
    }



    public void paste (LayoutArea layoutArea) {

        if (canPaste(layoutArea)) {

            if (layoutArea.getFigure() == null) {
                // Case 1: no figure
                layoutArea.pasteByteArrayClipboard(fClipByteArray, getPasteOffset());
            } else {
                Object bufferFigure = layoutArea.getRootObject(); // The parent for pasting.
                // A parent chosen at copy time or by a later selection overrides the root object.
                if (fPasteParent != null) {
                    bufferFigure = fPasteParent.getBean();
                }

                LayoutLooper.paste(fClipboardContent, bufferFigure, getPasteOffset(), new PasteCompleted(layoutArea));
            }
            // Counted only when a paste was issued, so successive pastes cascade.
            fPasteCount++;
        }
    }

    //-------------------------------------------------------------------------------

    void layoutSelectionChanged(LayoutArea layoutArea, Vector selection) {
        // Only figure content taken from a selection tracks the paste parent.
        if (fContentSource != null) {
            // Figure out if the paste offset should be reset by
            // seeing if parent has changed.
            LOControlWrapper oldParent = fPasteParent;

            if (selection == null || selection.size() == 0) {
                // No selection means paste into the figure.
                fPasteParent = null;
            } else {
                LOControlWrapper newParentCandidate = (LOControlWrapper) selection.elementAt(0);
                if (newParentCandidate.isEnclosure()) {
                    // When a group is selected, check if all will fit into group.
                    fPasteParent = newParentCandidate;
                    // A single non-enclosable item rules out the group, and the paste falls back
                    // to the figure.
                    for (int i = 0; i < fContentSource.length; i++) {
                        if (!((LOControlWrapper) fContentSource[i]).isEnclosable()) {
                            // Easy: Can't put ActiveX into group.
                            fPasteParent = null;
                            break;
                        }
                    }
                } else {
                    fPasteParent = newParentCandidate.getParent();
                }
            }

            // Together these reset the offset whenever the parent changes, including null to
            // non-null and back. An unchanged parent keeps the cascade going.
            if (oldParent != null || fPasteParent != null) {
                if (oldParent == null) {
                    // No reset.
                } else if (oldParent != fPasteParent) {
                    // Reset is fine.
                    resetPasteCount();
                }
                if (fPasteParent == null) {
                    // No reset.
                } else if (fPasteParent != oldParent) {
                    // Reset is fine.
                    resetPasteCount();
                }
            }
        }
    }
}
