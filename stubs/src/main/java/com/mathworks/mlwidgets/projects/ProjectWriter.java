// Stand-in for the maker's project framework, which is not here: where a project state saves its state (the
// folder the project keeps it in).
package com.mathworks.mlwidgets.projects;

import java.io.File;

public interface ProjectWriter {
    File getSavePath();
}
