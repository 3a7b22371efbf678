package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

// Overview of Architecture
// This class implements creation of the Bus Editor. It lays out the GUI,
// manages callbacks when events occur (e.g., selection and editing events),
// as well as implementing handlers for the actual actions in the callbacks.
// Furthermore, it spawns off MATLAB calls through the MATLAB Integration to
// support actual Bus editing. All persistent data is rooted at fMatlab.

public class BusEditor extends MJFrame implements TreeSelectionListener, ActionListener, FocusListener, KeyListener {

    // Define GUI objects

    private JButton fNewButton = null;              // Button to add a fresh bus
    private JButton fInsertElementButton = null;    // Button to add a bus element
    private JButton fDeleteButton = null;           // Button to delete a bus/element
    private JButton fUpButton = null;               // Button to move up an element
    private JButton fDownButton = null;             // Button to move down an element
    private BusTree fBusTree = null;                // Viewer to browse bus names
    /**
     * Applied to the tool buttons only on Windows.
     */
    private static Dimension sButtonSize = new Dimension(25, 25);
    private BusElementTable fTable = null;          // Table of bus elements
    private MJTextArea fDescription = null;         // Editor of bus description
    private MJTextField fHeader = null;             // Editor of bus header file
    private MJTextField fName = null;               // Editor of bus name

    // Variables to manage selection state

    // Top-level selected paths
    private TreePath fSelectedTreePath = null;
    private Object fFocusObject = null;
    // Second level for safeguard
    private TreePath fLastSelectedTreePath = null;
    private Object fLastFocusObject = null;
    private DefaultMutableTreeNode fLastNode = null;
    private String fStringToSet = null;
    private DefaultMutableTreeNode ROOT_NODE = null;

    // Create/Send/Receive MATLAB data
    // Buses are stored in three fields
    // 1. As Objects (canonical representation)
    // 2. As GUI Tree Nodes (display representation)
    // 3. Underlying MATLAB implementation
    // The following vector reflects canonical representation

    private Vector fBusObjects = new Vector(5, 5);

    // Instance of the MATLAB session to buseditor.m

    private Matlab fMatlab = Simulink.getSimulinkInstance();

    // Resource for internationalization
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.buseditor.resources.RES_BusEditor");
    /**
     * The leading slash makes getResource resolve from the classpath root rather than this class's
     * package.
     */
    private static String fPrefix = "/com/mathworks/toolbox/simulink/buseditor/resources/";

    private boolean fAllowVarDimsSig = false;

    private MJButton fHelpButton = null;
    private MJButton fCloseButton = null;

    private JLabel fStatus = null;

    // KeyListener methods

    public void keyPressed(KeyEvent keyEvent) {
        // Delete acts on the tree's current selection, like the delete button. Nothing happens
        // without a selection.
        if(keyEvent.getKeyCode() == KeyEvent.VK_DELETE) {
            // Delete key was pressed - delete the selected node
            TreePath selectedPaths = fBusTree.getSelectionPath();
            TreePath selectedTreePath = null;
            Object focusObject = null;
            Object selectedObject = null;
            DefaultMutableTreeNode selectedNode = null;
            // If there is a selected path, delete its node.
            if(selectedPaths != null) {
                selectedTreePath = selectedPaths;
                selectedNode = (DefaultMutableTreeNode) selectedTreePath.getLastPathComponent();
                selectedObject = selectedNode.getUserObject();

                deleteObject(selectedNode, selectedObject);
            }
        }
    }

    public void keyTyped(KeyEvent keyEvent) {
        // Do nothing
    }

    public void keyReleased(KeyEvent keyEvent) {
        // Do nothing
    }

    /**
     * Asks MATLAB to remove a whole bus (a BusObject is selected) or one element. The tree and the
     * bus objects change only in RemoveBusElementObserver, after MATLAB succeeds.
     */
    private void deleteObject(DefaultMutableTreeNode selectedNode,
            Object selectedObject) {
        // Remove an element
        int index = -1;

        // Select the next root node that will be automatically selected
        // after deleting the current root.
        DefaultMutableTreeNode nextSelectionNode = selectedNode.getNextSibling();
        if(nextSelectionNode == null){
            nextSelectionNode = selectedNode.getPreviousNode();
        }

        BusObject busObject = null;

        if (selectedObject instanceof BusObject) {
            busObject = (BusObject) selectedObject;
            index = -1;
        } else if (selectedObject instanceof BusElement) {
            DefaultMutableTreeNode parent =
                    (DefaultMutableTreeNode) selectedNode.getParent();
            busObject = (BusObject) parent.getUserObject();
            index = parent.getIndex(selectedNode);
        }

        DefaultMutableTreeNode nodeToDelete = selectedNode;

        Object[] args = new Object[3];
        args[0] = "RemoveBusElement";
        args[1] = busObject;
        // MATLAB positions are one-based, so the zero-based child index is shifted by one. A whole
        // bus is marked by index -1 and arrives as 0, while the third element (child index 2) is
        // sent as 3.
        args[2] = new Integer(index + 1);

        fMatlab.feval("buseditor", args, new RemoveBusElementObserver(busObject, nodeToDelete, index, nextSelectionNode));
    }

    // ActionListener methods

