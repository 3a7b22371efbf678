/*
 * Runs the Import Wizard against a scripted engine: answer intercepts each uiimportRequest call,
 * records its event, and replies later on the event thread through the event's ImportProxy with
 * file text, a one-variable list or that variable's values. The first test opens the wizard from
 * the main menu and previews a text file and two CSV files by typing each path and firing the
 * field's action. It then renames the variable and reads the Finish request from the recorded
 * events. The second test starts the example desktop, sets the engine's folder and lets the
 * engine's uiimport command open the wizard on a CSV file. The menu item, buttons and window are
 * found by recursive searches on their text or title, and waits use until.
 */
package com.mathworks.mde.dataimport;

import static com.mathworks.mde.MdeTestSupport.named;
import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The Import Wizard as File > Import Data opens it (through the engine's uiimport script), with the test
 * playing the engine's side: it previews a text file and a delimited file, shows the engine's reports, and
 * finishing sends the request to create the variables.
 */
public class ImportWizardTest {

    /**
     * Every request the wizard sent, in order; the Finish check reads the last one. The list is
     * static and never cleared.
     */
    private static final List<EventObject> sRequests = new ArrayList<EventObject>();
    /**
     * The file of the latest preview request; variable previews use its name to choose their
     * values.
     */
    private static File sPreviewed;

    /** The engine's answers: the text of the file, one variable, and that variable's values. */
    private static Object answer(Matlab.Call call) {
        // Other engine calls get null and are not recorded.
        if (!"uiimportRequest".equals(call.command)) {
            return null;
        }
        EventObject request = (EventObject) call.args.get(0);
        sRequests.add(request);
        ImportProxy proxy = (ImportProxy) request.getSource();
        if (request instanceof FilePreviewEvent) {
            sPreviewed = ((FilePreviewEvent) request).getFile();
            // A .csv name gets comma-separated text with 0 and "," as the other two arguments; any
            // other name gets plain text with -1 and null.
            boolean delimited = sPreviewed.getName().endsWith(".csv");
            // invokeLater makes the reply arrive after the engine call has returned, on the event
            // thread.
            SwingUtilities.invokeLater(() -> proxy.reportFilePreview(delimited ? "1,2,3\n4,5,6\n" : "hello\nworld\n",
                                                                     delimited ? 0 : -1, delimited ? "," : null));
        } else if (request instanceof VariableListEvent) {
            // A single variable named data, 2x3, double, whose 48 bytes are 2 × 3 values × 8
            // bytes.
            SwingUtilities.invokeLater(() -> proxy.reportVariableList(0, new String[] {"data"}, new String[] {"2x3"},
                new long[] {48}, new String[] {"double"}, null, null, new String[] {"data"}));
        } else if (request instanceof VariablePreviewEvent) {
            VariablePreviewEvent v = (VariablePreviewEvent) request;
            // more.csv gets the single row 7 8 9; any other file gets the two rows of data.csv. A
            // later preview therefore shows different values under the same name.
            double[][] values = sPreviewed.getName().equals("more.csv") ? new double[][] {{7, 8, 9}} : new double[][] {{1, 2, 3}, {4, 5, 6}};
            // The owner and name come from the request, so the reply answers that request.
            SwingUtilities.invokeLater(() -> proxy.reportVariablePreview(v.getOwner(), v.getVariableName(), values, null));
        }
        return null;
    }

    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            // Depth first: an item whose text matches is returned, otherwise its sub-elements are
            // searched. The result is null when nothing matches.
            JMenuItem found = e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()) ? (JMenuItem) e : item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            // Same search over components: the first button in component order whose text matches,
            // looking inside nested containers.
            AbstractButton found = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) ? (AbstractButton) k
                : k instanceof Container ? button((Container) k, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Frame wizard() {
        for (Frame f : Frame.getFrames()) {
            // Only a showing frame counts, so a closed wizard makes this null, which the waits
            // after Finish rely on.
            if (f.isShowing() && "Import Wizard".equals(f.getTitle())) {
                return f;
            }
        }
        return null;
    }

    private static void preview(File file) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextField field = named(wizard(), "FilenameTextField");
            field.setText(file.getPath());
            // Firing the field's action starts the preview, as pressing Enter in the field would.
            field.postActionEvent();
        });
    }

    @Test
    public void previewsTextAndDelimitedFilesThenAsksForTheVariables() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File dir = Files.createTempDirectory("import").toFile().getCanonicalFile();
        File text = new File(dir, "notes.txt");
        File csv = new File(dir, "data.csv");
        File more = new File(dir, "more.csv");
        Files.write(text.toPath(), "hello\nworld\n".getBytes());
        Files.write(csv.toPath(), "1,2,3\n4,5,6\n".getBytes());
        Files.write(more.toPath(), "7,8,9\n".getBytes());
        // Installed before the desktop starts, so every engine call from then on reaches answer.
        Matlab.setScript(ImportWizardTest::answer);
        MLDesktop.getInstance().initMainFrame(false, true, false);
        // The Import Data item is found by its text anywhere in the menu bar.
        SwingUtilities.invokeAndWait(() -> item(MLDesktop.getInstance().getMainFrame().getJMenuBar(), "Import Data").doClick());
        until(() -> wizard() != null);

        preview(text);
        // The text preview must show exactly the text that answer reported.
        until(() -> "hello\nworld\n".equals(((JTextComponent) named(wizard(), "FilePreviewText")).getText()));
        preview(csv);
        until(() -> {
            JTable values = named(wizard(), "VariableContentsSpreadsheet");
            // Two rows, and cell (1,2), the last value of the second row, is 6.
            return values != null && values.getRowCount() == 2 && Double.valueOf(6).equals(values.getValueAt(1, 2));
        });
        // A variable of the same name in the next file shows that file's values.
        preview(more);
        until(() -> {
            JTable values = named(wizard(), "VariableContentsSpreadsheet");
            // Now one row, with 9 at (0,2).
            return values != null && values.getRowCount() == 1 && Double.valueOf(9).equals(values.getValueAt(0, 2));
        });

        // Two Next steps reach the page with the variable table.
        SwingUtilities.invokeAndWait(() -> button(wizard(), "Next >").doClick());
        SwingUtilities.invokeAndWait(() -> button(wizard(), "Next >").doClick());
        JTable variables = named(wizard(), "VariableTable");
        // Column 1 holds the variable name.
        until(() -> variables.getRowCount() == 1 && "data".equals(variables.getValueAt(0, 1)));

        // A new name that is no variable name is refused, and the old name stays.
        SwingUtilities.invokeLater(() -> variables.setValueAt("2data", 0, 1));
        MdeTestSupport.pressDialogButton("OK");
        SwingUtilities.invokeAndWait(() -> variables.setValueAt("values", 0, 1));
        assertEquals("values", variables.getValueAt(0, 1));

        // The engine already has a variable of the old name; the rename leaves nothing to replace.
        SwingUtilities.invokeAndWait(() -> button(wizard(), "Finish").doClick());
        until(() -> wizard() == null);
        // The Finish request is the last one recorded.
        FinishEvent finish = (FinishEvent) sRequests.get(sRequests.size() - 1);
        assertEquals(0, finish.getColumnNum());
        assertArrayEquals(new String[] {"data"}, finish.getNewNames());
        assertArrayEquals(new String[] {"values"}, finish.getClassNames());
    }

    @Test
    public void theDesktopStartReadsADelimitedFileOfTheEnginesFolderForTheEngine() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File dir = Files.createTempDirectory("import").toFile().getCanonicalFile();
        Files.write(new File(dir, "table.csv").toPath(), "x,y\n1,2\n3,4\n".getBytes());
        examples.Mde.main(new String[0]);
        // The engine's current folder becomes the temporary folder, so uiimport finds table.csv by
        // its bare name.
        MatlabPath.setCWD(dir.getPath());
        Matlab.waitForEngine();
        new Matlab().eval("uiimport table.csv");
        until(() -> wizard() != null);
        until(() -> {
            JTable values = named(wizard(), "VariableContentsSpreadsheet");
            // The header line x,y is not a data row: two rows remain, with 4 at (1,1).
            return values != null && values.getRowCount() == 2 && Double.valueOf(4).equals(values.getValueAt(1, 1));
        });

        SwingUtilities.invokeAndWait(() -> button(wizard(), "Next >").doClick());
        SwingUtilities.invokeAndWait(() -> button(wizard(), "Next >").doClick());
        JTable variables = named(wizard(), "VariableTable");
        until(() -> variables.getRowCount() == 1 && "data".equals(variables.getValueAt(0, 1)));
        SwingUtilities.invokeAndWait(() -> button(wizard(), "Finish").doClick());
        until(() -> wizard() == null);
        // Takes the last FinishEvent among the first arguments of all recorded calls. Calls with
        // no arguments map to null and are filtered out.
        FinishEvent finish = (FinishEvent) Matlab.calls().stream().map(c -> c.args.isEmpty() ? null : c.args.get(0))
            .filter(a -> a instanceof FinishEvent).reduce((a, b) -> b).get();
        assertArrayEquals(new String[] {"data"}, finish.getClassNames());
    }
}
