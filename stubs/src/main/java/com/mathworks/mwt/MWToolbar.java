// Stand-in for the maker's older toolkit tool bar: image buttons that send their commands to a command
// center, looked up by command, with spacers and other components between them.
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JToolBar;

public class MWToolbar extends JToolBar {
    private final MWCommandCenter fCenter;
    private final Map<Integer, Component> fTools = new HashMap<Integer, Component>();

    public MWToolbar() {
        this(null);
    }

    public MWToolbar(MWCommandCenter center) {
        fCenter = center;
        setFloatable(false);
    }

    public Component addImageButton(String imagePath, int command, String tip) {
        return addImageButton(imagePath, command, tip, fCenter);
    }

    public Component addImageButton(String imagePath, int command, String tip, MWCommandCenter center) {
        MWButton button = new MWButton(new MWImageResource(imagePath));
        button.setToolTipText(tip);
        if (center != null) {
            center.addCommandSource(button, command);
        }
        fTools.put(command, button);
        add(button);
        return button;
    }

    public Component getTool(int command) {
        return fTools.get(command);
    }

    public void addSpacer() {
        addSeparator();
    }

    public void addComponent(Component c) {
        add(c);
    }
}
