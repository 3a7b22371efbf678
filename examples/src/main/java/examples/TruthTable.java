package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.stateflow.truthtable.TruthTableWindow;

/**
 * What the engine does when a truth table of a chart is opened: it opens the truth table editor of the
 * chart object with its condition table (two conditions and the row of actions, over three decisions)
 * and its action table (three actions), under the object's title. Each request of the editor to the
 * engine is printed (engine: ...).
 */
public class TruthTable {
    public static void main(String[] args) {
        Matlab.setScript(call -> {
            System.out.println("engine: " + call);
            return null;
        });
        String[][] conditions = {
            {"speed too high", "speed > limit", "T", "F", "-"},
            {"brake pressed", "brake == 1", "-", "T", "F"},
            {"", "Actions", "A1", "A2", "A3"}};
        String[][] actions = {
            {"slow down", "A1: throttle = throttle - 1;"},
            {"stop", "A2: throttle = 0;"},
            {"keep going", "A3: throttle = throttle;"}};
        new TruthTableWindow(42, "cruise/Controller/decide", conditions, actions);
    }
}
