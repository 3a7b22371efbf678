package com.mathworks.api.explorer;

import javax.swing.JComponent;

/**
 * A panel that shows and edits the settings of a build configuration.
 */
public interface BuildSettingsPanel {
    /**
     * Sets the configuration for the build settings panel and updates the visual elements of the panel to reflect the
     * contents of the configuration.
     * @param aProject a project
     * @param aConfiguration the configuration to initialize the panel. This can be {@code null}.
     */
    void setConfiguration(Project aProject, BuildConfiguration aConfiguration);

    /**
     * Starts editing the name of the configuration associated with this panel.
     */
    void editConfigurationName();

    /**
     * Returns the component displayed when the configuration is selected.
     * @return the build settings panel component
     */
    JComponent getComponent();
}
