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
 * Menu bar that has the menus for the workspace browser
 * The table is needed to return the proper actions and
 * its menu items
 */
public class WorkspaceBrowserMenuBar extends MJMenuBar implements ListSelectionListener {


    private MJMenu fGraphicsMenu;
    private ActionListener fGraphingActionsListener = null;

    private IGraphableInfoProvider fGIP;

    /**
     * Indicates that the menu contents have changed, included graphable var actions.
     */
    public static final String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED";

    /**
     * Constructs a workspace browser menubar
     *
     * @param aActionFactory used to get the necessary actions
     */
    public WorkspaceBrowserMenuBar( IWorkspaceActionProvider aActionFactory, IGraphableInfoProvider gip ) {
        super();

        // gip must be non-null. It is used below and again on every rebuild.
        fGIP = gip;

        ResourceBundle bundle = WorkspaceResources.getBundle();

        // construct the various menus
        final MJMenu fileMenu = new MJMenu();
        final MJMenu editMenu = new MJMenu();
        final MJMenu viewMenu = new MJMenu(bundle.getString("menu.view"));
        viewMenu.setName("View");
        fGraphicsMenu = new MJMenu(bundle.getString("menu.graphics"));
        fGraphicsMenu.setName("Graphics");

        // add the menus to the menu bar
        add(fileMenu);
        add(editMenu);
        add(viewMenu);
        add(fGraphicsMenu);

        // The File and Edit menus get no text here; they carry merge tags instead.
        DTMenuMergeTag.FILE.setTag(fileMenu);
        DTMenuMergeTag.EDIT.setTag(editMenu);

        // locate the well known actions
        MJAbstractAction newAction = aActionFactory.getAction(10);
        // Each well-known action is optional. A null action adds no item, and the items that
        // remain keep this lookup order.
        if( newAction != null ) {
            MJMenuItem newMenuItem = new MJMenuItem(newAction);
            DTMenuMergeTag.NEW.setTag(newMenuItem);
            fileMenu.add(newMenuItem);
        }

        // locate the saveas action
        MJAbstractAction saveAction = aActionFactory.getAction(120);
        if( saveAction != null ) {
            MJMenuItem saveMenuItem = new MJMenuItem(saveAction);
            DTMenuMergeTag.SAVE.setTag(saveMenuItem);
            fileMenu.add(saveMenuItem);
        }

        // locate the pagesetup action
        MJAbstractAction pageSetupAction = aActionFactory.getAction(130);
        if( pageSetupAction != null ) {
            MJMenuItem pageMenuItem = new MJMenuItem(pageSetupAction);
            MLMenuMergeTag.PAGE_SETUP.setTag(pageMenuItem);
            fileMenu.add(pageMenuItem);
        }

        // locate the print action
        MJAbstractAction printAction = aActionFactory.getAction(140);
        if( printAction != null ) {
            MJMenuItem printMenuItem = new MJMenuItem(printAction);
            DTMenuMergeTag.PRINT.setTag(printMenuItem);
            fileMenu.add(printMenuItem);
        }

        // locate the copy action
        MJAbstractAction copyAction = aActionFactory.getAction(0);
        if( copyAction != null ) {
            MJMenuItem copyMenuItem = new MJMenuItem(copyAction);
            DTMenuMergeTag.COPY.setTag(copyMenuItem);
            editMenu.add(copyMenuItem);
        }

        // locate the paste action
        MJAbstractAction pasteAction = aActionFactory.getAction(200);
        if( pasteAction != null ) {
            MJMenuItem pasteMenuItem = new MJMenuItem(pasteAction);
            DTMenuMergeTag.PASTE.setTag(pasteMenuItem);
            editMenu.add(pasteMenuItem);
        }

        // an untagged edit action
        MJAbstractAction undoAction = aActionFactory.getAction(30);
        // Undo gets no merge tag, unlike the other edit items.
        if( undoAction != null ) {
            MJMenuItem undoMenuItem = new MJMenuItem(undoAction);
            editMenu.add(undoMenuItem);
        }

        // locate the select all action
        MJAbstractAction selectAllAction = aActionFactory.getAction(50);
        if (selectAllAction != null) {
            MJMenuItem selectAllMenuItem = new MJMenuItem(selectAllAction);
            DTMenuMergeTag.SELECT_ALL.setTag(selectAllMenuItem);
            editMenu.add(selectAllMenuItem);
        }

        // locate the delete
        MJAbstractAction delAction = aActionFactory.getAction(20);
        if( delAction != null ) {
            MJMenuItem delMenuItem = new MJMenuItem(delAction);
            MLMenuMergeTag.DELETE.setTag(delMenuItem);
            editMenu.add(delMenuItem);
        }

        // Add the additional editor specific actions. Create a separator if there are any additional actions
        // to add
        MJAbstractAction[] additionalActions = aActionFactory.getEditingActions();
        // The separator goes in only when extra actions exist, so the menu never ends in a bare
        // separator. getEditingActions must not return null.
        if (additionalActions.length > 0) {
            editMenu.addSeparator();
        }

        for(int i = 0; i<additionalActions.length; i++){
            editMenu.add(new MJMenuItem(additionalActions[i]));
        }

        // only add the view menu specific items if the table is a
        // recordlist table
        if (aActionFactory instanceof RecordlistTable) {
            RecordlistTable recList = (RecordlistTable)aActionFactory;
            // The item arrays must not be null. An empty array adds no submenu.
            MJCheckBoxMenuItem[] items = recList.getShowHideMenuItems();

            // only add the choose menu if it has items
            if (items.length>0) {
                MJMenu chooser = new MJMenu(bundle.getString("menu.view.choose"));
                chooser.setName("ChooseColumns");
                viewMenu.add(chooser);

                for( int i = 0; i < items.length; i++){
                    chooser.add(items[i]);
                }
            }

            // now add the sort items
            MJCheckBoxMenuItem[] sortItems = recList.getSortMenuItems();
            if (sortItems.length>0) {
                MJMenu  sorter = new MJMenu(bundle.getString("menu.view.sort"));
                sorter.setName("SortColumns");
                viewMenu.add(sorter);

                for( int i = 0; i < sortItems.length; i++){
                    sorter.add(sortItems[i]);
                }

                // add the sort direction items
                MJCheckBoxMenuItem[] directionItems = recList.getSortDirectionMenuItems();
                // Direction items appear only inside the sort submenu, so with no sort items they
                // are never shown.
                if (directionItems.length>0) {
                    sorter.addSeparator();
                    for( int i = 0; i < directionItems.length;i++) {
                        sorter.add(directionItems[i]);
                    }
                }
            }
        }

        configureGraphicsMenu();
        // Register only after the first build. From then on, each graphable selection change
        // rebuilds the Graphics menu through valueChanged.
        fGIP.addGraphableSelectionListener( this );
    }

