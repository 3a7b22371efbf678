/*
 * Creates one set of codepad editor actions per manager, plus a single mode action shared by all
 * managers, and switches them on and off together as the file, selection and editing mode change.
 * Two small numeric text fields are also kept here, an increment starting at 1.0 and a multiplier
 * starting at 1.1. Their text is parsed when values are read, and replaced when the increase and
 * decrease methods double, halve or step it by 0.1. addComponentActions must run before
 * enableCodepadActions can swap key bindings, because it records the target component and its
 * original input map and builds the codepad input map on top of that original. Static helpers
 * build the toolbar from a manager's own actions, or from placeholder actions when no manager is
 * given, and instance methods build the Insert and popup menus from the same action objects.
 */
package com.mathworks.mde.editor.codepad;

import com.mathworks.mde.editor.EditorActionUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolSet;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Dimension;
import java.text.ParseException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;

public final class CodepadActionManager {
    /**
     * Static, so every manager shares this one mode action. It is not final, which is why
     * setCodepadEnableText checks it for null before renaming it.
     */
    private static MJAbstractAction sCodepadModeAction = CodepadAction.CODEPAD_MODE.createAction();

    /**
     * Each of these fields is built once, when its manager is constructed. The enable, observer,
     * toolbar and menu methods below all refer to these same objects, so a change made through one
     * path shows in every place the action is used.
     */
    private final MJAbstractAction fCodepadEvalCellAction = CodepadAction.CODEPAD_EVALUATE_CELL.createAction();
    private final MJAbstractAction fCodepadEvalCellAdvanceAction = CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.createAction();
    private final MJAbstractAction fCodepadEvalFileAction = CodepadAction.CODEPAD_EVALUATE_FILE.createAction();

    /**
     * Previous and next cell, together with the four arithmetic actions and the four increase or
     * decrease actions, make up the key-bound set that getCodepadInputActions returns.
     */
    private final MJAbstractAction fCodepadNextAction = CodepadAction.CODEPAD_NEXT_CELL.createAction();
    private final MJAbstractAction fCodepadPrevAction = CodepadAction.CODEPAD_PREVIOUS_CELL.createAction();
    /**
     * The four arithmetic actions are enabled only when canChangeValues is also true in
     * enableCodepadActions, and enableCodepadValueActions can toggle them on their own.
     */
    private final MJAbstractAction fCodepadPlusAction = CodepadAction.CODEPAD_PLUS.createAction();
    private final MJAbstractAction fCodepadMinusAction = CodepadAction.CODEPAD_MINUS.createAction();
    private final MJAbstractAction fCodepadMultiplyAction = CodepadAction.CODEPAD_MULTIPLY.createAction();
    private final MJAbstractAction fCodepadDivideAction = CodepadAction.CODEPAD_DIVIDE.createAction();

    /**
     * These actions are key-bound and take part in enabling and observing; the field values they
     * stand for are changed by increaseAddInc, decreaseAddInc, increaseMultInc and
     * decreaseMultInc.
     */
    private final MJAbstractAction fCodepadIncreaseAddAction = CodepadAction.CODEPAD_INCREASE_ADD.createAction();
    private final MJAbstractAction fCodepadDecreaseAddAction = CodepadAction.CODEPAD_DECREASE_ADD.createAction();
    private final MJAbstractAction fCodepadIncreaseMultAction = CodepadAction.CODEPAD_INCREASE_MULT.createAction();
    private final MJAbstractAction fCodepadDecreaseMultAction = CodepadAction.CODEPAD_DECREASE_MULT.createAction();

    /**
     * Add divider and create cell follow cell selection in opposite directions: a selection
     * enables create cell and disables add divider.
     */
    private final MJAbstractAction fCodepadAddDividerAction = CodepadAction.CODEPAD_ADD_DIVIDER.createAction();
    private final MJAbstractAction fCodepadCreateCellAction = CodepadAction.CODEPAD_CREATE_CELL.createAction();
    private final MJAbstractAction fCodepadCellTitleAction = CodepadAction.CODEPAD_SHOW_CELL_TITLES.createAction();

