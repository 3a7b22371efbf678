package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * The generic action class that facilitates the popups provided by the dropdown buttons.
 */
public class PopupAction extends MJAbstractAction {

    /**
     * Implemented by the dropdown owner; supplies navigation, focus and the label that marks the
     * default entry.
     */
    public interface Callback {
        public void gotoLine(int lineNum);
        public void requestFocusInPane();
        public String getDefaultLabel();
    }

    private final int fLineNum;
    private final Callback fCallback;

    public PopupAction(Callback callback, String menuLabel, String uniqueId, int line) {
        setName(menuLabel, false);
        setComponentName(uniqueId);
        fLineNum = line;
        fCallback = callback;
    }

    public PopupAction(Callback callback) {
        // The default entry uses the default label as both name and component id, with line 0.
        this(callback, callback.getDefaultLabel(), callback.getDefaultLabel(), 0);
    }

    public int getLineNum() {
        return fLineNum;
    }

    /**
     * Go to line associated with this {@link PopupAction} only if the {@link PopupAction} is not the
     * default action.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The default entry is recognised only by label equality. Focus goes back to the pane only
        // when the toolstrip is not used.
        if (!getName().equals(fCallback.getDefaultLabel())) fCallback.gotoLine(getLineNum());
        if (!MLDesktop.getInstance().useToolstrip()) fCallback.requestFocusInPane();
    }
}
