/*
 * Shows a pop-up menu of new-file actions under a tool bar button. Each press builds a new menu
 * from the options MenuUtils gives for the context and view at that moment, so the list follows
 * the current location rather than what it was when the button was made.
 */
package com.mathworks.mde.explorer.widgets;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mde.explorer.ExplorerView;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.util.MenuUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Tool bar button that offers the new-file templates for the view's current location.
 */
public final class NewFileButton {
    private final MJButton fButton = new MJButton(CommonIcon.NEW.getIcon());

    public NewFileButton(final DocumentContext context, final ExplorerView view) {
        fButton.setName("NewFileButton");
        fButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MJPopupMenu menu = new MJPopupMenu();
                for (Action action : MenuUtils.getNewFileOptions(context, view)) {
                    menu.add(action);
                }
                // The menu is placed at the button's bottom-left corner, with y equal to the
                // button's height, so it drops just below the button.
                menu.show(fButton, 0, fButton.getHeight());
            }
        });
    }

    public JComponent getComponent() {
        return fButton;
    }
}
