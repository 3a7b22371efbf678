// Stand-in for the maker's docking desktop framework: DTGroupBase, the class a document group of its own
// extends. It keeps the group's title, icons, menu bar and tool bar as group properties; clients join it by
// its name (DTClientBase.setGroup), which is its title unless one is set.
package com.mathworks.mwswing.desk;

import java.util.EnumMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class DTGroupBase {
    private final Map<DTGroupProperty, Object> fProperties = new EnumMap<DTGroupProperty, Object>(DTGroupProperty.class);

    private String fName;

    public void setTitle(String title) {
        fProperties.put(DTGroupProperty.TITLE, title);
    }

    public void setGroupName(String name) {
        fName = name;
    }

    /** The name clients join the group by; without one set, its title. */
    public String getGroupName() {
        return fName != null ? fName : (String) fProperties.get(DTGroupProperty.TITLE);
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

    private final Map<String, Object> fOptions = new java.util.HashMap<String, Object>();

    /** Whether the frame's title ends with the selected document's title. */
    public void setAppendDocumentTitle(boolean append) {
        fOptions.put("AppendDocumentTitle", append);
    }

    public void setOfferToolBarToggles(boolean offer) {
        fOptions.put("OfferToolBarToggles", offer);
    }

    public void setDontMergeMenu(boolean dontMerge) {
        fOptions.put("DontMergeMenu", dontMerge);
    }

    /** Whether the group stays closed on restart when it was left empty. */
    public void setNeverReopenEmpty(boolean never) {
        fOptions.put("NeverReopenEmpty", never);
    }

    /** Whether the document bar shows with a single document too. */
    public void setShowSingleEntryDocumentBar(boolean show) {
        fOptions.put("ShowSingleEntryDocumentBar", show);
    }

    /** Whether the group's documents bring tool strip tabs of their own (no tool strip here). */
    public void setWillSupplyToolstripTabs(boolean supply) {
        fOptions.put("WillSupplyToolstripTabs", supply);
    }

    /** The action of the document bar's new-document button. */
    public void setNewAction(javax.swing.Action action) {
        fOptions.put("NewAction", action);
    }

    /** What happens to files dropped on the group's container. */
    public void setDropListener(java.awt.dnd.DropTargetListener listener) {
        fOptions.put("DropListener", listener);
    }

    public void setPlaceToolBarsWithDocumentBar(boolean place) {
        fOptions.put("PlaceToolBarsWithDocumentBar", place);
    }

    /** Told the desktop the group is added to. */
    protected void setParentDesktop(Desktop desktop) {
    }
}
