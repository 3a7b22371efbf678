// Stand-in for the maker's older toolkit: the value of a check box cell that can be off (0), on (1) or
// partly on (2).
package com.mathworks.mwt.table;

public class MixedState {
    private int fState;

    public MixedState(int state) {
        fState = state;
    }

    public int getState() {
        return fState;
    }

    public void setState(int state) {
        fState = state;
    }

    @Override
    public String toString() {
        return String.valueOf(fState);
    }
}
