package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.DropdownButton;

import javax.swing.JMenuItem;

/**
 * A drop-down button that plots the variables selected in a view. It is enabled only when the
 * selection holds something plottable (see PlotArgDescriptor); choosing its item asks the engine
 * to plot them.
 */
public class PlotPicker extends DropdownButton {

    private boolean fShowingSelectedLabel;
    private String[] fPlottedVars = new String[0];

    public PlotPicker() {
        setupMenu();
        JMenuItem plot = createPanelMenuItem("plot");
        plot.addActionListener(e -> new Matlab().evalConsoleOutput("plot(" + String.join(",", fPlottedVars) + ")"));
        menu.add(plot);
        setPlottedVars(new String[0], new String[0], new String[0]);
    }

    /** The picker's name where tools are listed by name. */
    public static String getDisplayName() {
        return "Plot Selection";
    }

    /** The picker's icon where tools are listed with icons: a blank placeholder. */
    public static javax.swing.Icon getDefaultIcon() {
        return new com.mathworks.mwswing.BlankIcon(16, 16);
    }

    /** Whether the button shows the names of the selected variables. */
    public void setShowingSelectedLabel(boolean showing) {
        fShowingSelectedLabel = showing;
    }

    public void setPlottedVars(String[] names, String[] sizes, String[] classes) {
        PlotArgDescriptor[] args = PlotArgDescriptor.createFromVarInfo(names, sizes, classes);
        fPlottedVars = new String[args == null ? 0 : args.length];
        for (int i = 0; i < fPlottedVars.length; i++) {
            fPlottedVars[i] = args[i].getName();
        }
        setEnabled(args != null);
        setText(fShowingSelectedLabel && args != null ? String.join(", ", fPlottedVars) : "plot");
    }
}
