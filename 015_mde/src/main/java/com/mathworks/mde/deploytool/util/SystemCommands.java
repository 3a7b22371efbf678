package com.mathworks.mde.deploytool.util;

import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;

/**
 * Miscellaneous system level functions.
 */
public class SystemCommands
{
    private SystemCommands()
    {
    }

    /**
     * Use local OS specific copy commands to copy the input source to the input destination.
     * Will copy both files and folders; folders are copied recursively.
     * On 64-bit Intel Macs folders are copied with '-H' so command line symbolic links are followed.
     * 
     * @param source To copy.
     * @param destination To copy to.
     * 
     * @throws java.io.IOException - If the copy command cannot be started or exits with a non-zero status.
     * @throws java.lang.InterruptedException - If interrupted while waiting for the copy command.
     */
    public static void copy(File source, File destination) throws IOException, InterruptedException
    {
        // Blocks until the command exits; a non-zero exit value is reported as an IOException.
        String srcString = source.getAbsolutePath();
        String destString = destination.getAbsolutePath();
        boolean copyDir = source.exists() && source.isDirectory();
        // The array size must equal the number of slots filled below. Windows: 2+1+2=5 for a file,
        // 2+5+2=9 for a folder. Elsewhere: 1+2=3 for a file, 1+1+2=4 for a folder. Changing an
        // argument list means changing these counts.
        String[] cmds = new String[PlatformInfo.isWindows() ? (copyDir ? 9 : 5) : (copyDir ? 4 : 3)];
        int i = 0;
        
        if (PlatformInfo.isWindows())
        {
            cmds[i++] = "cmd.exe";
            cmds[i++] = "/C";
            
            if (!copyDir)
            {
                cmds[i++] = "copy";
            }
            else
            {
                cmds[i++] = "xcopy";
                cmds[i++] = "/s";
                cmds[i++] = "/i";
                cmds[i++] = "/q";
                cmds[i++] = "/y";
            }
        }
        else
        {
            cmds[i++] = "cp";
            
            if (copyDir)
            {
                // A folder's contents are copied into the destination, which is made when missing,
                // as xcopy /i does on Windows.
                srcString = new File(source, ".").getAbsolutePath();
                
                if (PlatformInfo.isIntelMac64())
                {
                    cmds[i++] = "-RH";
                }
                else
                {
                    cmds[i++] = "-r";                
                }
            }
        }
        
        // The quotes keep paths containing spaces as single arguments once cmd.exe parses its
        // command line.
        String lQuote = PlatformInfo.isWindows() ? "\"" : "";
        cmds[i++] = lQuote + srcString + lQuote;
        cmds[i] = lQuote + destString + lQuote;
        
        final Process procRef = Runtime.getRuntime().exec(cmds);
        int exitValue;
        try
        {
            exitValue = procRef.waitFor();
        }
        finally
        {
            procRef.getOutputStream().close();
            procRef.getInputStream().close();
            procRef.getErrorStream().close();
        }
        if (exitValue != 0)
        {
            throw new IOException("Copy command failed with exit code " + exitValue);
        }
    }
}
