// Stand-in for the maker's docking desktop framework: DTChildAction, a client's place holder for the
// frame's item with the same merge tag; a value set to NULL_VALUE (such as the accelerator) is left unset.
package com.mathworks.mwswing.desk;

import java.awt.event.ActionEvent;

public class DTChildAction extends com.mathworks.mwswing.MJAbstractAction {
    public static final Object NULL_VALUE = new Object();

    public DTChildAction(DTMenuMergeTag tag) {
        super(tag.toString());
        tag.setTag(this);
    }

    public void putValue(String key, Object value) {
        super.putValue(key, value == NULL_VALUE ? null : value);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
