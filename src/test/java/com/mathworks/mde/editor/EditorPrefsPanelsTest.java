package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

/** The editor's preference panels, opened from its Preferences item: a changed value is stored when OK commits. */
public class EditorPrefsPanelsTest {

    private static Frame prefsWindow() throws Exception {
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
        settle();
        return prefsWindow();
    }

    /** The showing component of the name: the panels of the areas shown before stay in the window, hidden. */
    private static java.awt.Component shown(java.awt.Container root, String name) {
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

        click(show("Editor/Debugger.Keyboard"), "EmacsKeyBindingsRB");
        Frame window = show("Editor/Debugger.Tab");
        type(window, "TabSizeInputField", "0");
        type(window, "IndentSizeInputField", "2");
        click(show("Editor/Debugger.Display"), "DataTips");
        click(show("Editor/Debugger.Code Folding"), "MCodeFolding");
        window = show("Editor/Debugger.Cell Mode");
        click(window, "RestrictOutputCheckbox");
        type(window, "MaxOutputLinesTextField", "7");
        click(show("Editor/Debugger.Language"), "MBlockIndentRB");
        boolean dataTips = Prefs.getBooleanPref("EditorEnableDataTips", false);

        click(prefsWindow(), "OK");
        for (int i = 0; i < 100 && Prefs.getIntegerPref("EditorKeyBindingScheme", 1) != 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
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
    }
}
