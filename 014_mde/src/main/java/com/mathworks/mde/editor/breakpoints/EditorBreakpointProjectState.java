/*
 * Saves and restores editor breakpoints as part of a project's state, using a breakpoints.mat file
 * under the project's save path. Both directions call a MATLAB function through
 * ProjectUtils.fevalAndWait, projsavebp or projloadbp, with the file's absolute path. Importing
 * the current state does nothing.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.projects.ProjectWriter;

import java.io.File;
import java.io.IOException;

/**
 * <B>Bundled editor breakpoint state support for projects.</B>
 */
public class EditorBreakpointProjectState implements ProjectStateInterface {

    /**
     * The actual breakpoints current state
     */
    private EditorBreakpoints fBreakpoints;

    public void initialize(ProjectStateContext context) {
        fBreakpoints = EditorBreakpoints.getInstance();
    }

    public void importCurrentState(ProjectStateContext context) throws IOException {
        // Current breakpoints are not imported
    }

    /**
     * When no breakpoints.mat exists, the load silently does nothing, so projects without saved
     * breakpoints load normally.
     */
    public void load(ProjectStateContext context, ProjectReader reader) throws IOException {

        File base = reader.getSavePath();
        File bp = new File(base, "breakpoints.mat");
        if (bp.exists()) {
            ProjectUtils.fevalAndWait("projloadbp", 0, new Object[] {bp.getAbsolutePath()});
        }
    }

    public void save(ProjectStateContext context, ProjectWriter writer) throws IOException {

        File base = writer.getSavePath().getAbsoluteFile();
        File bpFile = new File(base, "breakpoints.mat");
        // The file is registered as an external link before projsavebp writes it.
        writer.saveLinkToExternalFile(bpFile);
        ProjectUtils.fevalAndWait("projsavebp", 0, new Object[] {bpFile.getAbsolutePath()});
    }
}
