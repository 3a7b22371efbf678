package com.mathworks.mde.editor.breakpoints;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.Matcher;

import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.services.message.MWMessage;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.Validate;

/**
 * A collection of utility methods used to support the creation,
 * retrieval, and formatting of breakpoints.
 */
public final class MatlabBreakpointUtils {
    /**
     * The three DISABLED constants define the only disabled forms recognized: exactly "false", or
     * "false&&(" + expr + ")". createDisabledExpressionIfNecessary produces these forms and
     * stripDisabled undoes them, so the constants must change together.
     */
    private static final String DISABLED_CONDITION = "false";
    private static final String DISABLED_PREFIX = "false&&(";
    private static final String DISABLED_SUFFIX = ")";
    private static MatlabDebugger sDebugger = new MatlabDebugger();
    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle(MatlabBreakpointUtils.class.getPackage().getName() +
                    ".resources.RES_Breakpoints");

    /**
     * Returns the Debugger that is associated with MATLAB. This is the method that should
     * be used to access the Debugger that is associated with MATLAB in a production
     * environment.
     *
     * @return the Debugger
     */
    public static Debugger getDebugger() {
        return sDebugger;
    }

    /**
     * Looks up the given resource bundle key in the breakpoints bundle.
     *
     * @param key the key to look up
     *
     * @return the corresponding value
     */
    public static String lookup(final String key) {
        // getString throws MissingResourceException when the key is absent from the bundle; no
        // default value is returned.
        return BUNDLE.getString(key);
    }

    /**
     * Creates the 'anonymous tag' for the given anonymous index, or an empty String
     * if the index is less than 1 (indicating that a line breakpoint should be
     * created at the index). Anonymous tags are used to identify anonymous functions
     * on the same line.
     *
     * @param anonymousIndex
     *
     * @return anonymous tag
     */
    public static String createAnonymousTag(final int anonymousIndex) {
        // For example, index 2 gives "@2", while 0 or any negative index gives "", so the caller
        // gets a plain line breakpoint.
        return anonymousIndex > 0 ? "@" + anonymousIndex : "";
    }

    /**
     * Checks if the given expression includes the modifiers that indicate that
     * a breakpoint's condition is disabled. For example, <code>true</code> if the
     * given expression is <code>false</code>, or if it has the form
     * <code>false&&(expr)</code>, where <i>expr</i> is a legal MATLAB expression.
     *
     * @param expression may not be <code>null</code>
     *
     * @return <code>true</code> if the expression indicates that it is disabled, or
     *      <code>false</code> otherwise
     */
    public static boolean expressionIncludesDisabled(final String expression) {
        Validate.notNull(expression, "The expression cannot be null.");

        // The check is purely textual. "false&&(x>3)" and "false" match, while "false && (x>3)"
        // with spaces does not.
        return (expression.equals(DISABLED_CONDITION) ||
                ((expression.startsWith(DISABLED_PREFIX) &&
                        expression.endsWith(DISABLED_SUFFIX))));
    }

    /**
     * Strips the modifiers that indicate that a breakpoint's condition is disabled
     * from an expression before it is displayed, returning the expression as it would
     * appear when enabled. An empty String is returned if the expression indicates
     * that it is disabled and is 'empty'.
     *
     * @param expression may not be <code>null</code>
     *
     * @return the given expression, with any leading or trailing parentheses, disabled
     *      markers removed, or an empty string if the expression indicates that
     *      it is disabled and is 'empty'.
     */
    public static String stripDisabled(final String expression) {
        Validate.notNull(expression, "The expression cannot be null.");

        String strippedString;
        // Bare "false" is checked first because it has no prefix to strip; it is the disabled form
        // of an empty condition.
        if (expression.equals(DISABLED_CONDITION)) {
            strippedString = "";
        }
        else if (expressionIncludesDisabled(expression)) {
            // Removes the 8-character prefix and the 1-character suffix, so "false&&(x>3)" becomes
            // "x>3".
            strippedString = expression
                    .substring(DISABLED_PREFIX.length(),
                            expression.length() - DISABLED_SUFFIX.length());
        }
        else {
            strippedString = expression;
        }

        return strippedString;
    }

