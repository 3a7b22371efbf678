package com.mathworks.widgets.text.mcode;

/**
 * The M lexer's state between two lines: the native lexer's bytes, and whether the line lexed last can
 * hold a breakpoint and ended without its line break. The bytes are copied in and out, so a state never
 * changes.
 */
public final class MState {

    private final byte[] fState;
    private final boolean fExecutable;
    private final boolean fImplicitEOL;

    private MState(byte[] state, boolean executable, boolean implicitEOL) {
        fState = state.clone();
        fExecutable = executable;
        fImplicitEOL = implicitEOL;
    }

    public static MState getMStateInstance(byte[] state, boolean executable, boolean implicitEOL) {
        return new MState(state, executable, implicitEOL);
    }

    /** A copy of the lexer's bytes, which the lexer may change in place. */
    public byte[] getState() {
        return fState.clone();
    }

    public boolean isExecutable() {
        return fExecutable;
    }

    public boolean isImplicitEOL() {
        return fImplicitEOL;
    }

    public boolean isEqual(MState other) {
        return other != null && MLexer.areStatesEqual(this, other);
    }
}
