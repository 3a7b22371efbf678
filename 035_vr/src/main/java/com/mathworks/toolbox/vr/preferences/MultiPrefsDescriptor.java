package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.simulink.preferences.PrefsDescriptor;

import java.util.ResourceBundle;

/**
 * A group of preferences, read, fed and committed together as the model tools' group is; the
 * subclass (TabPrefsDescriptor) places the group's widgets itself.
 */
public class MultiPrefsDescriptor extends com.mathworks.toolbox.simulink.preferences.MultiPrefsDescriptor {
    public MultiPrefsDescriptor(String prefsString, PrefsDescriptor[] descriptors) {
        super(prefsString, descriptors);
    }

    public void addPrefsWidget(MJPanel parentPanel, ResourceBundle bundle) {
        loadResources(bundle);
    }
}
