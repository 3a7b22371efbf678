// Stand-in for the maker's project framework, which is not here: what the framework tells a project state (the
// project it belongs to, null while none is open).
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;

public interface ProjectStateContext {
    Project getProject();
}
