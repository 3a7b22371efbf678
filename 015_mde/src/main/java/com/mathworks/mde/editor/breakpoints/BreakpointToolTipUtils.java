/*
 * Builds the HTML-ready tooltip text for the breakpoints on one editor line, one text line per
 * breakpoint. Each entry joins a line part, an enabled or disabled status and an optional
 * condition, all taken from localized patterns via MatlabBreakpointUtils.lookup and filled in with
 * MessageFormat.
 */
package com.mathworks.mde.editor.breakpoints;

import java.text.MessageFormat;
import java.util.Collection;

public class BreakpointToolTipUtils {

    private BreakpointToolTipUtils() {
    }

   /**
     * Generates the tool-tip text for a collection of breakpoints.
     */
    public static String generateToolTipText(final Collection< Breakpoint > breakpoints,
                                             final boolean showSaveSynchToolTipText) {
        // When the flag is set, a bold notice is placed first and ends with a newline, so the
        // first breakpoint entry starts on its own line.
        String text = showSaveSynchToolTipText ? "<b>" + MatlabBreakpointUtils.lookup(
            "tooltip.saveFileSynch") + ". </b>\n" : "";

        // The counter adds a newline after every entry but the last; with three breakpoints,
        // newlines follow entries 0 and 1 but not entry 2.
        int i = 0;
        for (Breakpoint breakpoint : breakpoints) {
            text += generateToolTipText(breakpoint)
                    + (i < breakpoints.size() - 1 ? "\n" : "");
            i++;
        }

        // An empty collection with the flag off yields null rather than "", which callers use to
        // mean that no tooltip is shown.
        return text.length() == 0 ? null : text;
    }

    private static String generateToolTipText(final Breakpoint breakpoint) {
        // When there is no condition, the last part is empty and trim drops the trailing space
        // that joined it.
        return (generateLinePartToolTipText(breakpoint) + " " + generateEnabledPartToolTipText(breakpoint) + " " +
            generateExpressionPartToolTipTextIfNeccessary(breakpoint)).trim(); // trim to remove trailing space
    }

    private static String generateLinePartToolTipText(final Breakpoint breakpoint) {
        int visibleLineNumber = breakpoint.getZeroBasedLineNumber() + 1;
        return breakpoint.isAnonymous() ?
            MessageFormat.format(MatlabBreakpointUtils.lookup(
                "tooltip.lineAnonymousN"), visibleLineNumber, breakpoint.getAnonymousIndex()) :
            MessageFormat.format(MatlabBreakpointUtils.lookup("tooltip.line"), visibleLineNumber);
    }

    private static String generateEnabledPartToolTipText(final Breakpoint breakpoint) {
        return breakpoint.isEnabled() ? MatlabBreakpointUtils.lookup("tooltip.statusEnabled") :
                                        MatlabBreakpointUtils.lookup("tooltip.statusDisabled");
    }

    private static String generateExpressionPartToolTipTextIfNeccessary(final Breakpoint breakpoint) {
        // The condition is wrapped in single quotes before it is inserted into the pattern.
        return breakpoint.hasExpression() ?
                MessageFormat.format(MatlabBreakpointUtils.lookup("tooltip.condition"), "'" + breakpoint.getExpression() + "'") : "";
    }
}
