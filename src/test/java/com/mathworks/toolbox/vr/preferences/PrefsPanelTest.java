/*
 * Checks that a preferences panel built from a descriptor tree fills its controls from one batched
 * MATLAB query and later writes back only the values that changed. Prompts and getpref/setpref
 * commands come from an in-memory resource bundle keyed by descriptor name. The Matlab class
 * records each call and answers it from a script. The helper all walks the component tree depth
 * first and collects the text fields, spinners and tab pane in tree order. Creation,
 * initialisation and commits run in that order, and the engine and event queue are drained before
 * the controls are read.
 */
package com.mathworks.toolbox.vr.preferences;

import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.simulink.preferences.PrefsDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PrefsPanelTest {
    /**
     * A recursive depth-first search that adds every component of the type to found in child
     * order, including components nested inside ones that matched; the same list is passed down
     * and returned.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type, List<T> found) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                all((Container) child, type, found);
        }
        return found;
    }

    /**
     * Returns the command of the most recently recorded call, and throws if no call was made.
     */
    private static String lastCommand() {
        List<Matlab.Call> calls = Matlab.calls();
        return calls.get(calls.size() - 1).command;
    }

    @Test
    public void loadsTheValuesAndCommitsWhatChanged() throws Exception {
        // Each descriptor name selects its prompt, get command and set command; the expected
        // command below shows the %<STRING>, %<spin> and %<string> markers replaced by control
        // values such as emacs, 7 and 25.
        ResourceBundle strings = new PropertyResourceBundle(new StringReader(String.join("\n",
            "parameter.editor.prompt=Editor",
            "parameter.editor.getPrefs=getpref('vr', 'Editor')",
            "parameter.editor.setPrefs=setpref('vr', 'Editor', '%<STRING>')",
            "parameter.buffer.prompt=Buffer",
            "parameter.buffer.getPrefs=getpref('vr', 'Buffer')",
            "parameter.buffer.setPrefs=setpref('vr', 'Buffer', %<spin>)",
            "parameter.host.prompt=Host",
            "parameter.host.getPrefs=getpref('vr', 'Host')",
            "parameter.host.setPrefs=setpref('vr', 'Host', '%<string>')",
            "parameter.timeout.prompt=Timeout",
            "parameter.timeout.getPrefs=getpref('vr', 'Timeout')",
            "parameter.timeout.setPrefs=setpref('vr', 'Timeout', %<spin>)")));
        // Two top-level controls, plus a tab group named network that holds host and timeout.
        PrefsDescriptor[] pane = {new StringPrefsDescriptor("editor"), new SpinnerPrefsDescriptor("buffer"),
            new TabPrefsDescriptor("network", new PrefsDescriptor[] {
                new StringPrefsDescriptor("host"), new SpinnerPrefsDescriptor("timeout")})};
        // Every call gets the same answer, a nested array that mirrors the tree, so the tab
        // group's values arrive as the inner array.
        Matlab.setScript(call -> new Object[] {"notepad", "5", new Object[] {"127.0.0.1", "20"}});
        MJPanel panel = PrefsPanel.createPrefsPanel(new MJPanel(new GridLayout(0, 1)), strings, pane);
        PrefsPanel.initPrefsPanel(strings, pane);
        // The query is a single cell expression whose nesting mirrors the descriptor tree.
        assertEquals("{ getpref('vr', 'Editor'), getpref('vr', 'Buffer'), { getpref('vr', 'Host'), getpref('vr', 'Timeout') } }",
            Matlab.calls().get(0).args.get(0));
        // Values arrive asynchronously: first the engine finishes, then the empty invokeAndWait
        // lets the queued UI updates run.
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });

        List<MJTextField> texts = all(panel, MJTextField.class, new ArrayList<MJTextField>());
        List<MJSpinner> spinners = all(panel, MJSpinner.class, new ArrayList<MJSpinner>());
        MJTabbedPane tabs = all(panel, MJTabbedPane.class, new ArrayList<MJTabbedPane>()).get(0);
        assertEquals("notepad", texts.get(0).getText());
        // spinners.get(1) is the timeout spinner in the tab group, loaded with 20 from the inner
        // array.
        assertEquals(20, spinners.get(1).getValue());
        assertEquals("Timeout", tabs.getTitleAt(1));
        // Host is left unchanged, so it produces no set command.
        SwingUtilities.invokeAndWait(() -> {
            texts.get(0).setText("emacs");
            spinners.get(0).setValue(7);
            tabs.setSelectedIndex(1);
            spinners.get(1).setValue(25);
        });
        PrefsPanel.commitPrefsChanges(strings, pane);
        // Changed values produce set commands joined by '; ' in tree order, and the expected
        // string ends in an empty entry.
        assertEquals("setpref('vr', 'Editor', 'emacs'); setpref('vr', 'Buffer', 7); setpref('vr', 'Timeout', 25); ; ", lastCommand());
        // committed again with nothing changed: no command
        PrefsPanel.commitPrefsChanges(strings, pane);
        // With nothing changed, the command is empty, yet lastCommand shows a new call was still
        // recorded, since the previous command was not empty.
        assertEquals("", lastCommand());
    }
}
