/*
 * Builds the desktop toolstrips. The main frame gets Home, Plots and Apps tabs, plus a Shortcuts
 * tab when that is enabled. A frame whose group is named "Array Editor" gets only a Plots tab. A
 * static initializer reads the tab configurations and tool set contents from XML resources once
 * per class load. The nested Registrar hands them to a TSRegistry and keeps that registry in
 * sRegistry, but only if the read succeeded. Tabs are then built from those shared configurations.
 * The New and Open buttons start disabled and the Apps gallery starts busy until
 * setContributedTools supplies contributed tool sets, runs the queued plot-tab refreshes and
 * enables them.
 */
package com.mathworks.mde.desk;

import com.google.common.base.Preconditions;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.VariableIcon;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.array.ArrayEditorToolstripTabFactory;
import com.mathworks.mde.desk.actions.NewSysObjAdvancedTemplate;
import com.mathworks.mde.desk.actions.NewSysObjBasicTemplate;
import com.mathworks.mde.desk.actions.NewSysObjSimulinkTemplate;
import com.mathworks.mde.vrd.LicenseToolSetFactory;
import com.mathworks.mde.webintegration.startpage.StartPageFactory;
import com.mathworks.mlwidgets.graphics.PlotActionHandler;
import com.mathworks.mlwidgets.shortcuts.ShortcutDropListener;
import com.mathworks.mlwidgets.shortcuts.ShortcutsToolstripTabFactory;
import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTLayoutToolSetFactory;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.DTToolstripFactory;
import com.mathworks.widgets.desk.RecentFiles;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a {@code Toolstrip} factory for the Core MATLAB application
 * {@code MLDesktop}.
 */
public class MLToolstripFactory extends DTToolstripFactory {
    /**
     * Returns the RES_Desktop bundle, which is loaded once into the static field resources when
     * the class initializes.
     */
    public static ResourceBundle getBundle() {
        return resources;
    }

    /**
     * The desktop counts as a trial whenever the start page reports itself enabled.
     * populateHomeToolSet uses this to decide whether the "my_trials" tool gets an action or is
     * removed.
     */
    private static boolean isTrialVersion() {
        return StartPageFactory.getStartPage().isEnabled();
    }
    
    /**
     * Registers the statically read configurations and contents with the given registry. It then
     * stores the registry in sRegistry, the only place that field is assigned. If the XML read
     * failed, nothing is registered and sRegistry stays null, so the later `sRegistry != null`
     * checks in createHomeTab skip their registration.
     */
    static class Registrar implements ToolstripInfoRegistrar {
        public void registerToolstripInfo(final TSRegistry tsRegistry) {
            if (sFileReadSucceeded) {
                tsRegistry.addTabConfiguration(sHomeTabConfig);
                tsRegistry.addTabConfiguration(sPlotTabConfig);
                tsRegistry.addTabConfiguration(sAppsTabConfig);
                tsRegistry.addToolSetContents(sHomeToolSetContents);
                tsRegistry.addToolSetContents(sCheckForUpdatesToolSetContents);
                tsRegistry.addToolSetContents(sPlotToolSetContents);
                tsRegistry.addToolSetContents(sAppsToolSetContents);
                // The Home and update tool sets exist only once createHomeTab has run. If
                // registration happens first they are still null here, and createHomeTab registers
                // them itself when it creates them. Either call order therefore ends with both
                // tool sets registered.
                if (sHomeToolSet != null) {
                    tsRegistry.addToolSet(sHomeToolSet);
                }
                if (sCheckForUpdatesToolSet != null) {
                    tsRegistry.addToolSet(sCheckForUpdatesToolSet);
                }
                // Only the contents of the per-frame layout tool set are registered, not the tool
                // set itself. The value is whichever layout tool set the most recent createHomeTab
                // call stored.
                if (sLayoutToolSet != null) {
                    tsRegistry.addToolSetContents(sLayoutToolSet.getContents());
                }
                sRegistry = tsRegistry;
            }
        }
    }

