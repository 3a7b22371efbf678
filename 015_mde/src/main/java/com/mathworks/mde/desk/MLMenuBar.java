/*
 * Builds the menu bar for one desktop frame. populate() always adds File, Window and Help menus.
 * It adds Edit, Debug, Distributed and Desktop menus only under frame, client or license
 * conditions, and when Debug is left out it installs only the debug key bindings. Most menus are
 * inner DTMenu subclasses whose populate() fills them from MLDesktop actions; File, New, Debug and
 * Help populate themselves in their constructors, while Edit, Web, Licensing and Tutorials do not.
 * The disabled print, page setup, delete and find actions are created once into static fields, so
 * every menu bar instance shares them. A ConditionedAction wraps the F10 binding so that it gives
 * way to the debugger's step action.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.deploytool.DesktopNewAction;
import com.mathworks.mde.editor.EditorMRUFiles;
import com.mathworks.mde.vrd.LicenseActions;
import com.mathworks.mde.vrd.LicenseActionsFactory;
import com.mathworks.mde.webintegration.startpage.StartPageFactory;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.action.AbstractPrintSelectionAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * MLMenuBar is an extension of the DTMenuBar
 * for MATLAB.  It populates the menus used by
 * the desktop and sets up shared MenuActions.
 */
public class MLMenuBar extends DTMenuBar {
    public MLMenuBar(Desktop desktop, DTFrame frame, DTClient client,DTGroup group) {
        super(desktop, frame, client, group);
    }

    /**
     * populates the menus of the menubar.
     */
    @Override
    protected void populate()
    {
        // File menu.
        add(new FileMenu());

        // Edit menu. Added for the main frame, or for an undocked
        // client that asks for it.
        if (fFrame.isMainFrame() ||
            ((MLDesktop)fDesktop).includeEditMenuWhenUndocked(fClient)) {
            add(new EditMenu());
        } 

        // Finds the action bound to unmodified F10 in the focused-window map and wraps it in a
        // ConditionedAction. Swing then skips the wrapped action whenever the debug step action
        // owns F10. Nothing changes if F10 has no binding or the binding names no action.
        InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        Object enableDebugKey = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        if (enableDebugKey != null) {
            ActionMap actionMap = getActionMap();
            Action activateEditAction = actionMap.get(enableDebugKey);
            if (activateEditAction != null) {
                actionMap.put(enableDebugKey,
                              new ConditionedAction(activateEditAction));
            }
        }

        // Debug menu. Added for the main frame, or for an undocked
        // client that asks for it; otherwise only the debug key bindings
        // are installed.
        if (fFrame.isMainFrame() ||
            ((MLDesktop)fDesktop).includeDebugMenuWhenUndocked(fClient)) {
            add(new DebugMenu());
        } else { 
            // The new map takes the debug keystrokes and uses the previous map as its parent, so
            // bindings it lacks still resolve through the old map.
            MComponentInputMap debugMap = new MComponentInputMap(this);
            DebugActions.addDebugActionsToInputMap(debugMap, false);
            debugMap.setParent(inputMap);
            setInputMap(WHEN_IN_FOCUSED_WINDOW, debugMap);

            DebugActions.addDebugActionsToActionMap(getActionMap(), false);
        }

        // Distributed Computing menu.
        if (fFrame.isMainFrame() && ((MLDesktop)fDesktop).hasDCTLicense()) {
            JMenu distributedMenu = new MJMenu(MLDesktop.sMLRes.getString("menu.Distributed"));
            distributedMenu.setName("DesktopDistributedMenu");

            try {
                // The class is looked up by name at run time, and its static populate(MJMenu) is
                // invoked with a null target. The menu is added only if the lookup and the call
                // both succeed; any exception leaves it out silently.
                Class configUiClass = Class.forName("com.mathworks.toolbox.distcomp.configui.MainConfigurationMenu");
                Method populateMethod = configUiClass.getMethod("populate", new Class[]{MJMenu.class});
                populateMethod.invoke(null, new Object[]{distributedMenu});
                add(distributedMenu);
            } catch (Exception e) {
               // This is a menu we're optionally adding if
               // a certain capability has been installed, so 
               // it's okay to do nothing if something goes wrong.
            }
        }

        // Desktop menu.
        if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
            // The Desktop menu is added in the main frame, and in other frames only when the
            // desktop has a main frame.
            add(fFrame.getDesktopMenu());
        }

