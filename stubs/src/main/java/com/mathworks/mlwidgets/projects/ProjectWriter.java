// Stand-in for the maker's project framework, which is not here: where a project state saves its state (the
// folder the project keeps it in, texts under tags, and the files it writes itself, listed with the project).
package com.mathworks.mlwidgets.projects;

import java.io.File;

public interface ProjectWriter {
    File getSavePath();

    void saveString(String tag, String value);

    void saveLinkToExternalFile(File file);
}