    public void actionPerformed(ActionEvent actionEvent) {

        // Every command reads the tree selection first; New, Close and Help ignore it.
        Object source = actionEvent.getSource();
        TreePath selectionPathToUse = fBusTree.getSelectionPath();
        TreePath selectedTreePath = null;
        Object selectedObject = null;
        DefaultMutableTreeNode selectedNode = null;
        Object[] args;

        if(selectionPathToUse != null){
            selectedNode = (DefaultMutableTreeNode)selectionPathToUse.getLastPathComponent();
            selectedObject = selectedNode.getUserObject();
        }

        if (source == fNewButton) {

            // New button pressed - create a new bus

            args = new Object[1];
            args[0] = "CreateBus";

            fMatlab.feval("buseditor", args, new CreateBusObserver());

        } else if (source == fInsertElementButton) {

            // Insert Bus Element button pressed

            // Check if user wants to create a new root bus or
            // insert an element into existing bus.
            int index = -1;
            BusObject busObject = null;
            DefaultMutableTreeNode nodeToUse = null;

            if(selectedObject instanceof BusObject){
                // A bus has been selected. So add the element to be inserted at 0 index.
                busObject = (BusObject) selectedObject;
                nodeToUse = selectedNode;
                // With a bus selected, the element is prepended: tree index 0, MATLAB position 1.
                index = 0;
            }
            else if(selectedObject instanceof BusElement){
                // Bus element has been selected. Get the parent to add the
                // element into the bus at right index.
                nodeToUse = (DefaultMutableTreeNode) selectedNode.getParent();
                busObject = (BusObject) nodeToUse.getUserObject();
                // The new element goes directly after the selected one. Selecting child index 2
                // inserts at tree index 3, and MATLAB receives 4.
                index = nodeToUse.getIndex(selectedNode) + 1;
            }

            args = new Object[3];
            args[0] = "AddBusElement";
            args[1] = busObject;
            // Same one-based shift as for removal; the tree and the bus object keep the zero-based
            // index.
            args[2] = new Integer(index + 1);

            fMatlab.feval("buseditor", args, new AddBusElementObserver(busObject, nodeToUse, index));

        } else if (source == fDeleteButton) {

            deleteObject(selectedNode, selectedObject);

        } else if (source == fUpButton) {

            // Move bus element up

            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
            BusObject busObject = (BusObject) parent.getUserObject();

            // Find index of element
            int index = parent.getIndex(selectedNode);

            args = new Object[4];
            args[0] = "MoveBusElement";
            args[1] = busObject;
            args[2] = new Integer(index + 1);
            // The fourth argument is the direction: -1 moves toward the start, 1 toward the end.
            // The up button is enabled only when a previous sibling exists, so index + dir stays
            // inside the bus.
            args[3] = new Integer(-1);

            fMatlab.feval("buseditor", args, new MoveBusElementObserver(parent, selectedNode, index, -1));

        } else if (source == fDownButton) {

            // Move bus element down
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
            BusObject busObject = (BusObject) parent.getUserObject();

            // Find index of element
            int index = parent.getIndex(selectedNode);

            args = new Object[4];
            args[0] = "MoveBusElement";
            args[1] = busObject;
            args[2] = new Integer(index + 1);
            // Direction 1 moves the element one place down. The down button is enabled only when a
            // next sibling exists.
            args[3] = new Integer(1);

            fMatlab.feval("buseditor", args, new MoveBusElementObserver(parent, selectedNode, index, 1));

        } else if (source == fCloseButton) {

            // Close button pressed
            doClose();

        } else if (source == fHelpButton) {

            // Help button pressed
            doHelp();

        } else if (source == fHeader) {

            // Set header of the selected bus.
            setHeader((BusObject) selectedObject);
            
        } else if (source == fName) {


            // Set bus name of the selected node.
            setBusName((BusObject) selectedObject, selectedNode);

        }
    }

    private void ShowNewNode(DefaultMutableTreeNode newNode) {
        // Deferred to the event thread. Called from InsertTreeNodeRunnable, this queues a second
        // task, so selection follows the insertion.
        SwingUtilities.invokeLater(new ShowNewNodeRunnable(newNode));
    }

    private class ShowNewNodeRunnable implements Runnable {

        private DefaultMutableTreeNode fNewNode;

        public ShowNewNodeRunnable(DefaultMutableTreeNode newNode) {
            this.fNewNode = newNode;
        }

        public void run() {
            // Show this node in the viewer
            if (fNewNode != null) {
                TreePath viewPath = new TreePath(fNewNode.getPath());
                if(viewPath != null){
                    fBusTree.scrollPathToVisible(viewPath);
                    fBusTree.setSelectionPath(viewPath);
                    // A programmatic reselection keeps the field's live text in use.
                    fStringToSet = null;
                }
            } else {
                // With no node given, the first visible row is selected instead.
                fBusTree.setSelectionRow(0);
            }
        }
    }

    public void resetObjectDisplay() {
        SwingUtilities.invokeLater(new ResetObjectDisplayRunnable());
    }

    private class ResetObjectDisplayRunnable implements Runnable {

        public ResetObjectDisplayRunnable() {
            // Does nothing
        }

