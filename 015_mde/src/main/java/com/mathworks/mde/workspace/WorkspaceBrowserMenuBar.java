/*
 * Builds the workspace browser's menu bar with File, Edit, View and Graphics menus from the
 * actions a workspace action provider supplies. Each optional action becomes a menu item only when
 * the provider returns it. The View menu gets column submenus only for record-list tables. The
 * Graphics menu is rebuilt from the graphable info provider at construction and again each time a
 * graphable selection settles. After each rebuild, registered action listeners receive a
 * MENU_CONTENTS_CHANGED event.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The MenuBar for the WorkspaceBrowser.
 */
public class WorkspaceBrowserMenuBar 
    extends MJMenuBar 
    implements ListSelectionListener {

    /**
     * Held in a field, unlike the other menus, because configureGraphicsMenu empties and refills
     * it long after the constructor returns.
     */
    private MJMenu fGraphicsMenu;
    /**
     * A chain built by AWTEventMulticaster; it stays null until the first listener is added and
     * returns to null when the last one is removed.
     */
    private ActionListener fGraphingActionsListener = null;
    private IGraphableInfoProvider fGIP;

    /**
     * Action command of the event fired after every Graphics menu rebuild, so listeners can tell
     * that the menu's items were replaced.
     */
    public static final String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED";

    /** 
     * Create the menu bar for the workspace.
     */
    public WorkspaceBrowserMenuBar(IWorkspaceActionProvider theTable, IGraphableInfoProvider theGIP) {
        
        // Must be assigned before configureGraphicsMenu and the listener registration at the end
        // of the constructor, since both dereference it.
        fGIP = theGIP;
        
        ResourceBundle bundle = WorkspaceResources.getBundle();

        // File Menu
        MJMenu fileMenu = new MJMenu();

        // Edit Menu
        MJMenu editMenu = new MJMenu();

        // View Menu
        MJMenu viewMenu = new MJMenu(bundle.getString("menu.view"));
        // The component name is fixed text, so it stays the same whatever the localized menu title
        // is.
        viewMenu.setName("View");
        
        // Graphics Menu
        fGraphicsMenu = new MJMenu(bundle.getString("menu.graphics"));
        fGraphicsMenu.setName("Graphics");

        // Add menus.
        add(fileMenu);
        add(editMenu);
        add(viewMenu);
        add(fGraphicsMenu);

        // The File and Edit menus are built without any text of their own; these merge tags are
        // the only markers set on them.
        DTMenuMergeTag.FILE.setTag(fileMenu);
        DTMenuMergeTag.EDIT.setTag(editMenu);

        //Add items.
        // NEW
        MJAbstractAction action = theTable.getAction(10);
        // The provider may return null for an action it does not offer, and the item is then
        // skipped entirely, so no disabled placeholder is left behind; the same pattern repeats
        // for every item below.
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            DTMenuMergeTag.NEW.setTag(menuItem);
            fileMenu.add(menuItem);
        }

        // SAVE
        action = theTable.getAction(120);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            DTMenuMergeTag.SAVE.setTag(menuItem);
            fileMenu.add(menuItem);
        }

        // PAGE SETUP
        action = theTable.getAction(130);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            MLMenuMergeTag.PAGE_SETUP.setTag(menuItem);
            fileMenu.add(menuItem);
        }
        
        // PRINT
        action = theTable.getAction(140);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            DTMenuMergeTag.PRINT.setTag(menuItem);
            fileMenu.add(menuItem);
        }

        //Copy
        action = theTable.getAction(0);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            DTMenuMergeTag.COPY.setTag(menuItem);
            editMenu.add(menuItem);
        }

        // PASTE
        action = theTable.getAction(200);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            DTMenuMergeTag.PASTE.setTag(menuItem);
            editMenu.add(menuItem);
        }

        // PASTE SPECIAL
        action = theTable.getAction(30);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            // No merge tag.
            editMenu.add(menuItem);
        }

        // SELECT ALL
        action = theTable.getAction(50);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            DTMenuMergeTag.SELECT_ALL.setTag(menuItem);
            editMenu.add(menuItem);
        }

        // DELETE
        action = theTable.getAction(20);
        if (action != null) {
            MJMenuItem menuItem = new MJMenuItem(action);
            MLMenuMergeTag.DELETE.setTag(menuItem);
            editMenu.add(menuItem);
        }

        // Add editing actions
        MJAbstractAction[] editingActions = theTable.getEditingActions();
        // The separator is added only when at least one editing action exists, so an empty array
        // leaves no dangling separator at the end of the Edit menu; the array itself must not be
        // null.
        if (editingActions.length > 0) { 
            editMenu.addSeparator();
        }
        for (int i=0; i < editingActions.length; i++) {
            editMenu.add(new MJMenuItem(editingActions[i]));
        }

        // Check to see if the table can choose columns (only recordlist tables can)
        if (theTable instanceof RecordlistTable) {
            // Choose columns
            MJCheckBoxMenuItem[] columnItems = ((RecordlistTable) theTable).getShowHideMenuItems();
            MJMenu chooseColumnsMenu;
            // The Choose Columns submenu is created only when the table offers items, so an empty
            // array adds nothing to the View menu.
            if (columnItems.length > 0) {
                chooseColumnsMenu = new MJMenu(bundle.getString("menu.view.choose"));
                chooseColumnsMenu.setName("ChooseColumns");
                viewMenu.add(chooseColumnsMenu);
                for (int i=0; i < columnItems.length; i++) {
                    chooseColumnsMenu.add(columnItems[i]);
                }
            }
            
            // Sort by column
            columnItems = ((RecordlistTable) theTable).getSortMenuItems();
            MJMenu sortColumnsMenu;
            if (columnItems.length > 0) {
                sortColumnsMenu = new MJMenu(bundle.getString("menu.view.sort"));
                sortColumnsMenu.setName("SortColumns");
                viewMenu.add(sortColumnsMenu);
                for (int i=0; i < columnItems.length; i++) {
                    sortColumnsMenu.add(columnItems[i]);
                }

                // Sort ascending/descending
                columnItems = ((RecordlistTable) theTable).getSortDirectionMenuItems();
                // Direction items are requested only inside the sort branch; with no sort items
                // there is no submenu to hold them, so they are never queried or shown.
                if (columnItems.length > 0) {
                    sortColumnsMenu.addSeparator();
                    for (int i=0; i < columnItems.length; i++) {
                        sortColumnsMenu.add(columnItems[i]);
                    }
                }
            }
        }

        // Builds the first Graphics menu before the listener is registered; no action listener can
        // be attached yet, so this build fires no event.
        configureGraphicsMenu();
        
        // From here on, every settled graphable selection change calls valueChanged and rebuilds
        // the Graphics menu.
        fGIP.addGraphableSelectionListener(this);
    }

    public void addActionListener(ActionListener theListener) {
        // AWTEventMulticaster.add returns the other argument when one side is null, so the first
        // listener is stored as itself and later ones are chained.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener, theListener);
    }

    public void removeActionListener(ActionListener theListener) {
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener, theListener);
    }

    /**
     * ListSelectionListener interface
     */
    public void valueChanged(ListSelectionEvent e) {
        // Events fired while a selection is still being dragged are ignored, so the menu is
        // rebuilt only once, when the selection settles.
        if (!e.getValueIsAdjusting()) {
            configureGraphicsMenu();
        }
    }

    private void configureGraphicsMenu() {
        // Clears every item from the previous build; without this each selection change would
        // append a second copy of the menu.
        fGraphicsMenu.dispose();
        fGraphicsMenu.removeAll();

        fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction());
        fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction());

        MJAbstractAction[] actions = GraphingActionFactory.getGraphingActions(fGIP.getGraphableNames(), false);
        // The separator divides the two fixed items above from the selection-dependent graphing
        // actions, and a null or empty result adds neither the separator nor any actions.
        if (actions != null && actions.length > 0) {
            fGraphicsMenu.addSeparator();

            for (int i = 0; i < actions.length; i++) {
                fGraphicsMenu.add(actions[i]);
            }
        }
        
        Action pickerAction = fGIP.getPlotPickerAction();
        if (pickerAction != null) {
            // The picker reuses the graphing actions' group when there is one, and gets its own
            // separator otherwise; for example, with no graphing actions the order is New Figure,
            // Plot Tool, separator, picker.
            if (actions == null || actions.length == 0) {
                fGraphicsMenu.addSeparator();
            }       
            fGraphicsMenu.add(pickerAction);
        }

        Action moreAction = fGIP.getMorePlotsAction();
        if (moreAction != null) {
            // The more-plots action is always set off by its own separator, even directly after
            // the picker.
            fGraphicsMenu.addSeparator();
            fGraphicsMenu.add(moreAction);
        }

        // Fires synchronously with this menu bar as the source once the menu is complete, so
        // listeners see the finished item list.
        if (fGraphingActionsListener != null) {
            fGraphingActionsListener.actionPerformed(new ActionEvent(WorkspaceBrowserMenuBar.this,
                                                                     ActionEvent.ACTION_PERFORMED,
                                                                     MENU_CONTENTS_CHANGED));
        }
    }
}
