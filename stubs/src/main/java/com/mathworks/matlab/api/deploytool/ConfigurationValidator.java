// Stand-in for the maker's deployment-tool API: a target's check of a project configuration.
package com.mathworks.matlab.api.deploytool;

import java.util.List;

public interface ConfigurationValidator {
    List<ValidationMessage> validate(ReadableConfiguration configuration);
}
