/*
 * Ties a GroupingTable to the clipboard and to drag and drop. Send handlers are tried in the order
 * added, and the first that accepts the selected items packs them. Receive handlers are first
 * offered the item under the point, then the table itself with a null receiver. fCutPending
 * records whether the clipboard was last filled by a cut; paste passes it to receivers as the move
 * flag and clears it once a receiver is found.
 */
package com.mathworks.mde.explorer.widgets.grouptable.transfer;

import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;
import java.util.Vector;

/**
 * Copies, cuts, pastes, drags and drops the items of a {@link GroupingTable} through its send and
 * receive handlers. A paste after a cut moves the items; a paste after a copy copies them.
 */
public final class TransferController<T> {
    private final GroupingTable<T> fTable;
    private final List<SendHandler<T>> fSendHandlers = new Vector<SendHandler<T>>();
    private final List<ReceiveHandler<T>> fReceiveHandlers = new Vector<ReceiveHandler<T>>();
    /**
     * True after a cut, false after a copy or after a paste that found a receiver; while it is
     * true, canPaste and paste offer the clipboard as a move.
     */
    private boolean fCutPending;

    public TransferController(GroupingTable<T> table) {
        fTable = table;
        // A drag starts only when some send handler accepts the selection; with none, the gesture
        // is ignored.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_COPY_OR_MOVE,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent event) {
                        SendHandler<T> sender = getSender();
                        if (sender != null) {
                            event.startDrag(null, sender.wrap(fTable, fTable.getSelectedItems(), true));
                        }
                    }
                });
        new DropTarget(table, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
            public void dragOver(DropTargetDragEvent event) {
                // Rejecting here refuses the drag while the pointer is over a place no handler
                // accepts; the drop action tells a move from a copy.
                if (findReceiver(event.getLocation(), new Transfer(event.getTransferable()),
                                 event.getDropAction() == DnDConstants.ACTION_MOVE) == null) {
                    event.rejectDrag();
                } else {
                    event.acceptDrag(event.getDropAction());
                }
            }

            public void drop(DropTargetDropEvent event) {
                Transfer transfer = new Transfer(event.getTransferable());
                boolean isMove = event.getDropAction() == DnDConstants.ACTION_MOVE;
                Object[] found = findReceiver(event.getLocation(), transfer, isMove);
                if (found == null) {
                    event.rejectDrop();
                    return;
                }
                event.acceptDrop(event.getDropAction());
                transfer(found, transfer, isMove);
                event.dropComplete(true);
            }
        });
    }

    public void addSendHandler(SendHandler<T> handler) {
        fSendHandlers.add(handler);
    }

    public void addReceiveHandler(ReceiveHandler<T> handler) {
        fReceiveHandlers.add(handler);
    }

    /**
     * Returns null when nothing is selected or when no handler accepts the selection, so canCut,
     * canCopy and the drag all stay off then.
     */
    private SendHandler<T> getSender() {
        List<T> items = fTable.getSelectedItems();
        if (items.isEmpty()) {
            return null;
        }
        for (SendHandler<T> handler : fSendHandlers) {
            if (handler.accept(items)) {
                return handler;
            }
        }
        return null;
    }

    /** Returns the receiving handler and item for a drop at the point (null: on the table), or null. */
    private Object[] findReceiver(Point point, Transfer transfer, boolean isDrop) {
        // A null point, as in paste, gives row -1 and no item, so only the table-level pass can
        // match.
        int row = point == null ? -1 : fTable.rowAtPoint(point);
        T item = row < 0 ? null : fTable.getItem(row);
        // An item-level match wins over a table-level one, even from a handler added later. For
        // example, with handlers A then B, where only B accepts the item and only A accepts the
        // table, B is chosen with the item.
        for (ReceiveHandler<T> handler : fReceiveHandlers) {
            if (item != null && handler.accept(item, transfer, isDrop)) {
                return new Object[] {handler, item};
            }
        }
        for (ReceiveHandler<T> handler : fReceiveHandlers) {
            if (handler.accept(null, transfer, isDrop)) {
                return new Object[] {handler, null};
            }
        }
        return null;
    }

    /**
     * Unpacks the handler and item pair from findReceiver; the move flag goes in as isDropGesture,
     * and isAlt is passed as false here.
     */
    @SuppressWarnings("unchecked")
    private void transfer(Object[] found, Transfer transfer, boolean isDropGesture) {
        ((ReceiveHandler<T>) found[0]).transfer(fTable, (T) found[1], transfer, isDropGesture, false);
    }

    private static Clipboard getClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public boolean canCut() {
        SendHandler<T> sender = getSender();
        return sender != null && sender.supportsMove();
    }

    public boolean canCopy() {
        SendHandler<T> sender = getSender();
        return sender != null && sender.supportsCopy();
    }

    public boolean canPaste() {
        try {
            // getContents can throw IllegalStateException while the clipboard is busy; this is
            // treated as nothing to paste.
            Transferable contents = getClipboard().getContents(this);
            return contents != null && findReceiver(null, new Transfer(contents), fCutPending) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void cut() {
        if (canCut()) {
            // No clipboard owner is given, and wrap's false marks a clipboard transfer rather than
            // a drag.
            getClipboard().setContents(getSender().wrap(fTable, fTable.getSelectedItems(), false), null);
            fCutPending = true;
        }
    }

    public void copy() {
        if (canCopy()) {
            getClipboard().setContents(getSender().wrap(fTable, fTable.getSelectedItems(), false), null);
            fCutPending = false;
        }
    }

    public void paste() {
        Transfer transfer = new Transfer(getClipboard().getContents(this));
        Object[] found = findReceiver(null, transfer, fCutPending);
        if (found != null) {
            transfer(found, transfer, fCutPending);
            // A paste after a cut moves the items once; later pastes of the same contents are
            // treated as copies.
            fCutPending = false;
        }
    }
}
