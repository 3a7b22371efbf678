/*
 * Listens for mouse events on a project tree. Press and release events go to showPopup, which acts
 * only on the platform's popup trigger when a row is selected, and then reads the selected node.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTree;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class PrjTreeMouseAdaptor implements MouseListener 
{
    MJTree fTree;

    public PrjTreeMouseAdaptor(MJTree tree, MJPopupMenu popupMenu)
    {
        fTree = tree; 
    }

    public void mouseClicked(MouseEvent e) 
    {
        if (e.getClickCount() >= 2) {
        }
    }

    public void mouseEntered(MouseEvent e) 
    {
    }

    public void mouseExited(MouseEvent e) 
    {
    }

    public void mousePressed(MouseEvent e) 
    {
        // This runs on both press and release because isPopupTrigger is true on press on some
        // platforms and on release on others.
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        // getModifiers must equal BUTTON1_MASK exactly, so a double click with any modifier key
        // held still reaches showPopup.
        if (e.getClickCount() == 2 && e.getModifiers() == MouseEvent.BUTTON1_MASK) 
        {
        } 
        else
             showPopup(e);
    }

   public void showPopup(MouseEvent e) 
   {
       if (e.isPopupTrigger()) 
       {
           // Returning early when nothing is selected means getSelectionPath below never yields
           // null.
           if (fTree.isSelectionEmpty())
               return;
        
           // tree node of the current selection
           TreePath path = fTree.getSelectionPath();
           DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

           if (e.getSource() instanceof Component) 
           {

           }

        }// end if istrigger

    }// end showPopup

} // end of class
