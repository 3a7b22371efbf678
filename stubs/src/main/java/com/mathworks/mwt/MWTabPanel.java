// Stand-in for the maker's older toolkit tab panel: a tabbed pane of named panels; choosing a tab tells the
// item listeners.
package com.mathworks.mwt;

import java.awt.Component;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

public class MWTabPanel extends JTabbedPane implements ItemSelectable {
    private final List<ItemListener> fItemListeners = new ArrayList<ItemListener>();

    public MWTabPanel() {
        addChangeListener(e -> {
            ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedComponent(),
                    ItemEvent.SELECTED);
            for (ItemListener l : new ArrayList<ItemListener>(fItemListeners)) {
                l.itemStateChanged(event);
            }
        });
    }

    public void addPanel(String name, Component panel) {
        addTab(name, panel);
    }

    public void selectPanel(int index) {
        setSelectedIndex(index);
    }

    public void selectPanel(String name) {
        setSelectedIndex(indexOfTab(name));
    }

    public void setMargins(Insets margins) {
        setBorder(BorderFactory.createEmptyBorder(margins.top, margins.left, margins.bottom, margins.right));
    }

    public void addItemListener(ItemListener l) {
        fItemListeners.add(l);
    }

    public void removeItemListener(ItemListener l) {
        fItemListeners.remove(l);
    }

    public Object[] getSelectedObjects() {
        return new Object[] {getSelectedComponent()};
    }
}
