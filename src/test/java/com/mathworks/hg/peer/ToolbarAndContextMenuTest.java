/*
 * Two event-thread tests of figure peers. The first adds two toggle tool buttons to a toolbar and
 * checks the Swing bar's layout, icon, tooltip and selection. It also checks that a click reaches
 * the ToolbuttonEvent listener. The second attaches a context menu and checks two cases: the menu
 * stays hidden while its only item is hidden, and once the item is shown the menu opens at the
 * requested point on the axis canvas and the item's action fires.
 */
package com.mathworks.hg.peer;

import static com.mathworks.hg.util.HgTestSupport.drawnow;
import static com.mathworks.hg.util.HgTestSupport.onEdt;
import static com.mathworks.hg.util.HgTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.hg.peer.event.ToolbuttonEvent;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import org.junit.Test;

/** The figure's tool bar buttons and its context menu. */
public class ToolbarAndContextMenuTest {

    @Test
    public void toolButtonsShowImageAndTooltipAndFireTheirClicks() throws Exception {
        FigurePeer figure = new FigurePeer("Tools", true);
        ToolbarPeer toolbar = new ToolbarPeer();
        toolbar.addToolbar(figure);
        List<ToolbuttonEvent> clicks = Collections.synchronizedList(new ArrayList<ToolbuttonEvent>());
        ToolToggleButtonPeer zoom = new ToolToggleButtonPeer();
        ToolToggleButtonPeer pan = new ToolToggleButtonPeer();
        // Both buttons get identical settings, including setSeparator(true), yet the check below
        // finds a separator only before the second.
        for (ToolToggleButtonPeer button : new ToolToggleButtonPeer[] {zoom, pan}) {
            button.addToolbutton(toolbar);
            // A 16 by 16 pixel array gives the 16-pixel icon width asserted later.
            button.setCData(new int[16 * 16], 16, 16);
            button.setSeparator(true);
            button.setVisible(true);
            button.startFireCallback();
            button.addToolbuttonListener(clicks::add);
        }
        zoom.setTooltipString("Zoom In");
        // Pan starts selected, which shows as the selected state of the bar's third component.
        pan.setState(true);
        figure.setFigureVisible(true);
        drawnow();

        MJToolBar bar = toolbar.getComponentPeer();
        onEdt(() -> {
            // The first button gets no separator before it; the second does.
            assertEquals(3, bar.getComponentCount());
            assertTrue(bar.getComponent(1) instanceof MJToolBar.VisibleSeparator);
            AbstractButton zoomButton = (AbstractButton) bar.getComponent(0);
            assertTrue(zoomButton.isShowing());
            assertEquals(16, zoomButton.getIcon().getIconWidth());
            assertEquals("Zoom In", zoomButton.getToolTipText());
            assertTrue(((AbstractButton) bar.getComponent(2)).isSelected());
            // doClick runs on the event thread inside onEdt, so the listener has fired by the time
            // onEdt returns.
            zoomButton.doClick();
        });
        assertEquals(1, clicks.size());
        assertEquals(bar.getComponent(0), clicks.get(0).getSource());
        // Zoom started unselected, so the click toggled it on before the event was read.
        assertTrue(((AbstractButton) clicks.get(0).getSource()).isSelected());
    }

    @Test
    public void contextMenuShowsAtThePointAndItsItemsFireButNotWithAllItemsHidden() throws Exception {
        FigurePeer figure = new FigurePeer("Menu", true);
        figure.setFigurePosition(0, 0, 300, 200);
        ContextMenuPeer menu = new ContextMenuPeer();
        menu.addContextMenu(figure);
        figure.setFigureVisible(true);
        drawnow();
        List<String> chosen = Collections.synchronizedList(new ArrayList<String>());
        // The item is built on the event thread and added straight to the Swing menu. It starts
        // hidden so the first show finds nothing visible.
        JMenuItem copy = onEdt(() -> {
            JMenuItem item = new JMenuItem("Copy");
            item.addActionListener(e -> chosen.add(e.getActionCommand()));
            menu.getComponent().add(item);
            item.setVisible(false);
            return item;
        });

        // With every item hidden, the request leaves the popup invisible.
        menu.showContextMenu(30, 40);
        settle();
        assertFalse(menu.getComponent().isVisible());

        // Making the item visible is enough for the same request to show the menu.
        onEdt(() -> copy.setVisible(true));
        menu.showContextMenu(30, 40);
        settle();
        Component canvas = figure.getAxisCanvas();
        onEdt(() -> {
            assertTrue(menu.getComponent().isVisible());
            Point at = menu.getComponent().getLocationOnScreen();
            Point canvasAt = canvas.getLocationOnScreen();
            // The popup's screen position is the canvas's screen position offset by (30, 40), so
            // the coordinates are relative to the axis canvas.
            assertEquals(new Point(canvasAt.x + 30, canvasAt.y + 40), at);
            copy.doClick();
        });
        // The action command defaults to the item's text, "Copy".
        assertEquals(Collections.singletonList("Copy"), chosen);
    }
}
