package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutGrid;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutRuler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The area of the layout editor where the layout is drawn: a canvas with its grid, in a scroller
 * with a ruler along its top and its left edge.
 */
public class LayoutArea extends MJPanel {
    private final LayoutEditor fEditor;
    private final LayoutGrid fGrid = new LayoutGrid();
    private final LayoutRuler fHRuler = new LayoutRuler(true);
    private final LayoutRuler fVRuler = new LayoutRuler(false);
    private final MJScrollPane fScroller;

    LayoutArea(LayoutEditor editor) {
        super(new BorderLayout());
        fEditor = editor;
        MJPanel canvas = new MJPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (fGrid.getShowGrid()) {
                    g.setColor(Color.GRAY);
                    int step = fGrid.getGridWidth();
                    for (int x = 0; x < getWidth(); x += step) {
                        for (int y = 0; y < getHeight(); y += step) {
                            g.fillRect(x, y, 1, 1);
                        }
                    }
                }
            }
        };
        canvas.setPreferredSize(new Dimension(600, 400));
        fScroller = new MJScrollPane(canvas);
        fScroller.setColumnHeaderView(fHRuler);
        fScroller.setRowHeaderView(fVRuler);
        add(fScroller, BorderLayout.CENTER);
    }

    public LayoutGrid getGrid() {
        return fGrid;
    }

    public LayoutRuler getHRuler() {
        return fHRuler;
    }

    public LayoutRuler getVRuler() {
        return fVRuler;
    }

    /** Lays the scroller out again after the rulers were shown or hidden. */
    public void resizeScroller() {
        fScroller.revalidate();
        fScroller.repaint();
    }

    /** Opens the named callback of the selected objects (or of the figure) in the program file editor. */
    public void editCallback(String callbackName) {
        Object[] selected = ObjectRegistry.getLayoutRegistry().getSelectedObjects();
        fEditor.send("editcallback", selected != null ? selected : new Object[0], callbackName);
    }
}
