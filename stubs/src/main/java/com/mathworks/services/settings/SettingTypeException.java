// Stand-in for the maker's settings service: a setting that cannot be used (see SettingException).
package com.mathworks.services.settings;

public class SettingTypeException extends SettingException {
    public SettingTypeException(String message) {
        super(message);
    }
}