        // Window menu.
        add(fFrame.getWindowMenu());

        // Help menu.
        add(new HelpMenu());
    }

    /**
     * Delegates actionPerformed to the wrapped action, but computes isEnabled itself instead of
     * asking the wrapped action.
     */
    static class ConditionedAction extends AbstractAction {
        Action fAction;

        ConditionedAction(Action action) {
            fAction = action;
        }

        public void actionPerformed(ActionEvent arg0) {
            fAction.actionPerformed(arg0);
        }

        public boolean isEnabled() {
            // If there's a debugger, then we need to *not* return enabled for the F10 key.
            Action debugStepAction = DebugActions.getStepAction();
            KeyStroke accel = (KeyStroke)debugStepAction.getValue(Action.ACCELERATOR_KEY);
            
            // Enabled only when the step action is not an enabled plain-F10 action, and this
            // wrapper's own flag is set. Example: step bound to F10 with no modifiers and enabled
            // gives false, so Swing does not fire the wrapper. Step bound to Shift+F10 has
            // non-zero modifiers, so the wrapper stays enabled. The step action is assumed
            // non-null.
            return (accel == null || !debugStepAction.isEnabled() || 
                    accel.getKeyCode() != KeyEvent.VK_F10 || accel.getModifiers() != 0) && super.isEnabled();
        }
    }

    /**
     * File menu for the MATLAB desktop.
     */
    class FileMenu extends DTMenu {

        /**
         * Clearing fHasBeenPopulated and removing all items makes the next populateIfNecessary()
         * rebuild the menu from scratch, for example after a pref change alters the recent-file
         * list.
         */
        private final PrefListener fPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent event) {
                fHasBeenPopulated = false;
                removeAll();
            }
        };

        FileMenu()
        {
            // Unlike Edit, this menu fills itself at construction, after its name is set and
            // before the FILE merge tag is applied.
            super(fDesktop.getString("menu.File"), true);
            setName("DesktopFileMenu");
            populateIfNecessary();
            DTMenuMergeTag.FILE.setTag(this);
        }

        /**
         * populates the menu.
         */
        protected void populate()
        {
            MLDesktop mlDesktop = (MLDesktop)fDesktop;

            // New.
            add(new NewMenu());

            // Open.
            add(mlDesktop.getOpenAction());

            // Close.
            if (fFrame.isMainFrame() && !mlDesktop.startedWithMainFrame())
            {
                add(mlDesktop.getCloseDesktopAction());
            }
            addFileCloseItems(this);


            addSeparator();
            add(mlDesktop.getImportAction());
        
            // Save workspace.
            add(mlDesktop.getSaveWorkspaceAction());

            // Set Path.
            addSeparator();
            add(mlDesktop.getSetPathAction());                    

            // Preferences.
            if (!usingMacScreenMenus()) {
                add(mlDesktop.getPreferencesAction());  
            }
            addSeparator();

            // Page setup.
            if (sPageSetupAction == null) {
                sPageSetupAction = new AbstractPageSetupAction() {
                  public void actionPerformed(ActionEvent e) {
                      // no-op
                  }
                };
                sPageSetupAction.setEnabled(false);                
                MLMenuMergeTag.PAGE_SETUP.setTag(sPageSetupAction);
            }
            add(sPageSetupAction);                    
            
            // Print.
            if (sPrintAction == null) {
                sPrintAction = new AbstractPrintAction() {
                  public void actionPerformed(ActionEvent e) {
                      // no-op
                  }
                };
                sPrintAction.setEnabled(false);
                MLMenuMergeTag.PRINT.setTag(sPrintAction);
            }
            add(sPrintAction);
            
            // Print selection.
            if (sPrintSelectionAction == null) {
                sPrintSelectionAction = new AbstractPrintSelectionAction() {
                  public void actionPerformed(ActionEvent e) {
                      // no-op
                  }
                };
                sPrintSelectionAction.setEnabled(false);                
                MLMenuMergeTag.PRINT_SELECTION.setTag(sPrintSelectionAction);
            }
            add(sPrintSelectionAction);            
            
            addSeparator();



           
            // Most-recently-used files; drop the separator if there are none.
            int mruAnchor = getMenuComponentCount();                
            EditorMRUFiles.addToMenu(this); 
            if (getMenuComponentCount() > mruAnchor) {
                for (int i = mruAnchor; i < getMenuComponentCount(); i++) {
                    getMenuComponent(i).setName("RecentFile" + (i - mruAnchor + 1) + "MenuItem");
                }
            } else {
                remove(mruAnchor - 1);
            }
                    
            // Quit
            if (!usingMacScreenMenus()) {
                // Quit, like Preferences above and About in Help, is left out when Mac screen
                // menus are in use.
                addSeparator();
                add(mlDesktop.getQuitAction());
            }
        }
    }

    class NewMenu extends DTMenu {
        NewMenu () {
            // Tags itself NEW before populating; this is unlike File and Help, which populate
            // first and tag afterwards.
            super(MLDesktop.sMLRes.getString("menu.New"), true);
            setName("DesktopNewMenu");
            DTMenuMergeTag.NEW.setTag(this);
            populateIfNecessary();
        }

        protected void populate() {
            MLDesktop mlDesktop = (MLDesktop)fDesktop;
            add(mlDesktop.getNewBlankMFileAction());
            add(mlDesktop.getNewFunctionMFileAction());
            add(mlDesktop.getNewClassMFileAction());
            add(mlDesktop.getNewFigureAction());
            add(mlDesktop.getNewVariableAction());
            add(mlDesktop.getNewModelAction());
            // add returns the created menu item, and the item's accessible name is replaced with a
            // resource string.
            JMenuItem guiMenuItem = add(mlDesktop.getNewGUIAction());
            guiMenuItem.getAccessibleContext().setAccessibleName(
                MLDesktop.sMLRes.getString("accessiblename.gui"));
            // The deploy New action is offered only with a compiler license.
            if (mlDesktop.hasCompilerLicense()) {
                add(new DesktopNewAction());
            }
        }
    }

    class EditMenu extends DTMenu {
        EditMenu()
        {
            // No populateIfNecessary call here, so this menu's items are not built when it is
            // constructed.
            super(fDesktop.getString("menu.Edit"), true);
            setName("DesktopEditMenu");
            DTMenuMergeTag.EDIT.setTag(this);
        }

        protected void populate()
        {
            // The MLDesktop for the Edit menu.
            MLDesktop mlDesktop = (MLDesktop) fDesktop;

            // Undo
            add(DTMenuBar.sUndoAction);

            // Redo
            add(DTMenuBar.sRedoAction);
            addSeparator();

            // Cut.
            add(DTMenuBar.sCutAction);

            // Copy
            add(DTMenuBar.sCopyAction);

            // Paste.
            add(DTMenuBar.sPasteAction);

            add(mlDesktop.getPasteSpecialAction());
            addSeparator();

            // Select All
            add(DTMenuBar.sSelectAllAction);

            // Delete.
            if (sDeleteAction == null) {
                // Disabled placeholder, tagged for menu merging.
                sDeleteAction = new PlaceHolderAction("delete-next", MLMenuMergeTag.DELETE, "Delete");
            }
            add(sDeleteAction);
            addSeparator();

            // Find menu.
            if (sFindAction == null) {
                // Disabled placeholder, tagged for menu merging.
                sFindAction = new PlaceHolderAction("find-and-replace", MLMenuMergeTag.FIND, "Find");
            }
            add(sFindAction);

            // Find files.
            add(mlDesktop.getFindFilesAction());
            addSeparator();

            add(mlDesktop.getClearCommandAction());

            // Clear History.
            add(mlDesktop.getClearHistoryAction());

            // Clear Workspace.
            add(mlDesktop.getClearWorkspaceAction());
        }
    }

    /**
     * Debug menu built from the shared debug actions.
     */
    static class DebugMenu extends DTMenu {

        /**
         * A static nested class, so it reaches only static debug actions and cannot use the
         * enclosing menu bar's fields.
         */
        DebugMenu() {
            super(MLDesktop.sMLRes.getString("menu.Debug"), true);
            setName("DesktopDebugMenu");

            populateIfNecessary();
            MLMenuMergeTag.DEBUG.setTag(this);
        }

        protected void populate() {
            // Checkbox item for enabling graphical debugging.
            MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(DebugActions.getEnableGraphicalDebugAction());
            // Each add returns the JMenuItem it creates, and that item, not the action, receives
            // the merge tag.
            MLMenuMergeTag.ENABLE_GRAPHICAL_DEBUG.setTag(add(item));            
            
            addSeparator();

            // Debug actions.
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

    class WebMenu extends DTMenu {
        WebMenu() {
            super(MLDesktop.sMLRes.getString("menu.Web"), true);
            setName("DesktopWebMenu");
            DTMenuMergeTag.WEB.setTag(this);
        }

        protected void populate() {
            MLDesktop mlDesktop = (MLDesktop)fDesktop;

            add(mlDesktop.getVisitWebSiteAction());
            // The position of Login depends on the edition. A student version gets Visit Web Site,
            // then Login, then the product links. A full version gets Login after Training
            // instead.
            if (Matlab.isStudentVersion()) {
                // Student: Login first.
                add(mlDesktop.getVisitLoginAction());
            }

            add(mlDesktop.getVisitNewProductsAction());
            add(mlDesktop.getVisitTechSupportAction());
            add(mlDesktop.getVisitTrainingAction());
            
            if (Matlab.isStudentVersion()) {
                // Student: FAQ, Student Center and Online Store.
                add(mlDesktop.getVisitStudentFAQAction());
                add(mlDesktop.getVisitStudentCenterAction());
                add(mlDesktop.getVisitStoreAction());
            } else {
                // Full: Login last in this group.
                add(mlDesktop.getVisitLoginAction());
            }
            addSeparator();
            add(mlDesktop.getVisitMatlabCentralAction());
            add(mlDesktop.getVisitFileExchangeAction());
            add(mlDesktop.getVisitNewsGroupsAction());
            add(mlDesktop.getVisitNewslettersAction());
        }
    }

    /**
     * The actions are fetched once in the constructor; populate() then walks them in order.
     */
    class LicensingMenu extends DTMenu {

        final Action[] fActions;
        final LicenseActions fLicActions;

        LicensingMenu(LicenseActions licActions) {
            super(MLDesktop.sMLRes.getString("menu.Licensing"), true);
            fLicActions = licActions;
            fActions = fLicActions.getActions(MLDesktop.sMLRes);
            setName("DesktopLicensingMenu");
            MLMenuMergeTag.LICENSING.setTag(this);
        }

        @Override
        protected void populate() {
            for (Action action : fActions) {
                add(action);
                // The separator after an action is asked of the LicenseActions object, so the
                // grouping is set there and not here.
                if (fLicActions.doesSeparatorFollow(action)) {
                    addSeparator();
                }
            }
            
            final MLDesktop mlDesktop = (MLDesktop) fDesktop;
            // The borrow item is added after its own separator, and only when license borrowing is
            // enabled.
            if (mlDesktop.isLicenseBorrowingEnabled()) {
                addSeparator();
                add(mlDesktop.getLicenseBorrowAction());
            }
        }
    }

    class TutorialsMenu extends DTMenu {
        TutorialsMenu() {
            super(MLDesktop.sMLRes.getString("menu.Tutorials"), true);
            setName("DesktopTutorialsMenu");
            MLMenuMergeTag.TUTORIALS.setTag(this);
        }

        @Override
        protected void populate() {
            // Holds only the two tutorial links; this menu is added by Help only for the student
            // version.
            MLDesktop desktop = (MLDesktop) fDesktop;

            add(desktop.getVisitMLTutorialsAction());
            add(desktop.getVisitSLTutorialsAction());
        }
    }

    class HelpMenu extends DTMenu {
        HelpMenu() {
            super(MLDesktop.sMLRes.getString("menu.Help"), true);
            setName("DesktopHelpMenu");
            populateIfNecessary();
            MLMenuMergeTag.HELP.setTag(this);
        }

        @Override
        protected void populate() {
            MLDesktop mlDesktop = (MLDesktop) fDesktop;

            // Help.
            add(mlDesktop.getProductHelpAction());

            // Function Browser.
            add(mlDesktop.getFunctionBrowserAction());
            addSeparator();

            // Desktop Help.
            if (fFrame.isMainFrame()) {
                // Desktop Help is added only in the main frame; component help depends on this
                // frame's client and group and is skipped when null.
                add(mlDesktop.getDesktopHelpAction());
            }

            // Component Help.
            Action componentHelpAction = mlDesktop.getComponentHelpAction(fClient, fGroup);
            if (componentHelpAction != null) {
                add(componentHelpAction);
            }
            addSeparator();

            // Web menu.
            add(new WebMenu());

            // Version-specific actions.
            if (!Matlab.isStudentVersion()) {
                // Full: trials and update check.
                add(mlDesktop.getVisitTrialsAction());
                add(mlDesktop.getCheckForUpdatesAction());
            } else {
                // SV: Tutorials Menu
                add(new TutorialsMenu());
            }
            addSeparator();

            // License.
            LicenseActions licActions = LicenseActionsFactory.getLicenseActions();
            if (licActions.isEnabled()) {
                add(new LicensingMenu(licActions));
                addSeparator();
            }

            // Start Page
            if (StartPageFactory.getStartPage().isEnabled()) {
                add(mlDesktop.getStartPageAction());
            }
            
            add(mlDesktop.getDemosAction());
            addSeparator();

            // Student activation is added only for the student version; Terms of Use and Patents
            // are added in both editions.
            if (Matlab.isStudentVersion()) {
                add(mlDesktop.getStudentActivationAction());
            }

            // Terms of Use.
            add(mlDesktop.getTermsOfUseAction());
            add(mlDesktop.getPatentsAction());

            // About.
            if (!usingMacScreenMenus()) {
                addSeparator();
                add(mlDesktop.getAboutAction());
            }
        }
    }

    private static boolean usingMacScreenMenus() {
        // True only on a Mac whose apple.laf.useScreenMenuBar system property equals "true" in any
        // letter case. An unset property gives null, and equalsIgnoreCase(null) returns false.
        return PlatformInfo.isMacintosh() &&
           "true".equalsIgnoreCase(System.getProperty("apple.laf.useScreenMenuBar"));
    }

    // Actions shared by the File and Edit menus.
    private static Action sDeleteAction;
    /**
     * Null until the first File or Edit menu build creates them; from then on every MLMenuBar
     * shares the same instances.
     */
    private static Action sFindAction;
    private static Action sPrintSelectionAction;
    private static Action sPrintAction;
    private static Action sPageSetupAction;

    /**
     * A disabled placeholder action that registers a key binding
     * for the given action name, clears it again, tags itself for
     * menu merging and sets its component name.
     */
    private static class PlaceHolderAction extends MJAbstractAction {
        public PlaceHolderAction(String keyBinding, DTMenuMergeTag id, String componentName) {
            // Registers key binding and action info for this object under the "MATLABDesktop"
            // context and the given binding name. clearKeyBinding is then given the same object,
            // so the placeholder holds no keystroke. It is tagged and named, and left disabled
            // with a no-op actionPerformed.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", keyBinding, this);

            // Clear the key binding for this placeholder.
            MatlabKeyBindings.getManager().clearKeyBinding(this);
            id.setTag(this);
            setComponentName(componentName);
            setEnabled(false);
        }
        public void actionPerformed(ActionEvent e) {
        }
    }
}
