package com.mathworks.toolbox.instrument;

import java.io.File;
import java.nio.file.Files;

/**
 * The toolbox counts as installed when the engine's folder holds it. Each test class of this
 * package calls install() before it first touches Instrument: it points the engine's folder at
 * one that holds the toolbox while Instrument loads, then puts the setting back for other tests.
 */
final class InstalledToolbox {
    private static boolean installed = false;

    private InstalledToolbox() {
    }

    static synchronized void install() {
        if (installed) {
            return;
        }
        String old = System.getProperty("matlabroot");
        try {
            File root = Files.createTempDirectory("mlroot").toFile();
            new File(root, "toolbox" + File.separator + "instrument").mkdirs();
            System.setProperty("matlabroot", root.getPath());
            Class.forName(Instrument.class.getName(), true, InstalledToolbox.class.getClassLoader());
            installed = true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (old == null) {
                System.clearProperty("matlabroot");
            } else {
                System.setProperty("matlabroot", old);
            }
        }
    }
}
