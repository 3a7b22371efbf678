package examples;

import com.mathworks.mde.desk.MLDesktop;

import javax.swing.SwingUtilities;

/**
 * Starts the desktop the way the engine does, then shows the project explorer as the engine does
 * (MLDesktop.showProjectExplorer()): new projects and files from its picker, the recent projects in its
 * tool bar, and the project's folders, files, main file and settings in its tree and its context menu.
 */
public class MdeProjects {

    public static void main(String[] args) throws Exception {
        MLDesktop.getInstance().initMainFrame(false, true, false);
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showProjectExplorer());
    }
}
