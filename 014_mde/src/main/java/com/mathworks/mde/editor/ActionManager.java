/*
 * Creates the Editor's Swing actions and places them in menu bars, toolbars, a context menu and
 * the text component's key maps. Actions that every window shares sit in static fields, which the
 * static initializer fills once. Per-window actions come from field initializers and the
 * constructor, and the text-editing ones are copied from the syntax text pane by
 * createSyntaxTextPaneActions. That method must run before the menus and toolbars are built, or
 * those items are left out. The editor attaches observers through the setter methods, and the
 * enable methods switch groups of actions on or off, including swapping the component's focused
 * input map between editor and codepad bindings. The flag sHaveMatlab, fixed when the class loads,
 * decides whether debug, codepad and workspace items are included.
 */
package com.mathworks.mde.editor;

import com.jidesoft.swing.JideMenu;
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
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PickerButton;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Manages all of the Editor actions and 
 * handles adding them to the menu bar, 
 * tool bar, and context menu
 * 
 */
class ActionManager {
    
    final static String EDITOR_CONTEXT = "MATLAB Editor";

    /**
     * Static actions are shared by every ActionManager instance. A static observer setter
     * therefore attaches one observer that serves all windows, and an enabled state set by
     * enableSaveAll or enableFindAgainActions applies to the same action object behind every
     * window's menu items.
     */
    private static MJAbstractAction sNewFileAction;
    private static MJAbstractAction sOpenAction;
    private static MJAbstractAction sCloseGroupAction;
    private static MJAbstractAction sSaveAllAction;
    private static MJAbstractAction sCodepadModeAction;
    private static MJAbstractAction sFindAgainAction;
    private static MJAbstractAction sFindAgainBackAction;
    private static MJAbstractAction sFindAction;
    private static MJAbstractAction sFindFilesAction;
    private static MJAbstractAction sShowDeploymentMLintMessages;
    private static MJAbstractAction sShowEmlMLintMessages;

    /**
     * Field initializers run per instance, after the static initializer has fixed sHaveMatlab, so
     * each createAction call below sees the final value of the flag.
     */
    private MJAbstractAction fCloseFileAction = createCloseFileAction();
    private MJAbstractAction fSaveAction = EditorAction.SAVE.createAction(sHaveMatlab);
    private MJAbstractAction fSaveAsAction = EditorAction.SAVE_AS.createAction(sHaveMatlab);
    /**
     * Null until createSyntaxTextPaneActions copies it from the text pane. The null-skipping
     * addAction overloads leave it out of any menu or toolbar built before then; the other
     * text-pane fields that have no initializer behave the same way.
     */
    private MJAbstractAction fUndoAction;
    private MJAbstractAction fRedoAction;
    private MJAbstractAction fGotoAction = EditorAction.GOTO.createAction(sHaveMatlab);
    private MJAbstractAction fCommentAction;
    private MJAbstractAction fUncommentAction;
    private MJAbstractAction fIndentAction;
    private MJAbstractAction fUnindentAction;
    private MJAbstractAction fEvalSelAction = EditorAction.EVALUATE_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fOpenSelAction = EditorAction.OPEN_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fHelpSelAction = EditorAction.HELP_ON_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fPrintSelAction = EditorAction.PRINT_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fMergeCommentsAction = EditorAction.MERGE_COMMENTS.createAction(sHaveMatlab);
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fFunctionMenuAction = EditorAction.FUNCTION_MENU.createAction(sHaveMatlab);
    private MJAbstractAction fToggleBookmarkAction = EditorAction.TOGGLE_BOOKMARK.createAction(sHaveMatlab);
    private MJAbstractAction fNextBookmarkAction;
    private MJAbstractAction fPrevBookmarkAction = EditorAction.PREVIOUS_BOOKMARK.createAction(sHaveMatlab);
    private MJAbstractAction fSmartIndentAction;
    private MJAbstractAction fGoUntilAction;
    private MJAbstractAction fToggleBreakpointAction;
    private MJAbstractAction fEnableBreakpointAction;
    private MJAbstractAction fConditionBreakpointAction;
    private MJAbstractAction fPrintAction;
    private MJAbstractAction fPageSetupAction;
    private MJAbstractAction fGoAction;
    private MJAbstractAction fRunConfigurationsAction;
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
    private MJAbstractAction fCodepadCreateTitleNoCellBreakAction;
    private MJAbstractAction fCodepadDocumentTitleAction;
    private MJAbstractAction fCodepadForceSnapshotAction;
    private MJAbstractAction fCodepadHyperlinkAction;
    private MJAbstractAction fCodepadBoldTextAction;
    private MJAbstractAction fCodepadItalicTextAction;
    private MJAbstractAction fCodepadMonoTextAction;
    private MJAbstractAction fCodepadBulletListAction;
    private MJAbstractAction fCodepadPreformattedAction;
    private MJAbstractAction fCodepadTexEqAction;
    private MJAbstractAction fCodepadHtmlMarkupAction;
    private MJAbstractAction fCodepadImageTextAction;
    private MJAbstractAction fCodepadLatexMarkupAction;
    private MJAbstractAction fCodepadNumberedListAction;
    private MJAbstractAction fCodepadDemoAction;
    private MJAbstractAction fMLintAction;
    private MJAbstractAction fProfilerAction;
    private MJAbstractAction fDependencyAction;
    private MJAbstractAction fFindSelAction;
    private MJAbstractAction fFindSelBackAction;
    private MJAbstractAction fToUpperCaseAction;
    private MJAbstractAction fToLowerCaseAction;
    private MJAbstractAction fReverseCaseAction;
    /**
     * Split-screen menus and actions come from the caller of createSyntaxTextPaneActions. A null
     * menu-bar menu drops the Window menu, a null context menu drops the split-screen entry from
     * the popup, and a null array adds no split-screen key bindings.
     */
    private JMenu fSplitScreenContextMenu;
    private JMenu fSplitScreenMenuBar;
    private MJAbstractAction[] fSplitScreenActions;
    private MJAbstractAction fNextJumpAction;
    private MJAbstractAction fPrevJumpAction;
    private MJAbstractAction fCollapseAllFoldsAction;
    private MJAbstractAction fExpandAllFoldsAction;
    private MJAbstractAction fExpandFoldAction;
    private MJAbstractAction fCollapseFoldAction;
    private MJAbstractAction fCodeFoldsMenuAction;
    /**
     * Kept so cleanup can detach the validator from the Code Folds submenu of the Text menu.
     * createMenuBar overwrites both fields on each call, so only the most recently built submenu
     * is detached.
     */
    private CodeFoldsMenuItemValidationListener fCodeFoldMenuItemValidator;
    private MJMenu textFoldMenu;

    /**
     * Set only by setHaveMatlab, which is called only from the static initializer, to the negation
     * of EditorUtils.isStandalone(). Every EditorAction.createAction call in this class receives
     * it.
     */
    private static boolean sHaveMatlab;
    /**
     * Toolbar items recorded by createToolbar and createCodepadToolbar. Each stays null before
     * those run, and also when its action is null, because addAction then returns null.
     */
    private Component fToolbarFunctionComponent;
    private Component fToolbarCellTitleComponent;
    private Component fToolbarCodepadDemoComponent;
    /**
     * Built lazily by getRunButton. The enable methods that call getRunButton therefore create the
     * button on first use, even if no toolbar has been made yet.
     */
    private PickerButton fRunButton;
    private JideMenu fRunMenu;
    /**
     * Stored by setRunMenuPopupMenuCustomizer and read only inside createRunMenu. It must be set
     * before the menu bar is built, or the run menu gets no customizer.
     */
    private JideMenu.PopupMenuCustomizer fRunMenuPopupMenuCustomizer;
    /**
     * The forwarding listener from installDebugMenuListener reads this when each event fires, so
     * it can be set or replaced before or after the Debug menu exists.
     */
    private MenuListener fDebugMenuListener;

    /**
     * Key lookups fall through three levels: fCodepadInputMap, then its parent fOriginalInputMap,
     * then the component's own original map. fComponent is the text pane these maps are installed
     * on, and it is held only between createSyntaxTextPaneActions and cleanup.
     */
    private MInputMap fCodepadInputMap;
    private MInputMap fOriginalInputMap;
    private STPInterface fComponent; 

    static {
        // The flag must be set before initializeStaticActions runs, because each createAction call
        // there reads it.
        setHaveMatlab(!EditorUtils.isStandalone());
        initializeStaticActions();
    }

