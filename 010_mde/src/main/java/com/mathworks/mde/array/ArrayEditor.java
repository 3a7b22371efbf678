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

/**
 * One editor exists per variable name. The constructor adds it to sOpenArraysHash and
 * DTCL.clientClosed removes it, so a lookup by name finds only editors that are still open.
 */
class ArrayEditor extends DTClientBase {
    private static Hashtable sOpenArraysHash = new Hashtable();
    private static Icon sIcon = null;
    private static Icon sIconSmall = null;

    protected String fVarName = "";

    private VariablePanel fVarPanel;
    private PL    fPL;

    /**
     * Reuse selects the existing desktop client. Otherwise the constructor registers itself in the
     * table and adds itself to the desktop, so nothing else is needed here.
     */
    static void showEditor(String varName) {
        ArrayEditor ed = getPreexistingArrayEditor(varName);
        if (ed != null) {
            ed.getParentDesktop().setClientSelected(ed, true);
        } else {
            ed = new ArrayEditor(varName);
        }
    }

    /**
     * Either set the named editor to read-only, or make it editable, depending
     * on the value of the <code>isEditable</code> boolean.
     * 
     * @param varName name of the editor/array to set editable or read-only.
     * @param isEditable if true, make the array editable, otherwise, make it read-only.
     */
    static void setEditable(String varName, boolean isEditable) {
        // Does nothing when no editor is open for varName.
        ArrayEditor ed = getPreexistingArrayEditor(varName);
        if (ed != null) {
            ed.internalSetEditable(isEditable);
        }
    }

    /**
     * Returns true if the named variable/editor is editable.
     * @param varName the name of the variable/editor to check.
     * @return true if the named variable/editor is editable, and false if it is read-only.
     */
    static boolean isEditable(String varName) {
        // Returns false both for a read-only editor and when no editor is open for varName.
        boolean isEditable = false;
        ArrayEditor ed = getPreexistingArrayEditor(varName);
        if (ed != null) {
            isEditable = ed.internalIsEditable();
        }
        return isEditable;
    }

    /**
     * Set the editor to editable or non-editable (read-only), depending
     * on the value of <code>isEditable</code> boolean.  If not editable,
     * change the title of the editor to reflect this.
     * @param isEditable if true, make the editor internal to <code>this</code> editable, 
     * otherwise, make it non-editable.
     */
    private void internalSetEditable(boolean isEditable) {
        fVarPanel.setEditable(isEditable);
        if (isEditable) {
            setTitle(fVarName);
        } else {
            // The read-only title comes from a bundle pattern with the variable name as argument
            // 0. Making the editor editable again restores the plain name.
            final Object[] obj = new Object[] {fVarName};
            setTitle(MessageFormat.format(ArrayEditorResources.getBundle().getString("title.readOnly"), obj));
        }
    }

    /**
     * Determines if this editor is editable.
     * @return true if this editor is editable, and false if not.
     */
    private boolean internalIsEditable() {
        return fVarPanel.isEditable();
    }

    /**
     * Look in the <code>sOpenArraysHash</code> to see if we already have an editor for <code>varName</code>.
     * If so, return it, otherwise return null.
     * @param varName name of the variable/editor to look for.
     * @return null if nothing found, otherwise the ArrayEditor being searched for.
     */
    private static ArrayEditor getPreexistingArrayEditor(String varName) {
        ArrayEditor ed = null;
        // Hashtable throws NullPointerException on a null key, so varName must be non-null here
        // and in every caller.
        if (sOpenArraysHash.containsKey(varName)) {
            ed = (ArrayEditor) sOpenArraysHash.get(varName);
        } 
        return ed;
    }

    /**
     * Registering first means a second editor for the same name would replace the earlier table
     * entry. showEditor avoids this by checking for an existing editor first.
     */
    private ArrayEditor(String varName) {
        // Remember this variable name and editor pair
        sOpenArraysHash.put(varName, this);
        // Keep the desktop from reopening this client.
        this.putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        fVarName = varName;
        // The icons are loaded once and shared by every editor. Both are assigned together, so
        // testing sIcon alone is enough.
        if (sIcon == null) {
            String root = "/com/mathworks/mlwidgets/workspace/resources/";
            sIconSmall = new ImageIcon(this.getClass().getResource(root + "variable_open.gif"));
            sIcon = new ImageIcon(this.getClass().getResource(root + "editor_array32.gif"));
        }

        setOpaque(false);
        setBounds(10,10,200,200);
        setMultipleInstances(true);
        setGroup("Array Editor");
        setIcon(sIcon);
        setSmallIcon(sIconSmall);
        setName("ArrayEditor");

        // The panel starts from the preferences current at this moment. Later changes reach it
        // only through the PL listeners registered below.
        fVarPanel = new VariablePanel(varName);
        fVarPanel.setFormat(ArrayEditorPrefs.getDefaultFormat());
        fVarPanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
        fVarPanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());
        fVarPanel.setFont(FontPrefs.getFontForComponent("Array Editor"));
        
        // Set the foreground (text) and background (background...) colors of the editor
        setColors();
        
        // The listeners are created after fVarPanel exists because every PL callback uses it.
        fPL = new PL();

