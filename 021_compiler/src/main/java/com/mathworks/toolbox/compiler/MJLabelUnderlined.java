package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/** 
 *@classdesc Label component with an underline
 * Another easy way to underline a label would be through use of the <b>&lt;u></b> html tag.
 */
public class MJLabelUnderlined extends MJLabel
{
    /**
     * On by default, so a new label is underlined until setUnderline(false) is called.
     */
    boolean drawUnderline = true;

    /** sets whether or not to draw underline
     *@param toDraw true means draw underlining, 
     *  false doesn't
     */
    public void setUnderline(boolean toDraw) 
    {
        drawUnderline = toDraw;
    }

    /**
     * gets the drawUnderline flag
     */
    public boolean getUnderline()
    {
        return (drawUnderline);
    }
    
    
    /**
     * paints the Label and by default draws a horizontal line just below the text by calling the <b>paint</b> method of the JLabel and then drawing a line on top if the <b>drawUnderline</b> property is <b>true</b>
     */
    public void paint(Graphics graphics)
    {
        // Drawn after super.paint so the line sits on top of the label rather than being painted
        // over.
        super.paint(graphics);

        if (drawUnderline == true)
        {
            Color textColor = this.getForeground();
            FontMetrics fm = this.getFontMetrics(this.getFont());
            Rectangle2D fontRect = fm.getStringBounds(this.getText(), graphics);

            // Assumes the text is vertically centred. For example, a height of 20 and a text
            // height of 14 put the line at y = 10 + 7 = 17.
            int fontBase = (this.getHeight() / 2) + (int)(fontRect.getHeight() / 2);
            int fontWidth = (int)fontRect.getWidth();
            // The line also spans the icon and the gap after it. For example, a 16 px icon, a 4 px
            // gap and 50 px of text give a line from 0 to 70.
            int iconWidth = this.getIcon() == null ? 0 : this.getIcon().getIconWidth() + this.getIconTextGap();
            graphics.setColor(textColor);
            graphics.drawLine(0, fontBase, fontWidth + iconWidth, fontBase);
        }
    }
}
