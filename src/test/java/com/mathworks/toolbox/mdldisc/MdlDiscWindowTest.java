/*
 * Exercises the model discretizer window over the examples.Discretizer model through its tree, its
 * sample-time field and its menu items, which are addressed by menu index and item index. A single
 * window is opened before the class and disposed after it, so the tree selection, the fields and
 * any discretization one test leaves behind are what the next test sees. Several tests therefore
 * undo their work or reset a field before they end. Where engine answers matter, the
 * examples.Discretizer script plays the engine. Assertions read the engine calls recorded by
 * Matlab, and then the labels after the event thread has been flushed.
 */
package com.mathworks.toolbox.mdldisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MdlDiscWindowTest {
    /**
     * Created and disposed on the event thread, and shared by every test in the class.
     */
    private static MdlDiscWindow sWindow;

    @BeforeClass
    public static void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            sWindow = new MdlDiscWindow(new MdlDisc(examples.Discretizer.model()));
            sWindow.setVisible(true);
        });
    }

    @AfterClass
    public static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> sWindow.dispose());
    }

    private static boolean engineGot(String text) {
        Matlab.waitForEngine();
        // Matches anywhere in each call's string form, so the text may appear in the command or in
        // any argument.
        return Matlab.calls().stream().anyMatch(c -> c.toString().contains(text));
    }

    /** Runs a click that may end in a modal message, closes the message, and returns its text. */
    private static String clickExpectingMessage(javax.swing.AbstractButton button) throws Exception {
        SwingUtilities.invokeLater(button::doClick);
        // Polls every 50 ms up to 100 times, about five seconds, then returns null if no dialog
        // has shown.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Takes the first showing JDialog and expects its first content component to
                    // be a JOptionPane.
                    String text = ((javax.swing.JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
                    SwingUtilities.invokeAndWait(w::dispose);
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void blockTreeMenusAndToolbarComeFromTheDataAndTheBundle() throws Exception {
        TreeNode root = (TreeNode) sWindow.fDiscTree.getModel().getRoot();
        // The model's root has one listed subsystem, and that subsystem has two continuous blocks.
        assertEquals("only blocks with continuous states are listed", 1, root.getChildCount());
        assertEquals(2, root.getChildAt(0).getChildCount());
        // Items are addressed as (menu, item); (0,0) is Load Model and (1,0) is Discretize Current
        // Block.
        assertEquals(4, sWindow.menuBar.getMenuCount());
        assertEquals("Load Model...", sWindow.getMenuItemAt(0, 0).getText());
        assertEquals("Discretize Current Block", sWindow.getMenuItemAt(1, 0).getText());
    }

    @Test
    public void discretizeCurrentSendsTheBlocksAndCountsUndoAndStatusFollowTheAnswer() throws Exception {
        Matlab.clearCalls();
        Matlab.setScript(examples.Discretizer::engine);
        try {
            SwingUtilities.invokeAndWait(() -> {
                sWindow.fDiscTree.expandRow(1);
                // Expanding row 1 exposes its blocks; row 2 is the block whose path the next
                // assertion expects.
                sWindow.fDiscTree.setSelectionRow(2);
                sWindow.stTxt.setText("0.1");
                sWindow.getMenuItemAt(1, 0).doClick();
            });
            // The arguments are matched through deepToString, so the block path, 0.1 and zoh must
            // appear in that order in the rendered text.
            assertTrue(engineGot("slmdldisc") && Matlab.calls().stream().anyMatch(c -> java.util.Arrays.deepToString(
                    c.args.toArray()).contains("[, plant/Controller/Transfer Fcn, 0.1, 0, zoh, 0, parammask, Hardcode]")));
            // Flushes the event thread so the engine's answer has updated the status labels.
            SwingUtilities.invokeAndWait(() -> { });
            // Both counters read 1 after a single block is discretized, and undo becomes
            // available.
            assertEquals("1", sWindow.statusStringValue2.getText());
            assertEquals("1", sWindow.statusStringValue4.getText());
            assertEquals(" Discretized: zoh, 0.1", sWindow.nodeStatus.getText());
            assertTrue(sWindow.tm.undoButton.isEnabled());
            SwingUtilities.invokeAndWait(sWindow.tm.undoButton::doClick);
            Matlab.waitForEngine();
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("0", sWindow.statusStringValue2.getText());
            // Undo sets the counter back to 0 and leaves nothing more to undo.
            assertTrue(!sWindow.tm.undoButton.isEnabled());
        } finally {
            Matlab.setScript(null);
        }
    }

    @Test
    public void discretizeSelectedKeepsTheReplaceChoiceAndTheBlocksShowTheSampleTimeTheModelHolds() throws Exception {
        Matlab.setScript(examples.Discretizer::engine);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Row 0 with (1,1) discretizes the selection.
                sWindow.fDiscTree.setSelectionRow(0);
                sWindow.stTxt.setText("0.05");
                sWindow.getMenuItemAt(1, 1).doClick();
            });
            Matlab.waitForEngine();
            SwingUtilities.invokeAndWait(() -> { });
            // The replace choice must still be at index 0 after the command runs.
            assertEquals("Discrete blocks, into the current model", 0, sWindow.replaceCmbx.getSelectedIndex());
            SwingUtilities.invokeAndWait(() -> {
                sWindow.fDiscTree.expandRow(1);
                // Selecting rows 2 and 3 together still shows the method and the 0.05 sample time
                // now held by the model.
                sWindow.fDiscTree.setSelectionRows(new int[] {2, 3});
            });
            Matlab.waitForEngine();
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(" Discretized: zoh, 0.05", sWindow.nodeStatus.getText());
            SwingUtilities.invokeAndWait(() -> {
                sWindow.fDiscTree.setSelectionRow(0);
                // Undo restores the model for the tests that follow.
                sWindow.tm.undoButton.doClick();
            });
            Matlab.waitForEngine();
        } finally {
            Matlab.setScript(null);
        }
    }

    @Test
    public void badSampleTimeIsRefusedWithItsMessageAndOneTheEngineCannotEvaluateGetsItsError() throws Exception {
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> {
            sWindow.fDiscTree.expandRow(1);
            sWindow.fDiscTree.setSelectionRow(2);
            // This value fails the window's own check, so the bundle message shows and no
            // slmdldisc request is sent.
            sWindow.stTxt.setText("[1 2 3]");
        });
        String message = clickExpectingMessage(sWindow.getMenuItemAt(1, 0));
        assertEquals(MdlDisc.getString("errwrongsampletime"), message);
        assertTrue(!engineGot("slmdldisc"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured to read what the engine script prints, and it is restored in
        // finally.
        System.setOut(new PrintStream(printed, true));
        Matlab.setScript(examples.Discretizer::engine);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // "Ts" passes the window's check but the engine cannot evaluate it, so the script
                // prints an error and the counter stays at 0.
                sWindow.stTxt.setText("Ts");
                sWindow.getMenuItemAt(1, 0).doClick();
            });
            Matlab.waitForEngine();
            // Resets the field so later tests do not start with "Ts".
            SwingUtilities.invokeAndWait(() -> sWindow.stTxt.setText("1"));
        } finally {
            System.setOut(out);
            Matlab.setScript(null);
        }
        assertTrue(printed.toString(), printed.toString().contains("engine: error: Undefined function or variable 'Ts'."));
        assertEquals("0", sWindow.statusStringValue2.getText());
    }

    @Test
    public void refreshReadsTheModelAsTheDiscretizationAndUndoLeftIt() throws Exception {
        Matlab.setScript(examples.Discretizer::engine);
        DynamicDiscNode[] transferFcn = new DynamicDiscNode[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                sWindow.fDiscTree.expandRow(1);
                sWindow.fDiscTree.setSelectionRow(2);
                // The node is kept so it can be passed to restoreSubSystem after the refresh.
                transferFcn[0] = (DynamicDiscNode) sWindow.fDiscTree.getLastSelectedPathComponent();
                sWindow.stTxt.setText("0.2");
                sWindow.getMenuItemAt(1, 0).doClick();
            });
            Matlab.waitForEngine();
            // Once discretized, the block no longer counts as continuous, so the subsystem lists 1
            // block instead of 2.
            assertEquals("the discretized block has no continuous states left", 1, refreshedController().getChildCount());
            MdlDisc.restoreSubSystem(transferFcn[0]);
            assertEquals(2, refreshedController().getChildCount());
        } finally {
            Matlab.setScript(null);
        }
    }

    /** Refresh, once, and the subsystem as the tree then shows it. */
    private static TreeNode refreshedController() throws Exception {
        // Item (1,7) is the refresh command; the engine and the event thread are then both allowed
        // to finish before the tree is read.
        SwingUtilities.invokeAndWait(() -> sWindow.getMenuItemAt(1, 7).doClick());
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });
        return ((TreeNode) sWindow.fDiscTree.getModel().getRoot()).getChildAt(0);
    }

    @Test
    public void withNothingSelectedTheCommandsOnTheSelectionDoNothingAndNextStartsAtTheTop() throws Exception {
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> {
            sWindow.fDiscTree.clearSelection();
            // With nothing selected, none of these three commands sends slmdldisc, and the
            // selection stays empty.
            sWindow.getMenuItemAt(1, 0).doClick();
            sWindow.getMenuItemAt(1, 1).doClick();
            sWindow.getMenuItemAt(2, 0).doClick();
        });
        assertTrue(!engineGot("slmdldisc"));
        assertEquals(0, sWindow.fDiscTree.getSelectionCount());
        // Discretize Presetted works on the whole model, whatever is selected
        assertEquals(MdlDisc.getString("errnoblkpreset"), clickExpectingMessage(sWindow.getMenuItemAt(1, 2)));
        Matlab.setScript(examples.Discretizer::engine);
        try {
            // Item (2,1) must select a discretizable block, starting the search from the top of
            // the tree.
            SwingUtilities.invokeAndWait(() -> sWindow.getMenuItemAt(2, 1).doClick());
            Matlab.waitForEngine();
        } finally {
            Matlab.setScript(null);
        }
        assertTrue(((DynamicDiscNode) sWindow.fDiscTree.getLastSelectedPathComponent()).isDiscretizable());
    }

    @Test
    public void checkWritableGivesTheAnswerToItsOwnRequest() {
        int[] answer = {0};
        // The answer lives in an array so that the script lambda sees the change between the two
        // calls.
        Matlab.setScript(call -> "sldiscutil".equals(call.command) ? answer[0] : null);
        try {
            // An answer of 0 gives false and an answer of 1 gives true.
            assertFalse(MdlDisc.checkWritable());
            answer[0] = 1;
            assertTrue(MdlDisc.checkWritable());
        } finally {
            Matlab.setScript(null);
        }
    }

    @Test
    public void helpAndDemoGoToTheEngine() throws Exception {
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> {
            // Both help menu items are expected to forward their requests to the engine.
            sWindow.getMenuItemAt(3, 0).doClick();
            sWindow.getMenuItemAt(3, 1).doClick();
        });
        assertTrue(engineGot("helpview"));
        assertTrue(engineGot("mdldiscdemo.html"));
    }
}
