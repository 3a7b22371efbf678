package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.utils.LayoutWorker;

import java.util.Vector;

/**
 * This class holds the information of one node, (a menu) in the figure
 */
public class MenuNode {
    private LayoutEditor fEditor;

    /**
     * Node kinds stored in fType. NUM_TYPES is the count of these kinds, not a kind itself.
     */
    public static final int ROOT = 0;
    public static final int UIMENU = 1;
    public static final int UICONTEXTMENU = 2;
    public static final int NUM_TYPES = 3;
    
    private int fType;                  // ROOT, UIMENU or UICONTEXTMENU
    private double fHandle;             // MATLAB menu handle
    private UDDObject fMenu;         // UDD menu object

    // important properties for GUIDE
    private String fLabel;
    private String fTag;
    private String fCallback;
    private boolean fChecked;
    private boolean fSeparator;
    private boolean fEnabled;
    private String fAccelerator;
    

    // Maintain parent/child references
    private MenuNode fParent;
    /**
     * Children are kept in the order they were added.
     */
    private Vector<MenuNode> fChildren; 

    // Reference MenuEditor for updating tree view 
    private MenuEditor fMenuEditor;

    /**
     * constructs a node with given parameters
     */
    public MenuNode(int type, double handle, UDDObject node, MenuEditor editor) {
        fType = type;
        fHandle = handle;
        fMenu = node;
        fMenuEditor = editor;

        // initialize default properties
        fParent = null;
        fChildren = new Vector<MenuNode>();
        fLabel = null;
        fTag = null;
        fCallback = null;
        fAccelerator = null;
        fChecked = false;
        fSeparator = false;
        fEnabled = true;
        
        // Properties are fetched asynchronously. Until PropertyGetObserver completes, the fields
        // keep the defaults set above.
        updateMenuNode(fMenuEditor);
    }


    /**
     * constructor for root node
     */
    public MenuNode() {
        // The root has handle 0, no UDD object and no editor, so updateMenuNode() skips the
        // property fetch.
        this(ROOT, 0, null, null);
    }
    
    
    /**
     * adds a child node to this node and updates child's parent
     */
    public void addChild(MenuNode node) {
        // Null is ignored. Duplicates are not checked, and the node is not removed from any
        // previous parent's children.
        if (node != null) {
            fChildren.addElement(node);
            node.setParent(this);
        }
    }
    
    
    /**
     * remove a child node from this node and updates child's parent
     */
    public void removeChild(MenuNode node) {
        if (node != null) {
            // Only the first occurrence is removed. The parent is cleared even if the node was not
            // a child.
            fChildren.removeElement(node);
            node.setParent(null);
        }
    }
    
    
    /**
     * returns the node handle associated with this node
     */
    public double getHandle() {
        return fHandle;
    }

    
    /**
     * returns the UDD node associated with this node
     */
    public UDDObject getUDDNode() {
        return fMenu;
    }

    
    /**
     * returns the type of this node
     */
    public int getType() {
        return fType;
    }
    
    
    /**
     * get functions for properties
     */
    public String getLabel() { return fLabel; }
    
    /**
     * set functions for properties
     */
    public void setLabel(String newLabel) {
        // The new label must not be null. An unchanged label sends nothing to MATLAB and does not
        // refresh the tree.
        if (!newLabel.equals(fLabel)) {
            fLabel = newLabel;
            MenuEditorLooper.doSetProperty(fHandle, "Label", newLabel,
                                           new PropertySetObserver());

            // update tree view
            fMenuEditor.fireNodeChange();
        }
    }

    public String getTag() { return fTag; }

    /**
     * The first tag assignment, while fTag is still null, is stored only locally. This is how the
     * tag loaded by updateProperties() is recorded without being sent back. Later changes go
     * through updateTag(). A null argument throws.
     */
    public void setTag(String newTag) {
        if (!newTag.equals(fTag)) {
            String oldTag = fTag;
            fTag = newTag;
            if (oldTag != null) {
                updateTag(fTag);
            }
        }
    }

