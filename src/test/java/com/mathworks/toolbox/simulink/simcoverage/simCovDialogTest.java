/*
 * Checks the coverage settings dialog that the engine opens for model handle 1. The first case
 * registers two metrics and checks the layout of the description above the tabs. It then ticks
 * coverage and one metric, and expects the requests enableUpdate, applyprops from Apply, and
 * applyprops then close from OK, each carrying the dialog itself. The second case opens the system
 * selector and the HTML report settings from the same dialog, and checks that cancelling the
 * settings does not stop the selector's OK from closing it. It disposes the dialog and clears the
 * record afterwards.
 */
package com.mathworks.toolbox.simulink.simcoverage;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Sets the coverage of the model (handle 1) in the settings the engine opens with its metrics, and
 * applies them: the engine's scvdialog script reads them back from the dialog it is handed.
 */
public class simCovDialogTest {

    /** The scvdialog requests so far, each as its action. */
    private static List<Object> requests() {
        // Takes the first argument of every scvdialog call, in call order.
        return Matlab.calls().stream().filter(c -> c.command.equals("scvdialog")).map(c -> c.args.get(0))
                .collect(Collectors.toList());
    }

    @Test
    public void settingsTheEngineSendsAreChangedAndApplied() {
        simCovDialog dialog = edt(() -> {
            simCovDialog d = simCovDialog.CreateCovDlg("plant", 1.0);
            // Registers two metrics tagged "d" and "c". Any tag that is not registered, such as
            // "mcdc" below, is expected to read -1.
            d.new_metric_checkboxes(new String[] {"Decision", "Condition"}, new String[] {"d", "c"}, new String[] {"d", "c"});
            d.setVisible(true);
            return d;
        });
        // the description takes its own height, right above the tabs
        JLabel description = find(JLabel.class, l -> "Coverage of the model during simulation".equals(l.getText()));
        JTabbedPane tabs = find(JTabbedPane.class, t -> true);
        // The description keeps exactly its preferred height, and the tabs start 5 pixels below
        // it.
        assertEquals((int) edt(() -> description.getPreferredSize().height), (int) edt(description::getHeight));
        assertEquals((int) edt(() -> description.getY() + description.getHeight() + 5), (int) edt(tabs::getY));
        JLabel enable = find(JLabel.class, l -> "Enable coverage reporting".equals(l.getText()));
        // The checkbox is taken as the component just before the label in the same parent, that is
        // at the label's index minus one.
        click(edt(() -> (AbstractButton) enable.getParent().getComponent(
                Arrays.asList(enable.getParent().getComponents()).indexOf(enable) - 1)));
        click(button(dialog, "Condition"));
        // enableUpdate carries the model handle 1.0 and the dialog itself, from which the script
        // reads the settings.
        assertEquals(Arrays.asList("enableUpdate", 1.0, dialog), fevals("scvdialog", "enableUpdate").get(0).args);
        assertTrue(dialog.getCovEnabled());
        // After Condition is clicked, "d" reads 0, "c" reads 1 and the unregistered "mcdc" reads
        // -1.
        assertEquals(Arrays.asList(0, 1, -1), Arrays.asList(dialog.get_tagged_metric_state("d"),
                dialog.get_tagged_metric_state("c"), dialog.get_tagged_metric_state("mcdc")));

        click(button(dialog, "Apply"));
        click(button(dialog, "OK"));
        // Apply and OK each send applyprops, and OK then sends close.
        assertEquals(Arrays.asList("enableUpdate", "applyprops", "applyprops", "close"), requests());
        assertEquals(Arrays.asList("applyprops", 1.0, dialog), fevals("scvdialog", "applyprops").get(0).args);
    }

    @Test
    public void theSystemSelectorStillClosesOnOkAfterTheReportSettingsClose() {
        simCovDialog dialog = edt(() -> {
            simCovDialog d = simCovDialog.CreateCovDlg("plant", 1.0);
            d.setVisible(true);
            return d;
        });
        try {
            JLabel enable = find(JLabel.class, l -> SwingUtilities.getWindowAncestor(l) == dialog
                    && "Enable coverage reporting".equals(l.getText()));
            // Here the enable checkbox is taken as its parent's first component.
            click(edt(() -> (AbstractButton) enable.getParent().getComponent(0)));
            click(find(AbstractButton.class, b -> SwingUtilities.getWindowAncestor(b) == dialog
                    && "Generate an HTML report".equals(b.getText())));
            // Browse opens the system selector, and the report settings are then opened and
            // cancelled while the selector is still up.
            click(button(dialog, "Browse..."));
            Window selector = window("Select the system to cover");
            click(find(AbstractButton.class, b -> SwingUtilities.getWindowAncestor(b) == dialog
                    && "Settings...".equals(b.getText())));
            click(button(window("HTML Report Settings"), "Cancel"));
            click(button(selector, "OK"));
            assertFalse(edt(selector::isShowing));
        } finally {
            // the other case reads the engine's first requests
            edt(dialog::dispose);
            Matlab.clearCalls();
        }
    }
}
