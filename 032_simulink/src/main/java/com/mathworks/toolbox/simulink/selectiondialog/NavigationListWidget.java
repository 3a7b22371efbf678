/*
 * Shows the items of one model element as a selectable list and exchanges its column widths, sort
 * order, selection, enabled flag and back-end settings with the surrounding panel through numbered
 * State objects. There are two views. LIST_VIEW is a grid of icon-and-name cells, and
 * DETAILED_VIEW is a listbox with sortable, resizable headers. Data is an Object[] from the
 * SimulinkProxy: either the proxy's stored repository is reused, or an feval request is made whose
 * answer returns through completed(). In both cases populate sorts the data and hands it to
 * whichever view is current. Each populate rebuilds two hashtables, item id to ItemRec and handle
 * to item id, which the selection states use to translate between view indexes and handles.
 * Commands rebuild the view component, show a waiting state and repopulate, capturing the
 * selection before and restoring it after; typed keys build a name prefix that moves the selection
 * and is cleared by a timer after a pause.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWListbox;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWTable;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.DoubleState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements CompletionObserver so it can receive the proxy's answers in completed(); completed
 * and setState are synchronized on the widget, so a callback and a state change never run
 * interleaved.
 */
public class NavigationListWidget extends StateMulticastCmdPanel implements CompletionObserver
{
    public static final int LIST_VIEW = 201;
    public static final int DETAILED_VIEW = 202;

    /**
     * Passed to reconstruct to rebuild the view as the kind of component it already is; it is
     * never stored as a view id.
     */
    private static final int CURRENT_VIEW = -1;

    private CustomListWidget fViewTable;
    /**
     * LocalKeyListener restarts this timer on each keystroke, so the sequence only clears once 300
     * ms pass with no typing.
     */
    private Timer            fTimer = new Timer(300, new LocalTimerListener(), "Key Timer"); // clears the typed match sequence after a pause

    private String[]       fTitleStrings;
    /**
     * Shared by the detailed view, state -504 and the header renderer, which refreshes it after a
     * resize drag; the grid view ignores it.
     */
    private int []         fColumnWidths;
    /**
     * Type strings that start the partition groups in sortListData; null entries match no item,
     * and items of these types are passed over by the type-ahead search.
     */
    private String[]       fPartitionTypes;

    private SimulinkProxy  fSimulinkProxy;
    private Simulink       fSimulink = Simulink.getSimulinkInstance();
    private String         fMFunctionName;
    private String         fActionCommand;
    private String         fMatchSequence;

    /**
     * Replaced rather than changed when state -503 arrives, and compared with SortDataRec.equals
     * to decide whether a repopulate is needed.
     */
    private SortDataRec    fSortingData   = new SortDataRec(0, false); // the initial sorting order of the list

    /**
     * Handle whose data was last populated; starting at -1 means the first completed() call for
     * any other handle populates.
     */
    private double         fCurrentHandle = -1;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

    public static final String WAIT_STRING  = sRes.getString("string.PleaseWait");
    /**
     * Rows per column in the grid view; populate, selection and type-ahead all turn the cell at
     * row k, column j into item id j*fMaxNumberOfRows+k.
     */
    private int                fMaxNumberOfRows = 9;

    /**
     * Rebuilt by each populate: item id (row or cell index) to ItemRec, paired with fHandleIdTable
     * mapping handle to item id; a repeated handle keeps only its last id.
     */
    private Hashtable          fIdItemRecTable;
    private Hashtable          fHandleIdTable;

    private String[]           fItemIconFileNames;
    /**
     * Parallel to fItemIconFileNames: entry i is the type that selects icon i, and entry 0 is also
     * the type whose action runs without the temporary switch to command source 11.
     */
    private String[]           fItemTypeIconRelationships;

    private boolean            FORCE; // flag force the update of the list when setWaitingState has put something into the list
                                      // thus we must remove it.


    /**
     * Implements setState() from State
     * @param state internal State
     */
    public synchronized void setState(State state)
    {
        // Each listed id stores its value, updates the view where needed and either marks the
        // state consumed or forwards it to the superclass; unlisted ids go to the superclass
        // unchanged.
        switch (state.getStateId())
        {
            case -504:
            {
                // A null width array is ignored and the current widths stay in place.
                int[] widths = (int[])((ObjectState)state).getValue();

                if (widths != null)
                {
                    fColumnWidths = widths;
                    fViewTable.setColumnWidthData(fColumnWidths);
                }

                state.setConsumed(true);

                break;
            }
            case -503:
            {
                SortDataRec sortData = (SortDataRec)((ObjectState)state).getValue();

                // Only a real change repopulates. The selection is read first because populate
                // replaces the view and the id tables. It is written back afterwards by handle, so
                // the same items stay selected at their new sorted positions.
                if (!fSortingData.equals(sortData))
                {    
                    State selState = getState(-502);

                    fSortingData = sortData;

                    fViewTable.setWaitingState();
                    populate(fSimulinkProxy.getDataRepository());

                    setState(selState);
                }

                state.setConsumed(true);

                break;
            }
            case -502:
            {
                // Only the handle array of {handles, names, types} is used; each handle becomes
                // the item id from the latest population, and handles not stored there become -1.
                double[] hs       = (double[]) (((Object[])((ObjectState)state).getValue())[0]);
                int []   dataArr  = new int[hs.length];

                for (int i=0; i < hs.length; i++)
                {
                    dataArr[i] = lookUpItemIdByHandle(hs[i]);
                }

                fViewTable.setSelectionData(dataArr);

                state.setConsumed(true);

                break;
            }
            case -500:
            {
                boolean enabled = ((BooleanState)state).getValue();

                // The view may not exist before the first construct, so the flag is applied only
                // when one does.
                if (fViewTable != null)
                {
                    ((Component)fViewTable).setEnabled(enabled);
                }

                state.setConsumed(true);

                break;
            }
            case -13:
            {
                // Registers this widget for completion callbacks from the new proxy and still
                // forwards the state to the superclass.
                fSimulinkProxy = (SimulinkProxy)((ObjectState)state).getValue();

                if (fSimulinkProxy != null)
                {
                    fSimulinkProxy.addCompletionObserver(this);
                }

                super.setState(state);

                break;
            }
            case -12:
            {
                // fActionCommand and fMFunctionName are the first two values passed to the feval
                // request in requestPopulationData.
                fActionCommand = ((StringState)state).getValue();
                super.setState(state);
                break;
            }
            case -11:
            {
                fMFunctionName = ((StringState)state).getValue();
                super.setState(state);
                break;
            }
            default:
                // now let the superclass handle the state.
                super.setState(state);
                break;
        }

        return;
    }