    /**
     * Set property has special notification requirements so the tree
     * can be incrementally updated.
     */
    void updateTag(String newTag) {
        // Sends fTag, which setTag() has already set to the new value; the newTag argument is not
        // used.
        Object[] handleArray = new Object[1];
        handleArray[0] = Double.valueOf(fHandle);
        MenuEditorLooper.updateTag(handleArray, fTag, new PropertySetObserver());
    }
    
    public String getCallback() { return fCallback; }

    public void setCallback(String newCallback) {
        if (!newCallback.equals(fCallback)) {
            fCallback = newCallback;
            MenuEditorLooper.doSetProperty(fHandle, "Callback", newCallback,
                                           new PropertySetObserver());
        }
    }

    /**
     * shows the callback property of this menu for editing
     */
    public void editCallback(MenuEditor editor) {
        Object[] handleArray = new Object[1];
        handleArray[0] = Double.valueOf(fHandle);
        MenuEditorLooper.viewCallback(editor.getFigHandle(), handleArray,
                                        "Callback", new EditCallbackObserver(this));
    }
    
    /**
     * shows up the property inspector for viewing the property of the menu item
     */
    public void inspectMenuProperty() {
        
        // The inspector is shown first and is then pointed at this menu's UDD object.
        LayoutEditor.showInspector();  
        MLInspectorServices.inspectObject(getUDDNode());
    } 
    
    public boolean getSeparator() { return fSeparator; }
    
    public void setSeparator(boolean newSep) {
        if (fSeparator != newSep) {
            fSeparator = newSep;
            // MATLAB takes boolean properties as the strings "on" and "off".
            MenuEditorLooper.doSetProperty(fHandle, "Separator", 
                                           (fSeparator ? "on" : "off"),
                                           new PropertySetObserver());
        }
    }
    
    public boolean getChecked() { return fChecked; }
    
    public void setChecked(boolean newChecked) {
        if (fChecked != newChecked) {
            fChecked = newChecked;
            MenuEditorLooper.doSetProperty(fHandle, "Checked", 
                                           (fChecked ? "on" : "off"),
                                           new PropertySetObserver());
        }
    }
    
    public boolean getEnabled() { return fEnabled; }
    
    public void setEnabled(boolean newEnabled) {
        if (fEnabled != newEnabled) {
            fEnabled = newEnabled;
            // The MATLAB property is named "Enable", not "Enabled".
            MenuEditorLooper.doSetProperty(fHandle, "Enable",
                                           (fEnabled ? "on" : "off"),
                                           new PropertySetObserver());
        }
    }
    
    public String getAccelerator() { return fAccelerator; }
    
    public void setAccelerator(String newAccelerator) {
        if (!newAccelerator.equals(fAccelerator)) {
            fAccelerator = newAccelerator;
            MenuEditorLooper.doSetProperty(fHandle, "Accelerator", newAccelerator,
                                           new PropertySetObserver());
        }
    }
    
    /**
     * set the item as the current target
     */
    void setTarget(LayoutEditor editor) {
        fEditor = editor;
    }

    /**
     * returns my children
     */
    protected Vector getChildren() {
        return fChildren;
    }


    /************************
     * Internal Helpers
     ***********************/

    /**
     * check to see if the node is a root node
     */
    boolean isRoot() {
        // Returns true only when the parent is of type ROOT, that is, for a top-level menu. The
        // ROOT node itself returns false because it has no parent.
        if (fParent == null)
            return false;

        return (fParent.getType() == ROOT);
    }

    
    /**
     * set the parent of this node, only MenuNode owns this method
     */
    private void setParent(MenuNode parent) {
        fParent = parent;
    }


    /**
     * Fire appropriate events for PropertyInspector
     */
    void fireObjectChangedEvent() {
        // Nodes without a UDD object, such as the root, send no change event.
        if (fMenu != null)
            ObjectRegistry.getLayoutRegistry().change(new Object[] {fMenu});
    }


    /**
     * update and reflect the changes for the menu represented by this menu node
     */
    void updateMenuNode(MenuEditor menuEditor) {
        // A handle of 0 marks a node with no MATLAB object, so there is nothing to fetch.
        if (fHandle != 0) {
            MenuEditorLooper.doGetProperty(fHandle, 
                                           new PropertyGetObserver(menuEditor, this));
        }
    }


