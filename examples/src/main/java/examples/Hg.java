/*
 * Builds a figure from the figure peers and plays the engine's side against it, all from one main
 * thread. The engine's handles are plain UDDObjects registered by name, so that printed requests
 * are readable. Every request that the peers and windows send goes through Matlab.setScript to
 * answer, which prints it and returns fixed data for the statistics window, the workspace listing,
 * the handle lookup and the plot tools. The uicontrols, tool bar, context menu and text editor are
 * made first and flushed with drawnow, and painting is sent to render on the event thread. The
 * plot tools come last: the selection manager is made, the engine is waited on, the pages are
 * built on the event thread, and only then are selections made, so the listener that plotTools
 * installs sees them.
 */
package examples;

import com.mathworks.hg.peer.ComboboxPeer;
import com.mathworks.hg.peer.ContextMenuPeer;
import com.mathworks.hg.peer.EditTextPeer;
import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.SliderPeer;
import com.mathworks.hg.peer.TextObjectEdit;
import com.mathworks.hg.peer.ToggleButtonPeer;
import com.mathworks.hg.peer.ToolToggleButtonPeer;
import com.mathworks.hg.peer.ToolbarPeer;
import com.mathworks.hg.peer.AbstractUicontrolPeer;
import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.event.UicontrolListener;
import com.mathworks.hg.uij.GraphicsContext;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.datatransfer.MLDataFlavor;
import com.mathworks.mlwidgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.page.basicfit.DataStatistics;
import com.mathworks.page.plottool.SelectionManager;
import com.mathworks.page.plottool.propertyeditor.panels.ErrorbarSeriesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;
import com.mathworks.page.plottool.propertyeditor.panels.SurfaceChartPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.UIPanelPropPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * What the graphics engine does with the figure peers, on its own thread: it makes a figure with
 * uicontrols, a tool bar, a context menu and the in-place editor of a text object, sends the calls
 * to the event thread when it draws, and renders into the figure's canvas. Then, as the basic-fit
 * and plot-tools scripts do, it opens the data statistics window and the plot tools' selection
 * manager and property pages on the figure. The engine's answers are played here.
 */
