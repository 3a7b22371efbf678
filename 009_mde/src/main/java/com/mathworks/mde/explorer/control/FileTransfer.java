/*
 * Copies or moves a list of files or directories into one destination directory. The constructor
 * plans every transfer up front. It drops moves onto the same file, picks a "Copy of" or "Copy (n)
 * of" name when a copy lands in the source's own folder over an existing name, and flags other
 * existing targets for overwrite. run then walks the plan, asks before each flagged overwrite,
 * transfers with commons-io, updates the file system cache and passes each resulting file to the
 * receiver.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.dialog.FileReplaceDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;

/**
 *  An action to execute a copy or a move of a list of files.
 *
 */    
final class FileTransfer {
    
    /**
     * Source, destination and overwrite flag lists are parallel, so index i in each describes the
     * same transfer.
     */
    private final List<File> fSourceFiles;
    private final List<File> fDestinationFiles;
    private final List<Boolean> fOverwrite;
    private final boolean fMove;
    /**
     * Number of planned overwrites; run counts it down to tell the dialog whether more prompts
     * will follow.
     */
    private int fOverwriteCount;

    private static ResourceBundle sRes;

    static
    {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");        
    }
    
    FileTransfer(boolean argMove, File argDestinationDirectory, List<File> argSourceFiles) {
        fMove = argMove;
        // Works on a copy, so removing skipped moves never touches the caller's list.
        fSourceFiles = new Vector<File>(argSourceFiles);
        fDestinationFiles = new Vector<File>(fSourceFiles.size());
        fOverwrite = new Vector<Boolean>(fSourceFiles.size());

        for (Iterator<File> i = fSourceFiles.iterator(); i.hasNext(); ) {
            File source = i.next();
            File destination = new File(argDestinationDirectory, source.getName());
            
            // move is a null operation if source equals destination
            if (fMove && source.equals(destination)) {
                // Nothing is added to the other two lists here, which keeps them aligned with the
                // shortened source list.
                i.remove();
            }            
            // copy is name modifying if source's parent equals destination directory
            // and a file with source's name exists in destination directory
            else if (!fMove && destination.exists() && source.getParentFile().equals(argDestinationDirectory)) {
                // i2 is the first copy number to try and suffix the bare name. For example,
                // copying "Copy (2) of a.m" sets i2 to 3 and suffix to "a.m".
                int i2 = 1;
                String suffix = source.getName();
                if (suffix.startsWith("Copy of ")) {
                    i2 = 2;
                    suffix = suffix.substring("Copy of ".length()).trim();
                }
                else if (suffix.startsWith("Copy (")) {
                    int j = suffix.indexOf(") of ");
                    if (j > -1) {
                        String s = suffix.substring("Copy (".length(), j);
                        try {
                            i2 = Integer.parseInt(s) + 1;
                            suffix = suffix.substring(j + ") of ".length());
                        }
                        catch (Exception ex) {
                            // do not modify if anything goes wrong
                        }
                    }
                }
                // Each pass tests the current candidate and replaces it only if it exists. For
                // "a.m" with "a.m" and "Copy of a.m" present: a.m exists, so try "Copy of a.m";
                // that exists, so try "Copy (2) of a.m"; that is free, so stop.
                for (int i3=i2; i3<Integer.MAX_VALUE; ++i3) {
                    if (destination.exists()) {
                        String destName;
                        if (i3 == 1) {
                            destName = "Copy of " + suffix;
                        }
                        else {
                            destName = "Copy (" + i3 + ") of " + suffix;
                        }
                        destination = new File(argDestinationDirectory, destName);
                    }
                    else {
                        break;
                    }
                }
                fDestinationFiles.add(destination);
                // A renamed copy never overwrites, so no prompt is needed.
                fOverwrite.add(false);
            }            
            // remember to overwrite if destination already exists
            else if (destination.exists()) {
                fDestinationFiles.add(destination);
                fOverwrite.add(true);
                ++fOverwriteCount;
            }            
            // else just use the destination as is
            else {
                fDestinationFiles.add(destination);
                fOverwrite.add(false);
            }
        }
    }
        
