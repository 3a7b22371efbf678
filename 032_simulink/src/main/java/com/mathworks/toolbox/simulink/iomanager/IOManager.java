/*
 * Builds and runs a panel for managing a model's signal generator and viewer objects. The panel
 * has three parts: a tree of available I/O types, two tabbed tables of existing generators and
 * viewers, and a list of the signals wired to the selected object. Each user action becomes an
 * feval of a MATLAB function, mostly sigandscopemgr with a string verb and handles passed as
 * doubles. The inner observer classes apply the returned data to the tables when each call
 * completes. The model handle, the simulating flag and the floating flag are shared state that
 * decide which buttons and menu items are enabled. Each time the window is activated, populate
 * refills both tables, restores the prior selection by handle and then shows the object named by
 * the selected-object handle.
 */
package com.mathworks.toolbox.simulink.iomanager;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.toolbox.simulink.finder.CustomCellText;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * The panel listens to its own tree, tables, tab panel and buttons, so each event handler below
 * first compares the event source with those fields to decide which component fired.
 */
public class IOManager extends MWCommandPanel implements ActionListener, ItemListener, ValueListener, MouseListener, MouseMotionListener {

    /**
     * This is created in init before makeTypePanel runs, because the context menu built there is
     * constructed with this command center.
     */
    private MWCommandCenter fCenter;

    // MATLAB functions will set this
    private double fModelHandle = -1;
    /**
     * Handle of the object that showObject selects after each populate; it is -1 by default and is
     * set from the constructor argument.
     */
    private double fSelectedObjectHandle = -1;
    /**
     * Gates the add, delete, rename and number-of-inputs actions. It is refreshed from MATLAB by
     * populate and by the UpdateSimStatus queries sent before delete and edit.
     */
    private boolean fIsSimulating = false;
    /**
     * Written only when a viewer row is selected, from that viewer's type name; it lets signal
     * editing stay enabled while a simulation runs. Selecting a generator row leaves the previous
     * value in place.
     */
    private boolean fIsFloating = false;

    /**
     * Stores the handle that the model-level calls (AddObject, PopulateObjects, UpdateSimStatus
     * and Close) send to MATLAB; it stays -1 until this is called.
     */
    public void setModelHandle(double modelHandle) {
        fModelHandle = modelHandle;
    }

    public void setSelectedObjectHandle(double selectedObjectHandle) {
        fSelectedObjectHandle = selectedObjectHandle;
    }

    /**
     * Only stores the flag; button and menu states are recomputed on the next selection event or
     * popup, not here.
     */
    public void setIsSimulating(boolean isSimulating) {
        fIsSimulating = isSimulating;
    }

    // UI components
    private MWTreeView fTypeTree;
    private MWToolTip fTreeTip;
    private MWButton fAddButton;

    private MWTabPanel fTabPanel;
    private MWTable fViewerTable;       // Index: 1
    private MWTable fGeneratorTable;    // Index: 0
    /**
     * Columns of both object tables. OBJECT_COL is given zero width, so it stays hidden while
     * carrying the IOObject each row stands for, and the handlers read handles back from it.
     * TYPE_COL is also the hidden tree column that holds each IOType.
     */
    private static final int NUM_COLUMNS = 4;
    private static final int NAME_COL = 0;
    private static final int TYPE_COL = 1;
    private static final int INPUT_COL = 2;
    private static final int OBJECT_COL = 3;

    public MWTreeView getTypeTree() {
        return fTypeTree;
    }

    public MWTable getViewerTable() {
        return fViewerTable;
    }

    public MWTable getGeneratorTable() {
        return fGeneratorTable;
    }

    public MWTabPanel getTabPanel() {
        return fTabPanel;
    }

    /**
     * Lists the signals of the selected object, one row per plain signal or per element of a
     * composite signal; GetSelectionObserver fills it.
     */
    private MWTable fSelections;
    private static final int SEL_NUM_COLUMNS = 3;
    private static final int SEL_IO_COL = 0;        // IO Port
    private static final int SEL_SIGNAL_COL = 1;    // Signal Name
    /**
     * Hidden column holding the signal line handle as a Double. A value above zero marks a line
     * whose properties can be opened or that can be highlighted.
     */
    private static final int SEL_PORT_COL = 2;      // Signal handle

    private MWButton fDeleteButton;
    private MWButton fOpenButton;
    private MWButton fEditButton;
    private MWButton fHelpButton;
    private MWButton fCloseButton;

    public MWTable getSelections() {
        return fSelections;
    }

    public MWButton getEditButton() {
        return fEditButton;
    }

    /**
     * MATLAB connection used for every feval in this class.
     */
    private Matlab fMatlab = Simulink.getSimulinkInstance();

    // Location of the image resources
    private static String fPrefix = "/com/mathworks/toolbox/simulink/iomanager/resources/";

    // Localized resources and other static strings.
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.iomanager.resources.RES_IOManager");

    /**
     * Default tip text for the type tree; mouseMoved restores it whenever the pointer is off every
     * cell.
     */
    private String TREE_TOOLTIP = sRes.getString("default.treeTip");
    /**
     * Ends with " : " so initWindow can append the model name to form the frame title.
     */
    private static String tTITLE = sRes.getString("frame.title") + " : ";
    private static String tIO_TYPES = sRes.getString("group.types");
    private static String tADD_BUTTON = " " + sRes.getString("button.add") + " ";
    private static String tADD_TIP = sRes.getString("button.addTip");
    private static String tOBJECTS = sRes.getString("group.objects");
    private static String tVIEWERS = sRes.getString("tab.viewers");
    private static String tGENERATORS = sRes.getString("tab.generators");
    private static String tNAME_COL = sRes.getString("col.name");
    private static String tTYPE_COL = sRes.getString("col.type");
    private static String tINPUT_COL = sRes.getString("col.numIn");
    /**
     * Choices offered by the editable number-of-inputs enum that getIntEnum builds, from "1" to
     * "5".
     */
    private static final String sINPUTS[] = {"1", "2", "3", "4", "5"};
    private static final String tIOPORT_COL = sRes.getString("col.port");
    private static final String tIOSIGNAL_COL = sRes.getString("col.signals");
    private static String tSELECTIONS = sRes.getString("group.selections");
    private static String tDELETE_TIP = sRes.getString("button.deleteTip");
    private static String tOPEN_TIP = sRes.getString("button.openTip");
    private static String tEDIT_TIP = sRes.getString("button.editTip");
    private static String tHELP = sRes.getString("button.help");
    private static String tCLOSE = sRes.getString("button.close");
    private static String tSEL_TIP = sRes.getString("group.selTip");

    // Context menu
    private MWMenu fContextMenu;

