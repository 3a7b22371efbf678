/*
 * Builds the Editor, Publish and View toolstrip tabs for one editor, lets registered tab
 * contributors add to each, and binds every tab's toolsets into the editor text pane's key
 * bindings. Once tabs exist, disposeTabs must run before createTabs is called again, as the
 * assertion there requires. disposeTabs removes the tabs, then the key bindings of contributor and
 * factory toolsets, and disposes the toolset factories. fContributorToolSets gathers the extra
 * toolsets contributors supply so their bindings can be removed later.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.editor.codepad.CodepadToolSetFactory;
import com.mathworks.mde.editor.debug.EditorDebugToolstripUtils;
import com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.text.STPInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import org.apache.commons.lang.Validate;

/**
 * Creates Toolstrip tabs for the Editor, and manages configuring and disposing of them
 */
public class EditorToolstripTabFactory {

    private final Editor fEditor;
    private final ActionManager fActionManager;
    private final STPInterface fSyntaxTextPane;
    
    /**
     * Tabs from the last createTabs call, in creation order; disposeTabs empties it.
     */
    private List<ToolstripTab> fTabs;

    private EditorToolSetFactory fEditorToolSetFactory;
    private EditorViewToolSetFactory fViewToolSetFactory;
    private CodepadToolSetFactory fCodepadToolSetFactory;
    private RunMenuUnhandledException fUnhandledException;
    /**
     * Supporting toolsets added by contributors across all tabs, kept only so disposeTabs can
     * remove their key bindings.
     */
    private final List<TSToolSet> fContributorToolSets = new ArrayList<>();

    public EditorToolstripTabFactory(Editor editor, ActionManager actionManager) {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");
        fEditor = editor;
        fActionManager = actionManager;
        fTabs = new ArrayList<>();
        fSyntaxTextPane = fActionManager.getSyntaxTextPane();
        // Exception handler handed to the editor toolset factory
        fUnhandledException = new RunMenuUnhandledException();
    }

    /**
     * Builds the tabs in the order Editor, Publish (only in some cases), View and returns a
     * read-only view of the internal list.
     */
    public List<ToolstripTab> createTabs() {
        assert fTabs.isEmpty() : "Previous tabs weren't disposed!";

        addEditorTab();

        addPublishTab();

        addViewTab();

        return Collections.unmodifiableList(fTabs);
    }

    private void addEditorTab() {
        fEditorToolSetFactory = new EditorToolSetFactory(fEditor, fActionManager, fUnhandledException);
        final boolean inDebugMode = EditorDebugToolstripUtils.isDebugging();
        final boolean isBusy = EditorDebugToolstripUtils.isBusy();
        // The Editor tab layout depends on whether the file is MATLAB code and on the current
        // debug and busy state.
        TSTabConfiguration tabConfig = fEditorToolSetFactory.getTabConfig(fEditor.isMCode(), inDebugMode, isBusy);
        contributeToEditorToolstripAndBuildTab(tabConfig, EditorToolstripTabContributor.Tab.EDITOR, fEditorToolSetFactory.getToolSet());
        // Must follow the Editor tab build, since the non-debug branch reads the "run" action from
        // that toolset.
        populateRunOrContinueActionInEditorActionMap(inDebugMode);
    }

    /**
     * Own toolsets come first in allGroups and contributor toolsets after them. With two own
     * toolsets and three contributed ones, allGroups holds five and subList(2, 5) records the
     * three contributed ones for disposal.
     */
    private void contributeToEditorToolstripAndBuildTab(TSTabConfiguration tabConfig, EditorToolstripTabContributor.Tab tabToContributeTo, TSToolSet... toolSets) {
        List<TSToolSet> allGroups = new ArrayList<>();
        List<EditorToolstripTabContributor> orderedApplicableEditorTabContributors = EditorUtils.getOrderedApplicableEditorTabContributorsOfType(fEditor, EditorUtils.getEditorToolstripTabContributors(), tabToContributeTo);
        for (TSToolSet group : toolSets) {
            allGroups.add(group);
        }
        for (EditorToolstripTabContributor contributor : orderedApplicableEditorTabContributors) {
            // Contributors always get the contents of the first toolset passed, so at least one
            // toolset is required.
            contributor.contributeToEditorTab(tabConfig, toolSets[0].getContents(), fEditor);
            allGroups.addAll(contributor.getSupportingToolSets());
        }
        fContributorToolSets.addAll(allGroups.subList(toolSets.length, allGroups.size()));
        addTab(tabConfig, allGroups.toArray(new TSToolSet[allGroups.size()]));
    }

