/*
 * Lets the Explorer run any non-directory file that MLFileUtils reports as runnable by evaluating
 * its name in the Command Window. It gives no file info and no open or help support, and canRun
 * returns true for every file. run builds a package-qualified name from "+" folders. When the
 * file's folder is not the current one, the command changes into that folder and back around the
 * call.
 */
package com.mathworks.mde.explorer.providers;

import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.util.StringUtils;

import java.io.File;

/**
 * Plugin extension that runs the given program in MATLAB.
 *
 */
public final class RunnableFileInfoProvider implements FileInfoProvider
{
    public boolean isApplicable(File aFile)
    {
        return !DocumentUtils.isDirectory(aFile) && MLFileUtils.isMatlabRunnableFile(aFile.getAbsolutePath());
    }

    public FileInfo getFileInfo(File aFile)
    {
        // Returning null means this provider contributes no icon, type name or panel.
        return null;
    }

    public boolean canOpen(File aFile)
    {
        return false;
    }

    public void open(File aFile, Runnable aCompletion)
    {
    }

    public boolean canOpenHelp(File aFile)
    {
        return false;
    }

    public void openHelp(File aFile)
    {
    }

    /**
     * Returns <code>true</code> to be able to run MATLAB programs
     *
     * @return <code>true</code> always
     */
    public boolean canRun(File aFile)
    {
        return true;
    }

    /**
     * Evaluates the given MATLAB program in the Command Window
     */
    public void run(File aFile)
    {
        // This is saved before anything is evaluated so the generated command can change back to
        // it afterwards.
        String currentWorkingDirectory = MatlabPath.getCWD();
        String functionName = aFile.getName();
        // Only the last extension is removed, so "foo.bar.m" becomes "foo.bar".
        int extensionPoint = functionName.lastIndexOf(".");
        functionName = functionName.substring(0, extensionPoint);
        File functionDirectory = aFile.getParentFile();

        // Package folders ("+name") become part of the qualified function name
        while (functionDirectory.getName().startsWith("+")) {
            // For /work/+pkg/+sub/foo.m this gives "sub.foo" and then "pkg.sub.foo", and the loop
            // stops at /work.
            functionName = functionDirectory.getName().substring(1) + "." + functionName;
            functionDirectory = functionDirectory.getParentFile();
        }

        // Paths are passed through quoteSingleQuotes so they stay valid inside MATLAB
        // single-quoted strings.
        if (!functionDirectory.equals(new File(MatlabPath.getCWD()))) {
            MLExecuteServices.consoleEval("cd('" + StringUtils.quoteSingleQuotes(functionDirectory.getAbsolutePath()) + "'); " + functionName + "; " + "cd('" + StringUtils.quoteSingleQuotes(currentWorkingDirectory) + "');");
        } else {
            MLExecuteServices.consoleEval(functionName);
        }
    }
}