    /**
     * Implements getState() from State
     * @param stateId id of desired internal State
     * @return internal State
     */
    public State getState(int stateId)
    {
        // Mirrors setState: each id wraps the current field value in a new State from
        // LocalStateFactory.
        switch (stateId)
        {
            case -504:
            {
                return LocalStateFactory.generateState(-504, fColumnWidths);
            }
            case -503:
            {
                return LocalStateFactory.generateState(-503, fSortingData);
            }
            case -502:
            {
                Object   data;
                double[] tempHandles  = null;
                String[] tempNames    = null;
                String[] tempTypes    = null;
                int []   selDataArr   = fViewTable.getSelectionData();
                ItemRec  itemRecData;

                // With no selection the state still carries a three-element array whose entries
                // are all null.
                if (selDataArr == null)
                {
                    return LocalStateFactory.generateState(-502,
                                                           new Object[] {tempHandles, tempNames, tempTypes});
                }

                tempHandles = new double[selDataArr.length];
                tempNames   = new String[selDataArr.length];
                tempTypes   = new String[selDataArr.length];

                // Slot i of each array describes selected id i; an id with no ItemRec leaves 0.0
                // and null in its slot.
                for (int i=0; i < selDataArr.length; i++)
                {
                    itemRecData = lookUpItemRecByItemId(selDataArr[i]);

                    if (itemRecData != null)
                    {
                        tempHandles[i] = itemRecData.Handle;
                        tempNames[i]   = itemRecData.Name;
                        tempTypes[i]   = itemRecData.Type;
                    }
                }

                return LocalStateFactory.generateState(-502,
                                                       new Object[] {tempHandles, tempNames, tempTypes});
            }
            case -500:
            {
                return LocalStateFactory.generateState(-500, ((Component)fViewTable).isEnabled());
            }
            case -13:
            {
                return LocalStateFactory.generateState(stateId, fSimulinkProxy);
            }
            case -12:
            {
                return LocalStateFactory.generateState(stateId, fActionCommand);
            }
            case -11:
            {
                return LocalStateFactory.generateState(stateId, fMFunctionName);
            }
            default:
                return super.getState(stateId);
        }
    }

    /**
     * Register sources of commands
     */
    public void registerCommandSources()
    {
        // The current view component is the command source, so this must run after fViewTable is
        // replaced; reconstruct calls it right after creating each view.
        MWCommandCenter commandCenter = getCommandCenter();
        Object          commandCenterOwner;

        if (commandCenter == null || fViewTable == null)
        {
            return;
        }

        commandCenterOwner = fViewTable;

        commandCenter.addCommandSource((MWCommandSource)commandCenterOwner, 501);
        fViewTable.setItemCommand(502);
        commandCenter.addCommand(502, true, 0);
    }

    /**
     * Unregister sources of commands
     */
    public void unregisterCommandSources()
    {
        // Runs before the old view is dropped, so the source removed is the component being
        // discarded.
        MWCommandCenter commandCenter = getCommandCenter();
        Object          commandCenterOwner;

        if (commandCenter == null || fViewTable == null)
        {
            return;
        }

        commandCenterOwner = fViewTable;

        commandCenter.removeCommandSource((MWCommandSource)commandCenterOwner, 501);
        commandCenter.setCommandEnabled(502, false);
    }

    /**
     * Interface method implementation.
     */
    public synchronized void completed(int errorStatus, Object data)
    {
        // The first entry of data is a handle array whose first handle names the element the data
        // belongs to.
        double[] newHandles = (double[])(((Object[])data)[0]);

        // A callback can arrive before the view is built, so construct runs lazily here.
        if (fViewTable == null)
        {
            construct();
        }

        // Repopulates only when the handle changed or a refresh set FORCE; clearing FORCE
        // afterwards means a later callback for the same handle is ignored.
        if (FORCE || fCurrentHandle != newHandles[0])
        {
            populate(data);
            clearFORCE();
        }
    }

    public void doCommand(int cmdId)
    {
        switch (cmdId)
        {
            // These ids all force a full refresh: FORCE makes requestPopulationData skip its
            // same-handle shortcut and makes completed repopulate even for an unchanged handle.
            case 101:
            case 102:
            case 301:
            case 302:
            case 601:  // refresh list command
            {
                setFORCE(); // there will be a refresh regardless if the current handle has changed.
                reconstruct(CURRENT_VIEW);
                fViewTable.setWaitingState();
                requestPopulationData(fCurrentHandle);
                break;
            }
            case 201:
            {
                /*
                 * preserve the selected items across the change
                 * Note: That is is necessary to do this here because of
                 *       the change in component.
                 */
                ObjectState state = (ObjectState)getState(-502);

                // The new view is filled from the proxy's stored repository, not a new request, so
                // switching views shows the data already held.
                reconstruct(LIST_VIEW);
                fViewTable.setWaitingState();
                populate(fSimulinkProxy.getDataRepository());

                setState(state); // reset the selection.

                break;
            }
            case 202:
            {
                /*
                 * preserve the selected items across the change
                 * Note: That is is necessary to do this here because of
                 *       the change in component.
                 */
                State state = getState(-502);

                reconstruct(DETAILED_VIEW);
                fViewTable.setWaitingState();
                populate(fSimulinkProxy.getDataRepository());

                setState(state); // reset the selection.

                break;
            }
            case 402:
            {
                MWCommandCenter commandCenter = getCommandCenter();
                StateChainRoot  chainRoot     = getChainRoot();

                // The upcoming handle comes from state -401 in the chain; data is requested only
                // when it differs from the one shown, and command 401 is refreshed before the
                // superclass handles 402.
                DoubleState upcomingHandleState = (DoubleState)chainRoot.lookupState(-401);

                double upcomingHandle = upcomingHandleState.getValue();

                reconstruct(CURRENT_VIEW);
                fViewTable.setWaitingState();

                if (fCurrentHandle != upcomingHandle)
                {
                    requestPopulationData(upcomingHandle);
                }

                if (commandCenter != null)
                {
                    commandCenter.updateCommand(401);
                }

                super.doCommand(cmdId);
                break;
            }

            default:
            {
                super.doCommand(cmdId);
                break;
            }
        }
    }


