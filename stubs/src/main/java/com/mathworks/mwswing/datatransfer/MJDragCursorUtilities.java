// Stand-in for the maker's Swing extension MJDragCursorUtilities: the drag cursor of a drop action.
package com.mathworks.mwswing.datatransfer;

import java.awt.Cursor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;

public class MJDragCursorUtilities {
    public static Cursor getCursor(int action) {
        if (action == DnDConstants.ACTION_COPY) {
            return DragSource.DefaultCopyDrop;
        }
        if (action == DnDConstants.ACTION_MOVE) {
            return DragSource.DefaultMoveDrop;
        }
        return DragSource.DefaultMoveNoDrop;
    }
    /** The image dragged with the cursor; only the Macintosh shows one, and there is none here. */
    public static java.awt.Image getMacImageToDrag() {
        return null;
    }
}
