/*
 * Opens the live editor's preference panels on private preferences, drives them through named
 * check boxes, and reads back what LiveEditorPreferences stores. One test opens the autocoding
 * panel with an engine command and commits it with OK. The other builds the smart formatting panel
 * directly and commits with false. After each test, every Boolean preference is reset to its
 * default so the tests do not depend on their order.
 */
package com.mathworks.mde.liveeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The live editor's preference panels as the desktop registers them: the autocoding panel opened with the
 * engine's preferences command, changed and committed with OK, is stored; the master toggle turns its sections
 * off; a cancelled autoformatting panel stores nothing.
 */
public class LiveEditorPrefsPanelsTest {

    @BeforeClass
    public static void privatePreferences() throws Exception {
        // Private preferences are set up before MLDesktop.getInstance, so the desktop starts on
        // them.
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance();
    }

    @After
    public void restorePreferences() {
        // Only Boolean defaults are restored; preferences of other types keep whatever a test
        // left.
        for (Preference preference : Preference.values()) {
            if (preference.getDefaultValue() instanceof Boolean) {
                LiveEditorPreferences.setPreference(preference, (Boolean) preference.getDefaultValue());
            }
        }
    }

    /**
     * Polls through MdeTestSupport.until until some showing frame holds a showing component with
     * the name. The one-element array lets the lambda hand the match back out.
     */
    private static Container shownPanel(String name) throws Exception {
        Container[] panel = new Container[1];
        MdeTestSupport.until(() -> {
            for (Frame frame : Frame.getFrames()) {
                panel[0] = frame.isShowing() ? MdeTestSupport.named(frame, name) : null;
                if (panel[0] != null && panel[0].isShowing()) {
                    return true;
                }
            }
            return false;
        });
        return panel[0];
    }

    @Test
    public void autocodingPanelOpenedChangedAndCommittedIsStored() throws Exception {
        // The panel appears only after the engine command has been handled, hence the polling in
        // shownPanel.
        new Matlab().eval("preferences('Editor/Debugger.Live Editor Autocoding')");
        Container panel = shownPanel("LiveEditorPrefsAutoCodingPanel");
        AbstractButton square = MdeTestSupport.named(panel, "SquareParentheses");
        assertTrue(square.isSelected());
        // Both clicks run in one event-thread task: first square parentheses is unticked, then the
        // master toggle is turned off, which must disable that box.
        SwingUtilities.invokeAndWait(() -> {
            square.doClick();
            ((AbstractButton) MdeTestSupport.named(panel, "MasterToggle")).doClick();
        });
        assertFalse(square.isEnabled());
        // OK is searched for in the panel's window, not in the panel, because the button sits in
        // the dialog around it.
        SwingUtilities.invokeAndWait(() -> MdeTestSupport.<AbstractButton>named(SwingUtilities.getWindowAncestor(panel), "OK").doClick());
        // The stored value changes only after the dialog commits, so the test polls for it. The
        // untouched round-parentheses setting stays at its default true, and the master toggle is
        // stored off.
        MdeTestSupport.until(() -> !(Boolean) LiveEditorPreferences.getValue(Preference.AUTOMATIC_CODING_SQUARE_PARENTHESES));
        assertFalse(panel.isShowing());
        assertFalse((Boolean) LiveEditorPreferences.getValue(Preference.AUTOMATIC_CODING));
        assertTrue((Boolean) LiveEditorPreferences.getValue(Preference.AUTOMATIC_CODING_ROUND_PARENTHESES));
    }

    @Test
    public void cancelledAutoformattingPanelStoresNothing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // All steps run on the event thread. commitPrefsChanges(false) is the cancel path, so
            // the clicked Title box must leave the stored value at true.
            Container panel = LiveEditorPrefsSmartFormattingPanel.createPrefsPanel();
            AbstractButton title = MdeTestSupport.named(panel, "Title");
            assertNotNull(title);
            title.doClick();
            LiveEditorPrefsSmartFormattingPanel.commitPrefsChanges(false);
        });
        assertTrue((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_TITLE));
    }
}
