// Stand-in for the maker's widgets library: the selected items a context menu is built for, and
// the actions and components the contributors put in each section.
package com.mathworks.widgets;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

public class DynamicMenuContext<T> {
    private final T[] fContext;
    private final Map<DynamicMenuSection, List<Object>> fItems = new LinkedHashMap<DynamicMenuSection, List<Object>>();

    public DynamicMenuContext(T[] context) {
        fContext = context;
    }

    public T[] getContext() {
        return fContext;
    }

    public void addSection(DynamicMenuSection section) {
        items(section);
    }

    public void addAction(DynamicMenuSection section, Action action) {
        items(section).add(action);
    }

    /** A null component (a menu that a contributor does not have, such as the source-control one) adds nothing. */
    public void addComponent(DynamicMenuSection section, Component component) {
        if (component != null) {
            items(section).add(component);
        }
    }

    Map<DynamicMenuSection, List<Object>> getItems() {
        return fItems;
    }

    private List<Object> items(DynamicMenuSection section) {
        List<Object> list = fItems.get(section);
        if (list == null) {
            list = new ArrayList<Object>();
            fItems.put(section, list);
        }
        return list;
    }
}
