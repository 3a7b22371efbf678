/*
 * Draws a bias block as a light gray rectangle with a black outline, four by two grid cells in
 * size, labelled b{index} at its center. Grid coordinates are multiplied by gridSize on each paint
 * to get pixels.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class NNBias extends NNBlock
{

    int index;

    public NNBias(NNNetworkCanvas owner, int x, int y, int index)
    {
        super(owner, x, y, 4, 2);
        this.index = index;
    }

    void paint(Graphics g, int gridSize)
    {
        int rx = x * gridSize;
        int ry = y * gridSize;
        int rw = w * gridSize;
        int rh = h * gridSize;
        int cx = rx + rw / 2;
        int cy = ry + rh / 2;

        g.setColor(Color.lightGray);
        g.fillRect(rx, ry, rw, rh);
        g.setColor(Color.black);
        g.drawRect(rx, ry, rw, rh);

        g.setFont(new Font("monoco", Font.PLAIN, 9));
        String str = "b{" + index + "}";
        int strWidth = g.getFontMetrics().stringWidth(str);
        int strHeight = g.getFontMetrics().getHeight();

        // Adding a third of the font height to the center drops the baseline enough for the text
        // to look vertically centered.
        g.drawString(str, cx - strWidth / 2, cy + strHeight / 3);
    }

}
