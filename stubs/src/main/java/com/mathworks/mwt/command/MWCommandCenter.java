// Stand-in for the maker's older toolkit command center: pressing a command source runs its tag's command on
// the target.
package com.mathworks.mwt.command;

import java.awt.Component;

import javax.swing.AbstractButton;

public class MWCommandCenter {
    private final MWCommandTarget fTarget;

    public MWCommandCenter(MWCommandTarget target) {
        fTarget = target;
    }

    public void addCommandSource(Component source, final int tag) {
        if (source instanceof AbstractButton) {
            ((AbstractButton) source).addActionListener(e -> fTarget.doCommand(tag));
        }
    }
}
