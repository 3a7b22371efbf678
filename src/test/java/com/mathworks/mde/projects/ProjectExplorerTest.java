/*
 * Drives the project explorer through its own actions, the file chooser and dialogs it shows, and
 * a scripted engine that answers breakpoint calls. The main test makes a project, adds one folder
 * twice, sets a main file with arguments and changes two settings. It then saves, closes and
 * reopens the project from the recent list and checks that its state comes back. The second test
 * checks that a file holding no project is not opened and is kept off the recent list. Actions
 * that show a chooser or dialog are posted with invokeLater, so the test thread stays free to find
 * and fill that window.
 */
package com.mathworks.mde.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.cmdhist.CmdHistory;
import com.mathworks.mde.cmdhist.CmdHistoryIO;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectControllerState;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project explorer in the desktop, as the engine shows it: a project made in a chosen folder, a folder of
 * files added (and once more, which is refused), the main file set, a setting changed in the settings dialog;
 * the engine's breakpoints listed in the tree; the project saved, closed and opened again from the recent
 * projects, with its state (layout, history, breakpoints through the engine's project functions).
 */
public class ProjectExplorerTest {

    /**
     * Switches to private preferences once, before either test runs.
     */
    @BeforeClass
    public static void preferenceFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void aProjectIsMadeFilledSavedAndOpenedAgainWithItsState() throws Exception {
        // Keeps the recent-projects preference, or null when it is unset, so the finally block can
        // put it back or remove it.
        String recent = Prefs.getStringPref("ProjectMRU", null);
        File folder = Files.createTempDirectory("project").toFile();
        File src = new File(folder, "src");
        src.mkdir();
        File a = new File(src, "a.m");
        // a.m takes one argument, n; the run of the main file later passes it 3 from the arguments
        // box.
        Files.write(a.toPath(), List.of("function a(n)", "disp(n)"), StandardCharsets.UTF_8);
        Files.write(new File(src, "b.m").toPath(), List.of("b = 2;"), StandardCharsets.UTF_8);
        // The engine lists a breakpoint in a.m (projgetbp), and its projsavebp writes the breakpoints into the file
        // it is given.
        Matlab.setScript(call -> {
            if (call.command.equals("projgetbp")) {
                return new Object[] {a.getAbsolutePath() + ";2;0;;"};
            }
            // The saved state's breakpoints.mat exists only because of this write: one byte, at
            // the path passed as the first argument.
            if (call.command.equals("projsavebp")) {
                try {
                    Files.write(new File((String) call.args.get(0)).toPath(), new byte[] {1});
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            // Every other engine command is answered with null.
            return null;
        });
        try {
            MLDesktop.getInstance().initMainFrame(false, false, false);
            SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showProjectExplorer());
            ProjectExplorer explorer = ProjectExplorer.getInstance();
            ExplorerTree tree = explorer.getTree();

            // invokeAndWait here would not return until the chooser closes, and only choose() on
            // this thread closes it.
            SwingUtilities.invokeLater(() -> ProjectExplorer.getNewProjectAction().actionPerformed(null));
            // The chosen folder's name, "demo", becomes the project name, and the project file and
            // state folder are named after it.
            choose(new File(folder, "demo"));
            MdeTestSupport.until(() -> ProjectController.getCurrentState().getType() == ProjectControllerState.Type.PROJECT_OPEN);
            Project project = ProjectController.getCurrentProject();
            assertEquals("demo", project.getName());

            // The second add of the same folder is refused. The OK press dismisses the message
            // about it, which leaves exactly one root folder.
            for (int i = 0; i < 2; i++) {
                SwingUtilities.invokeLater(() -> ProjectExplorer.getAddFolderAction().actionPerformed(null));
                choose(src);
            }
            MdeTestSupport.pressDialogButton("OK");
            assertEquals(1, project.getFiles().getRootFolders().length);
            // The tree fills in asynchronously, so the test polls until a.m is in it.
            MdeTestSupport.until(() -> ExplorerTreeUtils.findFilePath(tree, a) != null);
            // Below the files, the breakpoint plug-in's node lists the engine's breakpoint.
            MdeTestSupport.until(() -> {
                // Root child 0 holds the files and child 1 is the breakpoints node, whose only
                // entry is built from the projgetbp answer.
                ExplorerTreeItem root = (ExplorerTreeItem) tree.getModel().getRoot();
                return root.getChildCount() == 2 && root.getChild(1).getChildCount() == 1
                    && root.getChild(1).getChild(0).getDefaultLabel().equals("a.m, line 2");
            });

            // set_main acts on this selection.
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(ExplorerTreeUtils.findFilePath(tree, a)));
            SwingUtilities.invokeLater(() -> ProjectActionManager.getActionByName("set_main").actionPerformed(null));
            MdeTestSupport.until(() -> find(JTextField.class, "MainFileArguments") != null);
            // "3" is the argument text that the run-main call later puts in the brackets of
            // "a(3)".
            SwingUtilities.invokeAndWait(() -> find(JTextField.class, "MainFileArguments").setText("3"));
            MdeTestSupport.pressDialogButton("OK");
            assertEquals(a, project.getMainFile());
            // A one-element array lets the lambda hand the renderer's component out of the EDT
            // task.
            Component[] cell = new Component[1];
            // Renders a.m's node as an unselected, collapsed leaf in row 0; the main file is drawn
            // in a bold font.
            SwingUtilities.invokeAndWait(() -> cell[0] = tree.getCellRenderer().getTreeCellRendererComponent(tree,
                ExplorerTreeUtils.findFilePath(tree, a).getLastPathComponent(), false, false, true, 0, false));
            assertTrue(cell[0].getFont().isBold());
            // Called straight from the test thread; the engine's call log must then hold the main
            // file's name with its arguments.
            ProjectExplorer.getRunMainAction().actionPerformed(null);
            assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("a(3)"));

            // The settings dialog is modal, so it is posted and its check boxes are found once
            // they are showing.
            SwingUtilities.invokeLater(() -> ProjectExplorer.getProjectSettingsAction().actionPerformed(null));
            MdeTestSupport.until(() -> find(AbstractButton.class, "EnableAutoRefreshCheck") != null);
            // Clicking turns auto-refresh off, which the saved file then records as
            // autoRefreshEnabled false. The next click turns the structure check off.
            SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, "EnableAutoRefreshCheck").doClick());
            SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, "EnableStructureCheck").doClick());
            MdeTestSupport.pressDialogButton("OK");
            // Added before the save, so history.m in the state folder holds this line.
            CmdHistory.getInstance().add("y = 2");
            ProjectExplorer.getSaveProjectAction().actionPerformed(null);

            File projectFile = new File(folder, "demo.mlprj");
            File breakpoints = new File(folder, "demo_state/breakpoints.mat");
            // Saving is asynchronous, so the test waits for both the breakpoint file and the
            // setting in the project file.
            MdeTestSupport.until(() -> breakpoints.exists() && new String(Files.readAllBytes(projectFile.toPath()),
                StandardCharsets.UTF_8).contains("autoRefreshEnabled\">false"));
            ProjectExplorer.getCloseProjectAction().actionPerformed(null);
            MdeTestSupport.until(() -> ProjectController.getCurrentState().getType() == ProjectControllerState.Type.NO_PROJECT_OPEN);
            // Closing writes the layout and the history into the state folder.
            assertTrue(new File(folder, "demo_state/desktoplayout.xml").exists());
            assertTrue(new String(Files.readAllBytes(new File(folder, "demo_state/history.m").toPath()),
                StandardCharsets.UTF_8).contains("y = 2"));

            // Items in the recent list are Actions whose text is the project name; running item 0
            // reopens the demo project.
            JComboBox<?> recentProjects = MdeTestSupport.named(explorer, "ProjectMRUCombo");
            assertEquals("demo", String.valueOf(recentProjects.getItemAt(0)));
            SwingUtilities.invokeAndWait(() -> ((Action) recentProjects.getItemAt(0)).actionPerformed(null));
            MdeTestSupport.until(() -> ProjectController.getCurrentState().getType() == ProjectControllerState.Type.PROJECT_OPEN);
            Project reopened = ProjectController.getCurrentProject();
            assertEquals(a, reopened.getMainFile());
            assertEquals("3", reopened.getMainFileArgs());
            assertEquals(Arrays.asList(src), Arrays.asList(reopened.getFiles().getRootFolders()));
            ProjectExplorerState state = (ProjectExplorerState) reopened.getState(ProjectExplorerState.class);
            // Auto-refresh stays off as saved, and the mlint setting, which was never clicked, is
            // still on.
            assertTrue(!state.isAutoRefreshEnabled() && state.isMlintEnabled());
            // The arguments box is off while the structure box it belongs to is off.
            SwingUtilities.invokeLater(() -> ProjectExplorer.getProjectSettingsAction().actionPerformed(null));
            MdeTestSupport.until(() -> find(AbstractButton.class, "EnableStructureArgsCheck") != null);
            // The structure check was turned off before the save, so its arguments box is disabled
            // after the reopen.
            assertFalse(find(AbstractButton.class, "EnableStructureArgsCheck").isEnabled());
            MdeTestSupport.pressDialogButton("OK");
            // Writing the current history to a fresh file shows that "y = 2" was loaded back into
            // the command history.
            File history = File.createTempFile("history", ".m");
            CmdHistoryIO.saveHistory(history);
            List<String> lines = Files.readAllLines(history.toPath(), StandardCharsets.UTF_8);
            assertTrue(lines.toString(), lines.contains("y = 2"));
            // Reopening hands the engine projloadbp with the saved breakpoint file's path in
            // brackets.
            MdeTestSupport.until(() -> Matlab.calls().toString().contains("projloadbp [" + breakpoints.getAbsolutePath() + "]"));
        } finally {
            // Cleanup runs even when an assertion fails: it closes the project, waits for the
            // closed state, drops the engine script and restores the recent-projects preference.
            MdeTestSupport.settle();
            ProjectController.closeCurrentProject(null);
            MdeTestSupport.until(() -> ProjectController.getCurrentState().getType() == ProjectControllerState.Type.NO_PROJECT_OPEN);
            Matlab.setScript(null);
            if (recent == null) {
                Prefs.removePref("ProjectMRU");
            } else {
                Prefs.setStringPref("ProjectMRU", recent);
            }
        }
    }

    @Test
    public void aFileThatHoldsNoProjectIsNotOpened() throws Exception {
        // A .mlprj file whose content is plain text and not a project.
        File broken = File.createTempFile("broken", ".mlprj");
        Files.write(broken.toPath(), List.of("no project"), StandardCharsets.UTF_8);
        ProjectExplorer.getInstance();
        SwingUtilities.invokeLater(() -> ProjectExplorer.getOpenAction().actionPerformed(null));
        choose(broken);
        // Dismisses the dialog shown when the open fails.
        MdeTestSupport.pressDialogButton("OK");
        assertEquals(ProjectControllerState.Type.NO_PROJECT_OPEN, ProjectController.getCurrentState().getType());
        // A failed open leaves the file off the recent-projects list.
        assertFalse(Arrays.asList(ProjectController.getMRUProjectFiles()).contains(broken));
    }

    /** Chooses the file in the file chooser that is shown. */
    private static void choose(File file) throws Exception {
        // Waits until a chooser is showing. Approving it on the EDT then closes it, and the action
        // that showed it carries on with the file.
        MdeTestSupport.until(() -> find(JFileChooser.class, null) != null);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = find(JFileChooser.class, null);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** The first component of the class (with the name, where given) in a window that is shown; null for none. */
    private static <T extends Component> T find(Class<T> type, String name) {
        // Windows are searched in Window.getWindows order; hidden windows are skipped, and the
        // first match found is returned.
        for (Window w : Window.getWindows()) {
            T found = w.isShowing() ? find(w, type, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first: a component matches only if it has the type, is showing and, when a name is
     * given, has that name. Components that do not match still have their children searched.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName())) && c.isShowing()) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
