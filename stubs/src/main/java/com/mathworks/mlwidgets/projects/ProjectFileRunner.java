// Stand-in for the maker's project framework: runs a file of a project in the engine.
package com.mathworks.mlwidgets.projects;

import java.io.File;

public interface ProjectFileRunner {
    void run(File file, DefaultProjectRunContext context);
}
