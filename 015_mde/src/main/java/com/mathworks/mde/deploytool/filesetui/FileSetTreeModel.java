/*
 * Presents a file set as a Swing tree whose root is a snapshot taken from the editor's file set;
 * children are recomputed from that snapshot on every query. With a two-level definition, the root
 * shows the child entities of the first root entity, and each entity shows its files followed by a
 * per-entity controls node. Otherwise the root shows the flat file list. A project property
 * listener swaps in a fresh snapshot on the event dispatch thread and diffs the old snapshot
 * against the new one to fire removed and inserted events. Call dispose to detach that listener.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.matlab.api.deploytool.ReadableEntityInstance;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.model.FileSetInstance;
import com.mathworks.mwswing.MJUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Adapts a {@link FileSetInstance} model to a tree model.
 */
final class FileSetTreeModel implements TreeModel {
    private final FileSetEditor fEditor;
    private final FileSetInstance fSet;
    private final List<TreeModelListener> fListeners;
    /**
     * One EntityControls per entity, so repeated child queries return the same controls object and
     * indexOf finds it again.
     */
    private final Map<EntityInstance, EntityControls> fEntityControls;
    private final PropertyChangeListener fChangeListener;

    /**
     * The snapshot the tree currently reflects; it is replaced only inside the change listener's
     * event dispatch thread runnable.
     */
    private FileSetInstance fCurrentSnapshot;

