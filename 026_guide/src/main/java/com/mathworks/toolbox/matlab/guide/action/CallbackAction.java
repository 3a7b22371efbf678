package com.mathworks.toolbox.matlab.guide.action;

import com.mathworks.toolbox.matlab.guide.LayoutEditor;

import java.awt.event.ActionEvent;

/**
 * An Action used in the Layout Editor for all callback menu options. These options are dynamic and thus we can't use a
 * LayoutAction which relies on a static list of enumerated values.
 * 
 */
public class CallbackAction extends AbstractLayoutAction {

    private LayoutEditor editor;

    /**
     * Constructs a callback action that will edit the named callback in the LayoutEditor.
     * 
     * @param editor
     *            The LayoutEditor we will be performing LayoutCommands on.
     * @param callback
     *            The callback name to use when constructing the menu item text; also the name of the callback when we
     *            perform the callback action.
     */
    public CallbackAction(LayoutEditor editor, String callback) {
        super(callback);
        this.editor = editor;
    }

    /**
     * Edits the callback named by this action in the LayoutEditor's layout area.
     * 
     * @param e
     *            An ActionEvent indicative of the command to be performed
     */
    @Override
    protected void performAction(ActionEvent e) {
        // With a null editor the action does nothing and reports nothing.
        if (editor != null) {
            // The action name is the callback string passed to the constructor. Unlike the other
            // actions it is not passed through filterString, so any text after a tab is kept.
            editor.getLayoutArea().editCallback(this.getName());
        }
    }

}
