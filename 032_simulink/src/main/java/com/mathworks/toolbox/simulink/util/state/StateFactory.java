package com.mathworks.toolbox.simulink.util.state;

/**
 * Makes the state of the value's type for a state id, and reads a state of a chain as the value the engine
 * takes.
 */
public class StateFactory {
    public static State generateState(int stateId, boolean value) {
        return new BooleanState(stateId, value);
    }

    public static State generateState(int stateId, int value) {
        return new IntegerState(stateId, value);
    }

    public static State generateState(int stateId, double value) {
        return new DoubleState(stateId, value);
    }

    public static State generateState(int stateId, String value) {
        return new StringState(stateId, value);
    }

    public static State generateState(int stateId, Object value) {
        return new ObjectState(stateId, value);
    }

    /**
     * The value of the state the chain holds for the id, as the engine takes it: a Boolean, a Double (for an
     * integer too), a String or the object; null when the chain holds no such state.
     */
    public static Object TranslateStateToObject(StateChainRoot root, int stateId) {
        State state = root.lookupState(stateId);
        if (state instanceof BooleanState) {
            return Boolean.valueOf(((BooleanState) state).getValue());
        } else if (state instanceof IntegerState) {
            return new Double(((IntegerState) state).getValue());
        } else if (state instanceof DoubleState) {
            return new Double(((DoubleState) state).getValue());
        } else if (state instanceof StringState) {
            return ((StringState) state).getValue();
        } else if (state instanceof ObjectState) {
            return ((ObjectState) state).getValue();
        }
        return null;
    }
}
