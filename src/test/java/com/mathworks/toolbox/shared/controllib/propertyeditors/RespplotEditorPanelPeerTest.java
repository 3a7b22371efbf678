/*
 * Tests the response-plot editor panel and its peer against the recorded Matlab calls and a
 * scripted engine. Title edits made in the panel must post a callback, while titles pushed by the
 * peer must not. Labels and button text come from the message catalogue that the engine answers,
 * and an ID the catalogue lacks is returned unchanged. The property-editor page must take its
 * window title and panel from the selected plot. The tests install examples.Controllib::engine
 * with Matlab.setScript and reset it in finally blocks, so later tests see no script.
 */
package com.mathworks.toolbox.shared.controllib.propertyeditors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class RespplotEditorPanelPeerTest {

    /**
     * The empty invokeAndWait runs only after events already queued on the event thread, so
     * callbacks posted by a just-made edit are counted.
     */
    private static List<Matlab.Call> callbacks() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return Matlab.calls().stream().filter(c -> c.kind.equals("callback")).collect(Collectors.toList());
    }

    @Test
    public void titleEditIsSentBackButEngineSetTitleIsNot() throws Exception {
        // Clearing first keeps calls from earlier tests out of the checks below.
        Matlab.clearCalls();
        RespplotEditorPanelPeer peer = new RespplotEditorPanelPeer();
        RespplotEditorPanel panel = peer.createPanel();
        assertTrue(Matlab.calls().stream().anyMatch(c -> c.command.equals("ctrlMsgUtils.getMessageData")
                && c.args.contains("Controllib:plots")));

        SwingUtilities.invokeAndWait(() -> panel.qeGetTitleEditField().setText("Step response"));
        List<Matlab.Call> posted = callbacks();
        // The newest callback carries the edited text as its first argument.
        assertEquals("Step response", posted.get(posted.size() - 1).args.get(0));

        // The count is snapshotted so a title set from the engine side can be shown to post
        // nothing back.
        int before = posted.size();
        peer.setTitleData("Set by the engine");
        assertEquals(before, callbacks().size());
        assertEquals("Set by the engine", panel.getTitleData());

        SwingUtilities.invokeAndWait(() -> panel.qeGetMorePropsButton().doClick());
        // One click posts exactly one callback.
        assertEquals(before + 1, callbacks().size());
    }

    /**
     * Depth-first walk collecting label texts in component order, so the expected list below is
     * ordered top to bottom as added.
     */
    private static void labels(Component c, List<String> found) {
        if (c instanceof JLabel) found.add(((JLabel) c).getText());
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) labels(k, found);
    }

    @Test
    public void labelsReadTheCatalogueTheExampleEngineAnswers() throws Exception {
        // Emptying the message database makes the strings come from the script installed next.
        MessageDataBase.clear();
        Matlab.setScript(examples.Controllib::engine);
        try {
            RespplotEditorPanel panel = new RespplotEditorPanelPeer().createPanel();
            List<String> found = new ArrayList<String>();
            SwingUtilities.invokeAndWait(() -> labels(panel, found));
            assertEquals(List.of("Title:", "X label:", "Y label:"), found);
            assertEquals("More Properties...", panel.qeGetMorePropsButton().getText());
            // An ID that the catalogue lacks comes back whole.
            assertEquals("Controllib:plots:strOther", MessageDataBase.getString("Controllib:plots:strOther"));
        } finally {
            Matlab.setScript(null);
        }
    }

    @Test
    public void pageShowsThePanelAndTitleThatTheExampleEngineAnswersForThePlot() throws Exception {
        MessageDataBase.clear();
        Matlab.clearCalls();
        Matlab.setScript(examples.Controllib::engine);
        try {
            // The plot's title, "Step Response", is what the page is expected to put into the
            // window title.
            PropertyEditor editor = examples.Controllib.propertyEditor(new examples.Controllib.Plot("Step Response", "--"));
            RespplotPropertyPanel page = (RespplotPropertyPanel) editor.getComponent(0);
            // An empty selection leaves the page and its title as they are.
            Matlab.whenMatlabReady(() -> page.setObject(new Object[0]));
            // Waits for the queued engine work to finish before the window title is changed below.
            Matlab.waitForEngine();
            // A generic "Respplot" title is replaced by one built from the plot's title.
            SwingUtilities.invokeAndWait(() -> editor.setTitle("Property Editor - Respplot"));
            assertEquals("Property Editor - Step Response", editor.getTitle());
            Container panel = (Container) page.getComponent(0);
            assertEquals("Step Response", ((RespplotEditorPanel) panel.getComponent(0)).getTitleData());
            // Creating the page and the empty selection together send initialize only once.
            assertEquals(1, Matlab.calls().stream().filter(c -> c.command.equals("initialize")).count());
        } finally {
            Matlab.setScript(null);
        }
    }

    @Test
    public void aSecondPlotBeforeTheTitleChangeLeavesLaterTitlesAlone() throws Exception {
        MessageDataBase.clear();
        Matlab.setScript(examples.Controllib::engine);
        try {
            PropertyEditor editor = examples.Controllib.propertyEditor(new examples.Controllib.Plot("Step Response", "--"));
            RespplotPropertyPanel page = (RespplotPropertyPanel) editor.getComponent(0);
            // Selecting a second plot before the first title change makes that change use the
            // second plot's title.
            Matlab.whenMatlabReady(() -> page.setObject(new examples.Controllib.Plot("Bode Diagram", "-")));
            Matlab.waitForEngine();
            SwingUtilities.invokeAndWait(() -> editor.setTitle("Property Editor - Respplot"));
            assertEquals("Property Editor - Bode Diagram", editor.getTitle());
            // After that first replacement, a later title is kept exactly as set.
            SwingUtilities.invokeAndWait(() -> editor.setTitle("Property Editor - Nyquist"));
            assertEquals("Property Editor - Nyquist", editor.getTitle());
        } finally {
            Matlab.setScript(null);
        }
    }
}