    /**
     * Initializes ListWidget
     */
    protected void construct()
    {
        // The initial view kind comes from state -201 in the chain; later switches come through
        // commands 201 and 202.
        IntegerState vs = (IntegerState)getChainRoot().lookupState(-201);
        int view = vs.getValue();

        setLayout(new BorderLayout());
        setInsets(new Insets(5,5,5,5));

        reconstruct(view);
        // Enabling goes through setState so the -500 branch applies the flag to the new component.
        setState(LocalStateFactory.generateState(-500, true));
        setState(LocalStateFactory.generateState(-501, LIST_VIEW));
    }

    /**
     * These setters supply the columns, icons and partitions that the views and sortListData read,
     * so they must run before construct builds a view; LocalCustomMWListbox reads fTitleStrings
     * and fColumnWidths in its constructor.
     */
    protected void setItemIconFileNames(String[] itemIconFileNames)
    {
        this.fItemIconFileNames = itemIconFileNames;
    }

    protected void setItemTypeIconRelationships(String[] itemTypeIconRelationships)
    {
        this.fItemTypeIconRelationships = itemTypeIconRelationships;
    }

    protected void setTitleStrings(String[] titleStrings)
    {
        this.fTitleStrings = titleStrings;
    }

    protected void setColumnWidths(int[] columnWidths)
    {
        this.fColumnWidths = columnWidths;
    }

    protected void setPartitionTypes(String[] partitionTypes)
    {
        this.fPartitionTypes = partitionTypes;
    }

    private void reconstruct(int listViewId)
    {
        switch (listViewId)
        {
            // This rebuilds the view as the same kind of component it already is: an MWListbox
            // goes through DETAILED_VIEW and another MWTable through LIST_VIEW. With no view yet,
            // nothing is built.
            case CURRENT_VIEW:
            {
                if (fViewTable instanceof MWListbox)
                {
                    reconstruct(DETAILED_VIEW);
                }
                else if (fViewTable instanceof MWTable)
                {
                    reconstruct(LIST_VIEW);
                }

                break;
            }
            case LIST_VIEW:
            {
                // The old view is removed and its command source unregistered before the
                // replacement is made; a fresh component is created even when the kind does not
                // change, discarding its rows, selection and waiting text.
                if (fViewTable != null)
                {
                    remove((Component)fViewTable);
                    unregisterCommandSources();
                }

                fViewTable = new LocalCustomMWTable();
                registerCommandSources();

                add((Component)fViewTable, BorderLayout.CENTER);
                ((Component)fViewTable).invalidate();
                validate();
                Thread.yield(); // give the re-render some more time.
                break;
            }
            case DETAILED_VIEW:
            {
                if (fViewTable != null)
                {
                    remove((Component)fViewTable);
                    unregisterCommandSources();
                }

                fViewTable = new LocalCustomMWListbox();
                registerCommandSources();

                add((Component)fViewTable,  BorderLayout.CENTER);
                ((Component)fViewTable).invalidate();
                validate();
                Thread.yield(); // give the re-render some more time.
                break;
            }
            default:
                break;
        }

        return;
    }

    private void requestPopulationData(double handle)
    {
        // The repository holds the last data the proxy received, in the same layout that
        // completed() gets.
        Object      simProxyCurrentData =  (fSimulinkProxy.getDataRepository());

        double      simProxyCurrentHandle = ((double[])((Object[])simProxyCurrentData)[0])[0];

        // Without FORCE, a request for the handle already in the repository skips the back end and
        // passes that data straight to completed(), which repopulates only if the handle differs
        // from fCurrentHandle.
        if (!FORCE && handle == simProxyCurrentHandle)
        {
            // data has been populated already;
            completed(0, simProxyCurrentData);
        }
        else
        {
            // Otherwise an feval runs the M-function with the action command, the handle and the
            // values of four chain states; an observer built for the next request id is passed so
            // the answer is delivered through the proxy.
            CompletionObserver observer = fSimulinkProxy.generateSimProxyCompletionObserver(fSimulink.getNextRequestId());
            StateChainRoot     chainRoot = getChainRoot();

            fSimulink.feval(fMFunctionName,
                            fActionCommand,
                            (new Double(handle)),
                            LocalStateFactory.TranslateStateToObject(chainRoot, -301),
                            LocalStateFactory.TranslateStateToObject(chainRoot, -302),
                            LocalStateFactory.TranslateStateToObject(chainRoot, -101),
                            LocalStateFactory.TranslateStateToObject(chainRoot, -621),
                            8, observer);
        }

        return;
    }

    private void populate(Object backEndData)
    {
        // Layout used here and in sortListData: [2] item handles, [3] names, [4] paths, [5] port
        // widths, [6] port dimensions, [7] types, all parallel by index.
        Object[] objects            = (Object[])backEndData;
        double[] dataShareHandles    = (double[])objects[2];
        String[] dataShareNames      = (String[])objects[3];
        String[] dataSharePaths      = (String[])objects[4];

        fCurrentHandle = ((double[])objects[0])[0];

        // Fresh tables drop every id from the previous population; the view's populate refills
        // them through createAndSaveItemRec.
        fIdItemRecTable = new Hashtable();
        fHandleIdTable  = new Hashtable();

        if (dataShareHandles == null)
        {
            // Nothing to populate with so rebuild an empty view.
            reconstruct(CURRENT_VIEW);
            fViewTable.populate(backEndData);
            fViewTable.clearWaitingState();
            return;
        }

        // Swapping in a new component of the same kind also discards the waiting text the caller
        // put in the old one.
        reconstruct(CURRENT_VIEW);

        ((Table)fViewTable).setCursorType(Cursor.WAIT_CURSOR);

        // Newlines become spaces in the arrays inside backEndData itself, so the view later sees
        // the flattened text.
        for (int i=0; i < dataShareHandles.length; i++)
        {
            dataShareNames[i] = dataShareNames[i].replace('\n', ' ');
            dataSharePaths[i] = dataSharePaths[i].replace('\n', ' ');
        }

        // The return value is not needed because the names are rewritten in place.
        PostprocessSignalNames(dataShareNames, dataSharePaths);

        fViewTable.populate(backEndData);
        fViewTable.clearWaitingState();
    }

    /**
     * Returns the icon at the first index whose relationship equals the type or is null, so a null
     * entry catches every type not matched before it; no match gives null. Example: relationships
     * {"A", null} with icons {"a.gif", "d.gif"} give "a.gif" for A and "d.gif" for any other type.
     */
    private String getItemIconFileNameByItemType(String typeString)
    {
        int   i;
        for (i=0; i < fItemTypeIconRelationships.length; i++)
        {
            if (fItemTypeIconRelationships[i] == null || fItemTypeIconRelationships[i].equals(typeString)) 
            {
                return fItemIconFileNames[i];
            }
        }

        return null;
    }

