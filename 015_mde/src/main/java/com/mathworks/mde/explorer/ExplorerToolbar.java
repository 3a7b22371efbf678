package com.mathworks.mde.explorer;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mlwidgets.explorer.NewFileButton;
import com.mathworks.mlwidgets.explorer.actions.ActionManager;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarFactory;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * Contains the whole toolbar for this Explorer.
 */
final class ExplorerToolbar {
    
    private final JToolBar fComponent;
    private final String fCustomizationPanelKey;
    
    /**
     * Explorer.getInstance() must already supply its table, action button and address bar, because
     * all three are used here.
     */
    ExplorerToolbar(ActionManager actionMgr, String customizationKey) {
        fCustomizationPanelKey = customizationKey;
        
        // Create some things that special toolbars need to interact with
        NewFileButton newFileButton = new NewFileButton(Explorer.getInstance().getTable());
        // Created before the loop so that the "context.run" entry can use its component.
        RunButton playDocumentButton = new RunButton(Explorer.getInstance().getTable());
        
        // Now populate the tool set for this toolbar
        DTToolSet allToolSet = new DTToolSet();
        // The tool set holds every tool a user may place on the toolbar; the keys list below picks
        // which ones appear by default.
        allToolSet.add("cwd.newfile", ExplorerResources.getString("tooltip.newfile"),
                newFileButton.getComponent(), CommonIcon.NEW.getIcon());
        allToolSet.add("cwd.actions", ExplorerResources.getString("tooltip.actions"),
                Explorer.getInstance().getActionButton().getComponent(), DocumentIcon.ACTIONS.getIcon());
        allToolSet.add("cwd.address", ExplorerResources.getString("toolbar.address"),
                Explorer.getInstance().getAddressBar().getComponent(), DocumentIcon.ADDRESS_BAR.getIcon());
        // Add everything the action manager allows on the toolbar
        Set<Map.Entry<String, Action>> allowedActions = actionMgr.getActionsAllowedOnToolbar().entrySet();
        for (Map.Entry<String, Action> entry : allowedActions) {
            // Explicitly check for button that needs custom component
            if (entry.getKey().equals("context.run")) {
                allToolSet.add(entry.getKey(), ExplorerResources.getString("context.run"), playDocumentButton.getComponent(),
                        RunButton.getIcon());
            } else {
                // Everything else can be added via its Action
                allToolSet.add(entry.getKey(), entry.getValue());
            }
        }
        
        //--- The actual toolbar ---//
        List<String> keys = new Vector<String>();
        // The default order is back, forward, address bar, actions. Back and forward are found by
        // their definitions' toolbar ids, which have to match keys added to the tool set from the
        // allowed actions.
        keys.add(actionMgr.getActionDefinition(CoreActionID.BACK).getToolbarId());
        keys.add(actionMgr.getActionDefinition(CoreActionID.FORWARD).getToolbarId());
        keys.add("cwd.address");
        keys.add("cwd.actions");
        
        // The same configuration goes to both the info and the factory, so the built toolbar and
        // its customization panel start from the same layout.
        DTToolBarConfiguration config = new DTToolBarConfiguration(keys);
        DTToolBarInfo toolBarInfo = new DTToolBarInfo(fCustomizationPanelKey, ExplorerResources.getString("toolbar.cwd.label"), allToolSet, config);
        // The customization key given in the constructor identifies this toolbar to the
        // customization panel.
        fComponent = ToolbarUtils.fixLook(DTToolBarFactory.createToolBar(toolBarInfo, config, Explorer.getInstance()));
        ToolbarUtils.register(toolBarInfo, fComponent);
    }
    
    /**
     * Gets the toolbar component.
     * @return toolbar
     */
    public JToolBar getComponent() {
        return fComponent;
    }
    
    /**
     * Gets the key used by the customization panel for this toolbar
     * @return key
     */
    public String getCustomizationPanelKey() {
        return fCustomizationPanelKey;
    }
}
