// Stand-in for the maker's project framework, which is not here: what a project state reads its saved state
// from (the folder the project keeps it in, and the texts it saved under its tags).
package com.mathworks.mlwidgets.projects;

import java.io.File;

public interface ProjectReader {
    File getSavePath();

    /** The text saved under the tag; null for none. */
    String getSavedString(String tag);
}
