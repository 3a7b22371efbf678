/*
 * Child-process entry point: takes a build file path and a target name as its two arguments,
 * initializes an Ant project, configures it from that file and executes the named target; any
 * exception leaves main.
 */
package com.mathworks.mde.deploytool.engine;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the given target of the given Ant build file.
 */
public final class AntEntryPoint {
    private AntEntryPoint() {
    }

    public static void main(String[] asArgs) throws Exception {
        final Project oProject = new Project();

        final File oFile = new File(asArgs[0]);
        final String sTarget = asArgs[1];

        oProject.init();
        ProjectHelper.configureProject(oProject, oFile);
        oProject.executeTarget(sTarget);
    }
}
