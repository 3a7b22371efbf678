// Stand-in for the maker's settings service: a setting that cannot be used (see SettingException).
package com.mathworks.services.settings;

public class SettingValidationException extends SettingException {
    public SettingValidationException(String message) {
        super(message);
    }
}
