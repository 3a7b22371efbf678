/*
 * Declares a callback that writes deployment script content for a project through a
 * DeploymentScriptWriter, given generated references, a package type and a temporary directory.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.mde.deploytool.engine.DeploymentScriptWriter;

import java.io.File;

public interface DynamicTargetScript {
    void evaluate(final Project project,
                  final GeneratedReferenceSet generatedReferences,
                  final DeploymentScriptWriter writer,
                  final PackageType packageType,
                  final File tempDir);
}