    /**
     * Creates an expression in the form 'false&&(given expression)' for
     * a 'disabled' expression if it doesn't already include modifiers to
     * indicate that.
     *
     * @param expression may not be <code>null</code>
     *
     * @return 'false&&(given expression)', or 'false' if the given expression is blank
     *      and it is not already marked as disabled
     */
    public static String createDisabledExpressionIfNecessary(final String expression) {
        Validate.notNull(expression, "The given expression cannot be null.");

        // Already-disabled input is returned unchanged, so repeated calls never nest
        // "false&&(false&&(...))".
        return expressionIncludesDisabled(expression) ? expression :
                makeExpressionDisabled(expression);
    }

    private static String makeExpressionDisabled(final String expression) {
        // Callers must first rule out an already-disabled expression.
        assert !expressionIncludesDisabled(expression);

        // An empty condition becomes "false" rather than "false&&()", matching the special case in
        // stripDisabled.
        return expression.length() == 0 ? DISABLED_CONDITION :
                DISABLED_PREFIX + expression + DISABLED_SUFFIX;
    }

    /**
     * Cleans up the given expression by filtering out any trailing semicolons,
     * commas, and whitespace.
     *
     * @param expression An expression
     *
     * @return the given expression, without any trailing semicolons, commas, or
     *         whitespace, or an empty String if the given expression is
     *         <code>null</code>.
     */
    public static String cleanupExpression(final String expression) {
        String exp = (expression == null) ? "" : expression;
        // \Z anchors at the end of input, before any final line terminator. For example, " x > 3
        // ;, " becomes "x > 3" once trim also removes the leading space.
        exp = exp.replaceAll("[;,\\s]*\\Z", ""); // get rid of semicolons, commas,
                                                 // and whitespace at end
        return exp.trim();
    }

    /**
     * Occurs asynchronously. If the given breakpoint exists, it is set aside while
     * MATLAB runs to the given line number in the given file, or until it encounters any
     * other active breakpoint. Otherwise, if the given breakpoint does not exist, MATLAB
     * simply runs to that point, ignoring any other active breakpoints.
     *
     * @param lineNumber the line to run till, 0-based
     * @param file the file containing the line
     * @param debugger the Debugger to use to do the 'run-to' operation
     */
    public static void runUntil(final int lineNumber, final File file,
            final Debugger debugger) {
        Validate.notNull(file, "The given File cannot be null.");
        Validate.notNull(debugger, "The given Debugger cannot be null.");

        // Any existing line breakpoint (anonymous index 0) on the target line is looked up before
        // the temporary one is set, so it can be restored afterwards.
        Breakpoint previousBreakpoint = findLineBreakpointOnLine(lineNumber, file,
                debugger);
        Breakpoint tempBreakpoint = Breakpoint.create(lineNumber, file);
        debugger.setBreakpoint(tempBreakpoint, null);
        debugger.continueExecution();

        // The assumption is that MATLAB will simply resume execution now after encountering
        // the temp breakpoint, so we can safely delete it.
        if (previousBreakpoint == null) {
            // With no earlier breakpoint on the line, the temporary one is removed.
            debugger.clearBreakpoint(tempBreakpoint);
        }
        else {
            // Otherwise the earlier breakpoint, with its condition, is set again on that line
            // instead of the temporary one being cleared.
            debugger.setBreakpoint(previousBreakpoint, null);
        }
    }

    /**
     * Converts a breakpoint's File to the String representation used by
     * MATLAB internally.
     *
     * @param file may not be <code>null</code>
     *
     * @return the given File converted to a string
     */
    public static String convertFileToStringPath(final File file) {
        Validate.notNull(file, "The given File cannot be null.");

        // MFilePathUtil is used instead of file.getAbsolutePath so that pathnames
        // are normalized in the same way as the debugger's pathnames.
        return MFilePathUtil.getFullPathname(file.getPath());
    }

    /**
     * Converts a path in String form that is identifying a breakpoint's file
     * to a <code>File</code>.
     *
     * @param path may not be <code>null</code>
     *
     * @return a File instance corresponding to the given String path
     */
    public static File convertStringPathToFile(final String path) {
        Validate.notNull(path, "The given path cannot be null.");

        // Uses the same MFilePathUtil call as convertFileToStringPath, so both directions agree
        // with the debugger's pathname form.
        return new File(MFilePathUtil.getFullPathname(path));
    }

