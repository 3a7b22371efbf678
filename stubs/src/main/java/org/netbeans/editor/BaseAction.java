// Stand-in for the old NetBeans editor library: an editor action that works on the text component the
// event came from.
package org.netbeans.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public abstract class BaseAction extends TextAction {
    protected int updateMask;

    public BaseAction(String name) {
        this(name, 0);
    }

    public BaseAction(String name, int updateMask) {
        super(name);
        this.updateMask = updateMask;
    }

    public void actionPerformed(ActionEvent evt) {
        actionPerformed(evt, getTextComponent(evt));
    }

    public abstract void actionPerformed(ActionEvent evt, JTextComponent target);
}
