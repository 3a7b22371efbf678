/*
 * Opens the signal viewer against a scripted sviewer engine and checks what its model tree and
 * signal list show. The first case picks a model twice while the engine is held busy, and expects
 * only one GetSignalLayer to be acted on, with two signal rows. The second case closes the viewer
 * window under a security manager that records any System.exit, and requires that the window is
 * disposed without the process exiting.
 */
package com.mathworks.toolbox.simulink.signalviewer;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Opens the signal viewer against a test playing the engine's sviewer script: the models plant
 * (handle 1) and ctrl (handle 2), where ctrl has the signals error and one named after its source.
 */
public class SVLaunchTest {

    /**
     * Only sviewer calls are answered. GetModel and GetAllBlockDiagrams both return the two
     * models, and GetSignalLayer returns ctrl's two signals; every other call gets null. The
     * second signal has an empty name, so its row has to show a name built from its source block
     * and port.
     */
    private static Object script(Matlab.Call call) {
        if (!call.command.equals("sviewer")) return null;
        switch ((String) call.args.get(0)) {
            case "GetModel":
            case "GetAllBlockDiagrams":
                return new Object[] {new double[] {1, 2}, new String[] {"plant", "ctrl"}, new String[] {"off", "off"},
                    new String[] {"off", "off"}, null};
            case "GetSignalLayer":
                return new Object[] {new double[] {21, 22}, new String[] {"error", ""},
                    new String[] {"ctrl/Sum", "ctrl/Gain"}, new String[] {"1", "2"}, new String[] {"on", "off"}};
            default: return null;
        }
    }

    @Test
    public void modelsAndSignalsTheEngineSendsAreShown() {
        Matlab.setScript(SVLaunchTest::script);
        new SVLaunch();
        window("Signal Viewer");
        SVTree tree = find(SVTree.class, t -> true);
        // The models were sent as plant then ctrl, but the tree is expected to show ctrl first.
        waitUntil(() -> tree.getRows() == 2);
        assertEquals(Arrays.asList("ctrl", "plant"), edt(() -> Arrays.asList(tree.getItemString(0), tree.getItemString(1))));

        // The rows are painted by a nested component whose class is named Body, so mouse events
        // are dispatched to that component directly.
        JComponent rows = find(JComponent.class, c -> SwingUtilities.isDescendingFrom(c, tree)
                && c.getClass().getSimpleName().equals("Body"));
        // the model is picked twice while the engine is still busy: its signals are listed once
        CountDownLatch busy = new CountDownLatch(1);
        // The idle callback blocks on the latch, which keeps the engine busy while both presses
        // are dispatched.
        Matlab.whenMatlabIdle(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        for (int i = 0; i < 2; i++)
            edt(() -> rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 5, 1, false, MouseEvent.BUTTON1)));
        busy.countDown();
        settle();
        assertEquals(Arrays.asList("GetSignalLayer", 2.0), fevals("sviewer", "GetSignalLayer").get(0).args);
        SignalList signals = find(SignalList.class, l -> l.getRows() > 0);
        // Two rows means ctrl's two signals were listed once and not twice.
        assertEquals(2, (int) edt(signals::getRows));
        // Column 2 shows "error" as sent. The unnamed signal is shown as its block "ctrl/Gain"
        // joined with "_Port" and its port "2".
        assertEquals(Arrays.asList("error", "ctrl/Gain_Port2"),
                edt(() -> Arrays.asList(signals.getItemString(0, 2), signals.getItemString(1, 2))));
    }

    @Test
    @SuppressWarnings("removal")
    public void closingTheViewerClosesOnlyTheViewer() {
        Matlab.setScript(SVLaunchTest::script);
        boolean[] exited = {false};
        // Every permission is granted except exit, which is recorded and turned into a
        // SecurityException. A System.exit from closing the viewer is therefore noticed instead of
        // ending the test run.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            new SVLaunch();
            Window viewer = window("Signal Viewer");
            // WINDOW_CLOSING is the event a user's close produces. The viewer must end up not
            // displayable, with no exit attempted.
            edt(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));
            assertFalse(exited[0]);
            assertFalse(edt(viewer::isDisplayable));
        } finally {
            // Removed in finally so that the other tests run without the security manager.
            System.setSecurityManager(null);
        }
    }
}
