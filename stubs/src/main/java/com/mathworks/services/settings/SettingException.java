// Stand-in for the maker's settings service: a setting path or value that cannot be used.
package com.mathworks.services.settings;

public class SettingException extends Exception {
    public SettingException(String message) {
        super(message);
    }
}
