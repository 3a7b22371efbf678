/*
 * Hands out the editor's commands as action objects, one factory method per command. Every method
 * builds a new GenericAction around a single EditorAction constant and keeps nothing, so the
 * factory holds no state and each call returns a distinct object. The action's behaviour depends
 * on the constant it carries. MatlabStaticActionFactory below declares its one method in the same
 * pattern.
 */
package com.mathworks.mde.editor;

/**
 * The actions of an editor window inside the desktop: those of the editor on its own, and those that need
 * the engine (evaluate, help, run and debug, cell mode and publishing, code analysis, profiling).
 */
class MatlabInstanceActionFactory extends BasicInstanceActionFactory {
    /**
     * The three selection commands, evaluate, open and help, each wrap the constant of the same
     * name. A caller that keeps the returned action keeps that object, while a second call gives a
     * fresh one.
     */
    EditorAction createEvalSelAction() {
        return new GenericAction(EditorAction.EVAL_SEL);
    }

    EditorAction createOpenSelAction() {
        return new GenericAction(EditorAction.OPEN_SEL);
    }

    EditorAction createHelpSelAction() {
        return new GenericAction(EditorAction.HELP_SEL);
    }

    /**
     * The run and breakpoint commands begin here: GO_UNTIL, the three breakpoint constants and GO,
     * each mapped one to one.
     */
    EditorAction createGoUntilAction() {
        return new GenericAction(EditorAction.GO_UNTIL);
    }

    EditorAction createToggleBreakpointAction() {
        return new GenericAction(EditorAction.TOGGLE_BREAKPOINT);
    }

    EditorAction createEnableBreakpointAction() {
        return new GenericAction(EditorAction.ENABLE_BREAKPOINT);
    }

    EditorAction createConditionBreakpointAction() {
        return new GenericAction(EditorAction.CONDITION_BREAKPOINT);
    }

    EditorAction createGoAction() {
        return new GenericAction(EditorAction.GO);
    }

    /**
     * Cell evaluation and navigation follow. The navigation methods leave the word Cell out of
     * their names while their constants keep it, so search by NEXT_CELL or PREV_CELL when tracing
     * where these actions are made.
     */
    EditorAction createCodepadEvalCellAction() {
        return new GenericAction(EditorAction.CODEPAD_EVAL_CELL);
    }

    EditorAction createCodepadEvalCellAdvanceAction() {
        return new GenericAction(EditorAction.CODEPAD_EVAL_CELL_ADVANCE);
    }

    EditorAction createCodepadEvalFileAction() {
        return new GenericAction(EditorAction.CODEPAD_EVAL_FILE);
    }

    EditorAction createCodepadNextAction() {
        return new GenericAction(EditorAction.CODEPAD_NEXT_CELL);
    }

    EditorAction createCodepadPrevAction() {
        return new GenericAction(EditorAction.CODEPAD_PREV_CELL);
    }

    /**
     * There is one method for each publish target (HTML, Word, XML, PPT and LaTeX) plus
     * CODEPAD_PUBLISH_DEFAULT. Each wraps its own constant, and no two methods share one.
     */
    EditorAction createCodepadPublishHTMLAction() {
        return new GenericAction(EditorAction.CODEPAD_PUBLISH_HTML);
    }

    EditorAction createCodepadPublishWordAction() {
        return new GenericAction(EditorAction.CODEPAD_PUBLISH_WORD);
    }

    EditorAction createCodepadPublishXMLAction() {
        return new GenericAction(EditorAction.CODEPAD_PUBLISH_XML);
    }

    EditorAction createCodepadPublishPPTAction() {
        return new GenericAction(EditorAction.CODEPAD_PUBLISH_PPT);
    }

    EditorAction createCodepadPublishLatexAction() {
        return new GenericAction(EditorAction.CODEPAD_PUBLISH_LATEX);
    }

    EditorAction createCodepadPublishDefaultAction() {
        return new GenericAction(EditorAction.CODEPAD_PUBLISH_DEFAULT);
    }

    /**
     * The PLUS, MINUS, MULTIPLY and DIVIDE methods and the four increase/decrease methods below
     * keep the same pattern of one constant per method and no arguments.
     */
    EditorAction createCodepadPlusAction() {
        return new GenericAction(EditorAction.CODEPAD_PLUS);
    }

    EditorAction createCodepadMinusAction() {
        return new GenericAction(EditorAction.CODEPAD_MINUS);
    }

    EditorAction createCodepadMultiplyAction() {
        return new GenericAction(EditorAction.CODEPAD_MULTIPLY);
    }

    EditorAction createCodepadDivideAction() {
        return new GenericAction(EditorAction.CODEPAD_DIVIDE);
    }

    EditorAction createCodepadIncreaseAddAction() {
        return new GenericAction(EditorAction.CODEPAD_INCREASE_ADD);
    }

    EditorAction createCodepadDecreaseAddAction() {
        return new GenericAction(EditorAction.CODEPAD_DECREASE_ADD);
    }

    EditorAction createCodepadIncreaseMultAction() {
        return new GenericAction(EditorAction.CODEPAD_INCREASE_MULT);
    }

    EditorAction createCodepadDecreaseMultAction() {
        return new GenericAction(EditorAction.CODEPAD_DECREASE_MULT);
    }

    EditorAction createCodepadAddDividerAction() {
        return new GenericAction(EditorAction.CODEPAD_ADD_DIVIDER);
    }

    EditorAction createCodepadCreateCellAction() {
        return new GenericAction(EditorAction.CODEPAD_CREATE_CELL);
    }

    /**
     * Method and constant names part here. This method wraps CODEPAD_CELL_TITLES, and the next,
     * named for creating a title, wraps CODEPAD_SECTION_TITLE, so the constant rather than the
     * method name tells which command is built.
     */
    EditorAction createCodepadCellTitleAction() {
        return new GenericAction(EditorAction.CODEPAD_CELL_TITLES);
    }

    EditorAction createCodepadCreateTitleAction() {
        return new GenericAction(EditorAction.CODEPAD_SECTION_TITLE);
    }

    /**
     * The text markup commands (descriptive, bold, monospaced, bullet list, preformatted and TeX
     * equation) each map to one constant.
     */
    EditorAction createCodepadDescriptiveAction() {
        return new GenericAction(EditorAction.CODEPAD_DESCRIPTIVE_TEXT);
    }

    EditorAction createCodepadBoldTextAction() {
        return new GenericAction(EditorAction.CODEPAD_BOLD_TEXT);
    }

    EditorAction createCodepadMonoTextAction() {
        return new GenericAction(EditorAction.CODEPAD_MONO_TEXT);
    }

    EditorAction createCodepadBulletListAction() {
        return new GenericAction(EditorAction.CODEPAD_BULLET_LIST);
    }

    EditorAction createCodepadPreformattedAction() {
        return new GenericAction(EditorAction.CODEPAD_PREFORMATTED);
    }

    EditorAction createCodepadTexEqAction() {
        return new GenericAction(EditorAction.CODEPAD_TEX_EQUATION);
    }

    /**
     * The closing three wrap MLINT, PROFILER and DEPENDENCY, built the same way as every other
     * method in this factory.
     */
    EditorAction createMLintAction() {
        return new GenericAction(EditorAction.MLINT);
    }

    EditorAction createProfilerAction() {
        return new GenericAction(EditorAction.PROFILER);
    }

    EditorAction createDependencyAction() {
        return new GenericAction(EditorAction.DEPENDENCY);
    }
}
