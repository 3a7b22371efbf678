/*
 * Builds the actions for one MATLAB Editor instance, plus a set of static actions that all
 * instances share, and assembles them into the menu bar, context menu, toolbar and key bindings.
 * The constructor creates the editor-defined actions. createSyntaxTextPaneActions then takes the
 * text pane's own actions and registers key bindings, and it must run before createMenuBar,
 * createContextMenu or createToolbarInfo, which read those fields. Callers attach Observers
 * through the set*Observer methods and toggle state through the enable* methods. Menu contributors
 * found as MenuContributionFactory implementors add items to each built menu bar, and cleanup
 * releases listeners and contributions.
 */
package com.mathworks.mde.editor;

import com.jidesoft.swing.JideMenu;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContribution;
import com.mathworks.matlab.api.menus.MenuContributionFactory;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.matlab.api.menus.MenuID;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.functionhints.FunctionHintUtils;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolSet;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Log;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.widgets.PickerButton;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.text.STPInterface;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * ActionManager abstracts the creating and managing of actions for the MATLAB
 * Editor, keeping editor specific action details here.  Also hosts observers
 * to receive different action events.
 * <P>
 * Many actions are built into DTs. For these actions, the tags pertaining to
 * the specific actions are referred to below as well as the internally built in
 * actions.
 */
class ActionManager {
    // totally static (across all instances) files actions which do NOT depend on 
    // the the current file
    private static final MJAbstractAction sCloseGroupAction = createWrapperAction(DTMenuMergeTag.CLOSE_GROUP, "close-item");
    /**
     * Static actions are created once when the class loads and are added to every instance's menus
     * and toolbar. Their observers and enabled state are changed only through the static methods
     * below, so a change shows in every editor.
     */
    private static final MJAbstractAction sNewFileAction = EditorAction.NEW.createAction();
    private static final MJAbstractAction sOpenAction = EditorAction.OPEN.createAction();
    private static final MJAbstractAction sSaveAllAction = EditorAction.SAVE_ALL.createAction();
    // static (across all instances) Find actions
    private static final MJAbstractAction sFindAgainAction = EditorAction.FIND_AGAIN.createAction();
    /**
     * The find actions are shared in the same way, and getEditorInputActions also puts them into
     * each text pane's ActionMap, so one action object is bound in every pane.
     */
    private static final MJAbstractAction sFindAgainBackAction = EditorAction.FIND_AGAIN_BACK.createAction();
    private static final MJAbstractAction sFindAction = EditorAction.FIND.createAction();
    private static final MJAbstractAction sFindFilesAction = EditorAction.FIND_FILES.createAction();

    // action free
    private final MJAbstractAction fCloseFileAction;

    // Files Actions
    private final MJAbstractAction fSaveAction;
    /**
     * Per-instance file actions. updateDirtyDependentActions enables fSaveAction only while the
     * document is dirty, and buildFileMenu tags fSaveAction with the SAVE merge tag.
     */
    private final MJAbstractAction fSaveAsAction;

    //Find Actions
    private final MJAbstractAction fGotoAction;

    // Selection dependent actions
    private final MJAbstractAction fEvalSelAction;
    private final MJAbstractAction fOpenSelAction;
    private final MJAbstractAction fHelpSelAction;
    private final MJAbstractAction fPrintSelAction;
    private final MJAbstractAction fMergeCommentsAction;

    // Go Actions
    private final MJAbstractAction fFunctionMenuAction;
    private final MJAbstractAction fToggleBookmarkAction;
    private final MJAbstractAction fNextBookmarkAction;
    private final MJAbstractAction fPrevBookmarkAction;
    /**
     * Enabled only through enableDebugDependentActions. It also appears in the Debug menu and the
     * context menu.
     */
    private final MJAbstractAction fGoUntilAction;

	// Debug actions
    private final MJAbstractAction fToggleBreakpointAction;
    private final MJAbstractAction fEnableBreakpointAction;
    private final MJAbstractAction fConditionBreakpointAction;
    // Print actions
    private final MJAbstractAction fPrintAction;
    private final MJAbstractAction fPageSetupAction;
    // Run/continue actions
    private final MJAbstractAction fRunOrContinueAction;
    /**
     * fRunToolbarAction backs the run PickerButton and fRunOrContinueAction is the Debug menu
     * item. setGoObserver gives both the same observer, but enableRunAndContinueActions enables
     * them under different conditions.
     */
    private final MJAbstractAction fRunToolbarAction;
    /**
     * These two are JideMenuAction instances whose actionPerformed does nothing. They only supply
     * the name, tip and enabled state of the run and publish JideMenus, and they are kept apart so
     * each submenu can be enabled independently.
     */
    private final MJAbstractAction fRunConfigurationsJideMenuAction;
    private final MJAbstractAction fPublishConfigurationsJideMenuAction;
    // Debug/mFile actions
    private final MJAbstractAction fProfilerAction;
    private final MJAbstractAction fDependencyAction;
    // File update actions
    private final MJAbstractAction fFindSelAction;
    private final MJAbstractAction fFindSelBackAction;
    // File save/non-save actions
    private final MJAbstractAction fPublishAction;
    // Miscellaneous Actions
    private final MJAbstractAction fFunctionBrowserAction;
    private final MJAbstractAction fFunctionHintsAction;

    // actions from the STP
    private MJAbstractAction fUndoAction;
    /**
     * Actions taken from the text pane. All stay null until createSyntaxTextPaneActions runs, and
     * any builder called earlier would be handed null.
     */
    private MJAbstractAction fRedoAction;
    private MJAbstractAction fCommentAction;
    private MJAbstractAction fUncommentAction;
    private MJAbstractAction fIndentAction;
    private MJAbstractAction fUnindentAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fSmartIndentAction;
    private MJAbstractAction fToUpperCaseAction;
    private MJAbstractAction fToLowerCaseAction;
    /**
     * Supplied by the caller of createSyntaxTextPaneActions. buildWindowMenu adds fSplitScreenMenu
     * without a null check, while createContextMenu skips fSplitScreenContextMenu when it is null.
     */
    private JMenu fSplitScreenMenu;
    private JMenu fSplitScreenContextMenu;
    // Window menu actions for splitting the editor
    private MJAbstractAction[] fSplitScreenActions;
    private MJAbstractAction fNextJumpAction;
    private MJAbstractAction fPrevJumpAction;
    private MJAbstractAction fCollapseAllFoldsAction;
    private MJAbstractAction fExpandAllFoldsAction;
    private MJAbstractAction fExpandFoldAction;
    private MJAbstractAction fCollapseFoldAction;
    // Text Folding ACtions
    private MJAbstractAction fCodeFoldsMenuAction;
    /**
     * Set together with fTextFoldMenu in buildTextMenu and removed again in cleanup. Each menu bar
     * build replaces both fields.
     */
    private CodeFoldsMenuItemValidationListener fCodeFoldMenuItemValidator;
    private JMenu fTextFoldMenu;

    /**
     * The same key is used in buildEditorToolSet and in the toolbar configuration list, so the
     * stack combo box is placed by matching these strings.
     */
    private static final String STACK_DISPLAY_TOOLBAR_KEY = "Stack";

    /**
     * Created lazily by getRunButton and getPublishButton, and afterwards reused for every toolbar
     * built by this instance.
     */
    private PickerButton fRunButton;
    private PickerButton fPublishButton;
    private JideMenu fRunMenu;
    private JideMenu fPublishMenu;    
    /**
     * Stored here and applied only when createRunMenu or createPublishMenu builds its JideMenu. A
     * customizer set after the menu bar is built does not reach the existing menu.
     */
    private JideMenu.PopupMenuCustomizer fRunMenuPopupMenuCustomizer;
    private JideMenu.PopupMenuCustomizer fPublishMenuPopupMenuCustomizer;
    /**
     * Read when each menu event arrives, not when the forwarding listener is installed, so these
     * can be set or replaced after the menu bar exists.
     */
    private MenuListener fDebugMenuListener;
    private MenuListener fFileMenuListener;
    private STPInterface fComponent;
    private CodepadActionManager fCodepadActionManager;
    /**
     * Contributions created for the current menu bar. createMenuBar and cleanup call cleanup on
     * each one and then empty the list.
     */
    private List<MenuContribution> fMenuContributions = new ArrayList<MenuContribution>();
    /**
     * Static set of factory class names, matched against getClass().getName() of each
     * MenuContributionFactory in addMenuContributions. It applies to every instance.
     */
    private static Collection<String> sIgnoredContributors = new HashSet<String>();