    /**
     * Blocks on each overwrite prompt, so it must run on a thread other than the one that delivers
     * the dialog callback, or it waits forever.
     */
    public void run(AsyncReceiver<File> argOutput) {
        
        int count = fOverwriteCount;
        boolean overwriteToAll = false;
        
        for (int i=0; i<fSourceFiles.size(); ++i) {
            File source = fSourceFiles.get(i);
            File destination = fDestinationFiles.get(i);
            boolean overwrite = fOverwrite.get(i);
            
            // query user to overwrite if necessary
            if (overwrite && !overwriteToAll) {
                final Holder replace = new Holder();
                final CountDownLatch latch = new CountDownLatch(1);
                // The callback stores the user's choice and releases the latch, which lets this
                // thread read the result after await.
                FileReplaceDialog.showDialog(source, destination, (count>1), fMove, new ParameterRunnable<FileReplaceDialog.Result>() {
                    public void run(FileReplaceDialog.Result arg) {
                        replace.set(arg);
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                }
                catch (Exception x) {
                    // An interrupt while waiting aborts the whole transfer without calling
                    // finished().
                    throw new IllegalStateException(x);
                }
                --count;
                
                switch ((FileReplaceDialog.Result)replace.get()) {
                    case CANCEL:
                        // Cancel stops at this file, skipping it and all later files, but still
                        // signals completion.
                        argOutput.finished();
                        return;
                    case NO:
                        // No skips only this file; it is neither transferred nor reported.
                        continue;
                    case YES_TO_ALL:
                        // Later flagged files are then overwritten without asking.
                        overwriteToAll = true;
                        break;
                    default:
                        break;
                }
            }
            
            // move or copy file
            if (fMove) {
                
                // no need to move onto yourself
                if (!source.equals(destination)) {
                    // A move is a copy followed by deleting the source; the cache records the move
                    // only after the delete succeeds.
                    try {
                        if (source.isDirectory()) {
                            FileUtils.copyDirectory(source, destination);
                        }
                        else {
                            FileUtils.copyFile(source, destination);
                        }

                        try {
                            FileUtils.forceDelete(source);
                            DocumentManager.getFileSystemCache().moved(source, destination);
                        }
                        catch (Exception x) {
                            MJOptionPane.showMessageDialog(
                                    Explorer.getInstance(),
                                    MessageFormat.format(sRes.getString("move.error"), source.getName()),
                                    sRes.getString("move.error.title"),
                                    javax.swing.JOptionPane.ERROR_MESSAGE);                                    
                        }
                    }
                    catch (IOException x) {
                        // A failed copy leaves the source in place and only reports the error.
                        Log.logException(x);
                        MJOptionPane.showMessageDialog(
                                Explorer.getInstance(),
                                MessageFormat.format(sRes.getString("move.error"), source.getName()),
                                sRes.getString("move.error.title"),
                                javax.swing.JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else {
                
                // efficiently copy directory
                if (source.isDirectory()) {
                    try {
                        FileUtils.copyDirectory(source, destination);
                    }
                    catch (IOException x) {
                        // Error dialogs for copies are posted to the event dispatch thread.
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                MJOptionPane.showMessageDialog(
                                        Explorer.getInstance(),
                                        MessageFormat.format(sRes.getString("copydir.error"), source.getName()),
                                        sRes.getString("copydir.error.title"),
                                        javax.swing.JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                }
                    
                // efficiently copy file
                else {
                    try {
                        FileUtils.copyFile(source, destination);
                    }
                    catch (IOException x) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                 MJOptionPane.showMessageDialog(
                                        Explorer.getInstance(),
                                        MessageFormat.format(sRes.getString("copyfile.error"), source.getName()), 
                                        sRes.getString("copyfile.error.title"),
                                        javax.swing.JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                }
            }

            
            // if successfull, update cache and notify
            if (destination.exists()) {
                // Overwritten targets are reported to the cache as changed, new ones as created.
                if (overwrite) {
                    DocumentManager.getFileSystemCache().changed(destination);
                }
                else {
                    DocumentManager.getFileSystemCache().created(destination);
                }                    
                if (!argOutput.receive(destination)) {
                    // A receiver returning false stops the loop, and finished() is still called
                    // below.
                    break;
                }
            }
        }
        
        argOutput.finished();
    }
}
