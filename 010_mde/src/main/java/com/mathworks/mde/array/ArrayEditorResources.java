/*
 * Loads the Array Editor's resource bundle once, at class initialisation, and returns that same
 * instance on every call.
 */
package com.mathworks.mde.array;

import java.util.ResourceBundle;

/**
 * The Array Editor's strings.
 */
class ArrayEditorResources
{
    private static final ResourceBundle sBundle =
        ResourceBundle.getBundle("com.mathworks.mde.array.resources.RES_ArrayEditor");

    private ArrayEditorResources()
    {
    }

    static ResourceBundle getBundle()
    {
        return sBundle;
    }
}
