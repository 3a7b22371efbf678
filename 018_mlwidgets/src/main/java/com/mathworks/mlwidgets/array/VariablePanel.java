/*
 * Displays one named variable in a CardLayout, choosing among an array card, a structure card, a
 * cell card, an object-array card and an unsupported-class card from the model's status, type and
 * dimensions. The constructor always builds the array card and adds it. The other cards are built
 * lazily by the get...Panel methods, which register each card in fComponents so that font and
 * color setters reach it. A listener re-runs the card choice on every table model change and
 * forwards focus to the chosen card. The chosen card's menu-bar and tool-bar client properties are
 * mirrored onto this panel. After cleanup detaches listeners and drops references, the panel
 * cannot be used again.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Shows the panel appropriate for the given matlab variable
 *
 */
public class VariablePanel extends MJPanel {

    private ArrayPanel         fArrayPanel;
    private ArrayTable         fArrayTable;
    private StructurePanel     fStructurePanel;
    private CellPanel          fCellPanel;
    private ObjArrayPanel      fObjArrayPanel;
    private UnsupportedClassPanel   fUnsupportedPanel;

    private CellTable          fCellTable;
    private StructureTable     fStructureTable;
    private CardLayout         fCardLayout;
    /**
     * Holds every sub-panel created so far, the array panel first. The setFont, setForeground and
     * setBackground overrides walk this vector, so a panel missing from it would not follow those
     * changes.
     */
    private Vector             fComponents;

    /**
     * The card that receives forwarded focus and whose menu and tool-bar properties this panel
     * mirrors; it changes whenever a different card is chosen.
     */
    private JComponent         fDesiredFocusOwner;
    private MatlabArrayTableModel      fMod;
    private int                fFormat;
    private boolean            fMotionOnEnter;
    private int                fMotionOnEnterDirection;
    private boolean            fEditable;
    private MenuChangeListener fMenuChangeListener;
    private String             fVarName;

    /** directory name for resources */
    private static final String RESDIR = "/com/mathworks/mlwidgets/array/resources/";

    /**
     * Create a new VariablePanel for the given variable.
     *
     * @param varName the name of the variable
     *
     */
    public VariablePanel(String varName) {
        // Delegates with editable set to true.
        this(varName, true);
    }

