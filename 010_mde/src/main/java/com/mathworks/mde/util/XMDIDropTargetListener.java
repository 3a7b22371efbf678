package com.mathworks.mde.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.datatransfer.MLDataFlavor;
import com.mathworks.mlwidgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.StringUtils;

import java.awt.Toolkit;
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

/** Drop target listener that opens dropped files and variables, used to test drops on an MJFrame window.
 */
public class XMDIDropTargetListener implements DropTargetListener {
	private Matlab fMatlab = null;
	private boolean fDebug = false;
	
	public XMDIDropTargetListener() {
		fMatlab = new Matlab();
	}
	
    /**
     * Called while a drag operation is ongoing, when the mouse pointer enters
     * the operable part of the drop site for the
     * <code>DropTarget</code> registered with this listener.
     */
    public void dragEnter (DropTargetDragEvent dtde) {
    	debugPrint("dragEnter event");
    }

    /**
     * Called while a drag operation is ongoing, when the mouse pointer has
     * exited the operable part of the drop site for the
     * <code>DropTarget</code> registered with this listener.
     */
    public void dragExit (DropTargetEvent arg0) {}

    /**
     * Called while a drag operation is ongoing, when the mouse pointer is
     * over the operable part of the drop site.
     */
    public void dragOver (DropTargetDragEvent arg0) {
    	// Only file lists and MATLAB variable lists are accepted, always as a copy; any other drag
    	// is rejected on each move over the frame.
    	if (arg0.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || arg0.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
    		arg0.acceptDrag(DnDConstants.ACTION_COPY);
    	}
    	else {
    		arg0.rejectDrag();
    	}
    }

    /**
     * Initiates the processing of a drop operation.
     */
    public void drop (DropTargetDropEvent arg0) {
    	debugPrint("drop event");
    	try {
        	if (arg0.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        		// A dragged item may contain one or more files
        		arg0.acceptDrop(DnDConstants.ACTION_COPY);
        		// Each dropped file is handled on its own: names ending in ".mat" are imported
        		// into the workspace and everything else goes to MATLAB open. The suffix test is
        		// case-sensitive, so "DATA.MAT" goes to open.
        		File[] files = MJDataFlavor.decodeJavaFileListFlavor(arg0.getTransferable());
        		for (int i = 0; i < files.length; i++) {
        			if (files[i].getAbsolutePath().endsWith(".mat"))
        				WorkspaceCommands.importData(files[i]);
        			else
        				fMatlab.evalNoOutput("open('" + StringUtils.quoteSingleQuotes(files[i].getAbsolutePath()) + "');");
        		}
        		// Returning here skips the rejectDrop at the end of the method.
        		arg0.dropComplete(true);
        		return;
        	}
        	else if (arg0.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
        		// A dragged item may contain one or more variables
           		arg0.acceptDrop(DnDConstants.ACTION_COPY);
        		SimpleVariableDefinition[] defs = MLDataFlavor.decodeSimpleVariableListFlavor(arg0.getTransferable());
        		for (int i = 0; i < defs.length; i++) {
        			// The variable name is passed twice, once quoted as the name and once unquoted
        			// as the value expression.
        			fMatlab.evalNoOutput("openvar('" + defs[i].getVariable() + "', " + defs[i].getVariable() + ");"); 
        		}
        		arg0.dropComplete(true);
        		return;
        	}
    	} catch (UnsupportedFlavorException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	// No such flavors
		arg0.rejectDrop();
		return;
    }

    /**
     * Output appears only when fDebug was set through test(true).
     */
    private void debugPrint(String aDebugStr) {
    	if (fDebug == true)
    		System.out.println(aDebugStr);
    }

    /**
     * Called if the user has modified the current drop gesture.
     */
    public void dropActionChanged (DropTargetDragEvent arg0) {}

    public static MJFrame test() {
    	return test(false);
    }

    /**
     * Builds a 200x200 frame whose right edge sits 20 pixels inside the screen edge, 20 pixels
     * from the top. On a 1920-wide screen, x is 1700.
     */
    public static MJFrame test(boolean aDebug) {
    	MJFrame frame = new MJFrame("MDI Drop Target");
    	frame.setSize(200, 200);
    	frame.setLocation((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-220, 20);
    	XMDIDropTargetListener l = new XMDIDropTargetListener();
    	// Debug output is set after construction because the constructor takes no flag.
    	l.fDebug = aDebug;
    	// The DropTarget constructor hooks the listener to the content pane, so the returned
    	// object does not need to be kept.
    	new DropTarget(frame.getContentPane(), l);
    	frame.setVisible(true);
    	return frame;
    }

    public static void main(String[] args) {
    	test();
    }
};