    /**
     * Runs once per class load. After the configuration listener is registered, updateMLintActions
     * is also called directly, so the two MLint items start out matching the configuration already
     * active and not only later changes to it.
     */
    private static void initializeStaticActions() {
        sCloseGroupAction = createCloseGroupAction();

        sNewFileAction = EditorAction.NEW.createAction(sHaveMatlab);
        sOpenAction = EditorAction.OPEN.createAction(sHaveMatlab);
        sSaveAllAction = EditorAction.SAVE_ALL.createAction(sHaveMatlab);
        sCodepadModeAction = EditorAction.CODEPAD_MODE.createAction(sHaveMatlab);
        sFindAgainAction = EditorAction.FIND_AGAIN.createAction(sHaveMatlab);
        sFindAgainBackAction = EditorAction.FIND_AGAIN_BACK.createAction(sHaveMatlab);
        sFindAction = EditorAction.FIND.createAction(sHaveMatlab);
        sFindFilesAction = EditorAction.FIND_FILES.createAction(sHaveMatlab);
        sShowDeploymentMLintMessages = EditorAction.SHOW_MLINT_DEPLOYMENT.createAction(sHaveMatlab);
        sShowEmlMLintMessages = EditorAction.SHOW_MLINT_EML.createAction(sHaveMatlab);

        // Keep all MLint menu commands in sync when the configuration file or
        // contents change
        MLintPrefsUtils.addConfigurationListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                updateMLintActions();
            }
        });
        updateMLintActions();
    }
    
    /**
     * Builds the close-group item as a desktop child action tagged CLOSE_GROUP. Its keystroke
     * comes from the "MATLABEditor" key-binding context under the name "close-group", through the
     * shared MatlabKeyBindings manager.
     */
    private static MJAbstractAction createCloseGroupAction() {
        DTChildAction closeGroupAction = new DTChildAction(DTMenuMergeTag.CLOSE_GROUP);
        closeGroupAction.addKeyBindingAndActionInfo("MATLABEditor", "close-group", MatlabKeyBindings.getManager());
        closeGroupAction.setName(null); // the action needs to have a null name in order for accelerator keys to work properly
        return closeGroupAction;
    }

    /**
     * Creates the per-window actions that have no field initializer. The run configurations action
     * is a RunMenuAction, which only titles the run submenu. The field-initialized actions,
     * including the default publish action, already exist when this body runs.
     */
    ActionManager () {

        fNextBookmarkAction = EditorAction.NEXT_BOOKMARK.createAction(sHaveMatlab);
        fGoUntilAction = EditorAction.GO_UNTIL.createAction(sHaveMatlab);
        fToggleBreakpointAction = EditorAction.TOGGLE_BREAKPOINT.createAction(sHaveMatlab);
        fEnableBreakpointAction = EditorAction.ENABLE_BREAKPOINT.createAction(sHaveMatlab);
        fConditionBreakpointAction = EditorAction.CONDITIONAL_BREAKPOINT.createAction(sHaveMatlab);
        fPrintAction = EditorAction.PRINT.createAction(sHaveMatlab);
        fPageSetupAction = EditorAction.PAGE_SETUP.createAction(sHaveMatlab);
        fGoAction = EditorAction.GO.createAction(sHaveMatlab);
        fRunConfigurationsAction = new RunMenuAction();

        fCodepadEvalCellAction = EditorAction.CODEPAD_EVALUATE_CELL.createAction(sHaveMatlab);
        fCodepadEvalCellAdvanceAction = EditorAction.CODEPAD_EVALUATE_CELL_ADVANCE.createAction(sHaveMatlab);
        fCodepadEvalFileAction = EditorAction.CODEPAD_EVALUATE_FILE.createAction(sHaveMatlab);
        fCodepadNextAction = EditorAction.CODEPAD_NEXT_CELL.createAction(sHaveMatlab);
        fCodepadPrevAction = EditorAction.CODEPAD_PREVIOUS_CELL.createAction(sHaveMatlab);
        fCodepadPublishHTMLAction = EditorAction.CODEPAD_PUBLISH_HTML.createAction(sHaveMatlab);
        fCodepadPublishWordAction = EditorAction.CODEPAD_PUBLISH_WORD.createAction(sHaveMatlab);
        fCodepadPublishXMLAction = EditorAction.CODEPAD_PUBLISH_XML.createAction(sHaveMatlab);
        fCodepadPublishPPTAction = EditorAction.CODEPAD_PUBLISH_PPT.createAction(sHaveMatlab);
        fCodepadPublishLatexAction = EditorAction.CODEPAD_PUBLISH_LATEX.createAction(sHaveMatlab);
        fCodepadPublishDefaultAction = EditorAction.CODEPAD_PUBLISH_DEFAULT.createAction(sHaveMatlab);
        fCodepadPlusAction = EditorAction.CODEPAD_PLUS.createAction(sHaveMatlab);
        fCodepadMinusAction = EditorAction.CODEPAD_MINUS.createAction(sHaveMatlab);
        fCodepadMultiplyAction = EditorAction.CODEPAD_MULTIPLY.createAction(sHaveMatlab);
        fCodepadDivideAction = EditorAction.CODEPAD_DIVIDE.createAction(sHaveMatlab);
        fCodepadIncreaseAddAction = EditorAction.CODEPAD_INCREASE_ADD.createAction(sHaveMatlab);
        fCodepadDecreaseAddAction = EditorAction.CODEPAD_DECREASE_ADD.createAction(sHaveMatlab);
        fCodepadIncreaseMultAction = EditorAction.CODEPAD_INCREASE_MULT.createAction(sHaveMatlab);
        fCodepadDecreaseMultAction = EditorAction.CODEPAD_DECREASE_MULT.createAction(sHaveMatlab);
        fCodepadAddDividerAction = EditorAction.CODEPAD_ADD_DIVIDER.createAction(sHaveMatlab);
        fCodepadCreateCellAction = EditorAction.CODEPAD_CREATE_CELL.createAction(sHaveMatlab);
        fCodepadCellTitleAction = EditorAction.CODEPAD_SHOW_CELL_TITLES.createAction(sHaveMatlab);
        fCodepadCreateTitleAction = EditorAction.CODEPAD_CREATE_TITLE.createAction(sHaveMatlab);
        fCodepadCreateTitleNoCellBreakAction = EditorAction.CODEPAD_CREATE_TITLE_NO_CELL_BREAK.createAction(sHaveMatlab);
        fCodepadDocumentTitleAction = EditorAction.CODEPAD_DOCUMENT_TITLE.createAction(sHaveMatlab);
        fCodepadForceSnapshotAction = EditorAction.CODEPAD_FORCE_SNAPSHOT.createAction(sHaveMatlab);
        fCodepadHyperlinkAction = EditorAction.CODEPAD_HYPERLINK.createAction(sHaveMatlab);
        fCodepadBoldTextAction = EditorAction.CODEPAD_BOLD_TEXT.createAction(sHaveMatlab);
        fCodepadItalicTextAction = EditorAction.CODEPAD_ITALIC_TEXT.createAction(sHaveMatlab);
        fCodepadMonoTextAction = EditorAction.CODEPAD_MONO_TEXT.createAction(sHaveMatlab);
        fCodepadBulletListAction = EditorAction.CODEPAD_BULLET_LIST.createAction(sHaveMatlab);
        fCodepadPreformattedAction = EditorAction.CODEPAD_PREFORMATTED.createAction(sHaveMatlab);
        fCodepadTexEqAction = EditorAction.CODEPAD_TEX_EQUATION.createAction(sHaveMatlab);
        fCodepadHtmlMarkupAction = EditorAction.CODEPAD_HTML_MARKUP.createAction(sHaveMatlab);
        fCodepadImageTextAction = EditorAction.CODEPAD_IMAGE.createAction(sHaveMatlab);
        fCodepadLatexMarkupAction = EditorAction.CODEPAD_LATEX_MARKUP.createAction(sHaveMatlab);
        fCodepadNumberedListAction = EditorAction.CODEPAD_NUMBERED_LIST.createAction(sHaveMatlab);
        fCodepadDemoAction = EditorAction.CODEPAD_DEMO.createAction(sHaveMatlab);
        fMLintAction = EditorAction.MLINT.createAction(sHaveMatlab);
        fProfilerAction = EditorAction.PROFILER.createAction(sHaveMatlab);
        fDependencyAction = EditorAction.DEPENDENCY_REPORT.createAction(sHaveMatlab);
        fFindSelAction = EditorAction.FIND_SELECTION.createAction(sHaveMatlab);
        fFindSelBackAction = EditorAction.FIND_SELECTION_BACK.createAction(sHaveMatlab);
        
        // Set default names for menu items/toolbar buttons
        setDefaultPublishLabel(false);
    }

    /**
     * Same pattern as createCloseGroupAction, but tagged CLOSE and bound under "close-item".
     * Because it is static and uses no instance state, a field initializer can call it.
     */
    private static MJAbstractAction createCloseFileAction() {
        DTChildAction closeAction = new DTChildAction(DTMenuMergeTag.CLOSE);
        closeAction.addKeyBindingAndActionInfo("MATLABEditor", "close-item", MatlabKeyBindings.getManager());
        closeAction.setName(null);  // the action needs to have a null name in order for accelerator keys to work properly
        return closeAction;
    }

    /**
     * Drops this manager's links to its text pane and run menu. The fold validator is removed
     * before fComponent is cleared because its menuSelected calls fComponent. After this,
     * enableCodepadActions skips input-map swaps since fComponent is null, and the run menu's
     * menuSelected handler does nothing since its customizer is null.
     */
    void cleanup() {
        if (textFoldMenu != null && fCodeFoldMenuItemValidator != null) {
            textFoldMenu.removeMenuListener(fCodeFoldMenuItemValidator);
            fCodeFoldMenuItemValidator = null;
            textFoldMenu = null;
        }

        // Release dependency on the STP.
        fComponent = null;

        if (fRunMenu != null) {
            fRunMenu.setPopupMenuCustomizer(null);
        }
    }

    /**
     * Uses the focused input map (condition 0, JComponent.WHEN_FOCUSED) and keeps its bindings:
     * the component's original map becomes the parent of fOriginalInputMap, which is installed at
     * once. The codepad map is created only when there are codepad actions, and it is not
     * installed here; enableCodepadActions swaps it in and out.
     */
    private void createInputMaps(final STPInterface component, 
            final boolean haveCodepadInput) {
        final InputMap originalInputMap = component.getInputMap(0);
        fOriginalInputMap = new MInputMap();
        fOriginalInputMap.setParent(originalInputMap);
        component.setInputMap(0, fOriginalInputMap);

        if (haveCodepadInput) {
            fCodepadInputMap = new MInputMap();
            fCodepadInputMap.setParent(fOriginalInputMap);
        } else {
            fCodepadInputMap = null;
        }
    }

    /**
     * Registers each action in the component's ActionMap under its ACTION_COMMAND_KEY, then binds
     * keystrokes in the input maps to those same keys; the shared key is what routes a keystroke
     * to its action. createInputMaps must run before addComponentInputMappings, or both maps are
     * null and no keystrokes are bound.
     */
    private void addComponentActions(STPInterface component) {
        fComponent = component;
        
        ActionMap actionMap = fComponent.getActionMap();

        final Action[] codepadInputActions = getCodepadInputActions();
        createInputMaps(fComponent, codepadInputActions.length > 0);

        // Codepad actions go into the same ActionMap as the editor actions. Only the input map
        // currently installed decides whether their keystrokes reach them.
        for (int i=0; i != codepadInputActions.length; i++) {
            actionMap.put(codepadInputActions[i].getValue(Action.ACTION_COMMAND_KEY), 
                    codepadInputActions[i]);
        }

        final Action[] editorInputActions = getEditorInputActions();
        for (int i=0; i != editorInputActions.length; i++) {
            actionMap.put(editorInputActions[i].getValue(Action.ACTION_COMMAND_KEY), 
                    editorInputActions[i]);
        }

        addComponentInputMappings();
    }

    /**
     * Both maps are filled from the MatlabKeyBindings manager under the "MATLABEditor" context.
     * The null checks make this a no-op for a map that createInputMaps did not create.
     */
    private void addComponentInputMappings() {
        if (fCodepadInputMap != null) {
            final Action[] codepadInputActions = getCodepadInputActions();
            for (int i=0; i != codepadInputActions.length; i++){
                addBinding(fCodepadInputMap, codepadInputActions[i]);
            }
        }
        
        if (fOriginalInputMap != null) {
            final Action[] editorInputActions = getEditorInputActions();
            for (int j=0; j != editorInputActions.length; j++){
                addBinding(fOriginalInputMap, editorInputActions[j]);
            }
        }
    }

    /**
     * Lists the codepad actions whose keystrokes are live only while the codepad map is installed.
     * An empty list makes createInputMaps skip the codepad map entirely.
     */
    private Action[] getCodepadInputActions() {
        final List<Action> actions = new LinkedList<Action>();
        addToList(fCodepadPrevAction, actions);
        addToList(fCodepadNextAction, actions);
        addToList(fCodepadIncreaseAddAction, actions);
        addToList(fCodepadDecreaseAddAction, actions);
        addToList(fCodepadIncreaseMultAction, actions);
        addToList(fCodepadDecreaseMultAction, actions);
        addToList(fCodepadPlusAction, actions);
        addToList(fCodepadMinusAction, actions);
        addToList(fCodepadMultiplyAction, actions);
        addToList(fCodepadDivideAction, actions);
        return (Action[]) actions.toArray(new Action[]{});
    }

    /**
     * Lists the editor-wide keystroke actions plus any split-screen actions.
     * createSyntaxTextPaneActions stores the split-screen array before it calls
     * addComponentActions, so they are included here.
     */
    private Action[] getEditorInputActions() {
        final List<Action> actions = new LinkedList<Action>();
        addToList(fFindSelBackAction, actions);
        addToList(fFindSelAction, actions);
        addToList(sFindAction, actions);
        addToList(sFindAgainBackAction, actions);
        addToList(sFindAgainAction, actions);
        addToList(fHelpSelAction, actions);
        if (fSplitScreenActions != null) {
            for (int i=0; i != fSplitScreenActions.length; i++) {
                addToList(fSplitScreenActions[i], actions);
            }
        }
        return (Action[]) actions.toArray(new Action[]{});
    }

    /**
     * Null actions are dropped, so the array length counts only real actions; createInputMaps
     * relies on this for its codepad check.
     */
    private static void addToList(Action action, List<Action> actions) {
        if (action != null) {
            actions.add(action);
        }
    }

    /**
     * Fetches the keystrokes registered for the action's command key in the "MATLABEditor" context
     * and adds them to the given map. The key must match the one used in the ActionMap, or the
     * keystroke would find no action.
     */
    private void addBinding(MInputMap inputMap, Action action) {
        if (action != null) {
            inputMap.addKeyBindings("MATLABEditor",
                    (String)action.getValue(Action.ACTION_COMMAND_KEY), 
                    MatlabKeyBindings.getManager());
        }
    }

    /**
     * Must be called before createMenuBar, createToolbar and createContextMenu, because those skip
     * any action that is still null. It ends by wiring the component's action and input maps, and
     * it keeps the component for later input-map swaps and fold validation.
     */
    void createSyntaxTextPaneActions(STPInterface component,
                                     JMenu splitScreenMenuBar, 
                                     JMenu splitScreenContextMenu,
                                     MJAbstractAction[] splitScreenActions) {
        // Set actions from syntax text pane
        fCutAction = component.getCutAction();
        fCopyAction = component.getCopyAction();
        fPasteAction = component.getPasteAction();
        fIndentAction = component.getIndentAction();
        fUnindentAction = component.getUnindentAction();
        fSmartIndentAction = component.getSmartIndentAction();
        fUndoAction = component.getUndoAction();
        fRedoAction = component.getRedoAction();
        fSelectAllAction = component.getSelectAllAction();
        fDeleteAction = component.getDeleteAction();
        fCommentAction = component.getCommentAction();
        fUncommentAction = component.getUncommentAction();
        fToUpperCaseAction = component.getToUpperCaseAction();
        fToLowerCaseAction = component.getToLowerCaseAction();
        fReverseCaseAction = component.getReverseCaseAction();
        
        // Set from Editor Actions
        fSplitScreenMenuBar = splitScreenMenuBar;
        fSplitScreenContextMenu = splitScreenContextMenu;
        fSplitScreenActions = splitScreenActions;

        fNextJumpAction = component.getNextJumpAction();
        fPrevJumpAction = component.getPrevJumpAction();

        fCollapseAllFoldsAction = component.getCollapseAllFoldsAction();
        fExpandAllFoldsAction = component.getExpandAllFoldsAction();
        fExpandFoldAction = component.getExpandFoldAction();
        fCollapseFoldAction = component.getCollapseFoldAction();
        fCodeFoldsMenuAction = component.getCodeFoldingMenuAction();

        addComponentActions(component);
    }
    
    /// Methods for setting up actions ///

    static void setOpenObserver(Observer observer) {
        setObserver(sOpenAction,observer);
    }
    
    static void setNewFileObserver(Observer observer) {
        setObserver(sNewFileAction,observer);
    }

    static void setSaveAllObserver(Observer observer) {
        setObserver(sSaveAllAction,observer);
    }

    static void setCodepadModeObserver(Observer observer) {
        setObserver(sCodepadModeAction,observer);
    }
    
    /**
     * Attaches one observer to every codepad action, including the publish and demo actions, so a
     * single observer receives notifications from all of them. setObserver skips any action that
     * is null.
     */
    void observeCodepadActions(Observer observer) {    	
        setObserver(fCodepadEvalCellAction,observer);
        setObserver(fCodepadPublishHTMLAction,observer);
        setObserver(fCodepadPublishXMLAction,observer);
        setObserver(fCodepadPublishWordAction,observer);
        setObserver(fCodepadPublishPPTAction,observer);
        setObserver(fCodepadPublishLatexAction,observer);
        setObserver(fCodepadPublishDefaultAction,observer);
        setObserver(fCodepadEvalCellAdvanceAction,observer);
        setObserver(fCodepadEvalFileAction,observer);
        setObserver(fCodepadNextAction,observer);
        setObserver(fCodepadPrevAction,observer);
        setObserver(fCodepadPlusAction,observer);
        setObserver(fCodepadMinusAction,observer);
        setObserver(fCodepadMultiplyAction,observer);
        setObserver(fCodepadDivideAction,observer);
        setObserver(fCodepadIncreaseAddAction,observer);
        setObserver(fCodepadDecreaseAddAction,observer);
        setObserver(fCodepadIncreaseMultAction,observer);
        setObserver(fCodepadDecreaseMultAction,observer);
        setObserver(fCodepadAddDividerAction,observer);
        setObserver(fCodepadCreateCellAction, observer);
        setObserver(fCodepadCellTitleAction, observer);
        setObserver(fCodepadCreateTitleAction, observer);
        setObserver(fCodepadCreateTitleNoCellBreakAction, observer);
        setObserver(fCodepadDocumentTitleAction, observer);
        setObserver(fCodepadForceSnapshotAction, observer);
        setObserver(fCodepadHyperlinkAction, observer);
        setObserver(fCodepadBoldTextAction, observer);
        setObserver(fCodepadItalicTextAction, observer);
        setObserver(fCodepadMonoTextAction, observer);
        setObserver(fCodepadBulletListAction, observer);
        setObserver(fCodepadPreformattedAction, observer);
        setObserver(fCodepadTexEqAction, observer);
        setObserver(fCodepadHtmlMarkupAction, observer);
        setObserver(fCodepadImageTextAction, observer);
        setObserver(fCodepadLatexMarkupAction, observer);
        setObserver(fCodepadNumberedListAction, observer);
        setObserver(fCodepadDemoAction,observer);
    }

    void setSaveObserver(Observer observer) {
    	setObserver(fSaveAction,observer);
    }

    void setSaveAsObserver(Observer observer) {
    	setObserver(fSaveAsAction,observer);
    }

    static void setFindFilesObserver(Observer observer) {
        setObserver(sFindFilesAction,observer);
    }

    static void setFindObserver(Observer observer) {
        setObserver(sFindAction,observer);
    }

    static void setFindAgainObserver(Observer observer) {
        setObserver(sFindAgainAction,observer);
    }

    static void setFindAgainBackObserver(Observer observer) {
        setObserver(sFindAgainBackAction,observer);
    }

    static void setShowEmlMLintMessagesObserver(Observer observer) {
        setObserver(sShowEmlMLintMessages,observer);
    }
    
    /**
     * Reads the check state that updateMLintActions copies from the active configuration's "EML"
     * category.
     */
    static boolean isEmlMLintMessagesSelected() {
	    return sShowEmlMLintMessages.isSelected();
	}

    static void setShowDeploymentMLintMessagesObserver(Observer observer) {
        setObserver(sShowDeploymentMLintMessages,observer);
    }
    
    /**
     * Reads the check state that updateMLintActions copies from the active configuration's "MCC"
     * category.
     */
    static boolean isDeploymentMLintMessagesSelected() {
    	return sShowDeploymentMLintMessages.isSelected();
    }
    
    /**
     * Updates menu item names and checked state to reflect the currently
     * active MLint configuration 
     */
    private static void updateMLintActions() {
        // Get the current configuration.
        MLintConfiguration currentConfig = MLintPrefsUtils.getActiveConfiguration();
        
        // Get the configuration file name or the default settings name.
        String configName = currentConfig.getFile().equals(
            MLintPrefsUtils.DEFAULT_SETTINGS_FILE) ? MLintPrefsUtils.DEFAULT_SETTINGS :
                       currentConfig.getFile().getName();
        // The label is built with MessageFormat, with configName as argument {0}. For example, an
        // active file named rules.txt is passed as "rules.txt", while the default settings file
        // passes MLintPrefsUtils.DEFAULT_SETTINGS in its place.
        if (sShowDeploymentMLintMessages != null) {
            sShowDeploymentMLintMessages.setSelected(
                currentConfig.isCategoryEnabled("MCC", false));
            
            // Include the settings file name so users know which settings will be changed
            sShowDeploymentMLintMessages.setName(
                MessageFormat.format(EditorUtils.lookup("menuitem.Tools.MLint.ShowDeployment"), 
                                     new String[] { configName }));
            
            // Disable the action if config file cannot be modified
            sShowDeploymentMLintMessages.setEnabled(!currentConfig.isReadOnly());
        }

        // The EML item follows the "EML" category in the same way. Both items are disabled
        // together when the configuration is read-only, so their check state is still shown but
        // cannot be toggled from the menu.
        sShowEmlMLintMessages.setSelected(currentConfig.isCategoryEnabled("EML",false));   
        
        // Include the settings file name so users know which settings will be changed
        sShowEmlMLintMessages.setName(
            MessageFormat.format(EditorUtils.lookup("menuitem.Tools.MLint.ShowEml"), 
                                 new String[] { configName }));
        
        // Disable the action if config file cannot be modified
        sShowEmlMLintMessages.setEnabled(!currentConfig.isReadOnly());
    }
    
    /**
     * Finding the selection forward and backward use separate setters, so the two directions can
     * have different observers.
     */
    void setFindSelObserver(Observer observer) {
        setObserver(fFindSelAction,observer);
    }

    void setFindSelBackObserver(Observer observer) {
        setObserver(fFindSelBackAction,observer);
    }


    void setGotoObserver(Observer observer) {
    	setObserver(fGotoAction,observer);
    }

    void setEvalSelObserver(Observer observer) {
    	setObserver(fEvalSelAction,observer);
    }
    
    void setOpenSelObserver(Observer observer) {
    	setObserver(fOpenSelAction,observer);
    }
    
    void setPrintSelObserver(Observer observer) {
    	setObserver(fPrintSelAction,observer);
    }
    
    void setHelpSelObserver(Observer observer) {
    	setObserver(fHelpSelAction,observer);
    }

    void setMergeCommentsObserver(Observer observer) {
        setObserver(fMergeCommentsAction,observer);
    }

    void setFunctionMenuObserver(Observer observer) {
    	setObserver(fFunctionMenuAction,observer);
    }

    void setToggleBookmarkObserver(Observer observer) {
    	setObserver(fToggleBookmarkAction,observer);
    }
    
    void setNextBookmarkObserver(Observer observer) {
    	setObserver(fNextBookmarkAction,observer);
    }

    void setPrevBookmarkObserver(Observer observer) {
    	setObserver(fPrevBookmarkAction,observer);
    }

    void setGoUntilObserver(Observer observer) {
    	setObserver(fGoUntilAction,observer);
    }

    void setMLintObserver(Observer observer) {
    	setObserver(fMLintAction,observer);
    }

    void setProfilerObserver(Observer observer) {
    	setObserver(fProfilerAction,observer);
    }

    void setDependencyObserver(Observer observer) {
    	setObserver(fDependencyAction,observer);
    }

    void setToggleBreakpointObserver(Observer observer) {
    	setObserver(fToggleBreakpointAction,observer);
    }

    void setEnableBreakpointObserver(Observer observer) {
    	setObserver(fEnableBreakpointAction,observer);
    }

    void setConditionBreakpointObserver(Observer observer) {
    	setObserver(fConditionBreakpointAction,observer);
    }

    void setPrintObserver(Observer observer) {
    	setObserver(fPrintAction,observer);
    }

    void setPageSetupObserver(Observer observer) {
    	setObserver(fPageSetupAction,observer);
    }

    void setGoObserver(Observer observer) {
        setObserver(fGoAction,observer);
    }

    /**
     * Each action passed here must implement EditorAction.ObservableAction, or the cast throws
     * ClassCastException; a null action is skipped. Each call replaces the action's observer, so
     * only one observer per action is held through this path.
     */
    private static void setObserver(final MJAbstractAction action, 
            final Observer observer) {
        if (action != null) {
            ((EditorAction.ObservableAction)action).setObserver(observer);
        }
    }

    /** Methods that set the enabled state of actions as a whole **/

    /**
     * Enables or disables the "Save All" action.
     * @param enabled  Whether the Save All action is to be enabled.
     */
    static void enableSaveAll(final boolean enabled) {
        enableAction(sSaveAllAction,enabled);
    }

    /**
     * Of the debug-dependent actions, only Go Until is switched here.
     */
    void enableDebugDependentActions(final boolean enabled) {
        enableAction(fGoUntilAction,enabled);
    }

    /**
     * The drop-down arrow and the Go action are switched separately, so the run menu can stay
     * usable while Go is disabled, or the other way round. This call builds the button if it does
     * not exist yet.
     */
    void enableRunButton(final boolean enabled, final boolean menuEnabled) {
        // Enable the button's drop-down and the Go action.
        getRunButton().setDropDownEnabled(menuEnabled);
        enableAction(fGoAction, enabled);
    }

    /**
     * Only Save follows the document's modified state; Save As and Save All are not touched here.
     */
    void enableDirtyDependentActions(final boolean enabled) {
        enableAction(fSaveAction,enabled);
    }

    static void enableFindAgainActions(final boolean enabled) {
        enableAction(sFindAgainAction,enabled);
        enableAction(sFindAgainBackAction,enabled);
    }

    /**
     * Find selection in both directions, print selection and evaluate selection follow whether
     * text is selected. Open selection and help on selection are not switched here.
     */
    void enableSelectionDependentActions(final boolean enabled) {
        enableAction(fFindSelAction,enabled);
        enableAction(fFindSelBackAction,enabled);
        enableAction(fPrintSelAction,enabled);
        enableAction(fEvalSelAction,enabled);
    }

    /**
     * The two actions always get opposite states. With a selection, Create Cell is on and Add
     * Divider is off; without one, the reverse.
     */
    void enableCodepadSelectionDependentActions(final boolean selection) {
        enableAction(fCodepadCreateCellAction, selection);
        enableAction(fCodepadAddDividerAction, !selection);
    }

    /**
     * fRunConfigurationsAction is switched directly, without a null check, because the constructor
     * always creates it. Disabling here also disables the whole run button, not only its drop-down
     * as enableRunButton does.
     */
    void enableMFileDependentActions(final boolean enabled) {
        getRunButton().setEnabled(enabled);
        fRunConfigurationsAction.setEnabled(enabled);
        enableAction(fGoAction, enabled);
        enableAction(fMLintAction, enabled);
        enableAction(fProfilerAction, enabled);
        enableAction(fDependencyAction, enabled);
    }
    
    void enableMergeCommentsAction(final boolean enabled) {
        enableAction(fMergeCommentsAction, enabled);
    }
    
    /**
     * Toggle, enable and conditional breakpoint actions share one flag.
     */
    void enableToggleBreakpointAction(final boolean enabled) {
        enableAction(fToggleBreakpointAction, enabled);
        enableAction(fEnableBreakpointAction, enabled);
        enableAction(fConditionBreakpointAction, enabled);
    }
            

    /**
     * Next and previous bookmark share one flag; toggle bookmark is never disabled in this class.
     */
    void enableBookmarkDependentCommands(final boolean enabled) {
        enableAction(fNextBookmarkAction,enabled);
        enableAction(fPrevBookmarkAction,enabled);
    }

    void enableCodepadMFileActions(final boolean codepadMode, 
            final boolean mfile, 
            final boolean selection,
            final boolean codepadSelection) {
    	
    	// We could be dealing with an mfile but not in codepad mode,
    	// In that case, the publish actions still must be enabled. If
    	// not, they are disabled based on the codepadMode variable
    	if (mfile) {
	    	enableCodepadActions(codepadMode, selection, codepadSelection);
	    } else {
    		enableCodepadActions(false, selection, codepadSelection);
	    }

		// Publishing depends only on mfile, never on codepadMode. Example: mfile true with
		// codepadMode false leaves the cell actions disabled but publishing enabled; mfile false
		// disables both groups.
		enableAction(fCodepadPublishHTMLAction, mfile);
		enableAction(fCodepadPublishXMLAction, mfile);
		enableAction(fCodepadPublishLatexAction, mfile);
		enableAction(fCodepadPublishWordAction, mfile);
		enableAction(fCodepadPublishPPTAction, mfile);
        enableAction(fCodepadPublishDefaultAction, mfile);
    }

    /**
     * Example: enabled true, selection true, codepadSelection false turns on the cell, navigation,
     * increment and markup actions and Create Cell, and turns off Add Divider and the plus, minus,
     * multiply and divide actions. The publish and demo actions are not switched here, and with
     * enabled false every action in this method is off.
     */
    void enableCodepadActions(final boolean enabled, 
                              final boolean selection,
                              final boolean codepadSelection) {
        enableAction(fCodepadEvalCellAction, enabled);
        enableAction(fCodepadEvalCellAdvanceAction, enabled);
        enableAction(fCodepadEvalFileAction, enabled);
        enableAction(fCodepadNextAction, enabled);
        enableAction(fCodepadPrevAction, enabled);
        enableAction(fCodepadPlusAction, enabled && codepadSelection);
        enableAction(fCodepadMinusAction, enabled && codepadSelection);
        enableAction(fCodepadMultiplyAction, enabled && codepadSelection);
        enableAction(fCodepadDivideAction, enabled && codepadSelection);
        enableAction(fCodepadIncreaseAddAction, enabled);
        enableAction(fCodepadDecreaseAddAction, enabled);
        enableAction(fCodepadIncreaseMultAction, enabled);
        enableAction(fCodepadDecreaseMultAction, enabled);
        enableAction(fCodepadAddDividerAction, enabled && !selection);
        enableAction(fCodepadCreateCellAction, enabled && selection);
        enableAction(fCodepadCellTitleAction, enabled);
        enableAction(fCodepadCreateTitleAction, enabled);
        enableAction(fCodepadCreateTitleNoCellBreakAction, enabled);
        enableAction(fCodepadDocumentTitleAction, enabled);
        enableAction(fCodepadForceSnapshotAction, enabled);
        enableAction(fCodepadHyperlinkAction, enabled);
        enableAction(fCodepadBoldTextAction, enabled);
        enableAction(fCodepadItalicTextAction, enabled);
        enableAction(fCodepadMonoTextAction, enabled);
        enableAction(fCodepadBulletListAction, enabled);
        enableAction(fCodepadPreformattedAction, enabled);
        enableAction(fCodepadTexEqAction, enabled);
        enableAction(fCodepadHtmlMarkupAction, enabled);
        enableAction(fCodepadImageTextAction, enabled);
        enableAction(fCodepadLatexMarkupAction, enabled);
        enableAction(fCodepadNumberedListAction, enabled);
        // Installing the codepad map makes the codepad keystrokes take priority over the editor
        // ones. Switching back installs fOriginalInputMap, which still has the component's
        // original map as its parent. Both branches do nothing before createSyntaxTextPaneActions
        // or after cleanup, while fComponent is null.
        if (enabled) {
            if (fComponent != null && fCodepadInputMap != null) {
                fComponent.setInputMap(0, 
                                       fCodepadInputMap);
            }
        } else {
            if (fComponent != null && fOriginalInputMap != null) {
                fComponent.setInputMap(0, 
                                       fOriginalInputMap);
            }
        }
    }

    /**
     * Switches only the four value actions, without the codepad-mode and selection conditions that
     * enableCodepadActions applies to them.
     */
    void enableCodepadValueActions(final boolean enabled) {
        enableAction(fCodepadPlusAction,enabled);
        enableAction(fCodepadMinusAction,enabled);
        enableAction(fCodepadMultiplyAction,enabled);
        enableAction(fCodepadDivideAction,enabled);
    }

    /**
     * Null actions are ignored, so callers can pass actions that were never created.
     */
    private static void enableAction(final Action action,final boolean enabled) {
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    /**
     * The label and tooltip texts come from CodepadUtils for the given dirty state. The
     * constructor calls this with false, and setDirtyDependentLabels calls it with the current
     * state.
     */
    void setDefaultPublishLabel(final boolean dirty) {
	// Update the default publish label and tooltip
	if (fCodepadPublishDefaultAction != null) {
	    String itemText = CodepadUtils.getDefaultPublishMenuItemLabel(dirty);
            String tipText = CodepadUtils.getDefaultPublishToolTip(dirty);
	    fCodepadPublishDefaultAction.setName(itemText);
            fCodepadPublishDefaultAction.setTip(tipText);
	}
    }
    /**
     * Sets text to indicate whether actions apply to only the current
     * saved version of the file (they will not be performed on the 
     * currently modified document)
     * @param dirty whether the active mfile is dirty
     */
    void setDirtyDependentLabels(final boolean dirty) {
    	
    	// Each labelled action switches between its plain text key and a matching "Save and" text
    	// key, so the name shows whether the save step will happen first.
    	if (fMLintAction != null) {
    		if (dirty) {
    			fMLintAction.setName(EditorUtils.lookup("menuitem.Tools.SaveandMLint"));
	         }
             else {	
             	fMLintAction.setName(EditorUtils.lookup("menuitem.Tools.MLint"));
             }
        }
    	if (fProfilerAction != null) {
    		if (dirty) {
    			fProfilerAction.setName(EditorUtils.lookup("menuitem.Debug.SaveAndProfiler"));
	         }
             else {	
             	fProfilerAction.setName(EditorUtils.lookup("menuitem.Debug.Profiler"));
             }
        }
    	
    	if (fDependencyAction != null) {
    		if (dirty) {
    			fDependencyAction.setName(EditorUtils.lookup("menuitem.Debug.SaveAndDependency"));
	         }
             else {	
             	fDependencyAction.setName(EditorUtils.lookup("menuitem.Debug.Dependency"));
             }
        }
    	
    	// The publish submenu action is created only when createMenuBar builds the File menu, so
    	// any call made earlier leaves the submenu title unchanged.
    	if (fCodepadPublishSubmenuAction != null) {
    		if (dirty) {
    			fCodepadPublishSubmenuAction.setName(EditorUtils.lookup("menu.SaveAndPublish"));
	         }
             else {	
             	fCodepadPublishSubmenuAction.setName(EditorUtils.lookup("menu.Publish"));
             }
        }
    	
    	// Default publish action is handled separately
    	if (fCodepadPublishDefaultAction != null) {
    		setDefaultPublishLabel(dirty);
        }
    }
    
    /**
     * The codepad mode action is static, so the text set here appears in every window's menu.
     */
    static void setCodepadEnableText(String text) {
    	if (sCodepadModeAction != null) {
    		sCodepadModeAction.setName(text);
    	}
    }
    
    /**
     * Creates the menubar for a standard Editor window
     * 
     * @param fileMenuExtra  Additional File menu items. This may be null.
     * @param toolsMenuExtra Additional Tools menu items. This may be null.
     * @param toolsAction An additional Tools menu action. This may be null.
     * @param toolsMenuExtraSubMenus Submenus added at the top of the Tools menu
     * @return The menubar for the Editor
     */
    MJMenuBar createMenuBar(MJMenu fileMenuExtra, MJMenu toolsMenuExtra, Action toolsAction, MJMenu toolsMenuExtraSubMenus) {
        // Tagged menus such as File, Edit, Debug and Window are built here without title text,
        // carrying a DTMenuMergeTag or MLMenuMergeTag instead. Untagged menus such as Text, Go,
        // Tools and Codepad get localized titles from EditorUtils.lookup.
        final MJMenuBar menubar = new MJMenuBar();

        // File
        final MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        
        final MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);

        // If standalone, add New directly to the File menu
        if (EditorUtils.isStandalone()) {
            addAction(fileMenu, sNewFileAction);
        } else {
            addAction(newMenu, sNewFileAction);
            fileMenu.add(newMenu);
        }
        // The NEW_MFILE tag is set on the shared static action, so every call tags the same object
        // again.
        MLMenuMergeTag.NEW_MFILE.setTag(sNewFileAction);

        addAction(fileMenu, sOpenAction);
        DTMenuMergeTag.OPEN.setTag(sOpenAction);
        
        addAction(fileMenu, fOpenSelAction);
        
        addAction(fileMenu, fCloseFileAction);
        fileMenu.addSeparator();
        addAction(fileMenu, fSaveAction);
        DTMenuMergeTag.SAVE.setTag(fSaveAction);
        
        addAction(fileMenu, fSaveAsAction);
        addAction(fileMenu, sSaveAllAction);
        
        // The publish submenu and its action are created only when a default publish action
        // exists. Performing the submenu action does nothing; it only supplies the submenu title,
        // which setDirtyDependentLabels later renames.
        if(fCodepadPublishDefaultAction != null){
	        addAction(fileMenu, fCodepadPublishDefaultAction);
	        fCodepadPublishSubmenuAction = new MJAbstractAction(EditorUtils.lookup("menu.Publish")) {
				public void actionPerformed(ActionEvent e) {
					// Do nothing. 
				}
	        };
	        final MJMenu publishMenu = new MJMenu(fCodepadPublishSubmenuAction);
	        fileMenu.add(publishMenu);
	        addAction(publishMenu, fCodepadPublishHTMLAction);
	        addAction(publishMenu, fCodepadPublishXMLAction);
	        addAction(publishMenu, fCodepadPublishLatexAction);
	        // Word and PPT exports are only offered on Windows
	        if(PlatformInfo.isWindows()){
	        	addAction(publishMenu, fCodepadPublishWordAction);
	        	addAction(publishMenu, fCodepadPublishPPTAction);
	        }

        }

        if (fileMenuExtra != null) {
            fileMenu.addSeparator();
            fileMenu.add(fileMenuExtra);
        }
        // Save Workspace is a DTChildAction tagged SAVE_WORKSPACE with its accelerator key set to
        // DTChildAction.NULL_VALUE, and a new one is built on each call. It appears only with
        // MATLAB.
        if (sHaveMatlab) {
            MJAbstractAction saveWorkspaceAction = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            saveWorkspaceAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
            addAction(fileMenu, saveWorkspaceAction);
        }
        addAction(fileMenu, fPageSetupAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(fPageSetupAction);
        addAction(fileMenu, fPrintAction);
        DTMenuMergeTag.PRINT.setTag(fPrintAction);
        addAction(fileMenu, fPrintSelAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(fPrintSelAction);

        menubar.add(fileMenu);

        // Edit
        final MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        addAction(editMenu, fUndoAction);
        DTMenuMergeTag.UNDO.setTag(fUndoAction);
        addAction(editMenu, fRedoAction);
        DTMenuMergeTag.REDO.setTag(fRedoAction);
        addAction(editMenu, fCutAction);
        DTMenuMergeTag.CUT.setTag(fCutAction);
        addAction(editMenu, fCopyAction);
        DTMenuMergeTag.COPY.setTag(fCopyAction);
        addAction(editMenu, fPasteAction);
        DTMenuMergeTag.PASTE.setTag(fPasteAction);
        addAction(editMenu, fSelectAllAction);
        DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
        addAction(editMenu, fDeleteAction);
        MLMenuMergeTag.DELETE.setTag(fDeleteAction);
        addAction(editMenu, sFindAction);
        MLMenuMergeTag.FIND.setTag(sFindAction);
        addAction(editMenu, sFindAgainAction);
        addAction(editMenu, sFindAgainBackAction);
        addAction(editMenu, fFindSelAction);
        addAction(editMenu, sFindFilesAction);
        MLMenuMergeTag.FIND_FILES.setTag(sFindFilesAction);
        
        menubar.add(editMenu);

        // Text Menu
        final MJMenu textMenu = new MJMenu(EditorUtils.lookup("menu.Text"));
        addAction(textMenu, fEvalSelAction);
        // The separator follows Evaluate Selection only when that action exists, so the Text menu
        // never starts with a separator.
        if (fEvalSelAction != null) {
            textMenu.addSeparator();
        }
        addAction(textMenu, fMergeCommentsAction);
        addAction(textMenu, fCommentAction);
        addAction(textMenu, fUncommentAction);
        textMenu.addSeparator();
        addAction(textMenu, fUnindentAction);
        addAction(textMenu, fIndentAction);
        addAction(textMenu, fSmartIndentAction);
        textMenu.addSeparator();
        addAction(textMenu, fToUpperCaseAction);
        addAction(textMenu, fToLowerCaseAction);
        addAction(textMenu, fReverseCaseAction);
        textMenu.addSeparator();
        
        // Code folds menu.
        textFoldMenu = new MJMenu(fCodeFoldsMenuAction);

        // Object is used to validate and initialize the menu items of the Text/Code
        // Folds menu when that menu pops up.
        fCodeFoldMenuItemValidator = new CodeFoldsMenuItemValidationListener();
        // The validator is attached before the items are added. Each time the submenu opens, it
        // asks fComponent to validate the fold actions.
        textFoldMenu.addMenuListener(fCodeFoldMenuItemValidator);
        addAction(textFoldMenu, fExpandFoldAction);
        addAction(textFoldMenu, fCollapseFoldAction);
        textFoldMenu.addSeparator();
        addAction(textFoldMenu, fExpandAllFoldsAction);
        addAction(textFoldMenu, fCollapseAllFoldsAction);
        textMenu.add(textFoldMenu);
        
        menubar.add(textMenu);

        // Go
        final MJMenu goMenu = new MJMenu(EditorUtils.lookup("menu.Go"));
        addAction(goMenu, fPrevJumpAction);
        addAction(goMenu, fNextJumpAction);
        goMenu.addSeparator();
        addAction(goMenu, fToggleBookmarkAction);
        addAction(goMenu, fNextBookmarkAction);
        addAction(goMenu, fPrevBookmarkAction);
        goMenu.addSeparator();	
    	addAction(goMenu, fGotoAction);
    	menubar.add(goMenu);

        // Tools
        final MJMenu toolsMenu = new MJMenu(EditorUtils.lookup("menu.Tools"));
        // The extra submenus passed by the caller go first in Tools, ahead of any MATLAB-only
        // items.
        toolsMenu.add(toolsMenuExtraSubMenus);

        // Debug, Codepad, Dependency Report and Profiler appear only with MATLAB. In standalone
        // mode, Tools keeps just the extra submenus.
        if (showMatlabItems()) {
            // Debug
            final MJMenu debugMenu = createDebugMenu();
            // The forwarding listener is installed while the menu is empty; it passes events to
            // whichever listener setDebugMenuListener last stored.
            installDebugMenuListener(debugMenu);
            addAction(debugMenu, fGoAction);
            MLMenuMergeTag.CONTINUE.setTag(fGoAction);
            // createRunMenu also stores the new menu in fRunMenu, the field that cleanup uses to
            // clear the customizer.
            final JMenu runMenu = createRunMenu();
            debugMenu.add(runMenu);
            addAction(debugMenu, fGoUntilAction);
            debugMenu.addSeparator();
            addAction(debugMenu, fToggleBreakpointAction);
            addAction(debugMenu, fConditionBreakpointAction);
            addAction(debugMenu, fEnableBreakpointAction);
            debugMenu.add(new DTMenuBoundary(MLMenuMergeTag.CLEAR_BREAKPOINTS));
            menubar.add(debugMenu);

            // Codepad
            final MJMenu codepadMenu = new MJMenu(EditorUtils.lookup("menu.Codepad"));
        addAction(codepadMenu, sCodepadModeAction);
        codepadMenu.addSeparator();
        addAction(codepadMenu, fCodepadEvalCellAction);
        addAction(codepadMenu, fCodepadEvalCellAdvanceAction);
        addAction(codepadMenu, fCodepadEvalFileAction);
        codepadMenu.addSeparator();
        addAction(codepadMenu, fCodepadAddDividerAction);
        addAction(codepadMenu, fCodepadCreateCellAction);
        MJMenu codepadInsertMenu = createCodepadInsertMenu();
        codepadMenu.add(codepadInsertMenu);
        codepadMenu.addSeparator();
        addAction(codepadMenu, fCodepadNextAction);
        addAction(codepadMenu, fCodepadPrevAction);
        menubar.add(codepadMenu);
	    	
        toolsMenu.addSeparator();
        
            // Dependency report
            addAction(toolsMenu, fDependencyAction);
            
            // MATLAB Profiler
            addAction(toolsMenu, fProfilerAction);
            // The separator is added only when a Tools action or extra submenu follows it.
            if (toolsMenuExtra != null || toolsAction != null) {
                toolsMenu.addSeparator();
            }
            
            addAction(toolsMenu,toolsAction);
            
            // Tools
            if (toolsMenuExtra != null) {
                toolsMenu.add(toolsMenuExtra);
            }
            
         
        }

        menubar.add(toolsMenu);

        // Window
        if (fSplitScreenMenuBar != null) {
            final MJMenu windowMenu = new MJMenu();
            DTMenuMergeTag.WINDOW.setTag(windowMenu);
            windowMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
            windowMenu.add(fSplitScreenMenuBar);
            windowMenu.addSeparator();
            menubar.add(windowMenu);
        }
        
        // The Help menu goes last, after Window, on the platforms where one is added.
        removeProductHelpAccelerator(menubar);
        
        return menubar;
    }

    /**
     * The listener forwards events instead of registering fDebugMenuListener directly, so
     * setDebugMenuListener can swap the listener without touching the menu. Events are dropped
     * while no listener is set.
     */
    private void installDebugMenuListener(final MJMenu debugMenu) {
        // Forward debug menu events to the listener set via setDebugMenuListener.
        debugMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(final MenuEvent e) {
                if (fDebugMenuListener != null) {
                    fDebugMenuListener.menuCanceled(e);
                }
            }

            public void menuDeselected(final MenuEvent e) {
                if (fDebugMenuListener != null) {
                    fDebugMenuListener.menuDeselected(e);
                }
            }

            public void menuSelected(final MenuEvent e) {
                if (fDebugMenuListener != null) {
                    fDebugMenuListener.menuSelected(e);
                }
            }
        });
    }
    
    /**
     * Validates the menu items in the "Text/Code Folds" submenu of the 
     * main menu when that menu pops up.
     */
    class CodeFoldsMenuItemValidationListener implements MenuListener {

        /**
         * Validates the code fold actions when the menu pops up 
         */
        public void menuSelected(final MenuEvent e) {
            // Depends on fComponent having been set by createSyntaxTextPaneActions. cleanup
            // removes this listener from the Text menu's fold submenu before it clears fComponent.
            fComponent.validateCodeFoldActions();
        }
        
        /**
         * Not used - These menus are validated when they pop up
         */
        public void menuDeselected(MenuEvent e) {
        }

        /**
         * Not used - These menus are validated when they pop up
         */
        public void menuCanceled(MenuEvent e) {
        }
    }

    /**
     * Builds a Debug menu with no title, tagged DEBUG. The step, step-in and step-out actions come
     * from DebugActions, and each is tagged here as well, so both menu-bar variants use the same
     * tagged actions.
     */
    private static MJMenu createDebugMenu() {
        final MJMenu menu = new MJMenu();
        MLMenuMergeTag.DEBUG.setTag(menu);

        addAction(menu, DebugActions.getStepNoEchoAction());
        MLMenuMergeTag.STEP.setTag(DebugActions.getStepNoEchoAction());
        addAction(menu, DebugActions.getStepInNoEchoAction());
        MLMenuMergeTag.STEP_IN.setTag(DebugActions.getStepInNoEchoAction());
        addAction(menu, DebugActions.getStepOutNoEchoAction());
        MLMenuMergeTag.STEP_OUT.setTag(DebugActions.getStepOutNoEchoAction());

        return menu;
    }

    /**
     * Creates the menubar for a simpler non-document Editor window.
     * It contains File and, with MATLAB, Debug.
     * 
     * @return The menubar for the Editor
     */
    static MJMenuBar createGroupMenuBar() {
        final MJMenuBar menubar = new MJMenuBar();

        // File
        final MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        
        final MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);
        
        // Close Group appears only when not standalone, and it comes before New, which is added
        // either to File directly or to the New submenu.
        if (!EditorUtils.isStandalone()) {
            addAction(fileMenu, sCloseGroupAction);
        }
        if (EditorUtils.isStandalone()) {
            addAction(fileMenu, sNewFileAction);
        } else {
            addAction(newMenu, sNewFileAction);
            fileMenu.add(newMenu);
        }
        
        MLMenuMergeTag.NEW_MFILE.setTag(sNewFileAction);
        addAction(fileMenu, sOpenAction);
        DTMenuMergeTag.OPEN.setTag(sOpenAction);
        // showMatlabItems returns the same flag that createMenuBar tests, so both menu bars
        // include Save Workspace under the same condition.
        if (showMatlabItems()) {
            MJAbstractAction saveWorkspaceAction = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            saveWorkspaceAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
            addAction(fileMenu, saveWorkspaceAction);
        }
        menubar.add(fileMenu);

        if (showMatlabItems()) {
            // Debug
            final MJMenu debugMenu = createDebugMenu();
            // This static method has no instance fGoAction, so the group menu bar uses the
            // continue action from DebugActions instead, tagged CONTINUE.
            addAction(debugMenu, DebugActions.getContinueNoEchoAction());
            MLMenuMergeTag.CONTINUE.setTag(DebugActions.getContinueNoEchoAction());
            menubar.add(debugMenu);

        }

        removeProductHelpAccelerator(menubar);
        return menubar;
    }
    
    /**
     * On non-Mac platforms, appends a Help menu tagged HELP that holds only a PRODUCT_HELP child
     * action, with its accelerator key set to DTChildAction.NULL_VALUE. On Mac, the menu bar is
     * left unchanged.
     */
    private static void removeProductHelpAccelerator(MJMenuBar menubar) {
        // Remove the accelerator of the product help item in the Help menu on non-Mac platforms.
        if (!PlatformInfo.isMacintosh()) {
            MJAbstractAction helpAction = new DTChildAction(MLMenuMergeTag.PRODUCT_HELP);
            helpAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
            MJMenu helpMenu = new MJMenu();
            helpMenu.add(helpAction);
            DTMenuMergeTag.HELP.setTag(helpMenu);
            menubar.add(helpMenu);
        }
    }

    /**
     * Each of the three overloads returns null for a null action and otherwise the created item.
     * Callers that keep the result, such as createToolbar and createCodepadToolbar, may therefore
     * store null.
     */
    private static JMenuItem addAction(MJMenu menu, Action action) {
        if (action != null) {
            return menu.add(action);
        }
        return null;
    }

    private JMenuItem addAction(MJPopupMenu menu, Action action) {
        if (action == null) {
            return null;
        }
        return menu.add(action);
    }

    private static JButton addAction(MJToolBar bar, Action action) {
        if (action != null) {
            return bar.add(action);
        }
        return null;
    }

    /**
     * Returns the flag fixed at class load; it never changes afterwards.
     */
    private static boolean showMatlabItems() {
        return sHaveMatlab;
    }

    private static void setHaveMatlab(final boolean haveMatlab) {
        sHaveMatlab = haveMatlab;
    }

    /**
     * Returns null until createToolbar has run, or when the function menu action was null.
     */
    Component getToolbarFunctionComponent() {
        return fToolbarFunctionComponent;
    }

    Component getToolbarCellTitleComponent() {
        return fToolbarCellTitleComponent;
    }
    
    Component getToolbarCodepadDemoComponent() {
        return fToolbarCodepadDemoComponent;
    }

    /**
     * The button is created on first call and reused afterwards. Toolbar building and the enable
     * methods all reach the same button through this method. fGoAction is created in the
     * constructor, so the button can be built at any time after construction.
     */
    PickerButton getRunButton() {
        if (fRunButton == null) {
            fRunButton = new PickerButton(fGoAction);
            fRunButton.setName("runButton");
            fRunButton.setActionTracking(false);
            fRunButton.setDropDownToolTipText(EditorUtils.lookup("tooltip.runButton.dropDown"));
        }
        return fRunButton;
    }

    /**
     * This customizer belongs to the run button's own drop-down and is separate from the run
     * menu's customizer.
     */
    void setRunButtonPopupMenuCustomizer(final DropdownButton.PopupMenuCustomizer customizer) {
        getRunButton().setPopupMenuCustomizer(customizer);
    }

    /**
     * Uses the customizer stored at the time of the call; later calls to
     * setRunMenuPopupMenuCustomizer do not reach this menu. Each call builds a new menu and
     * replaces fRunMenu, and clearing the action's tip leaves the action with no tooltip text.
     */
    JideMenu createRunMenu() {
        fRunMenu = new JideMenu(fRunConfigurationsAction);
        fRunMenu.setPopupMenuCustomizer(fRunMenuPopupMenuCustomizer);
        fRunConfigurationsAction.setTip(null);

        // Let the customizer fill the popup menu when the menu is shown.
        fRunMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(final MenuEvent e) {
            }

            public void menuDeselected(final MenuEvent e) {
            }

            public void menuSelected(final MenuEvent e) {
                // Runs each time the menu opens, so the customizer can refill the popup to reflect
                // the current state. After cleanup the customizer is null and the popup is left as
                // it is.
                if (fRunMenu.getPopupMenuCustomizer() != null) {
                    JPopupMenu popupMenu = ((JMenu) e.getSource()).getPopupMenu();
                    fRunMenu.getPopupMenuCustomizer().customize(popupMenu);
                }
            }
        });
        return fRunMenu;
    }

    /**
     * Name and tip are reset together, so the run menu's action carries only the given file text
     * and no tooltip.
     */
    void updateRunConfigurationsMenuActionName(final String file) {
        fRunConfigurationsAction.setName(file);
        fRunConfigurationsAction.setTip(null);
    }
    
    void setRunMenuPopupMenuCustomizer(final JideMenu.PopupMenuCustomizer customizer) {
        fRunMenuPopupMenuCustomizer = customizer;
    }
    
    /**
     * Renames the Go action, which also backs the run button created by getRunButton.
     */
    void updateGoActionName(final String fileName) {
        fGoAction.setName(fileName);
    }
    
    void setDebugMenuListener(final MenuListener listener) {
        fDebugMenuListener = listener;
    }

    /**
     * Uses an ArmedToolbar so that arming the toolbar also arms the stack panel. The debug section
     * appears only with MATLAB, the stack panel is added last when given, and the item for the
     * function menu action is kept in fToolbarFunctionComponent.
     */
    MJToolBar createToolbar(final StackComboBoxPanel stack) {
        MJToolBar toolbar = new ArmedToolbar(stack);
        toolbar.setName(EditorUtils.lookup("editor.toolbar"));
        toolbar.setFloatable(false);

        addAction(toolbar, sNewFileAction);
        addAction(toolbar, sOpenAction);
        addAction(toolbar, fSaveAction);
        toolbar.addSeparator();
        addAction(toolbar, fCutAction);
        addAction(toolbar, fCopyAction);
        addAction(toolbar, fPasteAction);
        addAction(toolbar, fUndoAction);
        addAction(toolbar, fRedoAction);
        toolbar.addSeparator();
        addAction(toolbar, fPrintAction);
        toolbar.addSeparator();
        addAction(toolbar, sFindAction);
        addAction(toolbar, fPrevJumpAction);
        addAction(toolbar, fNextJumpAction);
        fToolbarFunctionComponent = addAction(toolbar, fFunctionMenuAction);

        if (showMatlabItems()) {
            toolbar.addSeparator();
            toolbar.add(getRunButton());
            addAction(toolbar, fToggleBreakpointAction);
            addCommonDebugActions(toolbar);
            addAction(toolbar, DebugActions.getExitDebugAction());
        }

        if (stack != null) {
            toolbar.addSeparator();
            toolbar.add(stack);
        }
        return toolbar;
    }

    /**
     * Shared by createToolbar and createGroupToolbar, so both toolbars show the same
     * clear-breakpoints and step buttons in the same order.
     */
    private static void addCommonDebugActions(final MJToolBar toolbar) {
        addAction(toolbar, DebugActions.getClearAllBkptsAction());
        addAction(toolbar, DebugActions.getStepNoEchoAction());
        addAction(toolbar, DebugActions.getStepInNoEchoAction());
        addAction(toolbar, DebugActions.getStepOutNoEchoAction());
    }

    /**
     * A plain MJToolBar, so arming is not passed to the stack panel. It uses the continue action
     * from DebugActions because this static method has no instance Go action.
     */
    static MJToolBar createGroupToolbar(final StackComboBoxPanel stack) {
        MJToolBar toolbar = new MJToolBar();
        toolbar.setName(EditorUtils.lookup("editor.toolbar"));
        toolbar.setFloatable(false);

        addAction(toolbar, sNewFileAction);
        addAction(toolbar, sOpenAction);

        if (showMatlabItems()) {
            toolbar.addSeparator();
            addAction(toolbar, DebugActions.getContinueNoEchoAction());
            addCommonDebugActions(toolbar);
            addAction(toolbar, DebugActions.getExitDebugAction());
        }

        if (stack != null) {
            toolbar.addSeparator();
            toolbar.add(stack);
        }
        return toolbar;
    }

    /**
     * The value groups are added only when both text fields are supplied. Each field sits between
     * its decrease and increase buttons: minus, field, plus; then divide, field, multiply. The
     * cell-title and demo items are kept for the getters.
     */
    MJToolBar createCodepadToolbar(final MJTextField minusField,
                                   final MJTextField divideField) {
        MJToolBar toolbar = new MJToolBar();
        toolbar.setName(EditorUtils.lookup("codepad.toolbarName"));
        toolbar.setFloatable(false);
        
        addAction(toolbar, fCodepadPublishDefaultAction);
        toolbar.addSeparator();
        addAction(toolbar, fCodepadEvalCellAction);
        addAction(toolbar, fCodepadEvalCellAdvanceAction);
        addAction(toolbar, fCodepadEvalFileAction);

        if (minusField != null && divideField != null) {
            toolbar.addSeparator();
            addAction(toolbar, fCodepadMinusAction);
            toolbar.add(minusField);
            addAction(toolbar, fCodepadPlusAction);
            toolbar.addSeparator();
            addAction(toolbar, fCodepadDivideAction);
            toolbar.add(divideField);
            addAction(toolbar, fCodepadMultiplyAction);
        }
        toolbar.addSeparator();
        addAction(toolbar, fCodepadAddDividerAction);
        fToolbarCellTitleComponent = addAction(toolbar, fCodepadCellTitleAction);
        toolbar.addSeparator();
        fToolbarCodepadDemoComponent = addAction(toolbar, fCodepadDemoAction);
        return toolbar;
    }

    /**
     * Rebuilds the given popup in place, so the same menu object can be reused; dispose and
     * removeAll clear any earlier items first. The first separator is added only when at least one
     * of evaluate, open or help on selection was added, so the menu never starts with a separator.
     */
    MJPopupMenu createContextMenu(final MJPopupMenu contextMenu) {
        // Start from an empty menu.
        contextMenu.dispose();
        contextMenu.removeAll();

        addAction(contextMenu, fEvalSelAction);
        addAction(contextMenu, fOpenSelAction);
        addAction(contextMenu, fHelpSelAction);
        if (contextMenu.getComponentCount() > 0) {
            contextMenu.addSeparator();
        }

        addAction(contextMenu, fCutAction);
        addAction(contextMenu, fCopyAction);
        addAction(contextMenu, fPasteAction);
        contextMenu.addSeparator();
        addAction(contextMenu, fMergeCommentsAction);
        addAction(contextMenu, fCommentAction);
        addAction(contextMenu, fUncommentAction);
        addAction(contextMenu, fSmartIndentAction);
        contextMenu.addSeparator();
        // A new fold submenu is built on each call, over the same fold actions as the Text menu.
        final MJMenu codeFoldsMenu = new MJMenu(fCodeFoldsMenuAction);
        addAction(codeFoldsMenu, fExpandFoldAction);
        addAction(codeFoldsMenu, fCollapseFoldAction);
        codeFoldsMenu.addSeparator();
        addAction(codeFoldsMenu, fExpandAllFoldsAction);
        addAction(codeFoldsMenu, fCollapseAllFoldsAction);
        contextMenu.add(codeFoldsMenu);

        // The codepad and breakpoint sections appear only with MATLAB. The insert submenu is a new
        // instance made by createCodepadInsertMenu.
        if (showMatlabItems()) {
            contextMenu.addSeparator();
            addAction(contextMenu, fCodepadEvalCellAction);
            addAction(contextMenu, fCodepadAddDividerAction);
            addAction(contextMenu, fCodepadCreateCellAction);
            MJMenu insertMenu = createCodepadInsertMenu();
            contextMenu.add(insertMenu);

            contextMenu.addSeparator();
            addAction(contextMenu, fToggleBreakpointAction);
            addAction(contextMenu, fConditionBreakpointAction);
            addAction(contextMenu, fEnableBreakpointAction);
            addAction(contextMenu, fGoUntilAction);
        }
        // Split-screen entries come last and appear only when createSyntaxTextPaneActions supplied
        // a context menu.
        if (fSplitScreenContextMenu != null) {
            contextMenu.addSeparator();
            contextMenu.add(fSplitScreenContextMenu);
        }
        return contextMenu;
    }
    
    /**
     * Called by both createMenuBar and createContextMenu; each call returns a new menu over the
     * same shared actions. The title item without a cell break, and the force-snapshot item with
     * its separator, appear only when EditorOptions.isFunctionPublishingEnabled() is true at build
     * time.
     */
    private MJMenu createCodepadInsertMenu() {
    	final MJMenu codepadInsertMenu = new MJMenu(EditorUtils.lookup("menu.Codepad.InsertMenu"));
        addAction(codepadInsertMenu, fCodepadDocumentTitleAction);
        addAction(codepadInsertMenu, fCodepadCreateTitleAction);
        if (EditorOptions.isFunctionPublishingEnabled()) {
            addAction(codepadInsertMenu, fCodepadCreateTitleNoCellBreakAction);
        }
        codepadInsertMenu.addSeparator();
        addAction(codepadInsertMenu, fCodepadBoldTextAction);
        addAction(codepadInsertMenu, fCodepadItalicTextAction);
        addAction(codepadInsertMenu, fCodepadMonoTextAction);
        addAction(codepadInsertMenu, fCodepadHyperlinkAction);
        codepadInsertMenu.addSeparator();
        addAction(codepadInsertMenu, fCodepadPreformattedAction);
        addAction(codepadInsertMenu, fCodepadImageTextAction);
        addAction(codepadInsertMenu, fCodepadBulletListAction);
        addAction(codepadInsertMenu, fCodepadNumberedListAction);
        addAction(codepadInsertMenu, fCodepadHtmlMarkupAction);
        addAction(codepadInsertMenu, fCodepadLatexMarkupAction);
        addAction(codepadInsertMenu, fCodepadTexEqAction);
        if (EditorOptions.isFunctionPublishingEnabled()) {
            codepadInsertMenu.addSeparator();
            addAction(codepadInsertMenu, fCodepadForceSnapshotAction);
    }
    	return codepadInsertMenu;
    }

    MJAbstractAction getShowMLintReportAction() {
        return fMLintAction;
    }

    static MJAbstractAction getShowEmlMLintMessages() {
        return sShowEmlMLintMessages;
    }

    static MJAbstractAction getShowDeploymentMLintMessages() {
        return sShowDeploymentMLintMessages;
    }

    static MJAbstractAction getNewFileAction() {
        return sNewFileAction;
    }

    static MJAbstractAction getOpenAction() {
        return sOpenAction;
    }

    private MJAbstractAction getSaveAction() {
        return fSaveAction;
    }

    /**
     * Toolbar that passes its armed state on to the stack panel given at construction.
     */
    private static class ArmedToolbar extends MJToolBar {
        private StackComboBoxPanel iStackDisplay;

        private ArmedToolbar(StackComboBoxPanel aStackDisplay) {
            super();
            iStackDisplay = aStackDisplay;
        }

        /**
         * The toolbar's own state is set first; the stack panel is updated only when one was
         * given.
         */
        public void setArmed(boolean armed) {
            super.setArmed(armed);
            if (iStackDisplay != null) {
                iStackDisplay.setArmed(armed);
            }
        }
    }

    /**
     * An action that backs the run menu. It only provides the menu's title
     * text; the menu contents are filled in by a popup menu customizer.
     */
    private static class RunMenuAction extends MJAbstractAction {            

        public RunMenuAction() {
            super();
        }

        /**
         * Nothing is done here; the menu contents are customized separately
         */
        public void actionPerformed(final ActionEvent e) {
        }
    };
}
