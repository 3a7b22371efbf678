package com.mathworks.mde.desk;

import java.awt.Desktop;

/**
 * Connects the Macintosh application menu to the desktop: About shows the About box, Preferences the
 * preferences, and Quit asks the desktop to close.
 */
class MacAppListenerImpl
{
    private static boolean sInstalled;

    static synchronized void installMacAppListener(final MLDesktop desktop)
    {
        if (sInstalled || !Desktop.isDesktopSupported())
        {
            return;
        }
        sInstalled = true;
        Desktop d = Desktop.getDesktop();
        if (d.isSupported(Desktop.Action.APP_ABOUT))
        {
            d.setAboutHandler(e -> desktop.getAboutAction().actionPerformed(null));
        }
        if (d.isSupported(Desktop.Action.APP_PREFERENCES))
        {
            d.setPreferencesHandler(e -> desktop.getPreferencesAction().actionPerformed(null));
        }
        if (d.isSupported(Desktop.Action.APP_QUIT_HANDLER))
        {
            d.setQuitHandler((e, response) -> {
                response.cancelQuit();
                desktop.attemptClose();
            });
        }
    }
}
