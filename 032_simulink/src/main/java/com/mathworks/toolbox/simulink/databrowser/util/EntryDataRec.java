package com.mathworks.toolbox.simulink.databrowser.util;

/**
 * An entry of the data browser's model tree: its tree id and its parent's, the handle of the model, block or
 * workspace it stands for (-1 for the workspace), its label, its type and whether it can be expanded.
 */
public class EntryDataRec {
    public int Id;
    public int ParentId;
    public double Handle;
    public String Label;
    public String Type;
    public boolean Expandable;

    public EntryDataRec(int id, int parentId, double handle, String label, String type, boolean expandable) {
        Id = id;
        ParentId = parentId;
        Handle = handle;
        Label = label;
        Type = type;
        Expandable = expandable;
    }
}
