/*
 * Opens the optimization tool on the event thread for fmincon on @rosen, then checks it against
 * the engine calls it makes and the replies fed back to it. Before each test, open builds a new
 * tool, lets the queued events and the engine settle, and clears the recorded calls, so each test
 * sees only its own. close removes the script and closes the window if it is still displayable.
 * Preferences go to a fresh temporary file set before the first test. Widgets are reached by name
 * or menu text through findIn on the event thread, engine replies are delivered by answer to a
 * call's callback, and modal dialogs are pressed by a background task from answerDialog.
 */
package com.mathworks.toolbox.optim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The optimization tool as the engine's scripts open it, with the engine stand-in answering. */
public class OptimGUITest {
    /**
     * Twenty-one names separated by spaces; the solver combo must list one entry for each.
     */
    static final String SOLVERS = "bintprog fgoalattain fminbnd fmincon fminimax fminsearch fminunc fseminf fsolve "
            + "fzero ga gamultiobj linprog lsqcurvefit lsqlin lsqnonlin lsqnonneg patternsearch quadprog "
            + "simulannealbnd threshacceptbnd";

    /**
     * The tool under test, rebuilt by open before each test and by tests that reopen it.
     */
    private OptimGUI og;

    @BeforeClass
    public static void privatePrefs() throws Exception {
        // The temporary file is created and then deleted, so its name is unique but no file exists
        // and preferences start empty; deleteOnExit removes whatever the tests write there.
        File prefs = File.createTempFile("optimprefs", ".properties");
        prefs.delete();
        prefs.deleteOnExit();
        // Set before the first preference is read or written, so every test uses this file.
        System.setProperty("prefs.file", prefs.getPath());
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        // No question when the solver changes after an option was changed.
        Prefs.setBooleanPref("OptimTool.displayNewSolverDefaultOptionsDialog", false);
    }

    @Before
    public void open() throws Exception {
        Hashtable<Object, String> problem = new Hashtable<Object, String>();
        problem.put("solver", "fmincon");
        problem.put("objective", "@rosen");
        problem.put("x0", "[0 0]");
        problem.put("lb", "[-1 -1]");
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("Display", "iter");
        onEdt(() -> og = new OptimGUI(problem, options, SOLVERS, false));
        // invokeAndWait on an empty task returns only after the events queued while building the
        // tool have run.
        onEdt(() -> null);
        Matlab.waitForEngine();
        // Calls made while opening are dropped, so lastCall and calls see only the test's own.
        Matlab.clearCalls();
    }

    @After
    public void close() throws Exception {
        Matlab.setScript(null);
        onEdt(() -> {
            // Some tests close or dispose the tool themselves, so it is closed only while it is
            // still displayable.
            if (og.isDisplayable()) {
                og.close();
            }
            return null;
        });
    }

    @Test
    public void opensForSolverAndChangesPanelsWithSolver() throws Exception {
        assertEquals("Optimization Tool", og.getTitle());
        JComboBox<?> combo = (JComboBox<?>) find("SolverCombo");
        // One entry for each name in SOLVERS.
        assertEquals(21, combo.getItemCount());
        assertEquals("fmincon", og.optimPanels.getOptimSolvers().getSolverName());
        assertEquals("@rosen", text("objectiveComboBox"));
        assertEquals("[-1 -1]", text("lbTF"));
        // For each entry, its text must start with the solver name and " - ", the help topic must
        // be empty, and the help pane must show the page named after that solver.
        for (int i = 0; i < combo.getItemCount(); i++) {
            final int index = i;
            onEdt(() -> {
                combo.setSelectedIndex(index);
                return null;
            });
            String name = og.optimPanels.getOptimSolvers().getSolverName();
            assertTrue(((String) combo.getItemAt(i)).startsWith(name + " - "));
            assertEquals("", helpTopic());
            assertTrue(helpPage(), helpPage().endsWith("/" + name + ".html"));
        }
        // Selecting ga brings in the Population options and the fitness function field and drops
        // Hessian; fminunc then drops Population and brings in ApproximatedDerivatives.
        onEdt(() -> {
            combo.setSelectedItem(og.optimPanels.getOptimSolvers().getSolverFromName("ga").getComboEntry());
            return null;
        });
        assertTrue(find("optionButton.Population") != null);
        assertNull(find("optionButton.Hessian"));
        assertTrue(find("fitnessfcnTF") != null);
        onEdt(() -> {
            combo.setSelectedItem(og.optimPanels.getOptimSolvers().getSolverFromName("fminunc").getComboEntry());
            return null;
        });
        assertNull(find("optionButton.Population"));
        assertTrue(find("optionButton.ApproximatedDerivatives") != null);
    }

