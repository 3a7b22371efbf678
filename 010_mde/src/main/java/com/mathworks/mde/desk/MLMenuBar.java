/*
 * Builds the menu bar for one desktop frame from the File, Edit, Debug, Desktop, Window and Help
 * menus, in that order, though Debug and Desktop appear only under frame conditions. Each menu is
 * a nested class whose populate method pulls actions from the desktop, cast to MLDesktop, or from
 * static actions shared across menu bars. Placeholder actions for Page Setup, Print, Print
 * Selection, Delete and Find are kept in static fields and built once, so every menu bar reuses
 * the same objects. Merge tags are set on menus, actions and items so that other components can
 * find and change those entries.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.editor.EditorMRUFiles;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Implements the standard menu bar.
 *
 */
public class MLMenuBar extends DTMenuBar {
    
    /**
     * Placeholder actions shared by every MLMenuBar; each is built lazily by the first File or
     * Edit menu that populates, and later menus add the same instance.
     */
    private static Action sPageSetupAction;
    private static Action sPrintAction;
    private static Action sPrintSelectionAction;
    private static Action sDeleteAction;
    private static Action sFindAction;

    public MLMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        super(desktop, frame, client, group);
        
        // The cast requires the desktop to be an MLDesktop. The listener is installed again for
        // each menu bar built on a Macintosh.
        if (PlatformInfo.isMacintosh()) {
            // Install a Macintosh-specific AppListener.
            MacAppListenerImpl.installMacAppListener((MLDesktop) fDesktop);
        }
    }
    
    protected void populate() {
        add(new FileMenu(this));            // File menu.
        add(new EditMenu(this));            // Edit menu.
        // This map fires while any component in the window has focus. The F10 lookup runs after
        // File and Edit are added, so it sees whatever plain F10 binding exists at that point.
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        Object key = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        if (key != null) {
            ActionMap actionMap = getActionMap();
            Action actualF10Action = actionMap.get(key);
            if (actualF10Action != null) {
                // The existing F10 action is replaced under its own key by a wrapper. F10 still
                // runs the original action, except while the wrapper reports itself disabled;
                // Swing then skips this binding and leaves the keystroke to other bindings, such
                // as the step action.
                actionMap.put(key, new ConditionedAction(this, actualF10Action));
            }
        }

        // A frame that is not main still gets the Debug menu when the desktop says its client
        // should keep it while undocked.
        if ((fFrame.isMainFrame()) || ((MLDesktop) fDesktop).includeDebugMenuWhenUndocked(fClient)) {
            add(new DebugMenu());
        } else {
            // The debug menu isn't supposed to be in the menu bar,
            // but we do want the accelerators to work.
            ActionMap actionMap = getActionMap();
            // Without the menu, these accelerators would do nothing in this frame. Registering
            // them in the focused-window maps keeps the debugger keys working. Actions that have
            // no accelerator are skipped.
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getEnableGraphicalDebugAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepInAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepOutAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getContinueAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getClearAllBkptsAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getSetErrorBkptsAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getExitDebugAction());
        }

        // The Desktop menu appears only when this frame is the main frame or some main frame
        // exists. The Window and Help menus are always added.
        if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
            add(fFrame.getDesktopMenu());   // Desktop menu.
        }
        add(fFrame.getWindowMenu());        // Window menu.
        add(new HelpMenu(this));            // Help menu.
    }

    /**
     * The action object itself serves as the action-map key. For an action whose accelerator is
     * F5, the input map gets F5 → action and the action map gets action → action. A second action
     * with the same keystroke replaces the first in the input map.
     */
    static void putAcceleratorInMap(InputMap inputMap, ActionMap actionMap, Action action) {
        KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (key != null) {
            inputMap.put(key, action);
            actionMap.put(action, action);
        }
    }

    /**
     * Wrapper around the action bound to plain F10 that reports itself
     * disabled while the step action is enabled and also bound to plain F10.
     */
    static class ConditionedAction extends AbstractAction {
        /**
         * The action that was bound to plain F10 before wrapping. Every event is forwarded to it
         * unchanged.
         */
        Action fAction;
        private final MLMenuBar menuBar;
        ConditionedAction(MLMenuBar paramMenuBar, Action action) {
            menuBar = paramMenuBar;
            fAction = action;
        }
        public void actionPerformed(ActionEvent e) {
            fAction.actionPerformed(e);
        }

        /**
         * The check reads the step action on every call, so it follows later changes to that
         * action's state or accelerator. If the step action is enabled and bound to F10 with no
         * modifiers, this returns false. If it is bound to Shift+F10, the modifiers are nonzero
         * and the wrapper's own enabled flag is used. That flag is separate from the wrapped
         * action's state.
         */
        public boolean isEnabled() {
            Action debugAction = DebugActions.getStepAction();
            KeyStroke groupKey = (KeyStroke) debugAction.getValue(Action.ACCELERATOR_KEY);
            if (debugAction.isEnabled() && groupKey.getKeyCode() == KeyEvent.VK_F10 && groupKey.getModifiers() == 0) {
                return false;
            } else {
                return super.isEnabled();
            }
        }

    }

    /**
     * File menu.
     */
    static class FileMenu extends DTMenu {
        private final MLMenuBar menuBar;

        FileMenu(MLMenuBar paramMenuBar) {
            super(Desktop.sRes.getString("menu.File"), true);
            menuBar = paramMenuBar;
            // Populated at construction, as are the Debug and Help menus. The New, Edit and Web
            // menus do not call this in their constructors.
            populateIfNecessary();

            // The File merge tag is attached to the menu itself, so merged items can be placed
            // relative to it.
            DTMenuMergeTag.FILE.setTag(this);
        }
        
        protected void populate() {
            MLDesktop desktop = (MLDesktop) menuBar.fDesktop;
            
            add(new NewMenu(menuBar)); // New sub-menu.
            add(desktop.getOpenAction()); // Open.
            // Close items come from the shared menu bar logic and sit between Open and the first
            // separator.
            menuBar.addFileCloseItems(this);
            addSeparator();
            add(desktop.getImportAction()); // Import.
            add(desktop.getSaveWorkspaceAction()); // Save Workspace.
            addSeparator();
            add(desktop.getSetPathAction()); // Set Path
            add(desktop.getPreferencesAction()); // Preferences...
            addSeparator();
            // Page Setup, Print and Print Selection are created disabled, and their handlers do
            // nothing. They hold places tagged for merging.
            if (sPageSetupAction == null) {
                // Only the first File menu builds this placeholder and tags it. The anonymous
                // handler ignores the event, and the action stays disabled unless other code
                // enables it.
                sPageSetupAction = new AbstractPageSetupAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Intentionally empty.
                    }
                };
                sPageSetupAction.setEnabled(false);
                MLMenuMergeTag.PAGE_SETUP.setTag(sPageSetupAction);
            }
            add(sPageSetupAction); // Page Setup.
            if (sPrintAction == null) {
                sPrintAction = new AbstractPrintAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Intentionally empty.
                    }
                };
                sPrintAction.setEnabled(false);
                MLMenuMergeTag.PRINT.setTag(sPrintAction);
            }
            add(sPrintAction); // Print.
            if (sPrintSelectionAction == null) {
                sPrintSelectionAction = new AbstractPrintSelectionAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Intentionally empty.
                    }
                };
                sPrintSelectionAction.setEnabled(false);
                MLMenuMergeTag.PRINT_SELECTION.setTag(sPrintSelectionAction);
            }
            add(sPrintSelectionAction); // Print Selection.
            addSeparator();
            
            // Add recently used filenames if present.
            int menuComponentCount = getMenuComponentCount();
            // The item count is taken before the recent files are added, so the new items can be
            // found by index. If nothing is added, the count is unchanged and neither names nor a
            // separator are added.
            EditorMRUFiles.addToMenu(this);
            if (getMenuComponentCount() > menuComponentCount) {
                for (int i = menuComponentCount; i < getMenuComponentCount(); i ++) {
                    // Names count from 1. For example, with 14 items before and 17 after, indices
                    // 14, 15 and 16 are named RecentFile1MenuItem, RecentFile2MenuItem and
                    // RecentFile3MenuItem.
                    getMenuComponent(i).setName("RecentFile" + (i - menuComponentCount + 1) + "MenuItem");
                }                
                addSeparator();
            }
            
            // Quit is always the last item, after the optional recent-file block.
            add(desktop.getQuitAction()); // Quit.
        }
    }

    /**
     * File|New menu.
     */
    static class NewMenu extends DTMenu {
        private final MLMenuBar menuBar;

        NewMenu(MLMenuBar paramMenuBar) {
            super(MLDesktop.sMLRes.getString("menu.New"), true);
            menuBar = paramMenuBar;

            // The New tag is set on the submenu. Its items are not added in the constructor.
            DTMenuMergeTag.NEW.setTag(this);
        }
        
        protected void populate() {
            MLDesktop desktop = (MLDesktop) menuBar.fDesktop;
            
            add(desktop.getNewMFileAction());
            add(desktop.getNewFigureAction());
            add(desktop.getNewVariableAction());
            add(desktop.getNewModelAction());
            add(desktop.getNewGUIAction());
        }
    }
    
    /**
     * Edit menu.
     */
    static class EditMenu extends DTMenu {
        private final MLMenuBar menuBar;

        EditMenu(MLMenuBar paramMenuBar) {
            super(Desktop.sRes.getString("menu.Edit"), true);
            menuBar = paramMenuBar;

            DTMenuMergeTag.EDIT.setTag(this);
        }
        
        protected void populate() {
            final MLDesktop desktop = (MLDesktop) menuBar.fDesktop;
            
            // Undo, Redo, Cut, Copy, Paste and Select All are static actions inherited from
            // DTMenuBar. The toolbar uses the same instances.
            add(sUndoAction); // Undo.
            add(sRedoAction); // Redo.
            addSeparator();
            add(sCutAction); // Cut.
            add(sCopyAction); // Copy.
            add(sPasteAction); // Paste.
            add(desktop.getPasteSpecialAction()); // Paste Special.
            addSeparator();
            add(sSelectAllAction); // Select All.
            if (sDeleteAction == null) {
                // The Delete and Find placeholders are built once, each with a display string, a
                // merge tag and a name, and are then shared by every Edit menu.
                sDeleteAction = new PlaceHolderAction(MLDesktop.sMLRes.getString("menuitem.Delete"), MLMenuMergeTag.DELETE, "Delete"); //Delete.
            }
            add(sDeleteAction);
            addSeparator(); 
            if (sFindAction == null) {
                sFindAction = new PlaceHolderAction(MLDesktop.sMLRes.getString("menuitem.Find"), MLMenuMergeTag.FIND, "Find"); // Find.
            }
            add(sFindAction);
            add(desktop.getFindFilesAction()); // Find Files.
            addSeparator();
            add(desktop.getClearCommandAction());
            add(desktop.getClearHistoryAction());
            add(desktop.getClearWorkspaceAction());
        }
    }
    
    /**
     * Sub menu of debugger commands.
     */
    static class DebugMenu extends DTMenu {
        DebugMenu() {
            super(MLDesktop.sMLRes.getString("menu.Debug"), true);
            populateIfNecessary();
            MLMenuMergeTag.DEBUG.setTag(this);
        }
        
        protected void populate() {
            // Graphical debugging is shown as a check box item bound to the shared debug action.
            // The merge tag goes on the menu item returned by add, not on the action.
            MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(DebugActions.getEnableGraphicalDebugAction());
            MLMenuMergeTag.ENABLE_GRAPHICAL_DEBUG.setTag(add(item));
            addSeparator();
            // Each debug tag marks the menu item that add returns for the shared action. The same
            // actions are reused when the menu is left out and only their accelerators are
            // registered.
            MLMenuMergeTag.STEP.setTag(add(DebugActions.getStepAction()));
            MLMenuMergeTag.STEP_IN.setTag(add(DebugActions.getStepInAction()));
            MLMenuMergeTag.STEP_OUT.setTag(add(DebugActions.getStepOutAction()));
            MLMenuMergeTag.CONTINUE.setTag(add(DebugActions.getContinueAction()));

            addSeparator();
            MLMenuMergeTag.CLEAR_BREAKPOINTS.setTag(add(DebugActions.getClearAllBkptsAction()));
            MLMenuMergeTag.SET_ERROR_BREAKPOINTS.setTag(add(DebugActions.getSetErrorBkptsAction()));

            addSeparator();
            MLMenuMergeTag.EXIT_DEBUG.setTag(add(DebugActions.getExitDebugAction()));
        }
    }

    /**
     * Web menu.
     */
    static class WebMenu extends DTMenu {
        private final MLMenuBar menuBar;

        WebMenu(MLMenuBar paramMenuBar) {
            super(MLDesktop.sMLRes.getString("menu.Web"), true);
            menuBar = paramMenuBar;

            DTMenuMergeTag.WEB.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop) menuBar.fDesktop;
            
            add(desktop.getVisitWebSiteAction()); // Visit MathWorks Web Site....
            add(desktop.getVisitNewProductsAction()); // New Products....
            
            // Student and commercial installs get different middle entries. Support and community
            // items follow in both cases.
            if (Matlab.isStudentVersion()) {
                // Add the student version web items.
                add(desktop.getVisitRegistrationAction()); // Register Qualified Student.
                add(desktop.getVisitStoreAction()); // Visit the MathWorks Web Store.
            } else {
                // Add the commercial user version web items.
                add(desktop.getVisitMembershipAction()); // Join Mathworks..
            }

            add(desktop.getVisitTechSupportAction()); // Technical Support....
            addSeparator();
            add(desktop.getVisitMatlabCentralAction()); // MATLAB Central....
            add(desktop.getVisitFileExchangeAction()); // File Exchange....
            add(desktop.getVisitNewsGroupsAction()); // Newsgroups....
            add(desktop.getVisitNewslettersAction()); // Newsletter Signup.
        }
    }
    
    /**
     * Help menu.
     */
    static class HelpMenu extends DTMenu {
        private final MLMenuBar menuBar;

        HelpMenu(MLMenuBar paramMenuBar) {
            super(MLDesktop.sMLRes.getString("menu.Help"), true);
            menuBar = paramMenuBar;
            populateIfNecessary();

            MLMenuMergeTag.HELP.setTag(this);
        }
        
        protected void populate() {
            MLDesktop desktop = (MLDesktop) menuBar.fDesktop;
            
            // Full Help and Desktop Help are added only in the main frame. MATLAB Help is added in
            // every frame.
            if (menuBar.fFrame.isMainFrame()) { // Only main frame.
                add(desktop.getFullHelpAction()); // Help.
            }
            add(desktop.getMatlabHelpAction()); // MATLAB Help.
            if (menuBar.fFrame.isMainFrame()) { // Only main frame.
                addSeparator();
                add(desktop.getDesktopHelpAction()); // Desktop Help.
            }
            // The desktop may return no help action for this client. In that case no item is
            // added.
            Action componentHelpAction = desktop.getComponentHelpAction(menuBar.fClient);
            if (componentHelpAction != null) {
                add(componentHelpAction);
            }
            addSeparator();
            add(new WebMenu(menuBar)); // Web menu.
            // Check for Updates and its separator are added together, so student installs do not
            // get a double separator before Demos.
            if (!Matlab.isStudentVersion()) {
                add(desktop.getCheckForUpdatesAction()); // Check for Updates.
                addSeparator();
            }
            add(desktop.getDemosAction()); // Demos.
            addSeparator();
            add(desktop.getAboutAction()); // About.
        }
    }
}
