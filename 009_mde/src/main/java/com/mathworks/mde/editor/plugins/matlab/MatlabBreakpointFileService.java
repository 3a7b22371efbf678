/*
 * Listens for file-system change notifications and asks the breakpoint message service to
 * synchronize breakpoints for each changed file with the mlx extension. The listener is registered
 * globally in the constructor and stays active until dispose removes it.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.cfbutils.FileSystemAdapter;
import com.mathworks.cfbutils.FileSystemListener;
import com.mathworks.cfbutils.FileSystemNotificationUtils;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;

/**
 * Service for syncing breakpoints by monitoring changes to .mlx files.
 * Note this works for Live Editor files only.
 */
public class MatlabBreakpointFileService
{
    private FileSystemListener fFileSystemListener;

    public MatlabBreakpointFileService(final MatlabBreakpointMessageService breakpointMessageService)
    {
        fFileSystemListener = new FileSystemAdapter()
        {
            @Override
            public void fileChanged(File file)
            {
                // Changes to files of any other type are ignored.
                if (MlxFileUtils.isMlxExtensionFile(file.getName())) {
                    breakpointMessageService.synchronizeBreakpoints(file);
                }
            }
        };
        FileSystemNotificationUtils.addFileSystemListener(fFileSystemListener);
    }

    public void dispose()
    {
        FileSystemNotificationUtils.removeFileSystemListener(fFileSystemListener);
    }
}