    @Test
    public void reopensWithItsPanesWhereTheyWereLeft() throws Exception {
        // The tool is closed first, so the width and divider places stored below are read when
        // open builds it again.
        close();
        Prefs.setIntegerPref("OptimTool.width", 1050);
        Prefs.setIntegerPref("OptimTool.div1Loc", 300);
        Prefs.setIntegerPref("OptimTool.div2Loc", 700);
        Prefs.setBooleanPref("OptimTool.showInformation", true);
        open();
        // The first component of optimPanels is the outer split pane, whose left side holds the
        // inner one. The inner divider comes from div1Loc (300) and the outer one from div2Loc
        // (700).
        javax.swing.JSplitPane info = onEdt(() -> (javax.swing.JSplitPane) og.optimPanels.getComponent(0));
        javax.swing.JSplitPane mainOptions = (javax.swing.JSplitPane) info.getLeftComponent();
        assertEquals(300, (int) onEdt(mainOptions::getDividerLocation));
        assertEquals(700, (int) onEdt(info::getDividerLocation));
    }

    @Test
    public void runPauseStopAndReportBack() throws Exception {
        click("Start");
        // The call is recorded once the engine is idle, so the last call is the run.
        Matlab.waitForEngine();
        Matlab.Call run = lastCall();
        assertEquals("optimguiswitchyard", run.command);
        assertEquals("optimguirun", run.args.get(0));
        // While running, Start and the solver combo are disabled.
        assertEquals(OptimGUI.RUN_MODE_RUNNING, og.getRunMode());
        assertFalse(find("Start").isEnabled());
        assertFalse(find("SolverCombo").isEnabled());

        og.setIteration("7");
        og.appendResults("f = 0.5\n");
        // The values are set from the test thread; the empty event-thread task waits until the
        // fields have been updated.
        onEdt(() -> null);
        assertEquals("7", text("CurrentIterationTF"));
        // The component named Resume pauses the run. While paused, its text reads Resume, and a
        // second click runs again.
        click("Resume");
        assertEquals(OptimGUI.RUN_MODE_PAUSED, og.getRunMode());
        assertEquals("Resume", ((AbstractButton) find("Resume")).getText());
        click("Resume");
        assertEquals(OptimGUI.RUN_MODE_RUNNING, og.getRunMode());
        click("Stop");
        assertEquals(OptimGUI.RUN_MODE_STOPPED, og.getRunMode());
        // The appended results and the two requests follow each other in the status area, with no
        // separator between the requests.
        assertTrue(text("StatusTA").contains("f = 0.5\nPause requested.Stop requested."));
        assertTrue(find("Start").isEnabled());

        // The engine answers the run: no error, function values, final point, message.
        answer(run, new Object[] {"", new double[] {1, 2}, new double[] {0.25}, "Optimization ended.",
                new double[] {1}, new double[] {2}, new double[] {0}});
        onEdt(() -> null);
        // The status area ends with the objective value taken from the reply, 0.25, and the
        // reply's message.
        assertTrue(text("StatusTA").endsWith("Objective function value:  0.25\nOptimization ended.\n"));
        JTable table = (JTable) find("DisplayTable");
        // The table shows one row, with 2.0 in column 1.
        assertEquals(1, table.getRowCount());
        assertEquals(2.0, table.getValueAt(0, 1));
    }

