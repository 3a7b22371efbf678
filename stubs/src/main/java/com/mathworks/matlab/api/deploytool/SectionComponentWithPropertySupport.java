// Stand-in for the maker's deployment-tool API: a component of a section whose header text and
// tooltip follow its property changes ("header-text", "header-tooltip").
package com.mathworks.matlab.api.deploytool;

import java.beans.PropertyChangeListener;

public interface SectionComponentWithPropertySupport extends ProjectComponent {
    String getHeaderToolTipText();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
