/*
 * Exercises the deployment tool in one shared desktop. Projects live in a temporary folder and are
 * opened through DeployTool, the engine's deploytool command or the new-project dialog. They are
 * then changed through the tool's links, file-set editors, settings dialog and workflow dialog.
 * Build and package run on a thread of their own while the test polls with waitFor, which flushes
 * the event thread before each look. Windows are found by name or title and controls by text or
 * name, the progress dialog's label tells when an action has ended, and after each test the save
 * of any project still open in the tool is awaited.
 */
package com.mathworks.mde.deploytool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.deploytool.filesetui.FileSetEditor;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mde.deploytool.model.WorkflowStep;
import com.mathworks.mde.deploytool.model.WorkflowStepResult;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mde.deploytool.util.SystemCommands;
import com.mathworks.mde.deploytool.workflowui.WorkflowDialog;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The deployment tool in the desktop, opened as the engine's deploytool command opens it. */
public class DeployToolTest {
    /**
     * 120 seconds per test; a single waitFor may already take 30 of them.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * A fresh folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startDesktop() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // The desktop may already be up from earlier tests in the same run, so it is built only
        // when missing.
        if (!MLDesktop.getInstance().hasMainFrame()) {
            MLDesktop.getInstance().initMainFrame(false, true, false);
        }
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });
        // Simple file dialogs take the place of the tool's chooser; chooseFiles types paths into
        // them.
        DeployToolTestUtils.setUseSimpleFileDialogs(true);
    }

    /** Waits up to 30 seconds for the condition's answer to be neither null nor false. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // 300 rounds of 100 ms give the 30 seconds.
        for (int i = 0; i < 300; i++) {
            // Flushing the event queue first lets the condition see the effects of queued UI work.
            SwingUtilities.invokeAndWait(() -> { });
            T value = condition.call();
            // A Boolean counts only when true; any other non-null value is returned as found, so
            // waitFor also serves as a lookup.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static Window window(String nameOrTitle) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // A showing window matches by its component name, or by its title if it is a
                // dialog or frame.
                if (w.isShowing() && (nameOrTitle.equals(w.getName())
                    || w instanceof Dialog && nameOrTitle.equals(((Dialog) w).getTitle())
                    || w instanceof Frame && nameOrTitle.equals(((Frame) w).getTitle()))) {
                    return w;
                }
            }
            return null;
        });
    }

    private static AbstractButton button(Container root, String text) {
        for (AbstractButton b : components(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        // A missing button fails the test at once instead of returning null.
        throw new AssertionError("no button " + text);
    }

    /**
     * Depth first and inclusive: nested matches are collected after their parent, and a match that
     * is itself a container is also searched.
     */
    private static <T> List<T> components(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (java.awt.Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(components((Container) c, type));
            }
        }
        return found;
    }

    /** Types the paths into the file dialog that the tool shows in place of its chooser, and presses OK. */
    private static void chooseFiles(File... files) throws Exception {
        Window dialog = window("QE Test Files To Add");
        StringBuilder paths = new StringBuilder();
        for (File f : files) {
            // Each path is followed by ';', so two files give "first;second;".
            paths.append(f.getPath()).append(';');
        }
        SwingUtilities.invokeAndWait(() -> {
            // The first text component of the dialog is the path field.
            components(dialog, JTextComponent.class).get(0).setText(paths.toString());
            button(dialog, "OK").doClick();
        });
    }

    /** The message of the error dialog titled title, which the test then closes. */
    private static String closeMessage(String title) throws Exception {
        JDialog dialog = (JDialog) window(title);
        // String.valueOf, because an option pane's message is an Object.
        String message = String.valueOf(components(dialog, JOptionPane.class).get(0).getMessage());
        SwingUtilities.invokeAndWait(dialog::dispose);
        return message;
    }

    private static Project shownProject(File file) throws Exception {
        return waitFor(() -> {
            Project p = DeployTool.getInstance(false).getProject();
            // Matching on the file keeps an earlier project that is still showing from being
            // taken.
            return p != null && p.getFile().equals(file) ? p : null;
        });
    }

    /** A new archive project, opened in the tool as the new-project dialog opens it, with a main file. */
    private Project newProject(String name) throws Exception {
        File dir = tmp.newFolder(name);
        File main = new File(dir, "main.m");
        Files.write(main.toPath(), "disp(1)\n".getBytes(StandardCharsets.UTF_8));
        File prj = new File(dir, name + ".prj");
        // Writes and opens the project for the licensed archive target.
        DeployTool.createAndInvoke(prj, PluginManager.getLicensedTarget("target.archive"));
        Project project = shownProject(prj);
        // The main file and the notes value "first" are set directly on the configuration; builds
        // later print this notes value.
        project.getConfiguration().getFileSet("fileset.main").add(new java.util.HashSet<File>(Arrays.asList(main)));
        project.getConfiguration().setParamAsString("param.notes", "first");
        return project;
    }

    private static FileSetEditor editor(String fileSetKey) throws Exception {
        return waitFor(() -> {
            for (FileSetEditor e : DeployTool.getInstance(false).getFileSetEditors()) {
                // Editors are matched by the key of their file set's definition.
                if (e.getFileSet().getDefinition().getKey().equals(fileSetKey)) {
                    return e;
                }
            }
            return null;
        });
    }

    /** Starts the action on a thread of its own, as the tool's buttons do, after forgetting earlier progress dialogs. */
    private static void start(DeployToolActions action) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if ("progress.dialog".equals(w.getName())) {
                    // Clearing the names of old progress dialogs makes window("progress.dialog")
                    // find only the dialog this action opens.
                    w.setName(null);
                }
            }
        });
        // The action runs on a new thread, so the test thread stays free to answer the dialogs it
        // opens.
        new Thread(action::run).start();
    }

    /** Waits for the progress dialog to tell how the process ended. */
    private static String outcome() throws Exception {
        JLabel label = MdeTestSupport.named((Container) window("progress.dialog"), "progress.label");
        // The label's text is taken once it ends with a period, as in "Build finished.".
        return waitFor(() -> label.getText().endsWith(".") ? label.getText() : null);
    }

    private static String runToEnd(DeployToolActions action) throws Exception {
        start(action);
        return outcome();
    }

    private static List<String> zipped(File zip) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        return names;
    }

    private static String log() throws Exception {
        return ((JTextComponent) MdeTestSupport.named((Container) window("progress.dialog"), "progress.details.text")).getText();
    }

    /** Lets the tool's last save finish before the test's folder goes. */
    @After
    public void closeProject() throws Exception {
        Project project = DeployTool.getInstance(false).getProject();
        if (project != null) {
            // Only a project still open in the tool is awaited.
            ProjectManager.waitForSave(project);
        }
    }

    @Test
    public void newProjectIsWrittenAndReopensWithTheSameSettings() throws Exception {
        File dir = tmp.newFolder("new");
        Matlab.mtEval("deploytool");
        Container dialog = (Container) window("dialog.newopen");
        JTextComponent name = MdeTestSupport.named(dialog, "newproject.name");
        JTextComponent location = MdeTestSupport.named(dialog, "newproject.location");
        AbstractButton ok = MdeTestSupport.named(dialog, "newproject.ok");
        SwingUtilities.invokeAndWait(() -> {
            location.setText(dir.getPath());
            // The location is set first, so typing it again later re-runs the check while the name
            // is blank.
            name.setText("  ");
        });
        assertFalse("a blank name is refused", ok.isEnabled());
        SwingUtilities.invokeAndWait(() -> location.setText(dir.getPath()));
        assertFalse("a blank name stays refused when the folder is typed again", ok.isEnabled());
        SwingUtilities.invokeAndWait(() -> {
            name.setText("demo");
            ok.doClick();
        });
        File prj = new File(dir, "demo.prj");
        Project project = shownProject(prj);
        assertEquals("target.archive", project.getConfiguration().getTargetKey());
        project.getConfiguration().setParamAsString("param.notes", "kept");
        // forceSave writes the file now, so it can be read back at once.
        ProjectManager.forceSave(project);
        String xml = new String(Files.readAllBytes(prj.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("target.archive") && xml.contains("kept"));

        SwingUtilities.invokeAndWait(() -> ProjectManager.close(project));
        // typed by its name in the current folder
        MatlabPath.setCWD(dir.getPath());
        Matlab.waitForEngine();
        Matlab.mtEval("deploytool demo.prj");
        Configuration reopened;
        try {
            // p != project requires a freshly loaded project rather than the closed one.
            reopened = waitFor(() -> {
                Project p = DeployTool.getInstance(false).getProject();
                return p != null && p != project && p.getFile().equals(prj) ? p.getConfiguration() : null;
            });
        } finally {
            // The folder is reset in finally, so later tests see the start folder even if the wait
            // times out.
            MatlabPath.setCWD(System.getProperty("user.dir"));
            Matlab.waitForEngine();
        }
        assertEquals("demo", reopened.getName());
        assertEquals("kept", reopened.getParamAsString("param.notes"));
    }

    @Test
    public void openingAProjectOfAnUnlicensedTargetIsRefused() throws Exception {
        File prj = tmp.newFile("compiled.prj");
        // A hand-written project file naming the compiler target, which the test expects to be
        // refused.
        Files.write(prj.toPath(), ("<?xml version=\"1.0\"?>\n<deployment-project><configuration target=\"target.compiler\""
            + " name=\"compiled\" location=\"" + prj.getParent() + "\" file=\"" + prj.getPath() + "\"/></deployment-project>")
            .getBytes(StandardCharsets.UTF_8));
        DeployTool.invoke(prj);
        assertEquals("The target of the project compiled.prj is not available.", closeMessage("Target Not Available"));
    }

    @Test
    public void filesAddedAndSettingsChangedAreSavedToTheProject() throws Exception {
        Project project = newProject("edit");
        File dir = project.getFile().getParentFile();
        File notes = new File(dir, "notes.txt");
        File data = new File(dir, "data");
        Files.write(notes.toPath(), "n".getBytes(StandardCharsets.UTF_8));
        data.mkdir();

        JEditorPane addLink = waitFor(() -> MdeTestSupport.named(DeployTool.getInstance(false), "link.add.fileset.resources"));
        // invokeLater, because the link opens the modal file dialog, which chooseFiles then fills
        // in from this thread.
        SwingUtilities.invokeLater(() -> addLink.fireHyperlinkUpdate(new HyperlinkEvent(addLink, HyperlinkEvent.EventType.ACTIVATED, null, "")));
        chooseFiles(notes, data);
        // Two resources: the file and the folder.
        waitFor(() -> project.getConfiguration().getFileSet("fileset.resources").getFiles().size() == 2);

        FileSetEditor main = editor("fileset.main");
        // Adding notes as a second main file is refused with a message. It runs on its own thread
        // because that message dialog is modal.
        new Thread(() -> main.addAndSelect(new File[] {notes}, true)).start();
        assertEquals("There is one main file.", closeMessage("Deployment Tool"));

        DeployToolActions.SETTINGS.run();
        Container settings = (Container) window("settings.dialog");
        JTextComponent field = waitFor(() -> MdeTestSupport.named(settings, "param.notes.field"));
        SwingUtilities.invokeAndWait(() -> field.setText("second"));
        // The setting reaches the configuration while the dialog is still open.
        assertEquals("second", project.getConfiguration().getParamAsString("param.notes"));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) MdeTestSupport.named(settings, "settings.close")).doClick());

        ProjectManager.forceSave(project);
        String xml = new String(Files.readAllBytes(project.getFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("second") && xml.contains("notes.txt") && xml.contains("data")
            && xml.contains("main.m"));
    }

    @Test
    public void buildRunsItsStepsAndAFailingStepEndsIt() throws Exception {
        Project project = newProject("built");
        Configuration config = project.getConfiguration();
        File dir = project.getFile().getParentFile();
        File extra = new File(dir, "extra.dat");
        Files.write(extra.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        config.getFileSet("fileset.resources").add(new java.util.HashSet<File>(Arrays.asList(extra)));
        config.setParamAsObject("param.version", "2.1");
        Matlab.clearCalls();
        // The package file set shows an error while nothing is built yet.
        JLabel packageProblem = MdeTestSupport.named(editor("fileset.package").getComponent(), "fileset.package.error");
        assertTrue("the files to package are not built yet", packageProblem.isVisible());

        assertEquals("Build finished.", runToEnd(DeployToolActions.BUILD));
        waitFor(() -> !packageProblem.isVisible());
        File out = new File(dir, "built_distrib");
        // The build sends the engine a command with the project name and version.
        assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("disp('Building built version 2.1')"));
        // The output file holds the name, version, an option key and the notes value: "built 2.1
        // (option.fast): first".
        assertEquals("built 2.1 (option.fast): first",
            new String(Files.readAllBytes(new File(out, "built.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "extra.dat").isFile());
        assertTrue(new File(out, "built.m").isFile());

        File blocked = new File(dir, "blocked");
        Files.write(blocked.toPath(), "a file, not a folder".getBytes(StandardCharsets.UTF_8));
        // The output setting now points at an existing plain file, so no output folder can be made
        // there and the build must fail.
        config.setParamAsFile("param.output", blocked);
        assertEquals("Build failed.", runToEnd(DeployToolActions.BUILD));
        assertTrue(log(), log().contains("blocked"));
        // A failed build leaves the checksum outdated.
        assertTrue("a failed build is not up to date", config.isBuildChecksumOutdated());
    }

    @Test
    public void packageBuildsWhatIsMissingAndZipsTheBuiltFiles() throws Exception {
        Project project = newProject("packed");
        File zip = new File(project.getFile().getParentFile(), "packed.zip");
        Matlab.clearCalls();
        // Package first asks for the zip path, then builds, since nothing is built yet.
        start(DeployToolActions.PACKAGE);
        chooseFiles(zip);
        outcome();
        assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("disp('Building packed"));
        assertTrue(zipped(zip).toString(), zipped(zip).containsAll(Arrays.asList("packed.txt", "packed.m")));
        // The log shows the zip command with the zip's absolute path in quotes.
        assertTrue(log(), log().contains("zip '" + zip.getAbsolutePath() + "' '"));
    }

    @Test
    public void aFolderIsCopiedToTheDestinationItIsGiven() throws Exception {
        File source = tmp.newFolder("resources");
        Files.write(new File(source, "data.txt").toPath(), "d".getBytes(StandardCharsets.UTF_8));
        File destination = new File(tmp.getRoot(), "copied");
        SystemCommands.copy(source, destination);
        assertTrue(new File(destination, "data.txt").isFile());
    }

    @Test
    public void packagingAfterAChangeBuildsAgainWhenTheUserSaysSo() throws Exception {
        Project project = newProject("stale");
        assertEquals("Build finished.", runToEnd(DeployToolActions.BUILD));
        File dir = project.getFile().getParentFile();
        // Setting main.m's time a minute into the future makes the last build look out of date.
        new File(dir, "main.m").setLastModified(System.currentTimeMillis() + 60000);
        Matlab.clearCalls();
        start(DeployToolActions.PACKAGE);
        chooseFiles(new File(dir, "stale.zip"));
        Window prompt = window("Build Out of Date");
        // Yes means build again before packaging.
        SwingUtilities.invokeAndWait(() -> button((Container) prompt, "Yes").doClick());
        outcome();
        assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("disp('Building stale"));
        assertTrue(new File(dir, "stale.zip").isFile());
    }

    @Test
    public void aReopenedProjectKeepsTheChecksumOfItsLastBuild() throws Exception {
        Project project = newProject("reopened");
        assertEquals("Build finished.", runToEnd(DeployToolActions.BUILD));
        SwingUtilities.invokeAndWait(() -> ProjectManager.close(project));
        // Reopened from its file, so the configuration is read back from disk.
        DeployTool.invoke(project.getFile());
        Configuration config = waitFor(() -> {
            Project p = DeployTool.getInstance(false).getProject();
            return p != null && p != project ? p.getConfiguration() : null;
        });
        assertFalse("the build of an unchanged project is up to date", config.isBuildChecksumOutdated());
        config.setParamAsString("param.notes", "second");
        assertTrue("a changed setting makes the build out of date", config.isBuildChecksumOutdated());
    }

    @Test
    public void workflowStepsRunOnlyAfterTheStepsTheyDependOn() throws Exception {
        Project project = newProject("flow");
        Configuration config = project.getConfiguration();
        List<WorkflowStep> steps = config.getTarget().getWorkflow().getSteps();
        Matlab.clearCalls();
        WorkflowDialog.invoke(project);
        Container dialog = (Container) window("Folder and zip archive");
        JTree tree = components(dialog, JTree.class).get(0);
        AbstractButton run = button(dialog, "Run");
        // Row 1, the second step, keeps Run disabled while the first step has not completed.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
        assertFalse("the description waits for the check", run.isEnabled());

        SwingUtilities.invokeAndWait(() -> {
            tree.setSelectionRow(0);
            // Row 0 is the check step, which sends checkcode on main.m to the engine.
            run.doClick();
        });
        waitFor(() -> config.getWorkflowStepResult(steps.get(0)) == WorkflowStepResult.COMPLETED);
        File main = new File(project.getFile().getParentFile(), "main.m");
        assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("checkcode('" + main.getPath() + "')"));

        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
        // Run becomes enabled for the second step only once the first has completed.
        waitFor(run::isEnabled);
        SwingUtilities.invokeAndWait(run::doClick);
        waitFor(() -> config.getWorkflowStepResult(steps.get(1)) == WorkflowStepResult.COMPLETED);
        assertEquals("flow 1.0 (option.fast): first", new String(Files.readAllBytes(
            new File(project.getFile().getParentFile(), "flow_distrib/flow.txt").toPath()), StandardCharsets.UTF_8));
        WorkflowDialog.close();
        // Waits until the dialog is no longer showing, so the next test does not find it.
        waitFor(() -> !((Window) dialog).isShowing());
    }
}
