// Stand-in for the maker's docking desktop framework: DTToolBarContainer, the area above a frame's
// clients that holds its named tool bars, one under the other.
package com.mathworks.mwswing.desk;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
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
        add(toolBar);
        revalidate();
    }

    public JToolBar getToolBar(String name) {
        return fToolBars.get(name);
    }
}
