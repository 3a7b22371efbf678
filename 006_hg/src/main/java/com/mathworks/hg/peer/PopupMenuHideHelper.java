package com.mathworks.hg.peer;

/**
 * Kept by each context menu peer for hiding its menu; the menu hides itself when its parent is
 * removed (see ContextMenuPeer.removeContextMenu), so the helper holds nothing.
 */
class PopupMenuHideHelper {
}