        public void run() {
            // Reset table display
            BusElementTable.BusTableModel model = (BusElementTable.BusTableModel) fTable.getModel();
            // The table model is detached from any bus and node before its rows are cleared.
            model.setObjectToDisplay(null);
            model.setAssociatedNode(null);
            model.setRowCount(0);
            fDescription.setText("");
            fName.setText("");
            fHeader.setText("");

            // Nothing is selected after a reset, so all action buttons are disabled.
            fInsertElementButton.setEnabled(false);
            fDeleteButton.setEnabled(false);
            fUpButton.setEnabled(false);
            fDownButton.setEnabled(false);
        }
    }


    private void InsertTreeNode(DefaultMutableTreeNode newNode,
            DefaultMutableTreeNode parent, int index) {
        SwingUtilities.invokeLater(new InsertTreeNodeRunnable(newNode, parent, index));
    }

    private class InsertTreeNodeRunnable implements Runnable {

        private DefaultMutableTreeNode fNewNode, fParent;
        private int fIndex;

        public InsertTreeNodeRunnable(DefaultMutableTreeNode newNode,
            DefaultMutableTreeNode parent, int index) {
            this.fNewNode = newNode;
            this.fParent = parent;
            this.fIndex = index;
        }

        public void run() {
            // Add bus object
            ((DefaultTreeModel) fBusTree.getModel()).insertNodeInto(fNewNode, fParent, fIndex);
            BusEditor.this.ShowNewNode(fNewNode);
        }
    }


    private void RemoveNode(DefaultMutableTreeNode node) {
        SwingUtilities.invokeLater(new RemoveNodeRunnable(node));
    }

    private class RemoveNodeRunnable implements Runnable {

        private DefaultMutableTreeNode fNode;

        public RemoveNodeRunnable(DefaultMutableTreeNode node) {
            this.fNode = node;
        }

        public void run() {
            // Remove this node from the wherever it is
            ((DefaultTreeModel) fBusTree.getModel()).removeNodeFromParent(fNode);
        }
    }


    // CompletionObserver methods

    private class CreateBusObserver implements CompletionObserver {
        public CreateBusObserver() {
        }

        public void completed(int flag, Object object) {
            // A nonzero execution status means the MATLAB call failed. The editor is left
            // untouched and no status is shown.
            if (Matlab.getExecutionStatus(flag) != 0) {
                return;
            }
            if (object instanceof BusObject) {
                BusObject newBus = (BusObject) object;

                DefaultMutableTreeNode newNode = new DefaultMutableTreeNode((Object) newBus);

                // Add to internal data structure
                fBusObjects.add(newBus);

                // Dynamically update the tree
                InsertTreeNode(newNode, ROOT_NODE, ROOT_NODE.getChildCount());

                // Update status box
                Object[] args = {newBus.getName()};
                String status = MessageFormat.format(sRes.getString("status.newBus"), args);
                setStatus(status);
            }
        }
    }

    private class AddBusElementObserver implements CompletionObserver {
        private BusObject fBusObject = null;
        private DefaultMutableTreeNode fNode = null;
        private int fIndex = -1;

        public AddBusElementObserver(BusObject busObject, DefaultMutableTreeNode node,
                int index) {
            super();
            this.fBusObject = busObject;
            this.fNode = node;
            this.fIndex = index;
        }

        public void completed(int flag, Object object) {
            if (Matlab.getExecutionStatus(flag) != 0) {
                return;
            }
            if (object instanceof BusElement) {
                BusElement newElement = (BusElement) object;

                DefaultMutableTreeNode newNode = new DefaultMutableTreeNode((Object) newElement);

                // Add to internal data structure
                fBusObject.insertElementAt(newElement, fIndex);

                // Dynamically update the tree
                InsertTreeNode(newNode, fNode, fIndex);

                // Update status box
                Object[] args = {newElement.getName(), fBusObject.getName()};
                String status = MessageFormat.format(sRes.getString("status.newElement"), args);
                setStatus(status);
            }
        }
    }

    private class RemoveBusElementObserver implements CompletionObserver {
        private BusObject fBusObject = null;
        private DefaultMutableTreeNode fNode = null;
        private int fIndex = -1;
        private DefaultMutableTreeNode fNextNode = null;

        public RemoveBusElementObserver(BusObject busObject, DefaultMutableTreeNode nodeToDelete,
            int index, DefaultMutableTreeNode newSelectionNode) {
            super();
            this.fBusObject = busObject;
            this.fNode = nodeToDelete;
            this.fIndex = index;
            this.fNextNode = newSelectionNode;
        }

        public void completed(int flag, Object object) {
            if (Matlab.getExecutionStatus(flag) != 0) {
                return;
            }
            // A non-empty string result is MATLAB's error text. It is shown in red, and neither
            // the bus objects nor the tree change.
            if(object != null && object instanceof String && ((String)object).length() > 0) {
                // Implies that there is an error
                BusEditor.this.fTable.fBusEditor.setStatus(sRes.getString("status.error") + " " + (String)object, Color.red);
                return;
            }
            if(fIndex == -1){
                // A bus is being removed.
                fBusObjects.remove(fBusObject);
                Object[] args = {fBusObject.getName()};
                String status = MessageFormat.format(sRes.getString("status.rmBus"), args);
                setStatus(status);
                fDescription.setText("");
                fName.setText("");
                fHeader.setText("");
            }
            else{
                // A bus element is being removed.
                BusElement busElement = (BusElement) fNode.getUserObject();
                fBusObject.removeElementAt(fIndex);

                // Update status box
                Object[] args = {busElement.getName(), fBusObject.getName()};
                String status = MessageFormat.format(sRes.getString("status.rmElement"), args);
                setStatus(status);
            }

            // Select the next sibling of the deleted node, or else the
            // previous node, then remove the deleted node.
            ShowNewNode(fNextNode);
            RemoveNode(fNode);
        }
    }