    // Context menu commands
    private static final int CM_TREE_ADD = 1;
    /**
     * These ids are passed to addMenuItem in processMouseEvents, and doCommand maps each id back
     * to its action; an unknown id reaches the default case and does nothing.
     */
    private static final int CM_OBJECT_OPEN = 2;
    private static final int CM_OBJECT_SIGSELECT = 3;
    private static final int CM_OBJECT_RENAME = 4;
    private static final int CM_OBJECT_DELETE = 5;
    private static final int CM_SELECT_PROPERTIES = 6;
    private static final int CM_SELECT_HILIGHT = 7;
    private static final int CM_SELECT_SIGSELECT = 8;
    private static final int CM_SELECT_REMOVE = 9;

    /**
     * Runs one context menu command on the row that is currently selected in the relevant table.
     * For that reason processMouseEvents offers object and signal items only when a row is already
     * selected.
     */
    public void doCommand(int cmd) {

        MWTable table;

        switch (cmd) {

        case CM_TREE_ADD:
            this.doAddObject();
            break;

        case CM_OBJECT_OPEN:
            this.doOpenObject();
            break;

        // Starts in-place editing of the name cell. Committing the edit raises valueChanged, which
        // sends RenameObject to MATLAB.
        case CM_OBJECT_RENAME:
            table = getCurrentTable();
            int row = table.getFirstSelectedRow();
            if (row >= 0) {
                table.getCell(row, NAME_COL).beginEdit(row, NAME_COL);
            }

            break;

        case CM_OBJECT_DELETE:
            this.doDeleteObject();
            break;

        // The object menu and the selections menu both open the signal selector for the selected
        // object through doEditObject.
        case CM_OBJECT_SIGSELECT:
        case CM_SELECT_SIGSELECT:
            this.doEditObject();
            break;

        case CM_SELECT_PROPERTIES:
            this.doOpenSigProp();
            break;

        case CM_SELECT_HILIGHT:
            // Hilight the port we right clicked
            row = fSelections.getFirstSelectedRow();
            if (row >= 0) {

                // Get the handle to the signal line
                Double pointer = (Double)fSelections.getCellData(row, SEL_PORT_COL);

                // The handle is passed as the Double stored in the hidden port column, and no
                // result is awaited.
                Object argsArray[] = {
                    new String("Hilight"), pointer
                };

                // Hilight the signal line on the graphics window
                fMatlab.feval("sigandscopemgr", argsArray, (CompletionObserver)null);
            }
            break;

        default:
            break;
        }

    }


    /**
     * Handles committed edits in either object table. A changed name triggers RenameObject, and a
     * change in the inputs column triggers ChangeNumPorts. Edits in other columns and events from
     * other tables are ignored.
     */
    public void valueChanged(ValueEvent event) {
        Table eventTable = event.getSource();

        // Rename an object
        if (eventTable == fViewerTable || eventTable == fGeneratorTable) {

            int row = event.getRow();
            int col = event.getColumn();

            if (col == NAME_COL) {
                String name = (String)((MWTable)eventTable).getCellData(row, col);

                // The rename is sent only when the text really changed, so reopening a name and
                // leaving it the same makes no MATLAB call.
                if (name.compareTo((String)event.getPreviousValue()) != 0) {
                    IOObject obj = (IOObject)((MWTable)eventTable).getCellData(row, OBJECT_COL);

                    Object argsArray[] = new Object[3];
                    argsArray[0] = new String("RenameObject");
                    argsArray[1] = new Double(obj.getHandle());
                    argsArray[2] = name;

                    // The observer writes whatever name MATLAB returns into both the IOObject and
                    // the cell, so the table shows the returned name rather than the typed one.
                    fMatlab.feval("sigandscopemgr", argsArray, new RenameObjectObserver((MWTable)eventTable, row, obj));
                }
            } else if (col == INPUT_COL) {
                Object prevNumInput = ((MWTable)eventTable).getCellData(row, col);
                IOObject obj = (IOObject)((MWTable)eventTable).getCellData(row, OBJECT_COL);

                // Only rows built with getIntEnum, where the port count is changeable, hold an
                // enum here; a plain String cell is not acted on.
                if (prevNumInput instanceof DynamicEnumWithState) {

                    // Change the number of inputs
                    Object argsArray[] = new Object[3];
                    argsArray[0] = new String("ChangeNumPorts");
                    argsArray[1] = new Double(obj.getHandle());
                    // The enum's current string carries the newly chosen count as text, for
                    // example "3".
                    argsArray[2] = ((DynamicEnumWithState)prevNumInput).getCurrentString();

                    // Asks for three outputs, the same shape that GetSelectionData returns, so
                    // GetSelectionObserver refreshes the port count and the signal list from a
                    // single reply.
                    fMatlab.feval("sigandscopemgr", argsArray, 3, new GetSelectionObserver((MWTable)eventTable, row, obj));
                }
            }
        }
    }

    // An inner class to apply the name returned by the MATLAB fcn
    private class RenameObjectObserver implements CompletionObserver {

        /**
         * Remembers the edited row and object, which are needed when the reply arrives.
         */
        private MWTable fTable;
        private int fRow;
        private IOObject fObject;

        public RenameObjectObserver(MWTable table, int row, IOObject object) {
            fTable = table;
            fRow = row;
            fObject = object;
        }

        public void completed(int i, Object ret) {

            // With a nonzero execution status, both the cell showing the typed name and the
            // IOObject are left unchanged.
            if (Matlab.getExecutionStatus(i) == 0) {
                String name = (String)ret;
                fObject.setName(name);
                fTable.setCellData(fRow, NAME_COL, name);
            }
        }
    }

    // Context sensitive menus
    public void mousePressed(MouseEvent e) {
        // Press and release are both routed, because AWT reports the popup trigger on press on
        // some platforms and on release on others.
        processMouseEvents(e);
    }

    public void mouseReleased(MouseEvent e) {
        processMouseEvents(e);
    }