    /**
     * update all GUIDE related properties (like: tag, callback, separator, etc) and
     * let the menu editor know what those properties are so that it can reflect the
     * changes to the menu tree and the user friendly property sheet
     */
    private void updateProperties(Object[] properties) {
        
        if (properties != null) {
            // deal with each property
            Object[] propArray = (Object[])properties[0];
            Object[] valueArray = (Object[])properties[1];

            for (int i = 0; i < propArray.length; i++) {
                // Unlisted property names are ignored. Except for Tag, values are stored directly
                // and not written back to MATLAB.
                if (propArray[i].equals("Accelerator")) {
                    fAccelerator = getValueString(valueArray[i]);
                }
                else if (propArray[i].equals("Callback")) {
                    fCallback = getValueString(valueArray[i]);
                }
                else if (propArray[i].equals("Checked")) {
                    // Only the exact value "on" counts as true. Any other value gives false.
                    fChecked =  (valueArray[i].equals("on"));
                }
                else if (propArray[i].equals("Enable")) {
                    fEnabled =  (valueArray[i].equals("on"));
                }
                else if (propArray[i].equals("Label")) {
                    fLabel = getValueString(valueArray[i]);
                }
                else if (propArray[i].equals("Separator")) {
                    fSeparator = (valueArray[i].equals("on"));
                }
                else if (propArray[i].equals("Tag")) {
                    // Tag goes through setTag(), so a changed tag on a later refresh is sent via
                    // updateTag(), while the first load is not.
                    setTag(getValueString(valueArray[i]));
                }
            }        
        }
    }
    

    /**
     * a value can be returned as a single character or as a string;
     * anything else gives an empty string.
     */
    private static String getValueString(Object valueField) {
        
        // For example, the Character 'x' gives "x". Null or any other type gives "".
        String value = "";

        if (valueField instanceof Character) {
            value = new String(new char[] {((Character)valueField).charValue()});
        }
        else if (valueField instanceof String) {
            value = (String)valueField;
        }
        
        return value;
    }


    /**
     * Simple CompletionObserver subclass used to communicate the GUI thread
     * the passed in Object is the resulting property value.
     */
    private class PropertyGetObserver implements CompletionObserver {
        private MenuEditor fEditor;
        private MenuNode fNode;

        public PropertyGetObserver(MenuEditor editor, MenuNode node) {
            this.fEditor = editor;
            this.fNode = node;
        }

        /**
         * update property display
         */
        @Override
        public void completed(int state, Object result) {
            // The node is updated only if the MATLAB call succeeded and returned an array.
            if (LayoutWorker.isRunOnMatlabThreadSuccessful(state)) {
                // If the find was successful then update the property display.
                if (result != null && result instanceof Object[]) {
                    fNode.updateProperties((Object[])result);

                    if (fEditor != null)
                        fEditor.updateControls(MenuEditor.TREES | MenuEditor.PANELS);
                }
            }
        }
    }

    /**
     * Simple CompletionObserver subclass used to communicate the GUI thread
     * the passed in Object is the resulting property value.
     */
    private class PropertySetObserver implements CompletionObserver {
        /**
         * update property display
         */
        @Override
        public void completed(int state, Object result) {
            // Rebuild the MenuEditor to reflect current MenuTree
            fEditor.contentChanged(null);

            // Send Change events to ObjectRegistry
            fireObjectChangedEvent();
        }
    }

    /**
     * Simple CompletionObserver subclass used to communicate the GUI thread
     * the passed in Object is the resulting property value.
     */
    private class EditCallbackObserver implements CompletionObserver {

        private MenuNode fNode;

        public EditCallbackObserver(MenuNode node) {
            this.fNode = node;
        }

        /**
         * update property display only if call to editProperty was successful
         */
        @Override
        public void completed(int state, Object result) {
            // The change event is fired only if the callback edit succeeded.
            if (LayoutWorker.isRunOnMatlabThreadSuccessful(state)) {
                // Send Change events to ObjectRegistry
                fNode.fireObjectChangedEvent();
            }
        }
    }
    
}// end of class MenuNode
