// Stand-in for the maker's project framework: told when files join or leave a project; does nothing unless
// overridden.
package com.mathworks.mlwidgets.projects;

import java.io.File;

public class ProjectFileAdapter {
    public void fileAdded(File file) {
    }

    public void fileRemoved(File file) {
    }
}
