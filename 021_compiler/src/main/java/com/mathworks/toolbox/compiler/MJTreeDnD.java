/*
 * Adds to the tree a private mouse adapter that sends presses and releases to showPopup. showPopup
 * acts only on popup triggers while something is selected, and then reads the node at the end of
 * the selection path.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJTree;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;

public class MJTreeDnD
    extends MJTree
{

    /*-------------------------------------------------------------------------------------*/
    /* Private mouse adapter reacting to popup triggers on the tree.                       */
    /*-------------------------------------------------------------------------------------*/
    private class FavoritesMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // Both press and release are checked because platforms differ in which of the two
            // reports the popup trigger.
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            // Only a modifier mask of exactly BUTTON1_MASK is excluded; a double click with
            // another modifier held still reaches showPopup.
            if ((e.getClickCount() == 2 &&
                  e.getModifiers() == InputEvent.BUTTON1_MASK)) {
                // left double clicks are not treated as popup requests
            } else {
                showPopup(e);
            }
        }

        public void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {

                // Returning here keeps getSelectionPath, which is null when nothing is selected,
                // from being dereferenced below.
                if (isSelectionEmpty()) {
                    return;
                }

                DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                              getSelectionPath().getLastPathComponent();

                if (e.getSource() instanceof Component) {
                } else {
                }
            }
        }
    }

}
