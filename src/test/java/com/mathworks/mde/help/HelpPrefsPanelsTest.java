/*
 * Builds the help preference panels on the event thread with private preferences and operates
 * their named controls. It then checks what each commit stores in the help preferences or what
 * validation returns. The classic panel depends on the default locale, so those tests set a fixed
 * locale first, and one restores the earlier locale afterwards. The Doc Center test builds and
 * closes panels, then fires the setting-change dispatcher to show the closed panels stay as they
 * were.
 */
package com.mathworks.mde.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.services.Prefs;

import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help preference panels: the help panel and the classic help panel (with its search history and
 * language sections) store what is chosen when committed; a product filter that keeps no product is
 * refused; a closed Doc Center panel follows no later setting change.
 */
public class HelpPrefsPanelsTest {

    @BeforeClass
    public static void privatePreferences() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void helpPanelStoresFilterHelpOnSelectionAndHistorySize() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Choosing Selected Products turns the product filter on, and validation must pass
            // before the changes are committed.
            Container panel = HelpPrefsPanel.createPrefsPanel();
            ((AbstractButton) MdeTestSupport.named(panel, "Selected Products")).doClick();
            ((AbstractButton) MdeTestSupport.named(panel, "HelpOnSelectionUseBrowserRadioButton")).doClick();
            ((JSpinner) MdeTestSupport.named(panel, "HistorySizeField")).setValue(10);
            assertTrue(HelpPrefsPanel.validatePrefsPanel());
            HelpPrefsPanel.commitPrefsChanges(true);
        });
        // Engine counts as an installed product that stays selected once the filter is on.
        assertTrue(HelpPrefs.getProductFilterEnabled());
        assertTrue(HelpPrefs.isInstalledProductSelected("Engine"));
        assertTrue(HelpPopup.isShowingHelpBrowser());
        assertEquals(10, HelpBrowserPrefs.getSearchHistoryMaximumSize());
    }

    @Test
    public void classicPanelStoresTheLanguageChosen() throws Exception {
        // Under the Japanese locale the panel offers the language choice, so the English button
        // exists; clicking it stores en.
        Locale.setDefault(Locale.JAPAN);
        SwingUtilities.invokeAndWait(() -> {
            Container panel = (Container) ClassicHelpPrefsPanel.createPrefsPanel();
            ((AbstractButton) MdeTestSupport.named(panel, "HelpLanguageEnglishButton")).doClick();
            ((JSpinner) MdeTestSupport.named(panel, "HistorySizeField")).setValue(7);
            ClassicHelpPrefsPanel.commitPrefsChanges(true);
        });
        assertEquals("en", Prefs.getStringPref("HelpDocLocale", null));
        assertEquals(7, HelpBrowserPrefs.getSearchHistoryMaximumSize());
    }

    @Test
    public void classicPanelListsFewerProductsBesideTheLanguageChoice() throws Exception {
        Locale before = Locale.getDefault();
        try {
            SwingUtilities.invokeAndWait(() -> {
                Locale.setDefault(Locale.US);
                // Both panels are built on the event thread, one under the US locale and one under
                // Japan, and only the Japan one shows the language section.
                JTable alone = MdeTestSupport.named((Container) ClassicHelpPrefsPanel.createPrefsPanel(), "Product Filter Table");
                Locale.setDefault(Locale.JAPAN);
                JTable withLanguage = MdeTestSupport.named((Container) ClassicHelpPrefsPanel.createPrefsPanel(), "Product Filter Table");
                // The product filter panel is six table rows shorter beside the language section,
                // so the difference in preferred heights is exactly six row heights.
                assertEquals(6 * alone.getRowHeight(),
                    SwingUtilities.getAncestorOfClass(ProductFilterPanel.class, alone).getPreferredSize().height
                    - SwingUtilities.getAncestorOfClass(ProductFilterPanel.class, withLanguage).getPreferredSize().height);
            });
        } finally {
            // Restored even on failure so later tests see the locale they started with.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aFilterThatKeepsNoProductIsRefused() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Container panel = HelpPrefsPanel.createPrefsPanel();
            ((AbstractButton) MdeTestSupport.named(panel, "Selected Products")).doClick();
            ((AbstractButton) MdeTestSupport.named(panel, "filter.clear_all")).doClick();
        });
        // Starts true, so a validation that never runs cannot pass as a refusal.
        AtomicBoolean valid = new AtomicBoolean(true);
        // Validation runs on its own thread because it shows a modal message and invokeAndWait
        // blocks until OK is pressed; this thread stays free to press it.
        Thread check = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> valid.set(HelpPrefsPanel.validatePrefsPanel()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        check.start();
        MdeTestSupport.pressDialogButton("OK");
        check.join();
        assertFalse(valid.get());
    }

    /** Doc Center panels, once closed, no longer follow the setting changes that the dispatcher sends. */
    @Test
    public void closedDocCenterPanelsFollowNoSettingChange() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Two panels are built and closed in reverse order of creation; first is kept so its
            // component can be watched after it is closed.
            DocCenterPrefsPanel first = new DocCenterPrefsPanel();
            new DocCenterPrefsPanel().dispose();
            first.dispose();
            DocCenterLocationPanel firstLocation = new DocCenterLocationPanel(DocLocation.INSTALLED);
            DocCenterLocationPanel secondLocation = new DocCenterLocationPanel(DocLocation.INSTALLED);
            // Both location panels detach with removeListeners before any event is sent.
            firstLocation.removeListeners();
            secondLocation.removeListeners();
            AtomicInteger rebuilt = new AtomicInteger();
            // A rebuild would remove child components, so counting componentRemoved events detects
            // one.
            first.getComponent().addContainerListener(new ContainerAdapter() {
                @Override
                public void componentRemoved(ContainerEvent e) {
                    rebuilt.incrementAndGet();
                }
            });
            // Events are sent only after every panel is closed, and neither the checkbox nor the
            // web button may change.
            DocCenterSettingChangedEventDispatcher.getInstance().docCenterShowUninstalledProductsChanged(true);
            DocCenterSettingChangedEventDispatcher.getInstance().docCenterLocationChanged(DocLocation.WEB);
            assertEquals("a closed panel is not rebuilt", 0, rebuilt.get());
            assertFalse(((AbstractButton) MdeTestSupport.named(first.getComponent(), "ShowUninstalled")).isSelected());
            assertFalse(((AbstractButton) MdeTestSupport.named((Container) firstLocation.getComponent(),
                                                               "DocCenterLocationWebButton")).isSelected());
        });
    }
}
