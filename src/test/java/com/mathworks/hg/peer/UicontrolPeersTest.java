/*
 * Builds an edit field, a popup, a slider and a toggle in one figure the way the engine does, and
 * checks that the Swing components show the set properties. It then performs one user action on
 * each control and expects one callback per control, in action order, with the new value stored.
 * Values the engine sets afterwards are clamped and fire no callback. A second test feeds the
 * popup a shorter packed property array. A third runs examples.Hg with standard output captured
 * and checks the printed engine requests.
 */
package com.mathworks.hg.peer;

import static com.mathworks.hg.util.HgTestSupport.drawnow;
import static com.mathworks.hg.util.HgTestSupport.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.hg.peer.event.UicontrolEvent;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.Test;

/** Uicontrols in a figure, as the engine makes them: what they show, and the callbacks of user actions. */
public class UicontrolPeersTest {
    /**
     * Listeners fire on the event thread while the test thread reads, hence the synchronized list
     * shared by every control.
     */
    private final List<UicontrolEvent> fCallbacks = Collections.synchronizedList(new ArrayList<UicontrolEvent>());

    /**
     * Attaches, positions and shows the peer, then enables callbacks and registers the shared
     * listener.
     */
    private void add(AbstractUicontrolPeer peer, FigurePeer figure, double x, double y, double w, double h) {
        peer.addControl(figure, 0);
        peer.setControlPosition(x, y, w, h);
        peer.setControlVisible(true);
        peer.startFireCallback();
        peer.addUicontrolListener(fCallbacks::add);
    }

    @Test
    public void controlsShowTheirPropertiesAndUserActionsFireCallbacksWithTheNewValue() throws Exception {
        FigurePeer figure = new FigurePeer("Controls", true);
        figure.setFigurePosition(0, 0, 400, 300);
        EditTextPeer edit = new EditTextPeer();
        add(edit, figure, 10, 40, 100, 25);
        edit.setControlString(new String[] {"42"});
        edit.setControlFont("Dialog", 14, 1, 0);
        edit.setControlBackgroundColor(Color.white);
        ComboboxPeer popup = new ComboboxPeer();
        popup.addControl(figure, 0);
        // The popup receives all its properties as one packed number array and string array. The
        // assertions below read back what it produced: items a, b and c with b selected, the
        // colours, and "Map" as the tooltip.
        popup.initializePeerProperty(new double[] {1, 150, 40, 100, 25, 1, 1, 1, 1, 1, 1, 1, 0.8, 1, 0, 0, 0.5,
            0, 0, 0, 1, 12, 1, 0, 1, 0, 1, 3, 1, 1, 1, 2}, new String[] {"Dialog", "Map", "a", "b", "c"}, null, 0, 0);
        popup.startFireCallback();
        popup.addUicontrolListener(fCallbacks::add);
        SliderPeer slider = new SliderPeer();
        add(slider, figure, 10, 280, 200, 20);
        // A value beyond the second argument is clamped to it: 12 with 10 gives 10 further down.
        slider.setControlValue(new double[] {2.5}, 10, 0);
        ToggleButtonPeer toggle = new ToggleButtonPeer();
        add(toggle, figure, 250, 280, 80, 25);
        toggle.setControlString(new String[] {"Grid"});
        toggle.setControlValue(new double[] {1}, 1, 0);
        figure.setFigureVisible(true);
        drawnow();

        JTextField field = (JTextField) edit.getComponentPeer();
        JComboBox<?> combo = (JComboBox<?>) popup.getComponentPeer();
        JScrollBar bar = (JScrollBar) slider.getComponentPeer();
        JToggleButton button = (JToggleButton) toggle.getComponentPeer();
        onEdt(() -> {
            assertTrue(field.isShowing() && combo.isShowing() && bar.isShowing() && button.isShowing());
            assertEquals("42", field.getText());
            // A style argument of 1 yields a bold 14-point Dialog font.
            assertEquals(new Font("Dialog", Font.BOLD, 14), field.getFont());
            assertEquals(Color.white, field.getBackground());
            assertEquals(3, combo.getItemCount());
            assertEquals("b", combo.getSelectedItem());
            assertEquals(new Color(1f, 1f, 0.8f), combo.getBackground());
            assertEquals(new Color(0f, 0f, 0.5f), combo.getForeground());
            // The tooltip text comes back wrapped in html tags.
            assertEquals("<html>Map</html>", combo.getToolTipText());
            assertEquals("Grid", button.getText());
            assertTrue(button.isSelected());
        });
        assertArrayEquals(new double[] {2.5}, slider.getControlValue(), 1e-9);
        assertArrayEquals(new String[] {"42"}, edit.getControlString());

        onEdt(() -> {
            field.setText("17.5");
            field.postActionEvent();
            combo.setSelectedIndex(2);
            // One block increment moves the slider value from 2.5 to 3.5, as checked below.
            bar.setValue(bar.getValue() + bar.getBlockIncrement());
            button.doClick();
        });
        List<Object> sources = new ArrayList<Object>();
        for (UicontrolEvent e : fCallbacks) {
            sources.add(e.getSource());
        }
        // One callback per action, in the order the actions were performed.
        assertEquals(java.util.Arrays.asList(edit, popup, slider, toggle), sources);
        assertArrayEquals(new String[] {"17.5"}, edit.getControlString());
        // Selecting index 2 stores the one-based value 3.
        assertArrayEquals(new double[] {3}, popup.getControlValue(), 0);
        assertArrayEquals(new double[] {3.5}, slider.getControlValue(), 1e-9);
        // Clicking the selected toggle clears it, storing 0.
        assertArrayEquals(new double[] {0}, toggle.getControlValue(), 0);

        // The popup value 7 is clamped to 3 and the slider's 12 to 10.
        popup.setControlValue(new double[] {7}, 3, 1);
        slider.setControlValue(new double[] {12}, 10, 0);
        drawnow();
        assertArrayEquals(new double[] {3}, popup.getControlValue(), 0);
        assertArrayEquals(new double[] {10}, slider.getControlValue(), 1e-9);
        // Still four callbacks: values the engine sets fire nothing.
        assertEquals(4, fCallbacks.size());
    }

