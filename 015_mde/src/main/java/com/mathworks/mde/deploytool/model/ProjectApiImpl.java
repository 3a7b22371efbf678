/*
 * Implements the public project API by delegating to ProjectManager and DeploymentEngine. Apart
 * from openProject, which loads a project from disk, each operation wraps the caller's
 * configuration and file in a new Project through assembleProject. The passed configuration must
 * therefore be a Configuration, and its file is set to the given project file.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.mde.deploytool.engine.DeploymentProcess;
import com.mathworks.matlab.api.deploytool.InvalidFormatException;
import com.mathworks.matlab.api.deploytool.ProjectApi;
import com.mathworks.matlab.api.deploytool.ReadableConfiguration;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.matlab.api.deploytool.WritableConfiguration;
import com.mathworks.mde.deploytool.engine.DeploymentEngine;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

final class ProjectApiImpl extends ProjectApi {

    public boolean isNonStandardProjectFormat(File projectFile) throws IOException, InvalidFormatException {
        return ProjectManager.isNonStandardProjectFormat(projectFile);
    }

    public WritableConfiguration openProject(File projectFile) throws IOException, InvalidFormatException, UnavailableTargetException {
        // Called before loading; the loaded project's configuration is returned to the caller, not
        // the Project itself.
        PluginManager.allowMatlabThreadUse();
        return ProjectManager.load(projectFile, false).getConfiguration();
    }

    public void saveProject(ReadableConfiguration configuration, File projectFile) throws IOException {
        ProjectManager.save(assembleProject(configuration, projectFile));
    }

    public List<ValidationMessage> validate(ReadableConfiguration configuration, File projectFile, boolean recursive) {
        return ProjectManager.validate(assembleProject(configuration, projectFile), recursive);
    }

    public DeploymentProcess createBuildProcess(ReadableConfiguration configuration, File projectFile) throws InvalidProjectException {
        return DeploymentEngine.createBuildProcess(assembleProject(configuration, projectFile));
    }

    public DeploymentProcess createPackageProcess(ReadableConfiguration configuration,
                                                  File projectFile,
                                                  final String packageTypeKey,
                                                  File outputFolder,
                                                  final Callable<Boolean> buildIfOutdated) throws InvalidProjectException {
        Project project = assembleProject(configuration, projectFile);
        // The key is looked up only among package types enabled for this project, so a disabled
        // type is reported as unrecognized just like an unknown key.
        PackageType packageType = project.getConfiguration().getTarget().getPackageTypeByKey(project, packageTypeKey);
        if (packageType == null) {
            throw new IllegalArgumentException("Unrecognized package type key: '" + packageTypeKey + "'");
        }
        // Adapts the caller's Callable to the engine's Predicate. The project passed to accept is
        // ignored, and any exception from call, checked or not, is rethrown wrapped in an
        // IllegalStateException.
        return DeploymentEngine.createPackageProcess(project, packageType, outputFolder, new Predicate<Project>() {
            public boolean accept(Project input) {
                try {
                    return buildIfOutdated.call();
                } catch(Exception exception) {
                    throw new IllegalStateException(exception);
                }
            }
        });
    }

    /**
     * A fresh Project has no configuration yet, so the single-assignment assertion in
     * setConfiguration holds; the cast throws ClassCastException for a ReadableConfiguration of
     * another class.
     */
    private static Project assembleProject(ReadableConfiguration configuration, File projectFile) {
        Project project = new Project(projectFile);
        project.setConfiguration((Configuration)configuration);
        return project;
    }

}