    public void addActionListener( ActionListener l ) {

        // AWTEventMulticaster treats a null chain as empty, so the first add just stores l.
        fGraphingActionsListener =
            AWTEventMulticaster.add(fGraphingActionsListener, l);
    }

    public void removeActionListener(ActionListener l) {

        // Removing the last listener leaves the field null, which the check in
        // configureGraphicsMenu relies on to skip firing.
        fGraphingActionsListener =
            AWTEventMulticaster.remove(fGraphingActionsListener, l);
    }

    /*
     * Rebuilds the graphics menu when the graphable selection changes.
     */
    public void valueChanged( ListSelectionEvent aEvent ) {
        configureGraphicsMenu();
    }

    private void configureGraphicsMenu() {
        // Start from an empty menu on every rebuild. Without removeAll, each selection change
        // would append another copy of the items.
        fGraphicsMenu.dispose();
        fGraphicsMenu.removeAll();

        // New Figure and Plot Tool actions always appear even when nothing selected.
        fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction( ));
        fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction( ));

        MJAbstractAction[] plotActions = GraphingActionFactory.getGraphingActions(
                fGIP.getGraphableNames(),
                fGIP.getGraphableSizes(),
                fGIP.getGraphableClasses(),
                false );

        // A null or empty result adds neither a separator nor any plot items.
        if( plotActions != null && plotActions.length > 0 ) {
            fGraphicsMenu.addSeparator();
            for (int i = 0; i < plotActions.length; i++){
                fGraphicsMenu.add(plotActions[i]);
            }
        }

        Action morePlotsAction = fGIP.getMorePlotsAction();
        // The separator is added only when this action exists, keeping it apart from the plot
        // actions above.
        if (morePlotsAction != null) {
            fGraphicsMenu.addSeparator();
            fGraphicsMenu.add(morePlotsAction);
        }

        if (fGraphingActionsListener != null) {
            // Listeners get told after each rebuild so they can pick up the new items. The first
            // build runs in the constructor, before any listener can be added, so it never fires
            // this event.
            fGraphingActionsListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, MENU_CONTENTS_CHANGED ) );
        }
    }

}
