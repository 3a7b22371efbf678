// Stand-in for the maker's docking desktop framework: DTMultipleClientFrame, a window that shows several
// clients as tabs. The selected client's own menu bar, augmented with the desktop's menus, replaces the
// frame's while it is selected, and its tool bars show under the frame's; its short title (else its title) goes
// into the tab.
package com.mathworks.mwswing.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

public class DTMultipleClientFrame extends DTFrame implements PropertyChangeListener {
    protected DTGroup fGroup;
    private final JTabbedPane fTabs = new JTabbedPane();
    private final List<DTClient> fClients = new ArrayList<DTClient>();
    private final List<DTGroup> fGroups = new ArrayList<DTGroup>();
    private JMenuBar fFrameMenuBar;
    private JMenuBar fClientMenuBar;
    private DTClient fSelected;
    private final List<Component> fAdded = new ArrayList<Component>();

    public DTMultipleClientFrame(Desktop desktop, String title, Icon icon, DTGroup group, boolean maxButton) {
        super(desktop, title, icon);
        fGroup = group;
        fTabs.setName("DesktopClients");
        getContentPane().add(fTabs, BorderLayout.CENTER);
        fTabs.addChangeListener(e -> selectionChanged());
        setSize(900, 650);
    }

    public void setJMenuBar(JMenuBar menuBar) {
        if (menuBar != fClientMenuBar) {
            fFrameMenuBar = menuBar;
        }
        super.setJMenuBar(menuBar);
    }

    public void addClient(DTClient client, DTLocation where) {
        if (fClients.contains(client)) {
            return;
        }
        Component c = client.getComponent();
        int index = where == null || where.getIndex() < 0 ? fTabs.getTabCount() : Math.min(where.getIndex(), fTabs.getTabCount());
        fClients.add(client);
        c.addPropertyChangeListener(DTClientProperty.TITLE.name(), this);
        c.addPropertyChangeListener("ShortTitle", this);
        // Each client sits on a panel of its own that the tab pane shows and hides, since a client's isVisible()
        // may tell something else (the file browser's: whether it is attached).
        javax.swing.JPanel tab = new javax.swing.JPanel(new BorderLayout());
        tab.add(c);
        fTabs.insertTab(tabTitle(c, client.getTitle()), null, tab, null, index);
        revalidate();
    }

    public void removeClient(DTClient client) {
        if (!fClients.remove(client)) {
            return;
        }
        Component c = client.getComponent();
        c.removePropertyChangeListener(DTClientProperty.TITLE.name(), this);
        c.removePropertyChangeListener("ShortTitle", this);
        java.awt.Container tab = c.getParent();
        fTabs.remove(tab);
        if (tab != null) {
            tab.remove(c);
        }
        revalidate();
        repaint();
    }

    public boolean containsClient(DTClient client) {
        return fClients.contains(client);
    }

    public List<DTClient> getClients() {
        return new ArrayList<DTClient>(fClients);
    }

    public void addGroup(DTGroup group, DTLocation where) {
        fGroups.add(group);
    }

    public void removeGroup(DTGroup group) {
        fGroups.remove(group);
    }

    public void setSelectedClient(DTClient client) {
        if (fClients.contains(client)) {
            fTabs.setSelectedComponent(client.getComponent().getParent());
            selectionChanged();
        }
    }

    public DTClient getSelectedClient() {
        Component c = fTabs.getSelectedComponent();
        for (DTClient client : fClients) {
            if (c != null && client.getComponent().getParent() == c) {
                return client;
            }
        }
        return null;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Component c = (Component) evt.getSource();
        int index = fTabs.indexOfComponent(c.getParent());
        String title = tabTitle(c, c instanceof DTClientBase ? ((DTClientBase) c).getTitle() : evt.getNewValue());
        if (index >= 0 && title != null) {
            fTabs.setTitleAt(index, title);
        }
    }

    /** What a client's tab reads: a client panel's short title, else (none or empty) the title given. */
    private static String tabTitle(Component c, Object title) {
        String shortTitle = c instanceof DTClientBase ? ((DTClientBase) c).getShortTitle() : null;
        return shortTitle != null && !shortTitle.isEmpty() ? shortTitle : title == null ? null : String.valueOf(title);
    }

