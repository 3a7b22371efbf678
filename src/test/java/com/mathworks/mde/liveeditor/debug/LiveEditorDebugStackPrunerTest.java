package com.mathworks.mde.liveeditor.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugServices;

import java.io.File;

import org.junit.Test;

/**
 * The live editor's stack pruner as the engine installs it: the stacks that the debugger's displays read lose
 * the frames of the live editor's own evaluation code, the current frame keeps its place, and a move up to
 * the script's frame steps over the pruned frame.
 */
public class LiveEditorDebugStackPrunerTest {

    @Test
    public void theEvaluationFramesArePrunedFromTheStack() {
        String internal = Matlab.matlabRoot() + File.separator + String.join(File.separator, "toolbox", "matlab", "codetools",
                "embeddedoutputs", "+matlab", "+internal", "+editor", "EvaluationOutputsService.m");
        MatlabDebugServices.setDebugStackPruner(new LiveEditorDebugStackPruner());
        try {
            MatlabDebugServices.StackInfo stack = MatlabDebugServices.createStackInfo(
                    "> f\t/work/f.m\t5\nEvaluationOutputsService.evalRegions\t" + internal + "\t40\nsquares\t/tmp/squares.m\t3\n");
            assertArrayEquals(new String[] {"/work/f.m", "/tmp/squares.m"}, stack.getFullFilenames());
            assertArrayEquals(new String[] {"f", "squares"}, stack.getWorkspaceNames());
            assertArrayEquals(new int[] {5, 3}, stack.getLineNumbers());
            assertEquals(0, stack.getCurrentEntryIndex());
            assertEquals("dbup 2", MatlabDebugServices.getStackLevelChangeCommand(1));
        } finally {
            MatlabDebugServices.setDebugStackPruner(null);
        }
    }
}
