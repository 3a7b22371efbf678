package com.mathworks.api.explorer;

import com.mathworks.util.ReturnRunnable;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Information about a file type.
 */
public final class FileInfo {
    private final Icon fIcon;
    private final String fTypeName;
    /**
     * This is a raw type because the load result type varies by panel. getComponent must receive
     * the object returned by the same panel's load. The field may be null.
     */
    private final DetailPanel fDetailPanel;

    /**
     * Constructs a new file info object with the given icon, type name and a
     * detail-panel-building factory that creates an extra UI component
     * associated with the file type.
     * @param anIcon the file type icon
     * @param aTypeName the file type name
     * @param argComponentBuilder a runnable to build a component when the file
     * is selected.
     */
    public FileInfo(Icon anIcon, String aTypeName, final ReturnRunnable<JComponent> argComponentBuilder) {
        // Adapts a plain component factory to a DetailPanel. load ignores the file and returns a
        // fresh placeholder object. Every getComponent call runs the builder again.
        this(anIcon, aTypeName, new DetailPanel() {
            public Object load(File file) throws IOException {
                return new Object();
            }

            public JComponent getComponent(File file, Object loadData) {
                return argComponentBuilder.run();
            }
        });
    }

    /**
     * Create a new file info object with the given icon, type name, and optional detail panel.
     * @param anIcon the file type icon
     * @param aTypeName the file type name
     * @param aDetailPanel a detail panel
     */
    public FileInfo(Icon anIcon, String aTypeName, DetailPanel aDetailPanel) {
        // Only the type name is required. The icon and the detail panel may be null.
        if (aTypeName == null) {
            throw new IllegalArgumentException("The type name cannot be null");
        }
        fIcon = anIcon;
        fTypeName = aTypeName;
        fDetailPanel = aDetailPanel;
    }

    /**
     * Returns the icon for this file type, or null if no icon is available.
     *
     * @return the icon for this file type
     */
    public Icon getIcon() {
        return fIcon;
    }

    /**
     * Returns the name of this file type.
     *
     * @return the name of this file type
     */
    public String getTypeName() {
        return fTypeName;
    }

    /**
     * Returns a detail panel capable of displaying detailed information about
     * this file type.
     *
     * @return a detail panel.
     */
    public DetailPanel getDetailPanel() {
        return fDetailPanel;
    }
}