    /**
     * Rebuilds the context menu for each popup trigger. Items are chosen by which component was
     * clicked and are enabled from the current selection and the simulating and floating flags.
     */
    private void processMouseEvents(MouseEvent e) {

        if (e.isPopupTrigger()) {

            // Clears the items of the previous popup so they never pile up.
            fContextMenu.removeAll();

            // Offer to add an object of the selected type
            if (e.getSource() == fTypeTree) {
                int row = fTypeTree.getFirstSelectedRow();
                TableData data = fTypeTree.getData();
                Object obj = null;
                boolean enable = false;
                if (row >= 0) {
                    obj = data.getData(row, TYPE_COL);
                    // A typed Add item is offered only for a row whose hidden column holds an
                    // IOType, and only while not simulating. Otherwise a disabled generic Add item
                    // is shown in its place.
                    enable = obj instanceof IOType && !fIsSimulating;
                }
                if (enable) {
                    fContextMenu.addMenuItem(sRes.getString("context.add1") + ((IOType)obj).getName() + sRes.getString("context.add2"), CM_TREE_ADD);
                } else {
                    fContextMenu.addMenuItem(sRes.getString("context.add"), CM_TREE_ADD).setEnabled(false);
                }
            } else if (e.getSource() == fViewerTable || e.getSource() == fGeneratorTable) {
                // With no selected row no items are added, so the item count check below shows no
                // menu at all.
                boolean enable = (((Table)e.getSource()).getFirstSelectedRow() >= 0);

                if (enable) {
                    fContextMenu.addMenuItem(sRes.getString("context.open"), CM_OBJECT_OPEN);
                    // Signal editing stays possible during simulation for floating viewers,
                    // matching the Edit button rule in itemStateChanged.
                    fContextMenu.addMenuItem(sRes.getString("context.edit"), CM_OBJECT_SIGSELECT).setEnabled(!fIsSimulating || fIsFloating);
                    fContextMenu.addMenuItem(sRes.getString("context.rename"), CM_OBJECT_RENAME).setEnabled(!fIsSimulating);
                    fContextMenu.addSeparator();
                    fContextMenu.addMenuItem(sRes.getString("context.delete"), CM_OBJECT_DELETE).setEnabled(!fIsSimulating);
                }

            } else if (e.getSource() == fSelections) {
                int row = fSelections.getFirstSelectedRow();
                if (row >= 0) {

                    // Get the handle to the signal line
                    Double pointer = ((Double)fSelections.getCellData(row, SEL_PORT_COL)).doubleValue();

                    // A handle of zero or less marks no signal line, so properties and highlight
                    // are disabled while the edit item is still offered.
                    fContextMenu.addMenuItem(sRes.getString("context.sigprop"), CM_SELECT_PROPERTIES).setEnabled(pointer > 0);
                    fContextMenu.addMenuItem(sRes.getString("context.highlight"), CM_SELECT_HILIGHT).setEnabled(pointer > 0);
                    fContextMenu.addMenuItem(sRes.getString("context.edit"), CM_SELECT_SIGSELECT).setEnabled(!fIsSimulating || fIsFloating);
                }
            }

            // An empty menu is never shown, for example after a right-click on an object table
            // with no row selected.
            if (fContextMenu.getItemCount() > 0) {
                fContextMenu.attachTo((Table)e.getSource());
                fContextMenu.show((Table)e.getSource(), e.getX(), e.getY());
            }
        }
    }


    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Keeps the tree tooltip in step with the cell under the pointer. Over an IOType row it shows
     * that type's description, and off every cell it shows the default tip. Over a row without an
     * IOType it keeps whatever tip is showing.
     */
    public void mouseMoved(MouseEvent e) {
        if (e.getSource() == fTypeTree) {
            Point cell = fTypeTree.findCell(e.getX(), e.getY());

            if (cell.x > -1 && cell.y > -1) {
                Object data = fTypeTree.getCellData(cell.y, TYPE_COL);

                if (data instanceof IOType) {
                    String description = ((IOType)data).getDescription();
                    // The tip is collapsed and reset only when its text differs, so moving within
                    // one row does not redo the tip on each motion event.
                    if (!fTreeTip.getText().equalsIgnoreCase(description)) {
                        fTreeTip.collapse();
                        fTreeTip.setText(description);
                    }
                }
            } else {
                if (!fTreeTip.getText().equalsIgnoreCase(TREE_TOOLTIP)) {
                    fTreeTip.collapse();
                    fTreeTip.setText(TREE_TOOLTIP);
                }
            }
        }
    }
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Recomputes which buttons are enabled after a selection change in the tree, in either object
     * table or in the tab panel, and reloads the signal list for the newly selected object.
     */
    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();

