/*
 * Opens one desktop client per variable name to edit that variable in a VariablePanel, and keeps
 * the open editors in a static table keyed by name, so asking to show a name that is already open
 * selects that editor instead of making another. The constructor registers the editor in the
 * table, sets up the panel from the preferences, installs one PL listener for font, preference,
 * color, focus and panel property changes, takes the panel's menu bar and tool bar, and finally
 * adds itself to the desktop with a DTCL. When the client closes, DTCL undoes this: it drops the
 * table entry, disposes the menu bar, unregisters PL and releases the panel. The static
 * setEditable and isEditable methods act only on an editor found in the table.
 */
package com.mathworks.mde.array;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.array.MatlabArrayDTMenuBar;
import com.mathworks.mlwidgets.array.VariablePanel;
import com.mathworks.mlwidgets.array.VariableToolBar;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ArrayEditor extends DTClientBase
{
    private static Hashtable sOpenArraysHash = new Hashtable();
    private static Icon sIcon = null;

    /**
     * When no editor is open, the constructor both registers the editor and adds it to the
     * desktop, so the new object needs no reference here.
     */
    static void showEditor(String var) {
        ArrayEditor arrayEditor = getPreexistingArrayEditor(var);
        if (arrayEditor != null) {
            arrayEditor.getParentDesktop().setClientSelected(arrayEditor, true);
        }
        else {
            new ArrayEditor(var);
        }
    }

    /**
     * Does nothing when no editor is open for var.
     */
    static void setEditable(String var, boolean isEditable) {
        ArrayEditor arrayEditor = getPreexistingArrayEditor(var);
        if (arrayEditor != null)
            arrayEditor.internalSetEditable(isEditable);
    }

    /**
     * Reports false when no editor is open for var.
     */
    static boolean isEditable(String var) {
        boolean result = false;
        ArrayEditor arrayEditor = getPreexistingArrayEditor(var);
        if (arrayEditor != null)
            result = arrayEditor.internalIsEditable();
        return result;
    }


    /**
     * An editable title is the bare variable name; a read-only title fills the bundle's
     * "title.readOnly" pattern with the name as argument {0}.
     */
    private void internalSetEditable(boolean isEditable) {
        fVarPanel.setEditable(isEditable);
        if (isEditable) {
            setTitle(fVarName);
        }
        else {
            String pattern = ArrayEditorResources.getBundle().getString("title.readOnly");
            Object[] args = { fVarName };
            setTitle(MessageFormat.format(pattern, args));
        }
    }

    private boolean internalIsEditable() {
        return fVarPanel.isEditable();
    }

    protected String fVarName = "";
    private VariablePanel fVarPanel;
    private PL fPL;

    /**
     * Returns null when var is not a key; var must be non-null, because Hashtable rejects null
     * keys.
     */
    private static ArrayEditor getPreexistingArrayEditor(String var) {
        ArrayEditor result = null;

        if (sOpenArraysHash.containsKey(var)) {
            result = (ArrayEditor)sOpenArraysHash.get(var);
        }
        return result;
    }

    private ArrayEditor(String var) {
        // The entry stays until DTCL.clientClosed removes it, and until then showEditor and the
        // editable methods reach this editor by name.
        sOpenArraysHash.put(var, this);
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);
        fVarName = var;
        // The icon is loaded once and then shared by every editor through the static field.
        if (sIcon == null) {
            sIcon = new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/workspace/resources/variable_open.gif"));
        }

        setOpaque(false);
        setBounds(10, 10, 200, 200);

        setMultipleInstances(true);
        setGroup("Array Editor");

        setIcon(sIcon);

        fVarPanel = new VariablePanel(var);
        fVarPanel.setFormat(ArrayEditorPrefs.getDefaultFormat());
        fVarPanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
        fVarPanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());

        // set the panel font
        Font f = FontPrefs.getFontForComponent("Array Editor");

        fVarPanel.setFont(f);

        setColors();

        // One PL object is registered with every source, and the same reference is needed to
        // unregister it in DTCL.clientClosed.
        fPL = new PL();

        FontPrefs.addFontListener("Array Editor", fPL);
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterMotionDirectionKey());
        ColorPrefs.addColorListener("ColorsText",       fPL);
        ColorPrefs.addColorListener("ColorsBackground", fPL);

        setLayout(new BorderLayout());
        add(fVarPanel);

        // makes the panel build its actions, menu bar and tool bar
        fVarPanel.getActionProvider();

        // The menu bar and tool bar are read from the panel's client properties after
        // getActionProvider has built them.
        MJMenuBar mb = (MJMenuBar)fVarPanel.getClientProperty(DTClientProperty.MENU_BAR);
        setMenuBar(mb);

        MJToolBar tb = (MJToolBar)fVarPanel.getClientProperty(DTClientProperty.TOOL_BAR);
        setToolBar(tb);

        // Added after the first bars are installed; later replacements of the panel's bars reach
        // the editor through PL.propertyChange.
        fVarPanel.addPropertyChangeListener(fPL);
        addFocusListener(fPL);
        MLDesktop desk = MLDesktop.getInstance();
        // The desktop is told about the client only after the panel is fully set up, and the DTCL
        // passed here performs the cleanup on close.
        desk.addClient(this, var, true, null, true, new DTCL(this));
    }

    private void setColors() {
        fVarPanel.setForeground(ColorPrefs.getTextColor());
        fVarPanel.setBackground(ColorPrefs.getBackgroundColor());
    }

    class PL implements FontListener, PrefListener,
        FocusListener, PropertyChangeListener
    {
        public void fontChanged(Font f) {
            fVarPanel.setFont(f);
        }

        public void prefChanged(PrefEvent evt) {
            String key = evt.getPrefKey();
            // Color changes arrive under the keys "ColorsText" and "ColorsBackground"; any other
            // key is taken as an Enter-motion preference, and both Enter settings are re-read.
            if (key.equals("ColorsText") || key.equals("ColorsBackground")) {
                setColors();
            }
            else {
                fVarPanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
                fVarPanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());
            }
        }

        /**
         * Passes focus on to the panel so that keystrokes reach the grid and not the empty
         * container.
         */
        public void focusGained(FocusEvent evt) {
            fVarPanel.requestFocus();
        }

        public void focusLost(FocusEvent evt) {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // become aware of menu bar
            if (evt.getPropertyName().equals(DTClientProperty.MENU_BAR.toString())) {
                Object newVal = evt.getNewValue();
                // Only null or a value of the expected bar type is forwarded; any other value is
                // ignored.
                if (newVal == null || newVal instanceof MJMenuBar)
                    setMenuBar((MJMenuBar)newVal);
            }

            if (evt.getPropertyName().equals(DTClientProperty.TOOL_BAR.toString())) {
                Object newVal = evt.getNewValue();
                if (newVal == null || newVal instanceof MJToolBar)
                    setToolBar((MJToolBar)newVal);
            }
        }
    }


    /**
     * A static class with an explicit editor reference, handed to the desktop to tear the editor
     * down when its client closes.
     */
    static class DTCL extends DTClientAdapter {
        private final ArrayEditor editor;

        DTCL(ArrayEditor editor) {
            this.editor = editor;
        }

        public void clientClosed(DTClientEvent evt) {
            // The name is removed first, so a later showEditor for the same variable builds a new
            // editor.
            sOpenArraysHash.remove(editor.fVarName);
            // The menu bar is fetched before the editor's bar is cleared, so that it can still be
            // disposed.
            MJMenuBar menuBar = (MJMenuBar)editor.fVarPanel.getClientProperty(DTClientProperty.MENU_BAR);
            editor.setMenuBar((MatlabArrayDTMenuBar)null);
            if (menuBar != null) {
                    menuBar.dispose();
            }
                    
            VariableToolBar toolBar = null;
            editor.setToolBar(toolBar);
            FontPrefs.removeFontListener("Array Editor", editor.fPL);
            Prefs.removeListener(editor.fPL);
            ColorPrefs.removeColorListener("ColorsText",       editor.fPL);
            ColorPrefs.removeColorListener("ColorsBackground", editor.fPL);
            // After this the panel reference is null, and the editor, no longer in the table,
            // can't be reached through the static methods.
            editor.fVarPanel.cleanup();
            editor.remove(editor.fVarPanel);
            editor.fVarPanel.removePropertyChangeListener(editor.fPL);
            editor.fVarPanel = null;

            super.clientClosed(evt);
        }
    }
}
