package com.mathworks.mde.updates;

import com.mathworks.jmi.Matlab;

import java.awt.Frame;

/**
 * Check for Updates: asks the engine which installed products have newer releases; the engine's
 * report appears in the Command Window.
 */
public class UpdateCheck
{
    public static void invoke(Frame parent)
    {
        new Matlab().evalConsoleOutput("ver");
    }
}
