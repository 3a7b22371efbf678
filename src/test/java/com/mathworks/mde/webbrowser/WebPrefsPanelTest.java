/*
 * Builds the web preference panel on private preferences, fills its proxy fields, commits, and
 * reads the stored proxy settings back.
 */
package com.mathworks.mde.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mlwidgets.html.HTMLPrefs;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web browser's preference panel: the proxy settings are stored when committed. */
public class WebPrefsPanelTest {

    /**
     * Runs once for the class, so the commit writes to private preferences.
     */
    @BeforeClass
    public static void preferenceFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void proxySettingsAreStoredOnCommit() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Container panel = WebPrefsPanel.createPrefsPanel();
            JCheckBox useProxy = MdeTestSupport.named(panel, "ProxyCheckbox");
            useProxy.setSelected(true);
            JTextField host = MdeTestSupport.named(panel, "ProxyHostFieldTextField");
            host.setText("proxy.local");
            JTextField port = MdeTestSupport.named(panel, "ProxyPortTextField");
            port.setText("3128");
            // The commit runs on the event thread right after the edits, while the panel's fields
            // still hold the typed values. The port is stored and read back as the text "3128".
            WebPrefsPanel.commitPrefsChanges(true);
        });
        assertTrue(HTMLPrefs.getUseProxy());
        assertEquals("proxy.local", HTMLPrefs.getProxyHost());
        assertEquals("3128", HTMLPrefs.getProxyPort());
    }
}