    @Test
    public void propertiesAfterTheFontAreReadWhenOnlyTheFontSizeIsGiven() throws Exception {
        FigurePeer figure = new FigurePeer("Font", true);
        ComboboxPeer popup = new ComboboxPeer();
        popup.addControl(figure, 0);
        // no position, colours or other flags; a font size, but no weight or angle
        popup.initializePeerProperty(new double[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 12, 0, 0, 1, 3, 1, 1, 1, 2},
            new String[] {"Dialog", "", "a", "b", "c"}, null, 0, 0);
        drawnow();
        JComboBox<?> combo = (JComboBox<?>) popup.getComponentPeer();
        // b is read from entries after the font, so the expected selection confirms they were
        // located with only a font size given.
        onEdt(() -> assertEquals("b", combo.getSelectedItem()));
    }

    /** The example plays the engine for the figure and its tools, and prints each request with its values. */
    @Test
    public void theExamplePrintsTheRequestsWithTheirValuesAndHandlesByName() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        // Output is captured through a PrintStream that flushes each line; the finally block
        // restores the real stream even if the example fails.
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            examples.Hg.main(new String[0]);
            // Waits up to ten seconds for the last expected request to be printed.
            for (int i = 0; i < 100 && !printed.toString().contains("bfitopen"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
        }
        String requests = printed.toString();
        assertTrue(requests, requests.contains("engine: fevalConsoleOutput: basicfitdatastat [bfitopen, [1.0], ds]"));
        assertTrue(requests, requests.contains("engine: feval: plottoolfunc [setSelection, figure 1, [errorbarseries]]"));
        // "UDDObject@" and "[D@" are default Object.toString forms, so their absence means each
        // value was printed by name or content.
        assertTrue(requests, !requests.contains("UDDObject@") && !requests.contains("[D@"));
    }
}