    /**
     * Extracts the information in the given MWMessages to create a collection of
     * Breakpoints.
     *
     * @param messages the MWMessages from which Breakpoints will be created
     *
     * @return the collection of Breakpoints extracted from the MWMessages
     */
    public static Collection<Breakpoint> extractBreakpoints(final MWMessage[] messages) {
        Validate.notNull(messages, "The MWMessage array should not be null.");
        // An empty array is rejected with IllegalArgumentException rather than yielding an empty
        // collection.
        Validate.isTrue(messages.length > 0,
                "The number of messages should be greater than 0.");

        Collection<Breakpoint> breakpoints = new ArrayList<Breakpoint>();
        for (MWMessage message : messages) {
            breakpoints.add(extractBreakpoint(message));
        }

        return breakpoints;
    }

    /**
     * Extracts the information in the given MWMessage to create a line, conditional
     * line, or anonymous function breakpoint.
     *
     * @param message an {@link MWMessage} from which a Breakpoint will be created
     *
     * @return the Breakpoint extracted from the MWMessage
     */
    private static Breakpoint extractBreakpoint(final MWMessage message) {
        final File file = convertStringPathToFile((String) message.get("string"));
        // MATLAB's "lineno" is 1-based, so 5 becomes zero-based 4. A missing "lineno" throws
        // NullPointerException on unboxing.
        final Integer lineNumber = ((Integer) message.get("lineno")) - 1;
        final String rawCondition = (String) message.get("value");
        // A missing condition is treated as "", meaning unconditional.
        final String condition = (rawCondition == null) ? "" : rawCondition;
        final Integer anonymousIndex = (Integer) message.get("anonymous");

        Breakpoint bp;
        // The "anonymous" value decides between a line breakpoint and an anonymous-function
        // breakpoint. The index is not passed on for line breakpoints.
        if (Breakpoint.isLineBreakpoint(anonymousIndex)) {
            bp = Breakpoint.create(lineNumber, condition, file);
        }
        else {
            bp = Breakpoint.createAnonymousConditional(lineNumber, anonymousIndex,
                    condition, file);
        }

        return bp;
    }

    /**
     * Returns the subset of the Breakpoints from the given collection that are
     * on the given line.
     *
     * @param lineNumber zero-based
     * @param breakpoints collection of Breakpoints to examine, may not be
     *   <code>null</code>.
     *
     * @return the subset of the collection of Breakpoints that are on the given line
     */
    public static Collection<Breakpoint> getBreakpointsOnLine(final int lineNumber,
            final Collection<Breakpoint> breakpoints) {
        Validate.notNull(breakpoints,
                "The given collection of Breakpoints cannot be null.");

        // Builds a new list and leaves the given collection unmodified. An empty result means no
        // breakpoint is on the line.
        List<Breakpoint> filtered = new ArrayList<Breakpoint>();
        for (Breakpoint breakpoint : breakpoints) {
            if (breakpoint.getZeroBasedLineNumber() == lineNumber) {
                filtered.add(breakpoint);
            }
        }

        return filtered;
    }

    /**
     * Returns the <b>line</b> Breakpoint on a line. Returns <code>null</code>
     * if no line breakpoint exists on the given line.
     *
     * @param lineNumber 0-based
     * @param file
     * @param debugger
     *
     * @return the Breakpoint on the given line within the given file or
     *    <code>null</code> if one does not exist
     */
    private static Breakpoint findLineBreakpointOnLine(final int lineNumber,
            final File file, final Debugger debugger) {
        DisposableList breakpoints = debugger.getBreakpoints();
        FilterList fileBreakpoints = createFilterList(breakpoints, file);
        // Anonymous index 0 selects the line breakpoint itself rather than one on an anonymous
        // function.
        Breakpoint existingBreakpoint = findBreakpointOnLineAtAnonymousIndex(lineNumber,
                0, fileBreakpoints);
        // The filter list is disposed before its source, so it detaches while the source is still
        // live. Both lists are created here and owned by this method.
        fileBreakpoints.dispose();
        breakpoints.dispose();

        return existingBreakpoint;
    }

