// Stand-in for the maker's settings service: a setting that cannot be used (see SettingException).
package com.mathworks.services.settings;

public class SettingAccessException extends SettingException {
    public SettingAccessException(String message) {
        super(message);
    }
}
