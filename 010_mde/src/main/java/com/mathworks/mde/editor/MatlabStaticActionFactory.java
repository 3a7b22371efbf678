package com.mathworks.mde.editor;

/**
 * The shared actions of the editor inside the desktop: cell mode comes in besides the actions of the editor
 * on its own.
 */
class MatlabStaticActionFactory extends BasicStaticActionFactory {
    EditorAction createCodepadModeAction() {
        return new GenericAction(EditorAction.CODEPAD_MODE);
    }
}
