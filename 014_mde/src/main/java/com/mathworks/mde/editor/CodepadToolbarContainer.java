/*
 * Lets a code pad add its toolbar to, or remove it from, a hosting container.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJToolBar;

public interface CodepadToolbarContainer {
    public void addCodepadToolbar(MJToolBar toolbar);
    
    public void removeCodepadToolbar(MJToolBar toolbar);
}
