/*
 * Deploy tool commands as enum constants, each both a Runnable and the owner of one
 * MJAbstractAction whose actionPerformed calls the constant's run. So a button, menu item or
 * direct caller all reach the same code, and enabling or disabling the constant enables or
 * disables that action. NEW and OPEN open NewOrOpenDialog; the other constants act on
 * DeployTool.getInstance(false). The constructor turns the constant's name into a resource key,
 * which supplies both the action's label and its component name.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.Target;
import com.mathworks.mde.deploytool.settingsui.ProjectSettingsDialog;
import com.mathworks.mde.deploytool.util.StringUtils;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

/**
 * Actions which can be invoked from the deploy tool.
 */
public enum DeployToolActions implements Runnable {

    NEW(DocumentIcon.NEW_PROJECT.getIcon()) {
        public void run() {
            NewOrOpenDialog.invoke(false);
        }
    },
    OPEN(DocumentIcon.OPEN_PROJECT.getIcon()) {
        public void run() {
            NewOrOpenDialog.invoke(true);
        }
    },
    /**
     * Has no icon; the no-argument constructor passes null on.
     */
    RENAME_PROJECT() {
        public void run() {
            DeployTool.getInstance(false).renameProject();
        }
    },
    BUILD(DocumentIcon.BUILD.getIcon()) {
        public void run() {
            DeployTool.getInstance(false).startBuild();
        }
    },
    PACKAGE(DocumentIcon.INSTALLER.getIcon()) {
        public void run() {
            DeployTool.getInstance(false).startPackage();
        }
    },
    SETTINGS(DocumentIcon.PROJECT_SETTINGS.getIcon()) {
        public void run() {
            ProjectSettingsDialog.invoke(DeployTool.getInstance(false).getProject());
        }
    },
    /**
     * A target's own help is used only when a project is open, the target has a topic key, and a
     * map path resolves; any other case falls back to the general compiler help map.
     */
    HELP(CommonIcon.HELP.getIcon()) {
        public void run() {
            DeployTool dt = DeployTool.getInstance(false);
            Project selProj = dt.getProject();
            if (selProj != null) {
                Target target = selProj.getConfiguration().getTarget();
                String helpTopic = target.getHelpTopicKey();
                // resolveHelpMapPath returns null only for a null path, so a target without a map
                // path leads to the fallback.
                String mapFileURL = resolveHelpMapPath(target.getHelpMapPath());
                if ((helpTopic != null) && (mapFileURL != null)) {
                    MLHelpServices.cshDisplayTopic(dt, mapFileURL, helpTopic);
                    return;
                }
            }
            // Runs a helpview command in MATLAB through sMatlab, without output, building the map
            // path with the platform separator.
            sMatlab.evalNoOutput("helpview(fullfile(docroot,'toolbox','" + HELP_PATH + "'), " +
                                 "'" + HELP_ID + "'" +
                                 ",'CSHelpWindow'" +
                                 ");");
        }
    };

    private final MJAbstractAction fAction;

    /**
     * Shared MATLAB bridge used only by the HELP fallback.
     */
    private static final Matlab sMatlab = new Matlab();

    /**
     * Help information for if a target has not provided its own help map file and topic
     */
    private static final String HELP_PATH = File.separator + "compiler" + File.separator + "compiler.map";
    private static final String HELP_ID = "deployment_tool_project_open";

    private DeployToolActions() {
        this(null);
    }

    private DeployToolActions(Icon theIcon) {
        // The same key is used to look up the label and as the component name.
        String actionKey = "action." + StringUtils.upperCaseToCamelCase(this.toString(), false);
        fAction = new MJAbstractAction(BuiltInResources.getString(actionKey)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Calls the constant's own run body, so each constant's action does that
                // constant's work.
                DeployToolActions.this.run();
            }
        };
        fAction.setButtonOnlyIcon(theIcon);
        fAction.setComponentName(actionKey);
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public boolean isEnabled() {
        return fAction.isEnabled();
    }

    public void setEnabled(final boolean theIsActive) {
        fAction.setEnabled(theIsActive);
    }

    /**
     * Prefers the map under the doc root when a doc root is set and the file exists there;
     * otherwise returns the path under the MATLAB root, whether or not that file exists.
     */
    private static String resolveHelpMapPath(String theHelpMapPath) {
        if (theHelpMapPath == null) {
            return null;
        }
        String docRoot = MLHelpServices.getDocRoot();
        File docFile = (docRoot == null) ? null : new File(new File(docRoot), theHelpMapPath);
        File helpFile = new File(Matlab.matlabRoot(), theHelpMapPath);
        if (docRoot != null && docFile.exists()) {
            return docFile.getAbsolutePath();
        } else {
            return helpFile.getAbsolutePath();
        }
    }
}
