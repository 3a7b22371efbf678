package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop's tool lists: tool sets contributed by toolbox folders, the lists the web desktop asks for, the
 * code report actions, and the main tool bar with its preference panel.
 */
public class DesktopToolsTest {

    private static MLDesktop sDesktop;

    /** An installation with the stand-in's own tool set and a toolbox that contributes one, twice over, its tool in the apps' Data category; the engine's path holds its toolbox folders. */
    @BeforeClass
    public static void start() throws Exception {
        File root = Files.createTempDirectory("tools-root").toFile();
        FileUtils.copyDirectory(new File("stubs/matlabroot"), root);
        for (String box : new String[] {"demo", "demo2"}) {
            File folder = new File(root, "toolbox/" + box);
            folder.mkdirs();
            Files.write(new File(folder, "DesktopToolset.xml").toPath(), ("<toolset name=\"demo_toolset\">"
                + "<tool name=\"" + box + "\" label=\"Demo\" description=\"A demo tool\" callback=\"" + box + "\" parent=\"data_tools\" parent_toolset=\"apps_toolset\"/></toolset>").getBytes());
            Files.write(new File(folder, "Contents.m").toPath(), "% Wavelet Toolbox\n% Version 2.1 01-Jan-2030\n".getBytes());
        }
        System.setProperty("matlabroot", root.getPath());
        MdeTestSupport.usePrivatePreferences();
        // The main tool bar's tools as a customization at an earlier start left them.
        Files.write(mainToolBarFile().toPath(), "<ToolBar><Tool key=\"Profiler\"/><Tool key=\"Help\"/><Tool key=\"Demos\"/></ToolBar>".getBytes());
        sDesktop = MLDesktop.getInstance();
        sDesktop.initMainFrame(false, true, false);
        MdeTestSupport.settle();
    }

    private static File mainToolBarFile() {
        return new File(System.getProperty("prefdir"), "MATLABMainToolBar.xml");
    }

    private static ContributedTools loadedTools() throws Exception {
        List<ContributedTools> loaded = new CopyOnWriteArrayList<ContributedTools>();
        ContributedToolsLoader.load(loaded::add);
        for (int i = 0; i < 50 && loaded.isEmpty(); i++) {
            MdeTestSupport.settle();
        }
        return loaded.get(0);
    }

