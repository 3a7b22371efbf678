package com.mathworks.hg.peer;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLayeredPane;

class FigurePeer$14 extends JLayeredPane
{
    private final FigurePeer.FigurePanel figurePanel;

    FigurePeer$14(FigurePeer.FigurePanel panel)
    {
        this.figurePanel = panel;
    }

    /**
     * Reports the size last requested through the peer, not one computed from the children.
     */
    public Dimension getPreferredSize()
    {
        this.figurePanel.this$0.logMessage(160, "FigurePanel.getPreferredSize");
        return this.figurePanel.this$0.fLastRequestedSize;
    }

    public void doLayout()
    {
        super.doLayout();

        // Each child gets the pane's full size, so all layers overlap exactly.
        int componentCount = getComponentCount();
        for (int i = 0; i < componentCount; i++)
            getComponent(i).setSize(getSize());
    }

    public void update(Graphics g) {
        this.figurePanel.this$0.logMessage(32, "FigurePanel.update");
        paint(g);
    }
}
