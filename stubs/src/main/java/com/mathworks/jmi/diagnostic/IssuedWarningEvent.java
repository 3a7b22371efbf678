// Stand-in for the engine's diagnostics: the event the engine fires when code issues a warning (its message,
// and whether the warning was turned off, so that it was not shown).
package com.mathworks.jmi.diagnostic;

public class IssuedWarningEvent {
    public static final class Warning {
        private final String fMessage;
        private final boolean fWasDisabled;

        Warning(String message, boolean wasDisabled) {
            fMessage = message;
            fWasDisabled = wasDisabled;
        }

        public String getMessage() {
            return fMessage;
        }

        public boolean getWasDisabled() {
            return fWasDisabled;
        }
    }

    private final Warning fWarning;

    public IssuedWarningEvent(String message, boolean wasDisabled) {
        fWarning = new Warning(message, wasDisabled);
    }

    public Warning getWarning() {
        return fWarning;
    }
}
