package com.mathworks.mde.cmdhist;

import java.awt.Color;

/**
 * How the history shows its commands: the background of the text that matches, the color of a command that
 * caused an error, and of the time stamps that start the sessions.
 */
final class CommandStyleInfo
{
    static final Color HIGHLIGHT_BACKGROUND = new Color(255, 230, 140);
    static final Color ERROR_FOREGROUND = new Color(200, 0, 0);
    static final Color TIME_STAMP_FOREGROUND = new Color(34, 139, 34);

    private CommandStyleInfo()
    {
    }
}
