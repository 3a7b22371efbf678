/*
 * Drives the editor end to end through EMLEditorApi, with the test playing the engine's part. Each
 * test opens a machine and a document with open(), acts as a user would by firing the editor's
 * menu and tool-bar actions or by dispatching mouse events on the Swing thread, and then reads the
 * editor's requests back from Matlab's recorded calls. requests() keeps only sf calls whose second
 * argument is eml_man and renders each as "command [args]". answer() installs a script that
 * replies to one command on a new thread, as the engine would. flush() drains the event queue
 * between steps, and closeEditor() removes the script and terminates the editor after each test.
 */
package com.mathworks.toolbox.eml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chart-block code editor as the engine drives it through EMLEditorApi: a machine and its block's
 * document opened, the editor's requests read from the engine stand-in's record, the engine's answers played.
 */
public class EMLEditorTest {
    /**
     * Machine id used by the block tests; it is the argument seen in sim_command and debugger
     * requests, e.g. "sim_command [1, start]".
     */
    static final int MACHINE = 1;
    /**
     * Document id; it is the first argument of the document requests, e.g. "model_dirty [11]".
     */
    static final int DOC = 11;
    /** Lines (from 0): a declaration, a comment, two statements. */
    static final String TEXT = "function y = f(u)\n% doubles\ny = u + 1;\nz = y * 2;\n";

    /**
     * The editor the tests drive; closeEditor terminates it after each test, so each test opens
     * the machines and documents it needs.
     */
    private final EMLEditorApi editor = (EMLEditorApi) EMLEditorApi.editorHandle();

    @BeforeClass
    public static void preferences() throws Exception {
        // Runs once, before any test, so that preference state for the whole class is set up
        // before the editor is first created.
        MdeTestSupport.usePrivatePreferences();
    }

    @After
    public void closeEditor() throws Exception {
        // The answer script is dropped before terminating, so termination requests cannot trigger
        // replies on new threads.
        Matlab.setScript(null);
        editor.editorTerminate();
        // Lets the events queued by the termination run before the next test opens anything.
        flush();
    }

    // ---------------------------------------------------------------- documents

    @Test
    public void documentOpensWithItsTextEditsMarkItDirtyAndItIsSavedAndClosed() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        SyntaxTextPane pane = find(view, SyntaxTextPane.class);
        assertEquals(TEXT, pane.getText());
        assertTrue(EMLDesktop.getInstance().isClientShowing(view));
        assertEquals("plant/Chart/f", view.getTitle());
        // a second open of the same id is refused and leaves the document as it was
        assertFalse(editor.documentOpen(MACHINE, MACHINE, DOC, true, false, "other", "o", "x = 1;", 1, 1, 100, 100));
        assertEquals(TEXT, editor.documentGetText(DOC));

        // The edit is made through the pane on the event thread; the dirty mark in the title
        // appears later, so the test polls for the trailing "*".
        SwingUtilities.invokeAndWait(() -> pane.replaceSelection("% edited\n"));
        MdeTestSupport.until(() -> view.getTitle().equals("plant/Chart/f*"));
        assertTrue(requests().contains("model_dirty [11]"));

        // Save goes to the engine as save_model with the document id.
        click(view, EMLActionManager.SaveAction.class);
        assertTrue(requests().contains("save_model [11]"));

