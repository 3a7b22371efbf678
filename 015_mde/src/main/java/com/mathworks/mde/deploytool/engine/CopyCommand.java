/*
 * Copies the file or directory named by the src attribute to the dest attribute by running the
 * platform copy tool as a child process. execute finishes immediately when both paths are equal,
 * fails when the source is missing, and otherwise deletes any existing destination before copying.
 * It builds the argument array for cmd.exe with copy or xcopy on Windows, or for cp elsewhere,
 * then blocks until the child exits. Every outcome is reported through the CommandStatus before
 * execute returns.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.matlab.api.deploytool.CommandExecutionException;
import com.mathworks.matlab.api.deploytool.CommandStatus;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
    Copy &lt;src/&gt;&lt;dest/&gt;

    Copy the file or directory denoted by the path stored in
    &lt;src/&gt; to the location stored in &lt;dest/&gt;.
 */
public class CopyCommand implements Command {
    private final File fSource;
    private final File fDestination;
    private final String fLabel;

    public CopyCommand(String sCommand) {
        XmlReader oElement;
        try {
            oElement = XmlApi.getInstance().read(sCommand);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid command XML: " + sCommand, e);
        }

        // A missing src or dest attribute gives a null path, and the File constructor throws
        // NullPointerException.
        fSource = new File(oElement.readAttribute("src"));
        fDestination = new File(oElement.readAttribute("dest"));

        fLabel = "copy '" + fSource.getAbsolutePath() + "' '" + fDestination.getAbsolutePath() + "'";
    }

    public void execute(CommandStatus oStatus) {
        // Paths are compared as written, not as resolved files; equal paths finish at once with
        // nothing copied.
        if (fSource.equals(fDestination)) {
            oStatus.finished();
            return;
        } else if (!fSource.exists()) {
            oStatus.printErrorLine("Source file does not exist: '" + fSource.getAbsolutePath() + "'");
            oStatus.failed(new CommandExecutionException(this));
            return;
        }

        final String[] asCommand;
        try {
            // removeDestination has already reported the failure when it returns false, so execute
            // only stops.
            if (!removeDestination(oStatus)) {
                return;
            }

            String destinationPath = fDestination.getAbsolutePath();
            boolean isDir = fSource.exists() && fSource.isDirectory();

            // Array length per case: Windows file is cmd.exe /C copy src dest = 5; Windows
            // directory is cmd.exe /C xcopy /s /i /q /y src dest = 9; other file is cp src dest =
            // 3; other directory is cp, one flag, src, dest = 4.
            int commandLen = 3;
            if (PlatformInfo.isWindows()) {
                commandLen = 5;
                if (isDir) {
                    commandLen = 9;
                }
            } else {
                if (isDir) {
                    commandLen = 4;
                }
            }
            asCommand = new String[commandLen];
            int commandIndex = 0;
            if (PlatformInfo.isWindows()) {
                asCommand[commandIndex++] = "cmd.exe";
                asCommand[commandIndex++] = "/C";
                if (!isDir) {
                    asCommand[commandIndex++] = "copy";
                } else {
                    asCommand[commandIndex++] = "xcopy";
                    asCommand[commandIndex++] = "/s";
                    asCommand[commandIndex++] = "/i";
                    asCommand[commandIndex++] = "/q";
                    asCommand[commandIndex++] = "/y";
                }
            } else {
                asCommand[commandIndex++] = "cp";
                if (isDir) {
                    // dest was removed above, so cp -r creates it from the source's contents
                    if (PlatformInfo.isIntelMac64()) {
                        asCommand[commandIndex++] = "-RH";
                    }
                    else {
                        asCommand[commandIndex++] = "-r";
                    }
                }
            }

            // Quote file paths to guard against spaces in paths.
            final String sQuote = PlatformInfo.isWindows() ? "\"" : "";
            // After the tool and its flags, the last two slots hold source and destination, so
            // commandIndex ends on the final index.
            asCommand[commandIndex++] = sQuote + fSource.getAbsolutePath() + sQuote;
            asCommand[commandIndex] = sQuote + destinationPath + sQuote;

            // Success is reported once the child exits with a zero exit value.
            int exitValue = Runtime.getRuntime().exec(asCommand).waitFor();
            if (exitValue != 0) {
                // Any nonzero exit value is treated as failure and reported with that value.
                oStatus.printErrorLine("Copy failed with exit value " + exitValue);
                oStatus.failed(new CommandExecutionException(this));
                return;
            }

            oStatus.finished();
        } catch (IOException e) {
            oStatus.printErrorLine("Copy failed: " + e.getMessage());
            oStatus.failed(new CommandExecutionException(this, e));
        } catch (InterruptedException e) {
            // An interrupt while waiting for the child is reported as a failure, not as a
            // cancellation.
            oStatus.printErrorLine("Copy failed: " + e.getMessage());
            oStatus.failed(new CommandExecutionException(this, e));
        }
    }

    /**
     * Directories are deleted recursively through FileUtils and plain files with File.delete. It
     * returns false only after reporting the failure, which happens when the recursive delete
     * throws.
     */
    private boolean removeDestination(CommandStatus oStatus) {
        boolean valid = true;

        try {
            if (fDestination.exists()) {
                if (fDestination.isDirectory()) {
                    FileUtils.deleteDirectory(fDestination);
                } else {
                    fDestination.delete();
                }
            }
        } catch (IOException e) {
            oStatus.printErrorLine("Could not remove old copy of '" + fDestination + "'");
            oStatus.failed(new CommandExecutionException(this, e));
            valid = false;
        }
        return valid;
    }

    /**
     * The copy runs synchronously inside execute, so there is no running state for cancel to stop.
     */
    public void cancel() {
        // Nothing to do
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
