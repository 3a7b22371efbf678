// Stand-in for the maker's docking desktop framework: DTGroup, a named group of document clients with
// its own properties (menu bar, tool bar) and the drop listeners of its area.
package com.mathworks.mwswing.desk;

import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;

public class DTGroup {
    private final Desktop fDesktop;
    private final String fTitle;
    private Icon fIcon;
    private final Map<DTProperty, Object> fProperties = new EnumMap<DTProperty, Object>(DTProperty.class);
    private final List<DropTargetListener> fDropListeners = new ArrayList<DropTargetListener>();

    public DTGroup(Desktop desktop, String title) {
        fDesktop = desktop;
        fTitle = title;
    }

    public String getTitle() {
        return fTitle;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public void setIcon(Icon icon) {
        fIcon = icon;
    }

    public Object getProperty(DTProperty key) {
        return fProperties.get(key);
    }

    public void putProperty(DTProperty key, Object value) {
        fProperties.put(key, value);
    }

    public void addDropTargetListener(DropTargetListener listener) {
        fDropListeners.add(listener);
    }

}
