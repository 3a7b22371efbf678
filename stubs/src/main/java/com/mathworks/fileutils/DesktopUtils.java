// Stand-in for the maker's file utilities: opens a file with the application the system has for it.
package com.mathworks.fileutils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;

public final class DesktopUtils {
    private DesktopUtils() {
    }

    public static void open(Path path) throws IOException, URISyntaxException {
        if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN)) {
            throw new IOException("No application opens " + path);
        }
        java.awt.Desktop.getDesktop().open(path.toFile());
    }
}
