// Stand-in for the maker's project framework, which is not here: a part of the desktop's state that a project
// keeps (set up when a project opens, saved with it, loaded from it, and the desktop's own state taken back
// when it closes).
package com.mathworks.mlwidgets.projects;

import java.io.IOException;

public interface ProjectStateInterface {
    void initialize(ProjectStateContext context);

    void importCurrentState(ProjectStateContext context) throws IOException;

    void load(ProjectStateContext context, ProjectReader reader) throws IOException;

    void save(ProjectStateContext context, ProjectWriter writer) throws IOException;
}
