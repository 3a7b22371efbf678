// Stand-in for the maker's deployment-tool API: the project functions that the engine's scripts
// reach, served by the implementation that the deployment tool installs.
package com.mathworks.matlab.api.deploytool;

import com.mathworks.mde.deploytool.engine.DeploymentProcess;
import com.mathworks.mde.deploytool.model.InvalidProjectException;
import com.mathworks.mde.deploytool.model.UnavailableTargetException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class ProjectApi {
    private static volatile ProjectApi sInstance;

    public static void setInstance(ProjectApi instance) {
        sInstance = instance;
    }

    public static ProjectApi getInstance() {
        return sInstance;
    }

    public abstract boolean isNonStandardProjectFormat(File projectFile) throws IOException, InvalidFormatException;

    public abstract WritableConfiguration openProject(File projectFile)
        throws IOException, InvalidFormatException, UnavailableTargetException;

    public abstract void saveProject(ReadableConfiguration configuration, File projectFile) throws IOException;

    public abstract List<ValidationMessage> validate(ReadableConfiguration configuration, File projectFile, boolean recursive);

    public abstract DeploymentProcess createBuildProcess(ReadableConfiguration configuration, File projectFile)
        throws InvalidProjectException;

    public abstract DeploymentProcess createPackageProcess(ReadableConfiguration configuration, File projectFile,
        String packageTypeKey, File outputFolder, Callable<Boolean> buildIfOutdated) throws InvalidProjectException;
}