    /**
     * A factory whose runtime class has exactly this name is skipped on every later menu bar
     * build. Menu bars built earlier keep the contributions they already have, and adding the same
     * name twice has no further effect.
     */
    private static void ignoreMenuContributor(final String factoryClassName) {
        sIgnoredContributors.add(factoryClassName);
    }

    /**
     * After this call, every factory contributes again on the next createMenuBar, for all
     * instances.
     */
    private static void clearIgnoredMenuContributors() {
        sIgnoredContributors.clear();
    }

    /**
     * Passes the merge tag, the "MATLABEditor" key-binding context, the key info tag and the
     * shared MatlabKeyBindings manager to ActionUtils.createDTChildAction. The same context string
     * is used by createDummyAction.
     */
    private static MJAbstractAction createWrapperAction(DTMenuMergeTag menuTag, String nativeKeyInfoTag) {
        return ActionUtils.createDTChildAction(menuTag, "MATLABEditor", 
                nativeKeyInfoTag, MatlabKeyBindings.getManager());
    }

    /**
     * Only the actions defined by EditorAction, the close wrapper and the two JideMenuActions are
     * created here. The Codepad manager is created first because addComponentActions passes the
     * new input map to it later.
     */
    ActionManager() {
        fCodepadActionManager = new CodepadActionManager();
        // createSyntaxTextPaneActions() called once these actions are available
        fCloseFileAction = ActionManager.createWrapperAction(DTMenuMergeTag.CLOSE, "close-item");
        fSaveAction = EditorAction.SAVE.createAction();
        fSaveAsAction = EditorAction.SAVE_AS.createAction();
        fGotoAction = EditorAction.GOTO.createAction();
        fEvalSelAction = EditorAction.EVALUATE_SELECTION.createAction();
        fOpenSelAction = EditorAction.OPEN_SELECTION.createAction();
        fHelpSelAction = EditorAction.HELP_ON_SELECTION.createAction();
        fPrintSelAction = EditorAction.PRINT_SELECTION.createAction();
        fMergeCommentsAction = EditorAction.MERGE_COMMENTS.createAction();
        fFunctionMenuAction =  EditorAction.FUNCTION_MENU.createAction();
        fToggleBookmarkAction =  EditorAction.TOGGLE_BOOKMARK.createAction();
        fPrevBookmarkAction =  EditorAction.PREVIOUS_BOOKMARK.createAction();
        fNextBookmarkAction =  EditorAction.NEXT_BOOKMARK.createAction();
        fGoUntilAction = EditorAction.GO_UNTIL.createAction();
        fToggleBreakpointAction = EditorAction.TOGGLE_BREAKPOINT.createAction();
        fEnableBreakpointAction = EditorAction.ENABLE_BREAKPOINT.createAction();
        fConditionBreakpointAction = EditorAction.CONDITIONAL_BREAKPOINT.createAction();
        fPrintAction = EditorAction.PRINT.createAction();
        fPageSetupAction = EditorAction.PAGE_SETUP.createAction();
        fRunOrContinueAction = EditorAction.RUN_OR_CONTINUE.createAction();
        fRunToolbarAction = EditorAction.RUN_FROM_TOOLBAR.createAction();
        fRunConfigurationsJideMenuAction = new JideMenuAction();
        fPublishConfigurationsJideMenuAction = new JideMenuAction();
        fProfilerAction = EditorAction.PROFILER.createAction();
        fDependencyAction = EditorAction.DEPENDENCY_REPORT.createAction();
        fFindSelAction = EditorAction.FIND_SELECTION.createAction();
        fFindSelBackAction = EditorAction.FIND_SELECTION_BACK.createAction();
        fPublishAction = EditorAction.PUBLISH.createAction();
        fFunctionBrowserAction = EditorAction.FUNCTION_BROWSER.createAction();
        fFunctionHintsAction = EditorAction.FUNCTION_HINTS.createAction();
    }

    /**
     * Cleans up the component.
     */
    void cleanup() {
        // Both fields are set together in buildTextMenu, so both are null when no menu bar was
        // built. The listener is removed before fComponent is cleared because its menuSelected
        // dereferences fComponent and would throw if the menu opened afterwards.
        if (fTextFoldMenu != null && fCodeFoldMenuItemValidator!= null) {
            fTextFoldMenu.removeMenuListener(fCodeFoldMenuItemValidator);
            fCodeFoldMenuItemValidator = null;
            fTextFoldMenu = null;
        }
        fComponent = null;

        // Only the most recently created run and publish menus are held in these fields, so only
        // their customizers are detached.
        if (fRunMenu != null) {
            fRunMenu.setPopupMenuCustomizer(null);
        }

        if (fPublishMenu != null) {
            fPublishMenu.setPopupMenuCustomizer(null);
        }

        // Gives every contribution for the current menu bar its cleanup call and empties the list,
        // so a later createMenuBar passes its empty-list assertion.
        cleanupMenuContributions();

    }

    /**
     * adds text component actions
     */
    private void addComponentActions(STPInterface stpi) {
        // The stored pane is what CodeFoldsMenuItemValidationListener calls when the Text menu's
        // fold submenu opens.
        fComponent = stpi;
        ActionMap map = fComponent.getActionMap();

        InputMap defaultInputMap = fComponent.getInputMap(JComponent.WHEN_FOCUSED);
        MInputMap newInputMap = new MInputMap();
        // By Swing's InputMap parent rule, a key stroke that misses in newInputMap falls through
        // to the pane's existing WHEN_FOCUSED bindings.
        newInputMap.setParent(defaultInputMap);
        fCodepadActionManager.addComponentActions(newInputMap, fComponent);

        // Each action is stored in the pane's ActionMap under its ACTION_COMMAND_KEY and bound in
        // newInputMap. ActionMap.put replaces earlier entries, so if two actions share a command
        // key, the later one in the array wins.
        MJAbstractAction[] editorActions = getEditorInputActions();
        for (int i = 0; i != editorActions.length; i++) {
            Object id = editorActions[i].getValue(Action.ACTION_COMMAND_KEY);
            map.put(id, editorActions[i]);

            EditorActionUtils.addBinding(newInputMap, editorActions[i]);
        }

        // The function hint actions go into the same ActionMap after the editor actions, and
        // replace any entry with the same key.
        FunctionHintUtils.addFunctionHintActions(map);
    }

    /**
     * Gets the actions for the editor/component input map.
     */
    private MJAbstractAction[] getEditorInputActions() {
        // these are all top level actions
        List list = new LinkedList();
        // note wrapped actions are not used
        // fFindSelAction/Back enables as well
        EditorActionUtils.addToList(fFindSelBackAction, list);
        // The selection-find actions come first, then the shared find actions, then help, function
        // browser, hints and goto, with split-screen actions last. The order only matters when two
        // actions share a command key, and addComponentActions lets the later one win.
        EditorActionUtils.addToList(fFindSelAction, list);
        EditorActionUtils.addToList(sFindAction, list);
        EditorActionUtils.addToList(sFindAgainBackAction, list);
        EditorActionUtils.addToList(sFindAgainAction, list);
        EditorActionUtils.addToList(fHelpSelAction, list);
        EditorActionUtils.addToList(fFunctionBrowserAction, list);
        EditorActionUtils.addToList(fFunctionHintsAction, list);
        EditorActionUtils.addToList(fGotoAction, list);

        // addComponentActions is the only caller shown. It runs at the end of
        // createSyntaxTextPaneActions, after fSplitScreenActions has been assigned.
        for (int i = 0; i != fSplitScreenActions.length; i++) {
            EditorActionUtils.addToList(fSplitScreenActions[i], list);
        }

        return (MJAbstractAction[]) list.toArray(new MJAbstractAction[list.size()]);
    }

