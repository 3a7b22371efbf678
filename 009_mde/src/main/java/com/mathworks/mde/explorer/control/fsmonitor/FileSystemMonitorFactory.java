package com.mathworks.mde.explorer.control.fsmonitor;

import com.mathworks.mde.explorer.control.FileSystemListener;
import com.mathworks.util.PlatformInfo;

import java.util.StringTokenizer;

/**
 * This class creates file system monitors for platforms where a native monitoring API is available.
 */
public final class FileSystemMonitorFactory
{
    private FileSystemMonitorFactory() {}

    /**
     * Try to create a passive file system monitor for this platform.
     * @param listener The listener to inform of detected changes.
     * @return A new passive file system monitor or <code>null</code> if this platform does not have
     *         monitoring capability.
     */
    public static PassiveFileSystemMonitor createPassiveMonitor(FileSystemListener listener)
    {
        // Use Linux if the kernel has inotify.
        if (PlatformInfo.isLinux() && hasInotify())
            return new LinuxFileSystemMonitor(listener);
        
        // No monitor is available on this platform.
        return null;
    }
    
    /**
     * Determine whether this platform supports inotify, judged by the kernel version.
     */
    private static boolean hasInotify()
    {
        String version = System.getProperty("os.version");
        // Without the property there is nothing to judge by, so assume inotify is absent.
        if (version == null)
            return false;
        // A part that is not a plain integer makes parseInt throw, and the catch below then gives
        // false.
        try
        {
            // Missing parts count as zero: "3" reads as 3.0.0 and passes, while "2.6" reads as
            // 2.6.0 and fails. For example, 2.6.12 gives false and 2.6.13, 2.7.0 or 3.0 give true.
            int major = 0, minor = 0, release = 0;
            StringTokenizer tok = new StringTokenizer(version, ".-_+");
            if (tok.hasMoreTokens())
                major = Integer.parseInt(tok.nextToken());
            if (tok.hasMoreTokens())
                minor = Integer.parseInt(tok.nextToken());
            if (tok.hasMoreTokens())
                release = Integer.parseInt(tok.nextToken());
            
            // 2.6.13 or later
            return major >= 2 && (minor >= 6 || major > 2) && (release >= 13 || major > 2 || minor > 6);
        }
        catch (Exception e)
        {
            // Can't tell what it is, assume not.
            return false;
        }
    }
}