    /** Create a new VariablePanel for the given variable.
     *  @param varName the name of the variable
     *  @param editable whether the array panel should be editable
     */
    public VariablePanel(final String varName, final boolean editable) {
        fVarName = varName;
        fCardLayout = new CardLayout();
        setLayout(fCardLayout);
        fComponents = new Vector<JComponent>(5);

        // The model is the single source of the status, type and dimensions that decide which card
        // is shown, here and on every later model change.
        fMod = new MatlabArrayTableModel(varName, editable);
        fArrayTable = new ArrayTable(fMod);
        fArrayPanel = new ArrayPanel(fArrayTable);
        fComponents.add(fArrayPanel);
        fMenuChangeListener = new MenuChangeListener();
        // Sets a default owner before the branches, so the array panel's menu and tool bar are
        // mirrored even before a card is chosen.
        setDesiredFocusOwner(fArrayPanel);
        // The font is set after the array panel is registered, so it reaches that panel, and
        // before any lazy panel is built, so those panels copy it from getFont().
        setFont(new Font("Dialog", Font.PLAIN, 12));

        if (useUnsupported()) {
            // CardLayout shows the first component added, so the chosen card is added before
            // "Array" to make it the visible one.
            add(getUnsupportedPanel(), "Default");
            updateUnsupportedPanel();
            add(fArrayPanel, "Array");
            setDesiredFocusOwner(fUnsupportedPanel);
        } else {
            int type = fMod.getType();
            // The multi-element test must come before the plain structure test. For example, a 1x3
            // structure takes the object-array card, while a 1x1 structure falls through to the
            // structure card.
            if (type == MatlabVariableData.STRUCT && (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)){
                add(getObjArrayPanel(), "ObjArray");
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fObjArrayPanel);
            } else if (type == MatlabVariableData.STRUCT) {
                add(getStructurePanel(), "Structure");
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fStructurePanel);
            } else if (type == MatlabVariableData.CELL) {
                add(getCellPanel(), "Cell");
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fCellPanel);
            } else {
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fArrayPanel);
            }
        }

        VPListeners listeners = new VPListeners();
        fMod.addTableModelListener(listeners);
        addFocusListener(listeners);
        // Runs last so the editable flag reaches every panel built above. Until now fEditable was
        // still false, and lazily built panels copied that value.
        setEditable(editable);
    }

    /**
     * Builds the cell card on first use from the same variable data as fMod, copies this panel's
     * current font and colors, and registers it in fComponents. Later calls return the cached
     * card.
     */
    private CellPanel getCellPanel() {
        if (fCellPanel == null) {
            MatlabCellTableModel cTableModel = new MatlabCellTableModel(fMod.getMatlabVariableData());
            fCellTable = new CellTable(cTableModel);
            CellPanel cellPanel = new CellPanel(fCellTable);
            cellPanel.setFont(getFont());
            cellPanel.setForeground(getForeground());
            cellPanel.setBackground(getBackground());
            fCellPanel = cellPanel;
            fComponents.add(cellPanel);
        }
        return fCellPanel;
    }

    private StructurePanel getStructurePanel() {
        if (fStructurePanel == null) {
            // Unlike the cell and object-array models, the structure model is built from the
            // variable name rather than from fMod's data.
            MatlabStructureModel ssModel = new MatlabStructureModel(fVarName);
            fStructureTable = new StructureTable(ssModel);
            StructurePanel structPanel = new StructurePanel(fStructureTable);
            structPanel.setFont(getFont());
            structPanel.setForeground(getForeground());
            structPanel.setBackground(getBackground());
            // Copies fEditable as it is now. During construction this is still false, and the
            // constructor's final setEditable call updates it.
            structPanel.setEditable(fEditable);
            fStructurePanel = structPanel;
            fComponents.add(structPanel);
        }
        return fStructurePanel;
    }

    private UnsupportedClassPanel getUnsupportedPanel() {
        if (fUnsupportedPanel == null) {
            // The unsupported panel shares fMod itself, so its update and clear calls work on the
            // same model the other cards use.
            UnsupportedClassPanel uPanel = new UnsupportedClassPanel(fMod);
            uPanel.setFont(getFont());
            uPanel.setForeground(getForeground());
            uPanel.setBackground(getBackground());
            fUnsupportedPanel = uPanel;
            fComponents.add(uPanel);
        }
        return fUnsupportedPanel;
    }

    private ObjArrayPanel getObjArrayPanel() {
        if (fObjArrayPanel == null) {
            MatlabObjArrayTableModel oaModel = new MatlabObjArrayTableModel(fMod.getMatlabVariableData());
            ObjArrayPanel objArrayPanel = new ObjArrayPanel(oaModel);
            objArrayPanel.setFont(getFont());
            objArrayPanel.setForeground(getForeground());
            objArrayPanel.setBackground(getBackground());
            objArrayPanel.setEditable(fEditable);
            fObjArrayPanel = objArrayPanel;
            fComponents.add(objArrayPanel);
        }
        return fObjArrayPanel;
    }

    /**
     * Moves the property listener from the old owner to the new one, so only the current card's
     * menu and tool-bar changes are mirrored. Passing null only detaches the listener and leaves
     * the mirrored properties as they were.
     */
    private void setDesiredFocusOwner(JComponent newDesiredFocusOwner){
        if (fDesiredFocusOwner != null){
            fDesiredFocusOwner.removePropertyChangeListener(fMenuChangeListener);
        }
        fDesiredFocusOwner = newDesiredFocusOwner;
        if (newDesiredFocusOwner != null){
            newDesiredFocusOwner.addPropertyChangeListener(fMenuChangeListener);
            // Copies the new owner's current values at once, because the listener only sees later
            // changes.
            putClientProperty(DTClientProperty.MENU_BAR,
                              newDesiredFocusOwner.getClientProperty(DTClientProperty.MENU_BAR));
            putClientProperty(DTClientProperty.TOOL_BAR,
                              newDesiredFocusOwner.getClientProperty(DTClientProperty.TOOL_BAR));
        }
    }


    class MenuChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e){
            // The listener compares against toString() of the keys because
            // JComponent.putClientProperty fires its change event under the key's string form.
            if (e.getPropertyName().equals(DTClientProperty.MENU_BAR.toString())){
                putClientProperty(DTClientProperty.MENU_BAR, e.getNewValue());
            } else if (e.getPropertyName().equals(DTClientProperty.TOOL_BAR.toString())){
                putClientProperty(DTClientProperty.TOOL_BAR, e.getNewValue());
            }
        }
    }
    
    /** Sets the foreground color */
    public void setForeground(Color color) {
        super.setForeground(color);
        // fComponents is still null while the superclass constructor runs, so color and font calls
        // made then only reach the superclass.
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent) fComponents.elementAt(i)).setForeground(color);
            }
        }
    }

    /** Sets the background color */
    public void setBackground(Color color) {
        super.setBackground(color);
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent) fComponents.elementAt(i)).setBackground(color);
            }
        }
    }


    class VPListeners implements TableModelListener, FocusListener {

        public void tableChanged(TableModelEvent e) {
            // Every model change re-runs the card choice, so a variable whose class, size or
            // status changes switches to the matching card.
            resortCards();
        }

        public void focusGained(FocusEvent e) {
            // Focus given to this container is passed on to the current card so that keyboard
            // input reaches it.
            if (fDesiredFocusOwner != null){
                fDesiredFocusOwner.requestFocus();
            }
        }

        public void focusLost(FocusEvent e) {
        }
    }


    private void updateUnsupportedPanel() {
        if (fUnsupportedPanel != null) {
            fUnsupportedPanel.update();
        }
    }
    private void updateStructurePanel() {
        if (fStructurePanel != null) {
            fStructurePanel.updateData();
        }
    }
    private void clearUnsupportedPanel() {
        if (fUnsupportedPanel != null) {
            fUnsupportedPanel.clear();
        }
    }

    /**
     * Mirrors the constructor's branches but shows the chosen card instead of relying on insertion
     * order. Because Container.add first removes a component from its parent, re-adding an
     * existing card on repeated events does not duplicate it.
     */
    private void resortCards() {
        if (useUnsupported()) {
            add(getUnsupportedPanel(), "Default");
            updateUnsupportedPanel();
            fCardLayout.show(this, "Default");
            setDesiredFocusOwner(fUnsupportedPanel);
        } else {
            int type = fMod.getType();
            if (type == MatlabVariableData.STRUCT && (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)){
                add(getObjArrayPanel(), "ObjArray");
                fCardLayout.show(this, "ObjArray");
                setDesiredFocusOwner(fObjArrayPanel);
            } else if (type == MatlabVariableData.STRUCT) {
                add(getStructurePanel(), "Structure");
                fCardLayout.show(this, "Structure");
                setDesiredFocusOwner(fStructurePanel);
                // Only the structure card is refreshed explicitly here, and only after it is shown
                // and has become the focus owner.
                updateStructurePanel();
            } else if (type == MatlabVariableData.CELL) {
                add(getCellPanel(), "Cell");
                fCardLayout.show(this, "Cell");
                setDesiredFocusOwner(fCellPanel);
            } else {
                // The array card was added in the constructor, so it is only shown here.
                fCardLayout.show(this, "Array");
                setDesiredFocusOwner(fArrayPanel);
            }
            // Any supported result empties the unsupported panel if one was ever built, so it
            // holds no stale content.
            clearUnsupportedPanel();
        }
    }

    /**
     * Determines whether the unsupported class panel should be used for the display.
     */
    private boolean useUnsupported() {
        // An unsupported class, a missing variable and statuses 5, 8 and 9 always use the
        // unsupported panel. Status 3 uses it unless the variable is a structure with more than one
        // row or column. Any other status uses it only for a structure with a zero dimension.
        // Example: status 3, a 1x3 structure returns false, giving the object-array card.
        int status = fMod.getStatus();
        int type = fMod.getType();

        if (status == MatlabVariableData.STATUS_NO_VARIABLE) {
            return true;
        } else if (status == 8 ||
                   status == 5 ||
                   status == 9 ||
                   status == MatlabVariableData.STATUS_UNSUPPORTED_CLASS) {
            return true;
        } else if (status == 3) {
            if (type == MatlabVariableData.STRUCT &&
                (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)) {
                return false;
            } else {
                return true;
            }
        } else {
            if (type == MatlabVariableData.STRUCT &&
                (fMod.getVarWidth() == 0 || fMod.getVarHeight() == 0)) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Provides access to the actionProvider for this panel
     */
    public Object getActionProvider(){
        // Always returns the array panel, whichever card is currently showing.
        return fArrayPanel;
    }


    /**
     * Sets the font on all of the components in the panel
     */
    public void setFont(Font font) {
        super.setFont(font);
        // The same null guard as the color setters applies: font calls from the superclass
        // constructor arrive before fComponents exists.
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent) fComponents.elementAt(i)).setFont(font);
            }
        }
    }

    /**
     * Sets the format and passes it on to the array panel
     */
    public void setFormat(int format) {
        // The format is stored for getFormat and forwarded only to the array panel; the other
        // cards do not receive it.
        fFormat = format;
        if (fArrayPanel != null) {
            fArrayPanel.setFormat(fFormat);
        }
    }

    /**
     * Gets the format.
     */
    public int getFormat() {
        return fFormat;
    }

    /**
     * Gets the motion on enter direction.
     */
    public int getMotionOnEnterDirection() {
        return fMotionOnEnterDirection;
    }

    /**
     * Sets the motion on enter direction for all subpanels.
     */
    public void setMotionOnEnterDirection(int direction) {
        // The direction goes to the array, cell and object-array panels that exist; the structure
        // panel is not given it.
        fMotionOnEnterDirection = direction;
        if (fArrayPanel != null) {
            fArrayPanel.setMotionOnEnterDirection(fMotionOnEnterDirection);
        }
        if (fCellPanel != null) {
            fCellPanel.setMotionOnEnterDirection(fMotionOnEnterDirection);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setMotionOnEnterDirection(fMotionOnEnterDirection);
        }
    }

    /**
     * Returns whether motion on enter is enabled.
     */
    public boolean isMotionOnEnter() {
        return fMotionOnEnter;
    }

    /**
     * Tells all subcomponents if motion on enter should be enabled.
     */
    public void setMotionOnEnter(boolean val) {
        // As with the direction, the structure panel is not told about this flag.
        fMotionOnEnter = val;
        if (fArrayPanel != null) {
            fArrayPanel.setMotionOnEnter(fMotionOnEnter);
        }
        if (fCellPanel != null) {
            fCellPanel.setMotionOnEnter(fMotionOnEnter);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setMotionOnEnter(fMotionOnEnter);
        }
    }


    /**
     * Sets the editable state on the panel
     */
    public void setEditable(boolean b) {
        fEditable = b;
        // fArrayPanel is not null-checked because it exists from construction until cleanup, so
        // this must not be called after cleanup. The cell panel is not given the flag.
        fArrayPanel.setEditable(fEditable);
        if (fStructurePanel != null) {
            fStructurePanel.setEditable(fEditable);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setEditable(fEditable);
        }
    }

    /**
     * Returns whether the panel is editable
     */
    public boolean isEditable() {
        return fEditable;
    }

    private static void setEditableViaIntrospection(Object theObj,
            boolean isEditable) {
        /* Looks for a setEditable(boolean) method and calls it if found. */
        Class[] formalTypes = { boolean.class };
        Method setEditMethod;

        try {
            // getMethod finds only a public setEditable(boolean), including inherited ones, on the
            // object's runtime class. Any lookup or invocation failure, including an exception
            // thrown by that method, is swallowed, which makes the call a no-op for such objects.
            setEditMethod = theObj.getClass()
                    .getMethod("setEditable", formalTypes);
            if (setEditMethod != null) {
                Boolean[] parameters = new Boolean[1];
                parameters[0] = (isEditable ? Boolean.TRUE : Boolean.FALSE);
                setEditMethod.invoke(theObj, parameters);
            }
        } catch (Exception e) {
            // Ignore exception (do nothing)
        }
    }

    /**
     * Explicitly frees resources that are held by this panel.  Should be
     * called when the panel is no longer needed, perhaps before disposal.
     */
    public void cleanup() {
        // Clears the mirrored menu and tool-bar properties first, and each change fires a property
        // event to this panel's listeners.
        putClientProperty(DTClientProperty.MENU_BAR, null);
        putClientProperty(DTClientProperty.TOOL_BAR, null);

        // Replacing the vector means later font or color calls no longer reach the sub-panels
        // being released.
        fComponents = new Vector<JComponent>(0);
        if (fUnsupportedPanel != null) {
            remove(fUnsupportedPanel);
        }
        if (fStructurePanel != null) {
            remove(fStructurePanel);
            // The structure and cell cards, and the array card below, have both their panel and
            // their table cleaned up. The unsupported and object-array cards are only removed.
            fStructurePanel.cleanup();
            fStructureTable.cleanup();
        }
        if (fCellPanel != null) {
            remove(fCellPanel);
            fCellPanel.cleanup();
            fCellTable.cleanup();
        }
        if (fObjArrayPanel != null) {
            remove(fObjArrayPanel);
        }
        remove(fArrayPanel);
        fArrayPanel.cleanup();
        fArrayTable.cleanup();

        // Removes every focus listener on this panel, including any added from outside. Only the
        // VPListeners instance is also unhooked from the model, which stops resortCards from
        // running on later model events.
        FocusListener [] listeners = getFocusListeners();
        for (int i = 0; i < listeners.length; i++) {
            this.removeFocusListener(listeners[i]);
            if (listeners[i] instanceof VPListeners) {
                fMod.removeTableModelListener((VPListeners) listeners[i]);
            }
        }
        // Detaches the menu listener from the last focus owner without touching the properties
        // already cleared above.
        setDesiredFocusOwner(null);
        fUnsupportedPanel = null;
        fStructurePanel = null; fObjArrayPanel = null;
        fCellPanel = null; fCellTable = null;
        fArrayPanel = null; fArrayTable = null;

        // After this any call that reads fMod throws NullPointerException.
        fMod = null;
    }
}
