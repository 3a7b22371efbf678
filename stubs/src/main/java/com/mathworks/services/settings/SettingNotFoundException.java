// Stand-in for the maker's settings service: a setting that cannot be used (see SettingException).
package com.mathworks.services.settings;

public class SettingNotFoundException extends SettingException {
    public SettingNotFoundException(String message) {
        super(message);
    }
}
