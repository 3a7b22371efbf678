/*
 * Builds the Live Editor's toolstrip tabs from XML tab layouts and per-tab tool set factories, and
 * keeps a visibility flag for each tab name. createTabs must be followed by disposeTabs before it
 * is called again: it asserts the tab list is empty, and disposeTabs clears that list and disposes
 * the factories createTabs made. The figure tab and its contextual tab manager exist only when the
 * figure toolstrip flag is on. Visibility flags are never cleared, so getVisibleTabs on rebuilt
 * tabs keeps earlier setVisible choices.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.liveeditor.figure.LiveEditorFigureToolSetFactory;
import com.mathworks.mwswing.SimpleDOMUtils;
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
 * This class creates a tabs and toolsets for the
 * Live Editor layout.
 *
 */
public class LiveEditorToolstripTabFactory {

    /**
     * Tabs in creation order. The lists returned by createTabs and getTabs are read-only views of
     * this list, so they become empty when disposeTabs clears it.
     */
    private List<ToolstripTab> fTabs;

    // visibility of each tab, keyed by tab name
    private Map<String, Boolean> fTabVisibleStates = new HashMap<>();

    /**
     * These factories are created anew by each createTabs call and disposed by disposeTabs. They
     * stay null until the first createTabs, which is why disposeTabs null-checks each one.
     */
    private LiveEditorToolSetFactory fLiveEditorToolSetFactory;
    private LiveEditorViewToolSetFactory fLiveEditorViewToolSetFactory;
    private LiveEditorEquationToolSetFactory fLiveEditorEquationToolSetFactory;
    private LiveEditorFigureToolSetFactory fLiveEditorFigureToolSetFactory;
    /**
     * Created once here and handed to every figure tool set factory that createTabs makes later.
     * It stays null when the figure toolstrip flag was off at construction.
     */
    private ContextualToolstripTabManager fContextualToolstripTabManager;

    public LiveEditorToolstripTabFactory(String docTag,
                                         final ToolstripManager toolstripManager) {
        fTabs = new ArrayList<>();

        if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
            fContextualToolstripTabManager = new ContextualToolstripTabManager(docTag, toolstripManager);
        }
    }

    public List<ToolstripTab> createTabs(Component tabHolder,
                                              ActionManager actionManager,
                                              DirtyStateSupport dirtyStateSupport,
                                              ToolstripManager toolstripManager,
                                              EditorToolstripOptions toolstripOptions) {
        assert fTabs.isEmpty() : "Previous tabs weren't disposed!";

        fLiveEditorToolSetFactory = new LiveEditorToolSetFactory(actionManager,
                dirtyStateSupport, toolstripOptions);
        fLiveEditorViewToolSetFactory = new LiveEditorViewToolSetFactory(actionManager);
        fLiveEditorEquationToolSetFactory = new LiveEditorEquationToolSetFactory(actionManager, toolstripManager);
        if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
            fLiveEditorFigureToolSetFactory = new LiveEditorFigureToolSetFactory(actionManager, toolstripManager, fContextualToolstripTabManager);
        }

        // populate the tab
        for (TSTabConfiguration config : getTabConfig(toolstripOptions.getBusyState(), toolstripOptions.getDebuggingState())) {
            // The Live Editor and Insert tabs built from XML both draw their tools from the one
            // general Live Editor tool set.
            fTabs.add(TSFactory.createTab(config, true, new TSToolSet[]{fLiveEditorToolSetFactory.getToolSet()}));
        }

        // add equation tab
        fTabs.add(TSFactory.createTab(fLiveEditorEquationToolSetFactory.getTabConfig(),
                true,
                fLiveEditorEquationToolSetFactory.getToolSets()));

        // add figure tab
        if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
            fTabs.add(TSFactory.createTab(fLiveEditorFigureToolSetFactory.getTabConfig(),
                    true,
                    fLiveEditorFigureToolSetFactory.getToolSets()));
        }

        // add view tab
        fTabs.add(TSFactory.createTab(fLiveEditorViewToolSetFactory.getTabConfig(tabHolder),
                true,
                fLiveEditorViewToolSetFactory.getToolSets(tabHolder)));

        // A name gets a flag of true only if it is not already in the map, so a setVisible call
        // made before or between builds is not overwritten.
        for (ToolstripTab tab : fTabs) {
            if (tab != null && !fTabVisibleStates.containsKey(tab.getName())) {
                fTabVisibleStates.put(tab.getName(), true);
            }
        }

        return Collections.unmodifiableList(fTabs);
    }

    /**
     * Keeps creation order and filters by the stored flag. A tab hidden with setVisible(name,
     * false) is left out here, but its entry stays in fTabs.
     */
    public List<ToolstripTab> getVisibleTabs() {
        List<ToolstripTab> visibleTabs = new ArrayList<>();
        for (ToolstripTab tab : fTabs) {
            if (fTabVisibleStates.get(tab.getName()) == true) {
                visibleTabs.add(tab);
            }
        }
        return Collections.unmodifiableList(visibleTabs);
    }

    public List<ToolstripTab> getTabs() {
        return Collections.unmodifiableList(fTabs);
    }

    /**
     * Disposes the tabs first, then empties the list, then disposes the factories. The visibility
     * map and the contextual tab manager are left as they are.
     */
    public void disposeTabs() {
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
     * Loads the Live Editor and Insert tab layouts and trims the run section to one button. Not
     * busy and not debugging keeps run. Not busy and debugging keeps continue. Busy keeps
     * pause_execution in both debugging states, because the busy branch already removes run and
     * continue. XML read failures are rethrown unchecked.
     */
    private static TSTabConfiguration[] getTabConfig(boolean isBusy, boolean debugging) {
        try {
            List<TSTabConfiguration> tabs = new ArrayList<>();
            TSTabConfiguration liveEditorTab = new TSTabConfiguration(
                    SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/LiveEditorTab.xml")));
            if (isBusy) {
                liveEditorTab.removeTool("run_section", "run", "liveeditor_toolset");
                liveEditorTab.removeTool("run_section", "continue", "liveeditor_toolset");
            } else {
                liveEditorTab.removeTool("run_section", "pause_execution", "liveeditor_toolset");
            }

            // In debugging mode, we should disable the "Run" button and enable
            // the "Continue" button. Following how we disable "Run" button and
            // enable the "Pause Execution" button when MATLAB is busy.
            if (debugging) {
                liveEditorTab.removeTool("run_section", "run", "liveeditor_toolset");
            } else {
                liveEditorTab.removeTool("run_section", "continue", "liveeditor_toolset");
            }
            tabs.add(liveEditorTab);
            TSTabConfiguration insertTab = new TSTabConfiguration(
                    SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/InsertTab.xml")));
            tabs.add(insertTab);
            return tabs.toArray(new TSTabConfiguration[0]);
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records a flag by tab name, which may be set before that tab exists; createTabs then leaves
     * the flag alone.
     */
    public void setVisible(String tabKey, boolean visible) {
        fTabVisibleStates.put(tabKey, visible);
    }
}
