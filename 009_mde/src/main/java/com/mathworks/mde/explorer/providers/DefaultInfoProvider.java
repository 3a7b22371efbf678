/*
 * Describes and opens any file or folder, as a provider that accepts every location. getFileInfo
 * derives a type label from the folder flag or the file extension. open first resolves Windows
 * shortcuts. It then switches MATLAB's current folder, evaluates a MATLAB load or uiopen command,
 * or runs the shell open command for Mac packages. Every branch of open ends by running the
 * completion callback, either directly or once MATLAB reports the command done.
 */
package com.mathworks.mde.explorer.providers;

import com.mathworks.api.explorer.DetailPanel;
import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import sun.awt.shell.ShellFolder;

/**
 * Fallback <code>FileInfoProvider</code> that applies to all files.  It
 * describes files by their extension and opens them through MATLAB.
 * 
 * @see FileInfoProvider
 */
public final class DefaultInfoProvider implements FileInfoProvider {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    public boolean isApplicable(File location) {
        return true;
    }

    public FileInfo getFileInfo(File location) {

        String type = sRes.getString("info.file.generic");
        String name = location.getName();
        // Finds the last dot, so "data.tar.gz" gives the extension "gz". A name with no dot gives
        // -1 and keeps the generic type.
        int extensionIndex = name.lastIndexOf(".");

        // Checked before the extension, so a folder named "lib.v2" is still labelled as a folder.
        if (DocumentUtils.isDirectory(location)) {
            type = sRes.getString("info.file.directory");
        } else if (extensionIndex >= 0) {
            // For "report.csv" the dot is at index 6, the substring is "csv" and the label is
            // built from "CSV".
            type = MessageFormat.format(sRes.getString("info.file.type"), name.substring(extensionIndex + 1).toUpperCase());
        }

        // The cast fixes the static type of the null detail panel argument; neither an icon nor a
        // detail panel is supplied.
        return new FileInfo(null, type, (DetailPanel) null);
    }

    public boolean canOpen(File location) {
        return true;
    }

    public void open(final File location, final Runnable completion) {
        File finalLocation = location;
        // Only on Windows is a .lnk path replaced by the file it points to. If that lookup throws
        // FileNotFoundException, the shortcut path itself is used.
        if (finalLocation.getPath().endsWith(".lnk") && PlatformInfo.isWindows()) {
            try {
                finalLocation = ShellFolder.getShellFolder(finalLocation).getLinkLocation();
            } catch (FileNotFoundException fnfe) {
                // Ignore then; continue with the original File
            }
        }
        // do not switch to directories with native mac packages
        if (finalLocation.isDirectory() && !FileUtils.isANativeMacPackage(finalLocation)) {
            // A folder just becomes MATLAB's current folder, and the completion runs right after
            // the call without waiting on an eval. Mac packages are excluded here, so they reach
            // the later checks.
            MatlabPath.setCWD(finalLocation.getAbsolutePath());
            completion.run();
        } else if (finalLocation.isFile()) {
            String matlabCommand;
            if (MLFileUtils.isMatFile(finalLocation.getName())) {
                // The absolute path goes through quoteSingleQuotes because it sits inside a
                // single-quoted MATLAB literal. The uiopen command built below is escaped the same
                // way.
                matlabCommand = "load('" + StringUtils.quoteSingleQuotes(finalLocation.getAbsolutePath()) + "')";
            }
            else {
                matlabCommand = "uiopen('" + StringUtils.quoteSingleQuotes(finalLocation.getAbsolutePath()) + "',1)";
            }
            new Matlab().evalConsoleOutput(matlabCommand, new CompletionObserver() {
                public void completed(int arg0, Object arg1) {
                        completion.run();
                    }
            });
        } else if (FileUtils.isANativeMacPackage(finalLocation)) {
            // Native Mac packages are opened outside of MATLAB with "open";
            // a non-zero result code shows an error dialog.
            // The path is quoted for the shell, then for the MATLAB string literal.
            String shellName = "'" + finalLocation.getAbsolutePath().replace("'", "'\\''") + "'";
            String cmd = "unix('open " + StringUtils.quoteSingleQuotes(shellName) + "')";
            new Matlab().eval(cmd, new CompletionObserver() {
                public void completed(int state, Object result) {
                    completion.run();
                    // The result is read as an array whose first element is a double array holding
                    // the command's status. Completion has already run, so any error dialog
                    // appears after it.
                    double errorCode = ((double[])((Object[])result)[0])[0];
                    if (errorCode != 0.0) {
                        MJOptionPane.showMessageDialog(
                                Explorer.getInstance(),
                                sRes.getString("open.outside.error"),
                                sRes.getString("open.outside.error.title"),
                                JOptionPane.ERROR_MESSAGE
                            );
                    }
                }
            });
        } else {
            // If we have no ability to handle it, then no, we can't open it
            completion.run();
        }
    }

 
    /**
     * This provider offers neither running nor help, so run and openHelp do nothing.
     */
    public boolean canRun(File location) {
        return false;
    }

    public void run(File location) {}

    public boolean canOpenHelp(File location) {
        return false;
    }
    public void openHelp(File location) {}
}
