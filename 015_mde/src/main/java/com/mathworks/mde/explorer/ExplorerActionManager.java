package com.mathworks.mde.explorer;

import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.MenuUtils;
import com.mathworks.mlwidgets.explorer.actions.ActionInput;
import com.mathworks.mlwidgets.explorer.actions.ContextMenuSections;
import com.mathworks.mlwidgets.explorer.actions.DocumentActions;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.model.Document;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.DynamicMenuContext;
import com.mathworks.widgets.DynamicMenuContributor;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

/**
 * Sets up actions on the current folder.
 *
 */
final class ExplorerActionManager {

    /**
     * State shared by all static methods; init must run before getContributor, which uses these
     * fields.
     */
    private static DocumentTable sTable = null;
    private static FileDiffToolMenu sFileDiffToolMenu = null;
    private static SccProvider sProvider;
   private static SelectedFilesDiffToolAction sSelectedFilesDiffAction = null;

    //Prevent construction
    private ExplorerActionManager() { }

    /**
     * Initialize currrent folder menus, actions and event listeners.
     * @param context DocumentContext installed on current folder
     * @param table DocumentTable installed on current folder
     */
    static void init(final DocumentContext context, final DocumentTable table){
        sTable = table;

        // Any failure during setup is logged, not thrown.
        try {
            //Initialize the diff tool
            final DocumentDiffToolInfo diffToolInfo = new DocumentDiffToolInfo();
            // Both diff actions share one info object that reads the live table selection.
            sFileDiffToolMenu = new FileDiffToolMenu(diffToolInfo);
            sProvider = new SccProvider();
            sSelectedFilesDiffAction = new SelectedFilesDiffToolAction(diffToolInfo);
            // Refreshes once so action states match the initial folder and selection before any
            // event arrives.
            refreshActions();
            // Navigation and search both change the listed documents, so each of these events
            // refreshes the actions.
            context.addNavigationListener(new DocumentNavigationListener() {
                @Override
                public void navigationChange(DocumentLocation loc, DocumentLocation oldLoc){
                    refreshActions();
                }
                @Override
                public void searchStarted(SearchCriteria searchCriteria) {
                    refreshActions();
                }
                @Override
                public void searchEnded() {
                    refreshActions();
                }
            });

            //Listen for changes in the selection
            final GroupingTableSelectionListener listener = new GroupingTableSelectionListener<Document>() {
                public void valueChanged(List<Document> item) {
                    refreshActions();
                }
            };
            // Selection changes also enable or disable actions.
            sTable.addSelectionListener(listener);
        } catch (Throwable e) {
            DocumentActions.forceLogging(e);
        }
    }

    /**
     * Used to update the document actions after buttons have been clicked or selection has changed.
     * Will run on EDT if needed.
     */
    private static void refreshActions(){
        //Run on the EDT
        MJUtilities.runOnEventDispatchThread(new Runnable(){
                // Runs on the EDT because Swing action state is changed here.
                public void run(){
             getContributor().contribute(null);     // updates the action status without filling a menu
                }
            });
    }

    /**
     * Used to get Document actions.
     * @return contributor for Document actions
     */
    public static DynamicMenuContributor<Document> getContributor() {
        // Update actions, for menu and toolbar
        sSelectedFilesDiffAction.updateActionStatus();
        sFileDiffToolMenu.updateActionStatus();

        // Each call builds a new contributor that reads the selection when contribute runs; with a
        // null context every add below is skipped.
        return new DynamicMenuContributor<Document>() {
            @Override
            public void contribute(final DynamicMenuContext<Document> context) {

                // Tracks sections already added so each submenu section appears once, even when
                // several actions share it.
                final Set<ContextMenuSections> sectionsAdded = EnumSet.noneOf(ContextMenuSections.class);
                final ActionInput input = new ActionInput(sTable);

                for (final DocumentActions documentActions : DocumentActions.values()) {
                    final ContextMenuSections sections = documentActions.getContextMenuSection();
					
                    // add all DynamicMenuSection used by the DocumentActions
                    if (sections != null && context != null && sections.getSection().isSubMenuAllowed() && !sectionsAdded.contains(sections)) {
                        sectionsAdded.add(sections);
                        context.addSection(sections.getSection());
                    }

                   //Add the action to the appropriate section
                    final Action action = documentActions.getInstance(sTable);
                    // Actions with no section, or hidden for this selection, stay out of the menu.
                    if (context != null && sections != null &&  documentActions.isContextMenuVisible(input)) {
                        context.addAction(sections.getSection(), action);
                        // in the new file section, we need to also populate the document types
                        if (documentActions == DocumentActions.NEW_FOLDER) {
                            // Unchecked cast: every entry must be an Action, or this loop throws
                            // ClassCastException.
                            for (final Action a : (List<Action>) (List) MenuUtils.getNewFileOptions(sTable)) {
                                context.addAction(ContextMenuSections.NEW_FILE.getSection(), a);
                            }
                        }
                    }
                }

                // Add our Diff Tool actions into the appropriate sections
               
                // add the selected files diff action into to the DIFF_SCM menu group
                //Allow the common diff actions to be added last.
                if (context != null && !input.getSelection().isEmpty()) {
                    // Diff and source-control entries follow the per-document actions and appear
                    // only when something is selected.
                    context.addAction(ContextMenuSections.DIFF_SCM.getSection(), sSelectedFilesDiffAction.getAction());
                } 
                // add the diff menu to the DIFF_SCM menu group.
                if (context != null && !input.getSelection().isEmpty()) {
                    context.addComponent(ContextMenuSections.DIFF_SCM.getSection(), sFileDiffToolMenu.getMenu());
                }

                // add the SCC menu to the context menu
                // keep a reference to the SCC provider so that when the menu is
                // used, the actions can be dispatched to this component.
                if (context != null && !input.getSelection().isEmpty()) {
                    context.addComponent(ContextMenuSections.DIFF_SCM.getSection(), MWSccManager.getSccMenu(sProvider));
                    // The provider's selection is updated only when a menu is built with a
                    // non-empty selection, so it holds the files from the last such menu.
                    sProvider.selectionChanged(DocumentUtils.documentsToFiles(input.getSelection()));
                }
            }
        };

    }

}
