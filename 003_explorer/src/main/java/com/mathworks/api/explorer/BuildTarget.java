package com.mathworks.api.explorer;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * A build target supplies the name and list of parameters associated with the
 * "build target". Additionally it can save, load and create a new configuration for the "build target".
 */
public interface BuildTarget {
    /* returns the key of this target */
    public String getKey();

    /**
     * Gets the target name identifier that must be unique, e.g. "com.mathworks.common"
     * @return the target name identifier
     */
    String getName();

    /**
     * Gets a human readable name for this target. This is shown to the user, e.g.
     * "Dynamic Build".
     * @return the name of this target
     */
    String getProductName();

    /**
     * Gets an icon associated with this target.
     * @return the icon associated with this target
     */
    Icon getIcon();

    /**
     * Gets the build settings panel to use for this model, as a map of panel ID to
     * panel.
     * @return the map of all build settings panels associated with this target
     */
    Map<String, BuildSettingsPanel> getSettingsPanels();

    /**
     * Creates a new configuration for this target with the given name. The returned
     * object represents the current state of the build settings for this particular
     * target.
     * @param aProject the Project instance to which this build config is attached.
     * @param aName the configuration name
     * @return a new configuration
     */
    BuildConfiguration createConfiguration(Project aProject, String aName);

    /**
     * Saves the given configuration to the given XML writer.
     * @param aCfg the configuration
     * @param targetElm the writer for the target element the configuration is written to
     */
    void saveConfiguration(BuildConfiguration aCfg, XMLWriter targetElm);

    /**
     * Loads a configuration. The XMLReader object represents content
     * that was previously saved by {@link #saveConfiguration(BuildConfiguration, XMLWriter)}.
     * @param aProject the Project instance to which this build config is attached.
     * @param aCfgElement the reader for the target element holding the configuration
     * @param aName the new configuration name.
     * @return the new configuration object
     */
    BuildConfiguration loadConfiguration(Project aProject, XMLReader aCfgElement, String aName);

    /**
     * Copies configuration into a new {@link BuildConfiguration} object set to aNewName.
     * @param aCfg the configuration object to copy
     * @param aNewName the new configuration name
     * @return the new BuildConfiguration object
     */
    BuildConfiguration copyConfiguration(BuildConfiguration aCfg, String aNewName);

    /**
     * Build this configuration.
     * @param aCfg the configuration to build
     * @param aProject the project to build
     */
    void build(Project aProject, BuildConfiguration aCfg);

    /**
     * Returns the list of supported installer types for this target.
     * @return the supported installer type
     */
    List<InstallerType> getSupportedInstallerTypes();

    /**
     * Generates an installer to create an output file with the given name
     * and type from the given already-built project.
     * @param aProject the project
     * @param aType the installer type
     * @param aName the output file name
     * @param aCfg the configuration to build
     */
    void makeInstaller(Project aProject, InstallerType aType, File aName, BuildConfiguration aCfg);

    /**
     * Returns true if the project build environment is valid for this build type.
     * @param aProject the Project that the environment belongs to.
     * @param aCfg the {@link BuildConfiguration} to build
     * @return an indicator of whether or not the build environment is valid.
     */
    boolean isValid(Project aProject, BuildConfiguration aCfg);
}