    @Test
    public void importExportAndGenerateCodeSendValues() throws Exception {
        // Import Problem asks the engine, and the tool changes only when the reply arrives.
        menu("Import Problem...");
        Matlab.Call importProblem = lastCall();
        assertEquals("optimguiImportProblem", importProblem.args.get(0));
        Hashtable<Object, String> problem = new Hashtable<Object, String>();
        problem.put("solver", "fminsearch");
        problem.put("objective", "@banana");
        problem.put("x0", "[1 1]");
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("MaxIter", "50");
        // The reply has an empty first element, as in the run reply, followed by the problem and
        // its options.
        answer(importProblem, new Object[] {"", problem, options});
        onEdt(() -> null);
        assertEquals("fminsearch", og.optimPanels.getOptimSolvers().getSolverName());
        assertEquals("@banana", text("objectiveComboBox"));

        menu("Import Options...");
        Matlab.Call importOptions = lastCall();
        assertEquals("optimguiImportOptions", importOptions.args.get(0));
        Hashtable<String, String> imported = new Hashtable<String, String>();
        imported.put("TolX", "1e-8");
        answer(importOptions, new Object[] {"", imported});
        onEdt(() -> null);
        assertEquals("1e-8", text("TolXTF"));

        // Typing "2 3" and firing the action commits the start point; export sends it as "[2 3]".
        onEdt(() -> {
            JTextComponent x0 = (JTextComponent) findIn(og, "X0V1TF");
            x0.setText("2 3");
            ((javax.swing.JTextField) x0).postActionEvent();
            return null;
        });
        menu("Export to Workspace...");
        Matlab.Call export = lastCall();
        assertEquals("exportopt2wsdlg", export.args.get(0));
        assertEquals("[2 3]", ((Hashtable<?, ?>) export.args.get(1)).get("x0"));

        menu("Generate M-File...");
        Matlab.Call generate = lastCall();
        assertEquals("optimguiGeneratemfile", generate.args.get(0));
        // A plain string reply is appended to the status area.
        answer(generate, "Code written to untitled.m");
        onEdt(() -> null);
        assertTrue(text("StatusTA").endsWith("Code written to untitled.m"));
    }

    @Test
    public void resetAndClearAndRefusedValue() throws Exception {
        menu("Clear Problem Fields");
        // The clear request names the current solver.
        assertEquals("clearProblemFields", lastCall().args.get(0));
        assertEquals("fmincon", lastCall().args.get(1));
        assertEquals("", text("objectiveComboBox"));
        assertEquals("", text("lbTF"));

        select("ga");
        JTextComponent fraction = (JTextComponent) find("CrossoverFractionTF");
        // A word and 1.5 are each refused, and the field goes back to 0.8; only 0.5 reaches the
        // option model.
        onEdt(() -> {
            fraction.setText("abc");
            ((javax.swing.JTextField) fraction).postActionEvent();
            return null;
        });
        assertEquals("0.8", fraction.getText());
        onEdt(() -> {
            fraction.setText("1.5");
            ((javax.swing.JTextField) fraction).postActionEvent();
            return null;
        });
        assertEquals("0.8", fraction.getText());
        onEdt(() -> {
            fraction.setText("0.5");
            ((javax.swing.JTextField) fraction).postActionEvent();
            return null;
        });
        assertEquals("0.5", OptimGUIModels.getOptimGUIModels().getCompleteOptionModelValue("CrossoverFraction"));

        // Reset is sent to the engine, and the tool returns to fmincon.
        menu("Reset Optimization Tool");
        assertEquals("resetOptimtool", lastCall().args.get(0));
        assertEquals("fmincon", og.optimPanels.getOptimSolvers().getSolverName());
    }