    /**
     * Completes the toolstrip once contributed tools are known. It must run after Registrar has
     * set sRegistry and after createToolstrip has built the main frame's Plots and Apps tabs,
     * because it dereferences sRegistry, fAppsToolSet and fPlotToolSet directly. The steps run in
     * this order: recent-file tools, the name map, the Apps gallery, plot contributions, queued
     * plot-tab refreshes, then enabling the New and Open buttons.
     */
    void setContributedTools(final ContributedTools contributedTools) {
        for (RecentFiles.Tool tool : contributedTools.getRecentFileTools()) {
            getMLDesktop().getRecentFiles().addTool(tool);
        }

        //Enable Switch Windows.
        sRegistry.getToolSet(CommonToolRegistrar.sCommonToolSetName).getAction("switch_windows").setEnabled(true);

        //Map of tool set names to tool sets.
        final Map<String, TSToolSet> toolSetMap = new HashMap<String, TSToolSet>();
        // Keys are tool set names. Contributed tool sets are put after the Apps and Plots entries,
        // so a contributed set with the same name replaces that entry.
        toolSetMap.put(fAppsToolSet.getName(), fAppsToolSet);
        toolSetMap.put(fPlotToolSet.getName(), fPlotToolSet);
        for (final TSToolSet toolSet : contributedTools.getToolSetList()) {
            toolSetMap.put(toolSet.getName(), toolSet);
        }

        // Apps gallery
        if (fAppsGalleryView != null) {
            // The gallery model follows the structure of the "apps" tool and resolves each item
            // through the tool path stored on the view under the "tool path" client property,
            // together with the name map above.
            final TSToolSetContents.Tool mainAppsTool = sAppsToolSetContents.getTool("apps");
            final TSToolPath toolPath = (TSToolPath)fAppsGalleryView.getClientProperty("tool path");
            final GalleryModel model =
                TSFactory.createGalleryModel(mainAppsTool, toolPath, toolSetMap, sRegistry, false);
            fAppsGalleryView.setModel(model);
            // Clears the busy state that the decorator in createAppsTab set when the gallery view
            // was first built.
            fAppsGalleryView.setBusy(false);
            // Keeps the my_apps section of the tool set contents and the gallery model in step as
            // user apps are installed or uninstalled.
            contributedTools.getUserAppsToolSet().addListener(new TSToolSet.Listener() {
                public void actionRemoved(final TSToolSet toolSet, final String toolName) {
                    // When an app is uninstalled, remove its tool from the my_apps section in the toolstrip.
                    sAppsToolSetContents.removeTool(toolName, new TSToolSetContents.Dependency("my_apps", "apps_toolset"));
                    // Gallery items are keyed as "<toolSetName>:<toolName>", so tool "x" in set
                    // "T" is looked up as "T:x". The item is taken out of favorites before it is
                    // removed from its category. If no item has that key, the model is left
                    // unchanged.
                    final Item item = model.getItem(toolSet.getName() + ":" + toolName);
                    if (item != null) {
                        if (model.isFavorite(item)) {
                            model.removeFromFavorites(item);
                        }
                        model.removeItem(model.getCategory("apps_toolset:my_apps"), item);
                    }
                }

                public void actionAdded(final TSToolSet toolSet, final String toolName) {
                    // When an app is installed, create a tool for it in the my_apps section in the toolstrip.
                    sAppsToolSetContents.addDependent(toolSet.getContents(), toolName);
                    final Action action = toolSet.getAction(toolName);
                    final Item item = TSFactory.createGalleryItemFromAction(
                        fAppsGalleryView, action, toolName, toolSet.getName(), "my_apps", "apps_toolset");
                    // The My Apps category is created on the first install and inserted at index
                    // 1, just after the first existing category.
                    if (model.getCategory("apps_toolset:my_apps") == null) {
                        model.insertCategory(
                            new Category("apps_toolset:my_apps", "My Apps"),
                            1);
                    }
                    final Category category = model.getCategory("apps_toolset:my_apps");
                    model.addItem(category, item);

                    // Finds the position of the new tool among the my_apps children in the
                    // contents. If the name is not found, index ends at the list size.
                    final List<TSToolSetContents.Tool> myapps = sAppsToolSetContents.getTool("my_apps").getChildren();
                    int index;
                    for (index = 0; index < myapps.size(); index++) {
                        final TSToolSetContents.Tool tool = myapps.get(index);
                        if (toolName.equals(tool.getName()))
                            break;
                    }
                    // addItem placed the item last, so it is moved only when its target index
                    // differs from that last slot. Example: the children are [a, b, c] and b was
                    // just added. index is 1 and the category holds 3 items, so the last slot is
                    // 2. Because 1 differs from 2, the item moves to position 1.
                    if (index != (model.getItems(category).size() - 1))
                        model.moveItem(category, item, index);
                }
            });
        }

        // Plots toolset
        PlotActionHandler.setContributedToolSetContents(contributedTools.getContentList(), sRegistry);

        // apply any pending plot tab annotations
        for (Runnable run : fPlotTabAnnotators) {
            // Each queued runnable comes from createPlotTab. It re-reads the plot handler's tool
            // sets, which by now include the contributions registered just above, and stores them
            // on its tab.
            run.run();
        }

        // Clearing the list means each queued refresh runs only once.
        fPlotTabAnnotators.clear();

        // These buttons are captured and disabled by the "new" and "open" decorators in
        // populateHomeToolSet. They stay null if those decorators never ran.
        if (fNewButton != null) {
            fNewButton.setEnabled(true);
        }

        if (fOpenButton != null) {
            fOpenButton.setEnabled(true);
        }
    }

    /**
     * The desktop must be an MLDesktop, because getMLDesktop and several other methods cast
     * fDesktop to that type.
     */
    MLToolstripFactory(final MLDesktop desktop) {
        super(desktop);
    }

    /**
     * Stores an explicit show or hide choice and applies it to the main frame's toolstrip. Passing
     * false means the toolstrip does not switch to the Shortcuts tab when that tab is added.
     */
    void setShowShortcutsTab(final boolean showShortcutsTab) {
        fShowShortcutsTab = showShortcutsTab;
        updateShortcutsTabVisibility(fDesktop.getMainFrame().getToolstrip(), false);
    }

    /**
     * @return Indicates whether or not the Shortcuts tab should be shown. A null
     * value indicates the decision about Shortcuts tab visibility has not yet
     * been made but will be deferred to the Shortcuts tab factory; in that case,
     * the Shortcuts tab would be shown if there are any shortcuts.
     */
    Boolean showShortcutsTab() {
        return fShowShortcutsTab;
    }

    /**
     * The cast holds because the only constructor takes an MLDesktop.
     */
    private MLDesktop getMLDesktop() {
        return (MLDesktop)fDesktop;
    }