    private class MoveBusElementObserver implements CompletionObserver {
        private DefaultMutableTreeNode fParentNode = null;
        private DefaultMutableTreeNode fNode = null;
        private int fIndex = -1;
        private int fDir = 0;

        public MoveBusElementObserver(DefaultMutableTreeNode parent,
            DefaultMutableTreeNode child, int index, int dir) {
            super();
            this.fParentNode = parent;
            this.fNode = child;
            this.fIndex = index;
            this.fDir = dir;
        }

        public void completed(int flag, Object object) {
            if (Matlab.getExecutionStatus(flag) != 0) {
                return;
            }
            // Same error convention as removal: the element stays where it is in both the tree and
            // the bus.
            if(object != null && object instanceof String && ((String)object).length() > 0) {
                // Implies that there is an error
                BusEditor.this.fTable.fBusEditor.setStatus(sRes.getString("status.error") + " " + (String)object, Color.red);
                return;
            }

            BusObject parent = (BusObject) fParentNode.getUserObject();
            BusElement elt = (BusElement) fNode.getUserObject();

            // Remove node and re-insert
            RemoveNode(fNode);
            parent.removeElement(elt);
            InsertTreeNode(fNode, fParentNode, fIndex + fDir);
            parent.insertElementAt(elt, fIndex + fDir);

            // Update status box
            Object[] args = {elt.getName()};
            String status = null;
            if (fDir == 1)
                status = MessageFormat.format(sRes.getString("status.movedDown"), args);
            else
                status = MessageFormat.format(sRes.getString("status.movedUp"), args);
            setStatus(status);
        }
    }

    private class BusRenameObserver implements CompletionObserver {
        private BusObject fBusObject = null;
        private String fNewName = null;
        private DefaultMutableTreeNode fNode = null;

        public BusRenameObserver(BusObject busObject, String newName,
            DefaultMutableTreeNode node) {
            super();
            this.fBusObject = busObject;
            this.fNewName = newName;
            this.fNode = node;
        }

        public void completed(int flag, Object object) {
            if (Matlab.getExecutionStatus(flag) != 0) {
                return;
            }
            // Same error convention: the bus keeps its old name.
            if(object != null && object instanceof String && ((String)object).length() > 0) {
                // Implies that there is an error
                setStatus(sRes.getString("status.error") + " " + (String)object, Color.red);
                return;
            }
            fBusObject.setName(fNewName);
            // The node is reloaded after the name is set, so the tree follows the renamed bus
            // object.
            fBusTree.reloadNode(fNode);
        }
    }

    // Callback to set and get Header

    private void setHeader(BusObject busObject) {
        if (busObject == null)
            return;

        // Text captured by valueChanged takes priority, since the field may already show the newly
        // selected bus.
        String headerName = fStringToSet;

        if (headerName == null)
            headerName = fHeader.getText();
        
        // Set header in MATLAB session and in the bus object.
        Object[] args = new Object[3];
        args[0] = "SetHeader";
        args[1] = busObject.getName();
        args[2] = headerName;

        // No observer is passed: the bus object takes the new header at once, whatever MATLAB does
        // with it. The bus is identified by name here, while RenameBus passes the object.
        fMatlab.feval("buseditor", args, (CompletionObserver)null);

        busObject.setHeader(headerName);
    }

    // Callback to set and get bus name

    private void setBusName(BusObject busObject, DefaultMutableTreeNode selectedNode) {
        if (busObject == null)
            return;

        if (selectedNode == null)
            return;

        String busName = fStringToSet;

        if (busName == null)
            busName = fName.getText();

        // Rename bus in MATLAB session; the observer updates the bus object
        // with the new name.
        Object[] args = new Object[3];
        args[0] = "RenameBus";
        args[1] = busObject;
        args[2] = busName;

        // Unlike header and description, the local name changes only in BusRenameObserver after
        // MATLAB succeeds, so a rejected name leaves the bus unchanged.
        fMatlab.feval("buseditor", args, new BusRenameObserver(busObject, busName, selectedNode));

    }

    // Callback to set and get Description

    private void setBusDescription(BusObject busObject, DefaultMutableTreeNode selectedNode) {
        if (busObject == null)
            return;

        if (selectedNode == null)
            return;

        String description = fStringToSet;

        if (description == null)
            description = fDescription.getText();

        // Set bus description in MATLAB session and in the bus object.
        Object[] args = new Object[3];
        args[0] = "SetDescription";
        args[1] = busObject.getName();
        args[2] = description;

        // As with the header, the local description changes immediately and no reply is awaited.
        fMatlab.feval("buseditor", args, (CompletionObserver)null);

        busObject.setDescription(description);
    }


    // FocusListener methods

