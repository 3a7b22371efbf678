/*
 * Intercepts debugger stops that occur in an MLX file at a negative line number.
 * shouldInterceptDBStop selects those stops, and handleDBStop returns 1 for each of them whatever
 * its arguments. priority places it at the EXTRA_STEP_ON_LAST_LINE level among interceptors.
 */
package com.mathworks.mde.editor.plugins.editordataservice.debug;

import com.mathworks.mlservices.debug.DebugEventInterceptor;
import com.mathworks.services.mlx.MlxFileUtils;

public class ExtraStepOnLastLineOfFunctionInterceptor implements DebugEventInterceptor
{
    public boolean shouldInterceptDBStop(String absoluteFileName, int lineNumber)
    {
        final boolean isMLXFile = MlxFileUtils.isMlxFile(absoluteFileName);
        // Only MLX files could have special line numbers
        return isMLXFile && (lineNumber < 0);
    }

    public int handleDBStop(String absoluteFileName, int lineNumber)
    {
        final int stepsForward = 1;
        return stepsForward;
    }

    public DebugEventInterceptor.Priority priority()
    {
        return DebugEventInterceptor.Priority.EXTRA_STEP_ON_LAST_LINE;
    }
}
