// Stand-in for the maker's docking desktop framework: DTMenuMergeTag names a menu or menu item, so that
// a client's own menu bar can be merged into the frame's by tag.
package com.mathworks.mwswing.desk;

import javax.swing.Action;
import javax.swing.JComponent;

public class DTMenuMergeTag {
    private static final String KEY = "DTMenuMergeTag";
    private final String fName;

    protected DTMenuMergeTag(String name) {
        fName = name;
    }

    public static final DTMenuMergeTag FILE = new DTMenuMergeTag("File");
    public static final DTMenuMergeTag NEW = new DTMenuMergeTag("New");
    public static final DTMenuMergeTag OPEN = new DTMenuMergeTag("Open");
    public static final DTMenuMergeTag CLOSE = new DTMenuMergeTag("Close");
    public static final DTMenuMergeTag LAST_CLOSE = new DTMenuMergeTag("LastClose");
    public static final DTMenuMergeTag CLOSE_GROUP = new DTMenuMergeTag("CloseGroup");
    public static final DTMenuMergeTag SAVE = new DTMenuMergeTag("Save");
    public static final DTMenuMergeTag SAVE_AS = new DTMenuMergeTag("SaveAs");
    public static final DTMenuMergeTag PAGE_SETUP = new DTMenuMergeTag("PageSetup");
    public static final DTMenuMergeTag PRINT = new DTMenuMergeTag("Print");
    public static final DTMenuMergeTag PRINT_SELECTION = new DTMenuMergeTag("PrintSelection");
    public static final DTMenuMergeTag EXIT = new DTMenuMergeTag("Exit");
    public static final DTMenuMergeTag EDIT = new DTMenuMergeTag("Edit");
    public static final DTMenuMergeTag UNDO = new DTMenuMergeTag("Undo");
    public static final DTMenuMergeTag REDO = new DTMenuMergeTag("Redo");
    public static final DTMenuMergeTag CUT = new DTMenuMergeTag("Cut");
    public static final DTMenuMergeTag COPY = new DTMenuMergeTag("Copy");
    public static final DTMenuMergeTag PASTE = new DTMenuMergeTag("Paste");
    public static final DTMenuMergeTag SELECT_ALL = new DTMenuMergeTag("SelectAll");
    public static final DTMenuMergeTag DELETE = new DTMenuMergeTag("Delete");
    public static final DTMenuMergeTag FIND = new DTMenuMergeTag("Find");
    public static final DTMenuMergeTag DESKTOP = new DTMenuMergeTag("Desktop");
    public static final DTMenuMergeTag WINDOW = new DTMenuMergeTag("Window");
    public static final DTMenuMergeTag WEB = new DTMenuMergeTag("Web");
    public static final DTMenuMergeTag HELP = new DTMenuMergeTag("Help");
    public static final DTMenuMergeTag ABOUT = new DTMenuMergeTag("About");

    public void setTag(Object target) {
        if (target instanceof JComponent) {
            ((JComponent) target).putClientProperty(KEY, this);
        } else if (target instanceof Action) {
            ((Action) target).putValue(KEY, this);
        }
    }

    public static DTMenuMergeTag getTag(Object target) {
        if (target instanceof JComponent) {
            return (DTMenuMergeTag) ((JComponent) target).getClientProperty(KEY);
        }
        if (target instanceof Action) {
            return (DTMenuMergeTag) ((Action) target).getValue(KEY);
        }
        return null;
    }

    public String toString() {
        return fName;
    }
}
