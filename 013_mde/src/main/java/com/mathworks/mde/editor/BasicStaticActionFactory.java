/*
 * Builds the editor's static actions. The new-file action is a desktop child action configured
 * with a context, a command key, an icon, an accelerator and localized texts. Every other method
 * returns a GenericAction built from an integer code, and each code matches an EditorAction
 * constant: 1 OPEN, 2 SAVE_ALL, 4 SHOW_PREFS, 17 FIND, 18 FIND_AGAIN and 20 FIND_AGAIN_BACK.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTChildAction;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;

class BasicStaticActionFactory extends StaticActionFactory {
    MJAbstractAction createNewFileAction() {
        DTChildAction newMAction = new DTChildAction(MLMenuMergeTag.NEW_MFILE);
        newMAction.putValue("ActionContext", "MATLAB Editor");
        newMAction.putValue("ActionCommandKey", "Mfile");
        // The icon path is absolute, so getResource looks it up from the classpath root and not
        // from this class's package.
        newMAction.setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/new.gif")));
        newMAction.registerAccelerator();
        // The tooltip and the component name both come from the same "toolbar.NewMFile" key, while
        // the menu name uses "menuitem.Mfile".
        ResourceBundle tRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
        newMAction.setTip(tRes.getString("toolbar.NewMFile"));
        newMAction.setComponentName(tRes.getString("toolbar.NewMFile"));
        newMAction.setName(tRes.getString("menuitem.Mfile"));
        return newMAction;
    }

    EditorAction createOpenAction() {
        // These codes are bare literals, so they must be kept in step by hand with the constants
        // in EditorAction; 1 is OPEN.
        return new GenericAction(1);
    }

    EditorAction createSaveAllAction() {
        return new GenericAction(2);
    }

    EditorAction createPrefsAction() {
        return new GenericAction(4);
    }

    EditorAction createFindAgainAction() {
        return new GenericAction(18);
    }

    EditorAction createFindAgainBackAction() {
        return new GenericAction(20);
    }

    EditorAction createFindAction() {
        return new GenericAction(17);
    }
}
