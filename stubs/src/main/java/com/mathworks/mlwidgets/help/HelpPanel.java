// Stand-in for the maker's embedded help browser panel (an HTML engine, not rebuilt): a panel
// that shows which help topic it was asked to display.
package com.mathworks.mlwidgets.help;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpPanel extends JPanel {
    private final JLabel topicLabel = new JLabel();
    private String mapFile;
    private String topic;

    public HelpPanel() {
        super(new BorderLayout());
        topicLabel.setName("HelpTopic");
        add(topicLabel, BorderLayout.NORTH);
    }

    public void displayTopic(String mapFile, String topic) {
        this.mapFile = mapFile;
        this.topic = topic;
        topicLabel.setText("Help: " + topic);
    }

    public String getMapFile() {
        return mapFile;
    }

    public String getTopic() {
        return topic;
    }
}