    /**
     * These actions go mostly into the Insert menu built by createCodepadInsertMenu; demo goes on
     * the toolbar instead.
     */
    private final MJAbstractAction fCodepadCreateTitleAction = CodepadAction.CODEPAD_CREATE_TITLE.createAction();
    private final MJAbstractAction fCodepadCreateTitleNoCellBreakAction = CodepadAction.CODEPAD_CREATE_TITLE_NO_CELL_BREAK.createAction();
    private final MJAbstractAction fCodepadDocumentTitleAction = CodepadAction.CODEPAD_DOCUMENT_TITLE.createAction();
    private final MJAbstractAction fCodepadForceSnapshotAction = CodepadAction.CODEPAD_FORCE_SNAPSHOT.createAction();
    private final MJAbstractAction fCodepadHyperlinkAction = CodepadAction.CODEPAD_HYPERLINK.createAction();
    private final MJAbstractAction fCodepadBoldTextAction = CodepadAction.CODEPAD_BOLD_TEXT.createAction();
    private final MJAbstractAction fCodepadItalicTextAction = CodepadAction.CODEPAD_ITALIC_TEXT.createAction();
    private final MJAbstractAction fCodepadMonoTextAction = CodepadAction.CODEPAD_MONO_TEXT.createAction();
    private final MJAbstractAction fCodepadBulletListAction = CodepadAction.CODEPAD_BULLET_LIST.createAction();
    private final MJAbstractAction fCodepadPreformattedAction = CodepadAction.CODEPAD_PREFORMATTED.createAction();
    private final MJAbstractAction fCodepadTexEqAction = CodepadAction.CODEPAD_TEX_EQUATION.createAction();
    private final MJAbstractAction fCodepadHtmlMarkupAction = CodepadAction.CODEPAD_HTML_MARKUP.createAction();
    private final MJAbstractAction fCodepadImageTextAction = CodepadAction.CODEPAD_IMAGE.createAction();
    private final MJAbstractAction fCodepadLatexMarkupAction = CodepadAction.CODEPAD_LATEX_MARKUP.createAction();
    private final MJAbstractAction fCodepadNumberedListAction = CodepadAction.CODEPAD_NUMBERED_LIST.createAction();
    private final MJAbstractAction fCodepadDemoAction = CodepadAction.CODEPAD_DEMO.createAction();

    /**
     * Each key is used in buildToolSet to register a text field and in buildToolBarConfiguration
     * to place it. Both uses must match, or the layout will not find the field.
     */
    private static final String CODEPAD_INC_FIELD_KEY = "codepad-increment-field";
    private static final String CODEPAD_MULT_FIELD_KEY = "codepad-multiply-field";

    private final MJTextField fIncField;
    private final MJTextField fMultField;
    /**
     * These stay null until addComponentActions runs. enableCodepadActions checks them for null,
     * so it can be called earlier, but then it swaps no key bindings.
     */
    private STPInterface fComponent;
    private MInputMap fCodepadInputMap;
    private MInputMap fOriginalInputMap;

    public CodepadActionManager() {
        // The increment field starts at 1.0, so the plus and minus buttons begin with a step of
        // one.
        fIncField = createTextField(1.0);
        fIncField.setName("CodepadIncrementTextField");
        fIncField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.CodepadIncrement"));
        // The multiply field starts at 1.1, the factor that the multiply and divide actions start
        // with.
        fMultField = createTextField(1.1);
        fMultField.setName("CodepadMultiplyTextField");
        fMultField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.CodepadMultiply"));
    }

    private static MJTextField createTextField(double defaultValue) {
        return createTextField(Double.toString(defaultValue), true);
    }