    /**
     * Width of the widest non-null string in the panel's font plus 50 pixels of border; strings
     * 40, 120 and 75 pixels wide give 170, and an array of only nulls gives 49.
     */
    private int getMaxTextWidth(String[] text)
    {
        int         maxWidth = -1;
        FontMetrics fm;
        int         borderPixel = 50;

        fm = getFontMetrics(getFont());

        for (int i = 0; i < text.length; i++)
        {
            if (text[i] != null && maxWidth < fm.stringWidth(text[i]))
            {
               maxWidth =  fm.stringWidth(text[i]);
            }
        }

        // Assume all cells have a border on both sides
        return maxWidth + borderPixel;

    }

    /**
     * Each empty name becomes the last "/"-separated token of its path, e.g. path "top/sub/out1"
     * gives "out1"; non-empty names stay, and an empty name whose path has no tokens stays empty.
     */
    private String[] PostprocessSignalNames(String[] signalNames, String[] signalPaths)
    {
        int             i;
        StringTokenizer st;

        for (i =0; i < signalNames.length; i++)
        {
            st = new StringTokenizer(signalPaths[i], "/");

            if (signalNames[i].equals(""))
            {
                while (st.hasMoreTokens())
                {
                    signalNames[i] = st.nextToken();
                }
            }
        }

        return signalNames;
    }

    /**
     * Sorts ascending or reversed on column 0; the grid view uses this form and ignores the sort
     * state.
     */
    private Object[] sortListData(Object backEndData, boolean reverseSort)
    {
        return sortListData(backEndData, 0, reverseSort);
    }

    /**
     * Returns {String[][] columns, int[] indices}: row k of every column is the k-th sorted item
     * and indices[k] is its position in backEndData's arrays. Null data or null handles give null.
     */
    private Object[] sortListData(Object backEndData, int sortColumn, boolean reverseSort)
    {
        Object[] sortedListData    = null;

        if (backEndData == null)
        {
            return sortedListData;
        }

        Object[]  objects          = (Object[])backEndData;
        double[]  handles          = (double[])objects[2];
        String[]  es               = (String[])objects[3];
        String[]  epaths           = (String[])objects[4];
        String[]  ePortWidths      = (String[])objects[5];
        String[]  ePortDimen       = (String[])objects[6];
        String[]  eTypes           = (String[])objects[7];
        int       partitionCount   = (fPartitionTypes == null ? 0 : fPartitionTypes.length);
        IntegerState viewPartition = (IntegerState)getChainRoot().lookupState(-101);

        if (handles == null)
            return sortedListData;

        // Grouped sorting runs when partition types exist, chain state -101 is not 102, and the
        // types are not a single null entry; otherwise all items are sorted together.
        if (partitionCount != 0 && viewPartition.getValue() != 102 && (partitionCount != 1 || fPartitionTypes[0] != null))
        {
            int      numberOfSignals          = handles.length;
            int      numberOfColumns          = fTitleStrings.length;
            String[][] partitionList          = new String[numberOfColumns][numberOfSignals];  // sorts and holds the sorted list
            int[]    sortedIndices            = new int[numberOfSignals]; // original index of each sorted signal
            int      sortedSignalIndex        = 0;
            int      partitionArrayLength;
            int[]    partitionType;
            int[]    signalCount;

            int i, j, k;
            partitionType  = new int[numberOfSignals];
            signalCount    = new int[partitionCount + 1];

            partitionArrayLength = numberOfSignals;


            // An item whose type equals partition type i gets group i+1, and null partition
            // entries match nothing. Example: partition types {"A", null} and item types A, B, A
            // give groups 1, 0, 1.
            for (i= 0; i < partitionCount; i++)
            {
                for (j=0; j<numberOfSignals && fPartitionTypes[i] != null; j++)
                {
                    if (eTypes[j].equals(fPartitionTypes[i]))
                    {
                        partitionType[j] = i + 1;
                        signalCount[i+1]++;
                        partitionArrayLength--;
                    }
                }
            }

            // The last slot is overwritten with the count of unmatched items, and the first pass
            // below gives those items the last group number, so they sort as one group after the
            // typed ones. In the example signalCount becomes {0, 2, 1} and item B joins group 2.
            signalCount[partitionCount] = partitionArrayLength;

            for (i=1; i <= partitionCount; i++)
            {
                String[] nList = new String[signalCount[i]];
                String[] pList = new String[signalCount[i]];
                String[] e3List = new String[signalCount[i]];
                String[] e4List = new String[signalCount[i]];
                String[] typeList = new String[signalCount[i]];

                int[]    iArray = new int[signalCount[i]];

                int index = 0;

                // Copies each member of group i into parallel lists, with iArray holding its
                // original index.
                for (j = 0; j < numberOfSignals; j++)
                {
                    if (i == 1 && partitionType[j] == 0)
                    {
                        partitionType[j] = partitionCount;
                    }

                    if (partitionType[j] == i)
                    {
                        nList[index]    = es[j];
                        pList[index]    = epaths[j];
                        e4List[index]   = ePortDimen[j];
                        e3List[index]   = ePortWidths[j];
                        typeList[index] = eTypes[j];
                        iArray[index]   = j;
                        index++;
                    }
                }

                // This column order fixes the numbers used by sortColumn and by both views: 0
                // name, 1 path, 2 port widths, 3 port dimensions, 4 type.
                String[][] sortList =
                { nList, pList, e3List, e4List, typeList };

                Object[]   tempSortedListData;

                if (reverseSort)
                {
                    tempSortedListData = SortRows.reversesortrows(sortList, sortColumn);
                }
                else
                {
                    tempSortedListData = SortRows.sortrows(sortList, sortColumn);
                }

                String[][] a = (String[][])tempSortedListData[0];
                int[] iarr = (int[]) tempSortedListData[1];

                // Groups are appended in group order, each sorted on its own, and iArray[iarr[k]]
                // maps a position inside the group back to the original index. For example, if
                // group 1 holds originals {0, 2} and the sort puts original 2 first, iarr is {1,
                // 0} and sortedIndices receives 2 then 0. Only fTitleStrings.length columns are
                // copied.
                for (k= 0; k < signalCount[i]; k++)
                {
                    for (int l=0; l < numberOfColumns; l++)
                    {
                        partitionList[l][sortedSignalIndex] = a[l][k];
                    }

                    sortedIndices[sortedSignalIndex] = iArray[iarr[k]];
                    sortedSignalIndex++;
                }
            }

            sortedListData = new Object[2];
            sortedListData[0] = partitionList;

            sortedListData[1] = sortedIndices;
        }
        else
        {
            // Without groups the SortRows result is returned directly, in the same {columns,
            // indices} form the views read.
            String[][] sortListData =
            {es, epaths, ePortWidths, ePortDimen, eTypes};

            if (reverseSort)
            {
                sortedListData = SortRows.reversesortrows(sortListData, sortColumn);
            }
            else
            {
                sortedListData = SortRows.sortrows(sortListData, sortColumn);
            }
        }

        return sortedListData;

    }


