// Stand-in for the maker's settings service: the levels a setting's value is kept at; a user value
// hides the factory one.
package com.mathworks.services.settings;

public enum SettingLevel {
    USER, FACTORY
}