    /**
     * Preferred width is fixed at 40 pixels, and the height comes from the superclass. Maximum
     * size returns the preferred size, so a toolbar layout cannot stretch the field wider.
     */
    private static MJTextField createTextField(final String value, final boolean enabled) {
        final MJTextField field = new MJTextField(value) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension preferredSize = super.getPreferredSize();
                preferredSize.width = 40;
                return preferredSize;
            }

            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };

        // Real fields are created enabled. The placeholders made in buildToolSet pass false and
        // empty text, so they show as blank, inactive boxes.
        field.setEnabled(enabled);

        return field;
    }

    static Action getModeAction() {
        return sCodepadModeAction;
    }

    /**
     * Static because the mode action is shared. observeCodepadActions does not cover this action,
     * so its observer has to be set here.
     */
    public static void setCodepadModeObserver(final Observer obs) {
        EditorActionUtils.setObserver(sCodepadModeAction, obs);
    }

    /**
     * Touches only the four arithmetic actions. A later call to enableCodepadActions sets them
     * again from its own flags, so whichever call runs last decides their state.
     */
    void enableCodepadValueActions(final boolean enable) {
        EditorActionUtils.enableAction(fCodepadPlusAction, enable);
        EditorActionUtils.enableAction(fCodepadMinusAction, enable);
        EditorActionUtils.enableAction(fCodepadMultiplyAction, enable);
        EditorActionUtils.enableAction(fCodepadDivideAction, enable);
    }

    /**
     * Only previous, next, the increase and decrease actions and the four arithmetic actions are
     * collected, because these are the ones that get key bindings. addComponentActions uses the
     * array's length to decide whether a codepad input map is created at all.
     */
    private MJAbstractAction[] getCodepadInputActions() {
        final List<MJAbstractAction> list = new LinkedList<MJAbstractAction>();
        EditorActionUtils.addToList(fCodepadPrevAction, list);
        EditorActionUtils.addToList(fCodepadNextAction, list);
        EditorActionUtils.addToList(fCodepadIncreaseAddAction, list);
        EditorActionUtils.addToList(fCodepadDecreaseAddAction, list);
        EditorActionUtils.addToList(fCodepadIncreaseMultAction, list);
        EditorActionUtils.addToList(fCodepadDecreaseMultAction, list);
        EditorActionUtils.addToList(fCodepadPlusAction, list);
        EditorActionUtils.addToList(fCodepadMinusAction, list);
        EditorActionUtils.addToList(fCodepadMultiplyAction, list);
        EditorActionUtils.addToList(fCodepadDivideAction, list);
        return list.toArray(new MJAbstractAction[0]);
    }

    /**
     * Registers the observer on every per-instance action. The static mode action is left out and
     * is handled by setCodepadModeObserver.
     */
    void observeCodepadActions(final Observer obs) {
        EditorActionUtils.setObserver(fCodepadEvalCellAction, obs);
        EditorActionUtils.setObserver(fCodepadEvalCellAdvanceAction, obs);
        EditorActionUtils.setObserver(fCodepadEvalFileAction, obs);
        EditorActionUtils.setObserver(fCodepadNextAction, obs);
        EditorActionUtils.setObserver(fCodepadPrevAction, obs);
        EditorActionUtils.setObserver(fCodepadPlusAction, obs);
        EditorActionUtils.setObserver(fCodepadMinusAction, obs);
        EditorActionUtils.setObserver(fCodepadMultiplyAction, obs);
        EditorActionUtils.setObserver(fCodepadDivideAction, obs);
        EditorActionUtils.setObserver(fCodepadIncreaseAddAction, obs);
        EditorActionUtils.setObserver(fCodepadDecreaseAddAction, obs);
        EditorActionUtils.setObserver(fCodepadIncreaseMultAction, obs);
        EditorActionUtils.setObserver(fCodepadDecreaseMultAction, obs);
        EditorActionUtils.setObserver(fCodepadAddDividerAction, obs);
        EditorActionUtils.setObserver(fCodepadCreateCellAction, obs);
        EditorActionUtils.setObserver(fCodepadCellTitleAction, obs);
        EditorActionUtils.setObserver(fCodepadCreateTitleAction, obs);
        EditorActionUtils.setObserver(fCodepadCreateTitleNoCellBreakAction, obs);
        EditorActionUtils.setObserver(fCodepadDocumentTitleAction, obs);
        EditorActionUtils.setObserver(fCodepadForceSnapshotAction, obs);
        EditorActionUtils.setObserver(fCodepadHyperlinkAction, obs);
        EditorActionUtils.setObserver(fCodepadBoldTextAction, obs);
        EditorActionUtils.setObserver(fCodepadItalicTextAction, obs);
        EditorActionUtils.setObserver(fCodepadMonoTextAction, obs);
        EditorActionUtils.setObserver(fCodepadBulletListAction, obs);
        EditorActionUtils.setObserver(fCodepadPreformattedAction, obs);
        EditorActionUtils.setObserver(fCodepadTexEqAction, obs);
        EditorActionUtils.setObserver(fCodepadHtmlMarkupAction, obs);
        EditorActionUtils.setObserver(fCodepadImageTextAction, obs);
        EditorActionUtils.setObserver(fCodepadLatexMarkupAction, obs);
        EditorActionUtils.setObserver(fCodepadNumberedListAction, obs);
        EditorActionUtils.setObserver(fCodepadDemoAction, obs);
    }

    // Support for enabling and disabling actions based on current selection
    void enableCodepadSelectionDependentActions(final boolean enable) {
        // Unlike enableCodepadActions, this ignores the overall mode flag. With enable true,
        // create cell turns on and add divider turns off, even if codepad actions were otherwise
        // disabled.
        EditorActionUtils.enableAction(fCodepadCreateCellAction, enable);
        EditorActionUtils.enableAction(fCodepadAddDividerAction, !enable);
    }

    /**
     * Only renames the shared mode action. Its enabled state and observer are left as they are.
     */
    static void setCodepadEnableText(final String value) {
        if (sCodepadModeAction != null) {
            sCodepadModeAction.setName(value);
        }
    }

    // Support for enabling and disabling actions based on capabilities and
    // properties of current editing mode
    void enableCodepadActions(final boolean enable, final boolean cellSelected, final boolean canChangeValues) {
        EditorActionUtils.enableAction(fCodepadEvalCellAction, enable);
        EditorActionUtils.enableAction(fCodepadEvalCellAdvanceAction, enable);
        EditorActionUtils.enableAction(fCodepadEvalFileAction, enable);
        EditorActionUtils.enableAction(fCodepadNextAction, enable);
        EditorActionUtils.enableAction(fCodepadPrevAction, enable);
        EditorActionUtils.enableAction(fCodepadPlusAction, enable && canChangeValues);
        EditorActionUtils.enableAction(fCodepadMinusAction, enable && canChangeValues);
        EditorActionUtils.enableAction(fCodepadMultiplyAction, enable && canChangeValues);
        EditorActionUtils.enableAction(fCodepadDivideAction, enable && canChangeValues);
        EditorActionUtils.enableAction(fCodepadIncreaseAddAction, enable);
        EditorActionUtils.enableAction(fCodepadDecreaseAddAction, enable);
        EditorActionUtils.enableAction(fCodepadIncreaseMultAction, enable);
        EditorActionUtils.enableAction(fCodepadDecreaseMultAction, enable);
        EditorActionUtils.enableAction(fCodepadAddDividerAction, enable && !cellSelected);
        EditorActionUtils.enableAction(fCodepadCreateCellAction, enable && cellSelected);
        EditorActionUtils.enableAction(fCodepadCellTitleAction, enable);
        EditorActionUtils.enableAction(fCodepadCreateTitleAction, enable);
        EditorActionUtils.enableAction(fCodepadCreateTitleNoCellBreakAction, enable);
        EditorActionUtils.enableAction(fCodepadDocumentTitleAction, enable);
        EditorActionUtils.enableAction(fCodepadForceSnapshotAction, enable);
        EditorActionUtils.enableAction(fCodepadHyperlinkAction, enable);
        EditorActionUtils.enableAction(fCodepadBoldTextAction, enable);
        EditorActionUtils.enableAction(fCodepadItalicTextAction, enable);
        EditorActionUtils.enableAction(fCodepadMonoTextAction, enable);
        EditorActionUtils.enableAction(fCodepadBulletListAction, enable);
        EditorActionUtils.enableAction(fCodepadPreformattedAction, enable);
        EditorActionUtils.enableAction(fCodepadTexEqAction, enable);
        EditorActionUtils.enableAction(fCodepadHtmlMarkupAction, enable);
        EditorActionUtils.enableAction(fCodepadImageTextAction, enable);
        EditorActionUtils.enableAction(fCodepadLatexMarkupAction, enable);
        EditorActionUtils.enableAction(fCodepadNumberedListAction, enable);
        EditorActionUtils.enableAction(fCodepadDemoAction, enable);
        fIncField.setEnabled(enable);
        fMultField.setEnabled(enable);
        // The key bindings follow the enable flag. Enabling installs the codepad map, whose parent
        // is the original, and disabling puts the original map back, so keys bound only in codepad
        // mode stop working.
        if (enable) {
            if (fComponent != null && fCodepadInputMap != null) {
                fComponent.setInputMap(0, fCodepadInputMap);
            }
        } else {
            if (fComponent != null && fOriginalInputMap != null) {
                fComponent.setInputMap(0, fOriginalInputMap);
            }
        }
    }

    public void enableCodepadMFileActions(final boolean isPlainText, final boolean fileOpen, final boolean cellSelected, final boolean canChangeValues) {
        // With no file open, everything is forced off whatever isPlainText says. The other two
        // flags are still passed on, but they have no effect once enable is false.
        if (fileOpen) {
            enableCodepadActions(isPlainText, cellSelected, canChangeValues);
        } else {
            enableCodepadActions(false, cellSelected, canChangeValues);
        }
    }

    public void addComponentActions(final MInputMap originalInputMap, final STPInterface stpInterface) {
        // Both fields must be set before createInputMaps runs, because it installs and parents
        // fOriginalInputMap. The actions are also bound through fComponent.
        fOriginalInputMap = originalInputMap;
        fComponent = stpInterface;
        final ActionMap actionMap = fComponent.getActionMap();
        final MJAbstractAction[] codepadInputActions = getCodepadInputActions();
        // The original map is installed first. The codepad map goes in only when
        // enableCodepadActions is later called with true.
        createInputMaps(fComponent, codepadInputActions.length > 0);
        // If no input actions were collected, fCodepadInputMap is null and this loop runs zero
        // times, so nothing is added to either map.
        for (int i = 0; i != codepadInputActions.length; ++i) {
            // Each action is put into the component's action map under its own ActionCommandKey
            // value, so the bindings added next can find it by that key.
            actionMap.put(codepadInputActions[i].getValue("ActionCommandKey"), codepadInputActions[i]);
            EditorActionUtils.addBinding(fCodepadInputMap, codepadInputActions[i]);
        }
    }

    /**
     * Calling addComponentActions again replaces the codepad map with a fresh one, so bindings
     * from an earlier component are not carried over.
     */
    private void createInputMaps(final STPInterface component, final boolean createCodepadInputMap) {
        component.setInputMap(0, fOriginalInputMap);
        if (createCodepadInputMap) {
            fCodepadInputMap = new MInputMap();
            // With the original map as parent, any key the codepad map does not bind falls through
            // to the editor's normal bindings.
            fCodepadInputMap.setParent(fOriginalInputMap);
        } else {
            // A null codepad map makes enableCodepadActions leave the original map in place when
            // enabling.
            fCodepadInputMap = null;
        }
    }

    // Codepad toolbar stuff
    public static void addToToolBar(final List<DTToolBarInfo> infoList, final CodepadActionManager actionManager) {
        // A null manager is allowed: the tool set then uses placeholder actions and disabled
        // fields. This lets the toolbar be described without a live editor.
        final DTToolSet toolSet = buildToolSet(actionManager);
        final DTToolBarConfiguration toolBarConfig = buildToolBarConfiguration();
        infoList.add(new DTToolBarInfo("Codepad", EditorUtils.lookup("codepad.toolbarName"), toolSet, toolBarConfig));
    }

    private static DTToolSet buildToolSet(final CodepadActionManager actionManager) {
        // The anonymous subclass returns false for every key, so no tool on this bar shows a text
        // label beside its control.
        final DTToolSet toolSet = new DTToolSet() {
            public boolean includeLabelOnBar(final String actionKey) {
                return false;
            }
        };
        // Each entry uses the manager's own action when one is given, and otherwise a dummy built
        // from the same CodepadAction, so the IDs and appearance match in both cases.
        toolSet.add(CodepadAction.CODEPAD_NEXT_CELL.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_NEXT_CELL) : actionManager.fCodepadNextAction);
        toolSet.add(CodepadAction.CODEPAD_PREVIOUS_CELL.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_PREVIOUS_CELL) : actionManager.fCodepadPrevAction);
        toolSet.add(CodepadAction.CODEPAD_EVALUATE_CELL.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_EVALUATE_CELL) : actionManager.fCodepadEvalCellAction);
        toolSet.add(CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE) : actionManager.fCodepadEvalCellAdvanceAction);
        toolSet.add(CodepadAction.CODEPAD_EVALUATE_FILE.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_EVALUATE_FILE) : actionManager.fCodepadEvalFileAction);
        toolSet.add(CodepadAction.CODEPAD_MINUS.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_MINUS) : actionManager.fCodepadMinusAction);
        // A text field entry takes a key, a looked-up display name, the component itself and null.
        // Without a manager, the component is a new disabled field with empty text.
        toolSet.add(CODEPAD_INC_FIELD_KEY, EditorUtils.lookup("codepad.inc-field.name"), actionManager == null ? createTextField("", false) : actionManager.fIncField, null);
        toolSet.add(CodepadAction.CODEPAD_PLUS.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_PLUS) : actionManager.fCodepadPlusAction);
        toolSet.add(CodepadAction.CODEPAD_DIVIDE.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_DIVIDE) : actionManager.fCodepadDivideAction);
        toolSet.add(CODEPAD_MULT_FIELD_KEY, EditorUtils.lookup("codepad.mult-field.name"), actionManager == null ? createTextField("", false)
                : actionManager.fMultField, null);
        toolSet.add(CodepadAction.CODEPAD_MULTIPLY.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_MULTIPLY) : actionManager.fCodepadMultiplyAction);
        toolSet.add(CodepadAction.CODEPAD_ADD_DIVIDER.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_ADD_DIVIDER) : actionManager.fCodepadAddDividerAction);
        toolSet.add(CodepadAction.CODEPAD_SHOW_CELL_TITLES.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_SHOW_CELL_TITLES) : actionManager.fCodepadCellTitleAction);
        toolSet.add(CodepadAction.CODEPAD_DEMO.getActionId(),
                actionManager == null ? EditorActionUtils.createDummyAction(CodepadAction.CODEPAD_DEMO) : actionManager.fCodepadDemoAction);
        return toolSet;
    }

    private static DTToolBarConfiguration buildToolBarConfiguration() {
        // The list order sets the default bar: evaluate cell and evaluate-and-advance, then minus,
        // increment field and plus, then divide, multiply field and multiply, then add divider and
        // cell titles, then demo, with separators between groups. Next, previous and evaluate file
        // are registered in the tool set but are not placed in this default layout.
        final List<String> toolBarDefinition = Arrays.asList(CodepadAction.CODEPAD_EVALUATE_CELL.getActionId(),
                CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.getActionId(), "Tool Bar Separator Key",
                CodepadAction.CODEPAD_MINUS.getActionId(), CODEPAD_INC_FIELD_KEY, CodepadAction.CODEPAD_PLUS.getActionId(), "Tool Bar Separator Key",
                CodepadAction.CODEPAD_DIVIDE.getActionId(), CODEPAD_MULT_FIELD_KEY, CodepadAction.CODEPAD_MULTIPLY.getActionId(),
                "Tool Bar Separator Key",
                CodepadAction.CODEPAD_ADD_DIVIDER.getActionId(), CodepadAction.CODEPAD_SHOW_CELL_TITLES.getActionId(), "Tool Bar Separator Key",
                CodepadAction.CODEPAD_DEMO.getActionId());
        return new DTToolBarConfiguration(toolBarDefinition);
    }

    // Codepad Insert menu stuff
    MJMenu createCodepadInsertMenu() {
        final MJMenu insertMenu = new MJMenu(EditorUtils.lookup("menu.Codepad.InsertMenu"));
        EditorActionUtils.addAction(insertMenu, fCodepadDocumentTitleAction);
        EditorActionUtils.addAction(insertMenu, fCodepadCreateTitleAction);
        EditorActionUtils.addAction(insertMenu, fCodepadCreateTitleNoCellBreakAction);
        insertMenu.addSeparator();
        EditorActionUtils.addAction(insertMenu, fCodepadBoldTextAction);
        EditorActionUtils.addAction(insertMenu, fCodepadItalicTextAction);
        EditorActionUtils.addAction(insertMenu, fCodepadMonoTextAction);
        EditorActionUtils.addAction(insertMenu, fCodepadHyperlinkAction);
        insertMenu.addSeparator();
        EditorActionUtils.addAction(insertMenu, fCodepadPreformattedAction);
        EditorActionUtils.addAction(insertMenu, fCodepadImageTextAction);
        EditorActionUtils.addAction(insertMenu, fCodepadBulletListAction);
        EditorActionUtils.addAction(insertMenu, fCodepadNumberedListAction);
        EditorActionUtils.addAction(insertMenu, fCodepadHtmlMarkupAction);
        EditorActionUtils.addAction(insertMenu, fCodepadLatexMarkupAction);
        EditorActionUtils.addAction(insertMenu, fCodepadTexEqAction);
        insertMenu.addSeparator();
        EditorActionUtils.addAction(insertMenu, fCodepadForceSnapshotAction);
        return insertMenu;
    }

    /**
     * Appends a separator and three cell actions to the given popup, then a new Insert submenu
     * from createCodepadInsertMenu.
     */
    public void addPopupMenuItems(final MJPopupMenu popup) {
        popup.addSeparator();
        EditorActionUtils.addAction(popup, fCodepadEvalCellAction);
        EditorActionUtils.addAction(popup, fCodepadAddDividerAction);
        EditorActionUtils.addAction(popup, fCodepadCreateCellAction);
        popup.add(createCodepadInsertMenu());
    }

    /**
     * Reads the current field text on each call, with no caching. Text that the numeric format
     * rejects surfaces as a ParseException that the caller must handle.
     */
    double getIncrementValue() throws ParseException {
        return Codepad.NUMERIC_FORMAT.parse(fIncField.getText()).doubleValue();
    }

    double getMultiplyValue() throws ParseException {
        return Codepad.NUMERIC_FORMAT.parse(fMultField.getText()).doubleValue();
    }

    // Support for increase/decrease actions
    void increaseAddInc() {
        try {
            final double newVal = 2.0 * Codepad.NUMERIC_FORMAT.parse(fIncField.getText()).doubleValue();
            fIncField.setText(Codepad.NUMERIC_FORMAT.format(newVal));
            // Revalidate so the surrounding layout is redone after the field's text changes.
            fIncField.revalidate();
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * Halves the increment, for example from 1.0 to 0.5. Nothing stops repeated halving from
     * shrinking the value toward zero.
     */
    void decreaseAddInc() {
        try {
            final double newVal = 0.5 * Codepad.NUMERIC_FORMAT.parse(fIncField.getText()).doubleValue();
            fIncField.setText(Codepad.NUMERIC_FORMAT.format(newVal));
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * Steps the multiplier additively by 0.1, not by a factor, for example from 1.1 to 1.2. Parse
     * errors are logged and leave the field unchanged.
     */
    void increaseMultInc() {
        try {
            final double newVal = 0.1 + Codepad.NUMERIC_FORMAT.parse(fMultField.getText()).doubleValue();
            fMultField.setText(Codepad.NUMERIC_FORMAT.format(newVal));
            fMultField.revalidate();
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * Subtracts 0.1, for example from 1.1 to 1.0. Nothing here bounds the result, so repeated
     * steps can reach zero or go negative.
     */
    void decreaseMultInc() {
        try {
            final double newVal = Codepad.NUMERIC_FORMAT.parse(fMultField.getText()).doubleValue() - 0.1;
            fMultField.setText(Codepad.NUMERIC_FORMAT.format(newVal));
            fMultField.revalidate();
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    // Expose needed actions
    Action getEvaluateCellAction() {
        return fCodepadEvalCellAction;
    }

    Action getEvaluateCellAdvanceAction() {
        return fCodepadEvalCellAdvanceAction;
    }

    Action getEvaluateFileAction() {
        return fCodepadEvalFileAction;
    }

    Action getAddDividerAction() {
        return fCodepadAddDividerAction;
    }

    Action getCreateCellAction() {
        return fCodepadCreateCellAction;
    }

    Action getNextAction() {
        return fCodepadNextAction;
    }

    Action getPreviousAction() {
        return fCodepadPrevAction;
    }
}
