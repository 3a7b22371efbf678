// Stand-in for the maker's docking desktop framework: DTChildAction, a client's place holder for the
// frame's item with the same merge tag; a value set to NULL_VALUE (such as the accelerator) is left unset, and
// is taken off the frame's item where it stands in the client's menu.
package com.mathworks.mwswing.desk;

import java.awt.event.ActionEvent;

public class DTChildAction extends com.mathworks.mwswing.MJAbstractAction {
    public static final Object NULL_VALUE = new Object();

    public DTChildAction(DTMenuMergeTag tag) {
        super(tag.toString());
        tag.setTag(this);
    }

    private java.util.Set<String> fNulledKeys;

    public void putValue(String key, Object value) {
        if (value == NULL_VALUE) {
            if (fNulledKeys == null) {
                fNulledKeys = new java.util.HashSet<String>();
            }
            fNulledKeys.add(key);
        }
        super.putValue(key, value == NULL_VALUE ? null : value);
    }

    /** Whether the key was set to NULL_VALUE. */
    boolean isNulled(String key) {
        return fNulledKeys != null && fNulledKeys.contains(key);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