    /**
     * Collects the actions of the text pane and registers the editor's
     * actions and key bindings on it.
     * <p>
     * It should not be called by any classes other than
     * ActionManager itself.
     */
    void createSyntaxTextPaneActions(
            STPInterface stpi, JMenu splitScreenMenu, JMenu splitScreenContextMenu, MJAbstractAction[] actions) {
        // edit actions
        fCutAction = stpi.getCutAction();
        // Every text-pane action is copied into a field here because the menu, context menu and
        // toolbar builders read the fields, not the pane.
        fCopyAction = stpi.getCopyAction();
        fPasteAction = stpi.getPasteAction();
        fIndentAction = stpi.getIndentAction();
        fUnindentAction = stpi.getUnindentAction();
        fSmartIndentAction = stpi.getSmartIndentAction();
        fUndoAction = stpi.getUndoAction();
        fRedoAction = stpi.getRedoAction();
        fSelectAllAction = stpi.getSelectAllAction();
        fDeleteAction = stpi.getDeleteAction();
        fCommentAction = stpi.getCommentAction();
        fUncommentAction = stpi.getUncommentAction();
        fToUpperCaseAction = stpi.getToUpperCaseAction();
        fToLowerCaseAction = stpi.getToLowerCaseAction();

        // The menus and actions are stored as given. The context menu may be null, in which case
        // createContextMenu leaves out the split-screen entry.
        fSplitScreenMenu = splitScreenMenu;
        fSplitScreenContextMenu = splitScreenContextMenu;
        fSplitScreenActions = actions;
        
        // Editor specific keys
        fNextJumpAction = stpi.getNextJumpAction();
        fPrevJumpAction = stpi.getPrevJumpAction();
        // Text Folding
        fCollapseAllFoldsAction = stpi.getCollapseAllFoldsAction();
        fExpandAllFoldsAction = stpi.getExpandAllFoldsAction();
        fExpandFoldAction = stpi.getExpandFoldAction();
        fCollapseFoldAction = stpi.getCollapseFoldAction();
        // Code Folding...
        fCodeFoldsMenuAction = stpi.getCodeFoldingMenuAction();

        // Must come last, because getEditorInputActions reads fSplitScreenActions, which is
        // assigned above.
        addComponentActions(stpi);
    }

    //Observer setting methods
    // Register actions that don't depend on the current selected file and whose observer must be static.
    static void setOpenObserver(Observer observer) {
        // Static because sOpenAction is shared. Setting an observer here affects File > Open in
        // every editor.
        EditorActionUtils.setObserver(sOpenAction, observer);
    }

    static void setNewFileObserver(Observer observer) {
        EditorActionUtils.setObserver(sNewFileAction, observer);
    }

    static void setSaveAllObserver(Observer observer) {
        EditorActionUtils.setObserver(sSaveAllAction, observer);
    }

    // Register actions that depend on the selected file.
    void setSaveObserver(Observer observer) {
        // Per-instance setters attach the observer only to this editor's action object.
        EditorActionUtils.setObserver(fSaveAction, observer);
    }

    void setSaveAsObserver(Observer observer) {
        EditorActionUtils.setObserver(fSaveAsAction, observer);
    }

    /**
     * The find observers are static for the same reason: the find actions are shared by all
     * instances.
     */
    static void setFindFilesObserver(Observer observer) {
        EditorActionUtils.setObserver(sFindFilesAction, observer);
    }

    static void setFindObserver(Observer observer) {
        EditorActionUtils.setObserver(sFindAction, observer);
    }

    static void setFindAgainObserver(Observer observer) {
        EditorActionUtils.setObserver(sFindAgainAction, observer);
    }
    static void setFindAgainBackObserver(Observer observer) {
        EditorActionUtils.setObserver(sFindAgainBackAction, observer);
    }
    void setFindSelObserver(Observer observer) {
        EditorActionUtils.setObserver(fFindSelAction, observer);
    }

    void setFindSelBackObserver(Observer observer) {
        EditorActionUtils.setObserver(fFindSelBackAction, observer);
    }
    void setGotoObserver(Observer observer) {
        EditorActionUtils.setObserver(fGotoAction, observer);
    }

    //File operation observers
    void setEvalSelObserver(Observer observer) {
        // Evaluate selection appears in both the Text menu and the context menu. Both use this one
        // action, so one observer serves both.
        EditorActionUtils.setObserver(fEvalSelAction, observer);
    }



    void setOpenSelObserver(Observer observer) {
        EditorActionUtils.setObserver(fOpenSelAction, observer);
    }

    void setPrintSelObserver(Observer observer) {
        EditorActionUtils.setObserver(fPrintSelAction, observer);
    }

    void setHelpSelObserver(Observer observer) {
        EditorActionUtils.setObserver(fHelpSelAction, observer);
    }
    void setMergeCommentsObserver(Observer observer) {
        EditorActionUtils.setObserver(fMergeCommentsAction, observer);
    }
    void setFunctionMenuObserver(Observer observer) {
        EditorActionUtils.setObserver(fFunctionMenuAction, observer);
    }

    void setToggleBookmarkObserver(Observer observer) {
        EditorActionUtils.setObserver(fToggleBookmarkAction, observer);
    }

    void setNextBookmarkObserver(Observer observer) {
        EditorActionUtils.setObserver(fNextBookmarkAction, observer);
    }
    void setPrevBookmarkObserver(Observer observer) {
        EditorActionUtils.setObserver(fPrevBookmarkAction, observer);
    }

    void setGoUntilObserver(Observer observer) {
        EditorActionUtils.setObserver(fGoUntilAction, observer);
    }

    void setProfilerObserver(Observer observer) {
        EditorActionUtils.setObserver(fProfilerAction, observer);
    }
    void setDependencyObserver(Observer observer) {
        EditorActionUtils.setObserver(fDependencyAction, observer);
    }

    void setToggleBreakpointObserver(Observer observer) {
        EditorActionUtils.setObserver(fToggleBreakpointAction, observer);
    }
    void setEnableBreakpointObserver(Observer observer) {
        EditorActionUtils.setObserver(fEnableBreakpointAction, observer);
    }

    void setConditionBreakpointObserver(Observer observer) {
        EditorActionUtils.setObserver(fConditionBreakpointAction, observer);
    }

    void setPrintObserver(Observer observer) {
        EditorActionUtils.setObserver(fPrintAction, observer);
    }
    void setPageSetupObserver(Observer observer) {
        EditorActionUtils.setObserver(fPageSetupAction, observer);
    }
    void setGoObserver(Observer observer) {
        // Both run actions get the same observer, so the Debug menu item and the toolbar button
        // reach one handler.
        EditorActionUtils.setObserver(fRunOrContinueAction, observer);
        EditorActionUtils.setObserver(fRunToolbarAction, observer);
    }
    void setPublishObserver(Observer observer) {
        EditorActionUtils.setObserver(fPublishAction, observer);
    }

    void setFunctionBrowserObserver(Observer observer) {
        EditorActionUtils.setObserver(fFunctionBrowserAction, observer);
    }

    void setFunctionHintsObserver(Observer observer) {
        EditorActionUtils.setObserver(fFunctionHintsAction, observer);
    }

    //General, non-file-specific enablers
    /**
     * Enables and disables Save All
     * @param enable 'True' to enable Save All; 'false' to disable
     */
    static void enableSaveAll(boolean enable) {
        // Static, because sSaveAllAction is shared by all instances.
        EditorActionUtils.enableAction(sSaveAllAction, enable);
    }

    //paused in debugger, functions, file specific actions
    void enableDebugDependentActions(boolean enable) {
        EditorActionUtils.enableAction(fGoUntilAction, enable);
    }

    //paused in debugger, file specific actions
    void enableRunAndContinueActions(boolean enable, boolean hasTitle) {
        // Worked cases for (enable, hasTitle): (true, true) gives toolbar run off and run/continue
        // on; (false, true) gives both on; (false, false) gives both off and no drop-down; (true,
        // false) gives toolbar run off and run/continue on. getRunButton creates the button here
        // if it does not yet exist.
        getRunButton().setDropDownEnabled(hasTitle);
        EditorActionUtils.enableAction(fRunToolbarAction, !enable && hasTitle);
        EditorActionUtils.enableAction(fRunOrContinueAction, enable || hasTitle);
    }

    //paused in debugger, file specific
    static void enableFindAgainActions(boolean enable) {
        // Static, so enabling or disabling find again applies to every editor at once.
        EditorActionUtils.enableAction(sFindAgainAction, enable);
        EditorActionUtils.enableAction(sFindAgainBackAction, enable);
    }

