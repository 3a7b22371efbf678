/*
 * A checkbox whose fireStateChanged is made public, so other code can notify its listeners
 * directly.
 */
package com.mathworks.mde.find;

import com.mathworks.mwswing.MJCheckBox;

public final class MyCheckbox extends MJCheckBox {
    MyCheckbox(String text) {
        super(text);
    }
    
    public void fireStateChanged() {
        super.fireStateChanged();
    }
}
