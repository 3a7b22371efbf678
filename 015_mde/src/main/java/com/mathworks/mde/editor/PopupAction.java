/*
 * Menu action for one entry in a popup list, holding a name and a line number. On selection it
 * asks the Callback to go to that line unless the name equals the callback's default label, then
 * always asks it to focus the pane.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * An action and callback that is part of a list of potentially selectable actions.
 */
public class PopupAction extends MJAbstractAction {
    private final int fLineNum;
    private final Callback fCallback;

    public PopupAction(Callback callback, String elemName, int lineNum) {
        setName(elemName, false);
        fLineNum = lineNum;
        fCallback = callback;
    }

    public PopupAction(Callback callback) {
        this(callback, callback.getDefaultLabel(), 0);
    }

    public int getLineNum() {
        return fLineNum;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ( ! getName().equals(fCallback.getDefaultLabel()) ) {
            fCallback.gotoLine(getLineNum());
        }
        fCallback.requestFocusInPane();
    }

    public static interface Callback {
        void gotoLine(int line);
        void requestFocusInPane();
        String getDefaultLabel();
    }
}
