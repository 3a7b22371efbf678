// Stand-in for the maker's deployment-tool API: a project component whose selection gives way to
// the selection in the file set editors beside it.
package com.mathworks.matlab.api.deploytool;

public interface ProjectComponentWithSelection extends ProjectComponent {
    void clearSelection();
}
