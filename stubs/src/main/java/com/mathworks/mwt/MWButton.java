// Stand-in for the maker's older toolkit button: a JButton, with text or an image. Behaviour 0 (the default)
// is a push button, 1 a toggle that stays in or out; a button in an exclusive group stays in when clicked and
// puts the others out. A change of state, by a click or from code, tells the item listeners. Given a
// command target (by a command center) a push button sends its command when pressed.
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class MWButton extends JButton implements MWCommandSource {
    private int fBehavior;
    private MWExclusiveGroup fGroup;
    private MWCommandTarget fTarget;
    private int fCommand;
    private Border fOutBorder;

    public MWButton(String text) {
        super(text);
        listen();
    }

    /** An image button is as large as its image and a thin edge around it. */
    public MWButton(MWImageResource image) {
        super(new ImageIcon(image.getImage()));
        setMargin(new Insets(2, 2, 2, 2));
        listen();
    }

    private void listen() {
        fOutBorder = getBorder();
        // a click (by the mouse, the keyboard or code) is a release on the button
        addActionListener(e -> mouseReleased(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, e.getWhen(), 0, 0, 0, 1,
                false, MouseEvent.BUTTON1)));
        addActionListener(e -> {
            if (fTarget != null && fBehavior == 0 && fGroup == null) {
                fTarget.doCommand(fCommand);
            }
        });
        addItemListener(e -> setBorder(isSelected() ? BorderFactory.createLoweredBevelBorder() : fOutBorder));
    }

    /** A click released on the button: a toggle changes its state, a group member goes in. */
    public void mouseReleased(MouseEvent e) {
        if (fGroup != null) {
            if (!isSelected()) {
                setSelected(true);
                fGroup.turnOthersOff(this);
            }
        } else if (fBehavior == 1) {
            setSelected(!isSelected());
        }
    }

    public void setBehavior(int behavior) {
        fBehavior = behavior;
    }

    public void setGroup(MWExclusiveGroup group) {
        fGroup = group;
        group.add(this);
    }

    public boolean getState() {
        return isSelected();
    }

    public void setState(boolean state) {
        setSelected(state);
        setBorder(state ? BorderFactory.createLoweredBevelBorder() : fOutBorder);
        if (state && fGroup != null) {
            fGroup.turnOthersOff(this);
        }
    }

    /** Makes the button the default button of its window's root pane. */
    public void setDefault(boolean isDefault) {
        addHierarchyListener(e -> {
            if (isDefault && getRootPane() != null) {
                getRootPane().setDefaultButton(this);
            }
        });
    }

    public void setTarget(MWCommandTarget target) {
        fTarget = target;
    }

    public MWCommandTarget getTarget() {
        return fTarget;
    }

    public void setCommand(int tag) {
        fCommand = tag;
    }

    public int getCommand() {
        return fCommand;
    }

    public void enableCommand(boolean enabled) {
        setEnabled(enabled);
    }
}
