/*
 * Decides, for a text area, whether a mouse press fell inside the current selection. It compares
 * the pressed line with the selection's first and last lines, and on those edge lines compares the
 * pointer's x with the on-screen x of the selection bounds.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.datatransfer.MWMouseDragGestureRecognizer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class CWMWMouseDragGestureRecognizer extends MWMouseDragGestureRecognizer {
    CWMWMouseDragGestureRecognizer( DragSource ds, Component c, int   sa, DragGestureListener dgl ,MouseListener ml, MouseMotionListener mml) {
        super( ds, c, sa, dgl , ml, mml );
    }

    /**
     * Casts the event source to JTextArea, so the recognizer must be attached to one. An empty
     * selection always gives false.
     */
    public boolean isClickInSelection(MouseEvent e){
        boolean isInSelection = false;
        JTextArea sourceTextArea = (JTextArea)e.getComponent();
        //Get Selection information
        int selectionStart = sourceTextArea.getSelectionStart();
        int selectionEnd =  sourceTextArea.getSelectionEnd();
        if(selectionStart  == selectionEnd){
              return isInSelection;
        }
        Point mouseLoc = e.getPoint();
        // viewToModel snaps the pointer to the nearest offset, so a click past a line's end still
        // maps to that line. The x tests below reject such clicks at the selection edges.
        int mouseOffset = sourceTextArea.viewToModel(mouseLoc);
        try{
              int mouseLine = sourceTextArea.getLineOfOffset(mouseOffset);
              int selectionStartLine = sourceTextArea.getLineOfOffset(selectionStart);
              int selectionEndLine = sourceTextArea.getLineOfOffset(selectionEnd);
              // On the start line, a click left of the start's x is outside. If the selection also
              // ends on this line, a click right of the end's x is outside too.
              if( mouseLine == selectionStartLine){
                    Rectangle r  = sourceTextArea.modelToView(selectionStart);
                    if(r.x > mouseLoc.getX()){
                         return isInSelection;
                    }
                    if(selectionStartLine == selectionEndLine){
                         r  = sourceTextArea.modelToView(selectionEnd);
                         if(r.x < mouseLoc.getX()){
                              return isInSelection;
                         }
                    }
                    return true;
              }else if(mouseLine < selectionStartLine){
                   return isInSelection;
              }else if(mouseLine < selectionEndLine){
                    return true;
              }else if(mouseLine == selectionEndLine){
                    if(mouseLoc.getX() > sourceTextArea.modelToView(selectionEnd).x){
                         return isInSelection;
                    }
                    return true;
              }
              
        }catch(BadLocationException e1){
              return false;
        }
        return isInSelection;
    }
}