    /**
      * Saves out an ItemRec to a set of hashTables.
      * @param itemID     id of the item
      * @param itemHandle handle of the item
      * @param itemName   name of the item
      * @param itemPath   path of the item
      * @param itemType   type of the item
      */
    private void createAndSaveItemRec(int itemID, double itemHandle, String itemName, String itemPath, String itemType)
    {
        ItemRec itemData = new ItemRec(itemHandle, itemName, itemPath, itemType);

        Integer itemIdObject = new Integer(itemID);
        Double  itemHandleObject = new Double(itemHandle);

        // Both tables are written together, so an id found through fHandleIdTable has an ItemRec
        // stored under it.
        fIdItemRecTable.put(itemIdObject, itemData);
        fHandleIdTable.put(itemHandleObject, itemIdObject);
    }

    /**
     * Looks into the hashTable and returns the ItemRec based on the ItemID
     * @param itemID id of the item
     * @return     An ItemRec
     */
    private ItemRec lookUpItemRecByItemId(int itemID)
    {
        return (ItemRec)fIdItemRecTable.get(new Integer(itemID));
    }

    private ItemRec lookUpItemRecByHandle(double itemHandle)
    {
        // Goes from handle to id through fHandleIdTable, then from id to the record.
        return (ItemRec)fIdItemRecTable.get(fHandleIdTable.get(new Double(itemHandle)));
    }

    private int lookUpItemIdByHandle(double itemHandle)
    {
         // A handle not stored by the latest population gives -1, which matches no item.
         Integer itemId = (Integer)fHandleIdTable.get(new Double(itemHandle));
         return (itemId == null ? -1 : itemId.intValue());
    }

    /**
     * Set by the refresh commands in doCommand and cleared in completed() after the forced
     * populate.
     */
    private void setFORCE()
    {
        FORCE = true;
    }

    private void clearFORCE()
    {
        FORCE = false;
    }

    /**
     * Column index and direction of the detailed view's sort, carried by state -503.
     */
    private class SortDataRec
    {
        public int      SortColumn;
        public boolean  ReverseFlag;

        public SortDataRec(int column, boolean reverse)
        {
            SortColumn = column;
            ReverseFlag = reverse;
        }

        public boolean equals(Object sortData)
        {
            Object obj = null;
            SortDataRec secondParam = null;
            boolean flag = false;

            if (this == sortData)
            {
                return true;
            }

            // An argument of another class fails the cast, and equals then returns false.
            try
            {
                secondParam = (SortDataRec)sortData;
            }
            catch (Exception e)
            {
                return flag;
            }

            if (this.SortColumn == secondParam.SortColumn && this.ReverseFlag == secondParam.ReverseFlag)
            {
                flag = true;
            }

            return flag;
        }
    };

    /**
     * One per populated item; it supplies what state -502 reports for a selected id and the name
     * and type the type-ahead search reads.
     */
    private class ItemRec
    {
        public double   Handle;
        public String   Name;
        public String   Path;
        public String   Type;

        public ItemRec(double handle, String name, String path, String type)
        {
            Handle = -1;
            Name = null;
            Path = null;
            Type = null;
            Handle = handle;
            Name   = name;
            Path   = path;
            Type   = type;
        }
    }

    /**
     * Fires after 300 ms without a keystroke and drops the typed prefix, so the next key starts a
     * new search.
     */
    private class LocalTimerListener implements ActionListener
    {
        public void actionPerformed(ActionEvent theEvent)
        {
            fMatchSequence = null;
        }
    }

    private class LocalKeyListener extends KeyAdapter
    {
        public void keyTyped(KeyEvent theEvent)
        {
            fTimer.stop();  // restart the timer if typing is occuring.

            // Action keys and Enter do not extend the prefix but still restart the timer. Typing
            // "s" then "i" within 300 ms searches for "si"; with a pause between them the second
            // search is for "i" alone.
            if (!theEvent.isActionKey() && theEvent.getKeyChar() != '\n')
            {
                char cc = theEvent.getKeyChar();

                fMatchSequence = (fMatchSequence == null ? "" + cc : fMatchSequence + cc);

                fViewTable.locateMatchedSequence(fMatchSequence);
            }

            fTimer.start();
        }
    }

/**
 * Detailed view. It has one row per item with name (with icon), path, port widths, port dimensions
 * and type, a clickable header for sorting, and resizable columns; row index equals item id.
 */
private class LocalCustomMWListbox extends CustomMWListbox {
        private Style fBoldStyle;

        public LocalCustomMWListbox()
        {
            // Columns 2 and 3 get the alignment style built here; fBoldStyle later marks the
            // header of the sorted column.
            Style headerStyle = new Style(Style.H_ALIGNMENT);
            headerStyle.setHAlignment(1);

            this.setColumnCount(fTitleStrings.length);
            this.setHeaders(fTitleStrings);
            this.setHeaderVisible(true);
            this.getSelectionOptions().setMode(3);
            this.getColumnOptions().setResizable(true);
            this.setColumnStyle(2, headerStyle);
            this.setColumnStyle(3, headerStyle);
            // String cells use the header-aware renderer, which turns header clicks into sort
            // changes and records column resizes.
            this.registerCellType(String.class, new CustomCellTextWithHeaderEvents(this));

            fBoldStyle = new Style(Style.FONT);
            fBoldStyle.setFont(new Font("Dialog", Font.BOLD, 12));
            this.setColumnWidthData(fColumnWidths);
            this.addKeyListener(new LocalKeyListener());
        }

