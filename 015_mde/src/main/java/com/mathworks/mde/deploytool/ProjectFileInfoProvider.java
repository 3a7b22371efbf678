/*
 * Plugs project files into the file browser. It applies to any non-directory whose name ends in
 * ".prj", matched case-sensitively, and takes the file's info from ProjectManager. It declines
 * opening, running and help by returning false, and their action methods have empty bodies.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.mde.deploytool.model.ProjectManager;

public class ProjectFileInfoProvider implements FileInfoProvider
{
    public boolean isApplicable(FileWithAttributes file)
    {
        return !file.isDirectory() && file.getName().endsWith(".prj");
    }

    public FileInfo getFileInfo(FileWithAttributes file)
    {
        return ProjectManager.getProjectFileInfo(file.getFile());
    }

    public boolean canOpen(FileWithAttributes file)
    {
        return false;
    }

    public void open(FileWithAttributes file, Runnable onCompletion)
    {
    }

    public boolean canRun(FileWithAttributes file)
    {
        return false;
    }

    public void run(FileWithAttributes file)
    {
    }

    public boolean canOpenHelp(FileWithAttributes file)
    {
        return false;
    }

    public void openHelp(FileWithAttributes file)
    {
    }
}
