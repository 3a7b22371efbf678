/*
 * Adds a Code Analyzer submenu to the Tools menu of editors that hold MATLAB code; other editors
 * get no contribution. Each Contribution sets up action observers, builds the submenu, inserts it
 * in its own group just before the Tools report group, and listens for configuration changes and
 * dirty-state events; cleanup removes both listeners. The submenu lists configuration items when
 * there is more than one, a "show deployment messages" checkbox when a compiler license is found
 * or a test flag forces it, and a report action. The deployment action is one static instance
 * shared by all contributions. The report action is created per editor, so its name can follow
 * that editor's dirty state.
 */
package com.mathworks.mde.editor.plugins.mlint;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContribution;
import com.mathworks.matlab.api.menus.MenuContributionFactory;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.menus.DefaultMenuGroupID;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.EventQueue;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MLintMenuContributionFactory implements MenuContributionFactory<Editor> {

    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MLintMenuContributionFactory.class.getPackage().getName() + ".resources.RES_mlint");

    public static final String MLINT_MENU_NAME = "CodeAnaylzerReportMenu";

    private static final EditorAction SHOW_MLINT_REPORT = new EditorAction("show-mlint-report");
    private static final EditorAction SHOW_MLINT_DEPLOYMENT = new EditorAction("show-mlint-deployment-messages");
    private static final MenuGroupID TOOLS_MLINT_MENU_GROUP = new DefaultMenuGroupID("ToolsMenuGroup");
    private static final MenuGroupID MLINT_CONFIGURATION_GROUP = new DefaultMenuGroupID("MLintConfigurationGroup");
    private static final MenuGroupID MLINT_OPTIONS_GROUP = new DefaultMenuGroupID("MLintOptionsGroup");
    private static final MenuGroupID MLINT_REPORT_GROUP = new DefaultMenuGroupID("MLintReportGroup");

    /**
     * Test override: null means the compiler license is checked; TRUE or FALSE forces the
     * deployment checkbox to be shown or hidden with no license check.
     */
    private static Boolean sTestShowDeploymentMenuItem;
    /**
     * Shared by every Contribution, so its selected, name and enabled state reflect the active
     * configuration in every open M editor at once.
     */
    private static final EditorAction.ObservableAction sShowDeploymentMLintMessages = SHOW_MLINT_DEPLOYMENT.createAction();

    @Override
    public Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    @Override
    public MenuContribution<Editor> createNewContribution(Editor editor, MenuContext context) {
        // Returns null for editors that are not M code, so they get no Code Analyzer menu.
        return editor.isMCode() ? new Contribution(editor, context) : null;
    }

    private final static class Contribution implements MenuContribution<Editor> {

        private final ChangeListener fMLintConfigListener;
        private final EditorAction.ObservableAction fMLintReportAction;
        private MenuBuilder fMLintMenuBuilder;
        private Editor fEditor;
        private MenuContext fContext;
        private EditorEventListener fEventListener;

        private Contribution(Editor editor, MenuContext context) {
            fEditor = editor;
            fContext = context;
            fMLintReportAction = SHOW_MLINT_REPORT.createAction();
            fMLintConfigListener = new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent event) {
                    // Configuration changes may arrive off the event thread, and populateMLintMenu
                    // asserts it is on the event thread. The action state is refreshed before the
                    // menu is rebuilt, and the context is refreshed last so the new items are
                    // displayed.
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateShowDeploymentMessagesAction();
                            populateMLintMenu();
                            fContext.refresh();
                        }
                    });
                }
            };
        }

        @Override
        public void contribute() {
            // Observers and the initial deployment action state are set up before the menu is
            // populated, so the checkbox shows the active configuration from the start.
            setActionObservers();
            fMLintMenuBuilder = new DefaultMenuBuilder(BUNDLE.getString("menu.MLint"), MLINT_MENU_NAME, MLINT_CONFIGURATION_GROUP, MLINT_OPTIONS_GROUP, MLINT_REPORT_GROUP);
            populateMLintMenu();

            MenuBuilder toolsMenu = fContext.getBuilder(EditorMenuID.TOOLS);
            // The group must be inserted before items can be added to it.
            toolsMenu.insertGroupBefore(EditorMenuGroupID.TOOLS_REPORT_GROUP, TOOLS_MLINT_MENU_GROUP);
            toolsMenu.add(TOOLS_MLINT_MENU_GROUP, fMLintMenuBuilder.getMenu());
            MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);
            fEventListener = new EditorEventListener() {
                @Override
                public void eventOccurred(EditorEvent event) {
                    if (event == EditorEvent.DIRTY_STATE_CHANGED) {
                        // The label changes to the save-and-show text while the editor is dirty,
                        // because showMLintReport asks to save before running the report.
                        fMLintReportAction.setName(fEditor.isDirty() ? BUNDLE.getString("menuitem.SaveAndShowMLintReport") : BUNDLE.getString("menuitem.ShowMLintReport"));
                    }
                }
            };
            fEditor.addEventListener(fEventListener);
        }

        @Override
        public void cleanup() {
            fEditor.removeEventListener(fEventListener);
            // fEditor and fContext are cleared so that the asynchronous license check callback,
            // which tests fEditor for null, adds nothing after cleanup.
            fEditor = null;
            fContext = null;
            final int configurationListenerCount = MLintPrefsUtils.getConfigurationListenerCount();
            MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);
            // The count must drop by exactly one; this checks that contribute registered this
            // listener once and that it is removed here.
            assert MLintPrefsUtils.getConfigurationListenerCount() == configurationListenerCount - 1;
        }

        private void setActionObservers() {
            sShowDeploymentMLintMessages.setObserver(new Observer() {
                public void update(final Observable o, final Object arg) {
                    try {
                        // Toggling the checkbox enables or disables the "MCC" category in the
                        // configuration; any failure is shown in a dialog instead of being
                        // propagated.
                        MLintUtils.setCategoryEnabled("MCC", sShowDeploymentMLintMessages.isSelected());
                    } catch (final Exception e) {
                        showMLintDialog(e);
                    }
                }
            });
            updateShowDeploymentMessagesAction();
            fMLintReportAction.setObserver(new Observer() {
                public void update(final Observable o, final Object arg) {
                    showMLintReport();
                }
            });
        }

        private void populateMLintMenu() {
            MJUtilities.assertIsEventThread();
            // The menu is rebuilt on every configuration change, so the old items are cleared
            // before new ones are added.
            fMLintMenuBuilder.clearContents();
            List<JMenuItem> menuItems = MLintUtils.createConfigurationMenuItems();
            // A single configuration item is not shown; the configuration group appears only when
            // there are at least two items.
            if (menuItems.size() > 1) {
                for (JMenuItem mi : menuItems) {
                    fMLintMenuBuilder.add(MLINT_CONFIGURATION_GROUP, mi);
                }
            }

            if (sTestShowDeploymentMenuItem != null) {
                if (sTestShowDeploymentMenuItem.booleanValue()) {
                    insertCompilerMenuItem();
                }
            } else if (Matlab.isMatlabAvailable()) {

                // The license check runs on the MATLAB thread, and its Boolean result comes back
                // on the AWT thread. The checkbox is added only if the result is TRUE and the
                // contribution has not been cleaned up in the meantime.
                new MatlabWorker() {
                    public Object runOnMatlabThread() throws Exception {
                        return MLLicenseChecker.hasLicense("compiler");
                    }

                    public void runOnAWTEventDispatchThread(Object arg) {
                        if (Boolean.TRUE.equals(arg) && fEditor != null) {
                            insertCompilerMenuItem();
                        }
                    }
                }.start();
            }
            // Added right away, so the report item can appear before the asynchronously added
            // deployment checkbox.
            fMLintMenuBuilder.add(MLINT_REPORT_GROUP, fMLintReportAction);
        }

        private void insertCompilerMenuItem() {
            MJUtilities.assertIsEventThread();
            fMLintMenuBuilder.add(MLINT_OPTIONS_GROUP, new MJCheckBoxMenuItem(sShowDeploymentMLintMessages));
            // A refresh is needed because this can run after the menu has already been built and
            // shown.
            fContext.refresh();
        }

        private static void updateShowDeploymentMessagesAction() {
            final MLintConfiguration activeConfiguration = MLintPrefsUtils.getActiveConfiguration();
            // The default settings file is shown under the DEFAULT_SETTINGS label; any other file
            // is shown by its name, so a configuration at /x/strict.txt gives "strict.txt" in the
            // item text.
            final String name = activeConfiguration.getFile().equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE) ? MLintPrefsUtils.DEFAULT_SETTINGS : activeConfiguration.getFile().getName();
            sShowDeploymentMLintMessages.setSelected(activeConfiguration.isCategoryEnabled("MCC", false));
            sShowDeploymentMLintMessages.setName(MessageFormat.format(BUNDLE.getString("menuitem.ShowDeployment"), name));
            // Read-only configurations cannot be changed, so the checkbox is disabled for them.
            sShowDeploymentMLintMessages.setEnabled(!activeConfiguration.isReadOnly());
        }

        private void showMLintDialog(final Exception e) {
            final String message = MessageFormat.format(BUNDLE.getString("message.ProblemUpdating"), e.getMessage());
            // After cleanup fEditor is null, and the dialog is shown with no parent component.
            MJOptionPane.showMessageDialog(fEditor != null ? fEditor.getComponent() : null, message);
        }

        private void showMLintReport() {
            // The report runs only if negotiateSave returns true, so mlintrpt reads the saved
            // file.
            if (fEditor.negotiateSave()) {
                String configSettings = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
                StorageLocation storageLocation = fEditor.getStorageLocation();
                assert storageLocation instanceof FileStorageLocation : "The Editor is not backed by a File.";
                File inputFile = ((FileStorageLocation) storageLocation).getFile();
                // Both paths are placed inside single-quoted MATLAB string literals in the
                // mlintrpt call, so they go through StringUtils.quoteSingleQuotes. Evaluation
                // errors go to a listener tied to the editor component.
                EditorUtils.getMatlab().eval("mlintrpt ('" + StringUtils.quoteSingleQuotes(inputFile.getAbsolutePath()) + "','file','" + StringUtils.quoteSingleQuotes(configSettings) + "')",
                        EditorUtils.createErrorListener(fEditor.getComponent()));
            }
        }
    }

    //Test Hooks
    private static Action getShowDeploymentMenuItem() {
        // Returns the shared deployment action instance, the one every contribution wraps in its
        // checkbox.
        return sShowDeploymentMLintMessages;
    }

    public static void setShowCompilerMenuItem(Boolean showItem) {
        // Passing null brings back the license check on the next menu rebuild; TRUE or FALSE
        // bypasses it.
        sTestShowDeploymentMenuItem = showItem;
    }

}