        public void actionPerformed(ActionEvent theEvent)
        {
            // The first selected handle decides how the action is issued; with nothing selected
            // the action is dropped.
            double[] handles = (double[])((Object[])((ObjectState)NavigationListWidget.this.getState(-502)).getValue())[0];
            if (handles == null || handles.length == 0)
            {
                return;
            }
            String   handleType = (lookUpItemRecByHandle(handles[0])).Type;

            getCommand();

            // For types other than fItemTypeIconRelationships[0], the widget's command sources are
            // removed and this view is added as source 11 only while the superclass action runs;
            // the normal registration is then restored.
            if (!handleType.equals(fItemTypeIconRelationships[0]))
            {
                MWCommandCenter commandCenter = NavigationListWidget.this.getCommandCenter();
                NavigationListWidget.this.unregisterCommandSources();
                commandCenter.addCommandSource(this, 11);
                super.actionPerformed(theEvent);
                commandCenter.removeCommandSource(this, 11);
                NavigationListWidget.this.registerCommandSources();
            }
            else
            {
                super.actionPerformed(theEvent);
            }
        }

        public void populate(Object backEndData)
        {
            double[] handles = (double[])((Object[])backEndData)[2];
            // Sort column and direction come from the -503 state, so header clicks and sort states
            // set from outside both take effect here.
            ObjectState state = (ObjectState)NavigationListWidget.this.getState(-503);
            SortDataRec sortData = (SortDataRec)state.getValue();
            Object[] temp = sortListData(backEndData, sortData.SortColumn, sortData.ReverseFlag);

            int i, j;
            this.removeAllItems();
            
            // Clears the header style of every column before bolding only the sorted one.
            for (i=0; i < fColumnWidths.length; i++)
            {   
                this.setCellStyle(-1, i, null);
            }
            
            this.setCellStyle(-1, sortData.SortColumn, fBoldStyle);

            this.setColumnWidthData(fColumnWidths);

            repaint();

            // A null sort result leaves an empty list whose headers are still styled and sized.
            if (temp == null)
            {
                return;
            }
                        
             String[] signalNames        = ((String[][])temp[0])[0];
             String[] signalPaths        = ((String[][])temp[0])[1];
             String[] ePortWidths        = ((String[][])temp[0])[2];
             String[] ePortDimen         = ((String[][])temp[0])[3];
             String[] signalTypes        = ((String[][])temp[0])[4];
             int[]    iarr               = (int[])temp[1];

             String   signalItemIconFileName = "";
             // Row j is saved as item id j with handle handles[iarr[j]], its original position; if
             // sorted row 0 came from index 3, row 0 maps to handles[3]. Column 0 is then replaced
             // by an icon-and-label cell chosen by the item's type.
             for (j=0; j < signalNames.length; j++)
             {
                 String s[] =
                   {signalNames[j], signalPaths[j], ePortWidths[j], ePortDimen[j], signalTypes[j]};

                 signalItemIconFileName = getItemIconFileNameByItemType(signalTypes[j]);

                 addItem(s);

                 this.setCellData(j, 0, new LabeledImageResource(signalItemIconFileName, this, signalNames[j]));
                 createAndSaveItemRec(j,
                                      handles[iarr[j]],
                                      signalNames[j],
                                      signalPaths[j],
                                      signalTypes[j]);
             }
        }

    /**
     * Row indexes serve directly as item ids because populate stores row j as id j.
     */
    public int[] getSelectionData()
    {
        return getSelectedIndexes();
    }


    public void setSelectionData(int[] dataArr)
    {
        // Null or empty input leaves the current selection as it is, whereas the grid view
        // deselects everything.
        if (dataArr != null && dataArr.length > 0)
        {    
            setSelectedIndexes(dataArr);
            scrollToCell(dataArr[0], 0);
        }

        return;
    }

    /**
     * The waiting row is added after any rows already present; populate's removeAllItems clears
     * it.
     */
    public void setWaitingState()
    {
        addItem(WAIT_STRING);
        setCursorType(Cursor.WAIT_CURSOR);
        return;
    }

    public void clearWaitingState()
    {
        setCursorType(Cursor.DEFAULT_CURSOR);
        return;
    }

   /**
    * Walks ids from 0 and stops at the first id with no record; partition-type items are skipped,
    * and the first name that starts with the typed text, ignoring case, is selected and scrolled
    * to.
    */
   public void locateMatchedSequence(String matchSequence)
    {
        int      i;
        int      j;

        int      numberItems    = getItemCount();
        boolean  found          = false;
        int      position       = 0;
        String   lowerMatchSeq;
        int      matchSeqLength = matchSequence.length();

        lowerMatchSeq = matchSequence.toLowerCase();

        for (i=0; i <= numberItems; i++)
        {
            ItemRec tempItemRec = lookUpItemRecByItemId(i);

            if (tempItemRec == null)   // break to exit condition
            {
                break;
            }

            for (j=0; j < fPartitionTypes.length; j++)
            {
                if (fPartitionTypes[j] != null && tempItemRec.Type.equals(fPartitionTypes[j]))
                {
                    break;
                }
            }

            // if it is a partition try to match the next one:
            if (j < fPartitionTypes.length)
            {
                continue;
            }

            String s = tempItemRec.Name.toLowerCase();

            if (tempItemRec.Name.length() >= matchSeqLength &&
                s.startsWith(lowerMatchSeq))
            {
                position = i;
                found    = true;
                break;
            }
        }

        if (found)
        {
            setSelectedIndex(i);
            scrollToCell(i, 0);
        }
    }

    /**
     * Lets the header renderer tell a resize drag from a header click by the part findPart reports
     * at the point.
     */
    public boolean isInColumnResizeMode(int x, int y)
    {
        return (3 ==
                findPart(x,y));
    }

    /**
     * Reads the live widths, so the header renderer can store a user's resize in fColumnWidths.
     */
    public int[] getColumnWidthData()
    {
        int[] widthData = new int[getColumnCount()];

        for (int i=0; i < widthData.length; i++)
        {
            widthData[i] = getColumnWidth(i);
        }

        return widthData;
    }  // end getColumnWidthData

