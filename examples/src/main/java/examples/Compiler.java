package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.compiler.OpenAction;
import com.mathworks.toolbox.compiler.ProjectMgr;

/**
 * Opens the deployment tool the way the engine's scripts do: the project manager on the desktop, then the
 * project file named by the argument, if any.
 */
public class Compiler {

    public static void main(String[] args) {
        // The engine's scripts run on the engine's thread.
        Matlab.whenMatlabReady(() -> {
            javax.swing.SwingUtilities.invokeLater(() -> ProjectMgr.showMgr(null, false));
            if (args.length > 0) {
                OpenAction.openProject(args[0]);
            }
        });
        Matlab.waitForEngine();
    }
}
