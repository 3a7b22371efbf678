// Stand-in for the maker's widget factory: the button at the end of a search field that clears it.
package com.mathworks.widgets;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class WindowsWidgetFactory {
    public static JComponent createSearchAndClearButton(JTextField field, ActionListener clearListener) {
        JButton clear = new JButton("\u00d7");
        clear.setName("ClearSearchButton");
        clear.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
        clear.setFocusable(false);
        clear.addActionListener(clearListener);
        return clear;
    }
}