    /**
     * Applies widths by index, so the array length decides how many columns are set.
     */
    public void setColumnWidthData(int[] widthData)
    {
        for (int i=0; i < widthData.length; i++)
        {
            this.setColumnWidth(i, widthData[i]);
        }

        return;
    }  // end setColumnWidthData

}

/**
 * Grid view. Items run top to bottom in columns of fMaxNumberOfRows cells, then left to right,
 * with no headers or grid lines; cell (row k, column j) is item id j*fMaxNumberOfRows+k.
 */
private class LocalCustomMWTable extends CustomMWTable
{
    public LocalCustomMWTable()
    {
        // setup the format of the table
        getTableStyle().setHGridVisible(false);
        getTableStyle().setVGridVisible(false);
        getColumnOptions().setHeaderVisible(false);
        getRowOptions().setHeaderVisible(false);
        setCursorType(Cursor.DEFAULT_CURSOR);
        getSelectionOptions().setMode(3);
        getTableStyle().setCustomHilite(true);
        setTableBackground(Decorations.getColor(2));
        getTableStyle().setBackground(Decorations.getColor(2));
        // Starts as fMaxNumberOfRows rows by one column; populate widens it to the number of
        // columns needed.
        getData().setHeight(fMaxNumberOfRows);
        getData().setWidth(1);
        getVScrollbarOptions().setVisibility(1);
        getHScrollbarOptions().setVisibility(0);
        getHScrollbarOptions().setMode(1);
        addKeyListener(new LocalKeyListener());
    }

        /**
         * Same routing as the detailed view's action, based on the type of the first selected
         * item.
         */
        public void actionPerformed(ActionEvent theEvent)
        {
            double[] handles = (double[])((Object[])((ObjectState)NavigationListWidget.this.getState(-502)).getValue())[0];

            if (handles != null)
            {
                String   handleType = (lookUpItemRecByHandle(handles[0])).Type;
                getCommand();

                if (!handleType.equals(fItemTypeIconRelationships[0]))
                {
                    MWCommandCenter commandCenter = NavigationListWidget.this.getCommandCenter();
                    NavigationListWidget.this.unregisterCommandSources();
                    commandCenter.addCommandSource(this, 11);
                    super.actionPerformed(theEvent);
                    commandCenter.removeCommandSource(this, 11);
                    NavigationListWidget.this.registerCommandSources();
                }
                else
                {
                    super.actionPerformed(theEvent);
                }
             }
        }

    public void populate(Object backEndData)
    {
        double[] handles = (double[]) ((Object[])backEndData)[2];
        // Always sorted ascending on names, regardless of the sort state used by the detailed
        // view.
        Object[] temp = sortListData(backEndData, false);

        if (temp == null)
        {
            return;
        }

        String[] signalNames        = ((String[][])temp[0])[0];
        String[] signalPaths        = ((String[][])temp[0])[1];
        String[] signalTypes        = ((String[][])temp[0])[4];
        int[]    iarr               = (int[])temp[1];

        int m = 0;
        int n = 0;
        int cellStartIndex = 0;

        // Columns needed at fMaxNumberOfRows per column: 20 items at 9 rows give ceil(20/9) = 3
        // columns, the last holding 2. Every column gets the width of the widest name.
        int numCols      = (int)Math.ceil((double)handles.length/(double)fMaxNumberOfRows);
        int colWidth     = getMaxTextWidth(signalNames);

        String   signalItemIconFileName = "";


        getColumnOptions().setDefaultWidth(colWidth);
        getData().setWidth(numCols);

        // Fills column by column with ids counting up from 0. The break ends the inner loop after
        // the last item, and the outer loop then ends because that column was the final one.
        for (m = 0; m < numCols; m++)
        {
            for (n = 0; n < fMaxNumberOfRows; n++)
            {
                signalItemIconFileName = getItemIconFileNameByItemType(signalTypes[cellStartIndex]);

                setCellData(n, m, new LabeledImageResource(signalItemIconFileName, this, signalNames[cellStartIndex]));

                createAndSaveItemRec(cellStartIndex,
                                     handles[iarr[cellStartIndex]],
                                     signalNames[cellStartIndex],
                                     signalPaths[cellStartIndex],
                                     signalTypes[cellStartIndex]);

                cellStartIndex++;

                if (cellStartIndex == signalNames.length)
                {    
                    break;
                }
            }
        }
    }

    public int[] getSelectionData()
    {
        int[]                    selArr = null;
        Enumeration              cells = getSelectedCells();
        int                      j,k;
        int                      selCount = 0;
        int                      index = 0;
        int                      signalIndex = 0;
        int                      rectCount = getData().getWidth();

        // The first pass only counts selected cells to size the array. The second walks the grid
        // column by column, so a selected cell at row 2, column 1 gives id 1*9+2 = 11 with 9 rows.
        while (cells.hasMoreElements())
        {
            cells.nextElement();
            selCount++;
        }

        selArr = new int[selCount];

        for (j = 0; j < rectCount; j++)
        {
            for (k = 0; k < fMaxNumberOfRows; k++)
            {
                if (isSelected(k,j))
                {
                    selArr[index++] = signalIndex;
                }
                signalIndex++;
            }
        }

        return selArr;
    }


    /**
     * Inverse of getSelectionData: each id becomes a one-cell Rectangle with x as column and y as
     * row, so id 11 gives (1, 2) with 9 rows. Null or empty input clears the selection, and ids
     * outside the grid, such as -1, select nothing.
     */
    public void setSelectionData(int[] dataArr)
    {
        int signalIndex = 0;
        int rectCount = getData().getWidth();
        Vector rectVector;
        Rectangle[] rect;
        int j, k, m;
        int firstRowSelection     = -1;
        int firstColumnSelection  = -1;
        Vector vector1 = new Vector();
        Vector vector2 = new Vector();

        if (dataArr == null || dataArr.length == 0)
        {
            deselectAll();
            return;
        }

        rectVector = new Vector();

        for (j=0; j < rectCount; j++)
        {
            for (k=0; k < fMaxNumberOfRows; k++)
            {
                for (m=0; m < dataArr.length; m++)
                {
                    if (dataArr[m] == signalIndex)
                    {
                        rectVector.addElement(new Rectangle(j,k,1,1));
                        // The first match in column order decides where the view scrolls.
                        if (firstRowSelection == -1)
                        {
                            firstRowSelection = k;
                        }

                        if (firstColumnSelection == -1)
                        {
                             firstColumnSelection = j;
                        }
                    }
                }

                signalIndex++;
            }
        }

        rect = new Rectangle[rectVector.size()];

        if (rect.length > 0)
        {
            rectVector.copyInto(rect);
            select(rect);
            scrollToCell(firstRowSelection, firstColumnSelection);
        }

        return;
    }

    /**
     * Writes the waiting text into cell (0,0) and shows the wait cursor until clearWaitingState.
     */
    public void setWaitingState()
    {
        (getData()).setDataAsText(0,0,WAIT_STRING);
        setCursorType(Cursor.WAIT_CURSOR);
        return;
    }

