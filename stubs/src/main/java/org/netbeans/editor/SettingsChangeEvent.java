// Stand-in for the old NetBeans editor library: tells that a setting of a kit class changed.
package org.netbeans.editor;

import java.beans.PropertyChangeEvent;

public class SettingsChangeEvent extends PropertyChangeEvent {
    private final Class kitClass;

    public SettingsChangeEvent(Object source, Class kitClass, String settingName, Object oldValue, Object newValue) {
        super(source, settingName, oldValue, newValue);
        this.kitClass = kitClass;
    }

    public Class getKitClass() {
        return kitClass;
    }

    public String getSettingName() {
        return getPropertyName();
    }
}