    @Test
    public void preferencesAreStored() throws Exception {
        // The answering task starts before the menu is chosen, because the dialog is modal and
        // opens inside that choice.
        CompletableFuture<String> dialog = answerDialog(d -> {
            ((AbstractButton) findIn(d, "keepOptionsRB")).doClick();
            return "OK";
        });
        menu("Preferences...");
        done(dialog);
        // Keeping options and pressing OK stores false.
        assertFalse(Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", true));

        // Cancel leaves the stored value as it was, so choosing reset here changes nothing.
        dialog = answerDialog(d -> {
            ((AbstractButton) findIn(d, "resetOptionsRB")).doClick();
            return "Cancel";
        });
        menu("Preferences...");
        done(dialog);
        assertFalse(Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", true));
    }

    @Test
    public void helpAboutAndQuickReferenceOpen() throws Exception {
        menu("Optimization Tool Help");
        assertEquals("optimhelpviewer", lastCall().args.get(0));
        menu("About Optimization Toolbox");
        assertEquals("optimabout", lastCall().args.get(0));
        HelpPanel help = og.optimPanels.getHelpPanel();
        // "<<" hides the help pane and stores that it is hidden; ">>" shows it again at the
        // current solver's page.
        click("<<");
        assertFalse(help.isShowing());
        assertFalse(Prefs.getBooleanPref("OptimTool.showInformation", true));
        click(">>");
        assertTrue(help.isShowing());
        assertTrue(helpPage().endsWith("/help/optim/fmincon.html"));
    }

    @Test
    public void closeAsksWhileRunningAndTellsEngine() throws Exception {
        // The run mode is set directly, so closing sees a run in progress.
        og.setRunMode(OptimGUI.RUN_MODE_RUNNING);
        CompletableFuture<String> question = answerDialog(d -> "No");
        menu("Close");
        // The question mentions the run, and No keeps both the window and its shared instance.
        assertTrue(done(question).contains("running"));
        assertTrue(og.isDisplayable());
        assertSame(og, OptimGUI.getOptimGUI());

        question = answerDialog(d -> "Yes");
        menu("Close");
        done(question);
        // Yes disposes the window, drops the shared instance and tells the engine.
        assertFalse(og.isDisplayable());
        assertNull(OptimGUI.getOptimGUI());
        assertEquals("optimguiclosing", lastCall().args.get(0));
    }

    @Test
    public void changesDuringRunArePendingThenApplied() throws Exception {
        og.setRunMode(OptimGUI.RUN_MODE_RUNNING);
        // A change made while running is held back. getChangedOptionModelAndClear hands it over
        // and clears the flag, and the status area reports the change as pending, then applied.
        OptimGUIModels.getOptimGUIModels().putValueToOptionModels("MaxIter", "10");
        assertTrue(og.getChangedState());
        assertEquals("10", og.getChangedOptionModelAndClear().get("MaxIter"));
        assertFalse(og.getChangedState());
        onEdt(() -> null);
        assertTrue(text("StatusTA").endsWith("Changes pending; they take effect at the next iteration.Changes applied."));
    }

    @Test
    public void functionOptionWithParametersIsStoredAndReadBack() throws Exception {
        select("ga");
        OptimGUIOptionWidgets.OptionComboBoxWithExtraFields mutation = (OptimGUIOptionWidgets.OptionComboBoxWithExtraFields)
                og.optimPanels.getOptionWidgets().getOption("MutationFcn");
        // Choosing Gaussian writes the function handle with its two parameters as a cell string.
        onEdt(() -> {
            mutation.combo.setSelectedItem("Gaussian");
            return null;
        });
        OptimGUIModels models = OptimGUIModels.getOptimGUIModels();
        assertEquals("{ @mutationgaussian, [1], [1] }", models.getCompleteOptionModelValue("MutationFcn"));

        Hashtable<String, String> stored = new Hashtable<String, String>();
        stored.put("MutationFcn", "{ @mutationuniform, [0.2] }");
        // updateGUI reads the stored string back. A cell with mutationuniform selects Uniform with
        // rate 0.2, a bare handle selects Custom, and "[]" selects the default entry.
        onEdt(() -> mutation.updateGUI(stored));
        assertEquals("Uniform", mutation.combo.getSelectedItem());
        assertEquals("0.2", mutation.getCooperativeWidget("Uniform", "MutationFcnRate").getValue());
        assertEquals("{ @mutationuniform, [0.2] }", models.getCompleteOptionModelValue("MutationFcn"));

        stored.put("MutationFcn", "@mymutation");
        onEdt(() -> mutation.updateGUI(stored));
        assertEquals("Custom", mutation.combo.getSelectedItem());
        assertEquals("@mymutation", models.getCompleteOptionModelValue("MutationFcn"));

        stored.put("MutationFcn", "[]");
        onEdt(() -> mutation.updateGUI(stored));
        assertEquals("Use problem dependent default", mutation.combo.getSelectedItem());

        OptimGUIOptionWidgets.FminconInteriorPointHessian hessian = (OptimGUIOptionWidgets.FminconInteriorPointHessian)
                og.optimPanels.getOptionWidgets().getOption("Hessian");
        stored.put("Algorithm", "interior-point");
        stored.put("Hessian", "{'lbfgs' 5}");
        // With the interior-point algorithm, a Hessian of {'lbfgs' 5} selects L-BFGS and is kept
        // as given.
        onEdt(() -> hessian.updateGUI(stored));
        assertEquals("L-BFGS", hessian.combo.getSelectedItem());
        assertEquals("{'lbfgs' 5}", models.getCompleteOptionModelValue("Hessian"));
    }

    @Test
    public void missingRequiredFieldsKeepTheRunFromStarting() throws Exception {
        // Emptying the objective and the lower bounds makes Start show a message instead of
        // running.
        onEdt(() -> {
            og.optimPanels.getProblemWidgets().getProblemField("objective").clearWidget();
            og.optimPanels.getProblemWidgets().getProblemField("lb").clearWidget();
            return null;
        });
        CompletableFuture<String> message = answerDialog(d -> "OK");
        click("Start");
        String text = done(message);
        assertTrue(text, text.contains("Specify the objective function.\nSpecify at least one constraint."));
        Matlab.waitForEngine();
        // Nothing reaches the engine, and the run mode stays stopped.
        assertTrue(Matlab.calls().isEmpty());
        assertEquals(OptimGUI.RUN_MODE_STOPPED, og.getRunMode());
    }

    @Test
    public void theExampleShowsItsProblemAndAnswersTheRunWithTheUsersProblemAndOptions() throws Exception {
        close();
        // The example opens the tool for ga with its own problem; og is reassigned so the helpers
        // and close reach that window.
        examples.Optim.main(new String[] {"ga"});
        og = OptimGUI.getOptimGUI();
        assertEquals("@(x) (x(1)-1)^2 + (x(2)-2)^2", text("fitnessfcnTF"));
        assertEquals("", text("StatusTA"));
        onEdt(() -> {
            JTextComponent nvars = (JTextComponent) findIn(og, "nvarsTF");
            nvars.setText("3");
            ((javax.swing.JTextField) nvars).postActionEvent();
            return null;
        });
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        // The run is read from what the example prints, captured from System.out until the event
        // queue has drained; finally restores System.out even on failure.
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            click("Start");
            onEdt(() -> null);
        } finally {
            System.setOut(out);
        }
        // The text after "engine: runs " must carry the typed nvars and the problem's lb and
        // Display. If the marker is missing, the split has no element 1 and the test fails.
        String run = printed.toString().split("engine: runs ")[1];
        assertTrue(run, run.contains("nvars=[3]") && run.contains("lb=[-5 -5]") && run.contains("Display=iter"));
        assertEquals(OptimGUI.RUN_MODE_STOPPED, og.getRunMode());
        assertEquals("No results yet.", ((JTable) find("DisplayTable")).getValueAt(0, 0));
    }

    // ---- helpers ----

    private String helpTopic() throws Exception {
        // The help topic is the text of the label named HelpTopic inside the help panel.
        return onEdt(() -> ((javax.swing.JLabel) findIn(og.optimPanels.getHelpPanel(), "HelpTopic")).getText());
    }

    // The page that the help pane shows.
    private String helpPage() throws Exception {
        return onEdt(() -> og.optimPanels.getHelpPanel().getCurrentLocation());
    }

    /**
     * Chooses the solver by its combo entry, the text the combo lists for that name.
     */
    private void select(String solver) throws Exception {
        onEdt(() -> {
            og.optimPanels.getSolverCombo().setSelectedItem(
                    og.optimPanels.getOptimSolvers().getSolverFromName(solver).getComboEntry());
            return null;
        });
    }

    /**
     * Runs task on the event thread and waits for it. The result and any exception leave the
     * lambda through one-element arrays, and an exception the task threw is rethrown here
     * unwrapped. A null result comes back as null.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private Component find(String name) throws Exception {
        return onEdt(() -> findIn(og, name));
    }

    /**
     * An editable combo's text is read from its editor component.
     */
    private String text(String name) throws Exception {
        return onEdt(() -> {
            Component c = findIn(og, name);
            if (c instanceof JComboBox) {
                c = ((JComboBox<?>) c).getEditor().getEditorComponent();
            }
            return ((JTextComponent) c).getText();
        });
    }

    /**
     * Depth-first search for the first component whose name equals name, or a menu item whose text
     * does. A JMenu's items are reached through getMenuComponents, and a frame's menu bar is
     * searched only after its content found nothing. Returns null when nothing matches.
     */
    static Component findIn(Container c, String name) {
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            if (name.equals(child.getName())
                    || (child instanceof javax.swing.JMenuItem && name.equals(((javax.swing.JMenuItem) child).getText()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = findIn((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        if (c instanceof javax.swing.JFrame) {
            javax.swing.JMenuBar bar = ((javax.swing.JFrame) c).getJMenuBar();
            if (bar != null) {
                return findIn(bar, name);
            }
        }
        return null;
    }

    private void click(String name) throws Exception {
        onEdt(() -> {
            ((AbstractButton) findIn(og, name)).doClick();
            return null;
        });
        // Waits for the engine, so that a call the click made is recorded before the test reads
        // it.
        Matlab.waitForEngine();
    }

    // Chooses a menu item by its text; a modal dialog it opens is answered by answerDialog.
    private void menu(String text) throws Exception {
        // The click is queued with invokeLater rather than run through onEdt, so this thread is
        // not held inside doClick while a modal dialog it opens waits for answerDialog.
        AbstractButton item = (AbstractButton) find(text);
        SwingUtilities.invokeLater(item::doClick);
        onEdt(() -> null);
        Matlab.waitForEngine();
    }

    private static Matlab.Call lastCall() {
        List<Matlab.Call> calls = Matlab.calls();
        // Fails when no call has been recorded.
        return calls.get(calls.size() - 1);
    }

    // Answers for the engine with a successful result (on the event thread, where the tables are
    // painted).
    private static void answer(Matlab.Call call, Object result) throws Exception {
        // The call's callback receives the result wrapped in a MatlabEvent whose source is
        // Matlab.class.
        onEdt(() -> {
            ((MatlabListener) call.callback).matlabEvent(new MatlabEvent(Matlab.class, 0, result));
            return null;
        });
    }

    /**
     * Returns the text of the button to press; it may click other controls in the dialog first.
     */
    interface DialogAnswer {
        String chooseButton(JDialog dialog);
    }

    // Waits for a modal dialog, then presses the button the answer names; completes with the text
    // of the dialog's labels and text areas.
    // The dialog's answer, once the action that opened the dialog has finished.
    private static String done(CompletableFuture<String> dialog) throws Exception {
        // Waits at most ten seconds for the dialog task, then drains the event queue and the
        // engine, so the action behind the dialog has finished.
        String text = dialog.get(10, TimeUnit.SECONDS);
        onEdt(() -> null);
        Matlab.waitForEngine();
        return text;
    }

    /**
     * Dialogs already answered; a dialog still showing on the next poll is skipped instead of
     * being answered twice. The set is synchronized because answering tasks run on pool threads.
     */
    private static final java.util.Set<Window> HANDLED = java.util.Collections.synchronizedSet(new java.util.HashSet<Window>());

    private static CompletableFuture<String> answerDialog(DialogAnswer answer) {
        // Runs on the common pool and polls every 50 ms for ten seconds; on interrupt or timeout
        // it fails with "no dialog".
        return CompletableFuture.supplyAsync(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && HANDLED.add(w)) {
                        try {
                            return onEdt(() -> {
                                JDialog d = (JDialog) w;
                                String button = answer.chooseButton(d);
                                // The texts are read before the button is pressed, while the
                                // dialog still holds them.
                                String text = texts(d);
                                pressButton(d, button);
                                return text;
                            });
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            throw new IllegalStateException("no dialog");
        });
    }

    /**
     * Depth-first, appends the text of each label or text component followed by a newline, in
     * component order.
     */
    private static String texts(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JLabel) {
                sb.append(((javax.swing.JLabel) child).getText()).append('\n');
            } else if (child instanceof JTextComponent) {
                sb.append(((JTextComponent) child).getText()).append('\n');
            }
            if (child instanceof Container) {
                sb.append(texts((Container) child));
            }
        }
        return sb.toString();
    }

    /**
     * Presses the first JButton found depth-first whose text equals text; returns false when there
     * is none.
     */
    private static boolean pressButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) child).getText())) {
                ((javax.swing.JButton) child).doClick();
                return true;
            }
            if (child instanceof Container && pressButton((Container) child, text)) {
                return true;
            }
        }
        return false;
    }
}
