// Stand-in for the maker's docking desktop framework: DTFrame, a desktop window. It has a tool bar area
// at the top, a status line at the bottom (fSouthPanel), and the Desktop and Window menus of its desktop.
package com.mathworks.mwswing.desk;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class DTFrame extends com.mathworks.mwswing.MJFrame {
    protected final Desktop fDesktop;
    protected final JPanel fSouthPanel = new JPanel(new BorderLayout());
    private final JLabel fStatusLabel = new JLabel(" ");
    private final DTToolBarContainer fToolBarContainer = new DTToolBarContainer();

    public DTFrame(Desktop desktop, String title, Icon icon) {
        super(title);
        fDesktop = desktop;
        if (icon instanceof ImageIcon) {
            setIconImage(((ImageIcon) icon).getImage());
        }
        fStatusLabel.setName("StatusText");
        fSouthPanel.add(fStatusLabel, BorderLayout.CENTER);
        getContentPane().add(fToolBarContainer, BorderLayout.NORTH);
        getContentPane().add(fSouthPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeRequested();
            }
        });
    }

    /** The close box: the main frame asks the desktop to close, other frames just go. */
    protected void closeRequested() {
        if (isMainFrame()) {
            fDesktop.attemptClose();
        } else {
            dispose();
        }
    }

    /** The small icon of the title bar; this frame shows its icon image there. */
    public void setSmallIconImage(java.awt.Image image) {
        if (image != null) {
            setIconImage(image);
        }
    }

    public boolean isMinimized() {
        return (getExtendedState() & java.awt.Frame.ICONIFIED) != 0;
    }

    public Desktop getDesktop() {
        return fDesktop;
    }

    public boolean isMainFrame() {
        return fDesktop.getMainFrame() == this;
    }

    public DTToolBarContainer getToolBarContainer() {
        return fToolBarContainer;
    }

    public void setStatusText(String text) {
        fStatusLabel.setText(text == null || text.isEmpty() ? " " : text);
    }

    public String getStatusText() {
        return fStatusLabel.getText();
    }

    public DTDesktopMenu getDesktopMenu() {
        return fDesktop.createDesktopMenu();
    }

    public DTMenu getWindowMenu() {
        return fDesktop.createWindowMenu();
    }
}
