/*
 * Creates, tracks and disposes the three live editor toolstrip tabs (main, equation and view) and
 * keeps a visibility flag for each tab name. createTabs builds one tool set factory per tab, and
 * an assertion checks that any earlier tabs were disposed first. The flags outlive dispose and
 * recreate cycles. getVisibleTabs filters the current tabs by these flags, and setVisible records
 * a flag and then asks the ToolstripRefresher to rebuild.
 */
package com.mathworks.mde.richeditor;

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

public class RichEditorToolstripTabFactory
    implements ToolstripManager
{
    private List<ToolstripTab> fTabs = new ArrayList<ToolstripTab>();
    
    private RichEditorToolSetFactory fRichEditorToolSetFactory;
    private RichEditorViewToolSetFactory fRichEditorViewToolSetFactory;
    private RichEditorEquationToolSetFactory fRichEditorEquationToolSetFactory;
    /**
     * Callback supplied by createTabs; it is null before the first call, so setVisible then only
     * records the flag.
     */
    private ToolstripRefresher fToolstripRefresher;
    /**
     * Visibility per tab name, kept across disposeTabs so that earlier setVisible choices survive
     * when tabs are recreated.
     */
    private Map<String, Boolean> fTabVisibleStates = new HashMap<String, Boolean>();
    
    public List<ToolstripTab> createTabs(
            Component uiController,
            ActionManager actionManager,
            DirtyStateSupport dirtyStateSupport,
            ToolstripRefresher toolstripRefresher)
    {
        assert fTabs.isEmpty() : "Previous tabs weren't disposed!";

        fToolstripRefresher = toolstripRefresher;

        fRichEditorToolSetFactory = new RichEditorToolSetFactory(actionManager, dirtyStateSupport);
        fRichEditorViewToolSetFactory =  new RichEditorViewToolSetFactory(actionManager);
        // The equation factory receives this object as its ToolstripManager.
        fRichEditorEquationToolSetFactory = new RichEditorEquationToolSetFactory(actionManager, this);
        TSTabConfiguration tabConfig = getTabConfig();
        fTabs.add(TSFactory.createTab(tabConfig, true, new TSToolSet[] {fRichEditorToolSetFactory.getToolSet() }));
        fTabs.add(TSFactory.createTab(fRichEditorEquationToolSetFactory.getTabConfig(), true, fRichEditorEquationToolSetFactory.getToolSets()));
        fTabs.add(TSFactory.createTab(fRichEditorViewToolSetFactory.getTabConfig(uiController), true, fRichEditorViewToolSetFactory.getToolSets(uiController)));

        for (ToolstripTab tab : fTabs) {
            if (tab != null && !fTabVisibleStates.containsKey(tab.getName())) { // Don't recreate entries since they might have been set
                fTabVisibleStates.put(tab.getName(), true);
            }
        }

        return Collections.unmodifiableList(fTabs);
    }

    public List<ToolstripTab> getVisibleTabs()
    {
        List<ToolstripTab> toReturn = new ArrayList<ToolstripTab>();
        for (ToolstripTab tab : fTabs) {
            // Each current tab name has a flag once createTabs has run, and the stored Boolean is
            // unboxed for the test.
            if (fTabVisibleStates.get(tab.getName())) {
                toReturn.add(tab);
            }
        }

        return Collections.unmodifiableList(toReturn);
    }

    public void disposeTabs()
    {
        // Tabs are disposed before their factories; the factory fields keep their objects until
        // the next createTabs replaces them.
        for (ToolstripTab tab : fTabs) {
            TSFactory.disposeTab(tab);
        }
        fTabs.clear();
        if (fRichEditorToolSetFactory != null) {
            fRichEditorToolSetFactory.dispose();
        }
        if (fRichEditorViewToolSetFactory != null) {
            fRichEditorViewToolSetFactory.dispose();
        }
        if (fRichEditorEquationToolSetFactory != null) {
            fRichEditorEquationToolSetFactory.dispose();
        }
    }

    private static TSTabConfiguration getTabConfig()
    {
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(RichEditorToolstripTabFactory.class.getResource("resources/RichEditorTab.xml")));
        } catch (DataFormatException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void select(String name) {
        for (ToolstripTab tab : fTabs) {
            if (tab.getName().equals(name)) {
                Toolstrip toolstrip = tab.getToolstrip();
                // A tab that is not yet attached to a toolstrip is skipped.
                if (toolstrip != null) {
                    toolstrip.setCurrentTab(name);
                }
            }
        }
    }

    @Override
    public void setVisible(String name, boolean visible) {
        // The flag is stored even for a name that has no tab, and it takes effect on the next
        // getVisibleTabs call.
        fTabVisibleStates.put(name, visible);
        if (fToolstripRefresher != null) {
            fToolstripRefresher.refresh();
        }
    }

    /**
     * Supplied to createTabs and called by setVisible after each visibility change.
     */
    static interface ToolstripRefresher
    {
        public void refresh();
    }
}
