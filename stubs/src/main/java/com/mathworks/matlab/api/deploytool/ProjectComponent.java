// Stand-in for the maker's deployment-tool API: a component that shows part of a project.
package com.mathworks.matlab.api.deploytool;

import java.awt.Component;

public interface ProjectComponent {
    Component getComponent();

    void dispose();
}
