/*
 * Checks the editor's preference pages, once through the dialog and once panel by panel. The first
 * test opens the dialog from an open editor's Preferences item and switches areas with
 * showPrefsDialog. It finds controls by component name among those showing and changes one or more
 * values on each page. After OK it reads the stored preferences and checks what the open editor
 * shows. The other two tests build a single panel, set its fields and call its static commit or
 * validate method without any dialog. Each test first switches to private preferences.
 */
package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.mcode.MFoldType;

import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The editor's preference panels, opened from its Preferences item: a changed value is stored when OK commits, and
 * the open editor shows the display choices.
 */
public class EditorPrefsPanelsTest {

    private static Frame prefsWindow() throws Exception {
        // Looks for a showing frame named "PreferencesWindow"; null means none is open, which the
        // test also uses to check that OK closed it.
        return onEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                if ("PreferencesWindow".equals(f.getName()) && f.isShowing()) {
                    return f;
                }
            }
            return null;
        });
    }

    /** Shows the area of the open dialog, as the engine's preferences command does, and gives its window. */
    private static Frame show(String area) throws Exception {
        MLPrefsDialogServices.showPrefsDialog(area);
        // Waits for the dialog to switch areas before looking for its window and controls.
        settle();
        return prefsWindow();
    }

    /** The showing component of the name: the panels of the areas shown before stay in the window, hidden. */
    private static java.awt.Component shown(java.awt.Container root, String name) {
        // Depth first over all children. Only a showing component with the name counts, so a
        // control of the same name on a hidden, earlier page is skipped.
        for (java.awt.Component c : root.getComponents()) {
            if (c.isShowing() && name.equals(c.getName())) {
                return c;
            }
            java.awt.Component found = c instanceof java.awt.Container ? shown((java.awt.Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Frame window, String name) throws Exception {
        onEdt(() -> {
            // The cast fails if the named component is not a button; a missing control fails the
            // assertion, which reports its name.
            AbstractButton button = (AbstractButton) shown(window, name);
            assertNotNull(name, button);
            button.doClick();
            return null;
        });
    }

    private static void type(Frame window, String name, String text) throws Exception {
        onEdt(() -> {
            JTextField field = (JTextField) shown(window, name);
            field.setText(text);
            // A JFormattedTextField keeps its old value until an edit is committed, so setText
            // alone would not be stored; commitEdit throws a ParseException for text it cannot
            // parse.
            if (field instanceof JFormattedTextField) {
                ((JFormattedTextField) field).commitEdit();
            }
            return null;
        });
    }

    @Test
    public void eachPanelStoresItsChangedValueOnOk() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        java.io.File file = java.io.File.createTempFile("prefs", ".m");
        MLEditorServices.openDocument(file.getPath());
        settle();
        menu(document(file.getName()), "Preferences");
        settle();
        assertNotNull("the editor's Preferences item opens the dialog", prefsWindow());

        EditorViewContainer evc = document(file.getName());
        Frame window = show("Editor/Debugger.Keyboard");
        // Emacs bindings, a tab size of 0 and an indent of 2, all checked after OK.
        click(window, "EmacsKeyBindingsRB");
        type(window, "TabSizeInputField", "0");
        type(window, "IndentSizeInputField", "2");
        // the Tab page of a later editor generation, which wrote the tab size too, is not among the pages
        show("Editor/Debugger.Tab");
        // Line numbers are on before the change, so that the check after OK shows the Display
        // page's click turning them off.
        assertNotNull("the editor shows its line numbers", onEdt(() -> child(evc, org.netbeans.editor.GlyphGutter.class)));
        // Each click shows its area again first, so the button found is the one on that page.
        click(show("Editor/Debugger.Display"), "DataTips");
        click(show("Editor/Debugger.Display"), "ShowLineNumbers");
        click(show("Editor/Debugger.Code Folding"), "MCodeFolding");
        window = show("Editor/Debugger.Cell Mode");
        click(window, "RestrictOutputCheckbox");
        type(window, "MaxOutputLinesTextField", "7");
        java.awt.Component height = shown(show("Editor/Debugger.Cell Mode Images"), "MaxHeightPixelsText");
        // The field must be laid out at its preferred width, that is, not stretched or squeezed by
        // the page's rows.
        assertEquals("the page's rows keep their heights", height.getPreferredSize().width, height.getWidth());
        click(show("Editor/Debugger.Language"), "MBlockIndentRB");
        // Read after the DataTips click but before OK: the stored value is still the old one, so
        // after OK it must be its opposite.
        boolean dataTips = Prefs.getBooleanPref("EditorEnableDataTips", false);

        click(prefsWindow(), "OK");
        // OK stores the pages on a thread of its own, in the order they were first shown: the Language page's last
        MdeTestSupport.until(() -> "BlockIndent".equals(Prefs.getStringPref("EditorMIndentMode", "")));
        // The Emacs choice is stored as scheme 2; 1 is the default used when nothing is stored.
        assertEquals(2, Prefs.getIntegerPref("EditorKeyBindingScheme", 1));
        assertEquals("a tab size below 1 is stored as 1", 1, EditorOptions.getSpacesPerTab());
        assertEquals(2, Prefs.getIntegerPref("EditorSpacesPerIndent", 4));
        assertEquals(!dataTips, Prefs.getBooleanPref("EditorEnableDataTips", false));
        assertFalse(Prefs.getBooleanPref(EditorPrefsCodeFoldPanel.PREF_FOLD_ENABLE, true));
        assertTrue(EditorOptions.isCodepadRestrictOutputOn());
        assertEquals(7, EditorOptions.getCodepadMaxOutputLines());
        assertEquals("BlockIndent", Prefs.getStringPref("EditorMIndentMode", ""));
        assertTrue(MFoldType.FUNCTION.isFoldEnabled());
        assertTrue(PrefsDialog.getPrefsDialog() == null || prefsWindow() == null);
        settle();
        assertNull("the line numbers are turned off", onEdt(() -> child(evc, org.netbeans.editor.GlyphGutter.class)));
        assertEquals("the text limit line is drawn at its column", (Integer) java.awt.Color.LIGHT_GRAY.getRGB(), onEdt(() -> {
            com.mathworks.widgets.SyntaxTextPane pane = pane(evc);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(pane.getWidth(), pane.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            pane.paint(g);
            g.dispose();
            // Column 75 in pixels: the left inset plus 75 widths of 'm'. With an inset of 2 and
            // 'm' 7 pixels wide, that is x = 527, sampled 2 pixels above the bottom.
            return image.getRGB(pane.getInsets().left + 75 * pane.getFontMetrics(pane.getFont()).charWidth('m'), pane.getHeight() - 2);
        }));
    }

    @Test
    public void aSizeThatIsNoNumberKeepsItsValueAndTheOthersAreStored() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        java.awt.Container panel = onEdt(() -> EditorPrefsKeyboardPanel.createPrefsPanel());
        int tabSize = EditorOptions.getSpacesPerTab();
        onEdt(() -> {
            // "four" cannot be parsed, so the tab size must keep its value while the valid indent
            // of 3 is still stored.
            MdeTestSupport.<JTextField>named(panel, "TabSizeInputField").setText("four");
            MdeTestSupport.<JTextField>named(panel, "IndentSizeInputField").setText("3");
            return null;
        });
        EditorPrefsKeyboardPanel.commitPrefsChanges(true);
        assertEquals(tabSize, EditorOptions.getSpacesPerTab());
        assertEquals(3, Prefs.getIntegerPref("EditorSpacesPerIndent", 4));
    }

    @Test
    public void checkingANewOutputFolderLeavesNoFolderBehind() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        java.awt.Container panel = onEdt(() -> EditorPrefsCodepadPanel.createPrefsPanel());
        // A folder inside a fresh temp folder that is never created; the path entered points at
        // "report" inside it.
        java.io.File folder = new java.io.File(java.nio.file.Files.createTempDirectory("publish").toFile(), "html");
        onEdt(() -> {
            MdeTestSupport.<AbstractButton>named(panel, "CustonOutputLocationButton").doClick();
            MdeTestSupport.<JTextField>named(panel, "CodepadCustonOutputText").setText(new java.io.File(folder, "report").getPath());
            return null;
        });
        // Validation must accept the path and must not create the folder, or any folder above
        // "report", while checking it.
        assertTrue(onEdt(() -> EditorPrefsCodepadPanel.validatePrefsPanel()));
        assertFalse(folder.exists());
    }
}