    public void focusGained(FocusEvent focusEvent) {

        // Handle selection state
        fSelectedTreePath = fBusTree.getSelectionPath();
        fFocusObject = focusEvent.getSource();
        // Cleared so that a commit during this focus uses the field's live text, unless a
        // selection change captures it first.
        fStringToSet = null;

        // The tree can lose its selection while a field holds focus. The snapshot saved by
        // focusLost is then reused, so the field still edits the same bus and that node is
        // reselected.
        if(fSelectedTreePath == null){
            // Check for last selection path.
            if(fLastSelectedTreePath == null){
                return;
            }
            fSelectedTreePath = fLastSelectedTreePath;
            fFocusObject = fLastFocusObject;
            if(fLastNode != null) {
                // Dynamically show this node.
                ShowNewNode(fLastNode);
            }
        }

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)fSelectedTreePath.getLastPathComponent();
        Object selectedObject = selectedNode.getUserObject();
        
        // Update status box
        if(selectedObject instanceof BusObject){
            BusObject busObject = (BusObject) selectedObject;
            Object[] args = {busObject.getName()};
            String status = "";
            if(fFocusObject == fDescription){
                status = MessageFormat.format(sRes.getString("status.desc"), args);
            }
            else if(fFocusObject == fHeader){
                status = MessageFormat.format(sRes.getString("status.header"), args);
            }

            setStatus(status);
        }
    }

    public void focusLost(FocusEvent focusEvent) {

        Object focusedObject = focusEvent.getSource();

        // Explicitly save selection
        // Handle selection state

        if(fSelectedTreePath == null)
        {
            return;
        }

        // Take a snapshot of this selection - you will need this later
        fLastSelectedTreePath = fSelectedTreePath;
        fLastFocusObject = fFocusObject;

        DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) fSelectedTreePath.getLastPathComponent();
        fLastNode = node;
        // Cleared so a second focusLost without a focusGained in between does nothing.
        fSelectedTreePath = null;

        Object selectedObject = node.getUserObject();

        // If the focused component changed, then don't reset status.
        if (focusedObject != fFocusObject){
            setStatus(sRes.getString("status.focus"), Color.red);
            return;
        }

        // Cleared after a matched focus pair, so valueChanged no longer captures text for a field
        // already committed.
        fFocusObject = null;

        // Update internal representation
        if(selectedObject instanceof BusObject){
            BusObject busObject = (BusObject) selectedObject;

            if(focusedObject == fDescription){
                // Set bus description
                setBusDescription(busObject, node);
            }
            else if(focusedObject == fHeader){
                // Set header file
                setHeader(busObject);
            }
            else if(focusedObject == fName){
                // Set bus name
                setBusName(busObject, node);
            }

            setStatus("");
        }
    }


    // TreeSelectionListener method

    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        // Commit any pending table edit.
        if (fTable.isEditing()) {
            // Done before the rows are cleared below, so the edit is applied while the old node is
            // still shown.
            fTable.updateCellEditing();
        }

        // Handle selections based on selected bus to fetch and display
        // corresponding bus elements and bus properties in the property window.
        TreePath path = treeSelectionEvent.getPath();

        Object object = path.getLastPathComponent();

        // All action buttons start disabled. They are re-enabled below only for non-root nodes,
        // and up/down only for elements with a neighbour in that direction.
        fInsertElementButton.setEnabled(false);
        fDeleteButton.setEnabled(false);
        fUpButton.setEnabled(false);
        fDownButton.setEnabled(false);

        // If a text field still holds focus while the selection changes, its text is captured
        // here, before the fields below are overwritten with the new node's values. The setters
        // prefer this captured text when focusLost commits to the previously selected bus.
        if (fFocusObject != null) {
            // There is a focus that was lost
            if (fFocusObject instanceof MJTextField)
                fStringToSet = ((MJTextField) fFocusObject).getText();
            else if (fFocusObject instanceof MJTextArea)
                fStringToSet = ((MJTextArea) fFocusObject).getText();
        }

        // If this is a ROOT node, then all other buttons are disabled
        if (object instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;

            if (node != ROOT_NODE) {
                Object selectedObject = node.getUserObject();
                fDeleteButton.setEnabled(true);
                fInsertElementButton.setEnabled(true);
                if (selectedObject instanceof BusElement) {
                    if (node.getPreviousSibling() != null)
                        fUpButton.setEnabled(true);
                    if (node.getNextSibling() != null)
                        fDownButton.setEnabled(true);
                }
            }
        }

        // Clear existing table contents.
        ((DefaultTableModel) fTable.getModel()).setRowCount(0);
        if (object instanceof DefaultMutableTreeNode) {
            Object selectedObject = ((DefaultMutableTreeNode) object).getUserObject();

            if (selectedObject instanceof BusObject) {
                // Update Table, set name, description, header for a BUS_OBJECT node
                BusObject busObject = (BusObject)selectedObject;
                fTable.showBusObjectInTable(busObject, (DefaultMutableTreeNode)object);
                fDescription.setEnabled(true);
                fHeader.setEnabled(true);
                fName.setEnabled(true);
                fDescription.setEditable(true);
                fHeader.setEditable(true);
                fName.setEditable(true);
                // Reapplied after the enabled state changes, so the description area keeps the
                // header field's background.
                fDescription.setBackground(fHeader.getBackground());

                // Update properties of the desired bus object
                fDescription.setText(busObject.getDescription());
                fHeader.setText(busObject.getHeader());
                fName.setText(busObject.getName());
            } else if (selectedObject instanceof BusElement) {
                // Update Table for an ELEMENT node
                fTable.showBusElementInTable((BusElement)selectedObject, (DefaultMutableTreeNode)object);
                
                // Disable properties when an element node is selected
                fDescription.setEnabled(false);
                fHeader.setEnabled(false);
                fName.setEnabled(false);
                fDescription.setEditable(false);
                fHeader.setEditable(false);
                fName.setEditable(false);
                fDescription.setBackground(fHeader.getBackground());
                
                // Show properties of the parent bus object
                DefaultMutableTreeNode node2= (DefaultMutableTreeNode) ((DefaultMutableTreeNode)object).getParent();
                if(node2 != null){
                    selectedObject = node2.getUserObject();
                    fDescription.setText(((BusObject)selectedObject).getDescription());
                    fHeader.setText(((BusObject)selectedObject).getHeader());
                    fName.setText(((BusObject)selectedObject).getName());
                }
            }
        }
    }

    // Panel creation methods

    private DefaultMutableTreeNode getTreeData() {

        ROOT_NODE = new DefaultMutableTreeNode("Robin - the root of all great", true);

        return ROOT_NODE;
    }


    private class PopulateDataObserver implements CompletionObserver {
        private String fShowBusName;

        public PopulateDataObserver(String showBusName) {
            fShowBusName = showBusName;
        }

        public void completed(int flag, Object object) {
            if (Matlab.getExecutionStatus(flag) != 0) {
                return;
            }
            Object[] allBuses = (Object[])object;

            // Both the canonical list and the tree are rebuilt from scratch, so repeated
            // population never duplicates buses.
            fBusObjects.removeAllElements();
            ROOT_NODE.removeAllChildren();
            // Reset here, in order: a reset queued to the event thread could empty the table while the
            // reload below fills it for the selection.
            new ResetObjectDisplayRunnable().run();

            for (int i = 0; i < allBuses.length; i++) {
                if (allBuses[i] instanceof BusObject) {
                    BusObject busi = (BusObject) allBuses[i];
                    fBusObjects.add(allBuses[i]);
                    DefaultMutableTreeNode aBus = new DefaultMutableTreeNode((Object) busi, true);

                    // Get the elements of this bus
                    Vector elements = busi.getElements();
                    for (int j = 0; j < elements.size(); j++) {
                        BusElement elj = (BusElement) elements.elementAt(j);
                        // An element node allows children only when the element is itself a bus.
                        aBus.add(new DefaultMutableTreeNode((Object) elj, elj.getIsBus()));
                    }
                    // Add aBus to root
                    ROOT_NODE.add(aBus);
                }
            }
            reloadNode(null);
            // The previously shown bus is reselected by name; a null or unknown name clears the
            // property display.
            showBus(fShowBusName);
            fStatus.setText(sRes.getString("status.populated"));
        }
    }

    public void reloadNode(DefaultMutableTreeNode node) {
        // Reloads the bus tree with new root object.
        fBusTree.reloadNode(node);
    }

    private void PopulateData() {
        // Recalculate fBusObjects to reflect access to MATLAB Session
        TreePath selectedTreePath = fBusTree.getSelectionPath();
        String busName = null;
        
        // Path component 1 is the top-level bus under the root, so a selected element still
        // reselects its bus after the reload. For example, the path [root, busA, element] yields
        // busA.
        if (selectedTreePath != null && selectedTreePath.getPathCount() > 1) {
            DefaultMutableTreeNode selectedBusNode = (DefaultMutableTreeNode) selectedTreePath.getPathComponent(1);
            Object selectedBusObject = selectedBusNode.getUserObject();
            if (selectedBusObject instanceof BusObject)
                busName = ((BusObject) selectedBusObject).getName();
        }
        PopulateData(busName);
    }

    private void PopulateData(String showBusName) {
        // Recalculate fBusObjects to reflect access to MATLAB Session
        Object[] args = {"GetPopulationData"};

        fMatlab.feval("buseditor", args, new PopulateDataObserver(showBusName));
    }

    private JPanel makeTreePanel() {
        // Create a new tree
        JScrollPane scroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel treePanel = new JPanel(new BorderLayout(0, 0));

        // Create GUI Tree Panels
        JPanel buttonPanel = new JPanel(new GridLayout(5, 1, 5, 5));
        fNewButton = new JButton(new ImageIcon(this.getClass().getResource(fPrefix + "new.gif")));
        if(PlatformInfo.isWindows())
            fNewButton.setPreferredSize(sButtonSize);
        fNewButton.setToolTipText(sRes.getString("button.newBusTip"));
        fNewButton.addActionListener(this);
        buttonPanel.add(fNewButton);

        fInsertElementButton = new JButton(new ImageIcon(this.getClass().getResource(fPrefix + "addright.gif")));
        if(PlatformInfo.isWindows())
            fInsertElementButton.setPreferredSize(sButtonSize);
        fInsertElementButton.setToolTipText(sRes.getString("button.newElementTip"));
        fInsertElementButton.setEnabled(false);
        fInsertElementButton.addActionListener(this);
        buttonPanel.add(fInsertElementButton);

        fDeleteButton = new JButton(new ImageIcon(this.getClass().getResource(fPrefix + "delete.gif")));
        if(PlatformInfo.isWindows())
            fDeleteButton.setPreferredSize(sButtonSize);
        fDeleteButton.setToolTipText(sRes.getString("button.deleteTip"));
        fDeleteButton.setEnabled(false);
        fDeleteButton.addActionListener(this);
        buttonPanel.add(fDeleteButton);

        fUpButton = new JButton(new ImageIcon(this.getClass().getResource(fPrefix + "up.gif")));
        if(PlatformInfo.isWindows())
            fUpButton.setPreferredSize(sButtonSize);
        fUpButton.setToolTipText(sRes.getString("button.upTip"));
        fUpButton.setEnabled(false);
        fUpButton.addActionListener(this);
        buttonPanel.add(fUpButton);

        fDownButton = new JButton(new ImageIcon(this.getClass().getResource(fPrefix + "down.gif")));
        if(PlatformInfo.isWindows())
            fDownButton.setPreferredSize(sButtonSize);
        fDownButton.setToolTipText(sRes.getString("button.downTip"));
        fDownButton.setEnabled(false);
        fDownButton.addActionListener(this);
        buttonPanel.add(fDownButton);

        JPanel leftPanel = new JPanel(new BorderLayout(5, 5));
        leftPanel.add(buttonPanel, BorderLayout.NORTH);

        // Create the DefaultMutableTreeNodes containing various types and view
        // them in a JTree
        DefaultMutableTreeNode root = getTreeData();
        // The root comes from getTreeData and is kept in ROOT_NODE, which the observers use to add
        // and find buses.
        fBusTree = new BusTree(root,this);
        fBusTree.addTreeSelectionListener(this);
        fBusTree.addKeyListener(this);

        // Add the tree to a scroller in the GUI
        treePanel.setLayout(new BorderLayout(5,5));
        treePanel.add(fBusTree, BorderLayout.CENTER);
        scroller.add(treePanel);
        scroller.setViewportView(treePanel);

        JPanel typePanel = new JPanel(new BorderLayout(5,5));
        typePanel.add(leftPanel, BorderLayout.WEST);
        typePanel.add(scroller, BorderLayout.CENTER);
        typePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), sRes.getString("group.types")));
        return typePanel;
    }


    private JPanel makePropPanel() {
        JPanel propPanel = new JPanel(new BorderLayout(5, 5));

        // Create a table containing data and view it in a JTable
        JScrollPane spropTable = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        spropTable.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),sRes.getString("group.table")));
        fTable = new BusElementTable(this,fAllowVarDimsSig);

        spropTable.add(fTable);
        spropTable.setViewportView(fTable);
        propPanel.add(spropTable, BorderLayout.CENTER);

        // Add components to this panel
        JPanel propBottomPanel = new JPanel(new BorderLayout(5, 5));
        JScrollPane descScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel descPanel = new JPanel(new BorderLayout(0, 0));
        descPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), sRes.getString("group.desc")));
        fDescription = new MJTextArea("");
        fDescription.setLineWrap(true);
        fDescription.setRows(3);
        fDescription.setEnabled(false);
        fDescription.setEditable(false);
        fDescription.addFocusListener(this);
        fDescription.setToolTipText(sRes.getString("group.descTip"));
        descPanel.add(fDescription);
        descPanel.add(descScroller, BorderLayout.CENTER);
        descScroller.setViewportView(fDescription);

        // Panel to hold Name panel
        JPanel namePanel = new JPanel(new BorderLayout(0,0));
        namePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), sRes.getString("group.name")));
        fName = new MJTextField("");
        fName.setPreferredSize(new Dimension(140,20));
        fName.setEnabled(false);
        fName.setEditable(false);
        fName.addFocusListener(this);
        fName.addActionListener(this);
        fName.setToolTipText(sRes.getString("group.nameTip"));
        namePanel.add(fName, BorderLayout.CENTER);

        // Panel to hold Header
        JPanel headPanel = new JPanel(new BorderLayout(0,0));
        headPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), sRes.getString("group.header")));
        fHeader = new MJTextField("");
        fHeader.setPreferredSize(new Dimension(140,20));
        fHeader.setEnabled(false);
        fHeader.setEditable(false);
        fHeader.addFocusListener(this);
        fHeader.addActionListener(this);
        fHeader.setToolTipText(sRes.getString("group.headerTip"));
        headPanel.add(fHeader, BorderLayout.CENTER);

        // Match background color
        fDescription.setBackground(fHeader.getBackground());

        // Panel to hold name and header side by side
        JPanel titlePanel = new JPanel(new GridLayout(1,2));
        titlePanel.add(namePanel);
        titlePanel.add(headPanel);

        propBottomPanel.add(titlePanel, BorderLayout.NORTH);
        propBottomPanel.add(descPanel, BorderLayout.CENTER);
        propPanel.add(propBottomPanel, BorderLayout.SOUTH);
        return propPanel;
    }

    private void doClose() {
        Object[] args = {"Close"};
        fMatlab.feval("buseditor", args, (CompletionObserver)null);
    }

    private void doHelp() {
        Object[] args = {"Help"};
        fMatlab.feval("buseditor", args, (CompletionObserver)null);
    }

    public void setStatus(String message) {
        setStatus(message, Color.black);
    }

    /**
     * Every message gets a leading space, which keeps the text off the label's border.
     */
    public void setStatus(String message, Color color) {
        fStatus.setForeground(color);
        fStatus.setText(" " + message);
    }

    public void showBus(String busName) {
        showBus(busName, false);
    }

    public void showBus(String busName, boolean expand) {
        // Show this bus and expand this node if expand is true
        if (busName == null || busName.length() == 0) {
            resetObjectDisplay();
            return;
        }

        int noNodes = ROOT_NODE.getChildCount();
        DefaultMutableTreeNode match = null;
        DefaultMutableTreeNode child = null;
        Object nodeObj;

        // Only top-level buses are searched, and the first with an equal name wins.
        for (int i = 0; i < noNodes; i++) {
            child = (DefaultMutableTreeNode) ROOT_NODE.getChildAt(i);
            nodeObj = child.getUserObject();
            if (nodeObj instanceof BusObject) {
                String nodeObjName = ((BusObject) nodeObj).getName();
                if (busName.equals(nodeObjName)) {
                    match = child;
                    break;
                }
            }
        }

        if (match != null) {
            // Dynamically show this node.
            ShowNewNode(match);

            // Expand the node if requested
            if (expand) {
                // Expansion runs now while the selection is still queued, so the path is expanded
                // before it is selected.
                TreePath viewPath = new TreePath(match.getPath());
                fBusTree.expandPath(viewPath);
            }
        }
        else {
            // With no bus of that name, the table and fields are cleared rather than left on the
            // old bus.
            resetObjectDisplay();
        }
    }
    
    public BusEditor(String busName, boolean allowVarDims) {
        super();

        fAllowVarDimsSig = allowVarDims;

        // Set the frame icon to an image loaded from a file.
        setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource(fPrefix + "buseditor.gif")));

        JPanel leftPanel = makeTreePanel();
        JPanel rightPanel = makePropPanel();

        // The tree needs the table, which exists only after makePropPanel, so this link is made
        // once both panels are built.
        fBusTree.setBusElementTable(fTable);

        fHelpButton = new MJButton(sRes.getString("button.help"));
        fHelpButton.addActionListener(this);

        fCloseButton = new MJButton(sRes.getString("button.close"));
        fCloseButton.addActionListener(this);

        // Zero insets keep the button row from adding its own margin beside the status label.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5)) {
            public Insets getInsets() {
                return new Insets(0, 0, 0, 0);
            }
        };
        buttonPanel.add(fHelpButton);
        buttonPanel.add(fCloseButton);

        JPanel southPanel = new JPanel(new BorderLayout(0, 0));
        southPanel.add(buttonPanel, BorderLayout.EAST);
        fStatus = new JLabel();
        fStatus.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        fStatus.setFont(new Font("Dialog", Font.BOLD, 12));
        setStatus(sRes.getString("status.ready"));
        southPanel.add(fStatus, BorderLayout.CENTER);

        MJSplitPane splitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, true, leftPanel, rightPanel);
        splitPane.setDividerLocation(.30);
        splitPane.setBorder(null);

        setTitle(sRes.getString("frame.title"));

        // Default size and origin of the frame.

        int frameLeft = 100;
        int frameTop = 100;
        int defaultFrameWidth = 750;
        int defaultFrameHeight = 350;

        setBounds(frameLeft, frameTop, defaultFrameWidth, defaultFrameHeight);

        // Layout and color the frame.
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(splitPane, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);

        // Do not allow frame to be resized less than this size
        // so that all contents are visible properly.
        addComponentListener(new MWWindowResizer(400, 200));

        // Add WindowListener to know when the frame is active and close.
        addWindowListener(new MWWindowActivater(this) {
            // Closing is forwarded to buseditor in MATLAB; this handler does not dispose the frame
            // itself.
            public void windowClosing(WindowEvent e) {
                doClose();
            }

            // Every activation refetches all buses from MATLAB, so changes made outside the editor
            // appear when the user returns. The selected bus name is kept across the reload.
            public void windowActivated(WindowEvent e){
                // Activate the frame
                super.windowActivated(e);
                // Populate the data only when the frame is activated by the user.
                PopulateData();
            }
        });

        setVisible(true);

        // Initial load. An empty name leaves nothing selected and the display cleared.
        PopulateData(busName);
    }

    public static BusEditor CreateBusEditor(String busName, boolean allowVarDims) {
        return new BusEditor(busName, allowVarDims);
    }

    private static class VarDimsWorker extends MatlabWorker {

        public Object runOnMatlabThread() {
            Object result = null;
            try {
                // Runs on the MATLAB thread; a successful query returns a double array.
                result = feval("slfeature", new Object[]{"GenericPropagation"}, 1);
            }
            catch (Exception ex) {
                // Errors become a string, which the event-thread step ignores, so no editor opens.
                result = "Error " + ex.getMessage().replaceAll("\n", " ");
            }
            return result;
        }

        public void runOnAWTEventDispatchThread(Object result){
            if(result instanceof double[]){
                // A value above 0.5 counts as on: 1.0 enables variable-dimension signals, 0.0 does
                // not. The editor opens with no bus selected.
                BusEditor.CreateBusEditor("", ((double[])result)[0] > 0.5);
            }
        }
    }

    /**
     * The feature query must finish on the MATLAB thread before the frame is built on the event
     * thread.
     */
    public static void main(String[] args) {
        VarDimsWorker task = new VarDimsWorker();
        task.start();
    }
}
