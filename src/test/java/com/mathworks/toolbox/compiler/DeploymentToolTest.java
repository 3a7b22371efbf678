/*
 * Drives the deployment tool's Swing interface end to end under JUnit. Tests open projects through
 * ProjectMgr, the new-project dialog, OpenAction or the settings dialog, then check the resulting
 * Project, its CompilerFlags and the saved XML. Helpers run work synchronously on the event thread
 * and rethrow its checked exceptions. settle() alternates engine waits with empty event-thread
 * jobs, so queued work is done before asserting. Engine commands are checked through the call list
 * that Matlab records, and message and help dialogs are found by polling the open windows.
 * ProjectMgr is one shared instance, so tests clear its modified flag before opening a project.
 */
package com.mathworks.toolbox.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class DeploymentToolTest {

    /**
     * Each test fails after 60 seconds, which bounds the polling loops, a dialog nobody answers
     * and the robot drag.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    // ---- helpers

    private interface Job {
        /**
         * Like Runnable but allowed to throw checked exceptions, so lambdas can call reflective
         * invoke or file creation directly.
         */
        void run() throws Exception;
    }

    /**
     * Runs the job on the event dispatch thread and waits for it to finish. A checked exception is
     * stored in a one-slot array, because a lambda can only capture effectively final locals, and
     * is rethrown on the caller's thread. Unchecked exceptions and failed assertions are not
     * caught here; invokeAndWait wraps them in an InvocationTargetException.
     */
    private static void onEdt(Job job) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    /** Lets the engine stand-in and the event thread finish what has been queued. */
    private static void settle() throws Exception {
        // Repeating three times drains work that one side queues for the other, up to three
        // hand-offs between engine and event thread; a single round could return with the second
        // hop still pending.
        for (int i = 0; i < 3; i++) {
            Matlab.waitForEngine();
            onEdt(() -> { });
        }
    }

    private static File tempDir() throws Exception {
        // The canonical path is used so that expected paths built from this folder match the paths
        // the project code resolves, even when the temporary folder is reached through a link.
        return Files.createTempDirectory("prj").toFile().getCanonicalFile();
    }

    /**
     * Creates an empty file and any missing parent folders. An existing file is left as it is,
     * because createNewFile then just returns false.
     */
    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * Depth-first search: each child's name is checked before descending into it, and null is
     * returned when nothing matches. Unnamed children are skipped, since equals(null) is false;
     * the name argument itself must not be null.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName()))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Same depth-first order, matching by type, so the first instance wins; for example,
     * find(tree, JTextField.class) returns the tree's in-place editor.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Category names in project order, for comparing a project's layout against a list.
     */
    private static java.util.List<String> names(Project prj) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Category c : prj.getCategories())
            names.add(c.getName());
        return names;
    }

    /** Waits for a message dialog, returns its message and closes it. */
    private static String takeDialog() throws Exception {
        // Polls up to 200 times at 50 ms intervals, about ten seconds in all, for a showing
        // JDialog whose first content component is a JOptionPane.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    Object msg = pane.getMessage();
                    // The message is read first, then closing is queued on the event thread,
                    // because the caller is normally a different thread.
                    SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                    // A message may be a text component, a label or any other object; anything
                    // else is turned into text with String.valueOf.
                    return msg instanceof JTextComponent ? ((JTextComponent) msg).getText()
                         : msg instanceof javax.swing.JLabel ? ((javax.swing.JLabel) msg).getText() : String.valueOf(msg);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** The previous test's project is left unsaved, as if No were the answer to the save question. */
    private static void forgetChanges() throws Exception {
        // Runs on the event thread, like every other manager change in these tests.
        onEdt(() -> ProjectMgr.getInstance().setPrjModified(false));
    }

    /** Opens a new project of the given target type in the manager, as the new project dialog does. */
    private static Project openNew(String name, String wrapper, File dir) throws Exception {
        // Definitions are initialised before the target is looked up by its wrapper name.
        ProjectDefinitions.initialize();
        Project prj = new Project(name, dir.getPath(), new Target(Target.getTarget(wrapper)), new MacroizationUtils(dir.getPath()));
        forgetChanges();
        onEdt(() -> ProjectMgr.getInstance().open(prj));
        settle();
        // Confirms the manager holds this exact project, so later menu actions work on it.
        assertEquals(prj, ProjectMgr.getInstance().getProject());
        return prj;
    }

    /** The manager's menu item with this text. */
    private static JMenuItem menuItem(String text) {
        // The menu bar is kept as a client property of the manager. Items are matched by exact
        // text across every menu, and the null that JMenu returns for separators is skipped.
        JMenuBar bar = (JMenuBar) ProjectMgr.getInstance().getClientProperty(DTClientProperty.MENU_BAR);
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText()))
                    return menu.getItem(j);
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static void clickMenu(String text) throws Exception {
        onEdt(() -> {
            // Asserting enabled first makes a disabled action fail the test, whereas doClick on a
            // disabled item fires nothing.
            assertTrue(text + " enabled", menuItem(text).isEnabled());
            menuItem(text).doClick();
        });
        settle();
    }

    private static String output() throws Exception {
        // The log is the HTML text of the first HTMLRenderer found inside the output window.
        return find(OutputWindow.getInstance(), HTMLRenderer.class).getHtmlText();
    }

    /**
     * True when any recorded engine call has exactly this kind and command.
     */
    private static boolean called(String kind, String command) {
        for (Matlab.Call c : Matlab.calls())
            if (c.kind.equals(kind) && c.command.equals(command))
                return true;
        return false;
    }

    /**
     * Only rows currently shown are searched, so collapsed nodes are not found. File nodes are
     * matched by their full path, as the callers pass it.
     */
    private static TreePath path(JTree tree, String label) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals(label))
                return tree.getPathForRow(i);
        }
        throw new AssertionError("no node " + label);
    }

    /**
     * Aims at the middle of at most the first 40 pixels of the row, near its icon and label start.
     * For example, row bounds x=20, width=200 on a tree at screen x=100 give 100+20+40/2=140.
     */
    private static Point centre(JTree tree, TreePath path) {
        java.awt.Rectangle r = tree.getPathBounds(path);
        Point p = tree.getLocationOnScreen();
        return new Point(p.x + r.x + Math.min(r.width, 40) / 2, p.y + r.y + r.height / 2);
    }

    private static String res(String key) {
        // Expected texts come from the tool's resource bundle, so assertions follow its wording
        // rather than fixed strings.
        return Utils.sRes.getString(key);
    }

    // ---- jobs

    @Test
    public void newProjectDialogOpensAnUntitledProjectAndRefusesBadNames() throws Exception {
        File dir = tempDir();
        // Setting the working folder makes it the dialog's default location, which is checked
        // later against the project's location.
        MatlabPath.setCWD(dir.getPath());
        Matlab.waitForEngine();
        NewProject.main(new String[0]);
        settle();

        NewProject dialog = NewProject.getInstance();
        assertTrue(dialog.isVisible());
        // Components are found by their autopilot names, not by position.
        JTextField name = (JTextField) find(dialog.getContentPane(), "autopilot.txt.prj.new_project_dialog.name");
        assertEquals("untitled.prj", name.getText());
        // The licence checker refuses every product, so none can be chosen and OK stays off.
        JTree products = (JTree) find(dialog.getContentPane(), "autopilot.tree.prj.product_tree");
        assertEquals(0, products.getRowCount());
        assertFalse(find(dialog.getContentPane(), "autopilot.btn.prj.new_project_dialog.OK").isEnabled());

        // Behind the licence check: the dialog's own name checks, then the project it creates.
        Method validate = NewProject.class.getDeclaredMethod("validateInputs");
        validate.setAccessible(true);
        onEdt(() -> name.setText(""));
        // An empty name, a name starting with a digit and a name containing a folder separator are
        // each refused with their own message.
        assertEquals(res("NewPrj.nameORlocEmpty"), validate.invoke(dialog));
        onEdt(() -> name.setText("3abc.prj"));
        assertEquals(res("NewPrj.invalidPrjName"), validate.invoke(dialog));
        onEdt(() -> name.setText("sub/abc.prj"));
        assertEquals(res("NewPrj.prjNameHasDirs"), validate.invoke(dialog));
        onEdt(() -> name.setText("untitled.prj"));
        assertNull(validate.invoke(dialog));

        // createProjectObject is also private; it is invoked on the event thread because it opens
        // the project in the manager and shows it.
        Method create = NewProject.class.getDeclaredMethod("createProjectObject", Target.class);
        create.setAccessible(true);
        onEdt(() -> create.invoke(dialog, new Target(Target.getTarget("main"))));
        settle();
        Project prj = ProjectMgr.getInstance().getProject();
        assertEquals("untitled.prj", prj.getName());
        // The location is the working folder with a trailing separator.
        assertEquals(dir.getPath() + File.separator, prj.getLocation());
        assertEquals("main", prj.getFlags().getWrapperType());
        assertTrue(ProjectMgr.getInstance().isShowing());

        // The name is taken trimmed, and gets the extension unless it ends in ".prj".
        forgetChanges();
        onEdt(() -> name.setText(" sineprj "));
        assertNull(validate.invoke(dialog));
        onEdt(() -> create.invoke(dialog, new Target(Target.getTarget("main"))));
        settle();
        // For example, " sineprj " is trimmed to "sineprj", then gets ".prj" to become
        // "sineprj.prj".
        assertEquals("sineprj.prj", ProjectMgr.getInstance().getProject().getName());
    }

    @Test
    public void openProjectReadsTheFileAndRefusesMissingOrBrokenOnes() throws Exception {
        File dir = tempDir();
        File prjFile = new File(dir, "hello.prj");
        // A minimal project file. Its $(PROJECTDIR) macros are expanded to the file's folder, as
        // the output folder and main-file checks below show.
        Files.writeString(prjFile.toPath(),
            "<project><MCCProperties><output>hello</output><wrapper><type>main</type><component_name>hello</component_name></wrapper>"
            + "<intermediate_dir>$(PROJECTDIR)/hello/src</intermediate_dir><output_dir>$(PROJECTDIR)/out</output_dir><link>exe</link>"
            + "<verbose>false</verbose><toolboxes_on_path shortcut=\"none\"/></MCCProperties>"
            + "<file_info><category name=\"Main function\"><file>$(PROJECTDIR)/hello.m</file></category>"
            + "<category name=\"Other files\"/><category name=\"C/C++ files\"/></file_info>"
            + "<packaging><name>hello_pkg.zip</name><mcr include=\"false\"/><additional_files/></packaging></project>");

        forgetChanges();
        OpenAction.openProject(prjFile.getPath());
        settle();
        Project prj = ProjectMgr.getInstance().getProject();
        assertEquals("hello.prj", prj.getName());
        assertEquals("main", prj.getFlags().getWrapperType());
        assertFalse(prj.getFlags().get_verbose());
        assertEquals("none", prj.getFlags().get_TbxOnPath().getShortcut());
        assertEquals(new File(dir, "out").getPath(), prj.getFlags().get_outputDir());
        assertEquals(Arrays.asList(new File(dir, "hello.m").getPath()), prj.getCategory(0).getChildren());
        assertEquals("hello_pkg.zip", prj.getPackageInfo().getName());

        // For the missing file, the call runs on its own thread and is joined only after its
        // dialog has been answered.
        Thread missing = new Thread(() -> OpenAction.openProject(new File(dir, "none.prj")));
        missing.start();
        assertTrue(takeDialog().endsWith(res("OpenPrj.notExist")));
        missing.join();

        File broken = new File(dir, "broken.prj");
        Files.writeString(broken.toPath(), "<project><MCCProperties>");
        // For the broken file, the call returns on the test thread before its dialog is taken.
        OpenAction.openProject(broken);
        assertTrue(takeDialog().endsWith(res("OpenPrj.errorInPrj")));
        // A failed open leaves the previously opened project in the manager.
        assertEquals(prj, ProjectMgr.getInstance().getProject());
    }

    @Test
    public void theExampleProjectOpensWithItsMainFile() throws Exception {
        forgetChanges();
        // The relative path is resolved against the working folder, so this test needs
        // examples/compiler under it.
        OpenAction.openProject("examples/compiler/hello.prj");
        settle();
        Project prj = ProjectMgr.getInstance().getProject();
        assertEquals("hello.prj", prj.getName());
        assertEquals("main", prj.getFlags().getWrapperType());
        assertEquals(Arrays.asList(new File("examples/compiler/hello.m").getAbsolutePath()), prj.getCategory(0).getChildren());
        assertTrue(prj.checkFileValidity());
    }

    @Test
    public void editingTheTreeChangesTheProjectAndSaveWritesWhatOpenReads() throws Exception {
        File dir = tempDir();
        // A java target starts with a class category and an Other files category; addClass then
        // inserts Class1 between them, as the next assertion shows.
        Project prj = openNew("shapes", "java", dir);
        ProjectMgr mgr = ProjectMgr.getInstance();
        JTree tree = (JTree) find(mgr, "autopilot.tree.prj.project_manager.project_tree");

        onEdt(() -> {
            mgr.addFileToProjectNode(file(dir, "area.m"));
            mgr.addFileToProjectNode(file(dir, "notes.txt"));
        });
        clickMenu(res("ProjectMgrActions.addClass"));
        assertEquals(Arrays.asList("class", "Class1", "Other files"), names(prj));
        assertEquals(Arrays.asList(new File(dir, "area.m").getPath()), prj.getCategory(0).getChildren());
        assertEquals(Arrays.asList(new File(dir, "notes.txt").getPath()), prj.getCategory(2).getChildren());
        assertTrue(mgr.isPrjModified());

        // Rename the new class in place; a name that is no identifier is refused.
        for (String typed : new String[] { "3d", "Circle" }) {
            onEdt(() -> tree.setSelectionPath(path(tree, "Class1")));
            clickMenu(res("ProjectMgrActions.renameClassMenu"));
            onEdt(() -> {
                // The tree's in-place editor is its first JTextField; stopEditing commits the
                // typed text.
                find(tree, JTextField.class).setText(typed);
                tree.stopEditing();
            });
        }
        assertEquals("Circle", prj.getCategory(1).getName());
        assertTrue(output().contains("3d"));

        // Drag area.m onto the Circle class with the mouse: the drop moves it there.
        Point[] ends = new Point[2];
        // Positions are read on the event thread, while the robot runs on the test thread so the
        // event thread stays free to deliver the robot's events.
        onEdt(() -> {
            // The output window may have taken the manager's place on the desktop.
            if (!tree.isShowing())
                MatlabDesktopServices.getDesktop().showClient(ProjectMgr.TITLE);
            SwingUtilities.getWindowAncestor(tree).toFront();
            ends[0] = centre(tree, path(tree, new File(dir, "area.m").getPath()));
            ends[1] = centre(tree, path(tree, "Circle"));
        });
        // The pause gives the window time to come to the front before the mouse moves.
        Thread.sleep(300);
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(ends[0].x, ends[0].y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Moving in 20 equal steps gives the series of drag events a drag gesture needs; step 10
        // lands halfway between the two rows.
        for (int i = 1; i <= 20; i++)
            robot.mouseMove(ends[0].x + (ends[1].x - ends[0].x) * i / 20, ends[0].y + (ends[1].y - ends[0].y) * i / 20);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The pause plus settle lets the drop finish before the categories are checked.
        Thread.sleep(500);
        settle();
        assertTrue(prj.getCategory(0).getChildren().isEmpty());
        assertEquals(Arrays.asList(new File(dir, "area.m").getPath()), prj.getCategory(1).getChildren());

        // Delete notes.txt.
        onEdt(() -> tree.setSelectionPath(path(tree, new File(dir, "notes.txt").getPath())));
        clickMenu(res("ProjectMgrActions.removeMenu"));
        assertTrue(prj.getCategory(2).getChildren().isEmpty());

        // The project is saved to dir/shapes.prj; reading it back must give the same XML,
        // including the renamed class.
        assertTrue(prj.save());
        Project reread = new XML2Project().convert(new File(dir, "shapes.prj").getPath());
        assertEquals(prj.toXML(), reread.toXML());
        assertEquals("Circle", reread.getCategory(1).getName());
    }

    @Test
    public void buildAndPackageSendTheirCommandsAndTheOutputWindowShowsTheLog() throws Exception {
        File dir = tempDir();
        Project prj = openNew("demo", "main", dir);
        onEdt(() -> ProjectMgr.getInstance().addFileToProjectNode(file(dir, "demo.m")));
        // The options file must exist on disk, so an empty one is created.
        prj.getFlags().set_optsFilePath(file(dir, "mbuildopts.sh").getPath());
        // What the compiler would leave in the intermediate folder.
        for (String name : prj.getDistribFileNames())
            file(new File(prj.getFlags().get_intermediateDir()), name);

        // Clearing the recorded calls leaves only this test's commands to check.
        Matlab.clearCalls();
        clickMenu(res("ProjectMgrActions.buildMenu"));
        // The build sends mcc with the project file path in single quotes; building also saves the
        // project and writes build.log in the intermediate folder.
        String mcc = "mcc -F '" + new File(dir, "demo.prj").getPath() + "'";
        assertTrue(called("eval", mcc));
        assertTrue(new File(dir, "demo.prj").isFile());
        assertTrue(new File(prj.getFlags().get_intermediateDir(), "build.log").isFile());
        assertTrue(output().contains(mcc));
        assertTrue(output().contains(res("ProjectMgrActions.compilationCompleted")));

        clickMenu(res("ProjectMgrActions.packageMenu"));
        // Packaging is checked by prefix only: the call starts with package_prj, then the quoted
        // output folder plus demo_pkg, then the opening of a cell array.
        String pkg = new File(prj.getFlags().get_outputDir(), "demo_pkg").getPath();
        boolean sent = false;
        for (Matlab.Call c : Matlab.calls())
            sent |= c.command.startsWith("package_prj('" + pkg + "',{");
        assertTrue(sent);
        assertTrue(output().contains(res("Project.files2package")));
        assertTrue(output().contains(res("ProjectMgrActions.packagingCompleted")));
    }

    @Test
    public void settingsDialogStoresEachPageInTheProject() throws Exception {
        File dir = tempDir();
        Project prj = openNew("net", "dotnet", dir);
        Properties props = Properties.getInstance(prj);
        onEdt(props::showProperties);
        assertTrue(props.isVisible());
        // The .NET page is the last settings panel for a dotnet target.
        DotNetProperties dotNet = (DotNetProperties) props.propPanels[props.propPanels.length - 1];
        assertNotNull(dotNet);

        String out = new File(dir, "bin").getPath();
        onEdt(() -> {
            ((JTextField) find(props.m_genProps, "autopilot.txt.prj.settings.general.output_dir")).setText(out);
            ((JTextField) find(props.m_cProps, "autopilot.txt.prj.settings.c.include_dir")).setText("inc1;inc2");
            // Each page's control is set, and then OK makes every page write its values into the
            // project's flags and package info.
            props.m_warnProps.m_btnDisableAll.doClick();
            props.m_packProps.m_txtName.setText("net_pkg.zip");
            dotNet.m_publicAssembly.doClick();
            dotNet.m_txtEncrypt.setText("key.snk");
            props.m_btnOK.doClick();
        });
        assertFalse(props.isVisible());
        assertEquals(out, prj.getFlags().get_outputDir());
        assertEquals(Arrays.asList("inc1", "inc2"), prj.getFlags().get_CInclDirs());
        // Disable All on the warnings page leaves, for example, repeated_file disabled.
        assertEquals(CompilerFlags.Warning.DISABLED, prj.getFlags().get_WarningStatus("repeated_file"));
        assertEquals("net_pkg.zip", prj.getPackageInfo().getName());
        // For .NET, additional property 1 holds the encryption key file.
        assertEquals("key.snk", prj.getFlags().getWrapper().getAdditionalProps(1));
        assertTrue(ProjectMgr.getInstance().isPrjModified());
    }

    @Test
    public void dotNetSettingsAreKeptForAProjectFileWithoutThem() throws Exception {
        File dir = tempDir();
        Project saved = openNew("bare", "dotnet", dir);
        assertTrue(saved.save());
        File prjFile = new File(dir, "bare.prj");
        Files.writeString(prjFile.toPath(), Files.readString(prjFile.toPath())
            .replaceAll("<additionalProperty(/>|>[^<]*</additionalProperty>)", ""));
        Project prj = new XML2Project().convert(prjFile.getPath());
        onEdt(() -> {
            DotNetProperties dotNet = new DotNetProperties(prj);
            dotNet.m_publicAssembly.doClick();
            dotNet.m_txtEncrypt.setText("key.snk");
            assertTrue(dotNet.updateProperty());
        });
        // The page still stores its values, which fills the list out to three entries: "0.0", the
        // key file and an empty string.
        assertEquals(Arrays.asList("0.0", "key.snk", ""), prj.getFlags().getWrapper().getAdditionalProps());
    }

    @Test
    public void componentInfoAndHelpAskTheEngine() throws Exception {
        File dir = tempDir();
        file(new File(dir, "calc/distrib"), "calc_1_0.dll");
        Project prj = openNew("calc", "com", dir);
        // An output folder named relative to the project's folder is found there too.
        prj.getFlags().set_outputDir("calc" + File.separator + "distrib");
        forgetChanges();
        // The project is opened again so the manager sees the changed output folder.
        onEdt(() -> ProjectMgr.getInstance().open(prj));
        settle();
        // matlabroot points at a local tree, where the engine's helpview finds the compiler help
        // map.
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        Matlab.clearCalls();
        clickMenu(res("ProjectMgrActions.compInfoMenu"));
        assertTrue(called("eval", "compinfo('calc','com');"));
        clickMenu(res("ProjectMgrActions.HelpMenu"));
        // The map path is joined with File.separator inside the fullfile call, so the expected
        // command differs by platform.
        assertTrue(called("evalConsoleOutput", "helpview(fullfile(docroot,'toolbox','compiler" + File.separator
                          + "compiler.map'), 'deployment_tool_project_open','CSHelpWindow');"));
        // the engine's helpview finds the topic in the installation's compiler help map
        for (int i = 0; i < 100 && !helpShows("Deployment Projects"); i++)
            Thread.sleep(100);
        assertTrue(helpShows("Deployment Projects"));
    }

    @Test
    public void eachSettingsPageHelpShowsItsPage() throws Exception {
        Properties props = Properties.getInstance(openNew("net", "dotnet", tempDir()));
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        onEdt(props::showProperties);
        // For each page, any dialog titled Project Settings is hidden first, so the check that
        // follows can only see a help window shown for this page.
        for (int i = 0; i < props.propPanels.length; i++) {
            int page = i;
            onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && "Project Settings".equals(((JDialog) w).getTitle()))
                        w.setVisible(false);
                // Tree rows are offset by one from panel indexes: panel i is on row i+1.
                props.m_propTree.setSelectionRow(page + 1);
                props.m_btnHelp.doClick();
            });
            settle();
            for (int j = 0; j < 100 && !helpShows("Project Settings"); j++)
                Thread.sleep(100);
            // On failure, the message names the page's help anchor ID.
            assertTrue(((DeploymentProperty) props.propPanels[i]).getHelpAnchorID(), helpShows("Project Settings"));
        }
    }

    /**
     * True when a visible JDialog has exactly this title.
     */
    private static boolean helpShows(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle()))
                return true;
        return false;
    }

    // ---- rules

    @Test
    public void readingAProjectFileBackGivesEverySetting() throws Exception {
        File dir = tempDir();
        // A dotnet project is used so that the wrapper's additional properties are saved along
        // with the general flags.
        Project prj = openNew("every", "dotnet", dir);
        CompilerFlags f = prj.getFlags();
        f.getWrapper().setAdditionalProp(1, new File(dir, "keys/my.snk").getPath());
        f.getWrapper().setAdditionalProp(2, "remote");
        f.set_verbose(false);
        f.set_debug(true);
        f.set_externalCTF(true);
        f.set_licenseFilePath("lic.dat");
        f.get_TbxOnPath().setShortcut("custom");
        f.get_TbxOnPath().add("signal");
        f.get_TbxOnPath().add("images");
        f.add_otherMbuildFlags("-v");
        f.add_CInclDirs("inc");
        f.add_CLibDirs("libdir");
        f.add_CLibs("m");
        f.add_CDefs("FAST=1");
        f.add_CUndefs("SLOW");
        f.get_MCRRuntimeOptions().setNoJVM(true);
        f.get_MCRRuntimeOptions().setLogFile("run.log");
        f.set_WarningStatus("switch_ignored", CompilerFlags.Warning.ERROR);
        prj.getCategory(0).addFile(file(dir, "add.m").getPath());
        prj.getPackageInfo().setMCRLocation(new File(dir, "MCRInstaller.bin").getPath());
        prj.getPackageInfo().addFiles(new File(dir, "readme.txt").getPath());
        // Every flag set above, plus a file in category 0 and the package's installer location and
        // extra file, goes through save and reread.
        assertTrue(prj.save());

        Project reread = new XML2Project().convert(new File(dir, "every.prj").getPath());
        // Equal XML shows each setting survived; the follow-up asserts spot-check values that are
        // paths or booleans.
        assertEquals(prj.toXML(), reread.toXML());
        assertTrue(reread.getFlags().get_MCRRuntimeOptions().getNoJVM());
        assertEquals(Arrays.asList("inc"), reread.getFlags().get_CInclDirs());
        assertEquals(new File(dir, "keys/my.snk").getPath(), reread.getFlags().getWrapper().getAdditionalProps(1));
        assertEquals(new File(dir, "MCRInstaller.bin").getPath(), reread.getPackageInfo().mcrLoc());

        File noType = new File(dir, "notype.prj");
        // A wrapper without a type must make conversion throw ProjectParseException; reading the
        // file without it fails the test.
        Files.writeString(noType.toPath(), "<project><MCCProperties><wrapper/></MCCProperties></project>");
        try {
            new XML2Project().convert(noType.getPath());
            throw new AssertionError("a project without a type was read");
        } catch (ProjectParseException expected) {
        }
    }

    @Test
    public void filesGoToTheCategoryThatTakesThemAndBuiltInCategoriesStay() throws Exception {
        File dir = tempDir();
        // A lib target has three categories: Exported functions, a category that takes data.mat,
        // and C/C++ files.
        Project prj = openNew("lib", "lib", dir);
        ProjectMgr mgr = ProjectMgr.getInstance();
        JTree tree = (JTree) find(mgr, "autopilot.tree.prj.project_manager.project_tree");
        onEdt(() -> {
            mgr.addFileToProjectNode(file(dir, "f.m"));
            mgr.addFileToProjectNode(file(dir, "g.c"));
            mgr.addFileToProjectNode(file(dir, "data.mat"));
            // The C/C++ category takes only C and C++ files.
            mgr.addFileToNode(path(tree, "C/C++ files"), file(dir, "h.m"));
            // A built-in category cannot be removed or renamed; a file can be removed.
            tree.setSelectionPath(path(tree, "Exported functions"));
            // With a built-in category selected, Remove and Rename are both disabled; with a file
            // selected, Remove is enabled.
            assertFalse(menuItem(res("ProjectMgrActions.removeMenu")).isEnabled());
            assertFalse(menuItem(res("ProjectMgrActions.renameClassMenu")).isEnabled());
            tree.setSelectionPath(path(tree, new File(dir, "f.m").getPath()));
            assertTrue(menuItem(res("ProjectMgrActions.removeMenu")).isEnabled());
        });
        assertEquals(Arrays.asList(new File(dir, "f.m").getPath()), prj.getCategory(0).getChildren());
        assertEquals(Arrays.asList(new File(dir, "data.mat").getPath()), prj.getCategory(1).getChildren());
        assertEquals(Arrays.asList(new File(dir, "g.c").getPath()), prj.getCategory(2).getChildren());
        assertEquals(3, prj.getCategories().size());
        assertTrue(output().contains(new File(dir, "h.m").getPath()));
    }

    @Test
    public void movingSelectedRowsShiftsThemAsABlock() throws Exception {
        // A directory list panel holding four entries in order.
        FileDirectoryListPanel files = new FileDirectoryListPanel(javax.swing.JFileChooser.DIRECTORIES_ONLY,
                new Object[] {"/a", "/b", "/c", "/d"});
        javax.swing.JList<?> list = find(files, javax.swing.JList.class);
        onEdt(() -> {
            list.setSelectedIndices(new int[] {1, 2});
            // Moving the selected block down by one, [a,b,c,d] with b and c selected becomes
            // [a,d,b,c].
            files.moveElements(1);
            assertEquals(Arrays.asList("/a", "/d", "/b", "/c"), Arrays.asList(files.getData()));
            // At the bottom the block stays as it is.
            list.setSelectedIndices(new int[] {2, 3});
            // The block on rows 2 and 3 is already at the bottom, so moving it again leaves the
            // order unchanged.
            files.moveElements(1);
            assertEquals(Arrays.asList("/a", "/d", "/b", "/c"), Arrays.asList(files.getData()));
        });
    }

    @Test
    public void warningsPageCountsSelectionsNotClicks() throws Exception {
        Project prj = openNew("warn", "main", tempDir());
        Properties props = Properties.getInstance(prj);
        onEdt(props::showProperties);
        WarningProperties warnings = props.m_warnProps;
        onEdt(() -> {
            // Clicks on a selected button change nothing: every warning ends enabled, as it began.
            warnings.enable[0].doClick();
            warnings.disable[0].doClick();
            warnings.enable[0].doClick();
            assertFalse(warnings.m_btnEnableAll.isEnabled());
            props.m_btnOK.doClick();
        });
        assertEquals("enable", prj.getFlags().get_warnings().getShortcut());
    }

    @Test
    public void packagingPageListsEveryEntryBesideTheHomeFolder() throws Exception {
        Properties props = Properties.getInstance(openNew("pkg", "main", tempDir()));
        JTree tree = find(props.m_packProps, JTree.class);
        // The file browser starts at the home folder, selected, among all its folder's entries.
        TreePath home = tree.getSelectionPath();
        // Counts the entries in the parent of the HOME folder, using canonical paths, and compares
        // them with the children of the selected node's parent in the packaging page's file tree.
        String[] entries = new File(System.getenv("HOME")).getCanonicalFile().getParentFile().list();
        assertEquals(entries.length, ((DefaultMutableTreeNode) home.getParentPath().getLastPathComponent()).getChildCount());
    }
}
