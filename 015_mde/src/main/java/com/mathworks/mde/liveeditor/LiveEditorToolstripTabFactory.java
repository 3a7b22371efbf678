/*
 * Builds and tracks the Live Editor toolstrip tabs. createTabs builds each tool set factory, then
 * creates the main, equation, optional figure and view tabs in that order, and records a
 * visibility flag for each tab name. getVisibleTabs filters the tabs by those flags, and
 * setVisible changes a flag and asks the refresher to rebuild. disposeTabs disposes every tab and
 * factory, and it must run before createTabs is called again. The figure tab and the contextual
 * tab manager exist only when LiveEditorFigureToolSetFactory.getShowFigureToolstripTab() returns
 * true.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.figure.LiveEditorFigureToolSetFactory;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

/**
 * Creates the tabs which holds the tools for the Live Editor
 */
public class LiveEditorToolstripTabFactory implements ToolstripManager {

    /**
     * Holds the tabs in creation order. createTabs returns an unmodifiable view of this same list,
     * so callers see it empty after disposeTabs clears it.
     */
    private List<ToolstripTab> fTabs = new ArrayList<>();
    private LiveEditorToolSetFactory fLiveEditorToolSetFactory;
    private LiveEditorViewToolSetFactory fLiveEditorViewToolSetFactory;
    private LiveEditorEquationToolSetFactory fLiveEditorEquationToolSetFactory;
    private LiveEditorFigureToolSetFactory fLiveEditorFigureToolSetFactory;
    private ToolstripRefresher fToolstripRefresher;
    /**
     * Keyed by tab name. disposeTabs never clears this map, so a tab hidden with setVisible stays
     * hidden after the tabs are recreated.
     */
    private Map<String, Boolean> fTabVisibleStates = new HashMap<>();
    private ContextualToolstripTabManager fContextualToolstripTabManager;

    public LiveEditorToolstripTabFactory(String contextName) {
        if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
            // This manager is passed to the figure tool set factory in createTabs and is otherwise
            // unused here.
            fContextualToolstripTabManager = new ContextualToolstripTabManager(contextName, this);
        }
    }

    /**
     * Construct the tabs and their toolsets.
     *
     * @param groupComponent the component which will be used to identify the Live Editor group in the tab
     * @param actionManager the ActionManager for the app.
     * @param dirtyStateSupport for determining the 'dirty' state, for the Save action.
     * @param toolstripRefresher refreshes the toolstrip when a tab's visibility changes.
     * @return the created tabs.
     */
    public List<ToolstripTab> createTabs(final Component groupComponent, final ActionManager actionManager, final DirtyStateSupport dirtyStateSupport, ToolstripRefresher toolstripRefresher) {
        // Checked only when assertions are enabled; without them, a second call would append tabs
        // after the old ones.
        assert(fTabs.isEmpty()) : "Previous tabs weren't disposed!";
        this.fToolstripRefresher = toolstripRefresher;

        fLiveEditorToolSetFactory = new LiveEditorToolSetFactory(actionManager, dirtyStateSupport);
        fLiveEditorViewToolSetFactory = new LiveEditorViewToolSetFactory(actionManager);
        // The equation factory, and the figure factory below, are given this object as their
        // ToolstripManager.
        fLiveEditorEquationToolSetFactory = new LiveEditorEquationToolSetFactory(actionManager, this);
        if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
            fLiveEditorFigureToolSetFactory = new LiveEditorFigureToolSetFactory(actionManager, this, fContextualToolstripTabManager);
        }

        TSTabConfiguration tabConfiguration = getTabConfig();
        // The main tab holds the single tool set built by LiveEditorToolSetFactory.
        fTabs.add(TSFactory.createTab(tabConfiguration, true, new TSToolSet[]{fLiveEditorToolSetFactory.getToolSet()}));

        fTabs.add(TSFactory.createTab(fLiveEditorEquationToolSetFactory.getTabConfig(), true, fLiveEditorEquationToolSetFactory.getToolSets()));
        if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
            fTabs.add(TSFactory.createTab(fLiveEditorFigureToolSetFactory.getTabConfig(), true, fLiveEditorFigureToolSetFactory.getToolSets()));
        }

        TSTabConfiguration viewTabConfig = fLiveEditorViewToolSetFactory.getTabConfig(groupComponent);
        // The view tab's sections and tool sets both depend on whether groupComponent is docked,
        // so both calls receive it.
        fTabs.add(TSFactory.createTab(viewTabConfig, true, fLiveEditorViewToolSetFactory.getToolSets(groupComponent)));

        for (ToolstripTab tab : fTabs) {
            // An existing entry is kept, so the default of true applies only to names seen for the
            // first time.
            if (tab != null && !fTabVisibleStates.containsKey(tab.getName())) {
                //default visibility is true
                fTabVisibleStates.put(tab.getName(), true);
            }
        }

        return Collections.unmodifiableList(fTabs);
    }

    public List<ToolstripTab> getVisibleTabs() {
        List<ToolstripTab> visibleTabs = new ArrayList<>();
        for (ToolstripTab tab : fTabs) {
            // The flag is unboxed directly, so this relies on createTabs having recorded an entry
            // for every tab name.
            if (fTabVisibleStates.get(tab.getName())) {
                visibleTabs.add(tab);
            }
        }
        return Collections.unmodifiableList(visibleTabs);
    }

    public void disposeTabs() {
        // Tabs are disposed first and the list is cleared, after which each factory that was
        // created releases its own listeners.
        for (ToolstripTab tab : fTabs) {
            TSFactory.disposeTab(tab);
        }
        fTabs.clear();
        if (fLiveEditorToolSetFactory != null) {
            fLiveEditorToolSetFactory.dispose();
        }
        if (fLiveEditorViewToolSetFactory != null) {
            fLiveEditorViewToolSetFactory.dispose();
        }
        if (fLiveEditorEquationToolSetFactory != null) {
            fLiveEditorEquationToolSetFactory.dispose();
        }
        if (fLiveEditorFigureToolSetFactory != null) {
            fLiveEditorFigureToolSetFactory.dispose();
        }
    }

    /**
     * Reads the same LiveEditorTab.xml that the Registrar registers, and rethrows parse and I/O
     * failures unchecked.
     */
    private static TSTabConfiguration getTabConfig() {
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/LiveEditorTab.xml")));
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /* Implementation of ToolstripManager.select */
    @Override
    public void select(String tabName) {
        // Every tab with a matching name is switched to. A tab not yet attached to a toolstrip is
        // skipped silently.
        for (ToolstripTab tab : fTabs) {
            if (tab.getName().equals(tabName)) {
                Toolstrip toolstrip = tab.getToolstrip();
                if (toolstrip != null) {
                    toolstrip.setCurrentTab(tabName);
                }
            }
        }
    }

    @Override
     /* Implementation of ToolstripManager.setVisible */
    public void setVisible(String tabName, boolean visible) {
        // The flag is stored even for a name that has no tab yet. A refresh happens only once
        // createTabs has supplied a refresher.
        fTabVisibleStates.put(tabName, visible);
        if (fToolstripRefresher != null) {
            fToolstripRefresher.refresh();
        }
    }

    /**
     * Callback that createTabs receives, used to rebuild the toolstrip after visibility changes.
     */
    interface ToolstripRefresher {
        void refresh();
    }
}
