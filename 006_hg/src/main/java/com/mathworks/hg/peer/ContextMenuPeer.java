package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Peer for a figure's popup menu. The menu is built later on the AWT queue, so fContextMenu is
 * null until that runs, and every use checks for null.
 */
public class ContextMenuPeer implements HGPeerQueueUser {

    MJPopupMenu fContextMenu;
    PopupMenuHideHelper pmhh = new PopupMenuHideHelper();

    private static int sFirstMethodIndex = 0;
    /**
     * Method IDs must stay contiguous from sFirstMethodIndex and in the same order as
     * sLogMessages, which is indexed by id - sFirstMethodIndex.
     */
    protected static int sAddContextMenu = sFirstMethodIndex;
    protected static int sRemoveContextMenu = sFirstMethodIndex+1;
    protected static int sShowContextMenu = sFirstMethodIndex+2;
    protected static int sCreateContextMenu = sFirstMethodIndex+3;
    /**
     * Must name the highest ID, because getUserMethodDescription range-checks against it.
     */
    private static int sLastMethodIndex = sCreateContextMenu;

    private static final String[] sLogMessages = {
        "addContextMenu",
        "removeContextMenu",
        "showContextMenu",
        "createContextMenu"
    };

    public ContextMenuPeer() {
        // Defer creation of ctx menu to AWT queue
        HGUtils.invokeLater( new HGPeerRunnable( this, sCreateContextMenu, 2 ) {
                public void run() {
                    doCreateContextMenu();
                }
            } );
    }

    /**
     * Create the context menu
     */
    protected void doCreateContextMenu() {
        fContextMenu = new MJPopupMenu() {
                public void setVisible(boolean b) {
                    if(b == true) {
                        // If the popup cannot take the focus, let the
                        // parent figure restore focus to its current edit.
                        if(!requestFocusInWindow() && fParentFigure != null) {
                            fParentFigure.requestFocusForCurrentEdit();
                        }
                    }
                    super.setVisible(b);
                }
            };
    }

    public FigurePeer getUserParentFigure() {
        return fParentFigure;
    }

    public int getUserLastMethodID() {
        return getLastMethodIndex();
    }

    public String getUserMethodDescription(int id) {
        String rval = null;
        // Any ID outside the first..last range yields null rather than an index error.
        if( id >= sFirstMethodIndex && id <= sLastMethodIndex ) {
            rval = sLogMessages[id - sFirstMethodIndex];
        }
        return rval;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }

    FigurePeer fParentFigure = null;

    /**
     * Add a context menu
     * @param parent: FigurePeer
     */
    public void addContextMenu(FigurePeer parent) {
        // Remember the parent Figure
        fParentFigure = parent;
    }

    /**
     * Remove the specified context menu.
     * @param parent FigurePeer
     */
    public void removeContextMenu(FigurePeer parent) {
        
        // Remove context menu on AWT queue
        HGUtils.invokeLater( new HGPeerRunnable( this, sRemoveContextMenu, 1 ) {
                public void run() {
                    if(fContextMenu != null) {
                        fContextMenu.setVisible(false);
                        // With no parent, showContextMenu returns at once until addContextMenu is
                        // called again.
                        fParentFigure = null;
            }
                }
            } );
    }

    /**
     * Add a child menu item.
     * The specified component is added to the context menu
     * @param component the component (JMenuItem) to add to the context menu
     */
    void addChildMenu(JMenuItem component) {

        // This occurs on the AWT Queue
        if(!SwingUtilities.isEventDispatchThread())
           throw new Error("Must call addChildMenu from event dispatch thread");
        
        if(null != fContextMenu)
            fContextMenu.add(component);
    }

    /**
     * Get the context menu component
     */
    public MJPopupMenu getComponent() {
        return fContextMenu;
    }

    /**
     * Show the context menu.
     */
    public void showContextMenu(final int x, final int y) {

        // the getComponent() API may return a null value, so
        // we need to make sure that we actually have a contextMenu.
        
        if( fParentFigure == null || 
            fContextMenu == null) 
            return;

        SwingUtilities.invokeLater(new HGPeerRunnable( this, sShowContextMenu, 7){ 
                public void run() {

                    Component[] menuItemsArray = fContextMenu.getComponents();
                    int menuItemsWhichShow = 0;
                    // The loop stops at the first visible item, so the count is only ever 0 or 1.
                    // It answers whether anything would show.
                    for (int i = 0; i < menuItemsArray.length; i++) {
                        if( menuItemsArray[i].isVisible() ) {
                            menuItemsWhichShow++;
                            break;
                        }
                    }
                    // A menu whose items are all hidden is never popped up.
                    if( menuItemsWhichShow != 0 && fParentFigure != null ) {
                        fParentFigure.showContextmenu(fContextMenu, x, y);
                    }
                }
            });
    }
}
