package com.mathworks.mlwidgets.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows which plot commands fit which data: a line plot takes one to three vectors or matrices;
 * a surface takes a matrix, alone or after its x and y.
 */
public class PlotMetadata {

    /** The commands that can plot the variables, the most usual first; empty where none fits. */
    public static PlotCommandDescriptor[] possibleCommandsForData(PlotArgDescriptor[] args) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            int dims = args[i].getNumDimensions()[0];
            if (dims < 1 || dims > 2) {
                return new PlotCommandDescriptor[0];
            }
            names.append(i > 0 ? "," : "").append(args[i].getName());
        }
        List<PlotCommandDescriptor> commands = new ArrayList<PlotCommandDescriptor>();
        if (args.length >= 1 && args.length <= 3) {
            commands.add(new PlotCommandDescriptor(PlotCommandDescriptor.PLOT, "plot(" + names + ")"));
        }
        boolean lastIsMatrix = args.length > 0 && args[args.length - 1].getNumDimensions()[0] == 2;
        if (lastIsMatrix && (args.length == 1 || args.length == 3)) {
            commands.add(new PlotCommandDescriptor(PlotCommandDescriptor.SURF, "surf(" + names + ")"));
        }
        return commands.toArray(new PlotCommandDescriptor[0]);
    }
}
