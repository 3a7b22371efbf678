// Stand-in for the maker's explorer tree library: the context menu being made (the selected items, and the
// actions and components given for each section); the tree shows the sections in its order, separated.
package com.mathworks.mlwidgets.explorertree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class ExplorerTreeMenuContext {
    private final ExplorerTreeItem[] fSelectedItems;
    private final Map<ExplorerTreeMenuSection, List<Object>> fEntries = new LinkedHashMap<ExplorerTreeMenuSection, List<Object>>();

    ExplorerTreeMenuContext(ExplorerTreeItem[] selectedItems) {
        fSelectedItems = selectedItems;
    }

    public ExplorerTreeItem[] getSelectedItems() {
        return fSelectedItems.clone();
    }

    public void addAction(ExplorerTreeMenuSection section, Action action) {
        fEntries.computeIfAbsent(section, s -> new ArrayList<Object>()).add(action);
    }

    public void addActionIfEnabled(ExplorerTreeMenuSection section, Action action) {
        if (action.isEnabled()) {
            addAction(section, action);
        }
    }

    public void addComponent(ExplorerTreeMenuSection section, Component component) {
        fEntries.computeIfAbsent(section, s -> new ArrayList<Object>()).add(component);
    }

    JPopupMenu createMenu(Comparator<ExplorerTreeMenuSection> order) {
        List<ExplorerTreeMenuSection> sections = new ArrayList<ExplorerTreeMenuSection>(fEntries.keySet());
        if (order != null) {
            sections.sort(order);
        }
        JPopupMenu menu = new JPopupMenu();
        for (ExplorerTreeMenuSection section : sections) {
            if (menu.getComponentCount() > 0) {
                menu.addSeparator();
            }
            for (Object entry : fEntries.get(section)) {
                if (entry instanceof Action) {
                    menu.add((Action) entry);
                } else {
                    menu.add((Component) entry);
                }
            }
        }
        return menu;
    }
}
