/*
 * Switches the environment from one project to another. It saves the outgoing project with a
 * snapshot of its editors and runs its close code, then runs the incoming project's open code. It
 * optionally changes the working directory, swaps the path entries added for the previous project,
 * and restores the incoming editor session. Static fields carry state between transitions: the
 * current project, the path entries last added, and a flag raised while a path addition is
 * pending.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.Project;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.util.MatlabUtils;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ProjectTransitionManager
{
    /**
     * Path entries added for the current project, kept so the next transition removes exactly
     * those.
     */
    private static List<DocumentList> sAddedToPathLastTransition;
    private static Project sCurrentProject;
    private static boolean sAddingToPath;
    
    private ProjectTransitionManager() {
    }
    
    /**
     * project is the outgoing project and sCurrentProject the incoming one; either may be null.
     * The outgoing project counts as absent when DocumentManager no longer lists it, so it is
     * neither saved nor has its close code run.
     */
    public static void handleTransition(final Project project, final Project sCurrentProject) {
        Project project2;
        if (DocumentManager.getProjects().contains(project)) {
            project2 = project;
        }
        else {
            project2 = null;
        }
        if (sCurrentProject != null) {
            ProjectTransitionManager.sAddingToPath = true;
        }
        if (project2 != null) {
            ((ProjectImpl)project2).setEditorSnapshot(ProjectEditorSnapshot.capture());
            try {
                ProjectSerializer.saveIfNotTentative(project2);
            }
            catch (IOException ex) {
                Log.logException(ex);
            }
        }
        if (ExplorerPrefs.PROJECT_AUTO_RESTORE_EDITOR.getBoolean()) {
            MLEditorServices.closeAll();
            // Breakpoints are cleared along with the editors so the incoming snapshot's
            // breakpoints do not mix with the outgoing ones.
            MatlabUtils.evalAndWait("dbclear all", 0);
        }
        // Set before any code runs and before the path callback, which compares its project
        // against this field.
        com.mathworks.mde.explorer.control.ProjectTransitionManager.sCurrentProject = sCurrentProject;
        if (project2 != null && project2.getCloseMCode() != null && project2.getCloseMCode().length() > 0 && project2.isCloseMCodeEnabled()) {
            runMCodeAndWait(project2.getCloseMCode());
        }
        if (sCurrentProject != null && sCurrentProject.getOpenMCode() != null && sCurrentProject.getOpenMCode().length() > 0 && sCurrentProject.isOpenMCodeEnabled()) {
            runMCodeAndWait(sCurrentProject.getOpenMCode());
        }
        if (sCurrentProject != null && ExplorerPrefs.PROJECT_AUTO_CD.getBoolean()) {
            // Prefers the main file's directory when it exists and falls back to the project
            // file's directory.
            MatlabPath.setCWD((sCurrentProject.getMainFile() != null && sCurrentProject.getMainFile().getParentFile().exists()) ? sCurrentProject.getMainFile().getParentFile().getAbsolutePath() : sCurrentProject.getProjectFile().getParentFile().getAbsolutePath());
        }
        if (project2 != null || sCurrentProject != null) {
            if (ProjectTransitionManager.sAddedToPathLastTransition != null) {
                DocumentActionManager.removeFromPath(ProjectTransitionManager.sAddedToPathLastTransition);
                ProjectTransitionManager.sAddedToPathLastTransition = null;
            }
            if (sCurrentProject != null) {
                DocumentActionManager.addToPath(true, false, new ParameterRunnable<List<DocumentList>>() {
                    public void run(final List<DocumentList> list) {
                        // Another transition may have switched projects before this callback ran.
                        // In that case the entries just added are taken back out instead of being
                        // recorded.
                        if (!sCurrentProject.equals(ProjectTransitionManager.sCurrentProject)) {
                            DocumentActionManager.removeFromPath(list);
                        }
                        else {
                            ProjectTransitionManager.sAddingToPath = false;
                            ProjectTransitionManager.sAddedToPathLastTransition = list;
                        }
                    }
                }, new DocumentList[] { new ProjectDocumentList(sCurrentProject) });
            }
        }
        if (sCurrentProject != null && ExplorerPrefs.PROJECT_AUTO_RESTORE_EDITOR.getBoolean()) {
            final ProjectEditorSnapshot editorSnapshot = ((ProjectImpl)sCurrentProject).getEditorSnapshot();
            if (editorSnapshot != null) {
                editorSnapshot.restore();
            }
            else {
                MLEditorServices.closeAll();
            }
        }
    }
    
    /**
     * Makes project current and swaps the path entries without saving, running code or touching
     * editors. Unlike handleTransition, its callback records the added entries without checking
     * the current project and leaves sAddingToPath as it is.
     */
    public static void adjustTentativeTransition(final Project sCurrentProject) {
        com.mathworks.mde.explorer.control.ProjectTransitionManager.sCurrentProject = sCurrentProject;
        if (ProjectTransitionManager.sAddedToPathLastTransition != null) {
            DocumentActionManager.removeFromPath(ProjectTransitionManager.sAddedToPathLastTransition);
            ProjectTransitionManager.sAddedToPathLastTransition = null;
        }
        DocumentActionManager.addToPath(true, false, new ParameterRunnable<List<DocumentList>>() {
            public void run(final List<DocumentList> sAddedToPathLastTransition) {
                ProjectTransitionManager.sAddedToPathLastTransition = sAddedToPathLastTransition;
            }
        }, new DocumentList[] { new ProjectDocumentList(sCurrentProject) });
    }
    
    /**
     * Blocks the calling thread until MATLAB reports that the code finished. The completion status
     * is ignored, so the wait ends whether or not the code succeeded. An interruption surfaces as
     * IllegalStateException.
     */
    private static void runMCodeAndWait(final String s) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        new Matlab().evalConsoleOutput(s, new CompletionObserver() {
            public void completed(final int n, final Object o) {
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        }
        catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    public static boolean isAddingToPath() {
        return ProjectTransitionManager.sAddingToPath;
    }
}