    public void addDropTargetListener(DropTargetListener listener) {
        try {
            if (fTabs.getDropTarget() == null) {
                new DropTarget(fTabs, listener);
            } else {
                fTabs.getDropTarget().addDropTargetListener(listener);
            }
        } catch (TooManyListenersException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds to a client's own menu bar, while it is shown, the desktop's standard menus that it lacks (by
     * merge tag: Desktop, Window, Help, ...), taken from a new desktop menu bar, in the desktop's order; a client menu with the tag
     * of a desktop menu is merged with it (see mergeMenu). Menus with an application's own tags are left to the
     * subclass.
     */
    protected void augmentClientMenuBar(JMenuBar clientMenubar) {
        java.util.Map<DTMenuMergeTag, javax.swing.JMenu> present = new java.util.HashMap<DTMenuMergeTag, javax.swing.JMenu>();
        for (int i = 0; i < clientMenubar.getMenuCount(); i++) {
            present.put(DTMenuMergeTag.getTag(clientMenubar.getMenu(i)), clientMenubar.getMenu(i));
        }
        JMenuBar desktopBar = fDesktop.createMenuBar(this, fSelected, fGroup);
        Component[] desktopMenus = desktopBar.getComponents();
        for (int i = 0; i < desktopMenus.length; i++) {
            Component c = desktopMenus[i];
            DTMenuMergeTag tag = c instanceof javax.swing.JMenu ? DTMenuMergeTag.getTag(c) : null;
            javax.swing.JMenu own = present.get(tag);
            if (own != null && tag != null && tag.getClass() == DTMenuMergeTag.class) {
                mergeMenu(own, (javax.swing.JMenu) c);
            } else if (tag != null && tag.getClass() == DTMenuMergeTag.class && own == null) {
                // in the desktop's order: before the client's menu that the desktop has next, else at the end
                javax.swing.JMenu next = null;
                for (int j = i + 1; j < desktopMenus.length && next == null; j++) {
                    next = desktopMenus[j] instanceof javax.swing.JMenu ? present.get(DTMenuMergeTag.getTag(desktopMenus[j])) : null;
                }
                clientMenubar.add(c, next == null ? -1 : clientMenubar.getComponentIndex(next));
                fAdded.add(c);
            }
        }
        clientMenubar.revalidate();
    }

    /** A menu's own items before mergeMenu, to put back when the client is no longer shown. */
    private final java.util.Map<javax.swing.JMenu, Component[]> fMerged = new java.util.LinkedHashMap<javax.swing.JMenu, Component[]>();

    /**
     * Merges the desktop's menu into the client's menu of the same tag: the desktop's items in its order,
     * each replaced by the client's item of the same tag (submenus merged in turn; a client's DTChildAction
     * place holder or boundary gives way to the desktop's item, without the accelerator the place holder nulls);
     * each of the client's other items follows the item that precedes it in the client's menu.
     */
    private void mergeMenu(javax.swing.JMenu own, javax.swing.JMenu desktopMenu) {
        if (desktopMenu instanceof DTMenu) {
            ((DTMenu) desktopMenu).populateIfNecessary();
        }
        if (own.getText() == null || own.getText().isEmpty()) {
            own.setText(desktopMenu.getText());
        }
        List<Component> ownItems = new ArrayList<Component>(java.util.Arrays.asList(own.getMenuComponents()));
        fMerged.put(own, own.getMenuComponents());
        java.util.Map<Component, Component> placed = new java.util.HashMap<Component, Component>();
        own.removeAll();
        for (Component item : desktopMenu.getMenuComponents()) {
            DTMenuMergeTag tag = tagOf(item);
            Component mine = null;
            for (Component c : ownItems) {
                if (tag != null && tag.equals(tagOf(c))) {
                    mine = c;
                }
            }
            ownItems.remove(mine);
            Component original = mine;
            if (mine instanceof javax.swing.JMenu && item instanceof javax.swing.JMenu) {
                mergeMenu((javax.swing.JMenu) mine, (javax.swing.JMenu) item);
            } else if (mine instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) mine).getAction() instanceof DTChildAction) {
                if (((DTChildAction) ((javax.swing.AbstractButton) mine).getAction()).isNulled(javax.swing.Action.ACCELERATOR_KEY)
                    && item instanceof javax.swing.JMenuItem) {
                    ((javax.swing.JMenuItem) item).setAccelerator(null);
                }
                mine = null;
            } else if (mine instanceof DTMenuBoundary) {
                mine = null;
            }
            own.add(mine == null ? item : mine);
            placed.put(original, mine == null ? item : mine);
        }
        List<Component> order = java.util.Arrays.asList(fMerged.get(own));
        for (Component c : ownItems) {
            int at = order.indexOf(c);
            Component before = at == 0 ? null : placed.get(order.get(at - 1));
            // first in the client's menu: first here; after an item not placed: at the end
            int index = at == 0 ? 0 : before == null ? -1 : java.util.Arrays.asList(own.getMenuComponents()).indexOf(before) + 1;
            own.add(c, index);
            placed.put(c, c);
        }
    }