public class Hg {
    public static void main(String[] args) throws Exception {
        UDDObject figureHandle = handle("figure 1");
        UDDObject axes = handle("axes");
        UDDObject surface = handle("surface");
        surface.setPropertyValue("DisplayName", "peaks");
        surface.setPropertyValue("EdgeColor", new double[] {0, 0, 0});
        surface.setPropertyValue("LineWidth", 0.5);
        UDDObject errorbars = handle("errorbarseries");
        errorbars.setPropertyValue("DisplayName", "measured");
        UDDObject uipanel = handle("uipanel");
        uipanel.setPropertyValue("Title", "Controls");
        uipanel.setPropertyValue("BorderWidth", 1);

        FigurePeer figure = new FigurePeer("Figure 1", false);
        // The script is installed before any peer is placed or shown, so every request the peers
        // make from here on is answered by answer.
        Matlab.setScript(call -> answer(call, figure, figureHandle, axes));
        figure.setFigurePosition(100, 200, 560, 420);

        // One listener serves every control: it prints the firing peer's current value and string
        // arrays, which is how the callbacks show up on the console.
        UicontrolListener engine = e -> {
            AbstractUicontrolPeer peer = (AbstractUicontrolPeer) e.getSource();
            System.out.println("callback " + peer.getClass().getSimpleName() + ": value "
                + Arrays.toString(peer.getControlValue()) + ", string " + Arrays.toString(peer.getControlString()));
        };
        EditTextPeer edit = new EditTextPeer();
        control(edit, figure, engine, 20, 45, 160, 25, "Enter a value");
        edit.setControlString(new String[] {"42"});
        edit.setControlBackgroundColor(Color.white);
        edit.setControlFont("Dialog", 14, 1, 0);

        ComboboxPeer popup = new ComboboxPeer();
        // The popup is not set up through control: its properties all come in the one
        // initializePeerProperty call, so it gets no separate position, tooltip or visibility
        // call.
        popup.addControl(figure, 0);
        popup.initializePeerProperty(new double[] {1, 200, 45, 120, 25, 1, 1, 1, 1, 1, 1, 1, 0.8, 1, 0, 0, 0.5,
            0, 0, 0, 1, 12, 1, 0, 1, 0, 1, 3, 1, 1, 1, 2},
            new String[] {"Dialog", "Colour map", "parula", "jet", "gray"}, null, 0, 0);
        // As in control, callbacks are started before the listener is added.
        popup.startFireCallback();
        popup.addUicontrolListener(engine);

        SliderPeer slider = new SliderPeer();
        control(slider, figure, engine, 20, 395, 300, 20, "Contour level");
        slider.setControlValue(new double[] {0.25}, 1, 0);

        ToggleButtonPeer toggle = new ToggleButtonPeer();
        control(toggle, figure, engine, 340, 395, 80, 25, "Grid on or off");
        toggle.setControlString(new String[] {"Grid"});
        toggle.setControlForegroundColor(new Color(0, 0, 160));
        toggle.setControlValue(new double[] {1}, 1, 0);

        ToolbarPeer toolbar = new ToolbarPeer();
        toolbar.addToolbar(figure);
        ToolToggleButtonPeer zoom = new ToolToggleButtonPeer();
        zoom.addToolbutton(toolbar);
        // The image is the 16 by 16 pixel array from magnifier, with its width and height passed
        // alongside.
        zoom.setCData(magnifier(), 16, 16);
        zoom.setTooltipString("Zoom In");
        zoom.setVisible(true);
        zoom.addToolbuttonListener(e -> System.out.println("tool button clicked, selected "
            + ((javax.swing.AbstractButton) e.getSource()).isSelected()));
        zoom.startFireCallback();

        ContextMenuPeer contextMenu = new ContextMenuPeer();
        contextMenu.addContextMenu(figure);

        TextObjectEdit title = new TextObjectEdit();
        title.addControl(figure, 0);
        title.setControlFont("Serif", 16, 0, 0);
        title.setControlString(new String[] {"Surface of peaks"});
        // The text editor is placed through its own EXTERNAL_SetPosition, not through
        // setControlPosition, and it gets no tooltip or startFireCallback.
        title.EXTERNAL_SetPosition(200, 110, 160, 24);
        title.addUicontrolListener(engine);

        // Whatever thread fires the paint event, render is posted to the event thread, so the
        // canvas is drawn there after the peer has painted.
        figure.addFigurePeerPaintListener(e -> SwingUtilities.invokeLater(() -> render(figure)));
        figure.setFigureVisible(true);
        // The first drawnow sends everything queued so far, so the controls, tool bar and context
        // menu are handed to the event thread before the block below adds to them.
        drawnow();

        // invokeAndWait holds main until the menu items and the mouse listener are in place,
        // before focus is requested and the queue is flushed again.
        SwingUtilities.invokeAndWait(() -> {
            for (String item : new String[] {"Copy", "Delete"}) {
                JMenuItem menuItem = new JMenuItem(item);
                menuItem.addActionListener(e -> System.out.println("context menu: " + item));
                contextMenu.getComponent().add(menuItem);
            }
            figure.getAxisCanvas().addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Only a right press opens the menu, at the press point in the canvas's
                    // coordinates.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        contextMenu.showContextMenu(e.getX(), e.getY());
                    }
                }
            });
        });
        // The focus request is queued like the other peer calls, so the second drawnow is what
        // sends it.
        title.EXTERNAL_RequestControlFocus();
        drawnow();

        // Opening the statistics window sends basicfitdatastat bfitopen, which answer meets with
        // its fixed statistics for one data set.
        SwingUtilities.invokeLater(() -> DataStatistics.showDataStats(1));

        // The refresh sends whos with no arguments, so job is empty and the key is "whos ", which
        // answer meets with the one row for Z that the drag label below offers.
        new MatlabWorkspaceModel().refresh();
        SelectionManager selection = new SelectionManager(figureHandle);
        // The engine is waited on between making the selection manager and building the pages, so
        // the pages are made only after that wait returns.
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> plotTools(selection, surface, errorbars, uipanel));
        // Two selections are made in turn, first the surface through the non-scribe path and then
        // the error bars through selectObjs; each one that reaches the listener from plotTools is
        // printed and passed to the surface page.
        selection.onNonScribeSelectionChanged(new Object[] {surface});
        selection.selectObjs(new java.util.Vector<Object>(Collections.singletonList(errorbars)));
    }

    /** A uicontrol as the engine makes one: in the figure, at its place, firing its callbacks. */
    private static void control(AbstractUicontrolPeer peer, FigurePeer figure, UicontrolListener engine,
                                double x, double y, double width, double height, String tooltip) {
        peer.addControl(figure, 0);
        peer.setControlPosition(x, y, width, height);
        peer.setControlTooltip(tooltip);
        peer.setControlVisible(true);
        peer.startFireCallback();
        peer.addUicontrolListener(engine);
    }

    /** The engine's drawnow: sends the queued peer calls to the event thread (it reaches the queue directly). */
    static void drawnow() throws Exception {
        // The queue class is looked up by name and its methods by getDeclaredMethod, which finds
        // them whatever their access; setAccessible is what lets them be invoked. A missing class
        // or method throws out of drawnow and so out of main.
        Class<?> queue = Class.forName("com.mathworks.hg.util.HGPeerQueue");
        Method getInstance = queue.getDeclaredMethod("getInstance");
        Method flush = queue.getDeclaredMethod("flush");
        getInstance.setAccessible(true);
        flush.setAccessible(true);
        // getInstance is invoked with a null target, so it has to be static; flush then runs on
        // the instance it returns.
        flush.invoke(getInstance.invoke(null));
    }

    /** The renderer: axes, a curve, a label, a colour bar image, a clipped fill and an XOR rubber band. */
    private static void render(FigurePeer figure) {
        Component canvas = figure.getAxisCanvas();
        GraphicsContext gc = new GraphicsContext();
        Graphics2D g = (Graphics2D) canvas.getGraphics();
        // The context wraps the canvas's own Graphics, which is disposed at the end of render.
        gc.setGraphics(g, figure);
        gc.SetBGColor(0xFFFFFFFF);
        gc.EraseRect(new Rectangle(60, 130, 440, 240));
        gc.SetFGColor(0xFF000000);
        gc.FrameRect(new Rectangle(60, 130, 440, 240));
        gc.SetFGColor(0xFF0072BD);
        gc.SetLineWidth(2);
        gc.MoveTo(60, 250);
        // The curve steps 4 pixels at a time from x = 60 to 500; at x = 60 the sine is 0, so it
        // starts at y = 250, and it swings at most 80 pixels above or below.
        for (int x = 60; x <= 500; x += 4) {
            gc.LineTo(x, 250 - (int) (80 * Math.sin((x - 60) / 50.0)));
        }
        gc.SetWindowFont("Dialog", Font.PLAIN, 12, 12);
        gc.SetFGColor(0xFF000000);
        gc.MoveTo(70, 150);
        gc.DrawString("y = sin(x)");
        int[] colorbar = new int[12 * 240];
        for (int i = 0; i < colorbar.length; i++) {
            // i / 12 is the row of the 12-wide bar, so each row has one hue: row 0 gives hue 0 and
            // row 239 gives 239 / 300, about 0.8.
            colorbar[i] = Color.HSBtoRGB((i / 12) / 300f, 0.8f, 0.9f);
        }
        gc.BlitTrue32(colorbar, new Rectangle(510, 130, 12, 240));
        Area clip = gc.CreateClipRegion();
        // The clip region is only the 100 by 40 rectangle at the bottom left of the axes, so just
        // that part of the oval is painted.
        gc.UnionRectRegion(new Rectangle(60, 330, 100, 40), clip);
        gc.SetClipRegion(clip);
        gc.SetFGColor(0xFFEDB120);
        gc.PaintOval(new Rectangle(40, 300, 160, 100));
        // The clip is cleared before the last frame, so the rubber band is drawn unclipped in the
        // draw mode set on the next line.
        gc.SetClipRegion(null);
        gc.SetDrawMode(2);
        gc.SetFGColor(0xFFD95319);
        gc.FrameRect(new Rectangle(300, 160, 120, 80));
        g.dispose();
    }

    /** The plot tools: the property pages of the selected object, and a variable to drop on the figure. */
    private static void plotTools(SelectionManager selection, UDDObject surface, UDDObject errorbars, UDDObject uipanel) {
        JTabbedPane pages = new JTabbedPane();
        PropertyPanel surfacePage = new SurfaceChartPropPanel();
        PropertyPanel errorbarPage = new ErrorbarSeriesPropPanel();
        PropertyPanel uipanelPage = new UIPanelPropPanel();
        // The error bar and panel pages get their object once here; the surface page gets its
        // object only from the selection listener below.
        errorbarPage.setObject(errorbars);
        uipanelPage.setObject(uipanel);
        pages.addTab("Surface", surfacePage);
        pages.addTab("Errorbar Series", errorbarPage);
        pages.addTab("Panel", uipanelPage);
        selection.addMatlabSelectionListener(e -> {
            System.out.println("selected " + shown(e.getSelectedObjects()));
            // The surface page is given the whole selection as an array, whatever kind of objects
            // are in it.
            surfacePage.setObject(e.getSelectedObjects().toArray());
        });
        JLabel variable = new JLabel("Drag Z (20x20 double) onto the figure");
        variable.setTransferHandler(new TransferHandler() {
            // Only copying is offered, and the drag below is started as a copy.
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            protected Transferable createTransferable(JComponent c) {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {MLDataFlavor.simpleVariableListFlavor};
                    }

                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return MLDataFlavor.simpleVariableListFlavor.equals(flavor);
                    }

                    // The requested flavor is not checked: the list always holds one definition
                    // named Z, the variable that the whos answer lists.
                    public Object getTransferData(DataFlavor flavor) {
                        return Collections.singletonList(new SimpleVariableDefinition("Z"));
                    }
                };
            }
        });
        variable.addMouseMotionListener(new MouseAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Each drag event on the label starts the export.
                variable.getTransferHandler().exportAsDrag(variable, e, TransferHandler.COPY);
            }
        });
        MJFrame frame = new MJFrame("Property Editor");
        frame.add(pages, BorderLayout.CENTER);
        frame.add(variable, BorderLayout.SOUTH);
        frame.pack();
        frame.setLocation(340, 40);
        frame.setVisible(true);
    }

    /** The engine's answers to the scripts that the windows call. */
    private static Object answer(Matlab.Call call, FigurePeer figure, UDDObject figureHandle, UDDObject axes) {
        System.out.println("engine: " + call.kind + ": " + call.command + (call.args.isEmpty() ? "" : " " + shown(call.args)));
        String job = call.args.isEmpty() ? "" : String.valueOf(call.args.get(0));
        // Command and first argument are switched on together; a pair with no case falls through
        // to the checks below. For example, plottoolfunc with getAxisCanvas matches no case and is
        // then answered by the inner switch with the figure's canvas.
        switch (call.command + " " + job) {
        case "basicfitdatastat bfitopen":
            return new Object[] {new Object[] {new double[] {101}}, new String[] {"data 1"},
                new String[] {"0", "9.5", "4.75", "4.75", "2.958", "9.5"},
                new String[] {"-0.99", "1", "0.02", "0.03", "0.71", "1.99"}, new boolean[5], new boolean[5]};
        case "whos ":
            return new Object[][] {{"Z", "<20x20 double>", "20x20", "3200", "double", "-6.5", "8.1"}};
        default:
        }
        if (call.command.equals("javaGetHandles")) {
            return new Object[] {figureHandle};
        }
        if (call.command.equals("plottoolfunc")) {
            switch (job) {
            case "getAxisCanvas": return figure.getAxisCanvas();
            case "getFigureChildrenList": return new Object[] {axes};
            case "prepareAxesForDnD": return new Object[] {axes, new boolean[] {true}};
            default: return null;
            }
        }
        return null;
    }

    /** The engine's handles that the example makes, by the names they are printed with. */
    private static final Map<Object, String> NAMES = new HashMap<Object, String>();

    private static UDDObject handle(String name) {
        UDDObject handle = new UDDObject();
        NAMES.put(handle, name);
        return handle;
    }

    /** A request's argument as printed: arrays and lists item by item, the example's handles by name. */
    private static String shown(Object arg) {
        // A collection is turned into an array first, so lists print the same way as arrays, each
        // item through shown in turn.
        if (arg instanceof Collection) arg = ((Collection<?>) arg).toArray();
        if (arg instanceof Object[]) return Arrays.stream((Object[]) arg).map(Hg::shown).collect(Collectors.joining(", ", "[", "]"));
        // Besides double[], a primitive array prints through String.valueOf; any value not
        // registered by handle prints through String.valueOf as well.
        return arg instanceof double[] ? Arrays.toString((double[]) arg) : NAMES.getOrDefault(arg, String.valueOf(arg));
    }

    /** A 16 by 16 magnifier image for the zoom button. */
    private static int[] magnifier() {
        int[] pixels = new int[16 * 16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // d is the distance from the lens centre at (6, 6); for example pixel (6, 1) lies
                // 5 away and so falls on the ring.
                double d = Math.hypot(x - 6, y - 6);
                // The handle is the diagonal from (10, 10) to (14, 14), outside the ring.
                boolean handle = x == y && x > 9 && x < 15;
                // The ring, between radii 3.5 and 5.5, and the handle share one colour, the inside
                // of the lens takes a second, and every other pixel stays 0.
                pixels[y * 16 + x] = (d > 3.5 && d < 5.5) || handle ? 0xFF202020 : d <= 3.5 ? 0x6087CEEB : 0;
            }
        }
        return pixels;
    }
}
