/*
 * Base class for the weight boxes of the network diagram. Subclasses only supply the label text
 * through getName. Paint scales the block by the zoom factor z, fills it light gray with a black
 * frame, and centres that label in 9-point type.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public abstract class NNWeight extends NNBlock {
    
    /**
     * Stores the index and sub arguments passed to the constructor; painting here does not read
     * them.
     */
    int i,j;
    
    public NNWeight(NNNetworkCanvas canvas, int x, int y, int w, int h, int index, int sub) {
        super(canvas,x,y,w,h);
        this.i = index;
        this.j = sub;
    }
    
    abstract String getName();
    
    void paint(Graphics g, int z) {
        int baseX = x*z;
        int baseY = y*z;
        int baseW = w*z;
        int baseH = h*z;
        int centerX = baseX+baseW/2;
        int centerY = baseY+baseH/2;
        g.setColor(Color.lightGray);
        g.fillRect(baseX,baseY,baseW,baseH);
        g.setColor(Color.black);
        g.drawRect(baseX,baseY,baseW,baseH);
        g.setFont(new Font("monoco",Font.PLAIN,9));
        String name = getName();
        int nameW = g.getFontMetrics().stringWidth(name);
        int nameH = g.getFontMetrics().getHeight();
        // Baseline at centre plus a third of the font height roughly centres the label vertically.
        g.drawString(name,centerX-nameW/2,centerY+nameH/3);
    }  
    
}
