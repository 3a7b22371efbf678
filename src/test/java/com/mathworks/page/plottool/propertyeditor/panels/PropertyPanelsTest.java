/*
 * Shows property pages in frames on the event thread, edits their controls as a user would, and
 * checks the set requests recorded for the engine. Each request carries the object, the property
 * and the value. Controls are found by property name, and the first child of the named container
 * is the actual field, combo or picker. When several objects are shown, a shared value is
 * displayed, differing values show "(mixed)", and a new value is set on each object in order. A
 * bad entry raises a message and restores the field without sending a set.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import static com.mathworks.hg.util.HgTestSupport.closeMessage;
import static com.mathworks.hg.util.HgTestSupport.onEdt;
import static com.mathworks.hg.util.HgTestSupport.pressEnter;
import static com.mathworks.hg.util.HgTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mathworks.hg.types.HGPoint;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.page.plottool.propertyeditor.controls.CurvatureControl;
import com.mathworks.page.plottool.propertyeditor.controls.LimitsControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Property pages and their controls: a value edited in one is set on the selected objects by the engine. */
public class PropertyPanelsTest {

    /** The engine's requests to set the property: object, property, value. */
    private static List<List<Object>> sets(String property) {
        // Collects, in call order, the arguments of every set call whose second argument names
        // this property.
        List<List<Object>> sets = new ArrayList<List<Object>>();
        for (Matlab.Call call : Matlab.calls()) {
            if (call.command.equals("set") && call.args.get(1).equals(property)) {
                sets.add(call.args);
            }
        }
        return sets;
    }

    private static List<Object> lastSet(String property) {
        List<List<Object>> sets = sets(property);
        return sets.get(sets.size() - 1);
    }

    /**
     * The named container wraps the combo as its first child.
     */
    private static JComboBox<?> combo(Container page, String property) {
        return (JComboBox<?>) ((Container) MdeTestSupport.named(page, property)).getComponent(0);
    }

    private static JTextField textField(Container page, String property) {
        return (JTextField) ((Container) MdeTestSupport.named(page, property)).getComponent(0);
    }

    /**
     * The page goes into a visible frame before it is given its objects, all in one event-thread
     * task.
     */
    private static PropertyPanel shown(PropertyPanel page, Object objects) throws Exception {
        onEdt(() -> {
            JFrame frame = new JFrame("Property Editor");
            frame.add(page);
            frame.pack();
            frame.setVisible(true);
            page.setObject(objects);
        });
        return page;
    }

