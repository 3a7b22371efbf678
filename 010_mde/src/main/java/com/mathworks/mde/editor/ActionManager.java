/*
 * Builds the editor's Swing actions and lays them out in menu bars, toolbars and a right-click
 * menu, then keeps their enabled state, labels, observers and keystrokes current. Actions shared
 * by every editor window sit in static fields and are created once when the class loads. Each
 * instance creates its own per-document actions, choosing the factory pair by whether the editor
 * runs standalone. Callers attach an Observer per action, flip enabled flags as the document
 * changes, and call createSyntaxTextPaneActions before building any menu or toolbar. A static list
 * of live instances lets loadKeyBindings strip and re-apply keystroke mappings on every attached
 * component when the binding scheme is reloaded.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class ActionManager {
    /**
     * Context name for keystroke lookups in KeyBindingRegistry. removeBinding and addBinding pass
     * the same text as a literal rather than this constant, so the two must be kept identical or
     * lookups will miss.
     */
    static final String EDITOR_CONTEXT = "MATLAB Editor";
    /**
     * Static actions are shared by every instance and every window, so enabling, renaming or
     * re-observing one affects all of them. Any of them may be null if the factory returns null,
     * and the code guards each use except setCodepadEnableText.
     */
    private static MJAbstractAction sNewFileAction;
    private static MJAbstractAction sOpenAction;
    private static MJAbstractAction sCloseGroupAction;
    private static MJAbstractAction sSaveAllAction;
    private static MJAbstractAction sPrefsAction;
    private static MJAbstractAction sCodepadModeAction;
    private static MJAbstractAction sFindAgainAction;
    private static MJAbstractAction sFindAgainBackAction;
    private static MJAbstractAction sFindAction;
    private static MJAbstractAction sFindFilesAction;
    /**
     * Per-instance actions come from the instance factory in the constructor. Any may be null, and
     * every use goes through a null check, so a missing action simply leaves no menu item, toolbar
     * button or binding.
     */
    private MJAbstractAction fCloseFileAction;
    private MJAbstractAction fSaveAction;
    private MJAbstractAction fSaveAsAction;
    private MJAbstractAction fUndoAction;
    private MJAbstractAction fRedoAction;
    private MJAbstractAction fGotoAction;
    private MJAbstractAction fCommentAction;
    private MJAbstractAction fUncommentAction;
    private MJAbstractAction fIndentAction;
    private MJAbstractAction fUnindentAction;
    private MJAbstractAction fEvalSelAction;
    private MJAbstractAction fOpenSelAction;
    private MJAbstractAction fHelpSelAction;
    private MJAbstractAction fPrintSelAction;
    private MJAbstractAction fMergeCommentsAction;
    /**
     * Text-editing actions come from the SyntaxTextPane in createSyntaxTextPaneActions. They stay
     * null until then, so menus or toolbars built earlier silently leave them out.
     */
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fFunctionMenuAction;
    private MJAbstractAction fToggleBookmarkAction;
    private MJAbstractAction fNextBookmarkAction;
    private MJAbstractAction fPrevBookmarkAction;
    private MJAbstractAction fBalanceAction;
    private MJAbstractAction fSmartIndentAction;
    private MJAbstractAction fGoUntilAction;
    private MJAbstractAction fToggleBreakpointAction;
    private MJAbstractAction fEnableBreakpointAction;
    private MJAbstractAction fConditionBreakpointAction;
    private MJAbstractAction fPrintAction;
    private MJAbstractAction fPageSetupAction;
    private MJAbstractAction fGoAction;
    private MJAbstractAction fCodepadEvalCellAction;
    private MJAbstractAction fCodepadEvalCellAdvanceAction;
    private MJAbstractAction fCodepadEvalFileAction;
    private MJAbstractAction fCodepadNextAction;
    private MJAbstractAction fCodepadPrevAction;
    private MJAbstractAction fCodepadPublishHTMLAction;
    private MJAbstractAction fCodepadPublishWordAction;
    private MJAbstractAction fCodepadPublishXMLAction;
    private MJAbstractAction fCodepadPublishPPTAction;
    private MJAbstractAction fCodepadPublishLatexAction;
    private MJAbstractAction fCodepadPublishDefaultAction;
    /**
     * Assigned only inside createMenuBar, and only when a default publish action exists. Its one
     * job is to carry the Publish submenu's name so setDirtyDependentLabels can rename the
     * submenu.
     */
    private MJAbstractAction fCodepadPublishSubmenuAction;
    private MJAbstractAction fCodepadPlusAction;
    private MJAbstractAction fCodepadMinusAction;
    private MJAbstractAction fCodepadMultiplyAction;
    private MJAbstractAction fCodepadDivideAction;
    private MJAbstractAction fCodepadIncreaseAddAction;
    private MJAbstractAction fCodepadDecreaseAddAction;
    private MJAbstractAction fCodepadIncreaseMultAction;
    private MJAbstractAction fCodepadDecreaseMultAction;
    private MJAbstractAction fCodepadAddDividerAction;
    private MJAbstractAction fCodepadCreateCellAction;
    private MJAbstractAction fCodepadCellTitleAction;
    private MJAbstractAction fCodepadCreateTitleAction;
    private MJAbstractAction fCodepadDescriptiveTextAction;
    private MJAbstractAction fCodepadBoldTextAction;
    private MJAbstractAction fCodepadMonoTextAction;
    private MJAbstractAction fCodepadBulletListAction;
    private MJAbstractAction fCodepadPreformattedAction;
    private MJAbstractAction fCodepadTexEqAction;
    private MJAbstractAction fMLintAction;
    private MJAbstractAction fProfilerAction;
    private MJAbstractAction fDependencyAction;
    private MJAbstractAction fFindSelAction;
    private MJAbstractAction fFindSelBackAction;
    /**
     * True when the editor is not standalone. It picks the MATLAB factories over the basic ones
     * and decides whether the debug, codepad and tools menus and the debug toolbar buttons are
     * built.
     */
    private static boolean sHaveMatlab;
    private static ResourceBundle sRes;
    /**
     * Toolbar components for the function menu and the cell title action. They are captured as the
     * last toolbar child right after those actions are added, and stay null if that toolbar was
     * never built or the action is absent.
     */
    private Component fToolbarFunctionComponent;
    private Component fToolbarCellTitleComponent;
    /**
     * The codepad input map has the component's original focused input map as its parent. Both are
     * null unless the codepad navigation or value actions exist, and every binding and map-swap
     * path checks both before use.
     */
    private InputMap fCodepadInputMap;
    private InputMap fOriginalInputMap;
    /**
     * Editor component registered by addComponentActions and cleared by cleanup. Once it is null,
     * enableCodepadActions no longer swaps input maps.
     */
    private JComponent fComponent;
    /**
     * Raw list of live instances. Each instance adds itself at the end of its constructor and is
     * removed by cleanup. loadKeyBindings walks it twice to remove and then re-add keystroke
     * mappings.
     */
    private static List sActionManagers;

    static {
        // Order matters: the list must exist before loadKeyBindings below iterates it. At
        // class-load time it is empty, so that first call only fills the registry.
        sRes = EditorApplication.getSRes();
        sActionManagers = new ArrayList();
        // Standalone mode selects the basic factory. Otherwise the MATLAB factory is used, and the
        // same choice is repeated for the instance factory in the constructor.
        sHaveMatlab = !EditorApplication.isStandalone();
        final StaticActionFactory factory;
        if (sHaveMatlab) {
            factory = new MatlabStaticActionFactory();
        }
        else {
            factory = new BasicStaticActionFactory();
        }
        ActionManager.sNewFileAction = factory.createNewFileAction();
        ActionManager.sCloseGroupAction = factory.createCloseGroupAction();
        ActionManager.sOpenAction = (MJAbstractAction) factory.createOpenAction();
        ActionManager.sSaveAllAction = (MJAbstractAction) factory.createSaveAllAction();
        ActionManager.sCodepadModeAction = (MJAbstractAction) factory.createCodepadModeAction();
        ActionManager.sPrefsAction = (MJAbstractAction) factory.createPrefsAction();
        ActionManager.sFindAgainAction = (MJAbstractAction) factory.createFindAgainAction();
        ActionManager.sFindAgainBackAction = (MJAbstractAction) factory.createFindAgainBackAction();
        ActionManager.sFindAction = (MJAbstractAction) factory.createFindAction();
        ActionManager.sFindFilesAction = (MJAbstractAction) factory.createFindFilesAction();
        // Loads bindings when the class loads, so the registry already holds strokes for every
        // command key before any instance's addBinding looks them up.
        loadKeyBindings();
    }

    /**
     * Creates this window's per-document actions from the factory matching the static one, reloads
     * key bindings, then registers the instance for later reloads.
     */
    ActionManager() {
        final InstanceActionFactory factory;
        if (sHaveMatlab) {
            factory = new MatlabInstanceActionFactory();
        }
        else {
            factory = new BasicInstanceActionFactory();
        }
        this.fCloseFileAction = factory.createCloseFileAction();
        this.fSaveAction = (MJAbstractAction) factory.createSaveAction();
        this.fSaveAsAction = (MJAbstractAction) factory.createSaveAsAction();
        this.fGotoAction = (MJAbstractAction) factory.createGotoAction();
        this.fCommentAction = (MJAbstractAction) factory.createCommentAction();
        this.fUncommentAction = (MJAbstractAction) factory.createUncommentAction();
        this.fEvalSelAction = (MJAbstractAction) factory.createEvalSelAction();
        this.fOpenSelAction = (MJAbstractAction) factory.createOpenSelAction();
        this.fHelpSelAction = (MJAbstractAction) factory.createHelpSelAction();
        this.fPrintSelAction = (MJAbstractAction) factory.createPrintSelAction();
        this.fMergeCommentsAction = (MJAbstractAction) factory.createMergeCommentsAction();
        this.fFunctionMenuAction = (MJAbstractAction) factory.createFunctionMenuAction();
        this.fToggleBookmarkAction = (MJAbstractAction) factory.createToggleBookmarkAction();
        this.fPrevBookmarkAction = (MJAbstractAction) factory.createPrevBookmarkAction();
        this.fNextBookmarkAction = (MJAbstractAction) factory.createNextBookmarkAction();
        this.fGoUntilAction = (MJAbstractAction) factory.createGoUntilAction();
        this.fToggleBreakpointAction = (MJAbstractAction) factory.createToggleBreakpointAction();
        this.fEnableBreakpointAction = (MJAbstractAction) factory.createEnableBreakpointAction();
        this.fConditionBreakpointAction = (MJAbstractAction) factory.createConditionBreakpointAction();
        this.fPrintAction = (MJAbstractAction) factory.createPrintAction();
        this.fPageSetupAction = (MJAbstractAction) factory.createPageSetupAction();
        this.fGoAction = (MJAbstractAction) factory.createGoAction();
        this.fCodepadEvalCellAction = (MJAbstractAction) factory.createCodepadEvalCellAction();
        this.fCodepadEvalCellAdvanceAction = (MJAbstractAction) factory.createCodepadEvalCellAdvanceAction();
        this.fCodepadEvalFileAction = (MJAbstractAction) factory.createCodepadEvalFileAction();
        this.fCodepadNextAction = (MJAbstractAction) factory.createCodepadNextAction();
        this.fCodepadPrevAction = (MJAbstractAction) factory.createCodepadPrevAction();
        this.fCodepadPublishHTMLAction = (MJAbstractAction) factory.createCodepadPublishHTMLAction();
        this.fCodepadPublishWordAction = (MJAbstractAction) factory.createCodepadPublishWordAction();
        this.fCodepadPublishXMLAction = (MJAbstractAction) factory.createCodepadPublishXMLAction();
        this.fCodepadPublishPPTAction = (MJAbstractAction) factory.createCodepadPublishPPTAction();
        this.fCodepadPublishLatexAction = (MJAbstractAction) factory.createCodepadPublishLatexAction();
        this.fCodepadPublishDefaultAction = (MJAbstractAction) factory.createCodepadPublishDefaultAction();
        this.fCodepadPlusAction = (MJAbstractAction) factory.createCodepadPlusAction();
        this.fCodepadMinusAction = (MJAbstractAction) factory.createCodepadMinusAction();
        this.fCodepadMultiplyAction = (MJAbstractAction) factory.createCodepadMultiplyAction();
        this.fCodepadDivideAction = (MJAbstractAction) factory.createCodepadDivideAction();
        this.fCodepadIncreaseAddAction = (MJAbstractAction) factory.createCodepadIncreaseAddAction();
        this.fCodepadDecreaseAddAction = (MJAbstractAction) factory.createCodepadDecreaseAddAction();
        this.fCodepadIncreaseMultAction = (MJAbstractAction) factory.createCodepadIncreaseMultAction();
        this.fCodepadDecreaseMultAction = (MJAbstractAction) factory.createCodepadDecreaseMultAction();
        this.fCodepadAddDividerAction = (MJAbstractAction) factory.createCodepadAddDividerAction();
        this.fCodepadCreateCellAction = (MJAbstractAction) factory.createCodepadCreateCellAction();
        this.fCodepadCellTitleAction = (MJAbstractAction) factory.createCodepadCellTitleAction();
        this.fCodepadCreateTitleAction = (MJAbstractAction) factory.createCodepadCreateTitleAction();
        this.fCodepadDescriptiveTextAction = (MJAbstractAction) factory.createCodepadDescriptiveAction();
        this.fCodepadBoldTextAction = (MJAbstractAction) factory.createCodepadBoldTextAction();
        this.fCodepadMonoTextAction = (MJAbstractAction) factory.createCodepadMonoTextAction();
        this.fCodepadBulletListAction = (MJAbstractAction) factory.createCodepadBulletListAction();
        this.fCodepadPreformattedAction = (MJAbstractAction) factory.createCodepadPreformattedAction();
        this.fCodepadTexEqAction = (MJAbstractAction) factory.createCodepadTexEqAction();
        this.fMLintAction = (MJAbstractAction) factory.createMLintAction();
        this.fProfilerAction = (MJAbstractAction) factory.createProfilerAction();
        this.fDependencyAction = (MJAbstractAction) factory.createDependencyAction();
        this.fFindSelAction = (MJAbstractAction) factory.createFindSelAction();
        this.fFindSelBackAction = (MJAbstractAction) factory.createFindSelBackAction();
        // Runs before this instance is added to the list, so it re-reads the preferred scheme and
        // refreshes mappings only on components of earlier instances. This instance has no
        // component yet, and its mappings are added later by addComponentActions.
        loadKeyBindings();
        ActionManager.sActionManagers.add(this);
    }

    /**
     * Call when the editor window goes away. After removal, later loadKeyBindings calls no longer
     * touch this instance's maps. Clearing the component stops enableCodepadActions from
     * installing either input map on it.
     */
    void cleanup() {
        ActionManager.sActionManagers.remove(this);
        this.fComponent = null;
    }

    /**
     * Registers this instance's actions in the component's ActionMap under each action's
     * ActionCommandKey, then binds keystrokes to those same keys. A codepad input map is created
     * whose parent is the component's original map. Keys not found in the codepad map therefore
     * still resolve through the original map, and switching maps in enableCodepadActions only adds
     * or removes the codepad keys.
     */
    private void addComponentActions(final JComponent fComponent) {
        this.fComponent = fComponent;
        final ActionMap actionMap = this.fComponent.getActionMap();
        // Both input maps are created only when the next and previous cell actions exist. The
        // value-action block below creates them only if this block did not.
        if (this.fCodepadNextAction != null && this.fCodepadPrevAction != null) {
            this.fOriginalInputMap = this.fComponent.getInputMap(JComponent.WHEN_FOCUSED);
            (this.fCodepadInputMap = new MInputMap()).setParent(this.fOriginalInputMap);
            actionMap.put(this.fCodepadNextAction.getValue("ActionCommandKey"), this.fCodepadNextAction);
            actionMap.put(this.fCodepadPrevAction.getValue("ActionCommandKey"), this.fCodepadPrevAction);
        }
        if (this.fCodepadIncreaseAddAction != null && this.fCodepadDecreaseAddAction != null && this.fCodepadIncreaseMultAction != null && this.fCodepadDecreaseMultAction != null && this.fCodepadPlusAction != null && this.fCodepadMinusAction != null && this.fCodepadMultiplyAction != null && this.fCodepadDivideAction != null) {
            // The null check keeps a single codepad map per instance, so the navigation and value
            // bindings share it and its parent link to the original map.
            if (this.fOriginalInputMap == null) {
                this.fOriginalInputMap = this.fComponent.getInputMap(JComponent.WHEN_FOCUSED);
                (this.fCodepadInputMap = new MInputMap()).setParent(this.fOriginalInputMap);
            }
            actionMap.put(this.fCodepadIncreaseAddAction.getValue("ActionCommandKey"), this.fCodepadIncreaseAddAction);
            actionMap.put(this.fCodepadDecreaseAddAction.getValue("ActionCommandKey"), this.fCodepadDecreaseAddAction);
            actionMap.put(this.fCodepadIncreaseMultAction.getValue("ActionCommandKey"), this.fCodepadIncreaseMultAction);
            actionMap.put(this.fCodepadDecreaseMultAction.getValue("ActionCommandKey"), this.fCodepadDecreaseMultAction);
            actionMap.put(this.fCodepadPlusAction.getValue("ActionCommandKey"), this.fCodepadPlusAction);
            actionMap.put(this.fCodepadMinusAction.getValue("ActionCommandKey"), this.fCodepadMinusAction);
            actionMap.put(this.fCodepadMultiplyAction.getValue("ActionCommandKey"), this.fCodepadMultiplyAction);
            actionMap.put(this.fCodepadDivideAction.getValue("ActionCommandKey"), this.fCodepadDivideAction);
        }
        // The find actions go into the action map unconditionally. Their keystrokes are bound
        // later, in addComponentInputMappings, only when both input maps exist.
        if (this.fFindSelBackAction != null) {
            actionMap.put(this.fFindSelBackAction.getValue("ActionCommandKey"), this.fFindSelBackAction);
        }
        if (this.fFindSelAction != null) {
            actionMap.put(this.fFindSelAction.getValue("ActionCommandKey"), this.fFindSelAction);
        }
        if (ActionManager.sFindAction != null) {
            actionMap.put(ActionManager.sFindAction.getValue("ActionCommandKey"), ActionManager.sFindAction);
        }
        if (ActionManager.sFindAgainBackAction != null) {
            actionMap.put(ActionManager.sFindAgainBackAction.getValue("ActionCommandKey"), ActionManager.sFindAgainBackAction);
        }
        if (ActionManager.sFindAgainAction != null) {
            actionMap.put(ActionManager.sFindAgainAction.getValue("ActionCommandKey"), ActionManager.sFindAgainAction);
        }
        // Bindings are added after every action map entry is in place, so each keystroke's command
        // key already resolves to an action.
        this.addComponentInputMappings();
    }

    /**
     * Mirrors addComponentInputMappings: codepad keys come off the codepad map and find keys off
     * the original map. It looks up strokes in the registry, so it has to run while the registry
     * still holds the old strokes, or the old keys would be left mapped.
     */
    private void removeComponentInputMappings() {
        if (this.fCodepadInputMap != null && this.fOriginalInputMap != null) {
            this.removeBinding(this.fCodepadInputMap, this.fCodepadPrevAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadNextAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadIncreaseAddAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadDecreaseAddAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadIncreaseMultAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadDecreaseMultAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadPlusAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadMinusAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadMultiplyAction);
            this.removeBinding(this.fCodepadInputMap, this.fCodepadDivideAction);
            this.removeBinding(this.fOriginalInputMap, this.fFindSelBackAction);
            this.removeBinding(this.fOriginalInputMap, this.fFindSelAction);
            this.removeBinding(this.fOriginalInputMap, ActionManager.sFindAction);
            this.removeBinding(this.fOriginalInputMap, ActionManager.sFindAgainBackAction);
            this.removeBinding(this.fOriginalInputMap, ActionManager.sFindAgainAction);
        }
    }

    /**
     * Removes each keystroke the registry lists for this action's command key in the editor
     * context. A null action is skipped. Removing a stroke that the map does not hold leaves the
     * map unchanged.
     */
    private void removeBinding(final InputMap map, final Action action) {
        if (action != null) {
            for (final KeyStroke key : (List<KeyStroke>) (List) KeyBindingRegistry.getInstance().getBindingFor(action.getValue("ActionCommandKey"), "MATLAB Editor").fStrokeList) {
                map.remove(key);
            }
        }
    }

    /**
     * Does nothing unless both input maps were created, so the find keystrokes also stay unbound
     * when no codepad actions exist.
     */
    private void addComponentInputMappings() {
        if (this.fCodepadInputMap != null && this.fOriginalInputMap != null) {
            this.addBinding(this.fCodepadInputMap, this.fCodepadPrevAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadNextAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadIncreaseAddAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadDecreaseAddAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadIncreaseMultAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadDecreaseMultAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadPlusAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadMinusAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadMultiplyAction);
            this.addBinding(this.fCodepadInputMap, this.fCodepadDivideAction);
            this.addBinding(this.fOriginalInputMap, this.fFindSelBackAction);
            this.addBinding(this.fOriginalInputMap, this.fFindSelAction);
            this.addBinding(this.fOriginalInputMap, ActionManager.sFindAction);
            this.addBinding(this.fOriginalInputMap, ActionManager.sFindAgainBackAction);
            this.addBinding(this.fOriginalInputMap, ActionManager.sFindAgainAction);
        }
    }

    /**
     * Maps each registered keystroke to the action's command key, the same key addComponentActions
     * used in the ActionMap. Swing then resolves keystroke to key to action. If the registry lists
     * two strokes for one key, both end up triggering that action.
     */
    private void addBinding(final InputMap map, final Action action) {
        if (action != null) {
            for (final KeyStroke key : (List<KeyStroke>) (List) KeyBindingRegistry.getInstance().getBindingFor(action.getValue("ActionCommandKey"), "MATLAB Editor").fStrokeList) {
                map.put(key, action.getValue("ActionCommandKey"));
            }
        }
    }

    /**
     * Adopts the pane's own cut, copy, paste, indent, undo and similar actions, then wires the
     * codepad and find actions and keystrokes into that same pane. Call this before createMenuBar,
     * createToolbar or createContextMenu, or the text actions will be missing from them.
     */
    void createSyntaxTextPaneActions(final SyntaxTextPane component) {
        this.fCutAction = component.getCutAction();
        this.fCopyAction = component.getCopyAction();
        this.fPasteAction = component.getPasteAction();
        this.fIndentAction = component.getIndentAction();
        this.fUnindentAction = component.getUnindentAction();
        this.fSmartIndentAction = component.getSmartIndentAction();
        this.fUndoAction = component.getUndoAction();
        this.fRedoAction = component.getRedoAction();
        this.fBalanceAction = component.getBalanceAction();
        this.fSelectAllAction = component.getSelectAllAction();
        this.fDeleteAction = component.getDeleteAction();
        this.addComponentActions(component);
    }

    /**
     * Static observer setters act on the action shared by all windows. Each setter replaces every
     * existing observer, so the last caller receives the events for every window.
     */
    static void setOpenObserver(final Observer observer) {
        setObserver(ActionManager.sOpenAction, observer);
    }

    static void setNewFileObserver(final Observer observer) {
        setObserver(ActionManager.sNewFileAction, observer);
    }

    static void setSaveAllObserver(final Observer observer) {
        setObserver(ActionManager.sSaveAllAction, observer);
    }

    static void setPrefsObserver(final Observer observer) {
        setObserver(ActionManager.sPrefsAction, observer);
    }

    static void setCodepadModeObserver(final Observer observer) {
        setObserver(ActionManager.sCodepadModeAction, observer);
    }

    /**
     * Instance setters affect only this window's action. A null action, for example one the basic
     * factory did not create, makes the call a no-op.
     */
    void setCodepadEvalCellObserver(final Observer observer) {
        setObserver(this.fCodepadEvalCellAction, observer);
    }

    void setCodepadEvalCellAdvanceObserver(final Observer observer) {
        setObserver(this.fCodepadEvalCellAdvanceAction, observer);
    }

    void setCodepadEvalFileObserver(final Observer observer) {
        setObserver(this.fCodepadEvalFileAction, observer);
    }

    void setCodepadNextCellObserver(final Observer observer) {
        setObserver(this.fCodepadNextAction, observer);
    }

    void setCodepadPrevCellObserver(final Observer observer) {
        setObserver(this.fCodepadPrevAction, observer);
    }

    void setCodepadPublishHTMLObserver(final Observer observer) {
        setObserver(this.fCodepadPublishHTMLAction, observer);
    }

    void setCodepadPublishXMLObserver(final Observer observer) {
        setObserver(this.fCodepadPublishXMLAction, observer);
    }

    void setCodepadPublishPPTObserver(final Observer observer) {
        setObserver(this.fCodepadPublishPPTAction, observer);
    }

    void setCodepadPublishLatexObserver(final Observer observer) {
        setObserver(this.fCodepadPublishLatexAction, observer);
    }

    void setCodepadPublishWordObserver(final Observer observer) {
        setObserver(this.fCodepadPublishWordAction, observer);
    }

    void setCodepadPublishDefaultObserver(final Observer observer) {
        setObserver(this.fCodepadPublishDefaultAction, observer);
    }

    void setCodepadPlusObserver(final Observer observer) {
        setObserver(this.fCodepadPlusAction, observer);
    }

    void setCodepadMinusObserver(final Observer observer) {
        setObserver(this.fCodepadMinusAction, observer);
    }

    void setCodepadMultiplyObserver(final Observer observer) {
        setObserver(this.fCodepadMultiplyAction, observer);
    }

    void setCodepadDivideObserver(final Observer observer) {
        setObserver(this.fCodepadDivideAction, observer);
    }

    void setCodepadIncreaseAddObserver(final Observer observer) {
        setObserver(this.fCodepadIncreaseAddAction, observer);
    }

    void setCodepadDecreaseAddObserver(final Observer observer) {
        setObserver(this.fCodepadDecreaseAddAction, observer);
    }

    void setCodepadIncreaseMultObserver(final Observer observer) {
        setObserver(this.fCodepadIncreaseMultAction, observer);
    }

    void setCodepadDecreaseMultObserver(final Observer observer) {
        setObserver(this.fCodepadDecreaseMultAction, observer);
    }

    void setCodepadAddDividerObserver(final Observer observer) {
        setObserver(this.fCodepadAddDividerAction, observer);
    }

    void setCodepadCreateCellObserver(final Observer observer) {
        setObserver(this.fCodepadCreateCellAction, observer);
    }

    void setCodepadCellTitleObserver(final Observer observer) {
        setObserver(this.fCodepadCellTitleAction, observer);
    }

    void setCodepadCreateTitleObserver(final Observer observer) {
        setObserver(this.fCodepadCreateTitleAction, observer);
    }

    void setCodepadDescriptiveTextObserver(final Observer observer) {
        setObserver(this.fCodepadDescriptiveTextAction, observer);
    }

    void setCodepadBoldTextObserver(final Observer observer) {
        setObserver(this.fCodepadBoldTextAction, observer);
    }

    void setCodepadMonospacedTextObserver(final Observer observer) {
        setObserver(this.fCodepadMonoTextAction, observer);
    }

    void setCodepadBulletListObserver(final Observer observer) {
        setObserver(this.fCodepadBulletListAction, observer);
    }

    void setCodepadPreformattedObserver(final Observer observer) {
        setObserver(this.fCodepadPreformattedAction, observer);
    }

    void setCodepadTexEqObserver(final Observer observer) {
        setObserver(this.fCodepadTexEqAction, observer);
    }

    /**
     * Save and Save As are per-instance actions, so each window routes saves to its own observer.
     */
    void setSaveObserver(final Observer observer) {
        setObserver(this.fSaveAction, observer);
    }

    void setSaveAsObserver(final Observer observer) {
        setObserver(this.fSaveAsAction, observer);
    }

    /**
     * The find, find-again and find-in-files setters are static because those actions are shared,
     * unlike the find-selection setters below.
     */
    static void setFindFilesObserver(final Observer observer) {
        setObserver(ActionManager.sFindFilesAction, observer);
    }

    static void setFindObserver(final Observer observer) {
        setObserver(ActionManager.sFindAction, observer);
    }

    static void setFindAgainObserver(final Observer observer) {
        setObserver(ActionManager.sFindAgainAction, observer);
    }

    static void setFindAgainBackObserver(final Observer observer) {
        setObserver(ActionManager.sFindAgainBackAction, observer);
    }

    void setFindSelObserver(final Observer observer) {
        setObserver(this.fFindSelAction, observer);
    }

    void setFindSelBackObserver(final Observer observer) {
        setObserver(this.fFindSelBackAction, observer);
    }

    void setGotoObserver(final Observer observer) {
        setObserver(this.fGotoAction, observer);
    }

    void setCommentObserver(final Observer observer) {
        setObserver(this.fCommentAction, observer);
    }

    void setUncommentObserver(final Observer observer) {
        setObserver(this.fUncommentAction, observer);
    }

    void setEvalSelObserver(final Observer observer) {
        setObserver(this.fEvalSelAction, observer);
    }

    void setOpenSelObserver(final Observer observer) {
        setObserver(this.fOpenSelAction, observer);
    }

    void setPrintSelObserver(final Observer observer) {
        setObserver(this.fPrintSelAction, observer);
    }

    void setHelpSelObserver(final Observer observer) {
        setObserver(this.fHelpSelAction, observer);
    }

    void setMergeCommentsObserver(final Observer observer) {
        setObserver(this.fMergeCommentsAction, observer);
    }

    void setFunctionMenuObserver(final Observer observer) {
        setObserver(this.fFunctionMenuAction, observer);
    }

    void setToggleBookmarkObserver(final Observer observer) {
        setObserver(this.fToggleBookmarkAction, observer);
    }

    void setNextBookmarkObserver(final Observer observer) {
        setObserver(this.fNextBookmarkAction, observer);
    }

    void setPrevBookmarkObserver(final Observer observer) {
        setObserver(this.fPrevBookmarkAction, observer);
    }

    void setGoUntilObserver(final Observer observer) {
        setObserver(this.fGoUntilAction, observer);
    }

    void setMLintObserver(final Observer observer) {
        setObserver(this.fMLintAction, observer);
    }

    void setProfilerObserver(final Observer observer) {
        setObserver(this.fProfilerAction, observer);
    }

    void setDependencyObserver(final Observer observer) {
        setObserver(this.fDependencyAction, observer);
    }

    void setToggleBreakpointObserver(final Observer observer) {
        setObserver(this.fToggleBreakpointAction, observer);
    }

    void setEnableBreakpointObserver(final Observer observer) {
        setObserver(this.fEnableBreakpointAction, observer);
    }

    void setConditionBreakpointObserver(final Observer observer) {
        setObserver(this.fConditionBreakpointAction, observer);
    }

    void setPrintObserver(final Observer observer) {
        setObserver(this.fPrintAction, observer);
    }

    void setPageSetupObserver(final Observer observer) {
        setObserver(this.fPageSetupAction, observer);
    }

    void setGoObserver(final Observer observer) {
        setObserver(this.fGoAction, observer);
    }

    /**
     * Keeps exactly one observer per action by clearing all observers before adding the new one.
     * The action is cast to EditorAction, so any non-null action passed here must be one, or the
     * cast throws ClassCastException.
     */
    private static void setObserver(final MJAbstractAction editorAction, final Observer observer) {
        if (editorAction != null) {
            ((EditorAction)editorAction).removeAllObservers();
            ((EditorAction)editorAction).addObserver(observer);
        }
    }

    /**
     * Save All is shared, so this flag applies to every open editor window at once.
     */
    static void enableSaveAll(final boolean enabled) {
        enableAction(ActionManager.sSaveAllAction, enabled);
    }

    /**
     * Only the go-until action depends on debugging. Run/Continue is relabelled by setGoMenuLabel
     * rather than disabled.
     */
    void enableDebugDependentActions(final boolean enabled) {
        enableAction(this.fGoUntilAction, enabled);
    }

    void enableDirtyDependentActions(final boolean enabled) {
        enableAction(this.fSaveAction, enabled);
    }

    static void enableFindAgainActions(final boolean enabled) {
        enableAction(ActionManager.sFindAgainAction, enabled);
        enableAction(ActionManager.sFindAgainBackAction, enabled);
    }

    /**
     * The selection-dependent group is find selection forward and back, print selection, evaluate
     * selection and help on selection. The open-selection action is not part of it.
     */
    void enableSelectionDependentActions(final boolean enabled) {
        enableAction(this.fFindSelAction, enabled);
        enableAction(this.fFindSelBackAction, enabled);
        enableAction(this.fPrintSelAction, enabled);
        enableAction(this.fEvalSelAction, enabled);
        enableAction(this.fHelpSelAction, enabled);
    }

    /**
     * Drives create-cell and add-divider in opposite directions. For example, enabled true turns
     * create cell on and add divider off. Unlike enableCodepadActions, it ignores whether codepad
     * mode is active.
     */
    void enableCodepadSelectionDependentActions(final boolean enabled) {
        enableAction(this.fCodepadCreateCellAction, enabled);
        enableAction(this.fCodepadAddDividerAction, !enabled);
    }

    void enableMFileDependentActions(final boolean enabled) {
        enableAction(this.fCommentAction, enabled);
        enableAction(this.fUncommentAction, enabled);
        enableAction(this.fGoAction, enabled);
        enableAction(this.fMLintAction, enabled);
        enableAction(this.fProfilerAction, enabled);
        enableAction(this.fDependencyAction, enabled);
    }

    void enableMergeCommentsAction(final boolean enabled) {
        enableAction(this.fMergeCommentsAction, enabled);
    }

    /**
     * The toggle, enable and conditional breakpoint actions are switched together as one group.
     */
    void enableToggleBreakpointAction(final boolean enabled) {
        enableAction(this.fToggleBreakpointAction, enabled);
        enableAction(this.fEnableBreakpointAction, enabled);
        enableAction(this.fConditionBreakpointAction, enabled);
    }

    void enableBookmarkDependentCommands(final boolean enabled) {
        enableAction(this.fNextBookmarkAction, enabled);
        enableAction(this.fPrevBookmarkAction, enabled);
    }

    /**
     * When the file is not publishable, every codepad action is disabled whatever enabled says,
     * and the input map reverts to the original. For example, enabled true with publishable false
     * leaves evaluate cell off and every publish action off. Publish actions follow publishable
     * alone.
     */
    void enableCodepadMFileActions(final boolean enabled, final boolean publishable, final boolean hasSelection, final boolean hasValue) {
        if (publishable) {
            this.enableCodepadActions(enabled, hasSelection, hasValue);
        }
        else {
            this.enableCodepadActions(false, hasSelection, hasValue);
        }
        enableAction(this.fCodepadPublishHTMLAction, publishable);
        enableAction(this.fCodepadPublishXMLAction, publishable);
        enableAction(this.fCodepadPublishLatexAction, publishable);
        enableAction(this.fCodepadPublishWordAction, publishable);
        enableAction(this.fCodepadPublishPPTAction, publishable);
        enableAction(this.fCodepadPublishDefaultAction, publishable);
    }

    /**
     * Value arithmetic actions also need hasValue, and divider versus create-cell split on
     * hasSelection. For example, enabled true, hasSelection false and hasValue false turns plus,
     * minus, multiply and divide off, turns add divider on and create cell off, and installs the
     * codepad input map.
     */
    void enableCodepadActions(final boolean enabled, final boolean hasSelection, final boolean hasValue) {
        enableAction(this.fCodepadEvalCellAction, enabled);
        enableAction(this.fCodepadEvalCellAdvanceAction, enabled);
        enableAction(this.fCodepadEvalFileAction, enabled);
        enableAction(this.fCodepadNextAction, enabled);
        enableAction(this.fCodepadPrevAction, enabled);
        enableAction(this.fCodepadPlusAction, enabled && hasValue);
        enableAction(this.fCodepadMinusAction, enabled && hasValue);
        enableAction(this.fCodepadMultiplyAction, enabled && hasValue);
        enableAction(this.fCodepadDivideAction, enabled && hasValue);
        enableAction(this.fCodepadIncreaseAddAction, enabled);
        enableAction(this.fCodepadDecreaseAddAction, enabled);
        enableAction(this.fCodepadIncreaseMultAction, enabled);
        enableAction(this.fCodepadDecreaseMultAction, enabled);
        enableAction(this.fCodepadAddDividerAction, enabled && !hasSelection);
        enableAction(this.fCodepadCreateCellAction, enabled && hasSelection);
        enableAction(this.fCodepadCellTitleAction, enabled);
        enableAction(this.fCodepadCreateTitleAction, enabled);
        enableAction(this.fCodepadDescriptiveTextAction, enabled);
        enableAction(this.fCodepadBoldTextAction, enabled);
        enableAction(this.fCodepadMonoTextAction, enabled);
        enableAction(this.fCodepadBulletListAction, enabled);
        enableAction(this.fCodepadPreformattedAction, enabled);
        enableAction(this.fCodepadTexEqAction, enabled);
        // Because the codepad map's parent is the original map, installing it adds the codepad
        // keystrokes on top of the normal ones, and restoring the original drops them. Nothing is
        // swapped until addComponentActions has set the component and maps.
        if (enabled) {
            if (this.fComponent != null && this.fCodepadInputMap != null) {
                this.fComponent.setInputMap(JComponent.WHEN_FOCUSED, this.fCodepadInputMap);
            }
        }
        else if (this.fComponent != null && this.fOriginalInputMap != null) {
            this.fComponent.setInputMap(JComponent.WHEN_FOCUSED, this.fOriginalInputMap);
        }
    }

    /**
     * Toggles only the four value actions. The increment and multiplier step actions stay as
     * enableCodepadActions left them.
     */
    void enableCodepadValueActions(final boolean enabled) {
        enableAction(this.fCodepadPlusAction, enabled);
        enableAction(this.fCodepadMinusAction, enabled);
        enableAction(this.fCodepadMultiplyAction, enabled);
        enableAction(this.fCodepadDivideAction, enabled);
    }

    /**
     * Null-safe so callers can pass actions that the active factory never created.
     */
    private static void enableAction(final Action action, final boolean enabled) {
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    /**
     * Debugging takes priority over dirty, so debugging true with dirty true still gives the
     * Continue label. Otherwise a dirty file gets Save and Run and a clean one gets Run, and the
     * tooltip changes together with the name.
     */
    void setGoMenuLabel(final boolean debugging, final boolean dirty) {
        if (this.fGoAction == null) {
            return;
        }
        if (debugging) {
            this.fGoAction.setName(ActionManager.sRes.getString("menuitem.Debug.Continue"));
            this.fGoAction.setTip(ActionManager.sRes.getString("tooltip.Continue"));
        }
        else if (dirty) {
            this.fGoAction.setName(ActionManager.sRes.getString("menuitem.Debug.SaveandRun"));
            this.fGoAction.setTip(ActionManager.sRes.getString("tooltip.SaveAndRun"));
        }
        else {
            this.fGoAction.setName(ActionManager.sRes.getString("menuitem.Debug.Run"));
            this.fGoAction.setTip(ActionManager.sRes.getString("tooltip.Run"));
        }
    }

    /**
     * Sets the name and tooltip of the default publish action, if one exists, with no other
     * change.
     */
    void setDefaultPublishLabel(final String name, final String tip) {
        if (this.fCodepadPublishDefaultAction != null) {
            this.fCodepadPublishDefaultAction.setName(name);
            this.fCodepadPublishDefaultAction.setTip(tip);
        }
    }

    /**
     * Each action switches to its Save and ... label while the document is dirty. The publish
     * submenu is renamed only if createMenuBar has created its holder action. The default publish
     * label is rebuilt from Codepad, passing true to get the name and false to get the tooltip.
     */
    void setDirtyDependentLabels(final boolean dirty) {
        if (this.fMLintAction != null) {
            if (dirty) {
                this.fMLintAction.setName(ActionManager.sRes.getString("menuitem.Debug.SaveandMLint"));
            }
            else {
                this.fMLintAction.setName(ActionManager.sRes.getString("menuitem.Debug.MLint"));
            }
        }
        if (this.fProfilerAction != null) {
            if (dirty) {
                this.fProfilerAction.setName(ActionManager.sRes.getString("menuitem.Debug.SaveAndProfiler"));
            }
            else {
                this.fProfilerAction.setName(ActionManager.sRes.getString("menuitem.Debug.Profiler"));
            }
        }
        if (this.fDependencyAction != null) {
            if (dirty) {
                this.fDependencyAction.setName(ActionManager.sRes.getString("menuitem.Debug.SaveAndDependency"));
            }
            else {
                this.fDependencyAction.setName(ActionManager.sRes.getString("menuitem.Debug.Dependency"));
            }
        }
        if (this.fCodepadPublishSubmenuAction != null) {
            if (dirty) {
                this.fCodepadPublishSubmenuAction.setName(ActionManager.sRes.getString("menu.SaveAndPublish"));
            }
            else {
                this.fCodepadPublishSubmenuAction.setName(ActionManager.sRes.getString("menu.Publish"));
            }
        }
        if (this.fCodepadPublishDefaultAction != null) {
            this.setDefaultPublishLabel(Codepad.getDefaultPublishLabel(true, dirty), Codepad.getDefaultPublishLabel(false, dirty));
        }
    }

    /**
     * Reload sequence: strip current keystrokes from every live instance, replace the registry
     * contents from the XML for the preferred scheme, then add keystrokes back from the new
     * registry. Both steps have to bracket the registry change, because add and remove look
     * strokes up in the registry.
     */
    static void loadKeyBindings() {
        // Scheme 1 selects the Windows file, 2 the Emacs file, and any other value falls through
        // to the Mac file.
        final int keyBindingScheme = EditorPrefsAccessor.getKeyBindingScheme();
        for (final ActionManager actionManager : (List<ActionManager>) ActionManager.sActionManagers) {
            actionManager.removeComponentInputMappings();
        }
        URL resource;
        try {
            // Resolves this class by name to get at its resources. If that fails, the method
            // returns without the final loop, so the mappings removed above are not re-added.
            final Class<?> forName = Class.forName("com.mathworks.mde.editor.ActionManager");
            if (keyBindingScheme == 1) {
                resource = forName.getResource("resources/WindowsKeybindings.xml");
            }
            else if (keyBindingScheme == 2) {
                resource = forName.getResource("resources/EmacsKeybindings.xml");
            }
            else {
                resource = forName.getResource("resources/MacKeybindings.xml");
            }
        }
        catch (final ClassNotFoundException ex) {
            System.out.println("Could not find keybindings XML class: " + ex.getMessage());
            return;
        }
        // A missing resource leaves the registry unchanged, and the final loop re-adds the same
        // strokes that were removed.
        if (resource != null) {
            InputStream openStream = null;
            try {
                openStream = resource.openStream();
                // Parses the whole XML stream into bindings, each carrying an action key, a
                // context and a stroke list.
                final KeyBindingCollection keyBindingCollection = new KeyBindingCollection(openStream);
                final KeyBinding[] all = keyBindingCollection.getAll();
                // Copies with the same action key and context but empty stroke lists. The value 2
                // is only the initial list capacity.
                final KeyBinding[] bindings = new KeyBinding[keyBindingCollection.size()];
                for (int i = 0; i != bindings.length; ++i) {
                    bindings[i] = new KeyBinding(all[i].fActionKey, all[i].fContext);
                    bindings[i].fStrokeList = new ArrayList(2);
                }
                // Register empty stroke lists first so previous strokes are cleared before the loaded ones are set.
                KeyBindingRegistry.getInstance().setBindings(bindings);
                KeyBindingRegistry.getInstance().setBindings(all);
            }
            catch (final IOException ex2) {
                System.out.println("Could not load keybinding collection " + ex2.getMessage());
                ex2.printStackTrace();
            }
            finally {
                // The stream is closed whether loading succeeded or failed, and any error on close
                // is dropped.
                if (openStream != null) {
                    try {
                        openStream.close();
                    }
                    catch (final IOException ex3) {}
                }
            }
        }
        else {
            System.out.println("Could not find appropriate URL for keybinding XML file.");
        }
        // Re-applies keystrokes from the new registry on each live instance, into whichever
        // codepad or original map each binding belongs to.
        for (final ActionManager actionManager : (List<ActionManager>) ActionManager.sActionManagers) {
            actionManager.addComponentInputMappings();
        }
    }

    /**
     * Renames the shared codepad-mode action, so the label changes in every window. There is no
     * null check, so the factory must have created this action before any call.
     */
    static void setCodepadEnableText(final String name) {
        ActionManager.sCodepadModeAction.setName(name);
    }

    /**
     * Builds the File, Edit and Text menus, plus Debug, Codepad and Tools when MATLAB is present.
     * Null actions are skipped. The menu argument, when non-null, is appended at the end of the
     * File items after a separator. Shared static actions receive the same tags on every call,
     * including from createGroupMenuBar.
     */
    MJMenuBar createMenuBar(final MJMenu menu) {
        final MJMenuBar mjMenuBar = new MJMenuBar();
        final MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        final MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);
        // Standalone puts New File straight in the File menu. Otherwise it goes inside a tagged
        // New submenu.
        if (EditorApplication.isStandalone()) {
            addAction(fileMenu, ActionManager.sNewFileAction);
        }
        else {
            addAction(newMenu, ActionManager.sNewFileAction);
            fileMenu.add(newMenu);
        }
        MLMenuMergeTag.NEW_MFILE.setTag(ActionManager.sNewFileAction);
        addAction(fileMenu, ActionManager.sOpenAction);
        DTMenuMergeTag.OPEN.setTag(ActionManager.sOpenAction);
        addAction(fileMenu, this.fOpenSelAction);
        addAction(fileMenu, this.fCloseFileAction);
        fileMenu.addSeparator();
        addAction(fileMenu, this.fSaveAction);
        DTMenuMergeTag.SAVE.setTag(this.fSaveAction);
        addAction(fileMenu, this.fSaveAsAction);
        addAction(fileMenu, ActionManager.sSaveAllAction);
        if (this.fCodepadPublishDefaultAction != null) {
            addAction(fileMenu, this.fCodepadPublishDefaultAction);
            // Its actionPerformed is empty because it only names the submenu. A fresh one is
            // created on each call, so setDirtyDependentLabels renames only the submenu from the
            // most recent menu bar.
            this.fCodepadPublishSubmenuAction = (MJAbstractAction)new MJAbstractAction(ActionManager.sRes.getString("menu.Publish")) {
                public void actionPerformed(final ActionEvent actionEvent) {
                }
            };
            final MJMenu publishMenu = new MJMenu(this.fCodepadPublishSubmenuAction);
            fileMenu.add(publishMenu);
            addAction(publishMenu, this.fCodepadPublishHTMLAction);
            addAction(publishMenu, this.fCodepadPublishXMLAction);
            addAction(publishMenu, this.fCodepadPublishLatexAction);
            // Word and PowerPoint publishing appear in the menu only on Windows. Their actions
            // still exist and are enabled by enableCodepadMFileActions on every platform.
            if (PlatformInfo.isWindows()) {
                addAction(publishMenu, this.fCodepadPublishWordAction);
                addAction(publishMenu, this.fCodepadPublishPPTAction);
            }
        }
        if (menu != null) {
            fileMenu.addSeparator();
            fileMenu.add(menu);
        }
        // Adds a child action tagged for saving the workspace, and sets its accelerator to the
        // null marker so that no shortcut is shown or bound for it here.
        if (ActionManager.sHaveMatlab) {
            final DTChildAction action = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            action.putValue("AcceleratorKey", DTChildAction.NULL_VALUE);
            addAction(fileMenu, action);
        }
        addAction(fileMenu, ActionManager.sPrefsAction);
        MLMenuMergeTag.PREFERENCES.setTag(ActionManager.sPrefsAction);
        addAction(fileMenu, this.fPageSetupAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(this.fPageSetupAction);
        addAction(fileMenu, this.fPrintAction);
        DTMenuMergeTag.PRINT.setTag(this.fPrintAction);
        addAction(fileMenu, this.fPrintSelAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(this.fPrintSelAction);
        mjMenuBar.add(fileMenu);
        final MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        addAction(editMenu, this.fUndoAction);
        DTMenuMergeTag.UNDO.setTag(this.fUndoAction);
        addAction(editMenu, this.fRedoAction);
        DTMenuMergeTag.REDO.setTag(this.fRedoAction);
        addAction(editMenu, this.fCutAction);
        DTMenuMergeTag.CUT.setTag(this.fCutAction);
        addAction(editMenu, this.fCopyAction);
        DTMenuMergeTag.COPY.setTag(this.fCopyAction);
        addAction(editMenu, this.fPasteAction);
        DTMenuMergeTag.PASTE.setTag(this.fPasteAction);
        addAction(editMenu, this.fSelectAllAction);
        DTMenuMergeTag.SELECT_ALL.setTag(this.fSelectAllAction);
        addAction(editMenu, this.fDeleteAction);
        MLMenuMergeTag.DELETE.setTag(this.fDeleteAction);
        addAction(editMenu, ActionManager.sFindAction);
        MLMenuMergeTag.FIND.setTag(ActionManager.sFindAction);
        addAction(editMenu, ActionManager.sFindAgainAction);
        addAction(editMenu, ActionManager.sFindAgainBackAction);
        addAction(editMenu, this.fFindSelAction);
        addAction(editMenu, ActionManager.sFindFilesAction);
        MLMenuMergeTag.FIND_FILES.setTag(ActionManager.sFindFilesAction);
        editMenu.addSeparator();
        addAction(editMenu, this.fGotoAction);
        addAction(editMenu, this.fToggleBookmarkAction);
        addAction(editMenu, this.fNextBookmarkAction);
        addAction(editMenu, this.fPrevBookmarkAction);
        mjMenuBar.add(editMenu);
        final MJMenu textMenu = new MJMenu(ActionManager.sRes.getString("menu.Text"));
        addAction(textMenu, this.fEvalSelAction);
        // The separator follows evaluate selection only when that action exists, so the Text menu
        // never begins with a separator.
        if (this.fEvalSelAction != null) {
            textMenu.addSeparator();
        }
        addAction(textMenu, this.fMergeCommentsAction);
        addAction(textMenu, this.fCommentAction);
        addAction(textMenu, this.fUncommentAction);
        textMenu.addSeparator();
        addAction(textMenu, this.fUnindentAction);
        addAction(textMenu, this.fIndentAction);
        addAction(textMenu, this.fSmartIndentAction);
        mjMenuBar.add(textMenu);
        // The Debug, Codepad and Tools menus need MATLAB and are left out entirely when the editor
        // is standalone.
        if (showMatlabItems()) {
            final MJMenu debugMenu = new MJMenu();
            MLMenuMergeTag.DEBUG.setTag(debugMenu);
            addAction(debugMenu, DebugActions.getStepNoEchoAction());
            MLMenuMergeTag.STEP.setTag(DebugActions.getStepNoEchoAction());
            addAction(debugMenu, DebugActions.getStepInNoEchoAction());
            MLMenuMergeTag.STEP_IN.setTag(DebugActions.getStepInNoEchoAction());
            addAction(debugMenu, DebugActions.getStepOutNoEchoAction());
            MLMenuMergeTag.STEP_OUT.setTag(DebugActions.getStepOutNoEchoAction());
            addAction(debugMenu, this.fGoAction);
            MLMenuMergeTag.CONTINUE.setTag(this.fGoAction);
            addAction(debugMenu, this.fGoUntilAction);
            debugMenu.addSeparator();
            addAction(debugMenu, this.fToggleBreakpointAction);
            addAction(debugMenu, this.fConditionBreakpointAction);
            addAction(debugMenu, this.fEnableBreakpointAction);
            // Adds a boundary tagged for clearing breakpoints, where that item can be placed by
            // tag.
            debugMenu.add(new DTMenuBoundary(MLMenuMergeTag.CLEAR_BREAKPOINTS));
            mjMenuBar.add(debugMenu);
            final MJMenu codepadMenu = new MJMenu(ActionManager.sRes.getString("menu.Codepad"));
            addAction(codepadMenu, ActionManager.sCodepadModeAction);
            codepadMenu.addSeparator();
            addAction(codepadMenu, this.fCodepadEvalCellAction);
            addAction(codepadMenu, this.fCodepadEvalCellAdvanceAction);
            addAction(codepadMenu, this.fCodepadEvalFileAction);
            codepadMenu.addSeparator();
            addAction(codepadMenu, this.fCodepadAddDividerAction);
            addAction(codepadMenu, this.fCodepadCreateCellAction);
            final MJMenu insertMenu = new MJMenu(ActionManager.sRes.getString("menu.Codepad.InsertMenu"));
            addAction(insertMenu, this.fCodepadCreateTitleAction);
            addAction(insertMenu, this.fCodepadDescriptiveTextAction);
            insertMenu.addSeparator();
            addAction(insertMenu, this.fCodepadBoldTextAction);
            addAction(insertMenu, this.fCodepadMonoTextAction);
            insertMenu.addSeparator();
            addAction(insertMenu, this.fCodepadPreformattedAction);
            addAction(insertMenu, this.fCodepadBulletListAction);
            addAction(insertMenu, this.fCodepadTexEqAction);
            codepadMenu.add(insertMenu);
            codepadMenu.addSeparator();
            addAction(codepadMenu, this.fCodepadNextAction);
            addAction(codepadMenu, this.fCodepadPrevAction);
            mjMenuBar.add(codepadMenu);
            final MJMenu toolsMenu = new MJMenu(ActionManager.sRes.getString("menu.Tools"));
            addAction(toolsMenu, this.fMLintAction);
            addAction(toolsMenu, this.fDependencyAction);
            addAction(toolsMenu, this.fProfilerAction);
            mjMenuBar.add(toolsMenu);
        }
        return mjMenuBar;
    }

    /**
     * Smaller menu bar for the group window, built only from shared actions, so no instance is
     * needed. Close Group comes first and exists only when not standalone.
     */
    static MJMenuBar createGroupMenuBar() {
        final MJMenuBar mjMenuBar = new MJMenuBar();
        final MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        final MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);
        if (!EditorApplication.isStandalone()) {
            addAction(fileMenu, ActionManager.sCloseGroupAction);
        }
        if (EditorApplication.isStandalone()) {
            addAction(fileMenu, ActionManager.sNewFileAction);
        }
        else {
            addAction(newMenu, ActionManager.sNewFileAction);
            fileMenu.add(newMenu);
        }
        MLMenuMergeTag.NEW_MFILE.setTag(ActionManager.sNewFileAction);
        addAction(fileMenu, ActionManager.sOpenAction);
        DTMenuMergeTag.OPEN.setTag(ActionManager.sOpenAction);
        if (ActionManager.sHaveMatlab) {
            final DTChildAction action = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            action.putValue("AcceleratorKey", DTChildAction.NULL_VALUE);
            addAction(fileMenu, action);
        }
        addAction(fileMenu, ActionManager.sPrefsAction);
        MLMenuMergeTag.PREFERENCES.setTag(ActionManager.sPrefsAction);
        mjMenuBar.add(fileMenu);
        return mjMenuBar;
    }

    /**
     * Each overload skips null actions, so actions the active factory does not provide just leave
     * no item behind.
     */
    private static void addAction(final MJMenu mjMenu, final Action action) {
        if (action != null) {
            mjMenu.add(action);
        }
    }

    private void addAction(final MJPopupMenu mjPopupMenu, final Action action) {
        if (action != null) {
            mjPopupMenu.add(action);
        }
    }

    private static void addAction(final MJToolBar mjToolBar, final Action action) {
        if (action != null) {
            mjToolBar.add(action);
        }
    }

    /**
     * Currently tied to sHaveMatlab, so MATLAB-only items appear exactly when the editor is not
     * standalone.
     */
    private static boolean showMatlabItems() {
        return ActionManager.sHaveMatlab;
    }

    Component getToolbarFunctionComponent() {
        return this.fToolbarFunctionComponent;
    }

    Component getToolbarCellTitleComponent() {
        return this.fToolbarCellTitleComponent;
    }

    /**
     * Uses ArmedToolbar so that arming the toolbar also arms the stack panel. The stack panel,
     * when given, is added last after a separator.
     */
    MJToolBar createToolbar(final StackComboBoxPanel stackComboBoxPanel) {
        final MJToolBar mjToolBar = new ArmedToolbar(stackComboBoxPanel);
        mjToolBar.setName(ActionManager.sRes.getString("editor.toolbar"));
        mjToolBar.setFloatable(false);
        addAction(mjToolBar, ActionManager.sNewFileAction);
        addAction(mjToolBar, ActionManager.sOpenAction);
        addAction(mjToolBar, this.fSaveAction);
        mjToolBar.addSeparator();
        addAction(mjToolBar, this.fCutAction);
        addAction(mjToolBar, this.fCopyAction);
        addAction(mjToolBar, this.fPasteAction);
        addAction(mjToolBar, this.fUndoAction);
        addAction(mjToolBar, this.fRedoAction);
        mjToolBar.addSeparator();
        addAction(mjToolBar, this.fPrintAction);
        mjToolBar.addSeparator();
        addAction(mjToolBar, ActionManager.sFindAction);
        addAction(mjToolBar, this.fFunctionMenuAction);
        // Captures the function-menu button by reading the last child immediately after it is
        // added. For example, eleven children means index 10. Any later add would make this index
        // point at the wrong component.
        if (this.fFunctionMenuAction != null) {
            this.fToolbarFunctionComponent = mjToolBar.getComponentAtIndex(mjToolBar.getComponentCount() - 1);
        }
        if (showMatlabItems()) {
            mjToolBar.addSeparator();
            addAction(mjToolBar, this.fToggleBreakpointAction);
            addAction(mjToolBar, DebugActions.getClearAllBkptsAction());
            mjToolBar.addSeparator();
            addAction(mjToolBar, DebugActions.getStepNoEchoAction());
            addAction(mjToolBar, DebugActions.getStepInNoEchoAction());
            addAction(mjToolBar, DebugActions.getStepOutNoEchoAction());
            addAction(mjToolBar, this.fGoAction);
            addAction(mjToolBar, DebugActions.getExitDebugAction());
        }
        if (stackComboBoxPanel != null) {
            mjToolBar.addSeparator();
            mjToolBar.add(stackComboBoxPanel);
        }
        return mjToolBar;
    }

    /**
     * Group toolbar built only from shared actions. It uses the debug Continue action in place of
     * the per-instance Run/Continue action.
     */
    static MJToolBar createGroupToolbar() {
        final MJToolBar mjToolBar = new MJToolBar();
        mjToolBar.setName(ActionManager.sRes.getString("editor.toolbar"));
        mjToolBar.setFloatable(false);
        addAction(mjToolBar, ActionManager.sNewFileAction);
        addAction(mjToolBar, ActionManager.sOpenAction);
        if (showMatlabItems()) {
            mjToolBar.addSeparator();
            addAction(mjToolBar, DebugActions.getClearAllBkptsAction());
            mjToolBar.addSeparator();
            addAction(mjToolBar, DebugActions.getStepNoEchoAction());
            addAction(mjToolBar, DebugActions.getStepInNoEchoAction());
            addAction(mjToolBar, DebugActions.getStepOutNoEchoAction());
            addAction(mjToolBar, DebugActions.getContinueAction());
            addAction(mjToolBar, DebugActions.getExitDebugAction());
        }
        return mjToolBar;
    }

    /**
     * The two text fields are added, each between its pair of buttons, only when both are
     * non-null. If either is null, neither field nor the four value buttons appear.
     */
    MJToolBar createCodepadToolbar(final MJTextField mjTextField, final MJTextField mjTextField2) {
        final MJToolBar mjToolBar = new MJToolBar();
        mjToolBar.setName(EditorApplication.intlString("codepad.toolbarName"));
        mjToolBar.setFloatable(false);
        addAction(mjToolBar, this.fCodepadPublishDefaultAction);
        mjToolBar.addSeparator();
        addAction(mjToolBar, this.fCodepadEvalCellAction);
        addAction(mjToolBar, this.fCodepadEvalCellAdvanceAction);
        addAction(mjToolBar, this.fCodepadEvalFileAction);
        if (mjTextField != null && mjTextField2 != null) {
            mjToolBar.addSeparator();
            addAction(mjToolBar, this.fCodepadMinusAction);
            mjToolBar.add(mjTextField);
            addAction(mjToolBar, this.fCodepadPlusAction);
            mjToolBar.addSeparator();
            addAction(mjToolBar, this.fCodepadDivideAction);
            mjToolBar.add(mjTextField2);
            addAction(mjToolBar, this.fCodepadMultiplyAction);
        }
        mjToolBar.addSeparator();
        addAction(mjToolBar, this.fCodepadAddDividerAction);
        addAction(mjToolBar, this.fCodepadCellTitleAction);
        // Same last-child capture as the function button: the cell title button is read right
        // after it is added, before anything else joins the toolbar.
        if (this.fCodepadCellTitleAction != null) {
            this.fToolbarCellTitleComponent = mjToolBar.getComponentAtIndex(mjToolBar.getComponentCount() - 1);
        }
        return mjToolBar;
    }

    /**
     * Clears the given popup and rebuilds it, so it can be called again on the same menu without
     * duplicating items.
     */
    MJPopupMenu createContextMenu(final MJPopupMenu mjPopupMenu) {
        mjPopupMenu.removeAll();
        this.addAction(mjPopupMenu, this.fEvalSelAction);
        this.addAction(mjPopupMenu, this.fOpenSelAction);
        this.addAction(mjPopupMenu, this.fHelpSelAction);
        // The first separator is added only if at least one of the evaluate, open or help items
        // was added, so the popup never starts with a separator.
        if (mjPopupMenu.getComponentCount() > 0) {
            mjPopupMenu.addSeparator();
        }
        this.addAction(mjPopupMenu, this.fCutAction);
        this.addAction(mjPopupMenu, this.fCopyAction);
        this.addAction(mjPopupMenu, this.fPasteAction);
        mjPopupMenu.addSeparator();
        this.addAction(mjPopupMenu, this.fMergeCommentsAction);
        this.addAction(mjPopupMenu, this.fCommentAction);
        this.addAction(mjPopupMenu, this.fUncommentAction);
        this.addAction(mjPopupMenu, this.fSmartIndentAction);
        if (showMatlabItems()) {
            mjPopupMenu.addSeparator();
            this.addAction(mjPopupMenu, this.fCodepadEvalCellAction);
            this.addAction(mjPopupMenu, this.fCodepadAddDividerAction);
            this.addAction(mjPopupMenu, this.fCodepadCreateCellAction);
            // Each call builds a new Insert submenu, separate from the one in the Codepad menu,
            // but it holds the same action objects, so enabled state stays in step.
            final MJMenu insertMenu = new MJMenu(ActionManager.sRes.getString("menu.Codepad.InsertMenu"));
            addAction(insertMenu, this.fCodepadCreateTitleAction);
            addAction(insertMenu, this.fCodepadDescriptiveTextAction);
            insertMenu.addSeparator();
            addAction(insertMenu, this.fCodepadBoldTextAction);
            addAction(insertMenu, this.fCodepadMonoTextAction);
            insertMenu.addSeparator();
            addAction(insertMenu, this.fCodepadPreformattedAction);
            addAction(insertMenu, this.fCodepadBulletListAction);
            addAction(insertMenu, this.fCodepadTexEqAction);
            mjPopupMenu.add(insertMenu);
            mjPopupMenu.addSeparator();
            this.addAction(mjPopupMenu, this.fToggleBreakpointAction);
            this.addAction(mjPopupMenu, this.fConditionBreakpointAction);
            this.addAction(mjPopupMenu, this.fEnableBreakpointAction);
            this.addAction(mjPopupMenu, this.fGoUntilAction);
        }
        return mjPopupMenu;
    }

    /**
     * Accessors for shared actions, returning the same objects every window's menus and toolbars
     * use.
     */
    static MJAbstractAction getNewFileAction() {
        return ActionManager.sNewFileAction;
    }

    static MJAbstractAction getOpenAction() {
        return ActionManager.sOpenAction;
    }

    static MJAbstractAction getPreferencesAction() {
        return ActionManager.sPrefsAction;
    }

    /**
     * Toolbar that forwards its armed state to an optional stack display panel.
     */
    private static class ArmedToolbar extends MJToolBar
    {
        private StackComboBoxPanel iStackDisplay;

        private ArmedToolbar(final StackComboBoxPanel iStackDisplay) {
            this.iStackDisplay = iStackDisplay;
        }

        /**
         * Applies the toolbar's own armed handling first, then passes the same flag to the stack
         * display when one was given.
         */
        public void setArmed(final boolean armed) {
            super.setArmed(armed);
            if (this.iStackDisplay != null) {
                this.iStackDisplay.setArmed(armed);
            }
        }
    }
}
