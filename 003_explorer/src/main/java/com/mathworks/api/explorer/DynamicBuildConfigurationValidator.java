package com.mathworks.api.explorer;

import java.util.List;

/**
 * This interface can be implemented to add custom pre-build validation
 * logic to a dynamic build target.
 */
public interface DynamicBuildConfigurationValidator {

    /**
     * Returns a list of messages describing the status of an independent
     * configuration parameter.
     * @param aProject the project instance
     * @param aCfg the configuration to validate
     * @return a list of validation messages
     */
    List<DynamicBuildValidationMessage> validate(Project aProject, DynamicBuildConfiguration aCfg);

}
