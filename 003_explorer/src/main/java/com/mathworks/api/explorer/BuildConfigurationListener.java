package com.mathworks.api.explorer;

/**
 * Receives add, remove and change events for build configurations. Each event carries the project
 * the configuration belongs to.
 */
public interface BuildConfigurationListener {
    /**
     * Called after the configuration is added
     * @param aProject the affected project
     * @param aConfiguration the added configuration
     */
    void configurationAdded(Project aProject, BuildConfiguration aConfiguration);
    /**
     * Called after the configuration is removed
     * @param aProject the affected project
     * @param aConfiguration the removed configuration
     */

    void configurationRemoved(Project aProject, BuildConfiguration aConfiguration);
    /**
     * Called whenever the configuration name or a parameter value changes.
     * @param aProject the affected project
     * @param aConfiguration the affected configuration
     */
    void configurationChanged(Project aProject, BuildConfiguration aConfiguration);
}
