package com.mathworks.toolbox.matlab.guide.layouttool;

/**
 * The tools registered with the layout editor; each gets an action in the editor's Tools menu.
 * No tool is registered here.
 */
public class LayoutToolRegistry {
    public static LayoutToolInfo[] getTools() {
        return new LayoutToolInfo[0];
    }
}
