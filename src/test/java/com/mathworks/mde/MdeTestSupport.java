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

    /**
     * Starts the class's main in a JVM of its own, with the arguments, its preferences in prefdir and the
     * installation folder stubs/matlabroot, as the engine starts the desktop at the next start.
     */
    public static Process startInOwnJvm(File prefdir, Class<?> main, String... args) throws IOException {
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
            "-Dprefdir=" + prefdir, "-Dprefs.file=" + new File(prefdir, "prefs.properties"),
            "-Dmatlabroot=" + new File("stubs/matlabroot").getAbsolutePath(), main.getName()));
        command.addAll(java.util.Arrays.asList(args));
        return new ProcessBuilder(command).inheritIO().start();
    }

    /** Waits (letting the event thread run) until the condition holds; fails after ten seconds. */
    public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            org.junit.Assert.assertTrue("still waiting after ten seconds", i < 100);
            Thread.sleep(100);
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** Waits for a dialog that has a button with the text, and presses it. */
    public static void pressDialogButton(String text) throws Exception {
        until(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                javax.swing.AbstractButton button = w instanceof javax.swing.JDialog && w.isShowing() ? withText(w, text) : null;
                if (button != null) {
                    button.doClick();
                    return true;
                }
            }
            return false;
        });
    }

    private static javax.swing.AbstractButton withText(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText())) {
                return (javax.swing.AbstractButton) c;
            }
            javax.swing.AbstractButton found = c instanceof Container ? withText((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A text field shown in a frame of its own, made on the event thread. */
    public static javax.swing.JTextField shownTextField() throws Exception {
        javax.swing.JTextField[] text = new javax.swing.JTextField[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            javax.swing.JFrame frame = new javax.swing.JFrame("Host");
            text[0] = new javax.swing.JTextField(30);
            frame.add(text[0]);
            frame.pack();
            frame.setVisible(true);
        });
        return text[0];
    }

    /** Lets the engine thread and the event thread finish their work. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            com.mathworks.jmi.Matlab.waitForEngine();
            Thread.sleep(100);
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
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

    /** The HTML of a page shown in any window (an HTML renderer) that holds the text, once one does. */
    public static String pageShowing(String text) throws Exception {
        String[] page = new String[1];
        until(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                page[0] = pageWith(w, text);
                if (page[0] != null) {
                    return true;
                }
            }
            return false;
        });
        return page[0];
    }

    private static String pageWith(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof com.mathworks.mlwidgets.html.HTMLRenderer && ((com.mathworks.mlwidgets.html.HTMLRenderer) c).getHtmlText().contains(text)) {
                return ((com.mathworks.mlwidgets.html.HTMLRenderer) c).getHtmlText();
            }
            String found = c instanceof Container ? pageWith((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