    /**
     * Returns the breakpoint that is on the given line, with the given anonymous
     * index.
     *
     * @param lineNumber zero-based
     * @param anonymousIndex the anonymous index
     * @param breakpoints may not be <code>null</code>
     *
     * @return the breakpoint that is on the given line, with the given anonymous
     *      index, or <code>null</code> if no such breakpoint is contained within
     *      the given breakpoints
     */
    public static Breakpoint findBreakpointOnLineAtAnonymousIndex(final int lineNumber,
            final int anonymousIndex, final Collection<Breakpoint> breakpoints) {
        Validate.notNull(breakpoints, "Collection of breakpoints cannot be null.");

        Breakpoint target = null;
        for (Breakpoint bp : breakpoints) {
            // The first match is returned; later duplicates at the same line and index are
            // ignored.
            if (bp.getZeroBasedLineNumber() == lineNumber &&
                    bp.getAnonymousIndex() == anonymousIndex) {
                target = bp;
                break;
            }
        }

        return target;
    }

    /**
     * Returns those anonymous function indexes that do not have breakpoints
     * associated with them.
     *
     * @param numAnonFunctions the number of anonymous functions, must be greater than
     *      or equal to <code>0</code>
     * @param breakpoints the collection of breakpoints to use for finding those
     *      anonymous functions indexes that do not have breakpoints, all of which
     *      must be on the same line, may not be <code>null</code>.
     *
     * @return the anonymous function indexes (ranging from 1 to {@code numAnonFunctions})
     *      that do not have breakpoints associated with them
     */
    public static Collection<Integer> getAnonymousFunctionIndciesWithoutBreakpoints(
            final int numAnonFunctions, final Collection<Breakpoint> breakpoints) {
        Validate.notNull(breakpoints, "Collection of breakpoints cannot be null.");

        // Build collection of all possible indexes based upon number of anonymous fcns.
        Collection<Integer> indices = new ArrayList<Integer>();
        // Indices are 1-based, so 3 functions give [1, 2, 3]. A count of 0 or less gives an empty
        // collection.
        for (int i = 1; i <= numAnonFunctions; i++) {
            indices.add(i);
        }

        // Build collection of only those indexes that do not have breakpoints.
        Integer previousLine = null;
        for (Breakpoint breakpoint : breakpoints) {
            // First remove this index from list since this one has a breakpoint.
            int index = breakpoint.getAnonymousIndex();
            // Index 0 (a line breakpoint) and indices above numAnonFunctions are ignored. Because
            // indices is a Collection, remove(Object) removes the value, not a position.
            if (indices.contains(index)) {
                indices.remove(index);
            }

            // Refuse to work on a call that provides breakpoints on different lines.
            if (previousLine != null &&
                    previousLine != breakpoint.getZeroBasedLineNumber()) {
                throw new IllegalArgumentException(
                        "The given breakpoints should all have the same line number.");
            }
            previousLine = breakpoint.getZeroBasedLineNumber();
        }

        // For example, with 3 functions and breakpoints at indices 1 and 3 on one line, the result
        // is [2].
        return indices;
    }

    /**
     * Constructs a FilterList that includes only breakpoints from the
     * given collection of all breakpoints that are in the given file.
     *
     * @param breakpoints a collection of all existing breakpoints, from
     *   which only breakpoints for the given file are to be included in
     *   the returned FilterList
     * @param file the file that the returned FilterList should contain breakpoints for
     *
     * @return a FilterList containing breakpoints for the given file
     */
    public static FilterList<Breakpoint> createFilterList(
            final EventList<Breakpoint> breakpoints, final File file) {
        // The returned FilterList stays attached to breakpoints until it is disposed. The caller
        // owns it and must dispose it.
        return new FilterList<Breakpoint>(breakpoints,
                createBreakpointsForFileMatcher(file));
    }

    /**
     * Creates a matcher that will match breakpoints in the given file.
     *
     * @param file the file
     *
     * @return a matcher for breakpoints in the given file
     */
    private static Matcher<Breakpoint> createBreakpointsForFileMatcher(final File file) {
        return new Matcher<Breakpoint>() {
            public boolean matches(Breakpoint breakpoint) {
                // Files match by exact path string, not by canonical file, so both sides need the
                // same normalized form.
                return file.getPath().equals(breakpoint.getFile().getPath());
            }
        };
    }

    /**
     * Constructor. Private to prevent instantiation.
     */
    private MatlabBreakpointUtils() { }
}
