package com.mathworks.api.explorer;

import javax.swing.event.ChangeListener;

/**
 * A build configuration supplies a list of named, typed parameters that determine options that the builder
 * should use when a project is built. There can be a different build configuration for each project, and you
 * may have more than one build configuration for a single project. Each configuration has a name that must be
 * unique within the project, and a <em>type</em> that is specific to a particular build target.
 */
public interface BuildConfiguration {
    /**
     * Gets the target associated with this configuration. Each configuration is tied to a particular target.
     * @return the target associated with this configuration
     */
    BuildTarget getTarget();

    /**
     * Gets the name of the configuration. Each configuration in a project must have a different name.
     * @return the configuration name
     */
    String getName();

    /**
     * Sets the name of the configuration. Each configuration in a project must have a different name.
     * @param aName the new configuration name
     */
    void setName(String aName);

    /**
     * Adds a change listener to this configuration. The listener is notified whenever one of the configuration
     * parameters change.
     * @param aListener the listener
     */
    void addChangeListener(ChangeListener aListener);

    /**
     * Removes a change listener from this configuration.
     * @param aListener the listener to remove
     */
    void removeChangeListener(ChangeListener aListener);

}
