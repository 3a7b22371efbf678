/*
 * Starts the desktop on a temporary folder of model files and checks what the file browser shows
 * for them. It also checks how the comparison tool handles zip archives and manifests. Setup runs
 * once: it writes four files, opens the main frame, sets the current folder and shows the file
 * browser with its detail viewer. The first test selects each file and compares its type and
 * detail-viewer text, which shown flattens into semicolon-separated strings. The second runs
 * visdiff through the engine and reads the report page, with the engine's manifest listing
 * scripted for the manifest comparison.
 */
package com.mathworks.toolbox.simulink.project;

import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.difftool.DiffReportGroup;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;
import com.mathworks.toolbox.simulink.manifests.ManifestFileInfoProvider;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The model tools' file-browser plug-ins as the desktop loads them: the file browser registers the model-file
 * info provider by class name, which registers the manifest provider and the manifest and zip comparisons.
 */
public class ModelFilePluginsTest {
    /**
     * Temp folder shared by all tests, set once in openFileBrowser.
     */
    private static File sRoot;

    @BeforeClass
    public static void openFileBrowser() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // getCanonicalFile resolves links in the temp path before it becomes the current folder.
        sRoot = Files.createTempDirectory("models").toFile().getCanonicalFile();
        write("plant.mdl", "# a text model\nModel {\n  Name \"plant\"\n  Description \"Tank level plant\"\n  System {\n  }\n}\n");
        write("blocks.mdl", "<?xml version=\"1.0\"?>\n<ModelInformation><Library Name=\"blocks\">"
                + "<P Name=\"Description\">Shared valve blocks</P><System/></Library></ModelInformation>\n");
        // bare.mdl has no Description, so its viewer text falls back to No description.
        write("bare.mdl", "Model {\n  Name \"bare\"\n}\n");
        write("plant.smf", "<Manifest><MDLName>plant</MDLName><FileName>plant.mdl</FileName>"
                + "<AnalysisDate>2024-03-01</AnalysisDate><Files/></Manifest>\n");
        MLDesktop.getInstance().initMainFrame(false, true, false);
        MatlabPath.setCWD(sRoot.getPath());
        SwingUtilities.invokeAndWait(() -> {
            MLDesktop.getInstance().showFileBrowser();
            Explorer.getInstance().getCurrentDirectoryView().expandDetailViewer(true);
        });
    }

    private static File write(String name, String text) throws Exception {
        return write(new File(sRoot, name), text);
    }

    /**
     * Walks the component tree depth first. Each showing label with text, and each showing text
     * component, adds its text followed by ';'. A hidden one adds nothing, and a label with null
     * text is searched as a container.
     */
    private static String shown(Component c) {
        StringBuilder b = new StringBuilder();
        if (c.isShowing() && c instanceof JLabel && ((JLabel) c).getText() != null) {
            b.append(((JLabel) c).getText()).append(';');
        } else if (c.isShowing() && c instanceof JTextComponent) {
            b.append(((JTextComponent) c).getText()).append(';');
        } else if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                b.append(shown(k));
            }
        }
        return b.toString();
    }

    @Test
    public void theFileBrowserShowsEachModelFilesDescription() throws Exception {
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showFileBrowser());
        // Showing the browser again brings it forward for this test, after which the table and
        // viewer are looked up.
        DocumentTable table = Explorer.getInstance().getCurrentDirectoryView().getTable();
        Component viewer = MdeTestSupport.named(Explorer.getInstance(), "DetailViewer");
        // Waits until all four written files are listed.
        until(() -> table.getRowCount() == 4);
        // Each entry gives the file name, the type name and the viewer text. The manifest's viewer
        // text is HTML built from its MDLName, FileName and AnalysisDate.
        String[][] expected = {
            {"plant.mdl", "Model", "Model: Tank level plant;"},
            {"blocks.mdl", "Library", "Library: Shared valve blocks;"},
            {"bare.mdl", "Model", "Model: No description;"},
            {"plant.smf", "Model manifest", "<html>Model: plant<br>File: plant.mdl<br>Analysed: 2024-03-01</html>;"}};
        for (String[] file : expected) {
            SwingUtilities.invokeAndWait(() -> {
                // Rows are matched by name rather than assumed to follow the order of the expected
                // list.
                for (int i = 0; i < table.getRowCount(); i++) {
                    if (table.getItem(i).getName().equals(file[0])) {
                        table.setRowSelectionInterval(i, i);
                    }
                }
            });
            // The viewer updates after the selection changes, so its text is polled before the
            // type name is checked.
            until(() -> shown(viewer).equals(file[2]));
            assertEquals(file[1], table.getSelectedItems().get(0).getTypeName());
        }
        // a name that the parser hands over in pieces, as around a character reference, is read whole
        File split = write(new File(Files.createTempDirectory("manifest").toFile(), "tank.smf"),
                "<Manifest><MDLName>tank&#95;level</MDLName></Manifest>");
        assertTrue(ManifestFileInfoProvider.getManifestDescription(split).startsWith("<html>Model: tank_level<br>"));
    }

    @Test
    public void zipAndManifestComparisonsCompareTwoFileLists() throws Exception {
        // The test waits until a.jar resolves to the ZipFile handler, then checks the manifest
        // handler directly.
        until(() -> DiffReportGroup.getInstance().findFileHandler("a.jar").getDataTypeName().equals("ZipFile"));
        assertEquals("SimulinkManifest", DiffReportGroup.getInstance().findFileHandler("a.smf").getDataTypeName());
        File dir = Files.createTempDirectory("lists").toFile();

        // Each zip holds name and content pairs. same.m matches, changed.m differs, gone.m is only
        // in v1 and new.m is only in v2.
        File v1 = zip(new File(dir, "v1.zip"), "same.m", "x = 1;", "changed.m", "y = 1;", "gone.m", "z");
        File v2 = zip(new File(dir, "v2.zip"), "same.m", "x = 1;", "changed.m", "y = 2;", "new.m", "w");
        visdiff(v1, v2);
        // Waits for the report page that names new.m and returns its HTML.
        String html = MdeTestSupport.pageShowing("new.m");
        // (?s) lets .* cross line breaks, so each file's cell may precede its status anywhere
        // later in the page.
        assertTrue(html.matches("(?s).*same.m\\s*</td>.*identical.*"));
        assertTrue(html.matches("(?s).*changed.m\\s*</td>.*different.*"));
        assertTrue(html.matches("(?s).*gone.m\\s*</td>.*only on the left.*"));

        // The engine lists each manifest's files; here it answers as its loadmanifest would.
        File a = write(new File(dir, "a/util.m"), "u = 1;");
        File b = write(new File(dir, "b/util.m"), "u = 2;");
        File manifestA = write(new File(dir, "a/plant.smf"), "<Manifest/>");
        File manifestB = write(new File(dir, "b/plant.smf"), "<Manifest/>");
        // Manifest A is answered with a/util.m and manifest B with b/util.m. Any other command
        // gets null.
        Matlab.setScript(call -> !call.command.equals("dependencies.loadmanifest") ? null
                : call.args.get(0).equals(manifestA.getPath()) ? new String[] {a.getPath()} : new String[] {b.getPath()});
        visdiff(manifestA, manifestB);
        html = MdeTestSupport.pageShowing(manifestB.getPath());
        // The two util.m files differ only in content.
        assertTrue(html.matches("(?s).*util.m\\s*</td>.*different.*"));
        // Clearing the script keeps these loadmanifest answers from reaching later calls.
        Matlab.setScript(null);

        // A misspelt archive name: the comparison asks the engine to show that the file is not there.
        File missing = new File(dir, "v3.zip");
        // v3.zip is never written.
        visdiff(v1, missing);
        // The error call may arrive later, so the recorded calls are polled for mdbvisdifferror
        // naming the missing path.
        until(() -> Matlab.calls().stream().anyMatch(call -> call.command.equals("mdbvisdifferror")
                && String.valueOf(call.args.get(0)).contains(missing.getPath())));
    }

    private static void visdiff(File left, File right) {
        // Runs visdiff as one engine command with both paths in single quotes.
        new Matlab().evalConsoleOutput("visdiff('" + left + "', '" + right + "')");
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parent folders, so the a and b subfolders need no separate setup.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * entries alternate name and content, so an odd count throws at entries[i + 1]. The stream is
     * closed by try-with-resources.
     */
    private static File zip(File file, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return file;
    }
}