        // Closing takes both sides: the editor only asks with close_ui, and the engine's answer,
        // documentClose, actually closes the document, so the answer must be installed before the
        // click.
        answer("close_ui", () -> editor.documentClose(DOC));
        click(view, EMLActionManager.CloseBufferAction.class);
        // The answer runs on its own thread, so the test polls rather than asserting at once.
        MdeTestSupport.until(() -> !editor.documentIsOpen(DOC));
        assertTrue(requests().contains("close_ui [11]"));
        assertFalse(EMLDesktop.getInstance().isClientShowing(view));
    }

    @Test
    public void closeAllClosesTheScriptsAndAsksTheEngineToCloseTheEditor() throws Exception {
        EMLEditorViewContainer block = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        // A negative machine makes this a script document, because open() passes machine > 0 as
        // the block flag.
        open(-2, 21, "util.m", "x = 1;\n");
        // Close All closes the script document at once, but it leaves the block document open and
        // only asks the engine, through manage_emldesktop, to close the editor.
        click(block, EMLActionManager.CloseAllAction.class);
        assertFalse(editor.documentIsOpen(21));
        assertTrue(editor.documentIsOpen(DOC));
        assertTrue(requests().contains("manage_emldesktop [close]"));
    }

    // ---------------------------------------------------------------- commands

    @Test
    public void simulationBuildAndToolCommandsGoToTheEngine() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        // The same button sends start, pause or continue depending on the machine's UI state,
        // which state() sets as the engine would after each request: idle gives start, run gives
        // pause, run_pause gives continue.
        click(view, EMLActionManager.StartSimAction.class);
        state("run");
        click(view, EMLActionManager.StartSimAction.class);
        state("run_pause");
        click(view, EMLActionManager.StartSimAction.class);
        // Stop is clicked while still in run_pause; only after that does the engine's state go
        // back to idle.
        click(view, EMLActionManager.StopSimAction.class);
        state("idle");
        // Build and the tool commands carry the document id, whereas the simulation commands carry
        // the machine id.
        click(view, EMLActionManager.BuildAction.class);
        click(view, EMLActionManager.UpdateDiagramAction.class);
        click(view, EMLActionManager.EditDataPortsAction.class);
        click(view, EMLActionManager.GoToEditorAction.class);
        assertEquals(Arrays.asList("sim_command [1, start]", "sim_command [1, pause]", "sim_command [1, continue]",
            "sim_command [1, stop]", "compile [11]", "update_diagram [11]", "edit_data_ports [11]",
            "goto_sf_editor [11]"), requests());
        // while the model builds, the simulation cannot be started
        state("build");
        assertFalse(action(view, EMLActionManager.StartSimAction.class).isEnabled());
    }

    @Test
    public void debugStepsGoToTheEngineWhileStoppedHere() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        // Stepping stays disabled until the engine reports a stop.
        assertFalse(action(view, EMLActionManager.DebugStepAction.class).isEnabled());
        // After the stop, each step command goes out with the machine id, and Exit sends
        // debugger_stop.
        stopAt(3);
        click(view, EMLActionManager.DebugStepAction.class);
        click(view, EMLActionManager.DebugStepInAction.class);
        click(view, EMLActionManager.DebugStepOutAction.class);
        click(view, EMLActionManager.DebugExitAction.class);
        assertEquals(Arrays.asList("debugger_step [1]", "debugger_step_in [1]", "debugger_step_out [1]",
            "debugger_stop [1]"), requests());
    }

    @Test
    public void quitAsksFirst() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        // Fired with invokeLater because it opens a modal question, which would block
        // invokeAndWait until it was answered.
        Action exit = action(view, EMLEditorSyntaxPane.ExitMatlabAction.class);
        SwingUtilities.invokeLater(() -> exit.actionPerformed(new ActionEvent(view, 0, "exit")));
        MdeTestSupport.pressDialogButton("No");
        flush();
        // Every recorded call is checked, not only the eml_man ones: answering No must keep any
        // exit command from reaching the engine.
        for (Matlab.Call call : Matlab.calls()) {
            assertFalse(call.toString(), call.command.equals("exit"));
        }
    }

    // ---------------------------------------------------------------- breakpoints and debugging

    @Test
    public void gutterClicksRegisterBreakpointsAndTheEnginesStopShowsTheArrow() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        EMLEditorBreakpointDisplay gutter = find(view, EMLEditorBreakpointDisplay.class);
        int height = find(view, SyntaxTextPane.class).getLineHeight();
        MdeTestSupport.until(() -> Arrays.equals(gutter.getExecutableLines(), new int[] {3, 4}));
        // a click on the comment line sets the breakpoint on the statement after it
        clickGutter(gutter, 1 * height + 2);
        clickGutter(gutter, 3 * height + 2);
        clickGutter(gutter, 3 * height + 2);
        assertEquals(Arrays.asList("register_breakpoint [11, 3, 1, 0]", "register_breakpoint [11, 4, 1, 0]",
            "register_breakpoint [11, 4, 0, 0]"), requests());
        assertArrayEquals(new int[] {3}, editor.documentGetRunBreakpoints(DOC));
        // a second click on the comment line clears that breakpoint again
        clickGutter(gutter, 1 * height + 2);
        assertEquals("register_breakpoint [11, 3, 0, 0]", requests().get(3));
        assertArrayEquals(new int[0], editor.documentGetRunBreakpoints(DOC));

        stopAt(4);
        EMLEditorExecutionArrowDisplay arrows = find(view, EMLEditorExecutionArrowDisplay.class);
        Rectangle arrow = greenArea(arrows);
        assertTrue(arrow + " in line 4", arrow.y >= 3 * height && arrow.y + arrow.height <= 4 * height);
    }

    @Test
    public void hoveringWhileStoppedAsksTheEngineAndShowsItsAnswer() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        SyntaxTextPane pane = find(view, SyntaxTextPane.class);
        // Installed before the first hover; from then on query_symbol is answered with the tip
        // text "y = 4" from another thread.
        answer("query_symbol", () -> editor.documentDisplayTooltipSymbol(DOC, "y = 4"));
        hover(pane, TEXT.indexOf("z ="));
        flush();
        // The machine is idle and not stopped, so hovering sends no query at all.
        assertTrue(requests().isEmpty());

        stopAt(4);
        hover(pane, TEXT.indexOf("z ="));
        // the answer is shown where the mouse rests, until it moves on
        MdeTestSupport.until(() -> "y = 4".equals(shownTip()));
        assertTrue(requests().get(0), requests().get(0).startsWith("query_symbol [11, "));
        SwingUtilities.invokeAndWait(() -> {
            // A move to (1, 1), away from the symbol, must take the tip down at once; this is
            // checked within the same event-thread task.
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 1, 1, 0, false));
            assertEquals(null, shownTip());
        });
    }

    @Test
    public void theExampleAnswersTheValueOfTheSymbolHoveredAndNoTipForOneWithNoData() throws Exception {
        // The example program opens the document titled plant/Smoother/filter and answers
        // query_symbol itself; the test only hovers and reads the tips.
        examples.Eml.main(new String[0]);
        SyntaxTextPane pane = find(view("plant/Smoother/filter"), SyntaxTextPane.class);
        // + 3 puts the point inside the identifier rather than on its first character.
        hover(pane, pane.getText().indexOf("undefinedThing") + 3);
        MdeTestSupport.until(() -> requests().toString().contains("query_symbol"));
        // the answer comes on the engine's thread; none shows
        Thread.sleep(300);
        flush();
        assertEquals(null, shownTip());
        // A symbol that has data gets its value shown as the tip.
        hover(pane, pane.getText().indexOf("k *"));
        MdeTestSupport.until(() -> "k = 0.5".equals(shownTip()));
    }

    /** The text of the tool tip shown, or null. */
    private static String shownTip() {
        // Every showing window is searched, because the tool tip need not sit inside the editor's
        // own window.
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            JToolTip tip = w.isShowing() ? find(w, JToolTip.class) : null;
            if (tip != null && tip.isShowing()) {
                return tip.getTipText();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- find and replace, go to line

    @Test
    public void findAndReplaceAll() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        SyntaxTextPane pane = find(view, SyntaxTextPane.class);
        // The caret starts at the comment line, so that a later find starts from there.
        SwingUtilities.invokeAndWait(() -> pane.setCaretPosition(TEXT.indexOf("% doubles")));
        click(view, EMLEditorSyntaxPane.FindAction.class);
        JDialog dialog = dialog("Find & Replace");
        // finding nothing leaves the caret where it was
        dialogButton(dialog, "FindNextButton", "FindText", "");
        assertEquals(TEXT.indexOf("% doubles"), pane.getCaretPosition());
        // Searching forward from the comment finds the y of "y = u", the first y after the caret.
        dialogButton(dialog, "FindNextButton", "FindText", "y");
        assertEquals(TEXT.indexOf("y = u"), pane.getSelectionStart());
        SwingUtilities.invokeAndWait(() -> ((JTextField) named(dialog, "ReplaceText")).setText("w"));
        // Replace All replaces every y, including the one in the declaration before the caret, as
        // the comparison with TEXT.replace("y", "w") shows.
        dialogButton(dialog, "ReplaceAllButton", "FindText", "y");
        assertEquals(TEXT.replace("y", "w"), pane.getText());
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    @Test
    public void goToLine() throws Exception {
        EMLEditorViewContainer view = open(MACHINE, DOC, "plant/Chart/f", TEXT);
        SyntaxTextPane pane = find(view, SyntaxTextPane.class);
        goToLine(view, "3");
        assertEquals(TEXT.indexOf("y = u"), pane.getCaretPosition());
        // a line past the end goes to the top
        goToLine(view, "99");
        assertEquals(0, pane.getCaretPosition());
    }

    // ---------------------------------------------------------------- the engine's part

    /** Opens an idle, debuggable machine and its document (a block, or a script's for a negative machine). */
    private EMLEditorViewContainer open(int machine, int doc, String title, String text) throws Exception {
        // Each open() sets the machine to idle and debuggable before opening the document, so the
        // simulation and debug actions start in a known state.
        editor.machineOpen(machine, false);
        editor.machineSetUIState(machine, "idle");
        editor.machineSetDebuggable(machine, true);
        // The fourth argument, machine > 0, is what marks a block document as opposed to a
        // script's.
        assertTrue(editor.documentOpen(machine, machine, doc, machine > 0, false, title, title, text, 20, 20, 700, 400));
        EMLEditorViewContainer view = view(title);
        // Opening and these settings send requests of their own; flushing and then clearing the
        // calls leaves requests() with only what the test itself triggers.
        flush();
        Matlab.clearCalls();
        return view;
    }

    /** The shown view of the document of that title, once it shows. */
    private static EMLEditorViewContainer view(String title) throws Exception {
        // One-element array, so the lambda polled by until can hand the view back.
        EMLEditorViewContainer[] view = new EMLEditorViewContainer[1];
        MdeTestSupport.until(() -> {
            for (com.mathworks.mwswing.desk.DTClient client : EMLDesktop.getInstance().getClients()) {
                // A client with the title that is not yet showing is skipped, so until keeps
                // polling.
                if (client.getName().equals(title) && EMLDesktop.getInstance().isClientShowing(client.getComponent())) {
                    view[0] = (EMLEditorViewContainer) client.getComponent();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    /**
     * Plays the engine changing the machine's UI state; the flush lets the actions' enabled state
     * follow before the next click.
     */
    private void state(String uiState) throws Exception {
        editor.machineSetUIState(MACHINE, uiState);
        flush();
    }

    /**
     * Both calls are needed: the debug_pause state enables the debug actions, and
     * documentDebuggerStopAt places the stop on that line of DOC.
     */
    private void stopAt(int line) throws Exception {
        editor.machineSetUIState(MACHINE, "debug_pause");
        editor.documentDebuggerStopAt(DOC, line);
        flush();
    }

    /** From now on the engine answers the eml_man command on its own thread. */
    private static void answer(String command, Runnable answer) {
        // One script at a time: a later answer() replaces this one. args.get(2) is the eml_man
        // subcommand, and the answer runs on a new thread, so the editor's call returns before the
        // reply arrives.
        Matlab.setScript(call -> {
            if (call.args.size() > 2 && command.equals(call.args.get(2))) {
                new Thread(answer).start();
            }
            return null;
        });
    }

    /** The editor's eml_man requests to the engine, as "command [arguments]". */
    private static List<String> requests() throws Exception {
        // Flushes first, so that requests sent by pending event tasks are included.
        flush();
        List<String> requests = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            if (call.command.equals("sf") && call.args.size() > 2 && "eml_man".equals(call.args.get(1))) {
                // Keeps the arguments after the subcommand; for example, a call whose arguments
                // continue with eml_man, close_ui and 11 becomes "close_ui [11]".
                requests.add(call.args.get(2) + " " + call.args.subList(3, call.args.size()));
            }
        }
        return requests;
    }

    private static void flush() throws Exception {
        // Three empty tasks rather than one, so that tasks queued by earlier tasks also get to
        // run.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    // ---------------------------------------------------------------- what a user does

    /** The editor's action of that class, from its menus and tool bar. */
    private static Action action(EMLEditorViewContainer view, Class<?> type) {
        // Searches the first tool bar and the items directly in each top-level menu; the first
        // button whose action is of the type wins.
        List<Component> items = new ArrayList<Component>(Arrays.asList(view.getToolBars()[0].getComponents()));
        for (Component menu : view.getMenuBar().getComponents()) {
            items.addAll(Arrays.asList(((JMenu) menu).getMenuComponents()));
        }
        for (Component item : items) {
            if (item instanceof AbstractButton && type.isInstance(((AbstractButton) item).getAction())) {
                return ((AbstractButton) item).getAction();
            }
        }
        // A missing action fails the test with the action's class name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(EMLEditorViewContainer view, Class<?> type) throws Exception {
        Action action = action(view, type);
        SwingUtilities.invokeAndWait(() -> {
            // Asserted on the event thread right before firing, so a disabled action fails the
            // test instead of being fired anyway.
            assertTrue(type.getSimpleName() + " enabled", action.isEnabled());
            action.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "click"));
        });
        flush();
    }

    private static void clickGutter(EMLEditorBreakpointDisplay gutter, int y) throws Exception {
        // A left-button release with a click count of 1, at x 3 and the given y; the y value
        // chooses the row.
        SwingUtilities.invokeAndWait(() -> gutter.dispatchEvent(new MouseEvent(gutter, MouseEvent.MOUSE_RELEASED,
            System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, 3, y, 1, false, MouseEvent.BUTTON1)));
    }

    private static void hover(SyntaxTextPane pane, int pos) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Aims 2 pixels inside the character's box, so the point maps back to that text
                // position.
                Rectangle at = pane.modelToView(pos);
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                    at.x + 2, at.y + 2, 0, false));
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
        });
        // Gives the hover time to be acted on before the caller goes on.
        Thread.sleep(400);
    }

    /** Where the arrow display paints green (the execution arrow). */
    private static Rectangle greenArea(EMLEditorExecutionArrowDisplay arrows) throws Exception {
        // Paints into an off-screen image of the display's size; every pixel exactly equal to
        // Color.green is merged into one bounding rectangle.
        BufferedImage image = new BufferedImage(arrows.getWidth(), arrows.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> arrows.paint(image.getGraphics()));
        Rectangle area = null;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == Color.green.getRGB()) {
                    area = area == null ? new Rectangle(x, y, 1, 1) : area.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        assertTrue("an arrow is painted", area != null);
        return area;
    }

    private void goToLine(EMLEditorViewContainer view, String line) throws Exception {
        Action goTo = action(view, EMLEditorSyntaxPane.GoToAction.class);
        // invokeLater, because the action shows a modal dialog that would block invokeAndWait
        // until it closed.
        SwingUtilities.invokeLater(() -> goTo.actionPerformed(new ActionEvent(view, 0, "goto")));
        JDialog dialog = dialog("Go To Line");
        SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class).setText(line));
        MdeTestSupport.pressDialogButton("OK");
        flush();
    }

    private static JDialog dialog(String title) throws Exception {
        // Polls until a showing JDialog has the title; if several match, the last one found is
        // kept.
        JDialog[] dialog = new JDialog[1];
        MdeTestSupport.until(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    private static void dialogButton(JDialog dialog, String button, String field, String text) throws Exception {
        // Sets the field and clicks the button in one event-thread task, then flushes so the
        // result is visible to the caller.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) named(dialog, field)).setText(text);
            ((AbstractButton) named(dialog, button)).doClick();
        });
        flush();
    }

    /**
     * Depth-first search by component name, in child order; returns the first match, or null if
     * none is found.
     */
    private static Component named(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            Component found = c instanceof Container ? named((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first component of the type, checking each child before its own
     * children; returns null if none is found.
     */
    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
