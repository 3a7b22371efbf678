// Stand-in for the old NetBeans editor library: default setting values.
package org.netbeans.editor;

public class SettingsDefaults {
    /** A colouring that changes nothing: the text keeps the component's font and colours. */
    public static final Coloring emptyColoring = new Coloring(null, null, null);
}