        // Selection in the tree
        if (source == fTypeTree) {
            boolean blocksSelected = false;
            int row = fTypeTree.getFirstSelectedRow();
            TableData data = fTypeTree.getData();
            Object cellData = null;

            if (row >= 0) {
                cellData = data.getData(row, TYPE_COL);
                // Add needs a row holding an IOType and no running simulation; any other row
                // leaves Add disabled.
                blocksSelected = (cellData instanceof IOType ? !fIsSimulating : false);
            }

            fAddButton.setEnabled(blocksSelected);

        } else if (source == fViewerTable || source == fGeneratorTable || source == fTabPanel) {
            // Do the same for the delete and open buttons for both tables
            int row;

            MWTable sourceTable;

            // Choose the correct table
            if (source instanceof MWTable) {
                sourceTable = (MWTable)source;
            } else {
                // A tab switch carries no table, so the table on the tab now showing is used.
                sourceTable = getCurrentTable();
            }
            row = sourceTable.getFirstSelectedRow();
            boolean rowSelected = row >= 0;

            fDeleteButton.setEnabled(rowSelected && !fIsSimulating);
            fOpenButton.setEnabled(rowSelected);

            if (rowSelected && sourceTable == fViewerTable) {
                IOObject obj = (IOObject)sourceTable.getCellData(row, OBJECT_COL);
                // The comparison is case-insensitive on the type name, and only these two names
                // count as floating.
                fIsFloating = obj.getIOType().getName().equalsIgnoreCase("Floating Scope") ||
                              obj.getIOType().getName().equalsIgnoreCase("MPlay");
            }

            // Edit is enabled when not simulating, or during a simulation when fIsFloating is set.
            fEditButton.setEnabled(rowSelected && (!fIsSimulating || fIsFloating));

            // Clear the selections list
            fSelections.getData().setHeight(0);
            // The list is emptied and its port header reset before the reply arrives, so a failed
            // reload leaves it empty rather than showing the previous object's signals.
            fSelections.setColumnHeaderData(SEL_IO_COL, tIOPORT_COL);

            if (rowSelected) {
                updateCurrentSelection(sourceTable);
            }
        }
    }

    /**
     * Requests the selected object's port count and signals with GetSelectionData and asks for
     * three outputs, which GetSelectionObserver unpacks. Nothing happens when no row is selected.
     */
    public void updateCurrentSelection(MWTable sourceTable) {
        int row = sourceTable.getFirstSelectedRow();

        if (row >= 0) {
            IOObject obj = (IOObject)sourceTable.getCellData(row, OBJECT_COL);

            Object argsArray[] = new Object[2];
            argsArray[0] = new String("GetSelectionData");
            argsArray[1] = new Double(obj.getHandle());

            // This will get the current signals in the table
            // And update the table
            fMatlab.feval("sigandscopemgr", argsArray, 3, new GetSelectionObserver(sourceTable, row, obj));
        }
    }

    // Determine which table is selected
    private MWTable getCurrentTable() {
        // Index 0 is the generators tab because makeObjectPanel adds that panel first; any other
        // index means viewers.
        if (fTabPanel.getSelectedIndex() == 0) {
            return fGeneratorTable;
        } else {
            return fViewerTable;
        }
    }

    /**
     * Reloads the signal list for the tab that is showing.
     */
    public void updateCurrentSelection() {
        updateCurrentSelection(getCurrentTable());
    }

    // An inner class to handle the results from the MATLAB fcn
    private class GetSelectionObserver implements CompletionObserver {

        /**
         * Holds the target row and object so the reply updates the row that was selected when the
         * request was made.
         */
        private MWTable pTable = null;
        private int pRow = -1;
        private IOObject pIOObject = null;

        public GetSelectionObserver(MWTable theTable, int theRow, IOObject theIOObject) {
            pTable = theTable;
            pRow = theRow;
            pIOObject = theIOObject;
        }

        public void completed(int i, Object ret) {

            // With a nonzero status the list keeps what it had, which after itemStateChanged is
            // empty.
            if (Matlab.getExecutionStatus(i) == 0) {
                Object retArray[] = (Object[])ret;

                // This array will contain the number of ports
                double nPortsArray[] = (double[])retArray[0];

                // In the case of composite signals, each element of this array
                // will be String or a String[]
                Object signames[] = (Object[])retArray[1];

                // This is an array of double arrays that contain the signal handles
                Object sigPointers[] = (Object[])retArray[2];

                // Update the number of ports
                pIOObject.setNumPorts((int)nPortsArray[0]);
                // The inputs cell is an enum for changeable objects and plain text otherwise, so
                // the count is written back in the form the cell already has.
                Object inputCell = pTable.getData().getData(pRow, INPUT_COL);
                int nInput = pIOObject.getNumPorts();

                if (inputCell instanceof DynamicEnumWithState) {
                    ((DynamicEnumWithState)inputCell).setCurrentString("" + nInput);
                } else {
                    pTable.getData().setData(pRow, INPUT_COL, new String("" + nInput));
                }


                // Update the signals list
                TableData data = fSelections.getData();
                // Starts with one row per port; each composite port adds rows below.
                data.setHeight(signames.length);

                // For each signal in the SigList
                int row = 0;

                // The header shows the object's own port prefix instead of the default port label.
                fSelections.setColumnHeaderData(SEL_IO_COL, pIOObject.getPortPrefix());

                // Trace with two ports, port 1 a plain signal and port 2 a composite of three
                // elements. The height starts at 2 and port 1 fills row 0 with "1". Port 2 adds
                // two rows to reach four and fills rows 1 to 3 with "2", each with its own element
                // handle.
                for (int j = 0; j < signames.length; j++) {
                    // For a plain signal only entry 0 is read; for a composite, entry iSig pairs
                    // with name iSig.
                    double pointers[] = (double[])sigPointers[j];

                    // If the object of the current signal index is a String
                    // This is not a composite signal
                    if (signames[j] instanceof String) {
                        data.setData(row, SEL_IO_COL, "" + (j + 1));
                        data.setData(row, SEL_SIGNAL_COL, new LabeledImageResource(fPrefix + "SelectedSignalIcon.gif", (String)signames[j]));
                        // The row counter moves apart from j because a composite port takes
                        // several rows.
                        data.setData(row++, SEL_PORT_COL, new Double(pointers[0]));
                    } else if (signames[j] instanceof String[]) {

                        // Composite signal: one row per element
                        String theSigList[] = (String[])signames[j];

                        // Set the number of rows in the table
                        data.addRows(data.getHeight() - 1, theSigList.length - 1);

                        // Place each string in the SigList in the table
                        for (int iSig = 0; iSig < theSigList.length; iSig++) {
                            data.setData(row, SEL_IO_COL, "" + (j + 1));
                            data.setData(row, SEL_SIGNAL_COL, new LabeledImageResource(fPrefix + "SelectedSignalIcon.gif", theSigList[iSig]));
                            data.setData(row++, SEL_PORT_COL, new Double(pointers[iSig]));
                        }
                    }
                }

                fSelections.select(-1, 0);
            }
        }
    }

    /**
     * Builds the editable inputs cell with choices "1" to "5" and the object's current count
     * selected; a count of 2 shows "2".
     */
    private DynamicEnumWithState getIntEnum(int input) {
        DynamicEnumWithState obj = new DynamicEnumWithState(sINPUTS);
        obj.setEditable(true);
        obj.setCurrentString("" + input);
        return obj;
    }

    // An inner class to handle the results from the MATLAB fcn
    private class AddObjectObserver implements CompletionObserver {

        /**
         * The table is chosen in doAddObject from the type's generator flag.
         */
        private MWTable fTable;

        public AddObjectObserver(MWTable table) {
            fTable = table;
        }

        public void completed(int i, Object ret) {

            // On a nonzero status nothing is added, and the Add button stays disabled until
            // itemStateChanged recomputes it.
            if (Matlab.getExecutionStatus(i) == 0) {

                if (ret instanceof IOObject) {
                    IOObject obj = (IOObject)ret;

                    TableData data = fTable.getData();
                    // The new row goes after the last one: with 3 rows, row is 3 and the table
                    // grows to 4.
                    int row = data.getHeight();

                    data.addRows(row, 1);
                    data.setData(row, NAME_COL, obj.getName());
                    data.setData(row, TYPE_COL, obj.getIcon());

                    if (obj.isNumPortsChangeable()) {
                        data.setData(row, INPUT_COL, getIntEnum(obj.getNumPorts()));
                    } else {
                        data.setData(row, INPUT_COL, new String("" + obj.getNumPorts()));
                    }

                    data.setData(row, OBJECT_COL, obj);
                    // Selecting the new row and switching to its tab brings the created object
                    // into view; the tab index follows the order set in makeObjectPanel.
                    fTable.select(row, NAME_COL);

                    if (obj.isGenerator()) {
                        fTabPanel.selectPanel(0);
                    } else {
                        fTabPanel.selectPanel(1);
                    }
                }

                // Re-enable the buttons
                fAddButton.setEnabled(!fIsSimulating);
            }
        }
    }


    /**
     * Applies the reply to UpdateSimStatus, a one-element result holding a boolean array whose
     * first value becomes fIsSimulating. Any other status or shape is ignored.
     */
    private class SimStatusObserver implements CompletionObserver {

        public void completed(int iStatus, Object ret) {
            if (iStatus != 0) {
                return;
            }

            Object retArray[] = (Object[])ret;

            if (retArray.length != 1) {
                return;
            }

            boolean simStatus[] = (boolean[])retArray[0];
            setIsSimulating(simStatus[0]);

        }
    }

    /**
     * Only notifies MATLAB with the model handle; nothing here hides or disposes the frame.
     */
    private void doClose() {

    	// Notify MATLAB about the close
    	Object argsArray[] = {
    		"Close",
			new Double(fModelHandle)
		};

		fMatlab.feval("sigandscopemgr", argsArray, (CompletionObserver)null);
    }
    

    /**
     * Applies the PopulateObjects reply, which holds generators, viewers and the simulating status
     * in that order. A reply of any other length is dropped.
     */
    private class PopulateObserver implements CompletionObserver {

        public void completed(int iStatus, Object ret) {
            if (iStatus != 0) {
                return;
            }

            Object retArray[] = (Object[])ret;

            if (retArray.length != 3) {
                return;
            }

            // Compare the simulating status
            boolean simStatus[] = (boolean[])retArray[2];
            setIsSimulating(simStatus[0]);

            // Preserve the currently selected object
            MWTable cTable = getCurrentTable();
            int row = cTable.getFirstSelectedRow();
            // Stays -1 when no row was selected before the refresh.
            double objHandle = -1;

            if (row >= 0) {
                IOObject obj = (IOObject)cTable.getCellData(row, OBJECT_COL);
                objHandle = obj.getHandle();
            }

            // Both tables are refilled row by row, and the object's row may move, so the handle
            // saved above is what finds it again.
            setGenerators(retArray[0]);
            setViewers(retArray[1]);

            // Try to reselect the same object.
            int newRow = -1;
            TableData data = cTable.getData();

            // Scans the tab that was current before the refresh, and the first row with the same
            // handle wins.
            for (int i = 0; i < data.getHeight(); i++) {
                IOObject obj = (IOObject)cTable.getCellData(i, OBJECT_COL);

                if (obj.getHandle() == objHandle) {
                    newRow = i;
                    break;
                }
            }

            if (newRow >= 0) {
                cTable.select(newRow, OBJECT_COL);
            }

            // Runs after the reselection, so an object named by fSelectedObjectHandle takes over
            // the selection and may switch the tab.
            showObject(fSelectedObjectHandle);
        }
    }

    /**
     * Called on every window activation. It asks for three outputs, which PopulateObserver
     * unpacks.
     */
    public void populate() {

        Object argsArray[] = {
            "PopulateObjects",
			new Double(fModelHandle)
		};

        fMatlab.feval("sigandscopemgr", argsArray, 3, new PopulateObserver());

    }

    /**
     * Sets the viewer table's height to the reply length and overwrites every row. A reply that is
     * not an Object[] leaves the table as it was.
     */
    private void setViewers(Object retArray) {

        if (retArray instanceof Object[]) {
            Object viewers[] = (Object[])retArray;
            TableData data = fViewerTable.getData();
            data.setHeight(viewers.length);

            for (int i = 0; i < viewers.length; i++) {
                IOObject obj = (IOObject)viewers[i];

                data.setData(i, NAME_COL, obj.getName());
                data.setData(i, TYPE_COL, obj.getIcon());

                // Changeable port counts get an editable enum so valueChanged can send
                // ChangeNumPorts; fixed counts are stored as plain text.
                if (obj.isNumPortsChangeable()) {
                    data.setData(i, INPUT_COL, getIntEnum(obj.getNumPorts()));
                } else {
                    data.setData(i, INPUT_COL, new String("" + obj.getNumPorts()));
                }

                data.setData(i, OBJECT_COL, obj);
            }

        }
    }

    /**
     * Same layout as setViewers, but for the generator table, whose inputs column is hidden.
     */
    private void setGenerators(Object retArray) {

        if (retArray instanceof Object[]) {
            Object generators[] = (Object[])retArray;
            TableData data = fGeneratorTable.getData();
            data.setHeight(generators.length);

            for (int i = 0; i < generators.length; i++) {
                IOObject obj = (IOObject)generators[i];

                data.setData(i, NAME_COL, obj.getName());
                data.setData(i, TYPE_COL, obj.getIcon());

                if (obj.isNumPortsChangeable()) {
                    data.setData(i, INPUT_COL, getIntEnum(obj.getNumPorts()));
                } else {
                    data.setData(i, INPUT_COL, new String("" + obj.getNumPorts()));
                }

                data.setData(i, OBJECT_COL, obj);
            }
        }
    }


    /**
     * Adds an object of the type selected in the tree. The Add button is disabled first so it
     * cannot start a second AddObject before AddObjectObserver re-enables it.
     */
    private void doAddObject() {
        int row = fTypeTree.getFirstSelectedRow();
        TableData data = fTypeTree.getData();

        if (row >= 0) {
            Object obj =  data.getData(row, TYPE_COL);

            // Disable the add button until we are done
            fAddButton.setEnabled(false);

            if (obj instanceof IOType) {
                Object argsArray[] = new Object[3];
                argsArray[0] = new String("AddObject");
                argsArray[1] = new Double(fModelHandle);
                // The IOType object itself is passed as the third argument, not its name.
                argsArray[2] = obj;

                // Determine which table to use
                MWTable table = (((IOType)obj).isGenerator() ? fGeneratorTable : fViewerTable);

                // This will create IOObject of the corresponding add
                fMatlab.feval("sigandscopemgr", argsArray, new AddObjectObserver(table));
            }
        }
    }


    /**
     * Passes the selected object's handle to open_system; the tab that is showing decides which
     * table is used.
     */
    private void doOpenObject() {
        MWTable cTable = getCurrentTable();
        int row = cTable.getFirstSelectedRow();

        if (row >= 0) {
            IOObject obj = (IOObject)cTable.getCellData(row, OBJECT_COL);
			Object	argsArray[] = {
                new Double(obj.getHandle())};

			fMatlab.feval("open_system", argsArray,  (CompletionObserver)null);
        }
    }


    /**
     * Sends Delete to signalselector once per row, without waiting for replies. The table rows
     * themselves are not removed.
     */
    private void DestroyTable(MWTable table) {
        TableData data = table.getData();

        for (int i = 0; i < data.getHeight(); i++) {
            IOObject obj = (IOObject)data.getData(i, OBJECT_COL);

			Object argsArray[] = {
                "Delete",
                new Double(obj.getHandle())
			};

			fMatlab.feval("signalselector", argsArray, (CompletionObserver)null);
        }
    }


    /**
     * Runs DestroyTable on the viewers first and then on the generators.
     */
    public void doDestroyObject() {
        DestroyTable(fViewerTable);
        DestroyTable(fGeneratorTable);
    }


    /**
     * Opens the signal selector for the selected object, starting at the port of the row selected
     * in the signal list. With a row showing "2" selected, currentPort is 2; with no signal row
     * selected, the first row's port is used.
     */
    public void doEditObject() {
        MWTable cTable = getCurrentTable();
        int row = cTable.getFirstSelectedRow();

        if (row >= 0) {
            IOObject obj = (IOObject)cTable.getCellData(row, OBJECT_COL);
            boolean multiSelect = obj.isMultipleSelection();
            int tempRow = fSelections.getFirstSelectedRow();
            // Without a selection, use the first row
            if (tempRow < 1) {
                tempRow = 0;
            }
            // still check again return value from table cell, maybe not a digit.
            int currentPort = 1;
            // Any exception while reading or parsing the cell leaves port 1.
            try {
                currentPort = Integer.parseInt((String)fSelections.getCellData(tempRow, SEL_IO_COL));
            } catch (Exception ex) {
                // leave currentPort = 1.
            }
            // The multi-select flag is sent as a double, 1 or 0.
            Object argsArray[] = {
                "Create",
                obj.getFunction(),
                new Double(obj.getHandle()),
                new Integer(obj.getNumPorts()),
                new Integer(currentPort),
				obj.getPortPrefix(),
                new Double(multiSelect ? 1 : 0),
                obj.getName(),
            };

			fMatlab.feval("signalselector", argsArray, (CompletionObserver)null);
        }
    }


    /**
     * Removes the selected row from the table first and then asks MATLAB to delete the object,
     * without waiting for a reply.
     */
    private void doDeleteObject() {
        MWTable cTable = getCurrentTable();
        int row = cTable.getFirstSelectedRow();

        if (row >= 0) {
            TableData data = cTable.getData();

            IOObject obj = (IOObject)cTable.getCellData(row, OBJECT_COL);

            // Delete the object from the table
            data.removeRows(row, 1);

            Object argsArray[] = new Object[2];
            argsArray[0] = new String("DeleteObject");
            argsArray[1] = new Double(obj.getHandle());

            // Delete the object in MATLAB
            fMatlab.feval("sigandscopemgr", argsArray, (CompletionObserver)null);

            // Select the next row.
            int numRows = cTable.getData().getHeight() - 1;
            // numRows is the last index after removal, so the same index is kept when a row
            // follows it, and otherwise the new last row is taken. For example, with three rows,
            // deleting row 2 leaves two, numRows is 1, and row 1 is selected.
            cTable.select(row < numRows ? row : numRows, 0);
        }
    }


    /**
     * Opens the properties dialog for the signal selected in the list. The block handle is filled
     * in only on the generators tab; on the viewers tab it stays -1.
     */
    private void doOpenSigProp() {
        int row = fSelections.getFirstSelectedRow();
        double blockHandle = -1;

        if (fTabPanel.getSelectedIndex() == 0) {
            int generatorRow = fGeneratorTable.getFirstSelectedRow();
            if (generatorRow >= 0) {
                blockHandle = ((IOObject)fGeneratorTable.getCellData(generatorRow, OBJECT_COL)).getHandle();
            }
        }

        if (row >= 0) {
            // Get the handle to the signal line
            Double pointer = (Double)fSelections.getCellData(row, SEL_PORT_COL);

            // A handle of zero or less marks no signal line, so no dialog is opened.
            if (pointer > 0) {
                Object argsArray[] = {
                    new String("SigPropDialog"),
                    pointer,
                    new Double(blockHandle)
                };

                // Open the signal properties dialog
                fMatlab.feval("sigandscopemgr", argsArray, (CompletionObserver)null);
            }
        }

    }

    /**
     * Routes button clicks and component actions. A tree action adds an object, an object table
     * action opens the object, and a signal list action opens signal properties.
     */
    public void actionPerformed(ActionEvent aEvent) {
        Object     target = aEvent.getSource();

        if (target == fAddButton || target == fTypeTree) {
            doAddObject();
        } else if (target == fDeleteButton) {
        	// Query the simulation status
        	Object argsArray[] = {
				"UpdateSimStatus",
                new Double(fModelHandle)
        	};
    		// Asks for one output, which SimStatusObserver stores in fIsSimulating.
    		fMatlab.feval("sigandscopemgr", argsArray, 1, new SimStatusObserver());
        	
        	// Delete only if we are not simulating
            if (!fIsSimulating) {
                doDeleteObject();
            }
        } else if (target == fOpenButton || target == fGeneratorTable || target == fViewerTable) {
            doOpenObject();
        } else if (target == fSelections) {
            doOpenSigProp();
        } else if (target == fEditButton) {
        	// Query the simulation status
        	Object argsArray[] = {
				"UpdateSimStatus",
                new Double(fModelHandle)
        	};
    		fMatlab.feval("sigandscopemgr", argsArray, 1, new SimStatusObserver());
        	
            // Same rule as the Edit button: allowed when not simulating, or for a floating viewer.
            if (!fIsSimulating || fIsFloating) {
                doEditObject();
            }
        } else if (target == fCloseButton) {
        	// doClose is also reached from the window closing handler in initWindow.
        	doClose();
        } else if (target == fHelpButton) {
			Object	argsArray[] = {
				"Help"};

			fMatlab.feval("sigandscopemgr", argsArray,  (CompletionObserver)null);
        }
    }

    /**
     * Returns the first row whose IOObject has exactly this handle, or -1 when none matches or the
     * table is empty.
     */
    private int findObject(MWTable table, double selectedObjectHandle) {
        boolean selected = false;
        int row = -1;

        TableData data = table.getData();

        for (row = 0; row < data.getHeight(); row++) {
            IOObject obj = (IOObject)data.getData(row, OBJECT_COL);

            if (obj.getHandle() == selectedObjectHandle) {
                selected = true;
                break;
            }
        }

        return (selected ? row : -1);
    }

    /**
     * Searches the generators first, so a handle found there wins. If neither table holds it, the
     * tab and selections are left unchanged. It is called after every populate with
     * fSelectedObjectHandle.
     */
    public void showObject(double selectedObjectHandle) {
        int row = findObject(fGeneratorTable, selectedObjectHandle);

        if (row < 0) {
            row = findObject(fViewerTable, selectedObjectHandle);
            if (row >= 0) {
                fTabPanel.selectPanel(1);
                fViewerTable.select(row, OBJECT_COL);
            }
        } else {
            fTabPanel.selectPanel(0);
            fGeneratorTable.select(row, OBJECT_COL);
        }
    }

    /**
     * Builds the type group: a tree whose visible column shows names and whose zero-width TYPE_COL
     * holds the IOType objects that the handlers read. It also creates the shared context menu, so
     * fCenter must already exist.
     */
    private MWPanel makeTypePanel() {

		MWGroupbox	typePanel = new MWGroupbox(tIO_TYPES);
		typePanel.setLayout(new BorderLayout(5, 5));
		typePanel.setMargins(new Insets(5, 5, 5, 5));

		fTypeTree = new MWTreeView();
		fTypeTree.getData().setWidth(2);
		fTypeTree.getColumnOptions().setHeaderVisible(false);
        fTypeTree.setColumnWidth(TYPE_COL, 0);
		fTypeTree.getSelectionOptions().setMode(1);

		fTypeTree.addItemListener(this);
		fTypeTree.addActionListener(this);
		fTypeTree.addMouseListener(this);
		fTypeTree.addMouseMotionListener(this);
		fTypeTree.setContextTriggerAware(true);
		Style style = new Style(Style.EDITABLE);
		style.setEditable(false);
		// Type names in the tree cannot be edited in place.
		fTypeTree.setColumnStyle(NAME_COL, style);
		fTreeTip = new MWToolTip(fTypeTree, TREE_TOOLTIP);

		fContextMenu = new MWMenu("", fCenter);

		MWPanel		p1 = new MWPanel(new BorderLayout(5, 5));

		fAddButton = new MWButton(tADD_BUTTON);
		new MWToolTip(fAddButton, tADD_TIP);
		// Starts disabled; itemStateChanged enables it once an IOType row is selected outside a
		// simulation.
		fAddButton.setEnabled(false);
		fAddButton.addActionListener(this);

		p1.add(fAddButton, java.awt.BorderLayout.EAST);

		typePanel.add(fTypeTree,  java.awt.BorderLayout.CENTER);
		typePanel.add(p1,  java.awt.BorderLayout.SOUTH);

		return typePanel;
	}


    /**
     * Builds the objects group, with the tabbed generator and viewer tables plus open, edit and
     * delete buttons. The signal list is placed below it in a splitter divided at 0.65. Every
     * listener registered here points back at this panel.
     */
    private MWPanel makeObjectPanel() {

		MWPanel panel = new MWPanel(new BorderLayout(5, 5));
		panel.setInsets(new Insets(0, 5, 0, 0));

		MWGroupbox	objectPanel = new MWGroupbox(tOBJECTS);
		objectPanel.setLayout(new BorderLayout(5, 5));
		objectPanel.setMargins(new Insets(5, 5, 5, 5));

		// Tab Panel using MWTables as children.
		fViewerTable = new MWTable(0, NUM_COLUMNS);
        fViewerTable.getData().setHeight(0);
		fViewerTable.setColumnHeaderData(NAME_COL, tNAME_COL);
		fViewerTable.setColumnHeaderData(TYPE_COL, tTYPE_COL);
        fViewerTable.setColumnWidth(TYPE_COL, 120);
		fViewerTable.setColumnHeaderData(INPUT_COL, tINPUT_COL);
        fViewerTable.setColumnWidth(INPUT_COL, 40);
        // Zero width hides the IOObject column while keeping it in the table data.
        fViewerTable.setColumnWidth(OBJECT_COL, 0);
        fViewerTable.setAutoExpandColumn(0);
		fViewerTable.getColumnOptions().setHeaderVisible(true);
		fViewerTable.getColumnOptions().setResizable(true);
		fViewerTable.getRowOptions().setHeaderVisible(false);
		fViewerTable.getTableStyle().setHGridVisible(true);
		fViewerTable.getTableStyle().setVGridVisible(true);
		// The whole table is made editable, then TYPE_COL is locked and INPUT_COL unlocked,
		// leaving names and input counts editable.
		fViewerTable.getTableStyle().setEditable(true);
		// typeStyle is reused for the generator table's type column.
		Style typeStyle = new Style(Style.EDITABLE);
		typeStyle.setEditable(false);
		fViewerTable.setColumnStyle(TYPE_COL, typeStyle);
		Style inputStyle = new Style(Style.EDITABLE);
		inputStyle.setEditable(true);
		fViewerTable.setColumnStyle(INPUT_COL, inputStyle);
		fViewerTable.getHScrollbarOptions().setMode(1);
		fViewerTable.getSelectionOptions().setSelectBy(1);
		fViewerTable.setCursorType(0);
		fViewerTable.addItemListener(this);
		fViewerTable.registerCellType(String.class, new CustomCellText(fViewerTable));
		fViewerTable.addValueListener(this);
        fViewerTable.addActionListener(this);
        fViewerTable.addMouseListener(this);
        fViewerTable.setContextTriggerAware(true);

		fGeneratorTable = new MWTable(0, NUM_COLUMNS);
        fGeneratorTable.getData().setHeight(0);
		fGeneratorTable.setColumnHeaderData(NAME_COL, tNAME_COL);
		fGeneratorTable.setColumnHeaderData(TYPE_COL, tTYPE_COL);
        fGeneratorTable.setColumnWidth(TYPE_COL, 120);
        // The inputs column has zero width for generators, so only viewers show an input count.
        fGeneratorTable.setColumnWidth(INPUT_COL, 0);
        fGeneratorTable.setColumnWidth(OBJECT_COL, 0);
        fGeneratorTable.setAutoExpandColumn(0);
        fGeneratorTable.getColumnOptions().setHeaderVisible(true);
		fGeneratorTable.getColumnOptions().setResizable(true);
        fGeneratorTable.getRowOptions().setHeaderVisible(false);
		fGeneratorTable.getTableStyle().setHGridVisible(true);
		fGeneratorTable.getTableStyle().setVGridVisible(true);
		fGeneratorTable.getTableStyle().setEditable(true);
		fGeneratorTable.setColumnStyle(TYPE_COL, typeStyle);
		fGeneratorTable.getHScrollbarOptions().setMode(1);
		fGeneratorTable.getSelectionOptions().setSelectBy(1);
		fGeneratorTable.setCursorType(0);
		fGeneratorTable.addItemListener(this);
		fGeneratorTable.registerCellType(String.class, new CustomCellText(fGeneratorTable));
		fGeneratorTable.addValueListener(this);
        fGeneratorTable.addActionListener(this);
        fGeneratorTable.addMouseListener(this);
        fGeneratorTable.setContextTriggerAware(true);

		fTabPanel = new MWTabPanel();
		// Generators are added first and take tab index 0, which getCurrentTable, showObject,
		// doOpenSigProp and AddObjectObserver all rely on.
		fTabPanel.addPanel(tGENERATORS, fGeneratorTable);
		fTabPanel.addPanel(tVIEWERS, fViewerTable);
		fTabPanel.addItemListener(this);

		objectPanel.add(fTabPanel, java.awt.BorderLayout.CENTER);

		MWPanel		p1 = new MWPanel(new BorderLayout(10, 10));
		MWPanel		p2 = new MWPanel(new GridLayout(3, 1, 5, 5));
		p2.setInsets(new Insets(20, 0, 10, 0));
		p1.add(p2, java.awt.BorderLayout.NORTH);

		fOpenButton = new MWButton(new MWImageResource(fPrefix + "props.gif"));
		new MWToolTip(fOpenButton, tOPEN_TIP);
		// The open, edit and delete buttons all start disabled, and itemStateChanged enables them
		// from the selection.
		fOpenButton.setEnabled(false);
		fOpenButton.addActionListener(this);
		p2.add(fOpenButton);

		fEditButton = new MWButton(new MWImageResource(fPrefix + "SignalIcon.gif"));
		new MWToolTip(fEditButton, tEDIT_TIP);
		fEditButton.setEnabled(false);
		fEditButton.addActionListener(this);
		p2.add(fEditButton);

		fDeleteButton = new MWButton(new MWImageResource(fPrefix + "delete.gif"));
		new MWToolTip(fDeleteButton, tDELETE_TIP);
		fDeleteButton.setEnabled(false);
		fDeleteButton.addActionListener(this);
		p2.add(fDeleteButton);

		objectPanel.add(p1, java.awt.BorderLayout.EAST);

		MWGroupbox	selGroup = new MWGroupbox(tSELECTIONS);
		selGroup.setMargins(new Insets(5, 5, 5, 5));
		selGroup.setLayout(new BorderLayout(5, 5));

		fSelections = new MWTable(0, SEL_NUM_COLUMNS);
		fSelections.getColumnOptions().setHeaderVisible(true);
        fSelections.setColumnWidth(SEL_IO_COL, 50);
		fSelections.setColumnHeaderData(SEL_IO_COL, tIOPORT_COL);
		fSelections.setColumnHeaderData(SEL_SIGNAL_COL, tIOSIGNAL_COL);
		// Zero width hides the column that keeps each signal's handle next to its name.
		fSelections.setColumnWidth(SEL_PORT_COL, 0);
		fSelections.getRowOptions().setHeaderVisible(false);
		fSelections.getTableStyle().setHGridVisible(true);
		// The signal list is read-only; it changes only through replies from MATLAB.
		fSelections.getTableStyle().setEditable(false);
		fSelections.getHScrollbarOptions().setMode(1);
		fSelections.getSelectionOptions().setSelectBy(1);
		fSelections.setAutoExpandColumn(SEL_SIGNAL_COL);
		fSelections.setCursorType(0);
		fSelections.addItemListener(this);
		fSelections.addActionListener(this);
		fSelections.addMouseListener(this);
		fSelections.setContextTriggerAware(true);

		Style selStyle = new Style(Style.H_ALIGNMENT);
        selStyle.setHAlignment(1);
		fSelections.setColumnStyle(SEL_IO_COL, selStyle);

		new MWToolTip(fSelections, tSEL_TIP);

		selGroup.add(fSelections, java.awt.BorderLayout.CENTER);

		MWSplitter	splitter = new MWSplitter(objectPanel, selGroup, 1);
		splitter.setDividerLocation(0.65);
		splitter.setStyle(1);

		panel.add(splitter, java.awt.BorderLayout.CENTER);

		return panel;
	}


    /**
     * blkHandle becomes fSelectedObjectHandle, the object shown after each populate, not the model
     * handle.
     */
    public IOManager(final double blkHandle) {
        init(blkHandle);
    }


    /**
     * Wraps the UI build in a Runnable handed to SynchronousInvokeUtility. Inside, fCenter is
     * created before makeTypePanel because that method builds the context menu on it.
     */
    public void init(final double blkHandle) {
        Runnable top = new Runnable() {

                public void run() {
                    // Determine if we are selecting a particular object
                    setSelectedObjectHandle(blkHandle);

                    fCenter = new MWCommandCenter(IOManager.this);
                    MWPanel tempTypesPanel = makeTypePanel();
                    MWPanel tempObjectPanel = makeObjectPanel();

                    setLayout(new BorderLayout(0, 0));
                    setInsets(new Insets(0, 5, 0, 5));

                    // Places the types group and the objects group in a splitter, with the divider
                    // set at 0.35 of the width for the types side.
                    MWSplitter splitter = new MWSplitter(tempTypesPanel, tempObjectPanel, 0);
                    splitter.setDividerLocation(0.35);
                    splitter.setStyle(1);
                    add(splitter, BorderLayout.CENTER);

                    MWPanel tempButtonsPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
                    tempButtonsPanel.setInsets(new Insets(0, 0, 0, 0));

                    fHelpButton = new MWButton(tHELP);
                    fHelpButton.addActionListener(IOManager.this);
                    tempButtonsPanel.add(fHelpButton);

                    fCloseButton = new MWButton(tCLOSE);
                    fCloseButton.addActionListener(IOManager.this);
                    tempButtonsPanel.add(fCloseButton);
                    add(tempButtonsPanel, BorderLayout.SOUTH);
                }
        };

        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(top), false);
    }


    public void CreateIOManagerWindow( final String name) {
        initWindow(name);
    }


    /**
     * Creates the frame, titled with the localized prefix plus the name, at 100,100 with size 600
     * by 400. Closing the window calls doClose, and each activation calls populate, so the tables
     * are refreshed whenever the window is activated.
     */
    private void initWindow( final String name) {
        Runnable top = new Runnable() {

                public void run() {
                    MWFrame frame = new MWFrame(tTITLE + name);
                    frame.setBounds(100, 100, 600, 400);
                    frame.setLayout(new java.awt.BorderLayout(5, 5));
                    frame.addComponentListener(new MWWindowResizer(400, 250));
                    frame.add(IOManager.this, java.awt.BorderLayout.CENTER);
                    frame.addWindowListener(new MWWindowActivater(IOManager.this) {
                            public void windowClosing(WindowEvent e) {
                                IOManager.this.doClose();
                            }

                            public void windowActivated(WindowEvent e) {
                                super.windowActivated(e);
                                IOManager.this.populate();
                            }
                    });
                    frame.setVisible(true);
                }
        };

        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(top), false);
    }




    /**
     * Constructs the panel with handle as the object to select, then builds the window that shows
     * it. The model handle stays -1 until setModelHandle is called.
     */
    public static IOManager CreateIOManager(final String name, final double handle)
    {
        final IOManager ioManager = new IOManager(handle);
        ioManager.CreateIOManagerWindow(name);
        return ioManager;
    }

    /**
     * Opens a sample window with selected-object handle -1 and no model handle set.
     */
    public static void main(String argv[]) {
        IOManager.CreateIOManager("Sample", -1);
    }
}
