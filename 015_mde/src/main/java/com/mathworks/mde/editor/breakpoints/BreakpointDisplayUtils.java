/*
 * Turns a breakpoint into a localized display string. The nested enum has one constant for each of
 * the eight combinations of the anonymous, enabled and has-expression flags. getDisplayString
 * walks the constants in declaration order, and the first whose three flags all equal the
 * breakpoint's picks the message key and fills in its placeholders. Conditional messages receive
 * the expression wrapped in single quotes, and anonymous ones receive the anonymous index as text.
 */
package com.mathworks.mde.editor.breakpoints;

import java.text.MessageFormat;

import org.apache.commons.lang.Validate;

public class BreakpointDisplayUtils {

    /**
     * Private so the class is never instantiated; its only use is the static entry point below.
     */
    private BreakpointDisplayUtils() {
        super();
    }

    /**
     * Rejects null with Validate, which throws IllegalArgumentException, before the enum dispatch
     * reads any flags from the breakpoint.
     */
    public static String createBreakpointDisplayString(final Breakpoint breakpoint) {
        Validate.notNull(breakpoint, "The Breakpoint cannot be null.");
        return DisplayStringGenerator.getDisplayString(breakpoint);
    }

    /**
     * Each constant fixes one flag triple in its constructor and supplies its own message
     * formatting; since the eight triples cover every combination, exactly one constant matches
     * any breakpoint.
     */
    private static enum DisplayStringGenerator {

        LINE_ENABLED(false, true, false) {
            String generateDisplayString(final Breakpoint breakpoint) {
                return MatlabBreakpointUtils.lookup("string.enabled");
            }
        },
        LINE_ENABLED_CONDITIONAL(false, true, true) {
            String generateDisplayString(final Breakpoint breakpoint) {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.enabledWithExpression"), getQuotedNormalizedExpression(breakpoint));
            }
        },
        LINE_DISABLED(false, false, false) {
            String generateDisplayString(final Breakpoint breakpoint) {
                return MatlabBreakpointUtils.lookup("string.disabled");
            }
        },
        LINE_DISABLED_CONDITIONAL(false, false, true) {
            String generateDisplayString(final Breakpoint breakpoint) {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.disabledWithExpression"), getQuotedNormalizedExpression(breakpoint));
            }
        },
        ANONYMOUS_ENABLED(true, true, false) {
            String generateDisplayString(final Breakpoint breakpoint) {
                // The index is passed as a String so MessageFormat inserts it as is; an Integer
                // argument would get locale number formatting, e.g. 1234 shown as "1,234".
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.enabledAnonymous"), Integer.toString(breakpoint.getAnonymousIndex()));
            }
        },
        ANONYMOUS_ENABLED_CONDITIONAL(true, true, true) {
            String generateDisplayString(final Breakpoint breakpoint) {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.enabledAnonymousWithExpression"), Integer.toString(breakpoint.getAnonymousIndex()),
                        getQuotedNormalizedExpression(breakpoint));
            }
        },
        ANONYMOUS_DISABLED(true, false, false) {
            String generateDisplayString(final Breakpoint breakpoint) {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.disabledAnonymous"), Integer.toString(breakpoint.getAnonymousIndex()));
            }
        },
        ANONYMOUS_DISABLED_CONDITIONAL(true, false, true) {
            String generateDisplayString(final Breakpoint breakpoint) {
                return MessageFormat.format(MatlabBreakpointUtils.lookup("string.disabledAnonymousWithExpression"), Integer.toString(breakpoint.getAnonymousIndex()),
                        getQuotedNormalizedExpression(breakpoint));
            }
        };

        /**
         * The flag pattern a breakpoint must match for this constant to format it.
         */
        private final boolean fIsAnonymous;
        private final boolean fIsEnabled;
        private final boolean fHasExpression;

        private DisplayStringGenerator(final boolean isAnonymous, final boolean isEnabled, final boolean hasExpression) {
            fIsAnonymous = isAnonymous;

            fIsEnabled = isEnabled;

            fHasExpression = hasExpression;
        }

        /**
         * All three flags must be equal; e.g. a disabled, non-anonymous breakpoint with an
         * expression matches only LINE_DISABLED_CONDITIONAL.
         */
        private boolean shouldGenerate(final Breakpoint breakpoint) {
            return breakpoint.isAnonymous() == fIsAnonymous && breakpoint.isEnabled() == fIsEnabled && breakpoint.hasExpression() == fHasExpression;
        }

        abstract String generateDisplayString(Breakpoint breakpoint);

        /**
         * An expression x > 3 becomes 'x > 3'; the quotes are part of the argument, so
         * MessageFormat keeps them literally rather than treating them as quoting.
         */
        private static String getQuotedNormalizedExpression(final Breakpoint breakpoint) {
            return '\'' + breakpoint.getExpression() + '\'';
        }

        private static String getDisplayString(final Breakpoint breakpoint) {
            // Search runs in declaration order and stops at the first match.
            final DisplayStringGenerator[] allGenerators = DisplayStringGenerator.values();
            for (final DisplayStringGenerator generator : allGenerators) {
                if (generator.shouldGenerate(breakpoint)) {
                    return generator.generateDisplayString(breakpoint);
                }
            }
            // Reached only if no constant's flag triple equals the breakpoint's flags.
            throw new IllegalStateException("A generator should have been found for the given breakpoint.");
        }
    }
}
