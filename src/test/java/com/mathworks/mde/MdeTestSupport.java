package com.mathworks.mde;

import com.mathworks.mde.MdeTestSupport;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * What the desktop tests share: a preference folder, preference file and installation folder of their own
 * (unless the run has already set them), and finding a component by name.
 */
public final class MdeTestSupport {
    private MdeTestSupport() {
    }

    public static void usePrivatePreferences() throws IOException {
        File dir = Files.createTempDirectory("desktop-prefs").toFile();
        if (System.getProperty("prefdir") == null) {
            System.setProperty("prefdir", dir.getPath());
        }
        if (System.getProperty("prefs.file") == null) {
            System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        }
        if (System.getProperty("matlabroot") == null) {
            System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        }
    }

    /** The first component below root with the given name, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T named(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName())) {
                return (T) c;
            }
            if (c instanceof Container) {
                T found = named((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
