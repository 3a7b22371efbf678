package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.util.StringUtils;

/**
 * Sets and clears one breakpoint in the engine with its db commands, in the form the editor's breakpoint display
 * sends them: a disabled breakpoint goes as one whose condition is never true. Lines count from 0.
 */
final class EditorBreakpointUtils {

    private EditorBreakpointUtils() {
    }

    static void setBreakpointConditionInMatlab(String condition, boolean enabled, String fileName,
                                               int lineNumber, int anonymousIndex, CompletionObserver observer) {
        String expression = enabled ? condition : MatlabBreakpointUtils.createDisabledExpressionIfNecessary(condition);
        String ifArguments = (expression.length() == 0) ? "" : "', 'if', '" + StringUtils.quoteSingleQuotes(expression);
        EditorUtils.getMatlab().eval("dbstop ('" + StringUtils.quoteSingleQuotes(fileName) + "', '" + (lineNumber + 1)
                + MatlabBreakpointUtils.createAnonymousTag(anonymousIndex) + ifArguments + "')", observer);
    }

    /** The condition as the engine takes it: without surrounding blanks, so that blanks alone are no condition. */
    static String correctCondition(String condition) {
        return condition == null ? null : condition.trim();
    }

    static void clearFileBreakpoint(String fileName, int lineNumber, int anonymousIndex) {
        EditorUtils.getMatlab().evalConsoleOutput("dbclear ('" + StringUtils.quoteSingleQuotes(fileName) + "', '"
                + (lineNumber + 1) + MatlabBreakpointUtils.createAnonymousTag(anonymousIndex) + "')");
    }
}