    @Test
    public void toolboxToolSetsReachTheDesktopAndTheirToolsSendTheirCallbacks() throws Exception {
        loadedTools();
        TSToolSet demo = sDesktop.getToolstripRegistry().getToolSet("demo_toolset");
        assertEquals("Wavelet Toolbox", demo.getProductName());
        // The second folder's tool set has the same name, so it is dropped.
        assertNull(sDesktop.getToolstripRegistry().getToolSetContents("demo_toolset").getTool("demo2"));

        Matlab.clearCalls();
        Action action = sDesktop.getToolstripRegistry().getToolSet("apps_toolset").getAction("workspace_browser");
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(this, 0, "")));
        MdeTestSupport.settle();
        assertTrue(Matlab.calls().stream().anyMatch(c -> c.command.equals("workspace")));
    }

    @Test
    public void fetchersPublishTheirListsAndTheSearchFindsAPanelByAWord() throws Exception {
        List<Object> apps = new CopyOnWriteArrayList<Object>();
        List<Object> prefs = new CopyOnWriteArrayList<Object>();
        MessageServiceFactory.getPageSide().subscribe("/AppsGalleryChannel", m -> apps.add(m.getData()));
        MessageServiceFactory.getPageSide().subscribe("/jsdesktop/PrefsChannel", m -> prefs.add(m.getData()));
        PrefsFetcher.subscribe();
        AppsFetcher.publishAppList();
        ToolsFetcher.publishAppList();
        // The web desktop's request; the fetcher answers on the same channel, and neither side hears itself.
        MessageServiceFactory.getPageSide().publish("/jsdesktop/PrefsChannel", "publishPreferenceList");
        for (int i = 0; i < 50 && (apps.size() < 2 || prefs.isEmpty()); i++) {
            MdeTestSupport.settle();
        }

        List<AppsFetcher.CategoryData> categories = (List<AppsFetcher.CategoryData>) apps.get(0);
        assertEquals("Desktop Tools", categories.get(0).label);
        assertEquals("profile viewer", categories.get(0).apps.get(0).code);
        assertTrue(categories.get(0).apps.get(0).smallIcon.startsWith("data:image/png;base64,"));
        List<ToolsFetcher.CategoryData> tools = (List<ToolsFetcher.CategoryData>) apps.get(1);
        assertEquals(List.of("Desktop Tools", "Data"), List.of(tools.get(0).getTitle(), tools.get(1).getTitle()));
        // The toolbox's tool stands in the Data category of both lists, with its own toolbox's name.
        AppsFetcher.AppData demo = categories.get(1).apps.get(1);
        assertEquals(List.of("demo", "Wavelet Toolbox"), List.of(demo.id, demo.toolboxName));
        assertEquals("demo", tools.get(1).getItems().get(1).getTag());
        assertEquals(1, prefs.size());
        List<Map<String, String>> panels = (List<Map<String, String>>) prefs.get(0);
        assertEquals("DesktopToolsPrefs", panels.get(0).get("id"));
        // A panel whose bundle cannot be loaded is listed under its own id.
        File starter = Files.createTempDirectory("starter").toFile();
        Files.write(new File(starter, "DesktopToolset.xml").toPath(),
                    "<toolset name=\"starter\"><preference_panel id=\"DemoPrefs\" i18n_path=\"demoPrefs\"/></toolset>".getBytes());
        assertEquals("DemoPrefs", PrefsFetcher.buildPreferenceList(new ContributedTools(starter.getPath())).get(0).get("label"));

        assertTrue(SearchPreferences.getSearchData().get("DesktopToolsPrefs").contains("Profiler"));
    }

    @Test
    public void reportActionsSendTheirReportCommands() throws Exception {
        MdeTestSupport.settle();
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> {
            for (Action action : CodeReportActionProvider.getActions()) {
                action.actionPerformed(new ActionEvent(this, 0, ""));
            }
        });
        List<String> commands = new ArrayList<String>();
        Matlab.calls().forEach(c -> commands.add(c.command));
        assertEquals(6, commands.size());
        assertTrue(commands.get(0), commands.get(0).startsWith("mlintrpt(cd, 'dir', '"));
        assertEquals(List.of("runreport('dofixrpt')", "runreport('helprpt')", "runreport('contentsrpt')",
                             "runreport('deprpt')", "runreport('coveragerpt')"), commands.subList(1, 6));
    }

    /** The button of that name in a dialog on screen. */
    private static AbstractButton inDialogs(String name) {
        for (Window w : Window.getWindows()) {
            AbstractButton found = w instanceof javax.swing.JDialog && w.isShowing() ? MdeTestSupport.named(w, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void toolBarPanelHidesAButtonOnlyAfterCommit() throws Exception {
        assertNotNull(MdeTestSupport.named(sDesktop.getMainFrame(), "Profiler"));
        for (String close : new String[] {"CancelButton", "OKButton"}) {
            SwingUtilities.invokeAndWait(() -> sDesktop.showToolBarCustomizationPanel("Main"));
            AbstractButton profiler = inDialogs("Profiler");
            assertTrue(profiler.isSelected());
            // The tool-bar list shows the tool bar's name that its registrant gives, not its key.
            JComboBox<String> bars = MdeTestSupport.named(SwingUtilities.getWindowAncestor(profiler), "ToolBarList");
            assertEquals(sDesktop.getToolBarRegistry().getRegistrant("Main").getToolBarLabel("Main"), ((JLabel) bars.getRenderer()
                .getListCellRendererComponent(new JList<String>(), "Main", 0, false, false)).getText());
            SwingUtilities.invokeAndWait(profiler::doClick);
            assertNotNull(MdeTestSupport.named(sDesktop.getMainFrame(), "Profiler"));
            SwingUtilities.invokeAndWait(inDialogs(close)::doClick);
        }
        assertNull(MdeTestSupport.named(sDesktop.getMainFrame(), "Profiler"));
        assertNotNull(MdeTestSupport.named(sDesktop.getMainFrame(), "Help"));
    }

    @Test
    public void mainToolBarStartsWithItsSavedToolsAndSavesEachCustomization() throws Exception {
        assertNotNull(MdeTestSupport.named(sDesktop.getMainFrame(), "Demos"));
        SwingUtilities.invokeAndWait(() -> sDesktop.showToolBarCustomizationPanel("Main"));
        SwingUtilities.invokeAndWait(inDialogs("Demos")::doClick);
        SwingUtilities.invokeAndWait(inDialogs("OKButton")::doClick);
        assertNull(MdeTestSupport.named(sDesktop.getMainFrame(), "Demos"));
        String saved = new String(Files.readAllBytes(mainToolBarFile().toPath()));
        assertTrue(saved, saved.contains("\"Help\"") && !saved.contains("\"Demos\""));
        // Every tool cleared: the bar is saved empty and starts empty; a file that cannot be read starts the default bar.
        DTToolBarRegistry.Registrant main = sDesktop.getToolBarRegistry().getRegistrant("Main");
        DTToolBarConfiguration kept = main.getToolBarConfiguration("Main");
        SwingUtilities.invokeAndWait(() -> sDesktop.showToolBarCustomizationPanel("Main"));
        for (String key : kept.getKeys()) {
            if (!DTToolBarConfiguration.SEPARATOR.equals(key)) {
                SwingUtilities.invokeAndWait(inDialogs(key)::doClick);
            }
        }
        SwingUtilities.invokeAndWait(inDialogs("OKButton")::doClick);
        String empty = new String(Files.readAllBytes(mainToolBarFile().toPath()));
        assertTrue(empty, empty.contains("<ToolBar/>"));
        assertEquals("", nextStart(empty));
        assertTrue(nextStart("not a tool bar").startsWith("NewMFile Open | Cut Copy Paste Undo Redo |"));
        SwingUtilities.invokeAndWait(() -> main.updateToolBars("Main", kept));
    }

    /** The main tool bar that the next start shows, in a JVM of its own (main below), with this saved file. */
    private static String nextStart(String saved) throws Exception {
        File prefdir = Files.createTempDirectory("next-start").toFile();
        Files.write(new File(prefdir, mainToolBarFile().getName()).toPath(), saved.getBytes());
        File bar = new File(prefdir, "bar");
        Process child = MdeTestSupport.startInOwnJvm(prefdir, DesktopToolsTest.class, bar.getPath());
        assertTrue("the desktop did not start", child.waitFor(60, TimeUnit.SECONDS));
        return new String(Files.readAllBytes(bar.toPath()));
    }

    /** The desktop as the engine starts it; writes its main tool bar to the file args[0], then ends. */
    public static void main(String[] args) throws Exception {
        sDesktop = MLDesktop.getInstance();
        sDesktop.initMainFrame(false, true, false);
        MdeTestSupport.settle();
        Files.write(new File(args[0]).toPath(), mainToolBar().getBytes());
        System.exit(0);
    }

    /** The main tool bar's tools by key, "|" for a separator. */
    private static String mainToolBar() {
        StringBuilder bar = new StringBuilder();
        for (Component c : MdeTestSupport.<JToolBar>named(sDesktop.getMainFrame(), "MainToolBar").getComponents()) {
            bar.append(bar.length() == 0 ? "" : " ").append(c instanceof JSeparator ? "|" : c.getName());
        }
        return bar.toString();
    }

    @Test
    public void toolBarPanelShowsAllItsToolsAndKeepsEachTickedOneInItsGroup() throws Exception {
        DTToolBarRegistry.Registrant main = sDesktop.getToolBarRegistry().getRegistrant("Main");
        DTToolBarConfiguration saved = main.getToolBarConfiguration("Main");
        // The default tool bar, as a first start shows it.
        SwingUtilities.invokeAndWait(() -> main.updateToolBars("Main", main.getToolBarInfo("Main").getDefaultConfig()));
        SwingUtilities.invokeAndWait(() -> sDesktop.showToolBarCustomizationPanel("Main"));
        AbstractButton open = inDialogs("Open");
        JViewport list = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, open);
        assertTrue(list.getExtentSize().height >= list.getView().getPreferredSize().height);
        // Cut cleared and ticked again; Help, and Simulink's whole group, cleared.
        for (String tool : new String[] {"Cut", "Cut", "Help", "Simulink", "Guide", "Profiler"}) {
            SwingUtilities.invokeAndWait(inDialogs(tool)::doClick);
        }
        SwingUtilities.invokeAndWait(inDialogs("OKButton")::doClick);
        String bar = mainToolBar();
        String cwd = bar.substring(bar.lastIndexOf('|'));
        assertEquals("NewMFile Open | Cut Copy Paste Undo Redo " + cwd, bar);
        // Ticked again, each back in its group; Demos, which the default bar lacks, after Help.
        SwingUtilities.invokeAndWait(() -> sDesktop.showToolBarCustomizationPanel("Main"));
        for (String tool : new String[] {"Demos", "Help", "Profiler"}) {
            SwingUtilities.invokeAndWait(inDialogs(tool)::doClick);
        }
        SwingUtilities.invokeAndWait(inDialogs("OKButton")::doClick);
        assertEquals("NewMFile Open | Cut Copy Paste Undo Redo | Profiler | Help Demos " + cwd, mainToolBar());
        SwingUtilities.invokeAndWait(() -> main.updateToolBars("Main", saved));
    }
}
