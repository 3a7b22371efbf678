package com.mathworks.mde.profiler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** With no desktop window (the engine started without it), the Profiler opens in a window of its own. */
public class ProfilerWithoutDesktopTest {

    @Test
    public void opensInAWindowOfItsOwnAndClosesWithIt() throws Exception {
        File dir = Files.createTempDirectory("desktop-prefs").toFile();
        System.setProperty("prefdir", dir.getPath());
        System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        SwingUtilities.invokeAndWait(() -> Profiler.invoke());
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(MLDesktop.getInstance().hasMainFrame());
        Window window = SwingUtilities.getWindowAncestor(Profiler.getInstance());
        assertTrue(window != null && window.isShowing());
        assertTrue(window.getBounds().equals(new Rectangle(10, 10, 800, 600)));

        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().closeClient(Profiler.getInstance()));
        assertFalse(window.isDisplayable());
    }
}
