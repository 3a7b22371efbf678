/*
 * Project tab with one section for each file set of the configuration, leaving out
 * "fileset.package", which PackageTab shows instead.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.matlab.api.deploytool.WritableConfiguration;
import com.mathworks.mde.deploytool.model.ProjectSectionDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BuildTab extends SectionedProjectTab {

    public BuildTab(final WritableConfiguration configuration) {
        super(DeployTool.getInstance().getProject(), getBuildFileSetSections(configuration));
    }

    private static List<ProjectSectionDefinition> getBuildFileSetSections(final WritableConfiguration configuration) {
        List<ProjectSectionDefinition> list = new ArrayList<ProjectSectionDefinition>();
        final Set<String> fileSetIds = configuration.getFileSetKeys();
        for (final String id : fileSetIds) {
            // The id is passed as both the first and the fourth constructor argument, and the
            // other arguments are null; sections follow the set's iteration order.
            if (!id.equals("fileset.package")) {
                list.add(new ProjectSectionDefinition(id, null, null, id, null, null, null));
            }
        }
        return list;
    }
}
