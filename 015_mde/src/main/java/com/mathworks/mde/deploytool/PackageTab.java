/*
 * Project tab whose single section shows the "fileset.package" file set of the configuration;
 * BuildTab shows all the other file sets.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.matlab.api.deploytool.WritableConfiguration;
import com.mathworks.mde.deploytool.model.ProjectSectionDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PackageTab extends SectionedProjectTab {
    public PackageTab(final WritableConfiguration configuration) {
        super(DeployTool.getInstance().getProject(), getPackageSection(configuration));
    }

    /**
     * Returns a one-element list for the id equal to "fileset.package", or an empty list, giving a
     * tab with no sections, when the configuration has no such file set.
     */
    private static List<ProjectSectionDefinition> getPackageSection(final WritableConfiguration configuration) {
        final Set<String> fileSetIds = configuration.getFileSetKeys();
        for (final String id : fileSetIds) {
            if (id.equals("fileset.package")) {
                return Arrays.asList(new ProjectSectionDefinition(id, null, null,  id, null, null, null));
            }
        }
        return Collections.emptyList();
    }
}
