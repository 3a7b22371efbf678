/*
 * Builds the Explorer toolbars in the static initializer: one for the current-folder view and,
 * only when projects are enabled, one for the project view, so Explorer.getInstance() must already
 * be usable when this class loads. Each toolbar puts the shared document actions, a new-file
 * button tied to its view's document context and an action button into a tool set. It then creates
 * the toolbar from that set, restyles it and registers it so that a saved customization can
 * replace the default layout.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerView;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentMode;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;
import com.mathworks.mde.explorer.widgets.NewFileButton;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarFactory;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolSet;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * Manages the toolbars of the Explorer
 */
public final class ExplorerToolbar {

    private final JToolBar fComponent;
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    private static final ExplorerToolbar sCurrentFolderToolbar;

    /**
     * Stays null when projects are disabled, so callers of getProjectToolbar must handle null.
     */
    private static ExplorerToolbar sProjectToolbar;
    static {
        sCurrentFolderToolbar =
            new ExplorerToolbar("documents.cwd",
                                "toolbar.cwd.label",
                                "cwd.newfile",
                                "cwd.actions",
                                Explorer.getInstance().getCurrentDirectoryView(),
                                ActionButton.getCurrentFolderButton());

        if (DocumentMode.isProjectsEnabled()) {
            sProjectToolbar =
                new ExplorerToolbar("projects.general",
                                    "toolbar.project.label",
                                    "project.newfile",
                                    "project.actions",
                                    Explorer.getInstance().getProjectView(),
                                    ActionButton.getProjectButton());
        }
        else {
            sProjectToolbar = null;
        }
    }

    /**
     * Constructor
     * @param toolBarKey     Key for DTToolBarInfo
     * @param labelKey       Resource key of the toolbar title
     * @param newFileKey     Key for the new file button
     * @param actionKey      Key for the action button
     * @param view           A view with a DocumentContext associated
     * @param actionButton   The ActionButton to add to the toolbar
     */
    private ExplorerToolbar(final String toolBarKey,
                            final String labelKey,
                            final String newFileKey,
                            final String actionKey,
                            final ExplorerView view,
                            final ActionButton actionButton) {

        DTToolSet toolSet = new DTToolSet();
        // Both toolbars get every action from the current-folder action map, each added under its
        // map key.
        for (Map.Entry<String, Action> ent : DocumentActions.getActionsAllowedOnCwdToolbar().entrySet()) {
            toolSet.add(ent.getKey(), ent.getValue());
        }

        final NewFileButton newFileButton = new NewFileButton(view.getTable().getContext(), view);
        toolSet.add(newFileKey,
                    sRes.getString("tooltip.newfile"),
                    newFileButton.getComponent(),
                    CommonIcon.NEW.getIcon());

        toolSet.add(actionKey, sRes.getString("tooltip.actions"), actionButton.getComponent(), DocumentIcon.ACTIONS.getIcon());
        // The default configuration lists only the BACK, FORWARD and action-button keys, in that
        // order; the other tool set entries are not in it.
        List<String> currentDefault = new Vector<String>();
        currentDefault.add(DocumentActions.BACK.getKey());
        currentDefault.add(DocumentActions.FORWARD.getKey());
        currentDefault.add(actionKey);

        // Disable the new file button if we are viewing the project list
        newFileButton.getComponent().setEnabled(!view.getTable().getContext().getCurrent().equals(DocumentManager.getProjectList()));
        // Keeps the new-file button in step with navigation: it is disabled whenever the context's
        // current list equals the project list, the same test used for its initial state just
        // above.
        view.getTable().getContext().addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(DocumentList argPrevious, DocumentList argCurrent)
            {
                newFileButton.getComponent().setEnabled(!argCurrent.equals(DocumentManager.getProjectList()));
            }
        });

        DTToolBarConfiguration currentDefaultConfig = new DTToolBarConfiguration(currentDefault);
        DTToolBarInfo toolBarInfo =
            new DTToolBarInfo(toolBarKey, sRes.getString(labelKey), toolSet, currentDefaultConfig);
        // fixLook sets the border, non-floating state and transparency; register then adds the
        // context menu and applies a saved configuration if one exists.
        fComponent =
            ToolbarUtils.fixLook(DTToolBarFactory.createToolBar(toolBarInfo,
                                                                currentDefaultConfig,
                                                                Explorer.getInstance()));
        ToolbarUtils.register(toolBarInfo, fComponent);
    }

    public static ExplorerToolbar getCurrentFolderToolbar() {
        return sCurrentFolderToolbar;
    }

    /**
     * May return null; see the static initializer.
     */
    public static ExplorerToolbar getProjectToolbar() {
        return sProjectToolbar;
    }

    public JToolBar getComponent() {
        return fComponent;
    }

}
