// Stand-in for the maker's docking desktop framework: DTToolBarContainer, the area above a frame's
// clients that holds its named tool bars, one under the other. A tool bar that contributes to its context
// menu (DTMenuContributor) gets that menu over itself and its buttons.
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class DTToolBarContainer extends JPanel {
    private final Map<String, JToolBar> fToolBars = new LinkedHashMap<String, JToolBar>();

    public DTToolBarContainer() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void addToolBar(JToolBar toolBar, String name) {
        toolBar.setAlignmentX(LEFT_ALIGNMENT);
        toolBar.setName(name);
        fToolBars.put(name, toolBar);
        if (toolBar instanceof DTMenuContributor) {
            toolBar.addMouseListener(CONTEXT_MENU);
            for (Component c : toolBar.getComponents()) {
                c.addMouseListener(CONTEXT_MENU);
            }
            toolBar.addContainerListener(new ContainerAdapter() {
                public void componentAdded(ContainerEvent e) {
                    e.getChild().addMouseListener(CONTEXT_MENU);
                }
            });
        }
        add(toolBar);
        revalidate();
    }

    private static final MouseAdapter CONTEXT_MENU = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            showMenu(e);
        }

        public void mouseReleased(MouseEvent e) {
            showMenu(e);
        }

        private void showMenu(MouseEvent e) {
            Component c = e.getComponent();
            if (e.isPopupTrigger()) {
                JPopupMenu menu = new JPopupMenu();
                ((DTMenuContributor) (c instanceof DTMenuContributor ? c : c.getParent())).contributeToMenu(menu, e);
                menu.show(c, e.getX(), e.getY());
            }
        }
    };

    public JToolBar getToolBar(String name) {
        return fToolBars.get(name);
    }
}
