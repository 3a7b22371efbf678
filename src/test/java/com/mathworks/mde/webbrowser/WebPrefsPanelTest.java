package com.mathworks.mde.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlwidgets.html.HTMLPrefs;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web browser's preference panel: the proxy settings are stored when committed. */
public class WebPrefsPanelTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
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

    @SuppressWarnings("unchecked")
    static <T extends Component> T named(Container root, String name) {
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

    @Test
    public void proxySettingsAreStoredOnCommit() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Container panel = WebPrefsPanel.createPrefsPanel();
            JCheckBox useProxy = named(panel, "ProxyCheckbox");
            useProxy.setSelected(true);
            JTextField host = named(panel, "ProxyHostFieldTextField");
            host.setText("proxy.local");
            JTextField port = named(panel, "ProxyPortTextField");
            port.setText("3128");
            WebPrefsPanel.commitPrefsChanges(true);
        });
        assertTrue(HTMLPrefs.getUseProxy());
        assertEquals("proxy.local", HTMLPrefs.getProxyHost());
        assertEquals("3128", HTMLPrefs.getProxyPort());
    }
}
