package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.StringTokenizer;

/**
 * Helpers of the editor's windows: grid-bag placement, splitting a resource list, and requests to the engine.
 */
class LUTUtility {
    private LUTUtility() {
    }

    /** Adds the component to a container with a grid-bag layout, at the cell and with the constraints given. */
    static void addComponent(Container container, Component component, int gridx, int gridy, double weightx,
            double weighty, int gridwidth, int gridheight, int fill, Insets insets, int anchor) {
        container.add(component, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
                fill, insets, 0, 0));
    }

    /** The pieces of the string between the delimiters, e.g. "double|single" gives {"double", "single"}. */
    static String[] tokenize(String string, String delimiters) {
        StringTokenizer tokens = new StringTokenizer(string, delimiters);
        String[] pieces = new String[tokens.countTokens()];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = tokens.nextToken();
        }
        return pieces;
    }

    /** Sends the function call to the engine; the observer, if any, gets the nargout results. */
    static void runMatlabCommand(String function, Object[] args, int nargout, CompletionObserver observer) {
        Simulink.getSimulinkInstance().feval(function, args, nargout, observer);
    }
}
