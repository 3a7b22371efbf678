/*
 * Builds preference panes from descriptors and a resource bundle, then checks the engine commands
 * each pane issues. The bundle holds a prompt, get, set and key string for each parameter. Each
 * test clears its preference keys, scripts the engine and builds the pane on the event thread. It
 * then calls initPrefsPanel to query values and commitPrefsChanges to send edits. The first test
 * answers the query and expects only the changed values back. The second answers nothing and
 * expects only the typed value. Calls are read from Matlab.calls in order, so the last recorded
 * call is the commit.
 */
package com.mathworks.toolbox.simulink.preferences;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A preference pane made of descriptors, as a model pane declares it: the engine answers the pane's
 * query with autosave on and the solver ode45; the changes go back as the pane's set_param commands.
 * Then the editing pane opens the engine's preference window.
 */
public class PrefsPanelTest {

    /**
     * Keys follow parameter.<name>.<role>. The setPrefs patterns carry %<bool> or %<string>, which
     * the commit below shows replaced by off and by the typed solver.
     */
    static final ResourceBundle PARAMETERS = new ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[][] {
                {"parameter.AutoSave.prompt", "Save before updating"},
                {"parameter.AutoSave.getPrefs", "get_param(0,'AutoSave')"},
                {"parameter.AutoSave.setPrefs", "set_param(0,'AutoSave','%<bool>')"},
                {"parameter.AutoSave.key", "Test.AutoSave"},
                {"parameter.Solver.prompt", "Solver"},
                {"parameter.Solver.getPrefs", "get_param(0,'Solver')"},
                {"parameter.Solver.setPrefs", "set_param(0,'Solver','%<string>')"},
                {"parameter.Solver.key", "Test.Solver"},
                {"parameter.Units.prompt", "Units"},
                {"parameter.Units.getPrefs", "get_param(0,'Units')"},
                {"parameter.Units.setPrefs", "set_param(0,'Units','%<string>')"},
                {"parameter.Units.key", "Test.Units"}};
        }
    };

    @Test
    public void changesGoToTheEngineAsTheirCommands() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // The stored keys are removed first, so the pane starts without saved values for them.
        for (String key : new String[] {"Test.AutoSave", "Test.Solver", "Test.Units"}) Prefs.removePref(key);
        // Every eval call gets the three answers in descriptor order, and other calls get null.
        Matlab.setScript(call -> call.command.equals("eval") ? new Object[] {"on", "ode45", "SI"} : null);
        PrefsDescriptor[] pane = {new BooleanPrefsDescriptor("AutoSave"), new StringPrefsDescriptor("Solver"),
            new StringPrefsDescriptor("Units")};
        edt(() -> {
            JFrame frame = new JFrame("Preferences");
            frame.getContentPane().add(PrefsPanel.createPrefsPanel(new MJPanel(), PARAMETERS, pane));
            frame.pack();
            frame.setVisible(true);
        });
        // The query joins all three getPrefs expressions into one brace list, which is sent as a
        // single call.
        PrefsPanel.initPrefsPanel(PARAMETERS, pane);
        assertEquals("{ get_param(0,'AutoSave'), get_param(0,'Solver'), get_param(0,'Units') }",
                Matlab.calls().get(0).args.get(0));
        AbstractButton autoSave = find(AbstractButton.class, b -> "Save before updating".equals(b.getText()));
        // The checkbox becomes selected only once the engine's on reaches the pane, so the test
        // waits before editing.
        waitUntil(autoSave::isSelected);
        // Finding the field by the text ode45 also confirms that the engine's answer was shown.
        JTextField solver = find(JTextField.class, f -> "ode45".equals(f.getText()));

        click(autoSave);
        edt(() -> solver.setText("ode15s"));
        // Units keeps SI, so the commit holds only the two changed parameters. Each set command
        // ends in a semicolon and a space, and the whole commit is sent as evalNoOutput.
        PrefsPanel.commitPrefsChanges(PARAMETERS, pane);
        Matlab.Call commit = Matlab.calls().get(Matlab.calls().size() - 1);
        assertEquals("evalNoOutput", commit.kind);
        assertEquals("set_param(0,'AutoSave','off'); set_param(0,'Solver','ode15s'); ", commit.command);

        edt(() -> {
            JFrame frame = new JFrame("Model editing");
            frame.getContentPane().add(EditingConfig.createPrefsPanel());
            frame.pack();
            frame.setVisible(true);
        });
        // The button is found by its component name, not its text.
        click(find(AbstractButton.class, b -> "Launch Model Explorer".equals(b.getName())));
        assertEquals("slprivate('showprefs')", Matlab.calls().get(Matlab.calls().size() - 1).command);
    }

    @Test
    public void beforeTheEngineAnswersOnlyWhatWasTypedIsSaved() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        for (String key : new String[] {"Test.Solver", "Test.Units"}) Prefs.removePref(key);
        // Every call answers null, so no engine values reach the pane.
        Matlab.setScript(call -> null);
        PrefsDescriptor[] pane = {new StringPrefsDescriptor("Solver"), new StringPrefsDescriptor("Units")};
        JFrame frame = edt(() -> new JFrame("Unanswered preferences"));
        edt(() -> {
            frame.getContentPane().add(PrefsPanel.createPrefsPanel(new MJPanel(), PARAMETERS, pane));
            frame.pack();
            frame.setVisible(true);
        });
        PrefsPanel.initPrefsPanel(PARAMETERS, pane);
        // The search is limited to this frame, since other frames with text fields may still be
        // showing.
        JTextField solver = find(JTextField.class, f -> SwingUtilities.isDescendingFrom(f, frame));
        edt(() -> solver.setText("ode23"));
        PrefsPanel.commitPrefsChanges(PARAMETERS, pane);
        // Units was neither answered nor typed, so only the solver's command is sent.
        assertEquals("set_param(0,'Solver','ode23'); ", Matlab.calls().get(Matlab.calls().size() - 1).command);
        // Disposing the frame and clearing the call log keep this test's window and calls out of
        // later tests.
        edt(frame::dispose);
        Matlab.clearCalls();
    }
}
