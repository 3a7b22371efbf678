// Stand-in for the maker's widgets library: an information bar: an icon, the message component and a
// close button that tells the listener.
package com.mathworks.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CloseableMessageBar implements ComponentBuilder {
    private final JPanel fPanel = new JPanel(new BorderLayout(4, 0));

    public CloseableMessageBar(Component message, Icon icon, ActionListener closeListener) {
        JButton close = new JButton("x");
        close.setName("CloseMessageBarButton");
        close.addActionListener(closeListener);
        fPanel.add(new JLabel(icon), BorderLayout.WEST);
        fPanel.add(message, BorderLayout.CENTER);
        fPanel.add(close, BorderLayout.EAST);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }
}