    private static DTMenuMergeTag tagOf(Component item) {
        DTMenuMergeTag tag = DTMenuMergeTag.getTag(item);
        return tag == null && item instanceof javax.swing.AbstractButton ? DTMenuMergeTag.getTag(((javax.swing.AbstractButton) item).getAction()) : tag;
    }

    /** Takes away what augmentClientMenuBar added. */
    protected void restoreClientMenuBar(JMenuBar clientMenubar) {
        for (Component c : fAdded) {
            clientMenubar.remove(c);
        }
        fAdded.clear();
        for (java.util.Map.Entry<javax.swing.JMenu, Component[]> merged : fMerged.entrySet()) {
            merged.getKey().removeAll();
            for (Component c : merged.getValue()) {
                merged.getKey().add(c);
            }
        }
        fMerged.clear();
    }

    private javax.swing.JToolBar[] fShownToolBars = new javax.swing.JToolBar[0];

    /** Shows the tool bars of the selected client; its setToolBars calls this again while it is selected. */
    void showToolBars() {
        for (javax.swing.JToolBar toolBar : fShownToolBars) {
            getToolBarContainer().remove(toolBar);
        }
        fShownToolBars = fSelected != null && fSelected.getComponent() instanceof DTClientBase
            ? ((DTClientBase) fSelected.getComponent()).getToolBars() : new javax.swing.JToolBar[0];
        for (javax.swing.JToolBar toolBar : fShownToolBars) {
            toolBar.setAlignmentX(LEFT_ALIGNMENT);
            getToolBarContainer().add(toolBar);
        }
        getToolBarContainer().revalidate();
        getToolBarContainer().repaint();
    }

    boolean isSelectedClient(Component c) {
        return fSelected != null && fSelected.getComponent() == c;
    }

    private void selectionChanged() {
        DTClient selected = getSelectedClient();
        if (selected == fSelected) {
            return;
        }
        DTClient previous = fSelected;
        fSelected = selected;
        showToolBars();
        showMenuBar();
        fDesktop.clientSelectionChanged(previous, selected);
    }

    /** Shows the selected client's menu bar, augmented, else the frame's; its setMenuBar calls this again while it is selected. */
    void showMenuBar() {
        if (fClientMenuBar != null) {
            restoreClientMenuBar(fClientMenuBar);
            fClientMenuBar = null;
            super.setJMenuBar(fFrameMenuBar);
        }
        Component c = fSelected == null ? null : fSelected.getComponent();
        if (c instanceof DTClientBase && ((DTClientBase) c).getMenuBar() != null) {
            fClientMenuBar = ((DTClientBase) c).getMenuBar();
            augmentClientMenuBar(fClientMenuBar);
            // a menu that the subclass added with the tag of one the client has (the frame's Debug menu) merges into it
            java.util.Map<DTMenuMergeTag, javax.swing.JMenu> first = new java.util.HashMap<DTMenuMergeTag, javax.swing.JMenu>();
            for (int i = 0; i < fClientMenuBar.getMenuCount(); i++) {
                javax.swing.JMenu menu = fClientMenuBar.getMenu(i);
                DTMenuMergeTag tag = DTMenuMergeTag.getTag(menu);
                if (tag != null && first.containsKey(tag)) {
                    mergeMenu(first.get(tag), menu);
                    fClientMenuBar.remove(i--);
                } else {
                    first.put(tag, menu);
                }
            }
            super.setJMenuBar(fClientMenuBar);
        }
        validate();
    }

    /** The frame's tool strip: this desktop's frames have none, they have tool bars. */
    public com.mathworks.toolstrip.Toolstrip getToolstrip() {
        return null;
    }
}
