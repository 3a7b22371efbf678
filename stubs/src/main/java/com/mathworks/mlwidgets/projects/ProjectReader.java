// Stand-in for the maker's project framework, which is not here: what a project state reads its saved state
// from (the folder the project keeps it in).
package com.mathworks.mlwidgets.projects;

import java.io.File;

public interface ProjectReader {
    File getSavePath();
}
