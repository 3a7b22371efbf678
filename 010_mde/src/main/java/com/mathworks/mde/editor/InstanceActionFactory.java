/*
 * A base of package-private factory methods, one per editor action. Because they are
 * package-private, only subclasses in com.mathworks.mde.editor can override them. Whatever a
 * subclass leaves alone stays null, so any code calling these methods has to allow a null action.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * Makes the actions of one editor window. Every create method returns null, so a window gets only the
 * actions that a subclass makes (BasicInstanceActionFactory without the engine, MatlabInstanceActionFactory
 * with it).
 */
public class InstanceActionFactory {

    /**
     * The close action alone is typed as a plain MJAbstractAction, so an override may return one
     * that is not an EditorAction.
     */
    MJAbstractAction createCloseFileAction() {
        return null;
    }

    EditorAction createSaveAction() {
        return null;
    }

    EditorAction createSaveAsAction() {
        return null;
    }

    EditorAction createGotoAction() {
        return null;
    }

    EditorAction createCommentAction() {
        return null;
    }

    EditorAction createUncommentAction() {
        return null;
    }

    EditorAction createEvalSelAction() {
        return null;
    }

    EditorAction createOpenSelAction() {
        return null;
    }

    EditorAction createHelpSelAction() {
        return null;
    }

    EditorAction createPrintSelAction() {
        return null;
    }

    EditorAction createMergeCommentsAction() {
        return null;
    }

    EditorAction createFunctionMenuAction() {
        return null;
    }

    EditorAction createToggleBookmarkAction() {
        return null;
    }

    EditorAction createPrevBookmarkAction() {
        return null;
    }

    EditorAction createNextBookmarkAction() {
        return null;
    }

    /**
     * The run and breakpoint actions that follow have no default here either; each one a window
     * should offer needs its own override.
     */
    EditorAction createGoUntilAction() {
        return null;
    }

    EditorAction createToggleBreakpointAction() {
        return null;
    }

    EditorAction createEnableBreakpointAction() {
        return null;
    }

    EditorAction createConditionBreakpointAction() {
        return null;
    }

    EditorAction createPrintAction() {
        return null;
    }

    EditorAction createPageSetupAction() {
        return null;
    }

    EditorAction createGoAction() {
        return null;
    }

    /**
     * Cell evaluation, evaluation with advance, whole-file evaluation and next or previous cell
     * are separate methods, each overridden on its own.
     */
    EditorAction createCodepadEvalCellAction() {
        return null;
    }

    EditorAction createCodepadEvalCellAdvanceAction() {
        return null;
    }

    EditorAction createCodepadEvalFileAction() {
        return null;
    }

    EditorAction createCodepadNextAction() {
        return null;
    }

    EditorAction createCodepadPrevAction() {
        return null;
    }

    /**
     * Each publish format has its own method, plus one for the default format; overriding one
     * leaves the others null.
     */
    EditorAction createCodepadPublishHTMLAction() {
        return null;
    }

    EditorAction createCodepadPublishWordAction() {
        return null;
    }

    EditorAction createCodepadPublishXMLAction() {
        return null;
    }

    EditorAction createCodepadPublishPPTAction() {
        return null;
    }

    EditorAction createCodepadPublishLatexAction() {
        return null;
    }

    EditorAction createCodepadPublishDefaultAction() {
        return null;
    }

    /**
     * The increment and scale actions come in matched pairs (plus and minus, multiply and divide,
     * increase and decrease); overriding only one of a pair leaves its opposite null.
     */
    EditorAction createCodepadPlusAction() {
        return null;
    }

    EditorAction createCodepadMinusAction() {
        return null;
    }

    EditorAction createCodepadMultiplyAction() {
        return null;
    }

    EditorAction createCodepadDivideAction() {
        return null;
    }

    EditorAction createCodepadIncreaseAddAction() {
        return null;
    }

    EditorAction createCodepadDecreaseAddAction() {
        return null;
    }

    EditorAction createCodepadIncreaseMultAction() {
        return null;
    }

    EditorAction createCodepadDecreaseMultAction() {
        return null;
    }

    EditorAction createCodepadAddDividerAction() {
        return null;
    }

    /**
     * The cell and markup insertion actions, from a divider through TeX equations, each stay null
     * until overridden.
     */
    EditorAction createCodepadCreateCellAction() {
        return null;
    }

    EditorAction createCodepadCellTitleAction() {
        return null;
    }

    EditorAction createCodepadCreateTitleAction() {
        return null;
    }

    EditorAction createCodepadDescriptiveAction() {
        return null;
    }

    EditorAction createCodepadBoldTextAction() {
        return null;
    }

    EditorAction createCodepadMonoTextAction() {
        return null;
    }

    EditorAction createCodepadBulletListAction() {
        return null;
    }

    EditorAction createCodepadPreformattedAction() {
        return null;
    }

    EditorAction createCodepadTexEqAction() {
        return null;
    }

    /**
     * The code analysis, profiling and dependency actions have no default either.
     */
    EditorAction createMLintAction() {
        return null;
    }

    EditorAction createProfilerAction() {
        return null;
    }

    EditorAction createDependencyAction() {
        return null;
    }

    /**
     * Find selection has a forward and a backward method, and both return null here.
     */
    EditorAction createFindSelAction() {
        return null;
    }

    EditorAction createFindSelBackAction() {
        return null;
    }
}
