/*
 * Builds the menu bar of a desktop frame: populate adds the File and Edit menus, then a Debug menu
 * or bare debug shortcuts, and then optional Project, Distributed and Desktop menus, followed by
 * the Window and Help menus. Each menu is an inner DTMenu subclass whose populate method fills it.
 * FileMenu, DebugMenu and HelpMenu call populateIfNecessary in their constructors, so they are
 * filled as soon as they are built. Menus and many items are labelled with tags from
 * MLMenuMergeTag or DTMenuMergeTag. The page-setup, print, print-selection, delete and find
 * actions are static, so every menu bar in the process adds the same objects once the first File
 * or Edit menu creates them.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.editor.EditorMRUFiles;
import com.mathworks.mde.projects.ProjectMRU;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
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
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public class MLMenuBar extends DTMenuBar {
    /**
     * Static so that all MLMenuBar instances share one action per command; each is created on the
     * first FileMenu or EditMenu populate that finds it null.
     */
    private static Action sPageSetupAction;
    private static Action sPrintAction;
    private static Action sPrintSelectionAction;
    private static Action sDeleteAction;
    private static Action sFindAction;

    /**
     * fDesktop is cast to MLDesktop here and throughout the class, so a desktop of any other type
     * fails with ClassCastException.
     */
    public MLMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        super(desktop, frame, client, group);

        if (PlatformInfo.isMacintosh())
            MacAppListenerImpl.installMacAppListener((MLDesktop)fDesktop);
    }

    /**
     * Menus appear left to right in the order they are added here, so moving an add call reorders
     * the bar.
     */
    protected void populate() {
        //Add the File & Edit menus.
        add(new FileMenu());
        add(new EditMenu());

        //Wrap the action bound to F10 so that it is disabled while the Step action owns that key.
        InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        // Only a plain F10 with no modifiers is looked up; a binding on a modified F10 is left
        // unwrapped.
        Object stepKey = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        if (stepKey != null) {
            ActionMap actionMap = getActionMap();
            Action stepAction = actionMap.get(stepKey);
            if (stepAction != null)
                actionMap.put(stepKey, new ConditionedAction(stepAction));
        }

        // An undocked frame whose client does not want the Debug menu still gets every debug
        // accelerator registered in this bar's maps, so the keyboard shortcuts keep working
        // without the menu.
        if (!fFrame.isMainFrame() && !((MLDesktop)fDesktop).includeDebugMenuWhenUndocked(fClient)) {
            ActionMap actionMap = getActionMap();
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getEnableGraphicalDebugAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepInAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepOutAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getContinueAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getClearAllBkptsAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getSetErrorBkptsAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getExitDebugAction());
        } else {
            //Add the Debug menu in the main frame, or when the client wants it while undocked.
            add(new DebugMenu());
        }

        //Add the Project menu if projects are enabled.
        if (MLDesktop.getInstance().isProjectsEnabled()) {
            add(new ProjectMenu());
        }

        // Add the Distributed menu iff we are dealing with the main frame AND
        // a DCT license is available.
        if (fFrame.isMainFrame() && ((MLDesktop) fDesktop).hasDCTLicense()) {
            // The menu is only added after the reflective populate call returns, so any failure
            // (class not present, method missing, exception inside populate) leaves the
            // Distributed menu out and raises nothing.
            JMenu distributedMenu = new MJMenu(MLDesktop.sMLRes.getString("menu.Distributed"));
            distributedMenu.setName("DesktopDistributedMenu");
            try {
                Class mainConfigurationMenuClass = Class.forName("com.mathworks.toolbox.distcomp.configui.MainConfigurationMenu");
                // Loading the class and calling its static populate(MJMenu) by reflection keeps a
                // compile-time dependency on that toolbox out of this class; invoke gets a null
                // receiver because the method is static.
                Method populateMethod = mainConfigurationMenuClass.getMethod("populate", new Class[]{MJMenu.class});
                populateMethod.invoke(null, new Object[]{distributedMenu});
                add(distributedMenu);
            } catch (Exception e) {
            }
        }

        // Add the Desktop menu if we are in the main frame or the desktop has one.
        if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
            // Both checks use the frame and desktop as they are now; a frame that is not main, in
            // a desktop with no main frame, gets no Desktop menu.
            add(fFrame.getDesktopMenu());
        }

        //Add the Window menu.
        add(fFrame.getWindowMenu());

        //Add the Help menu.
        add(new HelpMenu());
    }

    /**
     * Delegates actionPerformed unchanged to the wrapped action and only overrides isEnabled, so
     * the original F10 behaviour runs whenever the Step action is not claiming the key.
     */
    class ConditionedAction extends AbstractAction {
        Action fAction;

        ConditionedAction(Action stepAction) {
            fAction = stepAction;
        }

        public void actionPerformed(ActionEvent e) {
            fAction.actionPerformed(e);
        }

        /**
         * Example: if the Step action is enabled with accelerator F10 and no modifiers, this
         * returns false and the key goes to Step; if Step is disabled or bound to, say, Shift+F10,
         * the wrapper's own enabled flag decides.
         */
        public boolean isEnabled() {
            Action sa = DebugActions.getStepAction();
            KeyStroke accel = (KeyStroke)sa.getValue(Action.ACCELERATOR_KEY);
            if (sa.isEnabled() &&
                accel.getKeyCode() == KeyEvent.VK_F10 &&
                accel.getModifiers() == 0)
                return false;
            return super.isEnabled();
        }
    }

    /**
     * The action object is used as its own key in both maps, so a keystroke resolves straight to
     * that action; an action with no accelerator is skipped and gets no binding.
     */
    static void putAcceleratorInMap(InputMap inputMap, ActionMap actionMap, Action action) {
        KeyStroke accel = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        if (accel != null) {
            inputMap.put(accel, action);
            actionMap.put(action, action);
        }
    }

    class FileMenu extends DTMenu {
        private PrefListener fProjectMRUListener;

        FileMenu() {
            // populateIfNecessary is called before the merge tag is set, so the menu is already
            // filled when it is tagged.
            super(Desktop.sRes.getString("menu.File"), true);
            setName("DesktopFileMenu");
            populateIfNecessary();
            DTMenuMergeTag.FILE.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;

            add(new NewMenu());
            add(desktop.getOpenAction());
            if (desktop.isProjectsEnabled()) {
                add(desktop.getOpenProjectAction());
                add(desktop.getCloseProjectAction());
            }
            // Close Desktop is offered only in a main frame of a desktop that did not start with
            // one.
            if (fFrame.isMainFrame() && !desktop.startedWithMainFrame()) {
                add(desktop.getCloseDesktopAction());
            }
            addFileCloseItems(this);

            addSeparator();
            add(desktop.getImportAction());
            add(desktop.getSaveWorkspaceAction());

            addSeparator();
            add(desktop.getSetPathAction());
            // When the Mac screen menu bar is used, Preferences is left out here; Quit and About
            // are left out of their menus further down under the same check.
            if (!usingMacScreenMenus()) {
                add(desktop.getPreferencesAction());
            }

            addSeparator();
            // The three print-related actions have empty actionPerformed bodies and serve as
            // shared items carrying a merge tag; page setup and print selection start disabled,
            // while print keeps its default enabled state.
            if (sPageSetupAction == null) {
                sPageSetupAction = new AbstractPageSetupAction() {
                    public void actionPerformed(ActionEvent e) {}
                };
                sPageSetupAction.setEnabled(false);
                MLMenuMergeTag.PAGE_SETUP.setTag(sPageSetupAction);
            }
            add(sPageSetupAction);
            if (sPrintAction == null) {
                sPrintAction = new AbstractPrintAction() {
                    public void actionPerformed(ActionEvent e) {}
                };
                MLMenuMergeTag.PRINT.setTag(sPrintAction);
            }
            add(sPrintAction);
            if (sPrintSelectionAction == null) {
                sPrintSelectionAction = new AbstractPrintSelectionAction() {
                    public void actionPerformed(ActionEvent e) {}
                };
                sPrintSelectionAction.setEnabled(false);
                MLMenuMergeTag.PRINT_SELECTION.setTag(sPrintSelectionAction);
            }
            add(sPrintSelectionAction);

            addSeparator();
            // Use a serial number to name the MRU menu items
            int numMenuItemsBefore = getMenuComponentCount();
            EditorMRUFiles.addToMenu(this);
            int numMenuItemsAfter = getMenuComponentCount();
            if (numMenuItemsAfter > numMenuItemsBefore) {
                //this means that a MRU menu item was actually added
                //set a name for it based on its serial number
                for (int i = numMenuItemsBefore; i < getMenuComponentCount(); i++) {
                    Component component = getMenuComponent(i);
                    component.setName("RecentFile" +
                            (i - numMenuItemsBefore + 1) + "MenuItem");
                }
            }
            else {
                //No MRU item was added, so remove the separator added above.
                remove(numMenuItemsBefore - 1);
            }

            if (desktop.isProjectsEnabled()) {
                addSeparator();
                // The listener is created and registered only once per FileMenu even though
                // populate runs again; on any change of the "ProjectMRU" preference it clears the
                // populated flag and every item, so the next population rebuilds the whole File
                // menu.
                if (fProjectMRUListener == null) {
                    fProjectMRUListener = new PrefListener() {
                        public void prefChanged(PrefEvent event) {
                            fHasBeenPopulated = false;
                            removeAll();
                        }
                    };
                    Prefs.addListener(fProjectMRUListener, "ProjectMRU");
                }
                // Use a serial number to name the MRU menu items
                int nmbIndx = getMenuComponentCount();
                ProjectMRU.addToMenu(this);
                if (getMenuComponentCount() > nmbIndx) {
                    //this means that a MRU menu item was actually added
                    //set a name for it based on its serial number
                    for (int i = nmbIndx; i < getMenuComponentCount(); i++) {
                        Component component = getMenuComponent(i);
                        component.setName("ProjectMRU" + (i - nmbIndx + 1) + "MenuItem");
                    }
                }
                else {
                    //No MRU item was added, so remove the separator added above.
                    remove(nmbIndx - 1);
                }
            }

            if (!usingMacScreenMenus()) {
                addSeparator();
                add(desktop.getQuitAction());
            }
        }
    }

    /**
     * Not populated by its constructor, unlike FileMenu.
     */
    class NewMenu extends DTMenu {
        NewMenu() {
            super(MLDesktop.sMLRes.getString("menu.New"), true);
            setName("DesktopNewMenu");
            DTMenuMergeTag.NEW.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;

            add(desktop.getNewMFileAction());
            if (desktop.isProjectsEnabled()) {
                add(desktop.getNewProjectActionForNewMenu());
            }
            add(desktop.getNewFigureAction());
            add(desktop.getNewVariableAction());
            add(desktop.getNewModelAction());
            add(desktop.getNewGUIAction());

            // The compiler wizard action is created by reflection through its no-argument
            // constructor; any failure to load or instantiate it simply omits the item.
            if (desktop.hasCompilerLicense()) {
                try {
                    Class wizardActionClass = Class.forName("com.mathworks.toolbox.compiler.NewAction");
                    Action wizardAction = (Action)wizardActionClass.newInstance();
                    add(wizardAction);
                }
                catch (Exception e) {
                }
            }
        }
    }

    class EditMenu extends DTMenu {
        EditMenu() {
            super(Desktop.sRes.getString("menu.Edit"), true);
            setName("DesktopEditMenu");
            DTMenuMergeTag.EDIT.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;

            add(sUndoAction);
            add(sRedoAction);

            addSeparator();
            add(sCutAction);
            add(sCopyAction);
            add(sPasteAction);
            add(desktop.getPasteSpecialAction());

            addSeparator();
            add(sSelectAllAction);
            // Delete and Find are static placeholder actions built with a resource label, a merge
            // tag and a name, shared by every Edit menu.
            if (sDeleteAction == null) {
                sDeleteAction = new PlaceHolderAction(MLDesktop.sMLRes.getString("menuitem.Delete"), MLMenuMergeTag.DELETE, "Delete");
            }
            add(sDeleteAction);

            addSeparator();
            if (sFindAction == null) {
                sFindAction = new PlaceHolderAction(MLDesktop.sMLRes.getString("menuitem.Find"), MLMenuMergeTag.FIND, "Find");
            }
            add(sFindAction);
            add(desktop.getFindFilesAction());

            addSeparator();
            add(desktop.getClearCommandAction());
            add(desktop.getClearHistoryAction());
            add(desktop.getClearWorkspaceAction());
        }
    }

    /**
     * Static, so it needs no enclosing menu bar; its items come only from the shared DebugActions.
     */
    static class DebugMenu extends DTMenu {
        DebugMenu() {
            super(MLDesktop.sMLRes.getString("menu.Debug"), true);
            setName("DesktopDebugMenu");
            populateIfNecessary();
            MLMenuMergeTag.DEBUG.setTag(this);
        }

        protected void populate() {
            MJCheckBoxMenuItem cbmi = new MJCheckBoxMenuItem(DebugActions.getEnableGraphicalDebugAction());
            // The checkbox item, rather than the action, is tagged, because add returns the
            // component placed in the menu.
            MLMenuMergeTag.ENABLE_GRAPHICAL_DEBUG.setTag(add(cbmi));

            addSeparator();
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

    class ProjectMenu extends DTMenu {
        ProjectMenu() {
            super(MLDesktop.sMLRes.getString("menu.Project"), true);
            setName("DesktopProjectMenu");
            MLMenuMergeTag.PROJECTS.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;
            add(new AddMenu());
            addSeparator();
            add(desktop.getProjectSettingsAction());
            add(desktop.getRunProjectMainAction());
            add(desktop.getFindFilesProjectAction());
            addSeparator();
            add(desktop.getNewProjectActionForProjectMenu());
            add(desktop.getOpenProjectAction());
            add(new ReopenMenu());
            add(desktop.getCloseProjectAction());
            add(desktop.getSaveProjectAction());
            add(desktop.getProjectSaveAsAction());
        }
    }

    class AddMenu extends DTMenu {
        AddMenu() {
            super(MLDesktop.sMLRes.getString("menu.Add"), true);
            setName("DesktopAddMenu");
            MLMenuMergeTag.PROJECTS_ADD.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;
            add(desktop.getProjectNewMFileAction());
            add(desktop.getProjectNewModelAction());
            add(desktop.getProjectAddFolderAction());
        }
    }

    /**
     * Creates one item per entry that ProjectMRU returns at populate time; an empty array leaves
     * the submenu empty.
     */
    class ReopenMenu extends DTMenu {
        ReopenMenu() {
            super(MLDesktop.sMLRes.getString("menu.Reopen"), true);
            setName("ProjectReopenMenu");
        }

        protected void populate() {
            ProjectMRU.MRUItem[] mruActions = ProjectMRU.getMRUProjectActions();
            for (ProjectMRU.MRUItem action : mruActions)
                this.add(action);
        }
    }

    /**
     * Student and professional versions differ: student adds login after the web site plus FAQ,
     * student-center and store links, while professional adds the Account submenu instead.
     */
    class WebMenu extends DTMenu {
        WebMenu() {
            super(MLDesktop.sMLRes.getString("menu.Web"), true);
            setName("DesktopWebMenu");
            DTMenuMergeTag.WEB.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;

            add(desktop.getVisitWebSiteAction());
            if (Matlab.isStudentVersion()) {
                add(desktop.getVisitLoginAction());
            }
            add(desktop.getVisitNewProductsAction());
            add(desktop.getVisitTechSupportAction());
            add(desktop.getVisitTrainingAction());

            // The Account menu only shows up in the professional version
            if (Matlab.isStudentVersion()) {
                add(desktop.getVisitStudentFAQAction());
                add(desktop.getVisitStudentCenterAction());
                add(desktop.getVisitStoreAction());
            } else {
                add(new AccountMenu());
            }

            addSeparator();

            add(desktop.getVisitMatlabCentralAction());
            add(desktop.getVisitFileExchangeAction());
            add(desktop.getVisitNewsGroupsAction());
            add(desktop.getVisitNewslettersAction());
        }
    }

    class AccountMenu extends DTMenu {
    
        AccountMenu() {
            super(MLDesktop.sMLRes.getString("menu.Account"),true);
            setName("DesktopAccountMenu");
            MLMenuMergeTag.ACCOUNT.setTag(this);
        }
    
        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;
            add(desktop.getVisitLoginAction());
            add(desktop.getVisitPasscodesAction());
    
            add(desktop.getVisitTrialsAction());
        }
    }

    /**
     * Filled in its constructor; the Desktop help entry appears only in a main frame.
     */
    class HelpMenu extends DTMenu {
        HelpMenu() {
            super(MLDesktop.sMLRes.getString("menu.Help"), true);
            setName("DesktopHelpMenu");
            populateIfNecessary();
            MLMenuMergeTag.HELP.setTag(this);
        }

        protected void populate() {
            MLDesktop desktop = (MLDesktop)fDesktop;

            add(desktop.getProductHelpAction());
            if (fFrame.isMainFrame()) {
                addSeparator();
                add(desktop.getDesktopHelpAction());
            }

            // A client may have no component help, so null is checked before adding.
            Action componentHelp = desktop.getComponentHelpAction(fClient);
            if (componentHelp != null) add(componentHelp);

            addSeparator();
            add(new WebMenu());
            if (!Matlab.isStudentVersion()) {
                add(desktop.getCheckForUpdatesAction());
            }

            addSeparator();
            add(desktop.getDemosAction());

            addSeparator();
            if (Matlab.isStudentVersion()) {
                add(desktop.getStudentActivationAction());
            }
            add(desktop.getTermsOfUseAction());
            add(desktop.getPatentsAction());

            //Stops About Matlab being placed on the Help Menu when Mac screen menus are used
            if (!usingMacScreenMenus()) {
                addSeparator();
                add(desktop.getAboutAction());
            }
        }
    }

    //Use this for screen-menu checks where we need to be sure of the look-and-feel
    private static boolean usingMacScreenMenus() {
        // The property is compared ignoring case, so "TRUE" also counts; on non-Mac platforms this
        // is always false.
        return PlatformInfo.isMacintosh() &&
         "true".equalsIgnoreCase(System.getProperty("apple.laf.useScreenMenuBar"));
    }
}
