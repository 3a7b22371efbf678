package com.mathworks.mde.help;

import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;

/**
 * Adds the page a help browser shows to the user's help favorites, through the shortcut editor: the page's
 * title, and the command that shows the page again.
 */
final class NewFavoriteAction extends MJAbstractAction {
    private final MLHelpBrowser fHelpBrowser;

    NewFavoriteAction(MLHelpBrowser helpBrowser) {
        super(HelpUtils.getLocalizedString("favorites.new"));
        fHelpBrowser = helpBrowser;
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "create-new-favorite", this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Nothing happens when the page has no command that shows it again.
        final String command = new AddressLocator().getInstalledWebCommand();
        if (command == null || command.isEmpty()) {
            return;
        }
        ShortcutEditor.invoke(HelpUtils.getLocalizedString("favorites.editor"), fHelpBrowser.getClientTitle(), command,
                              ShortcutUtils.getHelpIconString(), ShortcutUtils.getDefaultHelpCategoryName(), true);
    }
}
