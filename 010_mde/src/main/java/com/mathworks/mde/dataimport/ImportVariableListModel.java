/*
 * Table model for the import wizard's variable list: one row per variable found in the file, with
 * a checkbox column placed before the base workspace model's name, size, bytes and class columns.
 * Rows come from setData as parallel arrays, all checked and not yet renamed. Users may toggle the
 * checkbox and rename a variable. Renames live in a map from original name to displayed name, so
 * the data arrays never change. The approved-variable methods then return the checked original
 * names and their displayed names in matching order.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.VariableRecordlistModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ImportVariableListModel extends VariableRecordlistModel implements IRecordEditor {

    /**
     * These are parallel arrays indexed by record. fChecked is sized from fNames, so the other
     * arrays must be at least as long.
     */
    protected String [] fNames;
    protected String [] fSizes;
    protected Long [] fBytes;
    protected String [] fClasses;
    protected Boolean [] fChecked;

    /**
     * The checkbox takes field 0, and every base field index moves up by one place to make room
     * for it.
     */
    protected int CHECKED() { return 0; }
    protected int NAME() { return super.NAME() + 1; }
    protected int SIZE() { return super.SIZE() + 1; }
    protected int BYTES() { return super.BYTES() + 1; }
    protected int CLASS() { return super.CLASS() + 1; }

    // maps original variable names to their current (possibly renamed) names
    protected Hashtable fRenamedVariables = new Hashtable();

    /** ctor
      */
    public ImportVariableListModel() {
        this(new String [0], new String [0], new long [0], new String [0]);
    }

    /** ctor
     */
    public ImportVariableListModel(String [] names, String [] sizes, long [] bytes, String [] classes) {
        super();
        setData(names, sizes, bytes, classes);
    }

    public void setData(String [] names, String [] sizes, long [] bytes, String [] classes) {
        // Each byte size is boxed so the Long overload can store it; names, sizes and classes are
        // kept by reference.
        Long [] lBytes = new Long[bytes.length];
        for (int i =0; i < bytes.length; i++) {
            lBytes[i] = new Long(bytes[i]);
        }
        setData(names, sizes, lBytes, classes);
    }


    public void setData(String [] names, String [] sizes, Long [] bytes, String [] classes) {
        fNames = names;
        fSizes = sizes;
        fBytes = bytes;
        fClasses = classes;

        Boolean [] checked = new Boolean[fNames.length];
        // Every original name starts mapped to itself, so the name lookup in getValueAt finds an
        // entry. Hashtable rejects null, so names must be non-null, and duplicate names collapse
        // into one entry.
        fRenamedVariables.clear();
        for (int i =0; i < checked.length; i++) {
            checked[i] = Boolean.TRUE;
            fRenamedVariables.put(fNames[i],fNames[i]);
        }
        fChecked = checked;

        refreshUIs(); 
    }


    public Object getValueAt(int recordIndex, int fieldIndex) {
        if (fieldIndex == CHECKED()) {
            return fChecked[recordIndex];
        } else if (fieldIndex == NAME()) {
            // The name column shows the current displayed name, looked up by original name.
            return fRenamedVariables.get(fNames[recordIndex]);
        } else if (fieldIndex == SIZE()) {
            return fSizes[recordIndex];
        } else if (fieldIndex == BYTES()) {
            return fBytes[recordIndex];
        } else if (fieldIndex == CLASS()) {
            return fClasses[recordIndex];
        }
        // An unknown field index yields an empty string instead of failing.
        return "";
    }


    public int getRecordCount() {
        return (fNames != null) ? fNames.length : 0;
    }

    public int getFieldCount() {
        // Five fields: the checkbox plus the four shifted base fields.
        return 5;
    }

    public String getFieldName(int fieldIndex) {
        if (fieldIndex == 0) {
            return ImportUtils.getResource("ivlm.importField");
        }
        return super.getFieldName(fieldIndex);
    }

    public Class getFieldClass(int fieldIndex) {
        if (fieldIndex == CHECKED()) {
            // Boolean's Class object is looked up once and then cached in the static field.
            return (booleanClass == null) ? 
                    (booleanClass = classForName("java.lang.Boolean")) : 
                    booleanClass;
        } 
        return super.getFieldClass(fieldIndex);
    }

    public String[] getEditingDescriptions() {
        return new String [] {ImportUtils.getResource("ivlm.importDescription"),
                              ImportUtils.getResource("ivlm.renameDescription")};
    }

    public int [] getEditableFields() {
        return new int [] {CHECKED(), NAME()};
    }

    public boolean areRecordsEditable(int [] recordIndicies, int fieldIndex) {
        // Only single-row edits are allowed, and only on the checkbox and name columns.
        return recordIndicies.length == 1 && 
               (fieldIndex == CHECKED() || fieldIndex == NAME());
    }

    public void setRecordValues(int [] recordIndicies, int fieldIndex, 
                                Object [] values, IEditingObserver observer
                                ) 
    {
        if (fieldIndex == CHECKED()) {
            for (int i = 0; i < recordIndicies.length; i++) {
                // values[i] pairs with recordIndicies[i], and each value must be a Boolean.
                fChecked[recordIndicies[i]] = (Boolean)values[i];
            }
        } 
        if (fieldIndex == NAME()) {
            if (recordIndicies.length == 1 && values.length == 1) {
                //make sure the new name is valid..
                Object on = values[0];
                // Re-entering the name already displayed returns at once, without a refresh.
                if (on.equals(getValueAt(recordIndicies[0],NAME()))) {
                    return;
                }
                if (!WorkspaceCommands.isValidVariableName((String)on)) {
                    Object [] args = { on };
                    String msg = WorkspaceResources.getBundle().getString("dialog.badname.pre.message");
                    String msgAddendum = WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");
                    // An invalid name is reported through the observer, and the map is left
                    // unchanged.
                    observer.editingCompleted(2,
                                              new StringBuffer().append(
                                                  MessageFormat.format(msg, args)).append(
                                                  msgAddendum).toString());
                    return;
                }

                //check and see if new name multiply defined...
                Object curName = getValueAt(recordIndicies[0],fieldIndex);
                // Displayed names stay unique: any name another variable currently shows is
                // rejected. Example: with rows a and b, renaming a to b fails because b maps to b,
                // but once b has been renamed to c, a may take b.
                if (fRenamedVariables.containsValue(on)) {
                    //hashtable value collision: report error and bailout.
                    observer.editingCompleted(2, 
                                              MessageFormat.format(ImportUtils.getResource("ivlm.renameConflict"), 
                                                                   on));  
                    return;
                }

                //if already renamed, adjust value in renamedVariables
                if (fRenamedVariables.containsValue(curName)) {
                    // Rewrites the entry whose value is the current displayed name while keys stay
                    // original. For example, x shown as y and renamed to z turns x->y into x->z.
                    for (Enumeration en = fRenamedVariables.keys(); en.hasMoreElements(); ) {
                        Object key = en.nextElement();
                        if (fRenamedVariables.get(key).equals(curName)) {
                            fRenamedVariables.put(key,on);
                        }
                    }
                } else {
                    //this is first time being renamed, add new entry into renamedVariables
                    fRenamedVariables.put(curName, on);
                }
            }
        }
        refreshUIs();
    }

    private void refreshUIs() {
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }

    String [] getApprovedVariables() {
        Vector names = new Vector();
        // Collects the original names of checked rows in row order; every fChecked entry must be
        // non-null.
        for (int i = 0; i < fChecked.length; i++) {
            if (fChecked[i].booleanValue()) {
                names.add(fNames[i]);
            }
        }
        String [] nameStrings = new String [names.size()];
        for (int i = 0; i < nameStrings.length; i++) {
            nameStrings[i] = (String)names.elementAt(i);
        }
        return nameStrings;
    }

    String [] getApprovedNewVariables() {
        String [] apvs = getApprovedVariables();
        String [] nvs = new String[apvs.length];
        for (int i =0; i < nvs.length; i++) {
            // Uses the same order as getApprovedVariables, so index i of both arrays describes one
            // variable.
            nvs[i] = (String) fRenamedVariables.get(apvs[i]);
        }
        return nvs;
    }

    /**
     * Reverse lookup from a displayed name to its original name; a name that no variable displays
     * is returned unchanged.
     */
    String getTrueName(String nName) {
        String orig = nName;
        if (fRenamedVariables.containsValue(nName)) {
            for (Enumeration en = fRenamedVariables.keys(); en.hasMoreElements(); ) {
                Object key = en.nextElement();
                if (fRenamedVariables.get(key).equals(nName)) {
                    orig = (String)key;
                }
            }
        } else {
            orig = nName;
        }
        return orig;
    }

    static Class classForName(String clazzName) {
        Class returnClazz = null;
        try {
            returnClazz = Class.forName(clazzName);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return returnClazz;
    }

    static Class booleanClass;

} //end ivlm..