    public void clearWaitingState()
    {
       setCursorType(Cursor.DEFAULT_CURSOR);
       return;
    }

    /**
     * Walks ids column by column, stopping at the first id with no record and skipping
     * partition-type items; each name is compared with the lowercased typed text one character at
     * a time.
     */
    public void locateMatchedSequence(String matchSequence)
    {
        int      i;
        int      j;
        int      k         = 0;
        int      numItems  = getData().getWidth();
        boolean  found     = false;
        int      position  = 0;
        int      signalIndex = 0;

        char[]  matchSeqCArray = matchSequence.toLowerCase().toCharArray();
        char[]  signalNameCArray;

        loop:
        for (j=0; j < numItems; j++)
        {
            for (k=0; k < fMaxNumberOfRows; k++)
            {
                ItemRec tempItemRec = lookUpItemRecByItemId(signalIndex);

                if (tempItemRec == null)   // break to exit condition
                {
                    break loop;
                }

                for (i=0; i < fPartitionTypes.length; i++)
                {
                    if (fPartitionTypes[i] != null && tempItemRec.Type.equals(fPartitionTypes[i]))
                    {
                        break;
                    }
                }

                // partitions are skipped, other items are compared against the typed sequence
                if (i >= fPartitionTypes.length)
                {
                    signalNameCArray = tempItemRec.Name.toLowerCase().toCharArray();

                    // Names shorter than the typed text are passed over.
                    if (matchSeqCArray.length <= signalNameCArray.length)
                    {
                        for (i=0; i < matchSeqCArray.length; i++)
                        {
                            // A name character greater than the typed one ends the whole search
                            // with nothing found, and a smaller one only rejects this name. Typing
                            // "ca" over "apple", "cat" passes "apple" and selects "cat"; over
                            // "apple", "dog" the search stops at "dog" and selects nothing.
                            if (matchSeqCArray[i] < signalNameCArray[i])
                            {
                                position   = i;
                                found      = false;
                                break loop;
                            }
                            else if (matchSeqCArray[i] > signalNameCArray[i])
                            {
                                found      = false;
                                break;
                            }
                            else
                            {
                                position   = i;
                                found      = true;
                            }
                        }

                        // the whole sequence matched the start of the name
                        if (i >= matchSeqCArray.length)
                        {
                            break loop;
                        }
                    }
                }

                signalIndex++;
            }
        }

        // break loop leaves signalIndex at the matched id and k and j at its row and column.
        if (found)
        {
            int[] selIndex = new int[1];
            selIndex[0] = signalIndex;
            setSelectionData(selIndex);
            scrollToCell(k, j);
        }
     }

    /**
     * The grid has no header or resizable columns, so it has no resize mode and no width data;
     * width states still update fColumnWidths but are not applied here.
     */
    public boolean isInColumnResizeMode(int x, int y) 
    {
        return false;
    }

    public int[] getColumnWidthData()
    {
        return null;
    }  // end getColumnWidthData

    public void setColumnWidthData(int[] widthData)
    {
        return;
    }  // end setColumnWidthData

}


/**
 * Cell renderer for the detailed view. It draws a pressed bevel on a header cell while the mouse
 * is held there and turns a completed click on a header cell into a new sort state.
 */
private class CustomCellTextWithHeaderEvents extends CellText
{
    private int     selRow;
    private int     selCol;
    private boolean mouseIn;
    private CustomListWidget fTable;

    public CustomCellTextWithHeaderEvents(CustomListWidget table)
    {
        super((com.mathworks.mwt.table.Table)table);
        setEventMask(67);
        // -2 marks that no cell is pressed, since -1 is the header row.
        selRow  = -2;
        selCol  = -2;
        mouseIn = false;
        fTable = table;
    }

    public void render(Graphics g, int row, int col, Rectangle rect, Object value,
                       Style style, boolean selected)
    {
        // The bevel and bottom line are drawn under the normal text only while the pointer remains
        // over the pressed header cell.
        if (mouseIn && row == selRow && col == selCol)
        {
            Decorations.drawButtonBevel(g, rect, true, false, true);
            g.setColor(Color.black);
            g.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + rect.height - 1);
        }

        super.render(g, row, col, rect, value, style, selected);
    }

    public boolean mousePressed(MouseEvent e, int row, int col, Object val)
    {
        // Presses in a column resize zone do not start a header press, so a resize never changes
        // the sort.
        if (row == -1 && !fTable.isInColumnResizeMode(e.getX(), e.getY()))
        {
            selRow  = row;
            selCol  = col;
            mouseIn = true;
            NavigationListWidget.this.repaint();
        }

        return super.mousePressed(e, row, col, val);
    }

    public boolean mouseDragged(MouseEvent e, int row, int col, Object val)
    {
        // Tracks whether the drag is still over the pressed cell, which render uses to show or
        // hide the bevel.
        boolean test = (row == selRow && col == selCol);

        if (mouseIn != test)
        {
            mouseIn = test;
        }

        return false;
    }

    public boolean mouseReleased(MouseEvent e, int row, int col, Object val)
    {
        if (row == -1)
        {
            // A release on the pressed header cell chooses the sort: the same column flips
            // direction and another column sorts ascending. Sorted on column 0 ascending, a click
            // on column 0 gives column 0 descending, and then a click on column 2 gives column 2
            // ascending. The new state goes through setState, which repopulates.
            if (row == selRow && col == selCol)
            {
                SortDataRec sortData = (SortDataRec)((ObjectState)NavigationListWidget.this.getState(-503)).getValue();
                int sortColumn       = (col);
                boolean reverseSort  = (col == sortData.SortColumn ?
                                        !sortData.ReverseFlag : false);

                NavigationListWidget.this.setState(StateFactory.generateState(-503,
                                                   new SortDataRec(sortColumn, reverseSort)));
            }

            // After a drag in the resize zone, the view's current widths become the shared
            // fColumnWidths, so later rebuilds and state -504 keep them.
            if (fTable.isInColumnResizeMode(e.getX(), e.getY()))
            {
                fColumnWidths = fTable.getColumnWidthData();
            }
        }

        NavigationListWidget.this.repaint();
        // Reset on every release, so a later drag or release cannot reuse an old press.
        selRow  = -2;
        selCol  = -2;
        mouseIn = false;

        return super.mouseReleased(e, row, col, val);
    }
}

}
