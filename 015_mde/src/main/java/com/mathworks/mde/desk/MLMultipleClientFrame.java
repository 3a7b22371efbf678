package com.mathworks.mde.desk;

import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMenuOmission;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.DTProperty;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Multiple Client Frame with MATLAB menubar
 */
public class MLMultipleClientFrame extends DTMultipleClientFrame {
    /**
     * Debug menu added by augmentClientMenuBar. It is null when none was added, and
     * restoreClientMenuBar sets it back to null.
     */
    DTMenu fDebugMenu;

    public MLMultipleClientFrame(Desktop desktop,
                                 String name,
                                 Icon basicIcon,
                                 DTGroup group,
                                 boolean maxButton) {
        super(desktop, name, basicIcon, group, maxButton);
    }

    /**
     * Merge/add additional content into the client menubar.
     * A debug menu is added unless the group's menu bar omits it.
     *
     * @param clientMenubar client-specific menu bar into which menu or
     *  menu items are to be merged
     */
    protected void augmentClientMenuBar(JMenuBar clientMenubar) {
        // Allow the base class do whatever it wants first
        super.augmentClientMenuBar(clientMenubar);

        // Skip the debug menu when the group's menu bar omits it.
        boolean makeDebugMenu = true;
        // A group's menu bar may hold DTMenuOmission placeholders; one tagged DEBUG means its
        // clients get no debug menu. The tag check uses identity, which holds because
        // MLMenuMergeTag constants are unique.
        if (fGroup != null) {
            JMenuBar gmb = (JMenuBar) fGroup.getProperty(DTProperty.MENU_BAR);
            if (gmb != null) {
                for (int i = 0; i < gmb.getComponentCount(); i++) {
                    Component c = gmb.getComponent(i);
                    if (c instanceof DTMenuOmission) {
                        if (((DTMenuOmission) c).getTag() == MLMenuMergeTag.DEBUG) {
                            makeDebugMenu = false;
                            break;
                        }
                    }
                }
            }
        }

        if (makeDebugMenu) {
            int existingDebugMenuIndex = -1;
            // Records the index of the last menu tagged DESKTOP; a later match overwrites an
            // earlier one.
            for (int i = 0; i < clientMenubar.getMenuCount(); i++) {
                JMenu m = clientMenubar.getMenu(i);
                DTMenuMergeTag tag = DTMenuMergeTag.getTag(m);
                if (tag == DTMenuMergeTag.DESKTOP) {
                    existingDebugMenuIndex = i;
                }
            }


            // Build the debug menu and add that to the menu bar.
            fDebugMenu = new MLMenuBar.DebugMenu();
            // Inserting at that index puts the debug menu before that menu and shifts it right.
            // For example, File, Edit, Desktop, Help becomes File, Edit, Debug, Desktop, Help.
            // With no match the debug menu goes at the end.
            if (existingDebugMenuIndex >= 0) {
                clientMenubar.add(fDebugMenu, existingDebugMenuIndex);
            } else {
                clientMenubar.add(fDebugMenu);
            }
        }
    }

    /**
     * Restore the client menubar
     *
     * @param clientMenubar client-specific menu bar from which any
     *  menu or menu items added in via augmentClientMenuBar are to be
     *  removed
     */
    protected void restoreClientMenuBar(JMenuBar clientMenubar) {
        super.restoreClientMenuBar(clientMenubar);

       // Removes and disposes only the menu this frame added. After a restore, or when no debug
       // menu was made, a further restore does nothing.
       if (fDebugMenu != null) {
            clientMenubar.remove(fDebugMenu);
            fDebugMenu.dispose();
            fDebugMenu = null;

        }
    }
}
