// Stand-in for the maker's docking desktop framework: DTGroupBase, the class a document group of its own
// extends. It keeps the group's name (its title), icons, menu bar and tool bar as group properties; clients
// join it by name (DTClientBase.setGroup).
package com.mathworks.mwswing.desk;

import java.util.EnumMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class DTGroupBase {
    private final Map<DTGroupProperty, Object> fProperties = new EnumMap<DTGroupProperty, Object>(DTGroupProperty.class);

    public void setGroupName(String name) {
        fProperties.put(DTGroupProperty.TITLE, name);
    }

    public String getGroupName() {
        return (String) fProperties.get(DTGroupProperty.TITLE);
    }

    public void setIcon(Icon icon) {
        fProperties.put(DTGroupProperty.ICON, icon);
    }

    public void setSmallIcon(Icon icon) {
        fProperties.put(DTGroupProperty.SMALL_ICON, icon);
    }

    public void setMenuBar(JMenuBar menuBar) {
        fProperties.put(DTGroupProperty.MENU_BAR, menuBar);
    }

    public void setToolBar(JToolBar toolBar) {
        fProperties.put(DTGroupProperty.TOOL_BAR, toolBar);
    }

    public Object getGroupProperty(DTGroupProperty key) {
        return fProperties.get(key);
    }
}
