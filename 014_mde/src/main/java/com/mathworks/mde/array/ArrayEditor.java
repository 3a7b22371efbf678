package com.mathworks.mde.array;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.array.ValuePanel;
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
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;

/**
 * ArrayEditor - editor for array values in the workspace
 */
class ArrayEditor extends DTClientBase
{
    /**
     * Holds at most one open editor per variable name. Every shown entry point moves to the EDT
     * before touching it, which is why a plain HashMap is used without locking.
     */
    private static Map<String, ArrayEditor> sOpenArraysHash = new HashMap<String, ArrayEditor>();
    private static final Icon sIconSmall = new ImageIcon(ArrayEditor.class.getResource("/com/mathworks/mlwidgets/workspace/resources/array_editor_16.png"));
    private static final Icon sIcon = new ImageIcon(ArrayEditor.class.getResource("/com/mathworks/mlwidgets/workspace/resources/editor_array32.gif"));


    /**
    * ValuePanel for displaying values
    */
    private ValuePanel fValuePanel;

    /**
    * Variable name of array
    */
    protected String fVarName = "";

    /**
    * PrefListener and FontListener for responding to appearance setting changes
    */ 
    private PL fPL;


    /**
     * Show the Array Editor for a variable, creating one if none is open yet.
     * Runs on the EDT, rescheduling itself there if called from another thread.
     *
     * @param varName  String varName of array to edit
     */
    /* package */ static void showEditor(final String varName)
    {
        // Calls from other threads are posted and return at once, so the editor may not exist yet
        // when this method returns.
        if(EventQueue.isDispatchThread())
        {
          // Look for pre-existing editor
            ArrayEditor ae = getPreexistingEditor(varName);
            // An editor already open for this name is brought forward rather than duplicated.
            if(ae != null)
            {
                // Make the existing ArrayEditor with this name visible.
                ae.getParentDesktop().setClientSelected(ae, true);
            } // if
            else
            {
                // Create a new ArrayEditor
                ae = new ArrayEditor(varName);
                // Keep a handle to the ArrayEditor
                setPreexistingEditor(varName, ae);
            }
        }
        else
        {
            // The queued call checks the map again when it runs, so two posts for the same name
            // still open a single editor.
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    showEditor(varName);
                } // run()
            }); // invokeLater()
        } // if
    } // showEditor()


    /**
     * Set whether the open array editor for a variable allows cell editing.
     * Runs on the EDT, rescheduling itself there if called from another thread.
     *
     * @param varName String varName of array to edit
     * @param editable whether to allow cell editing
     */
    /* package */ static void setEditable(final String varName, final boolean editable)
    {
        // Ensure that this is done on the EDT
        if(EventQueue.isDispatchThread())
        {
            ArrayEditor ae = getPreexistingEditor(varName);
            // Nothing happens when no editor is open for the name.
            if(ae != null)
                ae.internalSetEditable(editable);
        }
        else
        {
            // Posted in FIFO order, so a showEditor followed by setEditable from the same thread
            // finds the new editor.
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    setEditable(varName, editable);
                } // run()
            }); // invokeLater()
        } // if
    } // setEditable()

    
    /**
     * Get array editor status, whether editable or read-only.
     * Runs on the EDT, waiting for it if called from another thread.
     *
     * @param varName String varName of array
     * @return editable whether cell editing is allowed
     */
    /* package */ static boolean isEditable(final String varName)
    {
        if(EventQueue.isDispatchThread())
        {
            // Stays false when no editor is open, so callers cannot tell a closed editor from a
            // read-only one.
            boolean editable = false;

            ArrayEditor ae = getPreexistingEditor(varName);
            if(ae != null)
                editable = ae.internalIsEditable();

            return editable;
        }
        else
        {
            // Blocks the calling thread until the EDT has run the query.
            return ((Boolean)AWTUtilities.invokeAndWait(new AWTUtilities.InvocationRunnable()
            {
                public Object runWithOutput()
                {
                    // Runs on the EDT now, so this takes the direct branch. The result is boxed
                    // because runWithOutput returns Object; it is never null, which the cast and
                    // unboxing above rely on.
                    return isEditable(varName) ? Boolean.TRUE : Boolean.FALSE;
                }
            })).booleanValue();            
        } // if
    } // isEditable()


    /**
     * Set editor status and update the title; read-only editors get a marked title.
     * Assumes that EDT.
     *
     * @param editable whether allow cell editing
     */
    private void internalSetEditable(boolean editable)
    {
        fValuePanel.setEditable(editable);
        if(editable)
        {
            setTitle(fVarName);
        } // if
        else
        {
            Object[] args = new Object[]{fVarName};
            // title.readOnly is a MessageFormat pattern whose {0} is replaced by the variable
            // name. A single quote in the pattern acts as a quote character, not literal text.
            setTitle(MessageFormat.format(ArrayEditorResources.getBundle().getString("title.readOnly"), args));
        } // if
    } // internalSetEditable()


    /**
     * Ask if editor status is editable or read-only.
     * Assumes that EDT.
     *
     * @return editable whether cell editing is allowed
     */
    private boolean internalIsEditable()
    {
        return fValuePanel.isEditable();
    } // internalIsEditable()


    /**
     * Find the open ArrayEditor for a variable. If the ArrayEditor cannot be found,
     * return null.
     *
     * @param varName
     * @return open array editor or null
     */
    private static ArrayEditor getPreexistingEditor(String varName)
    {
        ArrayEditor ae = null;

        // Returns null for a name that was never registered or has been removed.
        if(sOpenArraysHash.containsKey(varName))
        {
            ae = sOpenArraysHash.get(varName);
        } // if

        return ae;
    } // getPreexistingEditor


    /**
     * Store an opened ArrayEditor in the map, keyed by the name of the array variable
     */
    private static void setPreexistingEditor(String varName, ArrayEditor ae)
    {
        sOpenArraysHash.put(varName, ae);
    } // setPreexistingEditor


    /**
     * Remove a closed ArrayEditor from the map
     */
    private static void removePreexistingEditor(String varName)
    {
        // Removing a name that is not present does nothing.
        if(sOpenArraysHash.containsKey(varName))
        {
            sOpenArraysHash.remove(varName);
        } // if
    } // removePreexistingEditor


    /**
     * Create an ArrayEditor for the named variable and add it to the desktop.
     *
     * @param varName
     */
    private ArrayEditor(String varName)
    {
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        // The editor registers itself before its panel is built. showEditor's later put stores the
        // same instance again.
        setPreexistingEditor(varName, this);
        fVarName = varName;

        setOpaque(false);

        setBounds(10, 10, 200, 200);

        // Several editors can be open at once, one per variable, all in the "Array Editor" group.
        setMultipleInstances(true);
        setGroup("Array Editor");
        setIcon(sIcon);
        setSmallIcon(sIconSmall);
        setName("ArrayEditor");        

        fValuePanel = new ValuePanel(varName);
        fValuePanel.setFormat(ArrayEditorPrefs.getDefaultFormat());
        fValuePanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
        fValuePanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());
        fValuePanel.setFont(FontPrefs.getFontForComponent("Array Editor"));

        // Apply the text and background colors from the color prefs.
        setColors();

        // A single PL serves every listener role, so clientClosed can unregister the same
        // reference from each source.
        fPL = new PL();
        FontPrefs.addFontListener("Array Editor", fPL);
        // Only the two enter-motion keys are registered here, and prefChanged treats any key that
        // is not a color key as one of them.
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterMotionDirectionKey());

        ColorPrefs.addColorListener("ColorsText", fPL);
        ColorPrefs.addColorListener("ColorsBackground", fPL);

        setLayout(new BorderLayout());
        JComponent clientComp = fValuePanel;

        add(clientComp);
        // The panel may supply no menu bar or tool bar. Later changes arrive through
        // propertyChange, which is registered below.
        setMenuBar((JMenuBar)clientComp.getClientProperty(DTClientProperty.MENU_BAR));
        MJToolBar toolBar = (MJToolBar)clientComp.getClientProperty(DTClientProperty.TOOL_BAR);
        if(toolBar != null)
            toolBar.setFloatable(false);
        setToolBar(toolBar);
        clientComp.addPropertyChangeListener(fPL);
        addFocusListener(fPL);

        // DTCL's clientClosed undoes the registrations made above.
        MLDesktop.getInstance().addClient(this, varName, true, null, true, new DTCL());
    } // ArrayEditor(String)




    private class DTCL extends DTClientAdapter
    {
        public void clientClosed(DTClientEvent e)
        {
            // The entry is removed first, so a later showEditor for this name builds a new editor.
            removePreexistingEditor(fVarName);

            JComponent clientComp = fValuePanel;

            // The menu bar is read from the panel and detached from the client before it is
            // disposed.
            MJMenuBar menuBar = (MJMenuBar)clientComp.getClientProperty(DTClientProperty.MENU_BAR);
            setMenuBar(null);
            if(menuBar != null)
                menuBar.dispose();
            setToolBar(null);

            FontPrefs.removeFontListener("Array Editor", fPL);
            Prefs.removeListener(fPL);

            ColorPrefs.removeColorListener("ColorsText", fPL);
            ColorPrefs.removeColorListener("ColorsBackground", fPL);

            fValuePanel.cleanup();
            ArrayEditor.this.remove(clientComp);
            clientComp.removePropertyChangeListener(fPL);
            // focusGained checks for null. The other PL callbacks depend on the removals above
            // having already run.
            fValuePanel = null;

            super.clientClosed(e);
        } // clientClosed()
    } // class DTCL


    private class PL implements FontListener, PrefListener, FocusListener, PropertyChangeListener
    {
        public void fontChanged(Font newFont)
        {
            fValuePanel.setFont(newFont);
        }

        public void prefChanged(PrefEvent e)
        {
            String key = e.getPrefKey();

            if(key.equals("ColorsText") ||
               key.equals("ColorsBackground"))
            {
            /**
             * Change the colors.
             */
                setColors();
            }
            else
            {
            /**
             * Toggle the motion on enter.
             */
                fValuePanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
            /**
             * Set Direction for motion on enter.
             */
                fValuePanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());                
            }
        }

        public void focusGained(FocusEvent e)
        {
          // fValuePanel is null once the editor has been closed.
            if(fValuePanel != null && !fValuePanel.isCleanupInitiated())
                fValuePanel.requestFocus();
        }
        public void focusLost(FocusEvent e) {}

        public void propertyChange(PropertyChangeEvent pce)
        {
            String propName = pce.getPropertyName();

            if(propName.equals(DTClientProperty.MENU_BAR.toString()))
            {
                Object newValue = pce.getNewValue();
                // Null clears the menu bar. Values of any other type are ignored.
                if(newValue == null || newValue instanceof MJMenuBar)
                    setMenuBar((JMenuBar)newValue);
            }
            if(propName.equals(DTClientProperty.TOOL_BAR.toString()))
            {
                Object newValue = pce.getNewValue();
                // Kept docked, matching the constructor.
                if(newValue instanceof MJToolBar)
                {
                    MJToolBar toolBar = (MJToolBar)newValue;
                    toolBar.setFloatable(false);
                    setToolBar(toolBar);
                }
                else if(newValue == null)
                {
                    setToolBar(null);
                } // if
            } // if
        } // propertyChange()

    } // class PL



    /**
     * fValuePanel must be non-null, so this must not run before the panel is built or after the
     * editor closes.
     */
    private void setColors()
    {
        fValuePanel.setForeground(ColorPrefs.getTextColor());
        fValuePanel.setBackground(ColorPrefs.getBackgroundColor());
    }
} // class ArrayEditor
