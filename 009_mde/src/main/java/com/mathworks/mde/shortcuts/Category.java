/*
 * A category is a shortcut with no callback that is always editable and keeps an ordered Vector of
 * child items. Adding, removing, inserting, indexing and label lookup all delegate to that vector.
 * getItems returns the same vector, so changes made by callers show up here.
 */
package com.mathworks.mde.shortcuts;

import java.util.Vector;

public class Category extends Shortcut
{
    private String fName;
    private Vector fObjects;

    public Category(String name, Vector shortcuts, String iconPath)
    {
        super(name, null, iconPath, true);
        fName = name;
        // A null argument becomes an empty vector, so later calls need no null check. A non-null
        // one is kept as given and stays shared with the caller.
        if(shortcuts == null)
            fObjects = new Vector();
        else
            fObjects = shortcuts;
    }

    void addItem(Object obj)
    {
        fObjects.addElement(obj);
    }

    void removeItem(Object obj)
    {
        fObjects.removeElement(obj);
    }

    void insertItem(Object obj, int index)
    {
        fObjects.insertElementAt(obj, index);
    }

    boolean moveUp(Shortcut shortcut)
    {
        return false;
    }

    boolean moveDown(Shortcut shortcut)
    {
        return false;
    }

    boolean isCategory()
    {
        return true;
    }

    public Vector getItems()
    {
        return fObjects;
    }

    int getItemIndex(Object obj)
    {
        return fObjects.indexOf(obj);
    }

    int getItemCount()
    {
        return fObjects.size();
    }

    /**
     * Returns the first item whose label equals the given one, or null if none does. Every item
     * must be a Shortcut with a non-null label, or the cast or equals call throws.
     */
    Object getObject(String label)
    {
        for(int i = 0; i < fObjects.size(); i++)
            if(((Shortcut)fObjects.elementAt(i)).getLabel().equals(label))
                return fObjects.elementAt(i);

        return null;
    }
}