    /** Types the text into the field and presses Enter, as a user does. */
    private static void type(JTextField field, String text) throws Exception {
        // Waits up to 50 times 100 ms for the field to own keyboard focus before typing, because
        // the edit is applied on Enter and focus arrives asynchronously.
        onEdt(() -> field.requestFocus());
        for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != field; i++) {
            Thread.sleep(100);
        }
        onEdt(() -> {
            field.setText(text);
            pressEnter(field);
        });
    }

    @Test
    public void panelComboAndTextControlsSetTheirValuesAndABadNumberIsRefused() throws Exception {
        UDDObject uipanel = new UDDObject();
        uipanel.setPropertyValue("Title", "Controls");
        uipanel.setPropertyValue("BorderType", 1);
        uipanel.setPropertyValue("BorderWidth", 1);
        PropertyPanel page = shown(onEdt(() -> new UIPanelPropPanel()), uipanel);
        JTextField title = textField(page, "Title");
        JComboBox<?> type = combo(page, "BorderType");
        JComboBox<?> width = combo(page, "BorderWidth");
        onEdt(() -> {
            assertEquals("Controls", title.getText());
            // Border type 1 is shown as "etched in", and later choosing "line" sends 5, so the
            // combo maps labels to numbers.
            assertEquals("etched in", type.getSelectedItem());
            assertEquals("1", width.getSelectedItem());
        });

        type(title, "Buttons");
        assertEquals(Arrays.asList(uipanel, "Title", "Buttons"), lastSet("Title"));
        onEdt(() -> type.setSelectedItem("line"));
        assertEquals(Arrays.asList(uipanel, "BorderType", 5), lastSet("BorderType"));
        // The width label "4" is sent as the integer 4.
        onEdt(() -> width.setSelectedItem("4"));
        assertEquals(Arrays.asList(uipanel, "BorderWidth", 4), lastSet("BorderWidth"));

        // invokeLater is used, not onEdt, so the test thread stays free to read and close the
        // message while it is shown.
        SwingUtilities.invokeLater(() -> width.setSelectedItem("thick"));
        assertEquals("'thick' is not a valid value.", closeMessage());
        // The refused "thick" adds no set, so only the earlier set from "4" is recorded.
        assertEquals(1, sets("BorderWidth").size());
        // After the refusal the combo shows 1, the width the object was given.
        onEdt(() -> assertEquals("1", width.getSelectedItem()));
    }

    @Test
    public void valuesTheSelectedObjectsShareAreShownAndTheMixedLabelIsNeverSet() throws Exception {
        UDDObject left = new UDDObject();
        left.setPropertyValue("Title", "Left");
        left.setPropertyValue("BorderType", 1);
        left.setPropertyValue("BackgroundColor", new double[] {1, 0, 0});
        UDDObject right = new UDDObject();
        right.setPropertyValue("Title", "Right");
        right.setPropertyValue("BorderType", 5);
        right.setPropertyValue("BackgroundColor", new double[] {1, 0, 0});
        PropertyPanel page = shown(onEdt(() -> new UIPanelPropPanel()), new Object[] {left, right});
        ColorPicker background = (ColorPicker) ((Container) MdeTestSupport.named(page, "BackgroundColor")).getComponent(0);
        JComboBox<?> type = combo(page, "BorderType");
        onEdt(() -> {
            // Both objects share the red background, so it shows as Color.RED. Their border types
            // differ, so that combo shows "(mixed)".
            assertEquals(Color.RED, background.getValue());
            assertEquals("(mixed)", type.getSelectedItem());
        });
        Matlab.clearCalls();
        // Entering the "(mixed)" label itself must not be sent as a title.
        type(textField(page, "Title"), "(mixed)");
        assertEquals(0, sets("Title").size());
    }

    @Test
    public void seriesAndSurfacePagesSetOnEverySelectedObject() throws Exception {
        UDDObject bars = new UDDObject();
        bars.setPropertyValue("DisplayName", "measured");
        bars.setPropertyValue("LineWidth", 0.5);
        PropertyPanel series = shown(onEdt(() -> new ErrorbarSeriesPropPanel()), bars);
        JComboBox<?> lineWidth = combo(series, "LineWidth");
        onEdt(() -> {
            assertEquals("0.5", lineWidth.getSelectedItem());
            // Choosing "2.0" sends the double 2.0.
            lineWidth.setSelectedItem("2.0");
        });
        assertEquals(Arrays.asList(bars, "LineWidth", 2.0), lastSet("LineWidth"));

        UDDObject peaks = new UDDObject();
        peaks.setPropertyValue("DisplayName", "peaks");
        UDDObject membrane = new UDDObject();
        membrane.setPropertyValue("DisplayName", "membrane");
        PropertyPanel surface = shown(onEdt(() -> new SurfaceChartPropPanel()), new Object[] {peaks, membrane});
        JTextField name = textField(surface, "DisplayName");
        onEdt(() -> assertEquals("(mixed)", name.getText()));
        // One entry produces a set for each selected object in selection order, so peaks and
        // membrane are the last two requests.
        type(name, "surfaces");
        List<List<Object>> sets = sets("DisplayName");
        assertEquals(Arrays.asList(peaks, "DisplayName", "surfaces"), sets.get(sets.size() - 2));
        assertEquals(Arrays.asList(membrane, "DisplayName", "surfaces"), sets.get(sets.size() - 1));
    }

    @Test
    public void surfaceFacesPaletteShowsEachItemsWholeText() throws Exception {
        UDDObject peaks = new UDDObject();
        peaks.setPropertyValue("DisplayName", "peaks");
        PropertyPanel surface = shown(onEdt(() -> new SurfaceChartPropPanel()), peaks);
        ColorPicker faces = (ColorPicker) ((Container) MdeTestSupport.named(surface, "FaceColor")).getComponent(0);
        onEdt(() -> faces.doClick());
        settle();
        onEdt(() -> {
            List<String> texts = new ArrayList<String>();
            for (Component c : faces.getMenu().getComponents()) {
                // Only items without an icon are checked, which leaves the keyword items and not
                // the colour swatches.
                if (c instanceof JMenuItem && ((JMenuItem) c).getIcon() == null) {
                    JMenuItem item = (JMenuItem) c;
                    texts.add(item.getText());
                    // Each item is painted onto a white image of its own size, so any text
                    // reaching the right border would change a pixel in that column.
                    BufferedImage image = new BufferedImage(item.getWidth(), item.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics g = image.getGraphics();
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, image.getWidth(), image.getHeight());
                    item.paint(g);
                    // the text ends before the item's border: its last column inside stays as blank as its top row
                    int x = item.getWidth() - item.getInsets().right - 1;
                    for (int y = 0; y < image.getHeight(); y++) {
                        assertEquals(item.getText() + " at row " + y, image.getRGB(x, 0), image.getRGB(x, y));
                    }
                }
            }
            assertEquals(Arrays.asList("No face color", "Colormap flat", "Colormap interpolated", "Texture map", "More face colors..."), texts);
            faces.getMenu().setVisible(false);
        });
    }

    @Test
    public void limitsAndCurvatureAreSetOnlyWhenTheyMakeSense() throws Exception {
        // The axes start with x limits 0 to 10 and curvature 0.2 by 0.4.
        UDDObject axes = new UDDObject();
        axes.setPropertyValue("XLim", new HGPoint(0, 10));
        axes.setPropertyValue("Curvature", new double[] {0.2, 0.4});
        PropertyPanel page = shown(onEdt(() -> {
            PropertyPanel p = new PropertyPanel();
            p.add(new LimitsControl("XLim", p));
            p.add(new CurvatureControl("Curvature", p));
            return p;
        }), axes);
        JTextField low = MdeTestSupport.named(page, "XLimMin");
        JTextField high = MdeTestSupport.named(page, "XLimMax");
        JTextField curvatureX = MdeTestSupport.named(page, "CurvatureX");
        JTextField curvatureY = MdeTestSupport.named(page, "CurvatureY");
        onEdt(() -> assertEquals("10", high.getText()));

        // Setting the upper limit to 5 sends the pair (0, 5).
        type(high, "5");
        HGPoint limits = (HGPoint) lastSet("XLim").get(2);
        assertEquals(0, limits.getX(), 0);
        assertEquals(5, limits.getY(), 0);
        // A lower limit of 20 exceeds the upper 5, and the lower limit read from the latest XLim
        // set is still 0.
        type(low, "20");
        limits = (HGPoint) lastSet("XLim").get(2);
        assertEquals(0, limits.getX(), 0);

        // Changing only the x curvature keeps y, giving [0.5, 0.4].
        type(curvatureX, "0.5");
        assertArrayEquals(new double[] {0.5, 0.4}, (double[]) lastSet("Curvature").get(2), 0);
        // Clearing the y field sends a one-element curvature holding only x.
        type(curvatureY, "");
        assertArrayEquals(new double[] {0.5}, (double[]) lastSet("Curvature").get(2), 0);
        // Runs later on the event thread, as above, so the range message can be closed from the
        // test thread.
        SwingUtilities.invokeLater(() -> {
            curvatureX.setText("1.5");
            pressEnter(curvatureX);
        });
        assertEquals("The value 1.5 must lie between 0 and 1.", closeMessage());
        settle();
        // After 1.5 is refused, the field shows 0.2, the x curvature the object was given, and the
        // last curvature set is unchanged.
        onEdt(() -> assertEquals("0.2", curvatureX.getText()));
        assertArrayEquals(new double[] {0.5}, (double[]) lastSet("Curvature").get(2), 0);
    }
}
