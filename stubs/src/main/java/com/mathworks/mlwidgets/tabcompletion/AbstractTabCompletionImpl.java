// Stand-in for the later desktop's tab completion framework, which is not here: what a text component tells
// its tab completion (the component, where the text to complete starts, its scroll pane, how keys, plain
// tabs and input methods are handled, and that a completion starts). Nothing here installs a completion on
// a component: the built Command Window completes with its own Tab action.
package com.mathworks.mlwidgets.tabcompletion;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public abstract class AbstractTabCompletionImpl {
    public abstract JTextComponent getComponent();

    public abstract int getTabCompletionStartOffset();

    public abstract JScrollPane getScrollPane();

    public abstract void processKey(KeyEvent event);

    public abstract boolean isTabCompletionEnabled();

    public abstract ActionListener getDefaultInsertTabAction();

    public abstract boolean isComposing();

    public abstract void tabCompletionStarted();
}
