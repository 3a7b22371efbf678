// Stand-in for the maker's project framework, which is not here: what the framework tells a project plug-in
// (the state instance of a state class the project keeps, null where it keeps none).
package com.mathworks.mlwidgets.projects;

public interface ProjectPluginContext {
    Object getStateInstance(Class stateClass);
}
