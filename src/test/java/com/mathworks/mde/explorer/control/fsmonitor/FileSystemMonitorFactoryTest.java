package com.mathworks.mde.explorer.control.fsmonitor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The passive monitor that lets the file browser see changes on disk without polling. */
public class FileSystemMonitorFactoryTest {

    @Test
    public void linuxKernelVersionWithSuffixGetsPassiveMonitor() {
        String version = System.getProperty("os.version");
        System.setProperty("os.version", "5.15.0-91-generic");
        try {
            assertTrue(FileSystemMonitorFactory.createPassiveMonitor(null) instanceof LinuxFileSystemMonitor);
        } finally {
            System.setProperty("os.version", version);
        }
    }
}
