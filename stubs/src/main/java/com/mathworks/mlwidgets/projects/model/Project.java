// Stand-in for the maker's project framework (the project model), which is not here: a project that the
// framework opens and hands to the project's plug-ins and states.
package com.mathworks.mlwidgets.projects.model;

public interface Project {
}
