/*
 * Builds the editor's toolstrip tool set: a per-editor TSToolSet read from the editor tool set XML
 * and filled with actions under tool names, plus a static Registrar that registers a shared tool
 * set and tab configuration with the toolstrip registry. The constructor fills the file, edit,
 * navigate, breakpoints and run sections in that order. The run section gets its run, cell,
 * profiler and run-to-cursor tools only when the editor holds M code. Decorators set button
 * widths, tooltips and enabled state as components are created, while editor and execution
 * listeners keep the save icon, compare actions and run-to-cursor action current until dispose
 * removes them.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.desk.MLToolstripFactory;
import com.mathworks.mde.difftool.DiffAgainstAutosaveAction;
import com.mathworks.mde.difftool.DiffAgainstBrowseAction;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolAction;
import com.mathworks.mde.editor.EditorAction.ObservableAction;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.editor.debug.EditorDebugToolstripUtils;
import com.mathworks.mde.editor.plugins.difftool.DiffToolInfoImpl;
import com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions;
import com.mathworks.mde.editor.plugins.matlab.MatlabMenuContributor;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionEvent.InterpretedStatus;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSet.ToolDecorator;
import com.mathworks.toolstrip.factory.TSToolSet.ToolLocation;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;
import com.mathworks.widgets.util.EmptyIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;

import org.apache.commons.lang.Validate;

public class EditorToolSetFactory
{
    /**
     * Bundle name is this class's package plus ".resources.RES_Editor_Toolstrip"; it supplies the
     * labels used to size the run, continue and pause buttons and the header of the recent files
     * group.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(EditorToolSetFactory.class.getPackage().getName() + ".resources.RES_Editor_Toolstrip");

    private final Editor fEditor;
    private final ActionManager fActionManager;
    /**
     * Owned by this instance and created in the constructor from the same XML resource the
     * Registrar reads, then filled with actions bound to this editor.
     */
    private TSToolSet fToolSet;
    /**
     * Checkbox actions for stopping on error or warning; their selected state is re-read from the
     * debug services each time the breakpoints list is decorated.
     */
    private MJAbstractAction fStopIfErrorAction;
    private MJAbstractAction fStopIfWarningAction;
    /**
     * Created only for M-code editors and stays null otherwise, which is why dispose checks it.
     */
    private RunMenu fRunMenu;
    /**
     * Removes the save icon listener; set by populateSaveAction while the file section is filled.
     */
    private Disposable fSaveActionDisposable;
    /**
     * Held so that dispose can remove these listeners from the editor and from the execution
     * services.
     */
    private EditorEventListener fGoUntilActionEditorEventListener;
    private EditorEventListener fCompareActionEditorEventListener;
    private MLExecutionListener fGoUntilExecutionListener;

    /**
     * Registers the editor tab configuration and the shared editor tool set with the toolstrip.
     */
    public static class Registrar implements ToolstripInfoRegistrar
    {
        /**
         * Adds the tab configuration first, then builds a tool set whose actions do not depend on
         * any one editor (new, open, debug controls, goto), registers its contents and the tool
         * set, and lets tab contributors register their tool sets against the same editor tab.
         */
        public void registerToolstripInfo(TSRegistry registry)
        {
            TSTabConfiguration tabConfig = readTabConfiguration("EditorTab.xml");
            registry.addTabConfiguration(tabConfig);

            TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(EditorToolSetFactory.class, "resources/EditorToolset.xml"));
            toolSet.addSupplier("stack", EditorDebugToolstripUtils.createStackToolSupplier());
            toolSet.configureAndAdd("new", new ChildAction(MLDesktop.getInstance().getNewBlankMFileAction()));
            MLToolstripFactory.populateNewEditorFileActions(toolSet, MLDesktop.getInstance(), "new");
            toolSet.configureAndAdd("open", new ChildAction(EditorAction.OPEN.getAction()));
            toolSet.configureAndAdd("default_open", new ChildAction(EditorAction.OPEN.getAction()));
            toolSet.configureAndAdd("open_as_text", new ChildAction(EditorAction.OPEN_AS_TEXT.getAction()));

            populateDebugSection(toolSet);

            // "goto" is bound to an action that always reports disabled and ignores events, so the
            // tool exists in the shared set but can never fire.
            toolSet.configureAndAdd("goto", new ChildAction(createDummyDisabledAction()));
            registry.addToolSetContents(toolSet.getContents());

            registry.addToolSet(toolSet);

            EditorUtils.registerEditorTabContributorToolsets(registry, tabConfig, EditorToolstripTabContributor.Tab.EDITOR);
        }

        /**
         * isEnabled is overridden to return false, so no later setEnabled call can turn this
         * action on.
         */
        private static MJAbstractAction createDummyDisabledAction()
        {
            return new MJAbstractAction()
            {
                public void actionPerformed(ActionEvent e) {}

                public boolean isEnabled()
                {
                    return false;
                }
            };
        }
    }

    /**
     * Shared by the Registrar and by populateRunSection, so both tool sets get the same no-echo
     * continue and step actions, exit debug, clear all breakpoints and pause. Continue and pause
     * each get a width decorator and tooltip registration. The pause decorator here is built with
     * inDebug true, so it sizes the button only while debugging.
     */
    private static void populateDebugSection(TSToolSet toolSet)
    {
        DebuggerManager debuggerManager = DebuggerManager.getInstance();

        toolSet.configureAndAdd("continue", new ChildAction(debuggerManager.getContinueActionNoEcho()));
        toolSet.addDecorator("continue", createContinueDecorator());
        toolSet.addDecorator("continue", createToolTipRegistrationDecorator());
        toolSet.configureAndAdd("pause_execution", EditorPauseAction.getAction());
        toolSet.addDecorator("pause_execution", createPauseDecorator(true));
        toolSet.addDecorator("pause_execution", createToolTipRegistrationDecorator());
        toolSet.configureAndAdd("step", new ChildAction(debuggerManager.getStepActionNoEcho()));
        toolSet.configureAndAdd("step_in", new ChildAction(debuggerManager.getStepInActionNoEcho()));
        toolSet.configureAndAdd("step_out", new ChildAction(debuggerManager.getStepOutActionNoEcho()));
        toolSet.configureAndAdd("exit_debug", new ChildAction(debuggerManager.getExitDebugAction()));
        toolSet.configureAndAdd("clear_all_breakpoints", new ChildAction(DebugActions.getClearAllBkptsAction()));
    }

    /**
     * Only the instance placed on the toolstrip tab is resized, using the continue label as the
     * run-side width.
     */
    private static ToolDecorator createContinueDecorator()
    {
        return new TSToolSet.ToolDecorator()
        {
            public void decorateTool(JComponent component, TSToolSet.ToolLocation toolLocation)
            {
                if (toolLocation == TSToolSet.ToolLocation.TOOLSTRIP_TAB) {
                    updateButtonWithPause(component, true);
                }
            }
        };
    }

    /**
     * Both collaborators must be non-null. Order matters: populateRunSection adds a decorator to
     * the "compare" tool, which populateFileSection configures earlier.
     */
    public EditorToolSetFactory(Editor editor, ActionManager actionManager, final RunMenuUnhandledException runMenuUnhandledException)
    {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");

        fEditor = editor;
        fActionManager = actionManager;
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(EditorToolSetFactory.class, "resources/EditorToolset.xml"));

        populateFileSection();
        populateEditSection();
        populateNavigateSection();
        populateBreakpointsSection();
        populateRunSection(runMenuUnhandledException);
    }

    public TSToolSet getToolSet()
    {
        return fToolSet;
    }

    /**
     * Reads a fresh tab configuration on each call, then trims it. If isDebugging is true, run is
     * removed from the run section and continue from the debug section, leaving pause in both;
     * otherwise pause is removed from both. The run section is hidden unless there is a notebook
     * and no debugger. For example, hasNotebook=true, hasDebugger=true hides run and shows debug,
     * while hasNotebook=true, hasDebugger=false shows run and hides debug.
     */
    public TSTabConfiguration getTabConfig(boolean hasNotebook, boolean hasDebugger, boolean isDebugging)
    {
        TSTabConfiguration tabConfig = readTabConfiguration("EditorTab.xml");
        if (isDebugging) {
            tabConfig.removeTool("run", "run", "editor_toolset");
            tabConfig.removeTool("debug", "continue", "editor_toolset");
        } else {
            tabConfig.removeTool("run", "pause_execution", "editor_toolset");
            tabConfig.removeTool("debug", "pause_execution", "editor_toolset");
        }

        if (!hasNotebook || hasDebugger) {
            tabConfig.getSection("run").setVisible(false);
        }

        if (!hasDebugger) {
            tabConfig.getSection("debug").setVisible(false);
        }
        return tabConfig;
    }

    /**
     * Removes the listeners registered during construction and disposes the save icon listener.
     * The run menu is disposed only if it was created.
     */
    public void dispose()
    {
        fEditor.removeEventListener(fCompareActionEditorEventListener);
        fEditor.removeEventListener(fGoUntilActionEditorEventListener);
        MLExecuteServices.removeMLExecutionListener(fGoUntilExecutionListener);
        fSaveActionDisposable.dispose();
        if (fRunMenu != null) {
            fRunMenu.dispose();
        }
    }

    /**
     * Besides the blank-file action, populateNewEditorFileActions adds further new-file entries
     * under the "new" tool.
     */
    private void populateFileSection()
    {
        MLDesktop desktop = MLDesktop.getInstance();

        // "New"
        fToolSet.configureAndAdd("new", new ChildAction(desktop.getNewBlankMFileAction()));
        MLToolstripFactory.populateNewEditorFileActions(fToolSet, MLDesktop.getInstance(), "new");

        // "Find Files"
        fToolSet.configureAndAdd("find_files", new ChildAction(fActionManager.getAction(EditorAction.FIND_FILES)));

        // "Open"
        populateOpenAction();

        // "Save"
        fSaveActionDisposable = populateSaveAction(fEditor, fToolSet, fActionManager);

        // "Print"
        fToolSet.configureAndAdd("print", new ChildAction(fActionManager.getAction(EditorAction.PRINT)));
        // print and default_print wrap the same PRINT action, each in its own ChildAction.
        fToolSet.configureAndAdd("default_print", new ChildAction(fActionManager.getAction(EditorAction.PRINT)));
        fToolSet.configureAndAdd("print_selection", new ChildAction(fActionManager.getAction(EditorAction.PRINT_SELECTION)));
        fToolSet.configureAndAdd("page_setup", new ChildAction(fActionManager.getAction(EditorAction.PAGE_SETUP)));

        // "Compare"
        populateCompareActions();
    }

    /**
     * One ChildAction is shared by save and default_save, so an icon change on it reaches both
     * tools. Listing "buttonIcon" for injection lets ContextTargetingManager push that property to
     * the targeted tools. save_backup is added only when the storage is or will be backed by a
     * file. The caller owns the returned Disposable and must dispose it to detach the editor
     * listener.
     */
    public static Disposable populateSaveAction(final Editor editor, TSToolSet toolSet, ActionManager actionManager)
    {
        final Action saveAction = new ChildAction(actionManager.getAction(EditorAction.SAVE), false);
        toolSet.configureAndAdd("save", saveAction);
        toolSet.configureAndAdd("default_save", saveAction);
        // The icon starts from the current dirty state and is swapped on each DIRTY_STATE_CHANGED
        // event afterwards.
        saveAction.putValue("buttonIcon", getSaveIcon(editor));
        ContextTargetingManager.setPropertiesToInject(saveAction, new String[]{"buttonIcon"});

        toolSet.configureAndAdd("save_as", new ChildAction(actionManager.getAction(EditorAction.SAVE_AS)));
        toolSet.configureAndAdd("save_all", new ChildAction(actionManager.getAction(EditorAction.SAVE_ALL)));
        if (StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation())) {
            toolSet.configureAndAdd("save_backup", new ChildAction(actionManager.getAction(EditorAction.SAVE_BACKUP)));
        }

        final EditorEventListener editorEventListener = new EditorEventListener()
        {
            public void eventOccurred(EditorEvent editorEvent)
            {
                if (editorEvent == EditorEvent.DIRTY_STATE_CHANGED) {
                    saveAction.putValue("buttonIcon", getSaveIcon(editor));
                }
            }
        };
        editor.addEventListener(editorEventListener);
        // The returned Disposable is the only handle for removing this listener from the editor.
        return new Disposable()
        {
            public void dispose()
            {
                editor.removeEventListener(editorEventListener);
            }
        };
    }

    /**
     * Builds fresh 16 and 24 pixel icon sets on each call and returns the dirty pair when
     * editor.isDirty() is true.
     */
    private static Icon getSaveIcon(Editor editor)
    {
        IconSet iconSet_dirty = new IconSet(Arrays.asList(new Icon[]{ProvisionalIcon.SAVE_DIRTY_16.getIcon(), ProvisionalIcon.SAVE_DIRTY_24.getIcon()}));
        IconSet iconSet = new IconSet(Arrays.asList(new Icon[]{ProvisionalIcon.SAVE_16.getIcon(), ProvisionalIcon.SAVE_24.getIcon()}));
        return editor.isDirty() ? iconSet_dirty : iconSet;
    }

    /**
     * Every editor gets the debug section and the stack supplier. M-code editors also get run,
     * pause, cell evaluation, profiler and run-to-cursor tools.
     */
    private void populateRunSection(RunMenuUnhandledException runMenuUnhandledException)
    {
        populateDebugSection(fToolSet);

        if (fEditor.isMCode()) {
            // The run menu is given the state change listener so that its icon changes propagate
            // to the "run" action.
            fRunMenu = new RunMenu(fEditor, getRunStateChangeListener(), runMenuUnhandledException);

            final MJAbstractAction runAction = (MJAbstractAction) EditorUtils.createRunOrPublishAction(
                fEditor, MatlabMenuContributor.RUN_OR_CONTINUE, "Run", ProvisionalIcon.RUN_24, RunConfiguration.TYPE, fRunMenu);
            fToolSet.configureAndAdd("run", runAction);
            // Sets the initial run icon. Later changes arrive through runButtonStateChanged.
            fToolSet.getAction("run").putValue("buttonIcon", fRunMenu.getRunIcon());

            fToolSet.addDecorator("run", createRunDecorator());
            fToolSet.addDecorator("run", createToolTipRegistrationDecorator());
            // pause_execution was already configured by populateDebugSection with an inDebug=true
            // decorator. Adding an inDebug=false decorator here means exactly one of the two sizes
            // the tab button, whichever matches the current debugging state.
            fToolSet.configureAndAdd("pause_execution", EditorPauseAction.getAction());
            fToolSet.addDecorator("pause_execution", createPauseDecorator(false));
            fToolSet.addDecorator("pause_execution", createToolTipRegistrationDecorator());

            final CodepadActionManager actionManager = CodepadActionManager.getCodepadActionManager(fEditor);
            fToolSet.configureAndAdd("run_cell_and_advance", new ChildAction(actionManager.getEvaluateCellAdvanceAction()));
            fToolSet.configureAndAdd("run_cell", new ChildAction(actionManager.getEvaluateCellAction()));
            fToolSet.configureAndAdd("eval_file", new ChildAction(actionManager.getEvaluateFileAction()));
            fToolSet.configureAndAdd("next_cell", new ChildAction(actionManager.getNextAction()));

            (new ProfilerButton(fToolSet, fEditor)).populate();
            fToolSet.configureAndAdd("run_to_cursor", createGoUntilAction(fEditor));

            // Setting initial enabled state of items in run section (disabled while MATLAB is busy)
            final boolean initialRunEnableState = !EditorDebugToolstripUtils.isBusy();
            setRunSectionEnabled(actionManager, initialRunEnableState);

            // Only M-code editors get the compare tool disabled for storage that is not backed by
            // a file.
            fToolSet.addDecorator("compare", createDisableForNonFilesDecorator());
        }

        fToolSet.addSupplier("stack", EditorDebugToolstripUtils.createStackToolSupplier());
    }

    /**
     * Applies one flag to run, cell evaluation, file evaluation, next cell and run_and_time.
     * Continue, step and exit debug are touched only when the active debugger is
     * MatlabDebuggerActions, and then are enabled only if also in debug mode. For example,
     * enabled=true outside debug mode turns the run tools on and the step tools off.
     */
    private void setRunSectionEnabled(final CodepadActionManager actionManager, final boolean enabled)
    {
        fToolSet.getAction("run").setEnabled(enabled);
        actionManager.updateEvaluateCellActions(enabled);
        actionManager.getEvaluateFileAction().setEnabled(enabled);
        actionManager.getNextAction().setEnabled(enabled);
        fToolSet.getAction("run_and_time").setEnabled(enabled);


        if (DebuggerManager.getInstance().classOfActiveDebugger().equals(MatlabDebuggerActions.class)) {
            final boolean enableDebugAction = EditorStartup.getInDebugMode() && enabled;
            fToolSet.getAction("continue").setEnabled(enableDebugAction);
            fToolSet.getAction("step").setEnabled(enableDebugAction);
            fToolSet.getAction("step_in").setEnabled(enableDebugAction);
            fToolSet.getAction("step_out").setEnabled(enableDebugAction);
            fToolSet.getAction("exit_debug").setEnabled(enableDebugAction);
        }
    }

    /**
     * The order of steps decides the result. Enabled is first set from file backing, then the tab
     * button is sized, then the button is forced off while debugging or busy, so a busy state
     * overrides file state. The tab instance is handed to the run menu as a TSSplitButton.
     */
    private ToolDecorator createRunDecorator()
    {
        return new ToolDecorator()
        {
            public void decorateTool(JComponent component, ToolLocation toolLocation) {
                disableActionForNonFiles(component, fEditor);
                if (toolLocation == ToolLocation.TOOLSTRIP_TAB) {
                    updateButtonWithPause(component, false);
                }
                if (EditorDebugToolstripUtils.isDebugging() || EditorDebugToolstripUtils.isBusy()) {
                    component.setEnabled(false);
                }
                if (toolLocation == ToolLocation.TOOLSTRIP_TAB) {
                    fRunMenu.setRunButton((TSSplitButton) component);
                }
            }
        };
    }

    /**
     * inDebug is true for the debug section's pause and false for the run section's pause. The
     * button is sized only when that matches EditorDebugToolstripUtils.isDebugging().
     */
    private static ToolDecorator createPauseDecorator(final boolean inDebug)
    {
        return new ToolDecorator()
        {
            public void decorateTool(JComponent component, ToolLocation toolLocation) {
                if (toolLocation == ToolLocation.TOOLSTRIP_TAB) {
                    if (inDebug == EditorDebugToolstripUtils.isDebugging()) {
                        updateButtonWithPause(component, inDebug);
                    }
                }
            }
        };
    }

    /**
     * Width is the widest of the run-or-continue, pause and pausing labels, measured in the
     * component's font with mnemonic markers removed, plus two horizontal margins. The button
     * therefore keeps one width as its label switches. For example, widths 40, 38 and 52 with a
     * margin of 4 give 60. Height is fixed to the control content height. callStack chooses the
     * continue label over run.
     */
    private static void updateButtonWithPause(final JComponent component, final boolean callStack)
    {
        String runLabel = callStack ? BUNDLE.getString("Tool.continue.Label") : BUNDLE.getString("Tool.run.Label");

        int runLabelSize = component.getFontMetrics(component.getFont()).stringWidth(MJUtilities.exciseMnemonic(runLabel));
        int pauseLabelSize = component.getFontMetrics(component.getFont()).stringWidth(MJUtilities.exciseMnemonic(BUNDLE.getString("Tool.pause_execution.Label")));
        int pausingLabelSize = component.getFontMetrics(component.getFont()).stringWidth(MJUtilities.exciseMnemonic(BUNDLE.getString("Tool.pausing_execution.Label")));
        int maxLabelSize = Math.max(Math.max(runLabelSize, pauseLabelSize), pausingLabelSize);

        component.setPreferredSize(new Dimension(
            maxLabelSize + 2 * ToolstripSize.VERTICAL_BUTTON_TEXT_HORIZONTAL_MARGIN.get(), ToolstripSize.CONTROL_CONTENT_HEIGHT.get()));
    }


    /**
     * @return a decorator that registers a component with a tooltip manager
     */
    static ToolDecorator createToolTipRegistrationDecorator()
    {
        return new ToolDecorator()
        {
            public void decorateTool(final JComponent component, ToolLocation toolLocation)
            {
                ToolTipManager.sharedInstance().registerComponent(component);
                component.putClientProperty("disposable", new Disposable()
                {
                    public void dispose()
                    {
                        ToolTipManager.sharedInstance().unregisterComponent(component);
                    }
                });
            }
        };
    }

    /**
     * Used for the compare tool so it follows the same file-backing rule as run.
     */
    private ToolDecorator createDisableForNonFilesDecorator()
    {
        return new ToolDecorator()
        {
            public void decorateTool(JComponent component, ToolLocation toolLocation) {
                disableActionForNonFiles(component, fEditor);
            }
        };
    }

    /**
     * Each time the run menu reports a state change, its current icon is copied onto the run
     * action of this tool set.
     */
    public RunMenu.RunButtonStateChangeListener getRunStateChangeListener()
    {
        return new RunMenu.RunButtonStateChangeListener()
        {
            public void runButtonStateChanged()
            {
                getToolSet().getAction("run").putValue("buttonIcon", fRunMenu.getRunIcon());
            }
        };
    }

    /**
     * Enabled exactly when the editor's storage location is or will be backed by a file.
     */
    private static void disableActionForNonFiles(JComponent component, Editor editor)
    {
        component.setEnabled(StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation()));
    }

    /**
     * find and default_find wrap the same FIND action. back and forward use the location history
     * actions, and GoToMenu fills in the rest of the navigation tools.
     */
    private void populateNavigateSection()
    {
        // "Find"
        fToolSet.configureAndAdd("find", new ChildAction(fActionManager.getAction(EditorAction.FIND)));
        fToolSet.configureAndAdd("default_find", new ChildAction(fActionManager.getAction(EditorAction.FIND)));
        fToolSet.configureAndAdd("find_next", new ChildAction(fActionManager.getAction(EditorAction.FIND_AGAIN)));
        fToolSet.configureAndAdd("find_previous", new ChildAction(fActionManager.getAction(EditorAction.FIND_AGAIN_BACK)));
        fToolSet.configureAndAdd("find_selection", new ChildAction(fActionManager.getAction(EditorAction.FIND_SELECTION)));

        fToolSet.configureAndAdd("back", new ChildAction(fActionManager.getAction(ActionID.PREVIOUS_LOCATION)));
        fToolSet.configureAndAdd("forward", new ChildAction(fActionManager.getAction(ActionID.NEXT_LOCATION)));
        new GoToMenu(fEditor, fToolSet, fActionManager).populate();
    }

    private void populateEditSection()
    {
        // "Comment"
        fToolSet.configureAndAdd("comment", new ChildAction(fActionManager.getAction(ActionID.COMMENT)));
        fToolSet.configureAndAdd("uncomment", new ChildAction(fActionManager.getAction(ActionID.UNCOMMENT)));
        fToolSet.configureAndAdd("wrap_comments", new ChildAction(fActionManager.getAction(ActionID.MERGE_COMMENTS)));

        // "Indent"
        fToolSet.configureAndAdd("increase_indent", new ChildAction(fActionManager.getAction(ActionID.INDENT)));
        fToolSet.configureAndAdd("decrease_indent", new ChildAction(fActionManager.getAction(ActionID.UNINDENT)));
        fToolSet.configureAndAdd("smart_indent", new ChildAction(fActionManager.getAction(ActionID.SMART_INDENT)));

        // "Case"
        fToolSet.configureAndAdd("to_uppercase", new ChildAction(fActionManager.getAction(ActionID.TO_UPPERCASE)));
        fToolSet.configureAndAdd("to_lowercase", new ChildAction(fActionManager.getAction(ActionID.TO_LOWERCASE)));

        // "Function"
        fToolSet.configureAndAdd("function", new ChildAction(fActionManager.getAction(EditorAction.FUNCTION_BROWSER)));
        // Each label gets a 21 by 1 empty icon, so the insert, comment and indent labels reserve
        // the same icon width and their text lines up. The cast assumes these tools are JLabels.
        TSToolSet.ToolDecorator labelDecorator = new TSToolSet.ToolDecorator()
        {
            public void decorateTool(JComponent component, TSToolSet.ToolLocation toolLocation) {
                ((JLabel) component).setIcon(new IconSet(new Icon[]{new EmptyIcon(21, 1)}));
            }
        };
        fToolSet.addDecorator("insert_label", labelDecorator);
        fToolSet.addDecorator("comment_label", labelDecorator);
        fToolSet.addDecorator("indent_label", labelDecorator);

        // Non-M-code editors still get a "new_cell" action, but it is disabled and does nothing.
        if (fEditor.isMCode()) {
            final CodepadActionManager actionManager = CodepadActionManager.getCodepadActionManager(fEditor);
            fToolSet.configureAndAdd("new_cell", new ChildAction(actionManager.getAddDividerAction()));
        }
        else {
            final Action dummyAction = new MJAbstractAction()
            {
                public void actionPerformed(ActionEvent e) {}
            };
            dummyAction.setEnabled(false);
            fToolSet.configureAndAdd("new_cell", dummyAction);
        }
    }

    /**
     * Setting, toggling and conditional breakpoints are added only for M code. Error handling
     * options and stop-if toggles are added for every editor.
     */
    private void populateBreakpointsSection()
    {
        if (fEditor.isMCode()) {
            fToolSet.configureAndAdd("clear_all_breakpoints", new ChildAction(DebugActions.getClearAllBkptsAction()));
            fToolSet.configureAndAdd("set_clear_breakpoint", new ChildAction(MatlabDebugActions.createSetClearBreakpointAction(fEditor)));
            fToolSet.configureAndAdd("enable_disable_breakpoint", new ChildAction(MatlabDebugActions.createEnableDisableBreakpointAction(fEditor)));
            fToolSet.configureAndAdd("set_conditional_breakpoint", new ChildAction(MatlabDebugActions.createSetConditionalBreakpointAction(fEditor)));
        }

        fToolSet.configureAndAdd("error_handling_options", new ChildAction(DebugActions.getSetErrorBkptsAction()));
        configureStopIfOptions();
    }

    private void configureStopIfOptions()
    {
        // Each click sends a new stop-if setting: 1 when the action is selected, 0 otherwise.
        fStopIfErrorAction = new MJAbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                final MatlabDebugServices.MatlabStopIf msi = new MatlabDebugServices.MatlabStopIf();
                msi.setStopIfError(isSelected() ? 1 : 0, null);
                msi.sendToMATLAB();
            }
        };

        fToolSet.configureAndAdd("stop_if_error", fStopIfErrorAction);

        fStopIfWarningAction = new MJAbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                final MatlabDebugServices.MatlabStopIf msi = new MatlabDebugServices.MatlabStopIf();
                msi.setStopIfWarning(isSelected() ? 1 : 0, null);
                msi.sendToMATLAB();
            }
        };

        fToolSet.configureAndAdd("stop_if_warning", fStopIfWarningAction);

        // When the breakpoints list is decorated and the debug services are initialized, the stop
        // states are re-read and copied into the check state of the items named stop_if_warning
        // and stop_if_error. Before initialization the check states are left untouched.
        fToolSet.addListDecorator("breakpoints", new TSToolSet.ListDecorator()
        {
            public void decorateList(PopupList list)
            {
                if (MatlabDebugServices.isInitialized()) {
                    updateStopActions();
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        final ListItem listItem = (ListItem) list.getModel().getElementAt(i);
                        if (listItem.getName().equals("stop_if_warning")) {
                            listItem.setAttribute(ListItem.CHECKVALUE_STATE, fStopIfWarningAction.isSelected());
                        } else if (listItem.getName().equals("stop_if_error")) {
                            listItem.setAttribute(ListItem.CHECKVALUE_STATE, fStopIfErrorAction.isSelected());
                        }
                    }
                }
            }
        });
    }

    private void updateStopActions()
    {
        // Only a state value of 1 selects an action; any other value clears it.
        fStopIfErrorAction.setSelected(MatlabDebugServices.getStopIfErrorState() == 1);
        fStopIfWarningAction.setSelected(MatlabDebugServices.getStopIfWarningState() == 1);
    }

    private void populateOpenAction()
    {
        fToolSet.configureAndAdd("open", new ChildAction(fActionManager.getAction(EditorAction.OPEN)));
        fToolSet.configureAndAdd("default_open", new ChildAction(fActionManager.getAction(EditorAction.OPEN)));
        fToolSet.configureAndAdd("open_as_text", new ChildAction(fActionManager.getAction(EditorAction.OPEN_AS_TEXT)));
        // Each time the open list is decorated, a "recent" header and the editor group's reopen
        // actions are appended. With no recent files the list is left unchanged.
        fToolSet.addListDecorator("open", new TSToolSet.ListDecorator()
        {
            public void decorateList(PopupList list)
            {
                List recentActions = MLDesktop.getInstance().getRecentFiles().getReopenActions(EditorUtils.getEditorGroupName());
                if (!recentActions.isEmpty()) {
                    final DefaultListModel modelWithHeaders = (DefaultListModel) list.getModel();
                    modelWithHeaders.addElement(ListItem.newHeader(BUNDLE.getString("Tool.recent_group.Label")));
                    TSFactory.addToPopupList(list, recentActions, ListStyle.SINGLE_LINE_DESCRIPTION);
                }
            }
        });
    }

    /**
     * All four diff actions share one DiffToolInfoImpl. "compare" and "compare_browse" are
     * separate DiffAgainstBrowseAction instances. The listener refreshes all four when the editor
     * becomes dirty or clean, autosaves, or changes its autosave options.
     */
    private void populateCompareActions()
    {
        DiffToolInfoImpl diffToolInfo = new DiffToolInfoImpl(fEditor);
        final UnsavedChangesDiffToolAction unsavedDiffAction = new UnsavedChangesDiffToolAction(diffToolInfo);
        final DiffAgainstAutosaveAction autosaveDiffAction = new DiffAgainstAutosaveAction(diffToolInfo);
        final DiffAgainstBrowseAction browseDiffAction = new DiffAgainstBrowseAction(diffToolInfo);
        final DiffAgainstBrowseAction defaultDiffAction = new DiffAgainstBrowseAction(diffToolInfo);

        fToolSet.configureAndAdd("compare", defaultDiffAction.getAction());
        fToolSet.configureAndAdd("compare_disk", unsavedDiffAction.getAction());
        fToolSet.configureAndAdd("compare_autosave", autosaveDiffAction.getAction());
        fToolSet.configureAndAdd("compare_browse", browseDiffAction.getAction());

        fCompareActionEditorEventListener = new EditorEventListener()
        {
            public void eventOccurred(EditorEvent event)
            {
                if (event == EditorEvent.DIRTY_STATE_CHANGED || event == EditorEvent.AUTOSAVED || event == EditorEvent.AUTOSAVE_OPTIONS_CHANGED) {
                    unsavedDiffAction.updateActionStatus();
                    autosaveDiffAction.updateActionStatus();
                    browseDiffAction.updateActionStatus();
                    defaultDiffAction.updateActionStatus();
                }
            }
        };
        fEditor.addEventListener(fCompareActionEditorEventListener);
    }

    /**
     * Reads the XML from "resources/" next to this class. Both checked exceptions are rethrown as
     * RuntimeException, so a malformed file makes registration or getTabConfig fail.
     */
    private static TSTabConfiguration readTabConfiguration(String fileName)
    {
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(EditorToolSetFactory.class.getResource("resources/" + fileName)));
        } catch (DataFormatException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The observer runs runUntilCursor on the editor when the action fires. The action starts
     * enabled only in debug mode while MATLAB is not busy.
     */
    private ObservableAction createGoUntilAction(final Editor editor)
    {
        Validate.notNull(editor, "'editor' cannot be null");
        final ObservableAction action = MatlabMenuContributor.GO_UNTIL_CURSOR.getAction();
        action.setObserver(new Observer()
        {
            public void update(Observable o, Object arg)
            {
                MatlabPluginUtils.runUntilCursor(editor);
            }
        });
        action.setEnabled(EditorStartup.getInDebugMode() && !EditorDebugToolstripUtils.isBusy());

        // Any editor event disables the action when storage is not a FileStorageLocation.
        // Otherwise only DEBUG_MODE_CHANGED updates it, to the current debug mode.
        fGoUntilActionEditorEventListener = new EditorEventListener()
        {
            public void eventOccurred(EditorEvent event)
            {
                if (!(editor.getStorageLocation() instanceof FileStorageLocation)) {
                    action.setEnabled(false);
                } else if (event == EditorEvent.DEBUG_MODE_CHANGED) {
                    action.setEnabled(EditorStartup.getInDebugMode());
                }
            }
        };

        fGoUntilExecutionListener = new MLExecutionListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                // State changes are applied on the event dispatch thread. PAUSED disables the
                // action, AT_BREAKPOINT enables it, and any other status leaves it as it is.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        InterpretedStatus interpretedStatus = ((MLExecutionEvent) e).getInterpretedStatus();
                        if (interpretedStatus == InterpretedStatus.PAUSED) {
                            action.setEnabled(false);
                        } else if (interpretedStatus == InterpretedStatus.AT_BREAKPOINT) {
                            action.setEnabled(true);
                        }
                    }
                });
            }
        };

        MLExecuteServices.addMLExecutionListener(fGoUntilExecutionListener);
        editor.addEventListener(fGoUntilActionEditorEventListener);
        // Tags the action with the go-until-cursor menu merge tag before returning it.
        MLMenuMergeTag.GO_UNTIL_CURSOR.setTag(action);
        return action;
    }
}
