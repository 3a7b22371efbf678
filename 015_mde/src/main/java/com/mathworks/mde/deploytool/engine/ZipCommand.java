/*
 * Builds a zip archive from a list of files read from XML. It copies each file into a new temp
 * directory and runs the zip tool there through ProcessWrapperImpl, passing bare file names. When
 * the target ends in ".exe", it writes an intermediate .zip, then copies the self-extracting stub
 * into the target. It appends the zip bytes and runs "zip -A" on the result. The temp directory is
 * then deleted and the status reported finished. cancel forwards to whichever wrapper is stored.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.matlab.api.deploytool.CommandExecutionException;
import com.mathworks.matlab.api.deploytool.CommandStatus;
import com.mathworks.matlab.api.deploytool.ProcessWrapper;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlLooper;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.deploytool.util.Matlab;
import com.mathworks.mde.deploytool.util.StringUtils;
import com.mathworks.mde.deploytool.util.SystemCommands;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOCase;

public class ZipCommand implements Command {
    private static final String ARCH = Matlab.arch();
    /**
     * On Windows this is the zip.exe under the MATLAB root's bin folder for this architecture;
     * elsewhere, plain "zip" resolved from the PATH.
     */
    private static final String ZIP_COMMAND = PlatformInfo.isWindows()
            ? Matlab.matlabRoot().getAbsolutePath() + "\\bin\\" + ARCH + "\\zip.exe" : "zip";
    /**
     * Stub executable whose bytes are placed before the zip data to form the .exe.
     */
    private static final String MWUNZIPSFX = Matlab.matlabRoot().getAbsolutePath() 
                                           + "\\extern\\lib\\" + ARCH + "\\mwunzipsfx.exe";

    /**
     * Holds the wrapper of the most recent zip run; the "-A" run replaces the first, and cancel
     * acts on whichever is stored.
     */
    private ProcessWrapper fZipProcess;
    private File fTarget;
    /**
     * Full paths, used for copying and for toString.
     */
    private List<File> fFiles = new LinkedList<File>();
    /**
     * Bare names, parallel to fFiles, passed to zip as paths relative to the temp directory.
     */
    private List<String> fFileNames = new LinkedList<String>();

    /**
     * Construct a command to zip up a collection of files into the specified
     * location.
     * @param xml the XML specification of the files. The target archive is
     * given by the {@code target} attribute of the outer tag.  Each file path
     * is inside a {@code <file>} tag.
     * @see #execute
     */
    public ZipCommand(final String xml) {
        final XmlReader reader;
        try {
            reader = XmlApi.getInstance().read(xml);
        } catch (final Exception e) {
            // Any parse failure is rethrown with the offending XML in the message.
            throw new IllegalArgumentException("Invalid command XML: " + xml, e);
        }

        fTarget = new File(StringUtils.normalizeSpace(reader.readAttribute("target")));

        reader.loop(new XmlLooper() {
            public void iterate(final XmlReader reader) {
                // File elements with no text are skipped.
                if (reader.readText() != null) {
                    final String path = StringUtils.normalizeSpace(reader.readText());
                    fFiles.add(new File(path));
                    fFileNames.add(new File(path).getName());
                }
            }
        }, new String[] {"file"});
    }

    /**
     * Zip up all the files.  If the target file's name ends in ".exe" an
     * executable MATLAB self-unpacking archive will be created.
     * @param status
     */
    @Override
    public void execute(final CommandStatus status) {
        File target = fTarget.getParentFile();
        String targetPath = fTarget.getAbsolutePath();
        // IOCase.SYSTEM compares case-insensitively on Windows, so "Setup.EXE" counts as an
        // executable there but not on Unix-like systems.
        boolean exe = IOCase.SYSTEM.checkEndsWith(fTarget.getName(), ".exe");

        if (exe) {
            // For a target of /out/app.exe, zip first writes /out/app.zip next to it.
            targetPath = target.getAbsolutePath() + File.separatorChar
                    + fTarget.getName().substring(0, fTarget.getName().lastIndexOf('.'))
                    + ".zip";
        }

        // Creating temporary directory and copying package files to it.
        File tempDir = null;
        try {
            tempDir = FileUtils.createUniqueTempDir(true); 
            for (File file : fFiles) {
                // Copies keep only their names, so archive entries have no folder paths.
                SystemCommands.copy(file, new File(tempDir, file.getName()));
            }
        } catch (Exception e) {
            // After a copy failure the temp dir is removed and set to null, so the zip step below
            // runs in the target's folder instead.
            if (null != tempDir) {
                deleteFolder(tempDir);
                tempDir = null;
            }
            status.failed(new CommandExecutionException(this, new Throwable("Failed to copy package files to temporary directory")));
        }        
        // An existing archive is removed first, since zip would otherwise add to it rather than
        // replace it.
        if (FileUtils.fileExists(targetPath)) {
            new File(targetPath).delete();
        }
        
        // On Linux this builds, for example, "zip -r -q /out/app.zip a.m b.m".
        final List<String> args = new LinkedList<String>();
        args.add(ZIP_COMMAND);
        args.addAll(getZipArgs());
        args.add(targetPath);
        args.addAll(fFileNames);

        final String failMsg = "Failed to create zip archive.";
        // Creating the zip archive from the files in the temporary directory
        fZipProcess = new ProcessWrapperImpl(this, 
                args.toArray(new String[args.size()]),
                status, failMsg, null, (tempDir!=null)? tempDir: target, false);
        fZipProcess.execute();

        // Whether the archive file exists, not the zip exit code, decides whether the .exe step
        // runs.
        if (new File(targetPath).exists()) {
            if (exe) {
                FileInputStream in = null;
                FileOutputStream out = null;

                if (fTarget.exists()) {
                    fTarget.delete();
                }

                try {
                    fTarget.createNewFile();
                    // The stub is copied first, and the zip bytes are then appended after it
                    // through the stream opened in append mode.
                    FileUtils.copyFile(new File(MWUNZIPSFX), fTarget);
                    in = new FileInputStream(targetPath);
                    out = new FileOutputStream(fTarget, true);  // true = append
                    FileUtils.copyStream(in, out);
                    in.close();
                    out.close();
                    // "zip -A" adjusts the offsets in a self-extracting archive so that the zip
                    // data after the stub can be read.
                    fZipProcess = new ProcessWrapperImpl(this,
                            new String[] {ZIP_COMMAND, "-A", fTarget.getAbsolutePath()},
                            status, failMsg, null, (tempDir!=null)? tempDir: target, false);
                    fZipProcess.execute();
                    // The intermediate .zip is deleted only when every step above succeeded.
                    new File(targetPath).delete();
                } catch (IOException e) {
                    status.printErrorLine("Failed to create the executable. "
                            + "Left the zip archive in the destination folder.");
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        }
        // Deleting the temporary directory
        if (null != tempDir) {
            deleteFolder(tempDir);
        }
        // Reported here rather than by the wrappers, since both were built with finishStatus
        // false.
        status.finished();
    }

    // Deletes the folder.
    public static boolean deleteFolder(File folder) {
        // Deletes contents depth-first so each folder is empty when deleted; the return value
        // covers only the top folder.
        if (folder.exists()) {
           File[] files = folder.listFiles();
           for(File file:files) {
              if(file.isDirectory()) {
                 deleteFolder(file);
              } else {
                 file.delete();
              }
           }
        }
        return folder.delete();
     }

    @Override
    public String toString() {
        // For example: zip '/out/app.exe' '/src/a.m' '/src/b.m'.
        StringBuilder label = new StringBuilder("zip '" + fTarget.getAbsolutePath() + "'");
        for (File file : fFiles) {
            label.append(" '").append(file.getAbsolutePath()).append("'");
        }
        return label.toString();
    }

    @Override
    public void cancel() {
        // Null until execute has started a zip run.
        if (fZipProcess != null) {
            fZipProcess.cancel();
        }
    }

    private static List<String> getZipArgs() {
        final LinkedList<String> args = new LinkedList<String>();
        if (PlatformInfo.isWindows()) {
            Collections.addAll(args, "-r", "-q");
        } else if (PlatformInfo.isMacintosh()) {
            // On macOS "-y" stores symbolic links as links instead of the files they point to;
            // "-MM" is also added there.
            Collections.addAll(args, "-r", "-q", "-y", "-MM");
        } else {
            Collections.addAll(args, "-r", "-q");
        }

        return args;
    }
}