    private void populateRunOrContinueActionInEditorActionMap(final boolean inDebugMode) {
        Action runOrContinueAction;
        if (inDebugMode) {
            runOrContinueAction = DebuggerManager.getInstance().getContinueActionNoEcho();
        }
        else {
            // The "debug-continue" key entry in the text pane's action map runs the file normally
            // and continues when debugging.
            runOrContinueAction = fEditorToolSetFactory.getToolSet().getAction("run");
        }
        contributeRunOrContinueActionToActionMap(runOrContinueAction);
    }
    
    private void contributeRunOrContinueActionToActionMap(Action run) {
        fActionManager.getSyntaxTextPane().getActionMap()
                        .put("debug-continue", run);
    }

    private void addTab(TSTabConfiguration tabConfig, TSToolSet[] toolSets) {
        // Each new tab's toolsets are also bound into the text pane's input and action maps
        // through registerKeyBindings.
        final ToolstripTab editorTab = TSFactory.createTab(tabConfig, null, true, toolSets);
        fTabs.add(editorTab);
        registerKeyBindings(Arrays.asList(toolSets));
    }

    private void registerKeyBindings(List<TSToolSet> editorTabCategories) {
        for (TSToolSet category : editorTabCategories) {
            TSFactory.populate((ExtendedInputMap) fSyntaxTextPane.getInputMap(), fSyntaxTextPane.getActionMap(), MatlabKeyBindings.getManager(), category);
        }
    }

    private void addPublishTab() {
        // A Publish tab is made only for MATLAB code that is or will be backed by a file.
        if (fEditor.isMCode() && StorageLocationUtils.isOrWillBeBackedByFile(fEditor.getStorageLocation())) {
            fCodepadToolSetFactory = new CodepadToolSetFactory(fEditor, fActionManager);
            final TSToolSet[] toolSets = fCodepadToolSetFactory.getToolSets();
            TSTabConfiguration tabConfig = fCodepadToolSetFactory.getTabConfig();
            contributeToEditorToolstripAndBuildTab(tabConfig, EditorToolstripTabContributor.Tab.PUBLISH, toolSets);
        }
    }

    private void addViewTab() {
        fViewToolSetFactory = new EditorViewToolSetFactory(fEditor, fActionManager);
        TSTabConfiguration tabConfig = fViewToolSetFactory.getTabConfig();
        contributeToEditorToolstripAndBuildTab(tabConfig, EditorToolstripTabContributor.Tab.VIEW, fViewToolSetFactory.getToolSets());
    }

    public void disposeTabs() {
        for (ToolstripTab editorTab : fTabs) {
            TSFactory.disposeTab(editorTab);
        }
        fTabs.clear();

        // Contributor bindings are removed before the list is cleared; the factories' own toolset
        // bindings are then removed one factory at a time.
        disposeOfKeyBindingContributions(fContributorToolSets.toArray(new TSToolSet[fContributorToolSets.size()]));
        fContributorToolSets.clear();

        if (fEditorToolSetFactory != null) {
            disposeOfKeyBindingContributions(fEditorToolSetFactory.getToolSet());
            fEditorToolSetFactory.dispose();
        }
        if (fViewToolSetFactory != null) {
            disposeOfKeyBindingContributions(fViewToolSetFactory.getToolSets());
            fViewToolSetFactory.dispose();
        }
        if (fCodepadToolSetFactory != null) {
            disposeOfKeyBindingContributions(fCodepadToolSetFactory.getToolSets());
            fCodepadToolSetFactory.dispose();
            // Only the codepad factory is reset, since addPublishTab may skip creating one; the
            // editor and view factories are always replaced on the next createTabs.
            fCodepadToolSetFactory = null;
        }
    }

    private void disposeOfKeyBindingContributions(TSToolSet... categories) {
        TSFactory.removeKeyBindings((ExtendedInputMap)fSyntaxTextPane.getInputMap(), fSyntaxTextPane.getActionMap(), MatlabKeyBindings.getManager(), 
                categories);
    }

}