    //all selection specific enables
    void enableSelectionDependentActions(boolean enable) {
        // Find selection back is included even though only fFindSelAction appears in the Edit
        // menu, because getEditorInputActions binds both keys.
        EditorActionUtils.enableAction(fFindSelAction, enable);
        EditorActionUtils.enableAction(fFindSelBackAction, enable);
        EditorActionUtils.enableAction(fPrintSelAction, enable);
        EditorActionUtils.enableAction(fEvalSelAction, enable);
    }

    // m-file dependent
    void enableMFileDependentActions(boolean enable) {
        // The JideMenuAction and the publish PickerButton are enabled directly, and the other
        // actions go through EditorActionUtils. getPublishButton builds the button lazily if
        // needed.
        fRunConfigurationsJideMenuAction.setEnabled(enable);
        EditorActionUtils.enableAction(fPublishAction, enable);
        getPublishButton().setEnabled(enable);
        fPublishConfigurationsJideMenuAction.setEnabled(enable);
        EditorActionUtils.enableAction(fProfilerAction, enable);
        EditorActionUtils.enableAction(fDependencyAction, enable);
    }

    void enableMergeCommentsAction(boolean enable) {
        EditorActionUtils.enableAction(fMergeCommentsAction, enable);
    }

    //only m-files or documents with titles
    void enableToggleBreakpointAction(boolean enable) {
        // The three breakpoint actions always change together, and they are shown in the Debug
        // menu and the context menu.
        EditorActionUtils.enableAction(fToggleBreakpointAction, enable);
        EditorActionUtils.enableAction(fEnableBreakpointAction, enable);
        EditorActionUtils.enableAction(fConditionBreakpointAction, enable);
    }

    void enableBookmarkDependentCommands(boolean enable) {
        // Toggle bookmark is not included, so a bookmark can still be set when none exist yet.
        EditorActionUtils.enableAction(fNextBookmarkAction, enable);
        EditorActionUtils.enableAction(fPrevBookmarkAction, enable);
    }

    void updateDirtyDependentActions(boolean dirty) {
        // When dirty, the profiler and dependency items are renamed to their save-and-run variants
        // from the resource lookup. When clean they get their plain names back. Save is enabled
        // exactly when dirty is true.
        if (dirty) {
            fProfilerAction.setName(EditorUtils.lookup("menuitem.Debug.SaveAndProfiler"));
            fDependencyAction.setName(EditorUtils.lookup("menuitem.Debug.SaveAndDependency"));
        } else {
            fProfilerAction.setName(EditorUtils.lookup("menuitem.Debug.Profiler"));
            fDependencyAction.setName(EditorUtils.lookup("menuitem.Debug.Dependency"));
        }
        EditorActionUtils.enableAction(fSaveAction, dirty);
    }

    /**
     * Creates the Editor's menu bar.
     */
    MJMenuBar createMenuBar(final Editor editor) {
        // Releases contributions from any earlier build first. addMenuContributions asserts that
        // the list is empty, and old contributions would otherwise never get their cleanup call.
        cleanupMenuContributions();
        final MJMenuBar menuBar = new MJMenuBar();

        // First create all the menus.
        HashMap<MenuID, MenuBuilder> builders = new HashMap<MenuID, MenuBuilder>();
        // The order of these calls fixes the menu bar indexes: File 0, Edit 1, Text 2, Go 3, Debug
        // 4, Tools 5, Window 6. The builders map lets contributors find these menus by MenuID.
        addMenu(menuBar, builders, EditorMenuID.FILE, buildFileMenu());
        addMenu(menuBar, builders, EditorMenuID.EDIT, buildEditMenu());
        addMenu(menuBar, builders, EditorMenuID.TEXT, buildTextMenu());
        addMenu(menuBar, builders, EditorMenuID.GO, buildGoMenu());
        addMenu(menuBar, builders, EditorMenuID.DEBUG, buildDebugMenu());
        addMenu(menuBar, builders, EditorMenuID.TOOLS, buildToolsMenu());
        addMenu(menuBar, builders, EditorMenuID.WINDOW, buildWindowMenu());

        // The hidden help menu is appended after Window, at index 7, before any contributor menus
        // are inserted.
        removeProductHelpAccelerator(menuBar);

        // and then allow menu contributors to add their stuff.
        final Map<MenuID, MenuBuilder> finalBuilders = builders;
        addMenuContributions(editor, new MenuContext() {
            // New contributor menus start at index 5, between Debug and Tools. The index is
            // incremented after each insertion: two added menus land at 5 and 6 in the order they
            // were added, and Tools and Window shift to 7 and 8.
            private int iMenuBarInsertionPoint = 5;

            public MenuBuilder getBuilder(MenuID id) {
                MenuBuilder builder = finalBuilders.get(id);
                // The assertion only runs with assertions enabled. Otherwise an unknown id returns
                // null to the contributor.
                assert builder != null;
                return builder;
            }
            public void addNewMenu(MenuID id, String menuName, String componentName) {
                // A duplicate id throws IllegalArgumentException. addMenuContributions catches it,
                // logs it and goes on with the next factory.
                if (finalBuilders.get(id) != null) {
                    throw new IllegalArgumentException("Menu \"" + id + "\" already exists");
                }
                // The new menu has no groups, and it is also registered in finalBuilders so later
                // getBuilder calls can find it.
                MenuBuilder builder = new DefaultMenuBuilder(menuName, componentName, new MenuGroupID[0]);
                finalBuilders.put(id, builder);
                menuBar.add(builder.getMenu(), iMenuBarInsertionPoint++);
            }
            public void refresh() {
                // Delegates to the Editor passed to createMenuBar, so contributors can ask for a
                // menu refresh without holding the editor themselves.
                editor.refreshMenus();
            }
        });

        return menuBar;
    }

    private static void addMenu(MJMenuBar menuBar, Map<MenuID, MenuBuilder> menuBuilders, EditorMenuID menuId, MenuBuilder builder) {
        menuBuilders.put(menuId, builder);
        // Appends at the end of the bar, so addMenu calls must be made in display order.
        menuBar.add(builder.getMenu());
    }

    private void addMenuContributions(Editor editor, MenuContext context) {
        assert fMenuContributions.isEmpty() : "Menu contributors not cleaned up";
        
        // Implementors come from ClasspathOSGiManager as a raw List and are cast below. If the
        // list were empty, the loop would add nothing, and only the assertion would report it.
        List contributions = (List)ClasspathOSGiManager.getInstance().getImplementors(MenuContributionFactory.class);
        assert contributions != null && !contributions.isEmpty() : "Error: didn't find any MenuContributionFactory services; check mde.jar";

        for (MenuContributionFactory factory: ((List<MenuContributionFactory>)contributions)) {
            // Factories named through ignoreMenuContributor are skipped without being asked for a
            // contribution.
            if (sIgnoredContributors.contains(factory.getClass().getName())) {
                continue;
            }
            try {
                MenuContribution contribution = factory.createNewContribution(editor, context);
                // A null contribution means the factory adds nothing to this editor, so there is
                // nothing to track or clean up.
                if (contribution != null) {
                    // The contribution is recorded before contribute runs, so even one whose
                    // contribute throws still gets cleanup later.
                    fMenuContributions.add(contribution);
                    contribution.contribute();
                }
            } catch (Exception e) {
                // Any Exception from one factory is logged and the loop continues, so one failing
                // contributor does not stop the others or the menu bar.
                Log.logException(e);
            }
        }
    }

    private void cleanupMenuContributions() {
        for (MenuContribution contribution: fMenuContributions) {
            contribution.cleanup();
        }
        fMenuContributions.clear();
    }