        FontPrefs.addFontListener("Array Editor", fPL);
        // Listen to change in direction and boolean value to move on <enter> keystroke
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterMotionDirectionKey());
        // Listen to changes in foreground (text) and background colors.
        ColorPrefs.addColorListener("ColorsText", fPL);
        ColorPrefs.addColorListener("ColorsBackground", fPL);

        setLayout(new BorderLayout());
        add(fVarPanel);

        // Fetch the menu bar and tool bar and add them to the desktop.
        fVarPanel.getActionProvider();
        // The initial bars are read from the panel's client properties. Later replacements arrive
        // through PL.propertyChange, registered below.
        setMenuBar((MJMenuBar)fVarPanel.getClientProperty(DTClientProperty.MENU_BAR));
        setToolBar((MJToolBar)fVarPanel.getClientProperty(DTClientProperty.TOOL_BAR));

        // When the menu bar / tool bar changes, listen to this event and add the new menu bar.
        fVarPanel.addPropertyChangeListener(fPL);
        // Anytime the Array Editor gets the focus, pass it on to the variable panel.
        addFocusListener(fPL);
        
        // Added to the desktop last, so the client is fully configured before it is shown. DTCL
        // keeps the editor reference it needs for cleanup on close.
        MLDesktop.getInstance().addClient(this, varName, true, null, true, new DTCL(this));
    }
 
    /**
     * Cleans up the editor's listeners, menu bar, tool bar and variable panel
     * when its desktop client is closed.
     */
    static class DTCL extends DTClientAdapter {
        private final ArrayEditor editor;

        DTCL(ArrayEditor editor) {
            this.editor = editor;
        }

        /**
         * The entry is removed from the table first, so a later showEditor for this name builds a
         * new editor instead of selecting the closing one.
         */
        public void clientClosed(DTClientEvent theEvent) {
            // Remove the editor being closed from the hashtable it lives in
            sOpenArraysHash.remove(editor.fVarName);

            // Dispose on the menubar manually.
            MJMenuBar menu = (MJMenuBar)editor.fVarPanel.getClientProperty(DTClientProperty.MENU_BAR);

            // Remove the menu bar and tool bar from the desktop
            editor.setMenuBar((MatlabArrayDTMenuBar)null);
            // The menu bar is disposed only after it has been detached from the desktop.
            if (menu != null) {
                menu.dispose();
            }

            editor.setToolBar((VariableToolBar)null);

            // Unregister as a listener of the font change event.
            FontPrefs.removeFontListener("Array Editor", editor.fPL);
            // Unregister as a listener of the preference change events.
            Prefs.removeListener(editor.fPL);
            // UnRegister as a listener of the color change event.
            ColorPrefs.removeColorListener("ColorsText", editor.fPL);
            ColorPrefs.removeColorListener("ColorsBackground", editor.fPL);

            editor.fVarPanel.cleanup();
            editor.remove(editor.fVarPanel);
            editor.fVarPanel.removePropertyChangeListener(editor.fPL);
            // fVarPanel is cleared only after every listener that touches it has been removed.
            // focusGained checks for null because focus events can still arrive.
            editor.fVarPanel = null;

            super.clientClosed(theEvent);
        }        
    }
    
    /**
     * A single listener object serves every registry, so each registry needs exactly one removal
     * in clientClosed.
     */
    class PL implements FontListener, PrefListener, FocusListener, PropertyChangeListener {
        public void fontChanged(Font aFont) {
            fVarPanel.setFont(aFont);
        }

        /**
         * Implementation of <code>PrefListener</code> interface.
         * @param evt <code>PrefEvent</code> containing the key and
         * value of the event, in this case, we care about
         * <code>"ColorsText"</code>,
         * <code>"ColorsBackground"</code> and motion on <enter> key.
         */
        public void prefChanged(PrefEvent evt) {
            String key = evt.getPrefKey();
            // Any key other than the two color keys re-reads both enter-motion settings, whichever
            // of them changed.
            if (key.equals("ColorsText") || key.equals("ColorsBackground")) {
                setColors();
            } else {
                fVarPanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
                fVarPanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());
            }
        }

        public void focusGained(FocusEvent e) {
            // Skipped once the panel has been released or its cleanup has started.
            if (fVarPanel != null && !fVarPanel.isCleanupInitiated()) {
                fVarPanel.requestFocus();
            }
        }

        public void focusLost(FocusEvent e) {
        }

        /**
        * Respond to the MENU_BAR and TOOL_BAR property changes raised by the
        * VariablePanel by putting the new bar on the desktop.
        * @param changes The changes to this property
        */
        public void propertyChange(PropertyChangeEvent changes) {
            // Property names are compared with the constants' toString(). A null value clears the
            // bar, and values of any other type are ignored.
            if ( changes .getPropertyName().equals(DTClientProperty.MENU_BAR.toString()) ) {
                Object newValue = changes.getNewValue();
                if ( newValue == null || newValue instanceof MJMenuBar) {
                  setMenuBar((MJMenuBar)newValue);
                }
            }
            if ( changes.getPropertyName().equals(DTClientProperty.TOOL_BAR.toString()) ) {
                // Just make sure it's an MJToolBar
                Object newValue = changes.getNewValue();
                if ( newValue == null || newValue instanceof MJToolBar) {
                  setToolBar((MJToolBar)newValue);
                }
            }
        }
    }

    /**
     * Set the foreground (text) and background colors of the Array Editor editor.
     */
    private void setColors() {
        fVarPanel.setForeground(ColorPrefs.getTextColor());
        fVarPanel.setBackground(ColorPrefs.getBackgroundColor());   
    }
}
