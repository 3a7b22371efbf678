// Stand-in for the maker's widgets library: builds a context menu from its contributors, section
// by section in the given order, and shows it at the given point.
package com.mathworks.widgets;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public final class DynamicMenuUtils {
    private DynamicMenuUtils() {
    }

    public static <T> JPopupMenu showPopupMenu(JComponent owner, Point point, List<DynamicMenuContributor> contributors,
                                               T[] selection, Comparator<DynamicMenuSection> order,
                                               DynamicMenuSection[] hidden) {
        DynamicMenuContext<T> context = new DynamicMenuContext<T>(selection);
        for (DynamicMenuContributor contributor : contributors) {
            contributor.contribute(context);
        }
        Map<DynamicMenuSection, List<Object>> items = context.getItems();
        List<DynamicMenuSection> sections = new ArrayList<DynamicMenuSection>();
        for (DynamicMenuSection section : items.keySet()) {
            if (section.getParent() == null || !section.isSubMenuAllowed()) {
                sections.add(section);
            }
        }
        Collections.sort(sections, order);
        JPopupMenu menu = new JPopupMenu();
        for (DynamicMenuSection section : sections) {
            List<Object> sectionItems = new ArrayList<Object>(items.get(section));
            for (DynamicMenuSection sub : items.keySet()) {
                if (sub.getParent() == section && sub.isSubMenuAllowed() && !items.get(sub).isEmpty()) {
                    JMenu subMenu = new JMenu(sub.getName());
                    for (Object item : items.get(sub)) {
                        add(subMenu.getPopupMenu(), item);
                    }
                    sectionItems.add(subMenu);
                }
            }
            if (sectionItems.isEmpty()) {
                continue;
            }
            if (menu.getComponentCount() > 0) {
                menu.addSeparator();
            }
            for (Object item : sectionItems) {
                add(menu, item);
            }
        }
        if (menu.getComponentCount() > 0) {
            menu.show(owner, point.x, point.y);
        }
        return menu;
    }

    private static void add(JPopupMenu menu, Object item) {
        if (item instanceof Action) {
            menu.add((Action) item);
        } else {
            menu.add((Component) item);
        }
    }
}
