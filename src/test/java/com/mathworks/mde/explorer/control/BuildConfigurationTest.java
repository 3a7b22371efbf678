package com.mathworks.mde.explorer.control;

import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.BuildSettingsPanel;
import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.Project;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A project's build configuration for a target that a compiler plug-in defines: made, saved to the project
 * file and read back from it, then built, each build step going to the engine while the progress dialog shows.
 */
public class BuildConfigurationTest {

    /** The first component of the type under root, with the given text if text is not null. */
    private static <T extends Component> T find(Component root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((AbstractButton) root).getText()))) {
            return type.cast(root);
        }
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            T found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void configurationIsSavedReadBackAndBuilt() throws Exception {
        File root = Files.createTempDirectory("mlroot").toFile().getCanonicalFile();
        File plugin = new File(root, "toolbox/compiler/plugin");
        new File(plugin, "resources").mkdirs();
        Files.write(new File(plugin, "plugin.xml").toPath(), ("<plugin>\n<builder key=\"demo\">\n<target key=\"app\" icon=\"app.gif\">\n"
            + "<param-set key=\"classes\">\n<param key=\"map\" type=\"class-mapping\"/>\n</param-set>\n"
            + "<build>\n<matlab>mcc main</matlab>\n<matlab command=\"disp built\"/>\n<matlab>y = x';</matlab>\n</build>\n</target>\n</builder>\n</plugin>\n").getBytes());
        Files.write(new File(plugin, "resources/RES_plugin.properties").toPath(), "demo=Demo Compiler\napp=Standalone Application\nclasses=Classes\nmap=Class Map\n".getBytes());
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", new File(plugin, "resources/app.gif"));
        System.setProperty("matlabroot", root.getPath());
        MdeTestSupport.usePrivatePreferences();

        BuildTarget target = BuildController.getTargetByKey("app");
        assertEquals("Standalone Application", target.getName());
        assertEquals("Demo Compiler", target.getProductName());
        ProjectImpl project = new ProjectImpl(new File(root, "work/demo.prj"));
        BuildConfiguration made = target.createConfiguration(project, "App1");
        BuildController.addConfiguration(project, made);
        // The dialog gives a new configuration a name of its own; names are compared without case.
        assertTrue(BuildController.hasConfigurationByName(target, project, "app1"));

        Project read = ProjectSerializer.load(project.getProjectFile());
        List<String> names = new ArrayList<String>();
        for (BuildConfiguration c : BuildController.getConfigurationsByTarget(target, read)) {
            names.add(c.getName());
        }
        assertEquals("[App1]", names.toString());

        // Add Class on the settings' empty class map puts a new class under a new package row.
        JComponent[] settings = new JComponent[1];
        SwingUtilities.invokeAndWait(() -> {
            BuildSettingsPanel panel = target.getSettingsPanels().get("Classes");
            panel.setConfiguration(read, BuildController.getConfigurationsByTarget(target, read).get(0));
            settings[0] = panel.getComponent();
        });
        SwingUtilities.invokeAndWait(() -> find(settings[0], AbstractButton.class, "Add Class").doClick());
        assertEquals(2, find(settings[0], JTable.class, null).getRowCount());

        Matlab.clearCalls();
        BuildConfiguration config = BuildController.getConfigurationsByTarget(target, read).get(0);
        // the build starts from the configuration dialog, on the event thread
        SwingUtilities.invokeLater(() -> target.build(read, config));
        until(() -> Matlab.calls().size() == 3);
        assertEquals("eval: mcc main", Matlab.calls().get(0).toString());
        assertEquals("eval: disp built", Matlab.calls().get(1).toString());
        // a transpose leaves a quote without a partner; the step still runs
        assertEquals("eval: y = x';", Matlab.calls().get(2).toString());
        until(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Building".equals(((JDialog) w).getTitle())) {
                    return true;
                }
            }
            return false;
        });
        MdeTestSupport.pressDialogButton("Close");

        // Cancel stops a running build: no step after the running one goes to the engine.
        CountDownLatch cancelled = new CountDownLatch(1);
        AtomicReference<Thread> builder = new AtomicReference<Thread>();
        Matlab.setScript(call -> {
            if ("mcc main".equals(call.command)) {
                builder.set(Thread.currentThread());
                try {
                    cancelled.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return null;
        });
        Matlab.clearCalls();
        SwingUtilities.invokeLater(() -> target.build(read, config));
        until(() -> builder.get() != null);
        MdeTestSupport.pressDialogButton("Cancel");
        cancelled.countDown();
        builder.get().join(10000);
        Matlab.setScript(null);
        assertEquals("[eval: mcc main]", Matlab.calls().toString());
    }
}