    FileSetTreeModel(FileSetEditor editor) {
        fSet = editor.getFileSet();
        fEditor = editor;
        fCurrentSnapshot = fSet.getSnapshot();
        fListeners = new ArrayList<>();
        fEntityControls = new HashMap<>();
        fChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (isEventRelevant(e)) {
                    // The swap and the diff run on the event dispatch thread, where Swing queries
                    // this model; the old snapshot is kept so it can be compared with the new one.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            FileSetInstance oldSnapshot = fCurrentSnapshot;
                            fCurrentSnapshot = fSet.getSnapshot();
                            fireEvents(oldSnapshot, fCurrentSnapshot);
                        }
                    });
                }
            }
        };
        fEditor.getProject().addPropertyChangeListener(fChangeListener);
    }

    private boolean isEventRelevant(PropertyChangeEvent event) {
        // Only events sourced from this file set, or build-deliverable changes, trigger a refresh.
        return event.getSource().equals(fSet) || Configuration.isBuildDeliverableChange(event);
    }

    /**
     * Without this, the project keeps a reference to this model and keeps refreshing it.
     */
    public void dispose() {
        fEditor.getProject().removePropertyChangeListener(fChangeListener);
    }

    public Object getRoot() {
        return fCurrentSnapshot;
    }

    public Object getChild(Object parent, int index) {
        return getChildren(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return getChildren(parent).size();
    }

    /**
     * Returns a new list on each call, so getChild, getChildCount, isLeaf and getIndexOfChild all
     * read the current snapshot; any FileSetInstance parent resolves to that snapshot rather than
     * to the object passed in.
     */
    private List getChildren(Object parent) {
        if (parent instanceof FileSetInstance){
            if (fCurrentSnapshot.getDefinition().getHierarchyLevels() == 2) {
                return getRootChildren(fCurrentSnapshot);
            } else {
                return new ArrayList(fCurrentSnapshot.getFiles());
            }
        } else if (parent instanceof EntityInstance){
            EntityInstance entity = (EntityInstance) parent;
            List children = new ArrayList(fCurrentSnapshot.getFilesForEntity(entity));
            EntityControls controls = fEntityControls.get(entity);
            if (controls == null) {
                controls = new EntityControls(fEditor, entity);
                fEntityControls.put(entity, controls);
            }
            // The controls node is always appended after the files, so an entity with two files
            // has three children and the controls sit at index 2.
            children.add(controls);
            return children;
        } else if (parent instanceof File || parent instanceof EntityControls) {
            return new ArrayList(0);
        } else {
            throw new IllegalArgumentException("Unknown parent: " + parent);
        }
    }

    /**
     * An entity is never a leaf because it always has a controls node; files, controls and an
     * empty root are leaves.
     */
    public boolean isLeaf(Object node) {
        return getChildren(node).isEmpty();
    }

    /**
     * Only entity nodes are expected here; the entity is renamed, and each listener is told its
     * index under the parent path.
     */
    public void valueForPathChanged(TreePath path, Object value) {
        Object selected = path.getLastPathComponent();
        assert selected != null && selected instanceof EntityInstance;
        EntityInstance entity = (EntityInstance) selected;
        entity.setName(value.toString());
        for (TreeModelListener listener : fListeners) {
            TreePath parentPath = path.getParentPath();
            int index = getIndexOfChild(parentPath.getLastPathComponent(), entity);
            listener.treeNodesChanged(new TreeModelEvent(this, parentPath, new int[] { index }, new Object[] { entity }));
        }
    }

    public int getIndexOfChild(Object parent, Object child) {
        return getChildren(parent).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener listener) {
        fListeners.add(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Event paths use the old snapshot as the root object, while getRoot already returns the new
     * one.
     */
    private void fireEvents(FileSetInstance oldSet, FileSetInstance newSet) {
        assert oldSet.getDefinition().getHierarchyLevels()
            == newSet.getDefinition().getHierarchyLevels();
        assert oldSet.getDefinition().getHierarchyLevels() == 1
            || oldSet.getDefinition().getHierarchyLevels() == 2;

        // Only the children of the first root entity are shown under the root, so those lists are
        // diffed. A newly added or removed child entity gets one inserted or removed event for
        // itself, and its files are not diffed separately.
        if (oldSet.getDefinition().getHierarchyLevels() == 2) {
            List oldShown = getRootChildren(oldSet);
            List newShown = getRootChildren(newSet);
            fireListChanges(oldShown, newShown, oldSet);
            for (Object child : oldShown) {
                EntityInstance childEntity = (EntityInstance) child;
                fireListChanges(oldSet.getFilesForEntity(childEntity), newSet.getFilesForEntity(childEntity),
                                oldSet, childEntity);
            }
        } else {
            fireListChanges(oldSet.getFiles(), newSet.getFiles(), oldSet);
        }
    }

    /**
     * Yields an empty list when there is no root entity; otherwise only the first root entity's
     * children are used.
     */
    private static List getRootChildren(FileSetInstance set) {
        return set.getRootEntities().isEmpty() ? new ArrayList(0) :
            set.getChildren((ReadableEntityInstance) set.getRootEntities().get(0));
    }

    /**
     * Removed indices are positions in the old collection and inserted indices are positions in
     * the new one; e.g. old [a,b,c] and new [a,c,d] give removed {1:b} and inserted {2:d}.
     * Removals are fired before insertions, and nothing is fired for an empty side.
     */
    private <T> void fireListChanges(Collection<T> oldChildren, Collection<T> newChildren, Object... path) {
        MutableTreeModelEvent removed = new MutableTreeModelEvent(path);
        MutableTreeModelEvent inserted = new MutableTreeModelEvent(path);

        int index = 0;
        for (Object child : oldChildren) {
            if (!newChildren.contains(child)) {
                removed.add(index, child);
            }
            index++;
        }
        index = 0;
        for (Object newChild : newChildren) {
            if (!oldChildren.contains(newChild)) {
                inserted.add(index, newChild);
            }
            index++;
        }
        if (removed.size() > 0) {
            for (TreeModelListener listener : fListeners) {
                // A fresh event is built for each listener from the same collected indices and
                // children.
                listener.treeNodesRemoved(removed.createEvent());
            }
        }
        if (inserted.size() > 0) {
            for (TreeModelListener listener : fListeners) {
                listener.treeNodesInserted(inserted.createEvent());
            }
        }
    }

    //============================== Inner classes =================================

    /**
     * Aggregated array-based values used to construct a {@link TreeModelEvent}.
     */
    private class MutableTreeModelEvent {
        /**
         * Cloned in the constructor, so later changes to the caller's varargs array do not alter
         * the event path.
         */
        private final Object[] fPath;
        private final List<Integer> fChildIndices;
        private final List<Object> fChildren;

        MutableTreeModelEvent(Object[] path) {
            fPath = path.clone();
            fChildIndices = new ArrayList<>();
            fChildren = new ArrayList<>();
        }

        public void add(int index, Object child) {
            fChildIndices.add(index);
            fChildren.add(child);
        }

        /**
         * Indices are unboxed in insertion order, so childIndices[i] matches fChildren[i].
         */
        TreeModelEvent createEvent() {
            int[] childIndices = new int[fChildIndices.size()];
            Iterator<Integer> iter = fChildIndices.iterator();
            for (int i = 0; i < childIndices.length; i++) {
                childIndices[i] = iter.next();
            }
            return new TreeModelEvent(FileSetTreeModel.this, fPath, childIndices, fChildren.toArray());
        }

        public int size() {
            return fChildren.size();
        }
    }
}
