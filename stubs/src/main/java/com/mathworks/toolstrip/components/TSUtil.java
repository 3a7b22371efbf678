// Stand-in for the maker's tool strip framework (not rebuilt): whether a component lies in a tool strip's panel.
package com.mathworks.toolstrip.components;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class TSUtil {
    public static boolean isPartOfToolstrip(Component component) {
        return component instanceof TSPanel || SwingUtilities.getAncestorOfClass(TSPanel.class, component) != null;
    }
}
