// Stand-in for the maker's widgets library: something that builds a Swing component.
package com.mathworks.widgets;

import javax.swing.JComponent;

public interface ComponentBuilder {
    JComponent getComponent();
}
