// Stand-in for the maker's embedded help browser panel (an HTML engine, not rebuilt): a panel
// that shows which help topic (of which map file) it was asked to display.
package com.mathworks.mlwidgets.help;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpPanel extends JPanel {
    private final JLabel topicLabel = new JLabel();

    public HelpPanel() {
        super(new BorderLayout());
        topicLabel.setName("HelpTopic");
        add(topicLabel, BorderLayout.NORTH);
    }

    public void displayTopic(String mapFile, String topic) {
        topicLabel.setText("Help: " + topic);
        topicLabel.setToolTipText(mapFile);
    }
}
