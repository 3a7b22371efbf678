// Stand-in for the maker's widgets: a tooltip window beside an area of the screen, holding a
// component.
package com.mathworks.widgets.tooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class BalloonToolTip {
    /** The balloon stands to the east of the area it points at. */
    public static final int WEST_EAST = 0;

    private final JDialog fDialog;

    public BalloonToolTip(Frame owner, Component content, int orientation, Dimension size, Rectangle area) {
        fDialog = new JDialog(owner);
        fDialog.setUndecorated(true);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(new Color(255, 255, 225));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                          BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        panel.add(content);
        fDialog.setContentPane(panel);
        fDialog.pack();
        fDialog.setLocation(area.x + area.width, area.y + (area.height - fDialog.getHeight()) / 2);
    }

    public void setFocusableWindowState(boolean focusable) {
        fDialog.setFocusableWindowState(focusable);
    }

    public void show() {
        fDialog.setVisible(true);
    }

    public JDialog getDialog() {
        return fDialog;
    }

    public void cleanup() {
        fDialog.setVisible(false);
        fDialog.dispose();
    }
}
