/*
 * Registers the layout panel and a stub panel with the preferences dialog, opens the dialog with
 * the stub selected, switches to the layout panel through the tree, toggles a box and presses OK.
 * The stub class counts installPrefs calls and records the flag it is committed with. The test
 * waits for the OK commit to reach the preference store, then checks both panels were committed
 * and the window closed.
 */
package com.mathworks.ide.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrefsDialogTest {

    /** A registrant as the dialog expects one: static methods that make, install and commit its panel. */
    public static class Extra {
        /**
         * Counts installPrefs calls.
         */
        static int sInstalled;
        /**
         * Null until commitPrefsChanges runs, then holds the flag it was given.
         */
        static Boolean sCommitted;

        public static void installPrefs() {
            sInstalled++;
        }

        public static Component createPrefsPanel() {
            JPanel p = new JPanel();
            p.setName("extra");
            return p;
        }

        public static void commitPrefsChanges(boolean ok) {
            sCommitted = ok;
        }
    }

    @BeforeClass
    public static void keepPrefsOutOfHome() throws Exception {
        System.setProperty("prefs.file", File.createTempFile("prefs", ".properties").getPath());
    }

    /**
     * Searches depth-first and returns the first match. When text is non-null the child is cast to
     * AbstractButton, so only button types may be searched by text.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheRegisteredPanelsAndCommitsThemOnOk() throws Exception {
        PrefsDialog.registerPanel("Layout", "com.mathworks.ide.layout.LayoutPrefs");
        PrefsDialog.registerPanel("Layout.Extra", Extra.class.getName());
        // Registering the stub called installPrefs exactly once.
        assertEquals(1, Extra.sInstalled);
        final Vector<PanelRegistrant> registrants = new Vector<PanelRegistrant>();
        registrants.add(new PanelRegistrant("Layout", "com.mathworks.ide.layout.LayoutPrefs"));
        registrants.add(new PanelRegistrant("Layout.Extra", Extra.class.getName()));

        final PrefsDialog[] dialog = new PrefsDialog[1];
        // Built on the event thread with the stub's panel selected first.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new PrefsDialog(registrants, "Layout.Extra"));
        // An empty task waits until the events queued during construction have run, so the window
        // is shown before it is searched.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(dialog[0], PrefsDialog.getPrefsDialog());
        Frame frame = null;
        // Keeps the last showing frame named PreferencesWindow.
        for (Frame f : Frame.getFrames()) {
            if ("PreferencesWindow".equals(f.getName()) && f.isShowing()) {
                frame = f;
            }
        }
        assertTrue(registrants.get(1).getThePanel().isShowing());
        final Frame shown = frame;
        // Selecting the tree's first row switches the dialog to the Layout panel.
        SwingUtilities.invokeAndWait(() -> {
            ((com.mathworks.mwt.MWTreeView) find(shown, com.mathworks.mwt.MWTreeView.class, null)).select(0, 0);
        });
        SwingUtilities.invokeAndWait(() -> { });
        Component layoutPanel = registrants.get(0).getThePanel();
        assertTrue(layoutPanel.isShowing());

        // The box is toggled and OK pressed in one event-thread task, so nothing runs in between.
        SwingUtilities.invokeAndWait(() -> {
            find((Container) layoutPanel, JCheckBox.class, "Show names in the component palette").setSelected(true);
            find(shown, AbstractButton.class, "OK").doClick();
        });
        // the commit thread commits the panels in the order they were opened: Extra, then Layout
        for (int i = 0; i < 100 && !Prefs.getBooleanPref("LayoutToolNames", false); i++) {
            // Polls for at most 100 × 20 ms, about two seconds.
            Thread.sleep(20);
        }
        // Layout is committed after the stub, so once its value is seen the stub's flag is already
        // TRUE.
        assertEquals(Boolean.TRUE, Extra.sCommitted);
        assertTrue(Prefs.getBooleanPref("LayoutToolNames", false));
        // Pressing OK also closed the window.
        assertTrue(!shown.isShowing());
    }
}
