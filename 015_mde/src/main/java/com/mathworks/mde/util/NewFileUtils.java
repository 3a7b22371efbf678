/*
 * Creates and saves a new untitled model file in a folder by having the engine evaluate one
 * command string, then blocks until that evaluation reports a status. The next untitled file is
 * picked first and its name without the extension becomes the model name. The engine changes into
 * the file's folder, creates and saves the model, and changes back. A status other than the
 * expected one becomes an IOException.
 */
package com.mathworks.mde.util;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class NewFileUtils
{
    public static File createNewUntitledModel(File potentialDir) throws IOException
    {
        Matlab matlab = new Matlab();
        File targetFile = FileUtils.getNextUntitledFile(potentialDir, "mdl", new FileFilter[0]);
        // Drops the last four characters, the ".mdl" extension, so "untitled3.mdl" gives the model
        // name "untitled3".
        String modelName = targetFile.getName().substring(0, targetFile.getName().length() - 4);
        // This path is placed inside a single-quoted literal in the command, so each ' in it is
        // doubled to keep the literal from ending early.
        String cwdTarget = targetFile.getParentFile().getAbsolutePath();

        // cd into the target folder, create and save the model, then cd back to the original folder
        String eval = "feval(" +
                                "@(x, y) " +
                                "( " +
                                      "feval(@(v)true, cd(x)) && " +
                                      "feval(@(v)true, save_system(new_system('" + modelName + "'))) " +
                                      "&& feval(@(v)true, cd(y))" +
                                ") " +
                           ", '" + cwdTarget.replace("'", "''") + "', pwd); " +
                           "close_system();";

        class ModelCompletionObserver implements CompletionObserver
        {
            Integer fStatus;

            /**
             * Called with the evaluation's status; storing it ends the wait loop in the enclosing
             * method.
             */
            public void completed(int status, Object o)
            {
                fStatus = status;
            }
        }

        ModelCompletionObserver observer = new ModelCompletionObserver();
        matlab.eval(eval, observer);

        // Yields until completed() has stored a status, so the method only returns after the
        // evaluation has finished.
        while (observer.fStatus == null)
        {
            Thread.yield();
        }

        // Any status other than this fixed value is treated as a failure.
        if (observer.fStatus != 1073741824)
        {
            throw new IOException("Could not create new model");
        }

        return targetFile;
    }
}
