// Stand-in for the maker's desktop widget library GraphingActionFactory: actions that ask the engine to open a
// figure, the plot tools, or to plot the selected variables.
package com.mathworks.mlwidgets.workspace.graphics;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class GraphingActionFactory {
    private static final String[] PLOTS = {"plot", "bar", "area", "pie", "hist"};

    private static MJAbstractAction command(String name, String command) {
        return new MJAbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                new Matlab().evalConsoleOutput(command);
            }
        };
    }

    public static MJAbstractAction getNewFigureAction() {
        return command("New Figure", "figure");
    }

    public static MJAbstractAction getNewPlotToolAction() {
        return command("Plot Tools", "plottools");
    }

    /** One action a plot function, each plotting all the given variables; none when no variable is given. */
    public static MJAbstractAction[] getGraphingActions(String[] names, String[] sizes, String[] classes,
            boolean flag) {
        if (names.length == 0) {
            return new MJAbstractAction[0];
        }
        String arguments = String.join(",", names);
        MJAbstractAction[] actions = new MJAbstractAction[PLOTS.length];
        for (int i = 0; i < PLOTS.length; i++) {
            String call = PLOTS[i] + "(" + arguments + ")";
            actions[i] = command(call, call);
        }
        return actions;
    }
}
