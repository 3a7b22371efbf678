// Stand-in for the maker's widgets library: a link-styled label, with an optional icon, that runs
// its task when clicked.
package com.mathworks.widgets;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class IconLink {
    private final JLabel fLabel;

    public IconLink(String name, String text, Icon icon, final Runnable action) {
        fLabel = new JLabel("<html><u>" + text + "</u></html>", icon, JLabel.LEADING);
        fLabel.setName(name);
        fLabel.setForeground(java.awt.Color.BLUE);
        fLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        fLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                action.run();
            }
        });
    }

    public JComponent getComponent() {
        return fLabel;
    }
}
