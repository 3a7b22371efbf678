/*
 * Puts the given FindAction back on the Find button when run. Wrapping the swap in a Runnable lets
 * it be passed to code that takes a Runnable.
 */
package com.mathworks.mde.find;

import com.mathworks.mwswing.MJButton;

final class SetFindButtonAction implements Runnable
{
    private MJButton fFindButton;
    private FindFilesViewJavaImpl.FindAction fAction;
    
    SetFindButtonAction(MJButton findButton, FindFilesViewJavaImpl.FindAction action) {
        this.fFindButton = findButton;
        this.fAction = action;
    }

    public void run() {
        // This replaces whatever action the button has, along with the text and state that come
        // from that action.
        this.fFindButton.setAction(this.fAction);
    }
}
