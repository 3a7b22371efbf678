/*
 * Collects package-private factory methods for editor commands: file creation, group closing,
 * finding files, open, save-all, preferences, codepad mode, and find actions. Each method is
 * declared to return either an EditorAction or an MJAbstractAction.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;

public class StaticActionFactory {

    MJAbstractAction createNewFileAction() {
        return null;
    }

    MJAbstractAction createCloseGroupAction() {
        return null;
    }

    EditorAction createFindFilesAction() {
        return null;
    }

    EditorAction createOpenAction() {
        return null;
    }

    EditorAction createSaveAllAction() {
        return null;
    }

    EditorAction createPrefsAction() {
        return null;
    }

    EditorAction createCodepadModeAction() {
        return null;
    }

    EditorAction createFindAction() {
        return null;
    }

    EditorAction createFindAgainAction() {
        return null;
    }

    EditorAction createFindAgainBackAction() {
        return null;
    }

}