    /**
     * Returns a new toolstrip for the given frame. The tabs it gets depend on whether the XML was
     * read and on what kind of frame it is. Any other frame, or the main frame after a failed
     * read, gets an empty toolstrip.
     */
    @Override
    public Toolstrip createToolstrip(final DTFrame frame) {
        final Toolstrip toolstrip = new DefaultToolstrip();
        if (sFileReadSucceeded && frame.isMainFrame()) {
            // Home is created first. createHomeTab builds the layout tool set, and with it the
            // shortcuts toggle action that the code below updates.
            final ToolstripTab homeTab = createHomeTab(frame, toolstrip);
            ClientCollection<ToolstripTab> model = toolstrip.getModel();

            model.add(homeTab);
            // Home becomes the current tab before the remaining tabs are added.
            toolstrip.setCurrentTab(homeTab.getName());    // set the current tab as Home ...
            model.add(createPlotTab(frame));
            model.add(createAppsTab());
            // The toggle action was created while Home was built, before this tab existed. That is
            // why its selection is set here.
            if (shouldShowShortcutsTab()) {
                model.add(createShortcutsTab());
                if (fToggleShortcutsTabAction != null) {
                    fToggleShortcutsTabAction.setSelected(true);
                }
            }

            // Rebuilds the Shortcuts tab whenever the shortcuts change. The old and new tabs are
            // compared by identity, so the tab in the model is swapped only when a different tab
            // object comes back. A non-empty result always makes Shortcuts the current tab.
            ShortcutsToolstripTabFactory.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent changeEvent) {
                    ClientCollection<ToolstripTab> model = toolstrip.getModel();
                    ToolstripTab shortcutsTab = model.get("shortcuts");
                    
                    // Read before any removal, so the code can still tell whether the user was on
                    // the tab that is about to disappear.
                    boolean isOnShortcutsTab = "shortcuts".equals(toolstrip.getCurrentTab());

                    ToolstripTab newTab = shouldShowShortcutsTab() ? createShortcutsTab() : null;
                    if (shortcutsTab != newTab) {
                        if (shortcutsTab != null) {
                            model.remove(shortcutsTab);
                        }
                        if (newTab != null) {
                            addShortcutsTab(model, newTab);
                        }
                    }
                    
                    if (fToggleShortcutsTabAction != null) {
                        fToggleShortcutsTabAction.setSelected(newTab != null);
                    }
                    
                    if (newTab != null) {
                        toolstrip.setCurrentTab("shortcuts");
                    }
                    else if (isOnShortcutsTab) {
                        // Falls back to whatever tab is first in the model. Home is added first
                        // above.
                        toolstrip.setCurrentTab(model.get(0).getName());    // set the current tab as first tab ...
                    }
                }
            });

            // The whole toolstrip component becomes a drop target, and ShortcutDropListener
            // handles the drops.
            new DropTarget(toolstrip.getComponent(), new ShortcutDropListener());
        }
        else if (frame.getGroup() != null && "Array Editor".equals(frame.getGroup().getName())) {
            // Frames in this group get only a Plots tab, built for that frame.
            ClientCollection<ToolstripTab> model = toolstrip.getModel();
            
            model.add(createPlotTab(frame));
        }
        
        return toolstrip;
    }

    /**
     * The static Home and update tool sets are created once and shared by every later call. The
     * layout tool set is rebuilt on every call because it is bound to this frame and toolstrip.
     * Each new set is registered immediately if Registrar has already supplied sRegistry.
     */
    private ToolstripTab createHomeTab(final DTFrame frame, final Toolstrip toolstrip) {
        if (sHomeToolSet == null) {
            sHomeToolSet = new MatlabToolSet(sHomeToolSetContents);
            populateHomeToolSet(frame, sHomeToolSet);
            if (sRegistry != null) {
                sRegistry.addToolSet(sHomeToolSet);
            }
        }

        if (sCheckForUpdatesToolSet == null) {
            sCheckForUpdatesToolSet = new MatlabToolSet(sCheckForUpdatesToolSetContents);
            sCheckForUpdatesToolSet.configureAndAdd("product_updates",
                                                new ChildAction(((MLDesktop) fDesktop).getCheckForUpdatesAction()));
            if (sRegistry != null) {
                sRegistry.addToolSet(sCheckForUpdatesToolSet);
            }
        }

        // Replaces the static sLayoutToolSet, so Registrar and later readers see the layout tool
        // set of the most recent frame. The cast requires the frame to be a DTMultipleClientFrame.
        sLayoutToolSet = DTLayoutToolSetFactory.createToolSet(fDesktop, (DTMultipleClientFrame)frame, toolstrip);
        if (sRegistry != null) {
               sRegistry.addToolSetContents(sLayoutToolSet.getContents());
           }
        // The current-folder-bar options and the shortcuts toggle are added to the layout contents
        // after those contents were registered above.
        addCurrentFolderBarOptions(sLayoutToolSet);
        addShortcutsTabOption(toolstrip, sLayoutToolSet);

        final TSToolSet licenseToolSet = LicenseToolSetFactory.getToolSet();
        // Installs the key bindings of the Home tool set on the frame.
        frame.addBindings(MatlabKeyBindings.getManager(), new TSToolSet[] {sHomeToolSet});

        final PlotGalleryManager manager = null;
        TSToolSet dataTipToolSet = null;
        
        final TSToolSet parallelToolSet = getParallelToolSet();
        // The Apps tool set is shared with createAppsTab, and whichever of the two runs first
        // creates it.
        if(fAppsToolSet == null){
            fAppsToolSet = createAppsToolSet();
        }
        final TSToolSet supportPackageInstallerToolSet = getSupportPackageInstallerToolSet();
        // The support package installer tool set is optional. Its contents and the set itself are
        // registered only when both it and sRegistry exist.
        if (supportPackageInstallerToolSet != null && sRegistry != null) {
            sRegistry.addToolSetContents(supportPackageInstallerToolSet.getContents());
        sRegistry.addToolSet(supportPackageInstallerToolSet);
    }
        // The Home tab is resolved against every tool set in this array. parallelToolSet and
        // supportPackageInstallerToolSet are null when unavailable.
        final ToolstripTab homeTab = TSFactory.createTab(sHomeTabConfig, true, frame.getTargetingManager(), sRegistry,
                new TSToolSet[] {sHomeToolSet, sLayoutToolSet, licenseToolSet, dataTipToolSet, parallelToolSet, fAppsToolSet,supportPackageInstallerToolSet});
        // Marks Home as a global tab, which addShortcutsTab relies on when it picks the insertion
        // point.
        homeTab.setAttribute(IS_GLOBAL_TAB, true);

        if (manager != null) {
            manager.setPlotSection((ToolstripSection)homeTab.getModel().get("plot"));
            ((MLMultipleClientFrame)frame).addPlotGalleryManager(manager);
        }
        
        return homeTab;
    }

    /**
     * Adds three tools under the layout "show" tool: the "cfb_location" drop-down, and two check
     * boxes that depend on it. Labels and descriptions come from MLDesktop.sMLRes. Only the two
     * check boxes are bound to desktop actions; the drop-down gets no action here.
     */
    private void addCurrentFolderBarOptions(final TSToolSet toolSet) {
        // Add the "Location" and "In Browser" menu items under the CFB option button.
        final TSToolSetContents contents = toolSet.getContents();
        final ResourceBundle res = MLDesktop.sMLRes;
        // Add the CFB Location option
        contents.addTool(
                new TSToolSetContents.ToolParameters("cfb_location")
                        .setType(TSToolSetContents.ToolType.DROP_DOWN)
                        .setLabel(res.getString("Tool.cfb_location.Label")),
                new TSToolSetContents.Dependency("show"));
        // Add the CFB In Browser checkbox
        contents.addTool(
                new TSToolSetContents.ToolParameters("cfb_in_browser")
                        .setType(TSToolSetContents.ToolType.CHECK_BOX)
                        .setLabel(res.getString("Tool.cfb_in_browser.Label"))
                        .setDescription(res.getString("Tool.cfb_in_browser.Description")),
                new TSToolSetContents.Dependency("cfb_location"));
        // Add the CFB Below Toolstrip checkbox
        contents.addTool(
                new TSToolSetContents.ToolParameters("cfb_below_toolstrip")
                        .setType(TSToolSetContents.ToolType.CHECK_BOX)
                        .setLabel(res.getString("Tool.cfb_below_toolstrip.Label"))
                        .setDescription(res.getString("Tool.cfb_below_toolstrip.Description")),
                new TSToolSetContents.Dependency("cfb_location"));
        // Tie these options into the current folder bar toggle actions.
        toolSet.configureAndAdd("cfb_in_browser", getMLDesktop().getMoveCurrentFolderBarToBrowserAction());
        toolSet.configureAndAdd("cfb_below_toolstrip", getMLDesktop().getMoveCurrentFolderBarBelowToolstripAction());
    }

    /**
     * Inserts the "toggle_shortcuts" check box under "show", directly after "toggle_titles". A new
     * toggle action is built for the given toolstrip.
     */
    private void addShortcutsTabOption(final Toolstrip toolstrip, final TSToolSet toolSet) {
        // Add the "Toggle Shortcuts Tab" option to the Layout section.
        final TSToolSetContents contents = toolSet.getContents();
        final ResourceBundle res = MLDesktop.sMLRes;
        contents.addTool(
                new TSToolSetContents.ToolParameters("toggle_shortcuts")
                        .setType(TSToolSetContents.ToolType.CHECK_BOX)
                        .setLabel(res.getString("Tool.toggle_shortcuts.Label"))
                        .setDescription(res.getString("Tool.toggle_shortcuts.Description")),
                new TSToolSetContents.Dependency("show").setReferenceToolName("toggle_titles").setReferencePosition(TSToolSetContents.Position.AFTER));
        // Kept in a field so the change listener and updateShortcutsTabVisibility can keep its
        // selection in step. The field holds only the action of the most recently built Home tab.
        fToggleShortcutsTabAction = new ToggleShortcutsTabAction(toolstrip);
        toolSet.configureAndAdd("toggle_shortcuts", fToggleShortcutsTabAction);
    }
    
    /**
     * Check-box action that shows or hides the Shortcuts tab on one toolstrip. Its initial
     * selection reflects whether that toolstrip already contains a "shortcuts" tab.
     */
    private class ToggleShortcutsTabAction extends MJAbstractAction {
        private final Toolstrip fToolstrip;
        
        private ToggleShortcutsTabAction(final Toolstrip toolstrip) {
            fToolstrip = toolstrip;
            setSelected(fToolstrip.getModel().get("shortcuts") != null);
        }
        
        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // The check-box state becomes an explicit choice that overrides the default "show when
            // non-empty" rule. Passing true switches to the tab when it is added.
            fShowShortcutsTab = isSelected();
            updateShortcutsTabVisibility(fToolstrip, true);
        }
    }
    
    /**
     * Acts only when the tab's presence differs from shouldShowShortcutsTab. When removing the
     * tab, it falls back to the first tab if the user was on Shortcuts. When adding, it inserts
     * the tab at the global-tab boundary and switches to it only if gotoShortcutsTab is set. In
     * both cases the toggle check box is resynced afterwards.
     */
    private void updateShortcutsTabVisibility(final Toolstrip toolstrip, final boolean gotoShortcutsTab) {
        ClientCollection<ToolstripTab> model = toolstrip.getModel();
        ToolstripTab shortcutsTab = model.get("shortcuts");
        boolean visible = shortcutsTab != null;
        boolean shouldShowShortcutsTab = shouldShowShortcutsTab();
        if (visible != shouldShowShortcutsTab) {
            if (!shouldShowShortcutsTab) {
                boolean isOnShortcutsTab = "shortcuts".equals(toolstrip.getCurrentTab());
                model.remove(shortcutsTab);
                if (isOnShortcutsTab) {
                    toolstrip.setCurrentTab(model.get(0).getName());
                }
            }
            else {
                addShortcutsTab(model, createShortcutsTab());
                if (gotoShortcutsTab) {
                    toolstrip.setCurrentTab("shortcuts");
                }
            }

            if (fToggleShortcutsTabAction != null) {
                fToggleShortcutsTabAction.setSelected(shouldShowShortcutsTab);
            }
        }
    }
    
    /**
     * Example: the model holds [Home, Plots, Apps, X], where X is not global. The loop stops at i
     * = 3 and Shortcuts lands before X. If every tab is global, i equals the size and the tab is
     * appended. Each tab scanned must carry IS_GLOBAL_TAB, because its value is unboxed.
     */
    private void addShortcutsTab(final ClientCollection<ToolstripTab> model, final ToolstripTab shortcutsTab) {
        // The shortcuts tab is a global tab; insert it right after the leading
        // run of global tabs, before the first non-global tab.
        int i = 0;
        for (i = 0; i < model.size(); ++i) {
            if (!((Boolean)model.get(i).getAttribute(IS_GLOBAL_TAB))) {
                break;
            }
        }
        model.add(i, shortcutsTab);
    }
    
    /**
     * Binds "get_more" to the add-ons explorer through the static method
     * "showExplorerViewForApps". Binds "install" to a ChildAction that wraps the desktop's
     * install-app action.
     */
    private TSToolSet createAppsToolSet() {
        final TSToolSet toolSet = new MatlabToolSet(sAppsToolSetContents);
        toolSet.configureAndAdd("get_more",
                new LaunchAddOnsExplorerAction("showExplorerViewForApps"));
        toolSet.configureAndAdd("install",
                new ChildAction(getMLDesktop().getInstallAppAction()));
        return toolSet;
    }

    /**
     * The decorator fires when the "apps" tool component is built. It captures the gallery view
     * and marks it busy until setContributedTools installs the real model. checkArgument throws
     * IllegalArgumentException if that component is not a GalleryView.
     */
    private ToolstripTab createAppsTab() {
        if (fAppsToolSet == null) {
            fAppsToolSet = createAppsToolSet();
        }
        fAppsToolSet.addDecorator("apps", new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent component, final TSToolSet.ToolLocation toolLocation) {
                Preconditions.checkArgument(component instanceof GalleryView);
                fAppsGalleryView = (GalleryView)component;
                fAppsGalleryView.setBusy(true);
            }
        });

        // The Apps tab has no targeting manager, and it resolves tools only through fAppsToolSet
        // and sRegistry.
        final ToolstripTab appsTab = TSFactory.createTab(sAppsTabConfig, true, null, sRegistry, new TSToolSet[]{fAppsToolSet});
        appsTab.setAttribute(IS_GLOBAL_TAB, true);
        return appsTab;
    }

    /**
     * Each call builds a new PlotActionHandler and PlotGalleryManager for the frame. It then wires
     * the variable labels, the swap button and the reuse/create figure pair, and builds the tab
     * from the handler's tool sets. If contributions are still missing it queues a refresh, and
     * finally it hands the manager to the frame.
     */
    ToolstripTab createPlotTab(final DTFrame frame) {
        final PlotActionHandler plotActionHandler = new PlotActionHandler(sPlotToolSetContents);
        final TSToolSet plotToolSet = plotActionHandler.getPlotToolSet();

        final PlotGalleryManager manager;
        manager = new PlotGalleryManager((MLDesktop)frame.getDesktop(), plotActionHandler);
        // Frames other than the main frame use the "message.SelectElementsToPlot" resource as the
        // manager's empty-variable message.
        if (!frame.isMainFrame()) {
            manager.setEmptyVariableMessage(MLDesktop.sMLRes.getString("message.SelectElementsToPlot"));
        }
        plotToolSet.addDecorator("plots", new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent component, final TSToolSet.ToolLocation toolLocation) {
                manager.setGalleryView((GalleryView)component);
            }
        });

        // Label slots 0 and 2 are filled by these decorators. Slot 1 is filled by the
        // "variable_2_or_swap" supplier below.
        plotToolSet.addDecorator("variable_1", new VariableLabelDecorator(manager, 0));
        plotToolSet.addDecorator("variable_3", new VariableLabelDecorator(manager, 2));

        // Builds one panel that holds the second variable label and the swap button. The label and
        // button are named "<toolSetName>:variable_2" and "<toolSetName>:swap", and both are
        // registered with the manager.
        plotToolSet.addSupplier("variable_2_or_swap", new TSToolSet.ToolSupplier() {
            @Override
            public JComponent createTool(final TSToolSet.ToolLocation toolLocation) {
                TSLabel variable2Label = new TSLabel(IconEnumerationUtils.getIcon("variable_matrix.png"));
                TSButton swapButton = new TSButton();
                variable2Label.setName(plotToolSet.getName() + ":" + "variable_2");
                swapButton.setName(plotToolSet.getName() + ":" + "swap");
                TSUtil.keyPopupsOpenFollowingAction(swapButton);
                manager.setVariableLabel(variable2Label, 1);
                manager.setSwapVariablesButton(swapButton);

                JPanel panel = new MJPanel() {
                    public void doLayout() {
                        final Component label = getComponent(0);
                        // Both children are placed at the panel origin, so they occupy the same
                        // area. The label width is its preferred width plus 3, capped at
                        // VARIABLE_FIELD_WIDTH. Example: a preferred width of 100 gives 103, while
                        // a width past the cap is clipped to the cap.
                        label.setBounds(0, 0, Math.min(label.getPreferredSize().width + 3, VARIABLE_FIELD_WIDTH), getHeight());

                        final Component button = getComponent(1);
                        button.setBounds(0, 0, button.getPreferredSize().width, getHeight());
                    }

                    // The width is always VARIABLE_FIELD_WIDTH, and the height is the taller of
                    // the label and the button.
                    public Dimension getPreferredSize() {
                        return new Dimension(
                                VARIABLE_FIELD_WIDTH,
                                Math.max(
                                        getComponent(0).getPreferredSize().height,
                                        getComponent(1).getPreferredSize().height
                                )
                        );
                    }
                };
                panel.add(variable2Label);
                panel.add(swapButton);
                return panel;
            }
        });

        // Only the main frame's plot tool set is kept, for the name map in setContributedTools.
        if (frame.isMainFrame()) {
            fPlotToolSet = plotToolSet;
        }
        else if (fPlotToolSet != null) {
            plotActionHandler.setReuseFigure(plotActionHandler.willReuseFigure());
        }

        // The two actions start as opposites: reuse_figure is selected when willReuseFigure is
        // true. Selecting create_figure passes false to setReuseFigure, so either item writes the
        // same handler flag.
        plotToolSet.configureAndAdd("reuse_figure", new MJAbstractAction("", plotActionHandler.willReuseFigure()) {
            public void actionPerformed(final ActionEvent e) {
                plotActionHandler.setReuseFigure(isSelected());
            }
        });

        // see the opposite, "reuse_figure" above.
        plotToolSet.configureAndAdd("create_figure", new MJAbstractAction("", !plotActionHandler.willReuseFigure()) {
            public void actionPerformed(final ActionEvent e) {
                plotActionHandler.setReuseFigure(!isSelected());
            }
        });

        // this group makes the reuse_figure and create_figure items mutually exclusive.
        final ButtonGroup buttonGroup = new ButtonGroup();
        // Putting both components in one ButtonGroup means at most one of reuse_figure and
        // create_figure is selected at a time. Both components must be AbstractButtons.
        plotToolSet.addDecorator("reuse_figure", new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent jComponent, final TSToolSet.ToolLocation toolLocation) {
                buttonGroup.add((AbstractButton)jComponent);
            }
        });
        plotToolSet.addDecorator("create_figure", new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent jComponent, final TSToolSet.ToolLocation toolLocation) {
                buttonGroup.add((AbstractButton)jComponent);
            }
        });

        final Collection<TSToolSet> toolSets = plotActionHandler.getToolSets();
        // The tab is built from the handler's tool sets as they stand at this moment.
        final ToolstripTab plotTab = TSFactory.createTab(sPlotTabConfig, toolSets.toArray(new TSToolSet[toolSets.size()]));
        plotTab.setAttribute(IS_GLOBAL_TAB, true);

        // The queued runnable re-reads getToolSets only when it runs. setContributedTools runs it
        // after registering the contributed plot contents, so the tab ends up with the full list.
        if (toolSets.size() <= 1) {	// refresh the tab's tool sets once contributed tool sets are available
            fPlotTabAnnotators.add(new Runnable() {
                @Override
                public void run() {
                    final Collection<TSToolSet> toolSets = plotActionHandler.getToolSets();
                    plotTab.setAttribute(TSFactory.TOOL_SETS_ATTRIBUTE, toolSets.toArray(new TSToolSet[toolSets.size()]));
                }
            });
        }

        //Do post initialization of the plot manager set up after the plot tab because the plots section is part of that tab.
        manager.setPlotSection((ToolstripSection)plotTab.getModel().get("plot"));
        // The manager is handed to single-client and multiple-client frames in different ways. Any
        // other frame type keeps no reference to it.
        if (frame instanceof MLSingleClientFrame) {
           ((MLSingleClientFrame)frame).setPlotGalleryManager(manager);
        } else if (frame instanceof MLMultipleClientFrame) {
           ((MLMultipleClientFrame)frame).addPlotGalleryManager(manager);
        }
        return plotTab;
    }

    /**
     * Set to true only at the end of the static block, after every read and edit has finished. If
     * any read throws, it stays false.
     */
    private static boolean sFileReadSucceeded = false;

    /**
     * Field width in pixels, scaled for the display resolution.
     */
    private static final int VARIABLE_FIELD_WIDTH = ResolutionUtils.scaleSize(160);
    /**
     * A fixed 3 pixels plus 3 more scaled for the display resolution. It is used as the left inset
     * of the variable labels.
     */
    private static final int VARIABLE_LEFT_MARGIN = 3 + ResolutionUtils.scaleSize(3);
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    /**
     * Set by the "apps" decorator in createAppsTab, and stays null until that tool is built.
     */
    private GalleryView fAppsGalleryView;
    private TSToolSet fPlotToolSet;
    private TSToolSet fAppsToolSet;

    /**
     * Static configurations and contents shared by every factory instance. They are filled in by
     * the static initializer and edited there before any tab is built.
     */
    private static TSTabConfiguration sHomeTabConfig;
    private static TSTabConfiguration sPlotTabConfig;
    private static TSTabConfiguration sAppsTabConfig;
    private static TSToolSetContents sHomeToolSetContents;
    private static TSToolSetContents sCheckForUpdatesToolSetContents;
    private static TSToolSetContents sPlotToolSetContents;
    private static TSToolSetContents sAppsToolSetContents;
    /**
     * Created lazily by the first createHomeTab call and shared by every later one.
     */
    private static TSToolSet sHomeToolSet;
    private static TSToolSet sCheckForUpdatesToolSet;
    private static TSToolSet sLayoutToolSet;
    private static TSRegistry sRegistry;

    static {
        // Each resource is read through SimpleDOMUtils and wrapped. A failure in any read skips
        // all later steps in this block, including the section edits below.
        try {
            // Read tab configurations
            sHomeTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(MLToolstripFactory.class.getResource("resources/HomeTab.xml")));
            sPlotTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(MLToolstripFactory.class.getResource("resources/PlotTab.xml")));
            sAppsTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(MLToolstripFactory.class.getResource("resources/AppsTab.xml")));

            // Read toolset contents
            sHomeToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(MLToolstripFactory.class.getResource("resources/HomeToolset.xml")));
            sCheckForUpdatesToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(MLToolstripFactory.class.getResource("resources/CheckForUpdatesToolSet.xml")));
            sPlotToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(MLToolstripFactory.class.getResource("resources/PlotToolset.xml")));
            sAppsToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(MLToolstripFactory.class.getResource("resources/AppsToolset.xml")));

            // These edits run once per class load, so every Home tab built later lacks the plot
            // section. The simulink section is also missing whenever isSimulinkAvailable returns
            // false.
            if (sHomeTabConfig != null) {
                // Don't show Plots section
                sHomeTabConfig.removeSection("plot");
                // Don't show Simulink section/tools if SL isn't installed
                if (!Matlab.isSimulinkAvailable()) {
                    sHomeTabConfig.removeSection("simulink");
                }

                // Don't show System Object template tools if missing system toolbox ...
                if (!MLDesktop.hasSystemToolbox()) {
                    // Without the system toolbox, the whole "new_system_object" tool is removed.
                    // Otherwise, if isSimulinkAvailable is false, only its "new_simulink_template"
                    // child is removed.
                    sHomeToolSetContents.removeTool("new_system_object", new TSToolSetContents.Dependency[0]);
                }
                // ... or Simulink
                else if (!Matlab.isSimulinkAvailable()) {
                    sHomeToolSetContents.removeTool("new_simulink_template", new TSToolSetContents.Dependency[] {
                        new TSToolSetContents.Dependency("new_system_object")
                    });
                }
            }

            sFileReadSucceeded = true;
        }
        catch (final IOException ex) {
            // Failures are logged and sFileReadSucceeded stays false, so Registrar registers
            // nothing and createToolstrip leaves the main frame's toolstrip empty.
            Log.logException(ex);
        }
        catch (final DataFormatException ex) {
            Log.logException(ex);
        }
    }

    /**
     * Refreshes queued by createPlotTab, run once and then cleared by setContributedTools.
     */
    private List<Runnable> fPlotTabAnnotators = new ArrayList<Runnable>();

    /**
     * Null means no explicit choice has been made, and shouldShowShortcutsTab then falls back to
     * whether the shortcuts tab factory has content.
     */
    private Boolean fShowShortcutsTab;
    private MJAbstractAction fToggleShortcutsTabAction;
    private TSDropDownButton fNewButton;
    private TSDropDownButton fOpenButton;

    /**
     * The launcher class is looked up when the action is clicked. A static method named
     * fMethodName is invoked with the single String argument "AddOns". Any exception, including a
     * missing class, ends the action silently.
     */
    private static class LaunchAddOnsExplorerAction extends MJAbstractAction {
        private final String fMethodName;

        private LaunchAddOnsExplorerAction(final String methodName) {
            fMethodName = methodName;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                final Class addOnsLauncher = getAddOnsLauncher();
                addOnsLauncher.getMethod(fMethodName, new Class[] {String.class}).invoke(null, new Object[] {"AddOns"});
            }
            catch (final Exception ex) {
            }
        }
    }

    /**
     * Like LaunchAddOnsExplorerAction, except the static method takes no arguments.
     */
    private static class LaunchAddOnsManagerAction extends MJAbstractAction {
        private final String fMethodName;

        private LaunchAddOnsManagerAction(final String methodName) {
            fMethodName = methodName;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                final Class addOnsLauncher = getAddOnsLauncher();
                addOnsLauncher.getMethod(fMethodName).invoke(null);
            }
            catch (final Exception ex) {
            }
        }
    }

    /**
     * Loads the packaging client class by name when clicked and calls its static launch method.
     * Any exception ends the action silently.
     */
    private static class PackageToolboxAction extends MJAbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                final Class packager = Class.forName("com.mathworks.toolbox_packaging.desktop.ToolboxPackagingClient");
                packager.getMethod("launch").invoke(null);
            }
            catch (final Exception ex) {
            }
        }
    }

    /**
     * Prepares one of the plot variable labels and registers it with the manager under the given
     * slot index.
     */
    private static class VariableLabelDecorator implements TSToolSet.ToolDecorator {
        private PlotGalleryManager fManager;
        private int fIndex;

        private VariableLabelDecorator(final PlotGalleryManager manager, final int index) {
            fManager = manager;
            fIndex = index;
        }

        @Override
        public void decorateTool(final JComponent component, final TSToolSet.ToolLocation toolLocation) {
            final JLabel label = (JLabel)component;
            // The left inset is VARIABLE_LEFT_MARGIN. The preferred size uses the fixed field
            // width and the height of the matrix variable icon, so the label's size does not
            // depend on its text.
            label.setBorder(BorderFactory.createEmptyBorder(0, VARIABLE_LEFT_MARGIN, 0, 0));
            label.setPreferredSize(new Dimension(VARIABLE_FIELD_WIDTH, VariableIcon.MATRIX.getIcon().getIconHeight()));
            fManager.setVariableLabel(label, fIndex);
        }

    }

    /**
     * An explicit choice wins. When it is null, the tab is shown only if
     * ShortcutsToolstripTabFactory reports it non-empty.
     */
    private boolean shouldShowShortcutsTab() {
        return fShowShortcutsTab != null ? fShowShortcutsTab : !ShortcutsToolstripTabFactory.isTabEmpty();
    }

    /**
     * Marks the tab global, so addShortcutsTab treats it as part of the leading run of global
     * tabs.
     */
    private ToolstripTab createShortcutsTab() {
        final ToolstripTab shortcutsTab = ShortcutsToolstripTabFactory.getTab();
        shortcutsTab.setAttribute(IS_GLOBAL_TAB, true);
        return shortcutsTab;
    }

    /**
     * Binds the Home tool set's tools to desktop actions and adds decorators for the New,
     * new_script and Open controls. The Home tool set is created only once, so this runs once per
     * class load.
     */
    private void populateHomeToolSet(final DTFrame frame, final TSToolSet homeToolSet) {

        //file section
        populateNewEditorFileActions(homeToolSet, getMLDesktop(), "new_matlab");
        // Applies only when the component is a TSButton. It replaces the label and the 16/24 icon
        // pair and unregisters the button from the frame's "new_script" targeting.
        homeToolSet.addDecorator("new_script", new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(JComponent component, TSToolSet.ToolLocation toolLocation) {
                if (component instanceof TSButton) {
                    TSButton button = (TSButton) component;
                    button.setText(MLDesktop.sMLRes.getString("Tool.new_script2.Label"));
                    button.setIcon(new IconSet(IconEnumerationUtils.getIcon("new_script_ts_16.png"), IconEnumerationUtils.getIcon("new_script_plus_ts_24.png")));
                    frame.getTargetingManager().unregister("new_script", button);
                }
            }
        });
        
        // Captures only the copy placed on a toolstrip tab. That copy stays disabled until
        // setContributedTools enables it.
        homeToolSet.addDecorator("new", new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent component, final TSToolSet.ToolLocation toolLocation) {
                if (toolLocation == TSToolSet.ToolLocation.TOOLSTRIP_TAB) {
                    fNewButton = (TSDropDownButton)component;
                    fNewButton.setEnabled(false);
                }
            }
        });

        homeToolSet.configureAndAdd("new_shortcut", new ShortcutsToolstripTabFactory.CreateAction());

        // FILE section
        homeToolSet.configureAndAdd("open", new NamelessChildAction(getMLDesktop().getOpenAction()));
        // "open" and "find_files" use NamelessChildAction, which clears ComponentName.
        // "default_open" and "compare" use a plain ChildAction.
        homeToolSet.configureAndAdd("default_open", new ChildAction(getMLDesktop().getOpenAction()));
        homeToolSet.configureAndAdd("find_files", new NamelessChildAction(getMLDesktop().getFindFilesAction()));
        homeToolSet.configureAndAdd("compare", new ChildAction(getMLDesktop().getLaunchComparisonToolAction()));
        homeToolSet.addDecorator("open", new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent component, final TSToolSet.ToolLocation toolLocation) {
                if (toolLocation == TSToolSet.ToolLocation.TOOLSTRIP_TAB) {
                    fOpenButton = (TSDropDownButton)component;
                    fOpenButton.setEnabled(false);
                }
            }
        });
        // Fills the Open popup with recent files. For each recent-files tool that has reopen
        // actions, it adds a header with the tool's label followed by those actions. Tools without
        // recent files get no header.
        homeToolSet.addListDecorator("open", new TSToolSet.ListDecorator() {
            @Override
            public void decorateList(final PopupList list) {
                final RecentFiles recentFiles = fDesktop.getRecentFiles();
                for (String toolName : (List<String>) (List) recentFiles.getToolNames()) {
                    final List<Action> actions = recentFiles.getReopenActions(toolName);
                    if (!actions.isEmpty()) {
                        ((DefaultListModel)list.getModel()).addElement(ListItem.newHeader(recentFiles.getToolLabel(toolName)));
                        TSFactory.addToPopupList(list, actions, ListStyle.SINGLE_LINE_DESCRIPTION);
                    }
                }
            }
        });

        // VARIABLE section
        homeToolSet.configureAndAdd("import", new ChildAction(getMLDesktop().getImportAction()));
        homeToolSet.configureAndAdd("save_workspace", new ChildAction(getMLDesktop().getSaveWorkspaceAction()));
        homeToolSet.configureAndAdd("new_variable", new ArrayEditorToolstripTabFactory.NewVariableAction());
        homeToolSet.configureAndAdd("open_variable", new ArrayEditorToolstripTabFactory.OpenWorkspaceVariableAction());
        homeToolSet.configureAndAdd("clear_workspace", new ChildAction(getMLDesktop().getClearWorkspaceAction()));
        // Two tool names here each get their own ChildAction that wraps the same desktop
        // clear-workspace action.
        homeToolSet.configureAndAdd("clear_variables", new ChildAction(getMLDesktop().getClearWorkspaceAction()));
        homeToolSet.configureAndAdd("clear_all", new ChildAction(getMLDesktop().getClearAllAction()));

        // CODE section
        homeToolSet.configureAndAdd("analyze", (Action) CodeReportActionProvider.getActions().get(0));
        homeToolSet.configureAndAdd("launch_profiler", new ChildAction(getMLDesktop().getLaunchProfilerAction()));

        // Command Window toolset.
        homeToolSet.configureAndAdd("clear_commands", new ChildAction(getMLDesktop().getClearCommandAction()));
        homeToolSet.configureAndAdd("clear_command", new ChildAction(getMLDesktop().getClearCommandAction()));
        homeToolSet.configureAndAdd("clear_history", new ChildAction(getMLDesktop().getClearHistoryAction()));

        // Environment section
        homeToolSet.configureAndAdd("settings", new ChildAction(getMLDesktop().getPreferencesAction()));
        homeToolSet.configureAndAdd("set_path", new ChildAction(getMLDesktop().getSetPathAction()));
        // "add_ons" and "get_add_ons" both open the explorer through "showExplorer".
        // "manage_add_ons" calls the no-argument "showManager" instead.
        homeToolSet.configureAndAdd("add_ons", new LaunchAddOnsExplorerAction("showExplorer"));
        homeToolSet.configureAndAdd("get_add_ons", new LaunchAddOnsExplorerAction("showExplorer"));
        homeToolSet.configureAndAdd("manage_add_ons", new LaunchAddOnsManagerAction("showManager"));
        homeToolSet.configureAndAdd("package_toolbox", new PackageToolboxAction());
        homeToolSet.configureAndAdd("community", new ChildAction(getMLDesktop().getVisitMatlabCentralAction()));


        // Resources section
        homeToolSet.configureAndAdd("support_request", new ChildAction(getMLDesktop().getSupportRequestAction()));
        homeToolSet.configureAndAdd("help", new ChildAction(getMLDesktop().getProductHelpAction()));
        homeToolSet.configureAndAdd("product_help", new ChildAction(getMLDesktop().getProductHelpAction()));
        homeToolSet.configureAndAdd("examples", new ChildAction(getMLDesktop().getExamplesAction()));
        homeToolSet.configureAndAdd("training", new ChildAction(getMLDesktop().getVisitTrainingAction()));
        homeToolSet.configureAndAdd("support", new ChildAction(getMLDesktop().getVisitTechSupportAction()));
        homeToolSet.configureAndAdd("get_products", new ChildAction(getMLDesktop().getVisitTrialsAction()));
        homeToolSet.configureAndAdd("mathworks_site", new ChildAction(getMLDesktop().getVisitWebSiteAction()));

        // Help section
        homeToolSet.configureAndAdd("terms_of_use", new ChildAction(getMLDesktop().getTermsOfUseAction()));
        homeToolSet.configureAndAdd("patents", new ChildAction(getMLDesktop().getPatentsAction()));
        homeToolSet.configureAndAdd("about", new ChildAction(getMLDesktop().getAboutAction()));

        if (isTrialVersion()) {
            homeToolSet.configureAndAdd("my_trials", new ChildAction(getMLDesktop().getStartPageAction()));
        }
        else {
            // When the start page is disabled, "my_trials" is removed from under "add_ons" rather
            // than bound.
            homeToolSet.getContents().removeTool("my_trials", new TSToolSetContents.Dependency("add_ons"));
        }
    }

    /**
     * Public so other tool sets can share the same New-file tools. dependentToolName names the
     * parent tool of "new_system_object" in this tool set; Home passes "new_matlab". Template
     * tools are bound only when the system toolbox is present, and the Simulink template only when
     * hasSimulinkProjectPlugin also returns true.
     */
    public static void populateNewEditorFileActions(TSToolSet toolSet, final MLDesktop desktop, String dependentToolName) {
        toolSet.configureAndAdd("new_script", new ChildAction(desktop.getNewBlankMFileAction()));
        toolSet.configureAndAdd("new_function", new ChildAction(desktop.getNewFunctionMFileAction()));
        toolSet.configureAndAdd("new_example", new ChildAction(desktop.getNewExampleMFileAction()));
        toolSet.configureAndAdd("new_class", new ChildAction(desktop.getNewClassMFileAction()));
        toolSet.configureAndAdd("new_enum", new ChildAction(desktop.getNewEnumerationMFileAction()));
        toolSet.configureAndAdd("new_figure", new ChildAction(desktop.getNewFigureAction()));
        toolSet.configureAndAdd("new_gui", new ChildAction(desktop.getNewGUIAction()));
        toolSet.configureAndAdd("new_app", new ChildAction(desktop.getNewAppAction()));
        // System Object templates
        if (MLDesktop.hasSystemToolbox()) {
            toolSet.configureAndAdd("new_basic_template", new NewSysObjBasicTemplate());
            toolSet.configureAndAdd("new_advanced_template", new NewSysObjAdvancedTemplate());
            if (MLDesktop.hasSimulinkProjectPlugin()) {
                toolSet.configureAndAdd("new_simulink_template", new NewSysObjSimulinkTemplate());
            } else {
                toolSet.getContents().removeTool("new_simulink_template", new TSToolSetContents.Dependency("new_system_object"));
            }
        } else {
            // Without the system toolbox, the whole "new_system_object" tool is removed from under
            // dependentToolName.
            toolSet.getContents().removeTool("new_system_object", new TSToolSetContents.Dependency(dependentToolName));
        }
        populateNewLiveEditorFileActions(toolSet, desktop, dependentToolName);
    }

    /**
     * Binds "new_live_script", then adds or removes it according to
     * MlxFileUtils.isRichScriptEnabled.
     */
    private static void populateNewLiveEditorFileActions(final TSToolSet toolSet,
                                                         final MLDesktop desktop,
                                                         final String dependentToolName) {
        // New Live Script specific actions
        toolSet.configureAndAdd("new_live_script", new ChildAction(desktop.getNewLiveScriptFileAction()));
        // The Tool is captured before any removal, so it can be re-added later.
        final TSToolSetContents.Tool tool = toolSet.getContents().getTool("new_live_script");
        enableNewLiveScriptTool(MlxFileUtils.isRichScriptEnabled(), toolSet, tool, dependentToolName);
    }

    private static void enableNewLiveScriptTool(final boolean enableLiveScript,
                                                final TSToolSet toolSet,
                                                final TSToolSetContents.Tool tool,
                                                final String dependentToolName) {
        // The dependency places the tool under dependentToolName, directly after "new_script".
        final TSToolSetContents.Dependency dep = new TSToolSetContents.Dependency(dependentToolName);
        dep.setReferenceToolName("new_script");
        dep.setReferencePosition(TSToolSetContents.Position.AFTER);
        // The tool is added only when it is missing and live scripts are enabled, and removed only
        // when it is present and they are disabled. Example: enabled and already present means
        // nothing changes, so repeated calls never duplicate it.
        if (toolSet.getContents().getTool("new_live_script") == null && enableLiveScript) {
            toolSet.getContents().addTool(tool, dep);
        }
        if (toolSet.getContents().getTool("new_live_script") != null && !enableLiveScript) {
            toolSet.getContents().removeTool("new_live_script", dep);
        }
    }
    
    /**
     * Only with hasDCTLicense does it look up the factory by name and call its static
     * createToolSet. Any reflection or invocation failure returns null, as does a missing license.
     */
    private TSToolSet getParallelToolSet() {
        if (getMLDesktop().hasDCTLicense()) {
            try {
                // The tool set factory is looked up via reflection
                final Class<?> parallelToolSetFactory =
                    Class.forName("com.mathworks.toolbox.distcomp.ui.desk.ParallelToolSetFactory");
                final Method createToolSet = parallelToolSetFactory.getMethod("createToolSet");
                final TSToolSet parallelToolSet = (TSToolSet)createToolSet.invoke(null);
                return parallelToolSet;
            }
            catch (final Exception e) {
                // treat the Parallel toolbox as unavailable
                return null;
            }
        }
        return null;
    }

    /**
     * Calls the static getToolSet of a class loaded by name. Any exception, including the class
     * not being on the class path, gives null, and createHomeTab then skips registering it.
     */
    private static TSToolSet getSupportPackageInstallerToolSet() {
        try {
            final Class<?> spkgInstallerToolSetFactory =
                Class.forName("com.mathworks.toolbox.shared.hwconnectinstaller.util.SupportPkgInstallerToolSetFactory");
            final Method createToolSet = spkgInstallerToolSetFactory.getMethod("getToolSet");
            final TSToolSet toolSet = (TSToolSet)createToolSet.invoke(null);
            return toolSet;
        }
        catch (final Exception e) {
            return null;
        }
    }

    /**
     * Same as ChildAction, except ComponentName is set to ChildAction.NULL_VALUE, replacing any
     * name the wrapper would otherwise carry.
     */
    private static class NamelessChildAction extends ChildAction {
        private NamelessChildAction(final Action childAction) {
            super(childAction);
            this.putValue("ComponentName", ChildAction.NULL_VALUE);
        }
    }

    /**
     * Returns null when the class cannot be loaded. The add-ons actions then fail on getMethod
     * inside their own try blocks and do nothing.
     */
    static Class getAddOnsLauncher()
        {
        try
            {
            return Class.forName("com.mathworks.addons.AddonsLauncher");
        }
        catch (Exception e)
            {
            return null;
        }
    }
}
