package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.deploytool.DeployTool;
import com.mathworks.mde.deploytool.workflowui.WorkflowDialog;
import com.mathworks.mde.desk.MLDesktop;

/**
 * Starts the desktop as the engine does, then types the engine's deploytool command: without an
 * argument it opens the new-or-open dialog, with a project file it opens that project in the
 * deployment tool. A second argument "workflow" then opens the workflow dialog of that project, as
 * the engine's scripts do.
 */
public class Deploy {

    public static void main(String[] args) throws Exception {
        MLDesktop.getInstance().initMainFrame(false, true, false);
        new Matlab().eval(args.length == 0 ? "deploytool" : "deploytool " + args[0]);
        if (args.length > 1 && args[1].equals("workflow")) {
            while (DeployTool.getInstance(false).getProject() == null) {
                Thread.sleep(100);
            }
            WorkflowDialog.invoke(DeployTool.getInstance(false).getProject());
        }
    }
}
