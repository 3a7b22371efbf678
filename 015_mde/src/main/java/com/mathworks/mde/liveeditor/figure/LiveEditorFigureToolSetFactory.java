package com.mathworks.mde.liveeditor.figure;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.mde.liveeditor.ContextualToolstripTabManager;
import com.mathworks.mde.liveeditor.ToolstripManager;
import com.mathworks.mde.liveeditor.ToolstripStateChangeListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTIcon;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LiveEditorFigureToolSetFactory implements FigureIdentifiers {
    private TSToolSet fToolSet;
    private final ToolstripManager fToolstripManager;
    /**
     * Null means nothing is selected. Each map is read for "figureId", "regionNumbers" and
     * "axesPositions".
     */
    private Map<String, Object>[] fSelectedFigurePropertyMap;
    private String fEditorID;
    private TileAction fSubplotAction;
    private ContextualToolstripTabManager fContextualToolstripTabManager;
    /**
     * This is cached from calulateAxesCount whenever a toolstrip property arrives.
     */
    private int fAxesCount = 0;
    private static final String SELECTEDFIGUREPROPS = "selectedFigureProperties";
    private static final String FOCUSEDFIGUREPROPS = "focusedFigureProperties";
    /**
     * These flags are static, so they are shared by every factory instance.
     */
    private static boolean sShowFigureToolstripTab = true; // flag to show/hide the figure
                                                           // toolstrip
    private static boolean sShowMOLFigureToolstripTab = false; // flag to toggle what figure
                                                               // toolstrip to show.
                                                               // true shows the MOL
                                                               // figure toolstrip.
                                                               // false shows the M-file
                                                               // Live Editor figure
                                                               // toolstrip.
    private boolean fAxesSelectorInvoked = false;
    private SpringLoadedModeActions fSpringLoadedActions;

    /**
     * Spring-loaded mode actions.
     */
    private enum SpringLoadedActionGalleryIDs {
        /** Spring loaded mode for placing a title */
        title("placedTitleMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for placing a x label */
        xlabel("placedXLabelMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for placing a y label */
        ylabel("placedYLabelMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for drawing a line */
        line("placedLineMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for drawing an arrow */
        arrow("placedArrowMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for drawing a double-ended arrow */
        doublearrow("placedDoubleArrowMode"), // needs to match the Figure toolstrip
                                              // gallery ids
        /** Spring loaded mode for drawing an arrow with text annotation */
        textarrow("placedTextArrowMode");// needs to match the Figure toolstrip gallery ids

        private String iModeName;

        /** Constructor */
        SpringLoadedActionGalleryIDs(String mode) {
            iModeName = mode;
        }

        private String getModeName() {
            return iModeName;
        }
    }

    /**
     * Composite actions that show/hide axes property and also remain in spring loded mode.
     */
    private enum CompositeActionGalleryIDs {
        /** Spring loaded mode for showing grid/minor grid on an axes */
        grid("placedGridMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for showing x grid on an axes */
        xgrid("placedXGridMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for showing y grid on an axes */
        ygrid("placedYGridMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for showing legend on an axes */
        legend("placedLegendMode"), // needs to match the Figure toolstrip gallery ids
        /** Spring loaded mode for showing colorbar on an axes/figure */
        colorbar("placedColorbarMode"); // needs to match the Figure toolstrip gallery ids 

        private String iModeName;

        /** Constructor */
        CompositeActionGalleryIDs(String mode) {
            iModeName = mode;
        }

        private String getModeName() {
            return iModeName;
        }
    }

    /**
     * Atomic figure toolstrip actions in the gallery.
     */
    private enum AtomicActionGalleryIDs {
        cleargrid, // clear grid
        clearlegend, // clear legend
        clearcolorbar, // clear colorbar
        legend_title_grid_colorbar, // sets legend, title, grid, colorbar
        legend_title_grid, // sets legend, title, grid
        legend_title, // sets legend, title
        legend_xlabel, // sets legend, xlabel
        legend_ylabel; // sets legend, ylabel
    }

    public LiveEditorFigureToolSetFactory(ActionManager actionManager,
        ToolstripManager manager, ContextualToolstripTabManager tabManager) {
        fToolstripManager = manager;
        fEditorID = tabManager.getId();
        // The tool set must exist before setUpActions, because TileAction registers a decorator on
        // it.
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(
            LiveEditorFigureToolSetFactory.class, "resources/FigureToolset.xml"));

        fContextualToolstripTabManager = tabManager;
        fContextualToolstripTabManager.addToolstripStateChangeListener("figuretab",
            new FigureToolstripStateChangeListener());
        // The figure tab starts hidden.
        fToolstripManager.setVisible("figuretab", false);
        setUpActions();
    }

    /**
     * returns if the Figure toolstrip contextual toolstrip tab needs to be shown or not
     * @return sShowFigureToolstripTab
     */
    public static boolean getShowFigureToolstripTab() {
        return sShowFigureToolstripTab;
    }

    /**
     * Sets the flag to enable display of the MOL figure toolstrip or not.
     * By enabling the flag, the MOL figure toolstrip will be shown. 
     * If it is false, the M-file figure toolstrip will be shown.
     * @param showMOLFigureToolstripTab
     */
    public static void setShowMOLFigureToolstripTab(boolean showMOLFigureToolstripTab) {
        sShowMOLFigureToolstripTab = showMOLFigureToolstripTab;
    }

    /**
     * Returns if the MOL figure toolstrip or the M-file figure toolstrip needs to be shown.
     * @return true means MOL figure toolstrip will be shown. False implies the M-file
     * figure toolstrip will be shown.
     */
    public static boolean getShowMOLFigureToolstripTab() {
        return sShowMOLFigureToolstripTab;
    }

    /**
     * Enables or disables display of the figure toolstrip.
     * @param showFigureToolstripTab for  M-file figures and MOL figures.
     */
    public static void setShowFigureToolstripTab(boolean showFigureToolstripTab) {
        sShowFigureToolstripTab = showFigureToolstripTab;
    }

    private void setUpActions() {
        fSpringLoadedActions = new SpringLoadedModeActions(); // aggregates spring loaded
                                                              // actions
        // create subplot action
        fSubplotAction = new TileAction(fEditorID);
        fSubplotAction.setEnabled(true);
        fToolSet.configureAndAdd("subplot", fSubplotAction);

        // create composite actions that show/hide axes property
        // and also remain in spring loaded mode afterwards.
        for (CompositeActionGalleryIDs id : CompositeActionGalleryIDs.values()) {
            final CompositeSpringLoadedAction action = new CompositeSpringLoadedAction(
                id.toString(), id.getModeName(), this, fSpringLoadedActions);
            fSpringLoadedActions.add(action);
            fToolSet.configureAndAdd(id.toString(), action);
        }

        // create spring loaded mode actions
        for (SpringLoadedActionGalleryIDs id : SpringLoadedActionGalleryIDs.values()) {
            final SpringLoadedAction action = new SpringLoadedAction(id.toString(),
                id.getModeName(), this, fSpringLoadedActions);
            fSpringLoadedActions.add(action);
            fToolSet.configureAndAdd(id.toString(), action);
        }
        // create atomic figure toolstrip actions from the gallery items
        // in figure toolstrip.

        for (AtomicActionGalleryIDs id : AtomicActionGalleryIDs.values()) {
            // Atomic actions are not added to fSpringLoadedActions. Clicking them never deselects
            // spring-loaded buttons.
            fToolSet.configureAndAdd(id.toString(), new MatlabAtomicAction(id.toString()));
        }
    }

    public static abstract class FigureToolstripAction extends MJAbstractAction {
        String iActionId;
        Component iAncestor;

        protected FigureToolstripAction(String id) {
            iActionId = id;
        }

        public void actionPerformed(ActionEvent e) {
            // The event source must be a JComponent, or the cast throws ClassCastException. The
            // ancestor is stored on the action and later read by the worker's event-thread
            // callback to restore the cursor.
            iAncestor = ((JComponent) e.getSource()).getTopLevelAncestor();
            if (iAncestor != null) {
                iAncestor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
        }

        /**
         * Creates a worker object to run a MATLAB command.
         * @param matlabFunction The function name to be executed.
         * @param matlabArgs  The arguments to the function.
         * @return instance of the MatlabWorker object with the appropriate code to run
         *         please call start() to begin executing it.
         */
        public MatlabWorker<Object> createWorker(final String matlabFunction,
            final Object[] matlabArgs) {

            return new MatlabWorker<Object>() {

                /**
                 * @see MatlabWorker#runOnMatlabThread
                 */
                public Object runOnMatlabThread() {
                    try {
                        // The call requests zero outputs. Failures are only logged, so
                        // runOnAWTEventDispatchThread still restores the cursor.
                        Matlab.mtFeval(matlabFunction, matlabArgs, 0);
                    } catch (Exception ex) {
                        Log.log(ex.toString());
                    }
                    return null;
                }

                /**
                 * @see MatlabWorker#runOnAWTEventDispatchThread(Object)
                 */
                public void runOnAWTEventDispatchThread(Object result) {
                    if (iAncestor != null) {
                        // A null cursor makes the window fall back to its default cursor.
                        iAncestor.setCursor(null);
                    }
                }
            };
        }
    }

    /**
     * The MatlabAtomicAction class is used for all atomic figure toolstrip actions. Each
     * time the action gets clicked, it performs its specific MATLAB operation and then
     * commits the figure back to the editor.
     */
    private class MatlabAtomicAction extends FigureToolstripAction {
        /**
         * Constructs a <code>MatlabAtomicAction</code> with the specified ActionId.
         * @param actionId denotes the corresponding matlab method action.
         */
        protected MatlabAtomicAction(String actionId) {
            super(actionId);
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);

            // Unlike the spring-loaded actions, this starts the worker without checking
            // Matlab.isMatlabAvailable().
            MatlabWorker<Object> worker = (MatlabWorker<Object>) createWorker(
                "matlab.internal.editor.FigureProxy.refreshCurrentFigureForAction",
                new Object[] {
                    iActionId.toString(),
                    LiveEditorFigureToolSetFactory.this.getFigureIds(),
                    LiveEditorFigureToolSetFactory.this.fEditorID,
                    LiveEditorFigureToolSetFactory.this.getLastRegionNumbers()});

            worker.start();
        }
    }

    /**
     * The SpringLoadedAction class is used for spring-loaded actions in mouse click mode.
     */
    public static class SpringLoadedAction extends FigureToolstripAction {
        protected String iMatlabModeName;
        /**
         * All spring-loaded actions of one factory share this object, which holds their group list
         * and the pressed flag.
         */
        protected SpringLoadedModeActions iSpringLoadedModeActions;
        protected FigureIdentifiers iFigureIdentifiers; // figure ids, editor id and region

        // numbers

        /**
         * Constructs a <code>SpringLoadedAction</code> with the specified ActionId, mode
         * name and figure identifiers.
         * @param actionId is the action id.
         * @param matlabModeName denotes the mouse mode custom name.
         * @param figureIdentifiers figure ids, editor id and region numbers.
         * @param springLoadedModeActions spring loaded mode actions list
         */
        public SpringLoadedAction(String actionId, String matlabModeName,
            FigureIdentifiers figureIdentifiers,
            SpringLoadedModeActions springLoadedModeActions) {
            super(actionId);
            iMatlabModeName = matlabModeName;
            iFigureIdentifiers = figureIdentifiers;
            iSpringLoadedModeActions = springLoadedModeActions;
        }

        /**
         * when spring loaded mode button is pressed, enter mouse click mode, and if button
         * get pressed again, clear the mouse click mode.
         */
        public void actionPerformed(ActionEvent e) {
            // The button's selected state decides the direction: arming on the first press,
            // clearing on the second.
            if (!isSelected()) {
                setSelected(true);
                iSpringLoadedModeActions.setSpringLoadedButtonPressed(true);
                super.actionPerformed(e);
                if (Matlab.isMatlabAvailable()) {
                    // The action itself is passed as the first argument, ahead of the figure ids,
                    // editor id, last region numbers and mode name.
                    createWorker("matlab.internal.editor.FigureProxy.activateSpringLoadedMode",
                            new Object[] {
                                    this, iFigureIdentifiers.getFigureIds(),
                                    iFigureIdentifiers.getEditorID(),
                                    iFigureIdentifiers.getLastRegionNumbers(),
                                    iMatlabModeName}).start();
                } else if (iAncestor != null) {
                    iAncestor.setCursor(null);
                }
                // This runs after the worker is started, whether or not MATLAB is available. It
                // keeps at most this button selected within the shared list.
                clearSpringLoadedModes();
            } else {
                setSelected(false);
                iSpringLoadedModeActions.setSpringLoadedButtonPressed(false);
                if (Matlab.isMatlabAvailable()) {
                    createWorker("matlab.internal.editor.FigureProxy.clearAllSpringLoadedModes",
                            new Object[] {
                                    iFigureIdentifiers.getFigureIds(),
                                    iFigureIdentifiers.getEditorID(),
                                    iFigureIdentifiers.getLastRegionNumbers()}).start();
                }
            }
        }

        /**
         * Spring loaded buttons are in a toggled group. De-select other spring loaded
         * action buttons when a different one gets selected
         */
        protected void clearSpringLoadedModes() {
            for (MJAbstractAction action : iSpringLoadedModeActions.getSpringLoadedModeActionList()) {
                // equals() is used to skip this action, so only the other members of the group are
                // deselected.
                if (!action.equals(this)) {
                    action.setSelected(false);
                }
            }
        }
    }

    /**
     * The CompositeSpringLoadedAction class is used for spring-loaded actions in mouse
     * click mode. It performs multiple actions, like make current axes visible also display the specifed property
     * and remain in spring loaded mode afterwards.
     */
    protected static class CompositeSpringLoadedAction extends SpringLoadedAction {

        /**
         * Constructs a <code>CompositeSpringLoadedAction</code> with the specified
         * ActionId, mode name and figure identifiers.
         * @param actionId is the action id.
         * @param matlabModeName denotes the mouse mode custom name.
         * @param figureIdentifiers figure ids, editor id and region numbers.
         * @param iSpringLoadedModeActions spring loaded mode actions list
         */
        protected CompositeSpringLoadedAction(String actionId, String matlabModeName,
            FigureIdentifiers figureIdentifiers,
            SpringLoadedModeActions iSpringLoadedModeActions) {
            super(actionId, matlabModeName, figureIdentifiers, iSpringLoadedModeActions);
        }

        public void actionPerformed(ActionEvent e) {
            // With more than one axes, this acts as a normal spring-loaded toggle. With zero or
            // one axes, the action is applied at once and the button's own selected state is left
            // unchanged.
            if (iFigureIdentifiers.getAxesCount() > 1) {
                super.actionPerformed(e);
            } else {
                iAncestor = ((JComponent) e.getSource()).getTopLevelAncestor();
                // This mirrors FigureToolstripAction.actionPerformed. The cursor is reset by the
                // worker's event-thread callback, or at once when no worker runs.
                if (iAncestor != null) {
                    iAncestor.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // show wait
                                                                         // cursor
                }
                if (Matlab.isMatlabAvailable()) {
                    // commit state to editor
                    createWorker(
                        "matlab.internal.editor.FigureProxy.refreshCurrentFigureForAction",
                        new Object[] {
                                iActionId.toString(),
                                iFigureIdentifiers.getFigureIds(),
                                iFigureIdentifiers.getEditorID(),
                                iFigureIdentifiers.getLastRegionNumbers()}).start();
                } else if (iAncestor != null) {
                    iAncestor.setCursor(null);
                }
                // This runs even when the action applied at once, so any other armed spring-loaded
                // button is released.
                clearSpringLoadedModes();
            }
        }
    }

    /**
     * returns figureIds of selected figure property maps.
     */
    public String[] getFigureIds() {
        // No selection yields an empty array.
        if (fSelectedFigurePropertyMap == null)
            return new String[0];

        List<String> figureIds = new ArrayList<String>();
        for (Map<String, Object> figProp : fSelectedFigurePropertyMap) {
            // A map without "figureId" adds a null entry.
            figureIds.add((String) figProp.get("figureId"));
        }
        // If the map array is empty, the list is empty, and the result is an empty array. A
        // null map array returns length 0 above.
        return figureIds.toArray(new String[0]);
    }

    /**
     * returns editorId of the current editor 
     * @return the editor id
     */
    public String getEditorID() {
        return fEditorID;
    }

    /**
     * returns last region numbers of the selected figure property maps.
     */
    public Double[] getLastRegionNumbers() {
        if (fSelectedFigurePropertyMap == null)
            return new Double[0];

        List<Double> regionNumbers = new ArrayList<Double>();
        for (Map<String, Object> figProp : fSelectedFigurePropertyMap) {
            Double[] regions = (Double[]) figProp.get("regionNumbers");
            // Only the last region of each figure is kept. For example, {3.0, 7.0} contributes
            // 7.0. An empty "regionNumbers" array throws ArrayIndexOutOfBoundsException.
            regionNumbers.add(regions[regions.length - 1]);
        }
        // As with figure ids, an empty map array gives an empty array here. The
        // result is parallel to getFigureIds(): entry i belongs to map i.
        return regionNumbers.toArray(new Double[0]);
    }

    private void resetSpringLoadedModeButtons(final String[] figureIds,
        final Double[] regionNumbers) {

        // if spring loaded mode button is already unselected, return with no action.
        if (!fSpringLoadedActions.isSpringLoadedButtonPressed()) {
            return;
        }

        MatlabWorker<?> worker = new MatlabWorker<Object>() {

            @Override
            public Object runOnMatlabThread() {
                try {
                    Matlab.mtFeval(
                        "matlab.internal.editor.FigureProxy.clearAllSpringLoadedModes",
                        new Object[] {
                                figureIds, fEditorID, regionNumbers}, 0);
                } catch (Exception ex) {
                    Log.log(ex.toString());
                }
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object arg0) {
                // The buttons are deselected and the flag is cleared only after the MATLAB call
                // has finished, even if that call failed.
                for (MJAbstractAction action : fSpringLoadedActions.getSpringLoadedModeActionList()) {
                    action.setSelected(false);
                }
                fSpringLoadedActions.setSpringLoadedButtonPressed(false);
            }
        };
        worker.start();
    }

    /**
     * disposes fContextualToolstripTabManager and its children objects.
     */
    public void dispose() {
        fContextualToolstripTabManager.dispose();
    }

    /**
     * updates the tile layout of the selected figure.
     * 
     * @param figIds
     * @param editorId
     * @param regionNumber
     * @param width
     * @param height
     * @throws Exception
     */
    public static void subplotLayout(final String[] figIds, final String editorId,
        final Double[] regionNumber, final double width, final double height)
        throws Exception {
        // The call runs synchronously on the calling thread, and exceptions propagate to the
        // caller. The region numbers array is passed whole, followed by width and height.
        Matlab.mtFeval("matlab.internal.editor.FigureProxy.refreshCurrentFigureForAction",
            new Object[] {
                    "subplot", figIds, editorId, regionNumber, width, height}, 0);
    }

    /**
     * TSTabConfiguration for the figure tab.
     * 
     * @return the figure tab configuration
     */
    public TSTabConfiguration getTabConfig() {
        try {
            // Checked parse and read failures are rethrown unchecked.
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorFigureToolSetFactory.class.getResource("resources/FigureTab.xml")));
        } catch (DataFormatException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public TSToolSet[] getToolSets() {
        // A new one-element array is returned on each call.
        return new TSToolSet[] {fToolSet};
    }

    private class TileAction extends MJAbstractAction {
        private boolean iIsPickerShowing;
        private Component fFocusOwnerBeforePicker;
        private MJDimensionPicker fDimensionPicker;

        public TileAction(final String id) {

            super("subplot", DTIcon.TILE.getIcon());
            setComponentName("subplot");

            fToolSet.addDecorator("subplot", new TSToolSet.ToolDecorator() {

                public void decorateTool(JComponent component,
                    TSToolSet.ToolLocation location) {
                    TSDropDownButton popupButton = (TSDropDownButton) component;
                    popupButton.setPopupListener(new PopupListener() {

                        public void onPopupEvent(final JComponent originator,
                            PopupCallback callback) {
                            // A new picker is built on every popup, so listeners from earlier
                            // popups do not accumulate on it.
                            fDimensionPicker = createDimensionPicker();
                            final ActionListener dismissOriginatorOverlayListener = new ActionListener() {

                                public void actionPerformed(ActionEvent e) {
                                    OverlayManager overlayManager = OverlayManagers.get(originator);
                                    if (overlayManager != null) {
                                        overlayManager.removePopups();
                                    }
                                }
                            };
                            // Choosing a size or cancelling both remove the popups from the
                            // originating button's overlay, if it has an overlay manager.
                            fDimensionPicker.addActionListener(dismissOriginatorOverlayListener);
                            fDimensionPicker.addCancelationListener(dismissOriginatorOverlayListener);
                            callback.show(fDimensionPicker);
                            // Opening the tiling picker releases any armed spring-loaded mode.
                            resetSpringLoadedModeButtons(getFigureIds(),
                                getLastRegionNumbers());
                        }
                    });
                }
            });
        }

        public void actionPerformed(ActionEvent e) {
            if (!iIsPickerShowing) {
                showPicker((Component) e.getSource());
            }
        }

        void showPicker(Component component) {
            iIsPickerShowing = true;
            fFocusOwnerBeforePicker = SwingUtilities.windowForComponent(component).getFocusOwner();
            fDimensionPicker.setAutoGrowEnabled(true);
            // The picker is placed directly below the component.
            fDimensionPicker.show(component, 0, component.getHeight());
        }

        private MJDimensionPicker createDimensionPicker() {
            MJDimensionPicker dimensionPicker = new MJDimensionPicker(
                new Dimension(4, 4), 16);
            dimensionPicker.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Width and height of the picked size are forwarded as doubles. For example, a
                    // 2-by-3 pick passes 2.0 and 3.0.
                    final Dimension size = ((MJDimensionPicker) e.getSource()).getSelectedSize();
                    Runnable invokeTiling = new Runnable() {
                        public void run() {
                            try {
                                subplotLayout(getFigureIds(), fEditorID,
                                    getLastRegionNumbers(), size.getWidth(),
                                    size.getHeight());
                                // This is set only when subplotLayout did not throw. It freezes
                                // the subplot action's enabled state until the next selection.
                                fAxesSelectorInvoked = true;
                            } catch (Exception e) {
                                Log.log(e.toString());
                            }
                        }
                    };
                    // Tiling is deferred until MATLAB is idle, instead of running on the event
                    // thread.
                    Matlab.whenMatlabIdle(invokeTiling);
                }
            });
            return dimensionPicker;
        }
    }

    private int calulateAxesCount() {
        // A null or empty selection counts as zero axes.
        if (fSelectedFigurePropertyMap == null || fSelectedFigurePropertyMap.length == 0) {
            return 0;
        }
        int axesCount = 0;
        for (Map<String, Object> figProp : fSelectedFigurePropertyMap) {
            final Double[][] axesPositions = (Double[][]) figProp.get("axesPositions");
            // Each map must carry "axesPositions". The count is the total number of rows across
            // maps. For example, figures with 1 and 3 axes give 4.
            axesCount += axesPositions.length;
        }
        return axesCount;
    }

    /**
     * The FigureToolstripStateChangeListener gets triggered by fContextualToolstripTabManager
     * and keeps track of the selected or focused figure properties. Here we are interested
     * in the figure Id of the current figure to refresh.
     * 
     */
    private class FigureToolstripStateChangeListener implements
        ToolstripStateChangeListener {
        /*
        * we use the property here to update the selected figures and the axes count.
        */
        public void setProperty(String name, Object property) {
            // Selected figure properties will keep user picked figures
            if (SELECTEDFIGUREPROPS.equals(name)) {
                // This resets spring-loaded modes using the previous selection's ids and regions.
                // It must run before the map is replaced below, or the clear would be sent for the
                // new figures instead.
                if (fSelectedFigurePropertyMap != null) {
                    resetSpringLoadedModeButtons(getFigureIds(),
                        getLastRegionNumbers());
                }
                // Any value that is not a Map[] (including null) clears the selection.
                if (property instanceof Map[]) {
                    fSelectedFigurePropertyMap = (Map[]) property;
                } else {
                    fSelectedFigurePropertyMap = null;
                }
                // A new user selection re-allows enableAxesSelector to change the subplot action.
                // Focused-figure updates never reset this flag.
                fAxesSelectorInvoked = false;
            } else if (FOCUSEDFIGUREPROPS.equals(name)) {
                // Focused figure properties help bring the UI to the correct state even
                // though a user did not select the figure.
                if (property == null) {
                    // A null focused property returns before the axes count and the subplot state
                    // are recomputed.
                    return;
                }
                // figure property map just gotten focused upon
                Map<String, Object> focusedFigPropMap = (Map<String, Object>) property;
                if (fSelectedFigurePropertyMap == null) {
                    // just add the map to the array.
                    fSelectedFigurePropertyMap = new Map[] {focusedFigPropMap};
                } else {
                    boolean flag = false;
                    for (int i = 0; i < fSelectedFigurePropertyMap.length; i++) {
                        // Every selected entry whose figureId matches is replaced in place. If
                        // none matches, the whole selection becomes the focused map alone. Each
                        // selected map must have a "figureId", or this throws
                        // NullPointerException.
                        if (fSelectedFigurePropertyMap[i].get("figureId").equals(
                            focusedFigPropMap.get("figureId"))) {
                            flag = true;
                            fSelectedFigurePropertyMap[i] = focusedFigPropMap; // update
                                                                               // with
                                                                               // the new
                                                                               // map
                        }
                    }
                    if (!flag) {
                        // replace the selection with the focused figure property map
                        fSelectedFigurePropertyMap = new Map[] {focusedFigPropMap};
                    }
                }
            }
            // This runs for selected, focused and any other property name. The subplot action is
            // enabled only when the whole selection holds exactly one axes.
            fAxesCount = calulateAxesCount();
            enableAxesSelector(fAxesCount == 1);
        }
    }

    /** returns the axes count of selected (or focused) figure */
    public int getAxesCount() {
        return fAxesCount;
    }

    // class to aggregate spring loaded mode actions
    public static class SpringLoadedModeActions {
        private List<MJAbstractAction> iSpringLoadedActions;
        private boolean iSpringLoadedButtonPressed = false;

        /** constructor */
        public SpringLoadedModeActions(List<MJAbstractAction> actions) {
            // The given list is kept by reference, so later changes made through either reference
            // are shared.
            iSpringLoadedActions = actions;
        }

        /** returns the spring loaded mode actions list */
        public List<MJAbstractAction> getSpringLoadedModeActionList() {
            return iSpringLoadedActions;
        }

        public SpringLoadedModeActions() {
            iSpringLoadedActions = new ArrayList<MJAbstractAction>();
        }

        /** marks if one of the spring loaded mode buttons is pressed or not */
        protected void setSpringLoadedButtonPressed(boolean springLoadedButtonPressed) {
            iSpringLoadedButtonPressed = springLoadedButtonPressed;
        }

        /** checks if one of the spring loaded mode button is pressed or not */
        public boolean isSpringLoadedButtonPressed() {
            return iSpringLoadedButtonPressed;
        }

        /** add action to list */
        public void add(MJAbstractAction action) {
            iSpringLoadedActions.add(action);
        }
    }

    /** enables the subplot action if figure has only one axes */
    private void enableAxesSelector(final boolean isEnabled) {
        // After a successful tiling in this selection, the subplot action keeps its enabled state
        // until a new selected-figure property arrives.
        if (fAxesSelectorInvoked) {
            // the axes selector was already used for the current selection
            return;
        }
        // The action's enabled state is changed on the event dispatch thread, whichever thread
        // called this.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                fSubplotAction.setEnabled(isEnabled);
            }
        });
    }
}
