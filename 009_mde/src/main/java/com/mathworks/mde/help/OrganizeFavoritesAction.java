/*
 * Registers itself under the help browser's organize-favorites key binding. When run, it opens the
 * shortcuts organizer for the window that holds the help browser.
 */
package com.mathworks.mde.help;

import com.mathworks.mde.shortcuts.ShortcutsOrganizer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Opens the shortcuts organizer on the user's help favorites, from a thread of its own.
 */
final class OrganizeFavoritesAction extends MJAbstractAction {
    private final MLHelpBrowser fHelpBrowser;

    OrganizeFavoritesAction(MLHelpBrowser helpBrowser) {
        super(HelpUtils.getLocalizedString("favorites.organize"));
        fHelpBrowser = helpBrowser;
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "organize-favorites", this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The organizer is opened on a new, named thread rather than on the event thread.
        // windowForComponent gives null when the browser is not in a window, and that null is
        // passed on.
        new Thread(() -> ShortcutsOrganizer.invoke((Frame) SwingUtilities.windowForComponent(fHelpBrowser)), "OrganizeFavoritesAction").start();
    }
}
