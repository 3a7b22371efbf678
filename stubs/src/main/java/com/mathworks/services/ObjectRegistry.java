// Stand-in for the maker's object registry: the tools that edit one layout share it to tell each other which
// objects are selected, changed or moved. Selection changes go to its item listeners, the rest to its
// registry listeners.
package com.mathworks.services;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectRegistry implements ItemSelectable {
    private static final ObjectRegistry LAYOUT_REGISTRY = new ObjectRegistry();
    private static final ObjectRegistry REGISTRY = new ObjectRegistry();

    private final List<ObjectRegistryListener> fListeners = new CopyOnWriteArrayList<ObjectRegistryListener>();
    private final List<ItemListener> fItemListeners = new CopyOnWriteArrayList<ItemListener>();
    private Object[] fSelected;

    public static ObjectRegistry getLayoutRegistry() {
        return LAYOUT_REGISTRY;
    }

    /** The registry of the objects the property inspector shows. */
    public static ObjectRegistry getRegistry() {
        return REGISTRY;
    }

    public void addObjectRegistryListener(ObjectRegistryListener listener) {
        fListeners.add(listener);
    }

    public void removeObjectRegistryListener(ObjectRegistryListener listener) {
        fListeners.remove(listener);
    }

    public void addItemListener(ItemListener listener) {
        fItemListeners.add(listener);
    }

    public void removeItemListener(ItemListener listener) {
        fItemListeners.remove(listener);
    }

    public Object[] getSelectedObjects() {
        return fSelected;
    }

    /** Makes these objects the selection (or adds them to it) and tells the item listeners. */
    public void setSelected(Object[] objects, boolean selected) {
        fSelected = selected ? objects : null;
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, objects,
                selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        for (ItemListener listener : fItemListeners) {
            listener.itemStateChanged(event);
        }
    }

    public void change(Object[] objects) {
        for (ObjectRegistryListener listener : fListeners) {
            listener.objectChanged(new ObjectRegistryEvent(this, objects));
        }
    }

    public void move(Object[] objects, Object newParent, int index) {
        for (ObjectRegistryListener listener : fListeners) {
            listener.objectMoved(new ObjectRegistryEvent(this, objects));
        }
    }
}
