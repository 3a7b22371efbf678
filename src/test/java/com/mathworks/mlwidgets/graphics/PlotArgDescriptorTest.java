/*
 * Checks which workspace variables the descriptor factory treats as plottable and the dimension
 * count it gives each one, from parallel arrays of names, sizes and classes.
 */
package com.mathworks.mlwidgets.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlotArgDescriptorTest {

    @Test
    public void describesThePlottableVariablesByDimension() {
        PlotArgDescriptor[] d = PlotArgDescriptor.createFromVarInfo(
                new String[] {"a", "v", "w", "m", "t", "s"},
                new String[] {"1x1", "1x5", "4x1", "3x4", "2x3x4", "1x3"},
                new String[] {"double", "double", "int8", "double", "double", "char"});
        // Worked example: of six variables, the char "s" is dropped. Then "1x1" counts as 0
        // dimensions, "1x5" and "4x1" as 1, "3x4" as 2 and "2x3x4" as 3, so five descriptors
        // remain.
        assertEquals(5, d.length);
        String seen = "";
        for (PlotArgDescriptor p : d) {
            seen += p.getName() + p.getNumDimensions()[0] + " ";
            assertEquals(PlotArgDescriptor.RequiredType.REQUIRED, p.getRequired());
            assertEquals(PlotArgDescriptor.DependentType.DEPENDENT, p.getDependent());
        }
        assertEquals("a0 v1 w1 m2 t3 ", seen);
    }

    @Test
    public void onlyScalarsGiveNothingToPlot() {
        // With only a scalar and a char row, the factory returns null rather than an empty array.
        assertNull(PlotArgDescriptor.createFromVarInfo(new String[] {"a", "s"}, new String[] {"1x1", "1x4"},
                new String[] {"double", "char"}));
    }
}
