// Stand-in for the old NetBeans editor library: SettingsAdapter, which sets one setting of a kit class from
// outside the initializers (as a preference panel does) and repaints the text component that shows it.
package org.netbeans.editor;

import javax.swing.JComponent;

public class SettingsAdapter {
    private SettingsAdapter() {
    }

    public static void setValue(JComponent component, Class kitClass, String settingName, Object value) {
        Settings.setValue(kitClass, settingName, value);
        if (component != null) {
            component.repaint();
        }
    }

    /** Sets the colouring of a token, by its full name. */
    public static void setColoring(JComponent component, Class kitClass, String tokenFullName, Coloring coloring) {
        setValue(component, kitClass, tokenFullName + SettingsUtil.COLORING_SUFFIX, coloring);
    }
}
