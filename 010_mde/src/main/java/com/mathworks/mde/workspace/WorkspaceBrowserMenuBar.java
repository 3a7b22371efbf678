/*
 * Builds the workspace client's menu bar from actions supplied by a provider and keeps a Graphics
 * menu matched to the current selection. The File and Edit menus, and several of their items,
 * carry merge tags so the desktop can combine them with the shared frame's menus. Each action is
 * fetched by a numeric id and left out when the provider returns null. When the provider is a
 * RecordlistTable, the View menu gains submenus for showing columns and for sorting. The Graphics
 * menu is rebuilt at construction and on each settled selection change. Each rebuild notifies
 * listeners added through addActionListener with a MENU_CONTENTS_CHANGED event.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider;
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

public class WorkspaceBrowserMenuBar extends MJMenuBar implements ListSelectionListener
{
    private MJMenu fGraphicsMenu;
    /**
     * A chain of listeners built with AWTEventMulticaster. It is null while no listener is
     * registered.
     */
    private ActionListener fGraphingActionsListener;
    private IGraphableInfoProvider fGIP;
    /**
     * The action command on the event that configureGraphicsMenu fires after each rebuild.
     */
    public static final String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED";

    public WorkspaceBrowserMenuBar(IWorkspaceActionProvider awap, IGraphableInfoProvider ag) {
      fGIP = ag;

      ResourceBundle rb = WorkspaceBrowserResources.getBundle();

      // create some menus
      MJMenu fileMenu = new MJMenu();
      MJMenu editMenu = new MJMenu();
      MJMenu viewMenu = new MJMenu(rb.getString("menu.view"));
      viewMenu.setName("View");

      fGraphicsMenu = new MJMenu(rb.getString("menu.graphics"));
      fGraphicsMenu.setName("Graphics");

      // add the menus to the menu bar
      add(fileMenu);
      add(editMenu);
      add(viewMenu);
      add(fGraphicsMenu);

      // tag the menus
      DTMenuMergeTag.FILE.setTag(fileMenu);
      DTMenuMergeTag.EDIT.setTag(editMenu);

      // file menu
      MJAbstractAction wsna = awap.getAction(10);
      if (wsna != null) {
          MJMenuItem  item = new MJMenuItem(wsna);
          DTMenuMergeTag.NEW.setTag(item);
          fileMenu.add(item);
      }
      
      MJAbstractAction mja = awap.getAction(120);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          DTMenuMergeTag.SAVE.setTag(item);
          fileMenu.add(item);
      }
      mja = awap.getAction(130);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          MLMenuMergeTag.PAGE_SETUP.setTag(item);
          fileMenu.add(item);
      }
      mja = awap.getAction(140);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          DTMenuMergeTag.PRINT.setTag(item);
          fileMenu.add(item);
      }
      // edit menu
      mja = awap.getAction(0);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          DTMenuMergeTag.COPY.setTag(item);
          editMenu.add(item);
      }
      mja = awap.getAction(200);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          DTMenuMergeTag.PASTE.setTag(item);
          editMenu.add(item);
      }
      mja = awap.getAction(30);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          editMenu.add(item);
      }
      mja = awap.getAction(50);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          DTMenuMergeTag.SELECT_ALL.setTag(item);
          editMenu.add(item);
      }
      // delete goes last
      mja = awap.getAction(20);
      if (mja != null) {
          MJMenuItem  item = new MJMenuItem(mja);
          MLMenuMergeTag.DELETE.setTag(item);
          editMenu.add(item);
      }

      // Editing actions go at the end of the Edit menu after a separator. The array's length is
      // read directly, so the provider must return an array, even an empty one.
      MJAbstractAction[] specialActions = awap.getEditingActions();
      if (specialActions.length > 0) {
          editMenu.addSeparator();
          for (int i = 0; i < specialActions.length; i++) {
              MJMenuItem item = new MJMenuItem(specialActions[i]);
              editMenu.add(item);
          }
      }
 
        // view menu
        if (awap instanceof RecordlistTable) {
            //  show/hide menu
            MJCheckBoxMenuItem mjcbmis[] = ((RecordlistTable)awap).getShowHideMenuItems();
            // View submenus are built only for a RecordlistTable provider. An empty array of items
            // leaves the matching submenu out entirely.
            if (mjcbmis.length > 0) {
                MJMenu chooseCols = new MJMenu(rb.getString("menu.view.choose"));
                chooseCols.setName("ChooseColumns");
                viewMenu.add(chooseCols);
                for (int i=0; i<mjcbmis.length; i++) {
                    chooseCols.add(mjcbmis[i]);
                }
            }
            // sort by menu
            mjcbmis = ((RecordlistTable)awap).getSortMenuItems();
            if (mjcbmis.length > 0) {
                MJMenu sortCols = new MJMenu(rb.getString("menu.view.sort"));
                sortCols.setName("SortColumns");
                viewMenu.add(sortCols);
                for (int i=0; i<mjcbmis.length; i++) {
                    sortCols.add(mjcbmis[i]);
                }
                // sort direction
                MJCheckBoxMenuItem [] dirItems = ((RecordlistTable)awap).getSortDirectionMenuItems();
                // Sort-direction items are added after a separator inside the sort submenu, and
                // only when that submenu exists.
                if (dirItems.length > 0) {
                    sortCols.addSeparator();
                    for (int i = 0; i < dirItems.length; i++) {
                        sortCols.add(dirItems[i]);
                    }
                }
            }
        }

        // No action listener can be registered yet, so this first build notifies no one. The
        // selection listener is added afterwards, so later rebuilds follow the selection.
        configureGraphicsMenu();
        fGIP.addGraphableSelectionListener(this);
    }

    /* Lets the WorkspaceBrowser unmerge this menubar from the shared frame menubar
     * when the Graphics menu contents change. */
    public void addActionListener( ActionListener listener ) {
        // AWTEventMulticaster.add returns the listener itself when the chain is empty, returns the
        // chain unchanged for a null listener, and otherwise links the two.
        fGraphingActionsListener = AWTEventMulticaster.add(this.fGraphingActionsListener, listener);
    }
    
    /* Counterpart of addActionListener */
    public void removeActionListener( ActionListener listener ) {
        // Removing a listener that is not in the chain leaves the chain as it was. Removing the
        // last one sets the field back to null.
        fGraphingActionsListener = AWTEventMulticaster.remove(this.fGraphingActionsListener, listener);
    }

    /*
     * The selection changed. Refresh the Graphics menu with possible new actions
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while a selection is still being dragged are skipped, so the menu is
        // rebuilt once the selection settles.
        if (!e.getValueIsAdjusting()) {
            configureGraphicsMenu();
        }
    }

    private void configureGraphicsMenu() {
        // Clearing first keeps actions from an earlier selection from staying in the menu.
        fGraphicsMenu.removeAll();

        // These actions are always available
        fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction());
        fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction());

        // Graphing actions come from the names, sizes and classes of the provider's graphable
        // selection. A null or empty result adds no separator.
        MJAbstractAction[] gActions = GraphingActionFactory.getGraphingActions(
                      fGIP.getGraphableNames(), fGIP.getGraphableSizes(), fGIP.getGraphableClasses(), false);

        if (gActions != null && gActions.length >0) {
            fGraphicsMenu.addSeparator();
            for (int i=0; i<gActions.length; i++) {
                fGraphicsMenu.add(gActions[i]);
            }
        }

        // Optionally add "more plots" menu item
        Action mpAction = fGIP.getMorePlotsAction();
        if (mpAction != null) {
            fGraphicsMenu.addSeparator();
            fGraphicsMenu.add(mpAction);
        }

        // Listeners hear about every rebuild. WorkspaceBrowser responds by swapping its menu bar
        // out and back in.
        if (fGraphingActionsListener != null)
            fGraphingActionsListener.actionPerformed(
                  new ActionEvent(this, ActionEvent.ACTION_PERFORMED, MENU_CONTENTS_CHANGED));  
    }
}
