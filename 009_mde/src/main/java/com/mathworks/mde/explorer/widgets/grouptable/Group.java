/*
 * Represents one node in a tree of item groups. A group given a parent adds itself to that
 * parent's child list when it is constructed, so trees are built from the children up. Items are
 * appended with addItem. The getters return fresh copies of the child and item lists, so callers
 * cannot change a group through them. Equality and hashing use the key alone and ignore name,
 * icon, parent and contents.
 */
package com.mathworks.mde.explorer.widgets.grouptable;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
* A rendered group in the table.
*/
public final class Group<T> {

    private final String fKey;
    private final String fName;
    private final Icon fIcon;
    private final List<Group<T>> fChildren;
    private final List<T> fItems;
    private final Group<T> fParent;

    public Group(String key, String name) {
        this(key, name, (Icon)null, null);
    }

    public Group(String key, String name, Icon icon) {
        this(key, name, icon, null);
    }

    public Group(String key, String name, Group<T> parent) {
        this(key, name, null, parent);
    }

    public Group(String key, String name, Icon icon, Group<T> parent) {
        fIcon = icon;
        fKey = key;
        fName = name;
        fParent = parent;
        fItems = new Vector<T>();
        fChildren = new LinkedList<Group<T>>();

        // Each construction adds an entry, so two groups built with the same key under one parent
        // both stay in the child list.
        if (fParent != null) {
            fParent.fChildren.add(this);
        }
    }

    public String toString() {
        return getName();
    }

    public void addItem(T t) {
        fItems.add(t);
    }

    /**
     * Counts only items added directly to this group, not those of child groups.
     */
    public int size() {
        return fItems.size();
    }

    public Icon getIcon() {
        return fIcon;
    }

    /**
    * The key which identifies this group object to the table.
    * Groups with equal keys are considered equal.
    *
    * @return this key.
     */
    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public List<Group<T>> getChildGroups() {
        return new Vector<Group<T>>(fChildren);
    }

    public Group<T> getParentGroup() {
        return fParent;
    }

    public List<T> getItems() {
        return new Vector<T>(fItems);
    }

    public int hashCode() {
        return fKey.hashCode();
    }

    @SuppressWarnings({"unchecked"})
    public boolean equals(Object obj) {
        return obj instanceof Group && fKey.equals(((Group)obj).fKey);
    }
}
