// Stand-in for the maker's older toolkit command panel: a panel that is a link of a command chain. By
// default it passes each command and each enabled question on to the next link; without one a command is
// dropped and every command is enabled.
package com.mathworks.mwt.command;

import com.mathworks.mwt.MWPanel;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

public class MWCommandPanel extends MWPanel implements MWCommandChain {
    private MWCommandCenter fCenter;
    private MWCommandChain fNext;

    public MWCommandPanel() {
        this(new FlowLayout());
    }

    public MWCommandPanel(LayoutManager layout) {
        super(layout);
    }

    public MWCommandChain getNextTarget() {
        return fNext;
    }

    public void setNextTarget(MWCommandChain next) {
        fNext = next;
    }

    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    public void setCommandCenter(MWCommandCenter center) {
        fCenter = center;
    }

    public void doCommand(int tag) {
        if (fNext != null) {
            fNext.doCommand(tag);
        }
    }

    public boolean isCommandEnabled(int tag) {
        return fNext == null || fNext.isCommandEnabled(tag);
    }
}