    private MenuBuilder buildFileMenu() {
        // The groups are given in display order: new/open/close, save, workspace, print. Items are
        // then added to the group they belong to.
        MenuBuilder builder = new DefaultMenuBuilder(DTMenuMergeTag.FILE,
                                                     new MenuGroupID[]{
                                                         EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP,
                                                         EditorMenuGroupID.FILE_SAVE_GROUP,
                                                         EditorMenuGroupID.FILE_WORKSPACE_GROUP,
                                                         EditorMenuGroupID.FILE_PRINT_GROUP});
        builder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, createNewMenu());
        builder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, sOpenAction);
        builder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, fOpenSelAction);
        builder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, fCloseFileAction);
        // Merge tags are attached to the action objects themselves. createGroupMenuBar tags the
        // same shared sOpenAction with OPEN again.
        DTMenuMergeTag.OPEN.setTag(sOpenAction);

        builder.add(EditorMenuGroupID.FILE_SAVE_GROUP, fSaveAction);
        builder.add(EditorMenuGroupID.FILE_SAVE_GROUP, fSaveAsAction);
        builder.add(EditorMenuGroupID.FILE_SAVE_GROUP, sSaveAllAction);
        DTMenuMergeTag.SAVE.setTag(fSaveAction);
        builder.add(EditorMenuGroupID.FILE_SAVE_GROUP, fPublishAction);
        // createPublishMenu replaces fPublishMenu on every build. Only the newest publish submenu
        // is tracked for cleanup.
        builder.add(EditorMenuGroupID.FILE_SAVE_GROUP, createPublishMenu());
        // Adds a forwarding listener that passes File menu events to whatever fFileMenuListener
        // holds at that moment.
        installFileMenuListener(builder.getMenu());

        // createSaveWorkspaceAction creates a new wrapper action on every call, so each menu bar
        // gets its own.
        builder.add(EditorMenuGroupID.FILE_WORKSPACE_GROUP, createSaveWorkspaceAction());

        builder.add(EditorMenuGroupID.FILE_PRINT_GROUP, fPageSetupAction);
        builder.add(EditorMenuGroupID.FILE_PRINT_GROUP, fPrintAction);
        builder.add(EditorMenuGroupID.FILE_PRINT_GROUP, fPrintSelAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(fPageSetupAction);
        DTMenuMergeTag.PRINT.setTag(fPrintAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(fPrintSelAction);

        return builder;
    }

    private MenuBuilder buildEditMenu(){
        MenuBuilder builder = new DefaultMenuBuilder(DTMenuMergeTag.EDIT,
                                                     new MenuGroupID[]{
                                                         EditorMenuGroupID.EDIT_UNDO_REDO_GROUP,
                                                         EditorMenuGroupID.EDIT_TEXT_GROUP,
                                                         EditorMenuGroupID.EDIT_FIND_GROUP});
        // These text-pane actions are null unless createSyntaxTextPaneActions has already run.
        builder.add(EditorMenuGroupID.EDIT_UNDO_REDO_GROUP, fUndoAction);
        builder.add(EditorMenuGroupID.EDIT_UNDO_REDO_GROUP, fRedoAction);
        DTMenuMergeTag.UNDO.setTag(fUndoAction);
        DTMenuMergeTag.REDO.setTag(fRedoAction);

        builder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, fCutAction);
        builder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, fCopyAction);
        builder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, fPasteAction);
        builder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, fSelectAllAction);
        builder.add(EditorMenuGroupID.EDIT_TEXT_GROUP, fDeleteAction);
        DTMenuMergeTag.CUT.setTag(fCutAction);
        DTMenuMergeTag.COPY.setTag(fCopyAction);
        DTMenuMergeTag.PASTE.setTag(fPasteAction);
        DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
        // Delete, find and find files take ML merge tags, while the other Edit items use DT merge
        // tags.
        MLMenuMergeTag.DELETE.setTag(fDeleteAction);

        builder.add(EditorMenuGroupID.EDIT_FIND_GROUP, sFindAction);
        MLMenuMergeTag.FIND.setTag(sFindAction);
        builder.add(EditorMenuGroupID.EDIT_FIND_GROUP, sFindAgainAction);
        builder.add(EditorMenuGroupID.EDIT_FIND_GROUP, sFindAgainBackAction);
        builder.add(EditorMenuGroupID.EDIT_FIND_GROUP, fFindSelAction);
        builder.add(EditorMenuGroupID.EDIT_FIND_GROUP, sFindFilesAction);
        MLMenuMergeTag.FIND_FILES.setTag(sFindFilesAction);

        return builder;
    }

    private MenuBuilder buildTextMenu() {
        MenuBuilder builder = new DefaultMenuBuilder(EditorUtils.lookup("menu.Text"),
                                                     "TextMenu",
                                                     new MenuGroupID[] {
                                                         EditorMenuGroupID.TEXT_SELECTION_GROUP,
                                                         EditorMenuGroupID.TEXT_COMMENT_GROUP,
                                                         EditorMenuGroupID.TEXT_INDENT_GROUP,
                                                         EditorMenuGroupID.TEXT_CASE_GROUP,
                                                         EditorMenuGroupID.TEXT_FOLD_GROUP});
        builder.add(EditorMenuGroupID.TEXT_SELECTION_GROUP, fEvalSelAction);
        builder.add(EditorMenuGroupID.TEXT_COMMENT_GROUP, fMergeCommentsAction);
        builder.add(EditorMenuGroupID.TEXT_COMMENT_GROUP, fCommentAction);
        builder.add(EditorMenuGroupID.TEXT_COMMENT_GROUP, fUncommentAction);
        builder.add(EditorMenuGroupID.TEXT_INDENT_GROUP, fUnindentAction);
        builder.add(EditorMenuGroupID.TEXT_INDENT_GROUP, fIndentAction);
        builder.add(EditorMenuGroupID.TEXT_INDENT_GROUP, fSmartIndentAction);
        builder.add(EditorMenuGroupID.TEXT_CASE_GROUP, fToLowerCaseAction);
        builder.add(EditorMenuGroupID.TEXT_CASE_GROUP, fToUpperCaseAction);

        // The fold submenu takes its label from fCodeFoldsMenuAction and has its own single and
        // all groups.
        MenuBuilder foldBuilder = new DefaultMenuBuilder(fCodeFoldsMenuAction,
                                                         "CodeFoldingMenu",
                                                         new MenuGroupID[] {
                                                             EditorMenuGroupID.FOLD_SINGLE_GROUP,
                                                             EditorMenuGroupID.FOLD_ALL_GROUP});
        // Each build replaces fTextFoldMenu and fCodeFoldMenuItemValidator with a new menu and
        // listener. cleanup then removes only the latest listener.
        fTextFoldMenu = foldBuilder.getMenu();
        fCodeFoldMenuItemValidator = new CodeFoldsMenuItemValidationListener();
        fTextFoldMenu.addMenuListener(fCodeFoldMenuItemValidator);
        foldBuilder.add(EditorMenuGroupID.FOLD_SINGLE_GROUP, fExpandFoldAction);
        foldBuilder.add(EditorMenuGroupID.FOLD_SINGLE_GROUP, fCollapseFoldAction);
        foldBuilder.add(EditorMenuGroupID.FOLD_ALL_GROUP, fExpandAllFoldsAction);
        foldBuilder.add(EditorMenuGroupID.FOLD_ALL_GROUP, fCollapseAllFoldsAction);
        builder.add(EditorMenuGroupID.TEXT_FOLD_GROUP, foldBuilder.getMenu());

        return builder;
    }

    private MenuBuilder buildGoMenu() {
        MenuBuilder builder = new DefaultMenuBuilder(EditorUtils.lookup("menu.Go"),
                                                     "GoMenu",
                                                     new MenuGroupID[] {
                                                         EditorMenuGroupID.GO_JUMP_GROUP,
                                                         EditorMenuGroupID.GO_BOOKMARK_GROUP,
                                                         EditorMenuGroupID.GO_GOTO_GROUP});
        builder.add(EditorMenuGroupID.GO_JUMP_GROUP, fPrevJumpAction);
        builder.add(EditorMenuGroupID.GO_JUMP_GROUP, fNextJumpAction);
        builder.add(EditorMenuGroupID.GO_BOOKMARK_GROUP, fToggleBookmarkAction);
        builder.add(EditorMenuGroupID.GO_BOOKMARK_GROUP, fNextBookmarkAction);
        builder.add(EditorMenuGroupID.GO_BOOKMARK_GROUP, fPrevBookmarkAction);
        builder.add(EditorMenuGroupID.GO_GOTO_GROUP, fGotoAction);
        return builder;
    }

    private MenuBuilder buildToolsMenu() {
        MenuBuilder builder = new DefaultMenuBuilder(EditorUtils.lookup("menu.Tools"),
                                                     "ToolsMenu",
                                                     new MenuGroupID[] {
                                                         EditorMenuGroupID.TOOLS_REPORT_GROUP});
        builder.add(EditorMenuGroupID.TOOLS_REPORT_GROUP, fDependencyAction);
        builder.add(EditorMenuGroupID.TOOLS_REPORT_GROUP, fProfilerAction);
        return builder;
    }

    private MenuBuilder buildWindowMenu() {
        MenuBuilder builder = new DefaultMenuBuilder(DTMenuMergeTag.WINDOW,
                                                     new MenuGroupID[]{EditorMenuGroupID.WINDOW_GROUP});
        // A START_OF_MENU boundary comes first, then the split-screen menu and a trailing
        // separator.
        builder.add(EditorMenuGroupID.WINDOW_GROUP, new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        builder.add(EditorMenuGroupID.WINDOW_GROUP, fSplitScreenMenu);
        builder.getMenu().addSeparator();

        return builder;
    }

    private MenuBuilder buildDebugMenu() {
        // base debug menu
        MenuBuilder builder = createBaseDebugMenu();
        // The forwarding listener is installed before items are added. It passes Debug menu events
        // to fDebugMenuListener when one is set.
        installDebugMenuListener(builder.getMenu());
        // continue and runMenu
        builder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, fRunOrContinueAction);
        MLMenuMergeTag.CONTINUE.setTag(fRunOrContinueAction);
        // createRunMenu replaces fRunMenu. The run configuration submenu sits between run/continue
        // and go until.
        builder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, createRunMenu());
        builder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, fGoUntilAction);
        // breakpoints
        builder.insertGroupAfter(EditorMenuGroupID.DEBUG_RUN_GROUP,
                                 EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP);
        builder.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, fToggleBreakpointAction);
        builder.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, fConditionBreakpointAction);
        builder.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, fEnableBreakpointAction);
        // The CLEAR_BREAKPOINTS boundary ends the breakpoints group.
        builder.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, 
                    new DTMenuBoundary(MLMenuMergeTag.CLEAR_BREAKPOINTS));
        return builder;
    }

    private void installDebugMenuListener(final JMenu menu) {
        menu.addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {
                // The null check covers events that arrive before setDebugMenuListener is called.
                // The field is read anew on each event.
                if (fDebugMenuListener != null) {
                    fDebugMenuListener.menuCanceled(e);
                }
            }

            public void menuDeselected(MenuEvent e) {
                if (fDebugMenuListener != null) {
                    fDebugMenuListener.menuDeselected(e);
                }
            }

            public void menuSelected(MenuEvent e) {
                if (fDebugMenuListener != null) {
                    fDebugMenuListener.menuSelected(e);
                }
            }

        });
    }

    CodepadActionManager getCodepadActionManager() {
        return fCodepadActionManager;
    }

    /**
     * Each time the fold submenu opens, asks the text pane to revalidate its fold actions, so
     * their enabled state is current when shown. It requires fComponent, which addComponentActions
     * sets and cleanup clears.
     */
    private class CodeFoldsMenuItemValidationListener implements MenuListener {
        private CodeFoldsMenuItemValidationListener() {
            // Do nothing
        }

        public void menuSelected(MenuEvent e) {
            fComponent.validateCodeFoldActions();
        }

        public void menuDeselected(MenuEvent e) {
            // Do nothing
        }

        public void menuCanceled(MenuEvent e) {
            // Do nothing
        }
    
    }

    /**
     * Static because it uses only DebugActions. Both the editor menu bar and the group menu bar
     * start from this step, step in and step out base.
     */
    private static MenuBuilder createBaseDebugMenu() {
        MenuBuilder builder = new DefaultMenuBuilder(MLMenuMergeTag.DEBUG,
                                                     new MenuGroupID[] {
                                                         EditorMenuGroupID.DEBUG_RUN_GROUP});
        // don't display or dismiss
        builder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, DebugActions.getStepNoEchoAction());
        MLMenuMergeTag.STEP.setTag(DebugActions.getStepNoEchoAction());
        builder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, DebugActions.getStepInNoEchoAction());
        MLMenuMergeTag.STEP_IN.setTag(DebugActions.getStepInNoEchoAction());
        builder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, DebugActions.getStepOutNoEchoAction());
        MLMenuMergeTag.STEP_OUT.setTag(DebugActions.getStepOutNoEchoAction());
        return builder;
    }

    /**
     * Creates the collapsed group View's menu bar.
     */
    static MJMenuBar createGroupMenuBar() {
        // The group menu bar has a File menu with new, close group, open and save workspace, and a
        // Debug menu with the step actions and continue, and no Text, Go, Tools or Window menus.
        MJMenuBar groupMenuBar = new MJMenuBar();
        MenuBuilder builder = new DefaultMenuBuilder(DTMenuMergeTag.FILE,
                                                     new MenuGroupID[]{
                                                         EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP,
                                                         EditorMenuGroupID.FILE_WORKSPACE_GROUP});
        builder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, createNewMenu());
        builder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, sCloseGroupAction);
        builder.add(EditorMenuGroupID.FILE_NEW_OPEN_CLOSE_GROUP, sOpenAction);
        DTMenuMergeTag.OPEN.setTag(sOpenAction);
        builder.add(EditorMenuGroupID.FILE_WORKSPACE_GROUP, createSaveWorkspaceAction());
        groupMenuBar.add(builder.getMenu());
        
        // The builder variable is reused for the Debug menu once the File menu has already been
        // added to the bar.
        builder = createBaseDebugMenu(); // otherwise no debug menu shows up
        // The group bar uses DebugActions' continue action in place of fRunOrContinueAction, which
        // belongs to an instance.
        builder.add(EditorMenuGroupID.DEBUG_RUN_GROUP, DebugActions.getContinueNoEchoAction());
        MLMenuMergeTag.CONTINUE.setTag(DebugActions.getContinueNoEchoAction());
        groupMenuBar.add(builder.getMenu());

        // need to explicitly have this for correct accelerator disabling
        removeProductHelpAccelerator(groupMenuBar);

        return groupMenuBar;
    }

    /**
     * Builds a new JMenu on each call, but always around the same static sNewFileAction, so the
     * editor bar and the group bar share the action.
     */
    private static JMenu createNewMenu() {
        MenuBuilder builder = new DefaultMenuBuilder(DTMenuMergeTag.NEW,
                                                     new MenuGroupID[]{EditorMenuGroupID.NEW_GROUP});
        builder.add(EditorMenuGroupID.NEW_GROUP, sNewFileAction);
        MLMenuMergeTag.NEW_MFILE.setTag(sNewFileAction);

        return builder.getMenu();
    }

    private static Action createSaveWorkspaceAction() {
        return createWrapperAction(MLMenuMergeTag.SAVE_WORKSPACE, "save-workspace");
    }

    /*
     * Need to explicitly remove product specific help key for proper disabling.
     */
    private static void removeProductHelpAccelerator(MJMenuBar menuBar) {
        // The menu has no text of its own and holds only a PRODUCT_HELP wrapper tagged HELP. It is
        // appended at the current end of the bar.
        MJMenu nonVisibleMenu = new MJMenu();
        nonVisibleMenu.add(createWrapperAction(MLMenuMergeTag.PRODUCT_HELP,
                                               "product-help"));
        DTMenuMergeTag.HELP.setTag(nonVisibleMenu);
        menuBar.add(nonVisibleMenu);
    }

    PickerButton getRunButton() {
        // Created on first use by the toolbar, an enable call or a customizer setter. Action
        // tracking is turned off.
        if (fRunButton == null) {
            fRunButton = new PickerButton(fRunToolbarAction);
            fRunButton.setName("runButton");
            fRunButton.setActionTracking(false);
            fRunButton.setDropDownToolTipText(EditorUtils.lookup("tooltip.runButton.dropDown"));
        }
        return fRunButton;
    }

    void setRunButtonPopupMenuCustomizer(PopupMenuCustomizer popupMenuCustomizer) {
        // Applies immediately to the button, creating it if needed, unlike the run menu
        // customizer, which is only stored.
        getRunButton().setPopupMenuCustomizer(popupMenuCustomizer);
    }

    JideMenu createRunMenu() {
        // a JideMenu supports a PopupMenuCustomizer, which the default menu does not
        fRunMenu = new JideMenu(fRunConfigurationsJideMenuAction);
        fRunMenu.setPopupMenuCustomizer(fRunMenuPopupMenuCustomizer);
        fRunConfigurationsJideMenuAction.setTip(null);
        fRunMenu.addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
                // The customizer is read from the fRunMenu field when the menu opens, while the
                // popup comes from the event source menu.
                if(fRunMenu.getPopupMenuCustomizer() != null) {
                    JPopupMenu popupMenu = ((JMenu) e.getSource()).getPopupMenu();
                    fRunMenu.getPopupMenuCustomizer().customize(popupMenu);
                }
            }
            
        });
        return fRunMenu;
    }
    
    void updateRunConfigurationsMenuActionName(String toolTipText) {
        // The tip is cleared after each rename, as in createRunMenu.
        fRunConfigurationsJideMenuAction.setName(toolTipText);
        fRunConfigurationsJideMenuAction.setTip(null);
    }

    void setRunMenuPopupMenuCustomizer(JideMenu.PopupMenuCustomizer popupMenuCustomizer) {
        // Only stored. It reaches a menu when createRunMenu next runs, so it must be set before
        // createMenuBar for that bar's run menu to use it.
        fRunMenuPopupMenuCustomizer = popupMenuCustomizer;
    }

    void updateGoActionName(String name) {
        fRunOrContinueAction.setName(name);
    }

    void setDebugMenuListener(MenuListener debugMenuListener) {
        fDebugMenuListener = debugMenuListener;
    }

    DTToolBarInfo[] createToolbarInfo(StackComboBox stackDisplay) {
        // The instance toolbar gets this manager's real actions and buttons.
        return createToolbarInfo(stackDisplay, this);
    }

    static DTToolBarInfo[] createGroupToolbarInfo(StackComboBox stackDisplay) {
        // With no ActionManager, buildEditorToolSet uses disabled dummy actions for every
        // per-instance item.
        return createToolbarInfo(stackDisplay, null);
    }

    private static DTToolBarInfo[] createToolbarInfo(
            StackComboBox stackDisplay, ActionManager actionManager) {
        assert stackDisplay != null : "stackDisplay should not be null";
        List tbis = new ArrayList();
        DTToolSet toolset = buildEditorToolSet(stackDisplay, actionManager); 
        DTToolBarConfiguration config = buildEditorToolBarConfiguration();
        tbis.add(new DTToolBarInfo("Editor Toolbar",
                                   EditorUtils.lookup("toolbar.editor"),
                                   toolset,
                                   config));

        // The Codepad toolbar is added when Codepad is enabled, and always for the group toolbar
        // (null manager). In that case CodepadActionManager gets null instead of a manager.
        if (Codepad.isCodepadEnabled() || actionManager == null) {
            CodepadActionManager manager = (actionManager == null)
                ? null
                : actionManager.fCodepadActionManager;
            CodepadActionManager.addToToolBar(tbis, manager);
        }

        return (DTToolBarInfo[])tbis.toArray(new DTToolBarInfo[tbis.size()]);
    }

    private static DTToolSet buildEditorToolSet(
            StackComboBox stackDisplay, ActionManager actionManager) {
        DTToolSet editorToolset = new DTToolSet();

        // The ids registered here are matched against the strings in
        // buildEditorToolBarConfiguration. SAVE_ALL and SAVE_AS are registered but do not appear
        // in that list.
        editorToolset.add(EditorAction.NEW.getActionId(), sNewFileAction);
        editorToolset.add(EditorAction.OPEN.getActionId(), sOpenAction);
        // Each missing per-instance action is replaced by a dummy built from the same key info id,
        // so the group toolbar has entries under the same ids.
        editorToolset.add(EditorAction.SAVE.getActionId(), (actionManager == null) ?
                    createDummyAction("save") : actionManager.fSaveAction);
        editorToolset.add(EditorAction.SAVE_ALL.getActionId(), sSaveAllAction);
        editorToolset.add(EditorAction.SAVE_AS.getActionId(), (actionManager == null) ?
                createDummyAction("save-as") : actionManager.fSaveAsAction);

        editorToolset.add("cut-to-clipboard", (actionManager == null)
                          ? createDummyAction("cut-to-clipboard")
                          : actionManager.fCutAction);
        editorToolset.add("copy-to-clipboard", (actionManager == null)
                          ? createDummyAction("copy-to-clipboard")
                          : actionManager.fCopyAction);
        editorToolset.add("paste-from-clipboard", (actionManager == null)
                        ? createDummyAction("paste-from-clipboard")
                        : actionManager.fPasteAction);
        editorToolset.add("undo", (actionManager == null) ?
                          createDummyAction("undo") : actionManager.fUndoAction);
        editorToolset.add("redo", (actionManager == null) ?
                          createDummyAction("redo") : actionManager.fRedoAction);
        editorToolset.add("print", (actionManager == null) ? 
                          createDummyAction("print") : actionManager.fPrintAction);
        if (actionManager == null) {
            editorToolset.add(
                    EditorAction.PUBLISH.getActionId(),
                    EditorActionUtils.createDummyAction(EditorAction.PUBLISH));
        } else {
            // With a manager, publish is added as the PickerButton component, with the label
            // "Unused" and the action's button-only icon.
            editorToolset.add(EditorAction.PUBLISH.getActionId(), "Unused", 
                    actionManager.getPublishButton(), actionManager.fPublishAction.getButtonOnlyIcon());
        }
        // Even though sFindAction is static, the group toolbar gets a dummy here, because the
        // choice depends only on actionManager being null.
        editorToolset.add("find-and-replace", (actionManager == null) ?
                          createDummyAction("find-and-replace") : sFindAction);
        editorToolset.add("jump-list-prev", (actionManager == null) ?
                          createDummyAction("jump-list-prev") : actionManager.fPrevJumpAction);
        editorToolset.add("jump-list-next", (actionManager == null) ?
                          createDummyAction("jump-list-next") : actionManager.fNextJumpAction);
        editorToolset.add(EditorAction.FUNCTION_MENU.getActionId(),
                          (actionManager == null) ? 
                          EditorActionUtils.createDummyAction(EditorAction.FUNCTION_MENU)
                          : actionManager.fFunctionMenuAction);

        // run button and debug actions in toolbar
        if (actionManager == null) {
            // The group toolbar gets a new, disabled PickerButton around a dummy run action, named
            // and tooltipped like the real run button.
            MJAbstractAction dummyRunAction = (MJAbstractAction)
                EditorActionUtils.createDummyAction(EditorAction.RUN_FROM_TOOLBAR);
            PickerButton runButton = new PickerButton(dummyRunAction);
            runButton.setEnabled(false);
            runButton.setName("runButton");
            runButton.setToolTipText(EditorUtils.lookup("toolbar.item.run"));
            runButton.setDropDownToolTipText(EditorUtils.lookup("tooltip.runButton.dropDown"));
            editorToolset.add(EditorAction.RUN_FROM_TOOLBAR.getActionId(),
                              EditorUtils.lookup("toolbar.item.run"),
                              runButton, dummyRunAction.getButtonOnlyIcon());
        } else {
            editorToolset.add(EditorAction.RUN_FROM_TOOLBAR.getActionId(),
                              EditorUtils.lookup("toolbar.item.run"),
                              actionManager.getRunButton(), actionManager.fRunToolbarAction.getButtonOnlyIcon());
        }
        editorToolset.add("set-clear-breakpoint",
                          (actionManager == null) ? createDummyAction("set-clear-breakpoint") : 
                           actionManager.fToggleBreakpointAction);
        // The debug stepping, continue, exit and clear-all actions come from DebugActions in both
        // the instance and group toolbars.
        editorToolset.add("clear-all-breakpoints", DebugActions.getClearAllBkptsAction());
        editorToolset.add("debug-step", DebugActions.getStepNoEchoAction());
        editorToolset.add("debug-step-in", DebugActions.getStepInNoEchoAction());
        editorToolset.add("debug-step-out", DebugActions.getStepOutNoEchoAction());
        editorToolset.add("debug-continue", DebugActions.getContinueNoEchoAction());
        editorToolset.add("exit-debug", DebugActions.getExitDebugAction());

        // The stack combo box is added as a component under STACK_DISPLAY_TOOLBAR_KEY, with the
        // stack label and no icon.
        editorToolset.add(STACK_DISPLAY_TOOLBAR_KEY, StackComboBox.getStackLabel(false), stackDisplay, null);

        editorToolset.add("function-browser-key",
                          (actionManager == null) ? 
                          createDummyAction("function-browser-key") :
                           actionManager.fFunctionBrowserAction);

        return editorToolset;
    }


    private static DTToolBarConfiguration buildEditorToolBarConfiguration() {
        // Toolbar items appear in this order, and "Tool Bar Separator Key" occurs six times
        // between item groups. Each other id must match an id registered in buildEditorToolSet.
        String[] staticToolBar = new String[] 
                                            {
                EditorAction.NEW.getActionId(),
                EditorAction.OPEN.getActionId(),
                EditorAction.SAVE.getActionId(),
                "Tool Bar Separator Key",
                "cut-to-clipboard",
                "copy-to-clipboard",
                "paste-from-clipboard",
                "undo",
                "redo",
                "Tool Bar Separator Key",
                "print",
                EditorAction.PUBLISH.getActionId(),
                "Tool Bar Separator Key",
                "find-and-replace",
                "jump-list-prev",
                "jump-list-next",
                EditorAction.FUNCTION_MENU.getActionId(),
                "Tool Bar Separator Key",
                EditorAction.RUN_FROM_TOOLBAR.getActionId(),
                "set-clear-breakpoint",
                "clear-all-breakpoints",
                "debug-step",
                "debug-step-in",
                "debug-step-out",
                "debug-continue",
                "exit-debug",
                "Tool Bar Separator Key",
                STACK_DISPLAY_TOOLBAR_KEY,
                "Tool Bar Separator Key",
                "function-browser-key"
            };
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
        ArrayList editorToolbarContents = new ArrayList(Arrays.asList(staticToolBar));
        return new DTToolBarConfiguration(editorToolbarContents);
    }

    /**
     * Each call makes a new disabled action and registers it with MatlabKeyBindings under
     * "MATLABEditor" and the given id. Its actionPerformed only asserts.
     */
    private static Action createDummyAction(String nativeKeyInfoId) {
        MJAbstractAction dummyAction = new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    assert false : "this action should never be executed";
                }
            };
        dummyAction.setEnabled(false);
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", 
                                                 nativeKeyInfoId, dummyAction);
        return dummyAction;
    }

    MJPopupMenu createContextMenu(MJPopupMenu contextMenu) {
        // kill any old stuff
        contextMenu.dispose();
        contextMenu.removeAll();

        // and make a new one
        EditorActionUtils.addAction(contextMenu, fEvalSelAction);
        EditorActionUtils.addAction(contextMenu, fOpenSelAction);
        EditorActionUtils.addAction(contextMenu, fHelpSelAction);
        contextMenu.addSeparator();
        EditorActionUtils.addAction(contextMenu, fFunctionBrowserAction);
        contextMenu.addSeparator();
        EditorActionUtils.addAction(contextMenu, fFunctionHintsAction);
        contextMenu.addSeparator();
        EditorActionUtils.addAction(contextMenu, fCutAction);
        EditorActionUtils.addAction(contextMenu, fCopyAction);
        EditorActionUtils.addAction(contextMenu, fPasteAction);
        contextMenu.addSeparator();
        EditorActionUtils.addAction(contextMenu, fMergeCommentsAction);
        EditorActionUtils.addAction(contextMenu, fCommentAction);
        EditorActionUtils.addAction(contextMenu, fUncommentAction);
        EditorActionUtils.addAction(contextMenu, fSmartIndentAction);
        contextMenu.addSeparator();
        // Code folding menu
        MJMenu foldMenu = new MJMenu(fCodeFoldsMenuAction);
        EditorActionUtils.addAction(foldMenu, fExpandFoldAction);
        EditorActionUtils.addAction(foldMenu, fCollapseFoldAction);
        foldMenu.addSeparator();
        EditorActionUtils.addAction(foldMenu, fExpandAllFoldsAction);
        EditorActionUtils.addAction(foldMenu, fCollapseAllFoldsAction);
        contextMenu.add(foldMenu);

        // Codepad items go between the fold submenu and the debug items.
        fCodepadActionManager.addPopupMenuItems(contextMenu);

        contextMenu.addSeparator();
        // debugging items
        EditorActionUtils.addAction(contextMenu, fToggleBreakpointAction);
        EditorActionUtils.addAction(contextMenu, fConditionBreakpointAction);
        EditorActionUtils.addAction(contextMenu, fEnableBreakpointAction);
        EditorActionUtils.addAction(contextMenu, fGoUntilAction);
        // The split-screen submenu and its separator are added only when a context menu was
        // supplied to createSyntaxTextPaneActions.
        if (fSplitScreenContextMenu != null) {
            contextMenu.addSeparator();
            contextMenu.add(fSplitScreenContextMenu);
        }
        return contextMenu;
    }

    private void installFileMenuListener(JMenu fileMenu) {
        // Like installDebugMenuListener, passes events to fFileMenuListener only when it is
        // non-null at event time.
        fileMenu.addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {
                if (fFileMenuListener != null) {
                    fFileMenuListener.menuCanceled(e);
                }
            }

            public void menuDeselected(MenuEvent e) {
                if (fFileMenuListener != null) {
                    fFileMenuListener.menuDeselected(e);
                }
            }

            public void menuSelected(MenuEvent e) {
                if (fFileMenuListener != null) {
                    fFileMenuListener.menuSelected(e);
                }
            }

        });
    }
    
    PickerButton getPublishButton() {
        if (fPublishButton == null) {
            // Created lazily around fPublishAction with action tracking off, and reused for every
            // toolbar of this instance.
            fPublishButton = new PickerButton(fPublishAction);
            fPublishButton.setName("publishButton");
            fPublishButton.setActionTracking(false);
            fPublishButton.setDropDownToolTipText(EditorUtils.lookup("tooltip.publishButton.dropDown"));
        }
        return fPublishButton;
    }

    void setPublishButtonPopupMenuCustomizer(PopupMenuCustomizer popupMenuCustomizer) {
        getPublishButton().setPopupMenuCustomizer(popupMenuCustomizer);
    }

    JideMenu createPublishMenu() {
        // a JideMenu supports a PopupMenuCustomizer, which the default menu does not
        fPublishMenu = new JideMenu(fPublishConfigurationsJideMenuAction);
        fPublishMenu.setPopupMenuCustomizer(fPublishMenuPopupMenuCustomizer);
        fPublishConfigurationsJideMenuAction.setTip(null);
        fPublishMenu.addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
                // The customizer is read from the fPublishMenu field at event time, and the popup
                // from the event source.
                if(fPublishMenu.getPopupMenuCustomizer() != null) {
                    JPopupMenu popupMenu = ((JMenu) e.getSource()).getPopupMenu();
                    fPublishMenu.getPopupMenuCustomizer().customize(popupMenu);
                }
            }
        });
        return fPublishMenu;
    }

    void updatePublishConfigurationsMenuActionName(String name) {
        // The tip is cleared after each rename, as at creation.
        fPublishConfigurationsJideMenuAction.setName(name);
        fPublishConfigurationsJideMenuAction.setTip(null);
    }

    void setFileMenuPopupMenuCustomizer(JideMenu.PopupMenuCustomizer popupMenuCustomizer) {
        // Despite the name, this stores the customizer for the publish submenu, which sits in the
        // File menu. It takes effect on the next createPublishMenu.
        fPublishMenuPopupMenuCustomizer = popupMenuCustomizer;
    }

    void updatePublishActionName(String name) {
        // Only the action's name changes. The publish button created around it is not rebuilt.
        fPublishAction.setName(name);
    }

    void setFileMenuListener(MenuListener fileMenuListener) {
        fFileMenuListener = fileMenuListener;
    }

    /**
     * A no-op action whose only role is to carry the name and enabled state for a JideMenu.
     */
    private static class JideMenuAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // null action
        }
    }

    private Action getRunAction() {
        return fRunToolbarAction;
    }

    private Action getPublishAction() {
        return fPublishAction;
    }
    
    private Action getRunPulloutMenuAction() {
        return fRunConfigurationsJideMenuAction;
    }
        
    private Action getPublishPulloutMenuAction() {
        return fPublishConfigurationsJideMenuAction;
    }

    private MJAbstractAction getSaveAction() {
        return fSaveAction;
    }
}
