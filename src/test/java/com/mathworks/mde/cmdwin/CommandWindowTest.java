/*
 * Drives the started desktop's Command Window by dispatching synthetic key events to its view and
 * reading back the view's text, while the test-side engine records calls and accepts console
 * output pushed to it. Reading text always settles the engine, the message thread and the event
 * thread first, so the text includes all queued work. The view and document are static singletons
 * fetched once after the main frame is built, so every test appends to the same window, and the
 * helpers look at the last line or the last occurrence of a string.
 */
package com.mathworks.mde.cmdwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJStatusBar;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Command Window of the started desktop: typed lines, engine output, clc and history recall. */
public class CommandWindowTest {

    /**
     * Shared by all tests, so text typed by one test stays in the window for the next.
     */
    private static XCmdWndView sView;
    private static CmdWinDocument sDoc;

    @BeforeClass
    public static void start() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        settle();
        sView = XCmdWndView.getInstance();
        sDoc = CmdWinDocument.getInstance();
    }

    /** Lets the engine thread, the Command Window's message thread and the event thread finish their work. */
    private static void settle() throws Exception {
        // Three rounds, because work finished on one thread can queue more work on another, and a
        // single pass could leave output still in flight.
        for (int i = 0; i < 3; i++) {
            Matlab.waitForEngine();
            Thread.sleep(100);
            // An empty invokeAndWait returns only after every event already queued has run.
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    private static void type(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Typing always goes at the end of the document, where the prompt line is.
            sView.setCaretPosition(sDoc.getLength());
            for (char c : text.toCharArray()) {
                // KEY_TYPED events carry only the character, with VK_UNDEFINED as the key code.
                sView.dispatchEvent(new KeyEvent(sView, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
    }

    private static void press(int keyCode) throws Exception {
        // KEY_PRESSED with a key code and CHAR_UNDEFINED, for keys such as Enter, Tab and the
        // arrows.
        SwingUtilities.invokeAndWait(() ->
            sView.dispatchEvent(new KeyEvent(sView, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    private static String text() throws Exception {
        settle();
        // The one-element array lets the lambda hand the text out of the event thread.
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = sView.getText());
        return text[0];
    }

    private static String promptLine() throws Exception {
        String all = text();
        // Text after the last newline; with no newline lastIndexOf gives -1, so the whole text is
        // returned. For example, "x\n>> a" gives ">> a".
        return all.substring(all.lastIndexOf('\n') + 1);
    }

    private static List<String> streamedCommands() {
        List<String> commands = new ArrayList<String>();
        // Only evalStreamOutput calls are kept, which are the lines Enter sends; other recorded
        // calls are ignored.
        for (Matlab.Call call : Matlab.calls()) {
            if (call.kind.equals("evalStreamOutput")) {
                commands.add(call.command);
            }
        }
        return commands;
    }

    @Test
    public void typedLineGoesToTheEngineAsTypedAndOutputShowsUnderIt() throws Exception {
        // Clearing first means only this test's line is seen.
        Matlab.clearCalls();
        type("a = magic(3)  % first");
        press(KeyEvent.VK_ENTER);
        settle();
        // The line reaches the engine exactly as typed, with the double space and the comment kept
        // and a newline appended.
        assertEquals(List.of("a = magic(3)  % first\n"), streamedCommands());

        // Plays the engine's output for that command.
        MatlabMCR.sendConsoleOutput("\na =\n\n     8\n\n");
        String all = text();
        // The last occurrence is used because the shared window keeps earlier text; the output
        // must come after the echoed command.
        int command = all.lastIndexOf(">> a = magic(3)  % first");
        assertTrue(all, command >= 0 && all.indexOf("     8", command) > command);
        // Once the output is in, a fresh prompt is the last line.
        assertEquals(">> ", promptLine());
    }

    @Test
    public void clcClearsTheWindow() throws Exception {
        type("disp(1)");
        press(KeyEvent.VK_ENTER);
        MatlabMCR.sendConsoleOutput("1\n");
        assertTrue(text().contains("disp(1)"));
        // The window is expected to drop the earlier command once this status arrives.
        MatlabMCR.sendConsoleStatus(-1);
        String all = text();
        assertFalse(all, all.contains("disp(1)"));
    }

    @Test
    public void tabAsksTheEngineForCompletionsAndInsertsTheOneChosen() throws Exception {
        // The scripted engine reports two matches with the common part "t" for the lookup, forms
        // "tyy" when asked for entry index 1, and answers every other call with null.
        Matlab.setScript(call -> {
            if (call.kind.equals("mtFindAllTabCompletions")) {
                CWTabContext.setNumberOfMatches(2);
                CWTabContext.setFoundCompletion("t");
                return new String[] {"plot", "plotyy"};
            }
            return call.kind.equals("mtFormTabCompletion") && call.args.get(0).equals(1) ? "tyy" : null;
        });
        try {
            type("plo");
            press(KeyEvent.VK_TAB);
            // Tab inserts the common part, turning "plo" into "plot".
            assertEquals(">> plot", promptLine());
            // Down moves to the second entry, and Enter takes the completion formed for index 1,
            // which gives plotyy.
            press(KeyEvent.VK_DOWN);
            press(KeyEvent.VK_ENTER);
            assertEquals(">> plotyy", promptLine());
            // The engine was asked with the text as it stood before Tab.
            assertTrue(Matlab.calls().stream().anyMatch(c -> c.kind.equals("mtFindAllTabCompletions") && c.command.equals("plo")));
        } finally {
            // Clearing the script in finally keeps later tests from getting these answers.
            Matlab.setScript(null);
        }
    }

    @Test
    public void historyPopUpRecallsEarlierCommands() throws Exception {
        SwingUtilities.invokeAndWait(() -> AltHistory.addCommands(List.of("a = 1", "b = 2", "plot(a)")));
        String[] recalled = new String[5];
        SwingUtilities.invokeAndWait(() -> {
            // Recall walks back from the newest entry: plot(a), then b = 2. recallNext then steps
            // forward to plot(a) again.
            recalled[0] = AltHistory.recallPrevious(null, false);
            recalled[1] = AltHistory.recallPrevious(null, false);
            recalled[2] = AltHistory.recallNext(null, false);
            // After a reset the walk starts from the newest entry again. The prefix "a" skips
            // plot(a) and b = 2 and finds a = 1, while "zzz" matches nothing and gives null.
            AltHistory.resetRecall();
            recalled[3] = AltHistory.recallPrevious("a", false);
            AltHistory.resetRecall();
            recalled[4] = AltHistory.recallPrevious("zzz", false);
        });
        assertEquals(Arrays.asList("plot(a)", "b = 2", "plot(a)", "a = 1", null), Arrays.asList(recalled));
    }

    @Test
    public void incrementalSearchShowsAShortSearchStringInTheStatusBar() throws Exception {
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // As the incremental search tells its observers the search string.
            CmdWin.getStatusBar().update(null, "a");
            // The text of the visible status-bar field is what the user sees; if several are
            // visible, the last one wins.
            for (java.awt.Component field : CmdWin.getStatusBar().getComponents()) {
                if (field instanceof MJStatusBar.Field && field.isVisible()) {
                    shown[0] = ((MJStatusBar.Field) field).getText();
                }
            }
            CmdWin.getStatusBar().update(null, "");
        });
        assertEquals("a", shown[0]);
    }

    @Test
    public void arrowKeysRecallEarlierCommands() throws Exception {
        type("first = 1");
        press(KeyEvent.VK_ENTER);
        type("second = 2");
        press(KeyEvent.VK_ENTER);
        // Settling ensures both lines are in the history before Up is pressed.
        settle();
        // Up recalls the newest line first, and Down steps forward again.
        press(KeyEvent.VK_UP);
        assertEquals(">> second = 2", promptLine());
        press(KeyEvent.VK_UP);
        assertEquals(">> first = 1", promptLine());
        press(KeyEvent.VK_DOWN);
        assertEquals(">> second = 2", promptLine());
    }
}
