/*
 * Builds colour pickers and clicks the items of their menus to check the value each choice yields.
 * A keyword item yields its keyword string, and a swatch yields a Color. The tests also check
 * swatch tooltips, the preferred width of a swatch, and that action listeners fire only once an
 * item is chosen. All work runs inside invokeAndWait on the event thread.
 */
package com.mathworks.mlwidgets.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ColorPickerTest {

    /**
     * Returns the picker's menu item whose action command matches, or null. It searches only the
     * menu's direct children.
     */
    private static JMenuItem item(ColorPicker picker, String command) {
        for (Component c : picker.getMenu().getComponents()) {
            if (c instanceof JMenuItem && command.equals(((JMenuItem) c).getActionCommand())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    @Test
    public void returnsTheChosenKeywordOrColour() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ColorPicker marker = new ColorPicker(ColorPicker.SURFACE_MARKER, ColorPicker.LINE_ICON, null);
            ColorPicker face = new ColorPicker(ColorPicker.SURFACE_FACECOLOR, ColorPicker.FILL_ICON, "face color");
            // The face picker's "none" item names its own text, given as the constructor's third
            // argument.
            assertEquals("No face color", item(face, "none").getText());
            for (String keyword : new String[] {"none", "auto", "flat"}) {
                item(marker, keyword).doClick();
                assertEquals(keyword, marker.getValue());
            }
            for (String keyword : new String[] {"interp", "texturemap"}) {
                item(face, keyword).doClick();
                assertEquals(keyword, face.getValue());
            }
            // a swatch's command is red,blue,green
            JMenuItem green = item(face, "0,0,127");
            // Worked example: command "0,0,127" puts 127 in the green place of the red,blue,green
            // order, so clicking it gives Color(0, 127, 0). Its tooltip lists red, green and blue
            // as fractions, with 127 shown as 0.5.
            assertNotNull(green);
            assertEquals("0, 0.5, 0", green.getToolTipText());
            green.doClick();
            assertEquals(new Color(0, 127, 0), face.getValue());
            assertEquals("red", item(face, "255,0,0").getToolTipText());
        });
    }

    @Test
    public void swatchesTakeTheirOwnWidthInTheMenu() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ColorPicker picker = new ColorPicker(ColorPicker.MARKER, ColorPicker.LINE_ICON, "line color");
            // not the columns the menu keeps for its widest text ("More line colors...")
            JMenuItem red = item(picker, "255,0,0");
            java.awt.Insets in = red.getInsets();
            // A swatch's preferred width is its icon width plus its left and right insets, with no
            // space reserved for text.
            assertEquals(red.getIcon().getIconWidth() + in.left + in.right, red.getPreferredSize().width);
        });
    }

    @Test
    public void listenersHearTheChosenValue() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ColorPicker picker = new ColorPicker(ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, "Color");
            java.util.List<Object> heard = new java.util.ArrayList<Object>();
            picker.addActionListener(e -> heard.add(picker.getValue()));
            // pressing the button only opens the menu
            picker.doClick();
            assertEquals(0, heard.size());
            // Command "0,255,0" in red,blue,green order is pure blue, so the listener hears
            // Color(0, 0, 255), and only this one time.
            item(picker, "0,255,0").doClick();
            assertEquals(java.util.List.of(new Color(0, 0, 255)), heard);
        });
    }
}
