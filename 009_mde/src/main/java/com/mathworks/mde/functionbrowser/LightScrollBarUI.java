/*
 * Draws a flat scroll bar for the tooltip's HTML pane: a white track, white arrow buttons and a
 * gray-outlined thumb filled with the tooltip background color. createUI returns a new instance
 * per call. BasicScrollBarUI invokes the color and button hooks while installing it and the paint
 * hooks when painting.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Light scroll bar UI using the tooltip background color.
 */
class LightScrollBarUI extends BasicScrollBarUI {

    /**
     * Read once when the class loads, so later look-and-feel changes don't reach it.
     */
    private static Color TOOLTIPCOLOR = UIManager.getColor("ToolTip.background"); //NON-NLS

    public static ComponentUI createUI(JComponent c) {
	return new LightScrollBarUI();
    }


    protected @Override void configureScrollBarColors() {
	LookAndFeel.installColors(
            scrollbar, "ScrollBar.background", "ScrollBar.foreground"); //NON-NLS

        thumbHighlightColor = TOOLTIPCOLOR;
        thumbLightShadowColor = TOOLTIPCOLOR;
        thumbDarkShadowColor = TOOLTIPCOLOR;
        thumbColor = TOOLTIPCOLOR;
        trackColor = Color.white;
	trackHighlightColor = TOOLTIPCOLOR;
    }


    protected @Override JButton createIncreaseButton(int orientation) {

        // Both arrow buttons are flat white icon buttons with no border; the increase button shows
        // the down arrow, the decrease button the up arrow.
        ImageIcon largerArrow = new ImageIcon(getClass().getResource("/com/mathworks/mde/functionbrowser/resources/downarrow.png"));  //NON-NLS
        JButton button = new MJButton(largerArrow);
        button.setOpaque(true);
        button.setBackground(Color.white);
        MJToolBar.configureButton((MJButton)button);
        button.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        return button;
    }


    protected @Override JButton createDecreaseButton(int orientation) {
        
        ImageIcon largerArrow = new ImageIcon(getClass().getResource("/com/mathworks/mde/functionbrowser/resources/uparrow.png")); //NON-NLS
        JButton button = new MJButton(largerArrow);
        button.setOpaque(true);
        button.setBackground(Color.white);
        MJToolBar.configureButton((MJButton)button);
        button.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        return button;
    }


    protected @Override void paintTrack(Graphics g, JComponent c, Rectangle r) {

        g.setColor(Color.white);
        g.fillRect(r.x, r.y, r.width, r.height);
    }


    protected @Override void paintThumb(Graphics g, JComponent c, Rectangle r) {

        // An empty thumb or a disabled bar draws nothing, leaving just the white track.
        if (r.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }


        int w = r.width;
        int h = r.height;
        Color color = Color.gray;

        // The gray outline sits inside the thumb rectangle and the fill inside the outline, e.g. a
        // 15 by 40 thumb gets a 13 by 38 fill; translating back restores the caller's origin.
        g.translate(r.x, r.y );
        g.setColor(color);
        g.drawRect(0,0,w-1,h-1);
        g.setColor(TOOLTIPCOLOR);
        g.fillRect(1,1, w-2, h-2);
        g.translate(-r.x, -r.y );
    }
}
