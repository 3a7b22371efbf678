/*
 * Draws a network input as a solid black bar one grid cell wide and six cells tall, with its size
 * printed centered beneath it.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class NNInput extends NNBlock
{

    int size;

    public NNInput(NNNetworkCanvas owner, int x, int y, int size)
    {
        super(owner, x, y, 1, 6);
        this.size = size;
    }

    void paint(Graphics g, int gridSize)
    {
        int rx = x * gridSize;
        int ry = y * gridSize;
        int rw = w * gridSize;
        int rh = h * gridSize;
        int by = ry + rh;
        int cx = rx + rw / 2;

        g.setColor(Color.black);
        g.fillRect(rx, ry, rw, rh);
        g.setColor(Color.black);
        g.drawRect(rx, ry, rw, rh);

        g.setFont(new Font("monoco", Font.PLAIN, 10));
        String str = String.valueOf(size);
        int strWidth = g.getFontMetrics().stringWidth(str);
        int strHeight = g.getFontMetrics().getHeight();

        // The baseline sits one font height below the bar's bottom edge. With gridSize 10 and y 5,
        // the bar runs from pixel 50 to pixel 110.
        g.drawString(str, cx - strWidth / 2, by + strHeight);

    }

}
