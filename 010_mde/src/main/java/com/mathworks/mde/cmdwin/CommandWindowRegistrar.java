/*
 * Serves as its own command window registrar; hasFocus reports whether the XCmdWndView singleton
 * has focus.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLCommandWindow;
import com.mathworks.mlservices.MLCommandWindowRegistrar;

public final class CommandWindowRegistrar implements MLCommandWindowRegistrar, MLCommandWindow {
    public MLCommandWindow getMLCommandWindow() {
        return this;
    }
    
    public boolean hasFocus() {
        XCmdWndView view = XCmdWndView.getInstance();
        return view.hasFocus();
    }
}
