// Stand-in for the maker's project framework, which is not here: a plug-in that the framework sets up when a
// project opens and tears down when it closes.
package com.mathworks.mlwidgets.projects;

public interface ProjectPluginInterface {
    void initialize(ProjectPluginContext context);

    void destroy(ProjectPluginContext context);
}
